/*
 * Forwards a tap on a catalogue row to catalogue.listener as a chapter choice, passing the row
 * position unchanged as the chapter index; while the listener is null the tap is dropped.
 */
package app.reader.listener;

import android.view.View;
import android.widget.AdapterView;

import com.dortatro.cain.widget.ReaderControlCatalogue;

public class CatalogueItemClickListener implements AdapterView.OnItemClickListener {

    public final ReaderControlCatalogue catalogue;

    public CatalogueItemClickListener(ReaderControlCatalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (catalogue.listener != null) {
            catalogue.listener.onChapterSelected(position);
        }
    }
}
