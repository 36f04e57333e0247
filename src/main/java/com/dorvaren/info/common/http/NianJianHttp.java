package com.dorvaren.info.common.http;

/**
 * Inspection client. It sends nothing of its own yet; the inspection screens use IndexHttp. Reached
 * via HttpManager.NianJianHttp().
 */
public class NianJianHttp extends Http {
    private static volatile NianJianHttp instance;
    private static final Object lock = new Object();

    private NianJianHttp() {
    }

    public static void registerInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NianJianHttp();
                }
            }
        }

        HttpManager.Infozr.setNianJianHttp(instance);
    }
}
