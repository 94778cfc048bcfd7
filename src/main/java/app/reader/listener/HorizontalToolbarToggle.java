/*
 * Toggles the horizontal reader's controls when a page is tapped. The reader is reached through
 * the adapter's pageLoadListener, which must be a HorizontalContentCallback or the cast throws.
 * Hiding sets the title layout GONE and the control layout INVISIBLE with the hide animation and
 * disables each control; showing reverses this, plays the show animation and sets the seek bar to
 * the current page first.
 */
package app.reader.listener;

import android.view.View;

import com.dortatro.cain.widget.HorizontalReader;

public class HorizontalToolbarToggle implements View.OnClickListener {

    public final HorizontalReader.ChapterPagerAdapter holder;

    public HorizontalToolbarToggle(HorizontalReader.ChapterPagerAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // With no pageLoadListener the tap is ignored.
        if (holder.pageLoadListener != null) {
            HorizontalContentCallback callback = (HorizontalContentCallback) holder.pageLoadListener;
            // controlVisible true means the controls are shown. Each tap flips the flag, the
            // visibility and the enabled state together.
            if (callback.reader.controlVisible) {
                callback.reader.controlVisible = false;
                callback.reader.infoTitleLayout.setVisibility(View.GONE);
                callback.reader.infoTitleLayout.startAnimation(callback.reader.hideAnimation);
                // INVISIBLE keeps the control layout's space, unlike the GONE title layout above.
                callback.reader.controlLayout.setVisibility(View.INVISIBLE);
                callback.reader.controlLayout.startAnimation(callback.reader.hideAnimation);
                callback.reader.lastChapterButton.setEnabled(false);
                callback.reader.nextChapterButton.setEnabled(false);
                callback.reader.catalogueButton.setEnabled(false);
                callback.reader.backImage.setEnabled(false);
                callback.reader.settingImage.setEnabled(false);
                callback.reader.seekBar.setEnabled(false);
                callback.reader.autoTurnToggle.setEnabled(false);
            } else {
                callback.reader.controlVisible = true;
                callback.reader.infoTitleLayout.setVisibility(View.VISIBLE);
                callback.reader.infoTitleLayout.startAnimation(callback.reader.showAnimation);
                callback.reader.controlLayout.setVisibility(View.VISIBLE);
                callback.reader.controlLayout.startAnimation(callback.reader.showAnimation);
                // Mode 1 inverts the pager index: with 10 images and item 7 the progress is 10 - 7
                // - 1 = 2, which the seek listener maps back to item 7 when max is 9. Mode 2 uses
                // the item directly; other modes leave progress as it was.
                switch (callback.reader.scrollMode) {
                    case 1: {
                        callback.reader.seekBar.setProgress(callback.reader.imageList.size() - callback.reader.chapterViewPager.getCurrentItem() - 1);
                        break;
                    }
                    case 2: {
                        callback.reader.seekBar.setProgress(callback.reader.chapterViewPager.getCurrentItem());
                        break;
                    }
                }
                callback.reader.lastChapterButton.setEnabled(true);
                callback.reader.nextChapterButton.setEnabled(true);
                callback.reader.catalogueButton.setEnabled(true);
                callback.reader.backImage.setEnabled(true);
                callback.reader.settingImage.setEnabled(true);
                callback.reader.seekBar.setEnabled(true);
                callback.reader.autoTurnToggle.setEnabled(true);
            }
        }
    }
}
