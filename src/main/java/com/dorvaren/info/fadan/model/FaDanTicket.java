/*
 * One fine ticket with the vehicle plate, the decision number, the person fined and the money
 * parts. It has getters but no setters or constructor, and every amount is a String, so sums need
 * parsing first.
 */
package com.dorvaren.info.fadan.model;

/**
 * 罚单：由 getTicketInfo 返回的 tickets 解析
 */
public class FaDanTicket {
    private String id;
    private String prefix;  //车牌前缀
    private String plateNumber;  //车牌
    private String fineCode;  //处罚决定书编号
    private String fineDate;  //认罚日期
    private String fineName;  //处罚人姓名
    private String mobile;
    private String ticketImage;  //罚单照片
    private String fakuan;  //罚款
    private String fwf;  //服务费
    private String zhinajin;  //滞纳金
    /**
     * Arrives as its own value; nothing here checks it against fakuan, fwf and zhinajin.
     */
    private String amount;  //合计

    public String getId() {
        return id;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getFineCode() {
        return fineCode;
    }

    public String getFineDate() {
        return fineDate;
    }

    public String getFineName() {
        return fineName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTicketImage() {
        return ticketImage;
    }

    public String getFakuan() {
        return fakuan;
    }

    public String getFwf() {
        return fwf;
    }

    public String getZhinajin() {
        return zhinajin;
    }

    public String getAmount() {
        return amount;
    }
}
