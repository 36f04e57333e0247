/*
 * Builds and sends form requests to the carserver endpoints, with one public method per endpoint,
 * all on one shared instance. Most methods copy their String arguments into a HashMap under fixed
 * field names. They then hand the request, that map and the caller's callback to the inherited
 * post. upload instead builds a multipart body itself and sends it through the xUtils client
 * directly. The constructor is private, so the instance must be created and handed to
 * HttpManager.Infozr through registerInstance before callers can reach it there. Nothing here
 * computes t or sign; getOpenid and upload are the only requests that send neither.
 */
package com.dorvaren.info.common.http;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.dorvaren.info.common.config.ServerConfig;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IndexHttp extends  Http {

    /**
     * Private, so registerInstance is the only way an instance comes into being, which keeps it to
     * one.
     */
    private IndexHttp(){}
    /**
     * volatile is what makes the double-checked lock below sound: without it another thread could
     * see a non-null reference before it can see the finished construction.
     */
    private static volatile IndexHttp instance = null;
    /**
     * Private monitor used only for creation, so no outside code can hold or contend for the same
     * lock.
     */
    private static final Object lock = new Object();

    /**
     * The outer null test skips locking once the instance exists; the inner test stops two threads
     * that both passed the outer test from each building one.
     */
    public static void registerInstance(){
        if(IndexHttp.instance == null){
            synchronized (lock){
                if(IndexHttp.instance == null) {
                    IndexHttp.instance = new IndexHttp();
                }
            }
        }
        // Runs on every call, not only the first, so each call registers the same instance with
        // the manager again.
        HttpManager.Infozr.setIndexHttp(IndexHttp.instance);
    }

    /**
     * Each value equals the path tail of exactly one request method's URL below, for example
     * METHOD_UPLOAD and upload both end in upload2; the methods write their URLs out in full, so
     * editing a value here moves no request.
     */
    public static final String METHOD_GET_VIN_LEN = "index/carserver/getVinlen";
    public static final String METHOD_SAVE_HUAN_ZHENG = "index/carserver/savehuanzheng";
    public static final String METHOD_GET_LICENSEFWF = "index/carserver/getLicensefwf";
    public static final String METHOD_GET_ADD_LICENSE = "index/carserver/addLicense";
    public static final String METHOD_GET_LICENSES = "index/carserver/getLicense";
    public static final String METHOD_DEL_CAR = "index/carserver/del";//删除车辆
    public static final String METHOD_ADD_OR_EDIT_CAR = "index/carserver/add";//增加或编辑小车
    public static final String METHOD_GET_OPENID = "index/carserver/getOpenid";
    public static final String METHOD_GET_DELETE_LICENSE = "index/carserver/deleteLicense";
    public static final String METHOD_GET_CAR_LIST = "index/carserver/getcarlist";
    public static final String METHOD_GET_EDIT_LICENSE = "index/carserver/editLicense";
    public static final String METHOD_GET_INDEX_TOP_USERS = "index/carserver/getIndexTopUsers";
    public static final String METHOD_GET_MYLICENSES = "index/carserver/getMyLicenses";
    public static final String METHOD_MEMBER = "index/carserver/member";
    public static final String METHOD_UPLOAD = "index/carserver/upload2";
    public static final String METHOD_GET_EXAMINE_DATA = "index/carserver/getExamineData";
    public static final String METHOD_EXAMINE = "index/carserver/examine";
    public static final String METHOD_EXAMINEPAY = "index/carserver/examinepay";
    public static final String METHOD_LICENSEPAY = "index/carserver/licensepay";
    public static final String METHOD_PAYDO = "index/carserver/paydo";
    public static final String METHOD_QUERY_WZ = "index/carserver/queryWz";
    public static final String METHOD_CHECK_WZ_ORDER = "index/carserver/checkWzOrder";

    public void checkWzOrder(String carid,String clbhs,String openid,String t,String sign,Callback.CommonCallback callback){
        // The URL is a fixed literal, and each of the five arguments becomes a field under its own
        // parameter name.
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/checkWzOrder");
        // A HashMap holds the fields, so it keeps no insertion order and accepts null values; an
        // argument passed as null is put in as a null value, not dropped here.
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("carid",carid);
        entity.put("clbhs",clbhs);
        entity.put("openid",openid);
        entity.put("t",t);
        entity.put("sign",sign);
        // This method returns nothing, so the caller sees the reply, if any, only through
        // callback.
        post(params,entity,callback);
    }

    /**
     * Eleven form fields plus t and sign. The values are passed through as given, with no checks
     * for null or empty here.
     */
    public void paydo(String carid,String clbhs,String xszzp,String jszzp,String licenceNumber,String licenceCode,String name,String mobile,String openid,String unionid,String t,String sign,Callback.CommonCallback callback){
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/paydo");
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("carid",carid);
        // autoquery is fixed to "off" here and comes from no argument, so no caller can send
        // another value for it.
        entity.put("autoquery","off");
        entity.put("clbhs",clbhs);
        entity.put("xszzp",xszzp);
        entity.put("jszzp",jszzp);
        entity.put("licenceNumber",licenceNumber);
        entity.put("licenceCode",licenceCode);
        entity.put("name",name);
        entity.put("mobile",mobile);
        entity.put("openid",openid);
        entity.put("unionid",unionid);
        entity.put("t",t);
        entity.put("sign",sign);
        post(params,entity,callback);
    }

    public void licensepay(String openid,String unionid,String id,String t,String sign,Callback.CommonCallback callback){
        // Sends the same five fields as examinepay, which are openid, unionid, id, t and sign;
        // only the endpoint tells the two apart.
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/licensepay");
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("openid",openid);
        entity.put("unionid",unionid);
        entity.put("id",id);
        entity.put("t",t);
        entity.put("sign",sign);
        post(params,entity,callback);
    }

    /**
     * Sixteen form fields. The five photo arguments are sent as plain strings in the form and are
     * not file uploads.
     */
    public void savehuanzheng(String type,String licensenumber,String startdate,String photo_zm,String photo_fm,String xsz_zm,String xsz_fm,String clqzbxd_zp,String name,String area,String mobile,String address,String openid,String unionid,String t,String sign,Callback.CommonCallback callback){
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/savehuanzheng");
        Map<String,String> entity = new HashMap<String,String>();
        // The keys licensenumber and startdate are the same lowercase ones that addLicense and
        // editLicense use for their camel-case arguments.
        entity.put("type",type);
        entity.put("licensenumber",licensenumber);
        entity.put("startdate",startdate);
        entity.put("photo_zm",photo_zm);
        entity.put("photo_fm",photo_fm);
        entity.put("xsz_zm",xsz_zm);
        entity.put("xsz_fm",xsz_fm);
        entity.put("clqzbxd_zp",clqzbxd_zp);
        entity.put("name",name);
        entity.put("area",area);
        entity.put("mobile",mobile);
        entity.put("address",address);
        entity.put("openid",openid);
        entity.put("unionid",unionid);
        entity.put("t",t);
        entity.put("sign",sign);
        post(params,entity,callback);
    }

    public void getLicensefwf(String openid,String unionid,String t,String sign,Callback.CommonCallback callback){
        // Same four fields as member and getcarlist: openid, unionid, t and sign.
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/getLicensefwf");
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("openid",openid);
        entity.put("unionid",unionid);
        entity.put("t",t);
        entity.put("sign",sign);
        post(params,entity,callback);
    }

    public void deleteLicense(String id,String unionid,String t,String sign,Callback.CommonCallback callback){
        // Same four fields as getLicense, which are id, unionid, t and sign; no openid is sent.
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/deleteLicense");
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("id",id);
        entity.put("unionid",unionid);
        entity.put("t",t);
        entity.put("sign",sign);
        post(params,entity,callback);
    }

    public void editLicense(String id,String type,String licenseNumber,String realName,String startDate,String unionid,String t,String sign,Callback.CommonCallback callback){
        // Sends all seven fields of addLicense plus id.
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/editLicense");
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("id",id);
        entity.put("type",type);
        // Camel-case arguments go out under lowercase keys: licenseNumber as licensenumber,
        // realName as realname and startDate as startdate; addLicense maps them the same way.
        entity.put("licensenumber",licenseNumber);
        entity.put("realname",realName);
        entity.put("startdate",startDate);
        entity.put("unionid",unionid);
        entity.put("t",t);
        entity.put("sign",sign);
        post(params,entity,callback);
    }

    public void addLicense(String type,String licenseNumber,String realName,String startDate,String unionid,String t,String sign,Callback.CommonCallback callback){
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/addLicense");
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("type",type);
        entity.put("licensenumber",licenseNumber);
        entity.put("realname",realName);
        entity.put("startdate",startDate);
        entity.put("unionid",unionid);
        entity.put("t",t);
        entity.put("sign",sign);
        post(params,entity,callback);
    }

    public void getLicense(String id,String unionid,String t,String sign,Callback.CommonCallback callback){
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/getLicense");
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("id",id);
        entity.put("unionid",unionid);
        entity.put("t",t);
        entity.put("sign",sign);
        post(params,entity,callback);
    }

    public void getMyLicenses(String unionid,String t,String sign,Callback.CommonCallback callback){
        // The user is identified by unionid alone, with no openid.
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/getMyLicenses");
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("unionid",unionid);
        entity.put("t",t);
        entity.put("sign",sign);
        post(params,entity,callback);
    }

    public void member(String openid,String unionid,String t,String sign,Callback.CommonCallback callback){
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/member");
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("openid",openid);
        entity.put("unionid",unionid);
        entity.put("t",t);
        entity.put("sign",sign);
        post(params,entity,callback);
    }

    public void examinepay(String openid,String unionid,String id,String t,String sign,Callback.CommonCallback callback){
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/examinepay");
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("openid",openid);
        entity.put("unionid",unionid);
        entity.put("id",id);
        entity.put("t",t);
        entity.put("sign",sign);
        post(params,entity,callback);
    }

    public void examine(String carid,String cartype,String prefix,String plateNumber,String xsz_zm,String xsz_fm,String clqzbxd_zp,String dwzzjg_zp,String name,String area,String mobile,String address,String openid,String unionid,String t,String sign,Callback.CommonCallback callback){
        // Sixteen fields: twelve request-specific ones, then openid, unionid, t and sign; the four
        // arguments ending in _zm, _fm or _zp are plain strings like the rest, not files.
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/examine");
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("carid",carid);
        entity.put("cartype",cartype);
        entity.put("prefix",prefix);
        entity.put("plateNumber",plateNumber);
        entity.put("xsz_zm",xsz_zm);
        entity.put("xsz_fm",xsz_fm);
        entity.put("clqzbxd_zp",clqzbxd_zp);
        entity.put("dwzzjg_zp",dwzzjg_zp);
        entity.put("name",name);
        entity.put("area",area);
        entity.put("mobile",mobile);
        entity.put("address",address);
        entity.put("openid",openid);
        entity.put("unionid",unionid);
        entity.put("t",t);
        entity.put("sign",sign);
        post(params,entity,callback);
    }

    public void getExamineData(String openid,String unionid,String carid,String t,String sign,Callback.CommonCallback callback){
        // carid is sent alongside both openid and unionid.
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/getExamineData");
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("openid",openid);
        entity.put("unionid",unionid);
        entity.put("carid",carid);
        entity.put("t",t);
        entity.put("sign",sign);
        post(params,entity,callback);
    }

    public void upload(String openid,String unionid,String path,Callback.CommonCallback callback){
        // Unlike every other method here, this one skips post: it fills the body with
        // addBodyParameter and sends through x.http() itself, with no t or sign.
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/upload2");
        params.addBodyParameter("openid",openid);
        params.addBodyParameter("unionid",unionid);
        // The read timeout is 10000 and the connect timeout is 20000, twice as long; these limits
        // are set on this request only.
        params.setReadTimeout(10000);
        params.setConnectTimeout(20000);
        // Multipart encoding is switched on so the body goes out as parts: openid, unionid and the
        // file under the field name file.
        params.setMultipart(true);
        // new File(path) throws NullPointerException for a null path before any request is made; a
        // path that names no file is not checked here.
        params.addBodyParameter("file",new File(path));
        // The URI from the constructor is passed through ServerConfig.url and replaced by the
        // result, so this must come after the constructor and before the send.
        params.setUri(ServerConfig.url(params.getUri()));
        // The Cancelable that x.http().post returns is not kept, so this method gives the caller
        // no handle for cancelling the upload.
        x.http().post(params,callback);
    }

    public void queryWz(String openid,String id,String t,String sign,Callback.CommonCallback callback){
        // Sends openid and id but no unionid.
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/queryWz");
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("openid",openid);
        entity.put("id",id);
        entity.put("t",t);
        entity.put("sign",sign);
        post(params,entity,callback);
    }

    //删除车辆
    public void delCar(String unionid,String id,String t,String sign,Callback.CommonCallback callback){
        // The car is identified by id together with unionid; no openid is sent.
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/del");
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("unionid",unionid);
        entity.put("id",id);
        entity.put("t",t);
        entity.put("sign",sign);
        post(params,entity,callback);
    }

    //增加或编辑车
    public void addOrEditCar(String plateNumber,String prefix,String model,String vin,String engine,String mobile,String violationMsg,String carid,String register_time,String examine_time,String unionid,String openid,String t,String sign,Callback.CommonCallback callback){
        // One endpoint serves both uses; carid is passed through like any other field, and nothing
        // here chooses between adding and editing.
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/add");
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("plateNumber",plateNumber);
        entity.put("prefix",prefix);
        entity.put("model",model);
        entity.put("vin",vin);
        entity.put("engine",engine);
        entity.put("mobile",mobile);
        entity.put("violationMsg",violationMsg);
        // source is fixed by this method and taken from no argument.
        entity.put("source","");
        entity.put("carid",carid);
        // register_time and examine_time keep their underscored names as keys; nothing here checks
        // their format.
        entity.put("register_time",register_time);
        entity.put("examine_time",examine_time);
        entity.put("unionid",unionid);
        entity.put("openid",openid);
        entity.put("t",t);
        entity.put("sign",sign);
        post(params,entity,callback);
    }

    public void getVinlen(String plateNumber,String t,String sign,Callback.CommonCallback callback){
        // Only plateNumber plus t and sign are sent, with no user identifier.
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/getVinlen");
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("plateNumber",plateNumber);
        entity.put("t",t);
        entity.put("sign",sign);
        post(params,entity,callback);
    }

    public void getcarlist(String openid,String unionid,String t,String sign,Callback.CommonCallback callback){
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/getcarlist");
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("openid",openid);
        entity.put("unionid",unionid);
        entity.put("t",t);
        entity.put("sign",sign);
        post(params,entity,callback);
    }

    public void getIndexTopUsers(String t,String sign,Callback.CommonCallback callback){
        // Sends nothing but t and sign.
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/getIndexTopUsers");
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("t",t);
        entity.put("sign",sign);
        post(params,entity,callback);
    }

    /**
     * Sends no t and sign. code is its sole field.
     */
    public void getOpenid(String code,Callback.CommonCallback callback){
        RequestParams params = new RequestParams("https://app.vehicleinfo.example/index/carserver/getOpenid");
        Map<String,String> entity = new HashMap<String,String>();
        entity.put("code",code);
        post(params,entity,callback);
    }
}
