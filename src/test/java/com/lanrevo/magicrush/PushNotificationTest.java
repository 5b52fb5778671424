/*
 * Tests of the two push paths. In the alarm path, PushNotifacationAlarmReceiver starts the
 * IntentService PushNotifacationAlarmService under a wake lock. In the job path,
 * PushNotifacationJobReceiver schedules a job with JobScheduler, and PushNotifacationJobService
 * posts after a delay. Each test starts with the app's process listed as cached, so posting is
 * allowed. The tests check the single notification with id 1024 for its title, its bodies joined
 * by newlines and its count, and check that the wake lock is released.
 */
package com.lanrevo.magicrush;

import static android.os.Looper.getMainLooper;
import static org.cocos2dx.plugin.Game.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
	Application app = RuntimeEnvironment.getApplication();
	NotificationManager notifications = app.getSystemService(NotificationManager.class);

	@Before
	public void putTheAppInTheBackground() {
		setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
	}

	void setImportance(int importance) {
		// Robolectric's ActivityManager then reports only this one process, so its importance
		// decides whether the push counts as arriving in the foreground.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null);
		info.importance = importance;
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
	}

	Intent broadcast(Class<?> receiver, String title, String body) {
		app.sendBroadcast(new Intent(app, receiver).putExtra("title", title).putExtra("body", body));
		// Idling delivers the broadcast; the intent the receiver started is then taken from
		// Robolectric's list, or null when none was started.
		shadowOf(getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	void startAndHandle(ServiceController<PushNotifacationAlarmService> service, Intent intent) throws Exception {
		// startCommand queues the intent on the IntentService worker; idling that worker's private
		// looper runs onHandleIntent before the test goes on.
		service.withIntent(intent).startCommand(0, 1);
		shadowOf((Looper) field(android.app.IntentService.class, service.get(), "mServiceLooper")).idle();
	}

	static void assertPosted(Notification n, String title, String text, int number) {
		assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(number, n.number);
	}

	@Test
	public void alarmPushPostsOneNotificationCountingBodiesUntilTheNextStart() throws Exception {
		Intent first = broadcast(PushNotifacationAlarmReceiver.class, "Energy", "Full");
		assertEquals(PushNotifacationAlarmService.class.getName(), first.getComponent().getClassName());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		ServiceController<PushNotifacationAlarmService> service = Robolectric.buildService(PushNotifacationAlarmService.class).create();
		startAndHandle(service, first);
		assertPosted(shadowOf(notifications).getNotification(1024), "Energy", "Full", 1);
		// The lock taken by the receiver must be released once the intent has been handled.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Handled without a new start, the body is appended after a newline and the count goes to
		// 2; the start further down resets both.
		service.get().onHandleIntent(broadcast(PushNotifacationAlarmReceiver.class, "Raid", "Open"));
		assertPosted(shadowOf(notifications).getNotification(1024), "Raid", "Full\nOpen", 2);
		assertEquals(1, shadowOf(notifications).size());

		startAndHandle(service, broadcast(PushNotifacationAlarmReceiver.class, "Gift", "Ready"));
		assertPosted(shadowOf(notifications).getNotification(1024), "Gift", "Ready", 1);
		// After destroy, the worker thread must end, which a 5 s join checks.
		Thread worker = ((Looper) field(android.app.IntentService.class, service.get(), "mServiceLooper")).getThread();
		service.destroy();
		worker.join(5000);
		assertFalse(worker.isAlive());
	}

	@Test
	public void alarmPushPostsNothingInTheForegroundOrWhenBlankAndAlwaysReleasesTheLock() throws Exception {
		PushNotifacationAlarmService service = Robolectric.buildService(PushNotifacationAlarmService.class).create().get();
		// Empty or whitespace-only titles and bodies: each must post nothing yet still release the
		// lock.
		String[][] blanks = { { "", "b" }, { "t", "" }, { " \n", "b" }, { "t", "  " } };
		for (String[] blank : blanks) {
			service.onHandleIntent(broadcast(PushNotifacationAlarmReceiver.class, blank[0], blank[1]));
			assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		}
		// In the foreground nothing is posted either, and the lock is still released.
		setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		service.onHandleIntent(broadcast(PushNotifacationAlarmReceiver.class, "t", "b"));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void jobPushSchedulesAJobThatPostsTheLatestBodyASecondAfterItStarts() throws Exception {
		JobScheduler scheduler = app.getSystemService(JobScheduler.class);
		// An empty title or a null body must schedule no job.
		broadcast(PushNotifacationJobReceiver.class, "", "b");
		broadcast(PushNotifacationJobReceiver.class, "t", null);
		assertTrue(scheduler.getAllPendingJobs().isEmpty());

		broadcast(PushNotifacationJobReceiver.class, "Energy", "Full");
		JobInfo job = scheduler.getAllPendingJobs().get(0);
		assertEquals(PushNotifacationJobService.class.getName(), job.getService().getClassName());
		// The job may run 5 s after scheduling at the earliest, with a 6 s deadline.
		assertEquals(5000, job.getMinLatencyMillis());
		assertEquals(6000, job.getMaxExecutionDelayMillis());
		PushNotifacationJobService service = Robolectric.buildService(PushNotifacationJobService.class).create().get();
		// onStartJob returns true to keep the job open while the post waits 1 s on the main
		// looper: 999 ms is not enough, 1000 ms is.
		assertTrue(service.onStartJob(parameters(job.getExtras())));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(999));
		assertNull(shadowOf(notifications).getNotification(1024));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
		Notification posted = shadowOf(notifications).getNotification(1024);
		assertPosted(posted, "Energy", "Full", 1);
		assertEquals("fcm_default_channel", posted.getChannelId());
		// The service reports the job finished once it has posted.
		assertTrue(shadowOf(service).getIsJobFinished());

		// A second run with a new body on the same service raises the count to 2 but shows only
		// the latest body.
		PersistableBundle second = new PersistableBundle(job.getExtras());
		second.putString("body", "Open");
		service.onStartJob(parameters(second));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertPosted(shadowOf(notifications).getNotification(1024), "Energy", "Open", 2);
		// A fresh service given a blank body must still finish its job.
		service = Robolectric.buildService(PushNotifacationJobService.class).create().get();
		second.putString("body", " ");
		service.onStartJob(parameters(second));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(shadowOf(service).getIsJobFinished());
	}

	/** The system's JobParameters for a job with these extras; its constructor is hidden. */
	static JobParameters parameters(PersistableBundle extras) throws Exception {
		// Keeps the last declared constructor taking more than one argument, because JobParameters
		// has no public one.
		Constructor<?> constructor = null;
		for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
			constructor = c.getParameterCount() > 1 ? c : constructor;
		}
		constructor.setAccessible(true);
		Class<?>[] types = constructor.getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			// Fills each parameter by type: the extras bundle, 0 for ints, false for booleans and
			// null for anything else.
			args[i] = types[i] == PersistableBundle.class ? extras : types[i] == int.class ? 0 : types[i] == boolean.class ? false : null;
		}
		return (JobParameters) constructor.newInstance(args);
	}
}
