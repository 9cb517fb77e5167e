/*
 * On each click, opens or closes the given floating action menu, animating the change only when
 * the menu reports that it is animated.
 */
package app.fab.menu;

import android.view.View;

import com.github.clans.fab.FloatingActionMenu;

public class MenuToggleClickListener implements View.OnClickListener {
    public final FloatingActionMenu menu;

    public MenuToggleClickListener(FloatingActionMenu menu){
        this.menu=menu;
    }
    @Override
    public void onClick(View v) {
        menu.toggle(menu.isAnimated());
    }

}
