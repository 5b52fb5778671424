/*
 * Receives a push broadcast with title and body extras and, when both are non-empty, schedules
 * PushNotifacationJobService to run 5 to 6 seconds later with the two strings copied into the
 * job's extras. Any exception is swallowed.
 */
package com.lanrevo.magicrush;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

public class PushNotifacationJobReceiver extends BroadcastReceiver {

	private int mJobId = 0;

	@SuppressLint("NewApi")
	@Override
    public void onReceive(Context context, Intent intent) {

		try{
			
			Bundle bundle = intent.getExtras();
			if( null == bundle )
				return;
			
			String title = bundle.getString("title");
			String text = bundle.getString("body");
	
	        if( text == null || 0 == text.length() )
	        	return;
	        
	        if( title == null || 0 == title.length() )
	        	return;
			
			// Job extras must be a PersistableBundle, so the two strings are copied out of the
			// intent's Bundle.
			PersistableBundle newbundle = new PersistableBundle();
			newbundle.putString("body", text);
			newbundle.putString("title", title);
			
			ComponentName comp = new ComponentName(context.getPackageName(), PushNotifacationJobService.class.getName());
		    // mJobId is used as the job ID and then incremented. The minimum latency of 5000 ms
		    // and the deadline of 6000 ms bound when the job may run.
		    JobInfo.Builder builder = new JobInfo.Builder(mJobId++, comp);
			builder.setMinimumLatency(5000);
			builder.setOverrideDeadline(6000);
			builder.setExtras(newbundle);
		    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		    scheduler.schedule(builder.build());
		    
	        // Ordered broadcasts get RESULT_OK only after scheduling has succeeded.
	        if (isOrderedBroadcast()) {
	            setResultCode(Activity.RESULT_OK);
	        }
        } catch(Throwable e) {

        }
    }
}
