/*
 * Edits one car received as the Serializable extra "data". It fills the form, asks the server for
 * the VIN length to build the input hint, and saves or deletes the car over HTTP. After either
 * succeeds it broadcasts ACTION_MESSAGE_REFRESH_CAR_LIST and finishes. Form state that is not
 * plain text lives in view tags: car_type's tag holds the model code and violationMsg's tag holds
 * the "1"/"2" flag, and save sends both. Car-type and date popups write into their target views,
 * and refreshViewUI re-requests the VIN hint with the plate string it receives.
 */
package com.dorvaren.info.index.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.activity.BigViewListActivity;
import com.dorvaren.info.common.constant.ServerConstant;
import com.dorvaren.info.common.dialog.DateChoosePopupWindow;
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.dialog.ShowSystemDialog;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;
import com.dorvaren.info.common.utils.ImageUtils;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.index.dialog.CarTypePopupWindow;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.main.model.Car;
import com.dorvaren.info.user.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

public class EditCarActivity extends BaseActivity implements OnClickListener, PopupWindowRefreshUI{

	private Car car;
	TextView carName;
	private TextView car_type;
	private ImageView tips1,tips2,violationMsg;
	private EditText vin,engine,mobile;
	private CarTypePopupWindow ctpw;
	private DateChoosePopupWindow dcpw;
	private LinearLayout btn_save,btn_delete;
	TextView register_time,examine_time;
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_car, true);
		// The extra must be present: a null car fails at the first getPrefix call below.
		car = (Car) getIntent().getSerializableExtra("data");

		carName = (TextView)findViewById(R.id.carName);
		car_type = (TextView)findViewById(R.id.car_type);
		tips1 = (ImageView)findViewById(R.id.tips1);
		tips2 = (ImageView)findViewById(R.id.tips2);
		vin = (EditText)findViewById(R.id.vin);
		engine = (EditText)findViewById(R.id.engine);
		violationMsg = (ImageView)findViewById(R.id.violationMsg);
		mobile = (EditText)findViewById(R.id.mobile);
		btn_save = (LinearLayout)findViewById(R.id.btn_save);
		btn_delete = (LinearLayout)findViewById(R.id.btn_delete);
		register_time = (TextView)findViewById(R.id.register_time);
		examine_time = (TextView)findViewById(R.id.examine_time);
		user = DorvarenContext.getInstance().getCurrentUser();

		car_type.setOnClickListener(this);
		tips1.setOnClickListener(this);
		tips2.setOnClickListener(this);
		violationMsg.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		register_time.setOnClickListener(this);
		examine_time.setOnClickListener(this);

		carName.setText(car.getPrefix() + car.getPlateNumber());
		// Any model code not matched below keeps this default label, the same label as code "02".
		String carType = "小型汽车";
		if("02".equals(car.getModel())){
			carType = "小型汽车";
		}else if("01".equals(car.getModel())){
			carType = "大型汽车";
		}else if("52".equals(car.getModel())){
			carType = "新能源小型汽车";
		}else if("51".equals(car.getModel())){
			carType = "新能源大型汽车";
		}
		car_type.setText(carType);
		// The tag keeps the raw model code for the save request, while the text is only the
		// display label.
		car_type.setTag(car.getModel());
		vin.setText(car.getVin());
		engine.setText(car.getEngine());
		violationMsg.setTag(car.getViolationMsg());
		// Tag "1" shows the toggle_close image; any other value, including null, shows
		// toggle_open.
		if("1".equals(car.getViolationMsg())) {
			violationMsg.setImageResource(R.mipmap.toggle_close);
		}else{
			violationMsg.setImageResource(R.mipmap.toggle_open);
		}
		mobile.setText(car.getMobile());

		// The VIN hint request uses the full plate, prefix plus number.
		freshInput(car.getPrefix() + car.getPlateNumber());

		// times are stored as seconds since the epoch
		if(!TextUtils.isEmpty(car.getRegister_time()) && !"0".equals(car.getRegister_time())) {
			// Stored values are seconds, so they are scaled to milliseconds: "1500000000" becomes
			// 1500000000000 ms, shown as yyyy-MM-dd. Empty or "0" leaves the layout's text in
			// place, and non-numeric text makes Long.valueOf throw NumberFormatException.
			register_time.setText(sdf2.format(new Date(Long.valueOf(car.getRegister_time()) * 1000L)));
		}
		if(!TextUtils.isEmpty(car.getExamine_time()) && !"0".equals(car.getExamine_time())){
			examine_time.setText(sdf2.format(new Date(Long.valueOf(car.getExamine_time()) * 1000L)));
		}
	}

	/**
	 * On code "0" it reads "vinlen"; only a positive length changes the hint, for example 6 puts 6
	 * into the prompt. Zero or negative values leave the hint unchanged.
	 */
	private void freshInput(String carNo){
		String curTime = String.valueOf(new Date().getTime());
		HttpManager.IndexHttp().getVinlen(carNo,curTime,MD5.hexMD5(curTime),new ResultCallback(this){
			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(JSONObject result) {
				if(result != null){
					try {
						if("0".equals(result.getString("code"))){
							int len = result.getInt("vinlen");
							if(len>0) {
								vin.setHint("输入车架号后" + len + "位");
							}
						}else{
							WinToast.toast(EditCarActivity.this, result.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						WinToast.toast(EditCarActivity.this, R.string.system_reponse_data_error);
					}
				}else{
					WinToast.toast(EditCarActivity.this, R.string.system_reponse_data_error);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.violationMsg:
				// A tap flips the flag between "1" and "2" and swaps the image to match, so the
				// tag sent on save always follows what is shown.
				if("1".equals(violationMsg.getTag())){
					violationMsg.setImageResource(R.mipmap.toggle_open);
					violationMsg.setTag("2");
				}else {
					violationMsg.setImageResource(R.mipmap.toggle_close);
					violationMsg.setTag("1");
				}
				break;
			case R.id.tips1:{
				// Opens a one-image viewer at index 0; the tips2 branch below opens the same
				// image.
				String[] bigPics = {ImageUtils.getImageUrl("static/index/com/img/img3.png")};
				Intent intent = new Intent(this, BigViewListActivity.class);
				intent.putExtra("index",0);
				intent.putExtra("bigPics",bigPics);
				startActivity(intent);
			}
				break;
			case R.id.tips2:{
				String[] bigPics = {ImageUtils.getImageUrl("static/index/com/img/img3.png")};
				Intent intent = new Intent(this, BigViewListActivity.class);
				intent.putExtra("index",0);
				intent.putExtra("bigPics",bigPics);
				startActivity(intent);
			}
				break;
			case R.id.car_type:
				// Created once and reused on later taps; the popup updates car_type, whose tag
				// save reads.
				if (ctpw == null)
					ctpw = new CarTypePopupWindow(this, null, null);
				ctpw.showPopupWindow(getMenu(), car_type);
				break;
			case R.id.register_time:
				// A single date popup serves both date fields; the TextView passed to
				// showPopupWindow decides which field receives the chosen date.
				if(dcpw == null){
					dcpw = new DateChoosePopupWindow(this,null);
					dcpw.setType(2);
				}
				dcpw.showPopupWindow(getMenu(),register_time);
				break;
			case R.id.examine_time:
				if(dcpw == null){
					dcpw = new DateChoosePopupWindow(this,null);
					dcpw.setType(2);
				}
				dcpw.showPopupWindow(getMenu(),examine_time);
				break;
			case R.id.btn_save:{
				// Checks run in order and stop at the first failure; the mobile number only has to
				// be exactly 11 characters, and its digits are not checked.
				if(TextUtils.isEmpty(vin.getText().toString())){
					WinToast.toast(EditCarActivity.this, "车架号不能为空!");
					return;
				}
				if(TextUtils.isEmpty(engine.getText().toString())){
					WinToast.toast(EditCarActivity.this, "发动机号不能为空!");
					return;
				}
				if(TextUtils.isEmpty(mobile.getText()) || mobile.getText().toString().length() != 11){
					WinToast.toast(EditCarActivity.this, "手机号格式不正确!");
					return;
				}
				// The loading dialog is closed at the start of onSuccess.
				LoadingDialog.showProgressDialog(this);
				String curTime = String.valueOf(new Date().getTime());
				// Plate number and prefix come unchanged from the passed car, and car.getId()
				// identifies the record being edited. The dates are sent as the displayed text,
				// which is yyyy-MM-dd after a choice or the load, not epoch seconds.
				HttpManager.IndexHttp().addOrEditCar(car.getPlateNumber(), car.getPrefix(), car_type.getTag().toString(), vin.getText().toString(),
						engine.getText().toString(),mobile.getText().toString(), violationMsg.getTag().toString(), car.getId(),
						register_time.getText().toString(),examine_time.getText().toString(),
						user.getUnionId(),user.getOpenId(), curTime, MD5.hexMD5(curTime), new ResultCallback(EditCarActivity.this){
							@Override
							public void onCancelled(CancelledException arg0) {
							}
	
							@Override
							public void onFinished() {
							}
	
							@Override
							public void onSuccess(JSONObject result) {
								LoadingDialog.dismissProgressDialog();
								if(result != null){
									try {
										if("0".equals(result.getString("code"))){
											WinToast.toast(EditCarActivity.this, "车辆修改成功");
											Intent intent = new Intent();
											intent.setAction(ServerConstant.ACTION_MESSAGE_REFRESH_CAR_LIST);
											// The broadcast lets any registered receiver reload
											// its car list before this screen closes.
											sendBroadcast(intent);
											finish();
										}else{
											WinToast.toast(EditCarActivity.this, result.getString("msg"));
										}
									} catch (Exception e) {
										e.printStackTrace();
										WinToast.toast(EditCarActivity.this, R.string.system_reponse_data_error);
									}
								}else{
									WinToast.toast(EditCarActivity.this, R.string.system_reponse_data_error);
								}
							}
						});
			}
				break;
			case R.id.btn_delete:
				// Each button's view carries its Dialog in its tag, which both handlers use to
				// dismiss it.
				ShowSystemDialog.ShowUpdateDialog(EditCarActivity.this, "确定删除此车辆吗?","确定","取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
						// Deletion only starts after the user confirms.
						LoadingDialog.showProgressDialog(EditCarActivity.this);
						String curTime = String.valueOf(new Date().getTime());
						// Deletion is keyed by the user's union id and the car id, signed like the
						// other requests.
						HttpManager.IndexHttp().delCar( user.getUnionId(), car.getId(), curTime, MD5.hexMD5(curTime), new ResultCallback(EditCarActivity.this){
							@Override
							public void onSuccess(JSONObject result) {
								LoadingDialog.dismissProgressDialog();
								if(result != null){
									try {
										if("0".equals(result.getString("code"))){
											WinToast.toast(EditCarActivity.this, "删除成功");
											Intent intent = new Intent();
											intent.setAction(ServerConstant.ACTION_MESSAGE_REFRESH_CAR_LIST);
											sendBroadcast(intent);
											finish();
										}else{
											WinToast.toast(EditCarActivity.this, result.getString("msg"));
										}
									} catch (Exception e) {
										e.printStackTrace();
										WinToast.toast(EditCarActivity.this, R.string.system_reponse_data_error);
									}
								}else{
									WinToast.toast(EditCarActivity.this, R.string.system_reponse_data_error);
								}
							}
						});
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog) v.getTag()).dismiss();
					}
				});
				break;
			default:
				break;
		}
	}

	@Override
	public void refreshViewUI(Object... args) {
		// args[0] must be a String plate; it drives a fresh VIN-length request and hint.
		freshInput((String)args[0]);
	}

	@Override
	public void onDismissView() {

	}

	@Override
	public void onShowView() {

	}
}
