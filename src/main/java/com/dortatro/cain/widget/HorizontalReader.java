/*
 * Runs a paged comic chapter reader inside a drawer layout. The caller sets the chapter list,
 * index, comic metadata, callActivity and scrollMode, then calls applyChapterData, which pushes
 * settings into the pager and catalogue and starts loadChapterImages. That method fetches the
 * chapter's image URLs over HTTP and fills imageList, which ChapterPagerAdapter shares, in an
 * order set by scrollMode. It then restores the page position and labels and asks ChapterCache to
 * hold the neighbouring chapters. Chapter switches move index and reload through the same path,
 * with the loading flag blocking overlapping fetches, and a Handler loop turns pages
 * automatically.
 */
package com.dortatro.cain.widget;

import android.support.v4.view.PagerAdapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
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

import app.download.ChapterCache;
import app.http.HttpRequests;
import app.reader.listener.HorizontalReaderSettingsClickListener;
import app.reader.listener.HorizontalReaderPrevClickListener;
import app.reader.listener.HorizontalReaderScrollToCurrentClickListener;
import app.reader.listener.HorizontalReaderNextClickListener;
import app.reader.listener.BackClickListener;
import app.reader.listener.ChapterListCallback;
import app.reader.listener.NextChapterListCallback;
import app.reader.listener.HorizontalSeekListener;
import app.reader.listener.HorizontalContentCallback;
import app.reader.listener.ChapterSelectListener;
import app.reader.listener.HorizontalPageChangeListener;
import app.reader.listener.ScrollEdgeListener;
import app.reader.listener.AutoScrollCheckListener;
import app.reader.listener.HorizontalToolbarToggle;
import app.reader.listener.PhotoPageTarget;

import com.dortatro.cain.R;
import com.dortatro.cain.activity.ComicInfoActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A DrawerLayout whose public fields are read and written directly by the listener classes built
 * in initViews, so every field doubles as shared state between them.
 */
public class HorizontalReader extends DrawerLayout {

    public Context context;
    public Activity callActivity;

    /**
     * Chapters of the comic in reading order; index points into this list and must stay within it,
     * since applyChapterData, updatePageInfo and the chapter switches call get(index) unchecked.
     */
    public List<ComicInfoActivity.ChapterBean> comicChapterBeanList;
    public Integer index;
    public String comicId;
    public String comicFrom;
    public String chapterId;
    public String imgUrl;
    public String comicAuthor;
    public String comicName;
    /**
     * 1 lays pages out right-to-left (list reversed, first page at the last pager item), 2
     * left-to-right; 0 makes applyChapterData refuse, and any other value leaves imageList empty
     * after a load.
     */
    public int scrollMode;

    public Animation showAnimation;
    public Animation hideAnimation;
    /**
     * Holds whatever the overridden setVisibility received; applyChapterData shows the bottom info
     * bar only when it equals VISIBLE.
     */
    public int visibilityState;

    public ChapterLoadListener listener;

    public ComicChapterViewPager chapterViewPager;
    public LinearLayout bottomInfoLayout, infoTitleLayout, controlLayout;
    public RelativeLayout loadingLayout;
    public ImageView backImage, settingImage;
    public Button catalogueButton,nextChapterButton, lastChapterButton;
    public TextView infoTitleText,chapterTitleText,nowText,maxText,timeText,batteryText,nowPageText;
    public ReaderControlCatalogue catalogue;
    public SeekBar seekBar;
    public ToggleButton autoTurnToggle;
    public DrawerLayout drawerLayout;

    public ChapterPagerAdapter adapter;
    /**
     * The same list object the adapter reads, so every change to it must be followed by
     * adapter.notifyDataSetChanged().
     */
    public List<ComicInfoActivity.ChapterInfo> imageList = new ArrayList<>();
    /**
     * One-based page to restore on the next load, -1 meaning none; it is reset to -1 once applied
     * so later chapters open at their first page.
     */
    public int lastReadPosition = -1;

    //设置自动翻页
    public boolean autoTurnPage = false;
    /**
     * Delay in milliseconds between automatic page turns, reread each time the handler reposts.
     */
    public int autoTurnPageMilliSecond = 5000;

