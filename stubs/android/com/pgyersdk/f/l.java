/*
 * Stand-in for the Pgyer SDK's recording precondition (not served by any registry): recording needs
 * the microphone permission.
 */
package com.pgyersdk.f;

import android.Manifest;
import android.content.pm.PackageManager;

import com.pgyersdk.PgyerProvider;

public class l {
    public static boolean d() {
        return PgyerProvider.a_3 != null && PgyerProvider.a_3.checkCallingOrSelfPermission(
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
}
