/*
 * Collects a vehicle's plate, type, VIN, engine number, mobile number and violation-message
 * toggle, and submits them to add the car. The plate prefix and number come from the launching
 * intent, and they are used at once to ask the server how many trailing VIN characters to request.
 * The same query runs again through refreshViewUI when the plate picker reports a new plate.
 * Saving checks the inputs and sends the request with the current user's ids. On success it
 * broadcasts a car-list refresh and closes.
 */
package com.dorvaren.info.index.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.activity.BigViewListActivity;
import com.dorvaren.info.common.constant.ServerConstant;
import com.dorvaren.info.common.dialog.CarNoPopupWindow;
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;
import com.dorvaren.info.common.utils.ImageUtils;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.index.dialog.CarTypePopupWindow;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.user.model.User;

import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

public class SaveCarActivity extends BaseActivity implements View.OnClickListener, PopupWindowRefreshUI {

	/**
	 * Plate picker, created on first use and reused for both the prefix area and the number field.
	 */
	private CarNoPopupWindow cnpw;

	/**
	 * Current user, captured in onCreate; its union and open ids are sent with the save request.
	 */
	private User user;

	private CarTypePopupWindow ctpw;

	private LinearLayout prefix_layout;

	TextView prefix;

	TextView plateNumber;

	/**
	 * Shows the chosen car type; the value sent on save is read from its tag, not from its text.
	 */
	private TextView car_type;

	private EditText vin;

	private EditText engine;

	private ImageView violationMsg;

	private EditText mobile;

	private LinearLayout btn_save;

	private ImageView tips1;

