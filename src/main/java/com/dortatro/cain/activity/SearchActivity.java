/*
 * Runs the comic search screen: a text box, a tag cloud of earlier terms stored in the
 * HistorySearch table, and a result area. onCreate wires listeners from app.callback to the tags,
 * the clear row, the text box and the commit button, loads the saved terms, then raises the
 * keyboard. The static search method shows the loading row, hides tags and old results, stores a
 * new non-empty term, and sends an HTTP GET whose response goes to SearchResponseCallback. The
 * listeners and callback each get this activity and work through its public fields.
 */
package com.dortatro.cain.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.TagSearchListener;
import app.callback.ClearHistoryClickListener;
import app.callback.SearchTextWatcher;
import app.callback.SearchButtonClickListener;
import app.callback.SearchKeyListener;
import app.callback.SearchResponseCallback;
import app.http.HttpRequests;
import app.storage.ComicDatabaseHelper;

import com.dortatro.cain.CainApplication;
import com.dortatro.cain.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity {
	public LinearLayout resultLayout;

	public EditText searchInput;
	public TextView commitButton;
	public NestedScrollView scrollView;
	public LinearLayout loadLayout;
	public TextView searchHistoryText;

	public LinearLayout clearLayout;
	public TagFlowLayout tagLayout;

	public ComicDatabaseHelper dbHelper;

	public int commitAction = 0;
	/**
	 * In-memory copy of the HistorySearch rows, rebuilt by loadSearchHistory; search checks it to
	 * avoid storing a term twice.
	 */
	public List<String> searchHistory = new ArrayList<>();

	public TextView noComicText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		getWindow().setStatusBarColor(getColor(R.color.backgroundColor));
		CainApplication app = CainApplication.instance;
		if(!app.nightMode)
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		resultLayout = findViewById(R.id.activity_search_result_linear_layout);
		searchInput = findViewById(R.id.activity_search_et_name);
		commitButton = findViewById(R.id.activity_search_tv_commit);
		scrollView = findViewById(R.id.activity_search_scroll_view);
		loadLayout = findViewById(R.id.activity_search_ll_load);
		searchHistoryText = findViewById(R.id.activity_search_tv_search_history);
		clearLayout = findViewById(R.id.activity_search_ll_clear);
		tagLayout = findViewById(R.id.activity_search_fl_search_history);
		noComicText = findViewById(R.id.activity_search_tv_no_comic);

		// Start state: no results and no empty-result text. The loading row is INVISIBLE rather
		// than GONE, so it keeps its space in the layout.
		noComicText.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		loadLayout.setVisibility(View.INVISIBLE);

		searchInput.setFocusable(true);

		dbHelper = app.dbHelper;

		tagLayout.setOnTagClickListener(new TagSearchListener(this));

		clearLayout.setOnClickListener(new ClearHistoryClickListener(this));

		SearchTextWatcher textWatcher = new SearchTextWatcher(this);
		searchInput.addTextChangedListener(textWatcher);

		commitButton.setOnClickListener(new SearchButtonClickListener(this));

		searchInput.setOnKeyListener(new SearchKeyListener(this));

		loadSearchHistory();

		//强制弹出软键盘
		InputMethodManager inputManager =
				(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Reads every HistorySearch row in table order and builds a new TagAdapter over the refilled
	 * list, so calling it again after the table changes refreshes the tag cloud.
	 */
	public final void loadSearchHistory() {
		searchHistory.clear();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from HistorySearch", null);
		while(cursor.moveToNext()) {
			String Search = cursor.getString(cursor.getColumnIndex("Search"));
			searchHistory.add(Search);
		}
		cursor.close();
		db.close();
		TagAdapter<String> adapter = new TagAdapter<String>(searchHistory) {

			@Override
			public View getView(FlowLayout parent, int position, String pair) {
				// Inflated with tagLayout as parent but not attached, so the tag XML's layout
				// params apply while the flow layout adds the view itself.
				TextView tv  = (TextView) LayoutInflater.from(SearchActivity.this)
						.inflate(R.layout.adapter_activity_search_tg,
								tagLayout, false);
				tv.setText(pair);
				return tv;
			}
		};
		tagLayout.setAdapter(adapter);
	}

	/**
	 * Static and given the activity, so the callbacks holding that activity can start a search
	 * too.
	 */
	public static void search(SearchActivity activity) {
		activity.loadLayout.setVisibility(View.VISIBLE);
		activity.tagLayout.setVisibility(View.GONE);
		activity.scrollView.setVisibility(View.GONE);
		// Old results are removed before the new request so they cannot mix with new ones.
		activity.resultLayout.removeAllViews();
		String comicName = activity.searchInput.getText().toString();

		StringBuilder HistoryBuilder = new StringBuilder();
		// Terms are joined with no separator for the log only. The check below looks for the whole
		// term in the list, so a part of a stored term is still saved. Empty input is never saved.
		for(int i=0;i<activity.searchHistory.size();i++) {
			HistoryBuilder.append(activity.searchHistory.get(i));
		}

		String haveSearchHistory = HistoryBuilder.toString();
		Log.d("SearchActivity", "HistoryBuilder:"+haveSearchHistory);
		if(!comicName.isEmpty() && !activity.searchHistory.contains(comicName))
		{
			//没有记录则增加当前记录
	   		SQLiteDatabase db = activity.dbHelper.getWritableDatabase();
			// The term is bound as a parameter, so quotes in it are stored as typed.
			db.execSQL("insert into HistorySearch(Search) values(?)", new String[]{comicName});
			db.close();
		}

		// Encoded, so a space, & or # in the term cannot split or cut the query.
		String searchUrl = "http://203.0.113.10/cain/search?name="+Uri.encode(comicName);
		// This method never hides loadLayout or shows scrollView again; those steps depend on
		// SearchResponseCallback, which receives the activity.
		HttpRequests.get(searchUrl,new SearchResponseCallback(activity));

	}
}
