/*
 * Picture item with getters only; type says how path is to be read.
 */
package com.dorvaren.info.common.model;

/**
 * 图片项：type -1 添加项，0 本地文件，1 服务器路径
 */
public class ImageInfo {

    private int type;
    private String path;

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }
}
