/*
 * Displays the activity_vip_agreement layout through BaseActivity's two-argument setContentView
 * and holds no other logic or state.
 */
package com.dorvaren.info.vip.activity;

import android.os.Bundle;

import com.dorvaren.info.R;
import com.dorvaren.info.main.activity.BaseActivity;

public class VipAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_agreement, true);
    }
}
