/*
 * Connects the Xiaomi game center SDK to the plugin's social interface. configDeveloperInfo builds
 * a shared MiAppInfo on the main thread, login and logout open the SDK's login and exit dialogs,
 * and finishLoginProcess turns SDK result codes into numeric results for
 * SocialWrapper.onSocialResult. Account data and error text go into a string table that getValue
 * reads back. Two flags tie logout to login: a login result that arrives during a logout is
 * reported as 9, and a success in that state makes the next login() report 5 at once. The Game*
 * methods pass role events from a JSON object to the statistics SDK.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppType;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;
import com.xiaomi.migamechannel.MiGameStatistics;

import java.util.Hashtable;

import org.json.JSONObject;

public class SocialXiaomi implements InterfaceSocial, OnLoginProcessListener {
	final static String TAG = "SocialXiaomi";

	/**
	 * Static, so every instance sees it, and configDeveloperInfo does nothing while it is
	 * non-null.
	 */
	private static MiAppInfo mAppInfo = null;

	private Context mContext = null;
	private boolean mIsInited = false;
	private String mAppID;
	private String mAppKey;
	/**
	 * Holds the keys "nickname", "session", "uid" and "errormessage", which getValue reads.
	 */
	private Hashtable<String, String> mDictionaryData = new Hashtable<String, String>();
	/**
	 * True from the start of logout until the exit callback returns a code other than 10001, or
	 * until the next login result has been handled.
	 */
	private boolean m_touchLogout;
	/**
	 * Set only by a successful login during a logout, and cleared by the login() call that uses
	 * it.
	 */
	private boolean m_autoLogin;

	private SocialXiaomi mSocialXiaomi = null;

	public SocialXiaomi(Context context) {
		if (!mIsInited) {
			mIsInited = true;

			// The login runnable passes this reference to miLogin as the result listener.
			mSocialXiaomi = this;

			// Standard configuration
			mContext = context;
			
			m_touchLogout = false;
			m_autoLogin = false;
		}
	}

	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {		
		if (mAppInfo == null) {
			try {
				mAppID = cpInfo.get("AppID");
				mAppKey = cpInfo.get("AppKey");
				
				// The object is built later on the main thread, so mAppInfo stays null until this
				// runnable has run.
				PluginWrapper.runOnMainThread (new Runnable() {
					@Override
					public void run() {
						mAppInfo = new MiAppInfo();
						mAppInfo.setAppId(mAppID);
						mAppInfo.setAppKey(mAppKey);
						mAppInfo.setOrientation(ScreenOrientation.vertical);
						mAppInfo.setAppType(MiAppType.online);
					
					}
				});

				
			} catch (Throwable e) {
				if (e != null) {
					this.setErrorMessage(e.getMessage());
				}
			}
		}		
	}

	public void onPause() {

	}

	public void onResume() {
	}

	public void GameRegister(JSONObject pObj) {

		try {
			// getString throws when a key is missing, and the catch then drops the event. The same
			// holds for each Game* method.
			MiGameStatistics.Register(pObj.getString("RoleID"),pObj.getString("RoleLevel"));
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
	public void onUserAgreed() {

		try {
			// mContext must be an Activity, because a failed cast is caught here and neither SDK
			// call is made.
			MiCommplatform.getInstance().onUserAgreed((Activity) mContext);
			MiCommplatform.getInstance().requestPermission((Activity) mContext);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
	public void GameLogin(JSONObject pObj) {

		try {
			MiGameStatistics.Login(pObj.getString("RoleID"),pObj.getString("RoleLevel"));
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public void GameRoleLevelUpgrade(JSONObject pObj) {

		try {
			MiGameStatistics.RoleLevelUpgrade(pObj.getString("RoleID"),pObj.getString("RoleLevel"));
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public void GameBeforeRecharge(JSONObject pObj) {

		try {
			MiGameStatistics.BeforeRecharge(pObj.getString("RoleID"),pObj.getString("RoleLevel"),pObj.getString("Price"));
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public void GameAfterRecharge(JSONObject pObj) {

		try {
			MiGameStatistics.AfterRecharge(pObj.getString("RoleID"),pObj.getString("RoleLevel"),pObj.getString("Price"));
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public void submitScore(String leaderboardID, String score) {
		
	}
	
	public void showLeaderboard(String leaderboardID) {
		

	}
	
	public void unlockAchievement(Hashtable<String, String> achInfo) {


	}
	
	public void showAchievements() {

	}
	
	public void setDebugMode(boolean debug) {
		//not support
	}
	
	public String getSDKVersion() {
		//not support
		return null;
	}
	
	public String getPluginVersion() {
		//not support
		return null;
	}
	
	public void login()
	{
		// Consent and the permission request are sent again on every login.
		onUserAgreed();
		// A login that succeeded during a logout is reported here without showing the dialog
		// again.
		if(m_autoLogin){
			m_autoLogin = false;
			SocialWrapper.onSocialResult(this, 5, "");
		}else
			PluginWrapper.runOnMainThread (new Runnable() {
				public void run () {
					MiCommplatform.getInstance().miLogin((Activity) mContext,mSocialXiaomi);
				}
			});
	}
	public void logout()
	{
		PluginWrapper.runOnMainThread (new Runnable() {
			public void run () {
				// Set before the exit dialog opens, so a login result that arrives meanwhile is
				// reported as 9 instead of 5 or 6.
				m_touchLogout = true;
				MiCommplatform.getInstance().miAppExit((Activity) mContext, new OnExitListner() {
					@Override
					public void onExit(int code) {
						// Exit code 10001 ends the whole process; any other code leaves the app
						// running and ends the logout, so later logins report as usual.
						if (code == 10001) {
							android.os.Process.killProcess(android.os.Process.myPid());
						} else {
							m_touchLogout = false;
						}
					}
				});
			}
		});
				
	}

	@Override
	public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
		// Code 0 reports success, -116 reports nothing, and every other code stores an error text
		// and reports 6, or 9 while a logout is in progress.
		switch (code) {
		case 0: {
			// Hashtable rejects null values, so a missing nickname is stored as "noname".
			if(accountInfo.getNikename() !=null)
				mDictionaryData.put("nickname",accountInfo.getNikename());
			else
				mDictionaryData.put("nickname", "noname");
			mDictionaryData.put("session",accountInfo.getSessionId());
			mDictionaryData.put("uid",""+ accountInfo.getUid());
			if(m_touchLogout){
				// the next login reports success without showing the login dialog
				m_autoLogin = true;
				SocialWrapper.onSocialResult(this, 9, "");
			}
			else
				SocialWrapper.onSocialResult(this, 5, "");
			break;
		}

		case -12: {
			setErrorMessage("MI_XIAOMI_PAYMENT_ERROR_CANCEL");
			if(m_touchLogout){
				SocialWrapper.onSocialResult(this, 9, "");
			}
			else
				SocialWrapper.onSocialResult(this, 6, "");
			break;
		}

		case -18006: {
			setErrorMessage("MI_XIAOMI_PAYMENT_ERROR_ACTION_EXECUTED");
			if(m_touchLogout){
				SocialWrapper.onSocialResult(this, 9, "");
			}
			else
				SocialWrapper.onSocialResult(this, 6, "");
			break;
		}

		case -102: {
			setErrorMessage("MI_XIAOMI_PAYMENT_ERROR_LOGIN_FAIL");
			if(m_touchLogout){
				SocialWrapper.onSocialResult(this, 9, "");
			}
			else
				SocialWrapper.onSocialResult(this, 6, "");
			break;
		}

		case -116: {
			// no result is reported for this code
			break;
		}

		default: {
			setErrorMessage("Unkown error" + code);
			if(m_touchLogout){
				SocialWrapper.onSocialResult(this, 9, "");
			}
			else
				SocialWrapper.onSocialResult(this, 6, "");
			break;
		}
		}
		// Runs after every code, including -116, so one login result ends the logout state.
		if(m_touchLogout){
			m_touchLogout = false;
		}
	}

	public String getValue(String key){
		// A missing key gives an empty string, so getValue("uid") returns "" before any successful
		// login.
		if(mDictionaryData!=null && mDictionaryData.containsKey(key))
			return mDictionaryData.get(key);
		return "";
	}

	private void setErrorMessage(String msg){
		// A null message is skipped, because Hashtable would throw on a null value.
		if(msg!=null)
			mDictionaryData.put("errormessage", msg);
	}
}
