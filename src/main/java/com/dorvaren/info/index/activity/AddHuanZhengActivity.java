/*
 * Collects the photos and mailing details for a licence-replacement order, then submits the order
 * and starts a WeChat payment for it. On start it loads the licence number from the Card passed in
 * the intent and fetches the service fee. Tapping one of the five photo slots records that
 * ImageView in currentImg and shows a tip popup. A later refreshViewUI call with a non-Region
 * argument opens the album/camera chooser; the image is compressed into a cache file off the UI
 * thread and uploaded, and the returned URL is stored as the slot's tag. The pay button checks
 * every tag and text field, saves the order, then turns the server's payment parameters into a
 * PayReq, and onResume redirects once the static pay flag is set.
 */
package com.dorvaren.info.index.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Paint;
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
import com.dorvaren.info.common.dialog.AddressChoosePopupWindow2;
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.dialog.PictureChoosePopupWindow;
import com.dorvaren.info.common.http.HttpManager;
import com.dorvaren.info.common.http.ResultCallback;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;
import com.dorvaren.info.common.model.Region;
import com.dorvaren.info.common.utils.FormatUtils;
import com.dorvaren.info.common.utils.ImageUtils;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.utils.ScreenUtil;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.index.dialog.HuanZhengPopupWindow;
import com.dorvaren.info.index.dialog.ShowHuanZhengPopupWindow;
import com.dorvaren.info.index.model.TipDetail;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.main.model.Card;
import com.dorvaren.info.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.info.user.activity.BhzOrderActivity;
import com.dorvaren.info.user.model.User;
import com.dorvaren.info.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 换证新增
 * AddHuanZhengActivity
 */
public class AddHuanZhengActivity extends BaseActivity implements View.OnClickListener, PopupWindowRefreshUI {
    /**
     * Licence being replaced, read from the "data" intent extra; supplies the licence number shown
     * and the start date sent with the order.
     */
    Card card;

    /**
     * Current user whose openId and unionId go with every request made here.
     */
    private User user;

    /**
     * WeChat API handle built in onCreate and used only by pay() to send the payment request.
     */
    private IWXAPI api;

    private TextView licensenumber, cartype;

    private ImageView photo_zm;
    private ImageView photo_fm;

    private ImageView xsz_zm;
    private ImageView xsz_fm;

    private ImageView clqzbxd_zp;

    /**
     * Recipient and address inputs; each must be non-empty before the order is saved.
     */
    EditText name;
    EditText mobile;
    TextView area;
    EditText address;
    /**
     * Discounted fee and the struck-through original price, both filled from the fee response.
     */
    TextView nianjianprice, nianjianprice1;

    TextView btn_pay;

    private HuanZhengPopupWindow ctpw;

    /**
     * Shared tip popup for all five photo slots, created on first tap and reused afterwards.
     */
    ShowHuanZhengPopupWindow shzpw;

    /**
     * Photo slot that the next successful upload writes its URL tag into; it is whichever slot was
     * tapped most recently.
     */
    private ImageView currentImg;

    private AddressChoosePopupWindow2 acpw;

    private PictureChoosePopupWindow chooseView;

