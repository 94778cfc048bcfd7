/*
 * Finishes the host activity when clicked, reaching it through reader.listener, which must be a
 * ReaderListener or the cast throws; with a null listener the click does nothing.
 */
package app.reader.listener;

import android.view.View;

import app.callback.ReaderListener;
import com.dortatro.cain.widget.HorizontalReader;

public class BackClickListener implements View.OnClickListener {

    public final HorizontalReader reader;

    public BackClickListener(HorizontalReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        if (reader.listener != null) {
            ((ReaderListener) reader.listener).activity.finish();
        }
    }
}
