/*
 * One banner slide: a picture view found in the inflated XML, plus a small indicator dot built in
 * code. setItem stores the Banner and tags this view with the banner's image value.
 * onFinishInflate looks up the picture once and creates the dot, which callers reach through
 * getPointView and may replace with setPointView.
 */
package com.dorvaren.info.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvaren.info.R;
import com.dorvaren.info.common.model.Banner;
import com.dorvaren.info.main.activity.BaseActivity;

public class NewsColumn extends RelativeLayout {


	
	private ImageView pic;
	
	private ImageView pointView;

	private Banner item;

    /**
     * Set by the two XML constructors, which cast the context and so require a BaseActivity.
     */
    private BaseActivity context;

	public NewsColumn(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context=(BaseActivity)context;
	}

	public NewsColumn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.context=(BaseActivity)context;
	}

    public Banner getItem() {
        return item;
    }

    public void setItem(Banner item) {
        // The item must be non-null; its image value becomes this view's tag.
        setTag(item.getImg());
        this.item = item;
    }

    public NewsColumn(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The null check on pic keeps the lookup and the dot creation to a single run.
		if (pic == null ) {
			pic = (ImageView)findViewById(R.id.pic);
			pointView=new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The margin is 15 raw pixels, not density-scaled, so the dot spacing varies with
			// screen density.
			params.rightMargin = 15;

			pointView.setLayoutParams(params);
			pointView.setEnabled(false);
			pointView.setBackgroundResource(R.drawable.point_bg);
            // An empty listener still makes the view clickable, so taps are consumed here and do
            // nothing.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
		}
	}


	public ImageView getPic() {
		return pic;
	}


	public ImageView getPointView() {
		return pointView;
	}


	/**
	 * Replaces the dot created in onFinishInflate.
	 */
	public void setPointView(ImageView pointView) {
		this.pointView = pointView;
	}


}
