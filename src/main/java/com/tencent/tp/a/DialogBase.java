package com.tencent.tp.a;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog drawn over the activity's content: a dimmed layer holding a box with the title, the
 * content and the buttons. It shows once show() adds the layout made by createLayout to the
 * container, and closes with dismiss().
 */
public abstract class DialogBase {

	protected Context context;
	protected TextView titleView;
	protected ViewGroup container;
	protected ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	protected boolean shown;
	protected boolean keepOpen;
	protected boolean forceDismiss;
	private LinearLayout layout;

	public DialogBase(Context context) {
		this.context = context;
		this.container = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
	}

	protected abstract View createContentView();

	protected abstract View createConfirmButton();

	protected View createCancelButton() {
		return null;
	}

	protected LinearLayout createLayout(String title) {
		int pSize = Units.toPx(context, 20);

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(0xFFFFFFFF);

		TextView t = new TextView(context);
		t.setText(title);
		t.setTextColor(Styles.accentColor());
		t.setTextSize(20);
		t.setPadding(pSize, pSize, pSize, 0);
		box.addView(t);
		titleView = t;

		box.addView(createContentView());

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.CENTER);
		buttons.setPadding(0, pSize / 2, 0, pSize);
		for (View b : new View[] { createConfirmButton(), createCancelButton() }) {
			if (b != null) {
				buttons.addView(b);
			}
		}
		if (buttons.getChildCount() > 0) {
			box.addView(buttons);
		}

		// The dimmed layer takes every touch meant for the views below it.
		layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(0x99000000);
		layout.setClickable(true);
		layout.addView(box, new LinearLayout.LayoutParams(Units.toPx(context, 300),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	protected int getButtonWidth() {
		return 110;
	}

	protected int getButtonHeight() {
		return 40;
	}

	protected int getCancelMarginLeft() {
		return 20;
	}

	protected float getButtonTextSize() {
		return 16;
	}

	/** Called first on every click of the dialog's buttons. */
	protected void onViewClicked(View v) {
	}

	/** A cancelable dialog stays open on a button click: its listener decides what follows. */
	public void setCancelable(boolean cancelable) {
		this.keepOpen = cancelable;
	}

	public boolean isShowing() {
		return shown;
	}

	public void dismiss() {
		if (layout != null) {
			container.removeView(layout);
		}
		shown = false;
	}
}
