package net.zalvovan.m.billing.raven.impl;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.minelor.spartanwar.Start;

import net.zalvovan.m.billing.neptune.helper.SmsReceiver;
import net.zalvovan.m.billing.neptune.impl.NMNoticeActivity;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.factory.IAPFactory;
import net.zalvovan.m.billing.raven.impl.th.OTCallIAP;
import net.zalvovan.m.billing.raven.impl.tw.FetIAP;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Purchases through every store but Dummy and NMPay: each answers unpaid through its SDK's stand-in, or
 * through its payment page, whose result the test plays; and the store activities the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	/** Where the game's ticket points the payment pages (they are not fetched: Robolectric's WebView loads nothing). */
	static final String PAGES = PlatformServer.BASE + "/pay";

	private Activity game;
	private final List<String> answers = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Start.install();
		// An activity the manifest does not declare fails to start, as on a device.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The game buys gem_100 (order 9001) with its server's ticket, whose urlInfo is given; returns the store's
	 * activity as the device starts it. Answers collect as "code message [purchase store/tid/product]".
	 */
	public static Activity buy(Activity game, StoreType type, long tid, String urlInfo, List<String> answers) throws Exception {
		IAP.createIAP(type, false);
		IAP.initialize(game, "spartanwar", result -> { });
		IAP.purchase(game, new PurchaseData("77", "zalvovan", new JSONObject().put("resCode", 0).put("transactionId", "" + tid)
				.put("applicationId", "spartanwar").put("productId", "gem_100").put("amount", 199).put("applicationKey", "app-key")
				.put("urlInfo", urlInfo).put("Etc01", new JSONObject().put("token", "user-token")).toString()), (result, purchase) ->
				answers.add(result.getResponse() + " " + result.getMessage() + (purchase == null ? "" : " " + purchase.getStoreType()
						+ "/" + purchase.getTransactionId() + "/" + purchase.getProductId())));
		Intent started = shadowOf(game).getNextStartedActivity();
		Activity store = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
				started).setup().get();
		idle();
		return store;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The payment page's web view in the store activity's helper. */
	public static WebView page(Activity store) throws Exception {
		for (Class<?> c = store.getClass(); ; c = c.getSuperclass()) {
			try {
				Field helper = c.getDeclaredField("mHelper");
				helper.setAccessible(true);
				return find((View) helper.get(store));
			} catch (NoSuchFieldException e) {
				// declared further up
			}
		}
	}

	private static WebView find(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The page finishes loading this URL, as the web view tells its client. */
	public static void load(Activity store, String url) throws Exception {
		WebView page = page(store);
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
		idle();
	}

	static String pages(String store) {
		return "{\"baseUrl\":\"" + PAGES + "/" + store + "/main\",\"succUrl\":\"" + PAGES + "/" + store + "/done\",\"errorUrl\":\""
				+ PAGES + "/" + store + "/error\",\"initUrl\":\"" + PAGES + "/" + store + "/main\",\"method\":\"TM\"}";
	}

	@Test
	public void storesWithAnSdkAnswerUnpaid() throws Exception {
		String[][] cases = {{"NStore", "1 Does not install NAVER APPSTORE APP or has old version"},
				{"TStore", "3 TS\\S+ : PAYMENT_NOT_MADE : no payment was made \\(release\\)"}, {"KakaoMarket", "5 Purchase is canceled."},
				{"MOLWallet", "3 NOT_PAID : no payment was made"}, {"Amazon", "1 get account data fail\\(userId, marketplace\\)"}};
		for (String[] c : cases) {
			answers.clear();
			Activity store = buy(game, StoreType.getType(c[0]), 9001, "", answers);
			assertEquals(c[0], 1, answers.size());
			assertTrue(c[0] + ": " + answers, answers.get(0).matches(c[1]));
			assertTrue(c[0], store.isFinishing());
		}
	}

	@Test
	public void paymentPagesAnswerThroughTheirResultUrls() throws Exception {
		// 1-2-Call: the page gets the order and closes itself through the RAVEN bridge.
		Activity store = buy(game, StoreType.OneTwoCall, 9001, pages("12call"), answers);
		String order = shadowOf(page(store)).getLastLoadedUrl();
		assertTrue(order, order.startsWith(PAGES + "/12call/main?") && order.contains("CP_ORDER_NO=9001&")
				&& order.contains("CP_CD=spartanwar&") && order.contains("USER_NO=77&") && order.contains("ITEM_NO=gem_100&"));
		((OTCallIAP.PaymentBridge) shadowOf(page(store)).getJavascriptInterface("RAVEN")).closePaymentBrowser("5", "closed by user");
		idle();
		assertEquals("[5 closed by user]", answers.toString());
		assertTrue(store.isFinishing());

		// TrueMoney: the page goes to the error URL.
		store = buy(game, StoreType.TMoney, 9001, pages("tmoney"), answers);
		load(store, PAGES + "/tmoney/error?reason=declined");
		// True: the error page's message (no backURL), then a result page with a failure code only.
		Activity declined = buy(game, StoreType.True, 9001, pages("true"), answers);
		load(declined, PAGES + "/true/error?message=Card%20declined");
		Activity failed = buy(game, StoreType.True, 9001, pages("true"), answers);
		load(failed, PAGES + "/true/done?code=500");
		// FET: the error page's HTML comes back through RAVEN.showHTML.
		Activity fet = buy(game, StoreType.FET, 9001, pages("fet"), answers);
		load(fet, PAGES + "/fet/main");
		load(fet, PAGES + "/fet/error");
		((FetIAP.PaymentBridge) shadowOf(page(fet)).getJavascriptInterface("RAVEN")).showHTML("<html><body>No%20balance</body></html>");
		idle();
		// Cayenne, with its product named in the game's meta-data: the user closes the page with its X button.
		Activity cayenne = buy(game, StoreType.Cayenne, 9001, pages("cayenne"), answers);
		assertTrue(shadowOf(page(cayenne)).getLastLoadedUrl().contains("AuthCode=" + net.zalvovan.m.billing.neptune.helper.Utility
				.generateMD5Encoding("spartanwarcayenne_gem9001") + "&"));
		((ViewGroup) page(cayenne).getParent()).getChildAt(0).performClick();
		idle();
		assertEquals("[5 closed by user, 3 Market error., 3 Card declined, 3 Market error., 3 No balance, 5 Purchase is canceled.]",
				answers.toString());
		for (Activity closed : new Activity[] {store, declined, failed, fet, cayenne}) {
			assertTrue(closed.isFinishing());
		}
	}

	@Test
	public void manifestDeclaresTheStoreActivitiesAndTheSmsReceiver() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		for (StoreType type : StoreType.values()) {
			pm.getActivityInfo(new ComponentName(app, IAPFactory.create(type).getClass()), 0);
		}
		pm.getActivityInfo(new ComponentName(app, NMNoticeActivity.class), 0);
		List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent("android.provider.Telephony.SMS_RECEIVED"), 0);
		assertEquals(SmsReceiver.class.getName(), receivers.get(0).activityInfo.name);
	}
}
