/*
 * Stand-in for Tencent's location SDK (stubs/): how often the app wants a fix.
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private long interval;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    long getInterval() {
        return interval;
    }
}
