/*
 * Lets the current user view and edit a profile with an avatar, name, nickname, mobile number and
 * street address. On creation it fetches the stored profile from the server and fills the views.
 * Tapping the avatar opens a popup offering the album picker or the camera; either path compresses
 * the image into a cache file on a worker thread, uploads it, and keeps the returned URL in the
 * avatar view's tag. That tag is the state shared by loading, uploading and saving: save refuses
 * to run until it is set, then sends it with the field texts, broadcasts a refresh action on
 * success and closes.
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

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.constant.ServerConstant;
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
import org.xutils.common.Callback;

public class UserInfoActivity extends BaseActivity  implements View.OnClickListener {
    /**
     * Request code that take_picture passes to startActivityForResult and onActivityResult matches
     * to pick the camera branch.
     */
    private static final int RESULT_CAPTURE_IMAGE = 1002;//启动系统拍照activity
    /**
     * Request code for the in-app picker started by photo_album; its result is a string list extra
     * named "data".
     */
    private static final int REQUEST_CHOOSE_MORE_IMAGE = 1003; // 选择多张照片
    /**
     * MediaStore entry that take_picture creates as the camera's output target; it stays null
     * until the camera is first opened, and onActivityResult ignores camera results while it is
     * null.
     */
    private Uri uri = null;
    /**
     * Cache file path written on the worker threads of setImageView and setMoreImageView, then
     * read by the runnable each posts back to the UI thread.
     */
    private String picPath = null;
    /**
     * Filled on the worker thread in setMoreImageView and cleared at the start of each run; only
     * its first entry is ever uploaded.
     */
    ArrayList<String> cacheList = new ArrayList<String>();
    /**
     * Created on the first avatar tap and reused after that; photo_album and take_picture call
     * dismiss on it, so they rely on it already existing.
     */
    private PictureChoosePopupWindow chooseView;
    private User user;
    private ImageView headerimg;
    private EditText name;
    private EditText nikename;
    private EditText addrStreet;
    private EditText mobile;
    private LinearLayout btn_save;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info,true);
        headerimg=(ImageView)findViewById(R.id.headerimg);
        name=(EditText)findViewById(R.id.name);
        nikename=(EditText)findViewById(R.id.nikename);
        addrStreet=(EditText)findViewById(R.id.addrStreet);
        mobile=(EditText)findViewById(R.id.mobile);
        btn_save=(LinearLayout)findViewById(R.id.btn_save);
        // openId and unionId of this user go with every request here, and they are read without a
        // null check, so a current user must exist when the screen opens.
        user= DorvarenContext.getInstance().getCurrentUser();
        headerimg.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        //加载用户信息
        String ts = String.valueOf(new Date().getTime());
        HttpManager.UserHttp().getUserinfo(user.getOpenId(),user.getUnionId(),ts, MD5.hexMD5(ts), new ResultCallback(this) {

                    @Override
                    public void onSuccess(JSONObject result) {
                        if(result!=null){
                            try {
                                // Loading treats code "0" as success, while the save response
                                // below treats "1" as success, so the two calls are checked
                                // differently.
                                if("0".equals(result.getString("code"))){
                                    // When the "user" member is absent or JSON null, the fields
                                    // stay empty and no message is shown.
                                    if(!result.isNull("user") && result.getJSONObject("user")!=null){
                                        JSONObject obj=result.getJSONObject("user");
                                        // The raw server value goes into the tag, and that tag is
                                        // what save later sends; only the display uses the full
                                        // URL built by ImageUtils.getImageUrl. A missing key makes
                                        // getString throw, which lands in the catch and shows the
                                        // data-error toast.
                                        if(!TextUtils.isEmpty(obj.getString("headerimg"))){
                                            bind(headerimg, ImageUtils.getImageUrl(obj.getString("headerimg")));
                                            headerimg.setTag(obj.getString("headerimg"));
                                        }
                                        nikename.setText(obj.getString("nikename"));
                                        name.setText(obj.getString("name"));
                                        mobile.setText(obj.getString("mobile"));
                                        addrStreet.setText(obj.getString("addrStreet"));
                                    }
                                }else{
                                    WinToast.toast(UserInfoActivity.this, result.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                WinToast.toast(UserInfoActivity.this, R.string.system_reponse_data_error);
                            }
                        }else{
                            WinToast.toast(UserInfoActivity.this, R.string.system_reponse_data_error);
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        // Handles the two registered views: the avatar opens the picture chooser, and the save
        // button validates and submits.
        switch (v.getId()) {
            case R.id.headerimg:
                if (null == chooseView) {
                    chooseView = new PictureChoosePopupWindow(this);
                    chooseView.setTitle("选择图片");
                    chooseView.setPhotoAlbumOnClickListener(photo_album);
                    chooseView.setTakePictureOnClickListener(take_picture);
                }
                chooseView.showPopupWindow(getMenu());
                break;
            case R.id.btn_save:
                // Checks run in the order avatar tag, nickname, mobile, address, and the first
                // failure shows a toast and returns before any request. The mobile check is length
                // only, so "1380013800" (10 characters) is rejected and any 11 characters pass.
                // The name field is not checked, so an empty name is sent as is.
                if(headerimg.getTag()==null){
                    WinToast.toast(UserInfoActivity.this,"头像不能为空!");
                    return;
                }
                if(TextUtils.isEmpty(nikename.getText().toString())){
                    WinToast.toast(UserInfoActivity.this,"昵称不能为空!");
                    return;
                }
                if(TextUtils.isEmpty(mobile.getText()) || mobile.getText().toString().length() != 11){
                    WinToast.toast(UserInfoActivity.this,"手机号格式不正确!");
                    return;
                }
                if(TextUtils.isEmpty(addrStreet.getText().toString())){
                    WinToast.toast(UserInfoActivity.this,"地址不能为空!");
                    return;
                }
                // This progress dialog is dismissed at the start of onSuccess.
                LoadingDialog.showProgressDialog(UserInfoActivity.this);
                String ts = String.valueOf(new Date().getTime());
                HttpManager.UserHttp().updateUserinfo(headerimg.getTag().toString(),name.getText().toString(),nikename.getText().toString(),mobile.getText().toString(),
                        addrStreet.getText().toString(),user.getOpenId(),user.getUnionId(),ts, MD5.hexMD5(ts), new ResultCallback(this) {

                            @Override
                            public void onSuccess(JSONObject result) {
                                LoadingDialog.dismissProgressDialog();
                                if(result!=null){
                                    try {
                                        if("1".equals(result.getString("code"))){
                                            WinToast.toast(UserInfoActivity.this, "信息修改成功");
                                            Intent intent = new Intent();
                                            // Notifies any receiver registered for this action
                                            // that the user data changed, before the screen
                                            // closes.
                                            intent.setAction(ServerConstant.ACTION_MESSAGE_REFRESH_LOGIN);
                                            sendBroadcast(intent);
                                            finish();
                                        }else{
                                            WinToast.toast(UserInfoActivity.this, result.getString("msg"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        WinToast.toast(UserInfoActivity.this, R.string.system_reponse_data_error);
                                    }
                                }else{
                                    WinToast.toast(UserInfoActivity.this, R.string.system_reponse_data_error);
                                }
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        }
                );
                break;
            default:
                break;
        }
    }

    /**
     * Uploads a local image file, and is called on the UI thread by setImageView or
     * setMoreImageView once compression is done. On code "0" the returned "url" becomes the avatar
     * tag, so the next save sends the new image. Server errors are read from "errorMsg", not the
     * "msg" key used by the other calls.
     */
    private void upload(String path){
        LoadingDialog.showProgressDialog(this, "加载中");
        HttpManager.IndexHttp().upload(user.getOpenId(),user.getUnionId(),path, new ResultCallback(this) {

                    @Override
                    public void onSuccess(JSONObject result) {
                        LoadingDialog.dismissProgressDialog();
                        if(result!=null){
                            try {
                                if(result.getString("code").equals("0")){
                                    String url=result.getString("url");
                                    // The tag holds the server value, and the view displays the
                                    // full URL from ImageUtils.getImageUrl, as in the load path.
                                    headerimg.setTag(url);
                                    bind(headerimg, ImageUtils.getImageUrl(url));

                                }else{
                                    WinToast.toast(UserInfoActivity.this, result.getString("errorMsg"));
                                }

                            } catch (Exception e) {
                                WinToast.toast(UserInfoActivity.this, R.string.system_reponse_data_error);
                            }
                        }else{
                            WinToast.toast(UserInfoActivity.this, R.string.system_reponse_null);
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                }
        );

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the request code that was used when the camera or picker was started.
        switch (requestCode) {
            case RESULT_CAPTURE_IMAGE:// 拍照之后的回调处理
                // The camera writes to uri itself and returns no data, so success is judged only
                // by RESULT_OK and a non-null uri. The picker branch below checks data instead of
                // resultCode.
                if (resultCode == RESULT_OK && uri != null) {
                    setImageView();
                }
                break;
            case REQUEST_CHOOSE_MORE_IMAGE:
                if (data != null) {
                    ArrayList<String> addList = data
                            .getStringArrayListExtra("data");
                    if (null != addList && addList.size() > 0) {
                        // Although the picker is started with max 1, a list of two or more is
                        // still refused with a tip and nothing is uploaded. Only a list of exactly
                        // one is processed.
                        if (addList.size() > 1) {
                            WinToast.toast(UserInfoActivity.this, R.string.choose_picture_tips_2);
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
        // Compression runs on a new thread, and each outcome is posted back with runOnUiThread
        // because the dialog, toast and upload touch the UI.
        LoadingDialog.showProgressDialog(this, "加载中");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The cache name is the MD5 of the content URI's path, so the same URI maps to the
                // same file. If that file already exists, the || short-circuits and zipImage is
                // skipped.
                picPath = DorvarenContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(uri.getPath()) + ".jpg";
                if (new File(picPath).exists() || ImageUtils.zipImage(getContentResolver(), uri,
                        picPath)) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LoadingDialog.dismissProgressDialog();
                            // The compression dialog is closed first because upload shows its own
                            // dialog.
                            upload(picPath);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LoadingDialog.dismissProgressDialog();
                            WinToast.toast(UserInfoActivity.this, R.string.load_pic_fail);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 多选图片的处理
     */
    private void setMoreImageView(final ArrayList<String> datalist) {
        LoadingDialog.showProgressDialog(this, "加载中");
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Each selected path that exists on disk is mapped to a cache file named by the
                // MD5 of the path. An existing cache file is reused; otherwise the path is kept
                // only if zipImage succeeds. Missing files and failed compressions are skipped
                // silently.
                cacheList.clear();
                for (int i = 0; i < datalist.size(); i++) {
                    File file = new File(datalist.get(i));
                    if (file.exists()) {
                        picPath = DorvarenContext.getInstance().getFileSysDir("cache") + File.separator + MD5.getMD5String(datalist.get(i)) + ".jpg";
                        if (new File(picPath).exists()) {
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
                        // If nothing survived the loop, a load-failure toast is shown; otherwise
                        // only the first cached file is uploaded.
                        if (cacheList.size() == 0) {
                            WinToast.toast(UserInfoActivity.this, R.string.load_pic_fail);
                        } else {
                            upload(cacheList.get(0));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the in-app picker limited to one image; its result comes back through onActivityResult
     * under REQUEST_CHOOSE_MORE_IMAGE.
     */
    private View.OnClickListener photo_album = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chooseView.dismiss();
            Intent i = new Intent(UserInfoActivity.this, ChoosePictureActivity.class);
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
            // Inserts an empty image row into external MediaStore to get a content URI, and passes
            // it as EXTRA_OUTPUT so the camera writes the full-size photo there. setImageView
            // later reads the photo back from this uri.
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
            chooseView.dismiss();
        }
    };
}
