/*
 * Title bar built from XML. Once inflation finishes, its child views (left icon, title, right
 * icon, right text) are looked up by id, and the left icon gets a default action that finishes the
 * hosting activity. Every constructor casts the context to Activity, so the view must be created
 * with an Activity context. Apart from setTitle, the setters use the child views directly, so they
 * may only be called after onFinishInflate has run and the layout contains those ids.
 */
package com.dorvaren.info.common.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvaren.info.R;

public class MenuView extends RelativeLayout {

    private ImageView left_icon;
    private TextView title;
    private LinearLayout rightLinearLayout;
    private Activity activity;
    private ImageView right_icon;
    private TextView right_tv;

    public MenuView(Context context) {
        super(context);
        activity = (Activity) context;
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The title reference doubles as a flag, so the lookups and the default listener happen
        // only once.
        if(title==null){
            left_icon=(ImageView) findViewById(R.id.left_icon);
            rightLinearLayout=(LinearLayout) findViewById(R.id.right_layout);
            title=(TextView) findViewById(R.id.title);
            right_icon=(ImageView) findViewById(R.id.right_icon);
            right_tv= (TextView) findViewById(R.id.right_tv);
            // Default back action; setLeftLinearLayoutClickListener replaces it.
            left_icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });

        }

    }
    /**
     * Before inflation has found the title view, the text is ignored.
     */
    public void setTitle(String str) {
        if (title != null) {
            title.setText(str);
        }
    }
    /**
     * Changes the visibility of the left icon itself.
     */
    public void setLeftLinearLayoutVisibility(int visibility) {
        left_icon.setVisibility(visibility);
    }
    /**
     * Null or empty text hides the right text view entirely (GONE), so it takes no space.
     */
    public void setRightText(String text) {
        if(!TextUtils.isEmpty(text)){
            right_tv.setVisibility(View.VISIBLE);
            right_tv.setText(text);
        }else {
            right_tv.setVisibility(View.GONE);
        }
    }
    /**
     * Replaces the default listener that finishes the activity.
     */
    public void setLeftLinearLayoutClickListener(OnClickListener listener) {
        left_icon.setOnClickListener(listener);
    }
    public void setRightTextClickListener(OnClickListener listener) {
        right_tv.setOnClickListener(listener);
    }
    /**
     * Takes a drawable resource id and makes the icon visible as well.
     */
    public void setRightIcon(int id){
        right_icon.setVisibility(VISIBLE);
        right_icon.setImageResource(id);
    }
    public void setRightIconClickListener(OnClickListener listener){
        right_icon.setOnClickListener(listener);
    }
}
