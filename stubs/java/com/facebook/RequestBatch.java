// Stand-in for the Facebook Android SDK 3.x com.facebook.RequestBatch: runs its requests in order, no network.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch {
    private final List<Request> requests = new ArrayList<Request>();

    /** The stand-in answers at once, so no timeout is ever reached. */
    public void setTimeout(int timeoutInMilliseconds) {
        if (timeoutInMilliseconds < 0) {
            throw new IllegalArgumentException("Argument timeoutInMilliseconds must be >= 0.");
        }
    }

    public final boolean add(Request request) {
        return requests.add(request);
    }

    public void executeAsync() {
        for (Request request : requests) {
            request.executeAsync();
        }
    }
}
