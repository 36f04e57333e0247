/*
 * Shows a full-screen tip popup whose title, message and image come from a TipDetail passed in at
 * show time. The constructors cast the activity to BaseActivity and build the views once in init;
 * showPopupWindow with a detail fills them and resizes the image before showing. The close icon
 * only dismisses, while the confirm button dismisses and then hands the last shown TipDetail to
 * the optional PopupWindowRefreshUI callback. Calling showPopupWindow while the popup is already
 * visible dismisses it instead.
 */
package com.dorvaren.info.index.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.common.dialog.BasePopupWindow;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;
import com.dorvaren.info.index.model.TipDetail;
import com.dorvaren.info.main.activity.BaseActivity;

public class ShowHuanZhengPopupWindow extends BasePopupWindow implements View.OnClickListener {
    TextView tips_title;
    TextView tips_msg;
    ImageView tips_image_path;
    ImageView close;
    private TextView btn_sure;

    private LayoutInflater mLayoutInflater;
    private BaseActivity mActivity;

    TipDetail detail;

    /**
     * The activity must be a BaseActivity or the cast throws ClassCastException before any view is
     * built.
     */
    public ShowHuanZhengPopupWindow(Activity context, PopupWindowRefreshUI refreshUI) {
        super(context);
        this.refreshUI = refreshUI;
        mActivity = (BaseActivity) context;
        init();
    }

    /**
     * Without a callback refreshUI stays null, so the confirm button just dismisses.
     */
    public ShowHuanZhengPopupWindow(Activity context) {
        super(context);
        mActivity = (BaseActivity) context;
        init();
    }

    PopupWindowRefreshUI refreshUI;

    private void init() {
        mLayoutInflater = LayoutInflater.from(mActivity);
        // The layout root must be a LinearLayout for this cast to succeed.
        LinearLayout view = (LinearLayout) mLayoutInflater.inflate(R.layout.popupwindow_huan_zheng, null);
        close = (ImageView) view.findViewById(R.id.close);
        tips_title = (TextView) view.findViewById(R.id.tips_title);
        tips_image_path = (ImageView) view.findViewById(R.id.tips_image_path);
        tips_msg = (TextView) view.findViewById(R.id.tips_msg);
        btn_sure = (TextView) view.findViewById(R.id.btn_sure);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying; detail is whatever the most recent two-argument show
                // stored, or null if the popup was only ever shown through the one-argument form.
                dismiss();
                if (refreshUI != null) {
                    refreshUI.refreshViewUI(detail);
                }
            }
        });
    }

    /**
     * height is in pixels and replaces only the image height; the image's parent must be a
     * LinearLayout or the layout-params cast fails.
     */
    public void showPopupWindow(View parent, TipDetail detail, int height) {
        this.detail = detail;
        tips_title.setText(detail.getTips_title());
        tips_msg.setText(detail.getTips_msg());
        // The image field holds a drawable resource id, so a value of 0 gives no valid image.
        tips_image_path.setImageResource(detail.getTips_image_path());
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tips_image_path.getLayoutParams();
        p.height = height;
        tips_image_path.setLayoutParams(p);
        showPopupWindow(parent);
    }

    // 显示PopupWindow
    public void showPopupWindow(final View parent) {
        // Acts as a toggle: a second call while visible closes the popup rather than showing it
        // again.
        if (!isShowing()) {
            // The actual display is deferred into a Runnable given to the base overload, which
            // sets focus and centres the window over the parent's window at offset 0,0.
            showPopupWindow(parent, new Runnable() {
                @Override
                public void run() {
                    // 将window视图显示在指定位置
                    setFocusable(true);
                    showAtLocation(parent, Gravity.CENTER, 0, 0);
                }
            });

        } else {
            dismiss();
        }
    }


    @Override
    public void onClick(View v) {

    }
}
