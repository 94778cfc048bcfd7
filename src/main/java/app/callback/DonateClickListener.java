package app.callback;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dortatro.cain.activity.AFDianActivity;

/**
 * Opens the donation page, as the settings list's donation row does.
 */
public class DonateClickListener implements View.OnClickListener {

    public final AFDianActivity activity;

    public DonateClickListener(AFDianActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Hands the link to whichever app handles ACTION_VIEW for it.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("https://donate.example/a/sponsor");
        intent.setData(content_url);
        activity.startActivity(intent);
    }
}
