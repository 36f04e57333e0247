/*
 * Subclasses supply the mask bitmap, and onDraw clips the normal ImageView drawing to it inside an
 * offscreen layer; the mask and its paint are kept between draws.
 */
package com.dorvaren.info.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that shows its picture only where the mask from createMask() is opaque. The mask is
 * made again whenever the view's size changes.
 */
public abstract class MaskedImageView extends AppCompatImageView {

    private Bitmap mask;
    private Paint maskPaint;

    public MaskedImageView(Context context) {
        super(context);
    }

    public MaskedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract Bitmap createMask();

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn without a picture or before the view has a size, so createMask is never
        // asked for at zero size.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // createMask should return a bitmap of the view's size; any other size makes it run again
        // on every draw.
        if (mask == null || mask.getWidth() != getWidth() || mask.getHeight() != getHeight()) {
            mask = createMask();
        }
        if (maskPaint == null) {
            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }
        // The offscreen layer makes DST_IN cut away only this view's picture, not whatever lies
        // beneath the view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.restoreToCount(layer);
    }
}
