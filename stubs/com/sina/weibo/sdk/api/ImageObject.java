/*
 * Stand-in for the Weibo SDK (the image of a message): sign-in and sharing through the Weibo app are not
 * rebuilt here.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
