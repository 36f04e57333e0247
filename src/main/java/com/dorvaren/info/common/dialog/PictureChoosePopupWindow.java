/*
 * A full-screen chooser between taking a picture and picking from the album. A tap outside the
 * panel or on cancel dismisses it, and callers give the take-picture and album rows their own
 * listeners through the two setters. Showing goes through the base class, so the keyboard is
 * hidden first and the popup appears centered 200 ms later.
 */
package com.dorvaren.info.common.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvaren.info.R;

/**
 * 拍照/相册选择PopupWindow
 */
public class PictureChoosePopupWindow extends BasePopupWindow implements OnClickListener {

	private TextView title;
	private TextView take_picture;
	private TextView photo_album;
	private TextView cancel;

	private Activity context;
	private LayoutInflater mLayoutInflater;
	
	@SuppressWarnings("deprecation")
	public PictureChoosePopupWindow(Activity context) {
		super(context);
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		RelativeLayout view = (RelativeLayout) mLayoutInflater.inflate(R.layout.popupwindow_choose_pic, null);
		title = (TextView) view.findViewById(R.id.title);
		take_picture = (TextView) view.findViewById(R.id.take_picture);
		photo_album = (TextView) view.findViewById(R.id.photo_album);
		cancel = (TextView) view.findViewById(R.id.cancel);
		
		// This class's onClick handles only the outside area and cancel; the take-picture and
		// album rows do nothing until their setters replace this listener.
		view.findViewById(R.id.extra_layout).setOnClickListener(this);
		take_picture.setOnClickListener(this);
		photo_album.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		setContentView(view);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);

		setBackgroundDrawable(new BitmapDrawable());
		
		// Lets the popup's window resize when the soft keyboard opens.
		setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void showPopupWindow(final View parent) {
		// A show call while visible closes the popup instead; unlike the other popups here, it
		// does not make itself focusable first.
		if (!this.isShowing()) {
			showPopupWindow(parent, new Runnable() {
				@Override
				public void run() {
					showAtLocation(parent, Gravity.CENTER, 0, 0);
				}
			});
		} else {
			this.dismiss();
		}
	}

	public void setTakePictureOnClickListener(OnClickListener onClickListener) {
		take_picture.setOnClickListener(onClickListener);
	}

	public void setPhotoAlbumOnClickListener(OnClickListener onClickListener) {
		photo_album.setOnClickListener(onClickListener);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.extra_layout:
			dismiss();
			break;
		case R.id.cancel:
			dismiss();
			break;
		}
	}
}
