/*
 * Posts a status-bar notification for a push that PushNotifacationJobReceiver scheduled as a job.
 * onStartJob returns true at once and does the work one second later on a Handler. It drops the
 * push when the app is in the foreground or the title or body is missing or blank; otherwise it
 * builds a launcher intent and posts notification 1024. The static counter and text are shared by
 * all instances, and the text holds only the latest body. The finally block calls jobFinished, so
 * every path closes the job.
 */
package com.lanrevo.magicrush;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanrevo.magicrush.mi.R;

import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class PushNotifacationJobService extends JobService {
	private static final String TAG = "MyJobService";
	
	/**
	 * Notifications posted since the last reset, shown as the notification number;
	 * resetNotifacation clears it.
	 */
	private static int notificationId = 0;
	private static String notifacationText = "";
	
    /**
     * Returns true only when a running process named packName has foreground importance; a missing
     * ActivityManager or process list gives false.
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
    
	private void resetNotifacation(){
		notificationId = 0;
		notifacationText = "";
	}
    
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Log.d(TAG, "onStartCommand");
    	
			// Clears the shared count and text when the service is started through startService.
			resetNotifacation();
	        return super.onStartCommand(intent, flags, startId);
	}
    
    @Override
    public boolean onStartJob(final JobParameters params) {
    	
        // The Handler uses the looper of the thread calling onStartJob. Because the work runs 1000
        // ms later, the method returns true, telling the scheduler the job keeps running until
        // jobFinished is called.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable(){
        	public void run(){
        		try{
			     	Context context = PushNotifacationJobService.this.getApplicationContext();
			    	
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					if( null == notificationManager )
						return;
					
			        // The title and body come from the PersistableBundle that
			        // PushNotifacationJobReceiver built.
			        PersistableBundle bundle = params.getExtras();
					if( null == bundle )
						return;
									
					String packageName = context.getPackageName();
					boolean onForeground = isAppOnForeground(packageName);
					String title = bundle.getString("title");
					String text = bundle.getString("body");
					
					if(  true == onForeground )
						return;
					
			        if( text == null || 0 == text.length() )
			        	return;
			        
			        if( title == null || 0 == title.length() )
			        	return;
													
			        // Whitespace-only titles or bodies are dropped; for example, a body of three
			        // spaces passes the length check above but is empty here.
			        String cutTitle = title.replaceAll( "\\s+", "" );
					String cutText = text.replaceAll( "\\s+", "" );
					if( cutTitle == null || 0 == cutTitle.length() )
						return;
					
					if( cutText == null || 0 == cutText.length() )
						return;
					
					// Builds an explicit launcher intent with showNotifacation set to true.
					// FLAG_UPDATE_CURRENT with request code 0 refreshes the extras of the existing
					// PendingIntent.
					Intent appIntent=new Intent(Intent.ACTION_MAIN); 
					appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
					String className = launchIntent.getComponent().getClassName();
					ComponentName cn = new ComponentName(getPackageName(), className);
					appIntent.setComponent(cn);
					appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			        appIntent.putExtra("showNotifacation", true);
					PendingIntent pIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
					// Unlike the alarm service, the text is replaced rather than appended, so
					// after pushes A and B the notification reads B with number 2, unless a reset
					// came between them.
					++notificationId;
					notifacationText = text;
					
					Notification notification = null;
					
					// From Android O, the platform builder is given the channel ID
					// fcm_default_channel. Older versions use NotificationCompat, and no channel
					// is set there.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						
						notification = new Notification.Builder(PushNotifacationJobService.this, "fcm_default_channel")
						.setContentIntent(pIntent)
						.setAutoCancel(true)
		                .setContentTitle(title)
						.setTicker(title)
						.setSmallIcon(R.drawable.icon)
						.setGroup("_NOTIFACATIONS_")
						.setNumber(notificationId)
						.setStyle(new Notification.BigTextStyle().bigText( notifacationText ))
						.setVisibility(Notification.VISIBILITY_PRIVATE)
						.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
						.setContentText(notifacationText).build();
						
					} else {
						
						NotificationCompat.Builder builder = new NotificationCompat.Builder(PushNotifacationJobService.this);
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

						notification = builder.build();
					}
			        // The fixed ID 1024 replaces any notification already posted under it.
			        notificationManager.notify(1024, notification); // ID of notification
		        }catch(Throwable e){
		        	
		        }finally{
		        	// Also after the early returns above, so the job never stays open.
		        	jobFinished(params, false);
		        }
			}
		}, 1000);
        
        Log.d(TAG, "onStartJob ");
        return true;
    }
    
    
    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "onStopJob ");
        // Returning false asks the scheduler not to reschedule a job that is stopped before
        // jobFinished.
        return false;
    }
}
