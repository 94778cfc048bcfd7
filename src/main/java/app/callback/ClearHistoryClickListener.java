/*
 * Shows a custom confirmation dialog for wiping search history. The exit button only dismisses it.
 * The clear button deletes every HistorySearch row, empties the in-memory list, reloads the
 * history view and then dismisses.
 */
package app.callback;

import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortatro.cain.R;
import com.dortatro.cain.activity.SearchActivity;

public class ClearHistoryClickListener implements View.OnClickListener {

    public final SearchActivity activity;

    public ClearHistoryClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The dialog is final so the two inner button listeners can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // The layout is inflated with a null root because setView places it inside the dialog
        // later.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_activity_clear_history, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_activity_clear_history_title);
        Button exit = (Button) view.findViewById(R.id.dialog_activity_clear_history_button_exit);
        Button clear = (Button) view.findViewById(R.id.dialog_activity_clear_history_button_clear);
        //标题
        title.setText("\u6e05\u7a7a\u641c\u7d22\u5386\u53f2");
        //退出按钮
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: database rows go first, then the in-memory list, then
                // loadSearchHistory. This way the reload sees both sources empty.
                SQLiteDatabase database = activity.dbHelper.getWritableDatabase();
                database.execSQL("delete from HistorySearch");
                // The database is opened and closed within this click, so no connection is kept by
                // the listener.
                database.close();
                activity.searchHistory.clear();
                activity.loadSearchHistory();
                dialog.dismiss();
            }
        });
        //设置对话框的自定义视图
        dialog.setView(view);
        dialog.show();
    }
}
