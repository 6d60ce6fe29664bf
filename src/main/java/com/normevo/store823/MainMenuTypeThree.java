/*
 * Builds the main tabbed screen. Once the service is bound, it reads the menu JSON from
 * AnalyticsTracker and copies up to five entries into visibleMenuArray, adding a "More" entry if
 * none of them is one. It hands that array to FeaturePagerAdapter and the sliding tab strip, so a
 * page index, a tab index and an index into visibleMenuArray all mean the same entry. Selecting a
 * page logs an analytics event, shows or hides the toolbar logo for that tab, and may refresh the
 * cart fragment. A static stack of tab positions gives back navigation across tabs: onSelect
 * pushes onto it and onBackPressed pops it. Intent extras choose the starting tab, and deep-link
 * URIs, taken from the intent or from a stored referrer URL, open product or collection screens.
 */
package com.normevo.store823;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.normevo.store823.activities.ProductActivity;
import com.normevo.store823.activities.ProductDetailsActivity;
import com.normevo.store823.activities.ServiceToolbarActivity;
import com.normevo.store823.adapters.FeaturePagerAdapter;
import com.normevo.store823.cache.AppConfigManager;
import com.normevo.store823.cache.SelectionListener;
import com.normevo.store823.cache.StatusCallback;
import com.normevo.store823.cart.ProfilePageFragment;
import com.normevo.store823.cart.ShoppingCartFragment;
import com.normevo.store823.view.SlidingTabLayout;
import com.normevo.store823.view.TabStripView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.callbacks.BaseActivity;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.Category;
import privaza.android.baselib.model.Product;

/**
 * Main screen with tabs as navigation
 * 
 */
