/*
 * Finishes the reading activity when the back control is clicked, reaching it through the reader's
 * listener, which must be a VerticalReaderCallback; with no listener the click does nothing.
 */
package app.reader.listener;

import android.view.View;

import app.callback.VerticalReaderCallback;
import com.dortatro.cain.widget.VerticalReader;

public class VerticalReaderBackClickListener implements View.OnClickListener {
    public final VerticalReader reader;

    public VerticalReaderBackClickListener(VerticalReader verticalReader) {
        this.reader = verticalReader;
    }

    @Override
    public void onClick(View view) {
        if (reader.listener != null) {
            VerticalReaderCallback readerCallback = (VerticalReaderCallback) reader.listener;
            readerCallback.activity.finish();//结束activity
        }
    }
}
