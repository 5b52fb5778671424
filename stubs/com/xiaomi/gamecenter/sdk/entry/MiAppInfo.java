/*
 * Stand-in for Xiaomi's game platform SDK app info (the platform is not rebuilt here).
 */
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
    private String mAppId;
    private String mAppKey;
    private ScreenOrientation mOrientation;
    private MiAppType mAppType;

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    public void setOrientation(ScreenOrientation orientation) {
        mOrientation = orientation;
    }

    public void setAppType(MiAppType appType) {
        mAppType = appType;
    }

    @Override
    public String toString() {
        return "appId=" + mAppId + " appKey=" + mAppKey + " orientation=" + mOrientation + " appType=" + mAppType;
    }
}
