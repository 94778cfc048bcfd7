/*
 * Opens the reader for a chapter chosen on the comic info screen. It re-reads the scroll mode,
 * auto-turn and offset preferences into the activity. It then picks the horizontal or vertical
 * reader by scroll mode and starts it with the comic's and chapter's details as extras.
 */
package app.callback;

import android.content.Intent;
import android.util.Log;

import com.dortatro.cain.activity.ComicInfoActivity;
import com.dortatro.cain.activity.HorizontalReadActivity;
import com.dortatro.cain.activity.VerticalReadActivity;

import app.comic.core.callback.ComicIndexListener;

public class ComicInfoIndexListener implements ComicIndexListener {

    public final ComicInfoActivity activity;

    public ComicInfoIndexListener(ComicInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecreateIndex(int index) {
        Log.d("ComicInfoActivity", "onRecreateIndex:" + index);
        // Preferences are read on every call, so changes made in settings apply the next time a
        // chapter is opened. The scroll mode defaults to 1.
        activity.scrollMode = activity.application.preferences.getInt("scroll_mode", 1);
        activity.autoTurnPage = activity.application.preferences.getBoolean("AutoTurnPage", false);
        // The stored value is in seconds and is converted to milliseconds; the default 5 becomes
        // 5000.
        activity.autoTurnPageMilliSecond = activity.application.preferences.getInt("autoTurnPageMilliSecond", 5) * 1000;
        Intent intent;
        // Modes 1 and 2 open the horizontal reader. Any other value, such as 0 or 3, opens the
        // vertical reader.
        if (activity.scrollMode == 1 || activity.scrollMode == 2) {
            intent = new Intent(activity, HorizontalReadActivity.class);
        } else {
            intent = new Intent(activity, VerticalReadActivity.class);
        }
        intent.putExtra("ComicId", activity.comicId);
        intent.putExtra("ComicFrom", activity.comicFrom);
        // index must be a valid position in activity.chapters; otherwise get throws
        // IndexOutOfBoundsException.
        intent.putExtra("ChapterId", activity.chapters.get(index).chapterId);
        intent.putExtra("ChapterName", activity.chapters.get(index).title);
        // This passes the chapter's own index field, not the list position that was received.
        intent.putExtra("Index", activity.chapters.get(index).index);
        intent.putExtra("ImgUrl", activity.img);
        intent.putExtra("ComicName", activity.name);
        intent.putExtra("ComicAuthor", activity.author);
        intent.putExtra("ScrollMode", activity.scrollMode);
        // A switchingSensitivity of 0 sends 4; any other value sends 2.
        intent.putExtra("ScrollDenominator", activity.switchingSensitivity == 0 ? 4 : 2);
        intent.putExtra("AutoTurnPage", activity.autoTurnPage);
        intent.putExtra("AutoTurnPageMilliSecond", activity.autoTurnPageMilliSecond);
        // The offset is read straight from preferences, defaulting to 3, and is not stored on the
        // activity.
        intent.putExtra("ViewPagerOffset", activity.application.preferences.getInt("ViewPagerOffset", 3));
        activity.startActivity(intent);
    }

}
