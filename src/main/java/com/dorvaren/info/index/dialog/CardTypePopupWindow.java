/*
 * Offers three licence-class choices through the shared popup base, adding them to the inherited
 * list and then redrawing.
 */
package com.dorvaren.info.index.dialog;

import android.app.Activity;

import com.dorvaren.info.common.dialog.BasePopupWindow2;
import com.dorvaren.info.common.model.BaseItem;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;

public class CardTypePopupWindow extends BasePopupWindow2<BaseItem> {



    public CardTypePopupWindow(Activity context, BaseItem nowBaseItem, PopupWindowRefreshUI refreshUI) {
        super(context, refreshUI, nowBaseItem, BaseItem.class, "key", "value");
    }

    @Override
    public void refreshData() {
        // Label and value are the same string for each item, so whichever field the base reads
        // back yields the same text.
        BaseItem baseItem = new BaseItem("C1", "C1");
        list.add(baseItem);
        BaseItem baseItem1 = new BaseItem("C2", "C2");
        list.add(baseItem1);
        BaseItem baseItem2 = new BaseItem("摩托车", "摩托车");
        list.add(baseItem2);
        // Called after the last add so the view reflects all three entries at once.
        refreshUI();
    }


}
