/*
 * Extends ViewPager so that a horizontal drag past a set share of the screen width reports next or
 * previous to a SwipeListener, and so that paging can be turned off. onInterceptTouchEvent records
 * where each gesture starts. onTouchEvent compares that point with where the gesture ends, picks a
 * direction by scrollMode, then clears the start point. Both methods share downX and downY, and a
 * zero on both marks them as unset. With canSwipe false, the ViewPager's own touch handling is
 * skipped.
 */
package com.dortatro.cain.widget;

import android.support.v4.view.ViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;


import com.dortatro.cain.CainApplication;

/**
 * Controller of swiping support.
 */
public class ComicChapterViewPager extends ViewPager {
    /**
     * Told of a drag past the threshold at the end of a gesture; it may stay null, in which case
     * no callback fires.
     */
    public SwipeListener callback;

    public float downX;
    public float downY;
    public float upX = 0;
    public boolean canSwipe = true;
    /**
     * 1 treats a rightward drag as next and 2 a leftward one; any other value fires no callbacks.
     */
    public int scrollMode = 2;
    public int scrollDenominator = 4;

    public ComicChapterViewPager(Context context) {
        super(context);
    }

    public ComicChapterViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A gesture starts at its down event, which passes here even when a page takes the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            downY = ev.getRawY();
        }
        // Short-circuit: with canSwipe false the ViewPager never sees the event, so it cannot take
        // the gesture from the pages.
        return canSwipe && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        if(scrollMode == 1){
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // The start point is taken at the down event (onInterceptTouchEvent); zero on
                    // both axes means none was taken.
                    if (downX == 0 && downY == 0) {
                        downX = event.getRawX();
                        downY = event.getRawY();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    upX = event.getRawX();
                    float upY = event.getRawY();

                    // A drag counts only past 1/scrollDenominator of the screen width, e.g. 270 px
                    // on a 1080 px screen with 4; here rightward means next.
                    if (upX - downX > CainApplication.instance.screenWidth/scrollDenominator && callback != null) {
                        callback.onNextScroll();
                    }
                    if (downX - upX > CainApplication.instance.screenWidth/scrollDenominator && callback != null) {
                        callback.onLastScroll();
                    }

                    // Clearing the start point lets the next gesture's down or first move event
                    // set a fresh one.
                    downX = 0;
                    downY = 0;
                    break;
            }
        }else if(scrollMode == 2){
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (downX == 0 && downY == 0) {
                        downX = event.getRawX();
                        downY = event.getRawY();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    upX = event.getRawX();
                    float upY = event.getRawY();

                    // Mirror of mode 1: with downX 900 and upX 500 on a 1080 px screen, the 400 px
                    // leftward drag exceeds 270 and means next.
                    if (downX - upX > CainApplication.instance.screenWidth/scrollDenominator && callback != null) {
                        callback.onNextScroll();
                    }
                    if (upX - downX > CainApplication.instance.screenWidth/scrollDenominator && callback != null) {
                        callback.onLastScroll();
                    }

                    downX = 0;
                    downY = 0;
                    break;
            }
        }

        // The callbacks above fire whatever canSwipe is, but the ViewPager's own dragging runs
        // only when it is true.
        return canSwipe && super.onTouchEvent(event);
    }

    public void setCallback(SwipeListener callback) {
        this.callback = callback;
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    public void setScrollMode(int scrollMode) {
        this.scrollMode = scrollMode;
    }

    public int getScrollMode() {
        return scrollMode;
    }

    public void setScrollDenominator(int scrollDenominator){
        this.scrollDenominator = scrollDenominator;
    }

    public int getScrollDenominator(){
        return scrollDenominator;
    }
    /**
     * Receives the direction decided in onTouchEvent: onLastScroll for back, onNextScroll for
     * forward.
     */
    public interface SwipeListener {
        void onLastScroll();

        void onNextScroll();
    }
}
