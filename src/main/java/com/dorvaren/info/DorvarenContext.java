/*
 * Holds process-wide state in one lazily created instance: the context passed to init, its
 * application, the default SharedPreferences and the current user. getInstance returns null until
 * init has run, which DorvarenApplication does in its onCreate.
 */
package com.dorvaren.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorvaren.info.common.config.Preferences;
import com.dorvaren.info.common.config.ServerConfig;
import com.dorvaren.info.user.model.User;

import java.io.File;

public class DorvarenContext {

    public  Context mContext;

    private SharedPreferences mPreferences;
    private DorvarenApplication application;
    private static DorvarenContext mDemoContext;

    private User currentUser;
    public static DorvarenContext getInstance() {
        return mDemoContext;
    }

    public static void init(Context context) {
        // Only the first call builds the instance; later calls are ignored, whatever context they
        // pass.
        if (mDemoContext == null) {
            mDemoContext = new DorvarenContext(context);
        }
    }

    /**
     * Resolves dirType under ServerConfig.FILE_SYS_DIR and creates any missing folders. dirType
     * may hold slashes, so "cache/<hash>" yields FILE_SYS_DIR/cache/<hash> as an absolute path.
     */
    public String getFileSysDir(String dirType){
        File f = new File(ServerConfig.FILE_SYS_DIR, dirType);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    public Context getmContext() {
        return mContext;
    }

    private DorvarenContext(Context context) {
        mContext = context;
        // The application context must be a DorvarenApplication, or this cast throws.
        application = (DorvarenApplication) context.getApplicationContext();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences getmPreferences() {
        return mPreferences;
    }

    public DorvarenApplication getApplication() {
        return application;
    }

    public void setApplication(DorvarenApplication application) {
        this.application = application;
    }

    public User getCurrentUser() {
        // Loaded from Preferences on first use and then cached. If Preferences gives null, the
        // lookup is tried again on the next call.
        if(currentUser==null){
            currentUser = Preferences.getCurrentUser();
        }
        return currentUser;
    }

    public void setCurrentUser(User currentUser,String json) {
        // The cache and the stored JSON are set together, so callers must pass JSON that describes
        // the same user.
        this.currentUser = currentUser;
        Preferences.setCurrentUser(json);
    }
}
