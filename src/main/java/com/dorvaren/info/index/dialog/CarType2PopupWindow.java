/*
 * Supplies a fixed two-entry choice list to the shared popup base, each BaseItem pairing a display
 * label with a code, here "1" and "2", and then asks the base to redraw.
 */
package com.dorvaren.info.index.dialog;

import android.app.Activity;

import com.dorvaren.info.common.dialog.BasePopupWindow2;
import com.dorvaren.info.common.model.BaseItem;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;

public class CarType2PopupWindow extends BasePopupWindow2<BaseItem> {



    public CarType2PopupWindow(Activity context, BaseItem nowBaseItem, PopupWindowRefreshUI refreshUI) {
        super(context, refreshUI, nowBaseItem, BaseItem.class, "key", "value");
    }

    @Override
    public void refreshData() {
        BaseItem baseItem = new BaseItem("个人车辆", "1");
        list.add(baseItem);
        BaseItem baseItem1 = new BaseItem("单位车辆", "2");
        list.add(baseItem1);
        // The redraw comes only after both items are added; list is not cleared here, so a second
        // call would append the same two entries again.
        refreshUI();
    }


}
