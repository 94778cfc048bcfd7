package app.callback;

import android.support.design.widget.AppBarLayout;

/**
 * canDrag returns false for every AppBarLayout, so dragging the app bar itself never moves it.
 */
public class NeverDraggableBehavior extends AppBarLayout.Behavior.DragCallback{
    public NeverDraggableBehavior(NavigationItemListener listener){}
    @Override
    public boolean canDrag(AppBarLayout view){
        return false;
    }
}
