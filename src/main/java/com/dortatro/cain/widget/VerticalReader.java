/*
 * Vertically scrolling comic reader that loads one chapter's page images over HTTP and shows them
 * in a RecyclerView through the nested ImageAdapter. Before loadChapter is called, the caller must
 * set callActivity, comicId, comicFrom, chapterId, comicChapterBeanList and index: the response is
 * handled on the activity's UI thread, and index picks the chapter title from the list. A
 * successful load resets currentPage, refreshes the bottom info bar and the seek bar, and reports
 * the chapter through ReaderListener. It then requests the previous and next chapters, with
 * callbacks that are given ChapterCache.cache. Its public fields are shared state that the
 * listener classes and VerticalRecyclerView read and change directly.
 */
package com.dortatro.cain.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.reader.listener.VerticalReaderNextClickListener;
import app.reader.listener.VerticalReaderBackClickListener;
import app.reader.listener.VerticalReaderScrollToCurrentClickListener;
import app.reader.listener.ChapterCacheLoadCallback;
import app.reader.listener.ChapterCacheFetchCallback;
import app.reader.listener.ReaderChapterSelectListener;
import app.reader.listener.VerticalRecyclerListener;
import app.reader.listener.VerticalReaderTouchListener;
import app.reader.listener.VerticalReaderScrollListener;
import app.reader.listener.VerticalReaderAutoScrollCheckListener;
import app.reader.listener.VerticalReaderEmptyClickListener;
import app.reader.listener.SettingClickListener;
import app.reader.listener.VerticalReaderPrevClickListener;
import app.reader.listener.VerticalPageTarget;
import app.reader.listener.ControlToggleClickListener;
import app.download.ChapterCache;
import app.http.HttpRequests;

import com.dortatro.cain.R;
import com.dortatro.cain.activity.ComicInfoActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 竖版阅读器
 */

public class VerticalReader extends CoordinatorLayout {

    /**
     * Callbacks to the host, each checked for null before use. saveLastRead gets the chapter id
     * and its position in comicChapterBeanList after a chapter parses. showReaderError is called
     * on a network failure, a false result or any parse exception.
     */
    public interface ReaderListener {
        void saveLastRead(String chapterId, Integer index);

        void showReaderError(String errorMessage);
    }

    public boolean loading = false;    // 标记章节资源加载状态，防止连续加载

    public int offset = 3;

    public Context context;    // 触发上下文
    /**
     * Built once in initView around the imageList instance, so clearing or filling imageList and
     * then calling notifyDataSetChanged is how the shown pages change.
     */
    public VerticalReader.ImageAdapter adapter;
    public SeekBar.OnSeekBarChangeListener seekBarListener;

    public ImageView backImage;    // 返回按钮
    public ImageView settingImage; // 设置按钮
    public VerticalRecyclerView recyclerView;   // 阅读器主视图
    public ReaderControlCatalogue catalogue;    // 目录
    public DrawerLayout drawerLayout;

    public RelativeLayout resourceLoadLayout;   // 加载布局
    public LinearLayout infoTitleLayout;    // 顶部信息
    public LinearLayout controlLayout;  // 控制栏
    public LinearLayout bottomInfoLayout; // 底部信息

    public TextView titleText; // 章节标题
    public TextView bottomTitleText;  // 底部章节标题
    public TextView bottomNowText;    // 底部当前页码
    public TextView bottomMaxText;    // 底部最大页码
    public TextView bottomTimeText;   // 底部当前时间
    public TextView bottomBatteryText;    // 底部当前电池电量

    public Button lastChapterButton;   // 上一章
    public Button catalogueButton;     // 目录
    public Button nextChapterButton;   // 下一章

    public SeekBar seekBar;    // 页码跳转条
    public ToggleButton autoTurnPageToggle; // 自动滚动开关
    public TextView nowPageText;    // 当前页码

    public Animation showAnimation;
    public Animation hideAnimation;

