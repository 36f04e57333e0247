/*
 * Base screen that its subclasses inherit from. It keeps a static reference to the most recently
 * created or resumed activity and a static handler that either shows the update dialog or routes
 * messages to the activity passed in obj. It can wrap a layout under a MenuView title bar and
 * applies status-bar styling on every setContentView. It also provides image binding with shared
 * load options, a login check that redirects to LoginActivity, and a cached no-data placeholder
 * view.
 */
package com.dorvaren.info.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.constant.ServerConstant;
import com.dorvaren.info.common.utils.NetWorkUtils;
import com.dorvaren.info.common.utils.StatusBarUtil;
import com.dorvaren.info.common.utils.UpdateApp;
import com.dorvaren.info.common.view.MenuView;
import com.dorvaren.info.user.activity.LoginActivity;
import com.dorvaren.info.wxapi.WXPayEntryActivity;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 描述：继承SystemBaseActivity
 */
public class BaseActivity extends SystemBaseActivity {
    public static final String TARGET_CLASS = "target_class";
    /**
     * Overwritten on every BaseActivity onCreate and onResume, and also by AppStartActivity, so it
     * follows the foreground screen.
     */
    public static Activity context;
    private static final int MESSAGE_RECONNECT_IM = 2344;

    public static final Handler handler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Dispatches on arg1, not what. UPDATE_APP_MESSAGE shows the update dialog on the
            // current context. Anything else goes to the BaseActivity in obj, and is dropped when
            // obj is null.
            switch (message.arg1) {
                case ServerConstant.UPDATE_APP_MESSAGE:
                    /**
                     * 更新
                     */
                    UpdateApp.ShowUpdateDialog(context);
                    break;
                default:
                    // obj must be a BaseActivity or this cast throws ClassCastException.
                    BaseActivity baseActivity = (BaseActivity) message.obj;
                    if (baseActivity != null) {
                        baseActivity.processMessage(message);
                    }
                    break;
            }
        }
    };

    private MenuView menu;
    private ImageOptions.Builder imageBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden because setContentView(int, true) supplies its own MenuView
        // title bar instead.
        getSupportActionBar().hide();
        DorvarenContext.init(getApplicationContext());
        context = this;
        // Any BaseActivity creation resets this static payment flag to false.
        WXPayEntryActivity.PAY_FLAG = false;
    }

    /**
     * The options builder is created once per activity and reused. Each call builds fresh
     * ImageOptions from it, with the same icon shown while loading and on failure.
     */
    public void bind(ImageView imageView, String uri) {
        if (imageBuilder == null) {
            imageBuilder = new ImageOptions.Builder();
            imageBuilder.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);//设置占位符缩放类型
            imageBuilder.setFailureDrawableId(R.mipmap.default_item_icon);
            imageBuilder.setLoadingDrawableId(R.mipmap.default_item_icon);
            imageBuilder.setUseMemCache(true);
            imageBuilder.setFadeIn(true);
        }
        x.image().bind(imageView, uri, imageBuilder.build());
    }

    @Override
    public void setContentView(int layoutResID) {
        // Applies the status-bar styling after every one-argument content change.
        super.setContentView(layoutResID);
        setStatusBar();
    }

    /**
     * 设置状态栏
     */
    private void setStatusBar() {
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarColor(BaseActivity.this, R.color.system_text_color);

    }

    /**
     * 是否使用该布局 true：使用自定义布局替换默认布局，false：使用默认布局
     *
     * @param layoutResID
     * @param b
     */
    public void setContentView(@LayoutRes int layoutResID, boolean b) {
        // With b true the layout becomes a vertical LinearLayout holding the MenuView first and
        // the inflated content below it. Both are inflated with attachToRoot false, so they get
        // the parent's layout params without being added twice.
        if(b) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            // titlebar
            menu = (MenuView) LayoutInflater.from(this).inflate(R.layout.ui_menu, linearLayout, false);
            // The layout's root view must be a ViewGroup, or this cast throws.
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(layoutResID, linearLayout, false);
            linearLayout.addView(menu);
            linearLayout.addView(contentView);
            super.setContentView(linearLayout);
        } else {
            // With b false, menu stays null: the menu setters below do nothing, and the two
            // click-listener setters throw.
            super.setContentView(layoutResID);
        }

        // Needed in both branches, because they call super.setContentView and skip this class's
        // one-argument override.
        setStatusBar();
        // When the soft keyboard opens, the window pans instead of resizing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    public void setLeftLinearLayoutVisibility(int visibility) {
        if (menu != null) menu.setLeftLinearLayoutVisibility(visibility);
    }

    public void setTitle(String title) {
        if (menu != null) {
            // A title always forces the menu visible again, even after setTitleVisibility hid it.
            menu.setVisibility(View.VISIBLE);
            menu.setTitle(title);
        }
    }
    public void setTitleVisibility(int textVisibility){
        if(menu != null) menu.setVisibility(textVisibility);
    }
    public void setRightText(String rightText){
        if(menu != null) menu.setRightText(rightText);
    }

    public void setRightIcon(int resId) {
        if (menu != null) menu.setRightIcon(resId);
    }

    public void setRightTextClickListener(View.OnClickListener onClickListener) {
        menu.setRightTextClickListener(onClickListener);
    }

    public void setRightIconClickListener(View.OnClickListener onClickListener) {
        menu.setRightIconClickListener(onClickListener);
    }

    public MenuView getMenu() {
        return menu;
    }


    public boolean isConnect() {
        return NetWorkUtils.isConnect(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // The unchecked cast means that asking for the wrong view type throws ClassCastException
        // where the result is assigned.
        return (T) findViewById(id);
    }

    @Override
    protected void onDestroy() {
        // The update dialog is shown on the shared context, so only that activity dismisses it.
        if (BaseActivity.context == this){
            if(UpdateApp.dialog != null && UpdateApp.dialog.isShowing()){
                UpdateApp.dialog.dismiss();
            }
        }
        super.onDestroy();
    }

    public void sendMessage(Message msg) {
        // To reach processMessage, set arg1 to something other than UPDATE_APP_MESSAGE and obj to
        // the target BaseActivity.
        handler.sendMessage(msg);
    }

    public void sendEmputyMessage(int whatMSG) {
        // This sets only what, leaving arg1 at 0 and obj null. The handler therefore drops the
        // message, unless UPDATE_APP_MESSAGE is 0.
        handler.sendEmptyMessage(whatMSG);
    }

    /**
     * Hook for messages routed through the static handler; empty by default.
     */
    public void processMessage(Message msg){
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reclaims the shared context when this screen returns to the foreground.
        context = this;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 判断是否已经登录
     * @return true : 已登录  false : 未登录
     */
    public boolean checkIsLogin(){
        // Being logged in requires both a current user and a non-empty openId.
        if (DorvarenContext.getInstance().getCurrentUser() != null
                && !TextUtils.isEmpty(DorvarenContext.getInstance().getCurrentUser().getOpenId())){
            return true;
        }
        // Side effect: a false result has already opened LoginActivity (its intent is built on the
        // shared context).
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
        return false;
    }
    /**
     * Cached on first use: later show or hide calls ignore their view argument and act on the
     * first layout found.
     */
    private LinearLayout defaultView;
    public void showNoDataDefaultView(View view){
        if (defaultView == null) {
            defaultView = view.findViewById(R.id.default_layout);
            // The refresh listener is attached only once, together with the cache.
            view.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRefresh();
                }
            });
        }
        defaultView.setVisibility(View.VISIBLE);
    }
    public void hideNoDataDefaultView(View view){
        if (defaultView == null){
            defaultView = view.findViewById(R.id.default_layout);
            view.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRefresh();
                }
            });
        }
        defaultView.setVisibility(View.GONE);
    }

    /**
     * Called by the placeholder's refresh button; empty by default.
     */
    public void onRefresh(){

    }
}
