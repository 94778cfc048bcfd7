/*
 * Shows one comic's details. onCreate reads ComicId and ComicFrom from the intent, binds the views
 * and adapters, looks up the LoveComic table for the favourite state, registers one
 * ComicInfoIndexListener as the static callback of both readers, and sends the detail request.
 * showChapters, refreshChapters and showRelatedComics take the parsed response data and put it on
 * screen. The chapters list is a single object, shared by the chapter adapter and
 * CainApplication.comicChapterBeanList and copied for the download screen. onResume rereads the
 * reader settings every time the screen comes back.
 */
package com.dortatro.cain.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.ChapterClickListener;
import app.callback.ComicInfoCallback;
import app.callback.ComicInfoIndexListener;
import app.callback.FavoriteClickListener;
import app.callback.RelatedComicClickListener;
import app.callback.RelatedComicOpener;
import app.http.HttpRequests;
import app.storage.ComicDatabaseHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dortatro.cain.CainApplication;
import com.dortatro.cain.R;
import com.dortatro.cain.fragment.BookTownFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comic detail screen. Details, chapters and related comics come from one request, answered in
 * ComicInfoCallback; the favourite button, the read button and the chapter list start from here.
 */
public class ComicInfoActivity extends AppCompatActivity {

    public CainApplication application;
    public ComicDatabaseHelper dbHelper;
    /**
     * Each database use opens and closes its own handle; this field only keeps the one used for
     * the favourite check in onCreate.
     */
    public SQLiteDatabase database;

    public Toolbar toolbar;
    public AppBarLayout appBarLayout;
    public CollapsingToolbarLayout collapsingToolbar;
    public ImageView coverImage;
    public View loadingView;
    public FloatingActionButton loveFab;
    public Button readButton;

    public LinearLayout statusLayout;
    public LinearLayout authorLayout;
    public LinearLayout typeLayout;
    public LinearLayout popularityLayout;
    public LinearLayout fromLayout;
    public LinearLayout catagoryLayout;
    public LinearLayout updateLayout;
    public LinearLayout descLayout;
    public LinearLayout relatedLayout;

    public TextView statusText;
    public TextView authorText;
    public TextView typeText;
    public TextView popularityText;
    public TextView fromText;
    public TextView catagoryText;
    public TextView updateText;
    public TextView descText;

    public RecyclerView chapterList;
    public RecyclerView relatedList;
    public ChapterListAdapter chapterAdapter;

    // 由Intent传入
    public String comicId;
    /**
     * Every table used here keys rows by both ComicId and ComicFrom, so a comic is identified by
     * the pair, not by its id alone.
     */
    public String comicFrom;

    // 漫画详情
    public String desc;
    public String img;
    public String type;
    public String popularity;
    public String author;
    public String from;
    public String catagory;
    public String name;
    public int state;
    public String update;
    public JSONArray chapterArray;
    /**
     * Not reassigned in this class; showChapters clears and refills it in place, so the adapter
     * and CainApplication.comicChapterBeanList keep pointing at current data.
     */
    public List<ChapterBean> chapters = new ArrayList<>();

    // 阅读设置
    public int scrollMode;
    public int switchingSensitivity;
    public boolean autoTurnPage;
    public int autoTurnPageMilliSecond;

