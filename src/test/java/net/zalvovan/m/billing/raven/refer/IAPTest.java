package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;

import com.minelor.spartanwar.Start;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.DummyIAP;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.impl.factory.IAPFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The billing jobs as a Java game calls them through the IAP facade. */
@RunWith(RobolectricTestRunner.class)
public class IAPTest {
	private Activity game;
	/** Each answer: the result, then the purchase, list or nothing it came with. */
	private final List<Object[]> answers = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		Start.install();
		PlatformServer.start();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The game server's purchase ticket (resCode 0 with an order) or refusal. */
	static PurchaseData ticket(int resCode, long tid) {
		return new PurchaseData("77", "zalvovan", "{\"resCode\":" + resCode + ",\"transactionId\":\"" + tid
				+ "\",\"applicationId\":\"spartanwar\",\"productId\":\"gem_100\",\"amount\":199}");
	}

	private String answer(int i) {
		IAPResult result = (IAPResult) answers.get(i)[0];
		return result.getResponse() + " " + result.getMessage();
	}

	private List<Long> remaining() {
		IAP.getRemainTransactions(game, (result, list) -> answers.add(new Object[] {result, list}));
		List<Long> tids = new ArrayList<>();
		for (Object purchase : (List) answers.get(answers.size() - 1)[1]) {
			tids.add(((Purchase) purchase).getTransactionId());
		}
		return tids;
	}

	@Test
	public void versionAndStoreForEachType() {
		assertEquals("4.0.1", IAP.getVersion());
		assertEquals("1.0.2", IAP.getVersion(StoreType.NMPay));
		for (StoreType type : StoreType.values()) {
			assertEquals(type, IAPFactory.create(type).getStoreType());
			assertTrue(IAP.createIAP(type.getType(), false));
			assertEquals(type.getType(), IAP.getStoreType());
		}
		// An unknown store is refused and the current one stays; names match without regard to case.
		assertFalse(IAP.createIAP("GooglePlay", false));
		assertEquals("Amazon", IAP.getStoreType());
		assertTrue(IAP.createIAP("dummy", true));
		assertEquals("Dummy", IAP.getStoreType());
	}

	@Test
	public void initialiseNeedsTheApplicationId() {
		IAP.createIAP(StoreType.Dummy, false);
		IAP.initialize(game, "spartanwar", result -> answers.add(new Object[] {result}));
		IAP.initialize(game, "", result -> answers.add(new Object[] {result}));
		assertEquals("0 Success", answer(0));
		assertEquals(2, ((IAPResult) answers.get(1)[0]).getResponse());
	}

