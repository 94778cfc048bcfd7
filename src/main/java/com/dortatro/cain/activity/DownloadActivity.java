/*
 * Lets the user pick chapters of a comic for download. onCreate copies the chapter list held by
 * CainApplication into checkable rows, empties that shared list and shows the rows through
 * CheckBoxAdapter. Checking a box writes its state back into checkItems, reaching the activity
 * through the DownloadItemListener passed to the adapter. The floating button's clicks go to a
 * DownloadClickListener, which is also given the activity. checkItems is retained across
 * configuration changes.
 */
package com.dortatro.cain.activity;

import android.support.v7.app.AppCompatActivity;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.DownloadClickListener;
import app.callback.DownloadItemListener;

import com.dortatro.cain.CainApplication;
import com.dortatro.cain.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends AppCompatActivity {

    /**
     * Bundles a chapter's name, index, comic id, chapter id and source.
     */
    public class ComicDownloadInfo {
        public String name;

        public Integer index;

        public String comicId;

        public String chapterId;

        public String comicFrom;

        public ComicDownloadInfo(String name, Integer index, String comicId, String chapterId, String comicFrom) {
            this.name = name;
            this.index = index;
            this.comicId = comicId;
            this.chapterId = chapterId;
            this.comicFrom = comicFrom;
        }
    }

    public Toolbar toolbar;

    public TextView downloadText;

    public ListView listView;

    public LinearLayout downloadLayout;

    public FloatingActionButton downloadFab;

    /**
     * Points at the application's list itself, not a copy, so the clear() in onCreate empties it
     * for every holder.
     */
    public List<ComicInfoActivity.ChapterBean> chapters;

    /**
     * Rows backing the list view. Each row's checked flag is the selection state, written by the
     * checkbox listener.
     */
    public List<CheckBoxAdapter.CheckBoxItem> checkItems = new ArrayList<>();

    public final String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_download);
        getWindow().setStatusBarColor(getColor(R.color.defaultColor));

        downloadText = findViewById(R.id.activity_comic_download_tv_download);
        toolbar = findViewById(R.id.activity_comic_download_toolbar);
        listView = findViewById(R.id.activity_comic_download_list_view);
        downloadFab = findViewById(R.id.activity_comic_download_float_action_bottom);
        downloadLayout = findViewById(R.id.activity_comic_download_ll_download);
        TextView title = findViewById(R.id.activity_comic_download_tv_title);
        // The download area starts hidden.
        downloadLayout.setVisibility(View.GONE);
        // 设置ActionBar
        setSupportActionBar(toolbar);
        // 设置返回键为可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 页数列表
        chapters = CainApplication.instance.chapters;
        // A recreation (e.g. a rotation) finds the shared list emptied below, so it takes back the
        // rows it had copied, checks included.
        if (getLastCustomNonConfigurationInstance() != null) {
            checkItems = (List<CheckBoxAdapter.CheckBoxItem>) getLastCustomNonConfigurationInstance();
        }

        // Copies title, comic id, chapter id and source in order, so row i matches chapter i.
        for (int i = 0; i < chapters.size(); i++) {
            ComicInfoActivity.ChapterBean bean = chapters.get(i);
            CheckBoxAdapter.CheckBoxItem item = new CheckBoxAdapter.CheckBoxItem(bean.title, false);
            item.comicId = bean.comicId;
            item.chapterId = bean.chapterId;
            item.comicFrom = bean.comicFrom;
            checkItems.add(item);
        }

        // Empties the shared chapter list once it has been copied. A second opening without
        // refilling it shows an empty screen; a recreation keeps its rows (see above).
        chapters.clear();

        // The adapter gets checkItems by reference, and the listener reaches the same list through
        // the activity, so their positions line up.
        DownloadActivity.CheckBoxAdapter adapter = new DownloadActivity.CheckBoxAdapter(checkItems, DownloadActivity.this, new DownloadItemListener(DownloadActivity.this));
        listView.setAdapter(adapter);

        downloadFab.setOnClickListener(new DownloadClickListener(this));
    }

    /**
     * Hands checkItems to the next instance on a configuration change. onCreate takes it back with
     * getLastCustomNonConfigurationInstance.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return checkItems;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    public static class CheckBoxAdapter extends BaseAdapter {
        /**
         * Static, so rows can be built and retained without an activity. comicId, chapterId and
         * comicFrom are filled after construction.
         */
        public static class CheckBoxItem {
            public String comicId;
            public String chapterId;
            public String comicFrom;
            public String title;
            public boolean checked;

            public CheckBoxItem(String title, boolean checked) {
                this.title = title;
                this.checked = checked;
            }

            /**
             * Log text showing only the title and check state, e.g. "CheckBoxBean{Title='Ch 3',
             * isCheck=true}".
             */
            @Override
            public String toString() {
                return "CheckBoxBean{" +
                        "Title='" + title + '\'' +
                        ", isCheck=" + checked +
                        '}';
            }
        }

        /**
         * An empty type. The checkbox code casts the listener to DownloadItemListener, so only
         * that class works here.
         */
        public interface OnCheckChangeListener {
        }

        public Context context;

        public OnCheckChangeListener listener;

        public List<CheckBoxItem> items;

        public CheckBoxAdapter(List<CheckBoxItem> items, Context context, OnCheckChangeListener listener) {
            this.items = items;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // Builds a fresh row on every call, so a checkbox never keeps a listener from an
            // earlier row.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_list_view_checkbox_multiple, null);
            TextView textView = view.findViewById(R.id.adapter_list_view_checkbox_multiple_tv);
            CheckBox checkBox = view.findViewById(R.id.adapter_list_view_checkbox_multiple_check_box);
            textView.setText(items.get(position).title);
            // The state is set before the listener is attached, so restoring it neither fires the
            // listener nor logs a change.
            checkBox.setChecked(items.get(position).checked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // With a null listener the box still toggles on screen, but checkItems is not
                    // updated, so the next getView shows the old state.
                    if (listener != null) {
                        // 更新下载列表的勾选状态
                        DownloadItemListener itemListener = (DownloadItemListener) listener;
                        // Writes by position into the activity's checkItems, the same list the
                        // adapter was built with in onCreate.
                        itemListener.activity.checkItems.get(position).checked = isChecked;
                        String prefix = isChecked ? "下载列表添加:" : "下载列表移除:";
                        Log.d("DownloadActivity", prefix + itemListener.activity.checkItems.get(position).toString());
                    }
                }
            });

            return view;
        }
    }
}
