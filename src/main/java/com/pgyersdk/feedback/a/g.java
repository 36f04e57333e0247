/*
 * Drives recording progress from three message kinds, reading and writing timing fields shared
 * with m. Here r is the recording's start time, t is the current time, and n is a limit in
 * milliseconds. What 20003 maps a counter to one of three values for j.a. What 20005 passes a
 * volume to w.a until little time is left, then switches to 20006. What 20006 ticks down the
 * remaining seconds once per second.
 */
package com.pgyersdk.feedback.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Date;

/**
 * 处理录音过程中的计数、音量和倒计时消息
 */
class g extends Handler {
    final m a;

    g(m recorder, Looper defaultOne) {
        super(defaultOne);
        this.a = recorder;
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 20003:
                int drawableId = Integer.valueOf(msg.obj.toString());
                // The % 3 + 1 cycles the value through 1, 2, 3; for example, obj 7 gives 2. A
                // non-numeric obj makes Integer.valueOf throw NumberFormatException.
                this.a.j.a(drawableId % 3 + 1);
                break;
            case 20005:
                // 录音volume state
                int volume = Integer.valueOf(msg.obj.toString());
                this.a.t = new Date().getTime();
                Log.i("duration", (this.a.t - this.a.r) / 1000 + " " + (this.a.n - 10000) / 1000);
                // Uses whole-second integer division. With n = 60000, the threshold is 50; at
                // 50200 ms elapsed, 50 >= 50, so the countdown starts and shows (60000 - 50200) /
                // 1000 = 9.
                if ((this.a.t - this.a.r) / 1000 >= (this.a.n - 10000) / 1000) {
                    // 剩余时间不足时转入倒计时
                    this.a.w.a(-1, (int) (this.a.n - (this.a.t - this.a.r)) / 1000);
                    // Drops any pending 20005 messages on E so volume updates stop, then schedules
                    // the first countdown tick one second later.
                    this.a.E.removeMessages(20005);
                    this.a.E.sendEmptyMessageDelayed(20006, 1000);
                    break;
                }
                this.a.w.a(volume, -1);
                this.a.r();

                break;

            case 20006:
                // 录音倒计时记数
                this.a.t = new Date().getTime();
                // The cast applies before the division. For example, n = 60000 with 59500 ms
                // elapsed gives 500 / 1000 = 0, which ends the countdown.
                int time = (int) (this.a.n - (this.a.t - this.a.r)) / 1000;

                if (time <= 0) {
                    this.a.q();

                    // 8 and 0 are the values of View.GONE and View.VISIBLE.
                    this.a.i.setVisibility(8);
                    this.a.k_2.setVisibility(0);
                    m.access$3000(this.a, this.a.i);
                } else {
                    // Each tick schedules the next one; the chain stops only when time reaches
                    // zero or below.
                    this.a.E.sendEmptyMessageDelayed(20006, 1000);
                }

                // Runs in both branches, so the final zero or negative value is also passed to
                // w.a.
                this.a.w.a(-1, time);
                break;

        }

    }
}
