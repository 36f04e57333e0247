package com.dorvaren.info.common.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ServerConfig {

    private final static String dir = "/com.dorvaren.info";
    /**
     * Set at class load and possibly replaced by init.
     */
    public static String FILE_SYS_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + dir;

    /**
     * The app's server: the system property dorvaren.server (e.g. http://127.0.0.1:8765), when set,
     * replaces the scheme and host of every address the app asks for; otherwise they stay as written.
     */
    public static String url(String address) {
        String server = System.getProperty("dorvaren.server");
        if (server == null || server.isEmpty() || address == null) {
            return address;
        }
        return address.replaceFirst("^https?://[^/]+", server);
    }

    public static void init(Context con) {
        String path = FILE_SYS_DIR;
        boolean canExt = false;
        String stat = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(stat)) {
            // 如果有SD卡
            canExt = true;
        } else {
            // Without mounted media, storage that is not removable still counts as usable.
            canExt = !Environment.isExternalStorageRemovable();
        }
        if (!canExt) {
            path = con.getCacheDir().getPath();
        }
        File f = new File(path);
        if (canExt && !f.exists() && !f.mkdirs()) {
            // External storage that can't be written to (no permission): the cache dir instead.
            path = con.getCacheDir().getPath();
            f = new File(path);
        }
        // The new path is kept only if it exists or can be created. Otherwise the earlier value
        // stays.
        if (f.exists() || f.mkdirs()) {
            FILE_SYS_DIR = path;
        }
    }

}
