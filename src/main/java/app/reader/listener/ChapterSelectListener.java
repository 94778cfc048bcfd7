/*
 * Switches the reader to the chapter picked in the catalogue, then shows a toast with its title,
 * reloads the chapter images and closes the left drawer.
 */
package app.reader.listener;

import android.view.Gravity;
import android.widget.Toast;

import com.dortatro.cain.widget.HorizontalReader;
import com.dortatro.cain.widget.ReaderControlCatalogue;

public class ChapterSelectListener implements ReaderControlCatalogue.OnChapterSelectListener {

    public final HorizontalReader reader;

    public ChapterSelectListener(HorizontalReader reader) {
        this.reader = reader;
    }

    @Override
    public void onChapterSelected(int position) {
        // index must be set first because the next lines read the chapter bean through it; a
        // position outside comicChapterBeanList throws there.
        reader.index = position;
        reader.chapterId = reader.comicChapterBeanList.get(reader.index).chapterId;
        reader.setChapterTitle(reader.comicChapterBeanList.get(reader.index).title);
        Toast.makeText(reader.context, "正在切换至 " + reader.comicChapterBeanList.get(reader.index).title, Toast.LENGTH_SHORT).show();
        reader.loadChapterImages();
        reader.drawerLayout.closeDrawer(Gravity.LEFT);
    }
}
