/*
 * Routes a tap on a stack row either to the comic detail screen, passing ComicId and ComicFrom, or
 * to the search screen.
 */
package app.stack;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dortatro.cain.activity.ComicInfoActivity;
import com.dortatro.cain.activity.SearchActivity;

public class HomeItemClickListener implements AdapterView.OnItemClickListener {
	public final StackFragment fragment;

	public HomeItemClickListener (StackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
		StackFragment.StackComicBean bean = fragment.comics.get(position);
		Intent intent;
		// A row whose imgUrl is null opens search with no extras instead of a detail screen.
		if (bean.imgUrl == null) {
			intent = new Intent(fragment.getActivity(), SearchActivity.class);
			fragment.startActivity(intent);
		} else {
			intent = new Intent(fragment.getActivity(), ComicInfoActivity.class);
			intent.putExtra("ComicId", bean.comicId);
			intent.putExtra("ComicFrom", bean.comicFrom);
			fragment.startActivity(intent);
		}
	}
}
