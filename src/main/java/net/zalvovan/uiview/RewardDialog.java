/*
 * Shows a reward popup whose layout and views are looked up by resource name at runtime and sized
 * in proportion to the shorter side of the display. onCreate sets up the window, checks the data
 * and the reference size, and inflates the layout. It then sizes and fills the main view, game
 * name, description, OK button and item image. Every sizing step reads referenceValue, so that
 * value must be set first. The item image comes through UiViewNetwork, and ItemImageListener hides
 * the progress bar when it answers.
 */
package net.zalvovan.uiview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.zalvovan.Log;
import net.zalvovan.UiView.RewardViewData;
import net.zalvovan.util.Utils;

class RewardDialog extends Dialog {

	private final String TAG = RewardDialog.class.getSimpleName();
	/**
	 * Each SCALE_ value is a fraction of referenceValue, in pixels. With a 1080-pixel short side,
	 * the main view is 756 px square and the content view is 604 px wide.
	 */
	private final float SCALE_MAIN_VIEW = 0.700f;
	private final float SCALE_CONTENT_VIEW = 0.560f;
	private final float SCALE_BUTTON = 0.140f;
	private final float SCALE_CHARACTER_SPACING = 0.028f;
	private final float SCALE_ITEM_IMAGE = 0.16800001f;
	private final float SCALE_OK_TEXT = 0.056f;
	private final float SCALE_GAME_NAME_TEXT = 0.056f;
	private final float SCALE_DESCRIPTION_TEXT = 0.042000003f;

	/**
	 * Shorter display side in pixels, set in onCreate before any view is sized. Zero closes the
	 * dialog.
	 */
	private int referenceValue = 0;

	private Activity activity;
	private RewardViewData rewardViewData;

	public RewardDialog(Activity activity, RewardViewData rewardViewData) {
		super(activity);
		this.activity = activity;
		this.rewardViewData = rewardViewData;
	}

	/**
	 * Taking the smaller of width and height gives the same value in portrait and landscape. For
	 * example, 1080x1920 and 1920x1080 both give 1080.
	 */
	private int getReferenceValue() {
		WindowManager windowManager = getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();

		Log.v(TAG, "display width : " + width + ", height : " + height);

		return width < height ? width : height;
	}

	/**
	 * A missing main view id returns before the content view is sized as well. The main view is
	 * kept square.
	 */
	private void setMainViewSize() {
		int mainViewResourceId = Utils.getResourceId(activity.getApplicationContext(), "id", "nm_achievement_main_view");
		if (mainViewResourceId == 0) {
			Log.e(TAG,  "Wrong mainViewResourceId. R.id.nm_achievement_main_view is not exist.");
			return;
		}

		View mainView = findViewById(mainViewResourceId);
		ViewGroup.LayoutParams mainViewLayoutParams = mainView.getLayoutParams();
		mainViewLayoutParams.height = (int) (referenceValue * SCALE_MAIN_VIEW);
		mainViewLayoutParams.width = mainViewLayoutParams.height;
		mainView.setLayoutParams(mainViewLayoutParams);

		Log.v(TAG, "mainViewLayoutParams.height : " + mainViewLayoutParams.height);
		Log.v(TAG, "mainViewLayoutParams.width : " + mainViewLayoutParams.width);

		int contentViewResourceId = Utils.getResourceId(activity.getApplicationContext(), "id", "nm_achievement_content_view");
		if (contentViewResourceId == 0) {
			Log.e(TAG,  "Wrong contentViewResourceId. R.id.nm_achievement_content_view is not exist.");
			return;
		}
		View contentView = findViewById(contentViewResourceId);
		ViewGroup.LayoutParams contentViewLayoutParams = contentView.getLayoutParams();
		contentViewLayoutParams.width = (int) (referenceValue * SCALE_CONTENT_VIEW);
		contentView.setLayoutParams(contentViewLayoutParams);

		Log.v(TAG, "contentViewLayoutParams.width : " + contentViewLayoutParams.width);
	}

