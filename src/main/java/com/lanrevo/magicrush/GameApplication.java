/*
 * Sets up app-wide services when the process starts: Branch first, then the Mi game SDK with a
 * config kept in a static field, then Mi push registration. Android runs onCreate in every process
 * of the app, so push registration is gated to run only in the main process.
 */
package com.lanrevo.magicrush;

import android.app.ActivityManager;
import android.app.Application;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppType;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.branch.referral.Branch;

import java.util.List;

public class GameApplication extends Application {
    
    /**
     * Static and written only in onCreate, so the config set there stays reachable for the life of
     * the process.
     */
    private static MiAppInfo mAppInfo;
    
    @Override  
    public void onCreate() {  
        super.onCreate();  
        
        // Branch initialization
        Branch.getAutoInstance(this);
        
        // Every field is filled in before Init receives the object.
        mAppInfo = new MiAppInfo();  
        mAppInfo.setAppId("YOUR_MI_APP_ID");  
        mAppInfo.setAppKey("YOUR_MI_APP_KEY");  
        mAppInfo.setOrientation(ScreenOrientation.vertical);  
        mAppInfo.setAppType(MiAppType.online);  
        MiCommplatform.Init(getApplicationContext(), mAppInfo);
        
        // register for push only in the main process
        if (shouldInit()) {
            MiPushClient.registerPush(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        }
    }  
    
    /**
     * Returns true only when a running process entry matches both this process id and the package
     * name, which is the main process's default name. A secondary process, named for example
     * package:push, fails the name check.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
    
}
