/*
 * Handles the second confirmation: confirm starts the download, and cancel records tip state 1
 * through the native SDK.
 */
package com.tencent.tp.b;

import com.tencent.tp.TssSdk;
import com.tencent.tp.a.Listener;

class SetTipStateListener implements Listener {

	final SecurityTipController controller;

	SetTipStateListener(SecurityTipController suc) {
		this.controller = suc;
	}

	@Override
	public void onConfirm() {
		this.controller.downloadUpdate();
	}

	@Override
	public void onCancel() {
		TssSdk.setrootkittipstate(1);
	}
}
