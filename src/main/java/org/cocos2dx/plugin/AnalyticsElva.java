/*
 * Adapts the ads plugin interface to the ElvaChatServiceHelper customer-service SDK. showAds opens
 * FAQ or chat screens, and most other ads methods are stubs. Device token, name and language set
 * before init are stored in fields by their posted tasks. configDeveloperInfo's main-thread task
 * replays them right after ElvaChatServiceHelper.init succeeds. Once init has succeeded, the same
 * setters forward straight to the SDK. The setters and login run on the main thread through
 * PluginWrapper.runOnMainThread, while showAds calls the SDK on whatever thread calls it.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import net.aihelp.chatservice.ElvaChatServiceHelper;

import org.json.JSONObject;

public class AnalyticsElva implements InterfaceAds {
    private static int API_LEVEL_15 = 15;
    String mAppID;
    String mDomainName;
    String mAppName;
    String mAppKey;
    /**
     * Language stored by setSDKLanguage before init, applied by the init task.
     */
    String mLangCode;
    /**
     * Last device token seen by registerDeviceToken. It is replayed at init and passed to every
     * chat screen opened by showAds.
     */
    String mToken;

	Context mContext = null;
    AnalyticsElva mAdapter = null;
    private boolean mGetCountFinish = true;

    /**
     * Makes setName reach the SDK at most once per instance; any later name is ignored.
     */
    private boolean bHasSetName = false;
    private Hashtable<String, String> mDictionaryData = new Hashtable<String, String>();
    /**
     * Set to true inside the init task and reset to false if init throws, so a later
     * configDeveloperInfo call can try again.
     */
    private boolean mIsInited = false;
    public AnalyticsElva(Context context) {
		mContext = context;
        mAdapter = this;
    }

    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        if(true == mIsInited){
            return;
        }

        try {
            // Missing keys leave these fields null, and init still receives them.
            mAppID = cpInfo.get("AppID");
            mAppKey = cpInfo.get("AppKey");
            mDomainName = cpInfo.get("domainName");
            Runnable runnable = new Runnable() {
                public void run() {
                    try {
                        mIsInited = true;
                        // mContext must be an Activity. A failed cast lands in the catch and
                        // clears mIsInited.
                        ElvaChatServiceHelper.init((Activity)mContext, mAppKey, mDomainName, mAppID);
                        // Settings stored before init are replayed here, in the order token,
                        // language, name.
                        if(mToken != null)
                        {
                            ElvaChatServiceHelper.registerDeviceToken(mToken, false);
                        }
                        if(mLangCode != null) {
                            ElvaChatServiceHelper.setSDKLanguage(mLangCode);
                        }
                        if(mAppName != null) {
                            if(!bHasSetName) {
                                ElvaChatServiceHelper.setName(mAppName);
                                bHasSetName = true;
                            }
                        }
                    } catch (Throwable e) {
                        mIsInited = false;
                        e.printStackTrace();
                    }
                }
            };

            PluginWrapper.runOnMainThread(runnable);
            } catch (Throwable e) {
                e.printStackTrace();
            }
    }

    public void login(final JSONObject params) {
        Runnable loginUserRunnable = new Runnable() {
            public void run() {
               if(params != null) {
                  try
                   {
                           // All three keys are read before any SDK call. If one is missing,
                           // getString throws and nothing is set. A non-numeric zoneIndex throws
                           // in parseInt after setUserId has already run.
                           String userIdentifier = params.getString("userIdentifier");
                           String userName = params.getString("userName");
                           String zoneIndex = params.getString("zoneIndex");

                           ElvaChatServiceHelper.setUserId(userIdentifier);
                           ElvaChatServiceHelper.setServerId(Integer.parseInt(zoneIndex));
                           ElvaChatServiceHelper.setUserName(userName);
                   } catch (Throwable e) {
                       e.printStackTrace();
                   }
               }
            }
        };
       PluginWrapper.runOnMainThread(loginUserRunnable);
    }

    /**
     * Puts every caller entry plus a tag list into custom metadata. It then opens the screen for
     * the first key present, checked in the order FAQ, Conversation, HideConversation, Elva. If
     * none is present, nothing is shown. Any exception, such as a missing "level" or "server", is
     * printed and nothing is shown.
     */
    public void showAds(Hashtable<String, String> adsInfo, int pos) {
        try {
            String sPlayerName = "";
            String sPlayerId = "";
            String  sPlayerNameB64 = "";
            HashMap customMetaData = new HashMap<String,String>();

            // Copies every entry, so all caller data is sent as custom metadata alongside the
            // tags.
            for (Iterator<Map.Entry<String, String>> it = adsInfo.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, String> entry = it.next();
                customMetaData.put(entry.getKey(), entry.getValue());
            }
            ArrayList<String> tags = new ArrayList<String>();
            // String concatenation turns a missing key into the text null, for example "vipnull".
            String sVipLevel = "vip" + adsInfo.get("viplevel");
            tags.add(sVipLevel);
            String sServerId = "s" + adsInfo.get("server");
            tags.add(sServerId);
            String sVersion = "v" + adsInfo.get("resVersion");
            tags.add(sVersion);
            // group levels into ranges of five, e.g. "lv1-5", "lv6-10"
            int index = (Integer.parseInt(adsInfo.get("level")) - 1) / 5;
            String sLevel = "lv" + (index * 5 + 1) + "-" + (index * 5 + 5);
            tags.add(sLevel);
            String sChannel = adsInfo.get("channel");
            if (sChannel != null)
            {
                tags.add(sChannel);
            }
            // The raw HashMap lets the tag list sit among the string values under "hs-tags".
            customMetaData.put("hs-tags",tags);

            HashMap<String,Object> customConfig = new HashMap<String,Object>();
            customConfig.put("hs-custom-metadata",customMetaData);
            // "server" must parse as an int, otherwise the method ends in the catch before any
            // screen opens.
            int iServerId = Integer.parseInt(adsInfo.get("server"));
            sPlayerNameB64 = adsInfo.get("playerNameB64");
            sPlayerId = adsInfo.get("playerID");
            if(sPlayerNameB64 != null)
            {
                // The Base64 name takes priority over "playerName". The decoded bytes become a
                // String in the platform default charset.
                sPlayerName = new String(org.cocos2dx.plugin.util.Base64.decode(sPlayerNameB64));
            }
            else{
                sPlayerName = adsInfo.get("playerName");
            }
            if(adsInfo.get("FAQ") != null)
            {
                // Only the FAQ path pushes the player name, id and server to the SDK before
                // showing.
                customConfig.put("showConversationFlag","true");
                if(sPlayerName != null) {
                    ElvaChatServiceHelper.setUserName(sPlayerName);
                }
                if(sPlayerId != null) {
                    ElvaChatServiceHelper.setUserId(sPlayerId);
                }
                ElvaChatServiceHelper.setServerId(iServerId);
                ElvaChatServiceHelper.showFAQList(customConfig);
            }
            else if(adsInfo.get("Conversation") != null)
            {
                // The Conversation and Elva keys make identical calls. HideConversation differs
                // only by passing "0" in place of "1".
                ElvaChatServiceHelper.showElvaChatServiceFrom2dx("Elva", sPlayerName, sPlayerId, mToken, iServerId, "1", customConfig);
            }
            else if(adsInfo.get("HideConversation") != null)
            {
                ElvaChatServiceHelper.showElvaChatServiceFrom2dx("Elva", sPlayerName, sPlayerId, mToken, iServerId, "0", customConfig);
            }
            else if(adsInfo.get("Elva") != null)
            {
                ElvaChatServiceHelper.showElvaChatServiceFrom2dx("Elva", sPlayerName, sPlayerId, mToken, iServerId, "1", customConfig);
            }
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void hideAds(Hashtable<String, String> adsInfo) {

    }

    public boolean isEnabled() {
        return true;
    }

    public void setDebugMode(boolean debug) {
    }

    public void queryPoints() {
    }

    public void spendPoints(int points) {
    }

    public String getValue(String key) {
        return "0";
    }

    public String getSDKVersion() {
        return null;
    }

    public String getPluginVersion() {
        return null;
    }

    /**
     * Before init, the token is stored as given, even when null, for the init task to replay.
     * After init, only a non-null token is registered and stored for showAds.
     */
    public void registerDeviceToken(final String deviceToken) {
        try {
             Runnable runnable = new Runnable() {
                     public void run() {
                     if(mIsInited == true)
                     {
                           if(deviceToken != null) {
                             ElvaChatServiceHelper.registerDeviceToken(deviceToken, false);
                             mToken = deviceToken;
                          }
                     }
                     else{
                           mToken = deviceToken;
                     }
                  }
              };
              PluginWrapper.runOnMainThread(runnable);
        } catch (Throwable e) {
        }
    }

    /**
     * Before init, the name is stored for the init task. After init, only the first non-null name
     * is forwarded, because of bHasSetName.
     */
    public void setName(final String name) {
        try {
            Runnable runnable = new Runnable() {
                public void run() {
                    if(mIsInited == true)
                    {
                        if (name != null) {
                            if (!bHasSetName) {
                                ElvaChatServiceHelper.setName(name);
                                bHasSetName = true;
                            }
                        }
                    }
                    else{
                        mAppName = name;
                    }
                }
            };
            PluginWrapper.runOnMainThread(runnable);
        }
        catch(Throwable e)
        {
        }
    }

    /**
     * Before init, the language is stored for replay. After init, any non-null code is forwarded,
     * with no once-only limit.
     */
    public void setSDKLanguage(final String langCode) {
        try {
            Runnable runnable = new Runnable() {
                public void run() {
                    if(mIsInited == true)
                    {
                        if(langCode != null) {
                            ElvaChatServiceHelper.setSDKLanguage(langCode);
                        }
                    }
                    else{
                        mLangCode  = langCode;
                    }
                }
            };
            PluginWrapper.runOnMainThread(runnable);
        }
        catch(Throwable e)
        {
        }
    }

    public void handlePush(Intent intent){

    }
}
