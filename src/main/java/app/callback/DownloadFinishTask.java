/*
 * Undoes the download mode that DownloadConfirmListener set: it hands list touches back to the
 * check boxes, hides the progress layout and shows a long Snackbar with the saved path. The
 * Snackbar action resolves fileName under external storage and, if it exists, opens it with an
 * ACTION_VIEW intent so an installed viewer can handle it.
 */
package app.callback;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.design.widget.SnackbarContentLayout;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dortatro.cain.CainApplication;

import app.debug.CrashReporter;

import java.io.File;

public class DownloadFinishTask implements Runnable{
    public final DownloadCallback callback;
    public final String fileName;
    public DownloadFinishTask(DownloadCallback callback,String fileName){
        this.callback = callback;
        this.fileName = fileName;
    }
    @Override
    public void run() {
        Log.d("DownloadActivity", "onFinish");
        // Replaces the ConsumeTouchListener that DownloadConfirmListener installed at the start of
        // the batch, so rows can be toggled again.
        callback.confirmListener.clickListener.activity.listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                e.getAction();
                return false;//不拦截事件，允许点击复选框
            }
        });
        callback.confirmListener.clickListener.activity.downloadLayout.setVisibility(View.GONE);

        //弹出Snackbar提示用户
        Snackbar snackbar = Snackbar.make(
                callback.confirmListener.clickListener.activity.toolbar,
                new StringBuilder()
                        .append("图片已保存至 ")
                        .append(fileName)
                        .toString(),
                Snackbar.LENGTH_LONG);

        //设置Snackbar按钮
        snackbar.setAction(
                "点击查看",

                //Snackbar的点击事件
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v)
                    {
                        //查找文件
                        File file = new File(Environment.getExternalStorageDirectory(), fileName);
                        if (!file.exists())
                        {
                            Toast.makeText(
                                    callback.confirmListener.clickListener.activity,
                                    "文件路径不存在",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        //生成Intent
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        //设置uri和类型
                        Uri uri;
                        // From Android 7.0 passing a file URI to another app is rejected, so a
                        // FileProvider content URI under this authority is used; older versions
                        // take the plain file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {
                            uri = FileProvider.getUriForFile(
                                    callback.confirmListener.clickListener.activity,
                                    "com.example.cain.FileProvider",
                                    file);
                            // The viewer may read a content URI only with this grant.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        else
                        {
                            uri = Uri.fromFile(file);
                        }
                        // The wildcard type leaves the choice of app to the system for any kind of
                        // file.
                        intent.setDataAndType(uri, "*/*");

                        //打开查看页面
                        try
                        {
                            // If no app accepts the intent, startActivity throws and the catch
                            // shows a toast and, with the Debug preference set, reports the
                            // exception.
                            callback.confirmListener.clickListener.activity.startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Toast.makeText(
                                    callback.confirmListener.clickListener.activity,
                                    "未知错误",
                                    Toast.LENGTH_SHORT).show();
                            if(CainApplication.instance.preferences.getBoolean("Debug",false))
                                CrashReporter.report(e);
                        }
                    }
                }
        );

        //设置按钮文本颜色
        ((SnackbarContentLayout) ((ViewGroup) snackbar.getView()).getChildAt(0))
                .getActionView()
                .setTextColor(Color.GREEN);
        // Shown only after the action and its green text, reached through the view's first child
        // cast to SnackbarContentLayout, are set.
        snackbar.show(); //显示
    }
}
