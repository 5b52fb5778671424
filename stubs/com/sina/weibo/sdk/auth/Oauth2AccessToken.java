/*
 * Stand-in for the Weibo SDK (the access token that a sign-in answers with): sign-in and sharing through the Weibo app are not
 * rebuilt here.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String mToken;
    private String mUid;
    private long mExpiresTime;

    /** Reads access_token, uid and expires_in (seconds from now). */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.mToken = values.getString("access_token");
        token.mUid = values.getString("uid");
        String expiresIn = values.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            token.mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
        return token;
    }

    public String getToken() {
        return mToken;
    }

    public String getUid() {
        return mUid;
    }

    /** A token is valid while it has not expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
    }
}
