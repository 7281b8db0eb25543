package app.lesson;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;

/**
 * Hands each loaded bitmap straight to its target. A null target throws.
 */
public final class ImageLoadForwarder implements ImageLoadListener {

    @Override
    public void onLoadComplete(Bitmap bitmap, BitmapTarget target, LoadedFrom loadedFrom) {
        target.setBitmap(bitmap);
    }

}
