/*
 * Starts or stops a VerticalReader's automatic page turning when the auto-read switch changes.
 */
package app.reader.listener;

import android.widget.CompoundButton;

import com.dortatro.cain.widget.VerticalReader;

public class VerticalReaderAutoScrollCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final VerticalReader reader;

    public VerticalReaderAutoScrollCheckListener(VerticalReader verticalReader) {
        this.reader = verticalReader;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        //自动阅读
        if (isChecked) {
            // The first turn runs autoTurnPageMilliSecond ms later; unchecking removes any
            // still-pending post of autoTurnRunnable and clears the flag.
            reader.handler.postDelayed(reader.autoTurnRunnable, reader.autoTurnPageMilliSecond);
            reader.autoTurnPage = true;
        } else {
            reader.handler.removeCallbacks(reader.autoTurnRunnable);
            reader.autoTurnPage = false;
        }
    }
}
