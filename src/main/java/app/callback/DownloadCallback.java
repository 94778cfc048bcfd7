/*
 * Bridges DownloadUtil progress and error events to the download screen: each event becomes a
 * Runnable posted to the activity's UI thread, since both tasks change views or show toasts.
 * DownloadConfirmListener installs a new one as DownloadUtil.callback for each confirmed batch.
 */
package app.callback;

import android.util.Log;

import app.download.DownloadUtil;

import okhttp3.Call;

public class DownloadCallback implements DownloadUtil.Callback{
    public final DownloadConfirmListener confirmListener;
    public DownloadCallback(DownloadConfirmListener confirmListener){
        this.confirmListener = confirmListener;
    }
    @Override
    public void onDownload(final int count) {
        Log.d("DownloadActivity", "onDownload");
        confirmListener.clickListener.activity.runOnUiThread(new DownloadProgressTask(this,count));
    }
    @Override
    public void onError(int index, final Call call, Exception e) {
        confirmListener.clickListener.activity.runOnUiThread(new DownloadErrorTask(this,index));
    }
}
