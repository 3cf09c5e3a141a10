/*
 * Shows a reward message in a dialog with no title bar, laid over a host activity and styled to
 * match it. The caller sets the title, description and button text before the dialog is first
 * shown, because onCreate reads those fields once when it builds the views. The layout is picked
 * by screen orientation, and each layout and view is looked up by name through
 * Utils.getResourceId. Pressing the button closes the dialog, and dismiss then drops the reference
 * to the host activity.
 */
package net.zalvovan.customersupport.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import net.zalvovan.util.Utils;

class CustomerSupportRewardReviewDialog extends Dialog {
	private Activity activity;
	private String rewardTitle;
	private String rewardDesc;
	private String buttonClose;

	public CustomerSupportRewardReviewDialog(Activity context) {
		super(context);

		this.activity = context;
	}
	
	/**
	 * Text set after the dialog has been created does not reach the views, because onCreate has
	 * already copied the fields into them.
	 */
	public void setRewardTitle(String rewardTitle) {
		this.rewardTitle = rewardTitle;
	}
	
	public void setRewardDesc(String rewardDesc) {
		this.rewardDesc = rewardDesc;
	}
	
	public void setButtonClose(String buttonClose) {
		this.buttonClose = buttonClose;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Reuse the host activity's window flags (e.g. fullscreen)
		final LayoutParams attrs = activity.getWindow().getAttributes();
		// Passing the same value as both the flags and the mask turns on every flag the activity
		// has set and leaves the dialog's other window flags as they were.
		getWindow().setFlags(attrs.flags, attrs.flags);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x0000ff00));

		// Any orientation other than portrait, including an undefined one, gets the landscape
		// layout.
		if (activity.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_reward_review_portrait"));
		} else {
			this.setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_reward_review_landscape"));
		}

		// Both layouts must define dialog_title, dialog_message and dialog_confirm, since the
		// lookups below are used without a null check.
		TextView dialogTitle = (TextView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_title"));
		dialogTitle.setText(rewardTitle);
		TextView dialogMessage = (TextView) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_message"));
		dialogMessage.setText(rewardDesc);
		
		Button confirmButton = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_confirm"));
		confirmButton.setText(buttonClose);
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() fires any cancel listener and also closes the dialog, which runs the
				// dismiss override below.
				cancel();
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		// Once dismissed, the dialog no longer holds the host activity. dismiss may run twice
		// after a button press, and clearing the field a second time does nothing more.
		this.activity = null;
		super.dismiss();
	}
}
