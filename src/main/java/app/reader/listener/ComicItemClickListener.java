package app.reader.listener;

import android.content.Intent;
import android.view.View;

import app.callback.SearchResultAdapterListener;
import com.dortatro.cain.activity.ComicInfoActivity;

public class ComicItemClickListener implements View.OnClickListener {

    public final SearchResultView.SearchResultAdapter holder;
    public final int position;

    public ComicItemClickListener(SearchResultView.SearchResultAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // position indexes the listener's comics list, and each entry must be a ComicResult. Both
        // extras come from that same entry.
        if (holder.view.listener != null) {
            SearchResultAdapterListener listener = (SearchResultAdapterListener) holder.view.listener;
            Intent intent = new Intent(listener.parent.host.context, ComicInfoActivity.class);
            intent.putExtra("ComicId", ((SearchResultView.ComicResult) listener.comics.get(position)).comicId);
            intent.putExtra("ComicFrom", ((SearchResultView.ComicResult) listener.comics.get(position)).comicFrom);
            listener.parent.host.context.startActivity(intent);
        }
    }
}
