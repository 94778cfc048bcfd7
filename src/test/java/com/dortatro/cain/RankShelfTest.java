/*
 * Tests the rank tab and the shelf (stack) tab of MainActivity, reusing BookTownTest's start, text
 * and assertDetail helpers. rank selects the rank tab and waits for its loading layout to hide, so
 * either the list or the error text has settled. shelf writes loved comics and a last-read row
 * straight into the app's SQLite tables before selecting the stack tab, which then lists them from
 * the database. field looks up each rank row view by an id name built at run time.
 */
package com.dortatro.cain;

import static com.dortatro.cain.BookTownTest.assertDetail;
import static com.dortatro.cain.BookTownTest.start;
import static com.dortatro.cain.BookTownTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.stack.RankFragment;

import com.dortatro.cain.activity.MainActivity;
import com.dortatro.cain.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RankShelfTest {

    /**
     * This is the shared prefix of the rank row view id names; field appends a suffix such as
     * tv_name to it.
     */
    static final String ROW = "adapter_fragment_activity_main_rank_list_view_";

    static RankFragment rank(MainActivity main) {
        main.bottomNavigationView.setSelectedItemId(R.id.activity_main_bottom_navigation_rank);
        RankFragment r = MainActivity.rankFragment;
        // loadingLayout is null until the fragment's view exists, so it is checked first. GONE
        // means an answer, good or bad, has been shown.
        TestServer.waitFor(() -> r.loadingLayout != null && r.loadingLayout.getVisibility() == View.GONE);
        return r;
    }

    static String field(View row, String name) {
        // getIdentifier resolves the id name inside the app package and returns 0 for a name that
        // does not exist.
        return text(row, row.getResources().getIdentifier(ROW + name, "id", "com.dortatro.cain"));
    }

    @Test
    public void rankTabsSwitchListsAndOpenDetail() {
        MainActivity main = start("").get();
        RankFragment r = rank(main);
        assertEquals(View.VISIBLE, r.comicList.getVisibility());
        StringBuilder tabs = new StringBuilder();
        for (RankFragment.OptionAdapter.OptionItem o : r.options) tabs.append(o.title);
        assertEquals("人气榜更新榜连载榜完结榜", tabs.toString());
        assertEquals(14, r.comicList.getAdapter().getCount());
        View row = r.comicList.getChildAt(0);
        // The five fields of the first row are joined with single spaces and compared as one
        // string, so any spacing inside the row texts is checked as well.
        assertEquals("1 琥珀列车 冒险 奇幻  连载 120455", field(row, "iv_tv_rank") + " " + field(row, "tv_name") + " "
                + field(row, "tv_catagory") + " " + field(row, "tv_state") + " " + field(row, "tv_popularity"));
        ImageView icon = row.findViewById(R.id.adapter_fragment_activity_main_rank_list_view_iv_rank_icon);
        // The first place gets the red rank icon; getCreatedFromResId gives the drawable resource
        // the icon was made from.
        assertEquals(R.drawable.adapter_fragment_activity_main_rank_list_view_comic_rank_red,
                shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Item 3 is the last tab, and idling lets its shorter list of 6 replace the 14 rows shown
        // before.
        shadowOf(r.optionList).performItemClick(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(r.options.get(3).selected);
        assertEquals(6, r.comicList.getAdapter().getCount());
        row = r.comicList.getChildAt(0);
        assertEquals("月下棋局 完结", field(row, "tv_name") + " " + field(row, "tv_state"));
        // Row 1 of that list opens the detail screen of comic m102 from moonshelf.
        shadowOf(r.comicList).performItemClick(1);
        assertDetail(shadowOf(main).getNextStartedActivity(), "m102", "moonshelf");
    }

    @Test
    public void rankFalseAnswerShowsErrorText() {
        RankFragment r = rank(start("/unknown").get());
        // A false answer shows errorText and hides the list as INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, r.errorText.getVisibility());
        assertEquals(View.INVISIBLE, r.comicList.getVisibility());
    }

    static ListView shelf(MainActivity main) {
        // The rows go in through the app's own database helper, so the stack fragment reads
        // exactly what the app would have stored. Only m101 gets a ComicLastRead row.
        SQLiteDatabase db = CainApplication.instance.dbHelper.getWritableDatabase();
        db.execSQL("insert into LoveComic values('m101','moonshelf','雾港邮差','http://127.0.0.1:1/a.png','林小舟')");
        db.execSQL("insert into LoveComic values('l201','lantern','铁皮少年','http://127.0.0.1:1/b.png','森野秋')");
        db.execSQL("insert into ComicLastRead values('m101','moonshelf','c3','2')");
        // The rows are written before the tab switch so that the stack fragment finds them when it
        // shows.
        main.bottomNavigationView.setSelectedItemId(R.id.activity_main_bottom_navigation_stack);
        shadowOf(Looper.getMainLooper()).idle();
        return MainActivity.stackFragment.stackList;
    }

    @Test
    public void shelfListsLovedComicsLastReadAndAddEntry() {
        MainActivity main = start("").get();
        ListView list = shelf(main);
        // Two loved comics plus the add entry at the end make 3 rows.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getChildAt(0), add = list.getChildAt(2);
        assertEquals("雾港邮差", text(first, R.id.adapter_fragment_activity_stack_list_view_tv_name));
        assertEquals("上次阅读到：第3话", text(first, R.id.adapter_fragment_activity_stack_list_view_tv_last_read));
        // l201 has no ComicLastRead row, so its last-read line is GONE.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.adapter_fragment_activity_stack_list_view_tv_last_read).getVisibility());
        assertEquals("添加新漫画", text(add, R.id.adapter_fragment_activity_stack_list_view_tv_name));
        assertEquals(View.GONE, add.findViewById(R.id.adapter_fragment_activity_stack_list_view_tv_author).getVisibility());

        // The add entry opens SearchActivity, while a comic row opens that comic's detail screen.
        shadowOf(list).performItemClick(2);
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).performItemClick(0);
        assertDetail(shadowOf(main).getNextStartedActivity(), "m101", "moonshelf");
    }

    @Test
    public void shelfLongPressConfirmRemovesAndResumeReloads() {
        ActivityController<MainActivity> c = start("");
        ListView list = shelf(c.get());
        // The latest dialog is kept so the next check can show that a long press on the add entry
        // opens no dialog.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog(); // the announcement, if shown yet
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 0);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否从书库中移除：雾港邮差", shadowOf(dialog).getMessage().toString());
        // Removal is confirmed with the negative button.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
        // With m101 removed, l201 moves to the front of the list.
        assertEquals("铁皮少年", MainActivity.stackFragment.comics.get(0).comicName);

        CainApplication.instance.dbHelper.getWritableDatabase()
                .execSQL("insert into LoveComic values('m102','moonshelf','纸鹤与灯塔','http://127.0.0.1:1/c.png','苏沐')");
        // pause then resume makes the fragment read the table again, picking up m102 that was
        // added underneath it; m102, inserted last, comes second after l201.
        c.pause().resume();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("纸鹤与灯塔", MainActivity.stackFragment.comics.get(1).comicName);
    }
}
