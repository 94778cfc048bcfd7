/*
 * Sends a tap on a comic's name text to the owning ComicClassifyView's listener as onItemClick,
 * with the position fixed at bind time; the listener must be a BookTownFragment.ClassifyCallback.
 */
package app.reader.listener;

import android.view.View;

import com.dortatro.cain.fragment.BookTownFragment;

//漫画标题点击事件
public class ComicTitleClickListener implements View.OnClickListener {
    public final ComicClassifyView.ComicAdapter adapter;
    public final int position;

    public ComicTitleClickListener(ComicClassifyView.ComicAdapter comicAdapter, int i) {
        this.adapter = comicAdapter;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        BookTownFragment.ClassifyCallback callback = (BookTownFragment.ClassifyCallback) adapter.classifyView.listener;
        callback.onItemClick(position);
    }
}
