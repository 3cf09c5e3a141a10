package net.zalvovan.m.billing.raven.impl.kr.tstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds T store command requests as JSON: {"method":..., "param":{...}}.
 */
public class CommandBuilder {

	/**
	 * Marks the given products of the application as used (consumed); null ids send an empty list.
	 */
	public String itemUse(String appId, String[] productIds) {
		JSONObject command = new JSONObject();
		try {
			JSONArray ids = new JSONArray();
			if (productIds != null) {
				for (String id : productIds) {
					ids.put(id);
				}
			}
			JSONObject param = new JSONObject();
			param.put("appid", appId);
			param.put("product_id", ids);
			command.put("method", "item_use");
			command.put("param", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return command.toString();
	}
}