	private ImageView tips2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_car, true);

		prefix_layout = (LinearLayout) findViewById(R.id.prefix_layout);
		prefix = (TextView) findViewById(R.id.prefix);
		plateNumber = (TextView) findViewById(R.id.plateNumber);

		car_type = (TextView) findViewById(R.id.car_type);

		tips1 = (ImageView) findViewById(R.id.tips1);
		tips2 = (ImageView) findViewById(R.id.tips2);

		vin = (EditText) findViewById(R.id.vin);
		engine = (EditText) findViewById(R.id.engine);

		violationMsg = (ImageView) findViewById(R.id.violationMsg);

		mobile = (EditText) findViewById(R.id.mobile);

		btn_save = (LinearLayout) findViewById(R.id.btn_save);

		prefix.setText(getIntent().getStringExtra("prefix"));
		plateNumber.setText(getIntent().getStringExtra("plateNumber"));

		user = DorvarenContext.getInstance().getCurrentUser();

		prefix_layout.setOnClickListener(this);
		plateNumber.setOnClickListener(this);
		car_type.setOnClickListener(this);
		tips1.setOnClickListener(this);
		tips2.setOnClickListener(this);
		violationMsg.setOnClickListener(this);
		btn_save.setOnClickListener(this);

		// Joins the prefix and number extras; for example, prefix "X" and number "12345" query
		// "X12345".
		freshInput(prefix.getText().toString() + plateNumber.getText().toString());
	}

	private void freshInput(String prefixPlateNumber) {
		String time = String.valueOf(new Date().getTime());
		HttpManager.IndexHttp().getVinlen(prefixPlateNumber, time, MD5.hexMD5(time), new ResultCallback(this) {
			@Override
			public void onSuccess(JSONObject result) {
				if (result != null) {
					try {
						if ("0".equals(result.getString("code"))) {
							// The server gives how many trailing VIN characters are needed; a
							// value of zero or less leaves the existing hint unchanged.
							int l = result.getInt("vinlen");
							if (l > 0) {
								vin.setHint("输入车架号后" + l + "位");
							}
						} else {
							WinToast.toast(SaveCarActivity.this, result.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						WinToast.toast(SaveCarActivity.this, R.string.system_reponse_data_error);
					}
				} else {
					WinToast.toast(SaveCarActivity.this, R.string.system_reponse_data_error);
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prefix_layout:
			if (cnpw == null) {
				cnpw = new CarNoPopupWindow(SaveCarActivity.this);
			}
			// Tapping the prefix area passes both fields to the picker, while tapping the number
			// (below) passes only plateNumber.
			cnpw.showPopupWindow(getMenu(), prefix, plateNumber);
			break;
		case R.id.plateNumber:
			if (cnpw == null) {
				cnpw = new CarNoPopupWindow(SaveCarActivity.this);
			}
			cnpw.showPopupWindow(getMenu(), plateNumber);
			break;
		case R.id.car_type:
			// Created on first use and then reused, like the plate picker.
			if (ctpw == null) {
				ctpw = new CarTypePopupWindow(SaveCarActivity.this, null, null);
			}
			ctpw.showPopupWindow(getMenu(), car_type);
			break;
		case R.id.tips1:
			// Both tip icons open the same single image in the full-screen viewer, starting at
			// index 0.
			String[] pics = new String[] { ImageUtils.getImageUrl("static/index/com/img/img3.png") };
			Intent intent = new Intent(this, BigViewListActivity.class);
			intent.putExtra("index", 0);
			intent.putExtra("bigPics", pics);
			startActivity(intent);
			break;
		case R.id.tips2:
			pics = new String[] { ImageUtils.getImageUrl("static/index/com/img/img3.png") };
			intent = new Intent(this, BigViewListActivity.class);
			intent.putExtra("index", 0);
			intent.putExtra("bigPics", pics);
			startActivity(intent);
			break;
		case R.id.violationMsg:
			// The tag holds the toggle state that save sends as the violation flag: "1" flips to
			// "2" with the open image, and any other value, including no tag, becomes "1" with the
			// closed image.
			String s = (String) violationMsg.getTag();
			if ("1".equals(s)) {
				violationMsg.setImageResource(R.mipmap.toggle_open);
				violationMsg.setTag("2");
			} else {
				violationMsg.setImageResource(R.mipmap.toggle_close);
				violationMsg.setTag("1");
			}
			break;
		case R.id.btn_save:
			
			// Checks run in order and stop at the first failure with its own toast; no request is
			// sent until all of them pass.
			if(TextUtils.isEmpty(vin.getText().toString())){
				WinToast.toast(SaveCarActivity.this, "车架号不能为空!");
				return;
			}
			if(TextUtils.isEmpty(engine.getText().toString())){
				WinToast.toast(SaveCarActivity.this, "发动机号不能为空!");
				return;
			}
			
			// Only the length is checked: exactly 11 characters, whether or not they are digits.
			if(TextUtils.isEmpty(mobile.getText()) || mobile.getText().toString().length() != 11){
				WinToast.toast(SaveCarActivity.this, "手机号格式不正确!");
				return;
			}
			
			// The progress dialog is dismissed at the top of onSuccess, before the result is
			// examined.
			LoadingDialog.showProgressDialog(SaveCarActivity.this);
			String time = String.valueOf(new Date().getTime());
			// The fixed "0" and the two empty strings fill the arguments between the violation
			// flag and the user ids.
			HttpManager.IndexHttp().addOrEditCar(plateNumber.getText().toString(), prefix.getText().toString(), car_type.getTag().toString(), vin.getText().toString(), engine.getText().toString(),
					mobile.getText().toString(), violationMsg.getTag().toString(), "0","","", user.getUnionId(), user.getOpenId(), time, MD5.hexMD5(time), new ResultCallback(this) {
						@Override
						public void onSuccess(JSONObject result) {
							LoadingDialog.dismissProgressDialog();
							if (result != null) {
								try {
									if ("0".equals(result.getString("code"))) {
										WinToast.toast(SaveCarActivity.this, "新增车辆成功");
										Intent intent = new Intent();
										// Broadcasts the refresh action so that listening car
										// lists can reload, then closes this screen.
										intent.setAction(ServerConstant.ACTION_MESSAGE_REFRESH_CAR_LIST);
										SaveCarActivity.this.sendBroadcast(intent);
										SaveCarActivity.this.finish();
									} else {
										WinToast.toast(SaveCarActivity.this, result.getString("msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
									WinToast.toast(SaveCarActivity.this, R.string.system_reponse_data_error);
								}
							} else {
								WinToast.toast(SaveCarActivity.this, R.string.system_reponse_data_error);
							}
						}

						@Override
						public void onCancelled(CancelledException cex) {
						}

						@Override
						public void onFinished() {
						}
					});
			break;
		}
	}

	@Override
	public void refreshViewUI(Object... objs) {
		// 选择车牌后
		String plateNumber = (String) objs[0];
		freshInput(plateNumber);
	}

	@Override
	public void onShowView() {
	}

	@Override
	public void onDismissView() {
	}
}
