package app.fab.menu;

import com.github.clans.fab.FloatingActionMenu;

/**
 * Posted one delay step after the last button, so it runs after all the show runnables.
 */
public class MenuOpenedRunnable implements Runnable {
    public final FloatingActionMenu menu;
    public MenuOpenedRunnable(FloatingActionMenu menu){this.menu =menu;}
    @Override
    public void run() {
        if (!menu.isOpened()) {
            menu.open(false);
        }
    }
}
