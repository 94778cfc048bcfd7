package app.callback;

import com.dortatro.cain.activity.ReadHistoryActivity;

/**
 * Holds the ReadHistoryActivity it was created for; no methods are declared here.
 */
public class ReadHistoryListener implements ReadHistoryActivity.HistoryClickListener{
    public final ReadHistoryActivity activity;
    public ReadHistoryListener(ReadHistoryActivity activity){
        this.activity = activity;
    }
}
