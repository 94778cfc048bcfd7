/*
 * Opens ClassifyInfoActivity with the whole category a ComicClassifyView shows when its more label
 * is clicked. The click serializes the view's comicBeans and the callback's classifyTitle into one
 * JSON string. That string goes in the "ClassifyData" extra, and the activity is started from the
 * callback's fragment.
 */
package app.reader.listener;

import android.content.Intent;
import android.view.View;

import app.debug.CrashReporter;
import com.dortatro.cain.CainApplication;
import com.dortatro.cain.activity.ClassifyInfoActivity;
import com.dortatro.cain.fragment.BookTownFragment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassifyMoreClickListener implements View.OnClickListener {
    public final ComicClassifyView classifyView;

    public ClassifyMoreClickListener(ComicClassifyView comicClassifyView) {
        classifyView = comicClassifyView;
    }

    @Override
    public void onClick(View view) {
        if (classifyView.listener != null) {
            //获取漫画列表,classifyTitle
            List<BookTownFragment.ComicBean> bookItemList = classifyView.comicBeans;
            // The cast sits outside the try, so a listener that is not a
            // BookTownFragment.ClassifyCallback throws ClassCastException from the click.
            BookTownFragment.ClassifyCallback classifyCallback = (BookTownFragment.ClassifyCallback) classifyView.listener;

            try {
                // Resulting shape: {"title": ..., "data": [{"Img", "Name", "Author", "ComicId",
                // "ComicFrom", "afterCatagory", "Status"}, ...]}, with one data item per bean in
                // list order.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", classifyCallback.classifyTitle);
                JSONArray jsonArray = new JSONArray();
                // A null comicBeans makes size() throw NullPointerException, which the catch below
                // handles, so no activity starts.
                for (int i = 0; i < bookItemList.size(); i++) {
                    JSONObject item = new JSONObject();
                    String imgUrl = bookItemList.get(i).imgUrl;
                    String name = bookItemList.get(i).name;
                    String author = bookItemList.get(i).author;
                    String comicId = bookItemList.get(i).comicId;
                    String comicFrom = bookItemList.get(i).comicFrom;
                    String catagory = bookItemList.get(i).catagory;
                    Integer status = bookItemList.get(i).status;

                    // org.json's put removes the key when the value is null, so a bean missing a
                    // field yields an item without that key.
                    item.put("Img", imgUrl);
                    item.put("Name", name);
                    item.put("Author", author);
                    item.put("ComicId", comicId);
                    item.put("ComicFrom", comicFrom);
                    item.put("afterCatagory", catagory);
                    item.put("Status", status);

                    jsonArray.put(item);
                }
                jsonObject.put("data", jsonArray);

                Intent intent = new Intent(classifyCallback.fragment.getActivity(), ClassifyInfoActivity.class);
                intent.putExtra("ClassifyData", jsonObject.toString());
                classifyCallback.fragment.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();

                // Besides the printed stack trace, the exception goes to CrashReporter.report, but
                // only when the Debug preference is true.
                if (CainApplication.instance.preferences.getBoolean("Debug", false)) {
                    CrashReporter.report(e);
                }
            }
        }
    }
}
