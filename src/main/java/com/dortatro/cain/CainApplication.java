/*
 * Process-wide holder that Android creates before any activity. onCreate publishes it as the
 * static instance, loads the default preferences, creates the database helper, records the screen
 * size in pixels and applies the saved night mode. Other classes reach all of this through
 * CainApplication.instance, so none of it may be used before onCreate runs. The flags and JSON
 * fields are plain public fields without locking, written by whatever loads the data and read by
 * whatever polls them.
 */
package com.dortatro.cain;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatDelegate;
import android.util.DisplayMetrics;

import app.storage.ComicDatabaseHelper;

import com.dortatro.cain.activity.ComicInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Application object shared by every screen: settings, the database helper, screen size, the
 * start-up flags MainActivity polls, and the chapter lists handed to the readers and the download
 * screen.
 */
public class CainApplication extends Application {

    public static CainApplication instance;

    public SharedPreferences preferences;
    public ComicDatabaseHelper dbHelper;

    public int screenWidth;
    public int screenHeight;
    public boolean nightMode;

    // 启动标志，MainActivity 轮询
    public boolean initLoaded;
    public boolean recommendLoaded;
    public boolean bookTownLoaded;
    public boolean loadError;

    // 启动时的推荐/公告数据与书城数据
    public JSONObject initJson;
    public JSONObject bookTownInfo;

    // MainActivity 测得的顶栏与底部导航栏高度
    public int toolbarHeight;
    public int bottomNavigationHeight;

    // 阅读器使用的章节列表
    public List<ComicInfoActivity.ChapterBean> comicChapterBeanList = new ArrayList<>();
    // 下载页面复制后清空的章节列表
    public List<ComicInfoActivity.ChapterBean> chapters = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        dbHelper = new ComicDatabaseHelper(this);
        // 屏幕尺寸
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // 夜间模式
        nightMode = preferences.getBoolean("Night", false);
        // Set before any activity exists, so the first screen already inflates in the chosen mode;
        // when "Night" has never been saved, day mode is used.
        AppCompatDelegate.setDefaultNightMode(nightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        // Raised unconditionally, so this start-up flag is already true as soon as the application
        // exists.
        initLoaded = true;
    }
}
