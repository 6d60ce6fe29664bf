/*
 * Shows one app feature's feed as a scrolling list under a profile header that carries the app
 * image and name, navigation widgets, and call and address widgets. onCreateView reads the app and
 * feature JSON from the fragment arguments and builds the header; onResume first shows any
 * response cached in prefs under appFeatureId, then starts FeedsFetchTask for a full reload.
 * Pull-to-refresh and load-more set the isPullRefresh and isLoadingMore flags, which fetchFeeds
 * reads to choose its cursor parameter and handleResponse reads to decide whether parsed items are
 * prepended, appended or replace the list. The feeds list and adapter are shared by these paths,
 * and phoneNumber carries the number picked in a contact dialog over to makeCall, possibly across
 * a permission request.
 */
package privaza.android.feeds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.BaseActivity;
import privaza.android.baselib.utils.AnalyticsTask;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.ContactGroup;
import privaza.android.baselib.customView.LoadMoreListView;
import privaza.android.feeds.adapter.ContactListAdapter;
import privaza.android.feeds.adapter.FeedAdapter;
import privaza.android.feeds.adapter.MapListAdapter;
import privaza.android.feeds.model.FeedItem;

/**
 * Registered as the click listener for the call, address and new-update views; onClick tells them
 * apart by identity.
 */
