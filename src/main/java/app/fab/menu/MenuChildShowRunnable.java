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
            // This runs after a delay, so the menu state is checked again at run time and the
            // step is skipped if it opened meanwhile.
            if (menu.isOpened()) {
                return;
            }
            button.show(animate);
            button.setLabelVisibility(View.VISIBLE);
        }
    }
