/*
 * Holds the download batch's shared state in static fields and ends the batch once every expected
 * page has a flag.
 */
package app.download;

import android.graphics.Bitmap;

import app.callback.DownloadCallback;
import app.callback.DownloadFinishTask;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class DownloadUtil {
    public static List<Boolean> successFlags = new ArrayList<>();

    public static List<String> urls = new ArrayList<>();

    public static Callback callback;

    public static String savedPath;

    // 下载状态回调
    public interface Callback {
        void onDownload(int count);

        void onError(int index, Call call, Exception e);
    }

    // 所有图片都处理完后通知下载完成
    public static void notifyIfAllDone() {
        // Equal sizes mean every entry in urls has a flag. For example, 3 urls and flags
        // [true,false,true] end the batch. Both lists are then cleared, so the next batch counts
        // from zero.
        if (successFlags.size() == DownloadUtil.urls.size()) {
            ((DownloadCallback)DownloadUtil.callback).confirmListener.clickListener.activity.runOnUiThread(new DownloadFinishTask((DownloadCallback) callback, savedPath));
            DownloadUtil.successFlags.clear();
            DownloadUtil.urls.clear();
        }
    }

    // 保存在子线程中进行，返回时结果通常仍为空字符串
    public static String saveBitmap(String folderName, Bitmap bitmap, String fileName) {
        String[] result = new String[]{""};
        new SaveImageThread(folderName, fileName, bitmap, result).start();
        return result[0];
    }
}
