/*
 * Lists the comics of one category. The caller passes a JSON string extra "ClassifyData": its
 * "title" becomes the toolbar title and its "data" array holds one object per comic. onCreate
 * parses that array into ComicBean entries in comics, then binds a ComicAdapter whose click hook
 * is a ClassifyInfoCallback for this activity. Tapping a row opens ComicInfoActivity with that
 * comic's id and source as extras. If the extra cannot be parsed, a toast shows and the screen
 * closes. Later parse errors are printed and, with the Debug preference on, reported.
 */
package com.dortatro.cain.activity;

import android.support.v7.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.ClassifyInfoCallback;
import app.debug.CrashReporter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.dortatro.cain.CainApplication;
import com.dortatro.cain.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyInfoActivity extends AppCompatActivity {

    public String classifyData;

    public Toolbar toolbar;
    public ListView listView;

    /**
     * Stays null when the extra is not valid JSON, which onCreate treats as an invalid request.
     */
    public JSONObject classifyJson;

    public List<ComicBean> comics = new ArrayList<>();

    public class ComicBean {

        public String name;

        public String author;

        public String imgUrl;

        public String category;

        public Integer status;

        public String comicFrom;

        public String comicId;

        /**
         * status follows the JSON "Status" integer: 0 is shown as ongoing (连载) and any other value
         * as finished (完结).
         */
        public ComicBean(String name, String author, String imgUrl, String catagory, Integer status, String comicFrom, String comicId) {
            this.name = name;
            this.author = author;
            this.imgUrl = imgUrl;
            this.category = catagory;
            this.status = status;
            this.comicFrom = comicFrom;
            this.comicId = comicId;
        }

        @Override
        public String toString() {
            return "ComicBean{" +
                    "Name='" + name + '\'' +
                    ", Author='" + author + '\'' +
                    ", ImgUrl='" + imgUrl + '\'' +
                    ", Catagory='" + category + '\'' +
                    ", Status=" + status +
                    ", ComicFrom='" + comicFrom + '\'' +
                    ", ComicId='" + comicId + '\'' +
                    '}';
        }
    }

    /**
     * Static, so it holds no activity of its own. It reaches the activity only through the
     * ClassifyInfoCallback stored in mListener.
     */
    public static class ComicAdapter extends BaseAdapter {

        public Context context;

        public List<ComicBean> comicBeans;

        /**
         * An empty type. The click code casts whatever is stored to ClassifyInfoCallback, so only
         * that class works as the listener.
         */
        public interface OnComicClickListener {
        }

        public ComicAdapter.OnComicClickListener mListener;

        public ComicAdapter(Context context, List<ComicBean> comicBeans) {
            this.context = context;
            this.comicBeans = comicBeans;
        }

        @Override
        public int getCount() {
            return comicBeans.size();
        }

        @Override
        public Object getItem(int i) {
            return comicBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // Inflates a new row on each call and never reuses the passed view, so the click
            // listener set below always lands on a fresh layout.
            view = LayoutInflater.from(this.context).inflate(R.layout.adapter_activity_classify_info, null);

            ComicBean comicBean = comicBeans.get(position);

            LinearLayout linearLayout = view.findViewById(R.id.adapter_activity_classify_info_linear_layout);
            ImageView img = view.findViewById(R.id.adapter_activity_classify_info_image);
            TextView name = view.findViewById(R.id.adapter_activity_classify_info_text_view_name);
            TextView status = view.findViewById(R.id.adapter_activity_classify_info_text_view_status);
            TextView author = view.findViewById(R.id.adapter_activity_classify_info_text_view_author);
            TextView catagory = view.findViewById(R.id.adapter_activity_classify_info_text_view_catagory);

            name.setText(comicBean.name);
            author.setText(comicBean.author);
            catagory.setText(comicBean.category);
            // status is unboxed here. Values from onCreate come from getInt, so they are never
            // null.
            if (comicBean.status == 0) {
                status.setText("连载");
                status.setTextColor(Color.BLACK);
                status.setBackgroundResource(R.drawable.activity_comic_info_status_serialize);
            } else {
                status.setText("完结");
                status.setTextColor(Color.WHITE);
                status.setBackgroundResource(R.drawable.activity_comic_info_status_end);
            }

            // Any exception while building the load is printed and leaves the cover empty instead
            // of failing the row. DiskCacheStrategy.SOURCE keeps the downloaded original in the
            // disk cache.
            try {
                Glide.with(this.context).load(Uri.parse(comicBean.imgUrl))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .priority(Priority.HIGH)
                        .into(img);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The whole row is the click target, and the captured final position picks the entry.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // 打开漫画详情
                        ClassifyInfoCallback callback = (ClassifyInfoCallback) mListener;
                        // Reads the activity's comics rather than comicBeans. onCreate hands that
                        // same list to the adapter, so position i names the same comic in both.
                        String comicId = callback.activity.comics.get(position).comicId;
                        String comicFrom = callback.activity.comics.get(position).comicFrom;
                        Intent intent = new Intent(callback.activity, ComicInfoActivity.class);
                        intent.putExtra("ComicId", comicId);
                        intent.putExtra("ComicFrom", comicFrom);
                        callback.activity.startActivity(intent);
                    }
                }
            });

            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_town_classify_info);
        getWindow().setStatusBarColor(getColor(R.color.defaultColor));

        // loadClassifyData binds the toolbar and list before parsing. If the extra is not valid
        // JSON, classifyJson stays null and the check below closes the screen. If only "title" is
        // missing, classifyJson is already set, so loading goes on without a title or Up arrow.
        try {
            loadClassifyData();
        } catch (JSONException e) {
            e.printStackTrace();
            // Reporting happens only when the Debug preference is on; it defaults to false.
            if (CainApplication.instance.preferences.getBoolean("Debug", false)) {
                CrashReporter.report(e);
            }
        }

        // 分类数据
        if (classifyJson == null) {
            Toast.makeText(this, "非法请求", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            try {
                JSONArray jsonArray = classifyJson.getJSONArray("data");

                // Cleared first so the list holds only this parse's entries.
                comics.clear();

                // Each element needs all seven keys, and getString or getInt throws on a missing
                // one. getInt also accepts numeric strings, e.g. "1" gives 1. A throw jumps to the
                // catch before setAdapter, so one bad entry leaves the whole list empty.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String name = jsonObject.getString("Name");
                    String author = jsonObject.getString("Author");
                    String imgUrl = jsonObject.getString("Img");
                    String catagory = jsonObject.getString("afterCatagory");
                    String comicFrom = jsonObject.getString("ComicFrom");
                    String comicId = jsonObject.getString("ComicId");
                    Integer status = jsonObject.getInt("Status");
                    comics.add(new ComicBean(name, author, imgUrl, catagory, status, comicFrom, comicId));
                }

                ComicAdapter adapter = new ComicAdapter(this, comics);
                // Rows check this for null and ignore clicks without it, so it is set before the
                // adapter is attached.
                adapter.mListener = new ClassifyInfoCallback(this);
                listView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
                if (CainApplication.instance.preferences.getBoolean("Debug", false)) {
                    CrashReporter.report(e);
                }
            }
        }
    }

    /**
     * Looks up views, so it must run after setContentView. onCreate calls it inside a try that
     * catches JSONException.
     */
    public final void loadClassifyData() throws JSONException {
        // 获取data
        classifyData = getIntent().getStringExtra("ClassifyData");
        // Toolbar设置
        toolbar = findViewById(R.id.activity_book_town_classify_info_toolbar);
        listView = findViewById(R.id.activity_book_town_classify_info_list_view);
        // Throws JSONException when the extra is not a JSON object, which leaves classifyJson
        // null.
        classifyJson = new JSONObject(classifyData);
        toolbar.setTitle(classifyJson.getString("title"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
