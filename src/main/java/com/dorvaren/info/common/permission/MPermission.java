/*
 * Asks for Android runtime permissions and reports the outcome by calling a public no-argument
 * method of the activity whose OnMPermission annotation carries the same request code. Calls chain
 * as with(activity), addRequestCode, permissions, then request; permissions must be set before
 * request, which loops over the array. The activity has to pass its own permission result on to
 * the static onRequestPermissionsResult, which picks the granted, denied or never-ask-again
 * method.
 */
package com.dorvaren.info.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.dorvaren.info.common.permission.annotation.OnMPermissionDenied;
import com.dorvaren.info.common.permission.annotation.OnMPermissionGranted;
import com.dorvaren.info.common.permission.annotation.OnMPermissionNeverAskAgain;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：结果回调到以 @OnMPermissionGranted / @OnMPermissionDenied /
 * @OnMPermissionNeverAskAgain 标注、请求码相同的方法
 */
public class MPermission {
    private final Activity activity;
    /**
     * Stays 0 when addRequestCode is not called, so only annotations with value 0 then match.
     */
    private int requestCode;
    private String[] permissions;

    private MPermission(Activity activity) {
        this.activity = activity;
    }

    public static MPermission with(Activity activity) {
        return new MPermission(activity);
    }

    public MPermission addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * 已全部授予时直接回调授予方法，否则向系统申请
     */
    public void request() {
        // Only permissions not yet held are asked for; with camera held and storage missing, the
        // system is asked for storage alone.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            invoke(activity, OnMPermissionGranted.class, requestCode);
        } else {
            activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The first refused permission decides the outcome, and the return below keeps the granted
        // method from also being called.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // 勾选了“不再询问”且没有对应方法时，按拒绝处理
                if (activity.shouldShowRequestPermissionRationale(permissions[i])
                        || !invoke(activity, OnMPermissionNeverAskAgain.class, requestCode)) {
                    invoke(activity, OnMPermissionDenied.class, requestCode);
                }
                return;
            }
        }
        invoke(activity, OnMPermissionGranted.class, requestCode);
    }

    /**
     * @return 是否找到并调用了标注方法
     */
    private static boolean invoke(Object target, Class<? extends Annotation> type, int requestCode) {
        // getMethods lists public methods, inherited ones included, so callbacks must be public;
        // only the first match with an equal code is called.
        for (Method method : target.getClass().getMethods()) {
            Annotation annotation = method.getAnnotation(type);
            if (annotation != null && requestCode(annotation) == requestCode) {
                try {
                    // Called without arguments, so an annotated method that takes parameters
                    // throws here, surfacing as the RuntimeException below.
                    method.invoke(target);
                    return true;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return false;
    }

    private static int requestCode(Annotation annotation) {
        if (annotation instanceof OnMPermissionGranted) {
            return ((OnMPermissionGranted) annotation).value();
        }
        if (annotation instanceof OnMPermissionDenied) {
            return ((OnMPermissionDenied) annotation).value();
        }
        // Any annotation that is neither granted nor denied is cast to the never-ask-again type;
        // callers of invoke pass only these three.
        return ((OnMPermissionNeverAskAgain) annotation).value();
    }
}
