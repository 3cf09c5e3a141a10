package com.tencent.tp.a;

import android.os.Looper;

import com.minelor.spartanwar.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CountdownTimerTest {

	@Test
	public void onceTicksItsStepAtTheEnd() throws Exception {
		List<Integer> ticks = new ArrayList<>();
		long start = System.currentTimeMillis();
		new CountdownTimer(3, 300, true, ticks::add);
		assertTrue(Start.until(() -> !ticks.isEmpty()));
		assertTrue(System.currentTimeMillis() - start >= 300);
		Thread.sleep(400);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(3), ticks);
	}

	@Test
	public void repeatingTicksEachPeriodUntilCancelled() throws Exception {
		List<Integer> ticks = new ArrayList<>();
		CountdownTimer timer = new CountdownTimer(1, 50, false, ticks::add);
		assertTrue(Start.until(() -> ticks.size() >= 3));
		timer.cancel();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		int count = ticks.size();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(count, ticks.size());
	}
}
