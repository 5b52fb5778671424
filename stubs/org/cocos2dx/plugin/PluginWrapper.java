/*
 * Stand-in for the Cocos2d-x plugin framework's PluginWrapper (the engine is not rebuilt here):
 * it loads plugins by class name with the activity as their Context and hands the activity's
 * lifecycle, results and pushes to every loaded plugin that has the method.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PluginWrapper {
    private static final String TAG = "PluginWrapper";
    private static final List<Object> sPlugins = new ArrayList<Object>();
    private static Context sContext;
    private static Handler sMainThreadHandler;
    private static Bundle sSavedInstanceState;
    private static GLSurfaceView sGLSurfaceView;

    /** A new activity starts a new engine, with no plugin loaded yet. */
    public static void init(Context context) {
        sContext = context;
        sMainThreadHandler = new Handler(Looper.getMainLooper());
        sPlugins.clear();
    }

    public static void setSavedInstanceState(Bundle state) {
        sSavedInstanceState = state;
    }

    public static void setGLSurfaceView(GLSurfaceView view) {
        sGLSurfaceView = view;
    }

    /** The engine's loader: creates the plugin through its (Context) constructor and keeps it. */
    public static Object initPlugin(String className) {
        try {
            Object plugin = Class.forName(className.replace('/', '.')).getConstructor(Context.class).newInstance(sContext);
            sPlugins.add(plugin);
            return plugin;
        } catch (Exception e) {
            Log.e(TAG, "can't load " + className, e);
            return null;
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        sMainThreadHandler.post(runnable);
    }

    public static void onPause() {
        callAll("onPause", new Class<?>[0]);
    }

    public static void onResume() {
        callAll("onResume", new Class<?>[0]);
    }

    public static void onStop() {
        callAll("onStop", new Class<?>[0]);
    }

    public static void onDestroy() {
        callAll("onDestroy", new Class<?>[0]);
    }

    public static void onNativeResume() {
        callAll("onNativeResume", new Class<?>[0]);
    }

    public static void onNewIntent(Intent intent) {
        callAll("onNewIntent", new Class<?>[] { Intent.class }, intent);
    }

    public static void handlePush(Intent intent) {
        callAll("handlePush", new Class<?>[] { Intent.class }, intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        callAll("onActivityResult", new Class<?>[] { int.class, int.class, Intent.class }, requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        callAll("onRequestPermissionsResult", new Class<?>[] { int.class, String[].class, int[].class }, requestCode, permissions, grantResults);
    }

    private static void callAll(String name, Class<?>[] types, Object... args) {
        for (Object plugin : new ArrayList<Object>(sPlugins)) {
            Method method;
            try {
                method = plugin.getClass().getMethod(name, types);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                method.invoke(plugin, args);
            } catch (Exception e) {
                Log.e(TAG, name + " failed in " + plugin.getClass().getName(), e);
            }
        }
    }

    public static boolean checkPermission(String permission) {
        return sContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Runtime permissions can be asked for from API 23 on. */
    public static boolean canRequestPermissions(String permission) {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static void requestUserPermissions(String permission, int requestCode) {
        ((Activity) sContext).requestPermissions(new String[] { permission }, requestCode);
    }

    public static void startActivityForResult(Intent intent, int requestCode) {
        ((Activity) sContext).startActivityForResult(intent, requestCode);
    }
}
