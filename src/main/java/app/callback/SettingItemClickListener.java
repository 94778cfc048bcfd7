/*
 * Handles taps on the settings list by row position. Row 0 clears Glide's caches, and rows 1, 2, 5
 * and 7 open dialogs that write an int preference through the activity's editor. Rows 8 to 10 open
 * the about page, open the update page, or run the donate action. Each dialog commits its value,
 * logs what prefs now returns and calls loadItems so the list shows the new value. Positions with
 * no case, such as 3, 4 and 6, do nothing here.
 */
package app.callback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import com.dortatro.cain.activity.AboutActivity;
import com.dortatro.cain.activity.SettingActivity;
import com.dortatro.cain.activity.UpdateActivity;

/**
 * 列表点击监听器
 */
public class SettingItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Settings page whose prefs, prefsEditor, loadLayout, toolbar and loadItems this listener
     * uses.
     */
    public final SettingActivity activity;

    public SettingItemClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    // 列表被点击时调用
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 通过builder创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A one-slot array, so the anonymous dialog listeners can change the chosen value, which a
        // captured local int would not allow; cases 2, 5 and 7 each set it before showing their
        // dialog.
        int[] index = new int[1];
        switch (position) {
            case 0:
                // 显示加载通知
                activity.loadLayout.setVisibility(View.VISIBLE);
                // Glide缓存清理：在主线程清理内存缓存
                Glide.get(activity).clearMemory();
                // The thread ends by posting back to the UI thread, because loadLayout, the
                // snackbar and loadItems all touch views.
                new Thread() {
                    @Override
                    public void run() {
                        // 在后台线程清理磁盘缓存
                        // clearDiskCache throws unless it runs on a background thread.
                        Glide.get(activity).clearDiskCache();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.loadLayout.setVisibility(View.GONE);
                                Snackbar.make(activity.toolbar, "清理成功", Snackbar.LENGTH_SHORT).show();
                                activity.loadItems();
                            }
                        });
                    }
                }.start();
                break;
            case 1:
                /** 弹出选项列表对话框 **/
                builder = new AlertDialog.Builder(activity);
                //设置标题
                builder.setTitle("阅读方向");
                //指定列表的显示数据
                final String[] items = {"往左翻页", "往右翻页", "竖向阅读"};
                //设置适配器，列表适配器
                builder.setAdapter(new ArrayAdapter<>(activity,
                        android.R.layout.simple_list_item_1, items), new DialogInterface.OnClickListener() {
                    // which is the tapped row: rows 0, 1 and 2 store scroll_mode 1, 2 and 3.
                    // ChapterClickListener sends modes 1 and 2 to the horizontal reader and any
                    // other mode to the vertical one.
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                activity.prefsEditor.putInt("scroll_mode", 1);
                                // commit writes synchronously, so the getInt in the log line right
                                // after it already returns the new value.
                                activity.prefsEditor.commit();
                                Toast.makeText(activity, "设置成功", Toast.LENGTH_SHORT).show();
                                Log.d("SettingActivity", "scroll_mode：" + activity.prefs.getInt("scroll_mode", 1));
                                activity.loadItems();
                                break;
                            case 1:
                                activity.prefsEditor.putInt("scroll_mode", 2);
                                activity.prefsEditor.commit();
                                Toast.makeText(activity, "设置成功", Toast.LENGTH_SHORT).show();
                                Log.d("SettingActivity", "scroll_mode：" + activity.prefs.getInt("scroll_mode", 1));
                                activity.loadItems();
                                break;
                            case 2:
                                activity.prefsEditor.putInt("scroll_mode", 3);
                                activity.prefsEditor.commit();
                                Toast.makeText(activity, "设置成功", Toast.LENGTH_SHORT).show();
                                Log.d("SettingActivity", "scroll_mode：" + activity.prefs.getInt("scroll_mode", 1));
                                activity.loadItems();
                                break;
                        }
                    }
                });
                // Tapping an item in a setAdapter dialog closes the dialog, so this dialog needs
                // no confirm button.
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case 2:
                //设置对话框要显示的一些属性
                //设置对话框标题
                builder.setTitle("切换章节灵敏度");
                final String[] sensitivities = {"高", "低"};
                // 未重新选择时保留当前值
                index[0] = activity.prefs.getInt("SwitchingSensitivity", 0);
                // The stored value is used directly as the checked row: 0 is "高" and 1 is "低".
                builder.setSingleChoiceItems(sensitivities, activity.prefs.getInt("SwitchingSensitivity", 0),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A tap only records the row; nothing is saved until the confirm
                                // button is pressed.
                                index[0] = which;
                            }
                        });
                //添加确定按钮
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the dialog with Back or a tap outside writes nothing, since only
                        // this button commits.
                        activity.prefsEditor.putInt("SwitchingSensitivity", index[0]);
                        activity.prefsEditor.commit();
                        Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
                        Log.d("SettingActivity", "SwitchingSensitivity：" + activity.prefs.getInt("SwitchingSensitivity", 0));
                        activity.loadItems();
                    }
                });
                builder.show();//把对话框显示出来
                break;
            case 5:
                //设置对话框要显示的一些属性
                //设置对话框标题
                builder.setTitle("图片预加载");
                final String[] offsets = {"1张", "2张", "3张", "4张", "5张"};
                // 未重新选择时保留当前值
                index[0] = activity.prefs.getInt("ViewPagerOffset", 3);
                // Stored values run from 1 to 5 and rows from 0 to 4, so the checked row is the
                // value minus one; the default of 3 checks row 2, "3张".
                builder.setSingleChoiceItems(offsets, activity.prefs.getInt("ViewPagerOffset",3) - 1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The +1 undoes the -1 above, so the saved value matches the
                                // label; row 4 stores 5.
                                index[0] = which + 1;
                            }
                        });
                //添加确定按钮
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ChapterClickListener reads this key at click time with the same default
                        // of 3 and passes it on to the reader.
                        activity.prefsEditor.putInt("ViewPagerOffset", index[0]);
                        activity.prefsEditor.commit();
                        Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
                        Log.d("SettingActivity", "ViewPagerOffset：" + activity.prefs.getInt("ViewPagerOffset", 3));
                        activity.loadItems();
                    }
                });
                builder.show();//把对话框显示出来
                break;
            case 7:
                //设置对话框要显示的一些属性
                //设置对话框标题
                builder.setTitle("翻页间隔");
                final String[] seconds = {"1秒", "2秒", "3秒", "4秒", "5秒", "6秒", "7秒", "8秒", "9秒", "10秒"};

                // 未重新选择时保留当前值
                index[0] = activity.prefs.getInt("autoTurnPageMilliSecond", 5);
                // Same scheme as the preload dialog: values 1 to 10 match the labels in seconds,
                // and the default of 5 checks row 4, "5秒".
                builder.setSingleChoiceItems(seconds, activity.prefs.getInt("autoTurnPageMilliSecond", 5) - 1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                index[0] = which + 1;
                            }
                        });
                //添加确定按钮
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The number saved is the count of seconds in the label; for example, row
                        // 2 stores 3.
                        activity.prefsEditor.putInt("autoTurnPageMilliSecond", index[0]);
                        activity.prefsEditor.commit();
                        Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
                        Log.d("SettingActivity", "autoTurnPageMilliSecond：" + activity.prefs.getInt("autoTurnPageMilliSecond", 5));
                        activity.loadItems();
                    }
                });
                builder.show();//把对话框显示出来
                break;
            case 8:
                activity.startActivity(new Intent(activity, AboutActivity.class));
                break;
            case 9:
                activity.startActivity(new Intent(activity, UpdateActivity.class));
                break;
            case 10:
                // Donation is handed to DonateClickListener, which is called with the tapped row's
                // view.
                new DonateClickListener(activity).onClick(view);
                break;
        }
    }
}
