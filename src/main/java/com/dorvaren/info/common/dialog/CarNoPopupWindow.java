/*
 * A number-plate keypad popup. The key rows in input_layout are sized from the screen width, and
 * each key's String tag drives both its label and its action. Opened with a prefix TextView, it
 * takes one key into that prefix and then switches to plate entry; opened with only a plate
 * TextView, it starts in plate entry. In plate entry, keys append up to seven characters, the
 * delete-tagged key removes the last one, and the ABC/地区-tagged key flips between the two label
 * sets. Each change to the plate passes prefixText plus the plate text to the refreshUI callback,
 * if one was given.
 */
package com.dorvaren.info.common.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;
import com.dorvaren.info.common.utils.ScreenUtil;
import com.dorvaren.info.main.activity.BaseActivity;

public class CarNoPopupWindow extends BasePopupWindow implements OnClickListener {

	private LinearLayout input_layout;
	private LinearLayout other_layout;
	private TextView btn_finish;
	private BaseActivity mActivity;
	private LayoutInflater mLayoutInflater;
	/**
	 * 1给显示省份 2给显示英文字母
	 */
	private int type = 1;
	private TextView prefix;
	/**
	 * The prefix pressed last, for the callback once prefix is cleared; "" for the plate-only show.
	 */
	private String prefixText = "";
	private TextView plateNumber;
	
	/**
	 * Optional callback; it stays null with the one-argument constructor, so plate changes are
	 * then not reported.
	 */
	PopupWindowRefreshUI refreshUI;
	
	public CarNoPopupWindow(Activity context,PopupWindowRefreshUI refreshUI) {
		super(context);
		this.refreshUI = refreshUI;
		this.mActivity = (BaseActivity) context;
		init();
	}
	
	public CarNoPopupWindow(Activity context) {
		super(context);
		this.mActivity = (BaseActivity) context;
		init();
	}
	
	@SuppressWarnings("deprecation")
	private void init(){
		mLayoutInflater = LayoutInflater.from(mActivity);
		LinearLayout view = (LinearLayout) mLayoutInflater.inflate(R.layout.popupwindow_car_no, null);
		input_layout = (LinearLayout) view.findViewById(R.id.input_layout);
		other_layout = (LinearLayout) view.findViewById(R.id.other_layout);
		btn_finish = (TextView) view.findViewById(R.id.btn_finish);
		
		setContentView(view);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		
		btn_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		//动态计算控件大小
		int width = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(40)) / 10;
		// Normal keys are square, each a tenth of the screen width less 40 dp. The two wide keys
		// split what is left after 36 dp and seven normal keys. For example, with a 1080 px
		// display where dip2px gives 120 and 108, width is 96 and width2 is (1080-108-672)/2 =
		// 150.
		int width2 = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(36)- width * 7 ) / 2;
		int count = input_layout.getChildCount();
		for (int i = 0; i < count; i++) {
			ViewGroup child = (ViewGroup) input_layout.getChildAt(i);
			for (int j = 0; j < child.getChildCount(); j++) {
				View keyView = child.getChildAt(j);
				// Every key in every row gets this class as its listener, so onClick sees every
				// key press.
				keyView.setOnClickListener(this);
				String tag = (String) keyView.getTag();
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) keyView.getLayoutParams();
				params.height = width;
				// Only the mode-switch and delete keys get the wide size; this relies on every
				// key's tag being a String.
				if("ABC/地区".equals(tag) || "删除".equals(tag)){
					params.width = width2;
				}else{
					params.width = width;
				}
			}
		}
		
		other_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void showPopupWindow(View parent,TextView prefix,TextView plateNumber) {
		// Starting in type 1 with prefix set means the first key pressed fills the prefix.
		type = 1;
		this.prefix = prefix;
		this.plateNumber = plateNumber;
		refreshUI();
		showPopupWindow(parent);
	}
	
	public void showPopupWindow(View parent,TextView plateNumber) {
		type = 2;
		// Clearing prefix and prefixText sends every press to the plate and limits the callback
		// value to the plate text alone.
		prefix = null;
		prefixText = "";
		refreshUI();
		this.plateNumber = plateNumber;
		showPopupWindow(parent);
	}
	
	public void showPopupWindow(final View parent) {
		if (!this.isShowing()) {
			showPopupWindow(parent, new Runnable() {
				@Override
				public void run() {
					setFocusable(true);
					showAtLocation(parent, Gravity.CENTER, 0, 0);
				}
			});
		} else {
			this.dismiss();
		}
	}
	
	private void refreshUI(){
		//按照不同类型刷新UI
		int count = input_layout.getChildCount();
		// Keys tagged "" show only in type 1, and the delete key keeps its label. Every other tag
		// must contain a '/': it shows its left part in type 1 and its right part otherwise, so
		// "ABC/地区" reads ABC in type 1.
		for (int i = 0; i < count; i++) {
			ViewGroup child = (ViewGroup) input_layout.getChildAt(i);
			for (int j = 0; j < child.getChildCount(); j++) {
				TextView keyView = (TextView) child.getChildAt(j);
				String tag = (String) keyView.getTag();
				if("".equals(tag)){
					if(type == 1){
						keyView.setVisibility(View.VISIBLE);
					}else{
						keyView.setVisibility(View.GONE);
					}
				}else if(!"删除".equals(tag)){
					if(type == 1){
						keyView.setText(tag.split("/")[0]);
					}else{
						keyView.setText(tag.split("/")[1]);
					}
				}
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		TextView keyView = (TextView) view;
		String tag = (String) view.getTag();
		// While prefix is set, delete and mode-switch presses are ignored, and any other key
		// becomes the prefix.
		if(prefix != null){
			if("删除".equals(tag))return;
			if("ABC/地区".equals(tag))return;
			prefix.setText(keyView.getText());
			prefixText = keyView.getText().toString();
			//非空闲以后交由车牌填写处理
			type = 2;
			//清空外部引用
			prefix = null;
			// Relabels the keys for type 2, now that input moves to the plate.
			refreshUI();
		}else{
			// The mode-switch key only relabels keys; it never changes the plate or calls back.
			if("ABC/地区".equals(tag)){
				if(type == 1){
					type = 2;
				}else{
					type = 1;
				}
				refreshUI();
				return;
			}
			String content = plateNumber.getText().toString();
			if("删除".equals(tag)){
				// Delete on an empty plate does nothing, not even a callback.
				if(content.length()>=1){
					plateNumber.setText(content.subSequence(0, content.length()-1));
					if(refreshUI!=null){
						refreshUI.refreshViewUI(prefixText+plateNumber.getText().toString());
					}
				}
			}else{
				// Plates are capped at seven characters: with six typed, one more key makes seven
				// and any further key is ignored.
				if(content.length()>=7)return;
				plateNumber.setText(content + keyView.getText().toString());
				if(refreshUI!=null){
					refreshUI.refreshViewUI(prefixText+plateNumber.getText().toString());
				}
			}
		}
		
	}
}
