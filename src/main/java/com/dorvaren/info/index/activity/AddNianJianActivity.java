/*
 * Screen that collects a car's document photos, owner type and recipient details, then submits
 * them and starts a WeChat payment. On creation it loads prices and any earlier submission for the
 * car from the server and fills the form. Each photo tap remembers the target view in currentImg.
 * The picture is then taken or picked, compressed into a cache file on a worker thread and
 * uploaded, and the returned server path is kept as that view's tag. The pay button checks the
 * form, calls examine, passes the returned id to pay, and sends the payment parameters as a
 * PayReq. onResume watches WXPayEntryActivity.PAY_FLAG to move on to the order list.
 */
package com.dorvaren.info.index.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.dialog.AddressChoosePopupWindow2;
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.dialog.PictureChoosePopupWindow;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.model.BaseItem;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;
import com.dorvaren.info.common.model.Region;
import com.dorvaren.info.common.utils.ImageUtils;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.utils.ScreenUtil;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.index.dialog.CarType2PopupWindow;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.main.model.Car;
import com.dorvaren.info.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.info.user.activity.NjOrderActivity;
import com.dorvaren.info.user.model.User;
import com.dorvaren.info.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

public class AddNianJianActivity extends BaseActivity implements OnClickListener,
		PopupWindowRefreshUI {

	/**
	 * Current user from DorvarenContext; its openId and unionId go with every request made here.
	 */
	private User user;
	
	private PictureChoosePopupWindow chooseView;
	/**
	 * ImageView that the next upload result is written to. It is set on each photo tap and read
	 * when the upload returns, so tapping another photo before then sends the result to the newer
	 * view.
	 */
	private ImageView currentImg;

	private TextView carName;
	private TextView cartype;
	private ImageView xsz_zm;
	private ImageView xsz_fm;
	private ImageView clqzbxd_zp;
	private ImageView dwzzjg_zp;
	EditText name;
	EditText mobile;
	TextView area;
	EditText address;
	TextView nianjianprice;
	TextView nianjianprice1;
	TextView btn_pay;

	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	private static final int RESULT_CAPTURE_IMAGE = 1002; // 拍摄照片
	private static final int REQUEST_CHOOSE_MORE_IMAGE = 1003; // 从图库选择多张照片
	/**
	 * Content URI created in MediaStore before the camera starts; the camera writes the photo
	 * there and setImageView reads it back.
	 */
	private Uri uri = null;
	/**
	 * Cache path of the last compressed image, assigned on worker threads and read again on the UI
	 * thread for upload.
	 */
	private String picPath = null;
	/**
	 * Compressed cache paths built by setMoreImageView; only its first entry is uploaded.
	 */
	ArrayList<String> cacheList = new ArrayList<String>();

	/**
	 * Gallery option: opens the picker with "max" set to 1, so a single image is expected back.
	 */
	private OnClickListener photo_album = new OnClickListener() {
		@Override
		public void onClick(View v) {
			chooseView.dismiss();
			Intent i = new Intent(AddNianJianActivity.this,
					ChoosePictureActivity.class);
			i.putExtra("max", 1);
			startActivityForResult(i, REQUEST_CHOOSE_MORE_IMAGE);
		}
	};
	/**
	 * Camera option: inserts an empty row into external MediaStore images to get a target URI,
	 * then passes it as EXTRA_OUTPUT so the full-size image lands there.
	 */
	private OnClickListener take_picture = new OnClickListener() {
		@Override
		public void onClick(View v) {
			uri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new ContentValues());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // 路径
			startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
			chooseView.dismiss();
		}
	};

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_nian_jian, true);
		
		// The caller must pass the Car as the "data" extra; initData and the submit step
		// dereference it directly.
		car = (Car) getIntent().getSerializableExtra("data");
		user = DorvarenContext.getInstance().getCurrentUser();
		
		// WeChat API handle used later by pay to send the PayReq.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		// init must run first because initData uses the views it looks up.
		init();
		initData();
	}
	Car car;

	private void init() {
		carName = (TextView) findViewById(R.id.carName);
		cartype = (TextView) findViewById(R.id.cartype);
		xsz_zm = (ImageView) findViewById(R.id.xsz_zm);
		xsz_fm = (ImageView) findViewById(R.id.xsz_fm);
		clqzbxd_zp = (ImageView) findViewById(R.id.clqzbxd_zp);
		dwzzjg_zp = (ImageView) findViewById(R.id.dwzzjg_zp);
		name = (EditText) findViewById(R.id.name);
		mobile = (EditText) findViewById(R.id.mobile);
		area = (TextView) findViewById(R.id.area);
		address = (EditText) findViewById(R.id.address);
		nianjianprice = (TextView) findViewById(R.id.nianjianprice);
		nianjianprice1 = (TextView) findViewById(R.id.nianjianprice1);
		btn_pay = (TextView) findViewById(R.id.btn_pay);
		// Shows the original price struck through next to the current price.
		nianjianprice1.setPaintFlags(nianjianprice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
	}

	private void initData() {
		carName.setText(car.getPrefix() + car.getPlateNumber());

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) xsz_zm.getLayoutParams();
		// The height is one third of the width left after a 45dp margin, computed in integers,
		// with the multiply done before the divide. Example: width 1080px at 3x density,
		// dip2px(45)=135: (1080-135)*107/321 = 101115/321 = 315px.
		params.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45)) * 107 / 321;
		xsz_zm.setLayoutParams(params);
		params = (LinearLayout.LayoutParams) xsz_fm.getLayoutParams();
		params.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45)) * 107 / 321;
		xsz_fm.setLayoutParams(params);
		params = (LinearLayout.LayoutParams) clqzbxd_zp.getLayoutParams();
		params.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45)) * 107 / 321;
		clqzbxd_zp.setLayoutParams(params);
		params = (LinearLayout.LayoutParams) dwzzjg_zp.getLayoutParams();
		params.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45)) * 107 / 321;
		dwzzjg_zp.setLayoutParams(params);

		cartype.setOnClickListener(this);
		xsz_zm.setOnClickListener(this);
		xsz_fm.setOnClickListener(this);
		clqzbxd_zp.setOnClickListener(this);
		dwzzjg_zp.setOnClickListener(this);
		area.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		
		// Current time in milliseconds plus its MD5 hex are sent as a timestamp/signature pair;
		// every request in this class does the same.
		String timeStamp=String.valueOf(new Date().getTime());
		HttpManager.IndexHttp().getExamineData(user.getOpenId(), user.getUnionId(),car.getId(), timeStamp, MD5.hexMD5(timeStamp), new ResultCallback(this) {
			@Override
			public void onSuccess(JSONObject response) {
				if(response!=null){
					try {
						String code=response.getString("code");
						// Code "0" means success; any other code shows the server's "msg".
						if("0".equals(code)){
							nianjianprice.setText("¥ "+response.getString("nianjianprice"));
							nianjianprice1.setText("(原价¥ "+response.getString("nianjianprice1")+")");
							String car=response.getString("car");
							// Prefill only happens when the "car" field is not the literal text
							// "null", that is, when earlier data exists for this car.
							if(car!=null&&!car.equals("null")){
								cartype.setText(response.getString("cartype"));
								// The tag holds the type code sent on submit: "2" for 单位车辆,
								// otherwise "1". refreshViewUI then shows or hides the
								// organisation-code photo row to match.
								cartype.setTag("单位车辆".equals(response.getString("cartype"))?"2":"1");
								refreshViewUI(new BaseItem(null, cartype.getTag().toString()));
								name.setText(response.getString("name"));
								mobile.setText(response.getString("mobile"));
								area.setText(response.getString("area"));
								address.setText(response.getString("address"));
								
								// A tag is set only for a non-empty path, so submit validation
								// still asks for any photo the server did not return.
								if(!TextUtils.isEmpty(response.getString("xsz_zm"))){
									xsz_zm.setTag(response.getString("xsz_zm"));
									bind(xsz_zm, ImageUtils.getImageUrl(response.getString("xsz_zm")));
								}
								if(!TextUtils.isEmpty(response.getString("xsz_fm"))){
									xsz_fm.setTag(response.getString("xsz_fm"));
									bind(xsz_fm, ImageUtils.getImageUrl(response.getString("xsz_fm")));
								}
								if(!TextUtils.isEmpty(response.getString("clqzbxd_zp"))){
									clqzbxd_zp.setTag(response.getString("clqzbxd_zp"));
									bind(clqzbxd_zp, ImageUtils.getImageUrl(response.getString("clqzbxd_zp")));
								}
								if(!TextUtils.isEmpty(response.getString("dwzzjg_zp"))){
									dwzzjg_zp.setTag(response.getString("dwzzjg_zp"));
									bind(dwzzjg_zp, ImageUtils.getImageUrl(response.getString("dwzzjg_zp")));
								}
							}
						}else{
							WinToast.toast(AddNianJianActivity.this, response.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						WinToast.toast(AddNianJianActivity.this, R.string.system_reponse_data_error);
					}
				}else{
					WinToast.toast(AddNianJianActivity.this, R.string.system_reponse_data_error);
				}
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onCancelled(CancelledException cex) {
			}
		});
	}

	/**
	 * Both popups are created on first use and reused; this activity receives their choices
	 * through refreshViewUI.
	 */
	private CarType2PopupWindow ctpw;
	private AddressChoosePopupWindow2 acpw;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cartype:
			if (ctpw == null) {
				ctpw = new CarType2PopupWindow(this, null, this);
				ctpw.setCallBack(true);// 设置PopupWindow有回调函数
			}
			ctpw.showPopupWindow(getMenu(), cartype);
			break;
		case R.id.xsz_zm:
		case R.id.xsz_fm:
		case R.id.clqzbxd_zp:
		case R.id.dwzzjg_zp:
			// Remembers the tapped photo view so the upload result goes to the right slot.
			currentImg = (ImageView) v;
			if (chooseView == null) {
				chooseView = new PictureChoosePopupWindow(this);
				chooseView.setTitle("选择图片");
				chooseView.setPhotoAlbumOnClickListener(photo_album);
				chooseView.setTakePictureOnClickListener(take_picture);
			}
			chooseView.showPopupWindow(getMenu());
			break;
		case R.id.area:
			if (acpw == null) {
				acpw = new AddressChoosePopupWindow2(this, null, this);
			}
			acpw.showPopupWindow(getMenu());
			break;
		case R.id.btn_pay:
			// Checks run in order and only the first failure is shown. A photo counts as present
			// only once its tag holds an uploaded server path.
			if(xsz_zm.getTag()==null){
				WinToast.toast(AddNianJianActivity.this, "行驶证正本不能为空!");
			}else if(xsz_fm.getTag()==null){
				WinToast.toast(AddNianJianActivity.this, "行驶证副本不能为空!");
			}else if(clqzbxd_zp.getTag()==null){
				WinToast.toast(AddNianJianActivity.this, "车辆强制保险单不能为空!");
			}else if("单位车辆".equals(cartype.getText().toString())&&dwzzjg_zp.getTag()==null){
				WinToast.toast(AddNianJianActivity.this, "组织结构代码不能为空!");
			}else if(TextUtils.isEmpty(name.getText())){
				WinToast.toast(AddNianJianActivity.this, "收件人姓名不能为空!");
			}else if(TextUtils.isEmpty(mobile.getText())||mobile.getText().toString().length()!=11){
				WinToast.toast(AddNianJianActivity.this, "手机号格式不正确!");
			}else if(TextUtils.isEmpty(area.getText())){
				WinToast.toast(AddNianJianActivity.this, "请选择地区!");
			}else if(TextUtils.isEmpty(address.getText())){
				WinToast.toast(AddNianJianActivity.this, "详细地址不能为空!");
			}else{
				LoadingDialog.showProgressDialog(AddNianJianActivity.this);
				String timeStamp=String.valueOf(new Date().getTime());
				// The order of arguments must match the examine signature; cartype's tag supplies
				// the type code.
				HttpManager.IndexHttp().examine(car.getId(), 
						cartype.getTag().toString(), 
						car.getPrefix(), 
						car.getPlateNumber(), 
						xsz_zm.getTag().toString(), 
						xsz_fm.getTag().toString(), 
						clqzbxd_zp.getTag().toString(), 
						dwzzjg_zp.getTag()==null?"":dwzzjg_zp.getTag().toString(), 
						name.getText().toString(), 
						area.getText().toString(), 
						mobile.getText().toString(), 
						address.getText().toString(), 
						user.getOpenId(), user.getUnionId(), timeStamp, MD5.hexMD5(timeStamp), new ResultCallback(AddNianJianActivity.this) {

					@Override
					public void onSuccess(JSONObject response) {
						LoadingDialog.dismissProgressDialog();
						if(response!=null){
							try {
								String code=response.getString("code");
								if("0".equals(code)){
									// The "id" returned by examine is the order number that pay
									// requests payment data for.
									pay(response.getString("id"));
								}else{
									WinToast.toast(AddNianJianActivity.this, response.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								WinToast.toast(AddNianJianActivity.this, R.string.system_reponse_data_error);
							}
						}else{
							WinToast.toast(AddNianJianActivity.this, R.string.system_reponse_data_error);
						}
					}
					@Override
					public void onFinished() {
					}
					@Override
					public void onCancelled(CancelledException cex) {
					}
				
				});
			}
			break;
		}
	}

	/**
	 * The flag is static and shared with WXPayEntryActivity. It is cleared before navigating so
	 * one payment opens the order list only once, and this screen is then closed.
	 */
	public void onResume() {
		super.onResume();
		if(WXPayEntryActivity.PAY_FLAG){
			WXPayEntryActivity.PAY_FLAG=false;
			startActivity(new Intent(AddNianJianActivity.this, NjOrderActivity.class));
			finish();
		}
	}

	// 微信支付
	private IWXAPI api;
	/**
	 * Asks the server to prepare payment for the order, then copies each requestPayment field into
	 * a PayReq. sendReq hands it to WeChat, and the outcome is seen only through PAY_FLAG in
	 * onResume.
	 */
	private void pay(String orderNo) {
		LoadingDialog.showProgressDialog(AddNianJianActivity.this);
		String timeStamp=String.valueOf(new Date().getTime());
		HttpManager.IndexHttp().examinepay(user.getOpenId(), user.getUnionId(),orderNo, timeStamp, MD5.hexMD5(timeStamp), new ResultCallback(AddNianJianActivity.this) {
			@Override
			public void onSuccess(JSONObject response) {
				LoadingDialog.dismissProgressDialog();
				if(response!=null){
					try {
						String code=response.getString("code");
						if("0".equals(code)){
							JSONObject obj=response.getJSONObject("requestPayment");
							PayReq request = new PayReq();
							request.appId = obj.getString("appid");
							request.partnerId = obj.getString("partnerid");
							request.prepayId = obj.getString("prepayid");
							request.packageValue = obj.getString("package");
							request.nonceStr = obj.getString("noncestr");
							request.timeStamp = obj.getString("timestamp");
							request.sign = obj.getString("sign");
							api.sendReq(request);
						}else{
							WinToast.toast(AddNianJianActivity.this, response.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						WinToast.toast(AddNianJianActivity.this, R.string.system_reponse_data_error);
					}
				}else{
					WinToast.toast(AddNianJianActivity.this, R.string.system_reponse_data_error);
				}
			}
			@Override
			public void onFinished() {
			}
			@Override
			public void onCancelled(CancelledException cex) {
			}
		});
	}
	
	// 上传图片 逻辑处理
	private void upload(final String picPath) {
		// Uploads the cached file. On code "0" the returned "url" becomes currentImg's tag and is
		// shown in it. Failures read "errorMsg" here, not "msg" as the other calls do.
		LoadingDialog.showProgressDialog(AddNianJianActivity.this, "加载中");
		HttpManager.IndexHttp().upload(user.getOpenId(), user.getUnionId(),picPath, new ResultCallback(AddNianJianActivity.this) {
			@Override
			public void onSuccess(JSONObject response) {
				LoadingDialog.dismissProgressDialog();
				if(response!=null){
					try {
						String code=response.getString("code");
						if(code.equals("0")){
							String path = response.getString("url");
							currentImg.setTag(path);
							bind(currentImg, ImageUtils.getImageUrl(path));
						}else{
							WinToast.toast(AddNianJianActivity.this, response.getString("errorMsg"));
						}
					} catch (Exception e) {
						WinToast.toast(AddNianJianActivity.this, R.string.system_reponse_data_error);
					}
				}else{
					WinToast.toast(AddNianJianActivity.this, R.string.system_reponse_null);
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

	/**
	 * Reused buffer for building the area text, cleared on each Region update.
	 */
	private StringBuilder sb = new StringBuilder();
	
	/**
	 * Handles choices from both popups and the prefill step. A Region array becomes the area text;
	 * a BaseItem sets the organisation-code row's visibility.
	 */
	@Override
	public void refreshViewUI(Object... objs) {
		if (objs != null) {
			if (objs.length > 0) {
				if (objs[0] != null) {
					if (objs[0] instanceof Region) {
						sb.setLength(0);
						// Region names are joined in order with no separator, stopping at the
						// first null. For example, province, city, null gives just the province
						// and city names run together.
						for (int i = 0; i < objs.length; i++) {
							Region area = (Region) objs[i];
							if (area == null) {
								break;
							}
							sb.append(area.getName());
							area.getCode();
						}
						this.area.setText(sb.toString());
					} else if (objs[0] instanceof BaseItem) {
						BaseItem bi=(BaseItem)objs[0];
						// Value "1" hides the row with INVISIBLE, which keeps its space in the
						// layout; any other value shows it.
						if("1".equals(bi.getValue())){
							((View)dwzzjg_zp.getParent()).setVisibility(View.INVISIBLE);
						}else{
							((View)dwzzjg_zp.getParent()).setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * Popup show and dismiss callbacks need no action on this screen.
	 */
	@Override
	public void onDismissView() {

	}

	@Override
	public void onShowView() {

	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		switch (reqCode) {
		case RESULT_CAPTURE_IMAGE: // 拍照返回结果
			// The camera returns no image data here; the photo is read from the uri made before
			// launch.
			if (resCode == RESULT_OK && uri != null) {
				setImageView();
			}
			break;
		case REQUEST_CHOOSE_MORE_IMAGE:
			if (data != null) {
				ArrayList<String> list = data.getStringArrayListExtra("data");
				if (list != null && list.size() > 0) {
					// More than one image is rejected with a tip, since the picker was asked for a
					// single one.
					if (list.size() <= 1) {
						setMoreImageView(list);
					} else {
						WinToast.toast(this, R.string.choose_picture_tips_2);
					}
				}
			}
			break;
		}
	}

	/**
	 * Compresses the camera image on a worker thread, then uploads on the UI thread. The cache
	 * name is the MD5 of the URI path, so an existing cache file skips compression and is uploaded
	 * as is.
	 */
	private void setImageView() {
		LoadingDialog.showProgressDialog(this, "加载中");
		new Thread(new Runnable() {
			@Override
			public void run() {
				picPath = DorvarenContext.getInstance().getFileSysDir("cache")
						+ File.separator
						+ MD5.getMD5String(uri.getPath())
						+ ".jpg";
				File file = new File(picPath);
				if (!file.exists()) {
					// When compression fails, the loading dialog is closed and an error toast is
					// shown; nothing is uploaded.
					if (!ImageUtils.zipImage(
							AddNianJianActivity.this.getContentResolver(), uri,
							picPath)) {
						AddNianJianActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.dismissProgressDialog();
								WinToast.toast(AddNianJianActivity.this,
										R.string.load_pic_fail);
							}
						});
					}else{
						AddNianJianActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.dismissProgressDialog();
								upload(picPath);
							}
						});
					}
				} else{
					AddNianJianActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.dismissProgressDialog();
							upload(picPath);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * For each picked path that exists, reuses or creates a compressed copy named by the MD5 of
	 * the source path. Missing files and failed compressions are skipped, and only the first
	 * cached copy is uploaded.
	 */
	private void setMoreImageView(final ArrayList<String> list) {
		LoadingDialog.showProgressDialog(this, "加载中");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared on the worker thread so results from an earlier pick do not carry over.
				cacheList.clear();
				for (int i = 0; i < list.size(); i++) {
					File file = new File(list.get(i));
					if (file.exists()) {
						picPath = DorvarenContext.getInstance().getFileSysDir(
								"cache")
								+ File.separator
								+ MD5.getMD5String(list.get(i)) + ".jpg";
						file = new File(picPath);
						if (file.exists()) {
							cacheList.add(picPath);
						} else if (ImageUtils.zipImage(new File(list.get(i)),
								picPath)) {
							cacheList.add(picPath);
						}
					}
				}
				AddNianJianActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.dismissProgressDialog();
						// An empty list means every file was missing or failed to compress, so the
						// user sees a load-failure toast.
						if (cacheList.size() == 0) {
							WinToast.toast(AddNianJianActivity.this,
									R.string.load_pic_fail);
						} else {
							upload(cacheList.get(0));
						}
					}
				});
			}
		}).start();
	}
	
}
