package com.dorvaren.info.user.model;

/**
 * Read-only record of a driving licence service order: id, creation time, first issue date,
 * licence number, owner, mobile, amount and payment state. It has getters only, so values are set
 * only at field level.
 */
public class BhzOrder {
    private String id;
    private String create_time;
    private String startdate;//初次领证日期
    private String paystatus;
    private String licensenumber;//驾驶证号
    private String name;
    private String mobile;
    /**
     * The amount is kept as text and is not parsed in this class.
     */
    private String amount;//支付金额
    private String ispay;//0未支付

    public String getId() {
        return id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getPaystatus() {
        return paystatus;
    }

    public String getLicensenumber() {
        return licensenumber;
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
}
