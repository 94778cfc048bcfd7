/*
 * Builds the book-town screen from a JSON description of comic sections. onCreateView shows a
 * loading layout, then either parses the JSON cached on the application object or starts an HTTP
 * request whose callback receives this fragment. parseBookTownData turns each section into a
 * ComicClassifyView holding a three-column grid of its first comics. Each view gets a
 * ClassifyCallback that opens a comic's detail screen on tap and adds the comic to the LoveComic
 * table on long press. The main layout and bottom text become visible only after a response with a
 * true result flag has been parsed.
 */
package com.dortatro.cain.fragment;

import android.support.v4.app.Fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.debug.CrashReporter;
import app.http.HttpRequests;
import app.storage.ComicDatabaseHelper;
import app.stack.BookTownCallback;
import app.reader.listener.ComicClassifyView;

import com.dortatro.cain.CainApplication;
import com.dortatro.cain.R;
import com.dortatro.cain.activity.ComicInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookTownFragment extends Fragment {
    /**
     * Set only when the cached JSON is used; the HTTP path in this class does not set it.
     */
    public JSONObject cachedInfo;
    public View rootView;
    public LinearLayout mainLayout;
    public TextView bottomText;
    public LinearLayout loadLayout;
    public ComicDatabaseHelper dbHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_book_town,null);
        mainLayout = rootView.findViewById(R.id.fragment_activity_main_book_town_main);
        bottomText = rootView.findViewById(R.id.fragment_book_town_bottom);
        loadLayout = rootView.findViewById(R.id.fragment_book_town_ll_load);
        dbHelper = CainApplication.instance.dbHelper;
        AnimationUtils.loadAnimation(getActivity(),R.anim.fragment_book_town_enter);

        // Loading state: only the loading layout shows until parseBookTownData finishes with a
        // true result flag.
        bottomText.setVisibility(View.INVISIBLE);
        mainLayout.setVisibility(View.INVISIBLE);
        loadLayout.setVisibility(View.VISIBLE);

        // A non-null cache skips the request. This class only reads the cache and never writes it.
        JSONObject cachedBookTownInfo = CainApplication.instance.bookTownInfo;
        if (cachedBookTownInfo != null){
            cachedInfo = cachedBookTownInfo;
            try {
                parseBookTownData(cachedBookTownInfo);
                // Reached whenever parsing did not throw, including when the result flag was
                // false.
                CainApplication.instance.bookTownLoaded = true;
            } catch (JSONException e) {
                e.printStackTrace();
                // The error is reported when the Debug setting is true, and shown as a load error.
                if (CainApplication.instance.preferences.getBoolean("Debug",false)) CrashReporter.report(e);
                CainApplication.instance.loadError = true;
            }
        } else {
            //查询书城界面数据
            HttpRequests.get("http://203.0.113.10/cain/book_town/more_info/init", new BookTownCallback(this));
        }

        return rootView;
    }

    /**
     * Expects an object with a boolean result and a data array of sections, each with a title and
     * its own data array of comics. Each comic needs ComicFrom, Img, Type, Popularity, Author,
     * ComicId, Catagory, Name and Status. org.json getters throw JSONException on a missing key or
     * a wrong type, which ends the whole parse. Sections already added then stay in the
     * still-hidden main layout.
     */
    public final void parseBookTownData(JSONObject response) throws JSONException {
        boolean result = response.getBoolean("result");
        if (result){
            JSONArray data = response.getJSONArray("data");
            for (int i=0;i<data.length();i++){
                JSONObject comicClass = data.getJSONObject(i);
                String classifyTitle = comicClass.getString("title");
                JSONArray childData = comicClass.getJSONArray("data");
                List<ComicBean> beans = new ArrayList<>();
                beans.clear();
                for (int j=0;j<childData.length();j++){
                    JSONObject object = childData.getJSONObject(j);
                    String comicFrom = object.getString("ComicFrom");
                    String imgUrl = object.getString("Img");
                    // The Type and Popularity values are not kept, but a comic missing either
                    // still makes the parse throw.
                    object.getString("Type");
                    object.getInt("Popularity");
                    String author = object.getString("Author");
                    String comicId = object.getString("ComicId");
                    String catagory = object.getString("Catagory");
                    String catagoryString = "暂无";
                    String name = object.getString("Name");
                    Integer status = object.getInt("Status");
                    // A category list such as "A;B;" loses its last character and becomes "A · B".
                    // A value without a semicolon shows the placeholder 暂无.
                    if (catagory.contains(";")){
                        catagoryString = catagory.substring(0,catagory.length()-1).replace(";"," · ");
                    }
                    beans.add(new ComicBean(imgUrl,name,author,comicId,comicFrom,catagoryString,status));
                }


                // One view per section, added to mainLayout in the order of the data array.
                ComicClassifyView classifyView = new ComicClassifyView(getActivity());
                classifyView.setClassifyTitle(classifyTitle);
                classifyView.setComicBeans(beans);
                classifyView.setListener(new ClassifyCallback(classifyTitle, beans));
                boolean visibility;
                // When the view's list is null, the section is logged as onError and is not added.
                if (classifyView.comicBeans != null) {
                    StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                    classifyView.recyclerView.setLayoutManager(manager);
                    //只显示前classifyCount个漫画
                    List<ComicBean> shownBeans = new ArrayList<>();
                    shownBeans.clear();
                    // Copies the first classifyCount comics, or all of a shorter section.
                    for (int k = 0; k < classifyView.classifyCount && k < classifyView.comicBeans.size(); k++) {
                        shownBeans.add(classifyView.comicBeans.get(k));
                    }
                    // ComicAdapter is an inner class of ComicClassifyView, so it is created
                    // through that view instance. It gets the shortened list while the callback
                    // keeps the full one.
                    classifyView.recyclerView.setAdapter(classifyView.new ComicAdapter(classifyView.context, shownBeans));
                    visibility = true;
                } else {
                    visibility = false;
                }
                if (visibility)mainLayout.addView(classifyView);
                Log.d("BookTownFragment", visibility ? "onSuccessful":"onError");
            }
            mainLayout.setVisibility(View.VISIBLE);
            bottomText.setVisibility(View.VISIBLE);
            loadLayout.setVisibility(View.INVISIBLE);
        }else {
            // With a false result flag, the loading layout stays visible and only a short message
            // appears.
            Toast.makeText(getActivity(),"解析数据失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The listener of one book-town section; the section's item handlers and its More link cast
     * the view's listener to this class.
     */
    public class ClassifyCallback implements ComicClassifyView.ClassifyListener {
        /**
         * Reference to the enclosing fragment. The handlers below call its methods and dbHelper
         * directly without it.
         */
        public final BookTownFragment fragment = BookTownFragment.this;
        public final String classifyTitle;
        public final List<ComicBean> beans;

        public ClassifyCallback(String classifyTitle, List<ComicBean> beans) {
            this.classifyTitle = classifyTitle;
            this.beans = beans;
        }

        @Override
        public void onItemClick(int index) {
            // Positions come from the grid, which shows a prefix of beans, so the same index finds
            // the same comic in the full list.
            String comicId = beans.get(index).comicId;
            String comicFrom = beans.get(index).comicFrom;
            Intent intent = new Intent(getActivity(),ComicInfoActivity.class);
            intent.putExtra("ComicId",comicId);
            intent.putExtra("ComicFrom",comicFrom);
            startActivity(intent);
        }
        @Override
        public void onItemLongClick(int index) {
            String comicId = beans.get(index).comicId;
            String comicFrom = beans.get(index).comicFrom;
            // The select on ComicId and ComicFrom keeps one LoveComic row per comic. A later long
            // press on a saved comic adds nothing and shows no message.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from LoveComic where ComicId = ? and ComicFrom = ?",new String[]{comicId,comicFrom});
            if (!cursor.moveToNext()){
                db.execSQL("insert into LoveComic(ComicId,ComicFrom,ComicName,ComicImg,ComicAuthor) values(?,?,?,?,?)",new String[]{comicId,comicFrom,beans.get(index).name,beans.get(index).imgUrl,beans.get(index).author});
                Toast.makeText(getActivity(),"已添加至书库",Toast.LENGTH_SHORT).show();
            }
            cursor.close();
            db.close();


        }
    }

    /**
     * Plain holder for one comic of a section. toString lists every field except status.
     */
    public static class ComicBean {
        public String imgUrl;
        public String name;
        public String author;
        public String comicId;
        public String comicFrom;
        public String catagory;
        public Integer status;
        public ComicBean(String imgUrl, String name, String author, String comicId, String comicFrom, String catagory, Integer status){
            this.imgUrl = imgUrl;
            this.name = name;
            this.author = author;
            this.comicId = comicId;
            this.comicFrom = comicFrom;
            this.catagory = catagory;
            this.status = status;
        }

        @Override
        public String toString() {
            return "ComicBean{" +
                    "ImgUrl='" + imgUrl + '\'' +
                    ", Name='" + name + '\'' +
                    ", Author='" + author + '\'' +
                    ", Id='" + comicId + '\'' +
                    ", From='" + comicFrom + '\'' +
                    ", Catagory='" + catagory + '\'' +
                    '}';
        }
    }
}
