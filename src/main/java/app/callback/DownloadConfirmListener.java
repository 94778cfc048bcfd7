package app.callback;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.dortatro.cain.activity.DownloadActivity;

import app.download.DownloadUtil;
import app.http.HttpRequests;

import java.util.List;

/**
 * Starts downloading the confirmed chapters when the dialog's confirm button is pressed.
 */
public class DownloadConfirmListener implements DialogInterface.OnClickListener{
    public final DownloadClickListener clickListener;
    public final List<DownloadActivity.ComicDownloadInfo> items;
    public DownloadConfirmListener(DownloadClickListener clickListener,List<DownloadActivity.ComicDownloadInfo> items){
        this.clickListener = clickListener;
        this.items = items;
    }
    @Override
    public void onClick(DialogInterface v,int which) {//确认下载
        DownloadActivity activity = this.clickListener.activity;
        List<DownloadActivity.ComicDownloadInfo> infos = this.items;
        final DownloadCallback downloadUtilCallback = new DownloadCallback(this);
        // This is a static field, so a later confirm replaces the callback of any earlier
        // download.
        DownloadUtil.callback = downloadUtilCallback;

        Log.d("DownloadActivity", "onStart");
        activity.downloadLayout.setVisibility(View.VISIBLE);
        // While downloading, touches on the list go to ConsumeTouchListener. DownloadFinishTask
        // later puts back a pass-through listener.
        activity.listView.setOnTouchListener(new ConsumeTouchListener(downloadUtilCallback));

        //设置全局变量
        DownloadUtil.savedPath = "cain/" + infos.get(0).comicId;
        DownloadUtil.successFlags.clear();
        DownloadUtil.urls.clear();
        // One request is sent per chapter, and each app.download.DownloadCallback gets its position i in
        // infos. Each chapter holds a null place in urls until it answers: a failed chapter's false
        // flag matches it, and a listed chapter swaps it for its pages, so no batch ends early.
        for (int i = 0; i < infos.size(); i++) {
            DownloadActivity.ComicDownloadInfo info = infos.get(i);
            DownloadUtil.urls.add(null);
            HttpRequests.get("http://203.0.113.10/cain"
                            + "/chapter"
                            + "?comicid=" + info.comicId
                            + "&chapterid=" + info.chapterId
                            + "&from=" + info.comicFrom
                    , new app.download.DownloadCallback(activity, i, infos));
        }
    }
}
