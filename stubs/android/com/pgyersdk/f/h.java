/*
 * Stand-in for the Pgyer SDK's key/value store (not served by any registry): the values go to the
 * app's shared preferences.
 */
package com.pgyersdk.f;

import android.content.Context;

import com.pgyersdk.PgyerProvider;

public class h {
    public static void a(String key, String value) {
        PgyerProvider.a_3.getSharedPreferences("pgyer", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
