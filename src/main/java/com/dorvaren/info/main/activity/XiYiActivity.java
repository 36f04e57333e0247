/*
 * Screen opened from the agreement popup's link, showing its layout below the MenuView title bar.
 */
package com.dorvaren.info.main.activity;

import android.os.Bundle;

import com.dorvaren.info.R;

public class XiYiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xi_yi,true);
    }
}
