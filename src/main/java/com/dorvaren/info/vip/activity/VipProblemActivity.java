/*
 * Shows the VIP problem screen by inflating activity_vip_problem through BaseActivity's
 * two-argument setContentView; it adds no listeners or other logic.
 */
package com.dorvaren.info.vip.activity;

import android.os.Bundle;

import com.dorvaren.info.R;
import com.dorvaren.info.main.activity.BaseActivity;

public class VipProblemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_problem, true);
    }
}
