/*
 * Moves a HorizontalReader to its next chapter when the attached view is clicked, by calling
 * loadNextChapter on it.
 */
package app.reader.listener;

import android.view.View;

import com.dortatro.cain.widget.HorizontalReader;

public class HorizontalReaderNextClickListener implements View.OnClickListener {
    public final HorizontalReader reader;

    public HorizontalReaderNextClickListener(HorizontalReader horizontalReader) {
        this.reader = horizontalReader;
    }

    @Override
    public void onClick(View view) {
        reader.loadNextChapter();
    }
}
