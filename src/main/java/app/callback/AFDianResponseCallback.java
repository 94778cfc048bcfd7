/*
 * Handles the server reply for a supporter ranking. The body is read on the OkHttp thread, and the
 * JSON is parsed inside a Runnable on the UI thread. The first three entries fill the activity's
 * dedicated image, name and amount views. Entries from the fourth on become AFDianRank items shown
 * in rankList through a new adapter. A false result or a network failure shows a short toast and
 * closes the activity. A parse exception does the same unless the Debug preference is on, in which
 * case it is reported and the activity stays open.
 */
package app.callback;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.dortatro.cain.CainApplication;
import com.dortatro.cain.activity.AFDianActivity;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import app.debug.CrashReporter;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AFDianResponseCallback implements Callback {

    public final AFDianActivity activity;

    public AFDianResponseCallback(AFDianActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here, off the UI thread, because string() consumes the response stream
        // and can only be read once. The final copy is what the Runnable captures.
        final String body = response.body().string();
        Log.d("AFDianActivity", body);
        // Glide requests, view updates, Toast and finish all run inside this Runnable, so they
        // happen on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // If "result" is missing or not a boolean, getBoolean throws and control goes
                    // to the catch block rather than the else branch.
                    if (jsonObject.getBoolean("result")) {
                        JSONArray rank = jsonObject.getJSONArray("data");
                        // The array must hold at least three entries; with fewer, getJSONObject
                        // throws JSONException and the catch block handles it.
                        JSONObject top1 = rank.getJSONObject(0);
                        JSONObject top2 = rank.getJSONObject(1);
                        JSONObject top3 = rank.getJSONObject(2);
                        //加载图片
                        // The three avatar loads run at high priority, and each callback sets its
                        // bitmap when it arrives.
                        Glide.with(activity).load(Uri.parse(top1.getString("ImgUrl"))).asBitmap()
                                .priority(Priority.HIGH)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                        activity.rankImage1.setImageBitmap(resource);
                                    }
                                });
                        Glide.with(activity).load(Uri.parse(top2.getString("ImgUrl"))).asBitmap()
                                .priority(Priority.HIGH)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                        activity.rankImage2.setImageBitmap(resource);
                                    }
                                });
                        Glide.with(activity).load(Uri.parse(top3.getString("ImgUrl"))).asBitmap()
                                .priority(Priority.HIGH)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                        activity.rankImage3.setImageBitmap(resource);
                                    }
                                });
                        //加载数据
                        activity.rankName1.setText(top1.getString("Name"));
                        activity.rankName2.setText(top2.getString("Name"));
                        activity.rankName3.setText(top3.getString("Name"));
                        // Concatenating a double uses Java's default formatting, so an Amount of
                        // 12 shows as "12.0" after the prefix symbol.
                        activity.rankAmount1.setText("\uffe5" + top1.getDouble("Amount"));
                        activity.rankAmount2.setText("\uffe5" + top2.getDouble("Amount"));
                        activity.rankAmount3.setText("\uffe5" + top3.getDouble("Amount"));
                        // The list is cleared before it is refilled, so a repeated response
                        // replaces the items instead of appending duplicates.
                        activity.rankItems.clear();
                        // The loop starts at 3 because the first three entries were shown above.
                        // The displayed rank is i + 1, so the entry at i = 3 is ranked 4.
                        for (int i = 3; i < rank.length(); i++) {
                            JSONObject object = rank.getJSONObject(i);
                            String Name = object.getString("Name");
                            String ImgUrl = object.getString("ImgUrl");
                            // Type is suffixed with the integer Month in parentheses plus a fixed
                            // suffix. For example, Type "T" with Month 3 gives "T(3" + suffix +
                            // ")".
                            String Type = object.getString("Type") + "(" + object.getInt("Month") + "\u4e2a\u6708)";
                            Double Amount = object.getDouble("Amount");
                            activity.rankItems.add(activity.new AFDianRank(i + 1, ImgUrl, Name, Type, Amount));
                        }
                        activity.rankList.setAdapter(activity.new AFDianRankAdapter(activity, activity.rankItems));
                    } else {
                        Toast.makeText(activity, "\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    // With Debug on, the exception is reported and the activity is left open for
                    // inspection; otherwise the activity finishes after the toast.
                    if (CainApplication.instance.preferences.getBoolean("Debug", false)) {
                        CrashReporter.report(e);
                    } else {
                        activity.finish();
                    }
                }
            }
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A network-level failure never reaches the JSON parsing. It takes the same
        // toast-and-finish path as a false result, posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        });
    }
}
