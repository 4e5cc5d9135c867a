/*
 * Holds the splash-ad response, a status flag plus a nested Data carrying the ad url, with values
 * exposed only through getters.
 */
package com.midevio.saas.bean;

/**
 * 开屏广告
 */
public class Ads {
    private boolean status;
    private Data data;

    public boolean isStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
