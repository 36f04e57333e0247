/*
 * Supplies MaskedImageView with an oval mask that fills the view's current bounds, so the picture
 * is cut to a circle when the view is square and to an ellipse otherwise.
 */
package com.dorvaren.info.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Shows a picture set to the ImageView in a circle. Create a new
 * ImageView like so:
 * <br/><br/>
 * {@code CircularImageView profileImage = (CircularImageView) view.findViewById(R.id.profileImage);}
 * <br/><br/>
 */
public class CircularImageView extends MaskedImageView {

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Bitmap createMask() {

        // Sized from the current width and height, so it needs a laid-out view:
        // Bitmap.createBitmap throws if either is zero.
        Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only the opaque oval counts; the rest of a new ARGB_8888 bitmap stays fully transparent.
        paint.setColor(Color.BLACK);

        float width = getWidth();
        float height = getHeight();

        // For a 200 by 100 view this oval is a 200 by 100 ellipse touching all four edges.
        RectF oval = new RectF(0,0,width, height);

        canvas.drawOval(oval, paint);

        return mask;
    }
}
