package com.minelor.spartanwar;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.zalvovan.Configuration;
import net.zalvovan.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameActivityStartTest {
	@Test
	public void launchReachesStartGameAndStartsTheSdk() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream engine = new ByteArrayOutputStream();
		System.setOut(new PrintStream(engine, true));
		GameActivity activity;
		try {
			activity = Start.launch(false).get();
			Shell.glIdle();
		} finally {
			System.setOut(out);
		}
		assertNotNull(activity.glView);
		assertSame(activity.getRootLayout(), activity.glView.getParent());
		assertTrue(engine.toString().contains("engine: GameServiceUtils up"));
		assertTrue(engine.toString().contains("lua: onResume()"));
		// NmCommonUtils.init started the SDK, which read res/xml/nmconfiguration.xml.
		assertNotNull(Session.getInstance());
		assertEquals("spartanwar", Configuration.getGameCode());
	}
}
