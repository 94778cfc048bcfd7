/*
 * Opens the HorizontalReader's left drawer and selects the current chapter, reader.index, in its
 * catalogue, so the list shows where reading stands.
 */
package app.reader.listener;

import android.view.Gravity;
import android.view.View;

import com.dortatro.cain.widget.HorizontalReader;

public class HorizontalReaderScrollToCurrentClickListener implements View.OnClickListener {
    public final HorizontalReader reader;

    public HorizontalReaderScrollToCurrentClickListener(HorizontalReader horizontalReader) {
        this.reader = horizontalReader;
    }

    @Override
    public void onClick(View view) {
        reader.drawerLayout.openDrawer(Gravity.LEFT);//操作左侧抽屉
        reader.catalogue.setSelection(reader.index);
    }
}
