/*
 * Switches a VerticalReader to the chapter picked in the catalogue. It updates index, chapterId
 * and the title, shows a toast, reloads, and then closes the left drawer.
 */
package app.reader.listener;

import android.view.Gravity;
import android.widget.Toast;

import com.dortatro.cain.widget.ReaderControlCatalogue;
import com.dortatro.cain.widget.VerticalReader;

//点击目录选择章节事件
public class ReaderChapterSelectListener implements ReaderControlCatalogue.OnChapterSelectListener {
    public final VerticalReader reader;

    public ReaderChapterSelectListener(VerticalReader verticalReader) {
        this.reader = verticalReader;
    }

    @Override
    public void onChapterSelected(int index) {
        // index must be a valid position in comicChapterBeanList; otherwise the get below throws
        // after index has already been changed.
        reader.index = index;
        reader.chapterId = reader.comicChapterBeanList.get(reader.index).chapterId;
        reader.setChapterTitle(reader.comicChapterBeanList.get(reader.index).title);
        Toast.makeText(reader.context, "正在切换至 " + reader.comicChapterBeanList.get(reader.index).title, Toast.LENGTH_SHORT).show();

        reader.loadChapter();//加载指定章节
        reader.drawerLayout.closeDrawer(Gravity.LEFT);//操作左侧抽屉
    }
}
