/*
 * Forwards each touch on its view to m.access$3000 with that view and returns false, so the event
 * is not consumed.
 */
package com.pgyersdk.feedback.a;

import android.view.MotionEvent;
import android.view.View;

// 将触摸交给 m 处理，不消费事件
class h implements View.OnTouchListener {
    final m a;

    h(m defaultOne) {
        this.a = defaultOne;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        m.access$3000(this.a, v);

        return false;
    }
}
