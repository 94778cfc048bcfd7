/*
 * Calls loadNextChapter on a VerticalReader each time the view it is set on gets clicked.
 */
package app.reader.listener;

import android.view.View;

import com.dortatro.cain.widget.VerticalReader;

public class VerticalReaderNextClickListener implements View.OnClickListener {
    public final VerticalReader reader;

    public VerticalReaderNextClickListener(VerticalReader verticalReader) {
        this.reader = verticalReader;
    }

    @Override
    public void onClick(View view) {
        reader.loadNextChapter();
    }
}
