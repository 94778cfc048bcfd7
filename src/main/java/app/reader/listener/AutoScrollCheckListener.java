/*
 * Starts or stops automatic page turning from a toggle: checking posts reader.autoTurnRunnable
 * once on turnPageHandler after autoTurnPageMilliSecond and sets autoTurnPage, while unchecking
 * removes any pending post of that runnable and clears the flag.
 */
package app.reader.listener;

import android.widget.CompoundButton;

import com.dortatro.cain.widget.HorizontalReader;

public class AutoScrollCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final HorizontalReader reader;

    public AutoScrollCheckListener(HorizontalReader reader) {
        this.reader = reader;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            reader.turnPageHandler.postDelayed(reader.autoTurnRunnable, reader.autoTurnPageMilliSecond);
            reader.autoTurnPage = true;
        } else {
            reader.turnPageHandler.removeCallbacks(reader.autoTurnRunnable);
            reader.autoTurnPage = false;
        }
    }
}
