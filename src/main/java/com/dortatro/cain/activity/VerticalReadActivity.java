/*
 * Runs the full-screen vertical comic reader for one chapter. onCreate takes the chapter list from
 * the application object and the reading options from the Intent. It then looks up a saved page
 * for this comic and chapter in the ReadComicPage table, passes everything to the VerticalReader
 * widget and loads the chapter. onStop writes currentPosition back to that table. A result with
 * request code 100 hands the chapter index to the static resultCallback and closes the screen.
 */
package com.dortatro.cain.activity;

import android.support.v7.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import app.storage.ComicDatabaseHelper;
import app.comic.core.callback.ComicIndexListener;
import app.callback.VerticalReaderCallback;

import com.dortatro.cain.CainApplication;
import com.dortatro.cain.R;
import com.dortatro.cain.widget.VerticalReader;

import java.util.List;

public class VerticalReadActivity extends AppCompatActivity {
	public int viewPagerOffset = 3;	//默认ViewPagerOffset值为3
	public List<ComicInfoActivity.ChapterBean> chapterList;
	public VerticalReader reader;
	public String imgUrl;
	public String comicName;
	public String comicAuthor;
	public String comicId;
	public String comicFrom;
	public String chapterId;
	public int scrollDenominator;  	//翻页滚动分母
	/**
	 * Position of the open chapter in chapterList. It is used directly as a list index when the
	 * reader is set up.
	 */
	public Integer index;
	public CainApplication app;
	/**
	 * Static, so every instance of this activity shares it. When it is null, a result with code
	 * 100 leaves the screen open.
	 */
	public static ComicIndexListener resultCallback;
	public boolean autoTurnPage = false; 	//记录是否开启自动翻页
	public int autoTurnPageMilliSecond; 	//记录自动翻页间隔
	public ComicDatabaseHelper dbHelper;
	/**
	 * Starts at 0, and onStop saves nothing while it is 0. This class's own methods never assign
	 * it.
	 */
	public int currentPosition;	//记录当前位置
	/**
	 * -1 means no saved page exists for this comic and chapter.
	 */
	public int lastReadPosition = -1;  //记录上次阅读位置

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Display cutout modes exist from Android P on. Short-edges mode lets the full-screen
		// content extend into a cutout on the short edge of the screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		getWindow().setAttributes(lp);
		setContentView(R.layout.activity_comic_chapter_content_vertical);
		app = CainApplication.instance;
		chapterList = app.comicChapterBeanList;
		reader = findViewById(R.id.activity_comic_chapter_content_reader_vertical);

		//从Intent中获取初始化数据
		viewPagerOffset = getIntent().getIntExtra("ViewPagerOffset",3);
		// Defaults apply when an extra is missing: 4 for the scroll denominator, 0 for the chapter
		// index and 5 for the auto page-turn interval.
		scrollDenominator = getIntent().getIntExtra("ScrollDenominator",4);
		comicName = getIntent().getStringExtra("ComicName");
		comicAuthor = getIntent().getStringExtra("ComicAuthor");
		comicId = getIntent().getStringExtra("ComicId");
		comicFrom = getIntent().getStringExtra("ComicFrom");
		chapterId = getIntent().getStringExtra("ChapterId");
		getIntent().getStringExtra("ChapterName");
		imgUrl = getIntent().getStringExtra("ImgUrl");
		index = getIntent().getIntExtra("Index",0);
		autoTurnPage  = getIntent().getBooleanExtra("AutoTurnPage",false);
		autoTurnPageMilliSecond = getIntent().getIntExtra("AutoTurnPageMilliSecond",5);

		dbHelper = app.dbHelper;
		// Only the first matching row is read. Position is stored as text, so parseInt throws if
		// it is not a whole number. The database is closed on both branches before the reader is
		// configured.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from ReadComicPage where ComicId = ? and ChapterId = ?",new String[]{comicId,chapterId});
		if (cursor.moveToNext()){
			lastReadPosition = Integer.parseInt(cursor.getString(cursor.getColumnIndex("Position")));
			cursor.close();
			db.close();
		}else {
			cursor.close();
			db.close();
			lastReadPosition = -1;
		}

