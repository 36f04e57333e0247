package com.dorvaren.info.thirdparty.lib.wheelview;

/**
 * Told when a touch starts moving the wheel and when that touch ends.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
