/*
 * Tracks a VerticalReader's reading position while its image list scrolls, copying the page into
 * the reader, the hosting VerticalReadActivity and the bottom info.
 */
package app.reader.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import app.callback.VerticalReaderCallback;
import com.dortatro.cain.activity.VerticalReadActivity;
import com.dortatro.cain.widget.VerticalReader;

//垂直阅读图片列表滑动事件
public class VerticalReaderScrollListener extends RecyclerView.OnScrollListener {
    public final VerticalReader reader;

    public VerticalReaderScrollListener(VerticalReader verticalReader) {
        this.reader = verticalReader;
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        //设置当前阅览页数
        RecyclerView.LayoutManager layoutManager = reader.recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;

            //记录当前位置：第一张完整显示的图片；没有完整显示的图片时（图片加载后变高，
            //或停在两页之间）为最后一张可见的图片
            reader.currentPage = llm.findFirstCompletelyVisibleItemPosition();
            // If no image is visible at all, both lookups give NO_POSITION (-1), and the activity
            // update below is skipped.
            if (reader.currentPage == RecyclerView.NO_POSITION) reader.currentPage = llm.findLastVisibleItemPosition();

            // scrollPosition is the first item even partly visible, so it can be one less than
            // currentPage, e.g. 4 while page 5 is the first full one.
            reader.scrollPosition = llm.findFirstVisibleItemPosition();

            if (reader.listener != null) {
                //更新activity数据
                if (reader.currentPage != RecyclerView.NO_POSITION) {
                    VerticalReadActivity activity = ((VerticalReaderCallback) reader.listener).activity;

                    activity.currentPosition = reader.currentPage + 1;//因为pager是position,下标从0开始,所以需要加一
                    activity.chapterId = reader.chapterId;
                }
            }
        }
        // Runs on every scroll callback, also when the layout manager is not linear and nothing
        // above was updated.
        VerticalReader.updateBottomInfo(reader);
    }

    @Override
    public void onScrollStateChanged(RecyclerView rv, int newState) {
    }
}
