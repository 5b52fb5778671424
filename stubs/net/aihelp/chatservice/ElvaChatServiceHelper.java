/*
 * Stand-in for the AIHelp (Elva) support-chat SDK, which is not served; its FAQ and chat screens
 * are the service's and are not rebuilt here. Each call logs what it was given.
 */
package net.aihelp.chatservice;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

public class ElvaChatServiceHelper {
    private static final String TAG = "ElvaChatServiceHelper";

    public static void init(Activity activity, String appKey, String domain, String appId) {
        Log.i(TAG, "init " + appKey + " " + domain + " " + appId);
    }

    public static void registerDeviceToken(String token, boolean isVip) {
        Log.i(TAG, "registerDeviceToken " + token + " " + isVip);
    }

    public static void setSDKLanguage(String language) {
        Log.i(TAG, "setSDKLanguage " + language);
    }

    public static void setName(String name) {
        Log.i(TAG, "setName " + name);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public static void setServerId(int serverId) {
        Log.i(TAG, "setServerId " + serverId);
    }

    public static void setUserName(String userName) {
        Log.i(TAG, "setUserName " + userName);
    }

    public static void showFAQList(HashMap config) {
        Log.i(TAG, "showFAQList " + config);
    }

    public static void showElvaChatServiceFrom2dx(String npcName, String userName, String userId, String token, int serverId, String showConversationFlag, HashMap config) {
        Log.i(TAG, "showElvaChatServiceFrom2dx " + npcName + " " + userName + " " + userId + " " + token + " " + serverId + " " + showConversationFlag + " " + config);
    }
}
