/*
 * Collects a car insurance quote request: a plate prefix and number picked through a popup, the
 * owner's name and mobile, and pictures of the front and back of the vehicle licence. Tapping
 * either picture stores that view in currentImg and opens a chooser. The camera or album result is
 * compressed into a cache file on a worker thread and then uploaded. A successful upload writes
 * the returned url into the tapped view's tag and shows the image. Save checks every field and
 * both tags before posting. A reply with code "0" opens the insurance order list and closes this
 * screen.
 */
package com.dorvaren.info.user.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.dialog.CarNoPopupWindow;
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.dialog.PictureChoosePopupWindow;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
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

/**
 * 车险报价
 */
public class AddBaoXianActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These two request codes let onActivityResult tell a camera result apart from an album
     * result.
     */
    private static final int RESULT_CAPTURE_IMAGE = 1002;//启动系统拍照activity
    private static final int REQUEST_CHOOSE_MORE_IMAGE = 1003; // 选择多张照片
    /**
     * The content URI created in take_picture and given to the camera as its output. The camera
     * result is processed only while it is non-null.
     */
    private Uri uri = null;
    /**
     * The cache path of the last compressed picture. Worker threads write it, and the UI-thread
     * callback reads it to upload the camera picture.
     */
    private String picPath = null;
    /**
     * Filled on the album worker thread with cache paths of pictures that exist and could be
     * compressed. Only its first entry is uploaded.
     */
    ArrayList<String> cacheList = new ArrayList<String>();
    private PictureChoosePopupWindow chooseView;
    private CarNoPopupWindow cnpw;
    private User user;
    private LinearLayout prefix_layout;
    private TextView prefix;
    private TextView plateNumber;
    private EditText name;
    private EditText mobile;
    private ImageView photo_zm;
    private ImageView photo_fm;
    /**
     * The image view tapped most recently. upload reads it when the server answers, so the url
     * lands on whichever photo was tapped last at that moment.
     */
    private ImageView currentImg;
    private LinearLayout btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bao_xian, true);
        prefix_layout = (LinearLayout) findViewById(R.id.prefix_layout);
        prefix = (TextView) findViewById(R.id.prefix);
        plateNumber = (TextView) findViewById(R.id.plateNumber);
        name = (EditText) findViewById(R.id.name);
        mobile = (EditText) findViewById(R.id.mobile);
        photo_zm = (ImageView) findViewById(R.id.photo_zm);
        photo_fm = (ImageView) findViewById(R.id.photo_fm);
        btn_save = (LinearLayout) findViewById(R.id.btn_save);
        // Read once at creation. Its openId and unionId are sent with every upload and with the
        // save request.
        user = DorvarenContext.getInstance().getCurrentUser();
        prefix_layout.setOnClickListener(this);
        plateNumber.setOnClickListener(this);
        photo_zm.setOnClickListener(this);
        photo_fm.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // One plate popup is created lazily and shared by both branches. The prefix row passes
            // both text views, while the plate row passes only plateNumber.
            case R.id.prefix_layout:// 车牌前缀
                if (null == cnpw) {
                    cnpw = new CarNoPopupWindow(this);
                }
                cnpw.showPopupWindow(getMenu(), prefix, plateNumber);
                break;
            case R.id.plateNumber:// 车牌号
                if (null == cnpw) {
                    cnpw = new CarNoPopupWindow(this);
                }
                cnpw.showPopupWindow(getMenu(), plateNumber);
                break;
            // Both licence pictures share one chooser. Recording the tapped view first tells the
            // later upload which picture it belongs to.
            case R.id.photo_zm:
            case R.id.photo_fm:
                currentImg = (ImageView) v;
                if (null == chooseView) {
                    chooseView = new PictureChoosePopupWindow(this);
                    chooseView.setTitle("选择图片");
                    chooseView.setPhotoAlbumOnClickListener(photo_album);
                    chooseView.setTakePictureOnClickListener(take_picture);
                }
                chooseView.showPopupWindow(getMenu());
                break;
            // The checks run in order, and the first failure shows its message and returns without
            // any request. The mobile check tests length only: "1380000000" (10 characters) fails,
            // and any 11 characters pass.
            case R.id.btn_save:
                if (TextUtils.isEmpty(prefix.getText().toString())
                        || TextUtils.isEmpty(plateNumber.getText().toString())) {
                    WinToast.toast(this, "车牌号码不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(name.getText().toString())) {
                    WinToast.toast(this, "车主姓名不能为空!");
                    return;
                }
                if (TextUtils.isEmpty(mobile.getText()) || mobile.getText().toString().length() != 11) {
                    WinToast.toast(this, "手机号格式不正确!");
                    return;
                }
                // A tag is set only by a successful upload, so a null tag means no uploaded
                // picture for that side.
                if (photo_zm.getTag() == null) {
                    WinToast.toast(this, "行驶证正本不能为空!");
                    return;
                }
                if (photo_fm.getTag() == null) {
                    WinToast.toast(this, "行驶证副本不能为空!");
                    return;
                }
                LoadingDialog.showProgressDialog(this);
                // The current time in milliseconds is sent as text together with its MD5 hex
                // digest.
                String ts = String.valueOf(new Date().getTime());
                HttpManager.UserHttp().insure(prefix.getText().toString(), plateNumber.getText().toString(),
                        name.getText().toString(), mobile.getText().toString(), photo_zm.getTag().toString(),
                        photo_fm.getTag().toString(), user.getOpenId(), user.getUnionId(), ts, MD5.hexMD5(ts),
                        new ResultCallback(this) {

                            @Override
                            public void onSuccess(JSONObject result) {
                                LoadingDialog.dismissProgressDialog();
                                // Only code "0" counts as success. Any other code shows the
                                // server's msg. A missing key throws, and that case shows the
                                // data-error message.
                                if (result != null) {
                                    try {
                                        if ("0".equals(result.getString("code"))) {
                                            WinToast.toast(AddBaoXianActivity.this, "提交成功");
                                            // Finishing after opening the order list keeps Back
                                            // from returning to the filled form.
                                            startActivity(new Intent(AddBaoXianActivity.this, BxOrderActivity.class));
                                            finish();
                                        } else {
                                            WinToast.toast(AddBaoXianActivity.this, result.getString("msg"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        WinToast.toast(AddBaoXianActivity.this, R.string.system_reponse_data_error);
                                    }
                                } else {
                                    WinToast.toast(AddBaoXianActivity.this, R.string.system_reponse_data_error);
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the cache file with the user's ids. On code "0", the returned url is stored as
     * currentImg's tag and displayed through ImageUtils.getImageUrl. Failures read their text from
     * "errorMsg", unlike save, which reads "msg".
     */
    private void upload(String path) {
        LoadingDialog.showProgressDialog(this, "加载中");
        HttpManager.IndexHttp().upload(user.getOpenId(), user.getUnionId(), path, new ResultCallback(this) {

            @Override
            public void onSuccess(JSONObject result) {
                LoadingDialog.dismissProgressDialog();
                if (result != null) {
                    try {
                        if (result.getString("code").equals("0")) {
                            String url = result.getString("url");
                            currentImg.setTag(url);
                            bind(currentImg, ImageUtils.getImageUrl(url));
                        } else {
                            WinToast.toast(AddBaoXianActivity.this, result.getString("errorMsg"));
                        }
                    } catch (Exception e) {
                        WinToast.toast(AddBaoXianActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(AddBaoXianActivity.this, R.string.system_reponse_null);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A cancelled camera or a null uri ends here and changes nothing.
            case RESULT_CAPTURE_IMAGE:// 拍照之后的回调处理
                if (resultCode == RESULT_OK && uri != null) {
                    setImageView();
                }
                break;
            case REQUEST_CHOOSE_MORE_IMAGE:
                // The chooser is opened with max 1. An empty or missing list is ignored, and more
                // than one picture shows a tip and uploads nothing.
                if (data != null) {
                    ArrayList<String> addList = data.getStringArrayListExtra("data");
                    if (null != addList && addList.size() > 0) {
                        if (addList.size() > 1) {
                            WinToast.toast(AddBaoXianActivity.this, R.string.choose_picture_tips_2);
                        } else {
                            setMoreImageView(addList);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 拍照图片的处理
     */
    private void setImageView() {
        LoadingDialog.showProgressDialog(this, "加载中");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Naming the cache file after the MD5 of the uri path lets a repeat of the same
                // uri reuse the existing compressed file instead of compressing again.
                picPath = DorvarenContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(uri.getPath()) + ".jpg";
                // The result is true if the cache file already exists or compression succeeds. The
                // work runs off the main thread, and upload is posted back through runOnUiThread
                // because it shows a dialog and touches views.
                final boolean ok = new File(picPath).exists() || ImageUtils.zipImage(getContentResolver(), uri, picPath);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LoadingDialog.dismissProgressDialog();
                        if (ok) {
                            upload(picPath);
                        } else {
                            WinToast.toast(AddBaoXianActivity.this, R.string.load_pic_fail);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 相册图片的处理
     */
    private void setMoreImageView(final ArrayList<String> datalist) {
        LoadingDialog.showProgressDialog(this, "加载中");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The list is cleared on each call. Paths whose file is missing, or that fail to
                // compress, are skipped.
                cacheList.clear();
                for (int i = 0; i < datalist.size(); i++) {
                    File file = new File(datalist.get(i));
                    if (file.exists()) {
                        picPath = DorvarenContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(datalist.get(i)) + ".jpg";
                        if (new File(picPath).exists() || ImageUtils.zipImage(file, picPath)) {
                            cacheList.add(picPath);
                        }
                    }
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LoadingDialog.dismissProgressDialog();
                        // An empty list means no picture could be read or compressed. Otherwise
                        // only the first cached path is uploaded.
                        if (cacheList.size() == 0) {
                            WinToast.toast(AddBaoXianActivity.this, R.string.load_pic_fail);
                        } else {
                            upload(cacheList.get(0));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Closes the chooser and asks the picture chooser for at most one picture.
     */
    private View.OnClickListener photo_album = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chooseView.dismiss();
            Intent i = new Intent(AddBaoXianActivity.this, ChoosePictureActivity.class);
            i.putExtra("max", 1);
            startActivityForResult(i, REQUEST_CHOOSE_MORE_IMAGE);
        }
    };

    /**
     * 拍照
     */
    private View.OnClickListener take_picture = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Inserts an empty MediaStore row to get a URI for the camera to write into. The URI
            // is kept in a field because the result intent is not read for it.
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
            chooseView.dismiss();
        }
    };
}
