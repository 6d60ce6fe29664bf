/*
 * Shows a wish list of products and, only when the host activity's class is named
 * MainMenuTypeThree, a second My Account tab with account links or an account web page. Work goes
 * out through sendRequest as numbered requests (9 adds to the cart, 10 syncs or removes wish list
 * items, 15 fetches account details) to the host ServiceToolbarActivity. Replies come back on
 * replyMessenger to MessageHandler, which routes them by the same codes to handleCartResponse,
 * handleWishListResponse and handleAccountResponse. The wish items are read from the shared
 * CartManager into the wishItems field, which the adapter, the click listeners and the reply
 * handlers all index by row position. Adding a row to the cart records that row in
 * pendingAddPosition, and a successful cart reply then removes it from the wish list; products
 * with real options first go through VariantsDialog so a variant can be picked.
 */
package com.normevo.store823.cart;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.normevo.store823.R;
import com.normevo.store823.activities.CashbackActivity;
import com.normevo.store823.activities.MyAddressesActivity;
import com.normevo.store823.activities.MyOrdersActivity;
import com.normevo.store823.activities.ProductDetailsActivity;
import com.normevo.store823.activities.ServiceToolbarActivity;
import com.normevo.store823.activities.SettingsActivity;
import com.normevo.store823.cache.AppConfigManager;
import com.normevo.store823.cache.StatusCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.CartItem2;
import privaza.android.baselib.model.Product;
import privaza.android.baselib.model.ProductImage;
import privaza.android.baselib.model.ProductOption;
import privaza.android.baselib.model.ProductVariant;
import privaza.android.baselib.model.WishItem;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.customView.ItemDividerDecoration;

/**
 * Fragment used as a page of MyAccount/Favorite page.
 */


public class ProfilePageFragment extends BaseFragment {

	/**
	 * Read from the "page_position" argument in onCreateView; -1 until then.
	 */
	int pagePosition = -1;
	/**
	 * The host activity cast in onCreateView; handleCartResponse calls bindShopifyService on it
	 * after every cart reply.
	 */
	private StatusCallback cartCallbacks;
	/**
	 * Sent with every request and wraps a MessageHandler, so replies are handled on the thread
	 * that ran onCreateView.
	 */
	private Messenger replyMessenger;

	private TextView favouriteTab = null;
	private TextView myAccountTab = null;
	private RecyclerView wishListView = null;
	private LinearLayoutManager layoutManager = null;
	private LinearLayout myAccountLayout = null;
	private RelativeLayout emptyView;
	/**
	 * Replaced by reloadWishList from CartManager. Adapter rows, listener tags, pendingAddPosition
	 * and pendingRemovePosition are all positions in this list, so they stay valid only while it
	 * is not reloaded.
	 */
	private ArrayList<WishItem> wishItems = null;
	private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = null;

	/**
	 * Static, so it is shared by every instance, and each constructor call replaces it with a new
	 * empty list.
	 */
	public static ArrayList<Product> productList = null;

	private RemoveClickListener removeClickListener = null;
	private AddToCartClickListener addToCartListener = null;
	private String logTag = "ProfilePageFragment";
	private WishListAdapter wishListAdapter = null;
	/**
	 * Starts true and is overwritten by each successful account reply; a reply without the key
	 * also counts as available.
	 */
	private boolean myAccountAvailable = true;
	private View rootView = null;
	private RelativeLayout myAccountPanel;
	private RelativeLayout buttonsLayout;
	private ProgressBar webProgress;
	private WebView webView;
	private ScrollView scrollView;
	private CartManager wishListManager;
	/**
	 * Used only to format prices shown in the wish list rows.
	 */
	private AppConfigManager priceFormatter;
	private TextView divider;
	LayoutInflater layoutInflater = null;

	public ProfilePageFragment() {

		productList = new ArrayList<Product>();
	}

	/**
	 * Colour the Favourite tab text had in the layout, captured before that tab is recoloured as
	 * active; it is given to whichever tab becomes inactive.
	 */
	int activeTabColor = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Not cancelable, so once shown it stays until a cart reply dismisses it or the variants
		// dialog dismisses it after a failed selection check.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		replyMessenger = new Messenger(new MessageHandler());
		// getArguments() must be non-null here or this throws; Bundle.getInt returns 0 when the
		// key is absent.
		pagePosition = getArguments().getInt(
				"page_position");

		this.layoutInflater = inflater;

		// The cast requires the host object to implement StatusCallback, otherwise a
		// ClassCastException ends onCreateView.
		cartCallbacks = (StatusCallback) hostActivity;

		// Inflated without a parent, so layout params on the layout's root are not applied.
		rootView = this.layoutInflater.inflate(
				R.layout.profile_page, null);
		priceFormatter = AppConfigManager.getInstance(hostActivity);
		wishListManager = CartManager.getInstance(hostActivity);

		imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		removeClickListener = new RemoveClickListener();
		addToCartListener = new AddToCartClickListener();
		scrollView = (ScrollView) rootView.findViewById(R.id.profile_page_scrollview);


		// Created before any wish items are loaded; getItemCount returns 0 until reloadWishList
		// fills wishItems.
		wishListAdapter = new WishListAdapter(getActivity());


		layoutManager = new LinearLayoutManager(getActivity());

		transparentOverlay = (RelativeLayout) rootView.findViewById(R.id.product_details_transparent_view);

		wishListView = (RecyclerView) rootView.findViewById(R.id.recyclelist_layout_favorite);
		wishListView.setNestedScrollingEnabled(false);
		wishListView.addItemDecoration(new ItemDividerDecoration(hostActivity));
		wishListView.setLayoutManager(layoutManager);
		wishListView.setHasFixedSize(true);
		wishListView.setAdapter(wishListAdapter);
		myAccountLayout = (LinearLayout) rootView.findViewById(R.id.layout_my_account);
		myAccountPanel = (RelativeLayout) rootView.findViewById(R.id.profile_page_my_account_RelativeLayout);
		buttonsLayout =(RelativeLayout) rootView.findViewById(R.id.layout_buttons);
		divider = (TextView) rootView.findViewById(R.id.txtView_divider);

		wishListView.setVisibility(View.VISIBLE);
		emptyView = (RelativeLayout) rootView.findViewById(R.id.profile_page_fav_empty_RelativeLayout);

		favouriteTab = (TextView) rootView.findViewById(R.id.txtView_Favorite);
		activeTabColor = favouriteTab.getTextColors().getDefaultColor();
		favouriteTab.setTextColor(getResources().getColor(R.color.title_background_color));
		favouriteTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Leaving account mode lets updateEmptyState show the empty panel again when the
				// list is empty.
				myAccountMode = false;

