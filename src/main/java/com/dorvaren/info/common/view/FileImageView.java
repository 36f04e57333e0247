/*
 * Image view that stands for an attached file. The path-taking constructor shows a generic file
 * icon. On click it opens FileDisplayActivity with the path in the "path" extra when the path
 * starts with "http", and otherwise shows a toast. The layout constructors set no path, context or
 * listener.
 */
package com.dorvaren.info.common.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.dorvaren.info.R;
import com.dorvaren.info.common.activity.FileDisplayActivity;

/**
 * 点击打开文件
 */
public class FileImageView extends AppCompatImageView {
    public String path;
    private Context mContext;
    public FileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FileImageView(Context context, final String path) {
        super(context);
        this.path = path;
        this.mContext = context;
        setImageResource(R.mipmap.other_file_icon);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the public field at click time, so a path assigned after construction is
                // the one used.
                if(FileImageView.this.path.startsWith("http")){
                    Intent intent=new Intent(mContext,FileDisplayActivity.class);
                    intent.putExtra("path",FileImageView.this.path);
                    mContext.startActivity(intent);
                }else{
                    // Any path not starting with "http", including a local file path, only shows a
                    // toast saying the file address is incorrect.
                    WinToast.toast(mContext,"文件地址不正确");
                }
            }
        });
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
