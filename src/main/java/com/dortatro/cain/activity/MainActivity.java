/*
 * Runs the home screen, which stays locked until startup data arrives. onCreate disables the main
 * views, clears the load flags on the application, starts a 2000 ms poll through handler and
 * refreshRunnable, selects the book town tab and sends the init request. Each poll runs
 * applyInitData. That method opens the error screen when the application reports a load error.
 * Once the init, recommend and book town flags are all set, it unlocks the views, fades out the
 * banner and may show an announcement dialog. The poll stops in onDestroy, and the toolbar menu's
 * visible items follow menuMode.
 */
package com.dortatro.cain.activity;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.DialogDismissListener;
import app.callback.NavigationItemListener;
import app.callback.RecommendCallback;
import app.http.HttpRequests;
import app.stack.RankFragment;
import app.stack.StackFragment;

import com.dortatro.cain.CainApplication;
import com.dortatro.cain.R;
import com.dortatro.cain.fragment.BookTownFragment;
import com.dortatro.cain.widget.BannerView;
import com.dortatro.cain.widget.SwipeNestedScrollView;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    public CoordinatorLayout coordinatorLayout;
    public AppBarLayout appBarLayout;
    public CollapsingToolbarLayout collapsingToolbarLayout;
    public ImageView recommendImageView;
    public TextView recommendTitleView, recommendSubtitleView;
    public BottomNavigationView bottomNavigationView;
    /**
     * These static fragments are made once per process and reused by every MainActivity instance,
     * so a recreated home screen gets the same fragment objects.
     */
    public static BookTownFragment bookTownFragment = new BookTownFragment();
    public static RankFragment rankFragment = new RankFragment();
    public static StackFragment stackFragment = new StackFragment();
    public Toolbar toolbar;
    public BannerView bannerView;
    public SwipeNestedScrollView nestedScrollView;
    /**
     * 0. 除设置外全部可见
     * 1. 全部隐藏
     * 2. 仅留言板和设置可见
     */
    public int menuMode = 0;
    /**
     * Set in onCreate from CainApplication.instance; applyInitData reads every flag through this
     * field, so it must be set before the first poll runs.
     */
    public CainApplication app;
    /**
     * Loaded in onCreate and played on the banner when the screen unlocks.
     */
    public Animation alphaAnimation;

    /**
     * Each message runs one readiness check and then always schedules the next, so polling
     * continues every 2000 ms until the activity is destroyed. A JSONException is only printed and
     * does not stop the loop.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            try {
                applyInitData(MainActivity.this);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //继续循环，传入同样的条件和时间间隔
            handler.postDelayed(refreshRunnable, 2000);
        }
    };

    /**
     * Does no work itself but sends a message, so each check runs inside handleMessage, which
     * schedules this runnable again.
     */
    public Runnable refreshRunnable = new Runnable() {
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    };

    /**
     * Static, working only through the given activity's fields, so app and all the views must
     * already be set by onCreate.
     */
    public static void applyInitData(final MainActivity activity) throws JSONException {
        final CainApplication app = activity.app;
        // Clearing the flag before opening the error screen keeps later polls from opening it
        // again.
        if (app.loadError) {
            //错误跳转
            app.loadError = false;
            Intent intent = new Intent(activity, LoadErrorActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
        // All three flags must be set. Resetting the two answers' flags right away makes the unlock
        // and the announcement happen once per start, not on every poll.
        if (app.initLoaded && app.recommendLoaded && app.bookTownLoaded) {
            //初始化完毕更新界面
            app.recommendLoaded = false;
            app.bookTownLoaded = false;
            activity.recommendImageView.setEnabled(true);
            activity.coordinatorLayout.setEnabled(true);
            // The banner is set to GONE and then given the fade animation loaded in onCreate.
            activity.bannerView.setVisibility(View.GONE);
            activity.bannerView.startAnimation(activity.alphaAnimation);
            activity.bottomNavigationView.setVisibility(View.VISIBLE);
            activity.nestedScrollView.setCanSwipe(true);
            //是否开启公告
            JSONObject initJson = app.initJson;
            // With no init JSON the screen still unlocks, but no announcement is shown.
            if (initJson != null) {
                // A missing announcement object or key throws here, after the unlock and the flag
                // reset above, so the screen stays usable and the dialog is not retried on later
                // polls.
                JSONObject announcementJson = initJson.getJSONObject("announcement");
                if (announcementJson.getBoolean("Enable")) {
                    String title = announcementJson.getString("Title");
                    String message = announcementJson.getString("Message");
                    View dialogView = LayoutInflater.from(activity)
                            .inflate(R.layout.dialog_activity_main_announcement, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    TextView tvTitle = dialogView.findViewById(R.id.dialog_activity_main_announcement_tv_title);
                    TextView tvMessage = dialogView.findViewById(R.id.dialog_activity_main_announcement_tv_message);
                    Button bConfirm = dialogView.findViewById(R.id.dialog_activity_main_announcement_bt_confirm);
                    tvTitle.setText(title);
                    // Turns each literal backslash followed by n into a real line break, so text
                    // sent as a\nb shows a and b on separate lines.
                    tvMessage.setText(message.replace("\\n", "\n"));
                    builder.setView(dialogView);
                    // builder.show() both creates and shows the dialog; its result is kept so the
                    // confirm button's listener can be given this dialog.
                    AlertDialog dialog = builder.show();
                    bConfirm.setOnClickListener(new DialogDismissListener(activity, dialog));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        findViewById(R.id.activity_main_fragment);
        bannerView = findViewById(R.id.activity_main_banner_view);
        nestedScrollView = findViewById(R.id.activity_main_nested_scroll_view);
        bottomNavigationView = findViewById(R.id.activity_main_bottom_navigation_view);
        coordinatorLayout = findViewById(R.id.activity_main_coordinator_layout);
        appBarLayout = findViewById(R.id.activity_main_appbar_layout);
        collapsingToolbarLayout = findViewById(R.id.activity_main_collapsing_toolbar_layout);
        recommendImageView = findViewById(R.id.activity_main_recommend_image_view);
        recommendTitleView = findViewById(R.id.activity_main_recommend_text_view_title);
        recommendSubtitleView = findViewById(R.id.activity_main_recommend_text_view_subtitle);
        toolbar = findViewById(R.id.activity_main_toolbar);
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.reader_view_alpha_invisibility);
        //设置标题
        setSupportActionBar(toolbar);
        // A single space is set as the title, which leaves the collapsing toolbar with no visible
        // title text.
        collapsingToolbarLayout.setTitle(" ");
        collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        collapsingToolbarLayout.setStatusBarScrimColor(getColor(R.color.defaultColor));
        // These three stay disabled until applyInitData turns them back on once all loads finish.
        coordinatorLayout.setEnabled(false);
        nestedScrollView.setCanSwipe(false);
        recommendImageView.setEnabled(false);
        app = CainApplication.instance;
        app.preferences.getBoolean("Night", false);
        // This start waits for its own init answer and book town, not for an earlier start's.
        app.recommendLoaded = app.bookTownLoaded = app.loadError = false;
        // The first check is posted rather than run at once, so it executes after onCreate
        // returns.
        handler.post(refreshRunnable);
        bottomNavigationView.setOnNavigationItemSelectedListener(new NavigationItemListener(this));
        // The listener is set on the line before, so this initial selection reaches
        // NavigationItemListener like a normal tab choice.
        bottomNavigationView.setSelectedItemId(R.id.activity_main_bottom_navigation_book_town);
        // The init reply is handled by a RecommendCallback bound to this activity.
        HttpRequests.get("http://203.0.113.10/cain/init?version=1.7", new RecommendCallback(this));
        // Measuring with UNSPECIFIED specs gives the natural height before any layout pass, so the
        // value can be stored on the application during onCreate.
        toolbar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        app.toolbarHeight = toolbar.getMeasuredHeight();
        bottomNavigationView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The same measuring gives the bottom bar's height, which is also stored on the shared
        // application object.
        app.bottomNavigationHeight = bottomNavigationView.getMeasuredHeight();
    }

    /**
     * Stops the poll, so a finished home takes no later start's flags.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Static helper that replaces whatever fragment is in the container; commit schedules the
     * transaction rather than running it at once.
     */
    public static void replaceFragment(MainActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_main_fragment, fragment).commit();
    }

    /**
     * 初始化菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_toolbar_menu, menu);
        return true;
    }

    /**
     * 菜单事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Each handled item opens its screen with a plain intent; unknown ids fall through to
        // default and are still reported as handled by returning true.
        switch (item.getItemId()) {
            case R.id.activity_main_toolbar_menu_settings:
                intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_main_toolbar_menu_search:
                intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_main_toolbar_menu_history:
                intent = new Intent(MainActivity.this, ReadHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_main_toolbar_menu_message_board:
                intent = new Intent(MainActivity.this, MessageBoardActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_main_toolbar_menu_afdian:
                intent = new Intent(MainActivity.this, AFDianActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 动态菜单
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // A change to menuMode shows only when the framework prepares the menu again; any value
        // other than 0, 1 or 2 leaves every item as it was.
        switch (menuMode) {
            case 0:
                menu.findItem(R.id.activity_main_toolbar_menu_message_board).setVisible(true);
                menu.findItem(R.id.activity_main_toolbar_menu_afdian).setVisible(true);
                menu.findItem(R.id.activity_main_toolbar_menu_search).setVisible(true);
                menu.findItem(R.id.activity_main_toolbar_menu_history).setVisible(true);
                menu.findItem(R.id.activity_main_toolbar_menu_settings).setVisible(false);
                break;
            case 1:
                menu.findItem(R.id.activity_main_toolbar_menu_message_board).setVisible(false);
                menu.findItem(R.id.activity_main_toolbar_menu_afdian).setVisible(false);
                menu.findItem(R.id.activity_main_toolbar_menu_search).setVisible(false);
                menu.findItem(R.id.activity_main_toolbar_menu_history).setVisible(false);
                menu.findItem(R.id.activity_main_toolbar_menu_settings).setVisible(false);
                break;
            case 2:
                menu.findItem(R.id.activity_main_toolbar_menu_message_board).setVisible(true);
                menu.findItem(R.id.activity_main_toolbar_menu_afdian).setVisible(false);
                menu.findItem(R.id.activity_main_toolbar_menu_search).setVisible(false);
                menu.findItem(R.id.activity_main_toolbar_menu_history).setVisible(false);
                menu.findItem(R.id.activity_main_toolbar_menu_settings).setVisible(true);
                break;
            default:
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
