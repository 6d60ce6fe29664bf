/*
 * Builds the store's "more" page: fixed rows for FAQ, contact us, orders, login or logout, rating
 * and sharing, plus two lists, info and more, that are filled from JSON. All data comes from the
 * hosting ServiceToolbarActivity. sendRequest posts a numbered request along with this fragment's
 * Messenger, and each reply comes back through MessageHandler, which handleRequest routes by
 * msg.what to one handler method. onCreateView must run before any request, because it creates the
 * messenger and the views that the handlers change. The replies set isLoggedIn and shareText, and
 * the click listeners read them later.
 */
package com.normevo.store823.cart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normevo.store823.MainMenuTypeThree;
import com.normevo.store823.R;
import com.normevo.store823.activities.ContactUsActivity;
import com.normevo.store823.activities.FAQActivity;
import com.normevo.store823.activities.LoginActivity;
import com.normevo.store823.activities.MainActivityContainer;
import com.normevo.store823.activities.MyOrdersActivity;
import com.normevo.store823.activities.ReviewActivity;
import com.normevo.store823.activities.ServiceToolbarActivity;
import com.normevo.store823.cache.StatusCallback;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreFragment extends BaseFragment {

	/**
	 * Inflated once in onCreateView; handleConfigMessage finds the logout row through it.
	 */
	private View rootView;

	/**
	 * Reply target sent with every request; it wraps a MessageHandler created in onCreateView, so
	 * replies are handled on that thread's Looper.
	 */
	private Messenger messenger;

	/**
	 * The hosting activity cast to StatusCallback; handleLoginMessage uses it to bind the service
	 * again after a logout reply.
	 */
	private StatusCallback host;

	private ProgressBar moreProgressBar;
	private ProgressBar infoProgressBar;

	private TextView moreText, infoText, showLoveText, logoutText, profileText;

	private LinearLayout infoLayout, moreLayout, showLoveLayout;
	private RelativeLayout contactUsLayout;

	private LayoutInflater inflater;
	private ImageView loginArrow;

	/**
	 * Set once in onCreateView. When true, the logout row always takes the logoutAndRestart path,
	 * and config replies no longer change the logout text or the row's visibility.
	 */
	private boolean isPreview = false;

	/**
	 * Filled from the share_app field of the config reply and used as the first part of the share
	 * message.
	 */
	private String shareText;

	int pagePosition = -1;

	/**
	 * Starts false and is changed only by replies to requests 8 and 23; the logout row's click
	 * listener reads it to choose between logging out and opening the login screen.
	 */
	private boolean isLoggedIn = false;

	/**
	 * Reset to "" for each row built in populateList before that row's title is read.
	 */
	private String itemTitle = "";

	/**
	 * The package-named private preferences file; the rate and share listeners keep their one-time
	 * flags in the same file, and logoutAndRestart clears all of it.
	 */
	private SharedPreferences preferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		// Requires arguments holding "page_position"; if the key is missing, getInt gives 0.
		final int tabPosition = getArguments().getInt("page_position");
		pagePosition = tabPosition;
		this.inflater = inflater;

		rootView = inflater.inflate(R.layout.more_page, null);

		// Throws ClassCastException unless the host activity implements StatusCallback.
		host = (StatusCallback) activity;
		// Must be created before the first sendRequest call below, because every request carries
		// this messenger as its reply address.
		messenger = new Messenger(new MessageHandler());

		infoProgressBar = (ProgressBar) rootView.findViewById(R.id.more_info_progressBar);
		infoText = (TextView) rootView.findViewById(R.id.txtview_info);

		moreLayout = (LinearLayout) rootView.findViewById(R.id.more_LinearLayout);
		moreProgressBar = (ProgressBar) rootView.findViewById(R.id.more_progressBar);
		moreText = (TextView) rootView.findViewById(R.id.txtview_more);
		showLoveLayout = (LinearLayout) rootView.findViewById(R.id.layout_show_yor_love);
		showLoveText = (TextView) rootView.findViewById(R.id.txtview_show_love);
		logoutText = (TextView) rootView.findViewById(R.id.txtview_logout);

		preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

		infoLayout = (LinearLayout) rootView.findViewById(R.id.more_info_LinearLayout);
		loginArrow = (ImageView) rootView.findViewById(R.id.imageView_loginarrow);
		// On first creation isLoggedIn is still false, so the arrow starts visible; if the view is
		// rebuilt later, the last value from a reply is used.
		if(isLoggedIn){
			loginArrow.setVisibility(View.GONE);
		}else{
			loginArrow.setVisibility(View.VISIBLE);
		}
		RelativeLayout layoutFAQ = (RelativeLayout) rootView.findViewById(R.id.layout_faq);

		layoutFAQ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inFAQ = new Intent(v.getContext().getApplicationContext(), FAQActivity.class);
				startActivity(inFAQ);
				getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
			}
		});

		contactUsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_contact_us);
		profileText = (TextView) rootView.findViewById(R.id.txtview_profile);

		contactUsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intMyOrders = new Intent(v.getContext().getApplicationContext(), ContactUsActivity.class);
				startActivity(intMyOrders);
				getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
			}
		});

		final RelativeLayout manageOrdersLayout = (RelativeLayout) rootView.findViewById(R.id.layout_manage_orders);

		manageOrdersLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intMyOrders = new Intent(v.getContext().getApplicationContext(), MyOrdersActivity.class);
				startActivity(intMyOrders);
				getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
			}
		});

		RelativeLayout layoutLogout = (RelativeLayout) rootView.findViewById(R.id.layout_logout);
		// Reads the class name of the package's launcher activity; this assumes the package has a
		// launch intent. The preview build is detected by that name containing
		// "PreviewMainActivity".
		String className = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName())
				.getComponent().getClassName();
		if (className.contains("PreviewMainActivity")) {
			isPreview = true;
			logoutText.setText(getString(R.string.preview_logout));
		}
		layoutLogout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Three cases: a preview build clears data and restarts, a logged-in user is asked
				// to confirm logout, and anyone else is sent to LoginActivity as a non-guest.
				if (isPreview)
					logoutAndRestart();
				else if (isLoggedIn)
					confirmLogout();
				else {
					Intent loginView = new Intent(activity, LoginActivity.class);
					loginView.putExtra("is_guest_login", false);
					activity.startActivity(loginView);
					getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
				}
			}
		});

		RelativeLayout rateus = (RelativeLayout) rootView.findViewById(R.id.layout_rate_us);
		rateus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The store link is the play_store_base_url string with the package name appended.
				final Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_base_url)
						+ getActivity().getPackageName()));
				startActivity(goToMarket);
				getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
				SharedPreferences rateUsPref = getActivity().getSharedPreferences( getActivity().getPackageName(), Context.MODE_PRIVATE);
				// The engagement event is tracked only while isAppRate is unset. The flag is
				// written after trackEvent returns, so if tracking throws, the flag stays false
				// and the next click tries again.
				if (!rateUsPref.getBoolean("isAppRate", false)) {
					try {
						appUtility.trackEvent(getString(R.string.platform_engagement),
								getString(R.string.action_app_rate), 
								AppInfo.instance.getLabel(), 1l, "rate_app_init_click");
						SharedPreferences.Editor editor = rateUsPref.edit();
						editor.putBoolean("isAppRate", true);
						editor.commit();
					} catch (final Exception e) {
						new ErrorReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
					}
				}
			}
		});

		RelativeLayout shareapp = (RelativeLayout) rootView.findViewById(R.id.layout_share_app);
		shareapp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				// With deep links enabled the message ends with the deep link host; otherwise it
				// ends with the store link, the same as for rating.
				if(AppInfo.instance != null && AppInfo.instance.isDeepLinkEnabled()){
					sendIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n\n" + getString(R.string.deep_link_host));
				}else{
					sendIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n\n" + getString(R.string.play_store_base_url)
							+ getActivity().getPackageName());
				}
				startActivity(Intent.createChooser(sendIntent, "Share with"));
				SharedPreferences shareappPref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
				// Same one-time pattern as rating, under the isAppShare flag.
				if (!shareappPref.getBoolean("isAppShare", false)) {
					try {
						appUtility.trackEvent(getString(R.string.platform_engagement),
								getString(R.string.action_app_shared), 
								AppInfo.instance.getLabel(), 1l, "app_shared_init_click");
						SharedPreferences.Editor editor = shareappPref.edit();
						editor.putBoolean("isAppShare", true);
						editor.commit();
					} catch (final Exception e) {
						new ErrorReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
					}
				}
			}
		});

		// First load: request 11 fills the info list, request 38 fills the more list, and request
		// 34, tagged with the more_page string, sets the section flags and titles in
		// updateSections.
		sendRequest(11, null);
		sendRequest(38, null);
		Bundle dataGI = new Bundle();
		dataGI.putString("TAG",getString(R.string.more_page));
		sendRequest(34, dataGI);

		return rootView;
	}

	/**
	 * On OK this clears the whole preferences file, which also resets the isAppRate and isAppShare
	 * flags. It then sends requests 24 and 23, finishes the host activity and opens
	 * ReviewActivity.
	 */
	private void logoutAndRestart() {
		new AlertDialog.Builder(activity)
		.setMessage("Are you sure you wish to logout?")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(),
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.clear();
				editor.commit();

				sendRequest(24, null);
				sendRequest(23, null);

				Intent reviewActivity = new Intent(activity, ReviewActivity.class);
				activity.finish();
				activity.startActivity(reviewActivity);
				getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
				dialog.dismiss();
			}
		})

		.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		}).create().show();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes both lists only while the static hasMenuPosition flag is set and the selected
		// feature is this page. handleInfoMessage and handleMoreMessage clear the flag, so each
		// time it is set it causes one refresh.
		if (MainMenuTypeThree.hasMenuPosition) {
			if(MainMenuTypeThree.selectedFeatureId.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_more))){
				sendRequest(11, null);
				sendRequest(38, null);
			}
		}

		Bundle data = new Bundle();
		data.putString("TAG", getResources().getString(R.string.is_user_loged_in));
		// checking user is logged in or not
		sendRequest(8, data);

		Bundle data2 = new Bundle();
		data2.putString("TAG", getResources().getString(R.string.config));
		// getting share text and logout button visibility data
		sendRequest(8, data2);

	}

	// logout confirmation
	private void confirmLogout() {
		// Sends only request 23; the logout text and arrow change later, when handleLoginMessage
		// gets the reply.
		new AlertDialog.Builder(activity)
		.setMessage("Are you sure you wish to logout?")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendRequest(23, null);

				dialog.dismiss();
			}
		}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		}).create().show();
	}

	@SuppressLint("HandlerLeak")
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			handleRequest(msg);
		}
	}

	private void handleRequest(Message msg) {
		// Codes that are not listed fall to default and are ignored.
		switch (msg.what) {
		case 8:
			// login status and config
			handleConfigMessage(msg);
			break;
		case 11:
			// handle message from info method
			handleInfoMessage(msg);
			break;
		case 23:
			// handle message from logout
			handleLoginMessage(msg);
			break;
		case 34:
			updateSections(msg);
			break;
		case 38:
			// handle message from more method
			handleMoreMessage(msg);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing while the fragment is detached, so calls made after the activity is gone are
	 * dropped. Otherwise the host must be a ServiceToolbarActivity for the cast to succeed.
	 */
	public void sendRequest(int req, final Bundle data) {
		if(getActivity() != null)
			((ServiceToolbarActivity) getActivity()).sendMessage(req, data, messenger);
	}

	/**
	 * Update UI according to Show Your Love Section & enable/disable the Contact Us
	 * section & pass the titles
	 * */
	private void updateSections(final Message msg) {
		try{
		// Replies can arrive after the view is gone, so every handler checks isAdded() before touching
		// views; a reply that fails only leaves the current views unchanged.
		if(isAdded()){
			Bundle b = msg.getData();

			// Boolean flags are read under string-resource keys. A missing flag reads as false, so
			// a reply without the contact-us flag hides that row. Each title is replaced only when
			// its key is present.
			if (b.getBoolean("REQUEST_STATUS")) {

				boolean isContactUs = b.getBoolean(getString(R.string.is_contact_us));
				if (b.getBoolean(getString(R.string.is_show_your_love))) {
					showLoveLayout.setVisibility(View.VISIBLE);
					showLoveText.setVisibility(View.VISIBLE);
				} else {
					showLoveLayout.setVisibility(View.GONE);
					showLoveText.setVisibility(View.GONE);
				}

				if (b.containsKey(getString(R.string.tag_more_title))) {
					moreText.setText(b.getString(getString(R.string.tag_more_title)));
				}
				if (b.containsKey(getString(R.string.tag_info_title))) {
					infoText.setText(b.getString(getString(R.string.tag_info_title)));
				}
				if (b.containsKey(getString(R.string.tag_show_love_title))) {
					showLoveText.setText(b.getString(getString(R.string.tag_show_love_title)));
				}
				if (b.containsKey(getString(R.string.tag_showContactUs_title))) {
					profileText.setText(b.getString(getString(R.string.tag_showContactUs_title)));
				}
				if (isContactUs) {
					contactUsLayout.setVisibility(View.VISIBLE);
					profileText.setVisibility(View.VISIBLE);
				} else {
					contactUsLayout.setVisibility(View.GONE);
					profileText.setVisibility(View.GONE);
				}

			}
		}
		}catch(Exception e){
			new ErrorReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
		}
	}

	/**
	 * Handles replies to the info list request.
	 */
	private void handleInfoMessage(final Message msg) {
		try{
		// Any reply, even a failed one, clears the refresh flag that onResume checks.
		if(MainMenuTypeThree.hasMenuPosition)
			MainMenuTypeThree.hasMenuPosition =false;

		if(isAdded()){
			Bundle b = msg.getData();

			if (b.getBoolean("REQUEST_STATUS")) {
				// "TAG" holds the list as JSON array text; if parsing fails, the catch reports the
				// error and the views stay as they were.
				JSONArray jsonArray = new JSONArray(b.getString("TAG"));

				populateList(jsonArray, getResources().getString(R.string.caller_info));

			} else {
				// On a failed reply, rows from an earlier success stay visible; with no rows, the
				// heading, list and spinner are all hidden.
				if(infoLayout != null && infoLayout.getChildCount() > 0){
					infoLayout.setVisibility(View.VISIBLE);
					infoText.setVisibility(View.VISIBLE);

				}else{
					infoText.setVisibility(View.GONE);
					infoLayout.setVisibility(View.GONE);
					infoProgressBar.setVisibility(View.GONE);
				}
			}
		}
		}catch(Exception e){
			new ErrorReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
		}
	}

	/**
	 * Handles replies to the more list request.
	 */
	private void handleMoreMessage(final Message msg) {
		try{
		if(MainMenuTypeThree.hasMenuPosition)
			MainMenuTypeThree.hasMenuPosition =false;

		if(isAdded()){
			Bundle b = msg.getData();
			if (b.getBoolean("REQUEST_STATUS")) {
				JSONArray jsonArray = new JSONArray(b.getString("TAG"));

				populateList(jsonArray, getResources().getString(R.string.caller_more));

			} else {
				// On a failed reply, the more list behaves the same way, and its spinner is hidden
				// in both cases.
				if(moreLayout!=null && moreLayout.getChildCount() > 0){
					moreLayout.setVisibility(View.VISIBLE);
					moreText.setVisibility(View.VISIBLE);
					moreProgressBar.setVisibility(View.GONE);

				}else{
					moreText.setVisibility(View.GONE);
					moreLayout.setVisibility(View.GONE);
					moreProgressBar.setVisibility(View.GONE);
				}
			}
		}
		}catch(Exception e){
			new ErrorReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
		}
	}

	/**
	 * Handles replies to the login status and config requests.
	 */
	private void handleConfigMessage(final Message msg) {
		try{
		if(isAdded()){
			Bundle b = msg.getData();
			if (b.getBoolean("REQUEST_STATUS")) {
				// Both code-8 replies pass through here. The login key is applied only if present;
				// without it the last known isLoggedIn is kept.
				if (!isPreview) {
					// checking user is logged in or not
					if(b.containsKey(getString(R.string.is_user_loged_in))){
						isLoggedIn = b.getBoolean(getString(R.string.is_user_loged_in));
					}

					if (isLoggedIn) {
						logoutText.setText(getString(R.string.logout));
					} else {
						logoutText.setText(getString(R.string.login));
						loginArrow.setVisibility(View.VISIBLE);
					}
				}
				// Only the reply tagged with the config string carries the JSON; the login-status
				// reply skips this block.
				if (b.containsKey("TAG")
						&& b.getString("TAG").equalsIgnoreCase(
								getResources().getString(R.string.config))) {
					String jsonString = b
							.getString(getString(R.string.config));
					JSONObject jsonObject = new JSONObject(jsonString);
					// getString throws if share_app is missing, and the catch then leaves the
					// logout row's visibility as it was.
					shareText = jsonObject.getString(getString(R.string.share_app));
					if (!isPreview) {

						// Unless in preview, the is_login_btn_req flag in the config decides
						// whether the logout row is shown at all.
						if (jsonObject
								.getBoolean(getString(R.string.is_login_btn_req))) {
							((RelativeLayout) rootView
									.findViewById(R.id.layout_logout))
									.setVisibility(View.VISIBLE);
						} else {
							((RelativeLayout) rootView
									.findViewById(R.id.layout_logout))
									.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		}catch(Exception e){
			new ErrorReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
		}
	}

	/**
	 * Handles replies to the logout request.
	 */
	private void handleLoginMessage(final Message msg) {
		try{
		Bundle b = msg.getData();
		// Acts only on a successful reply while the fragment is attached: it first asks the host
		// to bind the service again, then refreshes the logout text and arrow.
		if(isAdded() && b.getBoolean("REQUEST_STATUS")){
			// callback to bind the service again.
			host.bindShopifyService();
			if(b.containsKey(getString(R.string.is_user_loged_in))){
				isLoggedIn = b.getBoolean(getString(R.string.is_user_loged_in));
			}
			if (isLoggedIn) {
				// if user logged in change text logout
				logoutText.setText(getString(R.string.logout));
				loginArrow.setVisibility(View.GONE);
			} else {
				// if user logged out
				logoutText.setText(getString(R.string.login));
				loginArrow.setVisibility(View.VISIBLE);
			}
		}
		}catch(Exception e){
			new ErrorReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
		}
	}

	/**
	 * Populate the list
	 */
	private void populateList(final JSONArray jsonArray, final String caller) {

		// Both lists are rebuilt from scratch on every reply, so running the info or more request
		// again, as onResume() does, replaces the rows instead of adding a second copy of them.
		if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_info)))
			infoLayout.removeAllViews();

		if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_more)))
			moreLayout.removeAllViews();

		// Each item has its own try block, so a malformed item is reported and skipped while the
		// rest are still built.
		for (int jCount = 0; jCount < jsonArray.length(); jCount++) {
			try {
				// stays true if the item has no url, body_html or body
				boolean isEmpty = true;

				// Getting JSONObject 
				final JSONObject item = jsonArray.getJSONObject(jCount);

				String tag;
				// Content is chosen in the order url, body_html, body, and empty strings count as
				// absent. For example, {"url":"", "body":"x"} falls through to body and gets an
				// empty tag, so a click opens the container screen. An item with none of the three
				// gets no row.
				if (item.has("url") && !TextUtils.isEmpty(item.getString("url"))) {

					item.getString("url");
					tag = getString(R.string.customtabview);
					isEmpty = false;

				}else if (item.has("body_html") && !TextUtils.isEmpty(item.getString("body_html"))) {

					item.getString("body_html");
					tag = "";
					isEmpty = false;

				} else if (item.has("body") && !TextUtils.isEmpty(item.getString("body"))) {

					item.getString("body");
					tag = "";
					isEmpty = false;

				}else{
					tag = "";

				}
				if(!isEmpty){
					final View child = inflater.inflate(R.layout.more_list_item, null);
					final TextView titleView = (TextView) child.findViewById(R.id.more_list_item_TextView);
					final TextView dividerTextView = (TextView) child.findViewById(R.id.more_list_item_divider_TextView);
					// The divider is removed by array index. For a three-item array, only the row
					// built from index 2 loses it; if index 2 produces no row, every added row
					// keeps its divider.
					if (jsonArray != null && jCount == (jsonArray.length() - 1)) {
						// To remove divider at last index
						dividerTextView.setVisibility(View.GONE);
					}
					itemTitle = "";

					if (item.has("title")) {
						itemTitle = item.getString("title");
						// A title that is empty or the literal text "null" shows as blank; any
						// other title is rendered as HTML.
						if (!TextUtils.isEmpty(itemTitle)&& !itemTitle.toString().equals("null")){
							titleView.setText(Html.fromHtml(itemTitle));
						} else
							titleView.setText("");
					}

					// The click listener reads this tag back: the customtabview tag opens the url
					// in a Custom Tab, and an empty tag opens the container screen.
					child.setTag(tag);

					child.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(final View arg0) {

							try {

								String tag = (String) arg0.getTag();

								if (!TextUtils.isEmpty(tag) && tag.equalsIgnoreCase(getString(R.string.customtabview))) {

									final Uri customeURL = Uri.parse(item.getString("url"));
									final android.support.customtabs.CustomTabsIntent.Builder builder2=new android.support.customtabs.CustomTabsIntent.Builder();
									// The Custom Tab toolbar takes the app's theme color and uses
									// the back_arrow drawable as its close icon.
									builder2.setToolbarColor(appUtility.getThemeColor());
									builder2.setShowTitle(true);
									builder2.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(),R.drawable.back_arrow));
									builder2.addDefaultShareMenuItem();
									builder2.build().launchUrl(getActivity(), customeURL);
									activity.overridePendingTransition(R.anim.shopify_right_in,R.anim.shopify_left_out);

								} else {

									// Builds the feature_details extra for MainActivityContainer:
									// the title as feature_name, "3" as container_id, and the
									// whole item as elements_json, passed on as a JSON string.
									final JSONObject jsonObject = new JSONObject();

									if (item.has("title"))
										jsonObject.put("feature_name", item.getString("title"));
									else
										jsonObject.put("feature_name", "");
									jsonObject.put("container_id", "3");
									jsonObject.put("elements_json", item);

									// send this object
									final Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
									intent.putExtra("feature_details", jsonObject.toString());
									getActivity().startActivity(intent);
									getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
								}

							} catch (final Exception e) {
								new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
							}
						}
					});
					if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_info)))
						infoLayout.addView(child);

					if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_more)))
						moreLayout.addView(child);

				}
			} catch (final Exception e) {
				new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
			}
		}
		// After the loop, visibility depends on the row count. With zero rows, from an empty array
		// or items with no content, the heading and list are hidden. The spinner is hidden in
		// every case.
		if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
			if(infoLayout != null && infoLayout.getChildCount() > 0){
				infoLayout.setVisibility(View.VISIBLE);
				infoText.setVisibility(View.VISIBLE);
				infoProgressBar.setVisibility(View.GONE);

			}else{
				infoLayout.setVisibility(View.GONE);
				infoText.setVisibility(View.GONE);
				infoProgressBar.setVisibility(View.GONE);
			}

		}
		if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_more))) {
			if(moreLayout!=null && moreLayout.getChildCount() > 0){
				moreLayout.setVisibility(View.VISIBLE);
				moreText.setVisibility(View.VISIBLE);
				moreProgressBar.setVisibility(View.GONE);
			}else{
				moreText.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
				moreProgressBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
