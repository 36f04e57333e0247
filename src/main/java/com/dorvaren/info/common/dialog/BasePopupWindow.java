/*
 * Hides the soft keyboard from the parent's window if an input method is active, then runs the
 * caller's show code 200 ms later on the shared BaseActivity handler; the popups here build on
 * this.
 */
package com.dorvaren.info.common.dialog;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.dorvaren.info.main.activity.BaseActivity;

public class BasePopupWindow extends PopupWindow {
	
	private Context mContext;

	public BasePopupWindow(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public void showPopupWindow(View parent, Runnable runnable) {
		InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()){
            inputMethodManager.hideSoftInputFromWindow(parent.getWindowToken(), 0);
        }
        BaseActivity.handler.postDelayed(runnable,200);
	}
}
