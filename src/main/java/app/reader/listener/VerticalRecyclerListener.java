/*
 * Holds a VerticalReader as a VerticalRecyclerView.PageTurnListener; it overrides no methods of
 * that interface here.
 */
package app.reader.listener;

import com.dortatro.cain.widget.VerticalReader;
import com.dortatro.cain.widget.VerticalRecyclerView;

public class VerticalRecyclerListener implements VerticalRecyclerView.PageTurnListener {
    public final VerticalReader reader;

    public VerticalRecyclerListener(VerticalReader verticalReader) {
        this.reader = verticalReader;
    }
}
