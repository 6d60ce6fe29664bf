/*
 * Shows one feed update in detail. onCreate reads the app and feature JSON from the starting
 * intent. A background FeedFetchTask then posts the trigger id and app feature id to the "feed"
 * endpoint, and handleResponse fills the name, message, time, avatar and image views from the
 * reply. The share area sends the message plus business details as plain text, tapping the image
 * opens the gallery, and the call area opens a dialog of contact groups parsed from the call
 * widget. The phone picked there is kept in selectedPhone, which makeCall reads either at once or
 * after onRequestPermissionsResult reports the CALL_PHONE grant.
 */
package privaza.android.feeds;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.BaseActivity;
import privaza.android.baselib.utils.AnalyticsTask;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.DateFormatter;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.ContactGroup;
import privaza.android.feeds.adapter.ContactListAdapter;
import privaza.android.gallery.ImageGalleryActivity;
import privaza.android.feeds.model.FeedItem;

public class SingleUpdateActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

	private String logTag = "SingleUpdateActivity";
	

	private JSONObject featureJson;
	private TextView nameView, messageView, timeView;
	private ImageView avatarView, imageView;
	private RelativeLayout callLayout, shareLayout;
	private ProgressBar progressBar;

	private RelativeLayout scrollView;

	private FeedItem feedItem;
	private String appId;
	private String apiKey;
	private String layoutId;
	/**
	 * Starts as an empty string, so the fetch request and the call analytics carry a string even
	 * when the feature JSON has no app_feature_id.
	 */
	private String appFeatureId = "";
	private String widgetName;
	/**
	 * Holds the empty list made in initViews unless onCreate replaces it with the parsed
	 * call-widget locations; with the empty list the call dialog shows no groups.
	 */
	private ArrayList<ContactGroup> locations;
	private String triggerId;
	private String featureName;
	private String featureId;
	/**
	 * Set by the dialog's child click and read by makeCall, which may run later from the
	 * permission callback, so the number must outlive the dialog.
	 */
	private String selectedPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(FeedsResources.Layout.single_update_layout);
		Intent starterIntent = getIntent();
		initActionBar();
		toolbar.setNavigationIcon(FeedsResources.Drawable.navigation_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result carries error "0", the same as onBackPressed, so the caller sees a
				// normal close either way.
				setResult(RESULT_OK, new Intent().putExtra("error", "0"));
				finish();
			}
		});
		// initViews must run before the intent is parsed: it creates the empty locations list that
		// the call-widget parsing below may replace, and running it afterwards would wipe the
		// parsed locations.
		initViews();

		if (starterIntent != null) {

			try {
				String apiDetails = starterIntent.getStringExtra("app_details");

				// Malformed or missing text makes this throw, and the catch below reports it,
				// skipping the fetch.
				JSONObject details = new JSONObject(apiDetails);
				if (details.has("app_id")) {
					appId = details.getString("app_id");
				}

				if (details.has("api_key")) {
					apiKey = details.getString("api_key");
				}

				String feature_details = starterIntent.getStringExtra("feature_details");

				featureJson = new JSONObject(feature_details);
				if (featureJson.has("app_feature_id")) {
					appFeatureId = featureJson.getString("app_feature_id");
				}

				if (featureJson.has("layout_id"))
					layoutId = featureJson.getString("layout_id");
				if (featureJson.has("feature_name"))
					featureName = featureJson.getString("feature_name");

				// Unlike the fields above, feature_id and elements_json are read without a has
				// check, so a feature lacking either throws and no fetch starts.
				featureId = featureJson.getString("feature_id");

				JSONObject elements_json = featureJson.getJSONObject("elements_json");
				if (elements_json.has("call_widget")) {

					JSONObject call_widget = elements_json.getJSONObject("call_widget");
					widgetName = call_widget.getString("widget_name");
					JSONObject call_elements_json = call_widget.getJSONObject("elements_json");

					if (call_elements_json.has("locations")) {
						JSONArray locationsJson = call_elements_json.getJSONArray("locations");

						locations = analytics.parseContacts(locationsJson);
					}

				}

				// Only a trigger_id lets the fetch start, since it is sent as the feed id; without
				// one the activity closes at once without setting a result.
				if (featureJson.has("trigger_id")) {
					triggerId = featureJson.getString("trigger_id");
					new FeedFetchTask().execute(new String[0]);
				} else {
					finish();
					return;
				}

			} catch (Exception e) {
				// The report uses whatever appId, apiKey and layoutId were read before the
				// failure; any not yet read are still null.
				new ErrorReportTask(SingleUpdateActivity.this, e, appId, apiKey, layoutId).execute(new String[0]);
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, new Intent().putExtra("error", "0"));
		finish();
	}

	private void initViews() {

		// The click listeners below read this same object, which handleResponse fills in place
		// once the fetch returns.
		feedItem = new FeedItem();
		locations = new ArrayList<ContactGroup>();
		progressBar = (ProgressBar) findViewById(FeedsResources.Id.single_update_progressBar);
		scrollView = (RelativeLayout) findViewById(FeedsResources.Id.single_update_scrollview);
		nameView = (TextView) findViewById(FeedsResources.Id.feeds_1_list_item_client_details_name_TextView);
		messageView = (TextView) findViewById(FeedsResources.Id.feeds_1_list_item_UpdateMessage_TextView);
		avatarView = (ImageView) findViewById(FeedsResources.Id.feeds_1_list_item_client_details_ImageView);
		callLayout = (RelativeLayout) findViewById(FeedsResources.Id.feeds_1_list_item_buttons_calls_RelativeLayout);
		shareLayout = (RelativeLayout) findViewById(FeedsResources.Id.feeds_1_list_item_buttons_share_RelativeLayout);
		timeView = (TextView) findViewById(FeedsResources.Id.feeds_1_list_item_client_details_time_TextView);
		imageView = (ImageView) findViewById(FeedsResources.Id.feeds_1_list_item_uploaded_ImageView);

		shareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// With message M, address A and phone P this gives "M\nA\n\nP"; the website is
				// appended after another blank line only when it is non-empty.
				String shareMessage = feedItem.getMessage() + "\n" + AppInfo.instance.getAddress() + "\n\n" + AppInfo.instance.getPhone();

				if (!TextUtils.isEmpty(AppInfo.instance.getWebsite())) {
					shareMessage = shareMessage + "\n\n" + AppInfo.instance.getWebsite();
				}
				/* Share the message as plain text */
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				startActivity(Intent.createChooser(sendIntent, "Share via..."));
			}
		});

		callLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tap is tracked with value 0; makeCall tracks the same event with value 1
				// when a call actually starts.
				analytics.trackEvent(AppInfo.instance.getAnalyticsId(), getResources().getString(FeedsResources.StringRes.analyticstxt_call_click),
						featureName, 0);
				showCallDialog();
			}
		});

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				try {
					String shareMessage = "Name: " + feedItem.getName() + "\nMessage: " + feedItem.getMessage() + "\n" + AppInfo.instance.getAddress()
							+ "\n\n" + AppInfo.instance.getPhone();

					if (!TextUtils.isEmpty(AppInfo.instance.getWebsite())) {
						shareMessage = shareMessage + "\n\n" + AppInfo.instance.getWebsite();
					}

					// getImages holds JSON array text; if it is not a valid array the constructor
					// throws and the catch reports it, and an empty array opens nothing.
					JSONArray images = new JSONArray(feedItem.getImages());
					if (images.length() > 0) {
						String captionText = "\n" + feedItem.getMessage();
						Intent intentActivity = new Intent(SingleUpdateActivity.this, ImageGalleryActivity.class);
						intentActivity.putExtra("shareMessage", shareMessage);
						intentActivity.putExtra("captionText", captionText);
						intentActivity.putExtra("position", 0);
						ArrayList<String> list = new ArrayList<String>();
						// Only the first image's url is passed, at position 0, matching the single
						// image shown in imageView.
						list.add(images.getJSONObject(0).getString("url"));
						intentActivity.putStringArrayListExtra("imageUrls", list);
						startActivity(intentActivity);
					}

				} catch (Exception e) {
					new ErrorReportTask(SingleUpdateActivity.this, e, appId, apiKey, layoutId).execute(new String[0]);
					e.printStackTrace();
				}
			}
		});

	}

	public void showCallDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(FeedsResources.Layout.feeds_1_contact_list);
		TextView displayName = (TextView) dialog.findViewById(FeedsResources.Id.feeds_1_contact_list_client_call_TextView);
		displayName.setText(widgetName);
		final ExpandableListView expListView = (ExpandableListView) dialog.findViewById(FeedsResources.Id.feeds_1_contact_list_expandableListView);
		expListView.setAdapter(new ContactListAdapter(this, locations));
		// The first group is expanded only when at least one group exists.
		if (locations.size() > 0) {
			expListView.expandGroup(0);
		}

		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				// The adapter was built from this same locations list, so groupPosition and
				// childPosition index it and its phone list in the order shown.
				ContactGroup selectedItem = locations.get(groupPosition);

				selectedPhone = selectedItem.getPhones().get(childPosition);
				

				// Without the permission, the call is deferred: the answer arrives in
				// onRequestPermissionsResult, whose case 1 must match the request code given here.
				if (ContextCompat.checkSelfPermission(SingleUpdateActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(SingleUpdateActivity.this, new String[] { Manifest.permission.CALL_PHONE }, 1);
				} else {
					makeCall();
				}

				// The dialog closes in both branches, before any permission answer arrives;
				// returning false reports the click as not consumed.
				dialog.dismiss();
				return false;
			}
		});

		dialog.show();
	}

	private void makeCall() {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		analytics.trackEvent(AppInfo.instance.getAnalyticsId(), getResources().getString(FeedsResources.StringRes.analyticstxt_call_click), featureName, 1);
		// A selected phone of 12345 becomes the URI tel:12345; ACTION_CALL dials directly and
		// needs the CALL_PHONE permission checked earlier.
		callIntent.setData(Uri.parse("tel:" + selectedPhone));
		SingleUpdateActivity.this.startActivity(callIntent);
		// Besides the trackEvent above, the call is also recorded through AnalyticsTask with the
		// success text.
		new AnalyticsTask(SingleUpdateActivity.this, appFeatureId, getResources().getString(FeedsResources.StringRes.analyticstxt_call_click), getResources()
				.getString(FeedsResources.StringRes.analyticstxt_success), apiKey, appId).execute(new String[0]);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 1: {

			// grantResults can be empty when the request is interrupted; only an explicit grant
			// places the call, and a denial does nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					makeCall();
			} 
			break;
		}

		}
	}

	/**
	 * Used as a raw AsyncTask: onCreate passes an empty String[] to execute, and Java hands that
	 * array over as the varargs array itself, so the cast in doInBackground holds.
	 */
	private class FeedFetchTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {
			return loadFeed((String[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread with the String returned by loadFeed, so handleResponse may
			// touch views.
			handleResponse((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected String loadFeed(String... args) {

			// The "feed" path is appended directly to the stored base_url, so a base ending in
			// "/api/" yields "/api/feed"; with no base_url stored the URL is just "feed".
			String requestURL = preferences.getString("base_url", "") + "feed";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("feed_id", triggerId));
			nameValuePairs.add(new BasicNameValuePair("app_feature_id", appFeatureId));

			// Runs on the background thread; an empty or missing response is handled by the else
			// branch of handleResponse.
			String response = apiClient.postRequest(requestURL, nameValuePairs, apiKey, appId);
			Log.i(logTag, "Response of GetSingleFeedsAsyncTask" + response);

			return response;

		}

		protected void handleResponse(String response) {
			super.onPostExecute(response);
			if (!(TextUtils.isEmpty(response))) {
				try {

					DateFormatter dateFormatter = DateFormatter.getInstance();
					JSONObject json = new JSONObject(response);
					// Only error "0" counts as success; any other value leaves the views unfilled,
					// though the content area is still revealed below.
					if (json.getString("error").equals("0")) {
						JSONArray feeds = json.getJSONArray("feeds");
						// Every item writes into the same feedItem and the same views, so when
						// several feeds arrive the last one is what shows.
						for (int feedi = 0; feedi < feeds.length(); feedi++) {
							JSONObject eachFeedItem = feeds.getJSONObject(feedi);
							feedItem.setDisplayDate(eachFeedItem.getString("display_date"));
							feedItem.setFeedId(eachFeedItem.getString("feed_id"));
							feedItem.setImages(eachFeedItem.getString("images"));
							feedItem.setMessage(eachFeedItem.getString("message"));

							if ((eachFeedItem.has("location_id"))) {
								String locationId = eachFeedItem.getString("location_id");
								// An empty location_id or "0" means the update has no location,
								// and nothing is set.
								if ((!TextUtils.isEmpty(locationId)) && (!locationId.equalsIgnoreCase("0"))) {
									feedItem.setLocation(locationId);
									feedItem.setLocation(eachFeedItem.getString("location_name"));
								}
							}

							// With formatted date D and location L the text becomes "D | L"; with
							// no date it becomes " | L".
							if (!TextUtils.isEmpty(feedItem.getDisplayDate())) {
								String datestr = dateFormatter.formatDate(feedItem.getDisplayDate());
								timeView.setText(datestr);
							}
							if (!TextUtils.isEmpty(feedItem.getLocation())) {
								timeView.setText(timeView.getText().toString() + " | " + feedItem.getLocation());
							}

							// Hidden only when neither a date nor a location produced any text.
							if (TextUtils.isEmpty(timeView.getText().toString())) {
								timeView.setVisibility(View.GONE);
							}
							nameView.setText(AppInfo.instance.getName());
							messageView.setText(feedItem.getMessage());
							// The avatar is loaded only when a URL exists; otherwise the view
							// keeps its layout image.
							if (!TextUtils.isEmpty(AppInfo.instance.getImageUrl())) {
								Picasso.with(SingleUpdateActivity.this).load(AppInfo.instance.getImageUrl()).into(avatarView);
							}

							// The images text is parsed again here and only the first url is
							// shown; empty text or an empty array hides the view, while a parse
							// failure is reported and leaves its visibility unchanged.
							if (!TextUtils.isEmpty(feedItem.getImages())) {
								try {
									JSONArray images = new JSONArray(feedItem.getImages());
									if (images.length() > 0) {
										imageView.setVisibility(View.VISIBLE);
										Picasso.with(SingleUpdateActivity.this).load(images.getJSONObject(0).getString("url")).into(imageView);
									} else {
										imageView.setVisibility(View.GONE);
									}
								} catch (Exception e) {
									new ErrorReportTask(SingleUpdateActivity.this, e, appId, apiKey, layoutId).execute(new String[0]);
									e.printStackTrace();
								}
							} else {
								imageView.setVisibility(View.GONE);
							}

						}

					}

				} catch (Exception e) {
					new ErrorReportTask(SingleUpdateActivity.this, e, appId, apiKey, layoutId).execute(new String[0]);
					e.printStackTrace();
				}
				// The content is shown and the spinner hidden for a non-empty response, even if
				// parsing failed above.
				scrollView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			} else {
				// No answer (e.g. no connection) or an empty one: the spinner ends and the user is
				// told.
				progressBar.setVisibility(View.GONE);
				showMessage(getString(FeedsResources.StringRes.api_failure));
			}

		}

	}

}
