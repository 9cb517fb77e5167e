package app.listeners;

import android.graphics.Bitmap;
import android.view.View;

import com.pelvatro.ImageViewerActivity;

import f.b.a.n.a;
import f.b.a.n.u.r;
import f.b.a.r.e_2;
import f.b.a.r.j.h_2;

/**
 * Hides the viewer's spinner once the image loads or fails.
 */
public class ImageLoadListener implements e_2 {

    public final ImageViewerActivity activity;

    public ImageLoadListener(ImageViewerActivity activity) {
        this.activity = activity;
    }


    @Override
    public boolean onLoadFailed(r e, Object model, h_2 target, boolean isFirstResource) {
        activity.progressBar.setVisibility(View.GONE);
        // Returning false lets the loader still apply the result or error to its target.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, h_2 target, a dataSource,
                                   boolean isFirstResource) {
        // The cast throws if the resource is not a Bitmap; the value is not used further.
        Bitmap bitmap = (Bitmap)resource;
        activity.progressBar.setVisibility(View.GONE);
        return false;
    }
}
