package org.cocos2dx.plugin;

import static org.cocos2dx.plugin.Game.info;
import static org.cocos2dx.plugin.Game.last;
import static org.cocos2dx.plugin.Game.load;
import static org.cocos2dx.plugin.Game.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.lanrevo.magicrush.AppActivity;
import com.lanrevo.magicrush.mi.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class SharePluginsTest {
	ActivityController<AppActivity> game;
	AppActivity activity;
	String picture;

	@Before
	public void start() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		game = Robolectric.buildActivity(AppActivity.class).setup();
		activity = game.get();
		picture = new File(activity.getFilesDir(), "p.jpg").getPath();
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picture));
	}

	ShareWechat wechatInstalled() throws Exception {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.signatures = new Signature[] { new Signature((String) Game.field(Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), null, "WX_APP_SIGNATURE")) };
		shadowOf(activity.getPackageManager()).installPackage(wechat);
		ShareWechat plugin = load(ShareWechat.class);
		plugin.configDeveloperInfo(info("appKey", "wx42"));
		return plugin;
	}

	Bundle sent() {
		return shadowOf(activity).getNextStartedActivity().getExtras();
	}

	void wechatAnswers(BaseResp resp) {
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		String content = "weixin://sendresp?appid=wx42";
		Intent answer = new Intent(activity, WXEntryActivity.class).putExtras(bundle).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
				.putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", Build.SDK_INT).putExtra("_mmessage_appPackage", "com.tencent.mm")
				.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
		game.pause().resume();
	}

	@Test
	public void wechatSharesAndLogsInWithAnswersReportedWhenTheGameResumes() throws Exception {
		ShareWechat wechat = wechatInstalled();
		assertTrue(wechat.isInstalled());
		wechat.share(info("shareType", "1", "title", "T", "description", "D", "file", "/none.png", "link", "https://x.test/r", "scene", "0"));
		Bundle req = sent();
		assertEquals("https://x.test/r", req.getString("_wxwebpageobject_webpageUrl"));
		assertEquals(0, req.getInt("_wxapi_sendmessagetowx_req_scene"));
		wechat.share(info("shareType", "3", "title", "", "description", "", "file", picture, "scene", "1"));
		assertNotNull(sent().getByteArray("_wximageobject_imageData"));

		SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
		cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		wechatAnswers(cancelled);
		assertEquals("org.cocos2dx.plugin.ShareWechat 1 ", last("ShareWrapper"));

		wechat.login();
		req = sent();
		assertEquals("snsapi_userinfo magic_rush", req.getString("_wxapi_sendauth_req_scope") + " " + req.getString("_wxapi_sendauth_req_state"));
		SendAuth.Resp auth = new SendAuth.Resp();
		auth.errCode = BaseResp.ErrCode.ERR_OK;
		auth.code = "c0de";
		wechatAnswers(auth);
		assertEquals("org.cocos2dx.plugin.ShareWechat 4 ", last("ShareWrapper"));
		assertEquals("c0de", wechat.getValue("code"));
		assertEquals(2, logs("ShareWrapper").size());
	}

	@Test
	public void wechatRegistrationFailsWithoutWechat() {
		ShareWechat wechat = load(ShareWechat.class);
		wechat.configDeveloperInfo(info("appKey", "wx42"));
		assertNull(wechat.api);
	}

	@Test
	public void weiboSignsInBySsoThenSharesWithTheKeptToken() {
		ShareWeibo weibo = load(ShareWeibo.class);
		weibo.configDeveloperInfo(info("appKey", "wb1", "redirectUri", "https://r.test"));
		weibo.share(info("accessToken", "", "shareType", "3", "file", picture, "text", "Join ", "link", "https://x.test"));
		ShadowActivity.IntentForResult sso = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.sina.weibo", sso.intent.getPackage());
		assertNull(last("WeiboShareSDK"));

		activity.onActivityResult(sso.requestCode, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "tok").putExtra("uid", "u7").putExtra("expires_in", "3600"));
		assertEquals("tok u7", weibo.getValue("accessToken") + " " + weibo.getValue("userId"));
		assertEquals("sendRequest text=Join https://x.test image=true token=tok", last("WeiboShareSDK"));

		weibo.share(info("accessToken", "", "shareType", "3", "file", picture));
		assertEquals("sendRequest text=null image=true token=tok", last("WeiboShareSDK"));
		weibo.share(info("accessToken", "", "shareType", "3", "file", "/none.png"));
		Game.idle();
		assertEquals("registerApp wb1", last("WeiboShareSDK"));
	}

	@Test
	public void weiboCancelledSsoKeepsNothing() {
		ShareWeibo weibo = load(ShareWeibo.class);
		weibo.share(info("shareType", "3", "file", picture));
		activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("", weibo.getValue("accessToken"));
		assertNull(last("WeiboShareSDK"));
	}
}
