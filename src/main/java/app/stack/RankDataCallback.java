package app.stack;

import android.view.View;

import com.dortatro.cain.CainApplication;

import e.b0;
import e.e_2;
import e.f_2;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Fills the four rank arrays from the server reply and switches the fragment from its loading
 * state to the list or the error text.
 */
public class RankDataCallback implements f_2 {
	public final RankFragment fragment;

	public RankDataCallback (RankFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void a (e_2 call, b0 response) {
		final String body = response.h.m();
		fragment.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run () {
				try {
					// Hidden first so the spinner goes away on every path, including a parse
					// failure below.
					fragment.loadingLayout.setVisibility(View.GONE);
					JSONObject resultJson = new JSONObject(body);
					boolean result = resultJson.getBoolean("result");
					if (result) {
						JSONObject dataJson = resultJson.getJSONObject("data");
						// All four arrays must be set before loadComics reads them. A missing key
						// throws, and the arrays set before it stay assigned.
						fragment.serializeRank = dataJson.getJSONArray("serializeRank");
						fragment.endRank = dataJson.getJSONArray("endRank");
						fragment.popularityRank = dataJson.getJSONArray("popularityRank");
						fragment.updateRank = dataJson.getJSONArray("updateRank");

						// Tabs stay disabled until the data has arrived.
						fragment.optionList.setEnabled(true);
						fragment.loadComics(0);
						fragment.comicList.setVisibility(View.VISIBLE);
					} else {
						fragment.errorText.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					fragment.errorText.setVisibility(View.VISIBLE);
					e.printStackTrace();
					if (CainApplication.instance.preferences.getBoolean("Debug", false)) {
						c.e.a.g.a(e);
					}
				}
			}
		});
	}

	@Override
	public void a (e_2 call, IOException e) {

	}
}
