/*
 * Stand-in for Xiaomi's game platform SDK (its sign-in and billing services are not rebuilt
 * here): it keeps the app info it is initialised with and logs each call it is given.
 */
package com.xiaomi.gamecenter.sdk;

import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static MiCommplatform sInstance;
    private final MiAppInfo mAppInfo;

    private MiCommplatform(MiAppInfo appInfo) {
        mAppInfo = appInfo;
    }

    public static void Init(Context context, MiAppInfo appInfo) {
        sInstance = new MiCommplatform(appInfo);
        Log.i(TAG, "Init " + appInfo);
    }

    public static MiCommplatform getInstance() {
        return sInstance;
    }

    public void onMainActivityDestory() {
        Log.i(TAG, "onMainActivityDestory " + mAppInfo.getAppId());
    }
}
