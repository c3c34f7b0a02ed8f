package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Weibo SDK's image part of a share message.
 */
public class ImageObject {

    /**
     * The bitmap is dropped here, while the SDK keeps it as the message's image data.
     */
    public void setImageObject(Bitmap image) {
    }
}
