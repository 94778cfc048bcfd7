/*
 * Tells the HorizontalReader to load the previous chapter whenever the view it is attached to is
 * clicked.
 */
package app.reader.listener;

import android.view.View;

import com.dortatro.cain.widget.HorizontalReader;

public class HorizontalReaderPrevClickListener implements View.OnClickListener {

    public final HorizontalReader reader;


    public HorizontalReaderPrevClickListener(HorizontalReader horizontalReader) {
        this.reader = horizontalReader;
    }

    @Override
    public void onClick(View view) {
        reader.loadPreviousChapter();
    }
}
