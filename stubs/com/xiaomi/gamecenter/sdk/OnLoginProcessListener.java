/*
 * Stand-in for Xiaomi's game platform SDK (the platform is not rebuilt here): the answer to a
 * sign-in.
 */
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo accountInfo);
}
