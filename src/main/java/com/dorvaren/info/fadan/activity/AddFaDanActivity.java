/*
 * A form screen that collects a plate number, fine date, fine amount, name, mobile number and a
 * ticket photo, checks them, and submits them through HttpManager.FaDanHttp().ticket_confirm. When
 * the reply's code is "0" it opens ViewFaDanActivity with the returned ticket id and closes. The
 * photo comes from the camera or from ChoosePictureActivity. Both paths compress the image on a
 * worker thread into a cache file named by an MD5 of its source path, then upload it. The uploaded
 * url is stored as the ticketImage tag, and the save check reads that tag, so a photo counts only
 * after a successful upload.
 */
package com.dorvaren.info.fadan.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.activity.BigViewListActivity;
import com.dorvaren.info.common.dialog.CarNoPopupWindow;
import com.dorvaren.info.common.dialog.DateChoosePopupWindow;
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.dialog.PictureChoosePopupWindow;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;
import com.dorvaren.info.common.utils.ImageUtils;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.info.user.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class AddFaDanActivity extends BaseActivity implements
		View.OnClickListener, PopupWindowRefreshUI {
	/**
	 * The two request codes differ so onActivityResult can tell a camera result from a picker
	 * result.
	 */
	private static final int RESULT_CAPTURE_IMAGE = 1002;// 照相得到的标识

	private static final int REQUEST_CHOOSE_MORE_IMAGE = 1003;// 多图

	private LinearLayout prefix_layout;
	TextView prefix;
	TextView plateNumber, tips;
	private TextView fineDate;
	private EditText fineAmount;
	private EditText fineName;
	private EditText mobile;
	private ImageView ticketImage;
	/**
	 * Taken from the "data" extra and passed unchanged to ticket_confirm; it is null when the
	 * extra is absent.
	 */
	String fineCode;
	
	/**
	 * Read once in onCreate; its openId and unionId are read without a null check in both
	 * requests, so a current user must exist before save or upload runs.
	 */
	private User user;

	/**
	 * The three popups are created on first use and then reused on later clicks.
	 */
	private CarNoPopupWindow cnpw;
	private DateChoosePopupWindow dcpw;
	private PictureChoosePopupWindow chooseView;


	private LinearLayout btn_save;
	private CheckBox is_check;
	private ImageView tips1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_fa_dan, true);
		fineCode = getIntent().getStringExtra("data");

		prefix_layout = findViewById(R.id.prefix_layout);
		prefix = findViewById(R.id.prefix);
		plateNumber = findViewById(R.id.plateNumber);
		fineDate = findViewById(R.id.fineDate);
		fineAmount = findViewById(R.id.fineAmount);
		fineName = findViewById(R.id.fineName);
		mobile = findViewById(R.id.mobile);
		ticketImage = findViewById(R.id.ticketImage);
		tips1=findViewById(R.id.tips1);
		
		btn_save = findViewById(R.id.btn_save);
		is_check = findViewById(R.id.is_check);
		tips = findViewById(R.id.tips);
		
		user = DorvarenContext.getInstance().getCurrentUser();

		prefix_layout.setOnClickListener(this);
		plateNumber.setOnClickListener(this);
		fineDate.setOnClickListener(this);
		tips1.setOnClickListener(this);
		ticketImage.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		tips.setOnClickListener(this);
	}

	/**
	 * The PopupWindowRefreshUI callbacks are empty, so nothing here reacts when a popup refreshes,
	 * shows or is dismissed.
	 */
	@Override
	public void refreshViewUI(Object... data) {
	}

	@Override
	public void onShowView() {
	}

	@Override
	public void onDismissView() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tips:
			Intent intent = new Intent(this, FaDanTipsActivity.class);
			startActivity(intent);
			break;
			
		case R.id.tips1:
			// A fixed sample image, shown in the big-picture viewer starting at index 0.
			String bigPics[] = { "http://images.example/com/img/img7.jpg" };
			Intent intent1 = new Intent(this, BigViewListActivity.class);
			intent1.putExtra("index", 0);
			intent1.putExtra("bigPics", bigPics);
			startActivity(intent1);
			
			break;
		case R.id.btn_save:
			// The checks run in form order; the first failure shows its toast and returns, so only
			// one message appears per tap.
			if (TextUtils.isEmpty(prefix.getText().toString())
					|| TextUtils.isEmpty(plateNumber.getText().toString())) {
				WinToast.toast(this, "车牌号码不能为空!");
				return;
			}
			if (TextUtils.isEmpty(fineDate.getText().toString())) {
				WinToast.toast(this, "认罚日期不能为空!");
				return;
			}
			if (TextUtils.isEmpty(fineAmount.getText().toString())) {
				WinToast.toast(this, "处罚金额不能为空!");
				return;
			}
			if (TextUtils.isEmpty(fineName.getText().toString())) {
				WinToast.toast(this, "处罚人姓名不能为空!");
				return;
			}
			// Only the length is checked: the number must be exactly 11 characters.
			if (TextUtils.isEmpty(mobile.getText())
					|| mobile.getText().toString().length() != 11) {
				WinToast.toast(this, "手机号格式不正确!");
				return;
			}
			// The tag is set only after an upload succeeds, so an image that was picked but failed
			// to upload still blocks saving.
			if (ticketImage.getTag() == null) {
				WinToast.toast(this, "罚款拍照不能为空!");
				return;
			}
			if (!is_check.isChecked()) {
				WinToast.toast(this, "请阅读用户须知!");
				return;
			}
			// The dialog is dismissed at the start of onSuccess.
			LoadingDialog.showProgressDialog(this);
			
			// The request sends the current time in milliseconds together with its MD5 hex string.
			String timestamp = String.valueOf(new Date().getTime());
			HttpManager.FaDanHttp().ticket_confirm(
					fineAmount.getText().toString(), 
					fineDate.getText().toString(), 
					fineCode, 
					prefix.getText().toString(), 
					plateNumber.getText().toString(), 
					fineName.getText().toString(), 
					mobile.getText().toString(), 
					ticketImage.getTag().toString(), 
					user.getOpenId(), 
					user.getUnionId(), timestamp, MD5.hexMD5(timestamp), 
					new ResultCallback(this) {

						@Override
						public void onSuccess(JSONObject data) {
							LoadingDialog.dismissProgressDialog();
							// Success requires code equal to the string "0". The screen then
							// finishes, so going back does not return to the filled form.
							if (data != null) {
								try {
									if ("0".equals(data.getString("code"))) {
										Intent intent = new Intent(AddFaDanActivity.this, ViewFaDanActivity.class);
										intent.putExtra("id", data.getJSONObject("tickets").getString("id"));
										AddFaDanActivity.this.startActivity(intent);
										AddFaDanActivity.this.finish();
									} else {
										WinToast.toast(AddFaDanActivity.this, data.getString("msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
									WinToast.toast(AddFaDanActivity.this, R.string.system_reponse_data_error);
								}
							} else {
								WinToast.toast(AddFaDanActivity.this, R.string.system_reponse_data_error);
							}
						}

						@Override
						public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
						}
						@Override
						public void onFinished() {
						}
			});

			break;
		// Tapping the prefix area gives the popup both the prefix and the plate views, while
		// tapping the plate gives only the plate view.
		case R.id.prefix_layout:
			if (cnpw == null) {
				cnpw = new CarNoPopupWindow(this);
			}
			cnpw.showPopupWindow(getMenu(), prefix, plateNumber);
			break;
		case R.id.plateNumber:
			if (cnpw == null) {
				cnpw = new CarNoPopupWindow(this);
			}
			cnpw.showPopupWindow(getMenu(), plateNumber);
			break;
		case R.id.fineDate:
			if (dcpw == null) {
				dcpw = new DateChoosePopupWindow(this, this);
				dcpw.setType(2);
			}
			dcpw.showPopupWindow(getMenu(), fineDate);
			break;
		case R.id.ticketImage:
			if (chooseView == null) {
				chooseView = new PictureChoosePopupWindow(this);
				chooseView.setTitle("选择图片");
				chooseView.setPhotoAlbumOnClickListener(photo_album);
				chooseView.setTakePictureOnClickListener(take_picture);
			}
			chooseView.showPopupWindow(getMenu());
			break;
		}
	}

	/**
	 * Uploads the compressed file at path with the user's ids. On code "0" the returned url
	 * becomes the ticketImage tag that save requires, and the image is shown through
	 * ImageUtils.getImageUrl. Failures read the "errorMsg" key, unlike the "msg" key used by
	 * ticket_confirm.
	 */
	private void upload(String path) {
		LoadingDialog.showProgressDialog(this, "加载中");
		HttpManager.IndexHttp().upload(user.getOpenId(),
				user.getUnionId(), path, new ResultCallback(this) {

					@Override
					public void onSuccess(JSONObject data) {
						LoadingDialog.dismissProgressDialog();
						if (data != null) {
							try {
								if (data.getString("code").equals("0")) {
									// Stored raw in the tag, because the raw url is what
									// ticket_confirm sends.
									String url = data.getString("url");
									ticketImage.setTag(url);
									bind(ticketImage, ImageUtils.getImageUrl(url));
								} else {
									WinToast.toast(AddFaDanActivity.this, data.getString("errorMsg"));
								}
							} catch (Exception e) {
								WinToast.toast(AddFaDanActivity.this, R.string.system_reponse_data_error);
							}
						} else {
							WinToast.toast(AddFaDanActivity.this, R.string.system_reponse_null);
						}
					}

					@Override
					public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
					}

					@Override
					public void onFinished() {
					}
				});
	}

	// 要保存的图片路径
	private String picPath = null;
	// 多图选择变量
	ArrayList<String> cacheList = new ArrayList<String>();
	// 选择照片【相册相关控制】
	private View.OnClickListener photo_album = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			chooseView.dismiss();
			//调用ChoosePictureActivity来选择照片，最多选择1张
			Intent intent = new Intent(AddFaDanActivity.this, ChoosePictureActivity.class);
			// Limits the picker to one image, which matches the single ticketImage.
			intent.putExtra("max", 1);
			startActivityForResult(intent, REQUEST_CHOOSE_MORE_IMAGE);
		}
	};

	// 选择照片【拍照按钮相关控制】
	private Uri uri = null;
	private View.OnClickListener take_picture = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Inserts an empty MediaStore image record so the camera writes into that uri. The uri
			// is kept in a field because onActivityResult needs it later.
			uri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new ContentValues());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
			chooseView.dismiss();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera result needs RESULT_OK and a stored uri. A picker result ignores resultCode and
		// relies only on a non-null "data" list.
		switch (requestCode) {
			//单张拍摄
			case RESULT_CAPTURE_IMAGE:
				if (resultCode == RESULT_OK && uri != null)
					setImageView();
				break;
			//多图选择返回
			case REQUEST_CHOOSE_MORE_IMAGE:
				if (data != null) {
					ArrayList<String> selectString = data.getStringArrayListExtra("data");
					if (selectString != null && selectString.size() > 0) {
						// Even with max set to 1, a list longer than one is rejected with a toast
						// instead of being cut down.
						if (selectString.size() <= 1) {
							setMoreImageView(selectString);
						} else {
							WinToast.toast(AddFaDanActivity.this, R.string.choose_picture_tips_2);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 设置单张图片
	 */
	private void setImageView() {
		LoadingDialog.showProgressDialog(this, "加载中");
		new Thread(new Runnable() {
			@Override
			public void run() {
				//根据原文件uri，获取到的图片路径uri来生成MD5图片路径，生成图片路径picPath
				picPath = DorvarenContext.getInstance().getFileSysDir("cache")
						+ File.separator
						+ MD5.getMD5String(uri.getPath()) + ".jpg";
				//如果图片不存在，则生成图片
				if (!new File(picPath).exists())
					if (!ImageUtils.zipImage(getContentResolver(), uri,
							picPath)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.dismissProgressDialog();
								WinToast.toast(AddFaDanActivity.this,
										R.string.load_pic_fail);
							}
						});
						return;
					}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.dismissProgressDialog();
						upload(picPath);
					}
				});
			}
		}).start();
	}

	/**
	 * 设置多张图片
	 */
	private void setMoreImageView(final ArrayList<String> list) {
		LoadingDialog.showProgressDialog(this, "加载中");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 每次执行都清空缓存数组
				cacheList.clear();
				for (int i = 0; i < list.size(); i++) {
					//取出list中的图片路径list.get(i)，得到File
					File file = new File(list.get(i));
					if (file.exists()) {
						//根据图片路径获取到的MD5值，生成图片路径picPath
						picPath = DorvarenContext.getInstance().getFileSysDir("cache")
								+ File.separator
								+ MD5.getMD5String(list.get(i)) + ".jpg";
						//MD5压缩图片已存在，说明上次生成过，可以直接使用
						if (new File(picPath).exists()) {
							cacheList.add(picPath);
						} else {
							//文件不存在，创建MD5压缩图片，成功了，添加到cacheList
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
						// An empty list means every source was missing or failed to compress.
						if (cacheList.size() == 0) {
							WinToast.toast(AddFaDanActivity.this,
									R.string.load_pic_fail);
						} else
							upload(cacheList.get(0));
					}
				});
			}
		}).start();
	}
}
