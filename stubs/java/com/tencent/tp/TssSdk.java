// Stands in for Tencent's TP anti-cheat SDK entry com.tencent.tp.TssSdk (native on the device): it accepts the
// calls and logs them (tag "TssSdk"). It detects nothing: the rootkit tip state starts at 1 (no tip) and is what
// setrootkittipstate last set (a state other than 1 asks the game to show the tip). The tip texts stay unset, so
// the game shows its own. forceExit logs the exit that the SDK makes on the device.
package com.tencent.tp;

import android.util.Log;

public class TssSdk {
	private static int rootkitTipState = 1;

	public static void loadRootkitTipStr(TssSdkRootkitTipStr tip) {
		tip.m_state = rootkitTipState;
		tip.m_allow_cancel = 1;
		Log.i("TssSdk", "loadRootkitTipStr: state " + tip.m_state);
	}

	public static void setrootkittipstate(int state) {
		Log.i("TssSdk", "setrootkittipstate " + state);
		rootkitTipState = state;
	}

	public static void forceExit() {
		Log.i("TssSdk", "forceExit");
	}
}
