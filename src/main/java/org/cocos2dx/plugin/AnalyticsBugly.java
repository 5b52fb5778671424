/*
 * Connects the analytics plugin interface to Bugly crash reporting. Most interface methods do
 * nothing and the version getters return null. Each working method wraps its JSON parameters in a
 * Runnable, posts it through PluginWrapper.runOnMainThread, and silently drops any Throwable it
 * raises. initBugly builds a UserStrategy whose callback attaches the native Lua stack to each
 * crash report. mIsInited lets initBugly run only once per instance.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsBugly implements InterfaceAnalytics {
	/**
	 * Context handed to the CrashReport calls and to the UserStrategy built in initBugly.
	 */
	Context mContext = null;
    AnalyticsBugly mAdapter = null;
    boolean mIsDebugMode = false;
    /**
     * Implemented in native code. Its string result is encoded as UTF-8 and attached as extra
     * crash data.
     */
    private static native String nativeGetLuaStack();
	/**
	 * Set on the calling thread before the init task is posted, so later initBugly calls return at
	 * once even if that task then fails.
	 */
	private boolean mIsInited = false;
	
	public AnalyticsBugly(Context context) {
		mContext = context;
        this.mAdapter = this;
	}

	public void startSession(String appkey) {
	}

	public void stopSession() {
	}

	public void setSessionContinueMillis(int millis) {
	}

	public void setCaptureUncaughtException(boolean enabled) {
	}

	public void setDebugMode(boolean debug) {
	}

	public void logError(String errorId, String message) {
	}

	public void logEvent(String eventId) {
	}

	public void logEvent(String eventId, Hashtable<String, String> paramMap) {
	}

	public void logTimedEventBegin(String eventId) {
	}

	public void logTimedEventEnd(String eventId) {
	}

	public String getSDKVersion() {
		return null;
	}

	public String getPluginVersion() {
		return null;
	}

	public void setUserInformation(JSONObject shareParams) {
        final JSONObject shareParamsTmp = shareParams;
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    String userID = null;
                    // getString throws when "userID" is absent. The empty catch then swallows it,
                    // so no user id is set.
                    userID = shareParamsTmp.getString("userID");
                    if (userID != null) {
                        CrashReport.setUserId(userID);
                    }
                } catch (Throwable e) {
                }
            }
        };
        PluginWrapper.runOnMainThread(runnable);

	}
	public void setUserSceneTag(int tag)
	{
	    final int tagTmp = tag;
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    CrashReport.setUserSceneTag(mContext, tagTmp);
                } catch (Throwable e) {
                }
            }
        };
        PluginWrapper.runOnMainThread(runnable);
	}

	public void setUserData(JSONObject params) {
        final JSONObject paramsTmp = params;
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // Both keys are required. If either one is missing, the task does nothing.
                    if(paramsTmp.has("Param1") && paramsTmp.has("Param2")) {
                        String key = null;
                        String value = null;
                        key  = paramsTmp.getString("Param1");
                        value = paramsTmp.getString("Param2");
                        // The old entry for the key is removed before the new value is stored, so
                        // the new value replaces any earlier one.
                        CrashReport.removeUserData(mContext, key);
                        CrashReport.putUserData(mContext, key, value);
                    }
                } catch (Throwable e) {
                }
            }
        };
        PluginWrapper.runOnMainThread(runnable);
	}
	
	public void initBugly(JSONObject shareParams) {
        if(true == mIsInited){
            return;
        }
        // Marked as done before the task runs, so a failed init is not retried by a second call.
        mIsInited = true;
        final JSONObject shareParamsTmp = shareParams;
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    String appID = null;
                    String userID = null;
                    // A missing "appID" makes getString throw. The whole init is then skipped and
                    // nothing reports the failure.
                    appID  = shareParamsTmp.getString("appID");
                    if(appID != null) {

                        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mContext);
                        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
                            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                                LinkedHashMap<String, String> map = new LinkedHashMap<String,String>();
                                // Every crash gets the same single entry as its extra key-value
                                // data.
                                map.put("Key","Value");
                                return map;
                            }

                            // attach the current Lua stack to the crash report
                            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                                try {
                                    // If the native call throws, or returns null and getBytes then
                                    // throws, the catch returns null and no extra data is
                                    // attached.
                                    return AnalyticsBugly.nativeGetLuaStack().getBytes("UTF-8");
                                } catch (Exception e) {
                                    return null;
                                }
                            }
                        });
                        CrashReport.initCrashReport(mContext, appID, false, strategy);

                        // The user id is read only after init has run. If "userID" is missing, the
                        // exception comes after initCrashReport, so reporting stays initialised.
                        userID  = shareParamsTmp.getString("userID");
                        if(userID != null) {
                            CrashReport.setUserId(userID);
                        }
                    }
                } catch (Throwable e) {
                }
            }
        };
        PluginWrapper.runOnMainThread(runnable);
	}
}
