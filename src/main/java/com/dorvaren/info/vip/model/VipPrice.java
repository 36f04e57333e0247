/*
 * Mutable holder for three strings, year, yuanjia and xufei, with plain getters and setters;
 * values are stored as given, without parsing or checks, and start as null.
 */
package com.dorvaren.info.vip.model;

public class VipPrice {
   String year;
   String yuanjia;
   String xufei;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getYuanjia() {
        return yuanjia;
    }

    public void setYuanjia(String yuanjia) {
        this.yuanjia = yuanjia;
    }

    public String getXufei() {
        return xufei;
    }

    public void setXufei(String xufei) {
        this.xufei = xufei;
    }
}
