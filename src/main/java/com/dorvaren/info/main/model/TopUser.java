/*
 * Read-only pair of a picture address and a line of text, both with getters only.
 */
package com.dorvaren.info.main.model;

/**
 * 首页滚动提示：最近办理业务的用户头像与提示语（getIndexTopUsers 的 topUsers）
 */
public class TopUser {

    private String headerimg;//头像
    private String lang;//提示语

    public String getHeaderimg() {
        return headerimg;
    }

    public String getLang() {
        return lang;
    }
}
