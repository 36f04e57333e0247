/*
 * One TArea row as a bean: code identifies a region, name is its label and pcode holds another
 * row's code. Setters store values without checks.
 */
package com.dorvaren.info.common.model;

/**
 * 地区（TArea 表的一行）
 */
public class Region {

    private String code;
    private String name;
    private String pcode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }
}
