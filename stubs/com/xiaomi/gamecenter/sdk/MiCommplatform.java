/*
 * Stand-in for Xiaomi's game platform SDK (its sign-in and billing services are not rebuilt
 * here): it keeps the app info it is initialised with and logs each call it is given. With no
 * service behind it, payment answers unpaid (-18004, cancelled), sign-in answers -102 (failed) and
 * the exit flow answers 10001 (the player confirms), each on the main thread, unless a test's own
 * call has set another answer.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    private static MiCommplatform sInstance;
    private final MiAppInfo mAppInfo;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mPayAnswer = -18004;
    private int mLoginAnswer = -102;
    private MiAccountInfo mLoginAccount;
    private int mExitAnswer = 10001;

    private MiCommplatform(MiAppInfo appInfo) {
        mAppInfo = appInfo;
    }

    public static void Init(Context context, MiAppInfo appInfo) {
        sInstance = new MiCommplatform(appInfo);
        Log.i(TAG, "Init " + appInfo);
    }

    public static MiCommplatform getInstance() {
        return sInstance;
    }

    public void onMainActivityDestory() {
        Log.i(TAG, "onMainActivityDestory");
    }

    /** For tests only: the code the next payments answer with. */
    public void setPayAnswer(int code) {
        mPayAnswer = code;
    }

    /** For tests only: the code and account the next sign-ins answer with. */
    public void setLoginAnswer(int code, MiAccountInfo account) {
        mLoginAnswer = code;
        mLoginAccount = account;
    }

    /** For tests only: the code the next exit flows answer with. */
    public void setExitAnswer(int code) {
        mExitAnswer = code;
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        Log.i(TAG, "miUniPay " + buyInfo);
        final int code = mPayAnswer;
        mMainHandler.post(new Runnable() {
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    public void onUserAgreed(Activity activity) {
        Log.i(TAG, "onUserAgreed");
    }

    public void requestPermission(Activity activity) {
        Log.i(TAG, "requestPermission");
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        Log.i(TAG, "miLogin");
        final int code = mLoginAnswer;
        final MiAccountInfo account = mLoginAccount;
        mMainHandler.post(new Runnable() {
            public void run() {
                listener.finishLoginProcess(code, account);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        Log.i(TAG, "miAppExit");
        final int code = mExitAnswer;
        mMainHandler.post(new Runnable() {
            public void run() {
                listener.onExit(code);
            }
        });
    }
}
