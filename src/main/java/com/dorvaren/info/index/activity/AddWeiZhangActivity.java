/*
 * Collects a car's pending violations and a driver's documents, then starts a WeChat payment for
 * handling them. On creation it reads carid and clbhs from the launching Intent, calls
 * checkWzOrder and fills the fee labels and violation list. Tapping either document photo records
 * it in currentImg and opens a chooser; the camera or album result is compressed to a cache file
 * off the main thread, and upload() writes the returned url into that view's tag. btn_take
 * requires both tags and the text fields, calls paydo, and by the returned code sends a PayReq,
 * asks first, or opens the order list. onResume leaves for the order list once
 * WXPayEntryActivity.PAY_FLAG is true.
 */
package com.dorvaren.info.index.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.activity.BigViewListActivity;
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.dialog.PictureChoosePopupWindow;
import com.dorvaren.info.common.dialog.ShowSystemDialog2;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.utils.ImageUtils;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.index.adapter.WeiZhangDetailAdapter;
import com.dorvaren.info.index.model.WeiZhang;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.info.user.activity.WzOrderActivity;
import com.dorvaren.info.user.model.User;
import com.dorvaren.info.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 新增违章
 */
public class AddWeiZhangActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Created in onCreate; both payment branches in btn_take send their PayReq through it.
	 */
	private IWXAPI api;

	/**
	 * Request codes that onActivityResult uses to tell a camera result from an album result.
	 */
	private static final int RESULT_CAPTURE_IMAGE = 1002;
	private static final int REQUEST_CHOOSE_MORE_IMAGE = 1003;

	ListView illegals_list;
	TextView heji2, btn_take, length;
	TextView carName,fkje,fwf,heji;
	EditText licenceNumber,licenceCode,name,mobile;
	/**
	 * The tag of each photo view stays null until an upload succeeds, then holds the server url;
	 * btn_take checks these tags and sends them to paydo.
	 */
	ImageView xszzp,jszzp;
	ImageView tips1,tips2,tips3,tips4,tips5;

	/**
	 * Set on each photo click before the chooser opens, so an upload result goes to the view
	 * tapped last.
	 */
	private ImageView currentImg;
	private PictureChoosePopupWindow chooseView;
	/**
	 * MediaStore row that the camera writes into; it keeps its value after later results.
	 */
	private Uri uri = null;
	/**
	 * Written on the background compression threads and read again in the runOnUiThread callbacks
	 * that start the upload.
	 */
	private String picPath = null;
	/**
	 * Rebuilt on every album pick; only its first entry is uploaded.
	 */
	ArrayList<String> cacheList = new ArrayList<String>();

	/**
	 * Read from the Intent and passed unchanged to both checkWzOrder and paydo.
	 */
	private String carid,clbhs;
	private User user;
	private WeiZhangDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_wei_zhang, true);

		carid = getIntent().getStringExtra("carid");
		clbhs = getIntent().getStringExtra("clbhs");
		// initData reads user.getOpenId() at once, so a current user must exist when this screen
		// opens.
		user = DorvarenContext.getInstance().getCurrentUser();
		api = WXAPIFactory.createWXAPI(AddWeiZhangActivity.this, "YOUR_WECHAT_APP_ID", false);

		// init must run first, because initData registers listeners and sets the adapter on the
		// views that init looks up.
		init();
		initData();
	}

	private void init() {
		carName = (TextView) findViewById(R.id.carName);
		tips1 = (ImageView) findViewById(R.id.tips1);
		xszzp = (ImageView) findViewById(R.id.xszzp);
		tips2 = (ImageView) findViewById(R.id.tips2);
		licenceNumber = (EditText) findViewById(R.id.licenceNumber);
		tips3 = (ImageView) findViewById(R.id.tips3);
		tips4 = (ImageView) findViewById(R.id.tips4);
		licenceCode = (EditText) findViewById(R.id.licenceCode);
		tips5 = (ImageView) findViewById(R.id.tips5);
		jszzp = (ImageView) findViewById(R.id.jszzp);
		name = (EditText) findViewById(R.id.name);
		mobile = (EditText) findViewById(R.id.mobile);

		illegals_list = (ListView) findViewById(R.id.illegals_list);
		fkje = (TextView) findViewById(R.id.fkje);
		fwf = (TextView) findViewById(R.id.fwf);
		heji = (TextView) findViewById(R.id.heji);
		heji2 = (TextView) findViewById(R.id.heji2);
		btn_take = (TextView) findViewById(R.id.btn_take);
		length = (TextView) findViewById(R.id.length);
	}

	private void initData() {
		tips1.setOnClickListener(this);
		xszzp.setOnClickListener(this);
		tips2.setOnClickListener(this);
		tips3.setOnClickListener(this);
		tips4.setOnClickListener(this);
		tips5.setOnClickListener(this);
		jszzp.setOnClickListener(this);
		btn_take.setOnClickListener(this);

		adapter = new WeiZhangDetailAdapter(this);
		illegals_list.setAdapter(adapter);

		// Current time in milliseconds as a string, sent together with its MD5 hex; paydo builds
		// the same pair.
		String time = String.valueOf(new Date().getTime());
		HttpManager.IndexHttp().checkWzOrder(carid,clbhs,user.getOpenId(),time,MD5.hexMD5(time),new ResultCallback(this) {
			@Override
			public void onSuccess(JSONObject obj) {
				if(obj != null){
					try {
						// Only code "0" fills the screen; any other code shows the server's msg. A
						// missing key makes getString throw, which the catch turns into the
						// generic data-error toast.
						if ("0".equals(obj.getString("code"))) {
							JSONObject cars = obj.getJSONObject("cars");
							carName.setText(cars.getString("prefix")+cars.getString("plateNumber"));
							fkje.setText("¥" + cars.getString("fkje"));
							fwf.setText("¥" + cars.getString("fwf"));
							heji.setText("¥" + cars.getString("heji"));
							heji2.setText("¥" + cars.getString("heji"));

							// detail is itself a JSON string inside cars, parsed as a list of
							// WeiZhang; it replaces the adapter contents, and three items show
							// "(3)" in length.
							ArrayList<WeiZhang> lists = new Gson().fromJson(cars.getString("detail"), new TypeToken<List<WeiZhang>>() {}.getType());
							if(lists != null){
								adapter.getList().clear();
								adapter.addList(lists);
								adapter.notifyDataSetChanged();
								length.setText("("+lists.size()+")");
							}
						} else {
							WinToast.toast(AddWeiZhangActivity.this,obj.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						WinToast.toast(AddWeiZhangActivity.this,R.string.system_reponse_data_error);
					}
				}else{
					WinToast.toast(AddWeiZhangActivity.this,R.string.system_reponse_data_error);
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
		// The flag is static, so it is reset before navigating; otherwise a later resume would
		// repeat the jump to the order list.
		if(WXPayEntryActivity.PAY_FLAG){
			WXPayEntryActivity.PAY_FLAG = false;
			startActivity(new Intent(AddWeiZhangActivity.this,WzOrderActivity.class));
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The tips buttons open a full-screen sample image at index 0; tips1 and tips5 show
			// the same picture.
			case R.id.tips1: {
				Intent intent = new Intent(this, BigViewListActivity.class);
				intent.putExtra("index", 0);
				intent.putExtra("bigPics", new String[]{ImageUtils.getImageUrl("static/xcx/index/img9.jpg")});
				startActivity(intent);
				break;
			}
			case R.id.xszzp:
				// The popup is built once on first use and shared by both photo views, which
				// differ only in currentImg.
				currentImg = (ImageView) v;
				if (chooseView == null) {
					chooseView = new PictureChoosePopupWindow(this);
					chooseView.setTitle("选择图片");
					chooseView.setPhotoAlbumOnClickListener(photo_album);
					chooseView.setTakePictureOnClickListener(take_picture);
				}
				chooseView.showPopupWindow(getMenu());
				break;
			case R.id.tips2: {
				Intent intent = new Intent(this, BigViewListActivity.class);
				intent.putExtra("index", 0);
				intent.putExtra("bigPics", new String[]{ImageUtils.getImageUrl("static/xcx/index/img3.jpg")});
				startActivity(intent);
				break;
			}
			case R.id.tips3:
				// The dialog object is carried in the clicked button's tag, so the listener
				// dismisses it through getTag.
				ShowSystemDialog2.ShowUpdateDialog(AddWeiZhangActivity.this,
						"注意事项", "①本人本证违章办理必须提供：车主（需处理违章车）本人的驾驶证信息办理；\n②办理周期：1 - 5个工作日（与法定节假日及周日顺延）；\n③本人本证违章办理：驾驶证有效期在5天内到期的，建议不要通过本平台办理；\n④支持随时退款可电话联系客服400 - 000 - 0000进行操作；",
						new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								((Dialog) v.getTag()).dismiss();
							}
						});
				break;
			case R.id.tips4: {
				Intent intent = new Intent(this, BigViewListActivity.class);
				intent.putExtra("index", 0);
				intent.putExtra("bigPics", new String[]{ImageUtils.getImageUrl("static/xcx/index/img8.jpg")});
				startActivity(intent);
				break;
			}
			case R.id.jszzp:
				currentImg = (ImageView) v;
				if (chooseView == null) {
					chooseView = new PictureChoosePopupWindow(this);
					chooseView.setTitle("选择图片");
					chooseView.setPhotoAlbumOnClickListener(photo_album);
					chooseView.setTakePictureOnClickListener(take_picture);
				}
				chooseView.showPopupWindow(getMenu());
				break;
			case R.id.tips5: {
				Intent intent = new Intent(this, BigViewListActivity.class);
				intent.putExtra("index", 0);
				intent.putExtra("bigPics", new String[]{ImageUtils.getImageUrl("static/xcx/index/img9.jpg")});
				startActivity(intent);
				break;
			}
			case R.id.btn_take:
				// Checks run in screen order; the first failure shows a toast and returns before
				// any request. The mobile number only has to be exactly 11 characters, so ten
				// digits are rejected and no digit check is made.
				if(xszzp.getTag() == null){
					WinToast.toast(AddWeiZhangActivity.this,"行驶证正面照片不能为空!");
					return;
				}
				if(TextUtils.isEmpty(licenceNumber.getText())){
					WinToast.toast(AddWeiZhangActivity.this,"驾驶证号不能为空!");
					return;
				}
				if(TextUtils.isEmpty(licenceCode.getText())){
					WinToast.toast(AddWeiZhangActivity.this,"档案编号不能为空!");
					return;
				}
				if(jszzp.getTag() == null){
					WinToast.toast(AddWeiZhangActivity.this,"驾驶证正面不能为空!");
					return;
				}
				if(TextUtils.isEmpty(name.getText())){
					WinToast.toast(AddWeiZhangActivity.this,"姓名不能为空!");
					return;
				}
				if(TextUtils.isEmpty(mobile.getText()) || mobile.getText().toString().length() != 11){
					WinToast.toast(AddWeiZhangActivity.this,"手机号格式不正确!");
					return;
				}

				// Shown before paydo; onSuccess dismisses it first, before checking for null.
				LoadingDialog.showProgressDialog(this);
				String time = String.valueOf(new Date().getTime());
				HttpManager.IndexHttp().paydo(carid,clbhs,xszzp.getTag().toString(),jszzp.getTag().toString(),
						licenceNumber.getText().toString(),licenceCode.getText().toString(),name.getText().toString(),
						mobile.getText().toString(),user.getOpenId(),user.getUnionId(),time,MD5.hexMD5(time),new ResultCallback(this) {
					@Override
					public void onSuccess(final JSONObject obj) {
						LoadingDialog.dismissProgressDialog();
						if(obj == null){
							WinToast.toast(AddWeiZhangActivity.this,R.string.system_reponse_data_error);
							return;
						}
						try {
							String code = obj.getString("code");
							// "0" sends the payment at once, "200" shows msg and pays when
							// confirmed, "201" shows msg and then opens the order list and closes
							// this screen; any other code only shows msg.
							if ("0".equals(code)) {
								JSONObject requestPayment = obj.getJSONObject("requestPayment");
								PayReq payReq = new PayReq();
								payReq.appId = requestPayment.getString("appid");
								payReq.partnerId = requestPayment.getString("partnerid");
								payReq.prepayId = requestPayment.getString("prepayid");
								payReq.packageValue = requestPayment.getString("package");
								payReq.nonceStr = requestPayment.getString("noncestr");
								payReq.timeStamp = requestPayment.getString("timestamp");
								payReq.sign = requestPayment.getString("sign");
								api.sendReq(payReq);
							}else if ("200".equals(code)) {
								ShowSystemDialog2.ShowUpdateDialog(AddWeiZhangActivity.this,
										null, obj.getString("msg"), new View.OnClickListener(){
									@Override
									public void onClick(View v) {
										((Dialog) v.getTag()).dismiss();
										// obj is final so this delayed listener can read it; a
										// JSON error here is only printed, with no toast.
										JSONObject requestPayment = null;
										try {
											requestPayment = obj.getJSONObject("requestPayment");
											PayReq payReq = new PayReq();
											payReq.appId = requestPayment.getString("appid");
											payReq.partnerId = requestPayment.getString("partnerid");
											payReq.prepayId = requestPayment.getString("prepayid");
											payReq.packageValue = requestPayment.getString("package");
											payReq.nonceStr = requestPayment.getString("noncestr");
											payReq.timeStamp = requestPayment.getString("timestamp");
											payReq.sign = requestPayment.getString("sign");
											api.sendReq(payReq);
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								});
							}else if ("201".equals(code)) {
								ShowSystemDialog2.ShowUpdateDialog(AddWeiZhangActivity.this,
										null, obj.getString("msg"), new View.OnClickListener(){
											@Override
											public void onClick(View v) {
												((Dialog) v.getTag()).dismiss();
												Intent intent = new Intent(AddWeiZhangActivity.this,WzOrderActivity.class);
												startActivity(intent);
												AddWeiZhangActivity.this.finish();
											}
										});
							}else {
								WinToast.toast(AddWeiZhangActivity.this,obj.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							WinToast.toast(AddWeiZhangActivity.this,R.string.system_reponse_data_error);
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

	private View.OnClickListener photo_album = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Album path: ChoosePictureActivity is asked for at most one picture, and its result
			// arrives under REQUEST_CHOOSE_MORE_IMAGE.
			chooseView.dismiss();
			Intent intent = new Intent(AddWeiZhangActivity.this, ChoosePictureActivity.class);
			intent.putExtra("max", 1);
			AddWeiZhangActivity.this.startActivityForResult(intent, REQUEST_CHOOSE_MORE_IMAGE);
		}
	};

	private View.OnClickListener take_picture = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty MediaStore row is inserted and its uri passed as EXTRA_OUTPUT, so the
			// camera writes the photo there and onActivityResult can read it from the uri field.
			uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
			chooseView.dismiss();
		}
	};

	/**
	 * Sends the file with the user's openId and unionId. On code "0" the returned url becomes
	 * currentImg's tag and is shown through its full address from ImageUtils.getImageUrl; failures
	 * read the key errorMsg, not msg as in the other calls.
	 */
	private void upload(String file) {
		LoadingDialog.showProgressDialog(this, "加载中");
		HttpManager.IndexHttp().upload(user.getOpenId(), user.getUnionId(), file, new ResultCallback(this) {
			@Override
			public void onSuccess(JSONObject obj) {
				LoadingDialog.dismissProgressDialog();
				if (obj != null) {
					try {
						if (obj.getString("code").equals("0")) {
							String image = obj.getString("url");
							currentImg.setTag(image);
							bind(currentImg, ImageUtils.getImageUrl(image));
						} else {
							WinToast.toast(AddWeiZhangActivity.this, obj.getString("errorMsg"));
						}
					} catch (Exception e) {
						WinToast.toast(AddWeiZhangActivity.this, R.string.system_reponse_data_error);
					}
				} else {
					WinToast.toast(AddWeiZhangActivity.this, R.string.system_reponse_null);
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
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case RESULT_CAPTURE_IMAGE:
				// The camera result is used only on RESULT_OK with a stored uri; a cancelled
				// capture changes nothing.
				if (resultCode == RESULT_OK && uri != null) {
					setImageView();
				}
				break;
			case REQUEST_CHOOSE_MORE_IMAGE:
				// A list with more than one path is refused with a tip; an empty or missing list
				// is ignored without a message.
				if (data != null) {
					ArrayList<String> list = data.getStringArrayListExtra("data");
					if (list != null && list.size() > 0) {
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

	private void setImageView() {
		LoadingDialog.showProgressDialog(this, "加载中");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The cache name is the MD5 of the uri path, so the same uri reuses an existing
				// compressed file instead of compressing again. Every branch dismisses the
				// progress dialog on the UI thread.
				picPath = DorvarenContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(uri.getPath()) + ".jpg";
				File pic = new File(picPath);
				if (pic.exists()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.dismissProgressDialog();
							upload(picPath);
						}
					});
				} else {
					if (ImageUtils.zipImage(getContentResolver(), uri, picPath)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.dismissProgressDialog();
								upload(picPath);
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.dismissProgressDialog();
								WinToast.toast(AddWeiZhangActivity.this, R.string.load_pic_fail);
							}
						});
					}
				}
			}
		}).start();
	}

	private void setMoreImageView(final ArrayList<String> list) {
		LoadingDialog.showProgressDialog(this, "加载中");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each path that exists on disk is compressed to a cache file named by the MD5 of
				// that path, or the cached file is reused. Missing files and failed compressions
				// are skipped, and if none remain the load-fail toast is shown instead of an
				// upload.
				cacheList.clear();

				for (int i = 0; i < list.size(); i++) {
					File file = new File(list.get(i));
					if (file.exists()) {
						picPath = DorvarenContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(list.get(i)) + ".jpg";
						File pic = new File(picPath);
						if (pic.exists()) {
							cacheList.add(picPath);
						} else {
							if (ImageUtils.zipImage(file, picPath)) {
								cacheList.add(picPath);
							}
						}
					}
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.dismissProgressDialog();
						if (cacheList.size() == 0) {
							WinToast.toast(AddWeiZhangActivity.this, R.string.load_pic_fail);
						} else {
							upload(cacheList.get(0));
						}
					}
				});
			}
		}).start();
	}
}
