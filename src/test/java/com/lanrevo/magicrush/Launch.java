/*
 * A smoke run rather than an assertion test. It starts AppActivity through the package's own
 * launch intent, loads each plugin class by name through PluginWrapper, and prints the application
 * class, the launcher's lifecycle stage, which plugins loaded, and the screen's views and system
 * UI flags before and after the startup delay. It has no assertions, so only a thrown exception
 * fails it.
 */
package com.lanrevo.magicrush;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;

import java.time.Duration;

import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: runs the app from its manifest, loads the plugins as the engine does, and prints what it saw. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/**
	 * Full class names, in the form the engine passes them; initPlugin returns null for a class
	 * that fails to load.
	 */
	static final String[] PLUGINS = {
		"org.cocos2dx.plugin.IABXiaomi", "org.cocos2dx.plugin.SocialXiaomi", "org.cocos2dx.plugin.PushNotificationMi",
		"org.cocos2dx.plugin.ShareWechat", "org.cocos2dx.plugin.ShareWeibo", "org.cocos2dx.plugin.PhotoAndroid",
		"org.cocos2dx.plugin.AnalyticsBugly", "org.cocos2dx.plugin.AnalyticsElva", "org.cocos2dx.plugin.BranchSDK",
	};

	@Test
	public void start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		System.out.println("launcher: " + launch.getComponent().getClassName() + ", "
				+ ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
		for (String plugin : PLUGINS) {
			System.out.println("plugin " + plugin + ": " + (PluginWrapper.initPlugin(plugin) != null ? "loaded" : "failed"));
		}
		printFrame("at start", activity);
		// 2300 ms is past the point where AppActivityTest sees the loading image removed, so the
		// second print shows the frame after startup.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2300));
		printFrame("after 2300 ms", activity);
	}

	private static void printFrame(String when, AppActivity activity) {
		// The first child of the content view is the frame that holds the GL view and the loading
		// image.
		ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		StringBuilder views = new StringBuilder();
		for (int i = 0; i < frame.getChildCount(); i++) {
			views.append(' ').append(frame.getChildAt(i).getClass().getSimpleName());
		}
		View decor = activity.getWindow().getDecorView();
		System.out.println(when + ": frame [" + views + " ], system UI flags 0x" + Integer.toHexString(decor.getSystemUiVisibility()));
	}
}
