package app.callback;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dortatro.cain.activity.SearchActivity;

/**
 * Commit button handler whose action follows the commitAction set by SearchTextWatcher.
 */
public class SearchButtonClickListener implements View.OnClickListener {

    public final SearchActivity activity;

    public SearchButtonClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EditText searchInput = activity.searchInput;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        // The keyboard is hidden first. commitAction 0 closes the activity, 1 searches, and any other
        // value does nothing.
        switch (activity.commitAction) {
            case 0:
                activity.finish();
                break;
            case 1:
                SearchActivity.search(activity);
                break;
        }
    }

}
