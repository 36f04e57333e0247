/*
 * Provides the two choices for the kind of licence replacement, as BaseItems with codes "1" and
 * "2", then redraws the inherited popup.
 */
package com.dorvaren.info.index.dialog;

import android.app.Activity;

import com.dorvaren.info.common.dialog.BasePopupWindow2;
import com.dorvaren.info.common.model.BaseItem;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;

public class HuanZhengPopupWindow extends BasePopupWindow2<BaseItem> {



    public HuanZhengPopupWindow(Activity context, BaseItem nowBaseItem, PopupWindowRefreshUI refreshUI) {
        super(context, refreshUI, nowBaseItem, BaseItem.class, "key", "value");
    }

    @Override
    public void refreshData() {
        BaseItem baseItem = new BaseItem("期满换证", "1");
        list.add(baseItem);
        // The second label covers both damage and loss under one code, "2", so a caller cannot
        // tell those two cases apart from the value.
        BaseItem baseItem1 = new BaseItem("损毁换证/遗失补证", "2");
        list.add(baseItem1);
        refreshUI();
    }


}
