/*
 * Helpers the plugin tests share. They bring up the game screen, load plugins through
 * PluginWrapper, drive the main looper, build the key-value tables plugins take, and read back log
 * lines and private fields. Log reads see, oldest first, everything ShadowLog has captured for a
 * tag in the current test.
 */
package org.cocos2dx.plugin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.lanrevo.magicrush.AppActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Test helper: the game screen running, plugins loaded as the engine loads them, and what was logged. */
public class Game {
	public static AppActivity start() {
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	public static <T> T load(Class<T> plugin) {
		// cast throws ClassCastException on a wrong type, but passes on the null from a failed
		// load.
		return plugin.cast(PluginWrapper.initPlugin(plugin.getName()));
	}

	public static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/** Runs the main looper, its clock stepping on by step each time, until done or about 10 s have passed. */
	public static void idleUntil(BooleanSupplier done, Duration step) throws InterruptedException {
		// At most 200 rounds of 50 ms sleep limit the wait to about 10 s; the clock moves by step
		// each round, so Duration.ZERO lets other threads work without advancing time.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idleFor(step);
			Thread.sleep(50);
		}
	}

	public static Hashtable<String, String> info(String... keysAndValues) {
		Hashtable<String, String> info = new Hashtable<String, String>();
		// Pairs each key with the value after it; an odd count throws
		// ArrayIndexOutOfBoundsException, and Hashtable rejects null.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			info.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return info;
	}

	public static List<String> logs(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** A field the code under test keeps to itself (owner null for a static one). */
	public static Object field(Class<?> type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	public static String last(String tag) {
		List<String> lines = logs(tag);
		// null when nothing was logged under the tag.
		return lines.isEmpty() ? null : lines.get(lines.size() - 1);
	}
}
