/*
 * Fetches the device's advertising ID through Google Play services, and returns an empty string if
 * the lookup throws anything.
 */
package org.cocos2dx.lib;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertiseUtils {
	
	public static String getAdvertiseInfo(Context context){
		String advertisingId = "";
		try{
			advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		}catch(Throwable e ){
			e.printStackTrace();
		}
		
		return advertisingId;
	}
}
