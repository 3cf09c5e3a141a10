/*
 * Deletes the current user's pending app requests that were sent by any of a given set of
 * inviters, then tells a listener how it went. onCompleted reads the fetched request list, picks
 * the ids of requests whose sender matches, and sends one DELETE per id in a single batch. The
 * answers are counted down in deleteCompleted, which also keeps the first failing response. Every
 * outcome reaches the listener through a runnable posted on the activity's UI thread, and a null
 * listener means nothing is reported.
 */
package net.zalvovan.impl;

import android.app.Activity;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Facebook;
import net.zalvovan.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FacebookImpl$23 implements Request.Callback {
    final /* synthetic */ FacebookImpl this$0;
    
    private final Activity activity;
    private final Session session;
    /**
     * Inviter ids to compare with each request's from.id; a request matches only when an entry
     * equals that id string.
     */
    private final List facebookKeyList;
    private final Facebook.DeleteInvitersListener deleteInvitersListener;
    // Deletes not yet answered, and the first one that failed.
    private int pendingDeletes;
    private Response failedDelete;
    
    FacebookImpl$23(final FacebookImpl this$0, final Facebook.DeleteInvitersListener deleteInvitersListener, final Activity activity, final List list, final Session session) {
        super();
        this.this$0 = this$0;
        this.deleteInvitersListener = deleteInvitersListener;
        this.activity = activity;
        this.facebookKeyList = list;
        this.session = session;
    }
    
    @Override
    public void onCompleted(final Response response) {
        Log.d(FacebookImpl.TAG, "facebook /me/apprequests callback " + response);
        // Without a graph object there is no data to read, so the response itself is reported as
        // the failure and nothing is deleted.
        if (response.getGraphObject() == null) {
            if (this.deleteInvitersListener != null) {
                this.activity.runOnUiThread(new FacebookImpl$23$1(this, response, this.deleteInvitersListener));
            }
            return;
        }
        final JSONObject innerJSONObject = response.getGraphObject().getInnerJSONObject();
        // A missing data array, from object or id field throws inside this block and lands in the
        // catch, so one malformed entry stops the whole operation before any DELETE is sent.
        try {
            final JSONArray jsonArray = innerJSONObject.getJSONArray("data");
            final List list = new ArrayList();
            // collect the ids of app requests sent by one of the inviters
            for (int i = 0; i < jsonArray.length(); ++i) {
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                final String string = jsonObject.getJSONObject("from").getString("id");
                if (this.facebookKeyList.contains(string)) {
                    final String string2 = jsonObject.getString("id");
                    // Repeated ids are skipped so each request is deleted once: if data holds r1
                    // from a listed inviter, r2 from someone else and r1 again, the list ends as
                    // [r1].
                    if (!list.contains(string2)) {
                        list.add(string2);
                    }
                }
            }
            Log.v(FacebookImpl.TAG, "count : " + list.size() + ", idList : " + list);
            // When nothing matches, the operation counts as success, and the deletion is logged
            // just as it is when every DELETE succeeds.
            if (list.size() == 0) {
                ZalvovanLog.deleteInviters(Channel.Facebook);
                if (this.deleteInvitersListener != null) {
                    this.activity.runOnUiThread(new FacebookImpl$23$2(this, this.deleteInvitersListener));
                }
                return;
            }
            final RequestBatch requestBatch = new RequestBatch();
            // The timeout is configured in seconds and the batch takes milliseconds, so a setting
            // of 30 becomes 30000.
            requestBatch.setTimeout(Configuration.getHttpTimeOutSec() * 1000);
            final Iterator<String> iterator = (Iterator<String>)list.iterator();
            while (iterator.hasNext()) {
                final String s = iterator.next();
                final Session session = this.session;
                final FacebookImpl$23$3 callback = new FacebookImpl$23$3(this, s);
                // The graph path is the bare request id with no parameters, and the callback
                // carries that id.
                final Request request = new Request(session, s, null, HttpMethod.DELETE, callback);
                requestBatch.add(request);
            }
            // The result is reported once every delete has answered (deleteCompleted).
            this.pendingDeletes = list.size();
            // The count is set before the batch starts, so the answers count down from the full
            // total.
            requestBatch.executeAsync();
        }
        catch (JSONException e) {
            e.printStackTrace();
            if (this.deleteInvitersListener != null) {
                final Facebook.DeleteInvitersListener deleteInvitersListener2 = this.deleteInvitersListener;
                final FacebookImpl$23$5 facebookImpl$23$5 = new FacebookImpl$23$5(this, e, deleteInvitersListener2);
                this.activity.runOnUiThread(facebookImpl$23$5);
            }
        }
    }

    /**
     * Each delete's callback (FacebookImpl$23$3) hands its response here; after the last one,
     * success or the first failure goes to the listener.
     */
    void deleteCompleted(final Response response) {
        // Only the first error is kept; later failures still count down but do not replace it.
        // With three deletes where the second and third fail, the second one's response is
        // reported.
        if (response.getError() != null && this.failedDelete == null) {
            this.failedDelete = response;
        }
        // With three ids the answers take the count from 3 to 2, 1 and 0, and only the answer that
        // reaches 0 goes on to report.
        if (--this.pendingDeletes > 0) {
            return;
        }
        // The deletion is logged only when no DELETE failed; a partial failure reports the first
        // error even if other requests were already removed.
        if (this.failedDelete == null) {
            ZalvovanLog.deleteInviters(Channel.Facebook);
        }
        if (this.deleteInvitersListener != null) {
            final Facebook.DeleteInvitersListener deleteInvitersListener = this.deleteInvitersListener;
            if (this.failedDelete == null) {
                this.activity.runOnUiThread(new FacebookImpl$23$4(this, deleteInvitersListener));
            } else {
                this.activity.runOnUiThread(new FacebookImpl$23$1(this, this.failedDelete, deleteInvitersListener));
            }
        }
    }
}
