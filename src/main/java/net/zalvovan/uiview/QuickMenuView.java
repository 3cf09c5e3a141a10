/*
 * Builds and shows a floating quick menu on top of an Activity's content: a logo button that
 * slides a list of optional shortcut buttons open and shut along one of four directions. The
 * constructor copies the options and measures the window's visible frame; showQuickMenuView then
 * calls createQuickMenuView, which builds the view tree for the chosen direction and fills
 * menuList, and after it createMenuList, which puts those buttons into the list layout. The
 * margins, drawables and animations computed in the first step are shared fields read by the later
 * steps, so the calls must run in that order. hideQuickMenuView detaches the tree, drops every
 * view reference and reports onClosed to the caller's listener.
 */
package net.zalvovan.uiview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import net.zalvovan.Log;
import net.zalvovan.UiView;
import net.zalvovan.UiView.QuickMenutype;
import net.zalvovan.util.Utils;

public class QuickMenuView {


	private final String TAG = "QuickMenuView";

	Activity activity;
	/**
	 * Receives onRewarded from any submenu and onClosed when the menu is hidden; the other
	 * callbacks of the submenus are only logged.
	 */
	UiView.ShowViewListener listener;

	/**
	 * Selects one of the four layout branches in createQuickMenuView and createMenuList; a value
	 * matching none of them leaves the home and list layouts without children.
	 */
	private QuickMenutype type;

	private FrameLayout menuLayout;
	private LinearLayout homeLayout;
	ImageButton homeButton;
	LinearLayout menuListLayout;

	private ScrollView menuVScrollLayout;
	private HorizontalScrollView menuHScrollLayout;


	private FrameLayout menuListFrame;

	/**
	 * Size in pixels of the home button and of every menu button, since both are used directly as
	 * LayoutParams sizes.
	 */
	private int width;
	private int height;
	/**
	 * Thickness in pixels of the colored bar on the outer side of the home button and of the
	 * spacer between it and the list.
	 */
	private int barSize = 8;
	private int dividerSize = 5;
	private int menuDividerSize = 2;	// 분리선 굵기

	/**
	 * Position of the home button as a percentage (0 to 100) of the free space, that is, the
	 * visible frame minus the button size.
	 */
	private int positionXPercent;
	private int positionYPercent;

	/**
	 * Computed per direction in createQuickMenuView and applied as padding of menuLayout, not as
	 * layout margins.
	 */
	private int leftMargin;
	private int rightMargin;
	private int topMargin;
	private int bottomMargin;
	/**
	 * Filled once in the constructor; if the constructor returns early it stays an all-zero Rect,
	 * so every margin computed from it is derived from zero sizes.
	 */
	private Rect windowVisibleDisplayFrame = new Rect();

	String cafeID;
	String facebookFanPageUrl;
	String facebookFanPageID;

	private boolean enableCustomerSupportView;
	private boolean enableNoticeView;
	private boolean enableCafeView;
	private boolean enableMoreGamesView;
	private boolean enableFanPageView;

	/**
	 * Menu ImageButtons in the order addMenu was called; only enabled items are present, so it may
	 * be empty.
	 */
	private ArrayList menuList;
	/**
	 * Toggled on every home button click; the open and close paths branch on the new value.
	 */
	boolean isQuickmenuOpend;

	/**
	 * Built per direction in createQuickMenuView and replayed on each toggle; durations are set at
	 * click time (500 ms open, 300 ms close).
	 */
	TranslateAnimation openAnimation;
	TranslateAnimation closeAnimation;

	/**
	 * The rotated corner background the home button shows while the menu is closed; it is restored
	 * when the close animation ends.
	 */
	Drawable logoBackground;
	Drawable menuBackground;
	Drawable menuBackgroundPressed;

	/**
	 * Set by createMenuList for the single list button at the far end from the home button, so
	 * that end gets the rounded background.
	 */
	Drawable cornerMenuBackground;
	Drawable cornerMenuBackgroundPressed;

