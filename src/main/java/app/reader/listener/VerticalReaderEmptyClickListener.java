/*
 * Gives a view a click handler that does nothing; the reader passed in is not kept.
 */
package app.reader.listener;

import android.view.View;

import com.dortatro.cain.widget.VerticalReader;

public class VerticalReaderEmptyClickListener implements View.OnClickListener {
    public VerticalReaderEmptyClickListener(VerticalReader verticalReader) {
    }

    @Override
    public void onClick(View view) {

    }
}
