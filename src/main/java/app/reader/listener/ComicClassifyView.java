/*
 * Shows one book-town category as a title, a more label and a SwipeRecyclerView of comic cards.
 * The constructor inflates the layout and wires the more label to ClassifyMoreClickListener, which
 * later reads comicBeans and listener. The inner ComicAdapter binds each ComicBean to a card,
 * loads its cover through ComicCoverTarget, and attaches click and long-click listeners that
 * report the bound position to listener. No adapter is attached to recyclerView in this class, so
 * cards appear only once one is set from outside.
 */
package app.reader.listener;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortatro.cain.R;
import com.dortatro.cain.fragment.BookTownFragment;
import com.dortatro.cain.widget.SwipeRecyclerView;

import java.util.List;

/**
 书城分类阅览
 */
public class ComicClassifyView extends LinearLayout {
    public Context context;
    public TextView titleText;//标题
    public TextView moreText;//更多

    public int classifyCount = 6;//分类数量
    public List<BookTownFragment.ComicBean> comicBeans;//漫画bean list
    /**
     * Click listeners built by the adapter cast this to BookTownFragment.ClassifyCallback, so in
     * practice it must be that type.
     */
    public ComicClassifyView.ClassifyListener listener;//书城分类监听接口
    public SwipeRecyclerView recyclerView;//滑动视图

    public List<BookTownFragment.ComicBean> getComicBeans() {
        return comicBeans;
    }

    public ClassifyListener getListener() {
        return listener;
    }

    /**
     * Returns whatever titleText shows, for example the last value passed to setClassifyTitle.
     */
    public String getClassifyTitle() {
        return titleText.getText().toString();
    }

    public int getClassifyCount() {
        return classifyCount;
    }

    //数据回调接口
    public interface ClassifyListener {
        void onItemClick(int index);

        void onItemLongClick(int index);
    }

    //设置数据回调接口
    public void setListener(ClassifyListener listener) {
        this.listener = listener;
    }

    //设置标题
    public void setClassifyTitle(String title) {
        this.titleText.setText(title);
    }

    //设置漫画列表
    public void setComicBeans(List<BookTownFragment.ComicBean> comicBeans) {
        // Stores the reference only, without rebinding an adapter or refreshing recyclerView;
        // ClassifyMoreClickListener reads this list when the more label is clicked.
        this.comicBeans = comicBeans;
    }

    public void setClassifyCount(int count) {
        this.classifyCount = count;
    }

    public class ComicAdapter extends RecyclerView.Adapter {
        /**
         * Exposes the enclosing view so the row listeners can reach its listener through the
         * adapter.
         */
        public final ComicClassifyView classifyView = ComicClassifyView.this;//所属分类视图
        public Context context;
        public List<BookTownFragment.ComicBean> comics;

        public ComicAdapter(Context context, List<BookTownFragment.ComicBean> comics) {
            this.context = context;
            this.comics = comics;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflating with a null parent drops the layout_ attributes of the item's root view,
            // so its size comes from the RecyclerView's default params instead.
            View itemView = LayoutInflater.from(context).inflate(R.layout.book_town_classify_view_comic_adapter, null);
            return new ComicViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            //强制转换为ComicViewHolder
            ComicViewHolder comicViewHolder = (ComicViewHolder) holder;
            String imgUrl = comics.get(position).imgUrl;
            // The earlier item's cover goes first, so a cover that fails to load leaves none.
            comicViewHolder.coverImage.setImageDrawable(null);
            try {
                // The cover is decoded as a Bitmap, cached on disk as the original source and
                // fetched at high priority; ComicCoverTarget rounds it and sets it once ready. A
                // null URL, or any other exception while starting the request, is swallowed.
                Glide.with(context).load(Uri.parse(imgUrl)).asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .priority(Priority.HIGH)
                        .into(new ComicCoverTarget(this, comicViewHolder));
            } catch (Exception ignored) {
            }

            // Status 0 shows "连载" in black on the serialize background; any other value, e.g. 1,
            // shows "完结" in white on the end background.
            if (comics.get(position).status == 0) {
                comicViewHolder.statusText.setText("连载");
                comicViewHolder.statusText.setTextColor(Color.BLACK);
                comicViewHolder.statusText.setBackgroundResource(R.drawable.activity_comic_info_status_serialize);
            } else {
                comicViewHolder.statusText.setText("完结");
                comicViewHolder.statusText.setTextColor(Color.WHITE);
                comicViewHolder.statusText.setBackgroundResource(R.drawable.activity_comic_info_status_end);
            }

            comicViewHolder.nameText.setText(comics.get(position).name);
            comicViewHolder.authorText.setText(comics.get(position).author);
            // Listeners are attached only if a listener is set at bind time, and each captures
            // this position, so a click on row 3 calls onItemClick(3).
            if (listener != null) {
                comicViewHolder.coverImage.setOnClickListener(new ComicCoverClickListener(this, position));//图片点击事件设置
                comicViewHolder.nameText.setOnClickListener(new ComicTitleClickListener(this, position));//标题点击事件
                comicViewHolder.authorText.setOnClickListener(new ComicAuthorClickListener(this, position));//作者点击事件
                comicViewHolder.itemLayout.setOnLongClickListener(new ComicItemLongClickListener(this, position));//线性布局长按点击事件
                comicViewHolder.coverImage.setOnLongClickListener(new ComicCoverLongClickListener(this, position));//图片布局长按点击事件
            }
        }

        @Override
        public int getItemCount() {
            return comics.size();
        }

        public class ComicViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout itemLayout;//线性布局
            public ImageView coverImage;//封面
            public TextView statusText;//状态
            public TextView authorText;//作者
            public TextView nameText;//名字

            public ComicViewHolder(View itemView) {
                super(itemView);
                // These casts assume the item layout's views have these types; a mismatch throws
                // ClassCastException when the holder is created.
                itemLayout = (LinearLayout) itemView.findViewById(R.id.book_town_classify_view_comic_adapter_linear_layout);
                coverImage = (ImageView) itemView.findViewById(R.id.book_town_classify_view_comic_adapter_image_view);
                statusText = (TextView) itemView.findViewById(R.id.book_town_classify_view_comic_adapter_text_view_status);
                authorText = (TextView) itemView.findViewById(R.id.book_town_classify_view_comic_adapter_text_view_author);
                nameText = (TextView) itemView.findViewById(R.id.book_town_classify_view_comic_adapter_text_view_name);
            }
        }
    }

    public ComicClassifyView(Context context) {
        super(context);
        this.context = context;

        //填充布局
        LayoutInflater.from(context).inflate(R.layout.book_town_classify_view, this, true);

        //初始化组件
        titleText = (TextView) findViewById(R.id.book_town_classify_view_text_view_title);
        // moreText and recyclerView are looked up among the children just inflated into this
        // LinearLayout; if an id is missing from book_town_classify_view, the field stays null.
        moreText = (TextView) findViewById(R.id.book_town_classify_view_text_view_more);
        recyclerView = (SwipeRecyclerView) findViewById(R.id.book_town_classify_view_text_view_recycler_view);

        //设置点击事件
        moreText.setOnClickListener(new ClassifyMoreClickListener(this));
    }
}