	/**
	 * Stores options only and measures the window; no views are created here, so showQuickMenuView
	 * must be called to display anything.
	 */
	public QuickMenuView(Activity activity, UiView.QuickMenuOptions quickmenuOptions, UiView.ShowViewListener listener) {
		this.activity = activity;

		this.listener = listener;

		type = quickmenuOptions.getMenuType();
		width = quickmenuOptions.getWidth();
		height = quickmenuOptions.getHeight();
		positionXPercent = quickmenuOptions.getPositionXPercent();
		positionYPercent = quickmenuOptions.getPositionYPercent();

		cafeID = quickmenuOptions.getCafeID();
		facebookFanPageUrl = quickmenuOptions.getFacebookFanPageUrl();
		facebookFanPageID = quickmenuOptions.getFacebookFanPageID();

		enableCustomerSupportView = quickmenuOptions.isEnableCustomerSupportView();
		enableNoticeView = quickmenuOptions.isEnableNoticeView();
		enableCafeView = quickmenuOptions.isEnableCafeView();
		enableMoreGamesView = quickmenuOptions.isEnableMoreGamesView();
		enableFanPageView = quickmenuOptions.isEnableFanPageView();

		menuList = new ArrayList();
		isQuickmenuOpend = false;

		// Each early return leaves windowVisibleDisplayFrame empty but keeps all option fields
		// set.
		if(activity == null) {
			Log.e(TAG, "activity is null");
			return;
		}

		Window window = activity.getWindow();
		if(window == null) {
			Log.e(TAG, "window is null");
			return;
		}

		View decorView = window.getDecorView();
		if(decorView == null) {
			Log.e(TAG, "decorView is null");
			return;
		}

		// Fills the Rect with the part of the window not covered by system decorations; the
		// margins later divide the leftover space of this area.
		decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
		Log.v(TAG, "windowVisibleDisplayFrame.height() : " + windowVisibleDisplayFrame.height());

	}

