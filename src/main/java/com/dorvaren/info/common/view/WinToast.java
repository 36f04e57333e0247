/*
 * Helpers that show short, centred toasts built from the ui_toast layout. makeText builds the
 * toast. The two toast overloads show it on the main thread, posting there when called from
 * another thread. The toastWithCat overloads also show or hide the layout's icon and call show
 * directly on the calling thread.
 */
package com.dorvaren.info.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvaren.info.R;

/**
 * Toast
 */
public class WinToast {

    /**
     * A Toast needs a Looper on the thread that creates it, so off the main thread it is shown
     * from the main thread's. A null context shows nothing.
     */
    public static void toast(final Context context, int id) {
        if(context!=null){
            // The text is resolved before any post, so the runnable captures only the
            // CharSequence.
            final CharSequence content = context.getResources().getText(id);
            if (Looper.getMainLooper() == Looper.myLooper()) {
                WinToast.makeText(context, content).show();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        WinToast.makeText(context, content).show();
                    }
                });
            }
        }

    }

    /**
     * Same thread handling as the resource-id overload, but the text is given directly.
     */
    public static void toast(final Context context, final CharSequence content) {
        if(context!=null){
            if (Looper.getMainLooper() == Looper.myLooper()) {
                WinToast.makeText(context, content).show();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        WinToast.makeText(context, content).show();
                    }
                });
            }
        }

    }

    /**
     * Resolves the string resource, then delegates to the text overload.
     */
    public static void toastWithCat(final Context context, int id, boolean isShowCat) {
        CharSequence content = context.getResources().getText(id);
        toastWithCat(context, content, isShowCat);
    }

    /**
     * No null check and no switch to the main thread, so the context must be non-null.
     */
    public static void toastWithCat(final Context context, final CharSequence content, boolean isShowCat) {
        Toast toast = new Toast(context);
        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.ui_toast, null);
        toast.setView(v);
        // The ui_toast layout must contain views with android:id/icon and android:id/message.
        ImageView icon = (ImageView) v.findViewById(android.R.id.icon);
        TextView tv = (TextView) v.findViewById(android.R.id.message);
        tv.setText(content);
        // GONE removes the icon's space, so the message alone is centred.
        icon.setVisibility(isShowCat ? View.VISIBLE : View.GONE);

        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Returns the toast without showing it; the caller must call show().
     */
    public static Toast makeText(Context context, CharSequence text) {
        Toast toast = new Toast(context);
        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.ui_toast, null);
        toast.setView(v);
        TextView tv = (TextView) v.findViewById(android.R.id.message);
        tv.setText(text);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }
}
