/*
 * Shows a DialogBase with a progress bar, a "current/total" text row and an optional confirm
 * button, and lets the caller update all three while it is open. show stores the confirm text and
 * listener before calling createLayout, and the view fields are assigned only inside the create
 * methods. Until the dialog is built, setProgress, setCurrentText and setTotalText do nothing. A
 * null confirm text gives a dialog with no button, which the code cannot close by a click.
 */
package com.tencent.tp.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ProgressDialog2 extends DialogBase implements View.OnClickListener {

	private TextView currentView;
	private TextView totalView;
	private ProgressBar2 progressBar;
	private Button confirmButton;

	private String confirmText;
	private Listener listener;

	public ProgressDialog2(Context context) {
		super(context);
	}

	/**
	 * Does nothing until createContentView has assigned progressBar.
	 */
	public void setProgress(int value) {
		if (progressBar != null) {
			progressBar.setProgress(value);
		}
	}

	/**
	 * Calls after the first successful show are ignored.
	 */
	public void show(String title, String confirmButtonText, Listener listener) {
		if (shown)
			return;

		this.confirmText = confirmButtonText;
		this.listener = listener;

		LinearLayout preparedContent = this.createLayout(title);

		container.addView(preparedContent, contentParams);
		shown = true;
	}

	/**
	 * The caller supplies the whole string. The initial value is "0".
	 */
	public void setCurrentText(String text) {
		if (currentView != null) {
			currentView.setText(text);
		}
	}

	/**
	 * The total view shows the given text verbatim. Callers include the leading slash, as in the
	 * initial "/0".
	 */
	public void setTotalText(String text) {
		if (totalView != null) {
			totalView.setText(text);
		}
	}

	@Override
	protected View createContentView() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout progressLayout = new LinearLayout(context);
		int pSize = Units.toPx(context, 20);

		// When a confirm button follows, the bottom margin is dropped. Without a button, the
		// content gets the full margin of 20 on all four sides.
		if (confirmText != null) {
			lp.setMargins(pSize, pSize, pSize, 0);

		} else {
			lp.setMargins(pSize, pSize, pSize, pSize);

		}
		progressLayout.setLayoutParams(lp);
		progressLayout.setOrientation(LinearLayout.VERTICAL);

		// Progress bar
		LinearLayout.LayoutParams progBarLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progBarLP.setMargins(0, 0, 0, Units.toPx(context, 5));
		// This local shadows the field and is copied into it below, so setProgress only works once
		// this method has run.
		ProgressBar2 progressBar = new ProgressBar2(context);
		progressBar.setLayoutParams(progBarLP);
		progressBar.setColors(Styles.progressColor(context),
				Styles.progressBackground(context));
		progressLayout.addView(progressBar);
		this.progressBar = progressBar;

		// Progress text
		progressLayout.addView(this.createProgressRow());

		return progressLayout;
	}

	@Override
	protected View createConfirmButton() {
		// Returns null for a dialog without a button, leaving confirmButton null so onClick never
		// matches.
		if (this.confirmText == null) {
			return null;
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.width = Units.toPx(context, this.getButtonWidth());
		lp.height = Units.toPx(context, this.getButtonHeight());

		Button b = new Button(context);
		b.setText(this.confirmText);
		b.setTextColor(Styles.buttonTextColor());
		b.setTextSize(this.getButtonTextSize());
		Drawable background = Styles.confirmBackground(context);
		if (background != null) {
			b.setBackgroundDrawable(background);
		}
		b.setLayoutParams(lp);
		this.confirmButton = b;
		this.confirmButton.setOnClickListener(this);
		return b;
	}

	/**
	 * Lays out the current and total texts side by side. Both share one wrap-content LayoutParams
	 * object, so the total text directly follows the current text, forming "0/0" at first.
	 */
	protected View createProgressRow() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout l = new LinearLayout(context);
		l.setLayoutParams(lp);
		l.setOrientation(LinearLayout.HORIZONTAL);

		// Current text
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView t = new TextView(context);
		t.setText("0");
		t.setTextColor(Styles.accentColor());
		t.setTextSize(18);
		t.setLayoutParams(lp);
		l.addView(t);
		currentView = t;

		// Total Text
		t = new TextView(context);
		t.setText("/0");
		t.setTextColor(Styles.textColor());
		t.setTextSize(18);
		t.setLayoutParams(lp);
		l.addView(t);
		totalView = t;

		return l;
	}

	@Override
	public void onClick(View v) {
		// Unlike MessageDialog, a click always dismisses the dialog before notifying the listener.
		if (v == this.confirmButton) {
			this.dismiss();

			if (this.listener != null) {
				this.listener.onConfirm();
			}
		}
	}

}
