/*
 * Shows the rows of the ReadComicHistory table, greatest Time first, as a list of covers, names,
 * authors and read times, and lets the user delete them all. onCreate reads every row into the
 * histories list once and hands that same list object to the adapter, so list and adapter always
 * agree on positions. The adapter builds each row from that list, and its read button goes through
 * the listener set in onCreate to open ComicInfoActivity with the row's ComicId and ComicFrom. The
 * clear menu item asks in a dialog, then empties both the in-memory list and the table.
 */
package com.dortatro.cain.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import app.callback.ReadHistoryListener;

import com.dortatro.cain.CainApplication;
import com.dortatro.cain.R;

import java.util.ArrayList;
import java.util.List;

public class ReadHistoryActivity extends AppCompatActivity {
	/**
	 * Set from CainApplication.instance in onCreate; only its dbHelper is used here.
	 */
	public CainApplication app;


	public interface HistoryClickListener {
	}
	/**
	 * One ReadComicHistory row, with each field read as a string from the column of the same name,
	 * Time included; the list's order comes from the query, not from this class.
	 */
	public class ReadComicHistoryBean {
		public String ComicId;
		public String ComicName;
		public String ComicImg;
		public String ComicAuthor;
		public String ComicFrom;
		public String Time;

		public ReadComicHistoryBean(String ComicId, String ComicName,
							 String ComicImg, String ComicAuthor, String ComicFrom, String Time) {
			this.ComicId = ComicId;
			this.ComicName = ComicName;
			this.ComicImg = ComicImg;
			this.ComicAuthor = ComicAuthor;
			this.ComicFrom = ComicFrom;
			this.Time = Time;
		}


		@Override
		public String toString() {
			return "ReadComicHistoryBean{" +
					"ComicId='" + ComicId + '\'' +
					", ComicName='" + ComicName + '\'' +
					", ComicImg='" + ComicImg + '\'' +
					", ComicAuthor='" + ComicAuthor + '\'' +
					", ComicFrom='" + ComicFrom + '\'' +
					", Time='" + Time + '\'' +
					'}';
		}
	}
	public class ReadHistoryAdapter extends BaseAdapter {
		public Context context;
		/**
		 * In this activity this is the same list object as histories, so clearing histories also
		 * empties the adapter without a copy.
		 */
		public List<ReadComicHistoryBean> items;
		/**
		 * The read button casts this to ReadHistoryListener and reads its activity, so any
		 * listener set here must be of that type; while it is null the button does nothing.
		 */
		public ReadHistoryActivity.HistoryClickListener listener;
		public ReadHistoryAdapter(Context context, List<ReadComicHistoryBean> items) {
			this.context = context;
			this.items = items;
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
			// Every row reports id 0, so item ids cannot tell rows apart.
			return 0;
		}


		/**
		 * A new holder is made on each getView call and is not attached to the view; it groups the
		 * lookups and gives the Glide callback a final reference to this row's cover.
		 */
		public class ViewHolder {
			public ImageView cover;
			public TextView name;
			public TextView author;
			public TextView readTime;
			public Button readButton;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ReadComicHistoryBean history = items.get(position);
			final View itemView;
			// Each call inflates a new row instead of reusing convertView, so no row carries text,
			// cover or listener over from another position.
			itemView = LayoutInflater.from(context).inflate(R.layout.adapter_activity_read_comic_history, null);
			final ViewHolder holder = new ViewHolder();
			holder.cover = itemView.findViewById(R.id.adapter_activity_read_comic_history_iv);
			holder.name = itemView.findViewById(R.id.adapter_activity_read_comic_history_tv_name);
			holder.author = itemView.findViewById(R.id.adapter_activity_read_comic_history_tv_author);
			holder.readTime = itemView.findViewById(R.id.adapter_activity_read_comic_history_tv_read_time);
			holder.readButton = itemView.findViewById(R.id.adapter_activity_read_comic_history_bt_read);

			holder.name.setText(history.ComicName);
			holder.author.setText(history.ComicAuthor);

			holder.readTime.setText(history.Time);

