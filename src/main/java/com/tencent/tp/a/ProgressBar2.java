package com.tencent.tp.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/** A flat bar filled to the progress, 0 to 100. */
public class ProgressBar2 extends View {
	private int progress;
	private Drawable bar;
	private Drawable background;

	public ProgressBar2(Context context) {
		super(context);
	}

	public void setProgress(int value) {
		progress = Math.max(0, Math.min(100, value));
		invalidate();
	}

	public void setColors(Drawable bar, Drawable background) {
		this.bar = bar;
		this.background = background;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				Units.toPx(getContext(), 8));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (background != null) {
			background.setBounds(0, 0, getWidth(), getHeight());
			background.draw(canvas);
		}
		if (bar != null && progress > 0) {
			bar.setBounds(0, 0, getWidth() * progress / 100, getHeight());
			bar.draw(canvas);
		}
	}
}
