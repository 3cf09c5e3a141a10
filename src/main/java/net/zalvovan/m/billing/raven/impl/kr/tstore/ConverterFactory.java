package net.zalvovan.m.billing.raven.impl.kr.tstore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the T store reply JSON into a Response.
 */
public class ConverterFactory {
	private static final Converter converter = new Converter();

	public static Converter getConverter() {
		return converter;
	}

	public static class Converter {

		/**
		 * Null when the text is not JSON or has no result object.
		 */
		public Response fromJson(String json) {
			try {
				JSONObject result = new JSONObject(json).optJSONObject("result");
				if (result == null) {
					return null;
				}
				Response response = new Response();
				response.result = new Response.Result();
				response.result.code = result.optString("code");
				response.result.message = result.optString("message");
				response.result.txid = result.optString("txid");
				response.result.product = result.optString("product");
				response.result.receipt = result.optString("receipt");
				return response;
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
