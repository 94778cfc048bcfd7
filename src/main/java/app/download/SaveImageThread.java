package app.download;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import app.callback.DownloadCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes one bitmap as a quality-100 JPEG to <external storage>/<folderName>/<fileName>.jpg off
 * the caller's thread, then records one finished flag.
 */
public final class SaveImageThread extends Thread {
    public final String folderName;

    public final String fileName;

    public final Bitmap bitmap;

    public final String[] resultHolder;

    @Override
    public void run() {
        File folder = new File(Environment.getExternalStorageDirectory(),  folderName);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String imageName = fileName + ".jpg";
        File imageFile = new File(folder,  imageName);

        try {
            try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
            }
            DownloadUtil.callback.onDownload(DownloadUtil.successFlags.size() + 1);
        } catch (FileNotFoundException e) {
            DownloadUtil.callback.onError(0, null, e);
        } catch (IOException e) {
            DownloadUtil.callback.onError(0, null, e);
            resultHolder[0] = "未知错误";
        }
        // A true flag is added even after an exception, so successFlags counts finished pages, not
        // successful ones. It is added on the UI thread, as every other flag is, so that saves
        // finishing at once lose no flag and end the batch once.
        ((DownloadCallback) DownloadUtil.callback).confirmListener.clickListener.activity.runOnUiThread(new Runnable() {
            public void run() {
                DownloadUtil.successFlags.add(true);
                Log.d("DownloadUtil", DownloadUtil.successFlags.size() + "|" + DownloadUtil.urls.size());
                DownloadUtil.notifyIfAllDone();
            }
        });
        // Written after saveBitmap has already returned, so only code holding the array sees it.
        resultHolder[0] = folder.getAbsolutePath();
    }

    public SaveImageThread(String folderName, String fileName, Bitmap bitmap, String[] resultHolder) {
        this.folderName = folderName;
        this.fileName = fileName;
        this.bitmap = bitmap;
        this.resultHolder = resultHolder;
    }
}
