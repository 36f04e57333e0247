/*
 * Shows the ticket-payment screen: a banner sized to the screen width, a field for a
 * decision-document number, and links that open other screens, an image viewer or the phone
 * dialer. onCreateView inflates the layout, init looks up the views and resizes the banner, and
 * initData then sends every click to this fragment's onClick, which branches on the view id.
 */
package com.dorvaren.info.main.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.common.activity.BigViewListActivity;
import com.dorvaren.info.common.fragment.IFFragment;
import com.dorvaren.info.common.utils.ScreenUtil;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.fadan.activity.AddFaDanActivity;
import com.dorvaren.info.fadan.activity.FaDanProblemActivity;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.user.activity.FkOrderActivity;

/**
 * Keeps its host activity as a BaseActivity so that clicks can call checkIsLogin before they open
 * pages that need a signed-in user.
 */
public class FaDanFragment extends IFFragment implements View.OnClickListener{
    private ImageView banner;
    private TextView problem;
    private EditText code;
    private LinearLayout add_fa_dan;
    private ImageView tips;
    TextView fadan_order;
    private BaseActivity activity;
    TextView phone_number;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fa_dan, container, false);
        init(view);
        initData();
        return view;
    }

    private void init(View view){
        // The cast assumes the host is a BaseActivity; any other host throws ClassCastException
        // here.
        activity = (BaseActivity) getActivity();
        banner = view.findViewById(R.id.banner);
        problem = view.findViewById(R.id.problem);
        code = view.findViewById(R.id.code);
        add_fa_dan = view.findViewById(R.id.add_fa_dan);
        tips = view.findViewById(R.id.tips);
        fadan_order = view.findViewById(R.id.fadan_order);
        phone_number = view.findViewById(R.id.phone_number);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) banner.getLayoutParams();
        // Keeps the banner at a 792:354 width-to-height ratio, and multiplying before dividing
        // keeps integer precision, e.g. a width of 1080 gives 1080*354/792 = 482.
        params.height = ScreenUtil.getDisplayWidth() * 354/792;
        banner.setLayoutParams(params);
    }

    private void initData(){
        add_fa_dan.setOnClickListener(this);
        problem.setOnClickListener(this);
        tips.setOnClickListener(this);
        fadan_order.setOnClickListener(this);
        phone_number.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.problem:
                Intent intent = new Intent(getActivity(), FaDanProblemActivity.class);
                startActivity(intent);
                break;
            case R.id.phone_number:
                // The number shown on screen is used unchanged in a tel: URI, and ACTION_VIEW
                // passes that URI to whichever app handles it.
                String telUrl = "tel:" + phone_number.getText().toString();
                Intent phoneIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(telUrl));
                startActivity(phoneIntent);
                break;
            case R.id.add_fa_dan:
                // Nothing happens unless checkIsLogin returns true, and the entered number is
                // checked only after that.
                if (activity.checkIsLogin()) {
                    // Rejects an entry that is empty or shorter than 15 characters, e.g. 14
                    // characters shows the format toast and returns, while 15 or more passes; the
                    // content itself is not checked.
                    if(TextUtils.isEmpty(code.getText().toString()) || code.getText().toString().length()<15){
                        WinToast.toast(getActivity(), "决定书编号格式不正确!");
                        return;
                    }
                    Intent conIntent = new Intent(getActivity(), AddFaDanActivity.class);
                    // AddFaDanActivity receives the raw, untrimmed text under the data key.
                    conIntent.putExtra("data", code.getText().toString());
                    startActivity(conIntent);
                }
                break;
            case R.id.tips:
                // BigViewListActivity gets a one-element image array and index 0, so it opens on
                // that single picture.
                String[] bigPics = new String[1];
                bigPics[0] = "http://files.example/com/img/img7.jpg";
                Intent bigView = new Intent(getActivity(), BigViewListActivity.class);
                bigView.putExtra("index", 0);
                bigView.putExtra("bigPics", bigPics);
                startActivity(bigView);
                break;
            case R.id.fadan_order:
                if(activity.checkIsLogin()) {
                    Intent orderIntent = new Intent(getActivity(), FkOrderActivity.class);
                    startActivity(orderIntent);
                }
            default:
                break;
        }
    }
}
