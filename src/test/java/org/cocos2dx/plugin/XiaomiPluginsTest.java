package org.cocos2dx.plugin;

import static org.cocos2dx.plugin.Game.idle;
import static org.cocos2dx.plugin.Game.info;
import static org.cocos2dx.plugin.Game.last;
import static org.cocos2dx.plugin.Game.load;
import static org.cocos2dx.plugin.Game.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class XiaomiPluginsTest {
	@Before
	public void start() {
		Game.start();
	}

	static String tag(String text) {
		return Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
	}

	@Test
	public void payForProductPaysTheTaggedOrderAndReportsTheAnswer() {
		IABXiaomi iab = load(IABXiaomi.class);
		iab.payForProduct(info("productId", "gem100", "payTag", tag("A1#x"), "ServerID", "5", "RoleID", "9"));
		idle();
		assertEquals("miUniPay cpOrderId=A1 productCode=gem100 count=1 cpUserInfo=5_9 serverName=5 roleId=9", last("MiCommplatform"));
		assertEquals("org.cocos2dx.plugin.IABXiaomi 2 ", last("IAPWrapper"));

		MiCommplatform.getInstance().setPayAnswer(0);
		iab.payForProduct(info("productId", "gem100", "payTag", tag("A2"), "RoleID", "9"));
		idle();
		assertEquals("org.cocos2dx.plugin.IABXiaomi 0 ", last("IAPWrapper"));
	}

	@Test
	public void badPayTagsReportOneAndProductQueriesFour() {
		IABXiaomi iab = load(IABXiaomi.class);
		iab.payForProduct(info("productId", "gem100", "payTag", tag("##")));
		assertEquals("org.cocos2dx.plugin.IABXiaomi 1 ", last("IAPWrapper"));
		iab.payForProduct(info("productId", "gem100", "payTag", "A"));
		assertEquals("org.cocos2dx.plugin.IABXiaomi 1 ", last("IAPWrapper"));
		assertEquals("bad base-64", iab.getValue("errorMsg"));
		iab.getProductsInformation("gem100");
		assertEquals("org.cocos2dx.plugin.IABXiaomi 4 ", last("IAPWrapper"));
		assertEquals(1, logs("MiCommplatform").size());
	}

	@Test
	public void loginAgreesAsksPermissionsAndReportsXiaomisAnswer() {
		SocialXiaomi social = load(SocialXiaomi.class);
		social.login();
		idle();
		assertEquals("[onUserAgreed, requestPermission, miLogin]", logs("MiCommplatform").subList(1, 4).toString());
		assertEquals("org.cocos2dx.plugin.SocialXiaomi 6 ", last("SocialWrapper"));
		assertEquals("MI_XIAOMI_PAYMENT_ERROR_LOGIN_FAIL", social.getValue("errormessage"));

		MiCommplatform.getInstance().setLoginAnswer(0, new MiAccountInfo(42, "s-1", null));
		social.login();
		idle();
		assertEquals("org.cocos2dx.plugin.SocialXiaomi 5 ", last("SocialWrapper"));
		assertEquals("noname s-1 42", social.getValue("nickname") + " " + social.getValue("session") + " " + social.getValue("uid"));
	}

	@Test
	public void logoutEndsTheProcessAndALoginAnswerDuringItLogsInNextTime() {
		SocialXiaomi social = load(SocialXiaomi.class);
		MiCommplatform.getInstance().setExitAnswer(0);
		social.logout();
		idle();
		social.login();
		idle();
		assertEquals("org.cocos2dx.plugin.SocialXiaomi 6 ", last("SocialWrapper"));
		MiCommplatform.getInstance().setExitAnswer(10001);
		social.logout();
		idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		social.finishLoginProcess(0, new MiAccountInfo(42, "s-1", "Hero"));
		assertEquals("org.cocos2dx.plugin.SocialXiaomi 9 ", last("SocialWrapper"));
		social.login();
		idle();
		assertEquals("org.cocos2dx.plugin.SocialXiaomi 5 ", last("SocialWrapper"));
		assertEquals("requestPermission", last("MiCommplatform"));
		social.finishLoginProcess(-116, null);
		assertEquals(3, logs("SocialWrapper").size());
	}

	@Test
	public void gameStatisticsPassRoleAndLevelOn() throws Exception {
		SocialXiaomi social = load(SocialXiaomi.class);
		JSONObject role = new JSONObject().put("RoleID", "r1").put("RoleLevel", "3").put("Price", "6");
		social.GameRegister(role);
		social.GameLogin(role);
		social.GameRoleLevelUpgrade(role);
		social.GameBeforeRecharge(role);
		social.GameAfterRecharge(role);
		social.GameLogin(new JSONObject().put("RoleID", "r1"));
		assertEquals("[Register r1 3, Login r1 3, RoleLevelUpgrade r1 3, BeforeRecharge r1 3 6, AfterRecharge r1 3 6]", logs("MiGameStatistics").toString());
	}

	@Test
	public void pushAliasWaitsForTheFirstAccount() {
		PushNotificationMi.setAlias(null);
		assertTrue(logs("MiPushClient").toString(), last("MiPushClient").startsWith("registerPush"));
		load(PushNotificationMi.class).configDeveloperInfo(info("Account", "p1"));
		assertEquals("setAlias p1 null", last("MiPushClient"));
		load(PushNotificationMi.class).configDeveloperInfo(info("Account", "p2"));
		PushNotificationMi.setAlias(null);
		assertEquals("[setAlias p1 null, setAlias p1 null]", logs("MiPushClient").subList(1, 3).toString());
	}
}
