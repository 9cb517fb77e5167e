package app.fab.menu;

import android.animation.AnimatorSet;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

public class MenuToggleClickListener implements View.OnClickListener {
    public final FloatingActionMenu menu;

    public MenuToggleClickListener(FloatingActionMenu menu){
        this.menu=menu;
    }
    @Override
    public void onClick(View v) {
        // This is read once, so every runnable posted below uses the same flag even if menu.N
        // changes before they run.
        boolean shouldAnimate =menu.N;
        if (menu.l) {
            menu.a(shouldAnimate);
        } else if(!menu.l){
            boolean isLabelsStyle= menu.h0!=0;
            if(isLabelsStyle)
                menu.f0.start();
            if(menu.U)
                if(menu.e_4!=null) menu.e_4.start();
                else{
                    menu.d.cancel();
                    menu.c.start();
                }
            menu.m = true;
            int delay = 0;
            int visibleButton=0;
            int len = menu.getChildCount();
            // Show the visible buttons one after another, each one step later
            for(int i = len-1; i >= 0; i--) {
                final View child = menu.getChildAt(i);
                if(child instanceof FloatingActionButton && child.getVisibility()!=View.GONE) {
                    visibleButton++;
                    final FloatingActionButton fab = (FloatingActionButton) child;
                    menu.n.postDelayed(new MenuChildShowRunnable(menu,fab,shouldAnimate), delay);
                    delay += menu.K;
                }
            }
            // With menu.K = 50 and three visible buttons, the buttons are posted at 0, 50 and 100.
            // This runnable is posted at (3+1)*50 = 200, one step after the last button.
            menu.n.postDelayed(new MenuOpenedRunnable(menu),
                    (visibleButton+1)* menu.K);

        }
    }

}
