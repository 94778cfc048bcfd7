/*
 * RecyclerView that records where each touch gesture starts and ends and, on release, classifies a
 * long vertical swipe using the swipe angle and a fraction of the screen height. A long swipe
 * hides the reader's controls if they are shown and stops auto page turning. On the last page an
 * upward swipe, or at scroll position 0 a downward swipe, sets a pending flag the first time and
 * loads the next or previous chapter the second time. The reader is reached by casting
 * pageTurnListener to VerticalRecyclerListener. Every event still goes to the superclass, so
 * normal scrolling is unaffected.
 */
package com.dortatro.cain.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.reader.listener.VerticalRecyclerListener;

import com.dortatro.cain.CainApplication;

/**
 * RecyclerView，阅读器主视图
 */

public class VerticalRecyclerView extends RecyclerView {

    /**
     * Empty marker type; the only implementation used here is VerticalRecyclerListener.
     */
    public interface PageTurnListener {}

    public PageTurnListener pageTurnListener;
    /**
     * Divides the screen height to get the swipe threshold; with 4, a swipe must be longer than a
     * quarter of the screen.
     */
    public int scrollDenominator = 4;  // 默认值4

    /**
     * Gesture start in raw screen coordinates. Both are set back to 0 after each release, and 0,0
     * serves as "not yet recorded".
     */
    public float downX;
    public float downY;
    public float upX;
    public float upY;

    public VerticalRecyclerView(Context context) {
        super(context);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A gesture starts at its down event, which passes here even when a page takes the touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
        }
        // The start point is only recorded; returning the superclass result leaves interception
        // unchanged.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                //仅仅需要记录一次x,y
                if (downX == 0 && downY == 0) {
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                upX = ev.getRawX();
                upY = ev.getRawY();

                float offsetX = Math.abs(upX - downX);//得到x轴偏移量
                float offsetY = Math.abs(upY - downY);//得到y轴偏移量

                double distance = Math.sqrt(offsetY * offsetY + offsetX * offsetX);//计算斜边长度
                // Example: down at (100,1000) and up at (120,400) give offsetX 20, offsetY 600 and
                // distance about 600.3, so asin gives about 87.9°, rounded to 88. That is over 45,
                // so the swipe is vertical and upward. A tap with distance 0 gives NaN, which
                // rounds to 0, so neither direction matches.
                int asin1Angle = Math.round((float) (Math.asin(offsetY / distance) / Math.PI * 180));//计算弧度,再转换为对应的角度
                int asin2Angle = Math.round((float) (Math.asin(offsetX / distance) / Math.PI * 180));

                boolean x90Match = asin1Angle > 45;//大于45则趋向于y轴的偏移,反之趋向于x轴
                boolean x180Match = asin2Angle > 45;

                //通过角度来判断方向
                boolean scrollUp = upY < downY && x90Match;   //手指向上滑动
                boolean scrollDown = upY > downY && x90Match; //手指向下滑动

                // Uses integer division: on a 1920 px screen with scrollDenominator 4 an upward
                // swipe must be longer than 480 px. CainApplication.instance must already be set.
                if (scrollUp && CainApplication.instance.screenHeight / scrollDenominator < downY - upY) {

                    // 向上翻页
                    if (pageTurnListener != null) {
                        // Throws ClassCastException if the listener is of any other type.
                        VerticalReader reader = ((VerticalRecyclerListener) pageTurnListener).reader;
                        // Hides the controls the same way a finished chapter load does, and also
                        // disables the auto-turn toggle.
                        if (reader.controlVisible) {
                            reader.controlVisible = false;
                            reader.infoTitleLayout.setVisibility(GONE);
                            reader.infoTitleLayout.startAnimation(reader.hideAnimation);
                            reader.controlLayout.setVisibility(INVISIBLE);
                            reader.controlLayout.startAnimation(reader.hideAnimation);
                            reader.lastChapterButton.setEnabled(false);
                            reader.nextChapterButton.setEnabled(false);
                            reader.catalogueButton.setEnabled(false);
                            reader.backImage.setEnabled(false);
                            reader.settingImage.setEnabled(false);
                            reader.seekBar.setEnabled(false);
                            reader.autoTurnPageToggle.setEnabled(false);
                        }
                        // A long swipe cancels auto turning. setChecked(false) also fires the
                        // toggle's check listener.
                        if (reader.autoTurnPage) {
                            reader.handler.removeCallbacks(reader.autoTurnRunnable);
                            reader.autoTurnPage = false;
                            reader.autoTurnPageToggle.setChecked(false);
                        }
                        // Last page, for example currentPage 11 of 12 images. The flag stays set
                        // until a second long upward swipe arrives, whenever that is.
                        if (reader.currentPage == reader.imageList.size() - 1) {
                            if(reader.bottomPending) {
                                reader.loadNextChapter();
                                reader.bottomPending = false;
                            }else {
                                reader.bottomPending = true;
                            }
                        }
                    }
                } else if (scrollDown && CainApplication.instance.screenHeight / scrollDenominator < upY - downY) {

                    // 向下翻页
                    if (pageTurnListener != null) {
                        VerticalReader reader = ((VerticalRecyclerListener) pageTurnListener).reader;
                        if (reader.controlVisible) {
                            reader.controlVisible = false;
                            reader.infoTitleLayout.setVisibility(GONE);
                            reader.infoTitleLayout.startAnimation(reader.hideAnimation);
                            reader.controlLayout.setVisibility(INVISIBLE);
                            reader.controlLayout.startAnimation(reader.hideAnimation);
                            reader.lastChapterButton.setEnabled(false);
                            reader.nextChapterButton.setEnabled(false);
                            reader.catalogueButton.setEnabled(false);
                            reader.backImage.setEnabled(false);
                            reader.settingImage.setEnabled(false);
                            reader.seekBar.setEnabled(false);
                            reader.autoTurnPageToggle.setEnabled(false);
                        }
                        if (reader.autoTurnPage) {
                            reader.handler.removeCallbacks(reader.autoTurnRunnable);
                            reader.autoTurnPage = false;
                            reader.autoTurnPageToggle.setChecked(false);
                        }
                        // Zero scroll position counts as the chapter top; the first long downward
                        // swipe here sets topPending and the second loads the previous chapter.
                        if (reader.scrollPosition == 0) {
                            if(reader.topPending) {
                                reader.loadPreviousChapter();
                                reader.topPending = false;
                            } else {
                                reader.topPending = true;
                            }
                        }
                    }
                }
                // Cleared so the next gesture records a new start, either at its down event or at
                // its first move.
                downX = 0;
                downY = 0;
                break;
        }
        // Every event still reaches RecyclerView, so the page-turn logic runs alongside normal
        // scrolling instead of replacing it.
        return super.onTouchEvent(ev);
    }

    public PageTurnListener getListener() {
        return pageTurnListener;
    }

    public int getScrollDenominator() {
        return scrollDenominator;
    }

    /**
     * The value must be a VerticalRecyclerListener, because onTouchEvent casts it to that type to
     * reach the reader.
     */
    public void setListener(PageTurnListener pageTurnListener) {
        this.pageTurnListener = pageTurnListener;
    }

    /**
     * Must be nonzero: the threshold uses integer division by this value, which throws
     * ArithmeticException when it is 0.
     */
    public void setScrollDenominator(int scrollDenominator) {
        this.scrollDenominator = scrollDenominator;
    }
}
