/*
 * Shows a ranking screen. onCreate binds three top-rank slots (avatar, name and amount each), a
 * list and a button, and gives the toolbar an Up arrow. It then starts a GET whose response goes
 * to an AFDianResponseCallback built with this activity. Entries live in the public rankItems list
 * as AFDianRank objects, and AFDianRankAdapter turns such a list into rows. onCreate itself
 * neither fills the list nor sets an adapter on rankList. Button clicks go to a
 * DonateClickListener, and Up closes the screen.
 */
package com.dortatro.cain.activity;

import android.support.v7.app.AppCompatActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.callback.AFDianResponseCallback;
import app.callback.DonateClickListener;
import app.http.HttpRequests;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import com.dortatro.cain.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AFDianActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public ListView rankList;
    /**
     * Fields sharing a digit (image, name, amount) form one top-rank slot, each bound from the
     * view id with the same digit in onCreate.
     */
    public CircleImageView rankImage3, rankImage2, rankImage1;
    public TextView rankName3, rankName2, rankName1, rankAmount3, rankAmount2, rankAmount1;
    public Button donateButton;

    /**
     * Starts empty. It is public, and the request callback is handed this activity.
     */
    public List<AFDianRank> rankItems = new ArrayList<>();

    /**
     * One ranking entry. Every field is boxed, so any of them may be null.
     */
    public class AFDianRank {
        public Integer rank;

        public String imgUrl;

        public String userName;

        public String userType;

        public Double amount;

        public AFDianRank(Integer rank, String imgUrl, String userName, String AFDianUserType, Double amount) {
            this.rank = rank;
            this.imgUrl = imgUrl;
            this.userName = userName;
            this.userType = AFDianUserType;
            this.amount = amount;
        }

        /**
         * Debug text under the label AFDianBean, e.g. rank 1 and amount 30.0 give
         * "AFDianBean{Rank=1, ImgUrl='…', …, AFDian_Amount=30.0}".
         */
        @Override
        public String toString() {
            return "AFDianBean{" +
                    "Rank=" + rank +
                    ", ImgUrl='" + imgUrl + '\'' +
                    ", AFDianUser_Name='" + userName + '\'' +
                    ", AFDianUser_Type='" + userType + '\'' +
                    ", AFDian_Amount=" + amount +
                    '}';
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_afdian);
        // A transparent status bar lets the layout's own background show behind it.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Toolbar设置
        toolbar = findViewById(R.id.activity_afdian_toolbar);
        rankList = findViewById(R.id.activity_afdian_list_view);
        rankImage3 = findViewById(R.id.activity_afdian_circle_image_view_rank_3);
        rankImage2 = findViewById(R.id.activity_afdian_circle_image_view_rank_2);
        rankImage1 = findViewById(R.id.activity_afdian_circle_image_view_rank_1);
        rankName3 = findViewById(R.id.activity_afdian_rank_tv_name_3);
        rankName2 = findViewById(R.id.activity_afdian_rank_tv_name_2);
        rankName1 = findViewById(R.id.activity_afdian_rank_tv_name_1);
        rankAmount3 = findViewById(R.id.activity_afdian_rank_tv_amount_3);
        rankAmount2 = findViewById(R.id.activity_afdian_rank_tv_amount_2);
        rankAmount1 = findViewById(R.id.activity_afdian_rank_tv_amount_1);
        donateButton = findViewById(R.id.activity_afdian_button);
        // 初始化
        toolbar.setTitle("发电榜");
        // 设置Toolbar标题颜色
        toolbar.setTitleTextColor(Color.WHITE);
        // getSupportActionBar below reads the bar installed here, so this call has to come first.
        setSupportActionBar(toolbar);
        // 显示返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 执行请求
        HttpRequests.get("http://203.0.113.10/cain/afdian/rank", new AFDianResponseCallback(this));
        // 捐赠作者
        donateButton.setOnClickListener(new DonateClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow closes the screen. Every item returns true, so none falls through to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Keeps the given list by reference and reads it on every call, so getCount and getView follow
     * changes made to that same list. getItemId gives 0 for every row, so ids do not tell entries
     * apart.
     */
    public class AFDianRankAdapter extends BaseAdapter {

        public Context context;

        public List<AFDianRank> items;

        /**
         * Caches one row's five child views in that row's tag, so a recycled row skips the
         * findViewById lookups.
         */
        public class ViewHolder {
            public TextView rankView;
            public TextView userView;
            public TextView typeView;
            public TextView amountView;
            public CircleImageView avatarView;
        }

        public AFDianRankAdapter(Context context, List<AFDianRank> AFDianRankBeans) {
            this.context = context;
            this.items = AFDianRankBeans;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A fresh row is inflated with a null parent, so layout params on the row's XML root
            // are not applied. A recycled row gets its holder back through getTag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_activity_afdian_view, null);
                holder = new ViewHolder();
                holder.rankView = convertView.findViewById(R.id.adapter_activity_afdian_tv_rank);
                holder.userView = convertView.findViewById(R.id.adapter_activity_afdian_tv_user);
                holder.typeView = convertView.findViewById(R.id.adapter_activity_afdian_tv_type);
                holder.amountView = convertView.findViewById(R.id.adapter_activity_afdian_tv_amount);
                holder.avatarView = convertView.findViewById(R.id.adapter_activity_afdian_circle_image_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // String.valueOf on the boxed rank shows "null" for a missing rank instead of
            // throwing.
            holder.rankView.setText(String.valueOf(items.get(position).rank));
            holder.userView.setText(items.get(position).userName);
            holder.typeView.setText(items.get(position).userType);
            // The Double is concatenated as is, e.g. 25.0 shows as "￥25.0", 9.9 as "￥9.9" and a
            // null amount as "￥null".
            holder.amountView.setText("￥" + items.get(position).amount);

            // The bitmap is applied when the load completes, not when getView returns. The target
            // is the row's avatar, so a recycled row's earlier load is cancelled.
            Glide.with(context).load(Uri.parse(items.get(position).imgUrl)).asBitmap()
                    .priority(Priority.HIGH)
                    .into(new ViewTarget<CircleImageView, Bitmap>(holder.avatarView) {
                        // Sets the bitmap directly and ignores glideAnimation, so no transition
                        // runs.
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            holder.avatarView.setImageBitmap(resource);
                        }
                    });

            // The font is loaded from assets on every getView call, recycled row or not, and only
            // the rank text uses it.
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/zcool-gdh_Regular.ttf");
            holder.rankView.setTypeface(typeFace);

            return convertView;
        }
    }
}
