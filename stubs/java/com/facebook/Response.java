// Stand-in for the Facebook Android SDK 3.x com.facebook.Response: the answer of the local Graph stand-in.
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Response {
    private final Request request;
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(Request request, JSONObject json, FacebookRequestError error) {
        this.request = request;
        this.graphObject = json == null ? null : new Graph(json);
        this.error = error;
    }

    public final GraphObject getGraphObject() {
        return graphObject;
    }

    public final FacebookRequestError getError() {
        return error;
    }

    public Request getRequest() {
        return request;
    }

    @Override
    public String toString() {
        return "{Response: " + request + ", graphObject: " + graphObject + ", error: " + error + "}";
    }

    private static class Graph implements GraphUser {
        private final JSONObject json;

        Graph(JSONObject json) {
            this.json = json;
        }

        public JSONObject getInnerJSONObject() {
            return json;
        }

        public String getId() {
            return json.optString("id", null);
        }

        @Override
        public String toString() {
            return json.toString();
        }
    }
}
