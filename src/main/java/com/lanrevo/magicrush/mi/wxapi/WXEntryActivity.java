/*
 * Receives WeChat's callback intents and hands them to the shared WeChat API, which calls back
 * onResp. The reply becomes a pending state on ShareWechat, and the activity closes itself.
 */
package com.lanrevo.magicrush.mi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.plugin.PublicWechat;
import org.cocos2dx.plugin.ShareWechat;

/**
 * WeChat answers a share or a login to this activity. The answer becomes ShareWechat's pending
 * state, and finishing lets the game resume, where ShareWechat.onNativeResume reports it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ShareWechat must have called PublicWechat.registerApp first; until then getWxInterface
		// returns null and this call throws.
		PublicWechat.getSharedInstance().getWxInterface().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when an existing instance is reused, so later reads
		// see this callback rather than the first one.
		setIntent(intent);
		PublicWechat.getSharedInstance().getWxInterface().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		ShareWechat wechat = ShareWechat.getInstance();
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			if (resp instanceof SendAuth.Resp) {
				// Only a login answer carries an auth code; a successful share just sets the
				// success state.
				wechat.saveAuthCode(((SendAuth.Resp) resp).code);
			}
			wechat.setCurrentPendingState(ShareWechat.PENDING_STATE_SUCCESS);
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			wechat.setCurrentPendingState(ShareWechat.PENDING_STATE_CANCELED);
		} else {
			wechat.setCurrentPendingState(ShareWechat.PENDING_STATE_FAILED);
		}
		finish();
	}
}
