/*
 * Submits a guestbook message: it trims both fields, refuses an empty message, builds a GET URL
 * with the guest and message as query values and sends it. The body is read in the callback and
 * judged on the UI thread; success closes the question screen with a toast, while a false result
 * or any error leaves it open with a Snackbar.
 */
package app.callback;

import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import com.dortatro.cain.CainApplication;
import com.dortatro.cain.activity.MessageBoardQuestionActivity;

import app.debug.CrashReporter;
import app.http.HttpRequests;

import java.io.IOException;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MessageSubmitListener implements View.OnClickListener {
    public final MessageBoardQuestionActivity activity;
    public MessageSubmitListener(MessageBoardQuestionActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v){
        String guest = activity.guestEdit.getText().toString().trim();
        String message = activity.messageEdit.getText().toString().trim();
        // Checked after trimming, so a message of only spaces is also rejected and no request is
        // sent.
        if(message.isEmpty()){
            Snackbar.make(activity.toolbar, "留言内容不能为空", Snackbar.LENGTH_SHORT).show();
            return;
        }
        String url;
        // A blank guest is sent under the fixed name 匿名.
        if(guest.isEmpty()){
            url = new StringBuilder()
                    .append("http://203.0.113.10/cain")
                    .append("/message/board")
                    .append("?type=ly&guest=")
                    .append("匿名&message=")
                    .append(Uri.encode(message))
                    .toString();
        }else {
            // Uri.encode escapes query characters, so guest a b and message hi&bye become
            // guest=a%20b&message=hi%26bye and cannot split the query.
            url = new StringBuilder()
                    .append("http://203.0.113.10/cain")
                    .append("/message/board")
                    .append("?type=ly&guest=")
                    .append(Uri.encode(guest))
                    .append("&message=")
                    .append(Uri.encode(message))
                    .toString();
        }
        HttpRequests.get(url, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, before posting, and only the parsed result touches views.
                final String body = response.body().string();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject json = new JSONObject(body);
                            if(json.getBoolean("result")){
                                Toast.makeText(activity,"发布留言成功",Toast.LENGTH_SHORT).show();
                                activity.finish();
                            }else {
                                // The screen stays open so the text can be sent again.
                                Snackbar.make(activity.toolbar, "发布留言失败", Snackbar.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            Snackbar.make(activity.toolbar, "未知错误", Snackbar.LENGTH_SHORT).show();
                            if(CainApplication.instance.preferences.getBoolean("Debug",false))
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
                        Snackbar.make(activity.toolbar, "未知错误", Snackbar.LENGTH_SHORT).show();
                        // Network failures are reported only when the Debug preference is true;
                        // the user sees the same Snackbar either way.
                        if(CainApplication.instance.preferences.getBoolean("Debug",false))
                            CrashReporter.report(e);
                    }
                });
            }
        });
    }
}
