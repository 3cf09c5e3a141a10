/*
 * Shows an exit popup with four controls: a promoted game image, a more-games button, a button
 * that closes only the popup, and a button that hands exit to the caller's listener. The
 * constructor parses the JSON information string into the image URL, link and seq. onCreate then
 * inflates a portrait or landscape layout sized from the display, wires the buttons and starts the
 * image download. Clicks and the show event are reported to ZalvovanLog with either seq or a
 * negative code.
 */
package net.zalvovan.popup.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import net.zalvovan.Log;
import net.zalvovan.UiView.ShowViewListener;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.uiview.UiViewImpl;
import net.zalvovan.uiview.UiViewNetwork;
import net.zalvovan.uiview.UiViewNetwork.GetBitmapListener;
import net.zalvovan.util.DialogUtility;
import net.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class ExitDialog extends Dialog {
	final static String TAG = ExitDialog.class.getName();
	
	/**
	 * Called with the clicked view when the user chooses to exit the game; this dialog does not
	 * dismiss itself before calling it.
	 */
	View.OnClickListener closeGameListener;
	
	/**
	 * Passed to DialogUtility.showRunorInstallGame when the game image link uses the run prefix.
	 */
	String gameUrl;
	
	ImageView gameButton;
	
	private Button closeExitDialogButton;
	private Button moreGameButton;
	private Button closeGameButton;
	
	Activity activity;
	
	/**
	 * Stays null unless the information JSON has a game.imgUrl; a null or empty value makes the
	 * image fall back to the bundled default drawable.
	 */
	private String imageUrl = null;
	String link = "";
	/**
	 * Both links stay empty when absent; an empty moreLink switches the more-games button to the
	 * free-charge view.
	 */
	String moreLink = "";
	/**
	 * Set in onCreate and used to look up the default drawable by name, so it must be set before
	 * the image download starts.
	 */
	String currentPackageName;
	/**
	 * Identifies the promoted game in ZalvovanLog show and click reports; it is 0 when absent.
	 */
	int seq = 0;
	
	/**
	 * Constructor
	 * @param activity
	 * @param closelistener
	 * @param theme
	 * @param information	ExitDialog Information(JSONObject Type String)
	 * @param gameUrl
	 * @param moreUrl
	 */
	public ExitDialog(Activity activity, View.OnClickListener closelistener, int theme, String information, String gameUrl, String moreUrl) {
		super(activity, theme);	   
		
		this.activity = activity;
		this.closeGameListener = closelistener;
		this.gameUrl = gameUrl;
		this.moreLink = moreUrl;

		// Copies the host activity's window flags, such as fullscreen, so the dialog window
		// matches the activity.
		int flag = activity.getWindow().getAttributes().flags;		
		getWindow().setFlags(flag, flag);
		
		setExitDialogInformation(information);
	}
	
	/**
	 * 'information' : ExitDialog 관련 정보 
	 * 
	 * @param information
	 * 	- imgUrl : ExitDialog Game Image Url
	 *  - link : GameImage Click시 Link Url
	 */
	private void setExitDialogInformation(String information) {
		// A null string or malformed JSON leaves the defaults in place, so the dialog still shows
		// the fallback image, and tapping the game image does nothing because link stays empty.
		if( null != information ) {
			
			JSONObject info = null;
			try {
				info = new JSONObject(information);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}		
			
			JSONObject gameinfo = info.optJSONObject("game");
			if( null != gameinfo ) {
				// The null default keeps a missing imgUrl null rather than empty;
				// downloadExitImageBitmap treats both cases the same.
				imageUrl = gameinfo.optString("imgUrl", null);
				
				link = gameinfo.optString("link");
				seq = gameinfo.optInt("seq");
			}
			
		}
	}
	
	private void loadLayout(Context context, boolean isPortrait, float width, float height) {
		
		String loadLayout = "";
		// Side margins are 5% of the display width in portrait and 10% in landscape; for example,
		// a width of 1080 gives 54 px, and a landscape width of 1920 gives 192 px.
		int margin = (int)(width*0.05);
		
		if (isPortrait == false) {
			loadLayout = "marblepop_exitview_landscape"; 
			margin = (int)(width*0.1);
		} else {
			loadLayout = "marblepop_exitview_portrait";
		}
		
		/** 외부 파일 View로 */
		this.setContentView( Utils.getResourceId(context, "layout", loadLayout) );
		
		View mainView = findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_mainview"));
		FrameLayout.LayoutParams mainView_Param = (FrameLayout.LayoutParams)mainView.getLayoutParams();
		mainView_Param.leftMargin  = margin;
		mainView_Param.rightMargin = margin;
		mainView.setLayoutParams(mainView_Param);

		/** 게임 광고 이미지 크기 설정 */		
		gameButton = (ImageView)findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_gamebutton"));
		LinearLayout.LayoutParams gib = (LinearLayout.LayoutParams)gameButton.getLayoutParams();
		
		// Taller-than-wide screens give ratios above 1. A 1080x1920 portrait display gives 1.78,
		// so the image is 0.2 x 1920 = 384 px high. A 1920x1080 landscape display gives 0.56, so
		// it is 0.4 x 1080 = 432 px high.
		float ratio = height/  width;
		
		if( ratio < 1.4 ) {
			gib.height = (int)((isPortrait ? 0.25f : 0.4f)*height);
		} else {
			gib.height =(int)((isPortrait ? 0.2f : 0.5f)*height);
		}

		gameButton.setLayoutParams(gib);

		/** 종료버튼 텍스트 설정. 종료버튼(다른 게임 보기), (게임종료) */
		closeExitDialogButton = (Button)findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_closebutton"));
		moreGameButton	= (Button)findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_moregamebutton"));
		closeGameButton	= (Button)findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_exitbutton"));
		
		// Both checks match against the full locale string, so "JP" catches a country code such as
		// ja_JP and "en" catches any locale containing those letters, such as en_US. The second
		// check runs last and wins if both match.
		if( isPortrait && Locale.getDefault().toString().contains("JP") ) {
			moreGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.f);
			closeGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.f);
		}
		
		if( isPortrait && Locale.getDefault().toString().contains("en") ) {
			moreGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.f);
			closeGameButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.f);
		}
		
		/** Default shadow color Setting */
		moreGameButton.setShadowLayer(0.01f, 4, 4, Color.WHITE);
		closeGameButton.setShadowLayer(0.01f, 4, 4, Color.parseColor("#333333"));

		/** 중앙 텍스트 */
		TextView centerText	= (TextView)findViewById(Utils.getResourceId(context, "id", "marblepop_exitview_centertextview"));
		centerText.setShadowLayer(0.01f, 4, 4, Color.WHITE);
	}

	/**
	 * With a URL, each download outcome posts its view change through runOnUiThread: status 0 sets
	 * the bitmap, and any other status sets the default drawable as the image. Without a URL, the
	 * default is applied right away as the background rather than the image.
	 */
	private void downloadExitImageBitmap(String imageUrl) {
		if( !TextUtils.isEmpty(imageUrl) ) {
			UiViewNetwork.getBitmap(activity.getApplicationContext(), imageUrl, new GetBitmapListener() {

				@Override
				public void onGet(int statusCode, final Bitmap bitmap) {
					if ( statusCode == 0 ) {
						activity.runOnUiThread( new Runnable() {
							@Override
							public void run() {
								gameButton.setImageBitmap(bitmap);
							}
						});
					}
					else {
						// The fallback drawable is also set on the UI thread.
						activity.runOnUiThread( new Runnable() {
							@Override
							public void run() {
								int id = activity.getResources().getIdentifier("marblepop_exit_default_game", "drawable", currentPackageName);
								Drawable dr = activity.getResources().getDrawable(id);
								gameButton.setImageDrawable(dr);
							}
						});
					}
				}
			});
		}
		else {
			int id = activity.getResources().getIdentifier("marblepop_exit_default_game", "drawable", currentPackageName);
			gameButton.setBackgroundResource(id);
		}		
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		currentPackageName = activity.getPackageName();
		
		Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();	
		
		// Orientation comes from the activity configuration, not from comparing display width and
		// height; any value other than portrait is treated as landscape.
		boolean isPortrait = false;
		int orientation = activity.getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
		} else {
			isPortrait = false;
		}
		
		loadLayout(activity.getApplicationContext(), isPortrait, display.getWidth(), display.getHeight());

		/** 종료버튼 클릭 이벤트 생성. 현재 다이얼로그 view만 종료 */
		closeExitDialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// In exit-view reports, -3 marks closing the popup and -1 the more-games button,
				// while the game image reports its seq; exitGame is sent with -2.
				ZalvovanLog.clickExitView(-3);
				
				// cancel closes only the popup and runs any registered cancel listener; the
				// close-game listener is not called.
				cancel();
			}
		});		
		
		/** 게임종료 클릭 이벤트. 정의된 게임종료 리스너 호출 */
		closeGameButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Log.i(TAG, "User clicked : close game");
				
				ZalvovanLog.exitGame(-2);
				
				// Delegates exit to the caller; the popup stays open unless that listener closes
				// it.
				closeGameListener.onClick(v);	
			}
		});
		
		/** 게임 버튼 클릭. 광고이므로 링크 처리 */
		gameButton.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				
				Log.i(TAG, "User clicked : game button");	
				
				if( !TextUtils.isEmpty(link) ) {
					
					ZalvovanLog.clickExitView(seq);
										
					if( link.contains("http://[run]") ) {
						// run game
						String packageName = link.substring("http://[run]".length());
						DialogUtility.showRunorInstallGame(activity, gameUrl, packageName, 0, null);						
					} else {
						// link url
						try {
					    	// Any other link opens in an external viewer; a failure, such as no
					    	// app being able to handle it, is only printed.
					    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					    	activity.startActivity(i);
					    } catch ( Exception e ) {
					    	e.printStackTrace();
					    }
					}					
				}			
			}
			
		});
		
		/** 다른게임 보기 버튼 클릭 */
		moreGameButton.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				
				Log.i(TAG, "User clicked : more game button");
				
				ZalvovanLog.clickExitView(-1);
				
				// With no more-games URL, the free-charge view is shown instead, and its listener
				// only logs each event.
				if( TextUtils.isEmpty(moreLink) ) {
					UiViewImpl.getInstance().showFreeCharge(activity, new ShowViewListener() {
						
						@Override
						public void onRewarded() {
							Log.d(TAG, "showFreeCharge : onRewarded");
						}
						
						@Override
						public void onOpened() {
							Log.d(TAG, "showFreeCharge : onOpened");
						}
						
						@Override
						public void onFailed() {
							Log.d(TAG, "showFreeCharge : onFailed");
						}
						
						@Override
						public void onClosed() {
							Log.d(TAG, "showFreeCharge : onClosed");
						}
					});
										
				} else {
					try {				    	
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(moreLink));
				    	activity.startActivity(i);
				    } catch ( Exception e ) {
				    	e.printStackTrace();
				    }
				}
			}
		});
		
		// Runs after loadLayout so gameButton exists, and after currentPackageName is set so the
		// fallback drawable lookup works.
		downloadExitImageBitmap(imageUrl);
		ZalvovanLog.showExitView(seq);
	}

	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener listener)
	{
		super.setOnCancelListener(listener);
		
		if (link == null) {
			link = "";
		}
	}
	
	@Override
	public void show() {
		Log.d(TAG, "exitView opend");
		super.show();
	}
	
	@Override
	public void dismiss() {
		Log.d(TAG, "exitView closed");
		super.dismiss();
	}
}
