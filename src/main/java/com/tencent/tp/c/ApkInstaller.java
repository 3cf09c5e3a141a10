package com.tencent.tp.c;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 调起系统安装界面安装下载的apk
 */
public class ApkInstaller {
	private Context context;

	public ApkInstaller(Context context) {
		this.context = context;
	}

	public void install(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