	/**
	 * Builds the whole view tree for the current type and registers the enabled menu buttons in
	 * menuList without yet adding them to the list layout.
	 */
	private void createQuickMenuView() {
		// 메뉴 Layout
		menuLayout = new FrameLayout(activity);

		// Full-screen frame whose padding (set in showQuickMenuView) moves the home button and
		// list to the requested position.
		FrameLayout.LayoutParams menuLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		menuLayoutParams.gravity = Gravity.RIGHT;
		menuLayout.setLayoutParams(menuLayoutParams);


		homeLayout = new LinearLayout(activity);

		FrameLayout.LayoutParams homeLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		// home button
		homeButton = new ImageButton(activity);
		homeButton.setImageResource(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_logo_kk"));
		homeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		homeButton.setPadding(0, 0, 0, 0);
		// The home button gets exactly width by height pixels, the same size as every menu button,
		// so the bar and divider strips line up with it.
		FrameLayout.LayoutParams homeButtonParams = new FrameLayout.LayoutParams(width, height);
		homeButton.setLayoutParams(homeButtonParams);


		menuVScrollLayout = new ScrollView(activity);

		FrameLayout.LayoutParams vScrollParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		menuVScrollLayout.setLayoutParams(vScrollParams);


		menuHScrollLayout = new HorizontalScrollView(activity);

		FrameLayout.LayoutParams hScrollParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		menuHScrollLayout.setLayoutParams(hScrollParams);


		menuListLayout = new LinearLayout(activity);

		FrameLayout.LayoutParams menuListParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		menuListLayout.setLayoutParams(menuListParams);


		menuListFrame = new FrameLayout(activity);

		FrameLayout.LayoutParams menuListFrameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		// 바 뷰
		View barView = new View(activity);
		// Colored strip on the outer edge of the home button; its long side is stretched to width
		// or height in each branch below.
		barView.setBackgroundResource(Utils.getResourceId(activity.getApplicationContext(), "color", "nm_quickmenu_bar"));
		FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(barSize, barSize);

		// 분리선 뷰
		View dividerView = new View(activity);
		// Starts transparent and switches to the visible divider color only while the menu is
		// open.
		dividerView.setBackgroundResource(Utils.getResourceId(activity.getApplicationContext(), "color", "nm_quickmenu_divider_transparent"));
		FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(dividerSize, dividerSize);


		// Top-to-bottom: the list starts one full own height above its place and slides down; with
		// a 1080 px wide frame, width 100 and positionXPercent 50, leftMargin is (1080 - 100) *
		// 0.5 = 490.
		if(type == QuickMenutype.TOP_TO_BOTTOM) {
			// 메뉴 목록 열기/닫기 애니메이션 설정
			openAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			closeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);

			// 전체 레이아웃을 감싸는 FrameLayout의 패딩값 설정
			leftMargin = (int)((windowVisibleDisplayFrame.width() - width) * ((float)positionXPercent / 100f));
			rightMargin = 0;
			topMargin = (int)((windowVisibleDisplayFrame.height() - height) * ((float)positionYPercent / 100f));
			bottomMargin = 0;

			// home 버튼의 바깥 테두리 배경 설정
			logoBackground = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background"), 0);       // 0도 회전된 배경
			homeButton.setBackgroundDrawable(logoBackground);

			barParams.width = width;
			barView.setLayoutParams(barParams);

			dividerParams.width = width;
			dividerView.setLayoutParams(dividerParams);

			// Bar, then button, then divider from top to bottom, so the divider sits between the
			// home button and the list below it.
			homeLayout.addView(barView);
			homeLayout.addView(homeButton);
			homeLayout.addView(dividerView);

			menuVScrollLayout.addView(menuListLayout);

			menuListFrame.addView(menuVScrollLayout);

			// The list frame is added before the home layout, so the home layout is drawn on top
			// where they overlap.
			menuLayout.addView(menuListFrame);
			menuLayout.addView(homeLayout);

			homeLayout.setOrientation(LinearLayout.VERTICAL);
			homeLayoutParams.gravity = Gravity.TOP;
            homeLayout.setLayoutParams(homeLayoutParams);

			menuListLayout.setOrientation(LinearLayout.VERTICAL);
			// Top padding of height + 8 + 5 pushes the list past the home button, bar and divider;
			// with height 100 the list starts 113 px down.
			menuListFrame.setPadding(0, height + barSize + dividerSize, 0, 0);
			menuListFrameParams.gravity = Gravity.TOP;
            menuListFrame.setLayoutParams(menuListFrameParams);


		} else if(type == QuickMenutype.RIGHT_TO_LEFT) {
			// 메뉴 목록 열기/닫기 애니메이션 설정
			openAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			closeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

			// 전체 레이아웃을 감싸는 FrameLayout의 패딩값 설정
			leftMargin = 0;
			// Because the layout hugs the right edge, the percent is flipped: with frame width
			// 1080, width 100 and positionXPercent 30, rightMargin is 980 * 0.7 = 686, leaving the
			// button 294 px from the left, that is, 30% of the free space.
			rightMargin = (int)((windowVisibleDisplayFrame.width() - width) * (((float)(100 - positionXPercent)) / 100f));		// 가로의 퍼센트를 반대로 만듦
			topMargin =  (int)((windowVisibleDisplayFrame.height() - height) * ((float)positionYPercent / 100f));
			bottomMargin = 0;

			// home 버튼의 바깥 테두리 배경 설정
			logoBackground = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background"), 90);     // 90도 회전된 배경
			homeButton.setBackgroundDrawable(logoBackground);

			barParams.height = height;
			barView.setLayoutParams(barParams);

			dividerParams.height = height;
			dividerView.setLayoutParams(dividerParams);

			// Reversed order keeps the divider on the list side, which here is the left of the
			// home button.
			homeLayout.addView(dividerView);
			homeLayout.addView(homeButton);
			homeLayout.addView(barView);

			menuHScrollLayout.addView(menuListLayout);

			menuListFrame.addView(menuHScrollLayout);

			menuLayout.addView(menuListFrame);
			menuLayout.addView(homeLayout);

			homeLayout.setOrientation(LinearLayout.HORIZONTAL);
			homeLayoutParams.gravity = Gravity.RIGHT;
			homeLayout.setLayoutParams(homeLayoutParams);

			menuListLayout.setOrientation(LinearLayout.HORIZONTAL);
			// Right padding keeps the horizontal list clear of the home button, divider and bar on
			// the right.
			menuListFrame.setPadding(0, 0, width + barSize + dividerSize, 0);
			menuListFrameParams.gravity = Gravity.RIGHT;
			menuListFrame.setLayoutParams(menuListFrameParams);


		} else if(type == QuickMenutype.BOTTOM_TO_TOP) {
			// 메뉴 목록 열기/닫기 애니메이션 설정
			openAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			closeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

			// 전체 레이아웃을 감싸는 FrameLayout의 패딩값 설정
			leftMargin = (int)((windowVisibleDisplayFrame.width() - width) * ((float)positionXPercent / 100f));
			rightMargin = 0;
			topMargin = 0;
			// The vertical percent is flipped against the bottom edge: with frame height 1920,
			// height 100 and positionYPercent 25, bottomMargin is 1820 * 0.75 = 1365.
			bottomMargin = (int)((windowVisibleDisplayFrame.height() - height) * (((float)(100 - positionYPercent)) / 100f));		// 세로의 퍼센트를 반대로 만듦

			// home 버튼의 바깥 테두리 배경 설정
			logoBackground = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background"), 180); 	// 180도 회전된 배경
			homeButton.setBackgroundDrawable(logoBackground);

			barParams.width = width;
			barView.setLayoutParams(barParams);

			dividerParams.width = width;
			dividerView.setLayoutParams(dividerParams);

			// Divider first, bar last, so from top to bottom it is the divider next to the list
			// above, then the button, then the bar at the bottom.
			homeLayout.addView(dividerView);
			homeLayout.addView(homeButton);
			homeLayout.addView(barView);


			menuVScrollLayout.addView(menuListLayout);

			menuListFrame.addView(menuVScrollLayout);

			menuLayout.addView(menuListFrame);
			menuLayout.addView(homeLayout);

			homeLayout.setOrientation(LinearLayout.VERTICAL);
			homeLayoutParams.gravity = Gravity.BOTTOM;
			homeLayout.setLayoutParams(homeLayoutParams);

			menuListLayout.setOrientation(LinearLayout.VERTICAL);
			// Bottom padding keeps the list above the home stack, which is pinned to the bottom of
			// menuLayout.
			menuListFrame.setPadding(0, 0, 0, height + barSize + dividerSize);
			menuListFrameParams.gravity = Gravity.BOTTOM;
			menuListFrame.setLayoutParams(menuListFrameParams);


		} else if(type == QuickMenutype.LEFT_TO_RIGHT) {
			// 메뉴 목록 열기/닫기 애니메이션 설정
			openAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			closeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);


			// 전체 레이아웃을 감싸는 FrameLayout의 패딩값 설정
			leftMargin = (int)((windowVisibleDisplayFrame.width() - width) * ((float)positionXPercent / 100f));
			rightMargin = 0;
			topMargin =  (int)((windowVisibleDisplayFrame.height() - height) * ((float)positionYPercent / 100f));
			bottomMargin = 0;

			// home 버튼의 바깥 테두리 배경 설정
			logoBackground = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background"), 270);    // 270도 회전
			homeButton.setBackgroundDrawable(logoBackground);

			barParams.height = height;
			barView.setLayoutParams(barParams);

			dividerParams.height = height;
			dividerView.setLayoutParams(dividerParams);

			// Bar on the far left, divider on the right between the button and the list.
			homeLayout.addView(barView);
			homeLayout.addView(homeButton);
			homeLayout.addView(dividerView);

			menuHScrollLayout.addView(menuListLayout);

			menuListFrame.addView(menuHScrollLayout);

			menuLayout.addView(menuListFrame);
			menuLayout.addView(homeLayout);

			homeLayout.setOrientation(LinearLayout.HORIZONTAL);
            homeLayoutParams.gravity = Gravity.LEFT;
            homeLayout.setLayoutParams(homeLayoutParams);

			menuListLayout.setOrientation(LinearLayout.HORIZONTAL);
			// Left padding moves the list right of the home button, bar and divider.
			menuListFrame.setPadding(width + barSize + dividerSize, 0, 0, 0);
			menuListFrameParams.gravity = Gravity.LEFT;
			menuListFrame.setLayoutParams(menuListFrameParams);

		}

