package net.zalvovan.uiview;

import android.content.Context;
import android.graphics.Bitmap;

import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;

class UiViewNetwork$1 implements HttpAsyncTask.HttpAsyncTaskBitmapListener {
    private final String url;
    private final Context context;
    private final UiViewNetwork.GetBitmapListener listener;

    UiViewNetwork$1(String url, Context context, UiViewNetwork.GetBitmapListener listener) {
        this.url = url;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onReceive(Result result, Bitmap bitmap) {
        // Caches under the same last-segment file name that getBitmap checks, so later requests
        // for this URL skip the network.
        if (result.isSuccess()) {
            int start = url.lastIndexOf('/');
            String fileName = url.substring(start + 1);
            UiViewNetwork.saveBitmapToFile(context, fileName, bitmap);
            listener.onGet(0, bitmap);
        } else {
            // Failure gives -1 and no bitmap.
            listener.onGet(-1, null);
        }
    }
}
