/*
 * Animates a floating action menu's background: on each frame the animator's current value becomes
 * the alpha, while the red, green and blue passed to the constructor stay fixed.
 */
package app.fab.menu;

import android.animation.ValueAnimator;
import android.graphics.Color;

import com.github.clans.fab.FloatingActionMenu;

public class MenuBackgroundColorListener implements ValueAnimator.AnimatorUpdateListener {
    public final FloatingActionMenu menu;
    public final int red,green,blue;

    public MenuBackgroundColorListener(FloatingActionMenu menu, int red, int green, int blue){
        this.menu=menu;
        this.red=red;
        this.green=green;
        this.blue=blue;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast needs an animator that produces Integer values, such as one from
        // ValueAnimator.ofInt; Color.argb expects each channel in 0 to 255, with alpha 0
        // transparent and 255 opaque.
        Integer newValue=(Integer) valueAnimator.getAnimatedValue();
        menu.setBackgroundColor(Color.argb(newValue,red,green,blue));
    }
}
