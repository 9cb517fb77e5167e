package ui.animation;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.pelvatro.superenglishandgreekbible.R;

/**
 * Zooms a view (the quiz board's prize) in, and hides it again.
 */
public class ViewAnimator {
    public final Activity activity;
    public View shownView;

    public ViewAnimator(Activity activity) {
        this.activity = activity;
    }

    public static ViewAnimator from(Activity activity) {
        // Returns a new animator each time, so shownView is not shared between callers.
        return new ViewAnimator(activity);
    }

    public void show(View view) {
        // Only the last view shown is remembered; an earlier one stays visible after hide().
        shownView = view;
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.zoom_in));
    }

    /**
     * Hides the last shown view.
     */
    public void hide() {
        if (shownView != null) {
            // Stops a zoom that is still running before the view is hidden.
            shownView.clearAnimation();
            shownView.setVisibility(View.GONE);
        }
    }
}
