/*
 * Shows one picture full screen with pinch zoom and closes the hosting activity when tapped. The
 * path-taking constructor chooses the source: a path starting with "http" is fetched as a file
 * through the xUtils image loader, either from its cache or after download, and decoded into a
 * bitmap. Any other path is decoded straight from local storage if the file exists, otherwise a
 * default icon is shown. The two layout constructors only pass through to PhotoView and set
 * neither the context nor the tap listener.
 */
package com.dorvaren.info.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvaren.info.R;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 大图显示
 */

public class BigImageView extends PhotoView {

    /**
     * Kept only to finish the hosting activity on tap.
     */
    private Context mContext;
    public String bigPath;
    public BigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public BigImageView(Context context,final String bigPath){
        super(context);
        this.mContext = context;
        this.bigPath = bigPath;
        // Fills the parent in both directions, using LinearLayout parameters.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if(bigPath.startsWith("http")){
            // No load options are passed; the callback below receives the downloaded or cached
            // File, not a decoded image.
            x.image().loadFile(bigPath, null, new Callback.CacheCallback<File>() {
                @Override
                public boolean onCache(File result) {
                    Bitmap bitmap = null;
                    try {
                        FileInputStream in = new FileInputStream(result);
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public void onSuccess(File result) {
                    // Same decoding as onCache, for a file that arrives after download.
                    Bitmap bitmap = null;
                    try {
                        FileInputStream in = new FileInputStream(result);
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }else{
            // A local path is decoded only if the file is present; a missing file shows the
            // default icon instead.
            if(new File(bigPath).exists()){
                setImageBitmap(BitmapFactory.decodeFile(bigPath));
            }else{
                setImageResource(R.mipmap.default_item_icon);
            }
        }
        setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float v, float v1) {
                // The tap closes the screen only when the context is an Activity; otherwise it
                // does nothing.
                if(mContext instanceof Activity){
                    ((Activity) mContext).finish();
                }
            }
        });
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
