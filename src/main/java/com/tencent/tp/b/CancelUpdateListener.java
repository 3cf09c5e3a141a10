/*
 * Listens to the first security-tip dialog. Confirm dismisses it and starts the download path.
 * Cancel turns the same dialog into a second, non-cancelable confirmation whose texts come from
 * the third set of native tip strings, falling back to built-in defaults. It then hands the dialog
 * to the controller's cancelListener, so that the next choice is handled by SetTipStateListener.
 */
package com.tencent.tp.b;

import com.tencent.tp.TssSdk;
import com.tencent.tp.TssSdkRootkitTipStr;
import com.tencent.tp.a.Listener;

class CancelUpdateListener implements Listener {
	final SecurityTipController controller;

	CancelUpdateListener(SecurityTipController suc) {
		this.controller = suc;
	}

	@Override
	public void onConfirm() {
		this.controller.dialog.dismiss();
		this.controller.downloadUpdate();
	}

	@Override
	public void onCancel() {
		// These defaults are used whenever a native field is null or empty. The catch block below
		// resets the title, message and confirm label if decoding throws.
		String title2 = "重要通知";
		String message2 = "取消安装“示例防护工具”，您的部分游戏体验将受到限制，请再次确认。";
		String okButtonText2 = "立即安装";
		String cancelButtonText2 = "暂不安装";

		TssSdkRootkitTipStr result = new TssSdkRootkitTipStr();
		TssSdk.loadRootkitTipStr(result);
		
		try {
			if (result.m_title_3 != null && result.m_title_3.length > 0) {
				title2 = new String(result.m_title_3, "utf-8");
			}
			if (result.m_msg_3 != null && result.m_msg_3.length > 0) {
				message2 = new String(result.m_msg_3, "utf-8");
			}
			if (result.m_left_3 != null && result.m_left_3.length > 0) {
				okButtonText2 = new String(result.m_left_3, "utf-8");
			}
			if (result.m_right_3 != null && result.m_right_3.length > 0) {
				 cancelButtonText2 = new String(result.m_right_3, "utf-8");
			}
		} catch (Exception ex) {
			title2 = "重要通知";
			message2 = "取消安装“示例防护工具”，您的部分游戏体验将受到限制，请再次确认。";
			okButtonText2 = "立即安装";
		}

		// The same MessageDialog instance is reused, so setTexts only changes the existing views
		// and swaps the listener.
		this.controller.dialog.setCancelable(false);
		this.controller.dialog.setTexts(title2, message2, okButtonText2,
				cancelButtonText2, this.controller.cancelListener);
	}
}
