/*
 * Shows the security tip prompting the user to install the protection tool, unless the native tip
 * state is already 1. It owns the MessageDialog shared with its listeners. Confirm goes to
 * CancelUpdateListener, which downloads. Cancel also goes there and turns the dialog into a second
 * confirmation, whose buttons are then handled by SetTipStateListener. downloadUpdate is the
 * shared entry point for both confirm paths.
 */
package com.tencent.tp.b;

import android.content.Context;

import com.tencent.tp.TssSdk;
import com.tencent.tp.TssSdkRootkitTipStr;
import com.tencent.tp.a.Listener;
import com.tencent.tp.a.MessageDialog;
import com.tencent.tp.c.Downloader;

public class SecurityTipController {

	private Context context;

	private Listener confirmListener = new CancelUpdateListener(this);

	Listener cancelListener = new SetTipStateListener(this);
	MessageDialog dialog;

	public SecurityTipController(Context context) {
		this.context = context;
	}

	/**
	 * Without a network connection, this shows a confirm-only error whose button forces an exit
	 * instead of starting the download.
	 */
	final void downloadUpdate() {
		if (Downloader.isNetworkAvailable(context)) {
			new UpdateController(context).startUpdate("正在下载，请稍候");
		} else {
			new MessageDialog(context).show("错误",
					"系统网络异常，请检查您的网络链接是否正常。", "确定", null,
					new ExitListener(this));
		}
	}

	public void showRootkitTip() {
		TssSdkRootkitTipStr result = new TssSdkRootkitTipStr();
		TssSdk.loadRootkitTipStr(result);

		// State 1 is the value SetTipStateListener passes to setrootkittipstate when the user
		// declines the second prompt.
		if (result.m_state != 1) {
			String title = "重要通知";
			String message = "亲爱的玩家，系统检测到您的游戏环境存在安全风险，必须安装并运行“示例防护工具”，否则部分游戏体验将受到限制。";
			String okButtonText = "立即安装";
			String cancelButtonText = "暂不安装";

			try {
				if (result.m_title_1 != null && result.m_title_1.length > 0) {
					title = new String(result.m_title_1, "utf-8");
				}
				if (result.m_msg_1 != null && result.m_msg_1.length > 0) {
					message = new String(result.m_msg_1, "utf-8");
				}
				if (result.m_left_1 != null && result.m_left_1.length > 0) {
					okButtonText = new String(result.m_left_1, "utf-8");
				}
				if (result.m_right_1 != null && result.m_right_1.length > 0) {
					cancelButtonText = new String(result.m_right_1, "utf-8");
				}
			} catch (Exception ex) {
				title = "重要通知";
				message = "亲爱的玩家，系统检测到您的游戏环境存在安全风险，必须安装并运行“示例防护工具”，否则部分游戏体验将受到限制。";
				okButtonText = "立即安装";
			}

			// When m_allow_cancel is 0, a null cancel text makes MessageDialog build no cancel
			// button, so confirm is the only choice.
			String nullableCancelText = result.m_allow_cancel == 0 ? null
					: cancelButtonText;
			this.dialog = new MessageDialog(context);
			this.dialog.setCancelable(true);
			this.dialog.show(title, message, okButtonText, nullableCancelText,
					this.confirmListener);
		}

	}

}
