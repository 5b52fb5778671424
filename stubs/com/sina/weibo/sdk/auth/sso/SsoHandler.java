/*
 * Stand-in for the Weibo SDK (single sign-on through the Weibo app, asked with startActivityForResult): sign-in and sharing through the Weibo app are not
 * rebuilt here.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private static final int REQUEST_CODE_SSO_AUTH = 0x5A50;
    private final Activity mActivity;
    private final AuthInfo mAuthInfo;
    private WeiboAuthListener mListener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mActivity = activity;
        mAuthInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        mListener = listener;
        // Always opens the Weibo app, so sign-in fails where it is not installed; the SDK's
        // SsoHandler falls back to web sign-in instead.
        Intent intent = new Intent(Intent.ACTION_VIEW).setPackage("com.sina.weibo")
                .putExtra("appKey", mAuthInfo.appKey).putExtra("redirectUri", mAuthInfo.redirectUrl).putExtra("scope", mAuthInfo.scope);
        mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    /** Hands the Weibo app's answer to the listener: its extras when RESULT_OK, else a cancel. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            mListener.onComplete(data.getExtras());
        } else {
            mListener.onCancel();
        }
    }
}
