/*
 * Binds a list of Car objects to a ConvenientBanner so each page shows one car. init registers a
 * holder factory with the data and sets the page-indicator dots; the banner then creates a
 * NetworkImageHolderView, calls createView once to inflate the page and UpdateUI to fill it. Each
 * page shows the plate, formatted inspection text and a tip, and its edit button opens
 * EditCarActivity with that Car.
 */
package com.dorvaren.info.index.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.dorvaren.info.R;
import com.dorvaren.info.index.activity.EditCarActivity;
import com.dorvaren.info.main.model.Car;

import java.util.List;

public class CarBannerUtils {

    private ConvenientBanner mConvenientBanner;
    private List<Car> mBannerList;
    private Activity mActivity;
    private OnItemClickListener mOnItemClickListener;
    private int mAnimIndex = 0;

    public CarBannerUtils(Activity activity, ConvenientBanner convenientBanner, List<Car> list, OnItemClickListener onItemClickListener, int animIndex) {
        mConvenientBanner = convenientBanner;
        mBannerList = list;
        mActivity = activity;
        mOnItemClickListener = onItemClickListener;
        mAnimIndex = animIndex;
    }

    /**
     * When the list is null no pages are set, but the indicator is still configured on the banner.
     */
    public void init() {
        if (mBannerList != null) {
            mConvenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                @Override
                public NetworkImageHolderView createHolder() {
                    return new NetworkImageHolderView();
                }
            }, mBannerList);
        }
        // The two drawables are the unselected and selected dot images, centred horizontally under
        // the pages.
        mConvenientBanner.setPageIndicator(new int[]{R.drawable.point_normal, R.drawable.point_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    /**
     * The view fields are set in createView and read in UpdateUI, so createView must run first on
     * each holder.
     */
    public class NetworkImageHolderView implements Holder<Car> {

        private TextView carName;
        private TextView editCar;
        private TextView examine_time;
        private TextView tips;

        @Override
        public View createView(Context context) {
            // Inflates with the stored activity rather than the context argument, with no parent
            // attached.
            View inflate = LayoutInflater.from(mActivity).inflate(R.layout.item_nian_jian_list, null);
            carName = (TextView) inflate.findViewById(R.id.carName);
            editCar = (TextView) inflate.findViewById(R.id.editCar);
            examine_time = (TextView) inflate.findViewById(R.id.examine_time);
            tips = (TextView) inflate.findViewById(R.id.tips);
            return inflate;
        }

        @Override
        public void UpdateUI(Context context, final int position, final Car data) {
            // Prefix and plate are joined with no separator, so a prefix of "A" and plate "123"
            // show as "A123".
            carName.setText(data.getPrefix() + data.getPlateNumber());
            editCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, EditCarActivity.class);
                    // The Car itself travels as the "data" extra, which requires Car to be
                    // Serializable or Parcelable.
                    intent.putExtra("data", data);
                    mActivity.startActivity(intent);
                }
            });
            // API 24 and later use the flag-taking fromHtml, so the text is parsed as HTML; the
            // one-argument form used below is the older equivalent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                examine_time.setText(Html.fromHtml(data.getExamine_lang(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                examine_time.setText(Html.fromHtml(data.getExamine_lang()));
            }
            // This second line is set as plain text, so any markup in it shows literally.
            tips.setText(data.getExamine_lang1());
        }
    }
}
