package app.callback;

import com.dortatro.cain.activity.ComicInfoActivity;

import java.util.List;

// 保存相关漫画列表及其所在页面，供点击时打开漫画
public class RelatedComicOpener implements ComicInfoActivity.RelatedComicListener.RelatedComicSource {
    /**
     * Raw list; RelatedComicClickListener casts each element to BookTownFragment.ComicBean.
     */
    public final List items;
    public final ComicInfoActivity activity;

    public RelatedComicOpener(ComicInfoActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }
}
