/*
 * Implements the share and user plugin interfaces on the Weibo SDK. share needs an access token; a
 * token stored after a past login takes priority over the caller's "accessToken". With no token,
 * it keeps the request in m_shareInfo and starts SSO login. On success, AuthListener stores the
 * token and user id in m_values and runs the kept share again. The host activity must forward
 * onActivityResult so the SsoHandler can finish authorization. configDeveloperInfo rewrites the
 * static APP_KEY and REDIRECT_URL that later login and share calls read.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.InputStream;
import java.util.Hashtable;

/**
*分享SDK
 */
public class ShareWeibo implements InterfaceShare,InterfaceUser {
    // 你从微博平台申请应用后，可以取到以下常量
    public static String APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * Static, so a configDeveloperInfo call on any instance changes it for all of them.
     */
    public static String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static final String SCOPE = "all";
    private SsoHandler mSsoHandler;
    private AuthInfo mAuthInfo;
    private Oauth2AccessToken mAccessToken;
    /**
     * Share request kept while login is in progress. It is cleared after AuthListener replays it.
     */
    private Hashtable<String, String> m_shareInfo;

    private boolean mIsInited = false;
    private IWeiboShareAPI mWeiboShareAPI = null;
    ShareWeibo mAdapter = null;
    private Context mContext;
    /**
     * Filled by AuthListener with "accessToken" and "userId" after a valid authorization, and read
     * back through getValue.
     */
    private Hashtable<String, String> m_values = new Hashtable<String, String>();

    public ShareWeibo(Context context) {
        mIsInited = true;
        mContext = context;
        mAdapter = this;
    }

    /**
     * The Toast is always shown from a Runnable posted by PluginWrapper.runOnMainThread.
     */
    private void showToastTips(final String tips){
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, tips, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
        // Hashtable.get returns null for a missing key, so an absent entry clears the value.
        APP_KEY = cpInfo.get("appKey");
        REDIRECT_URL = cpInfo.get("redirectUri");
    }


    @Override
    public void share(Hashtable<String, String> cpInfo){
        String sToken =  cpInfo.get("accessToken");
        String sType =  cpInfo.get("shareType");
        String title = cpInfo.get("title");
        String description = cpInfo.get("description");
        String sFile = cpInfo.get("file");
        String sText = cpInfo.get("text");
        if(sText == null) {
            sText = "";
        }

        // A token from an earlier login here replaces whatever the caller passed.
        if(!getValue("accessToken").equals(""))
        {
            sToken = getValue("accessToken");
        }

        // With no usable token, the request is parked and login starts. AuthListener.onComplete
        // calls share again once a token exists.
        if(TextUtils.isEmpty(sToken)) {
            m_shareInfo = cpInfo;
            login();
        }
        else {
            // 创建微博分享接口实例
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, APP_KEY);
            // 注册第三方应用到微博客户端中
            mWeiboShareAPI.registerApp();

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            // Only shareType "3" adds content. Any other type sends a message with no image or
            // text object.
            if(sType.equals("3")) {
                // The value is tried first as a file path, and then, if decoding fails, as an
                // asset path.
                Bitmap bitmap = BitmapFactory.decodeFile(sFile);
                if(bitmap == null)
                {
                    String temp = sFile;
                    try {
                        // 去掉 "assets/" 前缀后从 assets 中读取
                        int n = temp.indexOf("assets");
                        if (n >= 0) {
                            // Drops the first seven characters, so "assets/img/a.png" becomes
                            // "img/a.png" for AssetManager.open.
                            temp = temp.substring(7);
                        }
                        InputStream is = mContext.getAssets().open(temp);
                        bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                    } catch (Exception e) {
                        Log.e("ShareWeibo", e.toString());
                    }
                }
                // If neither the file nor the asset decodes, a toast is shown and nothing is sent.
                if(bitmap == null)
                {
                    showToastTips("无法读取分享图片");
                    return;
                }

                // 添加图片对象。
                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(bitmap);
                weiboMessage.imageObject = imageObject;

                // Text is attached only with an image. The link is appended with no separator, so
                // text "Play " and link "x" give "Play x".
                if(sText.length() > 0) {
                    // 添加文本对象。
                    TextObject textObject = new TextObject();
                    String link = "";
                    if(cpInfo.get("link") != null) {
                        link = cpInfo.get("link");
                    }
                    textObject.text = sText + link;
                    weiboMessage.textObject = textObject;
                }
            }

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds, as a string, tags this request.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;

            AuthInfo authInfo = new AuthInfo(mContext, APP_KEY,
                    REDIRECT_URL, SCOPE);
            // 分享微博消息
            mWeiboShareAPI.sendRequest((Activity)mContext, request, authInfo, sToken, new WeiboAuthListener() {
                @Override
                public void onWeiboException( WeiboException e ) {
                }
                @Override
                public void onComplete( Bundle bundle ) {
                }
                @Override
                public void onCancel() {
                }
            } );
        }
    }



    @Override
    public void setDebugMode(boolean debug) {
    }

    @Override
    public String getSDKVersion(){
        return null;
    }

    @Override
    public String getPluginVersion() {
        return null;
    }

    /**
     * Does nothing until login has created an SsoHandler.
     */
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        if(mSsoHandler != null){
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    @Override
    public void login() {
        // Each call builds a fresh AuthInfo and SsoHandler. The handler is kept so
        // onActivityResult can pass the result on.
        mAuthInfo = new AuthInfo(mContext, APP_KEY,
                REDIRECT_URL, SCOPE);
        mSsoHandler = new SsoHandler((Activity) mContext, mAuthInfo);
        mSsoHandler.authorize(new AuthListener());
    }

    /**
     * Returns "" for an absent key. A Hashtable cannot hold null values, so the result is never
     * null.
     */
    public String getValue(String key)
    {
        String result  = "";
        try {
            result = m_values.containsKey(key) ? m_values.get(key) : "";
        }
        catch (Exception e)
        {
        }
        return result ;
    }

    @Override
    public void logout() {
    }

    @Override
    public boolean isLogined() {
        // Always false, whatever token m_values holds.
        return false;
    }

    @Override
    public String getSessionID() {
        return null;
    }

    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);

            // Only a valid session stores the token. It then replays the parked share and clears
            // it, so the share is not repeated on a later login.
            if (mAccessToken.isSessionValid()) {
                m_values.put("accessToken", mAccessToken.getToken());
                m_values.put("userId", mAccessToken.getUid());
                if(m_shareInfo != null)
                {
                    m_shareInfo.put("accessToken",mAccessToken.getToken());
                    share(m_shareInfo);
                    m_shareInfo = null;
                }

            } else {
                // An invalid session shows a toast, with the returned "code" appended when there
                // is one.
                String code = values.getString("code");
                String message = "微博授权错误:";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                showToastTips(message);
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }

    }
}
