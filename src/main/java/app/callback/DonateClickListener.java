/*
 * Opens the donation page in whatever app handles the link, by firing an implicit ACTION_VIEW
 * intent through the stored activity; one instance can serve any number of buttons.
 */
package app.callback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the donation page: the supporter rank's donate button and the settings list's donation row.
 */
public class DonateClickListener implements View.OnClickListener {

    public final Activity activity;

    public DonateClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Hands the link to whichever app handles ACTION_VIEW for it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri url = Uri.parse("https://donate.example/a/sponsor");
        intent.setData(url);
        // Started from an activity context, so no new-task flag is needed; if no installed app can
        // view the link, startActivity throws ActivityNotFoundException, which is not caught here.
        activity.startActivity(intent);
    }
}
