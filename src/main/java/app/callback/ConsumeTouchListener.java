/*
 * Returns true for every touch event, so the view it is set on consumes each one.
 */
package app.callback;

import android.view.MotionEvent;
import android.view.View;

// 消耗漫画阅读器触摸事件
public class ConsumeTouchListener implements View.OnTouchListener {

    public ConsumeTouchListener(DownloadCallback host) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        event.getAction();
        return true;
    }
}
