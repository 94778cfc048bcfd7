/*
 * Posted by DownloadCallback to the UI thread, it shows a short toast naming the chapter that
 * failed to save.
 */
package app.callback;

import android.util.Log;
import android.widget.Toast;

public class DownloadErrorTask implements Runnable{
    public final DownloadCallback callback;
    public final int index;
    public DownloadErrorTask(DownloadCallback callback,int index){
        this.callback = callback;
        this.index = index;
    }
    @Override
    public void run(){
        Log.d("DownloadActivity", "onError");
        // index is a position in the confirmed download list, not a checkbox row, and must lie in
        // that list's range or get throws.
        Toast.makeText(
                callback.confirmListener.clickListener.activity,
                new StringBuilder()
                        .append("章节")
                        .append(callback.confirmListener.items.get(index).name)
                        .append("保存失败")
                        .toString(),
                Toast.LENGTH_SHORT
        ).show();
    }
}
