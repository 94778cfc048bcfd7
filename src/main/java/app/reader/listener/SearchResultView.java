/*
 * Shows the search results of one comic source: a label naming the source and a three-column
 * staggered grid of covers with names. setSearchBeanList stores the list and installs a fresh
 * SearchResultAdapter on recyclerView. That adapter binds each SearchBean's name and cover and
 * attaches click and long-click listeners carrying the adapter and position. Until the setter
 * runs, the grid has no adapter and searchBeanList is an empty ArrayList.
 */
package app.reader.listener;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortatro.cain.R;
import com.dortatro.cain.widget.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

//自定义搜索结果视图,包含漫画源名称,搜索数据视图
public class SearchResultView extends LinearLayout {
    public Context context;
    public TextView comicFromView;
    public SearchResultListener listener;
    public SwipeRecyclerView recyclerView;
    //搜索数据
    public List<SearchBean> searchBeanList = new ArrayList<>();

    //搜索结果监听接口
    public interface SearchResultListener {
        void onItemClick(SearchBean searchBean);
    }

    //获取漫画源
    public String getComicFrom() {
        return comicFromView.getText().toString();
    }

    //获取搜索结果监听接口
    public SearchResultListener getListener() {
        return listener;
    }

    //获取搜索结果数据
    public List<SearchBean> getSearchBeanList() {
        return searchBeanList;
    }

    //设置漫画源
    public void setComicFrom(String comicFrom) {
        this.comicFromView.setText(comicFrom);
    }

    //设置搜索结果监听接口
    public void setListener(SearchResultListener listener) {
        this.listener = listener;
    }

    //设置搜索结果
    public void setSearchBeanList(List<SearchBean> searchBeanList) {
        // Each call replaces the whole adapter rather than notifying the old one, so the grid
        // rebinds from the first item; the adapter keeps the same list object, not a copy.
        this.searchBeanList = searchBeanList;
        SearchResultAdapter searchResultAdapter = new SearchResultAdapter(context, searchBeanList);
        recyclerView.setAdapter(searchResultAdapter);
    }

    //自定义搜索结果bean
    public static class SearchBean {
        public String ComicId;//漫画id
        public String ComicName;//漫画名称
        public String ComicFrom;//漫画来源
        public String ImgUrl;//漫画封面图片url

        //构造函数
        public SearchBean(String ComicId, String ComicName, String ComicFrom, String ImgUrl) {
            this.ComicId = ComicId;
            this.ComicName = ComicName;
            this.ComicFrom = ComicFrom;
            this.ImgUrl = ImgUrl;
        }

        //toString
        @Override
        public String toString() {
            // Prints, e.g., SearchBean{ComicId='12', ComicName='Name', ComicFrom='src',
            // ImgUrl='url'}; a null field appears as null inside the quotes.
            return "SearchBean{" +
                    "ComicId='" + ComicId + '\'' +
                    ", ComicName='" + ComicName + '\'' +
                    ", ComicFrom='" + ComicFrom + '\'' +
                    ", ImgUrl='" + ImgUrl + '\'' +
                    '}';
        }
    }

    //搜索结果适配器
    public class SearchResultAdapter extends RecyclerView.Adapter {
        /**
         * Gives code holding the adapter a route back to the enclosing SearchResultView.
         */
        public final SearchResultView view = SearchResultView.this;
        public Context context;
        public List<SearchBean> searchBeans;

        public SearchResultAdapter(Context context, List<SearchBean> searchBeans) {
            this.context = context;
            this.searchBeans = searchBeans;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //inflate为将xml布局加载到view对象中
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_search_result_view, null);
            return new SearchResultViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            //强制转换为SearchViewholder
            SearchResultViewHolder searchResultViewHolder = (SearchResultViewHolder) holder;
            // Holders marked this way are not returned to the recycled pool, so scrolling creates
            // new rows instead of reusing these.
            searchResultViewHolder.setIsRecyclable(false);//禁止回收复用

            //获取对应位置的bean
            SearchBean searchBean = searchBeans.get(position);
            String imgUrl = searchBean.ImgUrl;
            searchResultViewHolder.nameText.setText(searchBean.ComicName);

            // Logs the outer view's list size on every bind; it is the same list as searchBeans
            // when set through setSearchBeanList.
            Log.d("SearchResultView", SearchResultView.this.searchBeanList.size() + "");

            try {
                // Glide loads straight into the ImageView, with source disk caching and high
                // priority. A null URL, or any other exception while starting the request, is
                // swallowed, so the row still gets its name and listeners.
                Glide.with(context).load(Uri.parse(imgUrl))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .priority(Priority.HIGH)
                        .into(searchResultViewHolder.coverImage);
            } catch (Exception ignored) {
            } //加载封面
            // Both listeners receive this adapter and the position as it was at bind time, so they
            // refer to the row by that index.
            searchResultViewHolder.itemLayout.setOnClickListener(new ComicItemClickListener(this, position));//设置对应点击事件
            searchResultViewHolder.itemLayout.setOnLongClickListener(new SearchResultLongClickListener(this, position));//设置长按点击事件
        }

        @Override
        public int getItemCount() {
            return searchBeans.size();
        }

        public class SearchResultViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout itemLayout;//内容布局
            public ImageView coverImage;//封面
            public TextView nameText;//名字

            public SearchResultViewHolder(View itemView) {
                super(itemView);
                // These casts need the adapter_search_result_view layout to use a RelativeLayout,
                // an ImageView and a TextView for these ids.
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.adapter_search_result_view_relative_layout);
                coverImage = (ImageView) itemView.findViewById(R.id.adapter_search_result_view_image);
                nameText = (TextView) itemView.findViewById(R.id.adapter_search_result_view_text_view_name);
            }
        }
    }

    //构造函数
    public SearchResultView(Context context) {
        super(context);
        this.context = context;

        //填充布局
        LayoutInflater.from(context).inflate(R.layout.search_result_view, this, true);

        //初始化组件
        comicFromView = (TextView) findViewById(R.id.search_result_view_text_view_from);
        // comicFromView and recyclerView come from the children just inflated into this
        // LinearLayout, so the inflate must come first.
        recyclerView = (SwipeRecyclerView) findViewById(R.id.search_result_view_text_view_recycler_view);

        //初始化SwipeRecyclerView
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        // Three columns filled vertically; staggered rows let cards of different heights pack
        // without lining up.
        recyclerView.setLayoutManager(layoutManager);//设置几列
        // With nested scrolling off, the grid does not dispatch nested scroll events to a
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);//使滑动粘滞无效
    }
}
