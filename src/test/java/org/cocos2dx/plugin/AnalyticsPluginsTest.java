/*
 * Tests of the analytics plugins, each loaded through PluginWrapper on a running game screen. The
 * tests cover Bugly's one-time start and user data, Elva's deferred settings and help screens,
 * Branch's session report, and the advertising ID lookup. Plugin calls are checked through the
 * lines their SDKs log by tag, read back with Game.logs and Game.last after the main looper is
 * idled.
 */
package org.cocos2dx.plugin;

import static org.cocos2dx.plugin.Game.idle;
import static org.cocos2dx.plugin.Game.info;
import static org.cocos2dx.plugin.Game.last;
import static org.cocos2dx.plugin.Game.load;
import static org.cocos2dx.plugin.Game.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Parcel;
import android.util.Base64;

import com.tencent.bugly.crashreport.CrashReport;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.network.BranchRemoteInterface;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.FutureTask;

import org.cocos2dx.lib.AdvertiseUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPluginsTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() {
		Game.start();
	}

	@Test
	public void buglyStartsOnceAndKeepsUserInformation() throws Exception {
		// Starting Bugly can replace the default uncaught-exception handler, so the previous one
		// is restored in finally.
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		try {
			AnalyticsBugly bugly = load(AnalyticsBugly.class);
			bugly.initBugly(new JSONObject().put("appID", "app1"));
			// A second init on the same instance is ignored, so the app id stays app1.
			bugly.initBugly(new JSONObject().put("appID", "app2").put("userID", "u2"));
			idle();
			assertEquals("app1", CrashReport.getAppID());
			// A newly loaded instance with the same app id does pass its userID on, giving "app1
			// u9".
			load(AnalyticsBugly.class).initBugly(new JSONObject().put("appID", "app1").put("userID", "u9"));
			idle();
			assertEquals("app1 u9", CrashReport.getAppID() + " " + CrashReport.getUserId());

			bugly.setUserInformation(new JSONObject().put("userID", "u1"));
			bugly.setUserSceneTag(7);
			bugly.setUserData(new JSONObject().put("Param1", "k").put("Param2", "v"));
			// The second setUserData has no Param2; it leaves k mapped to v and adds no entry, so
			// the size stays 1.
			bugly.setUserData(new JSONObject().put("Param1", "k2"));
			idle();
			assertEquals("u1 7 v 1", CrashReport.getUserId() + " " + CrashReport.getUserSceneTagId(app) + " " + CrashReport.getUserData(app, "k") + " " + CrashReport.getUserDatasSize(app));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	@Test
	public void elvaAppliesEarlySettingsAtInitAndOpensItsScreens() throws Exception {
		AnalyticsElva elva = load(AnalyticsElva.class);
		elva.registerDeviceToken("tok");
		elva.setSDKLanguage("en");
		elva.setName("Magic");
		// Before configDeveloperInfo nothing reaches the Elva SDK; the settings are held and
		// replayed in order right after init.
		idle();
		assertNull(last("ElvaChatServiceHelper"));
		elva.configDeveloperInfo(info("AppID", "id1", "AppKey", "key1", "domainName", "d.test"));
		elva.setName("Other");
		elva.setSDKLanguage("fr");
		idle();
		// After init, setSDKLanguage passes straight through, but setName Other logs nothing.
		assertEquals("[init key1 d.test id1, registerDeviceToken tok false, setSDKLanguage en, setName Magic, setSDKLanguage fr]", logs("ElvaChatServiceHelper").toString());

		elva.login(new JSONObject().put("userIdentifier", "u1").put("userName", "Hero").put("zoneIndex", "3"));
		elva.login(new JSONObject().put("userIdentifier", "u2").put("userName", "Hero").put("zoneIndex", "x"));
		idle();
		// A numeric zoneIndex gives setServerId and userName gives setUserName; with zoneIndex x
		// only setUserId is logged.
		assertEquals("[setUserId u1, setServerId 3, setUserName Hero, setUserId u2]", logs("ElvaChatServiceHelper").subList(5, 9).toString());

		// playerNameB64 carries the name Base64-encoded; the plugin sets the decoded name before
		// opening the FAQ.
		String name = Base64.encodeToString("Hero".getBytes(), Base64.NO_WRAP);
		elva.showAds(info("FAQ", "1", "level", "7", "server", "3", "viplevel", "2", "resVersion", "1.0", "playerNameB64", name), 0);
		// The tags come from viplevel, server, resVersion and level, with level 7 falling in the
		// lv6-10 band.
		assertTrue(last("ElvaChatServiceHelper"), last("ElvaChatServiceHelper").matches("showFAQList .*hs-tags=\\[vip2, s3, v1.0, lv6-10\\].*"));
		assertEquals("setUserName Hero", logs("ElvaChatServiceHelper").get(9));
		String[][] chats = { { "Conversation", "1" }, { "HideConversation", "0" }, { "Elva", "1" } };
		for (String[] chat : chats) {
			elva.showAds(info(chat[0], "1", "level", "7", "server", "3", "playerName", "Hero"), 0);
			// Conversation, HideConversation and Elva all open the same chat screen; the flag
			// after the server is expected to be 1, 0 and 1.
			assertTrue(last("ElvaChatServiceHelper").startsWith("showElvaChatServiceFrom2dx Elva Hero null tok 3 " + chat[1] + " "));
		}
		int opened = logs("ElvaChatServiceHelper").size();
		// With only FAQ and server given, no screen opens and nothing is logged.
		elva.showAds(info("FAQ", "1", "server", "3"), 0);
		assertEquals(opened, logs("ElvaChatServiceHelper").size());
	}

	/** Branch's server: it answers the install with referring params, or can't be reached. */
	static BranchRemoteInterface branchServer(final boolean reachable) {
		// GET always fails; POST fails when the server is unreachable, and otherwise returns a
		// link and data whose foo is bar.
		return new BranchRemoteInterface() {
			public BranchResponse doRestfulGet(String url) throws BranchRemoteException {
				throw new BranchRemoteException(BranchError.ERR_BRANCH_NO_CONNECTIVITY);
			}

			public BranchResponse doRestfulPost(String url, JSONObject payload) throws BranchRemoteException {
				if (!reachable) {
					throw new BranchRemoteException(BranchError.ERR_BRANCH_NO_CONNECTIVITY);
				}
				return new BranchResponse("{\"link\":\"x\",\"data\":\"{\\\"foo\\\":\\\"bar\\\"}\"}", 200);
			}
		};
	}

	/** Branch is a process-wide singleton: a sandbox of its own (instrumenting its package) starts it fresh, as at app start. */
	@Test
	@Config(instrumentedPackages = "io.branch.referral")
	public void branchSessionReportsThreeWithTheReferringParams() throws Exception {
		BranchSDK branch = load(BranchSDK.class);
		// The unreachable round runs first and must leave foo empty; the reachable round must then
		// give bar.
		for (String answer : new String[] { "err", "UserWrapper" }) {
			Branch.getInstance().setBranchRemoteInterface(branchServer(answer.equals("UserWrapper")));
			branch.configDeveloperInfo(info());
			// Branch answers off the test thread, so this polls in 100 ms clock steps until the
			// expected tag is logged.
			Game.idleUntil(() -> last(answer) != null, Duration.ofMillis(100));
			assertEquals(answer.equals("err") ? "" : "bar", branch.getValue("foo"));
		}
		// Only the reachable session reports to UserWrapper, with the plugin's class name, 3 and
		// an empty last part.
		assertEquals("[org.cocos2dx.plugin.BranchSDK 3 ]", logs("UserWrapper").toString());
	}

	static String advertisingId() throws Exception {
		// Runs the lookup off the test thread and idles the main looper without moving its clock
		// until the lookup is done, so anything the lookup posts to the main thread can run.
		FutureTask<String> lookup = new FutureTask<String>(() -> AdvertiseUtils.getAdvertiseInfo(RuntimeEnvironment.getApplication()));
		new Thread(lookup).start();
		Game.idleUntil(lookup::isDone, Duration.ZERO);
		return lookup.get();
	}

	@Test
	public void advertisingIdComesFromPlayServicesOrIsEmpty() throws Exception {
		// With no Google packages installed, the lookup gives an empty string.
		assertEquals("", advertisingId());

		// Fake Play Store and Play Services packages are signed with bytes read from a certificate
		// held by the library, and given a fixed versionCode, so that the lookup goes on to bind
		// the service.
		Object certificate = ((Object[]) Game.field(Class.forName("com.google.android.gms.common.zzh"), null, "zzx"))[0];
		Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
		bytes.setAccessible(true);
		for (String name : new String[] { "com.android.vending", "com.google.android.gms" }) {
			PackageInfo google = new PackageInfo();
			google.packageName = name;
			google.versionCode = 12451000;
			google.signatures = new Signature[] { new Signature((byte[]) bytes.invoke(certificate)) };
			shadowOf(app.getPackageManager()).installPackage(google);
		}
		// Answers every call after writing no exception: code 1 gets the ID string, and any other
		// code gets the int 0.
		Binder service = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
				reply.writeNoException();
				if (code == 1) {
					reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
				} else {
					reply.writeInt(0);
				}
				return true;
			}
		};
		// Routes the Play Services ID service intent to this Binder when the lookup binds it.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
				new ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
		assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", advertisingId());
	}
}
