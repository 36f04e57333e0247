/*
 * Stores session and login values, such as cookie, step code, day time, user JSON, username,
 * password and the first-launch flag, under fixed keys. Each typed accessor goes through
 * saveString, saveBoolean, getString or getBoolean, and those fetch the SharedPreferences instance
 * from DorvarenContext on each call, so all values live in that single store.
 */
package com.dorvaren.info.common.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.user.model.User;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Static wrappers over the preferences held by DorvarenContext. The instance must exist before any
 * call.
 */
public class Preferences {

    public static HashMap<String, String> cacheConfig;

    private static final String KEY_COOKIE = "key_cookie";

    private static final String KEY_STEPCODE = "stepcode";

    private static final String KEY_DAY_TIME = "day_time";

    private static final String LONGIN_USER = "LONGIN_USER";

    private static final String USERNAME = "USERNAME";

    private static final String PASSWORD = "PASSWORD";

    private static final String KEY_FIRST_ENTER = "first_enter";

    public static String getCookie() {
        return getString(KEY_COOKIE, "");
    }

    public static void setCookie(String cookie) {
        saveString(KEY_COOKIE, cookie);
    }

    public static String getStepcode() {
        return getString(KEY_STEPCODE, "");
    }

    public static void setStepcode(String stepcode) {
        saveString(KEY_STEPCODE, stepcode);
    }

    public static String getDayTime() {
        return getString(KEY_DAY_TIME, "");
    }

    public static void setDayTime(String dayTime) {
        saveString(KEY_DAY_TIME, dayTime);
    }

    /**
     * When no JSON is stored this returns null. Otherwise Gson parses the stored text into a User,
     * and malformed JSON makes Gson throw.
     */
    public static User getCurrentUser() {
        String json = getString(LONGIN_USER, "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, User.class);
        }
        return null;
    }

    /**
     * Expects the user's JSON text, which getCurrentUser parses back later.
     */
    public static void setCurrentUser(String json) {
        saveString(LONGIN_USER, json);
    }

    public static void setUserNameAndPwd(String username, String password) {
        saveString(USERNAME, username);
        saveString(PASSWORD, password);
    }

    public static String getUsername() {
        return getString(USERNAME, "");
    }

    public static String getPassword() {
        return getString(PASSWORD, "");
    }

    public static void saveFirstEnter(boolean isEnter) {
        saveBoolean(KEY_FIRST_ENTER, isEnter);
    }

    /**
     * defaultValue is returned when the flag was never saved.
     */
    public static boolean getFirstEnter(boolean defaultValue) {
        return getBoolean(KEY_FIRST_ENTER, defaultValue);
    }

    public static void saveString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread. Its boolean result is ignored, so a
        // failed write goes unreported.
        editor.commit();
    }

    public static void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    /**
     * Unlike the two-argument overload, this returns null when the key is absent.
     */
    public static String getString(String key) {
        return getSharedPreferences().getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return getSharedPreferences().getString(key, defValue);
    }

    /**
     * The store is looked up on every call, so it always follows whatever preferences
     * DorvarenContext holds at that moment.
     */
    static SharedPreferences getSharedPreferences() {
        return DorvarenContext.getInstance().getmPreferences();
    }
}
