/*
 * Bridges in-app purchases to the Xiaomi game center SDK. payForProduct builds a one-unit order
 * and passes it to miUniPay with this object as listener. The SDK then calls finishPayProcess,
 * which reports the mapped result code to IAPWrapper on the main thread. If building the order
 * throws, the error text is stored under "errorMsg" for getValue and result 1 is reported.
 * getProductsInformation looks nothing up and reports code 4 at once.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.Hashtable;

import org.cocos2dx.plugin.util.Base64;

public class IABXiaomi implements InterfaceIAP, OnPayProcessListener {
	
	HashMap<String, String> mDictionaryData = new HashMap<String, String>();
	private Context mContext = null;
	private IABXiaomi mAdapter = null;

	public IABXiaomi(Context context) {
		mContext = context;
		mAdapter = this;
	}
	
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {

	}

	@Override
	public void payForProduct(Hashtable<String, String> cpInfo) {
		try {
			String productID = cpInfo.get("productId");
			String payTag = cpInfo.get("payTag");
			// payTag arrives Base64-encoded, and only the decoded text before the first '#'
			// becomes the order ID, so "A#B" yields "A". A tag made only of '#' characters splits
			// to an empty array and is reported as failure 1.
			String tagDecoded = new String(Base64.decode(payTag));
			String[] sptagData = tagDecoded.split("#");
			if(sptagData.length<=0)
			{
				IAPWrapper.onPayResult(mAdapter, 1, "");
				return;
			}
			String newTag = sptagData[0];
			
			MiBuyInfo miBuyInfo = new MiBuyInfo();
			miBuyInfo.setCpOrderId(newTag);
			miBuyInfo.setProductCode(productID);
			miBuyInfo.setCount(1);
			
			Bundle extraInfo = new Bundle();//设置其他参数
			// The user info joins server and role as "server_role". With only a role it starts
			// with an underscore, as in "_42".
			String tmpCpUserInfo = "";
			if(cpInfo.containsKey("ServerID")){
				String strSvr = cpInfo.get("ServerID");
				tmpCpUserInfo = strSvr;
				extraInfo.putString("serverName",cpInfo.get("ServerID"));				
				
			}
			if(cpInfo.containsKey("RoleID")){
				String strRoleId = cpInfo.get("RoleID");
				tmpCpUserInfo += "_" + strRoleId;
				extraInfo.putString("roleId",strRoleId);
				
			}
			miBuyInfo.setCpUserInfo(tmpCpUserInfo);
			miBuyInfo.setExtraInfo(extraInfo);
			
			
			// The context must be an Activity. The result arrives later through finishPayProcess.
			MiCommplatform.getInstance().miUniPay((Activity)mContext, miBuyInfo,this);


		} catch (Throwable e) {
			setErrorMessage(e.getLocalizedMessage());
			IAPWrapper.onPayResult(mAdapter, 1, "");
		}
	}

	private void setErrorMessage(String error) {
		mDictionaryData.put("errorMsg", error);
	}

	public String getValue(String key) {
		// A key that is missing reads as an empty string, so callers never get null.
		String ret = mDictionaryData.get(key);
		if (ret == null)
			ret = "";
		return ret;
	}

	public void getProductsInformation(String products) {
		IAPWrapper.onPayResult(mAdapter, 4, "");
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

	@Override
	public String getNoneVerifiedReceipt() {
		return null;
	}

	@Override
	public void removeNoneVerifiedReceipt(String productID) {

	}

	@Override
	public void finishPayProcess(final int resultCode) {
		// IAPWrapper is notified from the main thread, through PluginWrapper.
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {

				try {
					// Code 0 is reported as 0, the two cancel codes as 2 and every other code as 1.
					switch (resultCode) {
					case 0:
						IAPWrapper.onPayResult(mAdapter, 0,"");
						break;
					case -18004:
					case -12:
						IAPWrapper.onPayResult(mAdapter, 2, "");
						break;
					default:
						IAPWrapper.onPayResult(mAdapter, 1, "");
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
