/*
 * Keeps a reference to the DownloadActivity for the check-change callbacks of its CheckBoxAdapter.
 */
package app.callback;

import com.dortatro.cain.activity.DownloadActivity;

public class DownloadItemListener implements DownloadActivity.CheckBoxAdapter.OnCheckChangeListener{
    public final DownloadActivity activity;
    public DownloadItemListener(DownloadActivity activity){
        this.activity = activity;
    }
}
