/*
 * Handles the HTTP reply for one chapter's page list and starts a Glide bitmap load for each page,
 * which is saved through DownloadUtil.saveBitmap. Work is moved to the UI thread, where
 * DownloadUtil's shared urls and successFlags lists are changed. Each page URL is added to urls as
 * expected work. A page that fails, or a chapter that fails as a whole, adds a false flag, and the
 * save thread adds a true one. After each change notifyIfAllDone compares the two list sizes to
 * decide whether the batch is over.
 */
package app.download;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import com.dortatro.cain.activity.DownloadActivity;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * HTTP callback for one chapter's page list. index selects the ComicDownloadInfo whose comicId and
 * chapterId name the save folder.
 */
public final class DownloadCallback implements Callback {
    /**
     * Position in items of the chapter this request is for, also passed to onError to name the
     * failing chapter.
     */
    public final int index;
    public final Activity activity;
    public final List<DownloadActivity.ComicDownloadInfo> items;
    public DownloadCallback(Activity activity, int index, List<DownloadActivity.ComicDownloadInfo> items){
        this.activity = activity;
        this.index = index;
        this.items = items;
    }

    @Override
    public void onFailure(final Call call, final IOException exception) {
        // Running on the UI thread keeps every change to the shared lists on one thread. One false
        // flag answers for the chapter's whole entry, because its null place in urls is never
        // removed on this path.
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                DownloadUtil.callback.onError(index, call, exception);
                DownloadUtil.successFlags.add(false);
                Log.d("DownloadUtil", "OkHttp3:onError");
                Log.d("DownloadUtil", DownloadUtil.successFlags.size() + "|" + DownloadUtil.urls.size());
                DownloadUtil.notifyIfAllDone();
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here, on OkHttp's worker thread, because reading it does network I/O.
        // It can be read only once, so the string is kept for the UI runnable.
        final String body = response.body().string();
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject obj = new JSONObject(body);
                    // A false result adds one flag for the chapter, as onFailure does. A malformed
                    // reply throws and is handled by the catch below.
                    if (obj.getBoolean("result")) {
                        JSONObject chapter = obj.getJSONObject("chapter");
                        JSONArray arr = chapter.getJSONArray("data");

                        // Every page URL joins urls before any of its saves can add a flag, so the
                        // expected count grows ahead of the answers.
                        for(int i = 0; i < arr.length(); ++i) {
                            // 异步下载无法保证顺序，以index作为文件名
                            JSONObject image = arr.getJSONObject(i);

                            final String chapterImg = image.getString("chapterImg");
                            // This page index shadows the chapter index field, so the callbacks
                            // below write DownloadCallback.this.index to reach the chapter.
                            final Integer index = image.getInt("index");
                            DownloadUtil.urls.add(chapterImg);

                            try {
                                // asBitmap makes Glide hand the target a decoded Bitmap, and HIGH
                                // priority moves these loads ahead of other queued requests.
                                Glide.with(activity).load(chapterImg).asBitmap()
                                        .priority(Priority.HIGH)
                                        .into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                                // Saved to cain/<comicId>/<chapterId>/<page index>.jpg, so
                                                // page order survives out-of-order completion.
                                                DownloadUtil.saveBitmap("cain/" + items.get(DownloadCallback.this.index).comicId + "/" + items.get(DownloadCallback.this.index).chapterId, bitmap, String.valueOf(index));
                                            }

                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                // A page that can't load is finished too, with a false flag.
                                                DownloadUtil.callback.onError(DownloadCallback.this.index, null, e);
                                                DownloadUtil.successFlags.add(false);
                                                DownloadUtil.notifyIfAllDone();
                                            }
                                        });
                            } catch (Exception e) {
                                // 单张图片的加载无法开始时，同样记为失败
                                DownloadUtil.callback.onError(DownloadCallback.this.index, null, e);
                                DownloadUtil.successFlags.add(false);
                                DownloadUtil.notifyIfAllDone();
                            }
                        }
                        // The chapter's null place, added at confirm, gives way to its pages.
                        DownloadUtil.urls.remove(null);
                        // Removing the null changes the size of urls, so the sizes are compared
                        // again. For a chapter of 3 pages, urls goes from [null] to [null,a,b,c]
                        // to [a,b,c], and the batch ends with the third flag.
                        DownloadUtil.notifyIfAllDone();
                    } else {
                        // No page index is in scope here, so index is the chapter field.
                        DownloadUtil.callback.onError(index, null, null);
                        DownloadUtil.successFlags.add(false);
                        Log.d("DownloadUtil", DownloadUtil.successFlags.size() + "|" + DownloadUtil.urls.size());
                        DownloadUtil.notifyIfAllDone();
                    }
                } catch (Exception e) {
                    DownloadUtil.callback.onError(index, null, e);
                    DownloadUtil.successFlags.add(false);
                    Log.d("DownloadUtil", DownloadUtil.successFlags.size() + "|" + DownloadUtil.urls.size());
                    DownloadUtil.notifyIfAllDone();
                }

            }
        });
    }
}
