package app.reader.listener;

import android.view.View;

public class ComicItemClickListener implements View.OnClickListener {

    public final SearchResultView.SearchResultAdapter holder;
    public final int position;

    public ComicItemClickListener(SearchResultView.SearchResultAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // position indexes the adapter's searchBeans list, and that entry goes to the view's
        // listener.
        if (holder.view.listener != null) {
            holder.view.listener.onItemClick(holder.searchBeans.get(position));
        }
    }
}
