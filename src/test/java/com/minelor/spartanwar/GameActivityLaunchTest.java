package com.minelor.spartanwar;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.PowerManager;

import com.minelor.spartanwar.utils.data.DataUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch: permissions, game data, loading dialog, splash and game start. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityLaunchTest {
	@After
	public void restore() {
		Shell.restore();
	}

	private static List<Long> whats(List<long[]> messages) {
		List<Long> whats = new ArrayList<Long>();
		for (long[] message : messages) {
			whats.add(message[0]);
		}
		return whats;
	}

	@Test
	public void launchUnzipsTheDataWhileLoadingThenStartsTheGameAfterTheSplash() throws Exception {
		List<long[]> messages = Shell.messages();
		GameActivity activity = launchWithPermissions();
		// The screen is kept on while loading.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertEquals("MyWakeTag", shadowOf(lock).getTag());
		assertTrue(lock.isHeld());
		// After loading, the splash shows until the game starts.
		assertTrue(Start.until(() -> messages.size() == 2));
		assertTrue(activity.getRootLayout().getBackground() instanceof BitmapDrawable);
		assertTrue(Start.until(() -> activity.glView != null));
		assertFalse(lock.isHeld());
		// 1000 opened the loading dialog, 1003 closed it and showed the splash; the game started
		// 1.5 s later.
		assertEquals(Arrays.asList(1000L, 1003L, -1L), whats(messages));
		assertEquals(1500, messages.get(2)[1] - messages.get(1)[1]);
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Loading", shadowOf(loading).getTitle().toString());
		assertFalse(loading.isShowing());
		// Storage is not mounted, so the data went to the app's own files.
		assertTrue(new File(DataUtils.getNagetiveDir(), "main.lua").exists());
		assertTrue(DataUtils.isFirstInstall());
	}

	/** Creates, starts and resumes the game as the user who granted its permissions. */
	private static GameActivity launchWithPermissions() throws Exception {
		PlatformServer.start();
		Start.install();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Start.RUNTIME_PERMISSIONS.toArray(new String[0]));
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	@Test
	public void nextLaunchFindsTheDataInPlaceAndUnzipsItAgainWhenItIsGone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<GameActivity> first = Start.launch(false);
		File data = new File(DataUtils.RESOURCE_ROOT_DIRECTORY, "tapenjoy/CX_GB/AppOriginalData");
		assertTrue(new File(data, "main.lua").exists());
		assertFalse(DataUtils.isAppVersionExpired());
		DataUtils.saveStringValue(DataUtils.KEY_GAME_SET_LANGUAGE, "ko");
		first.pause().stop().destroy();
		Shell.restore();

		List<long[]> messages = Shell.messages();
		ActivityController<GameActivity> second = Start.launch(false);
		assertFalse(whats(messages).contains(1000L));
		// The user's choice of language outlives the launch.
		assertEquals("ko", DataUtils.getGameSetLanguageCode());
		second.pause().stop().destroy();
		Shell.restore();

		deleteAll(data);
		messages = Shell.messages();
		Start.launch(false);
		assertTrue(whats(messages).contains(1000L));
		assertTrue(new File(data, "main.lua").exists());
	}

	private static void deleteAll(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			deleteAll(files[i]);
		}
		file.delete();
	}

	@Test
	public void deniedPermissionShowsDialog11WhoseOkEndsTheGame() throws Exception {
		PlatformServer.start();
		Start.install();
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(124, request.requestCode);
		assertEquals(Start.RUNTIME_PERMISSIONS, Arrays.asList(request.requestedPermissions));

		activity.onRequestPermissionsResult(124, request.requestedPermissions, new int[] {
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED,
				PackageManager.PERMISSION_GRANTED });
		// Nothing goes on without the permissions: no game data is unzipped.
		assertFalse(new File(DataUtils.getNagetiveDir()).exists());
		Shell.click(Shell.shown(R.string.lack_permission_request), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gameDataThatCannotBeUnzippedShowsDialog4WhoseOkEndsTheGame() throws Exception {
		// A file stands where the data's folder must go.
		File target = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		assertTrue(new File(target, "tapenjoy").createNewFile());
		GameActivity activity = launchWithPermissions();
		Shell.click(Shell.shown(R.string.cannot_find_resource), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertNull(activity.glView);
	}
}