		// The mobile-data warning appears only for a chapter with no saved page. A saved page
		// shows its number instead.
		if (lastReadPosition ==-1){
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (!connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
				//非WIFI网络时提示流量消耗
				String message = "当前非WIFI网络连接，请注意流量消耗";
				Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
			}
		}else {
			String message = "已记录上次阅读位置，第 "+lastReadPosition+" 页";
			Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
		}

		reader.setCallActivity(this);
		reader.setComicChapterBeanList(chapterList);
		reader.setIndex(index);
		reader.setComicName(comicName);
		reader.setComicAuthor(comicAuthor);
		reader.setImgUrl(imgUrl);
		reader.setOffset(viewPagerOffset);
		reader.setScrollDenominator(scrollDenominator);
		reader.setAutoTurnPage(autoTurnPage);
		reader.setAutoTurnPageMilliSecond(autoTurnPageMilliSecond);
		reader.setLastReadPosition(lastReadPosition);

		reader.setListener(new VerticalReaderCallback(this));

		//用已设置的数据初始化阅读器
		if (reader.comicChapterBeanList != null && reader.callActivity != null) {
			reader.catalogue.setComicChapterBeanList(reader.comicChapterBeanList);
			reader.catalogue.setIndex(reader.index);
			// index must lie inside the chapter list, or get throws. The comic id, source, chapter
			// id and title come from that chapter entry, not from the Intent extras.
			String chapterComicId = reader.comicChapterBeanList.get(reader.index).comicId;
			String chapterComicFrom = reader.comicChapterBeanList.get(reader.index).comicFrom;
			String currentChapterId = reader.comicChapterBeanList.get(reader.index).chapterId;
			String chapterTitle = reader.comicChapterBeanList.get(reader.index).title;
			reader.catalogue.setImgUrl(reader.imgUrl);
			reader.catalogue.setComicAuthor(reader.comicAuthor);
			reader.catalogue.setComicName(reader.comicName);
			reader.recyclerView.setScrollDenominator(reader.scrollDenominator);
			reader.recyclerView.offsetTopAndBottom(0);
			reader.setChapterTitle(chapterTitle);
			reader.setComicId(chapterComicId);
			reader.setComicFrom(chapterComicFrom);
			reader.setChapterId(currentChapterId);
			// When auto page-turn is requested, the reader's toggle is set checked before the
			// chapter loads.
			if (reader.autoTurnPage) {
				reader.autoTurnPageToggle.setChecked(true);
			}
			// All setters above must run before loadChapter, and the chapter list view is
			// initialised after the reader.
			reader.loadChapter();
			reader.catalogue.refreshList();
		}else {
			// Without a chapter list there is nothing to load, so the screen closes as the horizontal reader does.
			Toast.makeText(this, "解析数据失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is the only code handled; any other result only reaches the superclass.
		if (requestCode == 100) {
			//这里是获取到子窗口返回过来的数据结果
			if (resultCallback != null) {
				// The callback gets the index this screen opened with. The screen closes only when
				// a callback is present.
				resultCallback.onRecreateIndex(index);
				finish();
			}
			Log.d("VerticalReadActivity", "onResult:100");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (currentPosition!=0){
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Log.d("VerticalReadActivity", "onPageChange:"+currentPosition);
			// Deleting every row for the comic before inserting keeps one saved page per comic.
			// Opening a different chapter of the same comic therefore finds no row and gets
			// lastReadPosition -1.
			db.execSQL("delete from ReadComicPage where ComicId = ?",new String[]{comicId});
			// The position is stored as text, which matches the parseInt read in onCreate; for
			// example, position 12 is written as "12".
			db.execSQL("insert into ReadComicPage(ComicId,ComicFrom,ChapterId,Position) values(?,?,?,?)",new String[]{comicId,comicFrom,chapterId,""+currentPosition});
			db.close();
		}
	}
}