				showFavourites();

			}
		});

		myAccountTab = (TextView) rootView.findViewById(R.id.txtView_My_Account);


			// Any host whose class name is not MainMenuTypeThree (case-insensitive) keeps only the
			// wish list: tabs, divider and both account containers are hidden.
			// handleAccountResponse repeats this hiding because its reply can make buttonsLayout
			// visible again.
			if (!getActivity().getClass().getSimpleName().equalsIgnoreCase("MainMenuTypeThree")) {
			myAccountTab.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			favouriteTab.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			myAccountLayout.setVisibility(View.GONE);
			myAccountPanel.setVisibility(View.GONE);
			buttonsLayout.setVisibility(View.GONE);

		}

		myAccountTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list and the empty panel are hidden here directly because updateEmptyState
				// is not called on this path.
				myAccountMode = true;
				wishListView.setVisibility(View.GONE);
				showMyAccount();
				emptyView.setVisibility(View.GONE);
				myAccountTab.setTextColor(getResources().getColor(R.color.title_background_color));
				favouriteTab.setTextColor(activeTabColor);

			}
		});

		// Web accounts use the WebView, loaded later with the URL from the account reply; other
		// stores get native rows that open account activities.
		if (AppInfo.instance.isWebAccount()) {

			setupWebAccount();
		} else {
			setupNativeAccountLinks();

		}
        // Request the account details.
        sendRequest(15, null);

		return rootView;
	}

	/**
	 * Only the name "Favourite" (case-insensitive) has an effect; any other section name is
	 * ignored.
	 */
	public void onSectionSelected(String sectionName) {

		if (sectionName.equalsIgnoreCase("Favourite")) {
			myAccountMode = false;
			showFavourites();
		}
	}

	/**
	 * Which container is shown depends on isWebAccount: the web panel, or the scroll view holding
	 * the native rows.
	 */
	private void showMyAccount() {
		if (AppInfo.instance.isWebAccount()) {

			myAccountPanel.setVisibility(View.VISIBLE);
		} else {
			scrollView.setVisibility(View.VISIBLE);
			myAccountLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Mirror of showMyAccount, hiding the same container that it would show.
	 */
	private void hideMyAccount() {
		if (AppInfo.instance.isWebAccount()) {
			myAccountPanel.setVisibility(View.GONE);
		} else {
			myAccountLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs wishItems already loaded by reloadWishList, which onResume reaches through
	 * syncWishList, because the size check below reads the list.
	 */
	public void showFavourites() {

		wishListView.setVisibility(View.VISIBLE);
		hideMyAccount();


		// Rebinds rows from the current wishItems before deciding whether the empty panel is
		// needed.
		wishListAdapter.notifyDataSetChanged();
		if (wishItems.size() == 0) {
			updateEmptyState();
		}

		// The Favourite tab takes the highlight colour and the account tab falls back to the
		// captured layout colour.
		favouriteTab.setTextColor(getResources().getColor(R.color.title_background_color));
		myAccountTab.setTextColor(activeTabColor);
	}

	/**
	 * Always reloads the local list first, so the page shows the CartManager contents even when no
	 * server sync follows.
	 */
	private void syncWishList() {

		reloadWishList();
		boolean isSyncRequired = false;
		// Only Shopify stores sync the wish list here.
		if (!TextUtils.isEmpty(AppInfo.instance.getPlatform())) {
			// Needs a non-empty platform of "shopify" (case-insensitive) and a live connection;
			// otherwise no request is sent and no overlay is shown.
			isSyncRequired = AppInfo.instance
					.getPlatform()
					.equalsIgnoreCase("shopify") && connectionDetector.isConnected();
		}

		if (isSyncRequired) {

			// The overlay stays up and requestInFlight stays true until handleWishListResponse
			// clears them; meanwhile AddToCartClickListener refuses clicks.
			transparentOverlay.setVisibility(View.VISIBLE);
			requestInFlight = true;
			Bundle wishBundle = new Bundle();
			wishBundle.putString("TAG", getString(R.string.list));
			wishBundle.putSerializable(getString(R.string.wish_list),
					wishItems);
			// Request 10 carries the "list" tag and the whole local list; its reply goes to the
			// sync branch of handleWishListResponse.
			sendRequest(10, wishBundle);
		}

	}

	/**
	 * Only wires the progress-to-page swap; the URL is loaded in handleAccountResponse once the
	 * account reply arrives.
	 */
	private void setupWebAccount() {
		webProgress = (ProgressBar) rootView
				.findViewById(R.id.profile_page_my_account_progressBar);
		webView = (WebView) rootView
				.findViewById(R.id.profile_page_my_account_webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The progress bar is hidden and the page made visible when any page load
				// finishes, including a failed one.
				webProgress.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Each native row opens its own screen; the intent is built with the application context only
	 * to name the target activity, and the fragment starts it.
	 */
	private void setupNativeAccountLinks() {

		RelativeLayout myOrders = (RelativeLayout) rootView
				.findViewById(R.id.layout_my_orders);
		myOrders.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				final Intent intent = new Intent(view.getContext()
						.getApplicationContext(), MyOrdersActivity.class);
				startActivity(intent);
			}
		});
		RelativeLayout myCashback = (RelativeLayout) rootView
				.findViewById(R.id.layout_my_cashback);
		myCashback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				final Intent intent = new Intent(view.getContext()
						.getApplicationContext(),CashbackActivity.class);
				startActivity(intent);
			}
		});
		RelativeLayout myAddresses = (RelativeLayout) rootView
				.findViewById(R.id.layout_my_addresses);
		myAddresses.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				final Intent intent = new Intent(view.getContext()
						.getApplicationContext(),MyAddressesActivity.class);
				startActivity(intent);
			}
		});
		RelativeLayout mySettings = (RelativeLayout) rootView
				.findViewById(R.id.layout_my_settings);
		mySettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				final Intent intent = new Intent(view.getContext()
						.getApplicationContext(),SettingsActivity.class);
				startActivity(intent);
			}
		});
	}

	// position of the wish list item being added to the cart, -1 if none
	private int pendingAddPosition = -1;
	// indicates there is an ongoing wish list sync request
	private boolean requestInFlight = false;

	/**
	 * Covers the page while a wish list sync runs; assigned in onCreateView.
	 */
	RelativeLayout transparentOverlay;
	@Override
	public void onResume() {

		super.onResume();
		// Hidden on every resume so an overlay left from an earlier screen does not block the
		// page.
		transparentOverlay.setVisibility(View.GONE);

		// No sync while an add to cart is outstanding, so the list that pendingAddPosition indexes
		// into is not replaced before the cart reply removes that row.
		if (pendingAddPosition == -1) {
			syncWishList();
		}
		if (wishListManager.isWishListChanged()) {
			// The changed flag is only cleared here; the reload has already happened through
			// syncWishList above, or not at all.
			wishListManager.setWishListChanged(false);

		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * The adapter reads the wishItems field directly, so assigning the field and notifying is
	 * enough to rebind; a null or empty list switches to the empty state.
	 */
	void reloadWishList() {

		wishItems = wishListManager.getWishItems();
		if (wishItems != null && wishItems.size() > 0) {
			if (wishListAdapter == null) {
				wishListAdapter = new WishListAdapter(getActivity());
				wishListView.setLayoutManager(layoutManager);
				wishListView.setAdapter(wishListAdapter);
			} else {
				wishListAdapter.notifyDataSetChanged();
			}

			wishListView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			updateEmptyState();
		}
		// Hidden on every path, whether or not the list has items.
		transparentOverlay.setVisibility(View.GONE);
	}

	/**
	 * This method is called internally to remove product from wish list. It
	 * remembers the position and sends the remove request for the product.
	 *
	 * @param position
	 */

	private void removeFromWishList(final int position,
			boolean fromAutoCartUpdate) {

		// Stored so the removal reply in handleWishListResponse can animate the removal at this
		// row.
		pendingRemovePosition = position;
		WishItem wishItem = wishItems
				.get(position);

		Bundle wishBundle = new Bundle();
		// The request carries the product under the wish_list key with the same "add" tag resource
		// used for cart additions; the reply arrives on code 10 without a "wishlistUpdated" key.
		wishBundle.putString("TAG", getString(R.string.add));
		wishBundle.putSerializable(getString(R.string.wish_list),
				wishItem.getProduct());
		sendRequest(10, wishBundle);

		// Removals started by a successful cart add pass true, so only removals the user confirmed
		// show the toast.
		if (!fromAutoCartUpdate) {
			showToast(getResources().getString(R.string.item_removed_from_favourite));
		}

	}

	// position of the item for which remove operation was initiated
	// will be used in server response to take actions
	private int pendingRemovePosition;

	/**
	 * True while the My Account tab is shown; updateEmptyState then keeps the empty panel hidden.
	 */
	private boolean myAccountMode = false;

	private ProgressDialog progressDialog=null ;

	/**
	 * This method will be called from handleMessage Handler, whenever message
	 * received from Service Executor. It handles the account response and
	 * shows or hides the account section accordingly.
	 */

	private void handleAccountResponse(Message msg) {
		try {

		// Replies arriving after the fragment is detached are ignored, since getString and the
		// views need an attached fragment.
		if (!isAdded()) {
			return;
		}
		Bundle bundle = msg.getData();
		boolean status = bundle.getBoolean("REQUEST_STATUS");
		if (status) {
			// A successful reply decides availability; an unsuccessful one leaves all account
			// views as they are.
			myAccountAvailable = bundle.getBoolean(getString(R.string.is_myaccount_avail), true);

			// Check if My account is available or not.
			if (myAccountAvailable) {
				// Shows the tab bar; the account content itself appears only when the My Account
				// tab is chosen.
				buttonsLayout.setVisibility(View.VISIBLE);
				if (AppInfo.instance.isWebAccount()) {
					// The account page URL travels in the reply's "TAG" entry; the WebView shows
					// it once onPageFinished fires.
					String url = bundle.getString("TAG");
					webView.loadUrl(url);
				} else {
					// Native account rows stay hidden until the user taps the My Account tab.
					myAccountLayout.setVisibility(View.GONE);
					scrollView.setVisibility(View.GONE);
				}

				if(!getActivity().getClass().getSimpleName().equalsIgnoreCase("MainMenuTypeThree")){
					myAccountLayout.setVisibility(View.GONE);
					scrollView.setVisibility(View.GONE);
					myAccountPanel.setVisibility(View.GONE);
					buttonsLayout.setVisibility(View.GONE);
				}

			} else {

				// With no account available, every account view and the tab bar are hidden.
				myAccountPanel.setVisibility(View.GONE);
				myAccountLayout.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
				buttonsLayout.setVisibility(View.GONE);

			}
		}
		}catch(Exception e){
			// Exceptions are reported through ErrorReportTask rather than passed up into the
			// message handler.
			new ErrorReportTask(hostActivity,e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
		}
	}

	/**
	 * This method will be called from handleMessage Handler, whenever message
	 * received from Service Executor. It handles wish list responses: either
	 * the removal of an item from this page, or a wish list update marked
	 * with the "wishlistUpdated" key.
	 */

	private void handleWishListResponse(Message msg) {
		try {
			Bundle bundle = msg.getData();

			// Removal responses carry no "wishlistUpdated" key. Responses that carry it, and any
			// response when isAdded() is false, go to the sync branch.
			if (isAdded() && !(bundle.containsKey("wishlistUpdated"))) {

				// Removal branch: the row at pendingRemovePosition is animated out, then the empty
				// state or a full rebind follows; the finally block re-reads the list from
				// CartManager.
				boolean status = bundle.getBoolean("REQUEST_STATUS");
				if (status) {
					wishListAdapter.notifyItemRemoved(pendingRemovePosition);
					if (wishItems.size() == 0) {
						updateEmptyState();
					} else {
						wishListAdapter.refreshItems();
					}
				}

			} else {
				// Sync branch: clearing the flag lets AddToCartClickListener accept clicks again,
				// even when the sync failed.
				requestInFlight = false;
				boolean status = bundle.getBoolean("REQUEST_STATUS");
				if (status) {
					wishListAdapter.notifyDataSetChanged();
					if (wishItems.size() == 0) {
						updateEmptyState();
					} else {
						wishListAdapter.refreshItems();
					}
				}
				// When an add was held for the sync, the flag is cleared and the first view in the
				// activity with id btn_add_to_cart is clicked, which runs that view's click
				// listener.
				if (addToCartPending) {
					addToCartPending = false;
					Button addToCartButton = (Button) getActivity().findViewById(
							R.id.btn_add_to_cart);
					addToCartButton.performClick();
				}
			}

		}catch (Exception e){
			// Reported the same way as the other handlers; the finally block still runs
			// afterwards.
			new ErrorReportTask(hostActivity,e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
		}
		finally {
			// Runs on every path, including failure and exceptions, so the page always ends with a
			// fresh list and no overlay.
			reloadWishList();
			transparentOverlay.setVisibility(View.GONE);
		}

	}

	/**
	 * Hides the list; the empty panel is shown only on the Favourite tab, so an empty list does
	 * not cover the account section.
	 */
	void updateEmptyState() {
		wishListView.setVisibility(View.GONE);

		if (myAccountMode) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every request goes through here with a code (9 cart, 10 wish list, 15 account); the reply
	 * comes back on replyMessenger with the same code in msg.what.
	 */
	public void sendRequest(int reqCode, Bundle requestPayload) {

		// Requests are dropped while getActivity() is null. The host must be a ServiceToolbarActivity, or
		// the cast throws.
		if (getActivity() != null) {
			((ServiceToolbarActivity) getActivity()).sendMessage(reqCode,
					requestPayload, replyMessenger);
		}

	}

	/**
	 * The tag is the row position set in onBindViewHolder; a null or negative tag is ignored and
	 * any other opens a confirmation dialog.
	 */
	class RemoveClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			final Integer tag = (Integer) view.getTag();
			if (tag != null && tag >= 0) {
				confirmRemove(tag);
			}
		}
	}

	/**
	 * Shares the product at the tagged row as plain text through the system chooser.
	 */
	private class ShareClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {

			try {
				final Integer tag = (Integer) view.getTag();
				final Product product = wishItems.get(tag).getProduct();

				// An empty name becomes a single space, so the message never reads "null".
				Spanned productName;
				if (!TextUtils.isEmpty(product.getName())) {
					productName = Html.fromHtml(product.getName());
				} else {
					productName = Html.fromHtml(" ");
				}

				String shareMessage = "";

				if (AppInfo.instance != null && AppInfo.instance.isDeepLinkEnabled()) {

					shareMessage = "Check out what I have found on the "
							+ getString(R.string.app_name) + ". \nI think you "
							+ "will like the " + productName + ".\n\n"
							+ getString(R.string.deep_link_host)
							+ getString(R.string.deep_link_product_suburl)
							+ product.getId();
				} else {
					// Without deep links the product's own URL ends the message.
					shareMessage = "Check out what I have found on the "
							+ getString(R.string.app_name) + ". \nI think you "
							+ "will like the " + productName + ".\n\n"
							+ product.getUrl();
				}
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				startActivity(Intent.createChooser(intent, "Sharing " + productName + " via " + getString(R.string.app_name)));
				// record the event for tracking.
				analyticsTracker.trackEvent(
						getResources().getString(R.string.category_product),
						getResources().getString(R.string.action_product_shared),
						product.getId(), 1L);

			}catch (Exception e){
				// Any failure, such as a tag past the end of the list, is reported and the share
				// is skipped.
				new ErrorReportTask(hostActivity,e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
			}
		}
	}

	/**
	 * Only "yes" removes the row, passing false so the removal toast is shown; cancel closes the
	 * dialog with no change.
	 */
	private void confirmRemove(final int position) {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
				getActivity());
		builder.setMessage(R.string.should_remove_item_fav)
				.setPositiveButton(getString(R.string.yes_button),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Uses the position captured when the dialog was built.
								removeFromWishList(position, false);

							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

		android.support.v7.app.AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Adapter for the favourite (wish) list.
	 */

	public class WishListAdapter extends RecyclerView.Adapter<WishListAdapter.WishListViewHolder> {

		/**
		 * The adapter keeps no copy of the data; every count and bind reads the fragment's
		 * wishItems field.
		 */
		private final Context context;
		private com.squareup.picasso.Picasso imageLoader;

		/**
		 * Its own listener instance, separate from the fragment's addToCartListener; only this one
		 * is attached to rows.
		 */
		private AddToCartClickListener addToCartListener = null;
		private ShareClickListener shareListener = null;

		public WishListAdapter(Context context) {
			this.context = context;
			imageLoader = com.squareup.picasso.Picasso.with(this.context);

			addToCartListener = new AddToCartClickListener();
			Log.d(logTag, "WishListRecyclerDataAdapter created in constructor");
			shareListener = new ShareClickListener();
		}

		public void refreshItems() {
			notifyDataSetChanged();
		}

		public class WishListViewHolder extends RecyclerView.ViewHolder {

			int position;
			View itemView;
			RelativeLayout itemLayout;
			ProgressBar progressBar;
			TextView discountedPriceView, mrpView,discountView;
			Button cartButton;
			ImageView productImage, removeIcon,shareIcon;
			TextView nameView;
			RelativeLayout actionLayout;

			public WishListViewHolder(View view) {

				super(view);

				itemView = view;

				itemLayout = (RelativeLayout) view
						.findViewById(R.id.layout_favorite_item);

				progressBar = (ProgressBar) view
						.findViewById(R.id.product_grid_item_image_progressBar);

				discountedPriceView = (TextView) view
						.findViewById(R.id.txt_price_discounted);

				mrpView = (TextView) view.findViewById(R.id.txt_price_mrp);

				discountView = (TextView) view
						.findViewById(R.id.txt_discount_percent);

				cartButton = (Button) view.findViewById(R.id.btn_add_to_cart);

				productImage = (ImageView) view
						.findViewById(R.id.imgView_product_image);

				nameView = (TextView) view
						.findViewById(R.id.txtView_product_name);

				removeIcon = (ImageView) view
						.findViewById(R.id.imgView_remove_product);

				shareIcon = (ImageView) view
						.findViewById(R.id.imageview_share_icon);

				actionLayout = (RelativeLayout) view
						.findViewById(R.id.actionLayout);



			}
		}

		@Override
		public WishListViewHolder onCreateViewHolder(ViewGroup parent, int i) {
			// Inflated without a parent, so the row's root layout params from XML are not applied.
			android.view.View v = android.view.LayoutInflater.from(hostActivity).inflate(R.layout.wishlist_item, null);
			WishListViewHolder viewHolder = (new WishListViewHolder(v));

			return viewHolder;
		}

		@Override
		public void onBindViewHolder(WishListViewHolder holder, int position) {
			final Product product;
			// Each bind takes the product from wishItems at this position; the position also
			// becomes the tag of the row's buttons.
			product = wishItems.get(position)
					.getProduct();

			holder.removeIcon.setColorFilter(getResources().getColor(
					R.color.img_remove_color));

			// Only the first image is loaded, resized to the favourite item dimensions with
			// centerInside; a missing image list or a null first image shows the placeholder icon.
			if (product.getImages() != null && product.getImages().size() > 0) {
				ProductImage url = product.getImages().get(0);
				if (url != null) {
					String imageUrl = url.getSrc();
					int width = (int) getResources().getDimension(
							R.dimen.fav_item_width);
					int height = (int) getResources().getDimension(
							R.dimen.fav_item_height);
					imageLoader.load(imageUrl)
							.resize(width, height).centerInside()
							.into(holder.productImage,
									new ru.truba.touchgallery.ProgressBarCallback(
											holder.progressBar) {
										@Override
										public void onSuccess() {
											// The progress bar comes from the ProgressBarCallback
											// holding holder.progressBar and is hidden on both
											// success and error.
											if (progressBar != null) {
												progressBar.setVisibility(View.GONE);
											}
										}

										@Override
										public void onError() {

											if (progressBar != null) {
												progressBar.setVisibility(View.GONE);
											}
											holder.productImage
													.setImageResource(R.drawable.icon_product_no_image);
										}
									});
				} else {
					holder.progressBar.setVisibility(View.GONE);
					holder.productImage
							.setImageResource(R.drawable.icon_product_no_image);
				}
			} else {
				holder.progressBar.setVisibility(View.GONE);
				holder.productImage
						.setImageResource(R.drawable.icon_product_no_image);
			}


			if (!TextUtils.isEmpty(product.getName())) {
				holder.nameView.setText(Html.fromHtml(product.getName()));
			} else {
				holder.nameView.setText("");
			}


			// Prices and discount come from the first variant only; a product without variants
			// leaves these views and the cart button as they were.
			if (product.getVariants() != null && product.getVariants().size() > 0) {
				ProductVariant variant = product.getVariants().get(0);

				float mrpValue = variant.getMrp();
				float salePrice = variant.getSalePrice();

				// formatCurrency gets the float as text, e.g. 499.0f is passed as "499.0".
				holder.discountedPriceView.setText(priceFormatter.formatCurrency(String
						.valueOf(salePrice)));

				float discountPercent = variant.getDiscountPercent();

				if (mrpValue > 0) {
					holder.mrpView.setVisibility(View.VISIBLE);
					holder.mrpView.setText(priceFormatter.formatCurrency(String.valueOf(mrpValue)));
				} else {
					holder.mrpView.setVisibility(View.GONE);
				}

				// Two decimals at most: 12.5f shows "12.5% off", 10.0f shows "10% off", 33.333f
				// shows "33.33% off".
				if (discountPercent > 0) {

					DecimalFormat df = new DecimalFormat("#.##");
					String percentValue = df.format(discountPercent);
					holder.discountView.setVisibility(View.VISIBLE);
					holder.discountView.setText(String.format("%s%% off",
							percentValue));
				} else {
					// With no positive discount the MRP is hidden as well, so the struck-through
					// MRP shows only alongside a discount.
					holder.mrpView.setVisibility(View.GONE);
					holder.discountView.setVisibility(View.GONE);
				}

				// Out-of-stock products get a disabled button with the unselected colour; in-stock
				// ones get the enabled "add to cart" look.
				if (product.isOutOfStock()) {
					holder.cartButton.setText(R.string.outOfStock);
					holder.cartButton.setEnabled(false);
					holder.cartButton.setTextColor(getResources().getColor(
							R.color.tab_unselection_color));
				} else {
					holder.cartButton.setText(R.string.addToCart);
					holder.cartButton.setEnabled(true);
					holder.cartButton.setTextColor(getResources().getColor(
							R.color.title_background_color));
				}

				// Add a strike to MRP price.
				holder.mrpView.setPaintFlags(holder.mrpView
						.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			}
			// Assign click listener to the remove icon to remove item.
			holder.removeIcon.setTag(position);
			holder.removeIcon.setOnClickListener(removeClickListener);

			// Assign tag and click listener to Add to cart button.
			holder.cartButton.setTag(position);

			// On the "zepo" platform the cart button is hidden and the action layout with the
			// share icon is shown instead.
			if (AppInfo.instance.getPlatform().equalsIgnoreCase("zepo")) {

				holder.cartButton.setVisibility(View.GONE);
				holder.actionLayout.setVisibility(View.VISIBLE);
				holder.shareIcon.setTag(position);
				holder.shareIcon.setOnClickListener(shareListener);

			} else {
				holder.cartButton.setVisibility(View.VISIBLE);
				holder.actionLayout.setVisibility(View.GONE);

			}

			holder.cartButton.setOnClickListener(addToCartListener);
			// A new listener per bind captures this row's product and opens ProductDetailsActivity
			// with the product under "TAG" and 0 under "ID", using the slide transition.
			holder.itemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent details_Intent = new Intent(context,
							ProductDetailsActivity.class);
					details_Intent.putExtra("TAG", product);
					details_Intent.putExtra("ID", 0);
					context.startActivity(details_Intent);
					getActivity()
							.overridePendingTransition(
									R.anim.shopify_right_in,
									R.anim.shopify_left_out);

				}
			});
			holder.position = position;
			holder.itemView.setTag(holder);
		}

		@Override
		public int getItemCount() {
			// A null or empty list both give 0 rows.
			return (wishItems != null && wishItems.size() > 0) ? wishItems
					.size() : 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Each position is its own view type, so RecyclerView only reuses a holder for the
			// same position.
			return position;
		}


	}


	/**
	 * Click listener for the Add to cart button of the wish list items. A
	 * product with only the default variant is added to the cart directly,
	 * otherwise a dialog lets the user choose the variant options first.
	 */
	private class AddToCartClickListener implements OnClickListener {
		/**
		 * Starts an add to cart for the row in the view's tag and records that row in
		 * pendingAddPosition, which handleCartResponse later uses to remove it from the wish list.
		 */
		@Override
		public void onClick(View view) {
			final Integer tag = (Integer) view.getTag();
			pendingAddPosition = tag;
			Integer feedingTag = pendingAddPosition;
			// A queued position, when one is set, replaces the clicked row and is consumed here.
			if (queuedAddPosition != -1) {
				feedingTag = queuedAddPosition;
				pendingAddPosition = queuedAddPosition;
				queuedAddPosition = -1;
			}

			if (feedingTag != null) {

				// While a wish list sync is in flight the click is refused with the
				// unavailable-connection toast and the pending row is cleared.
				if (requestInFlight
						&& (requestInFlight || connectionDetector.isConnected())) {
					pendingAddPosition = -1;
					showToast(getResources()
							.getString(R.string.internet_unavailble));
					return;
				}

				// A tag past the end of the list does nothing.
				if (wishItems.size() > feedingTag) {
					final Product product = wishItems
							.get(feedingTag).getProduct();
					String customVariantOptions = "";

					// check for customization
					if (product.getVariants() != null
							&& product.getVariants().size() > 0) {
						ProductVariant variant = product
								.getVariants().get(0);
						ArrayList<ProductOption> productOptions = product
								.getOptions();
						ArrayList<ProductOption> variantOptions = variant
								.getOptions();
						if (variantOptions != null && productOptions != null
								&& variantOptions.size() > 0
								&& productOptions.size() > 0) {
							// Product and first-variant options are paired by index, e.g. options
							// Size, Color with variant values M, Red give "\nSize : M\nColor :
							// Red".
							for (int i = 0; i < variantOptions.size(); i++) {
								String temp = "\n"
										+ productOptions.get(i).getName()
										+ " : "
										+ variantOptions.get(i).getName();
								customVariantOptions += temp;
							}
						}
					}

					// A product whose only variant option is named by default_title has nothing to
					// choose, so its first variant goes straight to the cart.
					if (customVariantOptions.contains(getResources().getString(
							R.string.default_title))) {
						progressDialog.setTitle(getResources().getString(
								R.string.adding_to_cart));
						progressDialog.setMessage(getResources().getString(
								R.string.please_wait_msg));

						progressDialog.show();

						// for default variant add it directly.
						CartItem2 newItem = new CartItem2();
						newItem.setProduct(product);
						newItem.setQuantity(1);
						newItem.setVariantPosition(0);
						newItem.setVariantId(product.getVariants()
								.get(0).getId());
						Bundle requestPayload = new Bundle();
						requestPayload.putString("TAG", getString(R.string.add));
						requestPayload.putSerializable(
								getString(R.string.cart_item), newItem);

						sendRequest(9,
								requestPayload);
					} else {

						// Any dialog left showing from an earlier add is closed before choosing a
						// variant.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						// Products with options get the variant chooser; without options there is
						// nothing to add, so the pending row is cleared.
						if (product.getOptions() != null && product.getOptions().size() > 0) {

							VariantsDialog optionsDialog = new VariantsDialog(
									ProfilePageFragment.this, product, feedingTag);
							optionsDialog.show();

						} else {
							pendingAddPosition = -1;
						}

					}
				}

			}

		}
	}

	/**
	 * When set, the next completed wish list sync clicks the add to cart button once and clears
	 * it.
	 */
	private boolean addToCartPending = false;
	/**
	 * -1 means nothing is queued; AddToCartClickListener consumes any other value.
	 */
	private int queuedAddPosition = -1;
	/**
	 * Lets the user pick one value per product option, maps the picks to a product variant, and
	 * sends the add to cart request for it. selectedOptions holds one picked value per option (""
	 * for none), selectedIndex is the matching variant's index or -1, and initialized is true only
	 * until the first buildOptionViews run finishes.
	 */
	private class VariantsDialog extends Dialog {
		int position = 0;
		private Product product = null;
		ProductVariant defaultVariant = null;
		int selectedIndex = 0;
		private TextView addButton, cancelButton;
		private boolean initialized;
		private ArrayList<ProductOption> options;
		private ProductVariant selectedVariant = null;
		private LinearLayout optionsContainer;
		private String[] selectedOptions;
		private int selectedColor;
		ProfilePageFragment fragment;
		private int quantity = 1;

		public VariantsDialog(ProfilePageFragment fragment, Product product,
				int position) {
			// Uses the fragment's activity as the dialog context.
			super(getActivity());
			this.fragment = fragment;
			this.position = position;
			this.product = product;
		}

		@Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must come before setContentView, as Android requires for window features.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.variants_chooser);

			addButton = (TextView) findViewById(R.id.btn_add_edited_item);
			cancelButton = (TextView) findViewById(R.id.btn_cancel_edit_item);

			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
					int index = findSelectedVariantIndex();
					// -1 is taken as "ready to add". The cart item uses selectedVariant and
					// selectedIndex as last set by updateSelectedVariant and the lookup. A
					// selection that matches no variant is reported and not added.
					if (index == -1) {
						if (selectedVariant == null) {
							showToast("The selected options are not available");
							return;
						}
						CartItem2 newItem = new CartItem2();
						newItem.setProduct(product);
						newItem.setQuantity(quantity);
						newItem.setVariantPosition(selectedIndex);
						newItem.setVariantId(selectedVariant.getId());

						progressDialog.setTitle(getResources().getString(
								R.string.adding_to_cart));
						progressDialog.setMessage(getResources().getString(
								R.string.please_wait_msg));
						progressDialog.show();
						Bundle requestPayload = new Bundle();
						requestPayload.putString(
								"TAG",
								getString(R.string.add));
						requestPayload.putSerializable(
								getString(R.string.cart_item),
								newItem);

						sendRequest(9,
								requestPayload);

						// The dialog closes right after the request is sent. It is dismissed, not
						// cancelled, so pendingAddPosition stays set and the cart response can
						// remove the item from the wish list.
						dismiss();

					} else {

						// A non -1 index is the first option still unpicked; its name is shown, or
						// "Product" when the index is past the option list.
						String optionName = "Product";
						if (options.size() > index) {
							optionName = options.get(index).getName();
						}
						showToast("Please Select "
								+ optionName);
						// Dismissed in case an earlier step left the progress dialog showing.
						progressDialog.dismiss();
					}
				}catch (Exception e){
						new ErrorReportTask(getActivity(),e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getContext().getClass().getSimpleName()).execute();
				}
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the pending row stops a later cart reply from removing a wish item
					// for an add that never happened.
					pendingAddPosition = -1;
					cancel();
				}
			});
			// Back or a touch outside cancels the dialog, which clears the pending position too.
			setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					pendingAddPosition = -1;
				}
			});

			// Options are loaded before views are built, because buildOptionViews reads
			// selectedOptions and initialized.
			optionsContainer = (LinearLayout) findViewById(R.id.activity_product_options_LinearLayout);
			selectedColor = getResources().getColor(
					R.color.title_background_color);
			loadOptions();
			buildOptionViews();

		}

		/**
		 * This method will load all options related to this product. We will
		 * use this list to provide options choosing.
		 */
		private void loadOptions() {
			// When the product has no options selectedOptions stays null; otherwise every entry
			// starts as "" meaning not picked.
			options = product.getOptions();
			if (options != null) {
				selectedOptions = new String[options.size()];
				Arrays.fill(selectedOptions, "");
			}
			initialized = true;
			// selectedIndex is still 0 here, so the first variant is preselected and its option
			// values fill selectedOptions.
			if (selectedIndex != -1 && product.getVariants() != null
					&& product.getVariants().size() > selectedIndex) {
				selectedVariant = product.getVariants()
						.get(selectedIndex);
				preselectVariant();
			}
		}

		/**
		 * This method will create views for each product options like size -
		 * small, size large. size centre. Each options shall be rendered in a
		 * container. Each option also might have more than one value as
		 * sub-option.
		 */
		private void buildOptionViews() {

			ArrayList<ProductOption> currentOptions = null;

			// In dependent-options mode the shown values narrow to combinations that exist among
			// the variants; otherwise every option shows all its values.
			if (AppInfo.instance.isDependentOptions()) {

				currentOptions = buildMergedOptions();
			} else {
				currentOptions = options;
			}

			boolean containsOptions = true;
			// A single option named default_title means there is nothing to choose, so no option
			// rows are built.
			if (currentOptions != null && currentOptions.size() == 1
					&& currentOptions.get(0).getName().equalsIgnoreCase(getResources()
							.getString(R.string.default_title))) {
				containsOptions = false;
			}

			if (containsOptions) {
				if (currentOptions != null && currentOptions.size() > 0) {

					LayoutInflater inflater = (LayoutInflater) hostActivity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					for (int key = 0; key < currentOptions.size(); key++) {
						final ProductOption option = currentOptions
								.get(key);
						// Options without values get no row, but key still lines up with
						// selectedOptions because the merged list keeps one entry per option.
						if (option.getValues().size() > 0) {
							View optionRow = inflater.inflate(
									R.layout.product_options_container, null);
							final FlowLayout optionsLayout = (FlowLayout) optionRow
									.findViewById(R.id.action_product_details_option_1_FlowLayout);
							ArrayList<String> optionValues = option
									.getValues();
							TextView optionNameView = ((TextView) optionRow
									.findViewById(R.id.action_product_details_option_1_TextView));
							optionNameView.setText(String.format("%s%s","Select ",option.getName()));
							// The value picked for this option gets the selected border and colour
							// when its row is rebuilt.
							final String currentSelectedValue = selectedOptions[key];

							for (int i = 0; i < optionValues.size(); i++) {
								View rowElementLayout = inflater.inflate(
										R.layout.product_options_layout, null);
								TextView txtView = (TextView) rowElementLayout
										.findViewById(R.id.product_options_textView);
								String value = optionValues.get(i);
								if(value.equals(currentSelectedValue)){
									rowElementLayout.setBackground(getResources()
											.getDrawable(
													R.drawable.selected_rectangle_border));
									txtView.setTextColor(selectedColor);

								}
								if (!TextUtils.isEmpty(value)) {
									txtView.setText(Html.fromHtml(value));
								} else {
									txtView.setText(" ");
								}

								FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								layoutParams.rightMargin = (int) getResources()
										.getDimension(
												R.dimen.top_margin_10);

								layoutParams.topMargin = (int) getResources()
										.getDimension(
												R.dimen.top_margin_10);

								rowElementLayout.setLayoutParams(layoutParams);
								// The raw value is kept as the tag and read back on click,
								// independent of the HTML-rendered text.
								rowElementLayout.setTag(value);
								final int optionIndex = key;
								rowElementLayout
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												// A pick clears this option and every later one,
												// then rebuilds all rows. Example: with Size, Color
												// picked as M, Red, choosing Size L leaves [L, ""],
												// so Color must be picked again from values valid
												// for L.
												optionsContainer.removeAllViews();
												for (int i = optionIndex; i < selectedOptions.length; i++) {
													selectedOptions[i] = "";
												}

												selectedOptions[optionIndex] = (String) view
														.getTag();

												buildOptionViews();
											}
										});
								optionsLayout.addView(rowElementLayout);

							}

							optionsContainer.addView(optionRow);

						}
					}

					// On the first build the lookup is skipped, so selectedIndex keeps the
					// preselected variant 0.
					if (!initialized) {
						findSelectedVariantIndex();
					}

					initialized = false;
					// selectedVariant follows selectedIndex as it stands before the final lookup
					// below.
					updateSelectedVariant();
				}
			} else {

				if (!initialized) {
					findSelectedVariantIndex();
				}

				initialized = false;
				updateSelectedVariant();
			}

			// This lookup always runs last, so selectedIndex reflects the latest picks.
			findSelectedVariantIndex();
		}

		/**
		 * Sets selectedVariant from selectedIndex, or null when the index is -1 or past the
		 * variant list.
		 */
		private void updateSelectedVariant() {
			if (selectedIndex != -1 && product.getVariants() != null
					&& product.getVariants().size() > selectedIndex) {
				selectedVariant = product.getVariants()
						.get(selectedIndex);
			} else {
				selectedVariant = null;
			}

			if (selectedVariant != null) {

				float price = selectedVariant.getMrp();
				float salePrice = selectedVariant.getSalePrice();

			}
		}

		/**
		 * This method will loop through the options in the order - 1st to last
		 * and find the index of the variant that matches the option selections.
		 * Stores the matching variant index in selectedIndex.
		 *
		 * @return index of the first unselected option when no variant
		 *         matches, -1 otherwise
		 */

		private int findSelectedVariantIndex() {

			// Starts from -1 so that a call which finds no matching variant leaves no variant
			// chosen. Outside dependent-options mode the method always returns -1 and sets
			// selectedIndex when the full selection matches a variant.
			selectedIndex = -1;

			// Dependent mode joins picked values in option order, stopping at the first unpicked
			// option.
			if (AppInfo.instance.isDependentOptions()) {
				String matchString = "";
				int ii = 0;
				for (; ii < selectedOptions.length; ii++) {
					if (TextUtils.isEmpty(selectedOptions[ii]))
						break;
					matchString += selectedOptions[ii];
				}
				// With a partial pick, a variant matches only when its own concatenated option
				// names equal the joined prefix, so a variant with fewer options can still match.
				if (ii < selectedOptions.length) {
					// return the key to indicate user should select that option
					ArrayList<ProductVariant> variants = product
							.getVariants();
					for (int j = 0; j < variants.size(); j++) {
						ArrayList<ProductOption> variantOptions = variants.get(
								j).getOptions();
						String str = "";
						for (int k = 0; k < variantOptions.size(); k++) {
							str += variantOptions.get(k).getName();
						}

						if (matchString.equalsIgnoreCase(str)) {
							selectedIndex = j;
							return -1;
						}
					}
					// Example: picks [M, ""] join to "M" with ii = 1; a variant named M + Red
					// joins to "MRed" and does not match, so 1 is returned and the user is asked
					// to pick the second option.
					return ii;
				} else {
					// A full pick is compared case-insensitively with each variant's joined option
					// names; when nothing matches, selectedIndex stays -1 and the method falls
					// through to return -1.
					ArrayList<ProductVariant> variants = product
							.getVariants();
					for (int j = 0; j < variants.size(); j++) {
						ArrayList<ProductOption> variantOptions = variants.get(
								j).getOptions();
						String str = "";
						for (int k = 0; k < variantOptions.size(); k++) {
							str += variantOptions.get(k).getName();
						}

						if (matchString.equalsIgnoreCase(str)) {
							selectedIndex = j;
							return -1;
						}
					}
				}
			} else if (selectedOptions != null && product.getVariants() != null) {
				// Outside dependent mode empty picks are joined too, so only a selection matching
				// some variant exactly sets selectedIndex.
				String fullString = "";
				for (int i = 0; i < selectedOptions.length; i++) {
					fullString += selectedOptions[i];
				}
				ArrayList<ProductVariant> variants = product.getVariants();
				for (int j = 0; j < variants.size(); j++) {
					String str = "";
					ArrayList<ProductOption> variantOptions = variants.get(j).getOptions();
					for (int k = 0; k < variantOptions.size(); k++) {
						str += variantOptions.get(k).getName();
					}
					if (fullString.equalsIgnoreCase(str)) {
						selectedIndex = j;
						break;
					}
				}
			}

			return -1;
		}

		/**
		 * This method will regenerate new list of options for each and every
		 * selections user makes. Initially all options will be shown to user.
		 * As soon as user selects first option, other options will be
		 * auto-adjusted such that any combination of user selection ensures
		 * valid, available products.
		 *
		 * @return
		 */
		private ArrayList<ProductOption> buildMergedOptions() {

			// When no first value is picked, the product's options are returned unchanged.
			ArrayList<ProductOption> newOptions = null;

			try {
				newOptions = new ArrayList<ProductOption>();

				if (selectedOptions != null && selectedOptions.length > 0
						&& !TextUtils.isEmpty(selectedOptions[0])) {
					if (product.getVariants() != null
							&& product.getVariants().size() > 0) {
						String firstOption = selectedOptions[0];
						// The first option always keeps all its values so the first pick can be
						// changed.
						newOptions.add(options.get(0));
						ArrayList<ProductVariant> variants = product
								.getVariants();
						ArrayList<ProductVariant> requiredVariants = new ArrayList<ProductVariant>();

						// Only variants whose first option equals the picked first value
						// (case-insensitive) feed the later options.
						for (int i = 0; i < variants.size(); i++) {
							ArrayList<ProductOption> variant = variants.get(i)
									.getOptions();

							if (variant.size() > 0) {
								if (firstOption.equalsIgnoreCase(variant.get(0)
										.getName())) {
									requiredVariants.add(variants.get(i));
								}
							}
						}

						String currentFirstOption = "";
						// For option i a value is kept only when that variant's value at i - 1
						// equals the pick at i - 1, except at i = 1 where every matching variant
						// counts. Example: variants (M, Red, Cotton), (M, Blue, Wool), (L, Red,
						// Silk) with M picked give Color [Red, Blue]; with Red also picked,
						// Material gives [Cotton].
						for (int i = 1; i < selectedOptions.length; i++) {
							ProductOption merger = new ProductOption();
							ProductOption defulatoption = options.get(i);
							ArrayList<String> creator = new ArrayList<String>();

							merger.setName(defulatoption.getName());
							merger.setProductId(defulatoption.getProductId());
							merger.setPosition(defulatoption.getPosition());
							merger.setId(defulatoption.getId());
							merger.setType(defulatoption.getType());
							for (int j = 0; j < requiredVariants.size(); j++) {
								ArrayList<ProductOption> varOptions = requiredVariants
										.get(j).getOptions();
								if (varOptions.size() > i) {
									String newOption = varOptions.get(i).getName();
									String previous = varOptions.get(i - 1)
											.getName();
									if (TextUtils.isEmpty(currentFirstOption)
											|| currentFirstOption
													.equalsIgnoreCase(previous)) {
										// Duplicates are dropped, keeping values in first-seen
										// order.
										if (!creator.contains(newOption))
											creator.add(newOption);
									}
								}
							}
							merger.setValues(creator);

							newOptions.add(merger);
							currentFirstOption = selectedOptions[i];
						}

					}
				} else {
					// assign default product options.
					newOptions = options;
				}
			} catch (Exception e) {
				// On any failure the full option list is used, so the dialog still shows every
				// value.
				new ErrorReportTask(hostActivity,e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
				newOptions = options;
			}
			return newOptions;

		}

		/**
		 * Preselects the option values of the currently selected variant.
		 */

		private void preselectVariant() {
			// Copies the selected variant's option values into selectedOptions by position,
			// ignoring values beyond the array's length.
			try {

				if (selectedVariant != null) {
					ArrayList<ProductOption> defaults = selectedVariant.getOptions();
					for (int i = 0; i < defaults.size(); i++) {
						String defaultSelection = defaults.get(i).getName();
						if (selectedOptions.length > i) {
							selectedOptions[i] = defaultSelection;
						}
					}
				}
			} catch (Exception e) {
				new ErrorReportTask(hostActivity,e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
			}

		}
	}

	/**
	 * Runs on the thread that created it in onCreateView; a reply with any code other than 9, 10
	 * or 15 is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// wish list responses
			case 10:
				handleWishListResponse(msg);
				break;

			// add to cart responses
			case 9:
				handleCartResponse(msg);
				break;
			case 15:
				handleAccountResponse(msg);
				break;

			}
		}
	}

	/**
	 * This method will be called from handleMessage Handler, whenever message
	 * received from Service Executor. It handles the add to cart responses.
	 */

	private void handleCartResponse(Message msg) {
// Handles replies to code 9, from both the direct add and VariantsDialog.
try {
		if (!isAdded()) {
			return; // we can't do UI stuff if we are not foreground
		}
		// to prevent dialog shown incorrectly
		if (progressDialog == null && (!progressDialog.isShowing())) {

		}else{progressDialog.dismiss();}

		// The status counts as false when the reply has no REQUEST_STATUS entry.
		Bundle bundle = msg.getData();
		boolean success = bundle.getBoolean("REQUEST_STATUS");

		// just refresh to correct data if wrong addition succeded

		cartCallbacks.bindShopifyService();

		// show content and show message to user

		if (bundle.containsKey("TAG")
				&& bundle.getString("TAG").equalsIgnoreCase(
						getString(R.string.add))) {
			// Only replies tagged with the "add" resource change the list; other replies skip to
			// clearing the pending row.
			if (success) {

				wishListAdapter.refreshItems();

				if (wishItems.size() == 0) {
					updateEmptyState();
				}
				// After a successful add the originating row is removed from the wish list without
				// a toast, which sends a code 10 request handled by the removal branch of
				// handleWishListResponse.
				if (pendingAddPosition != -1) {
					removeFromWishList(pendingAddPosition, true);
					pendingAddPosition = -1;
				}

			}
			// A message supplied in the reply under the "add" key is shown as a toast.
			if (bundle.containsKey(getString(R.string.add))) {
				showToast(bundle
						.getString(getString(R.string.add)));
			}
			if (bundle.containsKey("REQUEST_STATUS")) {
				if (!bundle.getBoolean("REQUEST_STATUS")) {
					pendingAddPosition = -1;
				}
			}
		}
		// Every cart reply clears the pending row, which lets the next onResume run a wish list
		// sync again.
		pendingAddPosition = -1;
	}catch (Exception e){
		new ErrorReportTask(hostActivity,e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
	}
	}

}
