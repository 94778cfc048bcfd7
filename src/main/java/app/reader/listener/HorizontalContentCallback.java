/*
 * Holds the horizontal reader so the pager adapter's tap toggle can reach it; it declares no
 * methods.
 */
package app.reader.listener;

import com.dortatro.cain.widget.HorizontalReader;

public class HorizontalContentCallback implements HorizontalReader.ChapterPagerAdapter.PageLoadListener {

    public final HorizontalReader reader;

    public HorizontalContentCallback(HorizontalReader reader) {
        this.reader = reader;
    }
}
