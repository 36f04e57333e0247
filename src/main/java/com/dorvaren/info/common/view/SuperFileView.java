/*
 * A FrameLayout holding one centred TextView; show lets the listener choose the file, which it
 * passes back through displayFile, and onStopDisplay clears the text.
 */
package com.dorvaren.info.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

/**
 * File display: a plain view that shows the name of the file it is given. show() asks the listener for
 * the file, which answers through displayFile.
 */
public class SuperFileView extends FrameLayout {

    private TextView fileView;
    private OnGetFilePathListener onGetFilePathListener;

    public SuperFileView(Context context) {
        this(context, null);
    }

    public SuperFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text view fills the whole frame, so the centred name sits in the middle of the view.
        fileView = new TextView(context);
        fileView.setGravity(Gravity.CENTER);
        addView(fileView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnGetFilePathListener(OnGetFilePathListener onGetFilePathListener) {
        this.onGetFilePathListener = onGetFilePathListener;
    }

    public void show() {
        // Without a listener, show does nothing.
        if (onGetFilePathListener != null) {
            onGetFilePathListener.onGetFilePath(this);
        }
    }

    public void displayFile(File file) {
        fileView.setText(file.getName());
    }

    public void onStopDisplay() {
        fileView.setText(null);
    }

    public interface OnGetFilePathListener {
        /**
         * The view itself is passed so the listener can call displayFile on it.
         */
        void onGetFilePath(SuperFileView mSuperFileView);
    }
}
