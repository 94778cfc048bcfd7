/*
 * Acts as a NestedScrollView whose touch scrolling can be switched off. While the swipe flag is
 * false, which is the default, both touch hooks return false without calling the base class, so
 * this view neither consumes nor intercepts gestures; setCanSwipe(true) restores the normal
 * scrolling behaviour.
 */
package com.dortatro.cain.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeNestedScrollView extends NestedScrollView {
    public boolean isSwipe = false;

    public SwipeNestedScrollView(Context context) {
        super(context);
    }

    public SwipeNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && short-circuits, so the base class sees no touch events at all while swiping is
        // disabled.
        return isSwipe && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isSwipe && super.onInterceptTouchEvent(ev);
    }

    public void setCanSwipe(boolean canSwipe) {
        isSwipe = canSwipe;
    }
}
