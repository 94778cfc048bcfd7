/*
 * Robolectric tests of the comic detail screen, covering its data, history rows, error snackbars,
 * bookshelf toggle, the reader intents built from preferences, continuing at the last chapter,
 * related comics and the download menu. open builds ComicInfoActivity with ComicId and ComicFrom
 * extras. loaded also waits until readButton is enabled, which the tests use as the sign that the
 * detail answer was applied, because both failure paths leave it disabled. item waits until a list
 * holder exists before returning its view, and snackbar returns null until a snackbar has been
 * shown, so either can be polled by TestServer.waitFor. All database checks go through the shared
 * CainApplication.instance.dbHelper.
 */
package com.dortatro.cain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.reader.listener.ComicClassifyView;

import com.dortatro.cain.activity.ComicInfoActivity;
import com.dortatro.cain.activity.DownloadActivity;
import com.dortatro.cain.activity.HorizontalReadActivity;
import com.dortatro.cain.activity.MainActivity;
import com.dortatro.cain.activity.VerticalReadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ComicInfoTest {

    static ActivityController<ComicInfoActivity> open(String id, String from) {
        Intent intent = new Intent(CainApplication.instance, ComicInfoActivity.class)
                .putExtra("ComicId", id).putExtra("ComicFrom", from);
        return Robolectric.buildActivity(ComicInfoActivity.class, intent).setup();
    }

    static ComicInfoActivity loaded(String id, String from) {
        ComicInfoActivity a = open(id, from).get();
        // The read button stays disabled on a false answer and on a network failure, so its
        // becoming enabled means the chapters and details are in place.
        TestServer.waitFor(() -> a.readButton.isEnabled());
        return a;
    }

    static View item(RecyclerView list, int position) {
        // Holders exist only after a layout pass, which may come after the data arrives, so the
        // lookup is polled before itemView is read.
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String snackbar(Activity a) {
        TextView text = a.findViewById(R.id.snackbar_text);
        // Before any snackbar has been shown there is no view with snackbar_text, so null marks
        // "not yet" and lets callers wait on it.
        return text == null ? null : text.getText().toString();
    }

    static int icon(ComicInfoActivity a) {
        // getCreatedFromResId returns the drawable resource the FAB image was made from, so it can
        // be compared with R.drawable ids to tell the loved icon from the default one.
        return shadowOf(a.loveFab.getDrawable()).getCreatedFromResId();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void bookTownTapOpensDetailsFilledFromServer() {
        TestServer.use();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // mainLayout is checked for null first because it may not exist yet when polling starts;
        // children mean the sections are in.
        TestServer.waitFor(() -> MainActivity.bookTownFragment.mainLayout != null
                && MainActivity.bookTownFragment.mainLayout.getChildCount() > 0);
        ComicClassifyView section = null;
        // The loop scans the children in order and stops at the first ComicClassifyView.
        for (int i = 0; section == null; i++) {
            View child = MainActivity.bookTownFragment.mainLayout.getChildAt(i);
            if (child instanceof ComicClassifyView) section = (ComicClassifyView) child;
        }
        View cover = item(section.recyclerView, 0).findViewById(R.id.book_town_classify_view_comic_adapter_image_view);
        cover.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ComicInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("m103", intent.getStringExtra("ComicId"));
        assertEquals("moonshelf", intent.getStringExtra("ComicFrom"));

        ComicInfoActivity a = Robolectric.buildActivity(ComicInfoActivity.class, intent).setup().get();
        // The wait also covers the cover image, which loads separately from the text fields.
        TestServer.waitFor(() -> a.readButton.isEnabled() && a.coverImage.getDrawable() != null);
        assertEquals(View.GONE, a.loadingView.getVisibility());
        assertEquals("琥珀列车", a.toolbar.getTitle().toString());
        assertEquals("白桦", text(a.authorText));
        assertEquals("一趟只在黄昏出发的列车，乘客们都在寻找自己丢失的一天。", text(a.descText));
        assertEquals("国漫", text(a.typeText));
        assertEquals("120455", text(a.popularityText));
        assertEquals("moonshelf", text(a.fromText));
        assertEquals("2024-06-01", text(a.updateText));
        assertEquals("冒险 · 奇幻", text(a.catagoryText));
        assertEquals("连载", text(a.statusText));
        // The status layout is shown along with its "连载" text.
        assertEquals(View.VISIBLE, a.statusLayout.getVisibility());
        // m103 has 4 chapters; holder 3 is fetched through item so its title is read only after it
        // is laid out.
        assertEquals(4, a.chapterList.getAdapter().getItemCount());
        assertEquals("第3话 远方", text((TextView) item(a.chapterList, 3)
                .findViewById(R.id.activity_comic_info_chapter_item_tv_title)));
        assertTrue(a.relatedList.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, a.relatedLayout.getVisibility());

        // Opening a comic writes a history row with its name, author, cover and visit time.
        Cursor c = CainApplication.instance.dbHelper.getReadableDatabase()
                .rawQuery("select ComicName, ComicAuthor, ComicImg, Time from ReadComicHistory where ComicId = ? and ComicFrom = ?",
                        new String[]{"m103", "moonshelf"});
        assertEquals(1, c.getCount());
        c.moveToNext();
        assertEquals("琥珀列车", c.getString(0));
        assertEquals("白桦", c.getString(1));
        // The stored cover is the same string the activity keeps in img, which is also what the
        // reader intents carry as ImgUrl.
        assertEquals(a.img, c.getString(2));
        // The time is stored as text in the form yyyy-MM-dd HH:mm:ss, for example a year, month
        // and day followed by hours, minutes and seconds.
        assertTrue(c.getString(3).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        c.close();
    }

    @Test
    public void finishedComicIsLabelledAndReopeningKeepsOneHistoryRow() {
        TestServer.use();
        // The same comic is opened twice; counting every history row proves the second visit did
        // not add a row beside the first.
        loaded("m102", "moonshelf");
        ComicInfoActivity a = loaded("m102", "moonshelf");
        assertEquals("完结", text(a.statusText));
        Cursor c = CainApplication.instance.dbHelper.getReadableDatabase()
                .rawQuery("select * from ReadComicHistory", null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void networkFailureAndFalseResultHideLoadingAndShowSnackbar() {
        TestServer.use();
        // An unknown id gets a false result: the parse-error snackbar is shown, loading is hidden
        // and reading stays disabled.
        ComicInfoActivity unknown = open("nosuch", "moonshelf").get();
        TestServer.waitFor(() -> snackbar(unknown) != null);
        assertEquals("解析漫画失败", snackbar(unknown));
        assertEquals(View.GONE, unknown.loadingView.getVisibility());
        assertFalse(unknown.readButton.isEnabled());

        // With the server CLOSED the request itself fails, which shows the network message instead
        // of the parse one.
        TestServer.point(TestServer.CLOSED);
        ComicInfoActivity offline = open("m101", "moonshelf").get();
        TestServer.waitFor(() -> snackbar(offline) != null);
        assertEquals("加载漫画失败，请检查网络设置", snackbar(offline));
        assertEquals(View.GONE, offline.loadingView.getVisibility());
        assertFalse(offline.readButton.isEnabled());
        // Neither failure wrote a history row, because history is recorded only when a comic
        // loads.
        Cursor c = CainApplication.instance.dbHelper.getReadableDatabase()
                .rawQuery("select * from ReadComicHistory", null);
        assertEquals(0, c.getCount());
        c.close();
    }

    /**
     * Counts the LoveComic rows for m101 from moonshelf, so each toggle below can be checked as
     * exactly 1 or 0.
     */
    static int loveRows() {
        Cursor c = CainApplication.instance.dbHelper.getReadableDatabase()
                .rawQuery("select * from LoveComic where ComicId = ? and ComicFrom = ?", new String[]{"m101", "moonshelf"});
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void bookshelfButtonTogglesLoveComic() {
        TestServer.use();
        ComicInfoActivity a = loaded("m101", "moonshelf");
        assertEquals(R.drawable.activity_comic_info_fab_book_default, icon(a));
        a.loveFab.performClick();
        TestServer.waitFor(() -> snackbar(a) != null);
        assertEquals("已添加至书库", snackbar(a));
        assertEquals(R.drawable.activity_comic_info_fab_book_love, icon(a));
        assertEquals(1, loveRows());

        // A new screen for the same comic reads its loved state from the database, so isLoved and
        // the icon show the row added above.
        ComicInfoActivity again = loaded("m101", "moonshelf");
        assertTrue(again.isLoved);
        assertEquals(R.drawable.activity_comic_info_fab_book_love, icon(again));
        again.loveFab.performClick();
        // The wait is on the exact removal text, so it cannot be met by some other snackbar.
        TestServer.waitFor(() -> "已从书库中删除".equals(snackbar(again)));
        assertEquals(R.drawable.activity_comic_info_fab_book_default, icon(again));
        assertEquals(0, loveRows());
    }

    @Test
    public void chapterTapOpensReaderForScrollMode() {
        TestServer.use();
        // The stored preferences decide the reader intent: scroll_mode 3 opens
        // VerticalReadActivity, SwitchingSensitivity 1 gives ScrollDenominator 2, and
        // autoTurnPageMilliSecond 3 is sent as 3 × 1000 = 3000.
        CainApplication.instance.preferences.edit().putInt("scroll_mode", 3).putInt("SwitchingSensitivity", 1)
                .putBoolean("AutoTurnPage", true).putInt("autoTurnPageMilliSecond", 3).commit();
        ActivityController<ComicInfoActivity> controller = open("m102", "moonshelf");
        ComicInfoActivity a = controller.get();
        TestServer.waitFor(() -> a.readButton.isEnabled());
        // Position 1 is the chapter with id c2, so Index is 1 and the chapter name and comic
        // fields come from the loaded detail.
        item(a.chapterList, 1).performClick();
        Intent v = shadowOf(a).getNextStartedActivity();
        assertEquals(VerticalReadActivity.class.getName(), v.getComponent().getClassName());
        assertEquals("m102", v.getStringExtra("ComicId"));
        assertEquals("moonshelf", v.getStringExtra("ComicFrom"));
        assertEquals("c2", v.getStringExtra("ChapterId"));
        assertEquals("第1话 出发", v.getStringExtra("ChapterName"));
        assertEquals(1, v.getIntExtra("Index", -1));
        assertEquals("纸鹤与灯塔", v.getStringExtra("ComicName"));
        assertEquals("苏沐", v.getStringExtra("ComicAuthor"));
        assertEquals(a.img, v.getStringExtra("ImgUrl"));
        assertEquals(2, v.getIntExtra("ScrollDenominator", -1));
        assertTrue(v.getBooleanExtra("AutoTurnPage", false));
        assertEquals(3000, v.getIntExtra("AutoTurnPageMilliSecond", -1));
        // The chapter list is handed to the reader by sharing the same object through the
        // application rather than through intent extras.
        assertSame(a.chapters, CainApplication.instance.comicChapterBeanList);
        assertEquals("c2", CainApplication.instance.comicChapterBeanList.get(1).chapterId);

        // With scroll_mode 2 and SwitchingSensitivity 0 the intent targets HorizontalReadActivity,
        // passes ScrollMode 2 and gives ScrollDenominator 4.
        CainApplication.instance.preferences.edit().putInt("scroll_mode", 2).putInt("SwitchingSensitivity", 0).commit();
        // Pausing and resuming makes the screen read the preferences again before the next tap.
        controller.pause().resume();
        item(a.chapterList, 2).performClick();
        Intent h = shadowOf(a).getNextStartedActivity();
        assertEquals(HorizontalReadActivity.class.getName(), h.getComponent().getClassName());
        assertEquals("c3", h.getStringExtra("ChapterId"));
        assertEquals(2, h.getIntExtra("Index", -1));
        assertEquals(2, h.getIntExtra("ScrollMode", -1));
        assertEquals(4, h.getIntExtra("ScrollDenominator", -1));
    }

    @Test
    public void readButtonContinuesAtLastReadChapterOrFirst() {
        TestServer.use();
        ComicInfoActivity a = loaded("m102", "moonshelf");
        // Without a ComicLastRead row the read button starts at the first chapter, c1 at index 0,
        // in the horizontal reader.
        a.readButton.performClick();
        Intent first = shadowOf(a).getNextStartedActivity();
        assertEquals(HorizontalReadActivity.class.getName(), first.getComponent().getClassName());
        assertEquals("c1", first.getStringExtra("ChapterId"));
        assertEquals(0, first.getIntExtra("Index", -1));

        // ChapterIndex is stored as the text "2"; the button then opens c3 and takes its name from
        // the chapter list at that index.
        CainApplication.instance.dbHelper.getWritableDatabase().execSQL(
                "insert into ComicLastRead(ComicId,ComicFrom,ChapterId,ChapterIndex) values(?,?,?,?)",
                new Object[]{"m102", "moonshelf", "c3", "2"});
        a.readButton.performClick();
        Intent last = shadowOf(a).getNextStartedActivity();
        assertEquals("c3", last.getStringExtra("ChapterId"));
        assertEquals("第2话 回声", last.getStringExtra("ChapterName"));
        assertEquals(2, last.getIntExtra("Index", -1));
    }

    @Test
    public void relatedComicTapOpensItAndClosesThisOne() {
        TestServer.use();
        ComicInfoActivity a = loaded("m104", "moonshelf");
        // Tapping the first related comic opens m101 and finishes this screen, so the back stack
        // keeps only one detail screen.
        item(a.relatedList, 0).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ComicInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("m101", intent.getStringExtra("ComicId"));
        assertEquals("moonshelf", intent.getStringExtra("ComicFrom"));
        assertTrue(a.isFinishing());
        ComicInfoActivity next = Robolectric.buildActivity(ComicInfoActivity.class, intent).setup().get();
        TestServer.waitFor(() -> next.readButton.isEnabled());
        assertEquals("雾港邮差", next.toolbar.getTitle().toString());
    }

    @Test
    public void downloadItemOpensDownloadActivityWithChapters() {
        TestServer.use();
        ComicInfoActivity a = loaded("m103", "moonshelf");
        // performIdentifierAction returns true only when the menu handles the download item.
        assertTrue(a.toolbar.getMenu().performIdentifierAction(R.id.activity_comic_info_toolbar_menu_download, 0));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
        // The 4 chapters of m103 are left on the application's chapters list, and DownloadActivity
        // builds one check item for each, tagged with the comic id.
        assertEquals(4, CainApplication.instance.chapters.size());
        DownloadActivity d = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        assertEquals(4, d.checkItems.size());
        assertEquals("c4", d.checkItems.get(3).chapterId);
        assertEquals("m103", d.checkItems.get(3).comicId);
    }
}
