package com.dorvaren.info.index.model;

/**
 * One violation, as queryWz and checkWzOrder list it. choose is the client's tick in the list.
 */
public class WeiZhang {
    private String id;
    private String wzsj;//违章时间
    private String wzdd;//违章地点
    private String wzxw;//违章行为
    private String wfdm;//违法代码
    private String wzfk;//罚款
    private String wzjf;//扣分
    private String zxcl;//1 可办理
    private String serviceCharge;//服务费

    private boolean choose;

    public String getId() {
        return id;
    }

    public String getWzsj() {
        return wzsj;
    }

    public String getWzdd() {
        return wzdd;
    }

    public String getWzxw() {
        return wzxw;
    }

    public String getWfdm() {
        return wfdm;
    }

    public String getWzfk() {
        return wzfk;
    }

    public String getWzjf() {
        return wzjf;
    }

    public String getZxcl() {
        return zxcl;
    }

    public String getServiceCharge() {
        return serviceCharge;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
