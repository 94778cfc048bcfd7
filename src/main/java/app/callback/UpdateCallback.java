/*
 * Loads the update log for UpdateActivity. OkHttp calls it on a background thread, where the body
 * is read, and all parsing and view work is posted to the UI thread. When "result" is true, each
 * element of "data" becomes an UpdateLog appended to the activity's updateLogs, and the list view
 * then gets a new UpdateAdapter over that list. A network failure or a false result shows a toast
 * and closes the page.
 */
package app.callback;

import android.widget.Toast;

import com.dortatro.cain.CainApplication;
import com.dortatro.cain.activity.UpdateActivity;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import app.debug.CrashReporter;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

// 更新日志请求回调
public class UpdateCallback implements Callback {
    public final UpdateActivity activity;

    public UpdateCallback(UpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failed request shows the same toast as a false result and closes the page.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Read on the callback thread, because the body is a network stream that can be consumed
        // only once and must not be read on the UI thread.
        final String json = response.body().string();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json2Obj = new JSONObject(json);
                    boolean result = json2Obj.getBoolean("result");
                    if (result) {
                        JSONArray data = json2Obj.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject o = data.getJSONObject(i);
                            // activity.new is needed because UpdateLog is an inner class of the
                            // activity. A missing key throws here and jumps to the catch before
                            // the adapter is set.
                            activity.updateLogs.add(activity.new UpdateLog(o.getString("Version"), o.getString("UpdateTime"), o.getString("UpdateContent")));
                        }
                        activity.listView.setAdapter(activity.new UpdateAdapter(activity, activity.updateLogs));
                    } else {
                        Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                } catch (Exception e) {
                    // A parse error shows nothing to the user and leaves the page open, unlike the
                    // false-result path, which closes it.
                    e.printStackTrace();
                    if (CainApplication.instance.preferences.getBoolean("Debug", false)) {
                        CrashReporter.report(e);
                    }
                }
            }
        });
    }
}
