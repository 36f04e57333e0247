/*
 * Gives lazy access to one HTTP client for each API area. Each accessor calls that client's
 * registerInstance when its Infozr field is null, then returns the field. It therefore relies on
 * registerInstance storing the instance through the matching Infozr setter.
 */
package com.dorvaren.info.common.http;

public class HttpManager {
    public HttpManager() {
    }

    public static UserHttp UserHttp() {
        if (HttpManager.Infozr.userHttp == null) {
            UserHttp.registerInstance();
        }

        return HttpManager.Infozr.userHttp;
    }

    public static IndexHttp IndexHttp() {
        if (HttpManager.Infozr.indexHttp == null) {
            IndexHttp.registerInstance();
        }

        return HttpManager.Infozr.indexHttp;
    }

    public static NianJianHttp NianJianHttp() {
        if (HttpManager.Infozr.nianJianHttp == null) {
            NianJianHttp.registerInstance();
        }

        return HttpManager.Infozr.nianJianHttp;
    }

    public static VipHttp VipHttp() {
        if (HttpManager.Infozr.vipHttp == null) {
            VipHttp.registerInstance();
        }

        return HttpManager.Infozr.vipHttp;
    }

    public static FaDanHttp FaDanHttp() {
        if (HttpManager.Infozr.faDanHttp == null) {
            // FaDanHttp.registerInstance builds its instance at most once, under a lock, and
            // stores it with setFaDanHttp. Repeated or concurrent calls here therefore get the
            // same object.
            FaDanHttp.registerInstance();
        }
        return HttpManager.Infozr.faDanHttp;
    }


    /**
     * Holds the registered clients in private static fields. Outside code can only change them
     * through the setters, and the accessors above read them directly.
     */
    public static class Infozr {
        private static IndexHttp indexHttp;
        private static UserHttp userHttp;
        private static NianJianHttp nianJianHttp;
        private static VipHttp vipHttp;
        private static FaDanHttp faDanHttp;

        public static void setFaDanHttp(FaDanHttp faDanHttp) {
            Infozr.faDanHttp = faDanHttp;
        }

        public static void setUserHttp(UserHttp userHttp) {
            Infozr.userHttp = userHttp;
        }

        public static void setIndexHttp(IndexHttp indexHttp) {
            Infozr.indexHttp = indexHttp;
        }

        public static void setNianJianHttp(NianJianHttp nianJianHttp) {
            Infozr.nianJianHttp = nianJianHttp;
        }

        public static void setVipHttp(VipHttp vipHttp) {
            Infozr.vipHttp = vipHttp;
        }
    }
}
