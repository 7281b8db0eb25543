/*
 * Displays a loaded bitmap by setting it directly on the target, with no animation or
 * transformation, whatever source it was loaded from.
 */
package app.lesson;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public final class ImageLoadForwarder implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware target, LoadedFrom loadedFrom) {
        target.setImageBitmap(bitmap);
    }

}
