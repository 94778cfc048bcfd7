/*
 * Handles the rank response on the UI thread: when the result flag is true, it stores the four
 * rank arrays from data on the fragment, enables the tabs and shows the first tab's comics; a
 * false flag or any exception shows the error text instead.
 */
package app.stack;

import android.view.View;

import app.debug.CrashReporter;
import com.dortatro.cain.CainApplication;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

public class RankDataCallback implements Callback {
	public final RankFragment fragment;

	public RankDataCallback (RankFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse (Call call, Response response) throws IOException {
		final String body = response.body().string();
		fragment.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run () {
				try {
					// The spinner is hidden before parsing, so it goes away on success, on a false
					// result and on an exception alike.
					fragment.loadingLayout.setVisibility(View.GONE);
					JSONObject resultJson = new JSONObject(body);
					boolean result = resultJson.getBoolean("result");
					if (result) {
						JSONObject dataJson = resultJson.getJSONObject("data");
						fragment.serializeRank = dataJson.getJSONArray("serializeRank");
						fragment.endRank = dataJson.getJSONArray("endRank");
						fragment.popularityRank = dataJson.getJSONArray("popularityRank");
						fragment.updateRank = dataJson.getJSONArray("updateRank");

						// The tabs were disabled in initViews and become tappable only after all
						// four arrays are stored.
						fragment.optionList.setEnabled(true);
						// Type 0 is the popularity rank, matching tab 0, which initViews already
						// marked as selected.
						fragment.loadComics(0);
						fragment.comicList.setVisibility(View.VISIBLE);
					} else {
						fragment.errorText.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					fragment.errorText.setVisibility(View.VISIBLE);
					e.printStackTrace();
					if (CainApplication.instance.preferences.getBoolean("Debug", false)) {
						CrashReporter.report(e);
					}
				}
			}
		});
	}

	@Override
	public void onFailure (Call call, IOException e) {

	}
}
