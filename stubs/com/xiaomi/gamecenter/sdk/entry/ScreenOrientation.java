/*
 * Stand-in for Xiaomi's game platform SDK screen orientation (the platform is not rebuilt here).
 */
package com.xiaomi.gamecenter.sdk.entry;

public enum ScreenOrientation {
    vertical
}
