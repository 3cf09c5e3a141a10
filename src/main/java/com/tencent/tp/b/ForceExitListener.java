/*
 * Dialog listener whose confirm forces the app to exit and whose cancel does nothing.
 */
package com.tencent.tp.b;

import com.tencent.tp.TssSdk;
import com.tencent.tp.a.Listener;

class ForceExitListener implements Listener {
	final UpdateController controller;

	ForceExitListener(UpdateController uc) {
		this.controller = uc;
	}

	@Override
	public void onConfirm() {
		TssSdk.forceExit();
	}

	@Override
	public void onCancel() {
	}
}
