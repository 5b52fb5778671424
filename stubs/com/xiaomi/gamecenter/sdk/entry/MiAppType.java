/*
 * Stand-in for Xiaomi's game platform SDK app type (the platform is not rebuilt here).
 */
package com.xiaomi.gamecenter.sdk.entry;

public enum MiAppType {
    online
}
