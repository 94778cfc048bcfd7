/*
 * Fills the home screen's recommendation banner from the server's reply. The body is read in the
 * callback and parsed on the UI thread; a true result stores the whole JSON in app.initJson, loads
 * the image with Glide, sets title and subtitle, and binds a click by Type. Type 1 opens
 * ComicInfoActivity with ids parsed from ClickValue, Type 2 opens ClickValue as a web link, and
 * any other type binds no click. A false result sets neither flag.
 */
package app.callback;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.dortatro.cain.activity.ComicInfoActivity;
import com.dortatro.cain.activity.MainActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Handles the recommendation response for MainActivity. It sets loadError on a network or
 * parse failure and recommendLoaded on a true result.
 */
public class RecommendCallback implements Callback{
    public final MainActivity activity;
    public RecommendCallback(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public void onFailure(Call call,IOException e){ //网络请求失败
        // The flag is set directly in the callback, without posting to the UI thread.
        activity.app.loadError = true; //标志为无推荐内容
    }
    @Override
    public void onResponse(Call call, Response response) throws IOException{
        // The body is read before posting, so only parsing and view updates run on the UI thread.
        final String body = response.body().string();
        Log.d("MainActivity",body);
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try {
                    final JSONObject json = new JSONObject(body); //返回内容转JSONObject
                    if (json.getBoolean("result")) { //请求成功
                        activity.app.recommendLoaded = true; //标志为有推荐内容
                        // The flag and JSON are stored before the fields are read. If a key below
                        // is missing, recommendLoaded stays true while the catch also sets
                        // loadError.
                        activity.app.initJson = json;
                        // All five fields are read before any view changes, so a missing key
                        // leaves image, title, subtitle and click untouched.
                        JSONObject recommend = json.getJSONObject("recommend"); //推荐内容
                        final Integer type = recommend.getInt("Type"); //推荐类型
                        final String clickValue = recommend.getString("ClickValue"); //事件属性
                        final String message = recommend.getString("Message"); //推荐子标题
                        final String title = recommend.getString("Title"); //推荐标题
                        final String imgUrl = recommend.getString("ImgUrl"); //推荐图片
                        // Any exception from Glide is swallowed so the text and click still get
                        // bound.
                        try {
                            // SOURCE keeps the downloaded original in the disk cache, and HIGH
                            // priority puts this load ahead of others.
                            Glide.with(activity)
                                    .load(Uri.parse(imgUrl))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .priority(Priority.HIGH) //优先加载
                                    .into(activity.recommendImageView);
                        } catch (Exception ignored) {
                        }

                        //设置视图文本
                        activity.recommendTitleView.setText(title);
                        activity.recommendSubtitleView.setText(message);

                        //绑定事件
                        switch (type) {
                            // The Integer type is unboxed for the switch; codes other than 1 and 2
                            // match no case and leave the image without a click listener.
                            case 1: //漫画信息
                                activity.recommendImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // ClickValue is parsed only on click, so bad JSON or a
                                            // missing ComicId or ComicFrom just logs a stack trace
                                            // and opens nothing.
                                            JSONObject jsonObject = new JSONObject(clickValue); //解析事件属性
                                            Intent intent = new Intent(activity, ComicInfoActivity.class);
                                            intent.putExtra("ComicId", jsonObject.getString("ComicId"));
                                            intent.putExtra("ComicFrom", jsonObject.getString("ComicFrom"));
                                            activity.startActivity(intent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                break;
                            case 2: //超链接
                                activity.recommendImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Uri link = Uri.parse(clickValue);
                                        String scheme = link.getScheme();
                                        // Only http and https links are opened; a value with no
                                        // scheme gives null from getScheme and is ignored, as are
                                        // other schemes.
                                        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                                            return;
                                        }
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        // BROWSABLE limits the match to activities that may be
                                        // opened from a link.
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                        intent.setData(link);
                                        activity.startActivity(intent);
                                    }
                                });
                                break;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Any exception in parsing or binding lands here, so one bad reply marks the
                    // banner as not loaded without crashing.
                    activity.app.loadError = true; //标志为无推荐内容
                }
            }
        });
    }
}
