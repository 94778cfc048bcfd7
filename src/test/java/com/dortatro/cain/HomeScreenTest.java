/*
 * Tests MainActivity's start-up and its home screen under Robolectric against TestServer. The
 * cases cover the unlock of the bottom navigation, the announcement dialog, the recommend banner's
 * click targets, the load-error path, the switching done by the bottom navigation and the toolbar
 * menu's destinations. Each test builds the launcher activity with create() alone, finishes the
 * lifecycle with started() or unlocked(), and moves time forward through until() or idleFor,
 * because work posted to the main thread runs only while the main looper is idled. withInit hands
 * RecommendCallback a hand-built init answer to reach banner types and announcement settings
 * chosen by the test.
 */
package com.dortatro.cain;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import app.callback.*;

import com.dortatro.cain.activity.*;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    CainApplication app;

    @Before
    public void setUp() {
        // The application is read again in every test because Robolectric creates a fresh one per
        // test, and a reference kept from an earlier test would be stale.
        app = CainApplication.instance;
        // The server is set up before any activity is built; unreachableServerOpensLoadError later
        // repoints it with TestServer.point.
        TestServer.use();
    }

    /** The launcher's activity, created only: the book town is asked for once it starts. */
    ActivityController<MainActivity> create() {
        // getLaunchIntentForPackage yields the intent Android itself would use for the launcher,
        // with its component and category already filled in.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only onCreate runs here, which lets a test check state in the gap before started() or
        // unlocked() drive the rest of the lifecycle.
        return Robolectric.buildActivity(MainActivity.class, launch).create();
    }

    /** Loops the main looper with the clock running, so MainActivity's 2 s poll comes round. */
    static void until(BooleanSupplier c) {
        // Every probe first idles 250 ms of clock and only then tests c, so a condition that waits
        // on the 2 s poll is met after about 8 probes. TestServer.waitFor decides how long to keep
        // probing.
        TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return c.getAsBoolean();
        });
    }

    /**
     * The bottom navigation is GONE until start-up unlocks, so waiting for it to become VISIBLE is
     * the sign that the home screen is usable.
     */
    MainActivity unlocked(ActivityController<MainActivity> c) {
        MainActivity a = started(c);
        until(() -> a.bottomNavigationView.getVisibility() == View.VISIBLE);
        return a;
    }

    static MainActivity started(ActivityController<MainActivity> c) {
        // postCreate(null) stands for a first start with no saved instance state.
        return c.start().postCreate(null).resume().visible().get();
    }

    /** The init answer given to the activity's RecommendCallback after the server's own one. */
    MainActivity withInit(String recommend, String announcement) throws Exception {
        ActivityController<MainActivity> c = create();
        // Waiting for recommendLoaded ensures the server's answer has already been applied, so the
        // hand-built answer below overwrites it instead of being overwritten by it.
        until(() -> app.recommendLoaded);
        // The recommend object combines the caller's Type and ClickValue with a fixed Message,
        // Title "t" and ImgUrl; the announcement object holds only the caller's fields, such as
        // Enable, Title and Message.
        String body = "{\"result\":true,\"recommend\":{" + recommend + ",\"Message\":\"m\",\"Title\":\"t\","
                + "\"ImgUrl\":\"http://127.0.0.1:1/a.png\"},\"announcement\":{" + announcement + "}}";
        // The callback is called directly with a null Call, so the only input it gets is the
        // Response built by answer.
        new RecommendCallback(c.get()).onResponse(null, answer(body));
        return unlocked(c);
    }

    static Response answer(String body) {
        // OkHttp's Response.Builder refuses to build without a request, protocol, code and
        // message, so all four are set even though the callback only needs the JSON body.
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/cain/init").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), body)).build();
    }

    static String text(AlertDialog d, int id) {
        // The cast assumes that id names a TextView inside the dialog; an id the dialog does not
        // contain gives a NullPointerException.
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void startUpUnlocksOnceBothAnswersArrivedAndShowsAnnouncement() {
        ActivityController<MainActivity> c = create();
        MainActivity a = c.get();
        // The activity is only created at this point, and the test waits for nothing beyond the
        // recommend answer.
        until(() -> app.recommendLoaded);
        // Even with recommendLoaded set and 3 more seconds of clock run, an activity that has not
        // started keeps the bottom navigation GONE, leaves swiping off and shows no dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, a.bottomNavigationView.getVisibility());
        assertFalse(a.nestedScrollView.isSwipe);
        assertNull(ShadowDialog.getLatestDialog());

        // Only after the rest of the lifecycle runs does the home unlock, turn swiping on, enable
        // the banner and show the announcement.
        unlocked(c);
        assertTrue(a.nestedScrollView.isSwipe);
        assertTrue(a.recommendImageView.isEnabled());
        assertEquals(View.GONE, a.bannerView.getVisibility());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("公告", text(d, R.id.dialog_activity_main_announcement_tv_title));
        assertEquals("这里是本地测试服务器，所有漫画与留言均为虚构内容。",
                text(d, R.id.dialog_activity_main_announcement_tv_message));
        // Confirm dismisses the dialog. The 5 s of clock that follow show that no second
        // announcement appears, since getShownDialogs counts every dialog shown during the test.
        d.findViewById(R.id.dialog_activity_main_announcement_bt_confirm).performClick();
        assertFalse(d.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void secondStartInTheSameProcessUnlocksAndTheFinishedHomeStopsPolling() {
        ActivityController<MainActivity> first = create();
        MainActivity a = unlocked(first);
        // onBackPressed followed by the remaining lifecycle steps closes the first home the way a
        // user leaving it would.
        a.onBackPressed();
        first.pause().stop().destroy();
        // Once destroyed, the first activity must have neither the refresh runnable nor a what-0
        // message left on its handler; otherwise its poll would keep running for a finished
        // screen.
        assertFalse(a.handler.hasCallbacks(a.refreshRunnable) || a.handler.hasMessages(0));

        // The second home starts in the same process, with the application and the static
        // fragments already set by the first, and must still unlock.
        MainActivity b = unlocked(create());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // The dialog's context wraps b, which shows the announcement belongs to the new home and
        // not to the finished one.
        assertSame(b, ((android.content.ContextWrapper) d.getContext()).getBaseContext());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Two dialogs in total means exactly one announcement per start, with none left over or
        // repeated.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void recommendBannerOpensItsComic() {
        MainActivity a = unlocked(create());
        assertEquals("本周推荐：琥珀列车", a.recommendTitleView.getText().toString());
        assertEquals("黄昏发车，寻找丢失的一天", a.recommendSubtitleView.getText().toString());
        // The banner is clicked only once its image has a drawable.
        until(() -> a.recommendImageView.getDrawable() != null);
        a.recommendImageView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ComicInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m103", next.getStringExtra("ComicId"));
        assertEquals("moonshelf", next.getStringExtra("ComicFrom"));
        // The detail screen built from that intent loads the comic from the server, and the wait
        // ends once its author text shows the expected author.
        ComicInfoActivity info = Robolectric.buildActivity(ComicInfoActivity.class, next).setup().get();
        TestServer.waitFor(() -> "白桦".contentEquals(info.authorText.getText()));
    }

    @Test
    public void announcementLineBreaksAndOtherSchemeBannerDoesNothing() throws Exception {
        // The Java literal holds four backslashes, so the JSON text carries an escaped backslash
        // followed by n; parsing leaves a literal backslash-n, and the dialog shows it as a real
        // line break. Type 2 with an ftp ClickValue starts no activity on click.
        MainActivity a = withInit("\"Type\":2,\"ClickValue\":\"ftp://127.0.0.1/a\"",
                "\"Enable\":true,\"Title\":\"T\",\"Message\":\"一\\\\n二\"");
        assertEquals("一\n二", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.dialog_activity_main_announcement_tv_message));
        a.recommendImageView.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void disabledAnnouncementAndLinkBanner() throws Exception {
        // Type 2 with an https ClickValue opens through ACTION_VIEW with that URL as its data, and
        // Enable false means no announcement dialog is shown at all.
        MainActivity a = withInit("\"Type\":2,\"ClickValue\":\"https://example.com/a\"",
                "\"Enable\":false,\"Title\":\"T\",\"Message\":\"M\"");
        assertNull(ShadowDialog.getLatestDialog());
        // The title "t" from the hand-built answer shows that it replaced the server's recommend.
        assertEquals("t", a.recommendTitleView.getText().toString());
        a.recommendImageView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://example.com/a", next.getDataString());
    }

    @Test
    public void unreachableServerOpensLoadError() {
        // With the server pointed at TestServer.CLOSED, the init request fails.
        TestServer.point(TestServer.CLOSED);
        MainActivity a = started(create());
        // On the failure the activity finishes itself and starts LoadErrorActivity in its place.
        until(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoadErrorActivity.class.getName(), next.getComponent().getClassName());
        LoadErrorActivity e = Robolectric.buildActivity(LoadErrorActivity.class, next).setup().get();
        assertEquals("应用初始化失败！(Version:1.7)", e.versionView.getText().toString());
        // The exit button finishes the error screen.
        e.exitButton.performClick();
        assertTrue(e.isFinishing());
    }

    @Test
    public void unparsableInitAnswerOpensLoadError() throws Exception {
        MainActivity a = create().get();
        // An HTML body is not valid JSON, so a reachable server with a bad answer takes the same
        // path as an unreachable one.
        new RecommendCallback(a).onResponse(null, answer("<html>"));
        until(a::isFinishing);
        assertEquals(LoadErrorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bottomNavigationSwitchesScreenMenuAndAppBar() throws Exception {
        MainActivity a = unlocked(create());
        // Tabs are visited in the order rank, stack, book town. At each index, the arrays below
        // give the expected fragment, drag callback class and toolbar menu pattern after that tab.
        int[] tabs = {R.id.activity_main_bottom_navigation_rank, R.id.activity_main_bottom_navigation_stack,
                R.id.activity_main_bottom_navigation_book_town};
        Object[] screens = {MainActivity.rankFragment, MainActivity.stackFragment, MainActivity.bookTownFragment};
        Class<?>[] drags = {FixedDragBehavior.class, NeverDraggableBehavior.class, AlwaysDraggableBehavior.class};
        // Each character is the visibility of one entry of items, in order, with 1 meaning
        // visible. On rank nothing shows, on stack only message board and settings show, and on
        // book town everything except settings shows.
        String[] menus = {"00000", "00101", "11110"};
        int[] items = {R.id.activity_main_toolbar_menu_search, R.id.activity_main_toolbar_menu_history,
                R.id.activity_main_toolbar_menu_message_board, R.id.activity_main_toolbar_menu_afdian,
                R.id.activity_main_toolbar_menu_settings};
        // The installed drag callback is read through reflection from onDragCallback, a field
        // declared on the superclass of AppBarLayout.Behavior; setAccessible lets the test read it
        // whatever its access.
        java.lang.reflect.Field field = AppBarLayout.Behavior.class.getSuperclass().getDeclaredField("onDragCallback");
        field.setAccessible(true);
        for (int i = 0; i < 3; i++) {
            a.bottomNavigationView.findViewById(tabs[i]).performClick();
            // One second of clock lets the fragment change and the app bar update run before the
            // checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertSame(screens[i], a.getSupportFragmentManager().findFragmentById(R.id.activity_main_fragment));
            // menuMode follows the tab index plus one, modulo 3: rank gives 1, stack 2 and book
            // town 0.
            assertEquals((i + 1) % 3, a.menuMode);
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior)
                    ((CoordinatorLayout.LayoutParams) a.appBarLayout.getLayoutParams()).getBehavior();
            AppBarLayout.Behavior.DragCallback drag = (AppBarLayout.Behavior.DragCallback) field.get(behavior);
            assertSame(drags[i], drag.getClass());
            assertEquals(i == 2, drag.canDrag(a.appBarLayout));
            // Book town leaves the bar expanded at offset 0, while the other two tabs collapse it
            // fully to minus its total scroll range.
            assertEquals(i == 2 ? 0 : -a.appBarLayout.getTotalScrollRange(), behavior.getTopAndBottomOffset());
            StringBuilder shown = new StringBuilder();
            Menu menu = a.toolbar.getMenu();
            for (int id : items) shown.append(menu.findItem(id).isVisible() ? 1 : 0);
            assertEquals(menus[i], shown.toString());
        }
    }

    @Test
    public void toolbarMenuItemsOpenTheirScreens() {
        MainActivity a = unlocked(create());
        int[] items = {R.id.activity_main_toolbar_menu_search, R.id.activity_main_toolbar_menu_history,
                R.id.activity_main_toolbar_menu_message_board, R.id.activity_main_toolbar_menu_afdian,
                R.id.activity_main_toolbar_menu_settings};
        Class<?>[] screens = {SearchActivity.class, ReadHistoryActivity.class, MessageBoardActivity.class,
                AFDianActivity.class, SettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Settings comes last and is reached from the stack tab, because on book town it is
            // hidden while the first four items are visible.
            if (i == 4) {
                a.bottomNavigationView.findViewById(R.id.activity_main_bottom_navigation_stack).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // performIdentifierAction returns true only when an item with that id handled the
            // action.
            assertTrue(a.toolbar.getMenu().performIdentifierAction(items[i], 0));
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
