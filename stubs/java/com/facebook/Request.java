// Stand-in for the Facebook Android SDK 3.x com.facebook.Request: answers the Graph calls the project makes
// from the local test account in Session (no network).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private String version;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                if (callback != null) {
                    callback.onCompleted((GraphUser) response.getGraphObject(), response);
                }
            }
        });
    }

    /** Runs the request on the calling thread and hands the response to its callback. */
    public static Response executeAndWait(Request request) {
        Response response = request.answer();
        if (request.callback != null) {
            request.callback.onCompleted(response);
        }
        return response;
    }

    /** Answers later on the main thread, where the SDK delivers its callbacks. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                executeAndWait(Request.this);
            }
        });
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final Session getSession() {
        return session;
    }

    private Response error(int code, String message) {
        return new Response(this, null, new FacebookRequestError(code, message));
    }

    private Response answer() {
        String path = graphPath == null ? "" : graphPath.replaceFirst("^/", "");
        if (session == null || !session.isOpened() || !session.getAccessToken().equals(Session.liveToken)) {
            return error(190, "Error validating access token: the session is not open or the token is invalid.");
        }
        try {
            JSONObject out = new JSONObject();
            String me = Session.userId;
            if (httpMethod == HttpMethod.GET && path.equals("me")) {
                out.put("id", me).put("name", Session.userName);
            } else if (httpMethod == HttpMethod.GET && path.equals("me/friends")) {
                out.put("data", limit(Session.friends));
            } else if (httpMethod == HttpMethod.GET && path.equals("me/apprequests")) {
                out.put("data", limit(Session.appRequests));
            } else if (httpMethod == HttpMethod.GET && path.equals("me/ids_for_business")) {
                JSONObject app = new JSONObject().put("id", session.getApplicationId());
                out.put("data", new JSONArray().put(new JSONObject().put("id", me).put("app", app)));
            } else if (httpMethod == HttpMethod.POST && (path.equals("me/feed") || path.equals("me/photos"))) {
                if (!session.getPermissions().contains("publish_actions")) {
                    return error(200, "(#200) The user hasn't authorized the application to perform this action");
                }
                boolean photo = path.equals("me/photos");
                if (photo ? parameters.getByteArray("picture") == null
                        : parameters.getString("message") == null && parameters.getString("link") == null) {
                    return error(100, photo ? "(#324) Requires upload file" : "(#100) Missing message or attachment");
                }
                out.put("id", photo ? Session.newId() : me + "_" + Session.newId());
            } else if (httpMethod == HttpMethod.DELETE) {
                JSONArray requests = Session.appRequests;
                for (int i = 0; i < requests.length(); i++) {
                    String id = requests.getJSONObject(i).getString("id");
                    if (path.equals(id) || path.startsWith(id + "_")) {
                        requests.remove(i);
                        return new Response(this, out.put("success", true), null);
                    }
                }
                return error(803, "(#803) Some of the aliases you requested do not exist: " + path);
            } else {
                return error(2500, "Unknown path components: /" + path);
            }
            return new Response(this, out, null);
        } catch (JSONException e) {
            return error(100, e.getMessage());
        }
    }

    private JSONArray limit(JSONArray all) throws JSONException {
        int max = Integer.parseInt(parameters.getString("limit", String.valueOf(all.length())));
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length() && i < max; i++) {
            out.put(all.get(i));
        }
        return out;
    }

    @Override
    public String toString() {
        return "{Request: " + httpMethod + " " + graphPath + (version == null ? "" : " (" + version + ")") + ", parameters: " + parameters + "}";
    }
}
