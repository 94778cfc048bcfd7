/*
 * Handles the download button: without both storage permissions it shows a dialog whose button
 * asks for activity.permissions, and with them it collects the checked chapters and asks for
 * confirmation. The checked rows become ComicDownloadInfo objects, their titles are joined one per
 * line into the dialog message, and the confirm button hands the list to DownloadConfirmListener,
 * which starts the requests. An empty selection stops with a toast before any dialog appears.
 */
package app.callback;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dortatro.cain.R;
import com.dortatro.cain.activity.DownloadActivity;

import java.util.ArrayList;
import java.util.List;

public class DownloadClickListener implements View.OnClickListener{
    public final DownloadActivity activity;
    public DownloadClickListener(DownloadActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v){
        // Either missing permission leads to the request dialog; downloading goes ahead only with
        // both read and write access.
        if(ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED  //需要获取授权
                || ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.d("DownloadActivity", "未拥有权限");
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            View view = LayoutInflater.from(activity).inflate(  //获取要弹出的布局
                    R.layout.dialog_activity_download_request_permission,
                    null);
            Button button = (Button) view.findViewById(R.id.dialog_activity_download_button);
            button.setOnClickListener(new View.OnClickListener() { //绑定提交按钮监听器
                @Override
                public void onClick(View v) {
                    // Request code 1 identifies this request when the activity receives the
                    // permission result.
                    ActivityCompat.requestPermissions(activity,activity.permissions,1);
                    dialog.dismiss();
                }
            });
            dialog.setView(view);
            dialog.show();
        }else {
            Log.d("DownloadActivity", "确认下载");
            List<DownloadActivity.ComicDownloadInfo> infos = new ArrayList<>(); //下载列表
            infos.clear();
            //创建下载列表
            for(int position = 0;position<activity.checkItems.size();position++){
                // Only checked rows are kept, and each keeps its row position in checkItems as
                // index; for example, rows 0 and 2 checked give two infos with indexes 0 and 2, at
                // list positions 0 and 1.
                if(activity.checkItems.get(position).checked){
                    DownloadActivity.CheckBoxAdapter.CheckBoxItem checkBoxItem =
                            activity.checkItems.get(position);
                    infos.add(activity.new ComicDownloadInfo(//创建对象
                            checkBoxItem.title,
                            position,
                            checkBoxItem.comicId,
                            checkBoxItem.chapterId,
                            checkBoxItem.comicFrom));
                }
            }
            Log.d("DownloadActivity","下载列表");
            for(int i=0;i<infos.size();i++){
                Log.d("DownloadActivity","标题："+infos.get(i).name+"，索引："+infos.get(i).index);
            }
            // Returning here shows no dialog, so DownloadConfirmListener never receives an empty
            // list and its read of the first item's comic id stays in range.
            if(infos.isEmpty()){
                Toast.makeText(activity,
                        "下载列表为空",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            //生成信息文本
            StringBuilder infoBuilder = new StringBuilder();
            for(int i = 0;i<infos.size();i++){
                infoBuilder.append(infos.get(i).name+"\n");
            }

            //下载列表对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("下载列表");
            builder.setMessage(infoBuilder.toString());

            //设置按钮
            builder.setNegativeButton("确认下载",
                    new DownloadConfirmListener(this,infos)
            );
            // The confirm action sits on the negative button; its DownloadConfirmListener keeps
            // this listener, to reach the activity, and the list, to build the requests.
            builder.create().show();
            Log.d("DownloadActivity","已获取读写权限");
        }
    }
}
