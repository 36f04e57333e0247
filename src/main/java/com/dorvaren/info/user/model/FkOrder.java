/*
 * Holds one fine-payment order as the server describes it: identifiers, plate, fine details,
 * amounts and payment flags. Every field is a String with a plain getter and setter. Nothing here
 * validates, converts or combines values, so amounts must be parsed by whatever code does
 * arithmetic on them.
 */
package com.dorvaren.info.user.model;

public class FkOrder {
    private String id;
    private String fineCode ;  //罚单编号
    private String fineDate;   //罚单日期
    private String prefix ;  //车牌前缀
    private String plateNumber ;  //车牌
    private String fineName ;  //罚单名称
    /**
     * ordersn is separate from id; neither is derived from the other here.
     */
    private String ordersn;   //订单编号
    /**
     * paystatus and ispay are independent fields; setting one does not update the other.
     */
    private String paystatus; //支付状态
    /**
     * addTime and mobile carry no format rules here; whatever text the source provides is returned
     * unchanged.
     */
    private String addTime;
    private String mobile;
    /**
     * fakuan, fwf and zhinajin are kept separately and are not summed into amount by this class;
     * amount is stored exactly as given.
     */
    private String fakuan;
    private String fwf;
    private String zhinajin;
    private String amount;//支付金额
    private String ispay;//0未支付

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
    public String getPaystatus() {
        return paystatus;
    }

    public void setPaystatus(String paystatus) {
        this.paystatus = paystatus;
    }
    public String getOrdersn() {
        return ordersn;
    }

    public void setOrdersn(String ordersn) {
        this.ordersn = ordersn;
    }

    public String getFineCode() {
        return fineCode;
    }

    public void setFineCode(String fineCode) {
        this.fineCode = fineCode;
    }

    public String getFineDate() {
        return fineDate;
    }

    public void setFineDate(String fineDate) {
        this.fineDate = fineDate;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getFineName() {
        return fineName;
    }

    public void setFineName(String fineName) {
        this.fineName = fineName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFakuan() {
        return fakuan;
    }

    public void setFakuan(String fakuan) {
        this.fakuan = fakuan;
    }

    public String getFwf() {
        return fwf;
    }

    public void setFwf(String fwf) {
        this.fwf = fwf;
    }

    public String getZhinajin() {
        return zhinajin;
    }

    public void setZhinajin(String zhinajin) {
        this.zhinajin = zhinajin;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getIspay() {
        return ispay;
    }

    public void setIspay(String ispay) {
        this.ispay = ispay;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
