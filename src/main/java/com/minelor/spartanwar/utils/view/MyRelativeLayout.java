package com.minelor.spartanwar.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of layout/main. It holds the splash background and, once the game starts, the GL
 * view.
 */
public class MyRelativeLayout extends RelativeLayout {
	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
