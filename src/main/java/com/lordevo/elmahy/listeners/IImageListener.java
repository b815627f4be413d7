/*
 * Single callback that receives an image's path together with its Bitmap.
 */
package com.lordevo.elmahy.listeners;

import android.graphics.Bitmap;

public interface IImageListener {
    void setPath(String path,Bitmap bitmap);
}
