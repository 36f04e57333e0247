/*
 * Full-screen first-launch popup over the splash screen that asks the user to accept an agreement.
 * The no button dismisses it and finishes the host activity. The yes button calls
 * Preferences.saveFirstEnter(false), opens MainActivity and finishes the host. Part of the tips
 * text is turned into a coloured link that opens XiYiActivity.
 */
package com.dorvaren.info.main.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.common.config.Preferences;
import com.dorvaren.info.common.dialog.BasePopupWindow;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;
import com.dorvaren.info.main.activity.MainActivity;
import com.dorvaren.info.main.activity.XiYiActivity;

public class XieYiPopupWindow extends BasePopupWindow {
    private LayoutInflater mLayoutInflater;
    private Activity mActivity;
    TextView btn_no,btn_yes,tips;

    public XieYiPopupWindow(Activity context, PopupWindowRefreshUI refreshUI) {
        super(context);
        // The host activity is kept so the buttons can start screens from it and finish it.
        mActivity = context;
        init();
    }

    public XieYiPopupWindow(Activity context) {
        super(context);
        mActivity = context;
        init();
    }

    private void init() {
        mLayoutInflater = LayoutInflater.from(mActivity);

        // It is inflated with no parent, so the root's XML layout params are not applied; the size
        // is set explicitly below.
        LinearLayout group = (LinearLayout) mLayoutInflater.inflate(R.layout.popupwindow_xie_yi, null);
        btn_no = group.findViewById(R.id.btn_no);
        btn_yes = group.findViewById(R.id.btn_yes);
        tips = group.findViewById(R.id.tips);

        setContentView(group);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setBackgroundDrawable(new BitmapDrawable());

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                mActivity.finish();
            }
        });
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before the host finishes, so it is not left attached to a
                // closing window.
                dismiss();
                Preferences.saveFirstEnter(false);
                Intent intent = new Intent(mActivity,MainActivity.class);
                mActivity.startActivity(intent);
                mActivity.finish();
            }
        });

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(tips.getText().toString());
        // The span covers characters 50 to 55 (the end index is exclusive). If the tips text is
        // shorter than 56 characters, setSpan throws.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity,XiYiActivity.class);
                mActivity.startActivity(intent);
            }
        },50,56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#00CD66")),
                50,56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tips.setMovementMethod(LinkMovementMethod.getInstance());
        tips.setText(builder);
    }

    /**
     * Toggles the popup: a call while it is showing dismisses it. Otherwise the runnable makes it
     * focusable and centres it on parent.
     */
    public void showPopupWindow(final View parent){
        if (!isShowing()){
            showPopupWindow(parent, new Runnable() {
                @Override
                public void run() {
                    setFocusable(true);
                    showAtLocation(parent, Gravity.CENTER,0,0);
                }
            });
        }else {
            dismiss();
        }
    }
}
