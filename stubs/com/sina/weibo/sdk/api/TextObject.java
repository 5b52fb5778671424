/*
 * Stand-in for the Weibo SDK (the text of a message): sign-in and sharing through the Weibo app are not
 * rebuilt here.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