    /**
     * True from the start of a fetch until its callback finishes, so repeated calls to
     * loadChapterImages are ignored meanwhile.
     */
    public boolean loading = false;
    public boolean controlVisible = false;
    /**
     * Offscreen page limit and scroll denominator are only pushed to the pager in
     * applyChapterData, so changing them later has no effect until it runs again.
     */
    public int offset = 3;
    public int scrollDenominator = 4;

    /**
     * Every constructor keeps the context and builds the view tree through initViews.
     */
    public HorizontalReader(Context context) {
        super(context);
        this.context=context;
        initViews(context);
    }

    public HorizontalReader(Context context, AttributeSet set) {
        super(context, set);
        this.context=context;
        initViews(context);
    }

    public HorizontalReader(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        this.context=context;
        initViews(context);
    }

    /**
     * Replaces the pager's pages with the current chapterId's images; callActivity, comicId and
     * comicFrom must already be set, as applyChapterData does.
     */
    public void loadChapterImages(){
        if (loading==true){
            return;
        }
        loading=true;
        bottomInfoLayout.setVisibility(INVISIBLE);
        // Emptying the list and notifying first keeps the pager from showing the old chapter's
        // pages under the loading layout.
        imageList.clear();
        adapter.notifyDataSetChanged();
        loadingLayout.setVisibility(VISIBLE);

        chapterViewPager.setCanSwipe(false);
        nextChapterButton.setEnabled(false);
        lastChapterButton.setEnabled(false);
        catalogueButton.setEnabled(false);
        backImage.setEnabled(false);
        settingImage.setEnabled(false);
        seekBar.setEnabled(false);


        // OkHttp calls back on a worker thread, so both outcomes hop to callActivity's UI thread
        // before touching views or the loading flag.
        HttpRequests.get("http://203.0.113.10/cain/chapter?comicid=" + comicId + "&chapterid=" + chapterId + "&from=" + comicFrom, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading=false;
                        if (listener!=null) {
                            listener.showErrorDialog("获取漫画资源失败");
                        }
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread, since reading it can block and must
                // not run on the UI thread.
                String body = response.body().string();
                Log.d("HorizontalReader", body + "(网络)");
                callActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // A response with result true must carry chapter.data as an array of
                            // objects with chapterImg and index; any missing key lands in the
                            // catch below.
                            if (jsonObject.getBoolean("result") == true) {
                                JSONArray array = jsonObject.getJSONObject("chapter").getJSONArray("data");
                                //加载图片
                                switch (scrollMode){
                                    case 1://右左滑动
                                        // Adding pages last-to-first puts page 1 at the highest
                                        // pager item, so swiping right moves forward through the
                                        // chapter.
                                        for (int i = array.length()-1; i >= 0; i--) {
                                            JSONObject object = array.getJSONObject(i);
                                            String url = object.getString("chapterImg");
                                            int index = object.getInt("index");
                                            imageList.add(new ComicInfoActivity.ChapterInfo(url));
                                            adapter.notifyDataSetChanged();
                                        }
                                        break;
                                    case 2://左右滑动
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.getJSONObject(i);
                                            String url = object.getString("chapterImg");
                                            int index = object.getInt("index");
                                            imageList.add(new ComicInfoActivity.ChapterInfo(url));
                                            adapter.notifyDataSetChanged();
                                        }
                                        break;
                                }
                                //更新阅读器
                                catalogue.setIndex(index);
                                catalogue.refreshList();
                                loadingLayout.setVisibility(GONE);
                                infoTitleLayout.setVisibility(GONE);
                                infoTitleLayout.startAnimation(hideAnimation);
                                controlLayout.setVisibility(INVISIBLE);
                                controlLayout.startAnimation(hideAnimation);
                                controlVisible=false;
                                chapterViewPager.setCanSwipe(true);
                                // Setting the adapter after the list is filled makes the pager
                                // rebuild from the new pages.
                                chapterViewPager.setAdapter(adapter);
                                // Progress runs over pager items, 0 to size minus 1; with 20
                                // images the bar spans 0 to 19.
                                seekBar.setMax(imageList.size()-1);
                                seekBar.setProgress(0);

                                if (listener!=null) {
                                    listener.saveReadProgress(chapterId,index);
                                }

                                //跳到本章第一页
                                switch (scrollMode){
                                    case 1:
                                        // In mode 1 page 1 sits at the last item, item 19 for 20
                                        // images.
                                        chapterViewPager.setCurrentItem(imageList.size()-1);
                                        break;
                                    case 2:
                                        chapterViewPager.setCurrentItem(0);
                                        break;
                                }

                                //恢复上次阅读位置
                                if (lastReadPosition!=-1){
                                    switch (scrollMode){
                                        case 1:
                                            chapterViewPager.setCurrentItem(imageList.size()-lastReadPosition);
                                            break;
                                        case 2:
                                            chapterViewPager.setCurrentItem(lastReadPosition-1);
                                            break;
                                    }
                                    lastReadPosition=-1;
                                }
                                // setAdapter, and a setCurrentItem to the item already shown, select no
                                // page: the page shown in this chapter is reported here
                                new HorizontalPageChangeListener(HorizontalReader.this).onPageSelected(chapterViewPager.getCurrentItem());
                                updatePageInfo(HorizontalReader.this);

                                loading=false;

                                bottomInfoLayout.setVisibility(VISIBLE);
                                // An empty chapter still finishes the layout steps above before
                                // the error is reported.
                                if (array.length()==0){
                                    if (listener!=null) {
                                        listener.showErrorDialog("获取漫画资源失败");
                                    }
                                }
                            }else{
                                loading=false;
                                if (listener!=null) {
                                    listener.showErrorDialog("获取漫画资源失败");
                                }
                            }
                            //缓存
                            preloadAdjacentChapters(HorizontalReader.this);

                        }catch (Exception e){
                            // Any parse failure clears loading so a later retry is not blocked.
                            e.printStackTrace();
                            loading=false;
                            if (listener!=null) {
                                listener.showErrorDialog("获取漫画资源失败");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows one-based page numbers: mode 2 shows item+1, mode 1 counts from the end, so with 20
     * images item 19 shows page 1 and item 0 shows page 20. Time and battery are read fresh on
     * each call.
     */
    public static void updatePageInfo(HorizontalReader reader) {
        switch (reader.scrollMode){
            case 1:
                reader.infoTitleText.setText(reader.comicChapterBeanList.get(reader.index).title);
                reader.nowText.setText(String.valueOf(reader.imageList.size()-reader.chapterViewPager.getCurrentItem()));
                reader.maxText.setText(""+reader.imageList.size());
                reader.timeText.setText(reader.getTime());
                reader.batteryText.setText(reader.getBattery()+"%");
                reader.nowPageText.setText("第"+String.valueOf(reader.imageList.size()-reader.chapterViewPager.getCurrentItem())+"页");
                break;
            case 2:
                reader.infoTitleText.setText(reader.comicChapterBeanList.get(reader.index).title);
                reader.nowText.setText(String.valueOf(reader.chapterViewPager.getCurrentItem()+1));
                reader.maxText.setText(""+reader.imageList.size());
                reader.timeText.setText(reader.getTime());
                reader.batteryText.setText(reader.getBattery()+"%");
                reader.nowPageText.setText("第"+String.valueOf(reader.chapterViewPager.getCurrentItem()+1)+"页");
                break;
        }
    }

    /**
     * Requests the chapters before and after index and hands each response, with its own list,
     * ChapterCache.cache and chapter id, to its callback; the first chapter skips the previous
     * request and the last skips the next.
     */
    public static void preloadAdjacentChapters(HorizontalReader reader) {
        ArrayList<ComicInfoActivity.ChapterInfo> temp=new ArrayList<>();
        if (reader.index!=0) {
            temp.clear();
            final String newChapterId = reader.comicChapterBeanList.get(reader.index - 1).chapterId;
            HttpRequests.get("http://203.0.113.10/cain/chapter?comicid=" + reader.comicId + "&chapterid=" + newChapterId + "&from=" + reader.comicFrom, new ChapterListCallback(reader,temp,ChapterCache.cache,newChapterId));
        }
        if (reader.index+1<reader.comicChapterBeanList.size()) {
            temp=new ArrayList<>();
            final String newChapterId = reader.comicChapterBeanList.get(reader.index + 1).chapterId;
            HttpRequests.get("http://203.0.113.10/cain/chapter?comicid=" + reader.comicId + "&chapterid=" + newChapterId + "&from=" + reader.comicFrom, new NextChapterListCallback(reader,temp,ChapterCache.cache,newChapterId));
        }
    }

    /**
     * Battery level as a percentage from BATTERY_PROPERTY_CAPACITY.
     */
    private int getBattery() {
        BatteryManager batteryManager = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

    }

    private String getTime() {
        // 24-hour clock formatted in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * Steps index back one and reloads; if a load is already running, index and title still change
     * but loadChapterImages returns at once.
     */
    public void loadPreviousChapter(){
        if (index!=0) {
            Toast.makeText(context, "正在加载上一章", Toast.LENGTH_SHORT).show();
            index--;
            chapterId = comicChapterBeanList.get(index).chapterId;
            setChapterTitle(comicChapterBeanList.get(index).title);
            loadChapterImages();
        }else{
            Toast.makeText(context, "没有上一章了~", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Steps index forward one and reloads, unless index is already the last chapter.
     */
    public void loadNextChapter(){
        if (index+1<comicChapterBeanList.size()) {
            Toast.makeText(context, "正在加载下一章", Toast.LENGTH_SHORT).show();
            index++;
            chapterId = comicChapterBeanList.get(index).chapterId;
            setChapterTitle(comicChapterBeanList.get(index).title);
            loadChapterImages();
        }else{
            Toast.makeText(context, "已无最近章节~", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates the layout into this view, looks up every child and wires listeners that all
     * receive this reader; final, so subclasses cannot change what the constructors run.
     */
    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.reader_horizontal_view, this, true);
        catalogue = (ReaderControlCatalogue) findViewById(R.id.reader_horizontal_view_catalogue);

        catalogueButton = (Button) findViewById(R.id.reader_horizontal_view_control_button_catalogue);
        lastChapterButton = (Button) findViewById(R.id.reader_horizontal_view_control_button_last_chapter);
        nextChapterButton = (Button) findViewById(R.id.reader_horizontal_view_control_button_next_chapter);

        controlLayout = (LinearLayout) findViewById(R.id.reader_horizontal_view_linear_layout_control);

        infoTitleText = (TextView) findViewById(R.id.reader_horizontal_view_bottom_info_text_view_title);
        nowText = (TextView) findViewById(R.id.reader_horizontal_view_bottom_info_text_view_now);
        maxText = (TextView) findViewById(R.id.reader_horizontal_view_bottom_info_text_view_max);
        timeText = (TextView) findViewById(R.id.reader_horizontal_view_bottom_info_text_view_time);
        batteryText = (TextView) findViewById(R.id.reader_horizontal_view_bottom_info_text_view_battery);

        infoTitleLayout=(LinearLayout)findViewById(R.id.reader_horizontal_view_linear_layout_info_title);
        bottomInfoLayout=(LinearLayout)findViewById(R.id.reader_horizontal_view_bottom_info);

        backImage = (ImageView) findViewById(R.id.reader_horizontal_view_image_view_back);
        chapterTitleText = (TextView) findViewById(R.id.reader_horizontal_view_text_view_title);
        loadingLayout = (RelativeLayout) findViewById(R.id.reader_horizontal_view_resource_load);
        drawerLayout = (DrawerLayout) findViewById(R.id.reader_horizontal_view_drawer_layout);
        chapterViewPager = (ComicChapterViewPager) findViewById(R.id.reader_horizontal_view_comic_chapter_view_pager);
        settingImage = (ImageView) findViewById(R.id.reader_horizontal_view_image_view_setting);
        seekBar = (SeekBar) findViewById(R.id.reader_horizontal_view_seek_bar);
        nowPageText = (TextView) findViewById(R.id.reader_horizontal_view_text_view_now_page);
        autoTurnToggle = (ToggleButton) findViewById(R.id.reader_horizontal_view_auto_turn_page);

        // Built over imageList itself, so later additions reach the pager through
        // notifyDataSetChanged.
        adapter=new ChapterPagerAdapter(context,imageList);

        showAnimation = AnimationUtils.loadAnimation(context, R.anim.reader_view_alpha_visibility);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.reader_view_alpha_invisibility);

        autoTurnToggle.setOnCheckedChangeListener(new AutoScrollCheckListener(this));

        settingImage.setOnClickListener(new HorizontalReaderSettingsClickListener(this));



        lastChapterButton.setOnClickListener(new HorizontalReaderPrevClickListener(this));

        catalogueButton.setOnClickListener(new HorizontalReaderScrollToCurrentClickListener(this));

        nextChapterButton.setOnClickListener(new HorizontalReaderNextClickListener(this));

        backImage.setOnClickListener(new BackClickListener(this));

        seekBar.setOnSeekBarChangeListener(new HorizontalSeekListener(this));

        adapter.pageLoadListener = new HorizontalContentCallback(this);


        catalogue.setListener(new ChapterSelectListener(this));

        chapterViewPager.setOnPageChangeListener(new HorizontalPageChangeListener(this));

        chapterViewPager.setCallback(new ScrollEdgeListener(this));
    }

    /**
     * Returns false and does nothing while the chapter list or callActivity is null or scrollMode
     * is 0; otherwise index must already be set and in range, since get(index) is called
     * unchecked.
     */
    public boolean applyChapterData(){
        if (comicChapterBeanList==null||callActivity == null||scrollMode==0){
            return false;
        }
        //加入章节列表
        catalogue.setComicChapterBeanList(comicChapterBeanList);
        catalogue.setIndex(index);
        ComicInfoActivity.ChapterBean chapterBean = comicChapterBeanList.get(index);
        // Comic and chapter ids are taken from the selected chapter bean, not from earlier fields,
        // and stored through the setters below.
        String comicId = chapterBean.comicId;
        String comicFrom = chapterBean.comicFrom;
        String chapterId = chapterBean.chapterId;
        String chapterTitle = chapterBean.title;

        //传递数据
        catalogue.setImgUrl(imgUrl);
        catalogue.setComicAuthor(comicAuthor);
        catalogue.setComicName(comicName);

        chapterViewPager.setScrollDenominator(scrollDenominator);
        setChapterTitle(chapterTitle);
        setComicId(comicId);
        setComicFrom(comicFrom);
        setChapterId(chapterId);
        chapterViewPager.setOffscreenPageLimit(offset);
        chapterViewPager.setScrollMode(scrollMode);
        // Reads the value stored by the overridden setVisibility.
        bottomInfoLayout.setVisibility(visibilityState==VISIBLE?VISIBLE:INVISIBLE);

        //自动翻页
        if (autoTurnPage) {
            autoTurnToggle.setChecked(true);
        }


        // Starts the asynchronous fetch; refreshList runs before the fetch returns and again
        // inside its success path.
        loadChapterImages();
        catalogue.refreshList();

        Log.d("HorizontalReader", "" + scrollDenominator);
        return true;
    }

    /**
     * Builds each page from the shared image list, one inflated view per position.
     */
    public static class ChapterPagerAdapter extends PagerAdapter{

        public List<ComicInfoActivity.ChapterInfo> images;
        public Context context;
        public PageLoadListener pageLoadListener;

        public ChapterPagerAdapter(Context context, List<ComicInfoActivity.ChapterInfo> images) {
            this.context=context;
            this.images=images;
        }

        //页数
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so identity
            // comparison suffices.
            return view == object;
        }

        //页面：图片加载完成前显示加载布局，点击切换控制栏
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.reader_horizontal_page, container, false);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.reader_horizontal_page_photo_view);
            LinearLayout loadLayout = (LinearLayout) view.findViewById(R.id.reader_horizontal_page_ll_load);
            String imageUrl = images.get(position).imageUrl;
            // Glide loads a bitmap with the source image cached on disk; PhotoPageTarget receives
            // the load layout to manage while the image arrives.
            Glide.with(context).load(Uri.parse(imageUrl)).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new PhotoPageTarget(this, photoView, loadLayout, imageUrl));
            // Tapping a page goes to HorizontalToolbarToggle, which is handed the adapter.
            photoView.setOnClickListener(new HorizontalToolbarToggle(this));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed as they fall outside the offscreen limit and rebuilt through
            // instantiateItem on return.
            container.removeView((View) object);
        }

        /**
         * An empty marker type; initViews assigns a HorizontalContentCallback to the adapter's
         * field of this type.
         */
        public interface PageLoadListener{

        }

    }

    /**
     * Implemented by the host to persist progress after each successful load and to show load
     * failures.
     */
    public interface ChapterLoadListener{
        void saveReadProgress(String chapterId, Integer index);

        void showErrorDialog(String message);
    }

    //自动翻页：按滑动方向翻一页后再次定时
    public Handler turnPageHandler=new Handler(){
        // Moves one page in reading order, then reposts autoTurnRunnable, so turning continues
        // until that runnable is removed from the handler. The no-arg Handler binds to the looper
        // of the thread creating the view. ViewPager clamps the target item, so at a chapter end
        // the page stays while the timer keeps going.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (scrollMode) {
                case 1:
                    chapterViewPager.setCurrentItem(chapterViewPager.getCurrentItem()-1);
                    break;
                case 2:
                    chapterViewPager.setCurrentItem(chapterViewPager.getCurrentItem()+1);
                    break;
            }
            turnPageHandler.postDelayed(autoTurnRunnable,autoTurnPageMilliSecond);
        }
    };

    /**
     * Only sends an empty message, so each turn itself runs in handleMessage.
     */
    public Runnable autoTurnRunnable=new Runnable() {
        @Override
        public void run() {
            turnPageHandler.sendMessage(turnPageHandler.obtainMessage());
        }
    };

    public List<ComicInfoActivity.ChapterBean> getComicChapterBeanList() {
        return comicChapterBeanList;
    }

    public void setComicChapterBeanList(List<ComicInfoActivity.ChapterBean> comicChapterBeanList) {
        this.comicChapterBeanList = comicChapterBeanList;
    }

    public Activity getCallActivity() {
        return callActivity;
    }

    public void setCallActivity(Activity callActivity) {
        this.callActivity = callActivity;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    /**
     * Private: these ids are only set from the selected chapter bean in applyChapterData.
     */
    private void setComicId(String comicId) {
        this.comicId = comicId;
    }

    private void setComicFrom(String comicFrom) {
        this.comicFrom = comicFrom;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * The title lives only in the text view, and getChapterTitle reads it back from there.
     */
    public void setChapterTitle(String title) {
        chapterTitleText.setText(title);
    }

    public String getComicName() {
        return comicName;
    }

    public void setComicName(String comicName) {
        this.comicName = comicName;
    }

    public ChapterLoadListener getListener() {
        return listener;
    }

    public void setListener(ChapterLoadListener listener) {
        this.listener = listener;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterTitle() {
        return chapterTitleText.getText().toString();
    }

    public int getLastReadPosition() {
        return lastReadPosition;
    }

    public void setLastReadPosition(int lastReadPosition) {
        this.lastReadPosition = lastReadPosition;
    }

    public int getAutoTurnPageMilliSecond() {
        return autoTurnPageMilliSecond;
    }

    public void setAutoTurnPageMilliSecond(int autoTurnPageMilliSecond) {
        this.autoTurnPageMilliSecond = autoTurnPageMilliSecond;
    }

    public void setAutoTurnPage(boolean autoTurnPage) {
        this.autoTurnPage = autoTurnPage;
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

    public String getComicAuthor() {
        return comicAuthor;
    }

    public void setComicAuthor(String comicAuthor) {
        this.comicAuthor = comicAuthor;
    }

    public int getScrollMode() {
        return scrollMode;
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    /**
     * Returns the stored state, not this view's actual visibility.
     */
    @Override
    public int getVisibility() {
        return visibilityState;
    }

    /**
     * Only records the value for applyChapterData; this view's own visibility is left as it was.
     */
    @Override
    public void setVisibility(int visibility) {
        visibilityState=visibility;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
