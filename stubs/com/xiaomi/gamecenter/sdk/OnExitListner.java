/*
 * Stand-in for Xiaomi's game platform SDK (the platform is not rebuilt here): the answer to a
 * exit flow.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
