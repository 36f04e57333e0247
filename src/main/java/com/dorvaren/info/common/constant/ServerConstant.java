/*
 * Holds shared static constants: a tag string, base hosts, an app id, a message code, two action
 * strings and three partner entry pages.
 */
package com.dorvaren.info.common.constant;

public class ServerConstant {

    public static final String TAG = "infozr";

    //图片打底host地址
    public static final String HOST_IMAGE = "https://m.sample-info.example/";

    /**
     * Common base host, kept separate from the image fallback host above.
     */
    public static final String HOST_COMMON = "http://app.sample-info.example/";

    public static final String WEI_XIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    /**
     * Integer message code, written in hex as 0X20, which is 32.
     */
    public static final int UPDATE_APP_MESSAGE = 0X20;

    /**
     * Action names are plain strings, so senders and receivers must use exactly the same value.
     */
    public static final String ACTION_MESSAGE_REFRESH_CAR_LIST = "action_message_refresh_car_list";
    public static final String ACTION_MESSAGE_REFRESH_LOGIN = "action_message_refresh_login";

    //etc入口
    public static final String HOST_ETC = "https://etc.partner-service.example/ETCProduct/CreateOrder?sourceId=YOUR_SOURCE_ID";

    //贷款入口
    public static final String HOST_CZDK = "https://loan.partner-service.example/loanproduct/LoanProductList?page_uid=YOUR_PAGE_UID&tab=1&from=groupmessage";

    //信用卡入口
    public static final String HOST_CZXYK = "https://card.partner-service.example/credit/miniprogram/copartner/banklist?oas=YOUR_OAS&platform_id=1002&invitecode=YOUR_INVITE_CODE";

}
