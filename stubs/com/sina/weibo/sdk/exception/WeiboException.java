/*
 * Stand-in for the Weibo SDK (its error): sign-in and sharing through the Weibo app are not
 * rebuilt here.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
