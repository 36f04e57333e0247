/*
 * Starts the app's shared services in the main process only. MultiDex is installed when the base
 * context attaches. onCreate then sets up the server config, the DorvarenContext singleton, the
 * xUtils library, WeChat registration and crash reporting, and other processes of the app skip all
 * of it.
 */
package com.dorvaren.info;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;

import com.dorvaren.info.common.config.ServerConfig;
import com.pgyersdk.crash.PgyCrashManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.xutils.x;

public class DorvarenApplication extends Application {

    private IWXAPI api;//微信api接口

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so that classes in the secondary dex files can be
        // loaded by anything the app runs next.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs once in every process of the app, so this check keeps the
        // setup to the process named after the package.
        if (isMainProcess()) {
            ServerConfig.init(this);
            DorvarenContext.init(this);
            x.Ext.init(this);
            regToWx();
            //蒲公英崩溃异常收集工具注册
            PgyCrashManager.register();
        }
    }

    /**
     * Walks the running processes for one whose pid is this process's and whose name equals the
     * package name. If no entry matches, it returns false.
     */
    public boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = this.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the WeChat API object and registers the app id. It registers again, through the same
     * api field, each time WeChat sends its refresh broadcast.
     */
    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // 将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        //建议动态监听微信启动广播进行注册到微信
        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));

    }

}
