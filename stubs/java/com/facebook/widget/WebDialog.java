// Stand-in for the Facebook Android SDK 3.x com.facebook.widget.WebDialog: the requests and feed dialogs,
// answered for the local test user from the Graph stand-in (Session's account) instead of a web page;
// setUserCancels makes the user cancel them.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServiceException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private static boolean userCancels;
    private static int count;

    private final Session session;
    private final String action;
    private final Bundle parameters;
    private final OnCompleteListener listener;

    /** Makes the test user cancel the dialogs shown from now on. */
    public static void setUserCancels(boolean cancels) {
        userCancels = cancels;
    }

    WebDialog(Context context, Session session, String action, Bundle parameters, OnCompleteListener listener) {
        super(context);
        this.session = session;
        this.action = action;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.listener = listener;
    }

    /** Shows the dialog; the test user then answers it on the main thread and it closes. */
    @Override
    public void show() {
        super.show();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                dismiss();
                if (listener != null) {
                    answer();
                }
            }
        });
    }

    private void answer() {
        if (userCancels) {
            listener.onComplete(null, new FacebookOperationCanceledException("User canceled the dialog."));
            return;
        }
        boolean requests = action.equals("apprequests");
        Response graph = Request.executeAndWait(new Request(session, requests ? "me/friends" : "me", null, HttpMethod.GET, null));
        if (graph.getError() != null) {
            listener.onComplete(null, new FacebookServiceException(graph.getError(), graph.getError().getErrorMessage()));
            return;
        }
        JSONObject json = graph.getGraphObject().getInnerJSONObject();
        Bundle values = new Bundle();
        if (requests) {
            // The user sends the request to the friends named in "to", else to every friend.
            List<String> ids = new ArrayList<String>();
            String to = parameters.getString("to");
            JSONArray friends = json.optJSONArray("data");
            for (int i = 0; to == null && i < friends.length(); i++) {
                ids.add(friends.optJSONObject(i).optString("id"));
            }
            if (to != null) {
                ids.addAll(Arrays.asList(to.split(",")));
            }
            if (!ids.isEmpty()) {
                values.putString("request", String.valueOf(++count));
            }
            for (int i = 0; i < ids.size(); i++) {
                values.putString("to[" + i + "]", ids.get(i).trim());
            }
        } else {
            values.putString("post_id", json.optString("id") + "_" + (++count));
        }
        listener.onComplete(values, null);
    }

    static class Builder<T extends Builder<T>> {
        private final Context context;
        private final Session session;
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        Builder(Context context, Session session, String action, Bundle parameters) {
            this.context = context;
            this.session = session;
            this.action = action;
            this.parameters = parameters;
        }

        @SuppressWarnings("unchecked")
        public T setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return (T) this;
        }

        public WebDialog build() {
            return new WebDialog(context, session, action, parameters, listener);
        }
    }

    public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder> {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, "apprequests", parameters);
        }
    }

    public static class FeedDialogBuilder extends Builder<FeedDialogBuilder> {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, "feed", parameters);
        }
    }
}
