/*
 * Keeps the game's persisted settings and installs its resource data. A SharedPreferences wrapper
 * stores flags, the installed version code and the chosen language. Storage helpers report
 * filesystem sizes and format byte counts. The unzip methods unpack a bundled asset archive, and
 * possibly an obb archive, on a background thread, posting progress messages to
 * GameActivity.mainHandler. All state is static: initGameSettings must run first so that
 * preferences, editor, sfileDir and appVersion are set before any save, get or unzip call.
 */
package com.minelor.spartanwar.utils.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.common.LocaleUitls;
import com.minelor.spartanwar.utils.system.DebugUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Only static members; nothing here creates instances, and every caller shares the same
 * preferences, editor and counters.
 */
public class DataUtils {
	private static final String TAG = "DataUtils";
	private static final boolean DEBUG = true;
	/**
	 * Whether enable debug message relative to storage.
	 */
	private static final boolean DEBUG_STORAGE = true;

	/**
	 * Free space the game needs, in bytes.
	 */
	private static final long GAME_NEEDED_SPACE_SIZE = 100 * 1024 * 1024;

	/**
	 * The name of the shared preferences relative to application configuration.
	 */
	public static final String SHARED_PREFERENCES_NAME = "spartan_war_config";

	/**
	 * Name of the archive inside the APK assets that unzipAssetFile opens through the context's
	 * AssetManager.
	 */
	private static final String ZIP_FILE_NAME = "tapenjoy.zip";


	/**
	 * Holds the version code written after a successful unzip; a missing key (read as -1) marks a
	 * first install.
	 */
	public static final String KEY_CURRENT_VERSION = "KEY_CURRENT_VERSION_CODE";
	/**
	 * Set to false when an unzip starts and true only after it succeeds, so an interrupted run
	 * leaves it false.
	 */
	public static final String KEY_HAS_UNZIP_DATA = "KEY_HAS_UNZIP_DATA";
	public static final String KEY_UNNAGETIVE_DATA = "KEY_UNNAGETIVE_DATA";

	public static final String KEY_GAME_SET_LANGUAGE = "KEY_USER_SET_LANGUAGE";

	private static final boolean USE_CRC32 = false;
	private static final boolean NEED_CHECKSUM = true;

	/**
	 * Both stay null until init runs and become null again after purge; every save and get method
	 * dereferences them.
	 */
	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;

	/**
	 * Running count of bytes written by unzipFile, reset only by unzipAssetFile, so an asset pass
	 * and an obb pass add to the same total.
	 */
	private static float totalWriteCount = 0f;

	/**
	 * Evaluated when the class loads, so GameActivity.instance must already be set then; init
	 * later replaces it with the getExternalCacheDir result.
	 */
	public static String RESOURCE_ROOT_DIRECTORY =
			GameActivity.instance.getExternalFilesDir(null).getAbsolutePath()
					+ "/tapenjoy/CX_GB/AppOriginalData";
	/**
	 * Stays 0 until isAppVersionExpired reads the package's version code, and also if that lookup
	 * fails.
	 */
	static int appVersion = 0;

	/**
	 * Divisor for the progress percentage; 300,000,000 bytes written counts as 100 percent.
	 */
	public static final long RESOURCE_UNZIPPED_SIZE = 300000000L;

	private static boolean isFirstInstall = false;

