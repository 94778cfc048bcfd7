/*
 * Turns an OkHttp response for one chapter into ComicInfoActivity.ChapterInfo entries and adds
 * each chapterImg URL to the shared chapters list. It then caches that list in chapterCache under
 * chapterId. The list and map belong to the caller and change in place; onFailure and a false
 * "result" change nothing.
 */
package app.reader.listener;

import android.util.Log;

import com.dortatro.cain.activity.ComicInfoActivity;
import com.dortatro.cain.widget.VerticalReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChapterCacheLoadCallback implements okhttp3.Callback {
    public final List chapters;
    public final HashMap chapterCache;
    public final String chapterId;

    public ChapterCacheLoadCallback(
            VerticalReader verticalReader,
            List chapters,
            HashMap chapterCache,
            String chapterId) {
        this.chapters = chapters;
        this.chapterCache = chapterCache;
        this.chapterId = chapterId;
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
    }

    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        String resultStr = response.body().string();
        try {
            JSONObject responseJsonObject = new JSONObject(resultStr);
            boolean result = responseJsonObject.getBoolean("result");
            if (result) {
                //解析章节
                JSONObject dataObject = responseJsonObject.getJSONObject("chapter");
                JSONArray dataArray = dataObject.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject chapterObject = dataArray.getJSONObject(i);
                    String chapterImg = chapterObject.getString("chapterImg");
                    // getInt is called only for its check: a missing or non-numeric "index"
                    // throws, the catch ends parsing, and the images before it stay in chapters
                    // uncached.
                    chapterObject.getInt("index");
                    //添加进chapters
                    chapters.add(new ComicInfoActivity.ChapterInfo(chapterImg));
                }
                // An existing entry for chapterId is never replaced, and the cached value is the
                // same list reference, so later edits to chapters show through it.
                if (!chapterCache.containsKey(chapterId)) {
                    Log.d("VerticalReader", "ChapterId:" + chapterId + "添加缓存");
                    chapterCache.put(chapterId, chapters);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
