package net.zalvovan;

import android.content.Intent;

import com.tencent.cosdk.api.COSDKApi;
import com.tencent.cosdk.api.COSDKListener;
import com.tencent.cosdk.api.LoginRet;
import com.tencent.cosdk.api.LogoutRet;
import com.tencent.cosdk.api.PageRet;
import com.tencent.cosdk.api.PayRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class COTest {
	@Test
	public void handsTheNotificationsToTheGameAndBroadcastsAPayment() throws Exception {
		ChannelPlay.start();
		List<Object> heard = new ArrayList<>();
		CO.setCOSDKListener(new COSDKListener() {
			public void OnPayNotify(PayRet ret) {
				heard.add(ret);
			}

			public void OnPageClosed(PageRet ret) {
				heard.add(ret);
			}

			public void OnLogoutNotify(LogoutRet ret) {
				heard.add(ret);
			}

			public void OnLoginNotify(LoginRet ret) {
				heard.add(ret);
			}
		});
		try {
			assertEquals(0, ChannelPlay.code(ChannelConnectTest.connect(Channel.CO)));
			assertEquals(Session.getInstance().getChannelID(Channel.CO), ((LoginRet) heard.get(0)).p_openid);
			COSDKApi.finishPayPage("order-1", true);
			assertTrue(com.minelor.spartanwar.Start.until(() -> heard.size() == 2));
			assertEquals("order-1", ((PayRet) heard.get(1)).pay_order);
		} finally {
			CO.setCOSDKListener(null);
		}
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent purchase = sent.get(sent.size() - 1);
		assertEquals("net.zalvovan.m.billing.raven.cn.cosdk.ACTION_PURCHASED", purchase.getAction());
		assertEquals("true order-1 spartanwar-co-app", purchase.getBooleanExtra("eFlag", false) + " "
				+ purchase.getStringExtra("pay_order") + " " + purchase.getStringExtra("appid"));
	}
}
