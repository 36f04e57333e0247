/*
 * Holds one banner slide's picture address in its single property.
 */
package com.dorvaren.info.common.model;

/**
 * 轮播条数据
 */
public class Banner {

    private String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
