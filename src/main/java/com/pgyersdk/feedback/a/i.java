/*
 * Handles press and release on m's record control. A press calls p() and relabels i. A release or
 * cancel stamps the end time and calls q(). Recordings under one second are then discarded; longer
 * ones swap i for k_2 and pass the file path and j's text to h.a. When l.d() returns false, only a
 * toast is shown. The listener never consumes the event.
 */
package com.pgyersdk.feedback.a;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.pgyersdk.PgyerProvider;
import com.pgyersdk.c.b;
import com.pgyersdk.f.h;
import com.pgyersdk.f.l;

import java.io.File;
import java.util.Date;

// 录音按钮的按下与松开处理
class i implements View.OnTouchListener {
    final m a;

    i(m defaultOne) {
        this.a = defaultOne;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Checked before every action, so while l.d() is false neither press nor release reaches
        // m.
        if (!l.d()) {
            Toast.makeText(PgyerProvider.a_3, b.a(1074), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Other actions, such as ACTION_MOVE, match no case and do nothing.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                this.a.p();
                this.a.i.setText(b.a(1073));
                break;

            //录音停止
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The end time s is stamped before q() runs; the test below measures s - r, for
                // example 1800 - 1000 = 800 ms, which is discarded.
                this.a.s = new Date().getTime();
                this.a.i.setText(b.a(1072));
                this.a.q();

                // 录音不足一秒则丢弃
                if (this.a.s - this.a.r < 1000) {
                    Toast.makeText(PgyerProvider.a_3, b.a(1075), Toast.LENGTH_SHORT).show();
                    // Clearing q means the short recording's file is not passed on below.
                    this.a.q = null;
                    this.a.i.setVisibility(View.VISIBLE);
                    this.a.k_2.setVisibility(View.GONE);
                } else {
                    this.a.i.setVisibility(View.GONE);
                    this.a.k_2.setVisibility(View.VISIBLE);
                    // q is read into a local variable and checked for null, because it can be null
                    // even when the duration passed.
                    File voiceFile = this.a.q;
                    if (null != voiceFile) {
                        // The h called here is the imported com.pgyersdk.f.h, not the sibling
                        // listener class h in this package.
                        h.a("voicefile", voiceFile.getAbsolutePath());
                        h.a("voiceTime", this.a.j.getText().toString());
                    }
                }

                // Runs for both short and kept recordings, after the visibility swap.
                m.access$3000(this.a, v);
                break;
        }

        return false;
    }
}