	/**
	 * The cast requires the game name's parent to be a LinearLayout. Top and bottom margins are
	 * each 2.8% of the reference, for example 30 px at 1080.
	 */
	private void setGameNameTextView() {
		int gameNameResourceId = Utils.getResourceId(activity.getApplicationContext(), "id", "nm_achievement_reward_game_name");
		if (gameNameResourceId == 0) {
			Log.e(TAG,  "Wrong gameNameResourceId. R.id.nm_achievement_reward_game_name is not exist.");
			return;
		}
		TextView gameName = (TextView) findViewById(gameNameResourceId);
		LinearLayout.LayoutParams gameNameLayoutParams = (LinearLayout.LayoutParams) gameName.getLayoutParams();
		gameNameLayoutParams.topMargin = (int) (referenceValue * SCALE_CHARACTER_SPACING);
		gameNameLayoutParams.bottomMargin = (int) (referenceValue * SCALE_CHARACTER_SPACING);
		gameName.setLayoutParams(gameNameLayoutParams);

		Log.v(TAG, "gameNameLayoutParams.topMargin : " + gameNameLayoutParams.topMargin);
		Log.v(TAG, "gameNameLayoutParams.bottomMargin : " + gameNameLayoutParams.bottomMargin);

		float gameNameSize = referenceValue * SCALE_GAME_NAME_TEXT;
		Log.v(TAG, "gameNameSize : " + gameNameSize);
		// COMPLEX_UNIT_PX makes the text scale with the display rather than with density. At 1080
		// the size is 60.48 px.
		gameName.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameNameSize);

