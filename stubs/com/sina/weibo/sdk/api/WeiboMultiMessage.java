/*
 * Stand-in for the Weibo SDK (a message with text and image): sign-in and sharing through the Weibo app are not
 * rebuilt here.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
    public TextObject textObject;
}
