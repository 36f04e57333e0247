/*
 * Plain screen that shows the violation tips layout, opened from the tips text on
 * WeiZhangActivity.
 */
package com.dorvaren.info.index.activity;

import android.os.Bundle;

import com.dorvaren.info.R;
import com.dorvaren.info.main.activity.BaseActivity;

public class WeiZhangTipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设定窗口布局页面
        setContentView(R.layout.activity_wei_zhang_tips, true);
    }

}
