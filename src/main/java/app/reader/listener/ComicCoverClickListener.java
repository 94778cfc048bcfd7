/*
 * Reports a tap on a comic's cover to the enclosing ComicClassifyView's listener as onItemClick,
 * using the row position captured when ComicAdapter bound it.
 */
package app.reader.listener;

import android.view.View;

import com.dortatro.cain.fragment.BookTownFragment;

//漫画封面点击事件
public class ComicCoverClickListener implements View.OnClickListener {
    public final ComicClassifyView.ComicAdapter adapter;
    public final int position;

    public ComicCoverClickListener(ComicClassifyView.ComicAdapter comicAdapter, int i) {
        this.adapter = comicAdapter;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        // A listener of any type other than BookTownFragment.ClassifyCallback fails this cast.
        BookTownFragment.ClassifyCallback callback = (BookTownFragment.ClassifyCallback) adapter.classifyView.listener;
        callback.onItemClick(position);
    }
}