	/**
	 * The editor is taken from preferences, so preferences must be assigned before edit() is
	 * called.
	 */
	private static void init(){
		preferences = GameActivity.instance
				.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);
		sfileDir = GameActivity.instance.getExternalFilesDir(null).getAbsolutePath()
				+ "/tapenjoy/CX_GB/AppOriginalData";
		RESOURCE_ROOT_DIRECTORY = getExternalCacheDir();
		editor = preferences.edit();
		DebugUtil.LogDebug(TAG, "isStorageNagetive sfileDir: " +sfileDir);
	}

	/**
	 * Both branches end the path with a separator, so callers can append entry names directly.
	 */
	public static String getExternalCacheDir() {

		StringBuilder builder = new StringBuilder();

		File extFileDir = GameActivity.instance.getExternalFilesDir(null);

		// Uses the app-specific files directory when it exists and the storage state is not
		// mounted; otherwise builds an Android/data/<package>/files path under the external
		// storage root.
		if(extFileDir != null && !isStorageMounted()){
			builder.append(extFileDir.getAbsolutePath()).append(File.separator);
		}else{
			builder.append(Environment.getExternalStorageDirectory().getPath())
					.append("/Android/data/")
					.append(GameActivity.instance.getPackageName()).append("/files/")
					.append(File.separator);
		}

		return builder.toString();
	}


	
	public static SharedPreferences getSharedPreferences() {
		return  preferences;
	}

	/**
	 * Each save writes one key and commits synchronously before returning; the editor must already
	 * exist through init.
	 */
	public static void saveBooleanValue(String key, boolean val) {
		editor.putBoolean(key, val);
		editor.commit();
	}

	public static void saveIntValue(String key, int val) {
		editor.putInt(key, val);
		editor.commit();
	}

	public static void saveStringValue(String key, String val) {
		editor.putString(key, val);
		editor.commit();
	}

	/**
	 * Returns the empty string until init has assigned sfileDir.
	 */
	public static String getNagetiveDir() {
		return sfileDir;
	}

	/**
	 * Entry point for preference setup; it must run before the unzip methods, because they save
	 * appVersion, which is read here.
	 */
	public static void initGameSettings() {

		init();
		// Reads the installed version code into appVersion, which a finished unzip stores.
		isAppVersionExpired();

		int userVersion = getSharedPreferences().getInt(KEY_CURRENT_VERSION, -1);

		// Only the unzip threads write this key, so the app counts as a first install until one
		// unzip has succeeded.
		if( userVersion == -1 ){
            isFirstInstall = true;
		}

		// These defaults are rewritten on every launch until an unzip succeeds, so a saved
		// language is reset to the device language until then.
		if (!preferences.getBoolean(KEY_HAS_UNZIP_DATA, false)) {
			editor.putBoolean("BUILD", true);
			editor.putBoolean("COMBAT", true);

			editor.putString(KEY_GAME_SET_LANGUAGE, getDeviceLanguage());
			editor.commit();
		}
	}

	public static boolean isStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (DEBUG && DEBUG_STORAGE) {
			DebugUtil.LogDebug(TAG, "ExternalStorageState: " + state);
		}

		// compareTo returning 0 means the state string equals MEDIA_MOUNTED exactly.
		return state.compareTo(Environment.MEDIA_MOUNTED) == 0;
	}

	public static boolean isStorageNagetive() {
		if (DEBUG && DEBUG_STORAGE) {
			DebugUtil.LogDebug(TAG, "isStorageNagetive sfileDir: " + sfileDir);
		}
		// sfileDir starts as the "" literal and init assigns a newly built path, so this returns
		// false before init and true after it.
		return sfileDir != "";
	}

    public static String sfileDir = "";

	/**
	 * The required free space is 100 MiB minus size; for size 30 MiB it needs 73,400,320 bytes,
	 * and any size above 100 MiB gives a negative need, so the check passes.
	 */
	public static boolean isStorageSpaceEnough(long size) {
		long availableSize = getSDCardSize()[1];
		long needSize = GAME_NEEDED_SPACE_SIZE - size;

		if (DEBUG && DEBUG_STORAGE)
			DebugUtil.LogVerbose(TAG, String.format(
					"Available size: %d, need size: %d", availableSize,
					needSize));

		return availableSize >= needSize;
	}

	/**
	 * Same rule as isStorageSpaceEnough, but measured on the filesystem of the app's internal
	 * files directory.
	 */
	public static boolean isStorageNagetiveSpaceEnough(long size) {
		long availableSize = getNagetiveSize()[1];
		long needSize = GAME_NEEDED_SPACE_SIZE - size;

		if (DEBUG && DEBUG_STORAGE)
			DebugUtil.LogVerbose(TAG, String.format(
					"Available size: %d, need size: %d", availableSize,
					needSize));

		return availableSize >= needSize;
	}

	public static boolean isStorageSpaceEnough() {
		return isStorageSpaceEnough(0);
	}

	public static boolean isStorageNagetiveSpaceEnough() {
		return isStorageNagetiveSpaceEnough(0);
	}

	/**
	 * Returns {total, available} in bytes, or {0, 0} when isStorageNagetive is false.
	 */
	public static long[] getNagetiveSize() {
		long[] result = { 0, 0 };

		if (isStorageNagetive()) {
			File nagetivePath = new File(GameActivity.instance.getFilesDir().getAbsolutePath());
			StatFs sdCardStatFs = new StatFs(nagetivePath.getPath());

			int blockSize = sdCardStatFs.getBlockSize();

			int blockCount = sdCardStatFs.getBlockCount();
			int freeBlocks = sdCardStatFs.getAvailableBlocks();

			// Casting to long before multiplying avoids int overflow: 2,000,000 blocks of 4096
			// bytes is 8,192,000,000, beyond the int range.
			result[0] = (long) blockCount * blockSize;
			result[1] = (long) freeBlocks * blockSize;

			if (DEBUG && DEBUG_STORAGE)
				DebugUtil.LogVerbose(
						TAG,
						String.format(
								"NagetiveStorage total_size: %d format: %s, availabe_size: %d format: %s",
								result[0], formatSize(result[0]),
								result[1], formatSize(result[1])));
		}

		return result;
	}

	/**
	 * Same {total, available} pair for the external storage root, or {0, 0} when it is not
	 * mounted.
	 */
	public static long[] getSDCardSize() {
		long[] result = { 0, 0 };

		if (isStorageMounted()) {
			File extStoragePath = Environment.getExternalStorageDirectory();
			StatFs sdCardStatFs = new StatFs(extStoragePath.getPath());

			int blockSize = sdCardStatFs.getBlockSize();

			int BlockCount = sdCardStatFs.getBlockCount();
			int freeBlocks = sdCardStatFs.getAvailableBlocks();

			result[0] = (long) BlockCount * blockSize;
			result[1] = (long) freeBlocks * blockSize;

			if (DEBUG && DEBUG_STORAGE)
				DebugUtil.LogVerbose(
						TAG,
						String.format(
								"ExternalStorage total_size: %d format: %s, availabe_size: %d format: %s",
								result[0], formatSize(result[0]),
								result[1], formatSize(result[1])));
		}

		return result;
	}

	/**
	 * Format the size and convert to a string expression.
	 * 
	 * @param size
	 *            The size need be converted to a string.
	 * @return The string expression of the size.
	 */
	public static String formatSize(long size) {
		return formatSize(size, false);
	}

	/**
	 * Divides by 1024 while the value exceeds 900, up to PB; 1,000,000 bytes gives 976.56 KB, then
	 * 0.95 MB, formatted as "0.95MB" with no space before the unit.
	 */
	public static String formatSize(long size, boolean dropFractionIfBigNumber) {
		String expression = "B";
		float sizeF = size;

		final float limitation = 900;

		if (sizeF > limitation) {
			sizeF /= 1024;
			expression = "KB";
		}

		if (sizeF > limitation) {
			sizeF /= 1024;
			expression = "MB";
		}

		if (sizeF > limitation) {
			sizeF /= 1024;
			expression = "GB";
		}

		if (sizeF > limitation) {
			sizeF /= 1024;
			expression = "TB";
		}

		if (sizeF > limitation) {
			sizeF /= 1024;
			expression = "PB";
		}

		// Below 1 it shows two decimals; below 10 one decimal when dropping, else two; below 100
		// none when dropping, else two; from 100 up none. String.format uses the default locale,
		// so the decimal mark can be a comma.
		return ((sizeF < 1) ? String.format("%.2f",
				sizeF)
				: ((sizeF < 10) ? dropFractionIfBigNumber ? String.format(
						"%.1f", sizeF) : String.format("%.2f", sizeF)
						: ((sizeF < (10 * 10)) ? dropFractionIfBigNumber ? String.format("%.0f", sizeF)
								: String.format("%.2f", sizeF) : String.format("%.0f", sizeF))))
				+ expression;
	}


	/**
	 * Meaningful only after initGameSettings has set the flag.
	 */
	public static boolean isFirstInstall() {
		return isFirstInstall;
	}

	/**
	 * Besides returning the result, this sets appVersion, which the unzip threads later store; a
	 * missing key (-1) is below any version code of 0 or more.
	 */
	public static boolean isAppVersionExpired() {
		PackageManager packageManager = GameActivity.instance.getPackageManager();
		try {
			appVersion = packageManager.getPackageInfo(
					GameActivity.instance.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			DebugUtil.LogException(TAG, e);
		}
		int userVersion = getSharedPreferences().getInt(KEY_CURRENT_VERSION, -1);
		if( userVersion < appVersion ){
			return true;
		}
		return false;
	}

    /**
     * Clears both completion flags before starting a thread that deletes the old data, unpacks
     * with overwrite into getExternalCacheDir, and reports 1000, then 1002 progress, then 1003 or
     * 1001.
     */
    public static void unzipGameData() {
		GameActivity.tracker.measureEvent("install");

		saveBooleanValue(KEY_HAS_UNZIP_DATA, false);
		saveBooleanValue(KEY_UNNAGETIVE_DATA, false);

		new Thread(){
			public void run() {
				try {
					if (DEBUG)
						DebugUtil.LogDebug(TAG, "uzipGameData");

					// 1000: unzip started
					GameActivity.mainHandler.sendEmptyMessage(1000);

					deleteExistingAssetFile(false);
					unzipAssetFile(GameActivity.instance, ZIP_FILE_NAME, getExternalCacheDir(), true);
				}
				catch (Exception e) {
					DebugUtil.LogException(TAG, e);
					// 1001: unzip failed
					GameActivity.mainHandler.sendEmptyMessage(1001);
					return;
				}
				// Reached only when the deletion and unzip finished without an exception, so the
				// success flag and version never mark a partial install.
				saveBooleanValue(KEY_HAS_UNZIP_DATA, true);
				// appVersion is the installed version code, read by initGameSettings.
				saveIntValue(KEY_CURRENT_VERSION, appVersion);

				// 1003: unzip finished
				GameActivity.mainHandler.sendEmptyMessage(1003);
			}
		}.start();
	}

    /**
     * Differs from unzipGameData: it deletes under the internal files directory including
     * Documents, leaves KEY_UNNAGETIVE_DATA untouched at the start, and sets it only after the
     * unzip returns.
     */
    public static void unzipNagetiveGameData() {
		saveBooleanValue(KEY_HAS_UNZIP_DATA, false);

		new Thread(){
			public void run() {
				try {
					if (DEBUG)
						DebugUtil.LogDebug(TAG, "unzipNagetiveGameData");

					GameActivity.mainHandler.sendEmptyMessage(1000);

					deleteExistingNagetiveAssetFile(true);
					unzipAssetFile(GameActivity.instance, ZIP_FILE_NAME, getExternalCacheDir(), true);

					saveBooleanValue(KEY_UNNAGETIVE_DATA, true);
				}
				catch (Exception e) {
					DebugUtil.LogException(TAG, e);
					GameActivity.mainHandler.sendEmptyMessage(1001);
					return;
				}
				saveBooleanValue(KEY_HAS_UNZIP_DATA, true);
				saveIntValue(KEY_CURRENT_VERSION, appVersion);

				GameActivity.mainHandler.sendEmptyMessage(1003);
			}
		}.start();
	}


	/**
	 * Paths sit under the external storage root; any exception is only logged, so the unzip that
	 * follows still runs.
	 */
	public static void deleteExistingAssetFile(boolean containsDocuments) {
		String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		try {
			deleteFileRecursively(externalStoragePath
					+ "/tapenjoy/CX_GB/AppOriginalData");
			if (containsDocuments)
				deleteFileRecursively(externalStoragePath
						+ "/tapenjoy/CX_GB/Documents");
		}
		catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}

	public static void deleteExistingNagetiveAssetFile(boolean containsDocuments) {
        String externalStoragePath = GameActivity.instance.getFilesDir().getAbsolutePath();
		try {
			deleteFileRecursively(externalStoragePath
					+ "/tapenjoy/CX_GB/AppOriginalData");
			if (containsDocuments)
				deleteFileRecursively(externalStoragePath
						+ "/tapenjoy/CX_GB/Documents");
		}
		catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
	}

	/**
	 * Depth-first: children are deleted before their directory, because File.delete does not
	 * remove a directory that still has entries; delete results are not checked.
	 */
	private static void deleteFileRecursively(String path) {
		File file = new File(path);

		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();

				if (files.length == 0) {
					if (DEBUG)
						DebugUtil.LogDebug(TAG, "delete directory: "
								+ file.getPath());
					file.delete();
				}
				else {
					for (int i = 0; i < files.length; ++i)
						deleteFileRecursively(files[i].getAbsolutePath());

					if (DEBUG)
						DebugUtil.LogDebug(TAG, "delete directory: "
								+ file.getPath());
					file.delete();
				}
			}
			else {
				if (DEBUG)
					DebugUtil.LogDebug(TAG, "delete file: " + file.getPath());
				file.delete();
			}
		}
		else if (DEBUG) {
			DebugUtil.LogDebug(TAG, "delete file does not exist: " + path);
		}
	}

	/**
	 * If the asset wrote fewer than 150,000,000 bytes, it looks for
	 * Android/obb/<package>/main.<versionCode>.<package>.obb and unpacks it into the same target;
	 * the shared counter lets progress continue, e.g. 40,000,000 bytes from the asset shows 13
	 * percent before the obb starts.
	 */
	public static void unzipAssetFile(Context context, String filename,
			String targetDirectoryPath, boolean coverExistedFile)
			throws PackageManager.NameNotFoundException, IOException {
		totalWriteCount = 0f;

		unzipFile(context.getAssets().open(filename), targetDirectoryPath, coverExistedFile);

		if (totalWriteCount < 150_000_000) {
			String packageName = context.getPackageName();

			DebugUtil.LogDebug(TAG, "need obb ");

			File obbDir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator +
					"obb" + File.separator + packageName);

			if (obbDir.exists() && obbDir.isDirectory()) {
				String mainObb = "main." + context.getPackageManager().getPackageInfo(packageName, 0).versionCode +
						"." + packageName + ".obb";

				File obbFile = new File(obbDir.getAbsolutePath() + File.separator + mainObb);

				if (obbFile.exists()) {
					if (DEBUG)
						DebugUtil.LogDebug(TAG, "unzip obb");
					unzipFile(new FileInputStream(obbFile), targetDirectoryPath, coverExistedFile);
				}
			}
		}
	}

	/**
	 * Unpacks with overwrite next to the archive, then deletes the archive; a missing file does
	 * nothing, and an unzip exception propagates before the delete runs.
	 */
	public static void unzipDownloadFile(String path) throws IOException {
		File file = new File(path);

		if (file.exists()) {
			unzipFile(new FileInputStream(file), file.getParentFile()
					.getAbsolutePath(), true);
			file.delete();
		}
	}

	/**
	 * Reads entries in archive order through checksum, buffer and zip layers; an entry that
	 * resolves outside the target throws and stops the remaining entries, and closing zis closes
	 * the whole chain, including source.
	 */
	public static void unzipFile(InputStream source, String targetDirectoryPath,
			boolean coverExistedFile) throws IOException {
		File targetDirectory = new File(targetDirectoryPath);
		if (!targetDirectory.exists()) {
			targetDirectory.mkdirs();
		}
		CheckedInputStream checksum = new CheckedInputStream(source, new Adler32());

		BufferedInputStream bufferedInputStream = new BufferedInputStream(
				checksum);
		ZipInputStream zis = new ZipInputStream(bufferedInputStream);

		byte[] buff = new byte[20 * 1024];
		int count = 0;
		int progress = 0;

		for (ZipEntry entry = null; (entry = zis.getNextEntry()) != null;) {
			if (entry.isDirectory()) {
				File tmpDir = checkEntryInsideTarget(targetDirectory,
						new File(targetDirectoryPath + File.separator
						+ entry.getName()), entry.getName());
				if (coverExistedFile || !tmpDir.exists())
					tmpDir.mkdir();
			}
			else {
				File file = checkEntryInsideTarget(targetDirectory,
						new File(targetDirectoryPath + File.separator
						+ entry.getName()), entry.getName());

				// Without overwrite, an existing file is skipped and its bytes are not added to
				// the progress count.
				if (!coverExistedFile && file.exists())
					continue;

				// createNewFile returns false for an existing file, and the FileOutputStream then
				// truncates it.
				file.createNewFile();

				FileOutputStream fos = new FileOutputStream(file);
				CheckedOutputStream checkedoutputStream = new CheckedOutputStream(fos, new Adler32());

				OutputStream dest = new BufferedOutputStream(
						checkedoutputStream);

				while ((count = zis.read(buff)) > 0) {
					dest.write(buff, 0, count);

					totalWriteCount += count;
					// Example: 150,000,000 bytes written gives 150,000,000 * 100 / 300,000,000 =
					// 50 percent; past 300,000,000 bytes the value exceeds 100 and is clamped
					// below.
					int progressStandby = (int) (totalWriteCount * 100 / RESOURCE_UNZIPPED_SIZE);
					// A message is sent only when the clamped integer percentage changes, so at
					// most one message per percent instead of one per 20 KB buffer.
					if (progress != Math.min(progressStandby, 100)) {
						progress = progressStandby > 100 ? 100 : progressStandby;
						// 1002: unzip progress, arg1 is the percentage
						GameActivity.mainHandler.sendMessage(GameActivity.mainHandler
								.obtainMessage(1002, progress, 0));
					}
				}
				// Closing flushes the last partial buffer to disk; without it the tail of each
				// file could be lost.
				dest.close();
			}
		}
		zis.close();
	}

	/**
	 * Canonical paths resolve ".." and symlinks, so an entry "../x" lands outside and throws;
	 * adding a separator to the prefix stops a sibling such as "/data/app2" from matching
	 * "/data/app", and a path equal to the base is allowed.
	 */
	private static File checkEntryInsideTarget(File targetDirectory, File file,
			String entryName) throws IOException {
		String basePath = targetDirectory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!filePath.equals(basePath)
				&& !filePath.startsWith(basePath.endsWith(File.separator)
						? basePath : basePath + File.separator)) {
			throw new IOException("Zip entry is outside of the target directory: "
					+ entryName);
		}
		return file;
	}

	public static String getDeviceLanguage() {
		// Passes the default locale's Java language code to LocaleUitls to get the stored language
		// code.
		return LocaleUitls.getIOSLanguageCodeFromJava(Locale.getDefault()
				.getLanguage());
	}
	
	public static String getGameSetLanguageCode() {
		// Falls back to the device language when no language has been saved; preferences must be
		// initialized.
		String language = preferences.getString(KEY_GAME_SET_LANGUAGE, getDeviceLanguage());
		DebugUtil.LogInfo(TAG, "getCurrentLanguageCode: " + language);
		return language;
	}


	/**
	 * 清理优化内存
	 */
	public static void purge() {
		// After this, every save and get method needs initGameSettings to run again before use.
		preferences = null;
		editor = null;
	}
}
