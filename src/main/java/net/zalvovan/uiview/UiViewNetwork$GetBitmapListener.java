package net.zalvovan.uiview;

import android.graphics.Bitmap;

/**
 * Callback for bitmap loads: resultCode 0 carries the bitmap, -1 carries null.
 */
public abstract interface UiViewNetwork$GetBitmapListener {
    public abstract void onGet(int resultCode, Bitmap bitmap);
}
