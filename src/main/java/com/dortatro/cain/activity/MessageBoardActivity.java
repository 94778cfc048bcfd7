/*
 * Shows the message board. Each time the screen resumes, the messages list is cleared and a fresh
 * request is sent with a MessageBoardCallback bound to this activity. MessageAdapter turns a list
 * of MessageItem entries into list rows, hiding the reply block for entries without a reply and
 * colouring the reply prefix. The toolbar's question item opens the screen for writing a new
 * message, and the up arrow closes this one.
 */
package com.dortatro.cain.activity;

import android.support.v7.app.AppCompatActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.MessageBoardCallback;
import app.http.HttpRequests;

import com.dortatro.cain.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageBoardActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public ListView listView;
    public List<MessageItem> messages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_message_board);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        /* 初始化 */
        toolbar = findViewById(R.id.activity_message_board_toolbar);
        listView = findViewById(R.id.activity_message_board_list_view);
        /* 初始化工具栏 */
        toolbar.setTitle("留言板");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The clear runs on every resume, including the return from the question screen, so the
        // list starts empty for each fetch.
        messages.clear();
        HttpRequests.get("http://203.0.113.10/cain/message/board?type=ck",
                new MessageBoardCallback(MessageBoardActivity.this));
    }

    /**
     * 初始化菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.activity_message_board_toolbar_menu, menu);
        return true;
    }

    /**
     * 菜单事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home id belongs to the up arrow enabled in onCreate; pressing it just finishes
            // this screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.activity_message_board_question:
                Intent intent = new Intent(MessageBoardActivity.this, MessageBoardQuestionActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Inner, non-static class; it holds a reference to the same list it is given, so later changes
     * to that list show once the adapter is told the data changed.
     */
    public class MessageAdapter extends BaseAdapter {

        public Context context;
        public List<MessageItem> messages;

        public MessageAdapter(Context context, List<MessageItem> messages) {
            this.context = context;
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row keeps the previous entry's views, so every field below is set again,
            // and the reply block's visibility is set in both branches.
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_activity_message_board, null);
            }


            MessageItem message = messages.get(position);

            TextView guest = view.findViewById(R.id.adapter_activity_message_board_text_view_guest);
            TextView messageView = view.findViewById(R.id.adapter_activity_message_board_text_view_message);
            TextView messageTime = view.findViewById(R.id.adapter_activity_message_board_text_view_message_time);
            TextView reply = view.findViewById(R.id.adapter_activity_message_board_text_view_reply);
            TextView replyTime = view.findViewById(R.id.adapter_activity_message_board_text_view_reply_time);
            LinearLayout replyLayout = view.findViewById(R.id.adapter_activity_message_board_linear_layout_reply);

            guest.setText(message.guest);
            messageView.setText(message.message);
            messageTime.setText(message.messageTime);
            // reply must not be null: the literal string "null" is what marks an entry without a
            // reply, and such rows hide the whole reply block.
            if (message.reply.equals("null")) {
                replyLayout.setVisibility(View.GONE);
            } else {
                replyLayout.setVisibility(View.VISIBLE);
                /* 高亮开发者回复前缀 */
                String[] keywords = {"来自开发者的回复："};
                int highlightColor = Color.parseColor("#AD107DFA");
                SpannableString replyText = new SpannableString(message.reply);
                for (String keyword : keywords) {
                    Matcher matcher = Pattern.compile(keyword).matcher(replyText);
                    // Every occurrence gets its own span, so a reply that carries the prefix twice
                    // has both copies coloured.
                    while (matcher.find()) {
                        replyText.setSpan(new ForegroundColorSpan(highlightColor),
                                matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                reply.setText(replyText);
                replyTime.setText(message.replyTime);
            }

            return view;
        }
    }

    /**
     * Plain holder for one board entry; because it is an inner class, it can only be created with
     * an enclosing MessageBoardActivity.
     */
    public class MessageItem {

        public Integer id;
        public String guest;
        public String message;
        public String messageTime;
        public String reply;
        public String replyTime;

        public MessageItem(Integer id, String guest, String message, String messageTime,
                        String reply, String replyTime) {
            this.id = id;
            this.guest = guest;
            this.message = message;
            this.messageTime = messageTime;
            this.reply = reply;
            this.replyTime = replyTime;
        }

        /**
         * Gives a one-line form such as MessageBoard{Id=1, Guest='a', Message='b',
         * MessageTime='t', Reply='null', ReplyTime='t'} for logs.
         */
        @Override
        public String toString() {
            return "MessageBoard{" +
                    "Id=" + id +
                    ", Guest='" + guest + '\'' +
                    ", Message='" + message + '\'' +
                    ", MessageTime='" + messageTime + '\'' +
                    ", Reply='" + reply + '\'' +
                    ", ReplyTime='" + replyTime + '\'' +
                    '}';
        }
    }
}
