/*
 * Shows one traffic-fine ticket and starts a WeChat Pay payment for it. onCreate reads the "id"
 * extra, creates the WeChat API, binds the views and current user, then requests the ticket. The
 * response fills the views and stores the FaDanTicket in ticket, which the pay button needs before
 * it will do anything. Paying asks the server for a payment request, copies it into a PayReq and
 * hands it to WeChat. onResume then checks the static flag shared with WXPayEntryActivity to move
 * on to FkOrderActivity.
 */
package com.dorvaren.info.fadan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.dialog.ShowSystemDialog2;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.utils.ImageUtils;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.fadan.model.FaDanTicket;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.user.activity.FkOrderActivity;
import com.dorvaren.info.user.model.User;
import com.dorvaren.info.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Date;

import org.json.JSONObject;

public class ViewFaDanActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read in initView; both requests send its open id and union id.
	 */
	private User user;
	private String id;
	/**
	 * Null until getTicketInfo succeeds with code "0"; the pay button does nothing while it is
	 * null.
	 */
	private FaDanTicket ticket;

	private TextView carName, fineCode, fineDate, fineName, mobile, fakuan, fwf, zhinajin, amount;
	private ImageView ticketImage, tips;
	private LinearLayout btn_save;
	/**
	 * Created in onCreate and used only to send the PayReq built from the pay response.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_fa_dan, true);

		id = getIntent().getStringExtra("id");

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// initView must run first: initData registers listeners on tips and btn_save and reads
		// user, and initView assigns all three.
		initView();
		initData();
	}

	private void initView() {
		carName = (TextView) findViewById(R.id.carName);
		fineCode = (TextView) findViewById(R.id.fineCode);
		fineDate = (TextView) findViewById(R.id.fineDate);
		fineName = (TextView) findViewById(R.id.fineName);
		mobile = (TextView) findViewById(R.id.mobile);
		ticketImage = (ImageView) findViewById(R.id.ticketImage);
		fakuan = (TextView) findViewById(R.id.fakuan);
		fwf = (TextView) findViewById(R.id.fwf);
		zhinajin = (TextView) findViewById(R.id.zhinajin);
		amount = (TextView) findViewById(R.id.amount);
		btn_save = (LinearLayout) findViewById(R.id.btn_save);
		tips = (ImageView) findViewById(R.id.tips);

		user = DorvarenContext.getInstance().getCurrentUser();
	}

	private void initData() {

		tips.setOnClickListener(this);
		btn_save.setOnClickListener(this);

		// Milliseconds since the epoch as a decimal string, sent both plain and as its MD5 hex
		// digest.
		String timestamps = String.valueOf(new Date().getTime());

		HttpManager.FaDanHttp().getTicketInfo(user.getOpenId(), user.getUnionId(), id, timestamps,
				MD5.hexMD5(timestamps), new ResultCallback(this) {

					@Override
					public void onSuccess(JSONObject result) {
						if (result != null) {
							try {
								// The server reports success with code "0"; any other code shows
								// the server's msg text instead.
								if ("0".equals(result.getString("code"))) {
									Gson gson = new Gson();
									// The "tickets" value is a JSON string that Gson maps onto
									// FaDanTicket; a missing key or malformed JSON throws into the
									// catch below, so ticket is not assigned.
									ticket = gson.fromJson(result.getString("tickets"), FaDanTicket.class);
									// The title joins the plate prefix and plate number with no
									// separator, e.g. prefix "A" and number "12345" give "A12345"
									// before the fixed suffix.
									carName.setText(ticket.getPrefix() + ticket.getPlateNumber() + "的罚款代缴");
									fineCode.setText("处罚决定书编号" + ticket.getFineCode());
									fineDate.setText(ticket.getFineDate());
									fineName.setText(ticket.getFineName());
									mobile.setText(ticket.getMobile());
									bind(ticketImage, ImageUtils.getImageUrl(ticket.getTicketImage()));
									// Amounts are shown exactly as the server sent them, after the
									// yuan sign; no formatting or rounding is done here.
									fakuan.setText("¥ " + ticket.getFakuan());
									fwf.setText("¥ " + ticket.getFwf());
									zhinajin.setText("¥ " + ticket.getZhinajin());
									amount.setText("¥ " + ticket.getAmount());
								} else {
									WinToast.toast(ViewFaDanActivity.this, result.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								WinToast.toast(ViewFaDanActivity.this, R.string.system_reponse_data_error);
							}
						} else {
							WinToast.toast(ViewFaDanActivity.this, R.string.system_reponse_data_error);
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

	@Override
	public void onResume() {
		super.onResume();
		// 成功支付后继续跳转
		if (WXPayEntryActivity.PAY_FLAG) {
			// PAY_FLAG is a static flag shared with WXPayEntryActivity; clearing it before
			// navigating keeps the next resume from jumping again.
			WXPayEntryActivity.PAY_FLAG = false;
			this.startActivity(new Intent(this, FkOrderActivity.class));
			// Finishing removes this screen, so Back from FkOrderActivity does not return to this
			// ticket.
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tips:
			// The dismiss handler relies on the clicked button's tag holding the Dialog it belongs
			// to.
			ShowSystemDialog2.ShowUpdateDialog(this, "滞纳金说明",
					"您认罚后的违章需在处罚决定书发放的15天内完成缴费, 逾期则按每日3%收取滞纳金直至等同于罚款本金封顶；\r\n 因涉及办理周期, 我司受理的订单自处罚决定书领取的第13天起计算滞纳金。", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((Dialog) v.getTag()).dismiss();
						}
					});
			break;
		case R.id.btn_save:
			// Paying needs the loaded ticket's id, so taps before the ticket info arrives, or
			// after loading failed, are ignored.
			if (ticket == null) {
				return;
			}
			// The progress dialog is dismissed at the start of onSuccess, before the response is
			// checked.
			LoadingDialog.showProgressDialog(this);
			String timestamps = String.valueOf(new Date().getTime());
			HttpManager.FaDanHttp().ticket_pay(user.getOpenId(), user.getUnionId(), ticket.getId(), timestamps,
					MD5.hexMD5(timestamps), new ResultCallback(this) {

						@Override
						public void onSuccess(JSONObject result) {
							LoadingDialog.dismissProgressDialog();
							if (result != null) {
								try {
									if ("0".equals(result.getString("code"))) {

										// Each field of requestPayment is copied by its lowercase
										// key into the matching PayReq field; a missing key throws
										// into the catch, and then no request is sent.
										JSONObject payment = result.getJSONObject("requestPayment");
										PayReq req = new PayReq();
										req.appId = payment.getString("appid");
										req.partnerId = payment.getString("partnerid");
										req.prepayId = payment.getString("prepayid");
										req.packageValue = payment.getString("package");
										req.nonceStr = payment.getString("noncestr");
										req.timeStamp = payment.getString("timestamp");
										req.sign = payment.getString("sign");

										// sendReq only hands the request to the WeChat app; the
										// outcome arrives later through WXPayEntryActivity and is
										// acted on in onResume.
										api.sendReq(req);

									} else {
										WinToast.toast(ViewFaDanActivity.this, result.getString("msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
									WinToast.toast(ViewFaDanActivity.this, R.string.system_reponse_data_error);
								}
							} else {
								WinToast.toast(ViewFaDanActivity.this, R.string.system_reponse_data_error);
							}
						}

						@Override
						public void onCancelled(org.xutils.common.Callback.CancelledException e) {
						}

						@Override
						public void onFinished() {
						}
					});
			break;
		}
	}
}
