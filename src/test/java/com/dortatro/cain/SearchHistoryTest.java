/*
 * Robolectric tests for the search and read-history screens, run against TestServer with rows
 * written straight into the app's SQLite tables. Each screen is reached the way the app reaches
 * it. fromHome builds the home activity and clicks a toolbar item, and started pops the intent
 * that click queued and builds the target activity with it. A search counts as finished once its
 * loading layout is GONE. Result sections are read as children of resultLayout, one per source.
 * detail pops the next started intent and checks the comic id and source it carries.
 */
package com.dortatro.cain;

import static com.dortatro.cain.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.reader.listener.SearchResultView;

import com.dortatro.cain.activity.ComicInfoActivity;
import com.dortatro.cain.activity.MainActivity;
import com.dortatro.cain.activity.ReadHistoryActivity;
import com.dortatro.cain.activity.SearchActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    /** Starts the home screen, picks a toolbar item and starts the activity it asks for. */
    static <T extends Activity> ActivityController<T> fromHome(Class<T> type, int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup of the home activity may already queue started intents, so the queue is emptied
        // first; otherwise started would pop one of those instead of the menu's.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(item);
        return started(main, type);
    }

    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started or detail call
        // consumes exactly one start; if nothing was started, the next line fails with a
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The target is built with the popped intent so it sees the same extras the app sent.
        return Robolectric.buildActivity(type, intent).setup();
    }

    static void detail(Activity a, String id, String from) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ComicInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("ComicId"));
        assertEquals(from, intent.getStringExtra("ComicFrom"));
    }

    static View view(ListAdapter adapter, int row, int id) {
        // A null convertView makes the adapter inflate and bind a new row on every call.
        return adapter.getView(row, null, null).findViewById(id);
    }

    /**
     * Joins the texts of the given views with "|", e.g. name, author and time ids give "name
     * l201|author l201|" followed by the time. substring(1) drops the leading separator, so at
     * least one id is required.
     */
    static String text(ListAdapter adapter, int row, int... ids) {
        View v = adapter.getView(row, null, null);
        String s = "";
        for (int id : ids) s += "|" + ((TextView) v.findViewById(id)).getText();
        return s.substring(1);
    }

    static String snackbar(Activity a) {
        // The snackbar is shown asynchronously, so the wait ends only once its text view exists.
        TestServer.waitFor(() -> a.findViewById(R.id.snackbar_text) != null);
        return ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString();
    }

    static void closedPort() {
        TestServer.point(TestServer.CLOSED);
    }

    static void sql(String sql, String... args) {
        SQLiteDatabase db = CainApplication.instance.dbHelper.getWritableDatabase();
        // Arguments are bound to the ? placeholders, so the Chinese terms and URLs need no
        // quoting.
        db.execSQL(sql, args);
        db.close();
    }

    static List<String> terms(SearchActivity a) {
        // Reloads from the database first, so the list reflects stored rows rather than the
        // field's previous contents.
        a.loadSearchHistory();
        return a.searchHistory;
    }

    static SearchActivity search() {
        TestServer.use();
        // One stored term makes the tag layout start with exactly one tag, at index 0.
        sql("insert into HistorySearch(Search) values(?)", "邮");
        return fromHome(SearchActivity.class, activity_main_toolbar_menu_search).get();
    }

    static SearchActivity searched(SearchActivity a) {
        TestServer.waitFor(() -> a.loadLayout.getVisibility() == View.GONE);
        return a;
    }

    static SearchResultView section(SearchActivity a, int i, String from, int visibility, int count) {
        SearchResultView v = (SearchResultView) a.resultLayout.getChildAt(i);
        assertEquals(from, v.getComicFrom());
        assertEquals(visibility, v.getVisibility());
        assertEquals(count, v.recyclerView.getAdapter().getItemCount());
        return v;
    }

    @Test
    public void searchByButtonShowsSourcesAndOpensDetail() {
        SearchActivity a = search();
        assertEquals("邮", ((TextView) a.tagLayout.getChildAt(0)).getText().toString());
        // With empty input the commit button shows one label, and the next assertion checks that
        // typing switches it to the other.
        assertEquals("\u53d6\u6d88", a.commitButton.getText().toString());
        a.searchInput.setText("纸");
        assertEquals("\u641c\u7d22", a.commitButton.getText().toString());
        a.commitButton.performClick();
        assertEquals(View.VISIBLE, searched(a).scrollView.getVisibility());
        // The new term is appended after the stored one, oldest first.
        assertEquals(List.of("邮", "纸"), terms(a));
        RecyclerView grid = section(a, 0, "moonshelf", View.VISIBLE, 2).recyclerView;
        section(a, 1, "lantern", View.GONE, 0);
        // RecyclerView creates child views only after measure and layout: width is exactly 1080
        // and a height spec of 0 means UNSPECIFIED, so every result row is laid out and
        // getChildAt(1) is the second result, m105.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        grid.getChildAt(1).findViewById(adapter_search_result_view_relative_layout).performClick();
        detail(a, "m105", "moonshelf");
        a.searchInput.setText(""); // the button closes again
        a.commitButton.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void tagTapAndEnterKeySearchThenClearDialog() {
        SearchActivity a = search();
        a.tagLayout.getChildAt(0).performClick();
        searched(a);
        section(a, 0, "moonshelf", View.VISIBLE, 1);
        section(a, 1, "lantern", View.VISIBLE, 1);
        // Searching a term already in history leaves a single entry, with no duplicate.
        assertEquals(List.of("邮"), terms(a));
        a.searchInput.setText("塔");
        a.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        section(searched(a), 1, "lantern", View.GONE, 0);
        assertEquals(List.of("邮", "塔"), terms(a));
        // The clear button only opens the confirmation dialog; clickClear confirms it, after which
        // both the tags and the stored rows are gone.
        a.clearLayout.performClick();
        clickClear();
        assertEquals(0, a.tagLayout.getChildCount());
        assertTrue(terms(a).isEmpty());
    }

    @Test
    public void falseAnswerAndFailureShowNoComicText() {
        SearchActivity a = search();
        // the server answers false to a name that no comic's name contains
        a.searchInput.setText("无此漫画");
        a.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.VISIBLE, searched(a).noComicText.getVisibility());
        assertEquals("没有找到相关漫画", a.noComicText.getText().toString());
        a.searchInput.setText("纸&鹤"); // sent whole, not cut to "纸" at the &
        a.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(0, searched(a).resultLayout.getChildCount());
        // Only a new activity is built after the port closes; its failed request must also end
        // with the no-comic text visible.
        closedPort();
        SearchActivity b = Robolectric.buildActivity(SearchActivity.class).setup().get();
        b.searchInput.setText("纸");
        b.commitButton.performClick();
        assertEquals(View.VISIBLE, searched(b).noComicText.getVisibility());
    }

    static void clickClear() {
        // Uses the most recently shown dialog, so the clear dialog must be the latest one opened.
        ShadowDialog.getLatestDialog().findViewById(dialog_activity_clear_history_button_clear).performClick();
    }

    static void history(String server, String id, String from, String time) {
        // The cover URL points at the running TestServer so the row image can actually load; name
        // and author are derived from the id.
        sql("insert into ReadComicHistory(ComicId,ComicName,ComicImg,ComicAuthor,ComicFrom,Time) values(?,?,?,?,?,?)",
                id, "name " + id, server + "/img/cover/" + from + "_" + id + ".png", "author " + id, from, time);
    }

    @Test
    public void readHistoryNewestFirstOpensDetailAndClears() {
        String server = TestServer.use().address();
        history(server, "m101", "moonshelf", "2024-06-01 10:00:00");
        history(server, "l201", "lantern", "2024-06-02 09:00:00");
        ReadHistoryActivity a = fromHome(ReadHistoryActivity.class, activity_main_toolbar_menu_history).get();
        assertEquals(View.GONE, a.emptyView.getVisibility());
        ListAdapter list = a.listView.getAdapter();
        // Row 0 is l201, whose Time sorts later, so the list is newest first.
        assertEquals("name l201|author l201|2024-06-02 09:00:00", text(list, 0, adapter_activity_read_comic_history_tv_name,
                adapter_activity_read_comic_history_tv_author, adapter_activity_read_comic_history_tv_read_time));
        View row = list.getView(0, null, a.listView);
        ImageView cover = row.findViewById(adapter_activity_read_comic_history_iv);
        // The cover is loaded asynchronously from the server URL, so the click waits until a
        // drawable is set.
        TestServer.waitFor(() -> cover.getDrawable() != null);
        row.findViewById(adapter_activity_read_comic_history_bt_read).performClick();
        detail(a, "l201", "lantern");
        shadowOf(a).clickMenuItem(activity_read_comic_history_menu_clear);
        clickClear();
        assertEquals("清理成功", snackbar(a));
        // The same adapter object read before the clear now reports zero rows, so clearing empties
        // the existing list in place.
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, a.emptyView.getVisibility());
        // A fresh activity over the emptied table must show the empty view from the start.
        ReadHistoryActivity empty = Robolectric.buildActivity(ReadHistoryActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.emptyView.getVisibility());
    }
}
