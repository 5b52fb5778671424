/*
 * Stand-in for Xiaomi's push SDK (the push service is not rebuilt here): it logs each call.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
    private static final String TAG = "MiPushClient";

    public static void registerPush(Context context, String appId, String appKey) {
        Log.i(TAG, "registerPush " + appId + " " + appKey);
    }

    public static void setAlias(Context context, String alias, String category) {
        Log.i(TAG, "setAlias " + alias + " " + category);
    }
}
