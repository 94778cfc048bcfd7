/*
 * Loads the about entries from the server reply. Each Title/Description pair in "data" is turned
 * into an AboutItem in activity.items, and then an AboutAdapter is set on the list, all on the UI
 * thread.
 */
package app.callback;

import android.widget.Toast;

import com.dortatro.cain.CainApplication;
import com.dortatro.cain.activity.AboutActivity;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import app.debug.CrashReporter;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AboutResponseCallback implements Callback {

    public final AboutActivity activity;

    public AboutResponseCallback(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read on the callback thread before switching to the UI thread, because the
        // stream can only be consumed once.
        final String body = response.body().string();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.getBoolean("result")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Items are appended without clearing activity.items first, so a second
                        // response adds to the entries already held.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String title = object.getString("Title");
                            // This replaces the two-character sequence backslash-n with a real
                            // newline. A Description of "a\\nb" therefore shows on two lines.
                            String description = object.getString("Description").replace("\\n", "\n");
                            activity.items.add(activity.new AboutItem(title, description));
                        }
                    } else {
                        Toast.makeText(activity, "\u52a0\u8f7d\u5173\u4e8e\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    }
                    // The adapter is set even when result is false, so the list still shows any
                    // items the activity already holds.
                    activity.listView.setAdapter(activity.new AboutAdapter(activity, activity.items));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Outside Debug mode a parse error is only printed. The list stays as it was,
                    // and no adapter is set.
                    if (CainApplication.instance.preferences.getBoolean("Debug", false)) {
                        CrashReporter.report(e);
                    }
                }
            }
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }
}
