/*
 * Shows the order payment layout through BaseActivity's two-argument setContentView and adds no
 * behavior of its own.
 */
package com.dorvaren.info.user.activity;

import android.os.Bundle;

import com.dorvaren.info.R;
import com.dorvaren.info.main.activity.BaseActivity;

/**
 * 订单支付界面
 */
public class PayActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay, true);
    }
}
