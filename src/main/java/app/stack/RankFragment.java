/*
 * Shows comic rankings as two lists: a vertical list of four rank tabs and a list of comics for
 * the selected tab. onCreateView builds the views, selects tab 0 and requests the rank data;
 * RankDataCallback later fills the four JSONArray fields, enables the tabs and calls loadComics. A
 * tab tap goes through OptionClickListener to showRankTabs, which rebuilds the tab adapter and
 * then calls loadComics to refill comics from the matching array. ComicClickListener reads comics
 * by row position, so comics and the comic list's adapter must stay in step.
 */
package app.stack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.debug.CrashReporter;
import app.http.HttpRequests;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dortatro.cain.CainApplication;
import com.dortatro.cain.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankFragment extends Fragment {
	/**
	 * Cleared and refilled by loadComics and shared by reference with each ComicAdapter it
	 * creates, so tapped positions map to these items.
	 */
	public List<ComicItem> comics = new ArrayList<>();
	/**
	 * Rebuilt by each showRankTabs call; for positions 0 to 3, exactly one item has selected set.
	 */
	public List<OptionAdapter.OptionItem> options = new ArrayList<>();
	public View rootView;
	public CainApplication app;
	public ListView optionList;
	public ListView comicList;
	public LinearLayout loadingLayout;
	public TextView errorText;
	public Animation enterLeftAnim;
	public Animation enterRightAnim;
	/**
	 * All four rank arrays stay null until RankDataCallback sets them; loadComics treats a null
	 * array as an empty rank.
	 */
	public JSONArray serializeRank;
	public JSONArray endRank;
	public JSONArray popularityRank;
	public JSONArray updateRank;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_rank, null);
		// The rank arrays are still null here, so the loadComics call inside initViews parses
		// nothing.
		try {
			initViews();
		} catch (JSONException e) {
			e.printStackTrace();
			if (CainApplication.instance.preferences.getBoolean("Debug", false)) {
				CrashReporter.report(e);
			}
		}
		// Listeners are attached after initViews because that is where optionList and comicList
		// are looked up.
		optionList.setOnItemClickListener(new OptionClickListener(this));
		comicList.setOnItemClickListener(new ComicClickListener(this));
		String url = "http://203.0.113.10/cain/rank";
		// RankDataCallback receives the response and fills the rank arrays.
		HttpRequests.get(url, new RankDataCallback(this));
		return rootView;
	}

	/**
	 * Needs rootView to be inflated first; it looks up the views, sets the waiting state (spinner
	 * shown, comics invisible, tabs disabled), selects tab 0 before any data exists, and starts
	 * the entry animations.
	 */
	public final void initViews () throws JSONException {
		app = CainApplication.instance;
		optionList = (ListView) rootView.findViewById(R.id.fragment_activity_main_rank_list_view_options);
		comicList = (ListView) rootView.findViewById(R.id.fragment_activity_main_rank_list_view_comic);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.fragment_activity_main_rank_ll_progress);
		errorText = (TextView) rootView.findViewById(R.id.fragment_activity_main_rank_tv_load_error);
		errorText.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the list's space in the layout while loading.
		comicList.setVisibility(View.INVISIBLE);
		optionList.setEnabled(false);
		showRankTabs(0);

		enterLeftAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_rank_list_view_enter_left);
		optionList.startAnimation(enterLeftAnim);
		enterRightAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_rank_list_view_enter_right);
		comicList.startAnimation(enterRightAnim);

		ViewGroup.LayoutParams layoutParams = comicList.getLayoutParams();
		// The list fills the screen height left over after the bottom navigation and the toolbar,
		// e.g. 1920 - (150 + 168) = 1602 pixels.
		layoutParams.height = app.screenHeight - (app.bottomNavigationHeight + app.toolbarHeight);
		comicList.setLayoutParams(layoutParams);

	}

	/**
	 * Rebuilds comics for type 0 popularity, 1 update, 2 serialize or 3 end; any other type, or a
	 * null array, leaves comics empty. A missing key or wrong value type in any entry throws
	 * JSONException before the adapter is replaced, leaving comics holding only the rows parsed
	 * before that entry.
	 */
	public final void loadComics (int type) throws JSONException {
		comics.clear();
		switch (type) {
			case 0://人气榜
				if (popularityRank != null) {
					for (int i = 0; i < popularityRank.length(); i++) {
						JSONObject json = popularityRank.getJSONObject(i);
						// Every key read in this loop is required, since getInt and getString
						// throw when it is absent.
						Integer status = json.getInt("Status");
						Integer popularity = json.getInt("Popularity");
						Integer position = json.getInt("Position");
						String description = json.getString("Desc");
						String cover = json.getString("Img");
						String type_ = json.getString("Type");
						String author = json.getString("Author");
						String from = json.getString("From");
						String comicId = json.getString("Id");
						String update = json.getString("Update");
						String catagory = json.getString("Catagory");
						String name = json.getString("Name");
						// Position becomes the displayed rank, and each ';' in the category
						// becomes a space, e.g. "a;b" shows as "a b".
						ComicItem comic = new ComicItem(cover, position, name, author, catagory.replace(";", " "), status, popularity);
						comic.comicId = comicId;
						comic.comicFrom = from;
						comics.add(comic);
					}
				}
				break;
			// Same entry fields as case 0, read from updateRank.
			case 1://更新榜
				if (updateRank != null) {
					for (int i = 0; i < updateRank.length(); i++) {
						JSONObject json = updateRank.getJSONObject(i);
						Integer status = json.getInt("Status");
						Integer popularity = json.getInt("Popularity");
						Integer position = json.getInt("Position");
						String description = json.getString("Desc");
						String cover = json.getString("Img");
						String type_ = json.getString("Type");
						String author = json.getString("Author");
						String from = json.getString("From");
						String comicId = json.getString("Id");
						String update = json.getString("Update");
						String catagory = json.getString("Catagory");
						String name = json.getString("Name");
						ComicItem comic = new ComicItem(cover, position, name, author, catagory.replace(";", " "), status, popularity);
						comic.comicId = comicId;
						comic.comicFrom = from;
						comics.add(comic);
					}
				}
				break;
			// Same entry fields as case 0, read from serializeRank.
			case 2://连载榜
				if (serializeRank != null) {
					for (int i = 0; i < serializeRank.length(); i++) {
						JSONObject json = serializeRank.getJSONObject(i);
						Integer status = json.getInt("Status");
						Integer popularity = json.getInt("Popularity");
						Integer position = json.getInt("Position");
						String description = json.getString("Desc");
						String cover = json.getString("Img");
						String type_ = json.getString("Type");
						String author = json.getString("Author");
						String from = json.getString("From");
						String comicId = json.getString("Id");
						String update = json.getString("Update");
						String catagory = json.getString("Catagory");
						String name = json.getString("Name");
						ComicItem comic = new ComicItem(cover, position, name, author, catagory.replace(";", " "), status, popularity);
						comic.comicId = comicId;
						comic.comicFrom = from;
						comics.add(comic);
					}
				}
				break;
			// Same entry fields as case 0, read from endRank.
			case 3://完结榜
				if (endRank != null) {
					for (int i = 0; i < endRank.length(); i++) {
						JSONObject json = endRank.getJSONObject(i);
						Integer status = json.getInt("Status");
						Integer popularity = json.getInt("Popularity");
						Integer position = json.getInt("Position");
						String description = json.getString("Desc");
						String cover = json.getString("Img");
						String type_ = json.getString("Type");
						String author = json.getString("Author");
						String from = json.getString("From");
						String comicId = json.getString("Id");
						String update = json.getString("Update");
						String catagory = json.getString("Catagory");
						String name = json.getString("Name");
						ComicItem comic = new ComicItem(cover, position, name, author, catagory.replace(";", " "), status, popularity);
						comic.comicId = comicId;
						comic.comicFrom = from;
						comics.add(comic);
					}
				}
				break;
		}
		// A fresh adapter over the same comics list is set even when no case matched, so the list
		// shows as empty in that case.
		comicList.setAdapter(new ComicAdapter(getActivity(), comics));
	}

	/**
	 * Rebuilds the four tab items with only optionPos marked selected, sets a new OptionAdapter,
	 * then loads that rank, e.g. optionPos 2 marks the third tab and calls loadComics(2). The tab
	 * order matches the type numbers in loadComics. A position outside 0 to 3 clears options and
	 * returns before any adapter change or loadComics call.
	 */
	public final void showRankTabs (int optionPos) throws JSONException {
		options.clear();
		int tabSelected = 0;
		switch (optionPos) {
			case 0:
				options.add(new OptionAdapter.OptionItem("人气榜", true));
				options.add(new OptionAdapter.OptionItem("更新榜", false));
				options.add(new OptionAdapter.OptionItem("连载榜", false));
				options.add(new OptionAdapter.OptionItem("完结榜", false));
				optionList.setAdapter(new OptionAdapter(getActivity(), options));
				break;
			case 1:
				options.add(new OptionAdapter.OptionItem("人气榜", false));
				options.add(new OptionAdapter.OptionItem("更新榜", true));
				options.add(new OptionAdapter.OptionItem("连载榜", false));
				options.add(new OptionAdapter.OptionItem("完结榜", false));
				optionList.setAdapter(new OptionAdapter(getActivity(), options));
				tabSelected = 1;
				break;
			case 2:
				options.add(new OptionAdapter.OptionItem("人气榜", false));
				options.add(new OptionAdapter.OptionItem("更新榜", false));
				options.add(new OptionAdapter.OptionItem("连载榜", true));
				options.add(new OptionAdapter.OptionItem("完结榜", false));
				optionList.setAdapter(new OptionAdapter(getActivity(), options));
				tabSelected = 2;
				break;
			case 3:
				options.add(new OptionAdapter.OptionItem("人气榜", false));
				options.add(new OptionAdapter.OptionItem("更新榜", false));
				options.add(new OptionAdapter.OptionItem("连载榜", false));
				options.add(new OptionAdapter.OptionItem("完结榜", true));
				optionList.setAdapter(new OptionAdapter(getActivity(), options));
				tabSelected = 3;
				break;
			default:
				return;
		}
		loadComics(tabSelected);
	}


	/**
	 * Holds the fragment's comics list by reference, so its rows are exactly what loadComics put
	 * there.
	 */
	public class ComicAdapter extends BaseAdapter {
		public Context context;
		public List<ComicItem> comics;

		public ComicAdapter (Context context, List<ComicItem> items) {
			this.context = context;
			comics = items;
		}

		@Override
		public int getCount () {
			return comics.size();
		}

		@Override
		public Object getItem (int position) {
			return comics.get(position);
		}

		@Override
		public long getItemId (int position) {
			// Every row reports id 0; ComicClickListener uses the position, not the id.
			return 0;
		}

		@Override
		public View getView (int position, View convertView, ViewGroup parent) {
			final ComicItem comic = comics.get(position);
			LayoutInflater inflater = LayoutInflater.from(context);
			final View itemView = inflater.inflate(R.layout.adapter_fragment_activity_main_rank_list_view, null);
			final ImageView coverView = (ImageView) itemView.findViewById(R.id.adapter_fragment_activity_main_rank_list_view_iv);
			ImageView rankIconView = (ImageView) itemView.findViewById(R.id.adapter_fragment_activity_main_rank_list_view_iv_rank_icon);
			TextView rankView = (TextView) itemView.findViewById(R.id.adapter_fragment_activity_main_rank_list_view_iv_tv_rank);
			TextView titleView = (TextView) itemView.findViewById(R.id.adapter_fragment_activity_main_rank_list_view_tv_name);
			TextView authorView = (TextView) itemView.findViewById(R.id.adapter_fragment_activity_main_rank_list_view_tv_author);
			TextView categoryView = (TextView) itemView.findViewById(R.id.adapter_fragment_activity_main_rank_list_view_tv_catagory);
			TextView stateView = (TextView) itemView.findViewById(R.id.adapter_fragment_activity_main_rank_list_view_tv_state);
			TextView popularityView = (TextView) itemView.findViewById(R.id.adapter_fragment_activity_main_rank_list_view_tv_popularity);
			rankView.setText(String.valueOf(comic.rank));
			titleView.setText(comic.title);
			authorView.setText(comic.author);
			categoryView.setText(comic.category);
			popularityView.setText(String.valueOf(comic.popularity));
			// Status 0 gets the serializing label and background; every other value gets the ended
			// label.
			if (comic.status == 0) {//0为连载
				stateView.setText("连载");
				stateView.setTextColor(Color.BLACK);
				stateView.setBackgroundResource(R.drawable.activity_comic_info_state_serialize);
			} else {
				stateView.setText("完结");
				stateView.setTextColor(Color.WHITE);
				stateView.setBackgroundResource(R.drawable.activity_comic_info_state_end);
			}
			// Any exception thrown while building the Glide request, such as from parsing a null
			// cover, is caught here and the row keeps an empty cover.
			try {
				// Load the cover as a bitmap and show it with rounded corners. The bitmap arrives in
				// the callback below, after getView has already returned the row.
				Glide.with(context).load(Uri.parse(comic.cover)).asBitmap()
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.priority(Priority.HIGH)
						.into(new SimpleTarget<Bitmap>() {

							@Override
							public void onResourceReady (Bitmap resource, GlideAnimation<? super Bitmap> transition) {
								// coverView belongs only to this freshly inflated row, so a late
								// bitmap cannot land on another comic's row.
								RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
								drawable.setAntiAlias(true);
								// The radius is in pixels, so the corners look smaller on denser
								// screens.
								drawable.setCornerRadius(15.0F);
								coverView.setImageDrawable(drawable);
							}
						});
			} catch (Exception e) {

			}
			// Ranks 1, 2 and 3 get red, orange and yellow icons; every other rank, including 0 or
			// negative values, gets blue. The rank comes from getInt, so unboxing it here does not
			// meet null.
			switch (comic.rank) {
				case 1:
					rankIconView.setImageResource(R.drawable.adapter_fragment_activity_main_rank_list_view_comic_rank_red);
					break;
				case 2:
					rankIconView.setImageResource(R.drawable.adapter_fragment_activity_main_rank_list_view_comic_rank_orange);
					break;
				case 3:
					rankIconView.setImageResource(R.drawable.adapter_fragment_activity_main_rank_list_view_comic_rank_yellow);
					break;
				default:
					rankIconView.setImageResource(R.drawable.adapter_fragment_activity_main_rank_list_view_comic_rank_blue);
			}
			return itemView;
		}
	}

	/**
	 * One parsed rank entry; rank holds the entry's Position. comicId and comicFrom are set after
	 * construction and are what ComicClickListener sends to the detail screen.
	 */
	public class ComicItem {
		public String cover;
		public String title;
		public String author;
		public String category;
		public Integer rank;
		public Integer status;
		public Integer popularity;
		public String comicId;
		public String comicFrom;

		public ComicItem (String cover, Integer rank, String title, String author, String category, Integer status, Integer popularity) {
			this.cover = cover;
			this.rank = rank;
			this.title = title;
			this.author = author;
			this.category = category;
			this.status = status;
			this.popularity = popularity;
		}
	}

	/**
	 * A selected item gets the highlight background and white text, and the others keep the
	 * layout's default look. Because every row is freshly inflated, an unselected row never
	 * carries over a highlight.
	 */
	public static class OptionAdapter extends BaseAdapter {
		public Context context;
		public List<OptionItem> options;

		public OptionAdapter (Context context, List<OptionItem> items) {
			this.context = context;
			options = items;
		}

		@Override
		public int getCount () {
			return options.size();
		}

		@Override
		public Object getItem (int position) {
			return options.get(position);
		}

		@Override
		public long getItemId (int position) {
			return 0;
		}

		@Override
		public View getView (int position, View convertView, ViewGroup parent) {
			final OptionItem option = options.get(position);
			LayoutInflater inflater = LayoutInflater.from(context);
			final View itemView = inflater.inflate(R.layout.adapter_fragment_rank_options, null);
			TextView optionView = (TextView) itemView.findViewById(R.id.adapter_fragment_rank_options_tv);
			if (option.selected) {
				optionView.setBackgroundResource(R.drawable.fragment_activity_main_rank_vertical_tab_layout_select_bg);
				optionView.setTextColor(Color.WHITE);
			}
			optionView.setText(option.title);
			return itemView;
		}

		public static class OptionItem {
			public boolean selected;
			public String title;

			public OptionItem (String title, boolean selected) {
				this.title = title;
				this.selected = selected;
			}
		}
	}
}
