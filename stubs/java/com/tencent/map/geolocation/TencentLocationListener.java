/*
 * Stand-in for Tencent's location SDK (stubs/): what the app gets fixes and status through.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
