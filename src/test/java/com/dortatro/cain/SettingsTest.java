/*
 * Robolectric tests for SettingActivity and for where its stored choices take effect: reader
 * preload, reading direction, night colors and the debug crash log. Rows are built from the app's
 * SharedPreferences; choice dialogs and check boxes write back to them and refresh the row
 * subtitles. Many clicks post their work to the main looper, so idle runs the queued tasks before
 * anything is asserted. choose clicks a dialog entry and presses the positive button only when the
 * dialog stays open. The remaining tests cover the link rows, the Glide cache clearing and two
 * screens that react to preferences or a raw server answer.
 */
package com.dortatro.cain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.callback.RewardAdInteractionAdapter;
import app.callback.UpdateCallback;

import com.dortatro.cain.activity.AboutActivity;
import com.dortatro.cain.activity.AdvertisementActivity;
import com.dortatro.cain.activity.ComicInfoActivity;
import com.dortatro.cain.activity.HorizontalReadActivity;
import com.dortatro.cain.activity.LoadErrorActivity;
import com.dortatro.cain.activity.MainActivity;
import com.dortatro.cain.activity.SearchActivity;
import com.dortatro.cain.activity.SettingActivity;
import com.dortatro.cain.activity.UpdateActivity;

import java.io.File;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SharedPreferences prefs() {
        // The same preferences instance the screens read, so edits here reach them directly.
        return CainApplication.instance.preferences;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI updates and toasts exist before
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Opens settings the app's way: the shelf tab's toolbar item on the home screen. */
    private static SettingActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the bottom navigation shows once the home has loaded, and only then can it be tapped
        HomeScreenTest.until(() -> main.bottomNavigationView.getVisibility() == View.VISIBLE);
        // Switching tabs is applied through posted work, hence the idle before menuMode is checked
        // for 2.
        main.bottomNavigationView.setSelectedItemId(R.id.activity_main_bottom_navigation_stack);
        idle();
        assertEquals(2, main.menuMode);
        // The menu item is passed straight to onOptionsItemSelected instead of being clicked in a
        // shown menu.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.activity_main_toolbar_menu_settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String subtitle(SettingActivity a, int position) {
        // The setting-click text view holds the value a row currently shows, e.g. "4张" for the
        // preload row.
        return text(a.adapter.getView(position, null, a.listView), R.id.adapter_activity_setting_list_view_text_view_setting_click);
    }

    private static void clickRow(SettingActivity a, int position) {
        // A null view and id 0 still reach the list's item click listener for that position.
        a.listView.performItemClick(null, position, 0);
        idle();
    }

    /** Picks an entry in the latest dialog; a choice dialog is then confirmed. */
    private static void choose(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
        idle();
        // Single-choice dialogs stay open after an item click and need the positive button; plain
        // list dialogs close on the click itself, so no second press is made.
        if (dialog.isShowing()) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    @Test
    public void settingsFromShelfToolbarShowRowsFromPreferences() throws Exception {
        TestServer.use();
        // commit writes synchronously, so the activity opened next already reads these values.
        prefs().edit().putInt("scroll_mode", 3).putInt("SwitchingSensitivity", 1).putBoolean("Night", true)
                .putInt("ViewPagerOffset", 4).putInt("autoTurnPageMilliSecond", 7).commit();
        SettingActivity a = openSettings();
        // Row 0's title embeds the current cache size, so it is taken from the item and checked
        // only by prefix.
        String[] titles = {a.items.get(0).title, "阅读方向", "切换章节灵敏度", "Debug模式", "夜间模式", "图片预加载", "自动翻页",
                "翻页间隔", "关于应用", "更新日志", "已入驻爱发电", "当前版本"};
        assertTrue(titles[0].startsWith("清理缓存(共"));
        assertEquals(titles.length, a.listView.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = a.adapter.getView(i, null, a.listView);
            // Rows 3, 4 and 6 use the check box layout with its own text view id; only row 4,
            // stored as Night true, starts checked.
            boolean box = i == 3 || i == 4 || i == 6;
            assertEquals(titles[i], text(row, box ? R.id.adapter_activity_setting_list_view_check_box_text_view_name
                    : R.id.adapter_activity_setting_list_view_text_view_setting_name));
            if (box) {
                boolean checked = ((CheckBox) row.findViewById(R.id.adapter_activity_setting_list_view_check_box)).isChecked();
                assertEquals(i == 4, checked);
            }
        }
        assertEquals("竖向阅读", subtitle(a, 1));
        assertEquals("低", subtitle(a, 2));
        // The stored ViewPagerOffset 4 shows as "4张", and autoTurnPageMilliSecond 7 shows as "7秒"
        // without any conversion.
        assertEquals("4张", subtitle(a, 5));
        assertEquals("7秒", subtitle(a, 7));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void clearCacheShowsLoadingClearsGlideCachesAndRefreshesSize() throws Exception {
        TestServer.use();
        File cache = new File(CainApplication.instance.getCacheDir(), "image_manager_disk_cache");
        SettingActivity a = settings();
        // The directory and file are created after the activity started, so loadItems is called to
        // recompute the size: 3072 bytes / 1024 = "3.00KB".
        cache.mkdirs();
        File stray = new File(cache, "stray");
        Files.write(stray.toPath(), new byte[3072]);
        a.loadItems();
        assertTrue(a.items.get(0).title.contains("3.00KB"));
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        // A bitmap placed in Glide's pool makes the memory clear observable; put returns true when
        // the pool accepts it.
        assertTrue(com.bumptech.glide.Glide.get(a).getBitmapPool().put(bitmap));
        a.listView.performItemClick(null, 0, 0);
        // Right after the click the loading layout shows and the bitmap pool is already empty,
        // while the disk clear finishes later.
        assertEquals(View.VISIBLE, a.loadLayout.getVisibility());
        assertNull(com.bumptech.glide.Glide.get(a).getBitmapPool().get(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
        TestServer.waitFor(() -> a.loadLayout.getVisibility() == View.GONE);
        // Once loading ends, the disk cache file is deleted and the title is rebuilt with a zero
        // size.
        assertFalse(stray.exists());
        assertEquals("清理缓存(共0B)", a.items.get(0).title);
    }

    @Test
    public void rowsStoreTheirChoices() {
        TestServer.use();
        SettingActivity a = settings();
        String[] directions = {"往左翻页", "往右翻页", "竖向阅读"};
        for (int i = 0; i < 3; i++) {
            clickRow(a, 1);
            choose(i);
            // The direction entry index is stored plus one: entry 0 stores 1, entry 2 stores 3.
            assertEquals(i + 1, prefs().getInt("scroll_mode", 0));
            assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
            assertEquals(directions[i], subtitle(a, 1));
        }
        clickRow(a, 2);
        choose(1);
        // Sensitivity stores the entry index itself: entry 1 stores 1.
        assertEquals(1, prefs().getInt("SwitchingSensitivity", 0));
        assertEquals("低", subtitle(a, 2));
        clickRow(a, 5);
        choose(1);
        // Preload stores index plus one: entry 1 stores 2, shown as "2张".
        assertEquals(2, prefs().getInt("ViewPagerOffset", 0));
        assertEquals("2张", subtitle(a, 5));
        clickRow(a, 7);
        choose(9);
        // Entry 9 stores 10, shown as "10秒", and this row's toast differs from the direction
        // row's.
        assertEquals(10, prefs().getInt("autoTurnPageMilliSecond", 0));
        assertEquals("10秒", subtitle(a, 7));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // confirmed without a new choice: the stored value stays
        clickRow(a, 5);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, prefs().getInt("ViewPagerOffset", 0));
    }

    /** The chapter tap on comic m103's first chapter, as the detail screen starts its reader. */
    private static Intent chapterTap(ComicInfoActivity info) {
        // Clicks the first chapter row and pops the reader intent the detail screen started.
        ComicInfoTest.item(info.chapterList, 0).performClick();
        return shadowOf(info).getNextStartedActivity();
    }

    @Test
    public void preloadChoiceReachesTheReaderAChapterTapOpens() {
        TestServer.use();
        clickRow(settings(), 5);
        choose(1);
        ComicInfoActivity info = ComicInfoTest.loaded("m103", "moonshelf");
        info.readButton.performClick();
        // Both the read button and a chapter tap pass the stored preload count as the
        // ViewPagerOffset extra.
        assertEquals(2, shadowOf(info).getNextStartedActivity().getIntExtra("ViewPagerOffset", -1));
        Intent intent = chapterTap(info);
        assertEquals(2, intent.getIntExtra("ViewPagerOffset", -1));
        HorizontalReadActivity reader = Robolectric.buildActivity(HorizontalReadActivity.class, intent).setup().get();
        ReaderTest.loaded(reader, 0);
        // The reader applies that extra as its view pager's offscreen page limit once the first
        // chapter has loaded.
        assertEquals(2, reader.reader.chapterViewPager.getOffscreenPageLimit());
    }

    @Test
    public void freshInstallDirectionRowNamesTheReaderAChapterTapOpens() {
        TestServer.use();
        // With nothing stored, the direction row shows the first entry, and a chapter tap opens
        // the horizontal reader with ScrollMode 1, the value that entry stores.
        assertEquals("往左翻页", subtitle(settings(), 1));
        Intent intent = chapterTap(ComicInfoTest.loaded("m103", "moonshelf"));
        assertEquals(HorizontalReadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("ScrollMode", -1));
    }

    @Test
    public void boxesStoreValueWithToastAndLinksOpen() {
        TestServer.use();
        SettingActivity a = settings();
        // Indexed by row position, with null for rows that are not check boxes, so keys[i] lines
        // up with the loop's i.
        String[] keys = {null, null, null, "Debug", "Night", null, "AutoTurnPage"};
        for (int i : new int[] {3, 4, 6}) {
            CheckBox box = a.adapter.getView(i, null, a.listView).findViewById(R.id.adapter_activity_setting_list_view_check_box);
            // Each click toggles the box and writes its key; Debug and Night toast a note about
            // the next start, while AutoTurnPage toasts plain success.
            box.performClick();
            assertTrue(prefs().getBoolean(keys[i], false));
            assertEquals(i == 6 ? "修改成功" : "修改成功，下次启动时生效", ShadowToast.getTextOfLatestToast());
            box.performClick();
            assertFalse(prefs().getBoolean(keys[i], true));
        }
        clickRow(a, 8);
        assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        clickRow(a, 9);
        assertEquals(UpdateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        clickRow(a, 10);
        Intent donate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertEquals("https://donate.example/a/sponsor", donate.getDataString());
        // The version row starts no activity.
        clickRow(a, 11);
        assertNull(shadowOf(a).getNextStartedActivity());

        // Pressing up sets RESULT_OK with a true "result" extra and finishes the screen.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("result", false));
        assertTrue(a.isFinishing());
    }

    private static int checkedTabColor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tint for the enabled and checked state is the color of the selected tab's icon.
        return main.bottomNavigationView.getItemIconTintList().getColorForState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, 0);
    }

    @Test
    public void nightStoredRunsNextStartInNightMode() {
        TestServer.use();
        LoadErrorActivity day = Robolectric.buildActivity(LoadErrorActivity.class).setup().get();
        assertEquals(0xFFF44336, day.getWindow().getStatusBarColor());
        assertEquals(0xFFF44336, day.getColor(R.color.defaultColor));
        assertEquals(0xFFF44336, checkedTabColor());

        SettingActivity a = settings();
        ((CheckBox) a.adapter.getView(4, null, a.listView).findViewById(R.id.adapter_activity_setting_list_view_check_box)).performClick();
        // Rerunning the application's onCreate makes it read the stored Night value the way a new
        // start would; only activities built afterwards use night colors.
        CainApplication.instance.onCreate();
        assertTrue(CainApplication.instance.nightMode);
        LoadErrorActivity error = Robolectric.buildActivity(LoadErrorActivity.class).setup().get();
        assertEquals(0xFF232323, error.getWindow().getStatusBarColor());
        assertEquals(0xFF232323, error.getColor(R.color.defaultColor));
        // the selected bottom tab shows on the night bar's #121212
        assertEquals(0xFFFF8A80, checkedTabColor());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(0xFF121212, search.getWindow().getStatusBarColor());
        // In night mode the search screen clears the light-status-bar flag.
        assertEquals(0, search.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void debugOnAppendsMalformedAnswerToCrashLogDebugOffWritesNothing() throws Exception {
        TestServer.use();
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // Waits for the update logs to load so the activity is fully set up before answers are fed
        // in.
        TestServer.waitFor(() -> !update.updateLogs.isEmpty());
        File log = new File(CainApplication.instance.getFilesDir(), "crash.log");
        prefs().edit().putBoolean("Debug", false).commit();
        answer(update, "<html>not json</html>");
        // With Debug off, a malformed answer leaves no crash.log at all.
        assertFalse(log.exists());
        prefs().edit().putBoolean("Debug", true).commit();
        answer(update, "<html>not json</html>");
        // With Debug on, both the non-JSON body and an entry without Version are appended to the
        // same log.
        answer(update, "{\"result\": true, \"data\": [{}]}");
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text, text.contains("JSONException"));
        assertTrue(text, text.contains("No value for Version"));
    }

    private static void answer(UpdateActivity activity, String body) throws Exception {
        // A 200 response is built in memory with a JSON content type; the request URL only
        // satisfies the builder.
        Response response = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), body)).build();
        // The callback is invoked directly with a null call, and idle then runs whatever UI work
        // it posted.
        new UpdateCallback(activity).onResponse(null, response);
        idle();
    }

    @Test
    public void advertisementScreenReceivesAndShowsRewardVideo() {
        AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        // The reward video is loaded and shown through posted work, so the looper is run before
        // its listener and shown flag are read.
        idle();
        assertTrue(ad.rewardVideoAd.listener instanceof RewardAdInteractionAdapter);
        assertTrue(ad.rewardVideoAd.shown);
    }
}