public class FeedsFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;

    private ImageView clientImage;
    private LoadMoreListView feedList;

    /**
     * Fetch mode flags: each trigger sets one and clears the other, and handleResponse clears both
     * when a request ends. Neither set means a full reload, which replaces the cached response.
     */
    private boolean isPullRefresh = false;
    private boolean isLoadingMore = false;
    private FeedAdapter adapter;

    private SwipeRefreshLayout swipeRefresh;
    private BaseActivity listener;
    private ProgressBar progressBar,clientProgressBar;
    private TextView emptyText,newUpdateText;
    /**
     * appFeatureId is both the prefs key of the cached feed response and the app_feature_id sent
     * with every fetch.
     */
    private String appFeatureId="",appName="";
    private ArrayList<FeedItem> feeds;
    private List<String> categoryNames;
    /**
     * Locations of the call widget, given to FeedAdapter; stays null when the feature has no call
     * widget with locations.
     */
    private JSONArray locations;
    /**
     * phoneNumber holds the number last picked in a contact dialog; makeCall reads it, possibly
     * only after the CALL_PHONE result arrives.
     */
    private String phoneNumber,appId,apiKey,layoutId;
    private JSONObject elementsJson;
    private TextView addressText,callWidgetText;
    private RelativeLayout addressLayout,callLayout;
    private String featureId,appDetails,featureName;
    private LinearLayout widgetLayout;
    /**
     * Set from a trigger_id in onCreateView; besides the fetch, it also keeps onResume from
     * showing the refresh spinner.
     */
    private boolean triggered=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.feeds_1_layout, container,
                false);
        // Any exception in this block skips the rest of the parsing and is reported with whatever
        // appId, apiKey and layoutId were read so far; the view is returned either way, possibly
        // with parts of the header unfilled.
        try {
            categoryNames= Arrays.asList(getResources().getStringArray(R.array.cat_names));
            Bundle bundle = getArguments();
            String featureDetails=bundle.getString("feature_details");
            appDetails=bundle.getString("app_details");
            JSONObject appObj=new JSONObject(appDetails);

            if(appObj.has("app_id"))
                appId=appObj.getString("app_id");

            if(appObj.has("api_key"))
                apiKey=appObj.getString("api_key");

            if(appObj.has("app_name"))
                appName=appObj.getString("app_name");

            // Must run before the widget parsing below, which writes into header views that
            // initViews looks up; it also resets feeds and adapter for this new view.
            initViews();

            JSONObject featureObject = new JSONObject(featureDetails);
            if(featureObject.has("app_feature_id"))
            {
                appFeatureId=featureObject.getString("app_feature_id");
            }

            // A trigger id opens the single-update screen with request code 11 and sets triggered,
            // which stops the server fetch in onResume(); parsing still continues so the header is
            // filled.
            if(featureObject.has("trigger_id"))
            {
                //dont fetch data instead start the feed item activity
                triggered=true;
                Intent intent1=new Intent(activity,SingleUpdateActivity.class);
                intent1.putExtra("app_details",appDetails);
                intent1.putExtra("feature_details",featureDetails);
                startActivityForResult(intent1,11);
            }

            if(featureObject.has("layout_id"))
                layoutId=featureObject.getString("layout_id");

            // feature_id, elements_json and feature_name are read with getString and
            // getJSONObject, so a feature lacking any of them ends parsing here, unlike the
            // optional keys checked with has.
            featureId=featureObject.getString("feature_id");
            elementsJson=featureObject.getJSONObject("elements_json");

            featureName=featureObject.getString("feature_name");

            //parse widgets
            if(elementsJson.has("nav"))
                buildWidgets(elementsJson.getJSONArray("nav"));

            //parse for call widgets here
            if(elementsJson.has("call_widget"))
            {
                // The call widget's locations are stored both in the locations field, for
                // FeedAdapter, and as the layout's tag, which onClick turns into contacts for the
                // dialog.
                JSONObject callWidgetObj=elementsJson.getJSONObject("call_widget");
                callWidgetText.setText(callWidgetObj.getString("widget_name"));
                callLayout.setVisibility(View.VISIBLE);

                if(callWidgetObj.getJSONObject("elements_json").has("locations"))
                {
                    locations=callWidgetObj.getJSONObject("elements_json").getJSONArray("locations");
                    callLayout.setTag(locations);
                }
            }

            //parse for address widgets here
            if(elementsJson.has("address_widget"))
            {
                JSONObject addrsWidgetObj=elementsJson.getJSONObject("address_widget");
                addressText.setText(addrsWidgetObj.getString("widget_name"));

                // Only the tag carries the address locations; onClick reads them back when the
                // layout is tapped.
                if(addrsWidgetObj.getJSONObject("elements_json").has("locations"))
                    addressLayout.setTag(addrsWidgetObj.getJSONObject("elements_json").getJSONArray("locations"));

                addressLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            ErrorReportTask errorTask =new ErrorReportTask(activity,e,appId,apiKey,layoutId);
            errorTask.execute();
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Looks up the list views and inflates the profile header separately; the header's own views
     * are found in profileHeader, not rootView, and the header becomes list position 0 once added.
     */
    private void initViews() {
        listener=(BaseActivity)activity;
        feedList = (LoadMoreListView) rootView.findViewById(R.id.feeds_1_listview);

        progressBar=(ProgressBar)rootView.findViewById(R.id.feeds_1_progressBar);

        swipeRefresh=(SwipeRefreshLayout)rootView.findViewById(R.id.feeds_1_swipe_refresh_layout);

        LayoutInflater inflater=LayoutInflater.from(activity);
        View profileHeader=inflater.inflate(R.layout.feeds_1_profile_header,null);

        emptyText = (TextView)profileHeader.findViewById(R.id.ui_empty_textView);

        feeds = new ArrayList<>();
        adapter = null; // a view built again has a new list, which gets its own adapter

        widgetLayout=(LinearLayout)profileHeader.findViewById(R.id.feeds_1_profile_widget_linearLayout);

        callLayout=(RelativeLayout)profileHeader.findViewById(R.id.feeds_1_profile_client_call_relativeLayout);

        callWidgetText=(TextView)profileHeader.findViewById(R.id.feeds_1_profile_client_calls_TextView);

        newUpdateText=(TextView)rootView.findViewById(R.id.feeds_1_new_update_textView);

        addressLayout=(RelativeLayout)profileHeader.findViewById(R.id.feeds_1_profile_client_address_relativeLayout);

        addressText=(TextView)profileHeader.findViewById(R.id.feeds_1_profile_client_address_TextView);

        clientImage = (ImageView)profileHeader.findViewById(R.id.feeds_1_profile_client_imageView);

        try {
            // bringToFront keeps the spinner drawn above its sibling views in the header while the
            // client image loads.
            clientProgressBar = (ProgressBar)profileHeader.findViewById(R.id.feeds_1_profile_client_progressBar);
            clientProgressBar.bringToFront();
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView clientNameText = (TextView)profileHeader.findViewById(R.id.feeds_1_profile_client_name_textView);

        // The header goes in before any adapter is set, which older Android versions require for
        // ListView headers.
        feedList.addHeaderView(profileHeader);

        clientNameText.setText(AppInfo.data.getAppName());

        feedList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // While a pull-refresh is running, the footer is closed at once so a load-more
                // does not start on top of it.
                if (isPullRefresh) {
                    feedList.onLoadMoreComplete();
                } else if (network.isConnected()) {
                    // This flag setup makes fetchFeeds send the feed_id of the last listed item as
                    // the scroll cursor, and makes handleResponse append the results.
                    isPullRefresh = false;
                    isLoadingMore = true;
                    new FeedsFetchTask().execute();
                } else {
                    showMessage("Please Check Your Internet.");
                    feedList.onLoadMoreComplete();
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (network.isConnected()) {
                    // This flag setup makes fetchFeeds send the first listed item's feed_id as the
                    // pull cursor, and makes handleResponse put the results in front.
                    isPullRefresh = true;
                    isLoadingMore = false;
                    new FeedsFetchTask().execute();
                } else {
                    showMessage("Please Check Your Internet.");
                    // The spinner is stopped here since no task will run to clear it.
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        newUpdateText.setOnClickListener(this);

        callLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // imageTarget is a field so the target stays strongly referenced; Picasso holds
            // targets only by weak reference and could otherwise drop the load.
            Picasso.with(activity).load(AppInfo.data.getImageUrl()).into(imageTarget);
        } catch (Exception e) {
            ErrorReportTask errorTask =new ErrorReportTask(activity,e,appId,apiKey,layoutId);
            errorTask.execute();
            e.printStackTrace();
        }

        try {

            // The cache is the raw response string that handleResponse stores on a full reload;
            // parsing it yields a new list object that replaces the feeds field.
            if(!TextUtils.isEmpty(prefs.getString(appFeatureId,"")))
                feeds=parseFeeds(new JSONObject(prefs.getString(appFeatureId,"")));

            if(feeds.size() > 0) {
                if(!triggered && network.isConnected())
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                    }
                });

                // The adapter is created on the first display with data; later the list is handed
                // over with setItems, since the feeds field now points to a different list object.
                if(adapter == null) {
                    adapter = new FeedAdapter(activity, this, feeds,locations,appDetails,featureName,appFeatureId);
                    feedList.setAdapter(adapter);
                }
                else {
                    adapter.setItems(feeds);
                }

                feedList.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            updateEmptyView();

            if(!triggered && network.isConnected()) {
                new FeedsFetchTask().execute(); //pull latest update from server
            }

        } catch (Exception e) {

        }
    }

    /**
     * Fills the header's widget row with one item per nav entry. weightSum equals the entry count
     * and each item gets width 0 with weight 1, so items share the row equally: with 4 entries
     * each takes a quarter.
     */
    private void buildWidgets(JSONArray widgets) {

        LayoutInflater inflater=LayoutInflater.from(activity);

        try {
            // Cleared first so that building again does not add items beside the old ones.
            widgetLayout.removeAllViews();
            widgetLayout.setWeightSum(widgets.length());
            TextView mTextView;
            ImageView mImgageView;
            TextView divider;
            RelativeLayout mRelativeLayout;
            LinearLayout.LayoutParams mLayoutParams;

            for (int count = 0; count < widgets.length(); count++) {
                JSONObject nav = widgets.getJSONObject(count);
                View mView=inflater.inflate(R.layout.feeds_1_widget_item,null);
                mTextView=(TextView)mView.findViewById(R.id.feeds_1_widget_item_textView);
                divider = (TextView)mView.findViewById(R.id.feeds_1_widget_item_divider_textView);
                mImgageView=(ImageView)mView.findViewById(R.id.feeds_1_widget_item_imageView);
                mRelativeLayout=(RelativeLayout)mView.findViewById(R.id.feeds_1_widget_item_linearLayout);
                mLayoutParams=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                mLayoutParams.weight=1;
                mRelativeLayout.setLayoutParams(mLayoutParams);

                // Entries with widget_id are actions handled by onWidgetClick; the rest name
                // another feature and are labeled by feature_name.
                if(nav.has("widget_id")) {
                    mTextView.setText(nav.getString("widget_name"));
                    Picasso.with(activity).load(nav.getString("icon_path"))
                            .into(mImgageView);
                }
                else {
                    mTextView.setText(nav.getString("feature_name"));
                    Picasso.with(activity).load(nav.getString("icon_path"))
                            .into(mImgageView);
                }

                // The nav object rides in the tag so the click handler knows which entry was
                // tapped.
                mRelativeLayout.setTag(nav);
                mRelativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JSONObject nav=(JSONObject)view.getTag();

                        if(nav.has("widget_id"))
                            onWidgetClick(nav);
                        else
                        {

                            try {
                                // The feature's JSON comes from helper by app_feature_id; an empty
                                // result makes the tap do nothing, and a parsed one goes to the
                                // hosting activity through onFeedSelected.
                                String responseStr=helper.getFeatureJson(nav.getString("app_feature_id"));

                                if(!TextUtils.isEmpty(responseStr))
                                {
                                    JSONObject featureObj=new JSONObject(responseStr);
                                    listener.onFeedSelected(featureObj);
                                }

                            } catch (Exception e) {
                                ErrorReportTask errorTask =new ErrorReportTask(activity,e,appId,apiKey,layoutId);
                                errorTask.execute();
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // Only the last item hides its divider, so dividers appear only between items.
                if(count == widgets.length()-1)
                    divider.setVisibility(View.GONE);

                widgetLayout.addView(mRelativeLayout);
            }
        } catch (Exception e) {
            ErrorReportTask errorTask =new ErrorReportTask(activity,e,appId,apiKey,layoutId);
            errorTask.execute();
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {
            case 11:
                if(activity.RESULT_OK==resultCode)
                {
                    if(data.hasExtra("error") && data.getStringExtra("error").equals("0"))
                        listener.onActivityResultReceived();
                }
                break;
        }
    }

    /**
     * Dispatches an action widget on its widget_id; any other id, or a missing one that leaves
     * widgetId empty after the error report, matches no case and does nothing.
     */
    public void onWidgetClick(JSONObject jsonObject)
    {
        String widgetId="";

        try {
            widgetId=jsonObject.getString("widget_id");
        } catch (Exception e) {
            ErrorReportTask errorTask =new ErrorReportTask(activity,e,appId,apiKey,layoutId);
            errorTask.execute();
            e.printStackTrace();
        }

        JSONObject elementJson;

        switch (widgetId)
        {
            case "1": //share content
             shareContent(jsonObject);
             break;

            case "2": //open website
                openWebsite(jsonObject);
                break;

            case "3": //sms
                try {
                 // The SMS list opens only when elements_json has locations; the event is tracked
                 // with value 0 here and again with value 1 when a number is picked in the dialog.
                 elementJson=jsonObject.getJSONObject("elements_json");
                    if(elementJson.has("locations")) {
                        helper.trackEvent(AppInfo.data.getAnalyticsCategory(),getResources().getString(R.string.analyticstxt_sms_click),featureName,0);
                        // isCall false hides the call icon and makes a picked number open an SMS
                        // screen instead of the call confirmation.
                        showContactDialog(helper.parseContacts(elementJson.getJSONArray("locations")),false,jsonObject.getString("widget_name"));
                    }

                } catch (Exception e) {
                    ErrorReportTask errorTask =new ErrorReportTask(activity,e,appId,apiKey,layoutId);
                    errorTask.execute();
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Builds the share text from optional text and url fields: text "Hi" with url "u" gives a
     * newline, "Hi", two newlines, then "u". If elements_json is missing, the chooser still opens
     * with an empty text.
     */
    private void shareContent(JSONObject jsonObject) {
        JSONObject elementJson;
        Intent intent;
        String contentText="";

        try {
            elementJson=jsonObject.getJSONObject("elements_json");

            if(elementJson.has("text")) {
                contentText="\n"+elementJson.getString("text");
            }

            if(elementJson.has("url"))
                contentText=contentText+"\n\n"+elementJson.getString("url");

        } catch (Exception e) {
            ErrorReportTask errorTask =new ErrorReportTask(activity,e,appId,apiKey,layoutId);
            errorTask.execute();
            e.printStackTrace();
        }

        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, contentText);
        startActivity(Intent.createChooser(intent, "Share via..."));

        helper.trackEvent(AppInfo.data.getAnalyticsCategory(),getResources().getString(R.string.analyticstxt_share_click),featureName,1);
        new AnalyticsTask(activity, appFeatureId, getResources().getString(R.string.analyticstxt_share_click), getResources().getString(R.string.analyticstxt_success), apiKey, appId).execute();
    }

    private void openWebsite(JSONObject jsonObject) {
        JSONObject elementJson;
        Intent intent;

        try {
            elementJson=jsonObject.getJSONObject("elements_json");
            String url=elementJson.getString("website_url");
            if(!url.contains("http"))
                url="http://"+url;

            intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Tracking and the analytics task run only after startActivity returns; if no app can
            // open the URL, the exception goes to the catch and is reported instead.
            startActivity(intent);
            helper.trackEvent(AppInfo.data.getAnalyticsCategory(),getResources().getString(R.string.analyticstxt_website_click),featureName,1);
            new AnalyticsTask(activity, appFeatureId, getResources().getString(R.string.analyticstxt_website_click), getResources().getString(R.string.analyticstxt_success), apiKey, appId).execute();

        } catch (Exception e) {
            ErrorReportTask errorTask =new ErrorReportTask(activity,e,appId,apiKey,layoutId);
            errorTask.execute();
            e.printStackTrace();
        }
    }

    /**
     * Receives the header image from onResume's Picasso load; on success the spinner is hidden and
     * helper's transform of the bitmap is shown. The other callbacks do nothing.
     */
    private Target imageTarget = new Target() {
        @Override
        public void onPrepareLoad(Drawable arg0) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
            clientProgressBar.setVisibility(View.GONE);
            clientImage.setImageBitmap(helper.transformBitmap(bitmap));
        }

        @Override
        public void onBitmapFailed(Drawable arg0) {
        }
    };

    /**
     * Shows the address contacts in an untitled dialog backed by MapListAdapter, and records an
     * address-click analytics event each time it opens.
     */
    private void showAddressDialog(ArrayList<ContactGroup> items) {
        Dialog addressDialog=new Dialog(activity);
        addressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addressDialog.setContentView(R.layout.address_list);

        ListView addressListView=(ListView)addressDialog.findViewById(R.id.address_listView);
        addressListView.setAdapter(new MapListAdapter(activity,items));
        updateEmptyView();
        addressDialog.show();
        new AnalyticsTask(activity, appFeatureId, getResources().getString(R.string.analyticstxt_address_click), getResources().getString(R.string.analyticstxt_success), apiKey, appId).execute();
    }

    /**
     * Shows contacts as groups whose children are their phone numbers. The title is the widget
     * name, and isCall chooses between calling and texting the picked number.
     */
    private void showContactDialog(final ArrayList<ContactGroup> items,final boolean isCall,String title) {
        Dialog addressDialog=new Dialog(activity);
        addressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addressDialog.setContentView(R.layout.feeds_1_contact_list);

        if(!isCall) {
            ImageView callImage=(ImageView)addressDialog.findViewById(R.id.feeds_1_contact_list_client_call_ImageView);
            callImage.setVisibility(View.GONE);
        }

        TextView callText=(TextView)addressDialog.findViewById(R.id.feeds_1_contact_list_client_call_TextView);
        callText.setText(title);

        ExpandableListView addressListView=(ExpandableListView)addressDialog.findViewById(R.id.feeds_1_contact_list_expandableListView);
        addressListView.setAdapter(new ContactListAdapter(activity,items));
        updateEmptyView();
        addressListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                // The group and child positions index straight into items and its phone list;
                // storing the number in the field lets makeCall use it later, after confirmation
                // or a permission request.
                phoneNumber=items.get(i).getPhoneNumbers().get(i1);

                if(isCall) //call specific code
                    showCallConfirmation();
                else
                {
                    helper.trackEvent(AppInfo.data.getAnalyticsCategory(),FeedsFragment.this.getResources().getString(R.string.analyticstxt_sms_click),featureName,1);
                    Intent intent=  new Intent(Intent.ACTION_SENDTO);
                    // The number is URI-encoded into an smsto: address and an empty sms_body is
                    // passed, so the SMS app opens with a blank message.
                    intent.setData(Uri.parse("smsto:" + Uri.encode(phoneNumber)) );
                    intent.putExtra("sms_body", "");
                    startActivity(intent);
                    new AnalyticsTask(activity, appFeatureId, FeedsFragment.this.getResources().getString(R.string.analyticstxt_sms_click), FeedsFragment.this.getResources().getString(R.string.analyticstxt_success), apiKey, appId).execute();
                }
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });
        addressDialog.show();
    }

    /**
     * Asks before calling; the dialog is not cancelable, so the user must answer Yes or No. On Yes
     * without CALL_PHONE, permission is requested with code 1 and the call waits for
     * onRequestPermissionsResult; with permission it calls at once.
     */
    private void showCallConfirmation() {
        AlertDialog.Builder confirmation=new AlertDialog.Builder(activity);
        confirmation.setTitle(AppInfo.data.getAppName());
        confirmation.setCancelable(false);
        confirmation.setMessage(getResources().getString(R.string.call_conformation));
        confirmation.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                        android.Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE},
                            1);
                } else {
                    makeCall();
                }

                dialogInterface.dismiss();
            }
        });
        confirmation.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog confDialog=confirmation.create();
        confDialog.show();
    }

    /** Lets FeedAdapter's contact dialog ask for a permission; the result comes to this fragment. */
    public void askPermissions(String[] permissions, int requestCode) {
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 1 is the CALL_PHONE request of the call widget, code 2 that of an update's call
        // button (the number waits in the adapter); when denied nothing happens and no message is shown.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makeCall();
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && adapter != null) {
                    adapter.placeCall();
                }
            }
        }
    }

    /**
     * Places the call with ACTION_CALL, which dials with no further user step and is why
     * CALL_PHONE is needed; it uses phoneNumber as last set by a contact dialog.
     */
    private void makeCall() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        helper.trackEvent(AppInfo.data.getAnalyticsCategory(),getResources().getString(R.string.analyticstxt_call_click),featureName,1);
        callIntent.setData(Uri.parse("tel:"+phoneNumber));
        startActivity(callIntent);
        new AnalyticsTask(activity, appFeatureId, getResources().getString(R.string.analyticstxt_call_click), getResources().getString(R.string.analyticstxt_success), apiKey, appId).execute();
    }

    @Override
    public void onClick(View view)
    {
        if(view == addressLayout)
        {
            //open dialog with address
            JSONArray addressArray=(JSONArray)addressLayout.getTag();
            ArrayList<ContactGroup> addressList=null;
             addressList=helper.parseContacts(addressArray);
             showAddressDialog(addressList);

        }
        else if(view == callLayout)
        {
            //open dialog with contacts
            JSONArray callArray=(JSONArray)callLayout.getTag();
            ArrayList<ContactGroup> callList=null;
            helper.trackEvent(AppInfo.data.getAnalyticsCategory(),getResources().getString(R.string.analyticstxt_call_click),featureName,0);
            callList=helper.parseContacts(callArray);
            showContactDialog(callList,true,callWidgetText.getText().toString());
        }
        else if(view == newUpdateText)
        {
            // Selection 0 scrolls back to the top of the list, where the profile header sits, and
            // the banner is hidden.
            feedList.setSelection(0);
            newUpdateText.setVisibility(View.GONE);
        }
    }

    /**
     * emptyText lives in the list header, so the list stays visible even when there are no feeds;
     * hiding the list would also hide the empty message.
     */
    private void updateEmptyView() {

        if (feeds.size() > 0) {
            feedList.setVisibility(View.VISIBLE);
            if (emptyText != null)
                emptyText.setVisibility(View.GONE);
        } else {
            if (emptyText != null)
                emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fresh list from the feeds array, leaving the field alone. social_id and locations
     * are optional; the other fields are required, and the first missing one, or a missing feeds
     * array, ends parsing and returns the items built so far.
     */
    private ArrayList<FeedItem> parseFeeds(JSONObject feedsJson)
    {
        ArrayList<FeedItem> feeds=new ArrayList<>();
        try {
            JSONArray arr=feedsJson.getJSONArray("feeds");
            FeedItem  item;
            JSONObject feedObj;
            for (int i=0;i<arr.length();i++)
            {
                item=new FeedItem();
                feedObj=arr.getJSONObject(i);
                item.setSocialId(feedObj.optString("social_id"));
                item.setDisplayDate(feedObj.getString("display_date"));
                item.setFeedId(feedObj.getString("feed_id"));
                item.setModifiedDate(feedObj.getString("modified_date"));
                item.setImages(feedObj.getString("images"));
                item.setMessage(feedObj.getString("message"));

                if(feedObj.has("locations"))
                item.setLocations(helper.parseContacts(feedObj.getJSONArray("locations")));

                feeds.add(item);
            }
        }
        catch (Exception e)
        {

        }

        return feeds;
    }

    /**
     * fetchFeeds runs on a background thread in doInBackground; handleResponse runs on the UI
     * thread in onPostExecute, where the views can be updated.
     */
    private class FeedsFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg) {
            return fetchFeeds(arg);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);
        }

        protected String fetchFeeds(String... arg) {
            // The endpoint is base_url from settings with "feed" appended, so a base ending in a
            // slash yields its feed path; an unset base_url leaves just "feed".
            String url = settings.getString("base_url","") + "feed";
            List<NameValuePair> param = new ArrayList<>();

            // Load-more sends the last item's feed_id as scroll and pull-refresh sends the first
            // item's feed_id as pull; with an empty list, or with neither flag set, only
            // app_feature_id goes out and the server gets a full request.
            if (isLoadingMore && feeds.size() > 0) {
                param.add(new BasicNameValuePair("scroll", feeds.get(feeds.size()-1).getFeedId()));
            } else if (isPullRefresh && feeds.size() > 0) {
                param.add(new BasicNameValuePair("pull", feeds.get(0).getFeedId()));
            }

            param.add(new BasicNameValuePair("app_feature_id", appFeatureId));

            String response = apiClient.postRequest(url, param,apiKey,appId);
            Log.i("", "Response of GetFeedsAsyncTask" + response);
            return response;
        }

        /**
         * Parses the response and merges it into feeds according to the flags, then resets the
         * views whatever the outcome.
         */
        protected void handleResponse(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String error = jsonObject.getString("error");

                    // Full reload only: the raw response becomes the cache onResume reads, and the
                    // list is emptied so the parsed items replace it.
                    if (!isPullRefresh && !isLoadingMore)
                    {
                        prefsEditor.putString(appFeatureId,result);
                        prefsEditor.commit();
                        feeds.clear();
                    }

                    if (error.equals("0")) {
                        ArrayList<FeedItem> newFeeds = new ArrayList<>();
                        newFeeds=parseFeeds(jsonObject);

                        // Pull-refresh puts the new items first: existing [5, 4] with new [7, 6]
                        // becomes [7, 6, 5, 4], and no new items leaves the list as it was.
                        // Otherwise the items are appended, for load-more after the last item and
                        // for a full reload into the emptied list.
                        if (isPullRefresh) {
                            if (newFeeds.size() > 0) {
                                newFeeds.addAll(feeds);
                                feeds = newFeeds;
                            }

                            isPullRefresh = false;
                            swipeRefresh.setRefreshing(false);
                        } else {
                            if(newFeeds.size()>0);
                            feeds.addAll(newFeeds);
                        }

                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                    else if(error.equals("1"))
                    {
                        // Error "1" shows the server's message; any other error value gets only
                        // the cleanup below.
                        String message=jsonObject.getString("message");
                        showMessage(message);
                    }
                } catch (Exception e) {
                    ErrorReportTask errorTask =new ErrorReportTask(activity,e,appId,apiKey,layoutId);
                    errorTask.execute();
                    e.printStackTrace();
                }
            }

                // Runs on success, on error and on an empty response alike, so the spinner, the
                // load-more footer and the progress bar always clear once a request ends.
                isPullRefresh = false;
                swipeRefresh.setRefreshing(false);
                feedList.setVisibility(View.VISIBLE);
                // The adapter is created here when onResume had no cached items; otherwise
                // setItems is needed because a pull-refresh replaces the feeds list object.
                if(adapter == null) {
                    adapter = new FeedAdapter(activity, FeedsFragment.this, feeds,locations,appDetails,featureName,appFeatureId);
                    feedList.setAdapter(adapter);
                }
                else {
                    adapter.setItems(feeds);
                }

                updateEmptyView();

                // The load-more footer is closed only for a load-more request, clearing the flag
                // with it.
                if (isLoadingMore) {
                    isLoadingMore = false;
                    feedList.onLoadMoreComplete();
                }

                progressBar.setVisibility(View.GONE);
        }
    }
}
