/*
 * Global map from a string key to a chapter list, emptied once when the class loads.
 */
package app.download;

import com.dortatro.cain.activity.ComicInfoActivity;

import java.util.HashMap;
import java.util.List;

public class ChapterCache {
    public static HashMap<String, List<ComicInfoActivity.ChapterInfo>> cache = new HashMap<>();

    static {
        cache.clear();
    }

}
