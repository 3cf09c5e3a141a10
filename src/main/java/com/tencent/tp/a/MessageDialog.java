/*
 * Builds a text-message dialog on top of DialogBase with a confirm button and an optional cancel
 * button, and routes their clicks to a Listener. show stores the texts and listener in fields and
 * then calls createLayout, so any create override that createLayout reaches can read them. A
 * cancel text of null means no cancel button is built. Once shown, setTexts can retitle the same
 * dialog in place and swap its listener, which is how a second confirmation step reuses one
 * dialog.
 */
package com.tencent.tp.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageDialog extends DialogBase implements
		View.OnClickListener {

	private TextView messageView;
	protected Button confirmButton;
	protected Button cancelButton;
	protected String message;
	protected String confirmText2;
	protected String cancelText;
	private Listener listener;

	public MessageDialog(Context context) {
		super(context);
	}

	/**
	 * Changes a dialog that has already been built. A null title, message or confirm text leaves
	 * the current text as it is, but a null cancel text hides the cancel button. The listener is
	 * always replaced, even with null.
	 */
	public void setTexts(String title, String message,
			String confirm, String cancel, Listener listener) {
		if (titleView != null && title != null) {
			titleView.setText(title);
		}
		if (messageView != null && message != null) {
			messageView.setText(message);
		}
		if (confirmButton != null && confirm != null) {
			confirmButton.setText(confirm);
		}
		if (cancelButton != null) {
			if (cancel != null) {
				cancelButton.setText(cancel);
			} else {
				cancelButton.setVisibility(View.GONE);
			}
		}

		this.listener = listener;
	}

	/**
	 * A dialog that is already shown ignores later calls, so its texts and listener are not
	 * updated; use setTexts for that.
	 */
	public void show(String title, String message,
			String confirmText, String cancelText, Listener listener) {
		if (shown)
			return;

		this.confirmText2 = confirmText;
		this.cancelText = cancelText;
		this.message = message;
		this.listener = listener;

		LinearLayout preparedContent = this.createLayout(title);

		container.addView(preparedContent, contentParams);
		shown = true;
	}

	@Override
	protected View createContentView() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margins are 20 on the left, top and right after Units.toPx conversion, and half of
		// that on the bottom, so the message sits closer to the buttons below it.
		int pSize = Units.toPx(context, 20);
		lp.setMargins(pSize, pSize, pSize, pSize / 2);

		TextView m = new TextView(context);
		m.setText(this.message);
		m.setTextColor(Styles.textColor());
		m.setTextSize(18);
		m.setLayoutParams(lp);
		this.messageView = m;
		return m;
	}

	@Override
	protected View createConfirmButton() {

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.width = Units.toPx(context, this.getButtonWidth());
		lp.height = Units.toPx(context, this.getButtonHeight());

		Button b = new Button(context);
		b.setText(this.confirmText2);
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

	@Override
	protected View createCancelButton() {
		// A null cancelText yields no view at all, so cancelButton stays null and the rest of the
		// code treats the dialog as confirm-only.
		if (cancelText == null) {
			return null;
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.width = Units.toPx(context, this.getButtonWidth());
		lp.height = Units.toPx(context, this.getButtonHeight());
		lp.setMargins(Units.toPx(context, this.getCancelMarginLeft()), 0, 0, 0);

		Button b = new Button(context);
		b.setText(this.cancelText);
		b.setTextColor(Styles.buttonTextColor());
		b.setTextSize(this.getButtonTextSize());
		Drawable background = Styles.cancelBackground(context);
		if (background != null) {
			b.setBackgroundDrawable(background);
		}

		b.setLayoutParams(lp);
		this.cancelButton = b;
		this.cancelButton.setOnClickListener(this);
		return b;
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			this.onViewClicked(v);
		}

		if (v == this.confirmButton) {
			if (!this.keepOpen) {
				this.dismiss();
			}

			if (this.listener != null) {
				this.listener.onConfirm();
			}

		} else if (v == cancelButton) {
			if (!this.keepOpen) {
				this.dismiss();
			}

			// On cancel, forceDismiss closes the dialog even when keepOpen kept it open.
			if (this.forceDismiss) {
				this.dismiss();
			}

			if (this.listener != null) {
				this.listener.onCancel();
			}
		}
	}

}