		// Each click flips the open state; opening and closing swap the home button background,
		// the divider color and the list visibility.
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "QuickMenu Clicked");
				isQuickmenuOpend = !isQuickmenuOpend;
				if(isQuickmenuOpend) {
					Log.d(TAG, "QuickMenu Open");
					// Open 상태
					homeButton.setBackgroundResource(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_background"));
					// The plain menu background replaces the rotated corner one on the previous
					// line while open, since the button is no longer the end of the column.
					dividerView.setBackgroundResource(Utils.getResourceId(activity.getApplicationContext(), "color", "nm_quickmenu_divider"));
					menuListLayout.setVisibility(View.VISIBLE);
					openAnimation.setDuration(500);
					menuListLayout.startAnimation(openAnimation);
				} else {
					Log.d(TAG, "QuickMenu Close");
					// Close 상태
					dividerView.setBackgroundResource(Utils.getResourceId(activity.getApplicationContext(), "color", "nm_quickmenu_divider_transparent"));
					// The list stays visible while the close animation plays and is hidden only in
					// onAnimationEnd below.
					closeAnimation.setDuration(300);
					menuListLayout.startAnimation(closeAnimation);
					// The listener object is replaced on every close click, so only one end
					// handler is attached at a time.
					closeAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// 동작이 끝나면 logo 버튼의 테두리 배경이 바뀜
							homeButton.setBackgroundDrawable(logoBackground);
							// GONE removes the list from layout so it takes no space and receives
							// no touches while closed.
							menuListLayout.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
				}

				// Mirrors the open flag into the selected state of the button for any state-based
				// drawable.
				homeButton.setSelected(isQuickmenuOpend);
			}
		});

		// 등록된 메뉴들의 기본 배경 및 배경 효과
		menuBackground = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_background"), 0);
		// Shared by every menu button; pressed and normal states are swapped by hand in the touch
		// listeners rather than by a state list.
		menuBackgroundPressed = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_background_pressed"), 0);

		// 메뉴추가순서
		//		[0]무료충전
		//		[1]공지보기
		//		[2]고객센터
		//		[3]카페
		//		[4]팬페이지

		if(enableMoreGamesView) {
			addMenu(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_moregames"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "showFreeChargeView Clicked");
					UiView.showFreeChargeView(new UiView.ShowViewListener() {
						@Override
						public void onRewarded() {
							Log.d(TAG, "showFreeChargeView onRewarded");
							// Only a reward from the submenu is forwarded to the quick menu's own
							// listener; the other outcomes stop here.
							listener.onRewarded();
						}

						@Override
						public void onOpened() {
							Log.d(TAG, "showFreeChargeView onOpened");
						}

						@Override
						public void onFailed() {
							Log.d(TAG, "showFreeChargeView onFailed");
						}

						@Override
						public void onClosed() {
							Log.d(TAG, "showFreeChargeView onClosed");
						}
					});
				}
			});
		}

		if(enableNoticeView) {
			addMenu(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_notice"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "showNoticeView Clicked");
					// The first argument is passed through to UiView unchanged.
					UiView.showNoticeView(2, new UiView.ShowViewListener() {
						@Override
						public void onRewarded() {
							Log.d(TAG, "showNoticeView onRewarded");
							listener.onRewarded();
						}

						@Override
						public void onOpened() {
							Log.d(TAG, "showNoticeView onOpened");
						}

						@Override
						public void onFailed() {
							Log.d(TAG, "showNoticeView onFailed");
						}

						@Override
						public void onClosed() {
							Log.d(TAG, "showNoticeView onClosed");
						}
					});
				}
			});
		}

		if(enableCustomerSupportView) {
			addMenu(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_helpdesk"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "showCustomerSupportView Clicked");
					UiView.showCustomerSupportView(UiView.CustomerSupportPage.Home, new UiView.ShowViewListener() {
						@Override
						public void onRewarded() {
							Log.d(TAG, "showCustomerSupportView onRewarded");
							listener.onRewarded();
						}

						@Override
						public void onOpened() {
							Log.d(TAG, "showCustomerSupportView onOpened");
						}

						@Override
						public void onFailed() {
							Log.d(TAG, "showCustomerSupportView onFailed");
						}

						@Override
						public void onClosed() {
							Log.d(TAG, "showCustomerSupportView onClosed");
						}
					});
				}
			});
		}

		if(enableCafeView) {
			addMenu(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_cafe"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "showCafeView Clicked");
					UiView.showCafeView(cafeID, new UiView.ShowViewListener() {
						@Override
						public void onRewarded() {
							Log.d(TAG, "showCafeView onRewarded");
							listener.onRewarded();
						}

						@Override
						public void onOpened() {
							Log.d(TAG, "showCafeView onOpened");
						}

						@Override
						public void onFailed() {
							Log.d(TAG, "showCafeView onFailed");
						}

						@Override
						public void onClosed() {
							Log.d(TAG, "showCafeView onClosed");
						}
					});
				}
			});
		}

		if(enableFanPageView) {
			addMenu(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_fanpage"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "showFanpageView Clicked");

					if (Utils.isAvailableIntent(activity.getApplicationContext(), "fb://page/" + facebookFanPageID)) {
						Uri uri = Uri.parse("fb://page/" + facebookFanPageID);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(intent);
					} else {
						new FanpageDialog(activity,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, facebookFanPageUrl).show();
					}
				}
			});
		}

	}

	// 입력받은 메뉴 아이콘 버튼과 클릭 시 동작을 메뉴 목록에 추가하는 메서드
	private void addMenu(int menuRes, View.OnClickListener listener) {

		// Creates one width by height button; it is only stored here and gets placed into the list
		// later by createMenuList.
		ImageButton menuButton = new ImageButton(activity);
		menuButton.setImageResource(menuRes);

		menuButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		menuButton.setPadding(0, 0, 0, 0);
		// menuBackground must already be loaded, which createQuickMenuView does before its first
		// addMenu call.
		menuButton.setBackgroundDrawable(menuBackground);	// 일반 배경 적용
		menuButton.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		menuButton.setOnClickListener(listener);
		// Swaps between the normal and pressed drawables by hand; createMenuList replaces this
		// listener on the one corner button.
		menuButton.setOnTouchListener(new View.OnTouchListener() { // 터치 시 배경 효과 설정

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: // 눌렀을 때 배경 변화
						v.setBackgroundDrawable(menuBackgroundPressed);
						break;
					case MotionEvent.ACTION_UP: // 뗐을 때 배경 변화
						v.setBackgroundDrawable(menuBackground);
						break;
					case MotionEvent.ACTION_CANCEL: // 터치 취소 시 배경 변화
						v.setBackgroundDrawable(menuBackground);
						break;
				}

				// Returning false leaves the event unconsumed, so the click listener set above
				// still fires on release.
				return false;
			}
		});

		menuList.add(menuButton);
	}

	// 이미지 리소스를 주어진 각도로 회전시킨 Drawable을 반환하는 메서드
	private Drawable getRotateDrawable(int drawableResource, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Drawable originalDrawable = activity.getApplicationContext().getResources().getDrawable(drawableResource);

		// Returning early skips the BitmapDrawable cast, so unrotated backgrounds may be any
		// drawable type.
		if(degree == 0 || degree == 360) {
			return originalDrawable;
		}

		// For any other angle the resource must decode to a BitmapDrawable or the cast throws
		// ClassCastException.
		Bitmap rotatedBitmap = ((BitmapDrawable) originalDrawable).getBitmap();

		// A 90 or 270 degree turn swaps the bitmap's width and height; the final true enables
		// filtering while rotating.
		rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrix, true);
		Drawable drawable = new BitmapDrawable(activity.getResources(), rotatedBitmap);

		return drawable;
	}

	// 리스트에 추가된 모든 메뉴버튼들을 화면에 추가한다.
	private void createMenuList() {
		int menuCount = menuList.size();
		if (menuCount == 0) {
			// No menu is enabled: only the home button is shown.
			return;
		}

		// TOP_TO_BOTTOM 모드
		// LEFT_TO_RIGHT 모드
		// BOTTOM_TO_TOP 모드
		// RIGHT_TO_LEFT 모드
		// 각 모드별로 메뉴 추가순서 처리를 다르게 한다.
		if(type == QuickMenutype.TOP_TO_BOTTOM) {
			// The home button is at the top, so items run downward in add order and the last one
			// is the bottom end; with 1 item this loop runs 0 times and that item is the corner.
			for(int i = 0; i < menuCount - 1; i++) {
				// 가장 아래에 있는 메뉴를 제외한 모든 메뉴를 나열시킨다.

				ImageButton button = (ImageButton)menuList.get(i);
				menuListLayout.addView(button);

				// 메뉴버튼 사이에 분리선 뷰 추가
				View seperatorView = createHorizontalDivider(menuDividerSize);
				menuListLayout.addView(seperatorView);
			}

			// 가장 아래에 있는 메뉴에 대해서만 테두리 배경을 변경해준다.
			ImageButton lastMenuButton = (ImageButton)menuList.get(menuCount - 1);
			// Loaded here rather than in createQuickMenuView because only the corner button uses
			// it and only when a menu exists.
			cornerMenuBackground = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background"), 0);       // 0도 회전
			cornerMenuBackgroundPressed = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background_pressed"), 0);
			lastMenuButton.setBackgroundDrawable(cornerMenuBackground);
			// Replaces the touch listener from addMenu so pressing toggles the corner drawables
			// instead of the plain ones.
			lastMenuButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: // 눌렀을 때 배경 변화
							v.setBackgroundDrawable(cornerMenuBackgroundPressed);
							break;
						case MotionEvent.ACTION_UP: // 뗐을 때 배경 변화
							v.setBackgroundDrawable(cornerMenuBackground);
							break;
						case MotionEvent.ACTION_CANCEL: // 터치 취소 시 배경 변화
							v.setBackgroundDrawable(cornerMenuBackground);
							break;
					}
					return false;
				}
			});
			menuListLayout.addView(lastMenuButton);
		} else if(type == QuickMenutype.RIGHT_TO_LEFT) {
			// The home button is on the right and the list runs left to right, so index 0 is the
			// far left end and gets the corner background.
			ImageButton firstMenuButton = (ImageButton)menuList.get(0);
			cornerMenuBackground = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background"), 90);     // 90도 회전된 배경
			cornerMenuBackgroundPressed = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background_pressed"), 90);
			firstMenuButton.setBackgroundDrawable(cornerMenuBackground);
			firstMenuButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: // 눌렀을 때 배경 변화
							v.setBackgroundDrawable(cornerMenuBackgroundPressed);
							break;
						case MotionEvent.ACTION_UP: // 뗐을 때 배경 변화
							v.setBackgroundDrawable(cornerMenuBackground);
							break;
						case MotionEvent.ACTION_CANCEL: // 터치 취소 시 배경 변화
							v.setBackgroundDrawable(cornerMenuBackground);
							break;
					}
					return false;
				}
			});
			menuListLayout.addView(firstMenuButton);

			// From the second item on, a vertical divider goes before each button, giving n - 1
			// dividers for n buttons.
			for(int i = 1; i < menuCount; i++) {

				// 메뉴버튼 사이에 분리선 뷰 추가
				View seperatorView = createVerticalDivider(menuDividerSize);
				menuListLayout.addView(seperatorView);

				ImageButton button = (ImageButton)menuList.get(i);
				menuListLayout.addView(button);
			}
		} else if(type == QuickMenutype.BOTTOM_TO_TOP) {
			// The home button is at the bottom and the list still runs top down, so index 0 is the
			// top end and gets the corner background.
			ImageButton firstMenuButton = (ImageButton)menuList.get(0);
			cornerMenuBackground = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background"), 180);     // 180도 회전
			cornerMenuBackgroundPressed = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background_pressed"), 180);
			firstMenuButton.setBackgroundDrawable(cornerMenuBackground);
			firstMenuButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: // 눌렀을 때 배경 변화
							v.setBackgroundDrawable(cornerMenuBackgroundPressed);
							break;
						case MotionEvent.ACTION_UP: // 뗐을 때 배경 변화
							v.setBackgroundDrawable(cornerMenuBackground);
							break;
						case MotionEvent.ACTION_CANCEL: // 터치 취소 시 배경 변화
							v.setBackgroundDrawable(cornerMenuBackground);
							break;
					}
					return false;
				}
			});
			menuListLayout.addView(firstMenuButton);

			// Horizontal dividers go before every button after the first, mirroring the
			// top-to-bottom layout.
			for(int i = 1; i < menuCount; i++) {

				// 메뉴버튼 사이에 분리선 뷰 추가
				View seperatorView = createHorizontalDivider(menuDividerSize);
				menuListLayout.addView(seperatorView);

				ImageButton button = (ImageButton)menuList.get(i);
				menuListLayout.addView(button);

			}
		} else if(type == QuickMenutype.LEFT_TO_RIGHT) {
			// The home button is on the left, so items run right in add order and the last one is
			// the right end.
			for(int i = 0; i < menuCount - 1; i++) {
				ImageButton menuButton = (ImageButton)menuList.get(i);
				menuListLayout.addView(menuButton);

				// 메뉴버튼 사이에 분리선 뷰 추가
				View seperatorView = createVerticalDivider(menuDividerSize);
				menuListLayout.addView(seperatorView);
			}

			// Same corner treatment as top-to-bottom, but the drawables are rotated 270 degrees.
			ImageButton lastMenuButton = (ImageButton)menuList.get(menuCount - 1);
			cornerMenuBackground = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background"), 270);    // 270도 회전
			cornerMenuBackgroundPressed = getRotateDrawable(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_last_background_pressed"), 270);
			lastMenuButton.setBackgroundDrawable(cornerMenuBackground);
			lastMenuButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: // 눌렀을 때 배경 변화
							v.setBackgroundDrawable(cornerMenuBackgroundPressed);
							break;
						case MotionEvent.ACTION_UP: // 뗐을 때 배경 변화
							v.setBackgroundDrawable(cornerMenuBackground);
							break;
						case MotionEvent.ACTION_CANCEL: // 터치 취소 시 배경 변화
							v.setBackgroundDrawable(cornerMenuBackground);
							break;
					}
					return false;
				}
			});
			menuListLayout.addView(lastMenuButton);
		}

		// 메뉴 버튼 목록 리스트의 초기 동작인 Hide 상태로 만든다.
		menuListLayout.setVisibility(View.GONE);
	}

	// 가로 방향용 분리선을 반환하는 메서드
	private View createHorizontalDivider(int height) {
		// The parameter shadows the height field, so the strip is height (here menuDividerSize)
		// tall and the full button width.
		View view = new View(activity);
		view.setBackgroundResource(Utils.getResourceId(activity.getApplicationContext(), "color", "nm_quickmenu_divider"));
		// The visible line is 50 px shorter than the button and centered by the container; with
		// width 100 it is a 50 px line in a 100 px strip.
		view.setLayoutParams(new FrameLayout.LayoutParams(width - 50, height));

		LinearLayout divider = new LinearLayout(activity);
		divider.setGravity(Gravity.CENTER);
		// The strip uses the menu background so the gap between buttons matches them and only the
		// inner line shows the divider color.
		divider.setBackgroundResource(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_background"));
		divider.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		divider.addView(view);

		return divider;
	}

	// 세로 방향용 분리선을 반환하는 메서드
	private View createVerticalDivider(int width) {
		View view = new View(activity);
		view.setBackgroundResource(Utils.getResourceId(activity.getApplicationContext(), "color", "nm_quickmenu_divider"));
		// Here the parameter shadows the width field instead: the line is menuDividerSize wide and
		// 50 px shorter than the button height.
		view.setLayoutParams(new FrameLayout.LayoutParams(width, height - 50));

		LinearLayout divider = new LinearLayout(activity);
		divider.setGravity(Gravity.CENTER);
		divider.setBackgroundResource(Utils.getDrawableId(activity.getApplicationContext(), "nm_quickmenu_menu_background"));
		// width is the parameter, so the container is the thin divider width and the full button
		// height.
		divider.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		divider.addView(view);

		return divider;
	}

	/**
	 * Builds the tree and the list on every call, then attaches menuLayout over the Activity's
	 * content; the list starts hidden, so only the home button shows.
	 */
	public void showQuickMenuView() {
		createQuickMenuView();
		createMenuList();

		// The margins from createQuickMenuView become padding on the full-screen frame, so the
		// inner gravity places the home button inside the padded area.
		menuLayout.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);

		// addContentView adds menuLayout next to the existing content instead of replacing it, so
		// the menu floats above the app's views.
		activity.addContentView(menuLayout, menuLayout.getLayoutParams());
	}

	public void hideQuickMenuView() {
		// Requires that showQuickMenuView has run, since the layout must have a parent to be
		// removed from.
		ViewGroup parentViewGroup = (ViewGroup)menuLayout.getParent();
		parentViewGroup.removeView(menuLayout);

		// With activity cleared, this instance cannot build or show its views again.
		activity = null;
		menuLayout = null;
		homeLayout = null;
		homeButton = null;
		menuVScrollLayout = null;
		menuHScrollLayout = null;
		menuListFrame = null;
		menuListLayout = null;
		openAnimation = null;
		closeAnimation = null;
		logoBackground = null;
		menuBackground = null;
		menuBackgroundPressed = null;
		cornerMenuBackground = null;
		cornerMenuBackgroundPressed = null;

		// onClosed is reported at most once; the listener is cleared right after.
		if(listener != null) {
			listener.onClosed();
			listener = null;
		}
	}
}
