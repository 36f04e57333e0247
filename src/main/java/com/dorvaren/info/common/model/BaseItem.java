package com.dorvaren.info.common.model;

/**
 * Key/value item of the list pickers. BasePopupWindow2 reads the fields named key and value by
 * reflection, so they are declared here under exactly these names.
 */
public class BaseItem {

    private String key;
    private String value;

    public BaseItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
