/*
 * Stand-in for Xiaomi's game statistics SDK (the statistics service is not rebuilt here): it logs
 * each event it is given.
 */
package com.xiaomi.migamechannel;

import android.util.Log;

public class MiGameStatistics {
    private static final String TAG = "MiGameStatistics";

    public static void Register(String roleId, String level) {
        Log.i(TAG, "Register " + roleId + " " + level);
    }

    public static void Login(String roleId, String level) {
        Log.i(TAG, "Login " + roleId + " " + level);
    }

    public static void RoleLevelUpgrade(String roleId, String level) {
        Log.i(TAG, "RoleLevelUpgrade " + roleId + " " + level);
    }

    public static void BeforeRecharge(String roleId, String level, String price) {
        Log.i(TAG, "BeforeRecharge " + roleId + " " + level + " " + price);
    }

    public static void AfterRecharge(String roleId, String level, String price) {
        Log.i(TAG, "AfterRecharge " + roleId + " " + level + " " + price);
    }
}