    public boolean autoTurnPage = false;    // 自动翻页标识
    public int autoTurnPageMilliSecond = 5000; // 自动翻页时间间隔
    /**
     * Zero-based position of the visible page. loadChapter resets it to 0, the bottom bar shows it
     * plus one, and VerticalRecyclerView compares it with imageList.size() - 1 to detect the last
     * page.
     */
    public int currentPage;
    /**
     * VerticalRecyclerView treats 0 as the top of the chapter for its two-swipe previous-chapter
     * rule; this class never writes it.
     */
    public int scrollPosition;

    public boolean controlVisible; // 控制体是否可见

    /**
     * Separate from VerticalRecyclerView.scrollDenominator, which is the value the swipe threshold
     * actually reads; this class only stores it.
     */
    public int scrollDenominator;

    /**
     * Applied once by the next successful load, which scrolls to lastReadPosition - 1 and then
     * sets the field back to -1; for example, 5 scrolls to adapter position 4.
     */
    public int lastReadPosition = -1;    // 上次阅读位置，加载章节的初始定位，-1表示未设置

    /**
     * The first long swipe at an edge sets the flag and a second one loads the chapter.
     * loadChapter clears topPending but leaves bottomPending as it was.
     */
    public boolean topPending = false; // 在顶部再次下滑时加载上一章
    public boolean bottomPending = false; // 在底部再次上滑时加载下一章

    public Activity callActivity;
    public ReaderListener listener;
    public String comicId;
    public String comicFrom;
    public String chapterId;
    /**
     * Position index is the current chapter; index - 1 is treated as the previous chapter and
     * index + 1 as the next.
     */
    public List<ComicInfoActivity.ChapterBean> comicChapterBeanList;
    public Integer index;

    // 拓展资料
    public String comicName;
    public String comicAuthor;
    public String imgUrl;

    /**
     * The same list instance the adapter reads, so it is only changed inside runOnUiThread in
     * loadChapter.
     */
    public List<ComicInfoActivity.ChapterInfo> imageList = new ArrayList<>();

    /**
     * Auto page turn loop. Each message smooth-scrolls to currentPage + 1 and reposts
     * autoTurnRunnable after autoTurnPageMilliSecond, so it repeats until
     * removeCallbacks(autoTurnRunnable) is called. The no-argument Handler binds to the looper of
     * the thread that creates the view.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 自动滚动到下一页
            recyclerView.smoothScrollToPosition(currentPage + 1);
            handler.postDelayed(autoTurnRunnable, autoTurnPageMilliSecond);
        }
    };
    /**
     * Only queues an empty message; the scroll and the repost happen in handleMessage.
     */
    public Runnable autoTurnRunnable = new Runnable() {
        @Override
        public void run() {
            Message message = handler.obtainMessage();
            handler.sendMessage(message);
        }
    };

