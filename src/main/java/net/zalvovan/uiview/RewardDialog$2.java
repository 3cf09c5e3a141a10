package net.zalvovan.uiview;

import android.graphics.Bitmap;
import android.widget.ImageView;

import net.zalvovan.Log;

/**
 * Receives the item bitmap; the spinner is hidden for both results, and the image is set only on
 * code 0.
 */
class RewardDialog$2 implements UiViewNetwork.GetBitmapListener {
    final RewardDialog dialog;
    private final ImageView item;

    RewardDialog$2(RewardDialog dialog, ImageView item) {
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public void onGet(final int checkNumber, final Bitmap bitmap) {
        // A download answers on its network thread, so the views are set on the UI thread.
        item.post(new Runnable() {
            @Override
            public void run() {
                dialog.setProgressbarDisable();
                // 0 means success; UiViewNetwork reports -1 with a null bitmap on failure.
                if (checkNumber == 0) {
                    item.setImageBitmap(bitmap);
                } else {
                    Log.e("RewardDialog", "request bitmap error");
                }
            }
        });
    }
}
