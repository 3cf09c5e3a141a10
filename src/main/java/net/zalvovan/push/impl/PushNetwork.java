/*
 * Builds and sends the push server's HTTP requests and caches images downloaded for push display.
 * The device methods look up, delete and register a device under /v3/devices, and
 * postMessagesInGame sends a message to /v2/messages/ingame. Each builds its parameters, creates
 * an HttpAsyncTask for the URL and method, adds headers and hands the listener to execute. When a
 * JSON body cannot be built, the listener receives a Result with code 196613 and the exception
 * message, and no request is sent. getBitmap first looks in the app's files directory for a file
 * named after the last URL segment and downloads only on a miss.
 */
package net.zalvovan.push.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskBitmapListener;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNetwork {

    /**
     * Receives 0 with the bitmap on success, or -1 with null when the download fails.
     */
    public static interface GetBitmapListener {
        public void onGet(int result, Bitmap bitmap);
    }

    /**
     * Parameters go as a string map rather than a JSON body, so channelCode is the string "100"
     * here, while the JSON requests send the number 100.
     */
    public static void getDevicesV3(String basePath, String deviceKey, HttpAsyncTaskListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceKey", deviceKey);
        params.put("serviceCode", Configuration.getGameCode());
        params.put("channelCode", "100");

        String url = String.format("%s/v3/devices", basePath);
        HttpAsyncTask task = new HttpAsyncTask(url, "GET");
        task.addHeader("Accept", "application/json");

        Log.d("ZalvovanS.Push", "getDevicesV3");
        task.execute(params, listener);
    }

    public static void deleteDevicesV3(String basePath, String deviceKey, HttpAsyncTaskListener listener) {
        // The device is identified inside a nested "pushInformation" object, which is sent as the
        // body of a DELETE.
        JSONObject params = new JSONObject();
        JSONObject pushInfomation = new JSONObject();
        try {
            pushInfomation.put("serviceCode", Configuration.getGameCode());
            pushInfomation.put("channelCode", 100);
            pushInfomation.put("deviceKey", deviceKey);
            params.put("pushInformation", pushInfomation);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onReceive(new Result(196613, e.getMessage()), null);
            return;
        }

        String url = String.format("%s/v3/devices", basePath);
        HttpAsyncTask task = new HttpAsyncTask(url, "DELETE");
        task.addHeader("Content-Type", "application/json");

        Log.d("ZalvovanS.Push", "deleteDevicesV3");
        task.execute(params, listener);
    }

    public static void postDevicesV3(
            String basePath,
            String registrationId,
            String deviceKey,
            boolean isDeny,
            String userKey,
            String gameToken,
            String version,
            HttpAsyncTaskListener listener) {
        JSONObject params = new JSONObject();
        JSONObject pushInfomation = new JSONObject();
        try {
            pushInfomation.put("serviceCode", Configuration.getGameCode());
            pushInfomation.put("channelCode", 100);
            pushInfomation.put("deviceKey", deviceKey);
            pushInfomation.put("pushServiceType", 0);
            // The flag is the inverse of isDeny: false sends pushAllowFlag 1, and true sends 0.
            if (!isDeny) {
                pushInfomation.put("pushAllowFlag", 1);
            } else {
                pushInfomation.put("pushAllowFlag", 0);
            }

            pushInfomation.put("pushRegistrationID", registrationId);
            pushInfomation.put("userKey", userKey);
            params.put("pushInformation", pushInfomation);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onReceive(new Result(196613, e.getMessage()), null);
            return;
        }

        String url = String.format("%s/v3/devices", basePath);
        HttpAsyncTask task = new HttpAsyncTask(url, "POST");
        task.addHeader("Content-Type", "application/json");
        // gameToken and gameVersion travel as headers, not in the body.
        task.addHeader("gameToken", gameToken);
        task.addHeader("gameVersion", version);

        Log.d("ZalvovanS.Push", "postDevicesV3");
        task.execute(params, listener);
    }

    /**
     * The values for "message" and "to" are cast to String. The message text is parsed into a JSON
     * object for "payload", so text that is not a JSON object raises a JSONException and reaches
     * the listener as an error result.
     */
    public static void postMessagesInGame(String basePath, String gameId, Map<String, Object> parameter, String gameToken, HttpAsyncTaskListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("senderType", 0);
            params.put("channelCode", 100);
            params.put("serviceCode", gameId);

            if(parameter.containsKey("userKey")) {
                params.put("userKey", parameter.get("userKey"));
            }

            if(parameter.containsKey("message")) {
                params.put("payload", new JSONObject((String)parameter.get("message")));
            }

            if(parameter.containsKey("to")) {
                String to = (String) parameter.get("to");
                // Spaces are removed before splitting on commas, so "u1, u2,u3" becomes
                // ["u1","u2","u3"]; an empty string still yields one empty entry.
                to = to.replace(" ", "");

                String[] tos = to.split(",");
                JSONArray tolist = new JSONArray();
                for(String id : tos ) {
                    tolist.put(id);
                }
                params.put("targetUserList", tolist);
            }

            if(parameter.containsKey("reserveDate")) {
                params.put("reserveDate", parameter.get("reserveDate"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onReceive(new Result(196613, e.getMessage()), null);
            return;
        }

        String url = String.format("%s/v2/messages/ingame", basePath);

        HttpAsyncTask task = new HttpAsyncTask(url, "POST");
        task.addHeader("Content-Type", "application/json");
        task.addHeader("gameToken", gameToken);

        Log.d("ZalvovanS.Push", "postMessagesInGame");
        task.execute(params, listener);
    }

    /**
     * Writes the bitmap as a PNG into the app's files directory; the quality value 100 has no
     * effect because PNG is lossless. Any failure is printed and swallowed, so callers get no
     * signal that the cache file is missing.
     */
    static void saveBitmapToFile(Context context, String fileName, Bitmap bitmap) {
        try {
            File file = new File(context.getFilesDir(), fileName);
            OutputStream outStream = new FileOutputStream(file);	// 1. 파일 스트림을 열어서
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);	// 2.스트림으로 파일저장
            outStream.close();	// 3.스트림 닫기
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void requestBitmap(final Context context, final String url, final GetBitmapListener listener) {
        HttpAsyncTask task = new HttpAsyncTask(url, "GET");
        task.executeBitmap(url, new HttpAsyncTaskBitmapListener() {
            // The file is saved before the listener runs, so a later getBitmap for the same URL
            // can read it from disk.
            public void onReceive(Result result, Bitmap bitmap) {
                if (result.isSuccess()) {
                    // The cache name is everything after the last slash: a URL ending in
                    // /img/icon.png is saved as icon.png, so URLs on different paths with the same
                    // last segment share one file.
                    int index = url.lastIndexOf('/');
                    String filename = url.substring(index+1);
                    saveBitmapToFile(context, filename, bitmap);
                    listener.onGet(0, bitmap);
                } else {
                    listener.onGet(-1, null);
                }
            }
        });
    }

    public static void getBitmap(Context context, String url, GetBitmapListener listener) {
        // A cached file is decoded directly with no freshness check. A file that cannot be decoded
        // is downloaded again.
        String filename = url.substring(url.lastIndexOf('/')+1);
        File file = new File(context.getFilesDir(), filename);
        // A cache hit calls the listener at once on the caller's thread, while a miss calls it
        // later through the task's callback.
        if (file == null || false == file.isFile()) {
            requestBitmap(context, url, listener);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();  // 1. 비트맵 디코딩 옵션 객체
            options.inPurgeable = true;  // 2. 필요할 때 bitmap 객체를 purge할 수 있도록 허용
            Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + filename, options);  // 3. 디코딩
            if (bitmap == null) {
                requestBitmap(context, url, listener);
            } else {
                listener.onGet(0, bitmap);
            }
        }
    }
}
