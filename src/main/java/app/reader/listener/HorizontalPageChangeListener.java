/*
 * Keeps the host activity in step with the horizontal pager. Each scroll callback refreshes the
 * page info, and each selected page writes a 1-based position and the reader's chapterId to the
 * activity.
 */
package app.reader.listener;

import android.support.v4.view.ViewPager;

import app.callback.ReaderListener;
import com.dortatro.cain.activity.HorizontalReadActivity;
import com.dortatro.cain.widget.HorizontalReader;

public class HorizontalPageChangeListener implements ViewPager.OnPageChangeListener {

    public final HorizontalReader reader;

    public HorizontalPageChangeListener(HorizontalReader reader) {
        this.reader = reader;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        HorizontalReader.updatePageInfo(reader);
    }

    @Override
    public void onPageSelected(int position) {
        // Mode 1 counts from the end of imageList: with 10 images, position 0 gives 10 and
        // position 9 gives 1. Mode 2 counts from the start, so position 0 gives 1. Other modes, or
        // a null listener, change nothing.
        switch (reader.scrollMode) {
            case 1: {
                if (reader.listener != null) {
                    HorizontalReadActivity activity = ((ReaderListener) reader.listener).activity;
                    activity.currentPosition = reader.imageList.size() - position;
                    activity.chapterId = reader.chapterId;
                }
                break;
            }
            case 2: {
                if (reader.listener != null) {
                    HorizontalReadActivity activity = ((ReaderListener) reader.listener).activity;
                    activity.currentPosition = position + 1;
                    activity.chapterId = reader.chapterId;
                }
                break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
