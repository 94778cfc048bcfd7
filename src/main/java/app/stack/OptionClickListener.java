/*
 * Switches the rank tab to the tapped position via showRankTabs; a JSONException from rebuilding
 * the comic list is printed, and reported only when the Debug preference is on.
 */
package app.stack;

import android.view.View;
import android.widget.AdapterView;

import app.debug.CrashReporter;
import com.dortatro.cain.CainApplication;

import org.json.JSONException;

public class OptionClickListener implements AdapterView.OnItemClickListener {
	public final RankFragment fragment;

	public OptionClickListener (RankFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick (AdapterView<?> adapter, View view, int position, long id) {
		try {
			fragment.showRankTabs(position);
		} catch (JSONException e) {
			e.printStackTrace();
			if (CainApplication.instance.preferences.getBoolean("Debug", false)) {
				CrashReporter.report(e);
			}
		}
	}
}
