/*
 * Inflates a banner layout into this LinearLayout, sets a font from the app assets on its title,
 * and keeps the view out of touch handling. Each constructor stores the context first, as initView
 * needs it.
 */
package com.dortatro.cain.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortatro.cain.R;

public class BannerView extends LinearLayout{
    public Context context;

    public TextView titleView;

    public BannerView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Attaching the layout to this view (last argument true) lets findViewById locate the title
     * among its children.
     */
    public final void initView() {
        LayoutInflater.from(context).inflate(R.layout.banner_view_layout, this, true);
        titleView = (TextView) findViewById(R.id.banner_view_layout_text_view_title);

        Typeface fontStyle = Typeface.createFromAsset(context.getAssets(),"fonts/zcool-gdh_Regular.ttf");
        titleView.setTypeface(fontStyle);
    }
    /**
     * Returning false here and below, the banner never intercepts or consumes touches.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        return false;
    }
}
