/*
 * Connects the search-history tag cloud to the search flow. The clicked tag's position is used as
 * an index into activity.searchHistory, so that list must be in the same order as the tags shown.
 */
package app.callback;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dortatro.cain.activity.SearchActivity;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

/**
 * Puts a tapped history term into the search input and searches for it.
 */
public class TagSearchListener implements TagFlowLayout.OnTagClickListener {

    public final SearchActivity activity;

    public TagSearchListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        // The input is filled before the keyboard is hidden and the search starts, so the search
        // runs after the field holds the tapped term.
        activity.searchInput.setText(activity.searchHistory.get(position));
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(activity.searchInput.getWindowToken(), 0);
        SearchActivity.search(activity);
        // Returning true marks the tag click as handled.
        return true;
    }

}
