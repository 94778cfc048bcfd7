/*
 * Turns the search server's reply into result views on the UI thread. Each element of "data" is
 * one source, with a "from" name and its own "data" list of comics. Each source becomes a
 * SearchResultView that is appended to resultLayout, and tapping a comic opens ComicInfoActivity
 * for it. A network failure, a false result and a parse error all end the same way: the input is
 * cleared, the no-comic text is shown and the loading layout is hidden.
 */
package app.callback;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.dortatro.cain.CainApplication;
import com.dortatro.cain.activity.ComicInfoActivity;
import com.dortatro.cain.activity.SearchActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.reader.listener.SearchResultView;
import app.debug.CrashReporter;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SearchResponseCallback implements Callback {

    public final SearchActivity activity;

    public SearchResponseCallback(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A network failure leaves any existing results untouched and only switches to the
                // "no comic" state.
                activity.searchInput.setText("");
                activity.noComicText.setVisibility(View.VISIBLE);
                activity.loadLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read on the callback thread because it can be consumed only once; the final
        // string is then captured by the UI Runnable.
        final String body = response.body().string();
        Log.d("SearchActivity", body);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    if (jsonObject.getBoolean("result")) {
                        // On success, the clear-history controls, the history label and the
                        // empty-state text are hidden so only results remain.
                        activity.clearLayout.setVisibility(View.GONE);
                        activity.searchHistoryText.setVisibility(View.GONE);
                        activity.noComicText.setVisibility(View.GONE);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // comicFrom is taken once per source and copied into every bean built
                            // for that source.
                            String comicFrom = object.getString("from");
                            SearchResultView result = new SearchResultView(activity);
                            result.setComicFrom(comicFrom);
                            JSONArray comicData = object.getJSONArray("data");
                            List<SearchResultView.SearchBean> searchBeanList = new ArrayList<>();
                            searchBeanList.clear();
                            for (int j = 0; j < comicData.length(); j++) {
                                JSONObject data = comicData.getJSONObject(j);
                                String comicId = data.getString("comicId");
                                String comicName = data.getString("comicName");
                                String comicImg = data.getString("comicImg");
                                SearchResultView.SearchBean searchBean = new SearchResultView.SearchBean(comicId, comicName, comicFrom, comicImg);
                                searchBeanList.add(searchBean);
                            }
                            //如果一个都没有，那么就隐藏掉当前的View
                            if (searchBeanList.isEmpty()) {
                                // A source with zero comics still gets a view, added but set to
                                // GONE. For example, an empty "data" for one source leaves an
                                // invisible entry in resultLayout.
                                result.setVisibility(View.GONE);
                            }
                            result.setSearchBeanList(searchBeanList);
                            result.setListener(new SearchResultView.SearchResultListener() {
                                @Override
                                public void onItemClick(SearchResultView.SearchBean searchBean) {
                                    Intent intent = new Intent(activity, ComicInfoActivity.class);
                                    intent.putExtra("ComicId", searchBean.ComicId);
                                    intent.putExtra("ComicName", searchBean.ComicName);
                                    intent.putExtra("ComicImg", searchBean.ImgUrl);
                                    intent.putExtra("ComicFrom", searchBean.ComicFrom);
                                    activity.startActivity(intent);
                                }
                            });
                            // Views are only appended here; this callback never removes views from
                            // earlier searches in resultLayout.
                            activity.resultLayout.addView(result);
                        }
                        activity.searchInput.setText("");
                        activity.loadLayout.setVisibility(View.GONE);
                        // The scroll view becomes visible only after every source has been added,
                        // together with hiding the loading layout.
                        activity.scrollView.setVisibility(View.VISIBLE);
                    } else {
                        activity.searchInput.setText("");
                        activity.noComicText.setVisibility(View.VISIBLE);
                        activity.loadLayout.setVisibility(View.GONE);
                    }
                } catch (Exception exception) {
                    // Because views are added source by source, an exception partway through can
                    // leave some sources' views already in resultLayout while the "no comic" text
                    // is shown.
                    activity.searchInput.setText("");
                    activity.noComicText.setVisibility(View.VISIBLE);
                    activity.loadLayout.setVisibility(View.GONE);
                    exception.printStackTrace();
                    if (CainApplication.instance.preferences.getBoolean("Debug", false)) {
                        CrashReporter.report(exception);
                    }
                }
            }
        });
    }

}
