/*
 * Holds one vehicle's record as plain String fields that callers fill and read through setters and
 * getters. No field is checked, parsed or derived from another, so dates, counts and amounts stay
 * as whatever text was stored. Because the class is Serializable, an instance can be written out
 * whole, and any field type added later must also be serializable. The getters for wzts, wzjfhj
 * and wzfkhj put a dash in place of missing text. Every other getter returns the stored value as
 * is, null included.
 */
package com.dorvaren.info.main.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Every field is mutable and there is only the implicit no-argument constructor, so a new instance
 * has all fields null until their setters are called.
 */
public class Car implements Serializable {
    private String model;//车型
    private String vin;//vin

    private String id;//车辆id
    //违章相关
    private String violationMsg;//违章信息
    private String wzfkhj;//违章总罚款
    private String wzjfhj;//违章总扣分
    private String wzts;//违章条数

    private String username;
    private String plateNumber;//车牌号
    private String register_time;//上牌时间

    private String engine;//发动机号
    private String examine_time;//年检时间

    private String licenceCode;//证件号
    private String jszzp;//驾驶证照片

    /**
     * Stored as a String, not a boolean; nothing in this class gives it a true or false meaning.
     */
    private String isdetail;//是否有车辆详细信息

    private String mobile;//手机号

    private String licenceNumber;

    private String prefix;

    private String openid;

    private String licenceCore;

    public String getExamine_lang() {
        return examine_lang;
    }

    public void setExamine_lang(String examine_lang) {
        this.examine_lang = examine_lang;
    }

    public String getExamine_lang1() {
        return examine_lang1;
    }

    public void setExamine_lang1(String examine_lang1) {
        this.examine_lang1 = examine_lang1;
    }

    private String examine_lang;
    private String examine_lang1;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    private String msg;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    private String create_time;



    private String xszzp;

    public String getXszzp() {
        return xszzp;
    }

    public void setXszzp(String xszzp) {
        this.xszzp = xszzp;
    }

    public String getLicenceCore() {
        return licenceCore;
    }

    public void setLicenceCore(String licenceCore) {
        this.licenceCore = licenceCore;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }


    public String getLicenceNumber() {
        return licenceNumber;
    }

    public void setLicenceNumber(String licenceNumber) {
        this.licenceNumber = licenceNumber;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIsdetail() {
        return isdetail;
    }

    public void setIsdetail(String isdetail) {
        this.isdetail = isdetail;
    }

    public String getLicenceCode() {
        return licenceCode;
    }

    public void setLicenceCode(String licenceCode) {
        this.licenceCode = licenceCode;
    }

    public String getJszzp() {
        return jszzp;
    }

    public void setJszzp(String jszzp) {
        this.jszzp = jszzp;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getRegister_time() {
        return register_time;
    }

    public void setRegister_time(String register_time) {
        this.register_time = register_time;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }


    /**
     * TextUtils.isEmpty is true for both null and "", so an unset count shows as "-" rather than
     * null. A stored "0" is not empty and comes back as "0", so zero violations and unknown stay
     * distinct.
     */
    public String getWzts() {
        if (TextUtils.isEmpty(wzts)){
            return "-";
        }else{
        return wzts;
        }
    }

    /**
     * Stores the raw value with no fallback. After setWzts("") the getter returns "-", so a set
     * followed by a get is not always an identity round trip.
     */
    public void setWzts(String wzts) {
        this.wzts = wzts;
    }

    /**
     * Uses the same empty check as getWzts: null or "" becomes "-", and any other text, such as
     * "0" or "12", is returned unchanged.
     */
    public String getWzjfhj() {
        if (TextUtils.isEmpty(wzjfhj)){
            return "-";
        }else{
            return wzjfhj;
        }
    }

    public void setWzjfhj(String wzjfhj) {
        this.wzjfhj = wzjfhj;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Unlike the three total getters, this one has no dash fallback and can return null.
     */
    public String getViolationMsg() {
        return violationMsg;
    }

    public void setViolationMsg(String violationMsg) {
        this.violationMsg = violationMsg;
    }

    /**
     * Follows the same dash rule as the other two totals. For example, a null amount reads "-" and
     * "200" reads "200"; the text is never parsed as a number.
     */
    public String getWzfkhj() {
        if (TextUtils.isEmpty(wzfkhj)){
            return "-";
        }else{
            return wzfkhj;
        }
    }

    public void setWzfkhj(String wzfkhj) {
        this.wzfkhj = wzfkhj;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returned as the raw stored text with no date parsing, and null if the setter was never
     * called.
     */
    public String getExamine_time() {
        return examine_time;
    }

    public void setExamine_time(String examine_time) {
        this.examine_time = examine_time;
    }
}
