/*
 * Shows the failure screen that the home screen opens when the application reports a load error,
 * with a status bar colour chosen by night mode, a fixed message and an exit button.
 */
package com.dortatro.cain.activity;

import android.support.v7.app.AppCompatActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dortatro.cain.CainApplication;
import com.dortatro.cain.R;

public class LoadErrorActivity extends AppCompatActivity {

    public Button exitButton;
    public TextView versionView;
    /**
     * Read when the activity object is built, so CainApplication.instance must already be set by
     * then.
     */
    public CainApplication app = CainApplication.instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_error);
        if (app.nightMode) {
            getWindow().setStatusBarColor(Color.parseColor("#232323"));
        } else {
            getWindow().setStatusBarColor(Color.parseColor("#F44336"));
        }
        exitButton = findViewById(R.id.activity_load_error_button_exit);
        versionView = findViewById(R.id.activity_load_error_version);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen; the home screen has already finished itself before
                // opening it.
                finish();
            }
        });
        versionView.setText("应用初始化失败！(Version:1.7)");
    }
}
