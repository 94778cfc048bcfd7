/*
 * Lists the app's settings from SharedPreferences as rows of two kinds: type 1 rows show a title
 * and a value text, any other type shows a title and a check box. loadItems rebuilds the items
 * list in a fixed order, starting with the size of the image_manager_disk_cache folder under the
 * cache directory. The adapter's check boxes write Debug, Night or AutoTurnPage back by row
 * position, so that order and those positions must change together. Row taps go to
 * SettingItemClickListener, and leaving through the home button returns RESULT_OK with a result
 * extra of true.
 */
package com.dortatro.cain.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.Toast;

import app.callback.SettingCallback;
import app.callback.SettingItemClickListener;
import app.debug.CrashReporter;

import com.dortatro.cain.CainApplication;
import com.dortatro.cain.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends AppCompatActivity {
	public CainApplication app;

	/**
	 * The same list object the adapter reads; loadItems clears and refills it.
	 */
	public List<SettingItem> items = new ArrayList<>();
	public SharedPreferences prefs;
	/**
	 * One editor made in onCreate and reused by every check box change.
	 */
	public SharedPreferences.Editor prefsEditor;
	public Toolbar toolbar;
	public ListView listView;
	public SettingAdapter adapter;
	public LinearLayout loadLayout;

	public interface SettingItemListener {
	}
	/**
	 * Text rows use the subtitle constructor and check rows the checked one; the field a
	 * constructor does not set keeps null or false.
	 */
	public static class SettingItem {
		public String title;
		public int type;
		public String subtitle;
		public boolean checked;

		public SettingItem(String title, int type, String subtitle) {
			this.title = title;
			this.type = type;
			this.subtitle = subtitle;
		}

		public SettingItem(String title, int type, boolean checked) {
			this.title = title;
			this.type = type;
			this.checked = checked;
		}
	}
	public class SettingAdapter extends BaseAdapter {
		public Context context;
		public List<SettingItem> items;
		/**
		 * Cast to SettingCallback when a check box changes, so it must be of that type; while it
		 * is null, changes are not saved.
		 */
		public SettingItemListener listener;
		public SettingAdapter(Context context, List<SettingItem> items) {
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
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SettingItem item = items.get(position);
			View itemView;
			// Only type 1 gets the text layout; any other type, including 2, gets the check box
			// layout.
			if (item.type == 1) {
				itemView = LayoutInflater.from(context).inflate(R.layout.adapter_activity_setting_list_view_text_view, null);
				TextView tv = itemView.findViewById(R.id.adapter_activity_setting_list_view_text_view_setting_name);
				TextView cp = itemView.findViewById(R.id.adapter_activity_setting_list_view_text_view_setting_click);
				tv.setText(item.title);
				String subTitle = item.subtitle;
				// A null subtitle leaves the value text as the layout inflates it.
				if (subTitle != null) {
					cp.setText(subTitle);
				}
			} else {
				itemView = LayoutInflater.from(context).inflate(R.layout.adapter_activity_setting_list_view_check_box, null);
				TextView tv = itemView.findViewById(R.id.adapter_activity_setting_list_view_check_box_text_view_name);
				final CheckBox cb = itemView.findViewById(R.id.adapter_activity_setting_list_view_check_box);
				boolean isChecked = item.checked;
				// Only a true value is set; a false one leaves the check box as the new inflated
				// layout has it.
				if(isChecked) {
					cb.setChecked(true);
				}
				tv.setText(item.title);

				// The listener is added after the initial setChecked, so showing a stored true
				// value does not write it back or show a toast.
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
						if(listener != null) {
							SettingCallback callback = (SettingCallback) listener;
							String message;
							// positions 3, 4 and 6 are the Debug, Night and AutoTurnPage check boxes
							if (position == 3) {
								callback.activity.prefsEditor.putBoolean("Debug", checked);
								// commit writes to storage before returning, so the log line below
								// reads back the value just saved.
								callback.activity.prefsEditor.commit();
								Log.d("SettingActivity", callback.activity.prefs.getBoolean("Debug", false) + "");
								message = "修改成功，下次启动时生效";
							} else if (position == 4) {
								callback.activity.prefsEditor.putBoolean("Night", checked);
								callback.activity.prefsEditor.commit();
								Log.d("SettingActivity", callback.activity.prefs.getBoolean("Night", false) + "");
								message = "修改成功，下次启动时生效";
							} else if (position == 6) {
								callback.activity.prefsEditor.putBoolean("AutoTurnPage", checked);
								callback.activity.prefsEditor.commit();
								Log.d("SettingActivity", callback.activity.prefs.getBoolean("AutoTurnPage", false) + "");
								message = "修改成功";
							} else {
								// Check boxes at other positions change nothing and show no toast.
								return;
							}
							Toast.makeText(callback.activity, message, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			return itemView;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		app = CainApplication.instance;
		// Built over the still-empty items list; loadItems fills it.
		adapter = new SettingAdapter(this, items);
		prefs = app.preferences;
		prefsEditor = prefs.edit();
		toolbar = findViewById(R.id.activity_setting_toolbar);
		loadLayout = findViewById(R.id.activity_setting_ll_load);
		listView = findViewById(R.id.activity_setting_list_view);
		loadLayout.setVisibility(View.GONE);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Set before loadItems so every row the adapter builds can reach the callback.
		adapter.listener = new SettingCallback(this);
		listView.setOnItemClickListener(new SettingItemClickListener(this));
		loadItems();
		getWindow().setStatusBarColor(getColor(R.color.defaultColor));
	}

	public final void loadItems() {
		items.clear();
		String path;
		String formatSize = "";
		try {
			// path holds the cache folder here and is reused below for the subtitle texts.
			path = getCacheDir() + "/image_manager_disk_cache";
			long size = directorySize(new File(path));
			formatSize = formatSize(size);
		}catch (Exception e) {
			e.printStackTrace();
			if(CainApplication.instance.preferences.getBoolean("Debug", false))
				CrashReporter.report(e);
		}
		items.add(new SettingItem("清理缓存(共"+formatSize+")",1, "点击清理"));

		// A missing key reads as 1, as in the readers' starters. Any value outside 1 to 3 gives a
		// null subtitle, which getView leaves unset.
		switch (prefs.getInt("scroll_mode", 1)) {
			case 1:
				path = "往左翻页";
				break;
			case 2:
				path = "往右翻页";
				break;
			case 3:
				path = "竖向阅读";
				break;
			default:
				path = null;
				break;
		}
		items.add(new SettingItem("阅读方向",1, path));

		// A missing key or 0 shows 高; any other value shows 低.
		path = prefs.getInt("SwitchingSensitivity", 0) == 0 ? "高" : "低";
		items.add(new SettingItem("切换章节灵敏度",1, path));
		// Rows 3, 4 and 6 are the check boxes the adapter saves by position; adding, removing or
		// moving a row before them shifts which preference each one writes.
		items.add(new SettingItem("Debug模式", 2, prefs.getBoolean("Debug", false)));
		items.add(new SettingItem("夜间模式", 2, prefs.getBoolean("Night", false)));
		// A missing key shows 3张.
		items.add(new SettingItem("图片预加载", 1, prefs.getInt("ViewPagerOffset", 3)+"张"));
		items.add(new SettingItem("自动翻页", 2, prefs.getBoolean("AutoTurnPage", false)));
		// A missing key shows 5秒.
		items.add(new SettingItem("翻页间隔", 1, prefs.getInt("autoTurnPageMilliSecond", 5)+"秒"));
		items.add(new SettingItem("关于应用",1, "查看"));
		items.add(new SettingItem("更新日志",1, "查看"));
		items.add(new SettingItem("已入驻爱发电",1, "支持作者"));
		items.add(new SettingItem("当前版本",1, "1.7"));
		listView.setAdapter(adapter);
	}

	/**
	 * Adds up file lengths, recursing into subfolders. listFiles returns null for a missing
	 * folder, so the loop's exception is caught and 0 is returned; a failure inside a subfolder's
	 * call keeps what that call had summed.
	 */
	public static long directorySize(File dir) {
		long result = 0;
		try {
			for (File fileOrDirectory : dir.listFiles()) {
				if (fileOrDirectory.isDirectory())
					result += directorySize(fileOrDirectory);
				else
					result += fileOrDirectory.length();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(CainApplication.instance.preferences.getBoolean("Debug", false))
				CrashReporter.report(e);
		}
		return result;
	}
	/**
	 * Picks the largest unit below the size and prints two decimals; 1536 bytes divides by 1024 to
	 * 1.5 and prints as 1.50KB, while 500 prints as 500.00B.
	 */
	public static String formatSize(long size) {
		String suffix = null;
		double fSize = 0;
		DecimalFormat df = new DecimalFormat("#.00");

		// Zero returns early because the #.00 pattern would print it as .00.
		if (size == 0) {
			return "0B";
		}
		if(size < 1024) {
			suffix = "B";
			fSize = size;
		} else if (size < 1048576) {
			suffix = "KB";
			fSize = (double) size / 1024.0;
		} else if (size < 1073741824) {
			suffix = "MB";
			fSize = (double) size / 1048576.0;
		} else {
			suffix = "GB";
			fSize = (double) size / 1073741824.0;
		}
		return df.format(fSize) +suffix;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent it = new Intent();
				// The caller gets RESULT_OK with result set to true through the home button only;
				// other ways of leaving set no result here.
				it.putExtra("result", true);
				setResult(RESULT_OK, it);
				finish();
				break;
		}
		return true;
	}
}
