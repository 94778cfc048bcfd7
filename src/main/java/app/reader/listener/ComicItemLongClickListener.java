/*
 * Handles a long press on a whole comic card's layout. It calls onItemLongClick with the card's
 * bound position on the owning view's listener, cast to BookTownFragment.ClassifyCallback.
 */
package app.reader.listener;

import android.view.View;

import com.dortatro.cain.fragment.BookTownFragment;

public class ComicItemLongClickListener implements View.OnLongClickListener {
    public final ComicClassifyView.ComicAdapter adapter;
    public final int position;

    public ComicItemLongClickListener(ComicClassifyView.ComicAdapter comicAdapter, int i) {
        this.adapter = comicAdapter;
        this.position = i;
    }

    @Override
    public boolean onLongClick(View view) {
        BookTownFragment.ClassifyCallback callback = (BookTownFragment.ClassifyCallback) adapter.classifyView.listener;
        callback.onItemLongClick(position);
        // Returning true keeps the press from also being handled as a click.
        return true;
    }
}
