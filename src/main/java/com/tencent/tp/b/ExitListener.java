/*
 * Dialog listener whose confirm forces the app to exit and whose cancel does nothing.
 */
package com.tencent.tp.b;

import com.tencent.tp.TssSdk;
import com.tencent.tp.a.Listener;

class ExitListener implements Listener {
	final SecurityTipController controller;

	ExitListener(SecurityTipController security) {
		this.controller = security;
	}

	@Override
	public void onConfirm() {
		TssSdk.forceExit();
	}

	@Override
	public void onCancel() {
	}
}
