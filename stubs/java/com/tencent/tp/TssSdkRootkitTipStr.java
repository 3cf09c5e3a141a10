// Stands in for Tencent's TP anti-cheat SDK com.tencent.tp.TssSdkRootkitTipStr: the rootkit tip that
// TssSdk.loadRootkitTipStr fills (state, whether it may be declined, and the UTF-8 texts of the first and the
// second warning).
package com.tencent.tp;

public class TssSdkRootkitTipStr {
	public int m_state;
	public int m_allow_cancel;
	public byte[] m_title_1;
	public byte[] m_msg_1;
	public byte[] m_left_1;
	public byte[] m_right_1;
	public byte[] m_title_3;
	public byte[] m_msg_3;
	public byte[] m_left_3;
	public byte[] m_right_3;
}
