/*
 * Shows a swipeable full-screen pager of gallery images handed over in the launching Intent, with
 * the current image's caption below and a call button built from the feature's call_widget JSON.
 * onCreate reads the extras (start position, feature JSON, app details, serialized image list),
 * copies the image URLs into imageUrls and sets up the pager; a page-change listener keeps the
 * caption in step with the page. Tapping the call button opens a contact dialog, where picking a
 * number either confirms and places a call or opens an SMS composer. The CALL_PHONE permission
 * request goes out from confirmCall with request code 1 and continues in
 * onRequestPermissionsResult. phoneNumber is the state carried from the dialog click to placeCall.
 */
package privaza.android.gallery;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.transition.Transition;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.feeds.adapter.ContactListAdapter;
import privaza.android.baselib.helpers.BaseHelper;
import privaza.android.baselib.model.ContactGroup;
import privaza.android.baselib.utils.AnalyticsTask;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.gallery.model.GalleryImage;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

/**
 * Implements the permission result callback so the CALL_PHONE request made in confirmCall comes
 * back to onRequestPermissionsResult.
 */
public class FullImagesShowActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
	private RelativeLayout callLayout;
	private TextView captionTextView,callTextView;
	/**
	 * Index of the tapped thumbnail from the "position" extra (default 0); used as the pager's
	 * first page and for the first caption.
	 */
	private int position;
	/**
	 * Filled from images in the same order, so pager page i and images.get(i) describe the same
	 * picture.
	 */
	private List<String> imageUrls;
	private GalleryViewPager pager;
	private AnalyticsTracker analyticsTracker;
	private BaseHelper baseHelper;
	private ArrayList<GalleryImage> images;
	/**
	 * phoneNumber is written by the contact dialog's child click and read by placeCall, which may
	 * run only after the permission round trip.
	 */
	private String featureName,phoneNumber,appId,apiKey,layoutId,featureId;
	protected SharedPreferences preferences;
	private SharedPreferences configPreferences;
	protected SharedPreferences.Editor preferencesEditor;
	/**
	 * Stays empty when the feature JSON has no app_feature_id; it is still passed to every
	 * AnalyticsTask.
	 */
	private String  appFeatureId = "";
	/**
	 * Left null when the feature JSON has no call_widget key, in which case the call label keeps
	 * its layout text.
	 */
	private JSONObject callWidget; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_pager_images);
		// One try wraps all setup, so a missing extra or key (feature_id and feature_name use
		// getString, which throws when absent) stops the rest of onCreate and is reported, leaving
		// later listeners unset.
		try {

			Intent getDetail = getIntent();
			position = getDetail.getIntExtra("position", 0);
			callLayout = (RelativeLayout)findViewById(R.id.show_pager_call_relative);
			callTextView = (TextView)findViewById(R.id.show_pager_call_textView);
			captionTextView = (TextView)findViewById(R.id.show_pager_caption_textView);
			// Lets a long caption scroll inside its text view; onPageSelected resets that scroll
			// on each page change.
			captionTextView.setMovementMethod(new ScrollingMovementMethod());
			String feature = getDetail.getStringExtra("mainJsonObject");
			JSONObject mainJsonObject = new JSONObject(feature);
			if(mainJsonObject.has("app_feature_id")){
				appFeatureId = mainJsonObject.getString("app_feature_id");
			}
			if(mainJsonObject.has("call_widget")){
				callWidget = mainJsonObject.getJSONObject("call_widget");
			}
			// The app details JSON supplies app_id and api_key for error reports and analytics;
			// both are optional and stay null if missing.
			String appDetail = getDetail.getStringExtra("app_details");
			JSONObject app_details = new JSONObject(appDetail);
			if(app_details.has("app_id")){
				appId = app_details.getString("app_id");
			}
			if(app_details.has("api_key")){
				apiKey = app_details.getString("api_key");
			}
			if(mainJsonObject.has("layout_id")){
				layoutId = mainJsonObject.getString("layout_id");
			}
			featureId = mainJsonObject.getString("feature_id");
			featureName = mainJsonObject.getString("feature_name");
			// GalleryFragment puts its ArrayList<GalleryImage> under this key as a Serializable
			// extra, so the cast matches what the sender stores.
			images = (ArrayList<GalleryImage>) getDetail.getSerializableExtra("imageUrls");
			preferences = getSharedPreferences(getPackageName(),0);
			configPreferences = getSharedPreferences("configuration", 0);
			preferencesEditor = preferences.edit();
			analyticsTracker = AnalyticsTracker.getInstance(FullImagesShowActivity.this);
			baseHelper = BaseHelper.getInstance(FullImagesShowActivity.this);
			pager = (GalleryViewPager) findViewById(R.id.pager1);
			imageUrls = new ArrayList<String>();
			// Copies only the URLs because UrlPagerAdapter takes a list of strings; captions stay
			// in images.
			for (int i = 0; i < images.size(); i++) {
				String url = images.get(i).getImageUrl();
				imageUrls.add(url);
			}
			setupPager();
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {

				}

				// Resets the caption's scroll before swapping its text so a new caption does not
				// open at the old offset; here the caption is set raw, while showImages passes the
				// first one through formatText.
				@Override
				public void onPageSelected(int position) {
					captionTextView.scrollTo(0, 0);
					captionTextView.setText(images.get(position).getCaption());
				}
			});
			// Uses widget_name as the call button label when present; the same label later becomes
			// the contact dialog header.
			if(callWidget!=null && callWidget.has("widget_name")){
				try {
					callTextView.setText(callWidget.getString("widget_name"));
				} catch (Exception e) {
					ErrorReportTask errorReporterrm = new ErrorReportTask(FullImagesShowActivity.this, e, appId,
							apiKey, layoutId);
					errorReporterrm.execute();
					e.printStackTrace();
				}
			}
			callLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						analyticsTracker.trackEvent(AppInfo.current.getAnalyticsCategory(), getResources().getString(R.string.analyticstxt_call_click),
								featureName, 0);
						// Only elements_json.locations is used: it is parsed into contact groups
						// and shown in call mode; without locations the click only logs the
						// analytics event.
						JSONObject contactJO = callWidget.getJSONObject("elements_json");
						if(contactJO.has("locations")){
							JSONArray locationsArray = contactJO.getJSONArray("locations");
							ArrayList<ContactGroup> locationList = analyticsTracker.parseContacts(locationsArray);
							showContactDialog(locationList, true, callTextView.getText().toString());
						}
					} catch (Exception e) {
						ErrorReportTask errorReporterrm = new ErrorReportTask(FullImagesShowActivity.this, e, appId,
								apiKey, layoutId);
						errorReporterrm.execute();
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			ErrorReportTask errorReporterrm = new ErrorReportTask(FullImagesShowActivity.this, e, appId,
					apiKey, layoutId);
			errorReporterrm.execute();
			e.printStackTrace();
		}
		
	}

	private void setupPager() {
		// On API 21+ with a shared-element enter transition, a listener is registered that runs
		// showImages again when the transition ends; in every case showImages also runs
		// immediately.
		if (Build.VERSION.SDK_INT >= 21 && listenForSharedTransition()) {
			showImages();
		} else {
			showImages();
		}
	}
	private void showImages() {
		// With an empty or null URL list no adapter is set and the caption text view is left as
		// laid out.
		if (imageUrls != null && imageUrls.size() > 0) {
			UrlPagerAdapter adapter = new UrlPagerAdapter(FullImagesShowActivity.this, imageUrls);
			pager.setAdapter(adapter);
			// Keeps three pages on each side of the current one loaded so swipes do not wait on
			// image loads.
			pager.setOffscreenPageLimit(3);
			pager.setCurrentItem(position);
			// Only a non-empty caption replaces the text, so an image without one leaves the
			// layout's default text showing.
			if(!TextUtils.isEmpty(images.get(position).getCaption())){
				captionTextView.setText(analyticsTracker.formatText(images.get(position).getCaption()));
			}
		}
	}
	@SuppressLint("NewApi")
	private boolean listenForSharedTransition() {
		// Returns true only when the window has a shared-element enter transition to listen to;
		// the listener removes itself on end or cancel so it acts once.
		boolean retVal = false;
		Transition enterTransition = getWindow().getSharedElementEnterTransition();
		if (enterTransition != null) {
			enterTransition.addListener(new Transition.TransitionListener() {
				@SuppressLint("NewApi")
				@Override
				public void onTransitionStart(Transition transition) {
					Log.i("", "transition start");
				}

				@Override
				public void onTransitionResume(Transition transition) {
					Log.i("", "transition Resume");
				}

				@SuppressLint("NewApi")
				@Override
				public void onTransitionPause(Transition transition) {
					Log.i("", "transition Pause");
				}

				@SuppressLint("NewApi")
				@Override
				public void onTransitionEnd(Transition transition) {
					showImages();
					Log.i("", "transition End");
					transition.removeListener(this);
				}

				@SuppressLint("NewApi")
				@Override
				public void onTransitionCancel(Transition transition) {
					Log.i("", "transition Cancel");
					transition.removeListener(this);
				}
			});
			retVal = true;
		}
		return retVal;
	}

	/**
	 * isFromCall picks the action for a tapped number: true asks to place a call, false opens an
	 * SMS composer and hides the call icon; buissnessname becomes the dialog header.
	 */
	public void showContactDialog(final ArrayList<ContactGroup> contacts, final boolean isFromCall, String buissnessname) {
		Dialog contactDialog;
		contactDialog = new Dialog(FullImagesShowActivity.this);
		contactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		contactDialog.setContentView(R.layout.feeds_1_contact_list);
		TextView clientCallTextView = (TextView) contactDialog.findViewById(R.id.feeds_1_contact_list_client_call_TextView);
		ImageView callImageView = (ImageView)contactDialog.findViewById(R.id.feeds_1_contact_list_client_call_ImageView);
		if(!isFromCall){
			callImageView.setVisibility(View.GONE);
		}
		clientCallTextView.setText(buissnessname);
		ExpandableListView contactList = (ExpandableListView) contactDialog.findViewById(R.id.feeds_1_contact_list_expandableListView);
		contactList.setAdapter(new ContactListAdapter(FullImagesShowActivity.this, contacts));
		contactList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The group index selects the location and the child index the number within it;
				// storing it in the field lets placeCall read it after the confirm dialog or
				// permission request.
				phoneNumber = contacts.get(groupPosition).getPhoneNumbers().get(childPosition);
				if(isFromCall){
					confirmCall();
				}
				else{
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					// The number is encoded into an smsto URI and the body is preset empty; an SMS
					// analytics event is sent right after starting the composer.
					intent.setData(Uri.parse("smsto:" + Uri.encode(phoneNumber)));
					intent.putExtra("sms_body", "");
					startActivity(intent);
					new AnalyticsTask(FullImagesShowActivity.this, appFeatureId, getResources().getString(R.string.analyticstxt_sms_click),
							getResources().getString(R.string.analyticstxt_success), apiKey, appId).execute();
				}
				// Returning false leaves the child click unconsumed by this listener.
				return false;
			}
		});
		contactDialog.show();
	}
	
	private void confirmCall() {
		AlertDialog.Builder confirmAlert = new AlertDialog.Builder(FullImagesShowActivity.this);
		confirmAlert.setTitle(AppInfo.current.getTitle());
		// Not cancelable, so the user must answer Yes or No.
		confirmAlert.setCancelable(false);
		confirmAlert.setMessage(getResources().getString(R.string.call_conformation));
		confirmAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Places the call directly when CALL_PHONE is already granted; otherwise
						// asks for it and the call happens only if onRequestPermissionsResult sees
						// a grant.
						if (ContextCompat.checkSelfPermission(FullImagesShowActivity.this, 
								Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

							// Request code 1 must match the case in onRequestPermissionsResult.
							ActivityCompat.requestPermissions(FullImagesShowActivity.this,
									new String[] { Manifest.permission.CALL_PHONE }, 1);
						} else {
							placeCall();
						}
						// Dismissed on both paths, before the permission prompt returns.
						dialog.dismiss();
					}
				});
		confirmAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		confirmAlert.create().show();
	}	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {

		switch (requestCode) {
		case 1: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				placeCall();
			}
		}
		}
	}
	
	/**
	 * Logs the click event with value 1 (the button click logged 0), dials phoneNumber through
	 * ACTION_CALL, then sends a success AnalyticsTask.
	 */
	private void placeCall() {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		analyticsTracker.trackEvent(AppInfo.current.getAnalyticsCategory(), getResources().getString(R.string.analyticstxt_call_click),
				featureName, 1);
		callIntent.setData(Uri.parse("tel:" + phoneNumber));
		startActivity(callIntent);
		new AnalyticsTask(FullImagesShowActivity.this, appFeatureId, getResources().getString(R.string.analyticstxt_call_click),
				getResources().getString(R.string.analyticstxt_success), apiKey, appId).execute();
	}
}
