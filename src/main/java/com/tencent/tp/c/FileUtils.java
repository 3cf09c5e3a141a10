/*
 * Path and file helpers built on java.io.File and Android storage state. Paths are plain strings
 * split at the last "/". Storage locations fall back from external storage to the app's files
 * directory. A finished download is recognised by comparing the file length with an expected size.
 * getFilePath chains getStoragePath, ensureParentDir and a directory check, so callers get a path
 * whose parent they can write into.
 */
package com.tencent.tp.c;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 文件处理相关的工具
 */
public class FileUtils {
	/**
	 * 获取内部存储（安装目录）的文件路径
	 * 
	 * @param relPath
	 *            相对安装目录的路径
	 */
	public static String getInternalFilePath(Context context, String relPath) {
		File file = new File(context.getFilesDir(), relPath);
		return file.getAbsolutePath();
	}

	/**
	 * 转移文件 目标文件如果存在将被覆盖
	 */
	public static void moveFile(String srcPath, String destPath) {
		File src = new File(srcPath);
		File dest = new File(destPath);
		// Deleting first lets the rename take the destination name when a file already exists
		// there.
		if (dest.exists()) {
			dest.delete();
		}
		src.renameTo(dest);
	}

	/**
	 * 检查外部存储状态是否可用
	 */
	public static boolean isExternalStorageMounted(Context context) {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 文件是否存在
	 */
	public static boolean fileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 检查下载文件是否完整
	 * 
	 * @param contentSize
	 *            内容尺寸
	 */
	public static boolean isFileComplete(String path, int contentSize) {
		// A size of zero or less means unknown, so the file is never treated as complete. Example:
		// a 500-byte file with contentSize 500 returns true, but with contentSize 0 it returns
		// false.
		if (contentSize < 1) {
			return false;
		}

		File downloadFile = new File(path);
		if (!downloadFile.exists()) {
			return false;
		}
		if (downloadFile.length() != contentSize) {
			return false;
		}
		return true;
	}

	/**
	 * 获取外部存储的根目录，不可用时返回null
	 */
	public static String getExternalStorageRoot(Context context) {
		if (!isExternalStorageMounted(context)) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 获取存储器路径（存储器不可用时返回内部安装路径下的路径）
	 * 
	 * @param relPath
	 *            相对于存储器根目录或安装目录的路径
	 */
	public static String getStoragePath(Context context, String relPath) {
		// Example: relPath "a/b.txt" becomes "<external root>/a/b.txt" when storage is mounted,
		// and otherwise an absolute path under getFilesDir().
		if (!isExternalStorageMounted(context)) {
			return getInternalFilePath(context, relPath);
		} else {
			return new StringBuilder(Environment.getExternalStorageDirectory()
					.getPath()).append("/").append(relPath).toString();
		}
	}

	/**
	 * 获取上级目录的路径 例如/a/b/c/d.jpg，上级目录路径为/a/b/c，若无上级目录返回自身
	 */
	public static String getParentDir(String path) {
		// Example: "/d.jpg" gives an empty string, because the slash is at index 0.
		int index = path.lastIndexOf("/");
		if (index > -1) {
			path = path.substring(0, index);
		}
		return path;
	}

	/**
	 * 获取文件名 例如/a/b/c/d.jpg，文件名为d.jpg，路径中没有/视为纯文件名直接返回
	 */
	public static String getFileName(String path) {
		int index = path.lastIndexOf("/");
		if (index > -1) {
			// Example: "/a/b/" gives an empty string, because nothing follows the last slash.
			path = path.substring(index + 1, path.length());
		}
		return path;
	}

	/**
	 * 确保文件路径的上级目录链存在
	 */
	public static void ensureParentDir(String path) {
		// Uses the text before the last "/" of path, so the file itself is never created here.
		makeDirectories(getParentDir(path));
	}

	/**
	 * 删除一个文件
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 创建目录链
	 * 
	 * @param path
	 *            目录路径，若路径的部分目录不存在，父级目录会自动创建
	 */
	private static void makeDirectories(String path) {
		File file = new File(path);
		// The result of mkdirs is ignored here, which is why getFilePath checks for the directory
		// afterwards.
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 获取文件在存储器上的路径，并确保其上级目录存在
	 */
	public static String getFilePath(Context context, String relPath) throws IOException {
		String path = getStoragePath(context, relPath);
		ensureParentDir(path);
		// Checks that the parent really is a directory after creation. A failed mkdirs, or a plain
		// file sitting in its place, becomes an IOException instead of a later write failure.
		if (!new File(getParentDir(path)).isDirectory()) {
			throw new IOException("cannot create " + getParentDir(path));
		}
		return path;
	}

	/**
	 * 文件是否存在
	 */
	public static boolean exists(String path) {
		return fileExists(path);
	}

	/**
	 * 删除一个文件
	 */
	public static void delete(String path) {
		deleteFile(path);
	}
}
