/*
 * Fills the message board from the server response. The body is read inside the callback, then
 * parsed on the UI thread, where each entry becomes a MessageItem added to activity.messages and a
 * new MessageAdapter is set. A false result, a parse error or a network failure each show a toast
 * and close the activity.
 */
package app.callback;

import android.widget.Toast;

import com.dortatro.cain.CainApplication;
import com.dortatro.cain.activity.MessageBoardActivity;

import app.debug.CrashReporter;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MessageBoardCallback implements Callback {
    public final MessageBoardActivity activity;
    public MessageBoardCallback(MessageBoardActivity activity){
        this.activity = activity;
    }
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read before posting, so only parsing and view updates run on the UI thread.
        final String body = response.body().string();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(body);
                    if (json.getBoolean("result")) {
                        JSONArray array = json.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String guest = object.getString("Guest");
                            String message = object.getString("Message");
                            String messageTime = object.getString("MessageTime");
                            String reply = object.getString("Reply");
                            // getString turns a JSON null reply into the text "null", so that text
                            // marks an unanswered message; ReplyTime is read only for answered
                            // ones.
                            if (!reply.equals("null")) {
                                String replyTime = object.getString("ReplyTime");
                                activity.messages.add(activity.new MessageItem(
                                        null, guest, message, messageTime,
                                        new StringBuilder()
                                                .append("来自开发者的回复：")
                                                .append(reply)
                                                .toString(),
                                        replyTime));
                            } else {
                                // Unanswered items carry the "null" marker as reply and an empty
                                // reply time.
                                activity.messages.add(activity.new MessageItem(null, guest, message, messageTime, "null", ""));
                            }
                        }
                        // The adapter is set once after the loop, over every entry added so far;
                        // entries are appended to any already in activity.messages.
                        activity.listView.setAdapter(
                                activity.new MessageAdapter(
                                        activity, activity.messages));
                    } else {
                        Toast.makeText(activity, "当前功能未开放", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                } catch (Exception e) {
                    // Any missing key or bad JSON lands here and closes the screen; reporting
                    // happens only when the Debug preference is true.
                    e.printStackTrace();
                    Toast.makeText(activity, "未知错误", Toast.LENGTH_SHORT).show();
                    activity.finish();
                    if (CainApplication.instance.preferences.getBoolean("Debug", false))
                        CrashReporter.report(e);
                }
            }
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "未知错误", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        });
    }
}
