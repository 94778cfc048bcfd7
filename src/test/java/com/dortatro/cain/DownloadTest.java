/*
 * Robolectric tests of DownloadActivity, always reached through m101's detail screen, which has
 * two chapters. open taps the download menu item and builds the started activity. confirm presses
 * the FAB, accepts the dialog and then polls the OkHttp dispatcher until no call is running.
 * Checked chapters are saved as JPEG pages under cain/<comic>/<chapter>/ in external storage; a
 * progress layout blocks touches on the list while a batch runs, and a snackbar action opens the
 * folder. The tests also cover the permission dialog, the empty-list and failure toasts, and
 * recreation, which must keep the chapters and the checks.
 */
package com.dortatro.cain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.SnackbarContentLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dortatro.cain.activity.ComicInfoActivity;
import com.dortatro.cain.activity.DownloadActivity;

import app.http.HttpRequests;

import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Tests that save files grant both permissions on the application; the permission test leaves
     * them ungranted so the explanation dialog appears.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Opens m101's detail screen, taps its download item and builds the started DownloadActivity. */
    private static ActivityController<DownloadActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComicInfoActivity.class)
                .putExtra("ComicId", "m101").putExtra("ComicFrom", "moonshelf");
        ComicInfoActivity info = Robolectric.buildActivity(ComicInfoActivity.class, intent).setup().get();
        // m101 has exactly two chapters, so a size of 2 means the detail answer has been applied
        // and the menu item has chapters to pass on.
        TestServer.waitFor(() -> info.chapters.size() == 2);
        assertTrue(shadowOf(info).clickMenuItem(R.id.activity_comic_info_toolbar_menu_download));
        Intent started = shadowOf(info).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class, started).setup();
        // Idling runs the posted layout so the list rows exist before row() reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static CheckBox row(DownloadActivity activity, int i) {
        // getChildAt counts only laid-out rows; both chapters fit on screen, so indexes 0 and 1
        // reach them.
        return activity.listView.getChildAt(i).findViewById(R.id.adapter_list_view_checkbox_multiple_check_box);
    }

    /** Presses "确认下载" and waits until every chapter answer has been posted to the main looper. */
    private static void confirm(DownloadActivity activity) throws InterruptedException {
        activity.downloadFab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm action sits on the dialog's negative button, so that is the one pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // runningCallsCount drops to 0 once no chapter request is still in flight; the polling
        // sleeps 20 ms between checks.
        while (HttpRequests.client.dispatcher().runningCallsCount() > 0) {
            Thread.sleep(20);
        }
    }

    private static boolean touchConsumed(ListView list) {
        // A single ACTION_DOWN at (5, 5) is passed to the list's touch listener; true means the
        // listener swallowed it, which is how a running download blocks changes to the checks.
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0);
        return shadowOf(list).getOnTouchListener() != null && shadowOf(list).getOnTouchListener().onTouch(list, down);
    }

    /**
     * A depth-first search that returns the first view of the given type, or null when the tree
     * has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void downloadsCheckedChaptersFromDetailScreen() throws Exception {
        String server = TestServer.use().address();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        DownloadActivity activity = open().get();
        assertEquals(2, activity.listView.getAdapter().getCount());
        assertFalse(row(activity, 0).isChecked());
        assertFalse(row(activity, 1).isChecked());
        row(activity, 0).setChecked(true);
        row(activity, 1).setChecked(true);

        activity.downloadFab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog lists each checked chapter's name followed by a newline, in list order.
        assertEquals("序章\n第1话 出发\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm(activity);
        assertEquals(View.VISIBLE, activity.downloadLayout.getVisibility());
        // While the batch runs the progress layout is visible and list touches are consumed.
        assertTrue(touchConsumed(activity.listView));

        TestServer.waitFor(() -> activity.downloadLayout.getVisibility() == View.GONE);
        // The finished count is shown as "已下载：" plus a number and "张".
        assertTrue(activity.downloadText.getText().toString().matches("已下载：\\d+张"));
        assertFalse(touchConsumed(activity.listView));
        File comic = new File(Environment.getExternalStorageDirectory(), "cain/m101");
        // Pages are numbered from 1 in each chapter folder: c1 has 2 pages and c2 has 3.
        for (String page : new String[]{"c1/1", "c1/2", "c2/1", "c2/2", "c2/3"}) {
            // each saved page holds the colour the server gives that page
            int saved = ImageIO.read(new File(comic, page + ".jpg")).getRGB(2, 2);
            // The served image name joins source, comic, chapter and page with underscores, so
            // "c2/3" is read from moonshelf_m101_c2_3.png.
            int served = ImageIO.read(new URL(server + "/img/page/moonshelf_m101_" + page.replace('/', '_') + ".png")).getRGB(2, 2);
            // getRGB packs blue in bits 0–7, green in 8–15 and red in 16–23, so shifts 0, 8 and 16
            // compare each channel within 10 to allow for JPEG loss; alpha is not compared.
            for (int shift = 0; shift < 24; shift += 8) {
                assertEquals(page, served >> shift & 255, saved >> shift & 255, 10);
            }
        }

        SnackbarContentLayout snackbar = find(activity.getWindow().getDecorView(), SnackbarContentLayout.class);
        assertEquals("图片已保存至 cain/m101", snackbar.getMessageView().getText().toString());
        snackbar.getActionView().performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The folder is opened through the FileProvider content URI for
        // external_storage/cain/m101, with read permission granted to the viewer.
        assertEquals("content://com.example.cain.FileProvider/external_storage/cain/m101", view.getData().toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The saved pages and folders are deleted so the same action meets a missing path.
        for (File chapter : comic.listFiles()) {
            for (File page : chapter.listFiles()) page.delete();
            chapter.delete();
        }
        comic.delete();
        snackbar.getActionView().performClick();
        // With the folder gone the action only toasts and starts nothing.
        assertEquals("文件路径不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutPermissionExplainsAndRequests() {
        TestServer.use();
        DownloadActivity activity = open().get();
        activity.downloadFab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View content = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        content.findViewById(R.id.dialog_activity_download_button).performClick();
        // Pressing the dialog button requests both storage permissions with request code 1 and
        // closes the dialog.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(STORAGE.length, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void emptyListAndFailedChaptersToast() throws Exception {
        TestServer.use();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        DownloadActivity activity = open().get();
        activity.downloadFab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing download with nothing checked only toasts; no confirm dialog is created.
        assertEquals("下载列表为空", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The failure toast names the chapter by its name, not by its id c9.
        activity.checkItems.get(1).chapterId = "c9"; // a chapter the server no longer has: a false answer
        row(activity, 1).setChecked(true);
        confirm(activity);
        // Two toasts so far: the empty-list one and this chapter's failure.
        TestServer.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("章节第1话 出发保存失败", ShadowToast.getTextOfLatestToast());
        TestServer.waitFor(() -> activity.downloadLayout.getVisibility() == View.GONE); // the batch still ends

        // Row 1 is still checked from the batch before, so with requests failing both chapters
        // toast and the count reaches 4; the latest toast may belong to either, hence showedToast.
        TestServer.point(TestServer.CLOSED);
        row(activity, 0).setChecked(true);
        confirm(activity);
        TestServer.waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertTrue(ShadowToast.showedToast("章节序章保存失败"));
        TestServer.waitFor(() -> activity.downloadLayout.getVisibility() == View.GONE);

        // The server is started again and only row 0 is left checked.
        TestServer.use();
        row(activity, 1).setChecked(false);
        confirm(activity);
        TestServer.stop(); // the chapter has answered; its pages can no longer load
        // The wait looks for the count to rise from 4 to 6 and for the progress layout to be gone.
        TestServer.waitFor(() -> ShadowToast.shownToastCount() == 6 && activity.downloadLayout.getVisibility() == View.GONE);
    }

    @Test
    public void recreatedPickerKeepsItsChaptersAndChecks() {
        TestServer.use();
        ActivityController<DownloadActivity> controller = open();
        row(controller.get(), 1).setChecked(true);
        controller.recreate(); // as a rotation does
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation both chapters are listed again, with row 0 left unchecked and row 1
        // still checked.
        assertEquals(2, controller.get().listView.getAdapter().getCount());
        assertFalse(row(controller.get(), 0).isChecked());
        assertTrue(row(controller.get(), 1).isChecked());
    }
}
