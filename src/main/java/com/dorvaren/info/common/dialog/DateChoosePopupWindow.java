/*
 * A date picker popup with plus and minus buttons for year, month and day. The buttons move a
 * shared Calendar, and init copies its year, month and day into three TextViews. The Calendar is
 * kept between shows and is recreated at the current time only when it is null. It becomes null
 * after the confirm button or, when a callback was given, after any dismiss. Confirming joins the
 * three displayed parts, with or without hyphens as type says, and writes the result to showView
 * if one was set; otherwise it hands the result to the callback.
 */
package com.dorvaren.info.common.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;
import com.dorvaren.info.main.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateChoosePopupWindow extends BasePopupWindow implements OnClickListener {

	private TextView title;//标题
	private ImageView year_grow;//年增加
	private ImageView month_grow;//月增加
	private ImageView day_grow;//日增加
	private ImageView year_reduce;//年减少
	private ImageView month_reduce;//月减少
	private ImageView day_reduce;//日减少
	private TextView year;//年
	private TextView month;//月
	private TextView day;//日
	private Button sure;//确定
 
	private BaseActivity mActivity;
	private LayoutInflater mLayoutInflater;
	//1:没有分割符的时间格式 2：有分割符的时间格式
	private int type = 1;
	/**
	 * Receives the confirmed date when no showView is set; the two-argument constructor sets it
	 * and refresh to the same object.
	 */
	private PopupWindowRefreshUI refreshUI;
	
	/**
	 * The date being edited; null means the next refreshTime or show starts again from the current
	 * time.
	 */
	private Calendar calendar;
	private SimpleDateFormat yearSDF;
	private SimpleDateFormat monthSDF;
	private SimpleDateFormat daySDF;
	private View tag;
	/**
	 * Once set by the TextView overload it stays set, so later confirms go to it rather than to
	 * refreshUI.
	 */
	private TextView showView;
	private PopupWindowRefreshUI refresh;
	
	public DateChoosePopupWindow(Activity context) {
		super(context);
		this.mActivity = (BaseActivity) context;
		initData();
	}
	
	public DateChoosePopupWindow(Activity context,PopupWindowRefreshUI refreshUI) {
		super(context);
		this.mActivity = (BaseActivity) context;
		this.refreshUI = refreshUI;
		this.refresh = refreshUI;
		initData();
	}

	@SuppressWarnings("deprecation")
	private void initData() {
		mLayoutInflater = LayoutInflater.from(mActivity);
		LinearLayout view = (LinearLayout) mLayoutInflater.inflate(R.layout.popupwindow_date_choose, null);
		setContentView(view);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		
		yearSDF = new SimpleDateFormat("yyyy");
		monthSDF = new SimpleDateFormat("MM");
		daySDF = new SimpleDateFormat("dd");
		
		title = (TextView) view.findViewById(R.id.title);
		year_grow = (ImageView) view.findViewById(R.id.year_grow);
		month_grow = (ImageView) view.findViewById(R.id.month_grow);
		day_grow = (ImageView) view.findViewById(R.id.day_grow);
		year_reduce = (ImageView) view.findViewById(R.id.year_reduce);
		month_reduce = (ImageView) view.findViewById(R.id.month_reduce);
		day_reduce = (ImageView) view.findViewById(R.id.day_reduce);
		year = (TextView) view.findViewById(R.id.year);
		month = (TextView) view.findViewById(R.id.month);
		day = (TextView) view.findViewById(R.id.day);
		sure = (Button) view.findViewById(R.id.sure);
		
		year_grow.setOnClickListener(this);
		month_grow.setOnClickListener(this);
		day_grow.setOnClickListener(this);
		year_reduce.setOnClickListener(this);
		month_reduce.setOnClickListener(this);
		day_reduce.setOnClickListener(this);
		sure.setOnClickListener(this);
		
		// Fills the TextViews now, so they are not empty before the first show.
		refreshTime();
		
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// With the one-argument constructor refresh is null, so the calendar survives a
				// dismiss and the next show resumes the date left there.
				if(refresh!=null){
					refresh.onDismissView();
					calendar = null;
				}
			}
		});
	}
	
	/**
	 * 1 gives the yyyyMMdd form; any other value gives yyyy-MM-dd.
	 */
	public void setType(int type){
		this.type = type;
	}
	
	/**
	 * An existing calendar is kept and only redrawn; it resets to now only when calendar is null.
	 */
	public void refreshTime(){
		if(calendar == null){
			calendar = Calendar.getInstance();
		}
		init();
	}
	
	/**
	 * The confirm button reads these TextViews, not the calendar, so every change to calendar must
	 * be followed by this call.
	 */
	private void init() {
		year.setText(yearSDF.format(calendar.getTime()));
		month.setText(monthSDF.format(calendar.getTime()));
		day.setText(daySDF.format(calendar.getTime()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.year_grow:
			// Calendar.add carries over into larger fields and clamps the day. Adding a month to
			// day 31 gives the last day of a 30-day month, and adding a day to the last day of a
			// year moves into the next year.
			calendar.add(Calendar.YEAR, 1);
			init();
			break;
		case R.id.month_grow:
			calendar.add(Calendar.MONTH, 1);
			init();
			break;
		case R.id.day_grow:
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			init();
			break;
		case R.id.year_reduce:
			calendar.add(Calendar.YEAR, -1);
			init();
			break;
		case R.id.month_reduce:
			calendar.add(Calendar.MONTH, -1);
			init();
			break;
		case R.id.day_reduce:
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			init();
			break;
		case R.id.sure:
			// Clearing first means the next show restarts at the current date; the TextViews still
			// hold the chosen parts read below.
			calendar = null;
			if(showView != null){
				if(type == 1){
					showView.setText(year.getText().toString()+month.getText().toString()+day.getText().toString());
				}else{
					showView.setText(year.getText().toString()+"-"+month.getText().toString()+"-"+day.getText().toString());
				}
			}else{
				if(refreshUI != null){
					if(type == 1){
						refreshUI.refreshViewUI(year.getText().toString()+month.getText().toString()+day.getText().toString());
					}else{
						refreshUI.refreshViewUI(year.getText().toString()+"-"+month.getText().toString()+"-"+day.getText().toString());
					}
				}
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	public View getTag() {
		return tag;
	}

	public void setTag(View tag) {
		this.tag = tag;
	}
	
	public void showPopupWindow(final View parent,TextView showView) {
		this.showView = showView;
		showPopupWindow(parent);
	}
	
	public void showPopupWindow(final View parent) {
		// A calendar kept from an earlier show is reused, so the popup reopens at the last date
		// set with the arrows.
		if(calendar == null){
			refreshTime();
		}
		if (!this.isShowing()) {
			showPopupWindow(parent, new Runnable() {
				@Override
				public void run() {
					setFocusable(true);
					showAtLocation(parent, Gravity.CENTER, 0, 0);
					if(refresh!=null){
						refresh.onShowView();
					}
				}
			});
		} else {
			this.dismiss();
		}
	}
}
