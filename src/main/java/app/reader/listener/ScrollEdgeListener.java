/*
 * Reacts to swipes past either end of the horizontal chapter pager. Each callback hides the
 * controls if they are shown, loads the neighbouring chapter when the pager sits on the edge page
 * for the current scrollMode, and turns automatic page turning off. Modes 1 and 2 put the chapter
 * start at opposite ends of imageList, so the edge index checked for each direction is swapped
 * between them.
 */
package app.reader.listener;

import android.util.Log;
import android.view.View;

import com.dortatro.cain.widget.ComicChapterViewPager;
import com.dortatro.cain.widget.HorizontalReader;

public class ScrollEdgeListener implements ComicChapterViewPager.SwipeListener {

    public final HorizontalReader reader;

    public ScrollEdgeListener(HorizontalReader reader) {
        this.reader = reader;
    }

    @Override
    public void onLastScroll() {
        // controlVisible is true while the controls are shown. An edge swipe hides them and
        // disables every control.
        if (reader.controlVisible) {
            reader.controlVisible = false;
            reader.infoTitleLayout.setVisibility(View.GONE);
            reader.infoTitleLayout.startAnimation(reader.hideAnimation);
            reader.controlLayout.setVisibility(View.INVISIBLE);
            reader.controlLayout.startAnimation(reader.hideAnimation);
            reader.lastChapterButton.setEnabled(false);
            reader.nextChapterButton.setEnabled(false);
            reader.catalogueButton.setEnabled(false);
            reader.backImage.setEnabled(false);
            reader.settingImage.setEnabled(false);
            reader.seekBar.setEnabled(false);
            reader.autoTurnToggle.setEnabled(false);
        }
        Log.d("HorizontalReader", "onLastScroll");
        // Mode 1 counts pages from the end of imageList, so its previous-chapter edge is the last
        // index: with 10 images, item 9 calls loadPreviousChapter. In mode 2 the edge is item 0.
        // Other modes load nothing.
        switch (reader.scrollMode) {
            case 1: {
                if (reader.chapterViewPager.getCurrentItem() == (reader.imageList.size() - 1)) {
                    reader.loadPreviousChapter();
                }
                break;
            }
            case 2: {
                if (reader.chapterViewPager.getCurrentItem() == 0) {
                    reader.loadPreviousChapter();
                }
                break;
            }
        }
        // Auto turning stops on every edge swipe, whether or not a chapter was loaded: the pending
        // runnable is removed, the flag cleared and the toggle unchecked to match.
        if (reader.autoTurnPage) {
            reader.turnPageHandler.removeCallbacks(reader.autoTurnRunnable);
            reader.autoTurnPage = false;
            reader.autoTurnToggle.setChecked(false);
        }
    }

    @Override
    public void onNextScroll() {
        // Same hide sequence as in onLastScroll.
        if (reader.controlVisible) {
            reader.controlVisible = false;
            reader.infoTitleLayout.setVisibility(View.GONE);
            reader.infoTitleLayout.startAnimation(reader.hideAnimation);
            reader.controlLayout.setVisibility(View.INVISIBLE);
            reader.controlLayout.startAnimation(reader.hideAnimation);
            reader.lastChapterButton.setEnabled(false);
            reader.nextChapterButton.setEnabled(false);
            reader.catalogueButton.setEnabled(false);
            reader.backImage.setEnabled(false);
            reader.settingImage.setEnabled(false);
            reader.seekBar.setEnabled(false);
            reader.autoTurnToggle.setEnabled(false);
        }
        Log.d("HorizontalReader", "onNextScroll");
        // The edges swap here: mode 1 loads the next chapter from item 0, mode 2 from the last
        // item, for example item 9 of 10.
        switch (reader.scrollMode) {
            case 1: {
                if (reader.chapterViewPager.getCurrentItem() == 0) {
                    reader.loadNextChapter();
                }
                break;
            }
            case 2: {
                if (reader.chapterViewPager.getCurrentItem() == (reader.imageList.size() - 1)) {
                    reader.loadNextChapter();
                }
                break;
            }
        }
        // Same auto-turn stop as in onLastScroll.
        if (reader.autoTurnPage) {
            reader.turnPageHandler.removeCallbacks(reader.autoTurnRunnable);
            reader.autoTurnPage = false;
            reader.autoTurnToggle.setChecked(false);
        }
    }
}
