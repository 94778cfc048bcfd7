/*
 * Shows the app's update history in a list under a toolbar with an up button. onCreate builds the
 * screen, empties updateLogs and starts an HTTP GET whose callback receives this activity.
 * UpdateAdapter turns a list of UpdateLog entries into rows that show version, time and content.
 * UpdateLog holds the three strings of one entry.
 */
package com.dortatro.cain.activity;

import android.support.v7.app.AppCompatActivity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.UpdateCallback;
import app.http.HttpRequests;

import com.dortatro.cain.R;

import java.util.ArrayList;
import java.util.List;

public class UpdateActivity extends AppCompatActivity {
    /**
     * Public, so any code holding the activity can reach it, including the callback given to the
     * request. It is emptied in onCreate before the request starts.
     */
    public List<UpdateLog> updateLogs = new ArrayList<UpdateLog>();
    public ListView listView;
    public Toolbar toolbar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        getWindow().setStatusBarColor(getColor(R.color.defaultColor));
        listView = findViewById(R.id.activity_update_list_view);
        toolbar = findViewById(R.id.activity_update_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        updateLogs.clear();
        // UpdateCallback receives this activity and handles the response. Nothing here waits for
        // it, so onCreate returns while the list is still empty.
        HttpRequests.get("http://203.0.113.10/cain/update/log", new UpdateCallback(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and closes the screen. Every item,
        // handled or not, still returns the superclass's result.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public class UpdateAdapter extends BaseAdapter{
        public Context context;
        public List<UpdateLog> updateLogs;

        public UpdateAdapter(Context context, List<UpdateLog> updateLogs){
            this.context = context;
            this.updateLogs = updateLogs;
        }
        @Override
        public int getCount() {
            // The row count follows the list passed to the constructor, not the activity field of
            // the same name.
            return updateLogs.size();
        }

        @Override
        public Object getItem(int i) {
            return updateLogs.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View updateView = LayoutInflater.from(context).inflate(R.layout.adapter_activity_update,null);
            TextView version = updateView.findViewById(R.id.adapter_activity_update_text_view_version);
            TextView nowVersion = updateView.findViewById(R.id.adapter_activity_update_text_view_now_version);
            TextView time = updateView.findViewById(R.id.adapter_activity_update_text_view_time);
            TextView content = updateView.findViewById(R.id.adapter_activity_update_text_view_content);
            version.setText(updateLogs.get(i).version);
            time.setText(updateLogs.get(i).updateTime);
            // Only the entry whose version is exactly "1.7" shows the current-version label. A null
            // version throws here.
            nowVersion.setVisibility(updateLogs.get(i).version.equals("1.7")?View.VISIBLE:View.GONE);
            // The content carries line breaks as the two characters backslash and n. For example,
            // the text a\nb written literally becomes a on one line and b on the next. A null
            // content throws here.
            content.setText(updateLogs.get(i).updateContent.replace("\\n","\n"));
            return updateView;
        }
    }

    /**
     * One update entry as three strings. toString prints all three under the UpdateLogBean label.
     */
    public class UpdateLog {
        public String version;
        public String updateTime;
        public String updateContent;

        public UpdateLog(String version, String updateTime, String updateContent){
            this.version = version;
            this.updateTime = updateTime;
            this.updateContent = updateContent;
        }

        @Override
        public String toString() {
            return "UpdateLogBean{" +
                    "Version='" + version + '\'' +
                    ", UpdateTime='" + updateTime + '\'' +
                    ", UpdateContent='" + updateContent + '\'' +
                    '}';
        }
    }

}
