/*
 * Stand-in for the Cocos2d-x plugin framework's ShareWrapper (the engine is not rebuilt here): it hands a
 * plugin's result to the engine, here a log line "<plugin class> <code> <msg>" under its name.
 */
package org.cocos2dx.plugin;

import android.util.Log;

public class ShareWrapper {
    public static void onShareResult(InterfaceShare plugin, int code, String msg) {
        Log.i("ShareWrapper", plugin.getClass().getName() + " " + code + " " + msg);
    }
}
