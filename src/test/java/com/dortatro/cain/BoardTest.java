/*
 * Robolectric tests for the message board, the supporter rank, about and update-log screens. Each
 * test calls TestServer.use first and opens its screen from the home or settings menu with helpers
 * from SearchHistoryTest. HttpRequests enqueues its calls, so answers arrive on OkHttp threads and
 * each check first polls with TestServer.waitFor. The last test calls closedPort and feeds false
 * answers to the callbacks directly, then checks that each screen toasts and closes.
 */
package com.dortatro.cain;

import static com.dortatro.cain.SearchHistoryTest.closedPort;
import static com.dortatro.cain.SearchHistoryTest.fromHome;
import static com.dortatro.cain.SearchHistoryTest.snackbar;
import static com.dortatro.cain.SearchHistoryTest.started;
import static com.dortatro.cain.SearchHistoryTest.text;
import static com.dortatro.cain.SearchHistoryTest.view;
import static com.dortatro.cain.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.callback.MessageBoardCallback;
import app.callback.UpdateCallback;
import app.http.HttpRequests;

import com.dortatro.cain.activity.AFDianActivity;
import com.dortatro.cain.activity.AboutActivity;
import com.dortatro.cain.activity.MessageBoardActivity;
import com.dortatro.cain.activity.MessageBoardQuestionActivity;
import com.dortatro.cain.activity.SettingActivity;
import com.dortatro.cain.activity.UpdateActivity;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    /**
     * A well-formed 200 response whose JSON has result false; it is passed to callbacks directly,
     * so its request URL is never fetched.
     */
    static Response falseAnswer() {
        return new Response.Builder().request(new Request.Builder().url("http://x/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(null, "{\"result\":false}")).build();
    }

    static int running() {
        // Counts the calls still in flight on the shared client's dispatcher, which shows whether
        // an action sent a request.
        return HttpRequests.client.dispatcher().runningCallsCount();
    }

    @Test
    public void boardShowsRepliesAndListsPostedMessage() {
        TestServer.use();
        ActivityController<MessageBoardActivity> c =
                fromHome(MessageBoardActivity.class, activity_main_toolbar_menu_message_board);
        MessageBoardActivity board = c.get();
        // Polls until the adapter exists, which means the board's answer has been applied.
        TestServer.waitFor(() -> board.listView.getAdapter() != null);
        ListAdapter list = board.listView.getAdapter();
        int count = list.getCount();
        // count - 1 is the last row and count - 2 the one before it: the last row has a coloured
        // reply, and the row before it hides its reply area.
        Spanned reply = (Spanned) ((TextView) view(list, count - 1, adapter_activity_message_board_text_view_reply)).getText();
        assertEquals(0, reply.getSpanStart(reply.getSpans(0, reply.length(), ForegroundColorSpan.class)[0]));
        assertTrue(reply.toString().endsWith("会陆续补充。"));
        assertEquals(View.GONE, view(list, count - 2, adapter_activity_message_board_linear_layout_reply).getVisibility());

        shadowOf(board).clickMenuItem(activity_message_board_question);
        MessageBoardQuestionActivity form = started(board, MessageBoardQuestionActivity.class).get();
        // The board is paused and stopped as when the form covers it, and its requests are
        // drained, so the later running() checks only see what the form sends.
        c.pause().stop();
        TestServer.waitFor(() -> running() == 0);
        // An empty message must be rejected before any request is made: the running count stays 0
        // and a snackbar explains why.
        form.commitButton.performClick();
        assertEquals(0, running());
        assertEquals("留言内容不能为空", snackbar(form));
        form.messageEdit.setText("一条新留言");
        form.commitButton.performClick();
        // A successful post is detected by the form finishing itself.
        TestServer.waitFor(form::isFinishing);
        assertEquals("发布留言成功", ShadowToast.getTextOfLatestToast());

        // Coming back to the board must reload it; the new message shows up as one extra row,
        // placed at position 0.
        c.restart().start().resume();
        TestServer.waitFor(() -> board.listView.getAdapter().getCount() == count + 1);
        assertEquals("匿名|一条新留言", text(board.listView.getAdapter(), 0, adapter_activity_message_board_text_view_guest,
                adapter_activity_message_board_text_view_message));
    }

    @Test
    public void supporterRankShowsPodiumListAndDonates() {
        TestServer.use();
        AFDianActivity a = fromHome(AFDianActivity.class, activity_main_toolbar_menu_afdian).get();
        // All three podium images and the list load separately, so the checks wait until every one
        // of them is present.
        TestServer.waitFor(() -> a.rankList.getAdapter() != null && a.rankImage1.getDrawable() != null
                && a.rankImage2.getDrawable() != null && a.rankImage3.getDrawable() != null);
        assertEquals("拾光者|橘子汽水|晚风同学", a.rankName1.getText() + "|" + a.rankName2.getText() + "|" + a.rankName3.getText());
        // Each amount is the same currency prefix followed by a double as Java prints it, so 198
        // shows as 198.0 and 88.5 stays 88.5.
        assertEquals("\uffe5" + 198.0 + "\uffe5" + 88.5 + "\uffe5" + 30.0,
                "" + a.rankAmount1.getText() + a.rankAmount2.getText() + a.rankAmount3.getText());
        ListAdapter list = a.rankList.getAdapter();
        // Ranks 1 to 3 are on the podium, so the list starts at rank 4 and holds only the two
        // remaining supporters.
        assertEquals(2, list.getCount());
        assertEquals("4|北岛小灯|月度支持(2\u4e2a\u6708)|\uffe5" + 20.0, text(list, 0, adapter_activity_afdian_tv_rank,
                adapter_activity_afdian_tv_user, adapter_activity_afdian_tv_type, adapter_activity_afdian_tv_amount));
        // a recycled row keeps its own avatar when the earlier row's load comes late
        View row = a.rankList.getChildAt(0), row2 = a.rankList.getChildAt(1);
        ImageView avatar = row.findViewById(adapter_activity_afdian_circle_image_view);
        ImageView avatar2 = row2.findViewById(adapter_activity_afdian_circle_image_view);
        TestServer.waitFor(() -> avatar.getDrawable() != null && avatar2.getDrawable() != null);
        Drawable old2 = avatar2.getDrawable();
        // Gives rank 5 a new image address derived from rank 4's, so a late load landing in the
        // wrong row would show as a wrong bitmap.
        a.rankItems.get(1).imgUrl = a.rankItems.get(0).imgUrl.replace("a5", "new");
        list.getView(1, row, a.rankList); // the row recycled for rank 5: its avatar is not loaded yet
        list.getView(0, row, a.rankList); // and back to its own avatar
        list.getView(1, row2, a.rankList); // the same load: were row's not cancelled, it would reach both
        // Waits for row2's new load to replace its old drawable; the two bitmaps must then differ,
        // which shows that row's earlier load did not reach row2.
        TestServer.waitFor(() -> avatar2.getDrawable() != old2);
        assertNotSame(((BitmapDrawable) avatar2.getDrawable()).getBitmap(), ((BitmapDrawable) avatar.getDrawable()).getBitmap());
        // The donate intent is only recorded by Robolectric, not launched; it must carry
        // ACTION_VIEW and the donation page.
        a.donateButton.performClick();
        Intent donate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertEquals("https://donate.example/a/sponsor", donate.getDataString());
    }

    /**
     * Opens settings from home, clicks the row at the given position and returns the activity that
     * click started; rows 8 and 9 are used below for about and the update log.
     */
    static <T extends Activity> T fromSettings(Class<T> type, int row) {
        SettingActivity s = fromHome(SettingActivity.class, activity_main_toolbar_menu_settings).get();
        // performItemClick with a null view and id 0 still calls the list's item-click listener
        // with the row position.
        s.listView.performItemClick(null, row, 0);
        return started(s, type).get();
    }

    @Test
    public void aboutListsEntriesUnderVersion() {
        TestServer.use();
        AboutActivity a = fromSettings(AboutActivity.class, 8);
        assertEquals("关于应用", a.toolbar.getTitle().toString());
        TestServer.waitFor(() -> a.listView.getAdapter() != null);
        ViewGroup p = (ViewGroup) a.versionView.getParent();
        // The list must directly follow the version view in the same parent: a version view at
        // index 2 puts the list at 3.
        assertEquals(p.indexOfChild(a.versionView) + 1, p.indexOfChild(a.listView));
        assertEquals(3, a.listView.getAdapter().getCount());
        assertEquals("关于本应用", text(a.listView.getAdapter(), 0, adapter_activity_about_tv_title));
    }

    @Test
    public void updateLogMarksCurrentVersion() {
        TestServer.use();
        UpdateActivity a = fromSettings(UpdateActivity.class, 9);
        TestServer.waitFor(() -> a.listView.getAdapter() != null);
        ListAdapter list = a.listView.getAdapter();
        assertEquals(4, list.getCount());
        int now = adapter_activity_update_text_view_now_version;
        assertEquals("1.7", text(list, 0, adapter_activity_update_text_view_version));
        // Only row 0, version 1.7, shows the current-version marker; row 1 hides it.
        assertEquals(View.VISIBLE, view(list, 0, now).getVisibility());
        assertEquals(View.GONE, view(list, 1, now).getVisibility());
    }

    static void toastAndClose(Activity a, String toast) {
        // Failure handling is seen as the screen finishing, after which the latest toast text is
        // compared.
        TestServer.waitFor(a::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void falseOrFailedAnswersToastAndClose() throws Exception {
        TestServer.use();
        closedPort();
        // After closedPort, the rank request fails, and the screen must show its failure toast and
        // close.
        toastAndClose(Robolectric.buildActivity(AFDianActivity.class).setup().get(), "\u52a0\u8f7d\u5931\u8d25");
        // the stand-in server never answers these two false
        MessageBoardActivity board = Robolectric.buildActivity(MessageBoardActivity.class).create().get();
        new MessageBoardCallback(board).onResponse(null, falseAnswer());
        toastAndClose(board, "当前功能未开放");
        // This screen is fully set up before the false answer is injected in the same way.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        new UpdateCallback(update).onResponse(null, falseAnswer());
        toastAndClose(update, "加载失败");
    }
}
