/*
 * Bridges the WeChat open SDK to the plugin's share and user interfaces. configDeveloperInfo
 * registers the app id and obtains the IWXAPI handle, which share, login and isInstalled then use.
 * share builds a web-page or image message with a JPEG thumbnail and sends it to a chat or the
 * timeline, while login sends an authorization request. Results arrive separately:
 * setCurrentPendingState and saveAuthCode store them, and onNativeResume turns the pending state
 * into a ShareWrapper result code that depends on whether login or share ran last.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import org.cocos2dx.libAnalyticsCommon.R;


public class ShareWechat implements InterfaceShare, InterfaceUser {
	public static final int PENDING_STATE_NONE = 0;
	public static final int PENDING_STATE_CANCELED = 1;
	public static final int PENDING_STATE_SUCCESS = 2;
	public static final int PENDING_STATE_FAILED = 3;
	
	/**
	 * Set by each constructor call, so getInstance returns the most recently built adapter, or
	 * null before any is built.
	 */
	static ShareWechat mAdapter = null;
	
	private boolean mIsInited = false;
	public String m_authCode = null;
	private int mCurrentPendingState = PENDING_STATE_NONE;
	/**
	 * Records whether the last request was login (1) or share (2); onNativeResume uses it to
	 * choose the result codes.
	 */
	private int mMode = 1;
	private boolean mIsGamePaused = false;
	
	private Context mContext = null;
	private String TAG = "ShareWechat";
	private Hashtable<String, String> m_values = new Hashtable<String,String>();
	
	public IWXAPI api = null;
    
	public ShareWechat(Context context){
		mIsInited = true;
	    mContext = context;
	    mAdapter = this;
	}
	
	public static ShareWechat getInstance() {
		return mAdapter;
	}
	public void setCurrentPendingState(int state){
		mCurrentPendingState = state;
	}
	public void saveAuthCode(String code){
		m_authCode = code;
	}
	
	/**
	 * Only "code" is answered, with the stored auth code, which is null until saveAuthCode runs;
	 * any other key gives "". key must not be null.
	 */
	public String getValue(String key){
		if(key.equals("code")){
			return m_authCode;
		} else {
			return "";
		}
	}
	
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {  
	    ByteArrayOutputStream output = new ByteArrayOutputStream();  
	    // Compresses as JPEG at quality 50; the input bitmap is recycled only after compression,
	    // so it must still be valid on entry.
	    bmp.compress(Bitmap.CompressFormat.JPEG, 50, output);  
	    if (needRecycle) {  
	        bmp.recycle();  
	    } 
	    byte[] result = output.toByteArray();  
	    try {  
	        output.close();  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }  
	    return result;  
	}
	
	private String buildTransaction(final String type) {    
	    // Yields type followed by the current milliseconds, e.g. "img" plus the clock value.
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();    
	}
	
	private void showToastTips(final String tips) {
		PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	Toast.makeText(mContext, tips, Toast.LENGTH_LONG).show();
            }
		});
    }
    
	@Override
	public void share(Hashtable<String, String> cpInfo) {
		mMode = 2;
		String accessToken = cpInfo.get("accessToken");
		String sType = cpInfo.get("shareType");
		String sTitle = cpInfo.get("title");
		String sDescription = cpInfo.get("description");
		String sFile = cpInfo.get("file");
		String sText = cpInfo.get("text");
		String sScene = cpInfo.get("scene");
		
		if(sType == null){
			sType = "1";
		}
		// The title, description and scene entries must be present, because they are dereferenced
		// without a null check.
		WXMediaMessage msg = new WXMediaMessage();
		Bitmap bmp = BitmapFactory.decodeFile(sFile);
		if(bmp == null){
			String temp = sFile;
			try {
				// If "assets" occurs anywhere in the path, the first seven characters are removed
				// before opening from the asset manager, e.g. "assets/share.png" becomes
				// "share.png".
				int n = temp.indexOf("assets");
				if(n >= 0){
					temp = temp.substring(7);
				}
				InputStream is = mContext.getAssets().open(temp);
				bmp = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		if(bmp == null){
			// The bundled drawable is the last fallback after both the file and the asset lookups
			// fail; this cast requires mContext to be an Activity.
			bmp = BitmapFactory.decodeResource(((Activity) mContext).getResources(), R.drawable.share_wechat);
		}
		if(sType.equals("3")){
	    	WXImageObject imageObject= new WXImageObject(bmp);
	    	msg.mediaObject = imageObject;
		}
		// Only types "1" (web page, the default) and "3" (image) set a media object.
		if(sType.equals("1")){
			WXWebpageObject webpageObject= new WXWebpageObject(); 
	    	webpageObject.webpageUrl = cpInfo.get("link");
	    	msg.mediaObject = webpageObject;
		}
		// Thumbnail is a quarter of each side, e.g. 400x300 becomes 100x75; the source bitmap is
		// recycled here and the thumbnail inside bmpToByteArray.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 4, bmp.getHeight()/ 4, true);
		bmp.recycle();
    	msg.thumbData = ShareWechat.bmpToByteArray(thumbBmp, true);
    	if(!sTitle.equals("")){
	    	msg.title = sTitle;
    	}
    	if(!sDescription.equals("")){
	    	msg.description = sDescription;
    	}
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = buildTransaction("img");
        req.message = msg;
        // "0" sends to a chat session; any other scene value posts to the timeline.
        req.scene = sScene.equals("0") ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
	}
	
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// api is set only when registration succeeds; until then share, login and isInstalled have
		// no handle to use.
		String appId = cpInfo.get("appKey");
		PublicWechat pWechat = PublicWechat.getSharedInstance();
		boolean flag = pWechat.registerApp(mContext, appId);
		if(flag == true){
			api = pWechat.getWxInterface();
		}
	}
	
	public boolean isInstalled(){
		return api.isWXAppInstalled();
	}
	
	@Override
	public void login() {
		// Marking login mode makes onNativeResume report login codes for this request.
		mMode = 1;
		SendAuth.Req req = new SendAuth.Req();
	    req.scope = "snsapi_userinfo";
	    req.state = "magic_rush";
	    api.sendReq(req);
	}

	@Override
	public void logout() {
		
	}

	@Override
	public boolean isLogined() {
		return false;
	}

	@Override
	public String getSessionID() {
		return null;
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
	
	public void onPause(){
    	mIsGamePaused = true;
	}
		
	public void onNativeResume(){
		// Login mode reports 4 on success and 5 on cancel or failure; share mode reports 0 on
		// success and 1 on cancel or failure. Nothing is reported while the state is NONE.
		if(mMode == 1){
			if (this.mCurrentPendingState == PENDING_STATE_CANCELED){
				ShareWrapper.onShareResult(mAdapter,5,"");
			} else if (this.mCurrentPendingState == PENDING_STATE_SUCCESS){
				ShareWrapper.onShareResult(mAdapter,4,"");
			} else if (this.mCurrentPendingState == PENDING_STATE_FAILED){
				ShareWrapper.onShareResult(mAdapter,5,"");
			} 
		} else {
			if (this.mCurrentPendingState == PENDING_STATE_CANCELED){
				ShareWrapper.onShareResult(mAdapter,1,"");
			} else if (this.mCurrentPendingState == PENDING_STATE_SUCCESS){
				ShareWrapper.onShareResult(mAdapter,0,"");
			} else if (this.mCurrentPendingState == PENDING_STATE_FAILED){
				ShareWrapper.onShareResult(mAdapter,1,"");
			} 
		}
		// Resetting ensures each pending result is reported once, so a later resume does not
		// repeat it.
		mCurrentPendingState = PENDING_STATE_NONE;
	}
	
	public void onResume(){
		mIsGamePaused = false;
	}
}
