/*
 * Opens SettingActivity from the reader's hosting activity and records the chapter index to return
 * to.
 */
package app.reader.listener;

import android.content.Intent;
import android.view.View;

import app.callback.ReaderListener;
import com.dortatro.cain.activity.SettingActivity;
import com.dortatro.cain.widget.HorizontalReader;

public class HorizontalReaderSettingsClickListener implements View.OnClickListener {
    public final HorizontalReader reader;

    public HorizontalReaderSettingsClickListener(HorizontalReader horizontalReader) {
        this.reader = horizontalReader;
    }

    @Override
    public void onClick(View view) {
        // Without a listener there is no activity to start from, so the click is ignored; the
        // listener must be a ReaderListener.
        if (reader.listener != null) {
            ReaderListener readerListener = (ReaderListener) reader.listener;
            int index = reader.index;
            Intent intent = new Intent(readerListener.activity, SettingActivity.class);
            // Request code 100 identifies this launch when the result is delivered back to that
            // activity.
            readerListener.activity.startActivityForResult(intent, 100);
            readerListener.activity.index = index;
        }
    }
}