public class MainMenuTypeThree extends ServiceToolbarActivity implements StatusCallback, SelectionListener,
		BaseActivity {

	/**
	 * Set in onCreate only after the page listener is registered. The listener reads analytics
	 * from it, and setupViewPager reads the menu from it.
	 */
	private AnalyticsTracker menuManager;
	private ViewPager viewPager;
	private FeaturePagerAdapter pagerAdapter;
	private SlidingTabLayout tabLayout;
	boolean isHelpPending = false;
	boolean isInitialized = false;
	private CartManager cartManager;
	/**
	 * Full menu from AnalyticsTracker, stored by setupViewPager. It stays null until then, and
	 * onMenuResponse needs it to be non-empty.
	 */
	private JSONArray menuJsonArray;
	/**
	 * Entries actually shown as tabs, in pager order. It is created empty in onCreate and filled
	 * only by setupViewPager.
	 */
	private JSONArray visibleMenuArray;
	/**
	 * Wraps MenuMessageHandler so that startTabActivity can deliver messages to this activity's
	 * handler.
	 */
	private Messenger messenger;
	private RelativeLayout mainRelativeLayout;
	/**
	 * Static, so a true value set by an earlier instance's intent still makes onServiceBound post
	 * message 14.
	 */
	public static boolean hasMenuPosition = false;
	/**
	 * feature_id from the launching intent's feature_json. onPageSelected skips the fragment
	 * refresh while it equals the cart feature id.
	 */
	public static String selectedFeatureId = "";
	private android.support.v4.app.Fragment currentFragment;
	public static boolean isInForeground = false;
	/**
	 * Index 0 is the tab currently shown; later entries are older tabs. The list is static but is
	 * recreated as [0] in each onCreate.
	 */
	private static ArrayList<Integer> menuPositionStack;
	protected SharedPreferences preferences;
	protected SharedPreferences.Editor preferencesEditor;
	/**
	 * apiAppId and apiKey come from AppConfigManager and are used for the error reports in
	 * handleIntentExtras.
	 */
	private String apiAppId = "";
	private String apiKey = "";
	private AppConfigManager appConfig2;
	/**
	 * Upper limit on tabs taken from the menu. setupViewPager lowers it to the menu length when
	 * the menu is shorter, and the lowered value stays for this instance.
	 */
	private int maxTabCount = 5;

	/**
	 * Marks the main screen as closed in CartManager's flags.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cartManager.setMainScreenClosed(true);
		cartManager.setMainScreenOpen(false);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		isInForeground = true;
		mainRelativeLayout = (RelativeLayout) findViewById(R.id.main_relative);
		// Seeding with tab 0 means one back press from the first tab empties the stack and leaves
		// the screen.
		menuPositionStack = new ArrayList<Integer>();
		menuPositionStack.add(0);

		appConfig2 = AppConfigManager.getInstance(this);

		visibleMenuArray = new JSONArray();

		cartManager = CartManager.getInstance(this);

		// Mode 0 is private access. ReferrerListener and handleDeepLink use the same file, named
		// after the package.
		preferences = getSharedPreferences(getPackageName(), 0);
		preferencesEditor = preferences.edit();

		apiAppId = appConfig2.getAppId();
		apiKey = appConfig2.getApiKey();

		// The handler is created on the main thread here, so its messages run on the UI thread.
		messenger = new Messenger(new MenuMessageHandler());

		tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

		viewPager = (ViewPager) findViewById(R.id.mainViewpager);

		viewPager.addOnPageChangeListener(new com.viewpagerindicator.PageIndicator() {

			@Override
			public void setViewPager(ViewPager vp) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				try {
					// The position indexes visibleMenuArray, which the adapter was built from in
					// the same order.
					JSONObject jsonObject = visibleMenuArray.getJSONObject(position);

					String feature_id = jsonObject.getString("feature_id");

					String action_category = "";

					// Maps the feature id to an analytics category. Profile maps to favorite_tab,
					// and every other id, including "More", maps to more_tab.
					if (feature_id.equalsIgnoreCase(getString(R.string.config_shop_home))) {
						action_category = getString(R.string.home_tab);
					} else if (feature_id.equalsIgnoreCase(getString(R.string.config_shop_categories))) {
						action_category = getString(R.string.category_tab);
					} else if (feature_id.equalsIgnoreCase(getString(R.string.config_shop_profile))) {
						action_category = getString(R.string.favorite_tab);
					} else if (feature_id.equalsIgnoreCase(getString(R.string.config_shop_cart))) {
						action_category = getString(R.string.cart_tab);
					} else {
						action_category = getString(R.string.more_tab);
					}

					menuManager.trackEvent(action_category, jsonObject.getString("feature_name"));

					updateLogoVisibility(feature_id);

					// currentFragment is taken from the adapter's cache. refreshCurrentFragment
					// acts only on a ShoppingCartFragment.
					if (!selectedFeatureId.equalsIgnoreCase(getApplicationContext().getResources().getString(
							R.string.config_shop_cart))) {

						if (pagerAdapter != null) {
							currentFragment = pagerAdapter.getCachedFragment(position);
							refreshCurrentFragment();
						}
					}

				} catch (Exception e) {
					// Any failure in the listener is sent as an error report, using the app id and
					// key from string resources.
					new ErrorReportTask(MainMenuTypeThree.this, e, getResources()
							.getString(R.string.app_id), getResources().getString(
							R.string.api_key), getClass().getSimpleName()).execute();
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		menuManager = AnalyticsTracker.getInstance(this);

		tabLayout.setDividerColors(getResources().getColor(R.color.transparent));

		tabLayout.setBackgroundColor(menuManager.getTabBackgroundColor());

		tabLayout.bringToFront();

		// Reads the class name of the package's launcher activity. A name containing
		// PreviewMainActivity means preview mode.
		String className = getPackageManager()
				.getLaunchIntentForPackage(getPackageName()).getComponent()
				.getClassName();

		if (className.contains("PreviewMainActivity")) {
			// preview mode is triggered

			if (AppInfo.current.getPlatform().equalsIgnoreCase("shopify")) {
				// showHelpDialog sets this flag itself, so the dialog appears at most once per
				// install.
				if (!preferences.getBoolean(getString(R.string.is_help_showed), false)) {
					showHelpDialog();
				}
			}
		}

		// Handles a deep link that arrives with the first launch. Later links arrive through
		// onNewIntent.
		handleDeepLink(getIntent());
	}

	/**
	 * Each known feature id has its own boolean preference, default false, that decides whether
	 * the logo shows on that tab. Unknown ids use the "more" key. True loads the logo through
	 * loadAppLogo, and false hides logoView.
	 */
	private void updateLogoVisibility(String feature_id) {

		try {
			if (feature_id.equalsIgnoreCase(getString(R.string.config_shop_home))) {
				if (preferences.getBoolean(getString(R.string.tag_app_logo_home), false)) {
					loadAppLogo();
				} else {
					logoView.setVisibility(View.GONE);
				}
			} else if (feature_id.equalsIgnoreCase(getString(R.string.config_shop_categories))) {
				if (preferences.getBoolean(getString(R.string.tag_app_logo_category),
						false)) {
					loadAppLogo();
				} else {
					logoView.setVisibility(View.GONE);
				}
			} else if (feature_id.equalsIgnoreCase(getString(R.string.config_shop_profile))) {
				if (preferences.getBoolean(getString(R.string.tag_app_logo_profile), false)) {
					loadAppLogo();
				} else {
					logoView.setVisibility(View.GONE);
				}
			} else if (feature_id.equalsIgnoreCase(getString(R.string.config_shop_cart))) {
				if (preferences.getBoolean(getString(R.string.tag_app_logo_cart), false)) {
					loadAppLogo();
				} else {
					logoView.setVisibility(View.GONE);
				}
			} else {
				if (preferences.getBoolean(getString(R.string.tag_app_logo_more), false)) {
					loadAppLogo();
				} else {
					logoView.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {

			new ErrorReportTask(
					MainMenuTypeThree.this,
					e,
					getResources().getString(
							R.string.app_id),
					getResources().getString(
							R.string.api_key),
					getClass().getSimpleName())
					.execute();

		}

	}

	/**
	 * Handles only what == 14, which onServiceBound sends through startTabActivity. Other codes go
	 * to the default Handler behaviour.
	 */
	@SuppressLint("HandlerLeak")
	private class MenuMessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 14:
				onMenuResponse(msg);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}

	}

	/**
	 * Tab to open. It is changed only through setCurrentMenuPosition, from the intent's
	 * menu_position.
	 */
	public int currentMenuPosition = 0;

	/**
	 * Only values of 4 or less are stored. For example, 3 is taken, but 7 leaves the previous
	 * position in place.
	 */
	private void setCurrentMenuPosition(int currentMenuPosition) {
		if (currentMenuPosition <= 4) {
			this.currentMenuPosition = currentMenuPosition;
		}
	}

	/**
	 * Acts only when the cached fragment is a ShoppingCartFragment: it reloads the cart and asks
	 * for its items. It is called from onPageSelected and onResume.
	 */
	private void refreshCurrentFragment() {

		try {
			if (currentFragment instanceof ShoppingCartFragment) {
				ShoppingCartFragment cartFragment = (ShoppingCartFragment) currentFragment;
				cartFragment.refreshCart();
				// The current cart and its summary are asked for too, as the cart's onResume does.
				cartFragment.requestCartItems();
			}
		} catch (Exception e) {

			new ErrorReportTask(
					MainMenuTypeThree.this,
					e,
					getResources().getString(
							R.string.app_id),
					getResources().getString(
							R.string.api_key),
					getClass().getSimpleName())
					.execute();

		}

	}

	/**
	 * Acts only when the message data holds REQUEST_STATUS = true. It then moves the pager to
	 * currentMenuPosition and logs the same analytics event that a page selection would.
	 */
	private void onMenuResponse(Message msg) {

		try {

			if (msg.getData().getBoolean("REQUEST_STATUS")) {

				viewPager.setCurrentItem(currentMenuPosition);

				// Both checks guard the getJSONObject call. For example, with 4 visible tabs and
				// position 4, nothing is logged.
				if (menuJsonArray.length() > 0
						&& visibleMenuArray.length() > currentMenuPosition) {
					JSONObject jsonObject = visibleMenuArray
							.getJSONObject(currentMenuPosition);

					System.out.println("menuJsonArray Detail-"
							+ jsonObject.getString("feature_name"));

					String feature_id = jsonObject.getString("feature_id");

					String action_category = "";

					if (feature_id
							.equalsIgnoreCase(getString(R.string.config_shop_home))) {
						action_category = getString(R.string.home_tab);
					} else if (feature_id
							.equalsIgnoreCase(getString(R.string.config_shop_categories))) {
						action_category = getString(R.string.category_tab);
					} else if (feature_id
							.equalsIgnoreCase(getString(R.string.config_shop_profile))) {
						action_category = getString(R.string.favorite_tab);
					} else if (feature_id
							.equalsIgnoreCase(getString(R.string.config_shop_cart))) {
						action_category = getString(R.string.cart_tab);
					} else {
						action_category = getString(R.string.more_tab);
					}

					menuManager.trackEvent(action_category, jsonObject.getString("feature_name"));
				}
			}

		} catch (Exception e) {

			new ErrorReportTask(MainMenuTypeThree.this, e,
					getResources().getString(R.string.app_id),
					getResources().getString(R.string.api_key),
					getClass().getSimpleName()).execute();

		}

	}

	/**
	 * Looks up the fragment for featureId and jumps to the page_position stored in its arguments.
	 * For the profile feature with status "change_tab_to_favourite", it also switches that
	 * fragment to its "Favourite" section. A missing fragment or missing arguments throws, and the
	 * exception ends in the error report.
	 */
	@Override
	public void onStatus(String featureId, String status) {

		try {

			if (pagerAdapter != null) {

				final android.support.v4.app.Fragment fragment = pagerAdapter
						.findFragmentByFeatureId(featureId);

				Bundle bundle = fragment.getArguments();

				if (bundle.containsKey("page_position")) {

					int page_position = bundle.getInt("page_position");

					viewPager.setCurrentItem(page_position);

				}

				if (featureId.equalsIgnoreCase(getResources().getString(
						R.string.config_shop_profile))) {

					if (status.equalsIgnoreCase("change_tab_to_favourite")) {

						ProfilePageFragment profilePageFragment = (ProfilePageFragment) fragment;
						profilePageFragment.onSectionSelected("Favourite");

					}

				}

			}

		} catch (Exception e) {

			e.printStackTrace();

			new ErrorReportTask(
					MainMenuTypeThree.this,
					e,
					getResources().getString(
							R.string.app_id),
					getResources().getString(
							R.string.api_key),
					getClass().getSimpleName())
					.execute();

		}

	}

	/**
	 * Example: with stack [3, 1, 0], back shows tab 1, then tab 0. The next back press empties the
	 * stack and closes the screen with the fade animation.
	 */
	@Override
	public void onBackPressed() {

		if (menuPositionStack.size() > 0) {// remove the current position
			menuPositionStack.remove(0);
		}
		if (menuPositionStack.size() > 0) {
			viewPager.setCurrentItem(menuPositionStack.get(0));
		}// check for the previous position
		else {
			super.onBackPressed();
			overridePendingTransition(R.anim.shopify_fade_in,
					R.anim.shopify_fade_out);
		}

		isInForeground = false;
	}

	@Override
	protected void onServiceBound(ComponentName name, IBinder service) {
		// check if a menu position is passed in the intent
		Intent caller = getIntent();
		// Extras are read first, so currentMenuPosition is already set when setupViewPager uses it
		// to pick the logo setting.
		if (caller != null) {
			handleIntentExtras(caller, false);
		}

		if (hasMenuPosition) {
			startTabActivity(14, null);
		}

		setupViewPager();

	}

	/**
	 * Reads menu_position and feature_id from the JSON string in the feature_json extra. On a
	 * first launch the stack's top entry is replaced: [0] with menu_position 2 becomes [2]. On a
	 * new intent the stack is left alone and only currentMenuPosition changes. The raw value goes
	 * onto the stack even when setCurrentMenuPosition ignores it because it is above 4.
	 */
	private void handleIntentExtras(Intent caller, boolean isOnNewIntent) {
		try {

			if (caller.hasExtra("feature_json")) {
				Bundle extras = caller.getExtras();
				String feature_json = extras.getString("feature_json");
				if (!TextUtils.isEmpty(feature_json)) {
					JSONObject jsonObject = new JSONObject(feature_json);
					if (jsonObject.has("menu_position")) {
						if (!isOnNewIntent) {
							menuPositionStack.remove(0);
						}
						int menuPosition = jsonObject.getInt("menu_position");
						setCurrentMenuPosition(menuPosition);
						if (!isOnNewIntent) {
							menuPositionStack.add(0, menuPosition);
						}
						hasMenuPosition = true;
						Log.d("Menu position", String.valueOf(menuPosition));
					}
					if (jsonObject.has("feature_id")) {
						selectedFeatureId = jsonObject.getString("feature_id");
					}
				}
			}

		} catch (Exception e) {
			// This report uses the config-sourced app id and key and an empty class name, unlike
			// the other handlers.
			new ErrorReportTask(MainMenuTypeThree.this, e, apiAppId, apiKey, "")
					.execute();
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the extras logic with isOnNewIntent set to true, then handles any deep link. The
	 * pager is moved to currentMenuPosition even when the intent is null.
	 */
	@Override
	protected void onNewIntent(Intent caller) {

		if (caller != null) {
			isInForeground = true;
			handleIntentExtras(caller, true);

			handleDeepLink(caller);

		}

		viewPager.setCurrentItem(currentMenuPosition);
		Log.d("selected tab", String.valueOf(currentMenuPosition));
	}

	/**
	 * Forwards to sendMessage with this activity's messenger, so MenuMessageHandler receives the
	 * message.
	 */
	public void startTabActivity(int messageWhat, Bundle data) {
		sendMessage(messageWhat, data, messenger);
	}

	/**
	 * When CartManager reports a cart change, the flag is cleared first and the tab badge is then
	 * updated, so a later resume without a new change does no work.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (cartManager.isCartChanged()) {
			cartManager.setCartChanged(false);
			bindShopifyService();
		}

		refreshCurrentFragment();
	}

	/**
	 * Case-insensitive linear search over the visible tabs. Entries without feature_id are
	 * skipped. It returns -1 for an empty array, for no match, or after a JSON error.
	 */
	public int findFeatureIndex(String featureId) {

		try {
			for (int index = 0; index < visibleMenuArray.length(); index++) {
				JSONObject menuObject = visibleMenuArray.getJSONObject(index);
				if (menuObject.has("feature_id")) {
					String feature = menuObject.getString("feature_id");
					if (featureId.equalsIgnoreCase(feature)) {
						return index;
					}
				}
			}
		} catch (Exception e) {

			new ErrorReportTask(MainMenuTypeThree.this, e,
					getResources().getString(R.string.app_id),
					getResources().getString(R.string.api_key),
					getClass().getSimpleName()).execute();

		}

		return -1;
	}

	@Override
	public void onStringResult(String result) {

	}

	@Override
	public void onJsonResult(JSONObject jsonObject) {

	}

	/**
	 * With a cart tab, only that tab's count badge is updated. Without one, the tab layout is
	 * redrawn and the adapter reloads its fragments, pages and icons.
	 */
	@Override
	public void bindShopifyService() {

		try {

			TabStripView tabStrip = tabLayout.getTabStripView();
			int cartIndex = findFeatureIndex(getResources().getString(
					R.string.config_shop_cart));

			if (cartIndex != -1) {

				// Relies on the tab strip's children being in the same order as visibleMenuArray.
				RelativeLayout cartView = (RelativeLayout) tabStrip
						.getChildAt(cartIndex);
				TextView cartCount = (TextView) cartView.findViewById(R.id.txt_cart_count);
				// The badge shows the item count; with an empty cart it is hidden.
				if (cartManager.getCartItems() != null && cartManager.getCartItems().size() > 0) {
					// For example, 3 cart items give the text "3".
					cartCount.setText(String.valueOf(cartManager.getCartItems().size()));
					cartCount.setVisibility(View.VISIBLE);
				} else {
					cartCount.setVisibility(View.GONE);
				}
			} else {

				if (tabLayout != null) {
					tabLayout.invalidate();
				}

				if (pagerAdapter != null) {
					pagerAdapter.updateFragments();
					pagerAdapter.refreshPages();
					pagerAdapter.refreshTabIcons();
				}
			}

		} catch (Exception e) {

			new ErrorReportTask(MainMenuTypeThree.this, e,
					getResources().getString(R.string.app_id),
					getResources().getString(R.string.api_key),
					getClass().getSimpleName()).execute();

		}

	}

	/**
	 * The shown flag is saved before the dialog opens. The dialog cannot be cancelled with back
	 * and closes only through the cancel icon or the link, which opens the tutorial URL in a
	 * viewing activity.
	 */
	private void showHelpDialog() {		
		preferencesEditor.putBoolean(getString(R.string.is_help_showed), true)
				.commit();
	
		final String tutorialLink = getResources().getString(R.string.tutorial_link);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_help);
		dialog.setCancelable(false);
		TextView txtTutorialLink = (TextView) dialog.findViewById(R.id.txt_help_link);
		ImageView cancelImage = (ImageView) dialog.findViewById(R.id.dlg_help_cancel);
		cancelImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		txtTutorialLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tutorialLink));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Moves screenId to the front, removing its first earlier occurrence. Example: [2, 0] with 0
	 * becomes [0, 2], and then 3 gives [3, 0, 2].
	 */
	@Override
	public void onSelect(int screenId) {
		for (int i = 0; i < menuPositionStack.size(); i++) {
			if (screenId == menuPositionStack.get(i)) {
				menuPositionStack.remove(i);
				break;
			}
		}
		menuPositionStack.add(0, screenId);
	}

	/**
	 * Example: a 7-entry menu whose "more" entry is the seventh keeps its first 5 entries and
	 * appends a synthetic More, giving 6 tabs. A 3-entry menu lowers the cap to 3 and gives 4
	 * tabs.
	 */
	private void setupViewPager() {

		try {

			// Get main menu array
			menuJsonArray = menuManager.getMenuJsonArray();

			int menuItemsCount = menuJsonArray.length();

			if (menuItemsCount < maxTabCount) {
				maxTabCount = menuItemsCount;
			}

			boolean isMenuItemExists = false;
			for (int index = 0; index < maxTabCount; index++) {
				JSONObject menuObject = menuJsonArray.getJSONObject(index);
				visibleMenuArray.put(menuObject);
				if (menuObject.getString("feature_id").equalsIgnoreCase(
						getResources().getString(R.string.config_shop_more))) {
					isMenuItemExists = true;
				}
			}

			if (!isMenuItemExists) {
				// The synthetic More entry uses the more id as both feature and layout id, has no
				// icon, and uses app_feature_id "-1".
				JSONObject newMenuObject = new JSONObject();
				newMenuObject.put("feature_id", getString(R.string.config_shop_more));
				newMenuObject.put("layout_id", getString(R.string.config_shop_more));
				newMenuObject.put("icon_path", "");
				newMenuObject.put("feature_name", "More");
				newMenuObject.put("app_feature_id", "-1");
				visibleMenuArray.put(newMenuObject);
			}

			pagerAdapter = new FeaturePagerAdapter(getSupportFragmentManager(), this,
					visibleMenuArray);

			viewPager.setAdapter(pagerAdapter);

			// currentMenuPosition must lie within visibleMenuArray. If it does not, a
			// JSONException is thrown, control jumps to the catch block, and the tab layout is
			// never attached.
			updateLogoVisibility(visibleMenuArray.getJSONObject(currentMenuPosition)
					.getString("feature_id"));

			// Attached after the adapter is set, so the strip builds one tab per page.
			tabLayout.setViewPager(viewPager);

		} catch (Exception e) {

			new ErrorReportTask(MainMenuTypeThree.this, e,
					getResources().getString(R.string.app_id),
					getResources().getString(R.string.api_key),
					getClass().getSimpleName()).execute();

		}

	}

	@Override
	public void onCartItemListChanged() {

	}

	/**
	 * A feature that has a tab here is shown in its tab; any other opens in the feature container
	 * screen.
	 */
	@Override
	public void openFeature(JSONObject featureObject) {
		// Matches by exact app_feature_id string; optString gives "" when the key is absent.
		// Without an adapter the loop never runs, and the feature goes to the superclass screen.
		for (int index = 0; pagerAdapter != null && index < visibleMenuArray.length(); index++) {
			if (featureObject.optString("app_feature_id").equals(pagerAdapter.getAppFeatureId(index))) {
				viewPager.setCurrentItem(index);
				return;
			}
		}
		super.openFeature(featureObject);
	}

	/**
	 * Kept in a field because Picasso holds only a weak reference to a Target, and a target held
	 * nowhere else could be collected before the image arrives.
	 */
	private Target logoTarget = new Target() {

		@Override
		public void onPrepareLoad(Drawable placeholderDrawable) {

		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
			try {

				logoView.setVisibility(View.VISIBLE);

				// The output is an applogo_size square. The load used centerInside at that size,
				// so the source fits inside it. For example, with size 96, a 200x100 logo arrives
				// as 96x48 and fills the top 48 rows.
				Bitmap roundBitmap = Bitmap.createBitmap(
						(int) getResources().getDimension(R.dimen.applogo_size),
						(int) getResources().getDimension(R.dimen.applogo_size),
						bitmap.getConfig());

				Canvas canvas = new Canvas(roundBitmap);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP));
				RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

				// Draw a round rectangle using canvas instance with rect
				// instance that has bitmap width and height and radius 20f as
				// the rounded corner radius of bitmap 'image'
				canvas.drawRoundRect(rect, 20, 20, paint);

				logoView.setImageBitmap(roundBitmap);

			} catch (Exception e) {

				new ErrorReportTask(MainMenuTypeThree.this, e,
						getResources().getString(R.string.app_id),
						getResources().getString(R.string.api_key),
						getClass().getSimpleName()).execute();

			}

		}

		// On load failure, the launcher icon is rounded at its own size instead.
		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			try {

				BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(
						R.drawable.ic_launcher);
				Bitmap bitmap = d.getBitmap();

				Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), bitmap.getConfig());

				Canvas canvas = new Canvas(roundBitmap);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP));
				RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

				// Draw a round rectangle using canvas instance with rect
				// instance that has bitmap width and height and radius 20f as
				// the rounded corner radius of bitmap 'image'
				canvas.drawRoundRect(rect, 20, 20, paint);

				logoView.setImageBitmap(roundBitmap);

			} catch (Exception e) {

				new ErrorReportTask(MainMenuTypeThree.this, e,
						getResources().getString(R.string.app_id),
						getResources().getString(R.string.api_key),
						getClass().getSimpleName()).execute();

			}
		}
	};

	/**
	 * Makes the logo visible before loading. With a URL, the image loads asynchronously into
	 * logoTarget. With none, the launcher icon is rounded right away.
	 */
	private void loadAppLogo() {

		String logoURL = AppInfo.current.getLogoUrl();
		logoView.setVisibility(View.VISIBLE);
		try {

			if (!TextUtils.isEmpty(logoURL)) {

				int width = (int) getResources().getDimension(R.dimen.applogo_size);
				int height = (int) getResources().getDimension(R.dimen.applogo_size);
				Picasso.with(MainMenuTypeThree.this).load(logoURL).resize(width, height)
						.centerInside().into(logoTarget);

			} else {

				BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(
						R.drawable.ic_launcher);
				Bitmap bitmap = d.getBitmap();

				Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), bitmap.getConfig());

				Canvas canvas = new Canvas(roundBitmap);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP));
				// Here the rounding rectangle uses applogo_size, while the canvas has the icon's
				// size, so drawing is clipped to the icon bounds.
				RectF rect = new RectF(0, 0,
						getResources().getDimension(R.dimen.applogo_size),
						getResources().getDimension(R.dimen.applogo_size));

				// Draw a round rectangle with radius 20f as the rounded corner
				// radius of the launcher icon
				canvas.drawRoundRect(rect, 20, 20, paint);

				logoView.setImageBitmap(roundBitmap);
			}

		} catch (Exception e) {

			new ErrorReportTask(MainMenuTypeThree.this, e,
					getResources().getString(R.string.app_id),
					getResources().getString(R.string.api_key),
					getClass().getSimpleName()).execute();

		}

	}

	/**
	 * Uses the intent's data URI, or the referrer URL stored by ReferrerListener when the intent
	 * has none. The stored URL is cleared only after a screen is opened, so a URL that opens
	 * nothing is tried again on the next onCreate or onNewIntent.
	 */
	private void handleDeepLink(Intent intent) {

		try {

			SharedPreferences preferences = getSharedPreferences(getPackageName(), 0);

			if (intent != null) {
				Uri data = intent.getData();

				if (data == null) {

					String deeplinkReferUrl = preferences.getString(
							getString(R.string.deeplink_referrer_url), "");
					Log.i("Deeplinking", "goToDeepLinkedScreen ->  data == null -> deeplink_referrer_url - "
							+ deeplinkReferUrl);
					if (!TextUtils.isEmpty(deeplinkReferUrl)) {
						data = Uri.parse(deeplinkReferUrl);
					}

				}

				if (data != null) {

					Log.i("Deeplinking", "Deeplinking url = " + data.toString());

					// Example: /home/products/123 gives category "products" and id "123", which
					// opens ProductDetailsActivity. /collections/55?title=Sale opens
					// ProductActivity for category 55 titled "Sale".
					List<String> params = data.getPathSegments();
					String id = data.getLastPathSegment();
					String path = data.getPath();
					String query = data.getQuery();
					String title = data.getQueryParameter("title");

					if (params != null) {

						String category = "";
						id = "";

						for (int i = 0; i < params.size(); i++) {

							// Only a first segment containing "home" is skipped. Any later segment
							// that does not name products or collections overwrites id, so the
							// last such segment wins.
							if (i == 0 && params.get(i).contains("home")) {

							} else {

								if (params.get(i).contains("products")
										|| params.get(i).contains("collections")) {
									category = params.get(i);
								} else {
									id = params.get(i);
								}
							}
						}

						if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(id)) {

							SharedPreferences.Editor preferencesEditor = preferences
									.edit();

							// "products" is checked first, so a segment matching both words opens
							// the product screen.
							if (category.contains("products")) {
								Intent productIntent = new Intent(
										MainMenuTypeThree.this,
										ProductDetailsActivity.class);
								Product selectedProduct = new Product();
								selectedProduct.setId(id);
								productIntent.putExtra("TAG", selectedProduct);
								productIntent.putExtra("ID", 0);
								startActivity(productIntent);
								preferencesEditor.putString(
										getString(R.string.deeplink_referrer_url), "")
										.commit();
							} else {
								if (category.contains("collections")) {
									Intent collectionIntent = new Intent(
											MainMenuTypeThree.this,
											ProductActivity.class);
									Category selectedCategory = new Category();
									selectedCategory.setId(id);
									collectionIntent.putExtra(
											getString(R.string.categorymodel), selectedCategory);
									if (!TextUtils.isEmpty(title)) {
										collectionIntent.putExtra(
												getString(R.string.title), title);
									}
									collectionIntent.putExtra("ID", id);
									startActivity(collectionIntent);

									preferencesEditor.putString(
											getString(R.string.deeplink_referrer_url), "")
											.commit();
								}
							}

						} else if (!TextUtils.isEmpty(category)) {
						}

					}

				}
			}

		} catch (Exception e) {

			new ErrorReportTask(MainMenuTypeThree.this, e,
					getResources().getString(R.string.app_id),
					getResources().getString(R.string.api_key),
					getClass().getSimpleName()).execute();

		}

	}

}
