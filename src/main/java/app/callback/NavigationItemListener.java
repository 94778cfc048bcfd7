/*
 * Chooses the fragment, menuMode and app bar drag rule for the selected bottom item, then expands
 * or collapses the app bar and rebuilds the options menu.
 */
package app.callback;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.dortatro.cain.activity.MainActivity;

/**
 * Switches the home screen between its three bottom items (book town, rank, shelf), in menu order.
 */
public class NavigationItemListener implements BottomNavigationView.OnNavigationItemSelectedListener{
    public final MainActivity activity;
    public NavigationItemListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item){
        Menu menu = activity.bottomNavigationView.getMenu();
        AppBarLayout.Behavior.DragCallback dragCallback;
        // Items are matched by identity with the menu entries; anything other than the first two
        // is treated as the third, menuMode 2.
        if (menu.getItem(0) == item) {
            MainActivity.replaceFragment(activity, MainActivity.bookTownFragment);
            activity.menuMode = 0;
            dragCallback = new AlwaysDraggableBehavior(this);
        } else if (menu.getItem(1) == item) {
            MainActivity.replaceFragment(activity, MainActivity.rankFragment);
            activity.menuMode = 1;
            dragCallback = new FixedDragBehavior(this);
        } else {
            MainActivity.replaceFragment(activity, MainActivity.stackFragment);
            activity.menuMode = 2;
            dragCallback = new NeverDraggableBehavior(this);
        }
        // The behaviour is only resolved at the first layout; before that a default one is set here.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) activity.appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        if (behavior == null) {
            behavior = new AppBarLayout.Behavior();
            params.setBehavior(behavior);
        }
        // Only the first item's callback lets the bar be dragged; the other two return false from
        // canDrag.
        behavior.setDragCallback(dragCallback);
        // Expanded for menuMode 0 and collapsed for 1 and 2.
        activity.appBarLayout.setExpanded(activity.menuMode == 0);
        // Rebuilds the options menu after menuMode has changed.
        activity.invalidateOptionsMenu();
        // Returning true marks the item as selected in the bottom bar.
        return true;
    }
}
