/*
 * Turns an incoming push intent into a status-bar notification when the app is not in the
 * foreground. onHandleIntent first hands the intent to PluginWrapper, then checks that the title
 * and body exist and are not blank, builds a launcher intent, and posts notification 1024, whose
 * text collects the bodies seen since the last reset. The counter and the text are static, so all
 * instances share them, and onStartCommand clears them. Every path through onHandleIntent calls
 * PushNotifacationAlarmReceiver.completeWakefulIntent exactly once.
 */
package com.lanrevo.magicrush;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.lanrevo.magicrush.mi.R;

import java.util.Iterator;
import java.util.List;

import org.cocos2dx.plugin.PluginWrapper;

public class PushNotifacationAlarmService extends IntentService {
	
	/**
	 * Count of notifications posted since the last reset, shown as the notification number.
	 */
	private static int notificationId = 0;
	/**
	 * Bodies posted since the last reset, joined with newlines.
	 */
	private static String notifacationText = "";
	
	public PushNotifacationAlarmService() {
		super("PushNotifacationAlarmService");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
			// Runs on the main thread for each start, before super queues the intent for
			// onHandleIntent, so the shared count and text are cleared on every start.
			resetNotifacation();
	        return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void resetNotifacation(){
		notificationId = 0;
		notifacationText = "";
	}
	
	/**
	 * Returns true when a running process whose name equals packName has foreground importance. A
	 * missing ActivityManager or a missing process list gives false.
	 */
	public boolean isAppOnForeground(String packName) {
		boolean isOnForeGround = false;
	    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    if (am != null) {
	        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
	        if (processes != null ) {
            	Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
	        	while (iterator.hasNext()) {
	        		ActivityManager.RunningAppProcessInfo next = iterator.next();
	        		if (  next.processName.equals(packName) && next.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) {
	        			isOnForeGround = true;
	        			break;
	        		}
	        	}
	        }
	    }

	    return isOnForeGround;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		try{
			
			Context context = getApplicationContext();
			if( null == context ){
				PushNotifacationAlarmReceiver.completeWakefulIntent(intent);
				return;
			}
			
			if( null == intent ){
				PushNotifacationAlarmReceiver.completeWakefulIntent(intent);
				return;
			}
			
			// The plugin sees every non-null intent before the foreground and content checks can
			// drop it.
			PluginWrapper.handlePush(intent);
			
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if( null == notificationManager ){
				PushNotifacationAlarmReceiver.completeWakefulIntent(intent);
				return;
			}
	
			
			Bundle bundle = intent.getExtras();
			if( null == bundle ){
				PushNotifacationAlarmReceiver.completeWakefulIntent(intent);
				return;
			}
			 
			String packageName = context.getPackageName();
			boolean onForeground = isAppOnForeground(packageName);
			String title = bundle.getString("title");
			String text = bundle.getString("body");
			
			// No notification is posted while the game is in front.
			if(  true == onForeground ){
				PushNotifacationAlarmReceiver.completeWakefulIntent(intent);
				return;
			}
			
	        if( text == null || 0 == text.length() ){
				PushNotifacationAlarmReceiver.completeWakefulIntent(intent);
	        	return;
	        }
	        
	        if( title == null || 0 == title.length() ){
				PushNotifacationAlarmReceiver.completeWakefulIntent(intent);
	        	return;
	        }
	
	        // Removing all whitespace rejects titles or bodies made only of spaces, tabs or
	        // newlines; for example, a title of two spaces passes the length check above but is
	        // empty here.
	        String cutTitle = title.replaceAll( "\\s+", "" );
			String cutText = text.replaceAll( "\\s+", "" );
			if( cutTitle == null || 0 == cutTitle.length() ){
				PushNotifacationAlarmReceiver.completeWakefulIntent(intent);
				return;
			}
			
			if( cutText == null || 0 == cutText.length() ){
				PushNotifacationAlarmReceiver.completeWakefulIntent(intent);
				return;
			}
			
			// Targets the package's launcher activity explicitly and marks the launch with
			// showNotifacation set to true. With request code 0 and FLAG_UPDATE_CURRENT, each post
			// updates the extras of the same PendingIntent.
			Intent appIntent=new Intent(Intent.ACTION_MAIN); 
			appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			String className = launchIntent.getComponent().getClassName();
			ComponentName cn = new ComponentName(getPackageName(), className);
			appIntent.setComponent(cn);
			appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	        appIntent.putExtra("showNotifacation", true);
			PendingIntent pIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
	        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
	        
	        
			// Example: when the shared text holds A, a body of B makes it A, then a newline, then
			// B, and the count rises by one.
			++notificationId;
			if( notifacationText.length() > 0 ){
				notifacationText += "\n";
				notifacationText += text;
			}else{
				notifacationText = text;  
			}
			
	        builder.setContentIntent(pIntent)
	                .setAutoCancel(true)
	                .setContentTitle(title)
	                .setTicker(title)
	                .setSmallIcon(R.drawable.icon)
	                .setGroup("_NOTIFACATIONS_")
	                .setNumber(notificationId)
	                .setStyle(new NotificationCompat.BigTextStyle().bigText( notifacationText ))
	                .setVisibility(Notification.VISIBILITY_PRIVATE)
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
	                .setContentText(notifacationText);
	
	        // The fixed ID 1024 makes each post replace the previous notification, which is why
	        // the text is accumulated instead.
	        notificationManager.notify(1024, builder.build()); // ID of notification
		} catch(Throwable e) {

		}
		
        // Release the wake lock provided by the WakefulBroadcastReceiver.
		PushNotifacationAlarmReceiver.completeWakefulIntent(intent);
	}
}
