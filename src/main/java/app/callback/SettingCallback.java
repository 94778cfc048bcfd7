/*
 * Holds the SettingActivity that this object serves as the setting item listener.
 */
package app.callback;

import com.dortatro.cain.activity.SettingActivity;

public class SettingCallback implements SettingActivity.SettingItemListener {

    public final SettingActivity activity;

    public SettingCallback(SettingActivity activity) {
        this.activity = activity;
    }
}
