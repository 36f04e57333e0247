/*
 * Read-only record of an inspection order with its plate, owner, amount, payment fields and
 * courier details. Every field is a string with a getter and no setter.
 */
package com.dorvaren.info.user.model;

public class NjOrder {
    private String id;
    private String addTime;
    private String paystatus;
    private String prefix;//车牌前缀
    private String plateNumber;//车牌
    private String name;
    private String mobile;
    private String amount;//支付金额
    /**
     * Status values such as "0" and "8" are strings, so callers compare them as text. paystatus is
     * a separate field.
     */
    private String ispay;//0未支付 8已寄出
    private String kuaidi;//快递信息

    public String getId() {
        return id;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getPaystatus() {
        return paystatus;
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

    public String getAmount() {
        return amount;
    }

    public String getIspay() {
        return ispay;
    }

    public String getKuaidi() {
        return kuaidi;
    }
}