    /**
     * Output location for the camera, created in take_picture and read back when the capture
     * returns.
     */
    private Uri uri = null;
    /**
     * Request codes that onActivityResult uses to tell a camera capture from an album pick.
     */
    private static final int RESULT_CAPTURE_IMAGE = 1002;
    private static final int REQUEST_CHOOSE_MORE_IMAGE = 1003;
    /**
     * Compressed cache paths built by setMoreImageView; cleared at the start of each run.
     */
    ArrayList<String> cacheList = new ArrayList<String>();
    /**
     * Last cache path built on a worker thread and then read on the UI thread to upload.
     */
    private String picPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content must be set before init(), because init looks up views from this layout.
        setContentView(R.layout.activity_add_huan_zheng, true);
        card = (Card) getIntent().getSerializableExtra("data");
        user = DorvarenContext.getInstance().getCurrentUser();
        // Must run before any pay() call, since the payment request is sent through this handle.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Order matters: initData reads the views that init looks up.
        init();
        initData();
    }

    private void init() {
        licensenumber = (TextView) findViewById(R.id.licensenumber);
        cartype = (TextView) findViewById(R.id.cartype);

        photo_zm = (ImageView) findViewById(R.id.photo_zm);
        photo_fm = (ImageView) findViewById(R.id.photo_fm);

        xsz_zm = (ImageView) findViewById(R.id.xsz_zm);
        xsz_fm = (ImageView) findViewById(R.id.xsz_fm);

        clqzbxd_zp = (ImageView) findViewById(R.id.clqzbxd_zp);

        name = (EditText) findViewById(R.id.name);
        mobile = (EditText) findViewById(R.id.mobile);
        area = (TextView) findViewById(R.id.area);
        address = (EditText) findViewById(R.id.address);

        nianjianprice = (TextView) findViewById(R.id.nianjianprice);
        nianjianprice1 = (TextView) findViewById(R.id.nianjianprice1);
        btn_pay = (TextView) findViewById(R.id.btn_pay);


        // ORing in the strike-through flag keeps the view's existing paint flags while crossing
        // out the original price.
        nianjianprice1.setPaintFlags(nianjianprice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

    }

    private void initData() {
        licensenumber.setText(card.getLicensenumber());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) xsz_zm.getLayoutParams();
        // The slot height is one third of the width left after 45dp, so multiplying before
        // dividing avoids losing precision. For example, a 1080px screen at density 3 gives (1080
        // - 135) * 107 / 321 = 315px.
        layoutParams.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45)) * 107 / 321;
        xsz_zm.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) xsz_fm.getLayoutParams();
        layoutParams2.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45)) * 107 / 321;
        xsz_fm.setLayoutParams(layoutParams2);

        LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) photo_zm.getLayoutParams();
        layoutParams3.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45)) * 107 / 321;
        photo_zm.setLayoutParams(layoutParams3);

        LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) photo_fm.getLayoutParams();
        layoutParams4.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45)) * 107 / 321;
        photo_fm.setLayoutParams(layoutParams4);

        LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) clqzbxd_zp.getLayoutParams();
        layoutParams5.height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(45)) * 107 / 321;
        clqzbxd_zp.setLayoutParams(layoutParams5);

        cartype.setOnClickListener(this);
        photo_zm.setOnClickListener(this);
        photo_fm.setOnClickListener(this);
        xsz_zm.setOnClickListener(this);
        xsz_fm.setOnClickListener(this);
        clqzbxd_zp.setOnClickListener(this);
        area.setOnClickListener(this);

        btn_pay.setOnClickListener(this);

        // Each request sends the current time in milliseconds together with its MD5 hex digest.
        String time = String.valueOf(new Date().getTime());
        HttpManager.IndexHttp().getLicensefwf(user.getOpenId(), user.getUnionId(), time, MD5.hexMD5(time), new ResultCallback(AddHuanZhengActivity.this) {

            @Override
            public void onSuccess(JSONObject result) {

                if (null != result) {
                    try {
                        // A code of "0" means success; any other code shows the server's msg text
                        // instead.
                        if ("0".equals(result.getString("code"))) {
                            nianjianprice.setText("¥ " + result.getString("licensefwf"));
                            // The original price is built from the returned fee and 200 through
                            // FormatUtils.add2 and shown in parentheses.
                            nianjianprice1.setText("(原价¥ " + FormatUtils.add2(result.getString("licensefwf"), 200) + ")");
                        } else {
                            WinToast.toast(AddHuanZhengActivity.this, result.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        WinToast.toast(AddHuanZhengActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(AddHuanZhengActivity.this, R.string.system_reponse_data_error);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.photo_zm: {
                TipDetail detail = new TipDetail();
                detail.setTips_msg("原件拍照，清晰无处理，无水印，无PS，无扫描");
                detail.setTips_title("身份证人像面");
                detail.setTips_image_path(R.mipmap.sfz1);
                // The slot must be recorded before the popup appears, because the upload that
                // follows writes its URL into currentImg.
                currentImg = (ImageView) view;
                // The tip image height keeps a 268:171 width-to-height proportion over the width
                // minus 100dp. For example, on a 1080px screen at density 3, 780 * 171 / 268 =
                // 497px after integer division.
                int height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(100)) * 171 / 268;
                if (shzpw == null) {
                    // The activity is passed twice: as the context and as the PopupWindowRefreshUI
                    // that receives refreshViewUI callbacks.
                    shzpw = new ShowHuanZhengPopupWindow(this, this);
                }

                shzpw.showPopupWindow(getMenu(), detail, height);

                break;
            }
            case R.id.photo_fm: {
                TipDetail detail = new TipDetail();
                detail.setTips_msg("原件拍照，清晰无处理，无水印，无PS，无扫描");
                detail.setTips_title("身份证国徽面");
                detail.setTips_image_path(R.mipmap.sfz2);

                currentImg = (ImageView) view;
                // Same sizing as the portrait side, with a 268:169 proportion.
                int height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(100)) * 169 / 268;
                if (shzpw == null) {
                    shzpw = new ShowHuanZhengPopupWindow(this, this);
                }

                shzpw.showPopupWindow(getMenu(), detail, height);

                break;
            }


            case R.id.cartype: {
                if (ctpw == null) {
                    // The popup is handed the cartype view, and submission reads that view's tag
                    // as the car type.
                    ctpw = new HuanZhengPopupWindow(this, null, null);
                }

                ctpw.showPopupWindow(getMenu(), cartype);
                break;
            }

            case R.id.xsz_zm: {
                TipDetail detail = new TipDetail();
                detail.setTips_msg("原件拍照，清晰无处理，无水印，无PS，无扫描");
                detail.setTips_title("驾驶证正本");
                detail.setTips_image_path(R.mipmap.yanglipic3);

                currentImg = (ImageView) view;
                // Same sizing with a 610:412 proportion.
                int height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(100)) * 412 / 610;
                if (shzpw == null) {
                    shzpw = new ShowHuanZhengPopupWindow(this, this);
                }

                shzpw.showPopupWindow(getMenu(), detail, height);
                break;
            }

            case R.id.xsz_fm: {
                TipDetail detail = new TipDetail();
                detail.setTips_msg("原件拍照，清晰无处理，无水印，无PS，无扫描");
                detail.setTips_title("驾驶证副本");
                detail.setTips_image_path(R.mipmap.jszfb);

                currentImg = (ImageView) view;
                // Same sizing with a 500:346 proportion.
                int height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(100)) * 346 / 500;
                if (shzpw == null) {
                    shzpw = new ShowHuanZhengPopupWindow(this, this);
                }

                shzpw.showPopupWindow(getMenu(), detail, height);
                break;
            }

            case R.id.clqzbxd_zp: {
                TipDetail detail = new TipDetail();
                detail.setTips_msg("本人拍照,请勿使用美颜");
                detail.setTips_title("本人上半身照片");
                detail.setTips_image_path(R.mipmap.ren);

                currentImg = (ImageView) view;
                // The proportion here is taller than wide, so the tip image is about 1.34 times
                // the available width.
                int height = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(100)) * 402 / 300;
                if (shzpw == null) {
                    shzpw = new ShowHuanZhengPopupWindow(this, this);
                }

                shzpw.showPopupWindow(getMenu(), detail, height);
                break;
            }

            case R.id.area: {
                if (null == acpw) {
                    // This activity is the refresh listener, so the chosen regions come back
                    // through refreshViewUI as Region arguments.
                    acpw = new AddressChoosePopupWindow2(this, null, this);
                }

                acpw.showPopupWindow(getMenu());

                break;
            }

            case R.id.btn_pay: {
                // A slot's tag is set only after a successful upload, so a null tag means that
                // photo has not been uploaded. Checks run in screen order, and the first failure
                // shows its own toast and returns.
                if (photo_zm.getTag() == null) {
                    WinToast.toast(this, "身份证人面像不能为空!");
                    return;
                }

                if (photo_fm.getTag() == null) {
                    WinToast.toast(this, "身份证国徽面不能为空!");
                    return;
                }

                if (xsz_zm.getTag() == null) {
                    WinToast.toast(this, "驾驶证正本不能为空!");
                    return;
                }

                if (xsz_fm.getTag() == null) {
                    WinToast.toast(this, "驾驶证副本不能为空!");
                    return;
                }

                if (clqzbxd_zp.getTag() == null) {
                    WinToast.toast(this, "本人上半身照不能为空!");
                    return;
                }

                if (TextUtils.isEmpty(name.getText())) {
                    WinToast.toast(this, "收件人姓名不能为空!");
                    return;
                }

                // The mobile number must be non-empty and exactly 11 characters long.
                if (TextUtils.isEmpty(mobile.getText()) || mobile.getText().toString().length() != 11) {
                    WinToast.toast(this, "手机号格式不正确!");
                    return;
                }

                if (TextUtils.isEmpty(area.getText())) {
                    WinToast.toast(this, "请选择地区!");
                    return;
                }

                if (TextUtils.isEmpty(address.getText())) {
                    WinToast.toast(this, "详细地址不能为空!");
                    return;
                }

                // The dialog is dismissed in onSuccess; pay() then shows its own dialog for the
                // second request.
                LoadingDialog.showProgressDialog(this);

                String time = String.valueOf(new Date().getTime());
                // Sends the car-type tag, the licence number, the card's start date, the five
                // uploaded image URLs, the recipient details and the user ids, plus the signed
                // timestamp.
                HttpManager.IndexHttp().savehuanzheng(cartype.getTag().toString(), licensenumber.getText().toString(), card.getStartdate(),
                        photo_zm.getTag().toString(), photo_fm.getTag().toString(), xsz_zm.getTag().toString(), xsz_fm.getTag().toString(),
                        clqzbxd_zp.getTag().toString(), name.getText().toString(), area.getText().toString(), mobile.getText().toString(),
                        address.getText().toString(), user.getOpenId(), user.getUnionId(), time, MD5.hexMD5(time), new ResultCallback(AddHuanZhengActivity.this) {
                            @Override
                            public void onSuccess(JSONObject result) {

                                LoadingDialog.dismissProgressDialog();

                                if (null != result) {
                                    try {
                                        // This response reports success under "status" rather than
                                        // "code"; on "0" the returned order id goes straight to
                                        // payment.
                                        if ("0".equals(result.getString("status"))) {
                                            pay(result.getString("id"));
                                        } else {
                                            WinToast.toast(AddHuanZhengActivity.this, result.getString("msg"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        WinToast.toast(AddHuanZhengActivity.this, R.string.system_reponse_data_error);
                                    }
                                } else {
                                    WinToast.toast(AddHuanZhengActivity.this, R.string.system_reponse_data_error);
                                }
                            }

                            @Override
                            public void onFinished() {

                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {

                            }
                        });


                break;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (WXPayEntryActivity.PAY_FLAG) {
            // The static flag is cleared first, so the redirect happens once rather than on every
            // later resume.
            WXPayEntryActivity.PAY_FLAG = false;
            startActivity(new Intent(AddHuanZhengActivity.this, BhzOrderActivity.class));
            // The activity finishes after opening BhzOrderActivity, so going back does not return
            // to this finished form.
            finish();
        }
    }

    /**
     * Second step of submission: asks the server to prepare payment for the saved order id, then
     * hands the result to WeChat.
     */
    private void pay(String id) {
        LoadingDialog.showProgressDialog(this);
        String time = String.valueOf(new Date().getTime());
        HttpManager.IndexHttp().licensepay(user.getOpenId(), user.getUnionId(), id, time, MD5.hexMD5(time), new ResultCallback(AddHuanZhengActivity.this) {
            @Override
            public void onSuccess(JSONObject result) {

                LoadingDialog.dismissProgressDialog();

                if (null != result) {
                    try {
                        if ("0".equals(result.getString("code"))) {
                            // Each field of the requestPayment object is copied one-to-one into
                            // the PayReq; a missing key throws and shows the data-error toast.
                            JSONObject object = result.getJSONObject("requestPayment");
                            PayReq req = new PayReq();
                            req.appId = object.getString("appid");
                            req.partnerId = object.getString("partnerid");
                            req.prepayId = object.getString("prepayid");
                            req.packageValue = object.getString("package");
                            req.nonceStr = object.getString("noncestr");
                            req.timeStamp = object.getString("timestamp");
                            req.sign = object.getString("sign");

                            // Hands the request to WeChat; the outcome is not reported here but
                            // through onResume and the pay flag.
                            api.sendReq(req);

                        } else {
                            WinToast.toast(AddHuanZhengActivity.this, result.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        WinToast.toast(AddHuanZhengActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(AddHuanZhengActivity.this, R.string.system_reponse_data_error);
                }

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {


            }
        });
    }

    /**
     * Uploads one local image file. On success the returned URL becomes the tag of currentImg,
     * which is what the pay button checks, and the image is shown from that URL.
     */
    private void upload(String filePath) {

        LoadingDialog.showProgressDialog(AddHuanZhengActivity.this, "加载中");
        HttpManager.IndexHttp().upload(user.getOpenId(), user.getUnionId(), filePath, new ResultCallback(AddHuanZhengActivity.this) {
            @Override
            public void onSuccess(JSONObject result) {

                LoadingDialog.dismissProgressDialog();
                if (result != null) {
                    try {
                        String code = result.getString("code");
                        if (code.equals("0")) {
                            String url = result.getString("url");
                            // The tag is the URL sent later in savehuanzheng, so it has to be set
                            // before or alongside showing the image.
                            currentImg.setTag(url);
                            bind(currentImg, ImageUtils.getImageUrl(url));
                        } else {
                            // Upload errors are read from the "errorMsg" key, unlike the other
                            // responses here.
                            WinToast.toast(AddHuanZhengActivity.this, result.getString("errorMsg"));
                        }

                    } catch (Exception ex) {
                        WinToast.toast(AddHuanZhengActivity.this, R.string.system_reponse_data_error);
                    }
                } else {
                    WinToast.toast(AddHuanZhengActivity.this, R.string.system_reponse_null);
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_CAPTURE_IMAGE: {//拍照
                if (resultCode == Activity.RESULT_OK) {
                    // The uri is set by take_picture just before launching the camera; without it
                    // there is no file to read.
                    if (uri != null) {
                        setImageView();
                    }
                }
                break;
            }
            case REQUEST_CHOOSE_MORE_IMAGE: {//从相册中选取
                if (data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra("data");
                    if (result != null && result.size() > 0) {
                        // Only a single image is accepted: one image is processed, more than one
                        // shows a tip, and an empty list is ignored.
                        if (result.size() <= 1) {
                            setMoreImageView(result);
                        } else {
                            WinToast.toast(AddHuanZhengActivity.this, R.string.choose_picture_tips_2);
                        }
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Compresses the captured photo on a background thread, then uploads it on the UI thread.
     */
    private void setImageView() {
        LoadingDialog.showProgressDialog(AddHuanZhengActivity.this, "加载中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cache name is the MD5 of the uri path, so capturing to the same uri again
                // reuses the existing compressed file instead of recompressing.
                picPath = DorvarenContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(uri.getPath()) + ".jpg";
                File file = new File(picPath);
                if (!file.exists()) {
                    boolean isSuccess = ImageUtils.zipImage(getContentResolver(), uri, picPath);
                    if (!isSuccess) {
                        // Toasts and dialogs must be touched on the UI thread, hence runOnUiThread
                        // for both the failure and success paths.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismissProgressDialog();
                                WinToast.toast(AddHuanZhengActivity.this, R.string.load_pic_fail);
                            }
                        });
                        return;
                    }

                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissProgressDialog();

                        // picPath was written by the worker thread just before this is posted, so
                        // it holds this capture's path.
                        upload(picPath);
                    }
                });
            }

        }).start();
    }

    /**
     * Compresses each existing file from the album list into the cache on a background thread,
     * then uploads the first result.
     */
    private void setMoreImageView(final ArrayList<String> list) {
        LoadingDialog.showProgressDialog(AddHuanZhengActivity.this, "加载中");
        new Thread(new Runnable() {
            @Override
            public void run() {
                cacheList.clear();
                for (int i = 0; i < list.size(); i++) {
                    File oriFile = new File(list.get(i));
                    // Missing originals are skipped, and a failed compression drops that entry, so
                    // cacheList can end up shorter than the input.
                    if (oriFile.exists()) {
                        // Keyed by the MD5 of the original path, so picking the same file again
                        // reuses its cached copy.
                        picPath = DorvarenContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(list.get(i)) + ".jpg";
                        File file = new File(picPath);
                        if (file.exists()) {
                            cacheList.add(picPath);
                        } else {
                            boolean isSuccess = ImageUtils.zipImage(oriFile, picPath);
                            if (isSuccess)
                                cacheList.add(picPath);
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismissProgressDialog();
                        // An empty list means every input was missing or failed to compress, so
                        // there is nothing to upload.
                        if (cacheList.size() == 0) {
                            WinToast.toast(AddHuanZhengActivity.this, R.string.load_pic_fail);
                        } else {
                            // Only the first entry is uploaded; onActivityResult already limits
                            // the list to one image.
                            upload(cacheList.get(0));
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void refreshViewUI(Object... args) {
        if (args != null && args.length > 0) {
            if (args[0] != null) {
                if (args[0] instanceof Region) {
                    // The shared builder is emptied each time so that names from a previous choice
                    // do not carry over.
                    sb.setLength(0);
                    for (int i = 0; i < args.length; i++) {
                        Region region = (Region) args[i];
                        if (region == null) {
                            // A null entry ends the list, so arguments (A, B, null) produce the
                            // text "AB".
                            break;
                        }
                        sb.append(region.getName());
                        region.getCode();
                    }

                    area.setText(sb.toString());
                } else {
                    // The chooser is built once with its title and both button listeners, then
                    // reused.
                    if (chooseView == null) {
                        chooseView = new PictureChoosePopupWindow(this);
                        chooseView.setTitle("选择图片");
                        chooseView.setPhotoAlbumOnClickListener(photo_album);
                        chooseView.setTakePictureOnClickListener(take_picture);
                    }
                    chooseView.showPopupWindow(getMenu());
                }
            }
        }

    }

    /**
     * Album button: closes the chooser and opens the picker limited to one image, whose result
     * comes back under REQUEST_CHOOSE_MORE_IMAGE.
     */
    private View.OnClickListener photo_album = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chooseView.dismiss();
            Intent intent = new Intent(AddHuanZhengActivity.this, ChoosePictureActivity.class);
            intent.putExtra("max", 1);
            startActivityForResult(intent, REQUEST_CHOOSE_MORE_IMAGE);
        }
    };

    private View.OnClickListener take_picture = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Inserting an empty MediaStore entry yields the uri the camera writes into; it is
            // kept in the field for onActivityResult.
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
            chooseView.dismiss();
        }
    };


    /**
     * Buffer reused by refreshViewUI to join the region names.
     */
    private StringBuilder sb = new StringBuilder();


    @Override
    public void onDismissView() {

    }

    @Override
    public void onShowView() {

    }

}
