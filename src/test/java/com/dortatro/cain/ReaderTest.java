/*
 * Drives HorizontalReadActivity and VerticalReadActivity through the same scenarios, mostly by
 * looping over READERS. The scenarios are page display and footer, taps and seek bar moves, auto
 * page turning, chapter changes, the saved reading place, the settings round trip and the
 * load-error dialog. open builds the intent a reader is started with and first installs the
 * four-chapter list in CainApplication.comicChapterBeanList, since a reader opened without it
 * finishes at once. Most checks read the reader view's fields through r by reflection, so renaming
 * a field in either reader breaks these tests at run time rather than at compile time. loaded is
 * the sync point after every chapter change.
 */
package com.dortatro.cain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.download.ChapterCache;
import com.dortatro.cain.activity.ComicInfoActivity;
import com.dortatro.cain.activity.HorizontalReadActivity;
import com.dortatro.cain.activity.SettingActivity;
import com.dortatro.cain.activity.VerticalReadActivity;
import com.dortatro.cain.widget.ReaderControlCatalogue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Both readers on comic m103 of the stand-in server: chapters c1..c4 of 4, 2, 3 and 4 pages. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Both readers, always tried in this order.
     */
    static final Class<?>[] READERS = {HorizontalReadActivity.class, VerticalReadActivity.class};
    static final String[] TITLES = {"序章", "第1话 出发", "第2话 回声", "第3话 远方"};
    /**
     * TITLES[i] and PAGES[i] describe chapter c(i+1); loaded compares the loaded page count
     * against PAGES.
     */
    static final int[] PAGES = {4, 2, 3, 4};

    /** A reader started as ChapterClickListener starts it, after the detail screen's chapter list. */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> open(Class<?> reader, int index, int mode) {
        List<ComicInfoActivity.ChapterBean> list = new ArrayList<>();
        // The list is built in order, so index i always holds chapter c(i+1).
        for (int i = 0; i < 4; i++) list.add(new ComicInfoActivity.ChapterBean(TITLES[i], "c" + (i + 1), "m103", "moonshelf", i));
        // Overwriting the list on every call resets any change an earlier test made, such as the
        // chapterId that failedChapterShowsTheErrorDialogWhoseButtonsWork replaces.
        CainApplication.instance.comicChapterBeanList = list;
        // AutoTurnPageMilliSecond is fixed at 5000, which is why the auto-turn checks idle 5000 ms
        // per expected page turn.
        Intent intent = new Intent(CainApplication.instance, reader).putExtra("ComicId", "m103")
                .putExtra("ComicFrom", "moonshelf").putExtra("ChapterId", "c" + (index + 1)).putExtra("Index", index)
                .putExtra("ChapterName", TITLES[index]).putExtra("ComicName", "琥珀列车").putExtra("ComicAuthor", "白桦")
                .putExtra("ScrollMode", mode).putExtra("ScrollDenominator", 4).putExtra("AutoTurnPage", false)
                .putExtra("AutoTurnPageMilliSecond", 5000);
        return Robolectric.buildActivity((Class<? extends Activity>) reader, intent).setup();
    }

    /** A public field of the activity's reader view (both readers mostly name them alike). */
    @SuppressWarnings("unchecked")
    static <T> T r(Activity a, String field) {
        try {
            // Both readers expose a public field named reader; getField finds public fields only,
            // inherited ones included.
            Object reader = a.getClass().getField("reader").get(a);
            return (T) reader.getClass().getField(field).get(reader);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked so the helper can be called inside the
            // lambdas passed to TestServer.waitFor.
            throw new IllegalStateException(e);
        }
    }

    /** Footer text: part is Title, Now, Max, Time or Battery. */
    static String footer(Activity a, String part) {
        boolean h = a instanceof HorizontalReadActivity;
        // The horizontal reader lower-cases the part name and uses infoTitle for Title, so Battery
        // becomes batteryText; the vertical reader prefixes bottom, giving bottomBatteryText.
        String name = h ? (part.equals("Title") ? "infoTitle" : part.toLowerCase()) : "bottom" + part;
        return ((TextView) r(a, name + "Text")).getText().toString();
    }

    /** The page the activity keeps for ReadComicPage (1-based). */
    static int page(Activity a) throws Exception {
        return a.getClass().getField("currentPosition").getInt(a);
    }

    /** The page shown (1-based). */
    static int shown(Activity a) throws Exception {
        // The vertical reader's currentPage is 0-based, so 1 is added; the horizontal reader uses
        // the activity's position, which is already 1-based.
        return a instanceof HorizontalReadActivity ? page(a) : (Integer) r(a, "currentPage") + 1;
    }

    static View pages(Activity a) {
        return r(a, a instanceof HorizontalReadActivity ? "chapterViewPager" : "recyclerView");
    }

    /** Waits until chapter index (0-based) has loaded all its pages. */
    static void loaded(Activity a, int index) {
        // Chapters c1 and c4 both have 4 pages, so a matching page count alone cannot tell them
        // apart; the chapterId check that follows confirms the right chapter loaded.
        TestServer.waitFor(() -> !(Boolean) r(a, "loading") && ((List<?>) r(a, "imageList")).size() == PAGES[index]);
        assertEquals("c" + (index + 1), r(a, "chapterId"));
        // A further 300 ms lets work posted after the load run before the caller checks the
        // screen.
        idle(300);
    }

    static void click(Activity a, String field) {
        ((View) r(a, field)).performClick();
        // idle(0) runs only what is already due, so delayed work is left for later.
        idle(0);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void swipe(View v, float x0, float y0, float x1, float y1) {
        // The pointer moves 10% and then 20% of the way before the up event lands at the end, at
        // event times 0, 10, 20 and 30 ms.
        float[] f = {0, 0.1f, 0.2f, 1};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // Coordinates are in v's own frame, and each event goes straight to v's
            // dispatchTouchEvent.
            v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], x0 + (x1 - x0) * f[i], y0 + (y1 - y0) * f[i], 0));
        }
        idle(0);
    }

    /** Touches at screen points x, y in turn (down, moves, up), the view dy px below the screen's top. */
    static void touch(View v, float dy, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last pair is UP and every pair in between is MOVE, so
            // two identical pairs make a tap. Event times go 0, 20, 40 because i steps by 2.
            MotionEvent e = MotionEvent.obtain(0, i * 10, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0);
            // Shifting by -dy converts screen coordinates into the view's: screen y 400 with dy
            // 200 becomes view y 200.
            e.offsetLocation(0, -dy);
            v.dispatchTouchEvent(e);
        }
        idle(0);
    }

    static String row(String table, String column) {
        Cursor c = CainApplication.instance.dbHelper.getReadableDatabase().rawQuery(
                "select ChapterId, " + column + " from " + table + " where ComicId = ?", new String[]{"m103"});
        // The result is the chapter id and the column value joined by a space, such as "c1 4", or
        // null when m103 has no row.
        String row = c.moveToNext() ? c.getString(0) + " " + c.getString(1) : null;
        c.close();
        return row;
    }

    static Dialog errorDialog(Dialog before) {
        // Waiting for a dialog other than before that is showing lets a loop wait for each new
        // error dialog after dismissing the previous one; with before null, the first error dialog
        // matches.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("获取漫画资源失败", ((TextView) d.findViewById(R.id.dialog_comic_reader_error_text_view_info)).getText());
        return d;
    }

    @Test
    public void readsAChapterWithFooterCatalogueAndNeighboursCached() {
        TestServer.use();
        // A battery capacity of 80 shows as 80% in the footer.
        shadowOf(CainApplication.instance.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        for (Class<?> reader : READERS) {
            // The cache is cleared so the neighbour checks below see only what this reader stored.
            ChapterCache.cache.clear();
            Activity a = open(reader, 1, 1).get();
            loaded(a, 1);
            boolean h = a instanceof HorizontalReadActivity;
            // mode 1 holds the pages in reverse order and opens at the chapter's first page
            List<ComicInfoActivity.ChapterInfo> images = r(a, "imageList");
            // Only the horizontal reader reverses the pages: its first image is c2_2, while the
            // vertical reader's is c2_1.
            assertTrue(images.get(0).imageUrl.endsWith(h ? "c2_2.png" : "c2_1.png"));
            // Max is the chapter's page count, 2 for c2.
            assertEquals("第1话 出发 2 80%", footer(a, "Title") + " " + footer(a, "Max") + " " + footer(a, "Battery"));
            assertTrue(footer(a, "Time").matches("\\d\\d:\\d\\d"));
            if (h) assertEquals("1", footer(a, "Now"));
            ListView list = ((ReaderControlCatalogue) r(a, "catalogue")).listView;
            assertEquals(4, list.getCount());
            for (int i = 0; i < 4; i++) {
                TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.reader_control_catalogue_view_list_view_adapter_text);
                assertEquals(TITLES[i], t.getText().toString());
                // The current chapter, index 1, is drawn in the highlight colour, and the others
                // share the plain one.
                assertEquals(i == 1 ? 0xFF2196F3 : 0xFFAFAFAF, t.getCurrentTextColor());
            }
            ImageView photo = pages(a).findViewById(h ? R.id.reader_horizontal_page_photo_view : R.id.adapter_comic_chapter_content_vertical_photo_view);
            TestServer.waitFor(() -> photo.getDrawable() != null);
            // the chapters before and after, each under its own id
            TestServer.waitFor(() -> ChapterCache.cache.containsKey("c1") && ChapterCache.cache.containsKey("c3"));
            // 4 and 3 are the page counts of c1 and c3, PAGES[0] and PAGES[2].
            assertEquals(4, ChapterCache.cache.get("c1").size());
            assertEquals(3, ChapterCache.cache.get("c3").size());
        }
    }

    @Test
    public void movesByTapSeekBarAndAutoTurnUntilSwipeOrToggle() throws Exception {
        TestServer.use();
        for (Class<?> reader : READERS) {
            Activity a = open(reader, 0, 1).get();
            loaded(a, 0);
            boolean h = a instanceof HorizontalReadActivity;
            View photo = pages(a).findViewById(h ? R.id.reader_horizontal_page_photo_view : R.id.adapter_comic_chapter_content_vertical_photo_view);
            // The first tap shows the controls and enables the next-chapter button; the second
            // hides them as INVISIBLE and disables it.
            for (boolean shown : new boolean[]{true, false}) {
                photo.performClick();
                assertEquals(shown ? View.VISIBLE : View.INVISIBLE, ((View) r(a, "controlLayout")).getVisibility());
                assertEquals(shown, ((View) r(a, "nextChapterButton")).isEnabled());
            }
            ((SeekBar) r(a, "seekBar")).setProgress(1);
            idle(2000);
            assertEquals(2, page(a));
            View toggle = r(a, h ? "autoTurnToggle" : "autoTurnPageToggle");
            toggle.performClick();
            // One 5 s auto-turn period moves the reader from page 2 to page 3.
            idle(5000);
            assertEquals(3, page(a));
            // a swipe stops it, and so does the toggle
            if (h) swipe(pages(a), 300, 200, 10, 200); else swipe(pages(a), 100, 10, 100, 460);
            assertFalse((Boolean) r(a, "autoTurnPage"));
            assertFalse(((ToggleButton) toggle).isChecked());
            // p is read after the swipe, since the swipe may itself have moved a page.
            int p = shown(a);
            // 10 s, two whole periods, with no change shows that auto turn is off.
            idle(10000);
            assertEquals(p, shown(a));
            // Turning the toggle back on gives exactly one turn in 5 s, and turning it off again
            // holds the page through 10 s.
            toggle.performClick();
            idle(5000);
            assertEquals(p + 1, shown(a));
            toggle.performClick();
            idle(10000);
            assertEquals(p + 1, shown(a));
        }
    }

    @Test
    public void changesChapterByButtonsCatalogueAndEdgeSwipes() {
        TestServer.use();
        for (Class<?> reader : READERS) {
            Activity a = open(reader, 0, 2).get();
            loaded(a, 0);
            // At chapter 0 the previous-chapter button only shows a toast.
            click(a, "lastChapterButton");
            assertEquals("没有上一章了~", ShadowToast.getTextOfLatestToast());
            click(a, "nextChapterButton");
            loaded(a, 1);
            click(a, "catalogueButton");
            ((ReaderControlCatalogue) r(a, "catalogue")).listView.performItemClick(null, 3, 0);
            loaded(a, 3);
            assertEquals(TITLES[3], footer(a, "Title"));
            // At the last chapter the next-chapter button only shows a toast.
            click(a, "nextChapterButton");
            assertEquals("已无最近章节~", ShadowToast.getTextOfLatestToast());
            click(a, "lastChapterButton");
            loaded(a, 2);
            if (a instanceof HorizontalReadActivity) {
                swipe(pages(a), 10, 200, 300, 200); // past the first page (mode 2)
                loaded(a, 1);
                ((ViewPager) pages(a)).setCurrentItem(1);
                swipe(pages(a), 300, 200, 10, 200); // past the last page
            } else {
                // twice at the edge: the first swipe only arms it
                swipe(pages(a), 100, 10, 100, 460);
                assertEquals(2, (int) r(a, "index"));
                swipe(pages(a), 100, 10, 100, 460);
                loaded(a, 1);
                swipe(pages(a), 100, 460, 100, 10);
                assertEquals(1, (int) r(a, "index"));
                swipe(pages(a), 100, 460, 100, 10);
            }
            // Both branches end on c3, one chapter forward from c2.
            loaded(a, 2);
        }
    }

    @Test
    public void aTapChangesNoChapterAndSwipesAreMeasuredOnTheScreen() {
        TestServer.use();
        Activity a = open(HorizontalReadActivity.class, 1, 1).get();
        loaded(a, 1);
        ((ViewPager) pages(a)).setCurrentItem(0, true); // to the chapter's last page (mode 1)
        touch(pages(a), 0, 200, 200, 200, 200); // a tap while it settles reaches the pager
        // index stays 1, so the tap changed no chapter.
        assertEquals(1, (int) r(a, "index"));
        a = open(VerticalReadActivity.class, 1, 3).get();
        loaded(a, 1);
        ((RecyclerView) pages(a)).fling(0, 2000);
        touch(pages(a), 0, 50, 300, 50, 300); // a tap while the list flings reaches it
        // The tap during the fling leaves topPending unset.
        assertFalse((Boolean) r(a, "topPending"));
        idle(2000);
        ((RecyclerView) pages(a)).scrollToPosition(0);
        idle(100);
        // With dy 200, the points reach the view at y -100 to 200, yet the drag still counts as
        // the 300 px travelled on screen.
        touch(pages(a), 200, 100, 100, 100, 130, 100, 160, 100, 400); // 300 px down, below a 200 px bar
        assertTrue((Boolean) r(a, "topPending"));
    }

    @Test
    public void readerOpenedWithoutAChapterListCloses() {
        TestServer.use();
        CainApplication.instance.comicChapterBeanList = null;
        for (Class<?> reader : READERS) {
            Activity a = Robolectric.buildActivity(reader.asSubclass(Activity.class), new Intent()
                    .putExtra("ComicId", "m103").putExtra("ChapterId", "c1")).setup().get();
            // Without a chapter list, the reader finishes during setup and shows a parse-failure
            // toast.
            assertTrue(a.isFinishing());
            assertEquals("解析数据失败", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void keepsThePlace() {
        TestServer.use();
        for (Class<?> reader : READERS) {
            ActivityController<? extends Activity> c = open(reader, 1, 2);
            loaded(c.get(), 1);
            // Opening c2 (index 1) writes ComicLastRead straight away with chapter index 1.
            assertEquals("c2 1", row("ComicLastRead", "ChapterIndex"));
            click(c.get(), "lastChapterButton");
            loaded(c.get(), 0);
            assertEquals("c1 0", row("ComicLastRead", "ChapterIndex"));
            ((SeekBar) r(c.get(), "seekBar")).setProgress(3);
            idle(2000);
            c.pause().stop().destroy();
            // Destroying the reader saves ReadComicPage with the 1-based page, 4.
            assertEquals("c1 4", row("ReadComicPage", "Position"));
            // Reopening at c1 finds the saved page, reports it in a toast and shows page 4.
            Activity again = open(reader, 0, 1).get();
            assertEquals("已记录上次阅读位置，第 4 页", ShadowToast.getTextOfLatestToast());
            loaded(again, 0);
            assertEquals("4", footer(again, "Now"));
        }
    }

    @Test
    public void chapterChangeSavesThePageShownInTheLoadedChapter() {
        TestServer.use();
        ActivityController<? extends Activity> c = open(HorizontalReadActivity.class, 3, 2);
        loaded(c.get(), 3);
        ((ViewPager) pages(c.get())).setCurrentItem(2); // swiped on to page 3
        click(c.get(), "lastChapterButton");
        loaded(c.get(), 2);
        c.pause().stop().destroy();
        // The saved row is position 1 of c3, the chapter on screen after the move back, rather
        // than page 3 of the chapter that was left.
        assertEquals("c3 1", row("ReadComicPage", "Position"));
    }

    static String nowPage(Activity a) {
        return ((TextView) r(a, "nowPageText")).getText().toString();
    }

    @Test
    public void verticalReaderShowsSavesAndRestoresTheSamePage() {
        TestServer.use();
        ActivityController<? extends Activity> c = open(VerticalReadActivity.class, 0, 3);
        loaded(c.get(), 0);
        assertEquals("第1页", nowPage(c.get()));
        // The pages on screen first get their images (Glide delivers them from its own threads, so
        // idle time alone does not wait for them): a page that grows while the seek below scrolls
        // re-lays the list out, and the list, focused as nothing was touched, then scrolls back to
        // its first page to keep focus in view.
        RecyclerView list = (RecyclerView) pages(c.get());
        // Every page row that is currently laid out must have its drawable before the seek starts.
        TestServer.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((ImageView) list.getChildAt(i).findViewById(R.id.adapter_comic_chapter_content_vertical_photo_view)).getDrawable() == null) return false;
            }
            return true;
        });
        idle(300);
        ((SeekBar) r(c.get(), "seekBar")).setProgress(2);
        idle(2000);
        assertEquals("第3页", nowPage(c.get()));
        c.pause().stop().destroy();
        assertEquals("c1 3", row("ReadComicPage", "Position"));
        // Two reopens in a row must each restore and save page 3 unchanged, so the place does not
        // drift from one open to the next.
        for (int reopen = 0; reopen < 2; reopen++) {
            c = open(VerticalReadActivity.class, 0, 3);
            assertEquals("已记录上次阅读位置，第 3 页", ShadowToast.getTextOfLatestToast());
            loaded(c.get(), 0);
            assertEquals("第3页", nowPage(c.get()));
            c.pause().stop().destroy();
        }
        assertEquals("c1 3", row("ReadComicPage", "Position"));
    }

    @Test
    public void settingsReopenTheReaderThroughTheDetailScreen() throws Exception {
        TestServer.use();
        ComicInfoActivity info = Robolectric.buildActivity(ComicInfoActivity.class,
                new Intent().putExtra("ComicId", "m103").putExtra("ComicFrom", "moonshelf")).setup().get();
        TestServer.waitFor(() -> info.chapters.size() == 4);
        // The chapter list is measured and laid out by hand so that its children exist to be
        // clicked; child 2 is c3.
        info.chapterList.measure(1080, 1920);
        info.chapterList.layout(0, 0, 1080, 1920);
        info.chapterList.getChildAt(2).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        // settings choice 2 is vertical reading (scroll_mode 3), choice 1 is mode 2
        for (int choice : new int[]{2, 1, 0}) {
            // Each pass opens whatever reader the latest intent names. The first pass gets the
            // detail screen's own intent, which opens the horizontal reader.
            Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            loaded(a, 2);
            if (choice == 0) {
                assertEquals(2, ((HorizontalReadActivity) a).reader.scrollMode);
                // The last pass, after choice 1, opens the horizontal reader in scroll mode 2 and
                // stops there.
                break;
            }
            assertEquals(choice == 2 ? HorizontalReadActivity.class : VerticalReadActivity.class, a.getClass());
            click(a, "settingImage");
            ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
            // The reader opens settings for a result with request code 100.
            assertEquals(100, started.requestCode);
            SettingActivity s = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
            // Settings list item 1 opens the reading-mode chooser, and the chosen item is then
            // clicked in that dialog.
            s.listView.performItemClick(null, 1, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, 0);
            // Leaving through the home button sets the result, which receiveResult then hands back
            // to the reader.
            s.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            shadowOf(a).receiveResult(started.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
            // The reader finishes itself and the detail screen starts a reader again at c3, with
            // ScrollMode equal to choice + 1.
            assertTrue(a.isFinishing());
            next = shadowOf(info).getNextStartedActivity();
            assertEquals("c3", next.getStringExtra("ChapterId"));
            assertEquals(choice + 1, next.getIntExtra("ScrollMode", 0));
        }
    }

    @Test
    public void failedChapterShowsTheErrorDialogWhoseButtonsWork() {
        // The live address is kept so it can be restored before the reload.
        String address = TestServer.use().address();
        Dialog d = null;
        for (Class<?> reader : READERS) {
            // The server is closed again for each reader, so its first chapter load fails.
            TestServer.point(TestServer.CLOSED);
            Activity a = open(reader, 1, 2).get();
            d = errorDialog(d);
            // the failed load leaves usable the controls it disabled (the dialog can be dismissed)
            for (String f : new String[]{"nextChapterButton", "backImage", "seekBar"}) assertTrue(((View) r(a, f)).isEnabled());
            // Next moves to index 2, which also fails while the server is closed, so another error
            // dialog follows.
            d.findViewById(R.id.dialog_comic_reader_error_button_next).performClick();
            assertFalse(d.isShowing());
            assertEquals(2, (int) r(a, "index"));
            d = errorDialog(d);
            d.findViewById(R.id.dialog_comic_reader_error_button_last).performClick();
            assertEquals(1, (int) r(a, "index"));
            d = errorDialog(d);
            // The server is restored before reload, so c2 loads this time.
            TestServer.point(address);
            d.findViewById(R.id.dialog_comic_reader_error_button_reload).performClick();
            loaded(a, 1);
            // Index 2 now fails through an answer rather than a connection error, and the same
            // error dialog must still appear.
            CainApplication.instance.comicChapterBeanList.get(2).chapterId = "c9"; // answered result false
            click(a, "nextChapterButton");
            d = errorDialog(d);
            // Choosing last from the failed index 2 loads c2 again.
            d.findViewById(R.id.dialog_comic_reader_error_button_last).performClick();
            loaded(a, 1);
            click(a, "backImage");
            assertTrue(a.isFinishing());
            TestServer.point(TestServer.CLOSED);
            // A fresh reader opened with the server closed shows the dialog again, and its exit
            // button finishes that reader.
            Activity b = open(reader, 1, 2).get();
            d = errorDialog(d);
            d.findViewById(R.id.dialog_comic_reader_error_button_exit).performClick();
            assertTrue(b.isFinishing());
        }
    }
}
