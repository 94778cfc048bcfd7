/*
 * Starts a search when Enter is pressed in the search input, hiding the soft keyboard first.
 */
package app.callback;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dortatro.cain.activity.SearchActivity;

public class SearchKeyListener implements View.OnKeyListener {

    public final SearchActivity activity;

    public SearchKeyListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        //回车按钮相应回调
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // Only the key-down of Enter reaches this point, so one press triggers a single search
            // rather than one for down and another for up.
            EditText searchInput = activity.searchInput;
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            SearchActivity.search(activity);
        }
        // The return value is false even after a search, so the event is not marked consumed and
        // the view's own key handling still runs.
        return false;
    }

}
