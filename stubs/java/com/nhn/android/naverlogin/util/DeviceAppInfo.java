// Stand-in for the Naver login SDK com.nhn.android.naverlogin.util.DeviceAppInfo: asks the PackageManager.
package com.nhn.android.naverlogin.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceAppInfo {
    public static boolean isAppExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