			holder.readButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(listener != null) {
						// open the comic's detail page for the clicked row
						ReadHistoryListener historyListener = (ReadHistoryListener) listener;
						Intent intent = new Intent(historyListener.activity, ComicInfoActivity.class);
						// Reads from the activity's histories rather than items; both are the same
						// list here, so position picks the same entry.
						intent.putExtra("ComicId", historyListener.activity.histories.get(position).ComicId);
						intent.putExtra("ComicFrom", historyListener.activity.histories.get(position).ComicFrom);
						historyListener.activity.startActivity(intent);
					}
				}
			});

			try {
				// Loads the cover as a bitmap, caches the downloaded source data on disk and asks
				// for high priority. A SimpleTarget is used instead of the ImageView so the bitmap
				// can be wrapped in a rounded drawable first.
				Glide.with(context)
						.load(Uri.parse(history.ComicImg))
						.asBitmap()
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.priority(Priority.HIGH)
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
								RoundedBitmapDrawable roundAvatarDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
								roundAvatarDrawable.setAntiAlias(true);
								// The radius is in pixels, not dp, so the rounding looks smaller
								// on denser screens.
								roundAvatarDrawable.setCornerRadius(15.0f);
								holder.cover.setImageDrawable(roundAvatarDrawable);

							}
						});
			} catch (Exception e) {
				// a cover that fails to load is left empty
			}
			return itemView;
		}
	}

	public ReadHistoryActivity.ReadHistoryAdapter historyAdapter;
	public List<ReadComicHistoryBean> histories = new ArrayList<>();
	public SQLiteOpenHelper dbHelper;

	public Toolbar toolbar;

	public ListView listView;
	public TextView emptyView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_comic_history);
		getWindow().setStatusBarColor(getColor(R.color.defaultColor));
		app = CainApplication.instance;
		dbHelper = app.dbHelper;
		toolbar = findViewById(R.id.activity_read_comic_history_toolbar);
		listView = findViewById(R.id.activity_read_comic_history_list_view);
		emptyView = findViewById(R.id.activity_read_comic_history_tv_no_comic);
		// The adapter gets histories before the query fills it; the rows added below show once
		// setAdapter runs.
		historyAdapter = new ReadHistoryActivity.ReadHistoryAdapter(this, histories);

		historyAdapter.listener = new ReadHistoryListener(this);
		// Hidden first and shown again only when the query returns no rows.
		emptyView.setVisibility(View.GONE);
		toolbar.setTitle("历史记录");
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		histories.clear();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Every row is loaded at once, ordered by Time descending, so position 0 holds the
		// greatest Time.
		Cursor cursor = db.rawQuery("select * from ReadComicHistory order by Time desc", null);
		while (cursor.moveToNext()) {
			// Columns are looked up by name, so the column order of the table does not matter.
			String ComicId = cursor.getString(cursor.getColumnIndex("ComicId"));
			String ComicName = cursor.getString(cursor.getColumnIndex("ComicName"));
			String ComicImg = cursor.getString(cursor.getColumnIndex("ComicImg"));
			String ComicAuthor = cursor.getString(cursor.getColumnIndex("ComicAuthor"));
			String ComicFrom = cursor.getString(cursor.getColumnIndex("ComicFrom"));
			String Time = cursor.getString(cursor.getColumnIndex("Time"));
			histories.add(new ReadComicHistoryBean(ComicId, ComicName, ComicImg, ComicAuthor, ComicFrom, Time));
		}
		listView.setAdapter(historyAdapter);
		if (histories.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		}
		// The cursor is closed before its database, after the list and adapter are set up.
		cursor.close();
		db.close();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.activity_read_comic_history_menu_clear:

				// The dialog is created before its buttons are wired so both click handlers can
				// reach it through the final reference and dismiss it.
				final AlertDialog dialog = new AlertDialog.Builder(this).create();
				View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_activity_clear_history, null);
				TextView title = (TextView) dialogView.findViewById(R.id.dialog_activity_clear_history_title);
				Button buttonExit = (Button) dialogView.findViewById(R.id.dialog_activity_clear_history_button_exit);
				Button buttonClear = (Button) dialogView.findViewById(R.id.dialog_activity_clear_history_button_clear);
				title.setText("清空阅读历史");
				buttonExit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				buttonClear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Clearing histories empties the adapter's list too; setting the adapter
						// again makes the ListView redraw from the empty list.
						histories.clear();
						listView.setAdapter(historyAdapter);
						emptyView.setVisibility(View.VISIBLE);
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						// With no WHERE clause this removes every history row, matching the now
						// empty list.
						db.execSQL("delete from ReadComicHistory");
						db.close();
						Snackbar.make(toolbar, "清理成功", Snackbar.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				});

				// use the inflated layout as the dialog's content view
				dialog.setView(dialogView);
				dialog.show();
				break;
		}
		// Returns true for every item, handled or not.
		return true;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This menu supplies the clear item handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.activity_read_comic_history_menu, menu);
		return true;
	}
}
