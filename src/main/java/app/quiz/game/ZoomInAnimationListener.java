/*
 * Chains animations on one ImageView. Set as the listener of a first animation, it loads
 * R.anim.zoom_in from the activity when that animation ends and starts it on the same image. Start
 * and repeat events are ignored.
 */
package app.quiz.game;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.pelvatro.superenglishandgreekbible.R;

/**
 * Listener that plays the zoom-in animation on the ImageView
 * in its "onAnimationEnd" callback.
 */
public final class ZoomInAnimationListener implements Animation.AnimationListener {

    public final Activity activity;
    public final ImageView imageView;


    public ZoomInAnimationListener(Activity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public void onAnimationStart(Animation animation) { }

    @Override
    public void onAnimationRepeat(Animation animation) { }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Any failure while loading or starting the animation is printed and swallowed, so this
        // callback never throws.
        try {
            final Animation animZoomIn = AnimationUtils.loadAnimation(activity, R.anim.zoom_in);
            imageView.startAnimation(animZoomIn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
