/*
 * Adds a new licence record, or edits and deletes an existing one, depending on whether a Card
 * arrives as the "data" extra. With a card, it shows the delete button and loads the record from
 * the server to fill the form. Save validates the form, then calls editLicense with the card's id
 * or addLicense without one. Both share the callback field, which closes the screen on success.
 * Delete asks for confirmation first and also closes the screen on success.
 */
package com.dorvaren.info.index.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.dialog.DateChoosePopupWindow;
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.dialog.ShowSystemDialog;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.index.dialog.CardTypePopupWindow;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.main.model.Card;
import com.dorvaren.info.user.model.User;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AddCardActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Null in add mode; when set, onCreate loads the record and save sends editLicense instead of
	 * addLicense.
	 */
	private Card card;
	private User user;

	TextView type;
	EditText licensenumber;
	private EditText realname;
	private TextView startdate;
	private LinearLayout btn_save, btn_delete;

	/**
	 * Formats the loaded start date for display; the displayed text is what save later sends.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private CardTypePopupWindow ctpw;
	private DateChoosePopupWindow dcpw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card, true);

		card = (Card) getIntent().getSerializableExtra("data");

		type = (TextView) findViewById(R.id.type);
		licensenumber = (EditText) findViewById(R.id.licensenumber);
		realname = (EditText) findViewById(R.id.realname);
		startdate = (TextView) findViewById(R.id.startdate);
		btn_save = (LinearLayout) findViewById(R.id.btn_save);
		btn_delete = (LinearLayout) findViewById(R.id.btn_delete);
		user = DorvarenContext.getInstance().getCurrentUser();

		type.setOnClickListener(this);
		startdate.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_save.setOnClickListener(this);

		if (card != null) {
			btn_delete.setVisibility(View.VISIBLE);
			// Millisecond timestamp sent both plain and as its MD5 hex digest, as in the other
			// requests.
			String timestamps = String.valueOf(new Date().getTime());
			HttpManager.IndexHttp().getLicense(card.getId(), user.getUnionId(), timestamps, MD5.hexMD5(timestamps),
					new ResultCallback(this) {

						@Override
						public void onSuccess(JSONObject result) {
							if (result != null) {
								try {
									// Needs both code "0" and a non-null data object; a success
									// code with null data falls to the else branch and shows the
									// msg text.
									if ("0".equals(result.getString("code")) && !result.isNull("data")) {
										JSONObject obj = result.getJSONObject("data");
										type.setText(obj.getString("type"));
										licensenumber.setText(obj.getString("licensenumber"));
										realname.setText(obj.getString("realname"));
										// startdate arrives as a string of seconds. It is parsed
										// to long and multiplied by 1000 because Date takes
										// milliseconds, e.g. "86400" becomes 86400000 ms, one day
										// after the epoch, shown in the device's time zone. A
										// non-numeric value throws into the catch.
										startdate.setText(sdf.format(new Date(Long.valueOf(obj.getString("startdate"))*1000)));
									} else {
										WinToast.toast(AddCardActivity.this, result.getString("msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
									WinToast.toast(AddCardActivity.this, R.string.system_reponse_data_error);
								}
							} else {
								WinToast.toast(AddCardActivity.this, R.string.system_reponse_data_error);
							}
						}

						@Override
						public void onCancelled(org.xutils.common.Callback.CancelledException e) {
						}

						@Override
						public void onFinished() {
						}
					});
		}
	}

	public void clickPhone(View v) {
		String phone = "tel:" + ((TextView) v).getText().toString();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(phone)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.type:
			if (null == ctpw) {
				// Created once and reused across taps.
				ctpw = new CardTypePopupWindow(this, null, null);
			}
			ctpw.showPopupWindow(getMenu(), type);
			break;

		case R.id.startdate:// 初次领证日期
			if (null == dcpw) {
				dcpw = new DateChoosePopupWindow(this, null);
				// Set only when the popup is first created; because the same instance is reused,
				// the setting applies to every later showing.
				dcpw.setType(2);
			}
			dcpw.showPopupWindow(getMenu(), startdate);
			break;

		case R.id.btn_delete:
			// The first listener confirms the delete and the second cancels it; each dismisses the
			// dialog taken from the clicked view's tag.
			ShowSystemDialog.ShowUpdateDialog(this, "确定删除此证件吗?", "确定", "取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((Dialog) v.getTag()).dismiss();
					LoadingDialog.showProgressDialog(AddCardActivity.this);
					String timestamps = String.valueOf(new Date().getTime());
					// Deletes by the id of the card passed in; success shows a toast and finishes,
					// and any other code shows the server's msg.
					HttpManager.IndexHttp().deleteLicense(card.getId(), user.getUnionId(),
							timestamps, MD5.hexMD5(timestamps), new ResultCallback(AddCardActivity.this) {

								@Override
								public void onSuccess(JSONObject result) {
									LoadingDialog.dismissProgressDialog();
									if (result != null) {
										try {
											if ("0".equals(result.getString("code"))) {
												WinToast.toast(AddCardActivity.this, "删除成功");
												AddCardActivity.this.finish();
											} else {
												WinToast.toast(AddCardActivity.this, result.getString("msg"));
											}
										} catch (Exception e) {
											e.printStackTrace();
											WinToast.toast(AddCardActivity.this, R.string.system_reponse_data_error);
										}
									} else {
										WinToast.toast(AddCardActivity.this, R.string.system_reponse_data_error);
									}
								}

								@Override
								public void onCancelled(org.xutils.common.Callback.CancelledException e) {
								}

								@Override
								public void onFinished() {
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

		case R.id.btn_save:
			// Checks run in the order licence number, name, date, and stop at the first empty one;
			// the type label is not checked.
			if (TextUtils.isEmpty(licensenumber.getText().toString())) {
				WinToast.toast(this, "驾驶证号不能为空!");
				return;
			}
			if (TextUtils.isEmpty(realname.getText().toString())) {
				WinToast.toast(this, "姓名不能为空!");
				return;
			}
			if (TextUtils.isEmpty(startdate.getText().toString())) {
				WinToast.toast(this, "请选择日期!");
				return;
			}
			// The progress dialog stays up until the shared callback's onSuccess dismisses it.
			LoadingDialog.showProgressDialog(this);
			String timestamps = String.valueOf(new Date().getTime());
			// Both branches send the displayed text unchanged, so the date goes to the server in
			// the form shown in startdate.
			if (card != null) {
				HttpManager.IndexHttp().editLicense(card.getId(), type.getText().toString(),
						licensenumber.getText().toString(), realname.getText().toString(),
						startdate.getText().toString(), user.getUnionId(), timestamps, MD5.hexMD5(timestamps), callback);
			} else {
				HttpManager.IndexHttp().addLicense(type.getText().toString(), licensenumber.getText().toString(),
						realname.getText().toString(), startdate.getText().toString(), user.getUnionId(), timestamps,
						MD5.hexMD5(timestamps), callback);
			}
			break;
		}
	}

	/**
	 * Initialized when the activity is constructed and shared by the add and edit calls. On code
	 * "0" it shows a saved toast and finishes; any other code shows the server's msg and keeps the
	 * form open.
	 */
	private ResultCallback callback = new ResultCallback(this) {
		@Override
		public void onSuccess(JSONObject result) {
			LoadingDialog.dismissProgressDialog();
			if (result != null) {
				try {
					if ("0".equals(result.getString("code"))) {
						WinToast.toast(AddCardActivity.this, "保存成功");
						AddCardActivity.this.finish();
					} else {
						WinToast.toast(AddCardActivity.this, result.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					WinToast.toast(AddCardActivity.this, R.string.system_reponse_data_error);
				}
			} else {
				WinToast.toast(AddCardActivity.this, R.string.system_reponse_data_error);
			}
		}

		@Override
		public void onCancelled(org.xutils.common.Callback.CancelledException e) {
		}

		@Override
		public void onFinished() {
		}
	};
}