	@Test
	public void dummyPurchaseStaysRemainingUntilTheServerSaysConsume() {
		IAP.createIAP(StoreType.Dummy, false);
		IAP.initialize(game, "spartanwar", result -> { });
		IAP.purchase(game, ticket(0, 9001), (result, purchase) -> answers.add(new Object[] {result, purchase}));
		// The device starts the store's activity, which completes the purchase.
		Robolectric.buildActivity(DummyIAP.class, shadowOf(game).getNextStartedActivity()).setup();
		assertEquals("0 Success", answer(0));
		Purchase purchase = (Purchase) answers.get(0)[1];
		assertEquals("Dummy spartanwar 9001 gem_100", purchase.getStoreType() + " " + purchase.getApplicationId() + " "
				+ purchase.getTransactionId() + " " + purchase.getProductId());
		assertTrue(remaining().contains(9001L));

		IAP.consumeItems(game, new ConsumeData(true, "{\"resCode\":0,\"results\":[{\"transactionId\":\"9001\",\"result\":0}]}"),
				result -> answers.add(new Object[] {result}));
		assertEquals("0 Success", answer(answers.size() - 1));
		assertFalse(remaining().contains(9001L));

		// A refused ticket or an order without a transaction id starts nothing.
		answers.clear();
		IAP.purchase(game, ticket(1, 9002), (result, p) -> answers.add(new Object[] {result, p}));
		IAP.purchase(game, ticket(0, 0), (result, p) -> answers.add(new Object[] {result, p}));
		assertEquals(2, ((IAPResult) answers.get(0)[0]).getResponse());
		assertEquals(2, ((IAPResult) answers.get(1)[0]).getResponse());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void ticketVerdictAndRemainParsing() throws Exception {
		PurchaseData ticket = new PurchaseData("77", "kakao", "{\"resCode\":0,\"transactionId\":\"9001\",\"applicationId\":\"spartanwar\","
				+ "\"productId\":\"gem_100\",\"amount\":199,\"urlInfo\":\"{}\",\"Etc01\":{\"strMac\":\"mac\",\"amount\":\"250\"}}");
		JSONObject item = new JSONObject(ticket.toJSONString());
		assertEquals(9001, ticket.getTransactionId());
		assertEquals("KK 77 77 mac 250", item.get("PlatformCD") + " " + item.get("PlatformID") + " " + item.get("accountSeq") + " "
				+ item.get("accessToken") + " " + item.get("amount"));
		assertNull(new PurchaseData("77", "NM", "{\"resCode\":3}").toJSONString());
		assertEquals(-999, new PurchaseData("77", "NM", "not json").getResult());

		// Per item 0 and 2 mean consume; a verdict on no purchase consumes everything, whatever its code.
		String results = "\"results\":[{\"transactionId\":\"1\",\"result\":0},{\"transactionId\":\"2\",\"result\":1},"
				+ "{\"transactionId\":\"3\",\"result\":2}]}";
		assertEquals(Arrays.asList(1L, 3L), tids(new ConsumeData(true, "{\"resCode\":0," + results).getConsumeData()));
		assertEquals(Arrays.asList(1L, 2L, 3L), tids(new ConsumeData(false, "{\"resCode\":5," + results).getConsumeData()));
		assertEquals(-999, new ConsumeData(true, "{bad").getResult());

		// Remaining purchases of the first one's store; no application id falls back to the package name.
		RemainData remain = new RemainData(game, Arrays.asList(new PurchaseImpl("Dummy", "", 1, "a", "x"),
				new PurchaseImpl("NStore", "spartanwar", 2, "a", "x"), new PurchaseImpl("dummy", "spartanwar", 3, "a", "x")));
		assertEquals("Dummy com.minelor.spartanwar", remain.getStoreType() + " " + remain.getApplicationId());
		assertEquals(Arrays.asList(1L, 3L), tids(remain.getRemainData()));
	}

	private static List<Long> tids(List purchases) {
		List<Long> tids = new ArrayList<>();
		for (Object purchase : purchases) {
			tids.add(((Purchase) purchase).getTransactionId());
		}
		return tids;
	}

	private List<String> skuRequests() {
		List<String> paths = new ArrayList<>();
		for (Map<String, Object> request : PlatformServer.requests()) {
			if (((String) request.get("path")).startsWith("/sku/")) {
				paths.add(request.get("path") + " " + request.get("params"));
			}
		}
		return paths;
	}

	private String skuList(Object query) {
		answers.clear();
		if (query instanceof SkuData) {
			IAP.skuList(game, (SkuData) query, (result, list) -> answers.add(new Object[] {result, list}));
		} else {
			IAP.skuList(game, (String) query, (result, list) -> answers.add(new Object[] {result, list}));
		}
		assertTrue(Start.until(() -> !answers.isEmpty()));
		StringBuilder skus = new StringBuilder(answer(0));
		for (Object sku : (List) answers.get(0)[1]) {
			IAPSku item = (IAPSku) sku;
			skus.append(" ").append(item.getItemId()).append("/").append(item.getMarketId()).append("/").append(item.getDispAmount());
		}
		return skus.toString();
	}

	@Test
	public void skuListFromTheCatalogueWhileItsVersionHolds() {
		PlatformServer.reset();
		assertEquals("1 sku zone is not set", skuList("gem_100"));
		// The prefetch names the zone and caches this game's catalogue for the store.
		IAP.startupSkuService(game, StoreType.Dummy, PlatformServer.BASE);
		assertTrue(Start.until(() -> skuRequests().size() == 2));
		assertEquals("[/sku/version {gameCode=com.minelor.spartanwar}, /sku/list {gameCode=com.minelor.spartanwar, storeCd=Dummy}]",
				skuRequests().toString());
		// Unchanged version: the cached catalogue answers, picked by product id.
		assertEquals("0 Success 1001/gem_100/$1.99", skuList("gem_100"));
		assertEquals(3, skuRequests().size());

		IAP.setSkuZone(PlatformServer.BASE);
		SkuData query = new SkuData("Dummy", "spartanwar");
		assertEquals("0 Success 1001/gem_100/$1.99 1002/gem_550/$9.99", skuList(query));
		PlatformServer.setSkus("{\"PRODUCT_NO\":\"1003\",\"STORE_PRODUCT_NO\":\"gem_1200\",\"AMOUNT\":\"19.99\",\"CURRENCY_SYMBOL\":\"$\"}");
		assertEquals("0 Success 1003/gem_1200/$19.99", skuList(query));
		assertEquals(7, skuRequests().size());

		// A query the server refuses (no game) or that is not JSON gets no list.
		assertEquals("3 Market error.", skuList(new SkuData("Dummy", "")));
		assertTrue(skuList("{bad").startsWith("2 "));
	}
}
