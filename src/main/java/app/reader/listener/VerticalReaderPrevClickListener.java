/*
 * Forwards each tap to loadPreviousChapter on the reader passed in and keeps no state of its own,
 * so what happens at the first chapter is up to that method.
 */
package app.reader.listener;

import android.view.View;

import com.dortatro.cain.widget.VerticalReader;

/**
 * Button handler that asks the vertical reader to load the previous chapter.
 */
public class VerticalReaderPrevClickListener implements View.OnClickListener {

    public final VerticalReader reader;

    public VerticalReaderPrevClickListener(VerticalReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        reader.loadPreviousChapter();
    }
}
