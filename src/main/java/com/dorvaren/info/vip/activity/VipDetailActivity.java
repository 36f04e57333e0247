/*
 * Shows the VIP detail screen and sends taps to three other screens. The agreement text opens
 * VipAgreementActivity, the price view opens OpenVipActivity only when checkIsLogin() returns
 * true, and the problem row opens VipProblemActivity. The views are looked up after the layout is
 * inflated, and price2 is drawn struck through.
 */
package com.dorvaren.info.vip.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.main.activity.BaseActivity;

public class VipDetailActivity extends BaseActivity {
    private TextView price,price2;
    TextView clickAgreement;
    LinearLayout clickProblem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_detail, true);
        this.price = (TextView) this.findViewById(R.id.price);
        this.price2 = (TextView) this.findViewById(R.id.price2);

        clickAgreement = (TextView) this.findViewById(R.id.clickAgreement);
        clickProblem = (LinearLayout) this.findViewById(R.id.clickProblem);

        // OR-ing keeps the paint flags the view already has and adds only the strikethrough bit.
        this.price2.setPaintFlags(this.price2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        clickAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VipDetailActivity.this,VipAgreementActivity.class);
                startActivity(intent);

            }
        });
        price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkIsLogin() returns false, this handler starts no activity.
                if(checkIsLogin()){
                    Intent intent = new Intent(VipDetailActivity.this,OpenVipActivity.class);
                    startActivity(intent);
                }
            }
        });
        clickProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VipDetailActivity.this,VipProblemActivity.class);
                startActivity(intent);
            }
        });
    }
}
