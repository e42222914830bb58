/*
 * Shows a full-screen page built from one inflated layout, wrapped in an OverscrollPager that
 * finishes the activity when the user overscrolls past either edge. Four cards (weather, toggles,
 * city widget, search) are built on the same root view, and the activity forwards resume and
 * destroy calls to them. A SlideBottomLayout reports expand and collapse back through the
 * SlideListener callbacks. Tapping the weather area enters a city-search mode that hides the
 * normal layout, and choosing a city or pressing Back leaves it. The home-key receiver is
 * registered in onStart and removed in onStop or before an overscroll finish, while AppModeSwitch
 * is set active on launch and cleared on finish.
 */
package com.jalvavo.newcleaner.smartLock.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.basemodule.util.AppModeSwitch;
import com.jalvavo.basemodule.util.KeyboardUtils;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.activity.MainActivity;
import com.jalvavo.newcleaner.UI.activity.NotificationDialogActivity;
import com.jalvavo.newcleaner.smartLock.SmartLockHelper;
import com.jalvavo.newcleaner.smartLock.screenlock.Card;
import com.jalvavo.newcleaner.smartLock.screenlock.ScreenLockToggles;
import com.jalvavo.newcleaner.smartLock.screenlock.SearchCard;
import com.jalvavo.newcleaner.smartLock.screenlock.WeatherCard;
import com.jalvavo.newcleaner.smartLock.screenlock.WeatherWidget;
import com.jalvavo.newcleaner.smartLock.receiver.HomekeyReceiver;
import com.jalvavo.newcleaner.smartLock.view.OverscrollPager;
import com.jalvavo.newcleaner.smartLock.weather.bean.SearchCityEntity;

import java.util.ArrayList;

public class LockScreenProtectActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, SearchCard.SearchListener, SlideBottomLayout.SlideListener {
	public static final int CAMERA_REQUEST_CODE = 104;

