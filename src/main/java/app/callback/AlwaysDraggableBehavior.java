/*
 * Lets the app bar always be dragged by touch; NavigationItemListener sets it for the first bottom
 * item.
 */
package app.callback;

import android.support.design.widget.AppBarLayout;

public class AlwaysDraggableBehavior extends AppBarLayout.Behavior.DragCallback{
    public AlwaysDraggableBehavior(NavigationItemListener listener){}
    @Override
    public boolean canDrag(AppBarLayout view){
        return true;
    }
}
