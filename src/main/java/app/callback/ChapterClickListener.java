/*
 * Opens a reader page for one chapter when its row is clicked. The listener keeps its adapter and
 * row position. On a click it goes through the adapter's opener to the ComicInfoActivity and
 * collapses the app bar. It then starts the horizontal reader for scroll mode 1 or 2 and the
 * vertical reader for any other mode, passing the comic, the chapter and the reading settings as
 * Intent extras. Nothing happens while the adapter has no opener.
 */
package app.callback;

import android.content.Intent;
import android.view.View;

import com.dortatro.cain.activity.ComicInfoActivity;
import com.dortatro.cain.activity.HorizontalReadActivity;
import com.dortatro.cain.activity.VerticalReadActivity;

// 漫画章节监听器
public class ChapterClickListener implements View.OnClickListener {

    /**
     * Position of the chapter in the activity's chapters list; it must be a valid index there, or
     * get() throws on the click.
     */
    public final int chapterIndex;
    /**
     * Adapter whose opener field is read at click time, so an opener set after this listener was
     * built is still used.
     */
    public final ComicInfoActivity.ChapterListAdapter owner;

    public ChapterClickListener(ComicInfoActivity.ChapterListAdapter adapter, int chapterIndex) {
        owner = adapter;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public void onClick(View v) {
        ComicInfoActivity.ChapterOpener opener = owner.opener;
        if (opener != null){
            int index = chapterIndex;
            // The opener is assumed to be a ReadChapterOpener; any other ChapterOpener throws
            // ClassCastException here.
            ComicInfoActivity activity = ((ComicInfoActivity.ReadChapterOpener) opener).activity;
            int scrollMode = activity.scrollMode;
            Intent intent;
            // 翻页模式 1、2 使用横向阅读，其余使用竖向阅读
            if (scrollMode != 1 && scrollMode != 2) {
                activity.appBarLayout.setExpanded(false);
                intent = new Intent(activity, VerticalReadActivity.class);
                intent.putExtra("ComicId", activity.comicId);
                intent.putExtra("ComicFrom", activity.comicFrom);
                intent.putExtra("ChapterId", activity.chapters.get(index).chapterId);
                intent.putExtra("ChapterName", activity.chapters.get(index).title);
                // "Index" carries the chapter's own index field, which need not equal
                // chapterIndex, its position in the list.
                intent.putExtra("Index", activity.chapters.get(index).index);
                intent.putExtra("ImgUrl", activity.img);
                intent.putExtra("ComicName", activity.name);
                intent.putExtra("ComicAuthor", activity.author);
            } else {
                activity.appBarLayout.setExpanded(false);
                intent = new Intent(activity, HorizontalReadActivity.class);
                intent.putExtra("ComicId", activity.comicId);
                intent.putExtra("ComicFrom", activity.comicFrom);
                intent.putExtra("ChapterId", activity.chapters.get(index).chapterId);
                intent.putExtra("ChapterName", activity.chapters.get(index).title);
                intent.putExtra("Index", activity.chapters.get(index).index);
                intent.putExtra("ImgUrl", activity.img);
                intent.putExtra("ComicName", activity.name);
                intent.putExtra("ComicAuthor", activity.author);
                // Only the horizontal reader gets ScrollMode, so it can tell mode 1 from mode 2;
                // the vertical branch sends no mode.
                intent.putExtra("ScrollMode", activity.scrollMode);
            }
            // A sensitivity of zero gives a denominator of 4, and any other value gives 2; for
            // example, 1 gives 2.
            intent.putExtra("ScrollDenominator", activity.switchingSensitivity != 0 ? 2 : 4);
            intent.putExtra("AutoTurnPage", activity.autoTurnPage);
            intent.putExtra("AutoTurnPageMilliSecond", activity.autoTurnPageMilliSecond);
            // Read from the application preferences at click time, with 3 when unset; the settings
            // dialog stores values from 1 to 5.
            intent.putExtra("ViewPagerOffset", activity.application.preferences.getInt("ViewPagerOffset", 3));
            activity.startActivity(intent);
        }
    }
}
