/*
 * Fetches a game's last-update version string with one POST to the given url and reports it to an
 * OnSkuVerCallback. setParameters must run before send, because it builds the gameCode body that
 * send hands to the NetworkThread. The network callback parses the JSON reply. It then calls
 * onVersion with code 0 and the LASTUPDATE value, or with -999 and null on failure.
 */
package net.zalvovan.m.billing.raven.network.request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.NetworkEnvironment;
import net.zalvovan.m.billing.raven.network.NetworkThread;
import net.zalvovan.m.billing.raven.network.callback.OnSkuVerCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuVerRequest {

	OnSkuVerCallback callback;
	int resCode = -1;
	private String url;
	private String version = "";
	private Map content;

	public SkuVerRequest(String url, OnSkuVerCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	public void setParameters(String gameCode) {
		content = new HashMap();
		content.put("gameCode", gameCode);
	}

	protected boolean parseResult(String res) {
		try {
			if (res != null) {
				JSONObject obj = new JSONObject(res);
				// RESULTCODE is read as a string and parsed. Only 0 counts as success; otherwise
				// resCode keeps the server's code and false is returned.
				resCode = Integer.parseInt(obj.getString("RESULTCODE"));

				if (resCode == 0) {
					version = obj.getString("LASTUPDATE");
					return true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean send(final ThreadPoolExecutor mNetwork) {
		// Without a callback nothing is sent and false is returned. A true result only means the
		// request thread was started.
		if (callback == null) {
			return false;
		}

		NetworkCallback nCallback = new NetworkCallback() {
			@Override
			public void onReceive(int resultCode, String message) {
				resCode = resultCode;
				if (resultCode == 0) {
					if (parseResult(message)) {
						requestFinished();
						return;
					}
				}

				// A non-zero network result, a null body, bad JSON and a non-zero RESULTCODE all
				// end here with -999 and a null version.
				callback.onVersion(-999, null);
			}
		};

		NetworkEnvironment env = new NetworkEnvironment(url, "POST");
		NetworkThread thread = new NetworkThread(env, mNetwork, nCallback);

		thread.start(content);

		return true;
	}

	protected void requestFinished() {
		callback.onVersion(resCode, version);
	}
}
