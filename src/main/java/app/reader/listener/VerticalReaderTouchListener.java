/*
 * Implements VerticalReader.ImageAdapter.ItemListener while only holding the reader; no methods
 * are overridden here.
 */
package app.reader.listener;

import com.dortatro.cain.widget.VerticalReader;

public class VerticalReaderTouchListener implements VerticalReader.ImageAdapter.ItemListener {
    public final VerticalReader reader;

    public VerticalReaderTouchListener(VerticalReader verticalReader) {
        this.reader = verticalReader;
    }
}
