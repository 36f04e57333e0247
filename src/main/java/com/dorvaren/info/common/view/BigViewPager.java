/*
 * ViewPager for paging through large images that catches any exception thrown while a touch event
 * is handled or dispatched. It prints the stack trace and reports the event as not handled instead
 * of letting the exception propagate.
 */
package com.dorvaren.info.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 大图查看
 */

public class BigViewPager extends ViewPager {

    public BigViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public BigViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Remains false when super throws, so the event counts as not consumed.
        boolean handled = false;
        try {
            handled = super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {

        boolean handled = false;
        try {
            handled = super.dispatchTouchEvent(motionEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handled;

    }
}
