// Stands in for the Kakao Android SDK 1.x com.kakao.api.KakaoTask (package-private there too): one API call to
// url whose answer reaches the handler; a subclass collects the parameters and builds the HTTP request.
package com.kakao.api;

import org.apache.http.client.methods.HttpUriRequest;

abstract class KakaoTask {
    enum HttpMethod {
        GET, POST, DELETE
    }

    protected String url;
    protected final KakaoResponseHandler handler;

    KakaoTask(KakaoResponseHandler handler) {
        this.handler = handler;
    }

    public abstract void putParam(String key, String value);

    public abstract void putParam(String key, int value);

    public abstract void putParam(String key, long value);

    protected abstract HttpUriRequest getRequest();
}
