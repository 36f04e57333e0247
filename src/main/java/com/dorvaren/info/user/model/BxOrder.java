/*
 * Read-only record of a submitted insurance quote: submit time, plate prefix and number, owner
 * name and mobile. Every field is a string with a getter only.
 */
package com.dorvaren.info.user.model;

public class BxOrder {
    private String addTime;
    private String prefix;//车牌前缀
    private String plateNumber;//车牌
    private String name;
    private String mobile;

    public String getAddTime() {
        return addTime;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }
}
