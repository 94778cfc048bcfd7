/*
 * Holds the related-comic list and the detail page that shows it. RelatedComicClickListener uses a
 * row position to index items, and it starts the next page from activity.
 */
package app.callback;

import com.dortatro.cain.activity.ComicInfoActivity;
import com.dortatro.cain.fragment.BookTownFragment;

import java.util.List;

// 保存相关漫画列表及其所在页面，供点击时打开漫画
public class RelatedComicOpener implements ComicInfoActivity.RelatedComicAdapter.RelatedComicSource {
    public final List<BookTownFragment.ComicBean> items;
    public final ComicInfoActivity activity;

    public RelatedComicOpener(ComicInfoActivity activity, List<BookTownFragment.ComicBean> items) {
        this.activity = activity;
        this.items = items;
    }
}
