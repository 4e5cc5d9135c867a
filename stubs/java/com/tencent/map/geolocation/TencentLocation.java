/*
 * Stand-in for Tencent's location SDK (stubs/): a fix as the app reads it.
 */
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;

    double getLatitude();

    double getLongitude();
}
