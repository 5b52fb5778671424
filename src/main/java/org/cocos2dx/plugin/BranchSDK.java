/*
 * Adapts the Branch SDK to the plugin user interface, using configDeveloperInfo only to start a
 * Branch session and keep the referring parameters that getValue later reads by key. When the
 * session starts without error it reports result code 3 to UserWrapper. The login, logout, debug,
 * session and version methods do nothing or return fixed values.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.Hashtable;

import org.json.JSONObject;

public class BranchSDK implements InterfaceUser {

	private boolean mIsInited = false;
	private Context mContext;
	private JSONObject mCrtParams = null;
    private boolean mIsSessionStarted = false;
	BranchSDK mAdapter;
	
	public BranchSDK(Context context) {
		mIsInited = true;
		mContext = context;
		mAdapter = this;
	}
	
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		if (mIsSessionStarted)
			return;
		Branch branch = Branch.getInstance();
		if(branch!=null)
		{
			// The context must be an Activity, because the cast throws otherwise; the data of its
			// launching intent is passed to Branch as the referral link.
			branch.initSession(new Branch.BranchReferralInitListener() {
			    @Override
			    public void onInitFinished(JSONObject referringParams, BranchError error) {
			        if (error == null) {
			            // Params are kept only on success, and getValue reads them. Only a session that
			            // started stops later calls from starting another.
			            mCrtParams = referringParams;
			            mIsSessionStarted = true;
			            UserWrapper.onActionResult(mAdapter, 3, "");
			        } else {
			            Log.i("err", error.getMessage());
			        }
			    }
			}, ((Activity) mContext).getIntent().getData(), (Activity) mContext	);
		}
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

	public String getValue(String name)
	{
				String strValue = "";
			try
			{
				// Before a session has started, mCrtParams is null, and a key that is missing
				// makes getString throw. Both exceptions are swallowed, so the caller gets an
				// empty string.
				strValue = mCrtParams.getString(name);
			}
			catch(Exception e)
			{
			}
		
		return strValue;
	}
}
