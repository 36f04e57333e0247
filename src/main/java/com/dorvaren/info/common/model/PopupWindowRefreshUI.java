/*
 * A callback contract with three hooks: refresh with any arguments, before showing, and on
 * dismissal.
 */
package com.dorvaren.info.common.model;

public interface PopupWindowRefreshUI {
    /**刷新界面*/
    void refreshViewUI(Object ...show);
    /**在显示前调用*/
    void onShowView();
    /**关闭消失*/
    void onDismissView();
}
