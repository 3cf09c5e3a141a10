package net.zalvovan.m.billing.raven.impl.kr.tstore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the T store payment request text: "key=value" pairs joined by "&" in the order put.
 */
public class ParamsBuilder {
	private Map<String, String> params = new LinkedHashMap<String, String>();

	public ParamsBuilder put(String key, String value) {
		params.put(key, value);
		return this;
	}

	public String build() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}
}
