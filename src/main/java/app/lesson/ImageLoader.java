/*
 * Displays images in ImageViews through the Universal Image Loader engine, behind a single
 * instance created on first use. Display options are built once for each placeholder resource and
 * then reused. Every request shares one listener, which fades an image in only the first time its
 * URI finishes loading.
 */
package app.lesson;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ImageLoader {

    /**
     * Set on the first getInstance call and reused for every call after that.
     */
    private static ImageLoader instance = null;

    private com.nostra13.universalimageloader.core.ImageLoader imageLoaderEngine;

    /**
     * Maps a placeholder resource id to options that use that id for the loading, empty-URI and
     * failed states.
     */
    private HashMap<Integer, DisplayImageOptions> displayOptionsCache = null;

    private ImageLoadingListener listener = new ImageFadeListener();

    private ImageLoader() {
        this.displayOptionsCache = new HashMap<Integer, DisplayImageOptions>();
        imageLoaderEngine = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void displayImage(ImageView view, String uri, int resId) {
        // Options are keyed only by resId, so calls with the same placeholder share one built
        // object with memory and disk caching and EXIF handling.
        DisplayImageOptions options = this.displayOptionsCache.get(resId);
        if (options == null) {
            options = new DisplayImageOptions.Builder().
            showImageOnLoading(resId).
            showImageForEmptyUri(resId).
            showImageOnFail(resId).
            cacheInMemory(true).
            cacheOnDisk(true).
            considerExifParams(true).
            displayer(new ImageLoadForwarder()).
            build();

            this.displayOptionsCache.put(resId, options);
        }

        if(uri != null && uri.startsWith("/data/data/") && !uri.startsWith("file://")){
        	uri =  "file://" + uri;
        }

        this.imageLoaderEngine.displayImage(uri, view, options, listener);
    }

    static class ImageFadeListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, shared by all loads. It records every URI that has faded in and
         * grows with each new one.
         */
        static final List<String> fadedUris = Collections.synchronizedList(new LinkedList<String>());

        private ImageFadeListener() {

        }

        @Override
        public void onLoadingComplete(String imageUri , View view , Bitmap loadedImage) {
            // A null bitmap does nothing. The cast relies on the view being the ImageView given to
            // displayImage. A later load of the same URI, such as in a recycled row, appears at
            // once without the 500 ms fade.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !fadedUris.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    fadedUris.add(imageUri);
                }
            }
        }

    }
}
