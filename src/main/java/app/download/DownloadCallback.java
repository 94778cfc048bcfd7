package app.download;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import app.callback.ChapterDownloader.Task.ProgressListener;

import c.b.a.p.j;
import c.b.a.s.g.g;

import com.dortatro.cain.activity.DownloadActivity;

import e.b0;
import e.e_2;
import e.f_2;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP callback for one chapter's page list. index selects the DownloadItem whose source and
 * chapterUrl name the save folder.
 */
public final class DownloadCallback implements f_2 {
    public final int index;
    public final Activity activity;
    public final List items;
    public DownloadCallback(Activity activity, int index, List items){
        this.activity = activity;
        this.index = index;
        this.items = items;
    }

    @Override
    public void a(final e_2 call, final IOException exception) {
        // Listener calls and the shared static lists are handled on the UI thread.
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                ((ProgressListener) DownloadUtil.callback).onError(index, call, exception);
                DownloadUtil.successFlags.add(false);
                Log.d("DownloadUtil", "OkHttp3:onError");
                Log.d("DownloadUtil", DownloadUtil.successFlags.size() + "|" + DownloadUtil.urls.size());
                DownloadUtil.notifyIfAllDone();
            }
        });
    }

    @Override
    public void a(e_2 call, b0 response) throws IOException {
        // The body is read here on the callback thread, so the UI thread only parses a string.
        final String body = response.h.m();
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject obj = new JSONObject(body);
                    // Expected shape is
                    // {"result":true,"chapter":{"data":[{"chapterImg":url,"index":n},...]}}. A
                    // missing key throws and lands in the outer catch.
                    if (obj.getBoolean("result")) {
                        JSONObject chapter = obj.getJSONObject("chapter");
                        JSONArray arr = chapter.getJSONArray("data");

                        for(int i = 0; i < arr.length(); ++i) {
                            // 异步下载无法保证顺序，以index作为文件名
                            JSONObject image = arr.getJSONObject(i);

                            final String chapterImg = image.getString("chapterImg");
                            // This local index is the page number and shadows the field. The save
                            // path below uses DownloadCallback.this.index for the item.
                            final Integer index = image.getInt("index");
                            // Each URL is added before its load starts, so urls.size() is the
                            // count successFlags must reach.
                            DownloadUtil.urls.add(chapterImg);

                            try {
                                c.b.a.d_2 request = j.e.a(activity).a(String.class);
                                request.i_3 = chapterImg;
                                request.k = true;
                                c.b.a.e_2 bitmapRequest = request.c();
                                bitmapRequest.n = c.b.a.i.HIGH;
                                bitmapRequest.a(new g<Bitmap>() {
                                    @Override
                                    public void a(Bitmap bitmap, c.b.a.s.f.c_2 animation) {
                                        // Saved to cain/<source>/<chapterUrl>/<page index>.jpg, so
                                        // page order survives out-of-order completion.
                                        DownloadUtil.saveBitmap("cain/" + ((DownloadActivity.DownloadItem) items.get(DownloadCallback.this.index)).source + "/" + ((DownloadActivity.DownloadItem) items.get(DownloadCallback.this.index)).chapterUrl, bitmap, String.valueOf(index));
                                    }
                                });
                            } catch (Exception e) {
                                // 忽略单张图片的加载异常
                            }
                        }
                    } else {
                        ((ProgressListener) DownloadUtil.callback).onError(index, null, null);
                        // A false result counts as one finished entry, the same as a network
                        // failure.
                        DownloadUtil.successFlags.add(false);
                        Log.d("DownloadUtil", DownloadUtil.successFlags.size() + "|" + DownloadUtil.urls.size());
                        DownloadUtil.notifyIfAllDone();
                    }
                } catch (Exception e) {
                    ((ProgressListener) DownloadUtil.callback).onError(index, null, e);
                    DownloadUtil.successFlags.add(false);
                    Log.d("DownloadUtil", DownloadUtil.successFlags.size() + "|" + DownloadUtil.urls.size());
                    DownloadUtil.notifyIfAllDone();
                }

            }
        });
    }
}
