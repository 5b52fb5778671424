/*
 * Decodes Base64 text through Android's decoder, which throws IllegalArgumentException on
 * malformed input.
 */
package org.cocos2dx.plugin.util;

/**
 * The plugins' Base64 decoder, over android.util.Base64 with its DEFAULT flags.
 */
public class Base64 {
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
