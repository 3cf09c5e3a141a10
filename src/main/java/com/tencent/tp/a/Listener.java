/*
 * Callback pair a dialog invokes when its confirm or cancel button is clicked.
 */
package com.tencent.tp.a;

public interface Listener {

	void onConfirm();

	void onCancel();
}
