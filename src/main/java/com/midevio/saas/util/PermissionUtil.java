/*
 * Asks for fine and coarse location together under request code LOCATION, the code the permission
 * result callback receives back.
 */
package com.midevio.saas.util;

import android.Manifest;
import android.app.Activity;

public class PermissionUtil {
    public static final int LOCATION = 1;

    public static void requestLocationPermission(Activity activity) {
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION);
    }
}
