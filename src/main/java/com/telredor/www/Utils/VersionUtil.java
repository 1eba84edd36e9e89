package com.telredor.www.Utils;

import android.content.pm.PackageManager;

/**
 * Compares a version name from the server with the app's own versionName.
 */
public class VersionUtil {

    /**
     * Returns 1 when serverVersionName is newer than the installed version, 0 when equal and -1
     * when older. Both are compared as dot-separated numbers; a missing part counts as 0.
     */
    public static int compareVersion(String serverVersionName) throws PackageManager.NameNotFoundException {
        String local = UIUtils.getContext().getPackageManager()
                .getPackageInfo(UIUtils.getContext().getPackageName(), 0).versionName;
        String[] s = serverVersionName.split("\\.");
        String[] l = local.split("\\.");
        for (int i = 0; i < Math.max(s.length, l.length); i++) {
            int a = i < s.length ? Integer.parseInt(s[i].trim()) : 0;
            int b = i < l.length ? Integer.parseInt(l[i].trim()) : 0;
            if (a != b) {
                return a > b ? 1 : -1;
            }
        }
        return 0;
    }
}
