/*
 * Robolectric tests of the game's main activity. Each test builds a fresh, fully set-up
 * AppActivity and checks the SDK calls at startup, the screen layout and its timed changes, the
 * forwarding of lifecycle events to plugins, the back key and quit prompt, and the native text
 * box. Probe is loaded through PluginWrapper the same way a real plugin is, and it records its
 * callbacks in a static list. SDK calls are checked through the log lines that Game.last reads by
 * tag.
 */
package com.lanrevo.magicrush;

import static android.os.Looper.getMainLooper;
import static org.cocos2dx.plugin.Game.field;
import static org.cocos2dx.plugin.Game.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	/**
	 * The system UI visibility the activity sets when it hides the bars; the tests compare the
	 * value as a whole.
	 */
	static final int HIDDEN_BARS = 0x1706;

	/** A plugin of the test's own, loaded as the engine loads plugins, that records what reaches it. */
	public static class Probe {
		/**
		 * Static so tests can read it after PluginWrapper creates the instance; each new Probe
		 * clears it, so only calls since the latest load are seen.
		 */
		static final List<String> calls = new ArrayList<String>();

		public Probe(Context context) {
			calls.clear();
		}

		public void onPause() {
			calls.add("onPause");
		}

		public void onResume() {
			calls.add("onResume");
		}

		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			calls.add("onActivityResult " + requestCode + " " + resultCode);
		}
	}

	ActivityController<AppActivity> controller;
	AppActivity activity;

	@Before
	public void start() {
		// setup runs create, start and resume, so every test starts with the game screen showing.
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void appStartInitsXiaomiAndRegistersPushOnlyInTheMainProcess() {
		assertEquals("Init appId=YOUR_MI_APP_ID appKey=YOUR_MI_APP_KEY orientation=vertical appType=online", last("MiCommplatform"));
		assertEquals("registerPush YOUR_MI_APP_ID YOUR_MI_APP_KEY", last("MiPushClient"));

		// With only the ':pushservice' process listed, running Application.onCreate again must
		// still init the Xiaomi SDK but skip push registration.
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(activity.getPackageName() + ":pushservice", 0, null);
		shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(other));
		// Clearing the log lets last() see only what the second onCreate writes.
		ShadowLog.clear();
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("Init appId=YOUR_MI_APP_ID appKey=YOUR_MI_APP_KEY orientation=vertical appType=online", last("MiCommplatform"));
		assertEquals(null, last("MiPushClient"));
	}

	@Test
	public void gameScreenShowsTheGlViewUnderAFadingLoadingImageWithTheBarsHidden() throws Exception {
		ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		Cocos2dxGLSurfaceView glView = (Cocos2dxGLSurfaceView) frame.getChildAt(0);
		assertEquals(glView, field(PluginWrapper.class, null, "sGLSurfaceView"));
		// Reads the EGL config chooser's sizes by reflection; the test expects red 5, green 6,
		// blue 5, no alpha, depth 16 and stencil 8.
		Object chooser = field(GLSurfaceView.class, glView, "mEGLConfigChooser");
		String sizes = "";
		for (String size : new String[] { "mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize" }) {
			sizes += field(chooser.getClass(), chooser, size) + " ";
		}
		assertEquals("5 6 5 0 16 8 ", sizes);
		assertEquals(0, field(Cocos2dxGLSurfaceView.class, glView, "mOrientation"));
		// Two children: the GL view with the loading image above it.
		assertEquals(2, frame.getChildCount());
		assertEquals(HIDDEN_BARS, activity.getWindow().getDecorView().getSystemUiVisibility());

		// The loading image is still there at 1900 ms and gone by 2300 ms, so it is removed
		// somewhere in between.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(2, frame.getChildCount());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(1, frame.getChildCount());

		// After the flags are cleared, a pause and resume must hide the bars again exactly 2000 ms
		// after the resume, not 1 ms sooner.
		activity.getWindow().getDecorView().setSystemUiVisibility(0);
		controller.pause().resume();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(HIDDEN_BARS, activity.getWindow().getDecorView().getSystemUiVisibility());
	}

	@Test
	public void lifecycleAndResultsReachLoadedPlugins() {
		// Loading Probe after setup means only the pause, resume and result that follow are
		// recorded.
		PluginWrapper.initPlugin(Probe.class.getName());
		controller.pause().resume();
		activity.onActivityResult(7, 1, null);
		assertEquals("[onPause, onResume, onActivityResult 7 1]", Probe.calls.toString());
	}

	@Test
	public void backKeyDownGoesToTheEngineWhichOpensTheQuitPrompt() {
		// Back key up is not consumed and opens nothing; only key down is consumed, and the prompt
		// appears once the main looper runs.
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		shadowOf(getMainLooper()).idle();
		assertEquals(null, ShadowDialog.getLatestDialog());

		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void quitPromptNoResumesTheGameAndYesEndsTheProcess() {
		PluginWrapper.initPlugin(Probe.class.getName());
		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The positive button is the No answer: after it, Probe must have seen a pause and then a
		// resume.
		assertEquals("Quit the game?", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("[onPause, onResume]", Probe.calls.toString());

		activity.onBackPressed();
		// The test can't observe System.exit directly, so a SecurityManager that allows everything
		// else throws on exit with the status in its message; the previous manager is restored in
		// finally.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(getMainLooper()).idle();
			// Reached only when clicking Yes attempted no exit.
			throw new AssertionError("yes did not end the process");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
	}

	@Test
	public void nativeEditBoxShowsTitleTextAndMaxLength() {
		// As the test reads it, the last argument sets the input's maximum length; the three zeros
		// are not checked.
		activity.showNativeEditorBox("Name", "Hero", 0, 0, 0, 8);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Name", shadowOf(dialog).getTitle().toString());
		assertTrue(dialog.isShowing());
		// The dialog's content view holds the EditText as its first child, and the LengthFilter is
		// its first filter.
		EditText input = (EditText) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Hero", input.getText().toString());
		assertEquals(8, ((InputFilter.LengthFilter) input.getFilters()[0]).getMax());
	}
}
