/*
 * Hides the image viewer's progress bar once Glide finishes loading, whether the load succeeds or
 * fails.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.view.View;

import com.pelvatro.ImageViewerActivity;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadListener implements RequestListener {

    public final ImageViewerActivity activity;

    public ImageLoadListener(ImageViewerActivity activity) {
        this.activity = activity;
    }


    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        activity.progressBar.setVisibility(View.GONE);
        // Returning false lets Glide carry on with its normal handling, such as setting an error
        // drawable on the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource,
                                   boolean isFirstResource) {
        // The cast requires the request to deliver a Bitmap; any other resource type throws
        // ClassCastException here, before the progress bar is hidden.
        Bitmap bitmap = (Bitmap)resource;
        activity.progressBar.setVisibility(View.GONE);
        return false;
    }
}
