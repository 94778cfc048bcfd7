/*
 * Builds a chapter catalogue panel from an inflated layout: a cover image, a name line, an author
 * line and a chapter list. Callers fill the header through the setters, store the chapter list and
 * current index, and then call refreshList, which rebuilds the rows and scrolls to the current
 * chapter. Row clicks are handed to a CatalogueItemClickListener that is given this view, and it
 * can read the chapters, index and OnChapterSelectListener back through the getters.
 */
package com.dortatro.cain.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.reader.listener.CatalogueItemClickListener;

import com.dortatro.cain.R;
import com.dortatro.cain.activity.ComicInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class ReaderControlCatalogue extends LinearLayout {

    public ImageView imageView;
    public TextView nameView;
    public TextView authorView;
    public ListView listView;

    public List<CatalogueItem> catalogueItems = new ArrayList<>();

    public Context context;

    public List<ComicInfoActivity.ChapterBean> comicChapterBeanList;
    public int index;
    public OnChapterSelectListener listener;

    public ReaderControlCatalogue(Context context) {
        super(context);
        // The context is kept so that later image loads and adapter inflation use the same one the
        // view was built with.
        this.context = context;
        initView(context);
    }

    public ReaderControlCatalogue(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public ReaderControlCatalogue(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    public ReaderControlCatalogue(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView(context);
    }

    public final void initView(Context context) {
        // Attaching to this view means the layout's root children become children of this
        // LinearLayout, so the findViewById lookups below search inside it.
        LayoutInflater.from(context).inflate(R.layout.reader_control_catalogue_view, this, true);
        imageView = (ImageView) findViewById(R.id.reader_control_catalogue_view_image);
        nameView = (TextView) findViewById(R.id.reader_control_catalogue_view_text_view_name);
        authorView = (TextView) findViewById(R.id.reader_control_catalogue_view_text_view_author);
        listView = (ListView) findViewById(R.id.reader_control_catalogue_view_text_view_list_view);
        listView.setOnItemClickListener(new CatalogueItemClickListener(this));
    }

    public void setImgUrl(String url) {
        try {
            // The url is loaded asynchronously into the cover image, and any exception thrown
            // while starting the load is swallowed, so a bad url leaves the image unchanged
            // instead of crashing.
            Glide.with(context).load(Uri.parse(url)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        } catch (Exception e) {

        }
    }

    public void setComicName(String name) {
        nameView.setText(name);
    }

    public void setComicAuthor(String author) {
        authorView.setText(author);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Only scrolls the list; the checked row stays whichever one refreshList last marked.
     */
    public void setSelection(int position) {
        listView.setSelection(position);
    }

    /**
     * setComicChapterBeanList must be called first, because the list is read without a null check.
     * Rows are rebuilt from scratch on each call, and only the row whose position equals index is
     * checked: with five chapters and index 2, only the third row is checked, and an index outside
     * 0 to 4 checks none.
     */
    public void refreshList() {
        catalogueItems.clear();
        for (int i = 0; i < comicChapterBeanList.size(); i++) {
            ComicInfoActivity.ChapterBean comicChapterBean = comicChapterBeanList.get(i);
            if (index == i) {
                catalogueItems.add(new CatalogueItem(comicChapterBean.title, comicChapterBean.title,  i, true));
            } else {
                catalogueItems.add(new CatalogueItem(comicChapterBean.title, comicChapterBean.title,  i, false));
            }
        }
        // A new adapter is set on each refresh rather than notifying the old one, so the list
        // always reflects the freshly built rows.
        listView.setAdapter(new CatalogueAdapter(context, catalogueItems));
        listView.setSelection(index);
    }

    public List<ComicInfoActivity.ChapterBean> getComicChapterBeanList() {
        return comicChapterBeanList;
    }

    public int getIndex() {
        return index;
    }

    public OnChapterSelectListener getListener() {
        return listener;
    }

    public void setComicChapterBeanList(List<ComicInfoActivity.ChapterBean> chapterBeanList) {
        this.comicChapterBeanList = chapterBeanList;
    }

    public void setListener(OnChapterSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for a chosen chapter; this class only stores it for the click listener to fetch
     * through getListener.
     */
    public interface OnChapterSelectListener {
        public void onChapterSelected(int index);
    }

    public static class CatalogueItem {
        public String title;
        public boolean checked;

        /**
         * Only the title and checked flag are stored; the chapter and id arguments are not kept.
         */
        public CatalogueItem(String title, String chapter, Integer intChapterId, boolean checked) {
            this.title = title;
            this.checked = checked;
        }
    }

    public class CatalogueAdapter extends BaseAdapter {
        public Context context;
        public List<CatalogueItem> items;

        public CatalogueAdapter(Context context, List<CatalogueItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps the text and colour of whatever chapter it showed before, so
            // both are set on every call below, not just when inflating.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.reader_control_catalogue_view_list_view_adapter, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.reader_control_catalogue_view_list_view_adapter_text);
            textView.setText(items.get(position).title);
            // Checked rows get the first colour and all others the second, which is how the
            // current chapter stands out.
            textView.setTextColor(Color.parseColor(items.get(position).checked ? "#2196F3" : "#AFAFAF"));
            return convertView;
        }
    }
}
