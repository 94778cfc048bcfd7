package app.reader.listener;

import android.content.Intent;
import android.view.View;

import app.callback.VerticalReaderCallback;
import com.dortatro.cain.activity.SettingActivity;
import com.dortatro.cain.widget.VerticalReader;

public class SettingClickListener implements View.OnClickListener {

    public final VerticalReader reader;

    public SettingClickListener(VerticalReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        if (reader.listener != null) {
            int index = reader.index;
            VerticalReaderCallback callback = (VerticalReaderCallback) reader.listener;
            // Request code 100 tags this launch, and the reader index read above is kept on the
            // activity as index.
            callback.activity.startActivityForResult(new Intent(callback.activity, SettingActivity.class), 100);
            callback.activity.index = index;
        }
    }
}
