package com.calsavio.matrui.styles;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads one image (any URI the ImageLoader accepts) off the main thread and reports the result to
 * its listener on the main thread.
 */
public class SCLoadImageTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * Receives the outcome of the load.
     */
    public interface Listener {

        void onImageLoaded(Bitmap bitmap);

        void onError();
    }

    private Listener listener;

    public SCLoadImageTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is loaded and any extra ones are ignored. Executing with no arguments
        // throws here.
        return ImageLoader.getInstance().loadImageSync(urls[0]);
    }

    /**
     * A failed load arrives as a null bitmap and is reported as an error.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The listener is called without a null check, so the constructor must be given one.
        if (bitmap != null) {
            listener.onImageLoaded(bitmap);
        } else {
            listener.onError();
        }
    }
}
