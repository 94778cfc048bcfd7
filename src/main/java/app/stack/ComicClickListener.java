/*
 * Opens the comic detail screen for a tapped rank row, passing the ComicId and ComicFrom of the
 * entry at the same position in the fragment's comics list.
 */
package app.stack;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dortatro.cain.activity.ComicInfoActivity;

public class ComicClickListener implements AdapterView.OnItemClickListener {
	public final RankFragment fragment;

	public ComicClickListener (RankFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick (AdapterView<?> adapter, View view, int position, long id) {
		Intent mainToComicInfo = new Intent(fragment.getActivity(), ComicInfoActivity.class);
		// Position indexes fragment.comics directly, which works because the comic list's adapter
		// wraps that same list.
		mainToComicInfo.putExtra("ComicId", fragment.comics.get(position).comicId);
		mainToComicInfo.putExtra("ComicFrom", fragment.comics.get(position).comicFrom);
		fragment.startActivity(mainToComicInfo);
	}
}
