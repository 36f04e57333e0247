/*
 * Carries one violation-query order as strings with plain getters and setters. WzOrderAdapter
 * reads it to fill a list row. It joins prefix and plateNumber into the car name and shows the sum
 * fields and payAmount as text. An ispay of "0" reveals the pay button, and id is sent with the
 * payment request.
 */
package com.dorvaren.info.user.model;

public class WzOrder {
    /**
     * Sent as the order id to HttpManager.UserHttp().paydo2 when the row's pay button is tapped.
     */
    private String id; //订单id
    private String addTime;
    private String autoquery;
    private String status;
    private String clbh;
    private String createtime;
    /**
     * Compared against the string "0" to decide whether the pay button shows; null or any other
     * value hides it.
     */
    private String ispay;

    private String prefix;
    private String batchCode;
    private String mobile;
    private String plateNumber;
    /**
     * sumFine, sumNum, sumServerFee and payAmount are stored as text and displayed unchanged, so
     * no number formatting happens on the way to the screen.
     */
    private String sumFine;
    private String sumNum;
    private String sumServerFee;
    private String payAmount;

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getClbh() {
        return clbh;
    }

    public void setClbh(String clbh) {
        this.clbh = clbh;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getIspay() {
        return ispay;
    }

    public void setIspay(String ispay) {
        this.ispay = ispay;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getSumFine() {
        return sumFine;
    }

    public void setSumFine(String sumFine) {
        this.sumFine = sumFine;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getAutoquery() {
        return autoquery;
    }

    public void setAutoquery(String autoquery) {
        this.autoquery = autoquery;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSumNum() {
        return sumNum;
    }

    public void setSumNum(String sumNum) {
        this.sumNum = sumNum;
    }

    public String getSumServerFee() {
        return sumServerFee;
    }

    public void setSumServerFee(String sumServerFee) {
        this.sumServerFee = sumServerFee;
    }
}
