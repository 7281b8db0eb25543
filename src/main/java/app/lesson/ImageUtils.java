/*
 * Bitmap helpers: a memory-saving center-crop decode to an exact size, and a filtered scale.
 */
package app.lesson;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageUtils {

    /**
     * Decodes the image at path and scales it to fill w x h, cutting off the overflow on both
     * sides of the longer dimension (center crop).
     */
    public static Bitmap cropBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // Subsample while the decoded image still covers the target, to save memory.
        int sample = 1;
        // Example: a 4000 by 3000 photo for 200 by 200 doubles to sample 8, because at 16 the
        // height would be 187, below 200.
        while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap src = BitmapFactory.decodeFile(path, opts);

        int sw = src.getWidth();
        int sh = src.getHeight();
        // The largest source region with the target's aspect ratio, centred.
        int cw = Math.min(sw, sh * w / h);
        int ch = Math.min(sh, sw * h / w);
        Rect from = new Rect((sw - cw) / 2, (sh - ch) / 2, (sw + cw) / 2, (sh + ch) / 2);

        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, from, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        // The decoded source is freed at once, since only the cropped copy is returned.
        src.recycle();
        return out;
    }

    public static Bitmap scale(Bitmap bitmap, int w, int h) {
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
