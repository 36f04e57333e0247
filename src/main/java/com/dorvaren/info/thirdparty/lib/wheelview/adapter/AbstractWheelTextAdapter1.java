/*
 * Builds wheel item views from a layout resource and puts each item's text into the text view with
 * the configured id. Subclasses supply the item count and the text for each index. Every call to
 * getItem sizes the text: the item at currentIndex gets maxsize sp and every other item gets
 * minsize sp. Each newly inflated item also records its text view in the shared textViews list.
 */
package com.dorvaren.info.thirdparty.lib.wheelview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Wheel adapter whose items are a text in an inflated layout. The item at currentIndex is shown
 * at maxsize sp, the others at minsize sp. getTestViews() holds the text views made so far.
 */
public abstract class AbstractWheelTextAdapter1 {

    private Context context;
    private int itemResourceId;
    private int itemTextResourceId;
    private int currentIndex;
    private int maxsize;
    private int minsize;
    /**
     * This list grows by one entry per inflation and is never cleared here. Recycled views are not
     * added again, so each inflated view appears once.
     */
    private ArrayList<View> textViews = new ArrayList<View>();

    protected AbstractWheelTextAdapter1(Context context, int itemResource, int itemTextResource, int currentIndex,
                                        int maxsize, int minsize) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * The new id is used by every later getItem call, including calls that recycle views inflated
     * under the old id.
     */
    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public ArrayList<View> getTestViews() {
        return textViews;
    }

    /**
     * Only a null convertView is inflated and registered. The text and size are then set for both
     * new and recycled views. For example, with currentIndex 2, maxsize 18 and minsize 14, index 2
     * shows at 18 sp and index 3 shows at 14 sp.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
            textViews.add(convertView.findViewById(itemTextResourceId));
        }
        TextView textView = (TextView) convertView.findViewById(itemTextResourceId);
        textView.setText(getItemText(index));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, index == currentIndex ? maxsize : minsize);
        return convertView;
    }
}