    /**
     * Every constructor stores the context and calls initView, so the view fields are bound as
     * soon as construction ends.
     */
    public VerticalReader(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public VerticalReader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public VerticalReader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    /**
     * 初始化阅读器界面
     */
    public final void initView(Context context) {
        // attachToRoot is true, so the layout becomes children of this CoordinatorLayout and the
        // findViewById calls below find its views.
        LayoutInflater.from(context).inflate(R.layout.reader_vertical_view, this, true);

        autoTurnPageToggle = findViewById(R.id.reader_vertical_view_auto_turn_page);
        seekBar = findViewById(R.id.reader_vertical_view_seek_bar);
        nowPageText = findViewById(R.id.reader_vertical_view_text_view_now_page);
        settingImage = this.findViewById(R.id.reader_vertical_view_image_view_setting);
        recyclerView = this.findViewById(R.id.reader_vertical_view_recycler_view);
        drawerLayout = this.findViewById(R.id.reader_vertical_view_drawer_layout);
        resourceLoadLayout = this.findViewById(R.id.reader_vertical_view_resource_load);
        infoTitleLayout = this.findViewById(R.id.reader_vertical_view_linear_layout_info_title);
        controlLayout = this.findViewById(R.id.reader_vertical_view_linear_layout_control);
        bottomInfoLayout = this.findViewById(R.id.reader_vertical_view_bottom_info);
        backImage = this.findViewById(R.id.reader_vertical_view_image_view_back);
        titleText = this.findViewById(R.id.reader_vertical_view_text_view_title);
        bottomTitleText = this.findViewById(R.id.reader_vertical_view_bottom_info_text_view_title);
        bottomNowText = this.findViewById(R.id.reader_vertical_view_bottom_info_text_view_now);
        bottomMaxText = this.findViewById(R.id.reader_vertical_view_bottom_info_text_view_max);
        bottomTimeText = this.findViewById(R.id.reader_vertical_view_bottom_info_text_view_time);
        bottomBatteryText = this.findViewById(R.id.reader_vertical_view_bottom_info_text_view_battery);
        lastChapterButton = this.findViewById(R.id.reader_vertical_view_control_button_last_chapter);
        catalogueButton = this.findViewById(R.id.reader_vertical_view_control_button_catalogue);
        nextChapterButton = this.findViewById(R.id.reader_vertical_view_control_button_next_chapter);
        catalogue = findViewById(R.id.reader_vertical_view_catalogue);

        // Every progress change smooth-scrolls to that position whatever fromUser is, including
        // the setProgress(0) that loadChapter makes. Progress runs from 0 to imageList.size() - 1.
        seekBarListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                recyclerView.smoothScrollToPosition(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        adapter = new VerticalReader.ImageAdapter(context, imageList);
        // 设置动画
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.reader_view_alpha_visibility);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.reader_view_alpha_invisibility);

        // Each listener receives this reader and works on its public fields instead of on copies.
        autoTurnPageToggle.setOnCheckedChangeListener(new VerticalReaderAutoScrollCheckListener(this));
        recyclerView.setOnClickListener(new VerticalReaderEmptyClickListener(this));
        settingImage.setOnClickListener(new SettingClickListener(this));
        lastChapterButton.setOnClickListener(new VerticalReaderPrevClickListener(this));
        nextChapterButton.setOnClickListener(new VerticalReaderNextClickListener(this));
        backImage.setOnClickListener(new VerticalReaderBackClickListener(this));
        catalogueButton.setOnClickListener(new VerticalReaderScrollToCurrentClickListener(this));
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        catalogue.setListener(new ReaderChapterSelectListener(this));

        // VerticalRecyclerView casts this listener to VerticalRecyclerListener to reach the
        // reader, so a listener of any other type makes its long swipes throw.
        recyclerView.setListener(new VerticalRecyclerListener(this));
        adapter.listener = new VerticalReaderTouchListener(this);

        // 添加滚动监听
        VerticalReaderScrollListener scrollListener = new VerticalReaderScrollListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * 获取电池电量
     */
    private int getBattery() {
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as an integer percent;
        // updateBottomInfo appends the percent sign.
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * 获取当前时间
     */
    private String getTime() {
        // 24-hour hours and minutes, for example 21:05.
        return new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime());
    }

    /**
     * Loads the chapter named by comicId, chapterId and comicFrom. It empties the page list, shows
     * the loading layout and disables the controls, then sends an asynchronous request. Both
     * okhttp callbacks come back on a background thread, so they switch to callActivity's UI
     * thread before touching views or fields.
     */
    public void loadChapter() {
        // Stops a second request while one is in flight. The failure callback, the exception path,
        // a false result and a successful parse each set loading back to false.
        if (loading) {
            return;
        }
        // Clearing topPending stops a swipe that was armed at the old chapter's top from jumping
        // again in the new chapter.
        topPending = false;
        loading = true;
        bottomInfoLayout.setVisibility(INVISIBLE);
        imageList.clear();
        adapter.notifyDataSetChanged();
        resourceLoadLayout.setVisibility(VISIBLE);
        // The controls stay disabled for the whole request; nothing in this method enables them
        // again.
        nextChapterButton.setEnabled(false);
        lastChapterButton.setEnabled(false);
        catalogueButton.setEnabled(false);
        backImage.setEnabled(false);
        settingImage.setEnabled(false);
        seekBar.setEnabled(false);
        HttpRequests.get("http://203.0.113.10/reader/chapter?comicid=" + comicId + "&chapterid=" + chapterId + "&from=" + comicFrom, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException exception) {
                callActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (listener != null) {
                            listener.showReaderError("获取漫画资源失败");
                        }
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // string() reads the entire body and can be called only once, so it is read here
                // on the network thread and only the finished string is handed to the UI thread.
                final String body = response.body().string();
                Log.d("VerticalReader", body);
                callActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The expected shape is result, then chapter.data holding objects with
                            // chapterImg and index. Any missing key or wrong type throws
                            // JSONException, which the catch below turns into loading = false and
                            // an error report.
                            JSONObject jsonObject = new JSONObject(body);
                            if (jsonObject.getBoolean("result")) {
                                JSONArray data = jsonObject.getJSONObject("chapter").getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject object = data.getJSONObject(i);
                                    String imageUrl = object.getString("chapterImg");
                                    object.getInt("index");
                                    imageList.add(new ComicInfoActivity.ChapterInfo(imageUrl));
                                    adapter.notifyDataSetChanged();
                                }
                                // The chapter position is passed in before refreshList, so the
                                // rebuilt catalogue uses the new chapter.
                                catalogue.setIndex(index);
                                catalogue.refreshList();

                                resourceLoadLayout.setVisibility(GONE);
                                infoTitleLayout.setVisibility(GONE);
                                infoTitleLayout.startAnimation(hideAnimation);
                                controlLayout.setVisibility(INVISIBLE);
                                controlLayout.startAnimation(hideAnimation);
                                // Keeps the flag in line with the hidden layouts, so
                                // VerticalRecyclerView does not try to hide them a second time.
                                controlVisible = false;
                                if (listener != null) {
                                    listener.saveLastRead(chapterId, index);
                                }
                                currentPage = 0;
                                updateBottomInfo(VerticalReader.this);
                                bottomInfoLayout.setVisibility(VISIBLE);
                                // The maximum is the last zero-based position, so progress equals
                                // the page position; 20 pages give a range of 0 to 19.
                                seekBar.setMax(imageList.size() - 1);
                                seekBar.setProgress(0);
                                // Each successful load installs a new layout manager and sets the
                                // adapter again, which starts the list at the top unless
                                // lastReadPosition asks for another position.
                                LinearLayoutManager manager = new LinearLayoutManager(context,
                                        LinearLayoutManager.VERTICAL, false);
                                recyclerView.setLayoutManager(manager);
                                recyclerView.setAdapter(adapter);
                                loading = false;

                                if (lastReadPosition != -1) {
                                    recyclerView.scrollToPosition(lastReadPosition - 1);
                                    lastReadPosition = -1;
                                }
                            } else {
                                loading = false;
                                if (listener != null) {
                                    listener.showReaderError("获取漫画资源失败");
                                }
                            }
                            // Runs after both a true and a false result, but not when parsing
                            // threw.
                            preloadAdjacentChapters(VerticalReader.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                            loading = false;
                            if (listener != null) {
                                listener.showReaderError("获取漫画资源失败");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Moves to index - 1 and reloads; at index 0 it only shows a toast. The title is changed
     * before the request, so the header already names the target chapter while it loads.
     */
    public void loadPreviousChapter() {
        if (index != 0) {
            Toast.makeText(context, "正在加载上一章", Toast.LENGTH_SHORT).show();
            index--;
            chapterId = comicChapterBeanList.get(index).chapterId;
            setChapterTitle(comicChapterBeanList.get(index).title);
            loadChapter();
        } else {
            Toast.makeText(context, "没有上一章了~", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves to index + 1 while that is still inside the list; with 10 chapters at index 9, 10 < 10
     * fails and only a toast is shown.
     */
    public void loadNextChapter() {
        if (index + 1 < comicChapterBeanList.size()) {
            Toast.makeText(context, "正在加载下一章", Toast.LENGTH_SHORT).show();
            index++;
            chapterId = comicChapterBeanList.get(index).chapterId;
            setChapterTitle(comicChapterBeanList.get(index).title);
            loadChapter();
        } else {
            Toast.makeText(context, "已无最近章节~", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 更新阅读器的底部信息布局
     */
    public static void updateBottomInfo(VerticalReader reader) {
        // index must be a valid position in comicChapterBeanList. Pages are shown one-based:
        // currentPage 0 of 12 images displays 1 and 12.
        reader.bottomTitleText.setText(reader.comicChapterBeanList.get(reader.index).title);
        reader.bottomNowText.setText((reader.currentPage + 1) + "");
        reader.bottomMaxText.setText(reader.imageList.size() + "");
        // Time and battery are read on each call, so they are only as current as the last page
        // change or chapter load that called this.
        reader.bottomTimeText.setText(reader.getTime());
        reader.bottomBatteryText.setText(reader.getBattery() + "%");
        reader.nowPageText.setText("第" + (reader.currentPage + 1) + "页");
    }

    /**
     * 加载邻接章节
     */
    public static void preloadAdjacentChapters(VerticalReader reader) {
        // Sends up to two requests, one for the chapter before index and one for the chapter after
        // it, each handing its callback ChapterCache.cache and that chapter's id.
        List<ComicInfoActivity.ChapterInfo> list = new ArrayList<>();
        // The first chapter has no previous chapter, so no request is sent for it.
        if (reader.index != 0) {
            list.clear();
            String chapterId = reader.comicChapterBeanList.get(reader.index - 1).chapterId;
            HttpRequests.get("http://203.0.113.10/reader/chapter?comicid=" + reader.comicId + "&chapterid=" + chapterId + "&from=" + reader.comicFrom, new ChapterCacheLoadCallback(reader, list, ChapterCache.cache, chapterId));
        }
        // Same bounds rule as loadNextChapter: the last chapter has no next chapter to fetch.
        if (reader.index + 1 < reader.comicChapterBeanList.size()) {
            // A new list, so the two callbacks never share one page list.
            list = new ArrayList<>();
            String chapterId = reader.comicChapterBeanList.get(reader.index + 1).chapterId;
            HttpRequests.get("http://203.0.113.10/reader/chapter?comicid=" + reader.comicId + "&chapterid=" + chapterId + "&from=" + reader.comicFrom, new ChapterCacheFetchCallback(reader, list, ChapterCache.cache, chapterId));
        }
    }

    /* get set */
    public int getAutoTurnPageMilliSecond() {
        return autoTurnPageMilliSecond;
    }

    public void setAutoTurnPageMilliSecond(int autoTurnPageMilliSecond) {
        // The handler reads this each time it reposts, so a change takes effect from the next
        // auto-turn tick.
        this.autoTurnPageMilliSecond = autoTurnPageMilliSecond;
    }

    public Activity getCallActivity() {
        return callActivity;
    }

    public void setCallActivity(Activity callActivity) {
        // Must be set before loadChapter, because both response paths call runOnUiThread on it.
        this.callActivity = callActivity;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterTitle() {
        // Read back from the title TextView; no separate title field is kept.
        return titleText.getText().toString();
    }

    public void setChapterTitle(String chapterTitle) {
        this.titleText.setText(chapterTitle);
    }

    public String getComicAuthor() {
        return comicAuthor;
    }

    public void setComicAuthor(String comicAuthor) {
        this.comicAuthor = comicAuthor;
    }

    public List<ComicInfoActivity.ChapterBean> getComicChapterBeanList() {
        return comicChapterBeanList;
    }

    public void setComicChapterBeanList(List<ComicInfoActivity.ChapterBean> comicChapterBeanList) {
        this.comicChapterBeanList = comicChapterBeanList;
    }

    public String getComicFrom() {
        return comicFrom;
    }

    public void setComicFrom(String comicFrom) {
        this.comicFrom = comicFrom;
    }

    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public String getComicName() {
        return comicName;
    }

    public void setComicName(String comicName) {
        this.comicName = comicName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        // Has to match the position of chapterId in comicChapterBeanList, since titles and
        // neighbouring chapters are found through it.
        this.index = index;
    }

    public int getLastReadPosition() {
        return lastReadPosition;
    }

    public void setLastReadPosition(int lastReadPosition) {
        // Takes one-based values: the next load scrolls to this value minus one and then clears
        // it.
        this.lastReadPosition = lastReadPosition;
    }

    public VerticalReader.ReaderListener getListener() {
        return listener;
    }

    public void setListener(VerticalReader.ReaderListener listener) {
        this.listener = listener;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getScrollDenominator() {
        return scrollDenominator;
    }

    public void setScrollDenominator(int scrollDenominator) {
        this.scrollDenominator = scrollDenominator;
    }

    public void setAutoTurnPage(boolean autoTurnPage) {
        // Only sets the flag; it neither starts nor stops the handler loop.
        this.autoTurnPage = autoTurnPage;
    }

    /**
     * Binds each ChapterInfo image URL to a row and loads it with Glide as a bitmap into a
     * VerticalPageTarget, which is given the adapter, the holder and the URL.
     */
    public static class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

        /**
         * Empty marker type; VerticalReader assigns a VerticalReaderTouchListener here.
         */
        public interface ItemListener {}

        /**
         * The same list instance as VerticalReader.imageList, so the reader's changes appear after
         * notifyDataSetChanged.
         */
        public List<ComicInfoActivity.ChapterInfo> data;
        public ItemListener listener;
        public Context context;

        public ImageAdapter(Context context, List<ComicInfoActivity.ChapterInfo> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public VerticalReader.ImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the layout_* attributes on the row layout's root are
            // not applied from a parent.
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_comic_chapter_content_vertical, null);
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final VerticalReader.ImageAdapter.ImageViewHolder holder, int position) {
            // The holder is kept out of the recycled pool, so a Glide result delivered to its
            // target cannot land on a row rebound to another page; rows are inflated anew instead
            // of being reused.
            holder.setIsRecyclable(false);
            final String imageUrl = data.get(position).imageUrl;
            try {
                // SOURCE keeps the downloaded original data in the disk cache, and HIGH priority
                // puts these loads ahead of normal-priority requests.
                Glide.with(context)
                        .load(Uri.parse(imageUrl))
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .priority(Priority.HIGH)
                        .into(new VerticalPageTarget(this, holder, imageUrl));

                // Tapping a page gives the adapter to ControlToggleClickListener.
                holder.photoView.setOnClickListener(new ControlToggleClickListener(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Holds the image view and the loading layout that VerticalPageTarget receives through the
         * holder.
         */
        public static class ImageViewHolder extends RecyclerView.ViewHolder {

            public ImageView photoView;
            public LinearLayout loadLayout;

            public ImageViewHolder(View itemView) {
                super(itemView);
                TextView loadTextView = itemView.findViewById(R.id.adapter_comic_chapter_content_vertical_text_view_load);
                photoView = itemView.findViewById(R.id.adapter_comic_chapter_content_vertical_photo_view);
                loadLayout = itemView.findViewById(R.id.adapter_comic_chapter_content_vertical_ll_load);
            }
        }
    }
}
