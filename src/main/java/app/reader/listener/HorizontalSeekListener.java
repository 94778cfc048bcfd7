/*
 * Moves the horizontal pager to the page chosen on the seek bar, animating the change.
 */
package app.reader.listener;

import android.widget.SeekBar;

import com.dortatro.cain.widget.HorizontalReader;

public class HorizontalSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final HorizontalReader reader;

    public HorizontalSeekListener(HorizontalReader reader) {
        this.reader = reader;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Mode 1 mirrors progress: with max 9, progress 2 shows item 7. Mode 2 uses progress as
        // the item. fromUser is not checked, so setProgress calls move the pager too.
        switch (reader.scrollMode) {
            case 1: {
                reader.chapterViewPager.setCurrentItem(seekBar.getMax() - progress, true);
                break;
            }
            case 2: {
                reader.chapterViewPager.setCurrentItem(progress, true);
                break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
