/*
 * Turns a long press on a comic's cover into onItemLongClick on the owning view's
 * BookTownFragment.ClassifyCallback, passing the bound row position.
 */
package app.reader.listener;

import android.view.View;

import com.dortatro.cain.fragment.BookTownFragment;

//漫画封面长按事件
public class ComicCoverLongClickListener implements View.OnLongClickListener {
    public final ComicClassifyView.ComicAdapter adapter;
    public final int position;

    public ComicCoverLongClickListener(ComicClassifyView.ComicAdapter comicAdapter, int i) {
        this.adapter = comicAdapter;
        this.position = i;
    }

    @Override
    public boolean onLongClick(View view) {
        BookTownFragment.ClassifyCallback callback = (BookTownFragment.ClassifyCallback) adapter.classifyView.listener;
        callback.onItemLongClick(position);
        // Returning true consumes the long press, so the cover's click listener does not also fire
        // for it.
        return true;
    }
}
