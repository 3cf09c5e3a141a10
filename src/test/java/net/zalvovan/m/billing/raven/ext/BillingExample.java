package net.zalvovan.m.billing.raven.ext;

import android.app.Activity;

import com.minelor.spartanwar.Start;
import com.unity3d.player.UnityPlayer;

import net.zalvovan.m.billing.raven.impl.DummyIAP;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Unity's part of the billing bridge and no more: a Unity game's script calls NativeProxy (create the Dummy
 * store, initialise, purchase, remaining purchases, consume, SKU list) and gets each answer through
 * UnitySendMessage, which the Unity stand-in prints as "unity: IAPManager.<callback>(<json>)".
 * Run: mvn -B -q test -Dtest=BillingExample
 */
@RunWith(RobolectricTestRunner.class)
public class BillingExample {
	private static final String OBJ = "IAPManager";

	private static void call(String call) {
		System.out.println("unity calls NativeProxy." + call);
	}

	private static String lastMessage() {
		List<String[]> messages = UnityPlayer.getMessages();
		return messages.get(messages.size() - 1)[2];
	}

	@Test
	public void run() throws Exception {
		// The device: the app installed, the platform server stand-in (the SKU server) up, Unity's activity shown.
		Start.install();
		PlatformServer.start();
		Activity unity = Robolectric.buildActivity(Activity.class).setup().get();

		call("createIAP(\"Dummy\", true)");
		NativeProxy.createIAP("Dummy", true, OBJ, "OnCreateIAP");
		call("initialize(\"spartanwar\")");
		NativeProxy.initialize(unity, "spartanwar", OBJ, "OnInitialize");
		String item = "{\"applicationId\":\"spartanwar\",\"productId\":\"gem_100\"}";
		call("purchase(" + item + ", 9001)");
		NativeProxy.purchase(unity, item, 9001, OBJ, "OnPurchase");
		// The device starts the store's purchase activity.
		Robolectric.buildActivity(DummyIAP.class, shadowOf(unity).getNextStartedActivity()).setup();
		call("getRemainTransactions()");
		NativeProxy.getRemainTransactions(unity, OBJ, "OnRemainTransactions");
		String purchases = new JSONObject(lastMessage()).getJSONArray("purchases").toString();
		call("consumeItems(<the remaining purchases>)");
		NativeProxy.consumeItems(unity, purchases, OBJ, "OnConsumeItems");
		call("setSkuZone(\"" + PlatformServer.BASE + "\")");
		NativeProxy.setSkuZone(PlatformServer.BASE);
		call("skuList(\"\")");
		NativeProxy.skuList(unity, "", OBJ, "OnSkuList");
		Start.until(() -> lastMessage().contains("skulist"));
	}
}