	static {
		// Lets AppCompat load vector drawable resources on older API levels; it runs once at class
		// load, before any instance inflates its layout.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Time in ms of the latest permission request, or -1 before any. A denial that arrives less
	 * than 200 ms after it opens the settings dialog: a request at 10000 and a denial at 10150
	 * give 150 < 200, so the dialog shows; a denial at 10400 does not.
	 */
	private long lastPermissionRequestTime = -1;
	/**
	 * 跳转到这个界面，页面初始化
	 * @param mContext
	 */
	public static void launch(Context mContext) {
		Intent intent = new Intent(mContext, LockScreenProtectActivity.class);
		// NEW_TASK is required because mContext may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		// Cleared again by finish(), or by onStop when the activity is finishing.
		AppModeSwitch.setActive(true);
	}

	private HomekeyReceiver homekeyReceiver;
	/**
	 * 注册广播:HomeKey
	 */
	private void registerHomekeyReceiver() {
		homekeyReceiver = new HomekeyReceiver();
		// Listens for the system CLOSE_SYSTEM_DIALOGS broadcast. Each call replaces the field with
		// a new receiver, so the previous one must already be unregistered, which onStop does.
		IntentFilter filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		registerReceiver(homekeyReceiver, filter);

	}

	private ArrayList<Card> cards;
	private RelativeLayout rootLayout,toolbar,bottomFeatureButton;
	private ScreenLockToggles lockCard;
	private Card weatherCard, cityCard,searchCard;
	private ImageView boostButton, photoButton,toolbarIcon,searchSettingIcon;
	private ViewGroup rootView,scrollContainer;
	private OverscrollPager swipeView;

	/**************************************/
	private RelativeLayout weatherLayout;
	private LinearLayout normalLayout, searchPager, locationLayout;
	private boolean searching;
	/**************************************/
	private SlideBottomLayout slideBottomLayout;
	private TextView upText;
	private boolean firstResume=true;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Inflated with no parent because the tree is handed to OverscrollPager.setupPages rather
        // than set directly as content.
        rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_lock_screen_protect, null);
        initViews();
	}

	/**
	 * 页面的UI初始化以及 滑动监听
	 */
	private void initViews() {

		boostButton = (ImageView) rootView.findViewById(R.id.lock_boost);
		photoButton = (ImageView) rootView.findViewById(R.id.lock_photo);
		upText =(TextView) rootView.findViewById(R.id.lock_up);
		normalLayout = (LinearLayout) rootView.findViewById(R.id.screenlock_normal_layout);
		searchPager = (LinearLayout) rootView.findViewById(R.id.screenlock_search_pager);

		locationLayout = (LinearLayout) rootView.findViewById(R.id.screenlock_location_layout);
		scrollContainer = (ViewGroup)rootView.findViewById(R.id.screenlock_feature_scroll);
		slideBottomLayout = (SlideBottomLayout)rootView.findViewById(R.id.screenlock_feature_bottom_root);
		toolbarIcon = (ImageView)rootView.findViewById(R.id.screenlock_toolbar_icon);
		weatherLayout = (RelativeLayout)rootView.findViewById(R.id.screenlock_weather_layout);
		searchSettingIcon = (ImageView)rootView.findViewById(R.id.screenlock_search_setting);

		rootLayout = (RelativeLayout) rootView.findViewById(R.id.screenlock_root_layout);

        weatherLayout.setOnClickListener(this);
		searchSettingIcon.setOnClickListener(this);

		VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.main_page_logo, getTheme());
		drawable.setTint(getResources().getColor(R.color.white));
		toolbarIcon.setImageDrawable(drawable);

		TextView name = (TextView)rootView.findViewById(R.id.screenlock_toolbar_name);
       // The font is read from assets each time the views are built, and createFromAsset throws if
       // the file is missing.
       Typeface typeface = Typeface.createFromAsset(getAssets(), "Cyrillic.ttf");
		name.setTypeface(typeface);
		bottomFeatureButton=(RelativeLayout)rootView.findViewById(R.id.screenlock_bottom_feature_button);
		toolbar = (RelativeLayout)rootView.findViewById(R.id.screenlock_toolbar);
		//Registration swiping listeners.

		swipeView = new OverscrollPager(this);
		swipeView.setupPages(rootView);
		swipeView.setThirdPageEnabled(false);
		swipeView.setSwipeListener(new OverscrollPager.SwipeListener() {
			@Override
			public void onLeftOverscroll(float deltaX, float maxTranslation) {

				// Unregistering a receiver that is not registered throws, and onStop may already
				// have done it, so the exception is swallowed.
				try {
					unregisterReceiver(homekeyReceiver);

				}catch (Exception e){}
				finish();
			}

			@Override
			public void onRightOverscroll(float deltaX, float maxTranslation) {
				try {
					unregisterReceiver(homekeyReceiver);
				}catch (Exception e){}
				finish();
			}
		});
		// The pager, which hosts rootView, becomes the content view; cards and listeners still
		// look up their views through rootView.
		setContentView(swipeView);
		SmartLockHelper.setStatusBarTransparent(this,true);

		Window window = getWindow();
		window.getDecorView().getRootView().setBackgroundResource(R.drawable.smart_screen_bg);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) normalLayout.getLayoutParams();
		// The status bar was just made transparent, so the normal layout is pushed down by its
		// height to keep it from drawing underneath.
		params.setMargins(0, AppModeSwitch.getStatusBarHeight(this), 0, 0);
		normalLayout.setLayoutParams(params);
		// Cards need the views inside rootView and the pager in place, so they are created after
		// setContentView.
		initCards();
		bindListeners();
	}

	/**
	 * 天气动态壁纸等Card相关
	 */
	private void initCards() {
		// The list exists so releaseCards can destroy every card. searchCard is cast to SearchCard
		// here and in toggleSearchMode, which works because it is always built as one.
		cards = new ArrayList<>();
		weatherCard = new WeatherCard(this, rootView);
		lockCard = new ScreenLockToggles(this, rootView);
		cityCard = new WeatherWidget(this, rootView);
		searchCard = new SearchCard(this, rootView);
		cards.add(weatherCard);
		cards.add(lockCard);
		cards.add(cityCard);
		cards.add(searchCard);
		((SearchCard)searchCard).setSearchListener(this);

	}

	/**
	 * 绑定点击监听器，与设置SlideBottomLayout触摸监听器
	 */
	private void bindListeners() {
		boostButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		// Registers this activity as the SlideListener, so the panel drives onSlideExpanded,
		// onSlideCollapsed and onSlideStateChanged.
		slideBottomLayout.setonTouchListener(this);
		scrollContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning true consumes every touch on the scroll container, so the view's own
				// onTouchEvent never runs.
				return true;
			}
		});
	}

	/**
	 * 更新Card
	 */
	@Override protected void onResume() {
		super.onResume();
		// The search card gets no onResume.
		if (weatherCard != null) weatherCard.onResume();
		if (cityCard != null) cityCard.onResume();
		if (lockCard != null) lockCard.onResume();
	}


	public static final int LOCATION_REQUEST_CODE = 105;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lock_boost:
				Intent intent=new Intent(LockScreenProtectActivity.this,MainActivity.class);
				intent.putExtra("smartlock_args","smartlock_booster");
				startActivity(intent);
				// Each action that leaves this page (boost, camera, search settings) also finishes
				// it.
				finish();
				break;
			case R.id.lock_photo:
				try {
					// Below API 23 permissions are granted at install, so the camera opens
					// directly.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
							&& android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						lastPermissionRequestTime = System.currentTimeMillis();
						String[] permission = new String[1];
						permission[0] = Manifest.permission.CAMERA;
						// The answer arrives in onRequestPermissionsResult under
						// CAMERA_REQUEST_CODE.
						requestPermissions(permission, CAMERA_REQUEST_CODE);

					} else {
						openCamera();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				break;
            case R.id.screenlock_weather_layout:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    lastPermissionRequestTime = System.currentTimeMillis();
                    String[] permission = new String[1];
                    permission[0] = Manifest.permission.ACCESS_COARSE_LOCATION;
                    requestPermissions(permission, LOCATION_REQUEST_CODE);

                } else {
                    // With location already granted, the weather tap opens search mode; passing
                    // null means no city is saved.
                    toggleSearchMode(null);
                }
                break;
			case R.id.screenlock_search_setting:
				openSearchSettings();
				break;

		}
    }

	/**
	 * 为天气搜索添加key监听，包括返回键
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back during a search leaves search mode without choosing a city.
		if (keyCode == KeyEvent.KEYCODE_BACK && searching) {
			toggleSearchMode(null);
			return true;
		}
		// Any key, not only Back, collapses an expanded panel and is consumed.
		if(slideBottomLayout.isExpanded()){
			slideBottomLayout.collapse();
			return  true;
		}
		// Back and Menu skip super.onKeyDown and report the key as unhandled.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		if(keyCode==KeyEvent.KEYCODE_MENU){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void toggleSearchMode(SearchCityEntity city) {
		// The panel is collapsed first, so it ends up closed whichever way the mode flips.
		if (slideBottomLayout.isExpanded()) {
			slideBottomLayout.collapse();
		}
		if (searching) {
			searching = false;
			KeyboardUtils.hideSoftInputForView((EditText) rootView.findViewById(R.id.screenlock_location_content));
			normalLayout.setVisibility(View.VISIBLE);
			searchPager.setVisibility(View.GONE);
			locationLayout.setVisibility(View.GONE);
			toolbar.setVisibility(View.VISIBLE);
			slideBottomLayout.setVisibility(View.VISIBLE);
			bottomFeatureButton.setVisibility(View.VISIBLE);
			((SearchCard) searchCard).reset();
			// city is null when leaving through Back or the weather tap; a city picked in
			// SearchCard is saved and its forecast fetched.
			if (city != null) {// save selected
				((WeatherWidget) cityCard).saveCity(city);
				((WeatherWidget) cityCard).fetchForecasts(city);
			}
		} else {
			// Toggles the soft keyboard for the location field as search mode opens.
			KeyboardUtils.toggleSoftInput((EditText) rootView.findViewById(R.id.screenlock_location_content));
			normalLayout.setVisibility(View.GONE);
			searching = true;
			searchPager.setVisibility(View.VISIBLE);
			locationLayout.setVisibility(View.VISIBLE);
			slideBottomLayout.setVisibility(View.GONE);
			toolbar.setVisibility(View.GONE);
			bottomFeatureButton.setVisibility(View.GONE);
			((SearchCard) searchCard).showSearch();
		}
	}
	/**
	 * 底部菜单展开，收起回调
	 */
	@Override
	public void onSlideExpanded() {
		// firstResume stays true only until the first expansion, so updateBoostProgress runs once,
		// while onResume and loadData run on every expansion.
		if(firstResume){
			lockCard.updateBoostProgress();
		}
		lockCard.onResume();
		firstResume=false;
		lockCard.loadData();
		// The arrow and the tinted background mark the expanded state; onSlideCollapsed puts back
		// the icon shape and a transparent background.
		upText.setBackground(getResources().getDrawable(R.drawable.locker_bottom_arrow));
		rootLayout.setBackgroundColor(getResources().getColor(R.color.locker_bottom_bg));
	}

	@Override
	public void onSlideCollapsed() {
		bottomFeatureButton.setVisibility(View.VISIBLE);
		rootLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		upText.setBackground(getResources().getDrawable(R.drawable.screenlock_bottom_icon_shape));
	}

	@Override
	public void onSlideStateChanged(boolean isExpand) {
		// Called on every scroll step of the panel with !collapsed, so the feature button stays
		// hidden while expanded.
		bottomFeatureButton.setVisibility(isExpand?View.GONE:View.VISIBLE);
	}

	@Override protected void onStart() {
		super.onStart();
		registerHomekeyReceiver();
	}

	@Override protected void onStop() {
		super.onStop();
		// A stop without finishing, such as being covered by another screen, leaves the mode
		// active.
		if (isFinishing()) {
			AppModeSwitch.setActive(false);
		}
		if(homekeyReceiver!=null){
			// The overscroll path may already have unregistered the receiver, so the failure is
			// ignored.
			try {
				unregisterReceiver(homekeyReceiver);
			}catch (Exception e){}
		}
	}
    @Override public void finish() {
        super.finish();
        // Clearing here covers every finish path, including the button actions that finish before
        // onStop runs.
        AppModeSwitch.setActive(false);
    }

    @Override protected void onDestroy() {
		releaseCards();
		super.onDestroy();
	}

	/**
	 * 释放Cards
	 */
	private void releaseCards() {
		// cards is null if onCreate never reached initCards.
		if (cards == null || cards.size() <= 0) {
			return;
		}
		for (Card card : cards) {
			card.onDestroy();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == LOCATION_REQUEST_CODE) {
			// For location, a denial (or an empty result) only counts when it arrives under 200 ms
			// after the request.
			if ((grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) && System.currentTimeMillis() - lastPermissionRequestTime < 200) {
				showLocationPermissionDialog();
			}
		} else if (requestCode == CAMERA_REQUEST_CODE) {
			// A grant opens the camera at once; a denial under 200 ms after the request shows the
			// settings dialog.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			} else {
				if (System.currentTimeMillis() - lastPermissionRequestTime < 200) {
					showCameraPermissionDialog();

				}
			}
		}

	}

	private void showLocationPermissionDialog() {
		// Only the positive button acts: it opens this app's system settings page. onNegative does
		// nothing.
		new NotificationDialogActivity.DialogBuilder(this).setStyle(103).setTitle(getString(R.string.permission_dialog_tips)).setContent(getString(R.string.screenlock_weather_grant))
				.setPositiveText(getString(R.string.permissions_dialog_setting)).setCallback(new NotificationDialogActivity.ButtonListener() {
			@Override
			public void onPositive() {
				openAppSettings(LockScreenProtectActivity.this);
			}

			@Override
			public void onNegative() {

			}
		}
		).show();

	}

	private void showCameraPermissionDialog() {
		new NotificationDialogActivity.DialogBuilder(this).setStyle(103).setTitle(getString(R.string.permission_dialog_tips)).setContent(getString(R.string.screenlock_carera_grant))
				.setPositiveText(getString(R.string.permissions_dialog_setting)).setCallback(new NotificationDialogActivity.ButtonListener() {
			@Override
			public void onPositive() {
				openAppSettings(LockScreenProtectActivity.this);
			}

			@Override
			public void onNegative() {

			}
		}
		).show();

	}

	private void openCamera() {
		// Opens any app that handles the still-image camera action, then finishes so this page
		// does not stay behind the camera.
		Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
		startActivity(intent);
		finish();

	}

    public static void openAppSettings(Context ctx) {
        Intent it = new Intent();
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and later use the app-details settings action with a package: URI; older levels
        // target the InstalledAppDetails component with the package name as an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            it.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            it.setData(Uri.fromParts("package", ctx.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            it.setAction(Intent.ACTION_VIEW);
            it.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            it.putExtra("com.android.settings.ApplicationPkgName", ctx.getPackageName());
        }
        ctx.startActivity(it);
    }

	private void openSearchSettings() {
		// Hands over to MainActivity with an extra naming the settings screen, then finishes.
		Intent intent=new Intent(this,MainActivity.class);
		intent.putExtra("smartlock_args","smartlock_setting");
		startActivity(intent);
		finish();

	}
}
