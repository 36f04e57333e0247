/*
 * Fills a ConvenientBanner with one page per Banner item, each page a NewsColumn view inflated
 * from a layout, and shows a horizontally centred two-drawable page indicator. The constructor
 * only stores references; init() must be called afterwards, and it builds the shared image options
 * before setting pages because every holder binds its picture with them.
 */
package com.dorvaren.info.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.dorvaren.info.R;
import com.dorvaren.info.common.model.Banner;
import com.dorvaren.info.common.view.NewsColumn;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 轮播条
 */
public class BannerUtils {

    private List<Banner> mBannerList;

    ///轮播条对象
    private ConvenientBanner mConvenientBanner;

    private Activity mActivity;

    private OnItemClickListener mOnItemClickListener;

    private int mAnimIndex = 0;

    public BannerUtils(Activity activity, ConvenientBanner convenientBanner, List<Banner> bannerList, OnItemClickListener onItemClickListener, int animIndex) {
        mConvenientBanner = convenientBanner;
        mBannerList = bannerList;
        this.mActivity = activity;
        mOnItemClickListener = onItemClickListener;
        mAnimIndex = animIndex;
    }

    /**
     * With a null list no pages are set, but the indicator is still configured.
     */
    public void init(){
        initImageLoader();
        //设置页面
        if(mBannerList != null) {
            mConvenientBanner.setPages(
                    new CBViewHolderCreator<NetworkImageHolderView>() {
                        @Override
                        public NetworkImageHolderView createHolder() {
                            return new NetworkImageHolderView();
                        }
                    }, mBannerList);
        }
        //设置指示器
        mConvenientBanner.setPageIndicator(new int[]{R.drawable.point_normal,R.drawable.point_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);//设置指示器的方向
    }

    /**
     * Memory cache on, centre-crop for both placeholder and image, the same default icon while
     * loading and on failure, with fade-in.
     */
    private void initImageLoader() {
        builder = new ImageOptions.Builder();
        builder.setUseMemCache(true);
        builder.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
        builder.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        builder.setLoadingDrawableId(R.mipmap.default_item_icon);
        builder.setFailureDrawableId(R.mipmap.default_item_icon);
        builder.setFadeIn(true);

    }
    /**
     * Null until initImageLoader runs; UpdateUI calls build() on it for each page.
     */
    ImageOptions.Builder builder;

    /**
     * Inner, non-static, so each holder reaches the outer activity and image options; one holder
     * owns one inflated view.
     */
    public class NetworkImageHolderView implements com.bigkoo.convenientbanner.holder.Holder<Banner> {
        private NewsColumn iv;
        @Override
        public View createView(Context context) {
            // Inflated from mActivity rather than the context argument, with no parent view.
            iv = (NewsColumn) LayoutInflater.from(mActivity).inflate(R.layout.news_clumn_layout,null);
            return iv;
        }

        @Override
        public void UpdateUI(Context context, final int position, Banner data) {
            iv.setItem(data);
            // The image address is built from the view's tag as read after setItem, so a null tag
            // at this point throws.
            x.image().bind(iv.getPic(), ImageUtils.getImageUrl(iv.getTag().toString()),builder.build());

        }
    }
}
