package app.fab.menu;

import com.github.clans.fab.FloatingActionMenu;

/**
 * Posted one delay step after the last button, so it runs after all the show runnables; e0 may be
 * null.
 */
public class MenuOpenedRunnable implements Runnable {
    public final FloatingActionMenu menu;
    public MenuOpenedRunnable(FloatingActionMenu menu){this.menu =menu;}
    @Override
    public void run() {
        menu.l = true;
        if (menu.e0 != null) {
            menu.e0.a(true);
        }
    }
}
