/*
 * Stand-in for the Pgyer SDK's voice-feedback recorder (not served by any registry), driven by the
 * app's copies of the SDK's g, h and i. The microphone is a device: nothing is recorded here. p()
 * starts a recording into the file q and notes its start, q() stops it, r() asks for the next volume
 * reading (always silence) through the handler E.
 */
package com.pgyersdk.feedback.a;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class m {
    /** Shows the recording's frame count. */
    static class Frames extends TextView {
        Frames(Context context) {
            super(context);
        }

        void a(int frame) {
            setText(String.valueOf(frame));
        }
    }

    /** Shows the volume, or the seconds left once the countdown runs (-1 = not shown). */
    static class Meter {
        int volume = -1;
        int seconds = -1;

        void a(int volume, int seconds) {
            this.volume = volume;
            this.seconds = seconds;
        }
    }

    private final Context context;
    Frames j;
    Meter w = new Meter();
    TextView i;
    View k_2;
    File q;
    long n;
    long r;
    long s;
    long t;
    g E;

    public m(Context context, long maxMillis) {
        this.context = context;
        n = maxMillis;
        j = new Frames(context);
        i = new TextView(context);
        k_2 = new View(context);
        k_2.setVisibility(View.GONE);
        E = new g(this, Looper.getMainLooper());
        i.setOnTouchListener(new i(this));
        k_2.setOnTouchListener(new h(this));
    }

    void p() {
        r = new Date().getTime();
        q = new File(context.getCacheDir(), "voice_" + r + ".amr");
        try {
            q.createNewFile();
        } catch (IOException e) {
            q = null;
        }
        r();
    }

    void q() {
        E.removeMessages(20005);
    }

    void r() {
        E.sendMessageDelayed(E.obtainMessage(20005, 0), 200);
    }

    static void access$3000(m recorder, View view) {
        view.invalidate();
    }
}
