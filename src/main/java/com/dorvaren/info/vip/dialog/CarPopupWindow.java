/*
 * Popup list of BaseItem entries built on BasePopupWindow2, with "key" and "value" passed to the
 * base. Its items come from the list given to the constructor.
 */
package com.dorvaren.info.vip.dialog;

import android.app.Activity;

import com.dorvaren.info.common.dialog.BasePopupWindow2;
import com.dorvaren.info.common.model.BaseItem;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;

import java.util.ArrayList;

public class CarPopupWindow extends BasePopupWindow2<BaseItem> {

    private ArrayList<BaseItem> datas;


    public CarPopupWindow(Activity context, ArrayList<BaseItem> datas,PopupWindowRefreshUI refreshUI) {
        super(context, refreshUI, null, BaseItem.class, "key", "value");
        this.datas = datas;
    }

    @Override
    public void refreshData() {
        // addAll appends without clearing list first, so any entries already there stay; a null
        // datas makes addAll throw NullPointerException.
        this.list.addAll(datas);
        this.refreshUI();
    }
}
