/*
 * Builds an HTTP DELETE whose parameters are URL-encoded into the query string and appended to the
 * task's url.
 */
package com.kakao.api;

import com.kakao.api.util.KakaoTextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpUriRequest;

class KakaoDeleteTask extends KakaoTask {
	/**
	 * Starts as "?" and every putParam appends "key=value&", so putParam("id", 5) gives "?id=5&"
	 * and the query always ends in "&"; with no parameters the URL ends in "?".
	 */
	private String params = "?";

	public KakaoDeleteTask(KakaoResponseHandler httpKakaoTaskListener) {
		super(httpKakaoTaskListener);
	}

	@Override
	public void putParam(final String key, final String value) {
		try {
			final String paramKey = URLEncoder.encode(key, "UTF-8");
			// A null or empty value is sent as a bare "key=".
			final String paramValue = KakaoTextUtils.isEmpty(value) ? "" : value;
			params = String.format("%s%s=%s&", params, paramKey, URLEncoder.encode(paramValue, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// If the encoding step throws, the error is logged and the parameter is not added.
			Logger.getInstance().e(e);
		}
	}

	@Override
	public void putParam(final String key, final int value) {
		try {
			final String paramKey = URLEncoder.encode(key, "UTF-8");
			params = String.format("%s%s=%s&", params, paramKey, URLEncoder.encode(Integer.toString(value), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Logger.getInstance().e(e);
		}
	}

	@Override
	public void putParam(final String key, final long value) {
		try {
			final String paramKey = URLEncoder.encode(key, "UTF-8");
			params = String.format("%s%s=%s&", params, paramKey, URLEncoder.encode(Long.toString(value), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Logger.getInstance().e(e);
		}
	}

	@Override
	protected HttpUriRequest getRequest() {
		// url comes from the superclass and is joined to the query as it is, with no separator
		// check.
		return new HttpDelete(url + params);
	}
}
