/*
 * A loading dialog with a looping frame animation, kept as one shared static instance. Each
 * showProgressDialog overload reuses that instance for the same Context object; for a different
 * Context it dismisses the old one and builds a new one, then shows it. show starts the animation,
 * and dismiss stops it and drops the shared reference.
 */
package com.dorvaren.info.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvaren.info.R;

public class LoadingDialog extends Dialog {
	private TextView title;
	private static LoadingDialog dialog;
	private ImageView animation_IV;
	private AnimationDrawable ad;
	
	public LoadingDialog(Context context) {
		super(context,R.style.WinDialog);
		setContentView(R.layout.ui_dialog_loading);
		animation_IV = (ImageView) findViewById(R.id.animation_IV);
		title = (TextView) findViewById(R.id.title);
		// The image in ui_dialog_loading must be an AnimationDrawable, or this cast throws.
		ad = (AnimationDrawable) animation_IV.getDrawable();
	}
	
	public void setTitle(String title){
		this.title.setText(title);
	}

	public static LoadingDialog showProgressDialog(Context context) {
		if (dialog == null) {
			dialog = new LoadingDialog(context);
		}
		// Contexts are compared by identity, so a new instance of the same Activity class still
		// gets a fresh dialog.
		if (dialog.getContext() != context) {
			dismissProgressDialog();
			dialog = new LoadingDialog(context);
		}
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static LoadingDialog showProgressDialog(Context context,String title) {
		if (dialog == null) {
			dialog = new LoadingDialog(context);
		}
		if (dialog.getContext() != context) {
			dismissProgressDialog();
			dialog = new LoadingDialog(context);
		}
		dialog.setTitle(title);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	public static LoadingDialog showProgressDialog(Context context,boolean isCancelable) {
		if (dialog == null) {
			dialog = new LoadingDialog(context);
		}
		if (dialog.getContext() != context) {
			dismissProgressDialog();
			dialog = new LoadingDialog(context);
		}
		dialog.setCancelable(isCancelable);
		dialog.show();
		return dialog;
	}

	public static void dismissProgressDialog() {
		if (dialog == null) {
			return;
		}
		// Only a showing instance is dismissed here; dismiss drops the shared instance.
		if (dialog.isShowing()) {
			// Any exception from dismiss is swallowed, and the shared field keeps its value.
			try {
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void show() {
		super.show();
		ad.start();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// The frame animation runs only between show and dismiss.
		ad.stop();
		// Closed any way (back, or by its Activity): the shared field lets go of it and its Activity.
		if (dialog == this) {
			dialog = null;
		}
	}
}
