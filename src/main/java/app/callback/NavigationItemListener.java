package app.callback;

import android.support.design.widget.BottomNavigationView;

import com.dortatro.cain.activity.MainActivity;

/**
 * Holds the MainActivity it was created for; no methods are declared here.
 */
public class NavigationItemListener implements BottomNavigationView.c_2{
    public final MainActivity activity;
    public NavigationItemListener(MainActivity activity){
        this.activity = activity;
    }
}
