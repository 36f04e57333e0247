/*
 * Fills the inherited popup list with four vehicle-type choices, each a BaseItem of display label
 * and string code, and then triggers the base redraw.
 */
package com.dorvaren.info.index.dialog;

import android.app.Activity;

import com.dorvaren.info.common.dialog.BasePopupWindow2;
import com.dorvaren.info.common.model.BaseItem;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;

public class CarTypePopupWindow extends BasePopupWindow2<BaseItem> {



    public CarTypePopupWindow(Activity context, BaseItem nowBaseItem, PopupWindowRefreshUI refreshUI) {
        super(context, refreshUI, nowBaseItem, BaseItem.class, "key", "value");
    }

    @Override
    public void refreshData() {
        // Codes are strings that keep their leading zero ("02", "01"), and entries appear in this
        // insertion order, not sorted by code: 02, 01, 52, 51.
        BaseItem baseItem = new BaseItem("小型汽车", "02");
        list.add(baseItem);
        BaseItem baseItem1 = new BaseItem("大型汽车", "01");
        list.add(baseItem1);
        BaseItem baseItem2 = new BaseItem("新能源小型汽车", "52");
        list.add(baseItem2);
        BaseItem baseItem3 = new BaseItem("新能源大型汽车", "51");
        list.add(baseItem3);
        // Runs after all four adds; the list is not cleared first, so repeated calls accumulate
        // duplicates.
        refreshUI();
    }


}
