/*
 * Handles the HTTP response for one chapter's image list. It parses the JSON body, appends one
 * ChapterInfo per entry of chapter.data to the shared images list, and puts that list into the
 * shared cache under chapterId if the key is absent. The reader passed to the constructor is not
 * kept. A result of false leaves both collections unchanged, and any parse error is caught and
 * printed.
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

public class ChapterListCallback implements okhttp3.Callback {

    public final List images;
    public final HashMap cache;
    public final String chapterId;

    public ChapterListCallback(HorizontalReader reader, List images, HashMap cache, String chapterId) {
        this.images = images;
        this.cache = cache;
        this.chapterId = chapterId;
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {

    }

    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        // string() reads the whole body at once and can be called only once per response.
        String json = response.body().string();
        try {
            JSONObject data = new JSONObject(json);
            if (data.getBoolean("result")) {
                JSONObject chapter = data.getJSONObject("chapter");
                JSONArray dataArray = chapter.getJSONArray("data");
                for (int j = 0; j < dataArray.length(); j++) {
                    JSONObject object = dataArray.getJSONObject(j);
                    String chapterImg = object.getString("chapterImg");
                    object.getInt("index");

                    images.add(new ComicInfoActivity.ChapterInfo(chapterImg));
                }
                // The cache stores the same list object that was filled, so later changes to
                // images also show through the cache entry.
                if (!cache.containsKey(chapterId)) {
                    Log.d("HorizontalReader", "ChapterId:" + chapterId + "添加缓存");
                    cache.put(chapterId, images);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
