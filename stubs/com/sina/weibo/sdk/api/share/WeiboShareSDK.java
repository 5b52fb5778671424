/*
 * Stand-in for the Weibo SDK (the share API factory; sendRequest hands the message to the Weibo app, here a log line): sign-in and sharing through the Weibo app are not
 * rebuilt here.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
    private static final String TAG = "WeiboShareSDK";

    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            public boolean registerApp() {
                Log.i(TAG, "registerApp " + appKey);
                return true;
            }

            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
                Log.i(TAG, "sendRequest text=" + (request.multiMessage.textObject == null ? null : request.multiMessage.textObject.text)
                        + " image=" + (request.multiMessage.imageObject != null) + " token=" + token);
                return true;
            }
        };
    }
}
