package app.fab.menu;

import android.view.View;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

    public class MenuChildShowRunnable implements Runnable {
        public final FloatingActionMenu menu;
        public final FloatingActionButton button;
        public final boolean animate;
        public MenuChildShowRunnable(FloatingActionMenu menu,FloatingActionButton button, boolean animate){
            this.menu=menu;
            this.button=button;
            this.animate=animate;
        }
        @Override
        public void run() {
            // This runs after a delay, so menu.l is checked again at run time and the step is
            // skipped if it became true meanwhile.
            if (menu.l) {
                return;
            }
            // The button held in menu.g is excluded from the q call, but its label is still
            // handled below.
            if (button != menu.g) {
                button.q(animate);
            }
            // The label is stored as a view tag and is null for buttons without one.
            FabLabel label = (FabLabel) button.getTag(FabViewIds.
                    fab_label);
            if (label != null && label.showWithMenu) {
                if (animate) {
                    if (label.showAnimation != null) {
                        // Any running hide animation is cancelled first. The label becomes visible
                        // even when animate is false or showAnimation is null.
                        label.hideAnimation.cancel();
                        label.startAnimation(label.showAnimation);
                    }
                }
                label.setVisibility(View.VISIBLE);
            }
        }
    }
