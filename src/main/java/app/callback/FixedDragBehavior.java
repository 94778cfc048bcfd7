/*
 * Stops the app bar from being dragged by touch; NavigationItemListener sets it for the second
 * bottom item.
 */
package app.callback;

import android.support.design.widget.AppBarLayout;

public class FixedDragBehavior extends AppBarLayout.Behavior.DragCallback{
    public FixedDragBehavior(NavigationItemListener listener){}
    @Override
    public boolean canDrag(AppBarLayout view){
        return false;
    }
}
