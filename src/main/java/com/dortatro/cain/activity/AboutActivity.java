/*
 * Shows an about screen. onCreate tints the status bar, writes a fixed version label and gives the
 * toolbar an Up arrow. It then empties the public items list and starts a GET whose response goes
 * to an AboutResponseCallback built with this activity. Entries are AboutItem title/description
 * pairs, and AboutAdapter renders such a list one row per item. onCreate itself leaves listView
 * without an adapter.
 */
package com.dortatro.cain.activity;

import android.support.v7.app.AppCompatActivity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.AboutResponseCallback;
import app.http.HttpRequests;

import com.dortatro.cain.R;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public TextView versionView;
    public ListView listView;

    public List<AboutItem> items = new ArrayList<>();

    public class AboutItem {
        public String title;

        public String desc;

        public AboutItem(String title, String desc) {
            this.title = title;
            this.desc = desc;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // 修改状态栏颜色
        Window window = getWindow();
        window.setStatusBarColor(getColor(R.color.defaultColor));
        // Toolbar设置
        toolbar = findViewById(R.id.activity_about_toolbar);
        listView = findViewById(R.id.activity_about_lv);
        // 版本信息
        versionView = findViewById(R.id.activity_about_version);
        // The version shown is a literal set here, not read from the installed package.
        versionView.setText("1.7");
        // 初始化Toolbar标题
        toolbar.setTitle("关于应用");
        // 设置Toolbar标题颜色
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // 显示返回按钮
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the Up arrow is enabled only when a bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // 关于信息
        items.clear();
        // items was emptied just before this request, so the list is empty when the request
        // starts.
        HttpRequests.get("http://203.0.113.10/cain/about", new AboutResponseCallback(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Reads the list it was given on every call, so it tracks changes made to that same list.
     */
    public class AboutAdapter extends BaseAdapter {

        public Context context;

        public List<AboutItem> AboutItems;

        public AboutAdapter(Context context, List<AboutItem> items) {
            this.context = context;
            this.AboutItems = items;
        }

        @Override
        public int getCount() {
            return AboutItems.size();
        }

        @Override
        public Object getItem(int i) {
            return AboutItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            AboutItem item = AboutItems.get(position);

            // Inflates a new row on every call and ignores the recycled view passed in. Each call
            // pays for a full inflation, but no state carries over from an earlier row.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_activity_about, null);
            TextView titleView = view.findViewById(R.id.adapter_activity_about_tv_title);
            TextView descView = view.findViewById(R.id.adapter_activity_about_tv_desc);

            titleView.setText(item.title);
            descView.setText(item.desc);

            return view;
        }
    }
}
