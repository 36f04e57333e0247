package com.dorvaren.info.main.model;

import java.io.Serializable;

/**
 * One driving licence of the user, as getMyLicenses lists it. A card without an id stands for the
 * "add a licence" page of the banner.
 */
public class Card implements Serializable {
    private String id;
    private String licensenumber;//驾驶证号
    private String startdate;//初次领证日期
    private String examine_lang;//有效期
    private String examine_lang1;//换证提示

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLicensenumber() {
        return licensenumber;
    }

    public String getStartdate() {
        return startdate;
    }

    public String getExamine_lang() {
        return examine_lang;
    }

    public String getExamine_lang1() {
        return examine_lang1;
    }
}
