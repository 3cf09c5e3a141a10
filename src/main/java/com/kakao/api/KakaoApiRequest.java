/*
 * Holds one queued API call: HTTP method, URL, response handler and optional parameter pairs. The
 * constructor rejects a null method, a null or empty URL and a null handler, while pairs may be
 * null. A retry flag starts false and is changed only through setRetry.
 */
package com.kakao.api;

import com.kakao.api.util.KakaoTextUtils;

import java.util.List;

class KakaoApiRequest {
	private KakaoTask.HttpMethod method;
	private String url;
	private List pairs;
	private boolean isRetry = false;

	private KakaoResponseHandler responseHandler;

	public KakaoApiRequest(KakaoTask.HttpMethod method, String url, KakaoResponseHandler responseHandler, List pairs) {
		if (method == null) {
			throw new IllegalArgumentException("method is null");
		}
		if (KakaoTextUtils.isEmpty(url)) {
			throw new IllegalArgumentException("url is required");
		}
		if (responseHandler == null) {
			throw new IllegalArgumentException("responseHandler is null");
		}
		this.method = method;
		this.url = url;
		this.responseHandler = responseHandler;
		this.pairs = pairs;
	}

	public KakaoResponseHandler getResponseHandler() {
		return responseHandler;
	}

	public boolean isRetry() {
		return isRetry;
	}

	public KakaoTask.HttpMethod getMethod() {
		return method;
	}

	public List getPairs() {
		return pairs;
	}

	public void setRetry(boolean isRetry) {
		this.isRetry = isRetry;
	}

	public String getUrl() {
		return url;
	}
}
