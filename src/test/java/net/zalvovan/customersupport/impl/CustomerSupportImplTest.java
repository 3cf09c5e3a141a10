package net.zalvovan.customersupport.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.minelor.spartanwar.R;

import java.util.Map;

import net.zalvovan.Session;
import net.zalvovan.UiSession;
import net.zalvovan.UiView;
import net.zalvovan.UiView.CustomerSupportPage;
import net.zalvovan.impl.SessionImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;

import static net.zalvovan.UiSession.awaitRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.PlatformServer.BASE;

@RunWith(RobolectricTestRunner.class)
public class CustomerSupportImplTest {
	static final String MARKET = "market://details?id=com.minelor.spartanwar";
	Activity activity;
	UiSession.Events events = new UiSession.Events();
	CustomerSupportImpl support = CustomerSupportImpl.getInstance();
	String playerID;

	@Before
	public void signIn() throws Exception {
		activity = UiSession.signIn();
		playerID = SessionImpl.getInstance().getPlayerID();
		// The store app is installed.
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.android.vending";
		store.activityInfo.name = "StoreActivity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET)), store);
	}

	@Test
	public void customerSupportOpensEachPage() {
		for (CustomerSupportPage page : CustomerSupportPage.values()) {
			UiSession.Events pageEvents = new UiSession.Events();
			UiView.showCustomerSupportView(page, pageEvents);
			pageEvents.await("opened");
			CustomerSupportDialog dialog = support.customerSupportDialog;
			String url = shadowOf(dialog.webView).getLastLoadedUrl();
			assertTrue(url, url.startsWith(BASE + "/consult?urlparam=" + page.getPageName() + "&gameCode=spartanwar&consultType=SDTY0003"
					+ "&consultUserPinId=" + playerID + "&pinId=" + playerID));
			dialog.findViewById(R.id.nm_customersupport_close).performClick();
			pageEvents.await("opened closed");
		}
		UiView.showCustomerSupportView(null, events);
		events.await("opened");
		WebView web = support.customerSupportDialog.webView;
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(BASE + "/consult?urlparam=home&"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, MARKET));
		assertEquals(MARKET, shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BASE + "/consult/faq"));
	}

	/** Shows the review question (asked once the server says so) and checks what it asked the server. */
	CustomerSupportAskReviewDialog ask() {
		UiView.showGameReviewView(events);
		events.await("opened");
		Map<String, Object> request = awaitRequest("/reviewInfo/v2/goodReview");
		assertEquals(playerID, ((Map<?, ?>) request.get("params")).get("userKey"));
		assertEquals(SessionImpl.getInstance().getGameToken(), ((Map<?, ?>) request.get("headers")).get("gameToken"));
		CustomerSupportAskReviewDialog dialog = support.askReviewDialog;
		assertEquals("Enjoying spartanwar?", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		return dialog;
	}

	void confirmReward() {
		events.await("opened rewarded");
		assertEquals("POST", awaitRequest("/reviewInfo/v2/goodReview").get("method"));
		Dialog reward = support.rewardReviewDialog;
		assertEquals("Thank you for your review.", ((TextView) reward.findViewById(R.id.dialog_message)).getText().toString());
		reward.findViewById(R.id.dialog_confirm).performClick();
		events.await("opened rewarded closed");
		// Rewarded once: not asked again.
		UiSession.Events again = new UiSession.Events();
		UiView.showGameReviewView(again);
		again.await("failed");
	}

	@Test
	public void gameReviewRewardsTheRatingInTheStore() {
		ask().findViewById(R.id.dialog_market).performClick();
		ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CustomerSupportImpl.REQUEST_CODE, store.requestCode);
		assertEquals(MARKET, store.intent.getDataString());
		// The user comes back from the store.
		Session.getInstance().onActivityResult(CustomerSupportImpl.REQUEST_CODE, Activity.RESULT_CANCELED, null);
		confirmReward();
	}

	@Test
	public void gameReviewRewardsTheOpinionSentOnItsPage() {
		ask().findViewById(R.id.dialog_opinion).performClick();
		Dialog page = ShadowDialog.getLatestDialog();
		WebView web = page.findViewById(R.id.nm_customersupport_webview);
		String reviewUrl = BASE + "/review/reply/spartanwar/99";
		assertEquals(reviewUrl, shadowOf(web).getLastLoadedUrl());
		String cookies = "; " + CookieManager.getInstance().getCookie(reviewUrl) + ";";
		assertTrue(cookies, cookies.contains("; pinId=" + playerID + ";") && cookies.contains("; osType=ANDROID;"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, reviewUrl + "/result"));
		assertFalse(page.isShowing());
		confirmReward();
	}

	@Test
	public void gameReviewIsAskedAgainAfterAccessCountCallsAndFailsOnServerErrors() {
		PlatformServer.setReviewAccessCount(0);
		ask().findViewById(R.id.dialog_later).performClick();
		events.await("opened closed");
		// Without an access count from the server the review is asked only once.
		UiSession.Events second = new UiSession.Events();
		UiView.showGameReviewView(second);
		second.await("failed");

		PlatformServer.setReviewAccessCount(2);
		UiSession.Events third = new UiSession.Events();
		UiView.showGameReviewView(third);
		third.await("opened");
		support.askReviewDialog.dismiss();
		third.await("opened closed");

		// The server no longer knows the game token.
		PlatformServer.reset();
		UiSession.Events error = new UiSession.Events();
		UiView.showGameReviewView(error);
		error.await("failed");
	}
}
