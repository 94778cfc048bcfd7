/*
 * Parses a JSON chapter response from OkHttp, appends one ComicInfoActivity.ChapterInfo per image
 * URL to the caller's chapters list, and caches that list under chapterId. Both collections are
 * shared with the caller and changed in place; a failed call or a false "result" leaves them as
 * they were.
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

public class ChapterCacheFetchCallback implements okhttp3.Callback {
    public final List chapters;
    public final HashMap chapterCache;
    public final String chapterId;

    public ChapterCacheFetchCallback(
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
                    // The value is not used, but getInt throws if "index" is absent or not a
                    // number. The catch then ends the loop, keeping the images already added and
                    // caching nothing.
                    chapterObject.getInt("index");
                    //添加进chapters
                    chapters.add(new ComicInfoActivity.ChapterInfo(chapterImg));
                }
                // Only the first response per chapterId is cached, and the map stores the list
                // object itself, not a copy.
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
