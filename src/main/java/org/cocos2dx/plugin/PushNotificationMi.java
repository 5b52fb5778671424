/*
 * Keeps one push account and registers it as the MiPushClient alias, holding the account, a
 * pending flag and the context in static fields. If setAlias runs before any account is known it
 * only sets the flag, and the first configDeveloperInfo that supplies an Account applies the alias
 * then. The remaining InterfaceUser methods are stubs.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Hashtable;

public class PushNotificationMi implements InterfaceUser
{
	public final static String TAG = "PushNotificationMi";

    protected static Context s_Context = null;
    protected PushNotificationMi mAdapter = null;
    private boolean mIsInited = false;
    private static String mAccount = null;
    private static boolean mDelaySetAlias = false;

	public PushNotificationMi(Context context) {
		s_Context = context;
		mAdapter = this;
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// Only the first call with a non-null Account takes effect; later calls change nothing.
		if(true != mIsInited) {
			String account = cpInfo.get("Account");
			if(mAccount == null && account != null) {
				mIsInited = true;
				mAccount = account;
				if(mDelaySetAlias) {
					MiPushClient.setAlias(s_Context, mAccount, null);
					mDelaySetAlias = false;
				}
			}
		}
	}

	/**
	 * Uses the context saved by the most recent constructor, not its argument.
	 */
	public static void setAlias(Context context) {
		if(mAccount != null) {
			MiPushClient.setAlias(s_Context, mAccount, null);
		} else {
			mDelaySetAlias = true;
		}
	}
	
	public void onNewIntent(Intent intent) {
		
	}
	
	public void onResume() {
		
	}
	
	public void onPause() {
		
	}

	@Override
	public String getSessionID() {
		return null;
	}

	@Override
	public void login() {
	}

	@Override
	public void logout() {
	}

	@Override
	public boolean isLogined() {
		return false;
	}

	@Override
	public void setDebugMode(boolean debug) {
		
	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public String getPluginVersion() {
		return null;
	}
}
