/*
 * Opens the VerticalReader's left drawer and highlights the chapter at reader.index in the
 * catalogue, so the current chapter is selected there.
 */
package app.reader.listener;

import android.view.Gravity;
import android.view.View;

import com.dortatro.cain.widget.VerticalReader;

public class VerticalReaderScrollToCurrentClickListener implements View.OnClickListener {
    public final VerticalReader reader;

    public VerticalReaderScrollToCurrentClickListener(VerticalReader verticalReader) {
        this.reader = verticalReader;
    }

    @Override
    public void onClick(View view) {
        reader.drawerLayout.openDrawer(Gravity.LEFT);//操作左侧抽屉
        reader.catalogue.setSelection(reader.index);
    }
}
