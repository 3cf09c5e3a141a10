package net.zalvovan.popup.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.minelor.spartanwar.R;
import com.minelor.spartanwar.Start;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvovan.UiSession;
import net.zalvovan.UiView;
import net.zalvovan.impl.SessionImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import standin.PlatformServer;

import static net.zalvovan.UiSession.awaitRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.PlatformServer.BASE;
import static standin.PlatformServer.PORTAL;

@RunWith(RobolectricTestRunner.class)
public class PopupImplTest {
	Activity activity;
	UiSession.Events events = new UiSession.Events();
	PopupImpl popup = PopupImpl.getInstance();

	@Before
	public void signIn() throws Exception {
		activity = UiSession.signIn();
		popup.setIsCalledNotice(false);
		popup.setIsCalledPromotion(false);
	}

	/** Waits for the popup info that sign-in requests, and for the preloaded pages of its image entries. */
	void awaitPopupInfo(String... pages) {
		assertTrue(Start.until(() -> {
			for (String page : pages) {
				if (!new File(activity.getFilesDir(), page).exists()) {
					return false;
				}
			}
			return UiSession.request("/marblePop") != null && popup.popupStatus == 2;
		}));
	}

	String nextStartedUrl() {
		assertTrue(Start.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void noticeShowsTheListWithCookiesAndFollowsItsLinkRules() {
		UiView.showNoticeView(UiView.LOC_NOTICE_INTRO, events);
		events.await("opened");
		assertEquals("google", ((Map<?, ?>) awaitRequest("/webview/mobileNotice/spartanwar/getNoticeCount").get("params")).get("marketType"));
		NoticeDialog dialog = popup.noticeDialog;
		assertTrue(dialog.isShowing());
		assertEquals(PORTAL + "/mobileNotice/spartanwar/list", shadowOf(dialog.webView).getLastLoadedUrl());
		String cookies = CookieManager.getInstance().getCookie(PORTAL + "/mobileNotice/spartanwar/list");
		assertTrue(cookies, cookies.contains("gameToken=" + SessionImpl.getInstance().getGameToken()));
		assertTrue(cookies, cookies.contains("playerID=" + SessionImpl.getInstance().getPlayerID()));

		WebViewClient client = shadowOf(dialog.webView).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(dialog.webView, PORTAL + "/mobileNotice/spartanwar/1"));
		assertTrue(client.shouldOverrideUrlLoading(dialog.webView, "http://[run]com.other.game"));
		assertEquals("market://details?id=com.other.game", nextStartedUrl());
		assertTrue(client.shouldOverrideUrlLoading(dialog.webView, "http://[blankLink]http://example.com/event"));
		assertEquals("http://example.com/event", nextStartedUrl());

		dialog.findViewById(R.id.marblepop_noticeview_close).performClick();
		events.await("opened closed");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void noticeFailsWithoutActivityOrOnAWrongLocationAndShowsNothingWithoutNotices() {
		UiView.showNoticeView(3, events);
		events.await("failed");
		SessionImpl.getInstance().setActivity(null);
		UiSession.Events noActivity = new UiSession.Events();
		UiView.showNoticeView(UiView.LOC_NOTICE_INTRO, noActivity);
		assertEquals("failed", noActivity.toString());
		SessionImpl.getInstance().setActivity(activity);

		PlatformServer.setNotices();
		UiSession.Events none = new UiSession.Events();
		UiView.showNoticeView(UiView.LOC_NOTICE_INTRO, none);
		none.await("closed");
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void promotionShowsThePreloadedImagePageFollowsItsLinksAndHonoursTodayOff() {
		awaitPopupInfo("promo1.html", "promo1.png");
		UiView.showPromotionView(UiView.LOC_PROMOTION_MAIN, events);
		events.await("opened");
		WebViewDialog dialog = popup.webViewDialog;
		LinearLayout images = dialog.findViewById(R.id.nm_promotion_imageview_layout);
		assertEquals(1, images.getChildCount());
		images.getChildAt(0).performClick();
		WebView link = dialog.linkWebView;
		assertEquals(PORTAL + "/promotion/promo1/link", shadowOf(link).getLastLoadedUrl());

		WebViewClient client = shadowOf(link).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(link, "http://receiveRewardOk?action=" + BASE + "/promotion/done"));
		events.await("opened rewarded");
		assertEquals(BASE + "/promotion/done", shadowOf(link).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(link, UiView.USER_ID_URL + BASE + "/promotion/event"));
		assertEquals(BASE + "/promotion/event?userId=" + SessionImpl.getInstance().getPlayerID(), shadowOf(link).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(link, UiView.CURRENT_WINDOW_URL + BASE + "/promotion/self"));
		assertEquals(BASE + "/promotion/self", shadowOf(link).getLastLoadedUrl());

		// "Don't show today", then close: the page is not offered again today.
		((CheckBox) dialog.findViewById(R.id.nm_promotion_checkbox)).setChecked(true);
		dialog.findViewById(R.id.nm_promotion_closebutton).performClick();
		events.await("opened rewarded closed");
		UiSession.Events again = new UiSession.Events();
		UiView.showPromotionView(UiView.LOC_PROMOTION_MAIN, again);
		again.await("failed");
	}

	static String webView(String name, int location, int priority, int adKey) {
		return "{\"fileUrl\":\"" + BASE + "/promotion/" + name + "/link\",\"webViewTypeCd\":\"1\",\"webViewLoc\":" + location
				+ ",\"priority\":" + priority + ",\"todayEnableFlag\":\"N\",\"seq\":" + priority + ",\"adKey\":" + adKey
				+ ",\"targetGameCode\":\"othergame\"}";
	}

	@Test
	public void promotionShowsWebPagesInPriorityOrderAndReportsCrossPromotionClicks() {
		awaitPopupInfo();
		PlatformServer.setWebViews(webView("event", 2, 1, 0), webView("cross", 2, 0, 7), webView("other", 3, 1, 0));
		popup.initialize();
		awaitPopupInfo();
		UiView.showPromotionView(UiView.LOC_PROMOTION_EVENT, events);
		events.await("opened");
		WebViewDialog dialog = popup.webViewDialog;
		assertEquals(2, dialog.views.length);
		assertEquals(BASE + "/promotion/cross/link", dialog.currentUrl.optString("fileUrl"));
		WebView cross = (WebView) dialog.views[1];
		assertEquals(BASE + "/promotion/cross/link", shadowOf(cross).getLastLoadedUrl());
		assertFalse(shadowOf(cross).getWebViewClient().shouldOverrideUrlLoading(cross, BASE + "/promotion/cross/page"));
		Map<?, ?> click = (Map<?, ?>) awaitRequest("/attribution/ver1/app/click").get("params");
		assertEquals("othergame", click.get("targetGameCode"));
		assertEquals("7", click.get("adKey"));

		dialog.findViewById(R.id.nm_promotion_closebutton).performClick();
		assertEquals(BASE + "/promotion/event/link", dialog.currentUrl.optString("fileUrl"));
		assertEquals(View.GONE, cross.getVisibility());
		dialog.findViewById(R.id.nm_promotion_closebutton).performClick();
		events.await("opened closed");
	}

	@Test
	public void imagePageWithFewerLinksThanImagesShowsAsSubScreen() {
		awaitPopupInfo();
		assertTrue(popup.saveBitmapFromUrl(BASE + "/img/banner.png"));
		DataManager.insertHtmlToDB(activity, "banner.html", "<img src=\"file://" + activity.getFilesDir() + "/banner.png\">");
		PlatformServer.setWebViews("{\"fileUrl\":\"" + BASE + "/promotion/banner.html\",\"webViewTypeCd\":\"0\",\"webViewLoc\":3,\"priority\":1}");
		popup.initialize();
		awaitPopupInfo();
		WebViewDialog dialog = new WebViewDialog(activity, 3, false, android.R.style.Theme_Translucent_NoTitleBar, popup.showUrls,
				null, SessionImpl.getInstance().getPlayerID(), events);
		dialog.open();
		events.await("opened");
		LinearLayout images = dialog.findViewById(R.id.nm_promotion_imageview_layout);
		assertEquals(1, images.getChildCount());
		assertFalse(images.getChildAt(0).hasOnClickListeners());
		assertEquals(0, dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void exitShowsTheGameImageAndEndsTheGame() {
		awaitPopupInfo();
		UiView.isExitViewProcessKill = true;
		UiView.showExitView(null);
		ExitDialog dialog = popup.exitDialog;
		assertTrue(dialog.isShowing());
		assertTrue(Start.until(() -> dialog.gameButton.getDrawable() != null));

		// More games without a link opens the free charge view.
		dialog.findViewById(R.id.marblepop_exitview_moregamebutton).performClick();
		assertTrue(ShadowDialog.getLatestDialog().getClass().getName().endsWith("FreeChargeDialog"));
		ShadowDialog.getLatestDialog().dismiss();

		dialog.findViewById(R.id.marblepop_exitview_exitbutton).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(Start.until(() -> ShadowProcess.wasKilled(Process.myPid())));

		AtomicBoolean closed = new AtomicBoolean();
		UiView.showExitView("http://example.com/games", () -> closed.set(true));
		ExitDialog second = popup.exitDialog;
		second.findViewById(R.id.marblepop_exitview_moregamebutton).performClick();
		assertEquals("http://example.com/games", nextStartedUrl());
		second.findViewById(R.id.marblepop_exitview_exitbutton).performClick();
		assertTrue(Start.until(closed::get));
		assertFalse(second.isShowing());
		assertFalse(activity.isFinishing());
	}
}
