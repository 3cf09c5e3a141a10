package net.zalvovan.uiview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.minelor.spartanwar.R;
import com.minelor.spartanwar.Start;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.zalvovan.Result;
import net.zalvovan.Session;
import net.zalvovan.UiSession;
import net.zalvovan.UiView;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.popup.impl.PopupImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;

import static net.zalvovan.UiSession.awaitRequest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.PlatformServer.BASE;
import static standin.PlatformServer.WEB;

@RunWith(RobolectricTestRunner.class)
public class UiViewImplTest {
	Activity activity;
	UiSession.Events events = new UiSession.Events();
	UiViewImpl ui = UiViewImpl.getInstance();

	@Before
	public void signIn() throws Exception {
		activity = UiSession.signIn();
		PopupImpl.getInstance().setIsCalledNotice(false);
	}

	/** Waits for the next activity the page starts. */
	Intent nextStarted() {
		assertTrue(Start.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
		return shadowOf(activity).getNextStartedActivity();
	}

	String nextStartedUrl() {
		return nextStarted().getDataString();
	}

	void assertCookies(String url, String... cookies) {
		String all = CookieManager.getInstance().getCookie(url);
		for (String cookie : cookies) {
			assertTrue(all, ("; " + all + ";").contains("; " + cookie + ";"));
		}
	}

	/** Drives the link rules that the coupon and free charge pages share. */
	void assertRunRewardAndExternalLinks(WebView web, String page) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "run://othergame?packageName=com.other.game"));
		assertEquals("market://details?id=com.other.game", nextStartedUrl());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://receiverewardok?action=" + page + "/done"));
		events.await("opened rewarded");
		assertEquals(page + "/done", shadowOf(web).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/news"));
		assertEquals("http://example.com/news", nextStartedUrl());
	}

	@Test
	public void couponShowsItsPageWithCookiesAndFollowsItsLinkRules() {
		UiView.showCouponView(events);
		events.await("opened");
		WebView web = ui.getCouponDialog().findViewById(R.id.nm_coupon_view_webview);
		assertEquals(WEB + "/coupon", shadowOf(web).getLastLoadedUrl());
		assertCookies(WEB + "/coupon", "marketType=001", "gameToken=" + SessionImpl.getInstance().getGameToken(),
				"reference=" + WEB + "/coupon", "userId=" + SessionImpl.getInstance().getPlayerID());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WEB + "/coupon/use"));
		// A load that fails shows the error view; the next page that loads shows again.
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", WEB + "/coupon/use");
		client.onPageFinished(web, WEB + "/coupon/use");
		assertEquals(View.GONE, web.getVisibility());
		client.onPageStarted(web, WEB + "/coupon", null);
		client.onPageFinished(web, WEB + "/coupon");
		assertEquals(View.VISIBLE, web.getVisibility());
		assertRunRewardAndExternalLinks(web, BASE + "/coupon");
		// A game code alone: the game info server names the game's package, which is run.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "run://spartanwar"));
		assertEquals("com.minelor.spartanwar", nextStarted().getComponent().getPackageName());
		ui.getCouponDialog().findViewById(R.id.nm_coupon_view_close).performClick();
		events.await("opened rewarded closed");
	}

	@Test
	public void freeChargeShowsItsPageWithCookiesFollowsItsLinkRulesAndAppliesRewards() {
		UiView.showFreeChargeView(events);
		events.await("opened");
		FreeChargeDialog dialog = ui.getFreeChargeDialog();
		assertEquals(WEB + "/freeCharge/v1/freecharge", shadowOf(dialog.webView).getLastLoadedUrl());
		assertCookies(WEB + "/freeCharge/v1/freecharge", "NMPlatform=android", "PlayerID=" + SessionImpl.getInstance().getPlayerID(),
				"gameToken=" + SessionImpl.getInstance().getGameToken());
		// A link on the page's own host stays inside.
		assertFalse(dialog.webViewClient.shouldOverrideUrlLoading(dialog.webView, WEB + "/freeCharge/v1/offer"));
		assertRunRewardAndExternalLinks(dialog.webView, BASE + "/freeCharge");
		dialog.findViewById(R.id.nm_freecharge_view_close).performClick();
		events.await("opened rewarded closed");

		PlatformServer.reset();
		ui.requestRewardApply();
		Map<?, ?> apply = (Map<?, ?>) awaitRequest("/freeCharge/v1/reward/apply").get("params");
		assertEquals(SessionImpl.getInstance().getPlayerID(), apply.get("PlayerID"));
		assertEquals("spartanwar", apply.get("gameCode"));
	}

	@Test
	public void cafeShowsTheGatewayWithCookiesTurnsWithTheSensorAndUploadsImages() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		UiView.showCafeView("cafe1", events);
		events.await("opened");
		CafeDialog dialog = ui.getCafeDialog();
		assertEquals(BASE + "/cafe/gateway/login", shadowOf(dialog.webView).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
		assertCookies(BASE + "/cafe/gateway/login", "cafeId=cafe1", "gameToken=" + SessionImpl.getInstance().getGameToken());

		AtomicReference<Uri[]> picked = new AtomicReference<>();
		assertTrue(shadowOf(dialog.webView).getWebChromeClient().onShowFileChooser(dialog.webView, picked::set, null));
		assertEquals(20150414, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		Uri image = Uri.parse("content://media/images/1");
		Session.getInstance().onActivityResult(20150414, Activity.RESULT_OK, new Intent().setData(image));
		assertArrayEquals(new Uri[] {image}, picked.get());

		dialog.findViewById(R.id.nm_cafe_view_close).performClick();
		events.await("opened closed");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void quickMenuOpensEachViewFromItsItems() {
		UiView.QuickMenuOptions options = new UiView.QuickMenuOptions(UiView.QuickMenutype.TOP_TO_BOTTOM, 100, 100, 50, 50);
		options.setCafeID("cafe1");
		options.setFacebookFanPage("1234", BASE + "/fanpage");
		UiView.showQuickMenuView(options, events);
		events.await("opened");
		QuickMenuView menu = ui.quickMenuView;
		menu.homeButton.performClick();
		assertEquals(View.VISIBLE, menu.menuListLayout.getVisibility());
		String[] views = {"FreeChargeDialog", "NoticeDialog", "CustomerSupportDialog", "CafeDialog", "FanpageDialog"};
		for (int i = 0; i < views.length; i++) {
			// The items stand with a divider between each two.
			menu.menuListLayout.getChildAt(2 * i).performClick();
			String view = views[i];
			assertTrue(view, Start.until(() -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().getClass().getSimpleName().equals(view)));
			ShadowDialog.getLatestDialog().dismiss();
		}
		WebView fanPage = ShadowDialog.getLatestDialog().findViewById(R.id.nm_fanpage_view_webview);
		assertEquals(BASE + "/fanpage", shadowOf(fanPage).getLastLoadedUrl());
		UiView.hideQuickMenuView();
		events.await("opened closed");
		assertNull(menu.menuListLayout);
		assertNull(ui.quickMenuView);
	}

	@Test
	public void quickMenuRejectsBadOptionsAndASecondMenuAndShowsWithoutItems() {
		UiSession.Events bad = new UiSession.Events();
		UiView.showQuickMenuView(new UiView.QuickMenuOptions(UiView.QuickMenutype.LEFT_TO_RIGHT, 100, 100, 101, 0), bad);
		bad.await("failed");
		UiView.QuickMenuOptions none = new UiView.QuickMenuOptions(UiView.QuickMenutype.LEFT_TO_RIGHT, 100, 100, 0, 0) {
			public boolean isEnableCustomerSupportView() {
				return false;
			}

			public boolean isEnableNoticeView() {
				return false;
			}

			public boolean isEnableMoreGamesView() {
				return false;
			}
		};
		UiView.showQuickMenuView(none, events);
		events.await("opened");
		assertEquals(0, ui.quickMenuView.menuListLayout.getChildCount());
		UiSession.Events second = new UiSession.Events();
		UiView.showQuickMenuView(none, second);
		second.await("failed");
		UiView.hideQuickMenuView();
		events.await("opened closed");
	}

	@Test
	public void fanPageOpensTheFacebookAppWhenOneResolves() {
		Intent facebook = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1234"));
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.facebook.katana";
		app.activityInfo.name = "FacebookActivity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(facebook, app);
		UiView.QuickMenuOptions options = new UiView.QuickMenuOptions(UiView.QuickMenutype.RIGHT_TO_LEFT, 100, 100, 0, 100);
		options.setFacebookFanPage("1234", BASE + "/fanpage");
		UiView.showQuickMenuView(options, events);
		events.await("opened");
		QuickMenuView menu = ui.quickMenuView;
		menu.menuListLayout.getChildAt(menu.menuListLayout.getChildCount() - 1).performClick();
		assertEquals("fb://page/1234", nextStartedUrl());
		UiView.hideQuickMenuView();
		events.await("opened closed");
	}

	@Test
	public void rewardDataAndOneRewardDialogPerRewardWithItsImage() {
		AtomicReference<Result> result = new AtomicReference<>();
		AtomicReference<List<UiView.RewardViewData>> rewards = new AtomicReference<>();
		UiView.reqeustRewardViewData(Arrays.asList("a", "b"), (r, list) -> {
			rewards.set(list);
			result.set(r);
		});
		assertTrue(Start.until(() -> result.get() != null));
		assertTrue(result.get().isSuccess());
		assertEquals(2, rewards.get().size());
		assertEquals("spartanwar", rewards.get().get(0).getGameName());
		assertEquals("Reward b", rewards.get().get(1).getRewardDescription());
		assertEquals(BASE + "/img/reward_a.png", rewards.get().get(0).getItemImageUrl());

		UiView.showRewardView(Arrays.asList("a", "b"), events);
		events.await("opened");
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		assertEquals(2, dialogs.size());
		for (Dialog dialog : dialogs) {
			assertEquals("spartanwar", ((TextView) dialog.findViewById(R.id.nm_achievement_reward_game_name)).getText().toString());
			assertTrue(Start.until(() -> ((ImageView) dialog.findViewById(R.id.nm_achievement_reward_item)).getDrawable() != null));
			assertEquals(View.GONE, dialog.findViewById(R.id.nm_achievement_reward_item_progressbar).getVisibility());
			dialog.findViewById(R.id.nm_achievement_reward_ok).performClick();
		}
		events.await("opened closed");
	}

	@Test
	public void rewardViewsFailWithoutCodesOrRewards() {
		AtomicReference<Result> result = new AtomicReference<>();
		UiView.reqeustRewardViewData(Collections.emptyList(), (r, list) -> result.set(r));
		assertTrue(Start.until(() -> result.get() != null));
		assertEquals(196610, result.get().getCode());
		UiView.showRewardView(Collections.singletonList(""), events);
		events.await("failed");
	}

	@Test
	public void viewsFailWithoutAnActivityOrAGameToken() {
		SessionImpl.getInstance().setActivity(null);
		UiView.showCouponView(events);
		UiView.showFreeChargeView(events);
		UiView.showCafeView("cafe1", events);
		UiView.showGameReviewView(events);
		UiView.showCustomerSupportView(UiView.CustomerSupportPage.FAQ, events);
		UiView.showPromotionView(UiView.LOC_PROMOTION_MAIN, events);
		UiView.showQuickMenuView(new UiView.QuickMenuOptions(UiView.QuickMenutype.TOP_TO_BOTTOM, 1, 1, 0, 0), events);
		UiView.showRewardView(Collections.singletonList("a"), events);
		assertEquals("failed failed failed failed failed failed failed failed", events.toString());

		SessionImpl.getInstance().setActivity(activity);
		Session.getInstance().resetSession();
		UiSession.Events noToken = new UiSession.Events();
		UiView.showCouponView(noToken);
		UiView.showCafeView("cafe1", noToken);
		UiView.showGameReviewView(noToken);
		noToken.await("failed failed failed");
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}
}
