/*
 * Binds a list of Card objects to a ConvenientBanner, one page per card. init sets the pages only
 * when the list is non-null and always sets the indicator dots. Each page's holder inflates a
 * layout with two alternative sections: a card with an empty id shows an add-card panel that opens
 * AddCardActivity with no extra, while a real card shows its licence number and dates and its edit
 * button opens the same activity with the card under "data". A fixed text value for the first date
 * line hides that row.
 */
package com.dorvaren.info.index.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.dorvaren.info.R;
import com.dorvaren.info.index.activity.AddCardActivity;
import com.dorvaren.info.main.model.Card;

import java.util.List;

public class CardBannerUtils {

    private ConvenientBanner mConvenientBanner;
    private List<Card> mBannerList;
    private Activity mActivity;
    private OnItemClickListener mOnItemClickListener;
    private int mAnimIndex = 0;

    public CardBannerUtils(Activity activity, ConvenientBanner convenientBanner, List<Card> list, OnItemClickListener onItemClickListener, int animIndex) {
        mConvenientBanner = convenientBanner;
        mBannerList = list;
        mActivity = activity;
        mOnItemClickListener = onItemClickListener;
        mAnimIndex = animIndex;
    }

    /**
     * Pages are skipped for a null list, yet the indicator is always configured on the banner.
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
        mConvenientBanner.setPageIndicator(new int[]{R.drawable.point_normal, R.drawable.point_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    /**
     * createView must run before UpdateUI, since UpdateUI writes into the views that createView
     * stores in these fields.
     */
    public class NetworkImageHolderView implements Holder<Card> {
        private LinearLayout one_layout;
        private TextView cardName;
        private TextView editCard;
        private TextView examine_lang;
        private TextView examine_lang1;
        private LinearLayout two_layout;
        private LinearLayout add_card;

        @Override
        public View createView(Context context) {
            // Inflated with the stored activity and no parent, so the banner decides how the page
            // is attached.
            View inflate = LayoutInflater.from(mActivity).inflate(R.layout.item_card_list_1, null);
            one_layout = (LinearLayout) inflate.findViewById(R.id.one_layout);
            cardName = (TextView) inflate.findViewById(R.id.cardName);
            editCard = (TextView) inflate.findViewById(R.id.editCard);
            examine_lang = (TextView) inflate.findViewById(R.id.examine_lang);
            examine_lang1 = (TextView) inflate.findViewById(R.id.examine_lang1);
            two_layout = (LinearLayout) inflate.findViewById(R.id.two_layout);
            add_card = (LinearLayout) inflate.findViewById(R.id.add_card);
            return inflate;
        }

        @Override
        public void UpdateUI(Context context, final int position, final Card data) {
            // An id that is null or empty marks a placeholder card: only the add panel is shown
            // and none of the card fields are read.
            if (TextUtils.isEmpty(data.getId())) {
                one_layout.setVisibility(View.GONE);
                // Each branch sets both sections explicitly, so if a holder is bound again to a
                // different card neither keeps the visibility left by the earlier card.
                two_layout.setVisibility(View.VISIBLE);
                add_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a "data" extra AddCardActivity gets no card, as opposed to the
                        // edit path below.
                        Intent intent = new Intent(mActivity, AddCardActivity.class);
                        mActivity.startActivity(intent);
                    }
                });
            } else {
                one_layout.setVisibility(View.VISIBLE);
                two_layout.setVisibility(View.GONE);
                cardName.setText(data.getLicensenumber());
                editCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, AddCardActivity.class);
                        // The Card is passed whole as the "data" extra, which requires it to be
                        // Serializable or Parcelable.
                        intent.putExtra("data", data);
                        mActivity.startActivity(intent);
                    }
                });
                // This exact text hides the whole parent row of the first date line; INVISIBLE
                // keeps its space, so the layout height does not shift between cards.
                if ("未填写发证日期".equals(data.getExamine_lang())) {
                    ((View) examine_lang.getParent()).setVisibility(View.INVISIBLE);
                } else {
                    ((View) examine_lang.getParent()).setVisibility(View.VISIBLE);
                    // Text is set only in the visible branch, so when hidden the row keeps
                    // whatever text it held before.
                    examine_lang.setText(data.getExamine_lang());
                }
                // The second line is filled for every real card, whatever the first line's state.
                examine_lang1.setText(data.getExamine_lang1());
            }
        }
    }
}
