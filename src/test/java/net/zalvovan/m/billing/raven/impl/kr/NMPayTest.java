package net.zalvovan.m.billing.raven.impl.kr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;

import com.minelor.spartanwar.Start;

import net.zalvovan.m.billing.neptune.impl.NMNoticeActivity;
import net.zalvovan.m.billing.neptune.impl.PaymentBridge;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static net.zalvovan.m.billing.raven.impl.StoreTest.buy;
import static net.zalvovan.m.billing.raven.impl.StoreTest.idle;
import static net.zalvovan.m.billing.raven.impl.StoreTest.load;
import static net.zalvovan.m.billing.raven.impl.StoreTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NMPay: its payment page's purchase and flashback flows, the page's SMS and phone-call bridge calls, its notice page. */
@RunWith(RobolectricTestRunner.class)
public class NMPayTest {
	/** NMPay's page host (release); Robolectric's web view fetches nothing, the test plays the page. */
	private static final String ZONE = "https://nmpay.zalvovan.net";

	private Activity game;
	private final List<String> answers = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Start.install();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static String success(long tid, String productId) throws Exception {
		return ZONE + "/Service/Payment/Success.aspx?result=" + URLEncoder.encode("{\"transactionId\":\"" + tid + "\",\"productId\":\""
				+ productId + "\",\"amount\":1.99,\"signature\":\"sig\",\"transactionIdOnMarket\":\"NM-" + tid
				+ "\",\"displaymsg\":\"Thank you\"}", "UTF-8");
	}

	private PaymentBridge bridge(Activity store) throws Exception {
		return (PaymentBridge) shadowOf(page(store)).getJavascriptInterface("NMIAP");
	}

	@Test
	public void purchaseEndsOnTheSuccessPage() throws Exception {
		Activity store = buy(game, StoreType.NMPay, 9001, "{\"landscape\":true}", answers);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, store.getRequestedOrientation());
		load(store, ZONE + "/Service/Payment/Main.aspx");
		assertTrue(page(store).isAttachedToWindow());
		load(store, success(9001, "gem_100"));
		assertEquals("[0 Success NMPay/9001/gem_100]", answers.toString());
		assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
		assertTrue(store.isFinishing());

		// A result the page can't give (unreadable, or for another order) is answered once.
		answers.clear();
		load(buy(game, StoreType.NMPay, 9002, "{}", answers), ZONE + "/Service/Payment/Success.aspx?result=not-json");
		load(buy(game, StoreType.NMPay, 9003, "{}", answers), success(9001, "gem_100"));
		assertEquals("[3 Exception description here., 3 Exception description here.]", answers.toString());
	}

	@Test
	public void flashbackResumesThePhoneTransferPayment() throws Exception {
		Activity store = buy(game, StoreType.NMPay, 9004, "{}", answers);
		bridge(store).requestPhoneCall("0215881234", "gem_550", "transfer-7", "30");
		idle();
		Intent dial = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:0215881234", dial.getAction() + " " + dial.getData());

		// The game comes back later: the pending transfer continues and then completes.
		List<Integer> inits = new ArrayList<>();
		IAP.initialize(game, "spartanwar", result -> inits.add(result.getResponse()));
		Activity resumed = buy(game, StoreType.NMPay, 9004, "{\"flashback\":true}", answers);
		load(resumed, success(9004, "gem_550"));
		IAP.initialize(game, "spartanwar", result -> inits.add(result.getResponse()));
		assertEquals("[9, 0]", inits.toString());
		assertEquals("[0 Success NMPay/9004/gem_550]", answers.toString());
	}

	/** An SMS as the radio delivers it (SMS-DELIVER PDU, UCS-2 text). */
	private static void sms(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);
		pdu.write(4);
		pdu.write(from.length());
		pdu.write(0x81);
		for (int i = 0; i < from.length(); i += 2) {
			pdu.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF) << 4 | from.charAt(i) - '0');
		}
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.writeBytes(new byte[] {0, 8, 0x42, 0x10, 0x10, 0, 0, 0, 0, (byte) body.length});
		pdu.writeBytes(body);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {pdu.toByteArray()}));
		idle();
	}

	@Test
	public void smsAuthCodeReachesThePageAndNoticesOpenAndClose() throws Exception {
		Activity store = buy(game, StoreType.NMPay, 9005, "{}", answers);
		WebView page = page(store);
		bridge(store).requestSMS("15881234");
		idle();
		sms("01099998888", "[Web]Other code [111111]");
		assertNull(shadowOf(page).getLastLoadedUrl());
		sms("15881234", "[Web]NMPay auth number [482913]");
		assertEquals("javascript:CallBackMobileSMS( '482913' )", shadowOf(page).getLastLoadedUrl());

		bridge(store).openPaymentBrowser(ZONE + "/Service/Notice/Terms.aspx");
		idle();
		Activity notice = Robolectric.buildActivity(NMNoticeActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
		assertEquals(ZONE + "/Service/Notice/Terms.aspx", shadowOf(page(notice)).getLastLoadedUrl());
		((NMNoticeActivity.NoticeBridge) shadowOf(page(notice)).getJavascriptInterface("NMNOTICE")).closeNoticeBrowser();
		idle();
		assertTrue(notice.isFinishing());
	}
}