    /**
     * Set from the LoveComic lookup in onCreate; it decides which favourite icon is shown.
     */
    public boolean isLoved;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_info);
        // Context.getColor(int) requires API 23 or later.
        getWindow().setStatusBarColor(getColor(R.color.defaultColor));
        application = CainApplication.instance;
        dbHelper = application.dbHelper;
        // Both extras are required, because a null fails as soon as it is bound as an argument to
        // the LoveComic query below.
        comicId = getIntent().getStringExtra("ComicId");
        comicFrom = getIntent().getStringExtra("ComicFrom");

        toolbar = findViewById(R.id.activity_comic_info_toolbar);
        appBarLayout = findViewById(R.id.activity_comic_info_appbar_layout);
        collapsingToolbar = findViewById(R.id.activity_comic_info_collapsing_toolbar_layout);
        coverImage = findViewById(R.id.activity_comic_info_iv_cover);
        loadingView = findViewById(R.id.activity_comic_info_ll_load);
        loveFab = findViewById(R.id.activity_comic_info_fab_love);
        readButton = findViewById(R.id.activity_comic_info_bt_read);
        statusLayout = findViewById(R.id.activity_comic_info_ll_status);
        authorLayout = findViewById(R.id.activity_comic_info_ll_author);
        typeLayout = findViewById(R.id.activity_comic_info_ll_type);
        popularityLayout = findViewById(R.id.activity_comic_info_ll_popularity);
        fromLayout = findViewById(R.id.activity_comic_info_ll_from);
        catagoryLayout = findViewById(R.id.activity_comic_info_ll_catagory);
        updateLayout = findViewById(R.id.activity_comic_info_ll_update);
        descLayout = findViewById(R.id.activity_comic_info_ll_desc);
        relatedLayout = findViewById(R.id.activity_comic_info_ll_related);
        statusText = findViewById(R.id.activity_comic_info_tv_status);
        authorText = findViewById(R.id.activity_comic_info_tv_author);
        typeText = findViewById(R.id.activity_comic_info_tv_type);
        popularityText = findViewById(R.id.activity_comic_info_tv_popularity);
        fromText = findViewById(R.id.activity_comic_info_tv_from);
        catagoryText = findViewById(R.id.activity_comic_info_tv_catagory);
        updateText = findViewById(R.id.activity_comic_info_tv_update);
        descText = findViewById(R.id.activity_comic_info_tv_desc);
        chapterList = findViewById(R.id.activity_comic_info_rv_chapter);
        relatedList = findViewById(R.id.activity_comic_info_rv_related);

        setSupportActionBar(toolbar);
        // Non-null only because setSupportActionBar ran on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 详情加载完成前只显示加载视图，阅读按钮不可用
        loadingView.setVisibility(View.VISIBLE);
        readButton.setEnabled(false);

        // 章节列表
        chapterAdapter = new ChapterListAdapter(chapters);
        // ChapterClickListener does nothing while opener is null, so this assignment is what makes
        // chapter taps act.
        chapterAdapter.opener = new ReadChapterOpener(this);
        chapterList.setLayoutManager(new GridLayoutManager(this, 3));
        // Nested scrolling is turned off so the grid scrolls with the whole page under the
        // collapsing toolbar instead of on its own.
        chapterList.setNestedScrollingEnabled(false);
        chapterList.setAdapter(chapterAdapter);
        // 相关漫画
        relatedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        relatedList.setNestedScrollingEnabled(false);

        // 是否已加入书库
        database = dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from LoveComic where ComicId = ? and ComicFrom = ?", new String[]{comicId, comicFrom});
        // moveToNext is true when at least one row matches, so any match, duplicates included,
        // counts as favourited.
        isLoved = cursor.moveToNext();
        cursor.close();
        database.close();
        loveFab.setImageResource(isLoved ? R.drawable.activity_comic_info_fab_book_love : R.drawable.activity_comic_info_fab_book_default);
        loveFab.setOnClickListener(new FavoriteClickListener(this));

        // 阅读器设置页返回后由此重新打开阅读器
        final ComicInfoIndexListener indexListener = new ComicInfoIndexListener(this);
        // Both readers hold the listener in static fields, so index callbacks go to the detail
        // screen that was created most recently.
        HorizontalReadActivity.callback = indexListener;
        VerticalReadActivity.resultCallback = indexListener;

        // 从上次阅读的章节继续，没有记录则从第一话开始
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = 0;
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Cursor lastRead = db.rawQuery("select * from ComicLastRead where ComicId = ? and ComicFrom = ?", new String[]{comicId, comicFrom});
                if (lastRead.moveToNext()) {
                    // ChapterIndex is read as text and parsed, and only the first matching row
                    // counts; a stored "4" resumes at position 4, the fifth chapter, and a
                    // non-numeric value throws NumberFormatException on the click.
                    index = Integer.parseInt(lastRead.getString(lastRead.getColumnIndex("ChapterIndex")));
                }
                lastRead.close();
                db.close();
                // Uses the same listener the readers call back into, so this button and the return
                // from reader settings reopen reading by one path.
                indexListener.onRecreateIndex(index);
            }
        });

        // 请求漫画详情
        HttpRequests.get("http://203.0.113.10/cain/comic?comicid=" + comicId + "&from=" + comicFrom, new ComicInfoCallback(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // 阅读设置可能在阅读器中被修改，每次回到本页面重新读取
        scrollMode = application.preferences.getInt("scroll_mode", 1);
        switchingSensitivity = application.preferences.getInt("SwitchingSensitivity", 0);
        autoTurnPage = application.preferences.getBoolean("AutoTurnPage", false);
        // The preference is stored in seconds and kept here in milliseconds, so a stored 3 becomes
        // 3000 and an unset value gives 5000.
        autoTurnPageMilliSecond = application.preferences.getInt("autoTurnPageMilliSecond", 5) * 1000;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_comic_info_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this screen instead of navigating to a parent activity.
                finish();
                break;
            case R.id.activity_comic_info_toolbar_menu_download:
                // 下载页面复制后会清空该列表，所以每次打开前重新填入本漫画的章节
                application.chapters.clear();
                // This copies whatever is loaded at the time, so a tap before the detail response
                // arrives gives the download screen an empty list.
                application.chapters.addAll(chapters);
                startActivity(new Intent(this, DownloadActivity.class));
                break;
        }
        // Returns true for every item, unknown ones included, so menu events always stop here.
        return true;
    }

    /**
     * Fills the chapter list from [{chapterId, chapterName}] (index is the list position), hands it
     * to the readers, and records this comic, whose details are set by now, in the read history.
     */
    public void showChapters(JSONArray chapterArray) throws JSONException {
        // Cleared in place so that the adapter and the readers, which hold this same list, see the
        // new contents; the grid still needs refreshChapters to redraw.
        chapters.clear();
        for (int i = 0; i < chapterArray.length(); i++) {
            JSONObject chapter = chapterArray.getJSONObject(i);
            // index is the array position, so the third element gets 2. A missing key throws
            // JSONException out of the method, leaving chapters partly filled and the history
            // unchanged.
            chapters.add(new ChapterBean(chapter.getString("chapterName"), chapter.getString("chapterId"), comicId, comicFrom, i));
        }
        // Assigns the list itself, not a copy.
        application.comicChapterBeanList = chapters;

        // 记录浏览历史，同一漫画只保留最新一条
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from ReadComicHistory where ComicId = ? and ComicFrom = ?", new String[]{comicId, comicFrom});
        db.execSQL("insert into ReadComicHistory(ComicId,ComicName,ComicImg,ComicAuthor,ComicFrom,Time) values(?,?,?,?,?,?)", new String[]{comicId, name, img, author, comicFrom, time});
        db.close();
    }

    public static void refreshChapters(ComicInfoActivity activity) {
        // Redraws the whole grid after showChapters has changed the list without notifying; like
        // any RecyclerView update, it must run on the main thread.
        activity.chapterAdapter.notifyDataSetChanged();
    }

    /**
     * Shows [{ComicId, ComicFrom, Name, Author, Img, Catagory, Status}] as a horizontal list; a tap
     * opens that comic in place of this one.
     */
    public static void showRelatedComics(ComicInfoActivity activity, JSONArray relevant) throws JSONException {
        // Builds a fresh list and a new adapter on each call, replacing any earlier adapter.
        List<BookTownFragment.ComicBean> comics = new ArrayList<>();
        for (int i = 0; i < relevant.length(); i++) {
            JSONObject object = relevant.getJSONObject(i);
            // Every key is required: a missing one, or a Status that is not an integer, throws
            // JSONException before any adapter is set.
            comics.add(new BookTownFragment.ComicBean(object.getString("Img"), object.getString("Name"),
                    object.getString("Author"), object.getString("ComicId"), object.getString("ComicFrom"),
                    object.getString("Catagory"), object.getInt("Status")));
        }
        RelatedComicAdapter adapter = new RelatedComicAdapter(comics);
        // The opener gets the same list the adapter shows, so the position
        // RelatedComicClickListener reports indexes into it directly.
        adapter.source = new RelatedComicOpener(activity, comics);
        activity.relatedList.setAdapter(adapter);
    }

    // 章节
    public static class ChapterBean {
        public String title;
        public String chapterId;
        public String comicId;
        /**
         * Copies of the activity's comic ids, so a bean on its own identifies the comic it belongs
         * to.
         */
        public String comicFrom;
        /**
         * Position in the chapter array the bean was built from, as assigned by showChapters.
         */
        public int index;

        public ChapterBean(String title, String chapterId, String comicId, String comicFrom, int index) {
            this.title = title;
            this.chapterId = chapterId;
            this.comicId = comicId;
            this.comicFrom = comicFrom;
            this.index = index;
        }
    }

    // 章节中的一页
    public static class ChapterInfo {
        /**
         * Image address of one page, taken from the chapterImg field of a chapter response.
         */
        public String imageUrl;

        public ChapterInfo(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }

    /**
     * Marker type with no methods; ChapterListAdapter only stores an instance of it in opener.
     */
    public interface ChapterOpener {
    }

    // 从详情页打开章节
    public static class ReadChapterOpener implements ChapterOpener {
        public final ComicInfoActivity activity;

        public ReadChapterOpener(ComicInfoActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Chapter grid; each entry opens its chapter through ChapterClickListener, which does nothing
     * while opener is null.
     */
    public static class ChapterListAdapter extends RecyclerView.Adapter<ChapterListAdapter.ChapterViewHolder> {
        /**
         * The same list object the activity passes in, not a copy.
         */
        public List<ChapterBean> items;
        public ChapterOpener opener;

        public ChapterListAdapter(List<ChapterBean> items) {
            this.items = items;
        }

        @Override
        public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_comic_info_chapter_item, parent, false);
            return new ChapterViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ChapterViewHolder holder, int position) {
            // Holders are recycled, so a new listener is attached on every bind to carry the row's
            // current position.
            holder.titleText.setText(items.get(position).title);
            holder.itemView.setOnClickListener(new ChapterClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            // The size comes straight from the shared list, so every change to chapters must be
            // followed by a notify call before the next layout.
            return items.size();
        }

        public static class ChapterViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText;

            public ChapterViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.activity_comic_info_chapter_item_tv_title);
            }
        }
    }

    /**
     * Related comics list; each entry reports its position to RelatedComicClickListener, which
     * does nothing while source is null.
     */
    public static class RelatedComicAdapter extends RecyclerView.Adapter<RelatedComicAdapter.RelatedViewHolder> {
        /**
         * Marker type with no methods, used only as the type of source.
         */
        public interface RelatedComicSource {
        }

        public List<BookTownFragment.ComicBean> items;
        public RelatedComicSource source;

        public RelatedComicAdapter(List<BookTownFragment.ComicBean> items) {
            this.items = items;
        }

        @Override
        public RelatedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_comic_info_related_item, parent, false);
            return new RelatedViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RelatedViewHolder holder, int position) {
            BookTownFragment.ComicBean comic = items.get(position);
            holder.nameText.setText(comic.name);
            // DiskCacheStrategy.SOURCE keeps the downloaded image in the disk cache rather than
            // the cropped result, and into() clears any earlier request on the recycled view.
            Glide.with(holder.itemView.getContext()).load(Uri.parse(comic.imgUrl)).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(holder.coverImage);
            // A new listener on each bind, so a recycled row reports its current position.
            holder.itemView.setOnClickListener(new RelatedComicClickListener(this, position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class RelatedViewHolder extends RecyclerView.ViewHolder {
            public ImageView coverImage;
            public TextView nameText;

            public RelatedViewHolder(View itemView) {
                super(itemView);
                coverImage = itemView.findViewById(R.id.activity_comic_info_related_item_iv_cover);
                nameText = itemView.findViewById(R.id.activity_comic_info_related_item_tv_name);
            }
        }
    }
}
