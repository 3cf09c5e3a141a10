package net.zalvovan.impl.log;

import android.content.Context;

import com.minelor.spartanwar.Start;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import net.zalvovan.Configuration;
import net.zalvovan.Sdk;
import net.zalvovan.Session;
import net.zalvovan.impl.ZalvovanLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {
	/** Platform log 102 (promotion): detail 6 is showCoupon, 8 showAchievement. */
	@Test
	public void platformLogGoesGzipToTheLogUrl() throws Exception {
		Session session = Sdk.session();
		assertTrue(Sdk.signIn(session).isSuccess());
		ZalvovanLog.showCoupon();
		assertTrue(Start.until(() -> count(PlatformServer.logRecords(), 6) == 1));
		JSONObject record = promotion(PlatformServer.logRecords(), 6).get(0);
		assertEquals(session.getPlayerID(), record.getString("I_PID"));
		assertEquals("spartanwar", record.getJSONObject("I_LogDes").getString("GameCode"));
		for (Map<String, Object> request : Sdk.requests("/log")) {
			assertEquals("gzip", ((Map<?, ?>) request.get("headers")).get("Content-Encoding"));
		}
		assertEquals(0, count(saved(), 6));
	}

	@Test
	public void logIsKeptOnRetryDroppedOtherwiseAndResentInBatchesOnTheTimer() throws Exception {
		// Coupon logs (6) of the other test may still reach the server: this one counts
		// achievement logs (8).
		assertTrue(Sdk.signIn(Sdk.session()).isSuccess());
		PlatformServer.setLogReply("\"BUSY\"");
		ZalvovanLog.showCoupon();
		// The server answered the coupon's own send.
		assertTrue(Start.until(() -> Sdk.requests("/log").stream().anyMatch(request -> count(sent(request), 6) == 1)));
		PlatformServer.setLogReply("\"RETRY\"");
		ZalvovanLog.showAchievement();
		ZalvovanLog.showAchievement();
		assertTrue(Start.until(() -> count(saved(), 8) == 2));
		assertEquals(0, count(saved(), 6));
		assertEquals(0, count(PlatformServer.logRecords(), 8));

		PlatformServer.setLogReply("\"OK\"");
		Configuration.setMaxGameLogDataCount(1);
		try {
			Field task = LogManager.class.getDeclaredField("task");
			task.setAccessible(true);
			// The resend timer's tick.
			((TimerTask) task.get(LogManager.getInstance())).run();
			assertTrue(Start.until(() -> count(saved(), 8) == 0));
		} finally {
			Configuration.setMaxGameLogDataCount(50);
		}
		assertEquals(2, count(PlatformServer.logRecords(), 8));
	}

	/** The records a /log request carried. */
	private static List<String> sent(Map<String, Object> request) {
		String body = (String) request.get("body");
		return records(body.substring(body.indexOf('=') + 1), true);
	}

	private static List<String> saved() {
		return records(RuntimeEnvironment.getApplication().getSharedPreferences(LogManager.PREFS_NAME, Context.MODE_PRIVATE)
				.getString(LogManager.PREFS_KEY, "[]"), false);
	}

	private static List<String> records(String json, boolean batch) {
		try {
			JSONArray array = batch ? new JSONObject(json).getJSONArray("I_LogDes") : new JSONArray(json);
			List<String> records = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				records.add(array.get(i).toString());
			}
			return records;
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	private static int count(List<String> records, int detail) {
		return promotion(records, detail).size();
	}

	/** The promotion records of the detail id. */
	private static List<JSONObject> promotion(List<String> records, int detail) {
		List<JSONObject> found = new ArrayList<>();
		try {
			for (String record : records) {
				JSONObject json = new JSONObject(record);
				if (json.getInt("I_LogId") == ZalvovanLog.PROMOTION && json.getInt("I_LogDetailId") == detail) {
					found.add(json);
				}
			}
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		return found;
	}
}
