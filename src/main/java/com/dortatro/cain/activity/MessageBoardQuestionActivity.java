/*
 * Shows the new-message form: guest and message text fields, a commit button handled by a
 * MessageSubmitListener that is given this activity, and an up arrow that closes the screen.
 */
package com.dortatro.cain.activity;

import android.support.v7.app.AppCompatActivity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import app.callback.MessageSubmitListener;

import com.dortatro.cain.R;

public class MessageBoardQuestionActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public EditText guestEdit, messageEdit;
    public Button commitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_message_board_question);
        // The status bar takes the app's default colour rather than the transparent bar used on
        // the board screen.
        this.getWindow().setStatusBarColor(this.getColor(R.color.defaultColor));
        /* 初始化 */
        guestEdit = findViewById(R.id.activity_message_board_question_edit_text_guest);
        messageEdit = findViewById(R.id.activity_message_board_question_edit_text_message);
        commitButton = findViewById(R.id.activity_message_board_question_button_commit);
        toolbar = findViewById(R.id.activity_message_board_question_toolbar);
        /* 初始化工具栏 */
        toolbar.setTitle("新增留言");
        setSupportActionBar(toolbar);
        // This shows the up arrow, whose android.R.id.home click finishes the screen; the commit
        // listener attached below receives the activity rather than the fields.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        /* 留言提交监听器 */
        commitButton.setOnClickListener(new MessageSubmitListener(MessageBoardQuestionActivity.this));
    }

    /**
     * 菜单事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Returns true for every item, so unhandled ids are also treated as consumed.
        return true;
    }
}
