package net.zalvovan.customersupport.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.zalvovan.Log;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.util.Utils;

/**
 * Shows a modal prompt asking the user to review the app, with market, opinion and later buttons,
 * and records the user's choice in flags that the owner can read after dismissal. reviewInfo,
 * reviewUrl and pinId must be set before show(), because onCreate reads them to fill in text and
 * choose labels. The opinion button opens CustomerSupportReviewDialog on top and reacts when it is
 * dismissed. The later button advances a per-pin status kept by CustomerSupportDataManager. Each
 * handled press is reported through ZalvovanLog.clickReviewButton with 1, 2 or 3.
 */
class CustomerSupportAskReviewDialog extends Dialog {

	static final String TAG = CustomerSupportAskReviewDialog.class.getName();
	CustomerSupportImpl.ReviewInformation reviewInfo;
	String reviewUrl, pinId;
	/**
	 * Choice flags, all false at construction. isSendReview becomes true only when the review
	 * dialog reports a sent review.
	 */
	boolean isUserClickMarket, isUserSendReview, isUserClickLater, isUserClickClose, isSendReview;
	/**
	 * Cleared in dismiss; the later handler checks it for null.
	 */
	Activity activity;

	public CustomerSupportAskReviewDialog(Activity calling_activity) {
		super(calling_activity);
		isUserClickMarket = false;
		isUserSendReview = false;
		isUserClickLater = false;
		isUserClickClose = false;
		isSendReview = false;
		activity = calling_activity;
	}

	public boolean getIsSendReview() {
		return isSendReview;
	}

	public boolean getIsUserClickMarket() {
	    return isUserClickMarket;
	}

	public void setIsUserClickLater(boolean value) {
		isUserClickLater = value;
	}

	public boolean getIsUserClickLater() {
		return isUserClickLater;
	}

	public boolean getIsUserClickClose() {
		return isUserClickClose;
	}

	public void setReviewUrl(String url) {
		reviewUrl = url;
	}

	public void setReviewInformation(CustomerSupportImpl.ReviewInformation reviewInfo) {
		this.reviewInfo = reviewInfo;
	}

	public void setPinId(String pinId) {
		this.pinId = pinId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Copying the host window's flags onto the dialog window makes the dialog follow the same
		// window modes as the activity.
		int flag = activity.getWindow().getAttributes().flags;
		getWindow().setFlags(flag, flag);

		// set transparency
		getWindow().setBackgroundDrawable(new ColorDrawable(0x0000ff00));

		final Context ctx = activity.getApplicationContext();
		// The layout is chosen once, in onCreate, from the current orientation.
		if (ctx.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT)
			setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_customersupport_ask_review_portrait"));
		else
			setContentView(Utils.getResourceId(ctx, "layout", "nm_customersupport_ask_review_landscape"));

		// title
		TextView tv = (TextView) findViewById(Utils.getResourceId(ctx, "id", "dialog_title"));
		tv.setText(reviewInfo.title);

		// description
		tv = (TextView) findViewById(Utils.getResourceId(ctx, "id", "dialog_description"));
		tv.setText(reviewInfo.description);

		// Add onclick listener to go to Android Market
		Button bt = (Button) findViewById(Utils.getResourceId(ctx, "id", "dialog_market"));
		bt.setText(reviewInfo.buttonMarket);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG, "User Clicked : market Button");
				// isUserClickMarket is set only after the market intent starts. With an
				// unresolvable marketUrl the button stays live, and each press logs button 1
				// again.
				if (isUserClickMarket) {
					Log.i(TAG, "Processing now... You already touch the going to market button.");
				} else {
					if (Utils.isAvailableIntent(ctx, reviewInfo.marketUrl)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reviewInfo.marketUrl));
						// This request code is the same value later passed to
						// CustomerSupportImpl.onActivityResult after a sent review, so both
						// outcomes arrive under one code.
						activity.startActivityForResult(intent, 20140407);
						isUserClickMarket = true;
					} else {
						Log.i(TAG, "Market url not supported : " + reviewInfo.marketUrl);
					}

					ZalvovanLog.clickReviewButton(1);
				}
			}
		});

		// Add onclick listener to send review
		Button bt2 = (Button) findViewById(Utils.getResourceId(ctx, "id", "dialog_opinion"));
		bt2.setText(reviewInfo.buttonOpinion);
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG, "User clicked : opinion Button");
				if (isUserSendReview) {
					Log.i(TAG, "Processing now... You already touch the sending review button.");
				} else {
					final CustomerSupportImpl instance = CustomerSupportImpl.getInstance();
					// The cookie for reviewUrl is set before the review dialog is created with
					// that URL.
					instance.setCookie(activity, reviewUrl);

					final CustomerSupportReviewDialog dialog = new CustomerSupportReviewDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, reviewUrl);
					isUserSendReview = true;

					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							Log.i(TAG, "User sent review : " + dialog.getIsSendReview());
							// A sent review leaves this dialog open and reports the result through
							// onActivityResult with the market request code. Closing the review
							// dialog without sending sets isUserClickClose and dismisses this
							// dialog too.
							if (dialog.getIsSendReview()) {
								isSendReview = true;
								ZalvovanLog.showGoodReviewViewSuccess();
								instance.onActivityResult(20140407, 0, null);
							} else {
								isUserClickClose = true;
								CustomerSupportAskReviewDialog.this.dismiss();
							}
						}
					});

					dialog.show();

					ZalvovanLog.clickReviewButton(2);
				}
			}
		});

		// Add onclick listener to skip review
		Button bt3 = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "dialog_later"));
		// Status 0 means later has never been pressed for this pin, so the first label is shown;
		// any higher status shows the second.
		if (CustomerSupportDataManager.loadReviewStatus(activity.getApplicationContext(), pinId) == 0) {
			bt3.setText(reviewInfo.buttonLater1);
		} else {
			bt3.setText(reviewInfo.buttonLater2);
		}
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// update button status on shared preference

				Log.i(TAG, "User Clicked : later Button");
				if (activity == null) {
					Log.e(TAG, "activity is null");
				} else {
					int reviewStatus = CustomerSupportDataManager.loadReviewStatus(activity.getApplicationContext(), pinId);
					// The status counts later presses and stops at 2: 0 becomes 1, 1 becomes 2,
					// and 2 stays 2.
					if (reviewStatus < 2) {
						CustomerSupportDataManager.saveReviewStatus(activity.getApplicationContext(), pinId, ++reviewStatus);
					}
				}

				isUserClickLater = true;

				ZalvovanLog.clickReviewButton(3);

				CustomerSupportAskReviewDialog.this.dismiss();
			}
		});
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		// Dropping the Activity reference here means the later handler's null check skips the
		// status update if it runs after dismissal.
		activity = null;
		super.dismiss();
	}
}
