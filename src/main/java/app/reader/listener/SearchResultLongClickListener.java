/*
 * Long-press listener created per search result row with that row's adapter and position; it
 * consumes every long press on the row.
 */
package app.reader.listener;

import android.view.View;

/**
 * Returning true marks the long press handled, so it goes no further.
 */
public class SearchResultLongClickListener implements View.OnLongClickListener {

    public final SearchResultView.SearchResultAdapter holder;
    public final int position;

    public SearchResultLongClickListener(SearchResultView.SearchResultAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        // Long clicks are consumed without further action.
        return true;
    }
}
