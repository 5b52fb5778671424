/*
 * Entry point of the alarm push path: the broadcast's extras are copied into an explicit intent
 * for the push service, which is then started wakefully so the device stays awake from the
 * broadcast until the service runs.
 */
package com.lanrevo.magicrush;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Starts PushNotifacationAlarmService with the push's title and body under a wake lock, which the
 * service releases through completeWakefulIntent once it has handled the intent.
 */
public class PushNotifacationAlarmReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, PushNotifacationAlarmService.class);
		// putExtras copies every extra, so anything sent besides title and body reaches the
		// service as well.
		service.putExtras(intent);
		startWakefulService(context, service);
	}
}
