/*
 * Handles the response to the comic detail request and fills the ComicInfoActivity with it. OkHttp
 * calls it on a background thread, and each path posts all view work to the UI thread with
 * runOnUiThread. When "result" is true, it copies the "data" fields into activity fields and shows
 * the chapter list, cover, text rows, status badge and related comics, and only then enables the
 * read button. A network failure, a false result or any parse error hides the loading view and
 * shows an indefinite snackbar instead.
 */
package app.callback;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import com.dortatro.cain.CainApplication;
import com.dortatro.cain.R;
import com.dortatro.cain.activity.ComicInfoActivity;

import java.io.IOException;

import org.json.JSONObject;

import app.debug.CrashReporter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

// 漫画详情请求回调
public class ComicInfoCallback implements Callback {
    /**
     * Activity whose fields and views this callback writes; every write happens inside
     * runOnUiThread.
     */
    public final ComicInfoActivity activity;

    public ComicInfoCallback(ComicInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loadingView.setVisibility(View.GONE);
                // LENGTH_INDEFINITE keeps the message on screen until it is dismissed; nothing
                // here retries the request.
                Snackbar.make(activity.toolbar, "加载漫画失败，请检查网络设置", Snackbar.LENGTH_INDEFINITE).show();
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read to a String on the callback thread, because network reads must stay off
        // the UI thread and the body can be consumed only once.
        final String json = response.body().string();
        Log.d("ComicInfoActivity", json);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Hidden before parsing, so the loading view goes away on success, on a false
                    // result and on a parse error alike.
                    activity.loadingView.setVisibility(View.GONE);
                    JSONObject json2Obj = new JSONObject(json);
                    if (json2Obj.getBoolean("result")) {
                        // 显示所有组件
                        activity.descLayout.setVisibility(View.VISIBLE);
                        activity.typeLayout.setVisibility(View.VISIBLE);
                        activity.popularityLayout.setVisibility(View.VISIBLE);
                        activity.authorLayout.setVisibility(View.VISIBLE);
                        activity.fromLayout.setVisibility(View.VISIBLE);
                        activity.catagoryLayout.setVisibility(View.VISIBLE);
                        activity.updateLayout.setVisibility(View.VISIBLE);
                        activity.relatedLayout.setVisibility(View.VISIBLE);
                        activity.statusLayout.setVisibility(View.VISIBLE);

                        // A missing key makes any getString or getInt below throw JSONException,
                        // which lands in the catch block with the parse-failure snackbar while the
                        // layouts made visible above stay visible.
                        JSONObject data = json2Obj.getJSONObject("data");

                        activity.desc = data.getString("Desc");
                        activity.img = data.getString("Img");
                        activity.type = data.getString("Type");
                        activity.popularity = data.getString("Popularity");
                        activity.author = data.getString("Author");
                        activity.comicId = data.getString("ComicId");
                        activity.from = data.getString("From");
                        activity.catagory = data.getString("Catagory");
                        activity.name = data.getString("Name");
                        activity.state = data.getInt("State");
                        activity.update = data.getString("Update");
                        // The chapter array sits beside "data" at the top level of the response,
                        // not inside it.
                        activity.chapterArray = json2Obj.getJSONArray("chapter");
                        activity.showChapters(activity.chapterArray);

                        try {
                            // 获取封面大图
                            Glide.with(activity).load(Uri.parse(activity.img)).asBitmap()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                            activity.coverImage.setImageBitmap(resource);
                                        }
                                    });
                        } catch (Exception e) {
                            // A failure to start the cover load is only printed, so the rest of
                            // the page still fills in.
                            e.printStackTrace();
                        }
                        activity.toolbar.setTitle(activity.name);
                        activity.authorText.setText(activity.author);
                        activity.descText.setText(activity.desc);
                        activity.typeText.setText(activity.type);
                        activity.popularityText.setText(activity.popularity);
                        activity.fromText.setText(activity.from);
                        activity.updateText.setText(activity.update);

                        // Example: "a;b;" contains ";", so its last character is dropped to give
                        // "a;b", and each ";" becomes " · ", giving "a · b". A string with no ";"
                        // shows as empty.
                        String tagString = "";
                        if (activity.catagory.contains(";")) {
                            tagString = activity.catagory.substring(0, activity.catagory.length() - 1)
                                    .replace(";", " · ");
                        }
                        activity.catagoryText.setText(tagString);

                        // State 0 shows the serializing label in black. Every other value, not
                        // only 1, shows the finished label in white.
                        if (activity.state == 0) {
                            activity.statusText.setText("连载");
                            activity.statusText.setTextColor(Color.BLACK);
                            activity.statusText.setBackgroundResource(R.drawable.activity_comic_info_status_serialize);
                        } else {
                            activity.statusText.setText("完结");
                            activity.statusText.setTextColor(Color.WHITE);
                            activity.statusText.setBackgroundResource(R.drawable.activity_comic_info_status_end);
                        }
                        // The adapter is handed the activity's chapters list after showChapters
                        // has run, and refreshChapters then redraws it; ChapterClickListener later
                        // indexes this same list.
                        activity.chapterAdapter.items = activity.chapters;
                        ComicInfoActivity.refreshChapters(activity);
                        ComicInfoActivity.showRelatedComics(activity, json2Obj.getJSONArray("relevant"));
                        // Enabled last, so any exception above leaves the read button disabled.
                        activity.readButton.setEnabled(true);
                    } else {
                        Snackbar.make(activity.toolbar, "解析漫画失败", Snackbar.LENGTH_INDEFINITE).show();
                    }
                } catch (Exception e) {
                    // A parse error also hides the loading view. With the Debug preference on, the
                    // exception is passed to CrashReporter.report as well.
                    activity.loadingView.setVisibility(View.GONE);
                    Snackbar.make(activity.toolbar, "解析漫画失败", Snackbar.LENGTH_INDEFINITE).show();
                    e.printStackTrace();
                    if (CainApplication.instance.preferences.getBoolean("Debug", false)) {
                        CrashReporter.report(e);
                    }
                }
            }
        });
    }
}