		gameName.setText(rewardViewData.getGameName());
	}

	private void setDescriptionTextView() {
		int descriptionResourceId = Utils.getResourceId(activity.getApplicationContext(), "id", "nm_achievement_reward_description");
		if (descriptionResourceId == 0) {
			Log.e(TAG,  "Wrong gameNameResourceId. R.id.nm_achievement_reward_description is not exist.");
			return;
		}
		TextView description = (TextView) findViewById(descriptionResourceId);

		float descriptionSize = referenceValue * SCALE_DESCRIPTION_TEXT;
		Log.v(TAG, "descriptionSize : " + descriptionSize);
		description.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionSize);

		description.setText(rewardViewData.getRewardDescription());
	}

	/**
	 * Only the button height is scaled, for example 151 px at 1080. The width stays as the layout
	 * defines it.
	 */
	private void setOkButton() {
		int okResourceId = Utils.getResourceId(activity.getApplicationContext(), "id", "nm_achievement_reward_ok");
		if (okResourceId == 0) {
			Log.e(TAG,  "Wrong okResourceId. R.id.nm_achievement_reward_ok is not exist.");
			return;
		}

		Button ok = (Button) findViewById(okResourceId);
		ViewGroup.LayoutParams okLayoutParams = ok.getLayoutParams();
		okLayoutParams.height = (int) (referenceValue * SCALE_BUTTON);
		ok.setLayoutParams(okLayoutParams);

		float okTextSize = referenceValue * SCALE_OK_TEXT;
		Log.v(TAG, "okTextSize : " + okTextSize);
		ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, okTextSize);
		ok.setOnClickListener(new OkClickListener(this));
	}

	/**
	 * Uses getContext() rather than activity. This lets ItemImageListener call it after dismiss()
	 * has cleared activity.
	 */
	final void setProgressbarDisable() {
		int progressBarResourceId = Utils.getResourceId(getContext().getApplicationContext(), "id", "nm_achievement_reward_item_progressbar");
		if (progressBarResourceId == 0) {
			Log.e(TAG,  "Wrong progressBarResourceId. R.id.nm_achievement_reward_item_progressbar is not exist.");
			return;
		}

		ProgressBar progressBar = (ProgressBar) findViewById(progressBarResourceId);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * The image is kept square, 181 px at 1080. With no URL, the spinner is hidden at once and the
	 * image keeps whatever the layout shows.
	 */
	private void setItemImageView() {
		int itemResourceId = Utils.getResourceId(activity.getApplicationContext(), "id", "nm_achievement_reward_item");
		if (itemResourceId == 0) {
			Log.e(TAG,  "Wrong itemResourceId. R.id.nm_achievement_reward_item is not exist.");
			return;
		}
		ImageView item = (ImageView) findViewById(itemResourceId);
		ViewGroup.LayoutParams itemLayoutParams = item.getLayoutParams();
		itemLayoutParams.height = (int) (referenceValue * SCALE_ITEM_IMAGE);
		itemLayoutParams.width = itemLayoutParams.height;
		item.setLayoutParams(itemLayoutParams);

		Log.v(TAG, "itemLayoutParams.height : " + itemLayoutParams.height);
		Log.v(TAG, "itemLayoutParams.width : " + itemLayoutParams.width);

		String itemImageUrl = rewardViewData.getItemImageUrl();

		if (TextUtils.isEmpty(itemImageUrl)) {
			Log.w(TAG, "itemImageUrl is null or empty.");
			setProgressbarDisable();
		} else {
			ItemImageListener getBitmapListener = new ItemImageListener(this, item);

			// On a cache hit, the listener is called before this returns. Otherwise it is called
			// later from the download.
			UiViewNetwork.getBitmap(activity.getApplicationContext(), itemImageUrl, getBitmapListener);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires requestWindowFeature before setContentView, so it stays ahead of the
		// layout inflation below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		int parentFlags = lp.flags;
		// Copies the host activity's window flags, such as fullscreen, so the dialog does not
		// change them.
		getWindow().setFlags(parentFlags, parentFlags);
		// Alpha is zero, so the window background is fully transparent and only the layout's own
		// background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x0000ff00));

		// Each early exit closes the dialog before any view lookup, so the set methods never run
		// without data or size.
		if (rewardViewData == null) {
			Log.e(TAG, "rewardViewData is null. close dialog");
			cancel();
			dismiss();
			return;
		}

		referenceValue = getReferenceValue();
		Log.v(TAG, "referenceValue : " + referenceValue);

		if (referenceValue == 0) {
			Log.e(TAG, "Exeption is occured. referenceValue is 0. close dialog");
			cancel();
			dismiss();
			return;
		}

		int layoutResourceId = Utils.getResourceId(activity.getApplicationContext(), "layout", "nm_achievement_reward");
		if (layoutResourceId == 0) {
			Log.e(TAG, "Exeption is occured. layoutResourceId not exist. close dialog");
			cancel();
			dismiss();
			return;
		}

		// The call order matters. Every set method uses findViewById, which needs the content view
		// set here.
		setContentView(layoutResourceId);
		setMainViewSize();
		setGameNameTextView();
		setDescriptionTextView();
		setOkButton();
		setItemImageView();
	}

	@Override
	public void dismiss() {
		// Clears the activity reference on every close, including the early exits in onCreate. The
		// set methods that read activity must therefore run before this.
		activity = null;
		super.dismiss();
	}

	static class OkClickListener implements View.OnClickListener {
		final RewardDialog dialog;

		OkClickListener(RewardDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View view) {
			dialog.cancel();
			dialog.dismiss();
		}
	}

	/**
	 * Holds the dialog and the target ImageView so that the asynchronous answer can update them.
	 */
	static class ItemImageListener implements UiViewNetwork.GetBitmapListener {
		final RewardDialog dialog;
		private final ImageView item;

		ItemImageListener(RewardDialog dialog, ImageView item) {
			this.dialog = dialog;
			this.item = item;
		}

		@Override
		public void onGet(final int checkNumber, final Bitmap bitmap) {
			// A download answers on its network thread, so the views are set on the UI thread.
			item.post(new Runnable() {
				@Override
				public void run() {
					dialog.setProgressbarDisable();
					// A value of 0 is the success code from UiViewNetwork. The progress bar is
					// hidden on failure too.
					if (checkNumber == 0) {
						item.setImageBitmap(bitmap);
					} else {
						Log.e("RewardDialog", "request bitmap error");
					}
				}
			});
		}
	}
}
