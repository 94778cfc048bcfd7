/*
 * Opens the detail page of a clicked related comic and closes the current one. The listener keeps
 * its adapter and row position, reads the adapter's source at click time, takes the comic id and
 * source at that position, and starts a new ComicInfoActivity with them.
 */
package app.callback;

import android.content.Intent;
import android.view.View;

import com.dortatro.cain.activity.ComicInfoActivity;

// 相关漫画点击监听器，打开对应漫画详情并关闭当前页面
public class RelatedComicClickListener implements View.OnClickListener {
    public final int position;
    public final ComicInfoActivity.RelatedComicAdapter adapter;

    public RelatedComicClickListener(ComicInfoActivity.RelatedComicAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ComicInfoActivity.RelatedComicAdapter.RelatedComicSource source = adapter.source;
        // Does nothing until the adapter has a source. The cast below assumes it is a
        // RelatedComicOpener.
        if (source != null) {
            int index = position;
            RelatedComicOpener opener = (RelatedComicOpener) source;
            String comicId = opener.items.get(index).comicId;
            String comicFrom = opener.items.get(index).comicFrom;
            Intent intent = new Intent(opener.activity, ComicInfoActivity.class);
            intent.putExtra("ComicId", comicId);
            intent.putExtra("ComicFrom", comicFrom);
            opener.activity.startActivity(intent);
            // Finishing this page means that Back from the new detail page returns to the page
            // before this one.
            opener.activity.finish();
        }
    }
}
