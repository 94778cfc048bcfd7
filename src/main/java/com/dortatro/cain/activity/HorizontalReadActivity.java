/*
 * Opens one chapter in the horizontal reader. onCreate reads the reader settings and chapter
 * details from the launching intent and takes the shared chapter list and database helper from the
 * application. It then looks up a saved page for this comic and chapter, passes everything to the
 * reader and asks it to apply the chapter data, closing the screen with a toast if that fails.
 * onStop writes the current page back so that it replaces the comic's saved row. When a result
 * with request code 100 comes back, the chapter index goes to the static callback and the screen
 * closes.
 */
package com.dortatro.cain.activity;

import android.support.v7.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import app.callback.ReaderListener;
import app.comic.core.callback.ComicIndexListener;

import com.dortatro.cain.CainApplication;
import com.dortatro.cain.R;
import com.dortatro.cain.widget.HorizontalReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节内容阅读 (横向版)
 */
public class HorizontalReadActivity extends AppCompatActivity {

    /**
     * Static, so every instance of this screen shares one listener; onActivityResult uses it only
     * when it is not null.
     */
    public static ComicIndexListener callback;
    /**
     * 阅读器
     */
    public HorizontalReader reader;
    /**
     * 应用
     */
    public CainApplication app;
    /**
     * 当前漫画章节列表
     */
    public List<ComicInfoActivity.ChapterBean> comicChapterBeanList = new ArrayList<>();
    /**
     * 章节的索引
     */
    public Integer index;
    /**
     * 漫画章节图片资源
     */
    public String imgUrl;
    /**
     * 滚动模式
     */
    public int scrollMode;
    /**
     * 阅读器偏移量
     */
    public int viewPagerOffset;
    /**
     * 滚动距离分母
     */
    public int scrollDenominator;
    /**
     * 自动翻页
     */
    public boolean autoTurnPage;
    /**
     * 自动翻页间隔/毫秒
     */
    public int autoTurnPageMilliSecond;
    /**
     * 当前阅读页数
     */
    public int currentPosition;
    /**
     * 上次阅读位置
     */
    public int lastReadPosition = -1;
    /**
     * 数据库
     */
    public SQLiteOpenHelper dbHelper;
    /**
     * 漫画 ID| 名称| 作者| 来源
     */
    public String comicId, comicName, comicAuthor, comicFrom;
    /**
     * 章节 ID
     */
    public String chapterId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* 全屏 | 隐藏状态栏 */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /* 沉浸式状态栏 */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        /* 全屏布局 */
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_comic_chapter_content_horizontal);
        /* 初始化 */
        scrollDenominator = getIntent().getIntExtra("ScrollDenominator", 4);
        // Each extra falls back to the default shown when the launching intent leaves it out; for
        // example, an intent with no ScrollMode extra gives 2.
        viewPagerOffset = getIntent().getIntExtra("ViewPagerOffset", 3);
        scrollMode = getIntent().getIntExtra("ScrollMode", 2);
        comicName = getIntent().getStringExtra("ComicName");
        comicAuthor = getIntent().getStringExtra("ComicAuthor");
        comicId = getIntent().getStringExtra("ComicId");
        comicFrom = getIntent().getStringExtra("ComicFrom");
        chapterId = getIntent().getStringExtra("ChapterId");
        getIntent().getStringExtra("ChapterName");
        imgUrl = getIntent().getStringExtra("ImgUrl");
        // index is boxed from getIntExtra, so it is never null here and defaults to 0.
        index = getIntent().getIntExtra("Index", 0);
        autoTurnPage = getIntent().getBooleanExtra("AutoTurnPage", false);
        autoTurnPageMilliSecond = getIntent().getIntExtra("AutoTurnPageMilliSecond", 5);
        reader = findViewById(R.id.activity_comic_chapter_content_reader);
        app = CainApplication.instance;
        // The chapter list and database helper are references to the application's shared objects,
        // not copies made for this screen.
        comicChapterBeanList = app.comicChapterBeanList;
        dbHelper = app.dbHelper;
        /* 读取上次阅读位置 */
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only the first matching row is read. onStop deletes by comic id alone, so a page is
        // found only when the same chapter is reopened. For example, save chapter A at page 7,
        // then leave chapter B at page 3: A's row is gone, and reopening A starts with no record.
        Cursor cursor = db.rawQuery("select * from ReadComicPage where ComicId = ? and ChapterId = ?",
                new String[]{comicId, chapterId});
        // When no row matches, lastReadPosition keeps its initial -1, which the code below treats
        // as no saved page.
        if (cursor.moveToNext()) {
            String position = cursor.getString(cursor.getColumnIndex("Position"));
            lastReadPosition = Integer.parseInt(position);
            cursor.close();
            db.close();
        } else {
            cursor.close();
            db.close();
        }
        // The data-use warning appears only when there is no saved page and Wi-Fi is not
        // connected; a saved page shows its number instead.
        if (lastReadPosition == -1) {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (!networkInfo.isConnected()) {
                Toast.makeText(this, "当前非WIFI网络连接，请注意流量消耗", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "已记录上次阅读位置，第 " + lastReadPosition + " 页", Toast.LENGTH_SHORT).show();
        }
        reader.setScrollDenominator(scrollDenominator);
        reader.setScrollMode(scrollMode);
        reader.setCallActivity(HorizontalReadActivity.this);
        reader.setComicChapterBeanList(comicChapterBeanList);
        reader.setIndex(index);
        reader.setOffset(viewPagerOffset);
        reader.setComicName(comicName);
        reader.setComicAuthor(comicAuthor);
        reader.setImgUrl(imgUrl);
        reader.setAutoTurnPage(autoTurnPage);
        reader.setAutoTurnPageMilliSecond(autoTurnPageMilliSecond);
        reader.setLastReadPosition(lastReadPosition);
        reader.setListener(new ReaderListener(this));
        // applyChapterData runs after every setter above; when it returns false the screen shows a
        // toast and closes at once.
        if (!reader.applyChapterData()) {
            Toast.makeText(this, "解析数据失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled; with no callback set the screen stays open and only
        // the log line runs.
        if (requestCode == 100) {
            if (callback != null) {
                callback.onRecreateIndex(index);
                finish();
            }
            Log.d("HorizontalReadActivity", "onResult:" + 100);
        }
    }

    /**
     * Saves the reading position each time the screen stops. A position of 0 (no chapter shown
     * yet) is never written, so leaving before then keeps any earlier record.
     */
    @Override
    public void onStop() {
        super.onStop();
        // 当前章节阅读位置储存
        if (currentPosition != 0) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Log.d("HorizontalReadActivity", "onPageChange:" + currentPosition);
            // The delete keys on ComicId only, so after the insert the comic has a single row,
            // holding the chapter and page of this stop.
            db.execSQL("delete from ReadComicPage where ComicId = ?",
                    new String[]{comicId});
            db.execSQL("insert into ReadComicPage(ComicId,ComicFrom,ChapterId,Position) values(?,?,?,?)",
                    new String[]{comicId, comicFrom, chapterId, String.valueOf(currentPosition)});
            db.close();
        }
    }
}
