/*
 * On each animation frame, sets the menu background to the animator's integer value as alpha over
 * fixed red, green and blue. Its body is the same as MenuBackgroundColorListener.
 */
package app.fab.menu;

import android.animation.ValueAnimator;
import android.graphics.Color;

import com.github.clans.fab.FloatingActionMenu;

public class MenuColorAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final FloatingActionMenu menu;
    public final int red,green,blue;
    public MenuColorAnimatorListener(FloatingActionMenu menu, int red, int green, int blue){
        this.menu=menu;
        this.red=red;
        this.green=green;
        this.blue=blue;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Integer values for this cast, and they should lie in 0 to 255
        // for Color.argb.
        Integer newValue=(Integer) valueAnimator.getAnimatedValue();
        menu.setBackgroundColor(Color.argb(newValue,red,green,blue));
    }
}
