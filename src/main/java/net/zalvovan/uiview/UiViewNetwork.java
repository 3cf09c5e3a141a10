/*
 * Builds GET requests on HttpAsyncTask for the reward and game-info endpoints. It also loads
 * reward item images through a file cache in the app's files directory. getBitmap looks for a
 * cached file named after the URL's last path segment. On a miss or an undecodable file,
 * requestBitmap downloads the image, and CachingBitmapListener stores it and then answers the
 * caller.
 */
package net.zalvovan.uiview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;

public class UiViewNetwork {
  private static final String TAG = UiViewNetwork.class.getName();

  /**
   * resultCode is 0 when a bitmap is supplied and -1, with a null bitmap, when the download fails.
   */
  public interface GetBitmapListener {
    void onGet(int resultCode, Bitmap bitmap);
  }

  public static void requestRewardApply(String url, Map postParams, HttpAsyncTask.HttpAsyncTaskListener listener) {
    Log.d(TAG, "requestRewardApply");
    // postParams go to the task constructor, while execute receives an empty map.
    new HttpAsyncTask(url, "GET", postParams).execute(new HashMap<String, String>(), listener);
  }

  public static void requestGameInfo(String urlPrefix, String gameCode, HttpAsyncTask.HttpAsyncTaskListener listener) {
    StringBuffer url = new StringBuffer();
    url.append(urlPrefix).append("/extend?gameCode=").append(gameCode);
    Map getParams = new HashMap();
    HttpAsyncTask task = new HttpAsyncTask(url.toString(), "GET");
    Log.d(TAG, "requestGameInfo");
    task.execute(getParams, listener);
  }

  public static void requestRewardItemWebView(String urlPrefix, String gameCode, List<String> rewardCodeList, HttpAsyncTask.HttpAsyncTaskListener listener) {
    StringBuffer url = new StringBuffer();
    url.append(urlPrefix);
    url.append("/reward/item/webview?gameCode=");
    url.append(gameCode);
    url.append("&rewardCode=");

    // Joins codes with commas, so ["A", "B"] gives "rewardCode=A,B". An empty list leaves
    // "rewardCode=" with no value.
    for (int i = 0; i < rewardCodeList.size(); i++) {
      if (i != 0) {
        url.append(",");
      }
      url.append(rewardCodeList.get(i));
    }

    Map getParams = new HashMap();
    HttpAsyncTask task = new HttpAsyncTask(url.toString(), "GET");
    Log.d(TAG, "requestRewardItemWebView");
    task.execute(getParams, listener);
  }

  /**
   * Writes JPEG at quality 100, replacing any file of the same name. Exceptions are printed and
   * not passed on, so callers cannot tell whether caching worked.
   */
  static void saveBitmapToFile(Context context, String fileName, Bitmap bitmap) {
    try {
      File file = new File(context.getFilesDir(), fileName);
      OutputStream outputStream;
      outputStream = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
      outputStream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void requestBitmap(final Context context, final String url, final GetBitmapListener listener) {
    new HttpAsyncTask(url, "GET").executeBitmap(url, new CachingBitmapListener(url, context, listener));
  }

  public static void getBitmap(Context context, String url, GetBitmapListener listener) {
    // The cache key is everything after the last '/'. Two URLs with the same final segment share
    // one file. A URL with no '/' uses the whole string.
    String fileName = url.substring(url.lastIndexOf('/') + 1);

    File file = new File(context.getFilesDir(), fileName);
    if (file == null || !file.isFile()) {
      requestBitmap(context, url, listener);
    } else {
      // Cache hit answers synchronously with code 0; a file that cannot be decoded is downloaded
      // again.
      Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
      if (bitmap == null) {
        requestBitmap(context, url, listener);
      } else {
        listener.onGet(0, bitmap);
      }
    }
  }

  static class CachingBitmapListener implements HttpAsyncTask.HttpAsyncTaskBitmapListener {
    private final String url;
    private final Context context;
    private final UiViewNetwork.GetBitmapListener listener;

    CachingBitmapListener(String url, Context context, UiViewNetwork.GetBitmapListener listener) {
      this.url = url;
      this.context = context;
      this.listener = listener;
    }

    /**
     * On success, the image is saved before the listener is called, so a later getBitmap for the
     * same URL reads it from disk.
     */
    @Override
    public void onReceive(Result result, Bitmap bitmap) {
      if (result.isSuccess()) {
        int start = url.lastIndexOf('/');
        String fileName = url.substring(start + 1);
        UiViewNetwork.saveBitmapToFile(context, fileName, bitmap);
        listener.onGet(0, bitmap);
      } else {
        listener.onGet(-1, null);
      }
    }
  }
}
