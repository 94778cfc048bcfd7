package app.stack;

import android.widget.Toast;

import app.debug.CrashReporter;
import com.dortatro.cain.CainApplication;
import com.dortatro.cain.fragment.BookTownFragment;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Handles the book-town response. Raw body is read on the calling thread; parsing and all UI and
 * application-state changes run on the UI thread, and only while the fragment is attached.
 */
public class BookTownCallback implements Callback {
	public final BookTownFragment fragment;

	public BookTownCallback (BookTownFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse (Call call, Response response) throws IOException {
		final String body = response.body().string();
		// A fragment left before the answer arrived has no activity: the answer is dropped.
		if (fragment.getActivity() == null) return;
		fragment.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run () {
				if (fragment.getActivity() == null) return;
				try {
					fragment.cachedInfo = new JSONObject(body);
					CainApplication.instance.bookTownInfo = fragment.cachedInfo;
					// bookTownInfo is assigned before parsing, so if parseBookTownData throws, it
					// already holds the new object while loadError is set.
					fragment.parseBookTownData(fragment.cachedInfo);
					CainApplication.instance.bookTownLoaded = true;
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(fragment.getActivity(), "解析数据失败", Toast.LENGTH_SHORT).show();
					// The extra error report only runs when the "Debug" preference is on.
					if (CainApplication.instance.preferences.getBoolean("Debug", false)) {
						CrashReporter.report(e);
					}
					CainApplication.instance.loadError = true;
				}
			}
		});
	}

	@Override
	public void onFailure (Call call, IOException e) {
		if (fragment.getActivity() == null) return;
		fragment.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run () {
				if (fragment.getActivity() == null) return;
				CainApplication.instance.loadError = true;
				Toast.makeText(fragment.getActivity(), "连接服务器失败，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
