/*
 * Stand-in for the Weibo SDK (a share request): sign-in and sharing through the Weibo app are not
 * rebuilt here.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
