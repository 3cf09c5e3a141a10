package com.tencent.tp.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** The dialogs' colours and button and progress bar backgrounds. */
public class Styles {

	public static int textColor() {
		return 0xFF333333;
	}

	public static int buttonTextColor() {
		return 0xFFFFFFFF;
	}

	public static int accentColor() {
		return 0xFFFF8A00;
	}

	public static Drawable confirmBackground(Context context) {
		return rounded(context, accentColor());
	}

	public static Drawable cancelBackground(Context context) {
		return rounded(context, 0xFFA0A0A0);
	}

	public static Drawable progressColor(Context context) {
		return rounded(context, accentColor());
	}

	public static Drawable progressBackground(Context context) {
		return rounded(context, 0xFFE0E0E0);
	}

	private static Drawable rounded(Context context, int color) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(Units.toPx(context, 4));
		return d;
	}
}
