package com.minelor.spartanwar.utils.data;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.Shell;
import com.minelor.spartanwar.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Game data and settings as the game's scripts use them. */
@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {
	private File dir;

	@Before
	public void launch() throws Exception {
		dir = new File(Start.launch(false).get().getCacheDir(), "download");
		dir.mkdirs();
	}

	@After
	public void restore() {
		Shell.restore();
		Locale.setDefault(Locale.US);
	}

	private File zip(String entry, int size) throws IOException {
		File zip = new File(dir, "patch.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry(entry));
		out.write(new byte[size]);
		out.close();
		return zip;
	}

	@Test
	public void storageAndSpaceChecks() {
		// Storage missing: no size, never enough space.
		assertFalse(DataUtils.isStorageMounted());
		assertArrayEquals(new long[] { 0, 0 }, DataUtils.getSDCardSize());
		assertFalse(DataUtils.isStorageSpaceEnough());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 40 MB free of 400 MB, in 4 KB blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 102400, 10240, 10240);
		ShadowStatFs.registerStats(GameActivity.instance.getFilesDir(), 102400, 10240, 10240);
		assertEquals(419430400L, DataUtils.getSDCardSize()[0]);
		assertEquals(41943040L, DataUtils.getNagetiveSize()[1]);
		// The game needs 100 MB less what the caller already holds.
		assertFalse(DataUtils.isStorageSpaceEnough());
		assertTrue(DataUtils.isStorageSpaceEnough(60 * 1024 * 1024));
		assertFalse(DataUtils.isStorageNagetiveSpaceEnough(50 * 1024 * 1024));
		assertTrue(DataUtils.isStorageNagetiveSpaceEnough(60 * 1024 * 1024));
	}

	@Test
	public void sizesStepUpAUnitAbove900() {
		assertEquals("900B", DataUtils.formatSize(900));
		assertEquals("0.98KB", DataUtils.formatSize(1000));
		assertEquals("5.43MB", DataUtils.formatSize(5690000));
		assertEquals("5.4MB", DataUtils.formatSize(5690000, true));
		assertEquals("54MB", DataUtils.formatSize(56900000, true));
	}

	@Test
	public void downloadIsUnzippedBesideItAndDeletedButNoEntryLeavesTheFolder() throws Exception {
		File zip = zip("patch.lua", 10);
		DataUtils.unzipDownloadFile(zip.getPath());
		assertEquals(10, new File(dir, "patch.lua").length());
		assertFalse(zip.exists());

		zip = zip("../escaped.lua", 10);
		try {
			DataUtils.unzipDownloadFile(zip.getPath());
			fail();
		} catch (IOException expected) {
		}
		assertFalse(new File(dir.getParentFile(), "escaped.lua").exists());
		assertTrue(zip.exists());
	}

	@Test
	public void progressReachesTheLoadingDialogOncePerPercentAndNotPastTheDataSize() throws Exception {
		List<long[]> messages = Shell.messages();
		// The loading dialog, as an unzip of the game data opens it.
		GameActivity.mainHandler.sendEmptyMessage(1000);
		// 2 % of the game data's 300,000,000 bytes.
		DataUtils.unzipDownloadFile(zip("a.bin", 6000000).getPath());
		// As after earlier data nearly as big as the game data.
		Field written = DataUtils.class.getDeclaredField("totalWriteCount");
		written.setAccessible(true);
		written.setFloat(null, 299000000f);
		DataUtils.unzipDownloadFile(zip("b.bin", 6000000).getPath());
		shadowOf(Looper.getMainLooper()).idle();
		List<String> progress = new ArrayList<String>();
		for (long[] message : messages) {
			progress.add(message[0] + ":" + message[2]);
		}
		assertEquals(Arrays.asList("1000:0", "1002:1", "1002:2", "1002:99", "1002:100"), progress);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("100%", ((TextView) loading.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void languageIsTheDevicesInTheScriptsCodesUntilThePlayerSetsOne() {
		Locale.setDefault(Locale.TAIWAN);
		assertEquals("zh-Hant", DataUtils.getDeviceLanguage());
		Locale.setDefault(Locale.CHINA);
		assertEquals("zh-Hans", DataUtils.getDeviceLanguage());
		// The first launch stored the device's language then (en).
		assertEquals("en", DataUtils.getGameSetLanguageCode());
		DataUtils.saveStringValue(DataUtils.KEY_GAME_SET_LANGUAGE, "ko");
		assertEquals("ko", DataUtils.getGameSetLanguageCode());
	}

	@Test
	public void firstInstallAndAppVersion() {
		assertTrue(DataUtils.isFirstInstall());
		assertTrue(DataUtils.getSharedPreferences().getBoolean("BUILD", false));
		assertFalse(DataUtils.isAppVersionExpired());
		// Data stored by an older version of the app.
		DataUtils.saveIntValue(DataUtils.KEY_CURRENT_VERSION, 0);
		assertTrue(DataUtils.isAppVersionExpired());
	}
}
