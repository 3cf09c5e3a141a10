package com.tencent.tp.b;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.minelor.spartanwar.Start;
import com.tencent.tp.TssSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

import net.zalvovan.Sdk;

import standin.PlatformServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The TP rootkit warning, the security tool's download and install, and its decline and error paths. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTipControllerTest {
	private Activity activity;
	private ViewGroup content;

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
		// The tool's download host is the stand-in (the tests' hosts file), reached with no proxy.
		System.clearProperty("https.proxyHost");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		content = activity.findViewById(android.R.id.content);
		// The anti-cheat SDK found a rootkit: the tip is due.
		TssSdk.setrootkittipstate(0);
	}

	@Test
	public void installDownloadsTheToolWithProgressAndInstallsIt() throws Exception {
		new SecurityTipController(activity).showRootkitTip();
		assertEquals("重要通知|亲爱的玩家，系统检测到您的游戏环境存在安全风险，必须安装并运行“示例防护工具”，否则部分游戏体验将受到限制。|立即安装|暂不安装|", texts(content));
		click("立即安装");
		View progress = content.getChildAt(0);
		assertEquals("正在下载，请稍候|0|/0|", texts(progress));
		Intent install = installed();
		assertEquals("正在下载，请稍候|0.05MB|/0.05MB|", texts(progress));
		assertEquals(0, content.getChildCount());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(PlatformServer.TP_APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertTrue(exited());
		assertEquals(1, requests("/gamesafe/mobile/app/android/tpsafe.apk"));

		// A complete copy (the size base.ini names) is installed again without a new download.
		new UpdateController(activity).startUpdate("正在下载，请稍候");
		assertEquals(install.getData(), installed().getData());
		assertEquals(2, requests("/gamesafe/mobile/app/android/base.ini"));
		assertEquals(1, requests("/gamesafe/mobile/app/android/tpsafe.apk"));
	}

	@Test
	public void declineAsksAgainThenStopsTheTip() {
		SecurityTipController controller = new SecurityTipController(activity);
		controller.showRootkitTip();
		click("暂不安装");
		assertEquals("重要通知|取消安装“示例防护工具”，您的部分游戏体验将受到限制，请再次确认。|立即安装|暂不安装|", texts(content));
		click("暂不安装");
		assertEquals("", texts(content));
		controller.showRootkitTip();
		assertEquals("", texts(content));
		assertEquals(0, requests("/gamesafe/mobile/app/android/base.ini"));
	}

	@Test
	public void noNetworkOrUnreachableHostEndsInAnErrorAndExit() {
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		new SecurityTipController(activity).showRootkitTip();
		click("立即安装");
		assertEquals("错误|系统网络异常，请检查您的网络链接是否正常。|确定|", texts(content));
		click("确定");
		assertEquals("", texts(content));
		assertTrue(exited());

		ShadowLog.clear();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "1");
		new UpdateController(activity).startUpdate("正在下载，请稍候");
		assertTrue(Start.until(() -> texts(content).startsWith("错误|")));
		assertEquals("错误|系统网络异常，请检查您的网络链接是否正常。|确定|", texts(content));
		click("确定");
		assertTrue(exited());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private Intent installed() {
		Intent[] started = new Intent[1];
		assertTrue(Start.until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		return started[0];
	}

	private boolean exited() {
		return ShadowLog.getLogsForTag("TssSdk").stream().anyMatch(l -> l.msg.equals("forceExit"));
	}

	private static long requests(String path) {
		return Sdk.requests(path).size();
	}

	/** The texts of the visible text views and buttons, each followed by "|". */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	private void click(String text) {
		Button button = find(content, text);
		assertTrue(text, button != null);
		button.performClick();
	}

	private static Button find(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
			return (Button) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button b = find(((ViewGroup) view).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}
}
