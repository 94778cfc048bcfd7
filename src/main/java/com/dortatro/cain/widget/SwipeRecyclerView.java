/*
 * Acts as a RecyclerView whose touch scrolling can be switched off. Swiping starts disabled; while
 * it is off, both touch hooks return false without reaching RecyclerView, so the list neither
 * scrolls nor intercepts touches until setCanSwipe(true) is called.
 */
package com.dortatro.cain.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeRecyclerView extends RecyclerView {
    public boolean isSwipe = false;

    public SwipeRecyclerView(Context context) {
        super(context);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isSwipe && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves child rows free to receive touches even while the list
        // itself cannot scroll.
        return isSwipe && super.onInterceptTouchEvent(ev);
    }

    public void setCanSwipe(boolean canSwipe) {
        isSwipe = canSwipe;
    }
}
