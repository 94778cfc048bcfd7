package app.reader.listener;

import android.view.View;

import com.dortatro.cain.widget.VerticalReader;

public class RetryClickListener implements View.OnClickListener {

    public final VerticalReader reader;

    public RetryClickListener(VerticalReader reader) {
        this.reader = reader;
    }

    @Override
    public void onClick(View v) {
        // Retry goes through the previous-chapter load path.
        reader.loadPreviousChapter();
    }
}
