package com.tencent.tp.a;

import android.content.Context;

public class Units {

	/** dp to pixels on this screen. */
	public static int toPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
