/*
 * Process-wide holder of the WeChat API object: registerApp creates and registers it, and
 * getWxInterface then hands it to callers.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Holds the app's one WeChat API, registered by ShareWechat and used by the WeChat callback
 * activity to read WeChat's answers.
 */
public class PublicWechat {
	private static PublicWechat sInstance = new PublicWechat();
	private IWXAPI mWxApi = null;

	public static PublicWechat getSharedInstance() {
		return sInstance;
	}

	public boolean registerApp(Context context, String appId) {
		// Each call replaces the held API; before the first call getWxInterface returns null.
		mWxApi = WXAPIFactory.createWXAPI(context, appId, true);
		return mWxApi.registerApp(appId);
	}

	public IWXAPI getWxInterface() {
		return mWxApi;
	}
}
