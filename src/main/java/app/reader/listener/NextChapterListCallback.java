/*
 * Parses a chapter's page list from an OkHttp response and appends one ChapterInfo per page image
 * to a list the caller owns. It then records that same list in the caller's cache map under
 * chapterId. Network failures leave both untouched. When the callback is enqueued it runs on an
 * OkHttp dispatcher thread, so the list and map are changed off the main thread.
 */
package app.reader.listener;

import android.util.Log;

import com.dortatro.cain.activity.ComicInfoActivity;
import com.dortatro.cain.widget.HorizontalReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills the shared image list from a chapter response and caches that same list under chapterId.
 */
public class NextChapterListCallback implements okhttp3.Callback {

    public final List images;
    public final HashMap cache;
    public final String chapterId;

    public NextChapterListCallback(HorizontalReader reader, List images, HashMap cache, String chapterId) {
        this.images = images;
        this.cache = cache;
        this.chapterId = chapterId;
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {

    }

    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        // The body is read before the try, so an IOException here goes back to OkHttp instead of
        // being printed.
        String json = response.body().string();
        try {
            JSONObject data = new JSONObject(json);
            // A false "result" changes nothing, and parse errors are only printed.
            if (data.getBoolean("result")) {
                JSONObject chapter = data.getJSONObject("chapter");
                JSONArray dataArray = chapter.getJSONArray("data");
                // Pages are appended in array order after whatever the list already holds, so a
                // list of 3 pages plus a 2-item data array ends up with 5.
                for (int j = 0; j < dataArray.length(); j++) {
                    JSONObject object = dataArray.getJSONObject(j);
                    String chapterImg = object.getString("chapterImg");
                    // A missing "index" throws and stops the loop, and images already added
                    // remain.
                    object.getInt("index");

                    images.add(new ComicInfoActivity.ChapterInfo(chapterImg));
                }
                // The list itself is stored rather than a copy, and the first entry for a
                // chapterId is kept.
                if (!cache.containsKey(chapterId)) {
                    Log.d("HorizontalReader", "ChapterId:" + chapterId + "添加缓存");
                    // The cached value is the same object as images, so later appends to images
                    // also show up in the cached entry.
                    cache.put(chapterId, images);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
