package net.zalvovan.m.billing.raven.ext;

import android.app.Activity;

import com.minelor.spartanwar.Start;
import com.unity3d.player.UnityPlayer;

import net.zalvovan.m.billing.raven.impl.DummyIAP;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The billing bridge as Unity calls it: every answer comes back through UnitySendMessage as JSON. */
@RunWith(RobolectricTestRunner.class)
public class NativeProxyTest {

	/** The last message sent to Unity, checked to go to the given method of the "IAP" object. */
	private static JSONObject reply(String method) throws Exception {
		List<String[]> messages = UnityPlayer.getMessages();
		String[] last = messages.get(messages.size() - 1);
		assertEquals("IAP." + method, last[0] + "." + last[1]);
		return new JSONObject(last[2]);
	}

	@Test
	public void unityGameBuysThroughTheBridge() throws Exception {
		Start.install();
		PlatformServer.start();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		NativeProxy.getVersion("IAP", "OnVersion");
		assertEquals("{\"code\":0,\"msg\":\"Success\",\"version\":\"4.0.1\"}", reply("OnVersion").toString());
		// An unknown store fails to initialise.
		NativeProxy.createIAP("GooglePlay", false, "IAP", "OnCreate");
		assertEquals(1, reply("OnCreate").getInt("code"));
		NativeProxy.createIAP("Dummy", false, "IAP", "OnCreate");
		assertEquals(0, reply("OnCreate").getInt("code"));
		NativeProxy.initialize(game, "spartanwar", "IAP", "OnInit");
		assertEquals(0, reply("OnInit").getInt("code"));

		NativeProxy.purchase(game, "{\"applicationId\":\"spartanwar\",\"productId\":\"gem_100\"}", 9001, "IAP", "OnPurchase");
		Robolectric.buildActivity(DummyIAP.class, shadowOf(game).getNextStartedActivity()).setup();
		JSONObject purchase = new JSONObject(reply("OnPurchase").getString("purchase"));
		assertEquals("Dummy 9001 gem_100", purchase.get("storeType") + " " + purchase.get("transactionId") + " " + purchase.get("productId"));

		NativeProxy.getRemainTransactions(game, "IAP", "OnRemain");
		JSONArray purchases = reply("OnRemain").getJSONArray("purchases");
		JSONObject remain = purchases.getJSONObject(purchases.length() - 1);
		assertEquals("9001 gem_100 9001", remain.get("transactionId") + " " + remain.get("itemId") + " " + remain.get("marketTID"));
		// Unity hands back what it got to consume it.
		NativeProxy.consumeItems(game, purchases.toString(), "IAP", "OnConsume");
		assertEquals(0, reply("OnConsume").getInt("code"));
		NativeProxy.getRemainTransactions(game, "IAP", "OnRemain");
		assertEquals(0, reply("OnRemain").getJSONArray("purchases").length());

		NativeProxy.setSkuZone(PlatformServer.BASE);
		NativeProxy.skuList(game, "gem_550", "IAP", "OnSkuList");
		assertTrue(Start.until(() -> UnityPlayer.getMessages().get(UnityPlayer.getMessages().size() - 1)[1].equals("OnSkuList")));
		JSONObject sku = reply("OnSkuList").getJSONArray("skulist").getJSONObject(0);
		assertEquals("1002 gem_550 550 Gems $9.99 gem", sku.get("PRODUCT_NO") + " " + sku.get("STORE_PRODUCT_NO") + " " + sku.get("PRODUCT_NAME")
				+ " " + sku.get("DISP_AMOUNT") + " " + sku.getJSONArray("REWARD_ITEM").getJSONObject(0).get("ITEMID"));
	}
}
