/*
 * Stand-in for Xiaomi's game platform SDK order (the billing service is not rebuilt here).
 */
package com.xiaomi.gamecenter.sdk.entry;

import android.os.Bundle;

public class MiBuyInfo {
    private String mCpOrderId;
    private String mProductCode;
    private int mCount;
    private String mCpUserInfo;
    private Bundle mExtraInfo;

    public void setCpOrderId(String cpOrderId) {
        mCpOrderId = cpOrderId;
    }

    public void setProductCode(String productCode) {
        mProductCode = productCode;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void setCpUserInfo(String cpUserInfo) {
        mCpUserInfo = cpUserInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }

    @Override
    public String toString() {
        return "cpOrderId=" + mCpOrderId + " productCode=" + mProductCode + " count=" + mCount + " cpUserInfo=" + mCpUserInfo
                + " serverName=" + mExtraInfo.getString("serverName") + " roleId=" + mExtraInfo.getString("roleId");
    }
}
