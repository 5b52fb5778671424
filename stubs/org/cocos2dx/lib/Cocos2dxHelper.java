/*
 * Stand-in for the Cocos2d-x engine's helper (the engine is not rebuilt here). The back key goes
 * to the game, whose answer is to open the running activity's quit prompt on the main thread.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {
    public static void dispatchBackKeyEvent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
    }
}
