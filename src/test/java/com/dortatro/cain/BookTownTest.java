/*
 * Robolectric tests that drive the home screen's book-town fragment against TestServer and follow
 * taps into the detail and category screens. start points the server, builds MainActivity and
 * waits for the fragment's answer. loadedSection then waits for the sections to be shown and
 * returns the first one, and holder reads item holders from that section's RecyclerView. Every
 * test reads the static MainActivity.bookTownFragment and CainApplication.instance, so it touches
 * them only after start (or a direct build) has created a fresh activity in that test. The tests
 * cover the shelf database row, toasts, cover loading in recycled holders, the cached answer and
 * answers that arrive late or fail.
 */
package com.dortatro.cain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.reader.listener.ComicClassifyView;
import app.stack.BookTownCallback;

import com.dortatro.cain.activity.ClassifyInfoActivity;
import com.dortatro.cain.activity.ComicInfoActivity;
import com.dortatro.cain.activity.MainActivity;
import com.dortatro.cain.fragment.BookTownFragment;

import java.io.IOException;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookTownTest {

    /**
     * Starts MainActivity against the stand-in server (path appended) and waits for the book town's answer (the app shows the bottom navigation only after it).
     */
    static ActivityController<MainActivity> start(String path) {
        // The path is joined to the server's address, so start("/unknown") sends the book-town
        // request to a route whose answer falseAnswerShowsToastAndKeepsLoading expects to be
        // rejected.
        String address = TestServer.use().address();
        TestServer.point(address + path);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // waitFor takes a condition lambda, so cachedInfo is read again on each check rather than
        // once; a non-null value means the fragment has received and stored the answer.
        TestServer.waitFor(() -> MainActivity.bookTownFragment.cachedInfo != null);
        return c;
    }

    /**
     * Every tap that opens a comic must keep this contract: a ComicInfoActivity intent whose
     * ComicId and ComicFrom extras name the tapped comic and its source.
     */
    static void assertDetail(Intent intent, String id, String from) {
        assertEquals(ComicInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("ComicId"));
        assertEquals(from, intent.getStringExtra("ComicFrom"));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A visible mainLayout means the sections have been inflated, and child 0 is cast on the rule
     * that the first child is always a ComicClassifyView; in the first test that section is the
     * "冒险" one.
     */
    static ComicClassifyView loadedSection() {
        BookTownFragment f = MainActivity.bookTownFragment;
        TestServer.waitFor(() -> f.mainLayout.getVisibility() == View.VISIBLE);
        return (ComicClassifyView) f.mainLayout.getChildAt(0);
    }

    /**
     * findViewHolderForAdapterPosition returns null for positions that have not been laid out, so
     * callers use only the first positions, which are on screen after setup.
     */
    static ComicClassifyView.ComicAdapter.ComicViewHolder holder(ComicClassifyView section, int position) {
        return (ComicClassifyView.ComicAdapter.ComicViewHolder) section.recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void bookTownShowsSectionsAndOpensDetail() {
        MainActivity main = start("").get();
        ComicClassifyView section = loadedSection();
        BookTownFragment f = MainActivity.bookTownFragment;
        // Once content is shown, the loading layout is hidden rather than removed, which is why
        // its visibility is checked.
        assertEquals(View.INVISIBLE, f.loadLayout.getVisibility());
        assertEquals(3, f.mainLayout.getChildCount());
        assertEquals("冒险", section.getClassifyTitle());
        assertEquals(6, section.recyclerView.getAdapter().getItemCount());
        // Positions 0 and 2 come from different sources (m103 from moonshelf, l202 from lantern),
        // so the two clicks below check that the source extra follows the row and is not shared
        // across the section.
        ComicClassifyView.ComicAdapter.ComicViewHolder first = holder(section, 0), third = holder(section, 2);
        assertEquals("琥珀列车 白桦 连载", first.nameText.getText() + " " + first.authorText.getText() + " " + first.statusText.getText());
        assertEquals("完结", third.statusText.getText().toString());

        // Both the cover and the name open the detail screen; each click queues its own started
        // intent, read in order.
        first.coverImage.performClick();
        assertDetail(shadowOf(main).getNextStartedActivity(), "m103", "moonshelf");
        third.nameText.performClick();
        assertDetail(shadowOf(main).getNextStartedActivity(), "l202", "lantern");
    }

    @Test
    public void longPressAddsToShelfOnceWithOneToast() {
        start("");
        ComicClassifyView.ComicAdapter.ComicViewHolder first = holder(loadedSection(), 0);
        // The long press is repeated on a second view of the same item; the single row and single
        // toast asserted below show that a repeat neither inserts a duplicate nor toasts again.
        first.itemLayout.performLongClick();
        first.coverImage.performLongClick();
        // queryNumEntries counts only rows where id, source and name all match, so a row saved
        // with a wrong name would also fail here.
        assertEquals(1, DatabaseUtils.queryNumEntries(CainApplication.instance.dbHelper.getReadableDatabase(),
                "LoveComic", "ComicId = ? and ComicFrom = ? and ComicName = ?", new String[]{"m103", "moonshelf", "琥珀列车"}));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("已添加至书库", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreOpensWholeCategoryList() {
        MainActivity main = start("").get();
        // The "more" link opens ClassifyInfoActivity, and that intent is built directly below so
        // the category screen receives exactly the extras the section sent.
        loadedSection().moreText.performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassifyInfoActivity.class.getName(), more.getComponent().getClassName());

        ClassifyInfoActivity list = Robolectric.buildActivity(ClassifyInfoActivity.class, more).setup().get();
        assertEquals("冒险", list.toolbar.getTitle().toString());
        ListView rows = list.listView;
        // The category list holds all 8 comics of the category, while the section on the home
        // screen showed 6.
        assertEquals(8, rows.getAdapter().getCount());
        // Row 2 is the lantern comic l202; its category text is the genres joined with " · ", and
        // row 0 checks the other status label.
        View row = rows.getChildAt(2);
        assertEquals("月下棋局", text(row, R.id.adapter_activity_classify_info_text_view_name));
        assertEquals("完结", text(row, R.id.adapter_activity_classify_info_text_view_status));
        assertEquals("奇幻 · 冒险", text(row, R.id.adapter_activity_classify_info_text_view_catagory));
        assertEquals("连载", text(rows.getChildAt(0), R.id.adapter_activity_classify_info_text_view_status));
        row.findViewById(R.id.adapter_activity_classify_info_linear_layout).performClick();
        assertDetail(shadowOf(list).getNextStartedActivity(), "l202", "lantern");
    }

    @Test
    public void reboundHolderKeepsItsOwnCover() {
        start("");
        ComicClassifyView section = loadedSection();
        ComicClassifyView.ComicAdapter adapter = (ComicClassifyView.ComicAdapter) section.recyclerView.getAdapter();
        ComicClassifyView.ComicAdapter.ComicViewHolder h = holder(section, 0), h2 = holder(section, 1);
        // Both covers must finish first so that the later loads start from a known state with each
        // holder showing its own bitmap.
        TestServer.waitFor(() -> h.coverImage.getDrawable() != null && h2.coverImage.getDrawable() != null);
        // Item 1 gets a URL that differs from item 0's only in the id, so h now has a load that
        // cannot come from the cache.
        adapter.comics.get(1).imgUrl = adapter.comics.get(0).imgUrl.replace("m103", "new"); // not loaded yet
        // h is bound to position 1, bound back to position 0 and then h2 is bound to the same
        // position-1 URL, so h's first load and h2's load ask for the same image.
        adapter.onBindViewHolder(h, 1);
        adapter.onBindViewHolder(h, 0); // and back to its own cover
        adapter.onBindViewHolder(h2, 1); // the same load: were h's not cancelled, it would reach both
        TestServer.waitFor(() -> h.coverImage.getDrawable() != null && h2.coverImage.getDrawable() != null);
        // Distinct bitmaps prove that rebinding h cancelled its earlier load; had it not, the new
        // image would have reached h as well as h2.
        assertNotSame(((RoundedBitmapDrawable) h2.coverImage.getDrawable()).getBitmap(),
                ((RoundedBitmapDrawable) h.coverImage.getDrawable()).getBitmap());
    }

    @Test
    public void secondCreationUsesCachedAnswerAndShowsAShortSection() throws Exception {
        MainActivity main = start("").get();
        View firstView = loadedSection();
        // bookTownInfo is the application's copy of the answer; trimming the first section's list
        // to 2 items marks any section later built from that copy.
        JSONArray first = CainApplication.instance.bookTownInfo.getJSONArray("data").getJSONObject(0).getJSONArray("data");
        while (first.length() > 2) first.remove(2);
        // CLOSED makes every request fail, so whatever the fragment shows after this can only come
        // from the cached answer.
        TestServer.point(TestServer.CLOSED);
        // Switching to the rank tab and back makes the book-town fragment build its view again.
        main.bottomNavigationView.setSelectedItemId(R.id.activity_main_bottom_navigation_rank);
        main.bottomNavigationView.setSelectedItemId(R.id.activity_main_bottom_navigation_book_town);
        // Idling the main looper runs the work the fragment posted while rebuilding, before the
        // layout is checked.
        shadowOf(Looper.getMainLooper()).idle();
        BookTownFragment f = MainActivity.bookTownFragment;
        assertEquals(View.VISIBLE, f.mainLayout.getVisibility());
        assertEquals(3, f.mainLayout.getChildCount());
        // A different first child shows the sections were rebuilt rather than kept, and the item
        // count of 2 shows they were built from the trimmed copy.
        assertNotSame(firstView, f.mainLayout.getChildAt(0));
        assertEquals(2, ((ComicClassifyView) f.mainLayout.getChildAt(0)).recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void answerAfterLeavingIsDropped() throws Exception {
        ActivityController<MainActivity> c = start("");
        // The activity is destroyed before either callback runs, so the checks below cover answers
        // that come in after the user has left.
        c.pause().stop().destroy();
        // A false result and a network failure are both delivered by hand to new callbacks;
        // loadError staying false shows that neither one acted on the fragment it was given.
        new BookTownCallback(MainActivity.bookTownFragment).onResponse(null, HomeScreenTest.answer("{\"result\":false}"));
        new BookTownCallback(MainActivity.bookTownFragment).onFailure(null, new IOException());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CainApplication.instance.loadError);
    }

    @Test
    public void falseAnswerShowsToastAndKeepsLoading() {
        // A false answer shows the parse-error toast but keeps the loading layout visible and adds
        // no sections.
        start("/unknown");
        assertTrue(ShadowToast.showedToast("解析数据失败"));
        BookTownFragment f = MainActivity.bookTownFragment;
        assertEquals(View.VISIBLE, f.loadLayout.getVisibility());
        assertEquals(View.INVISIBLE, f.mainLayout.getVisibility());
        assertEquals(0, f.mainLayout.getChildCount());
    }

    @Test
    public void categoryListRejectsExtraThatIsNotJson() {
        TestServer.use();
        // ClassifyData carries a plain word instead of the category JSON the "more" link sends, so
        // the screen must toast and finish instead of building a list.
        Intent intent = new Intent(CainApplication.instance, ClassifyInfoActivity.class).putExtra("ClassifyData", "冒险");
        ClassifyInfoActivity list = Robolectric.buildActivity(ClassifyInfoActivity.class, intent).setup().get();
        assertEquals("非法请求", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }
}
