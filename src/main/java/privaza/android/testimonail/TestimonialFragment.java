/*
 * Lists an app feature's testimonials and lets a signed-in user submit a new one. onCreateView
 * reads the base URL, builds the views including a header (message box, location spinner, submit
 * button) that toggleHeader adds to or removes from the list, then loadFeatureDetails parses the
 * app and feature JSON from the arguments; a trigger_id opens SingleUpdateActivity in place of the
 * list load. LoadTestimonialsTask works in three modes chosen by the shared flags loadingMore and
 * pullRefresh: full reload, a scroll request that sends the last item's id and appends the reply,
 * and a pull request that sends the first item's id and puts the reply in front.
 * SubmitTestimonialTask posts the message and then starts a full reload. showTestimonials clears
 * both flags at its end, so a new load can start after each reply.
 */
package privaza.android.testimonail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.host.HostActivity;
import privaza.android.baselib.model.ContactGroup;
import privaza.android.baselib.session.UserSession;
import privaza.android.baselib.customView.LoadMoreListView;
import privaza.android.login.Login1Activity;
import privaza.android.testimonail.adapter.TestimonialAdapter;
import privaza.android.testimonail.model.Testimonial;

public class TestimonialFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout headerContainer;
    private RelativeLayout textContainer;
    private String baseUrl;
    /**
     * The hosting activity; its closeFeature is called when SingleUpdateActivity returns success.
     */
    private HostActivity callback;
    private ArrayList<Testimonial> testimonials;
    private ProgressBar progressBar;
    private EditText messageInput;
    private Spinner locationSpinner;
    private Button submitButton;
    /**
     * Spinner position, used directly as an index into locations when submitting.
     */
    private int selectedLocation;
    private String appId;
    private String apiKey;
    private LoadMoreListView listView;
    private View headerView;
    private ProgressBar headerProgressBar;
    private ProgressDialog progressDialog;
    /**
     * Starts true, but setupViews calls toggleHeader once, so the header begins hidden.
     */
    private boolean headerVisible = true;
    /**
     * Set by the load-more listener; makes requestTestimonials send "scroll" and makes
     * showTestimonials append.
     */
    private boolean loadingMore = false;
    /**
     * Set by swipe refresh; makes requestTestimonials send "pull" and blocks load-more while it is
     * true.
     */
    private boolean pullRefresh = false;
    /**
     * Set in loadFeatureDetails when a trigger_id is present; stops the first list load in
     * onCreateView.
     */
    private boolean openedSingleUpdate = false;
    private JSONObject featureDetails;
    private View rootView;
    private String appFeatureId = "";
    private SwipeRefreshLayout swipeRefresh;
    private String featureName;
    private String layoutId;
    /**
     * Replaced by the list utils.parseContacts returns; spinner entries follow the same order.
     */
    private ArrayList<ContactGroup> locations;
    private TestimonialAdapter adapter;
    private TextView emptyText;
    private TextView emptyHeaderText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(TestimonialResources.LayoutResources.testimonail, container, false);
        setHasOptionsMenu(true);
        // Read once here; both tasks append "testimonial" to it.
        baseUrl = prefs.getString("base_url", "");
        locations = new ArrayList<>();
        testimonials = new ArrayList<>();
        // setupViews must run first: loadFeatureDetails puts an adapter on locationSpinner, which
        // setupViews looks up.
        setupViews();
        loadFeatureDetails();

        // Checked after loadFeatureDetails because that call is what sets the flag.
        if (!openedSingleUpdate) {
            if (network.isConnected()) {
                new LoadTestimonialsTask().execute(new String[0]);
            } else {
                showMessage("Error: Please check Internet Connection!!!!");
            }
        }

        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(TestimonialResources.MenuResources.testimonial_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        int itemId = item.getItemId();

        if (itemId == TestimonialResources.IdResources.mnu_write_testimonial) {
            // The menu item shows or hides the write header inside this screen rather than opening
            // another one.
            toggleHeader();
        } else
            retValue = super.onOptionsItemSelected(item);

        return retValue;
    }

    /**
     * Flips headerVisible, then adds or removes the header and picks the empty message: with an
     * empty list, a shown header gets emptyHeaderText and a hidden one gets emptyText; with any
     * testimonials both stay hidden.
     */
    private void toggleHeader() {

        headerVisible = !headerVisible;
        if (headerVisible) {
            listView.addHeaderView(headerView);
            // Scrolls to the top so the just-added header is on screen.
            listView.setSelection(0);
            headerContainer.setVisibility(View.VISIBLE);
            if (testimonials.size() > 0) {
                emptyText.setVisibility(View.GONE);
                emptyHeaderText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.GONE);
                emptyHeaderText.setVisibility(View.VISIBLE);
            }
        } else {
            listView.removeHeaderView(headerView);
            headerContainer.setVisibility(View.GONE);
            if (testimonials.size() > 0) {
                emptyText.setVisibility(View.GONE);
                emptyHeaderText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                emptyHeaderText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any exception is reported through ErrorReportTask; feature_name is read without a has()
     * check, so its absence stops the trigger_id and location steps.
     */
    private void loadFeatureDetails() {

        try {
            Bundle bundle = getArguments();
            String appDetails = bundle.getString("app_details");
            JSONObject appDetailsJson = new JSONObject(appDetails);
            if (appDetailsJson.has("app_id"))
                appId = appDetailsJson.getString("app_id");
            if (appDetailsJson.has("api_key"))
                apiKey = appDetailsJson.getString("api_key");

            String featureDetail = bundle.getString("feature_details");
            featureDetails = new JSONObject(featureDetail);
            if (featureDetails.has("app_feature_id"))
                appFeatureId = featureDetails.getString("app_feature_id");

            featureName = featureDetails.getString("feature_name");
            if (featureDetails.has("layout_id"))
                layoutId = featureDetails.getString("layout_id");

            // Passes the same raw JSON strings on; request code 11 is the one onActivityResult
            // checks.
            if (featureDetails.has("trigger_id")) {
                openedSingleUpdate = true;
                Intent intent = new Intent(activity, SingleUpdateActivity.class);
                intent.putExtra("app_details", appDetails);
                intent.putExtra("feature_details", featureDetail);
                startActivityForResult(intent, 11);

            }
            if (featureDetails.has("communication_details_json")) {
                JSONObject communication_json = featureDetails.getJSONObject("communication_details_json");
                // getJSONArray throws when "locations" is missing, which is caught below.
                JSONArray locationArray = communication_json.getJSONArray("locations");
                // The spinner keeps no adapter when there are no locations, and submitting then
                // sends no location id.
                if (locationArray != null && locationArray.length() > 0) {
                    locations.clear();
                    locations = utils.parseContacts(locationArray);
                    List<String> spinnerArray = new ArrayList<>();
                    for (int i = 0; i < locations.size(); i++) {
                        spinnerArray.add(locations.get(i).getName());
                    }

                    // Spinner items are added in the order of locations, so a spinner position
                    // indexes locations directly.
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activity, TestimonialResources.LayoutResources.ui_spinner_textview, spinnerArray);
                    locationSpinner.setAdapter(spinnerArrayAdapter);
                }
            }


        } catch (Exception e) {
            new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute(new String[0]);
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 11 :
                // Only RESULT_OK with error "0", which SingleUpdateActivity sets on toolbar
                // navigation and on the back key, closes the feature.
                if (resultCode== Activity.RESULT_OK && data.hasExtra("error") && data.getStringExtra("error").equals("0"))
                    callback.closeFeature();
                break;
        }
    }

    private void setupViews() {
        // The hosting activity must implement HostActivity or this cast throws ClassCastException.
        callback = (HostActivity) activity;
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(TestimonialResources.IdResources.testimonial_1_swipe_refresh_layout);
        LayoutInflater inflater = LayoutInflater.from(activity);
        progressBar = (ProgressBar) rootView.findViewById(TestimonialResources.IdResources.testimonial_progressBar);
        emptyText = (TextView) rootView.findViewById(TestimonialResources.IdResources.ui_empty_textView);

        // Inflated without a parent; toggleHeader adds it to or removes it from the list.
        headerView = inflater.inflate(TestimonialResources.LayoutResources.testimonial_header, null);
        textContainer = (RelativeLayout) headerView.findViewById(TestimonialResources.IdResources.testimonial_text_view);
        headerContainer = (RelativeLayout) headerView.findViewById(TestimonialResources.IdResources.testimonial_header);
        messageInput = (EditText) headerView.findViewById(TestimonialResources.IdResources.testimonial_text_edittext);
        emptyHeaderText = (TextView) headerView.findViewById(TestimonialResources.IdResources.ui_empty_textView_header);

        // Swaps the text box background between its focused and unfocused drawables.
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    textContainer.setBackgroundResource(TestimonialResources.DrawableResources.edittext_back_hover);
                } else {
                    textContainer.setBackgroundResource(TestimonialResources.DrawableResources.edittext_back);
                }
            }
        });
        headerProgressBar = (ProgressBar) headerView.findViewById(TestimonialResources.IdResources.testimonail_header_progressBar);
        submitButton = (Button) headerView.findViewById(TestimonialResources.IdResources.testimonail_submit_button);
        locationSpinner = (Spinner) headerView.findViewById(TestimonialResources.IdResources.testimonial_location_spinner);
        listView = (LoadMoreListView) rootView.findViewById(TestimonialResources.IdResources.recent_testimonial_listview);


        submitButton.setOnClickListener(this);

        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedLocation = pos;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Starts at 0, the spinner's first entry.
        selectedLocation = 0;

        // headerVisible is true here, so this first call turns it false and leaves the header
        // hidden.
        toggleHeader();

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // While a pull refresh runs, load-more is ended at once so the two modes never
                // share one request.
                if (pullRefresh) {
                    listView.onLoadMoreComplete();
                } else if (network.isConnected()) {
                    pullRefresh = false;
                    // Makes the next request send the last item's id as "scroll" and append the
                    // reply.
                    loadingMore = true;
                    new LoadTestimonialsTask().execute(new String[0]);
                } else {
                    showMessage("Please Check Your Internet.");
                    listView.onLoadMoreComplete();
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (network.isConnected()) {
                    // Makes the next request send the first item's id as "pull" and put the reply
                    // in front.
                    pullRefresh = true;
                    loadingMore = false;
                    new LoadTestimonialsTask().execute(new String[0]);
                } else {
                    showMessage("Please Check Your Internet.");
                    // Without this the refresh spinner would keep turning, since no task runs to
                    // stop it.
                    swipeRefresh.setRefreshing(false);//remove progressBar
                }
            }
        });

    }

    /**
     * Used after each reply; picks emptyText or emptyHeaderText by header state and shows the list
     * once it has items. An empty list never hides the list view here.
     */
    private void updateEmptyState() {
        if (headerVisible == false) {
            if (testimonials.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
        } else if (testimonials.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            if (emptyHeaderText != null)
                emptyHeaderText.setVisibility(View.GONE);
        } else if (emptyHeaderText != null)
            emptyHeaderText.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {

        // The network is checked before the clicked view, so offline any click shows only the
        // error.
        if (network.isConnected()) {
            if (v == submitButton) {
                // Text is trimmed first, so a message of only spaces is rejected.
                if (!TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before submitting or going to the login screen.
                    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // No access token means no signed-in user; the login screen is opened and the
                    // typed text stays in the box.
                    if (!TextUtils.isEmpty(UserSession.getAccessToken())) {
                        String analyticslabel = "testimonial_" + getResources().getString(TestimonialResources.StringResources.analyticstxt_submit_click);
                        utils.trackEvent(AppInfo.instance.getTracker(), analyticslabel, featureName, 0);//Collecting analytics data

                        new SubmitTestimonialTask().execute(new String[0]);
                    } else {
                        Intent login_intent = new Intent(activity, Login1Activity.class);
                        login_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        login_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        login_intent.putExtra("app_id", appId);
                        login_intent.putExtra("api_key", apiKey);
                        startActivity(login_intent);
                    }
                } else {
                    showMessage("Error: Please enter some text!!");
                }
            }
        } else {
            showMessage("Error: Please Check Your Internet Connection.");
        }
    }


    /**
     * Posts the typed message with the session user's details; the reply is shown in a dialog and
     * the list is reloaded.
     */
    private class SubmitTestimonialTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] requestResponse) {
            return requestSubmit((String[]) requestResponse);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleSubmitResponse((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // One dialog is created and reused by later submits; it is not cancelable, so it stays
            // until the reply arrives.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String requestSubmit(String... strings) {
            String baseUrl = TestimonialFragment.this.baseUrl + "testimonial";
            List<NameValuePair> param = new ArrayList<>();
            // Session values and the message text are read on the background thread when the
            // request is built.
            param.add(new BasicNameValuePair("user_id", UserSession.getUserId()));
            param.add(new BasicNameValuePair("message", messageInput.getText().toString().trim()));
            param.add(new BasicNameValuePair("access_token", UserSession.getAccessToken()));
            param.add(new BasicNameValuePair("email", UserSession.getEmail()));
            param.add(new BasicNameValuePair("app_feature_id", appFeatureId));
            // Reads selectedLocation on the background thread; with an empty locations list no
            // location id is sent.
            if (!locations.isEmpty())
                param.add(new BasicNameValuePair("location_id", locations.get(selectedLocation).getLocationId()));

            String response = apiService.postRequest(baseUrl, param, apiKey, appId);
            Log.i("", "Response of Get Config received: " + (response != null));
            return response;
        }

        protected void handleSubmitResponse(String response) {
            super.onPostExecute(response);

            // Dismissed before the reply is parsed, so it goes away even when parsing throws.
            progressDialog.dismiss();
            try {

                // A null reply only dismisses the dialog; no message or reload follows.
                if (response != null) {
                    if (network.isConnected()) {
                        // Started before the reply is read; with both flags false this is a full
                        // reload that clears the list first.
                        new LoadTestimonialsTask().execute(new String[0]);
                    } else {
                        showMessage("Error: Please check Internet Connection!!!!");
                    }
                    JSONObject mainObject = new JSONObject(response);
                    // The dialog shows the server's message for any error code, and the input is
                    // cleared in every case.
                    String responseCode = mainObject.getString("error");
                    String message = mainObject.getString("message");
                    messageInput.setText("");

                    String analyticslabel = "review_" + getResources().getString(TestimonialResources.StringResources.analyticstxt_submit_click);
                    // Tracked with value 1 here, while the click before sending used value 0.
                    utils.trackEvent(AppInfo.instance.getTracker(), analyticslabel, featureDetails.getString("feature_name"), 1);//Collecting analytics data

                    AlertDialog.Builder ab = new AlertDialog.Builder(activity);
                    ab.setTitle(featureName);
                    ab.setCancelable(false);
                    ab.setMessage(message);
                    AlertDialog alert = ab.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }).create();
                    alert.show();
                }
            } catch (Exception e) {
                new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute(new String[0]);
                e.printStackTrace();
            }
        }
    }


    /**
     * Fetches testimonials in full, scroll or pull mode as set by loadingMore and pullRefresh, and
     * merges the reply into testimonials.
     */
    private class LoadTestimonialsTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] requestResponse) {
            return requestTestimonials((String[]) requestResponse);
        }

        @Override
        protected void onPostExecute(Object result) {
            showTestimonials((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both empty messages are hidden while loading; updateEmptyState shows the right one
            // after a reply.
            emptyText.setVisibility(View.GONE);
            emptyHeaderText.setVisibility(View.GONE);
        }

        protected String requestTestimonials(String... strings) {
            String baseUrl = TestimonialFragment.this.baseUrl + "testimonial";
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("app_feature_id", appFeatureId));
            // Example: with 20 items and loadingMore set, "scroll" carries the id at index 19;
            // with pullRefresh set, "pull" carries the id at index 0. With an empty list neither
            // is sent, which gives a full request.
            if (loadingMore && testimonials.size() > 0)
                param.add(new BasicNameValuePair("scroll", testimonials.get(testimonials.size() - 1).getTestimonialId()));
            else if (pullRefresh && testimonials.size() > 0)
                param.add(new BasicNameValuePair("pull", testimonials.get(0).getTestimonialId()));
            String response = apiService.getRequest(baseUrl, param, apiKey, appId);
            Log.i("", "Response of GetTestimonialList received: " + (response != null));
            return response;
        }

        protected void showTestimonials(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    String responseCode = mainObject.getString("error");
                    String message = "";
                    if (responseCode.equals("0")) {
                        // A full reload drops the old items; scroll and pull keep them.
                        if (!(pullRefresh || loadingMore))
                            testimonials.clear();
                        ArrayList<Testimonial> testimonialsNew = new ArrayList<>();
                        JSONArray testimonialArray = mainObject.getJSONArray("testimonials");
                        for (int i = 0; i < testimonialArray.length(); i++) {
                            JSONObject testimonialObject = testimonialArray.getJSONObject(i);
                            Testimonial testimonial = new Testimonial();
                            testimonial.setTestimonialId(testimonialObject.getString("testimonial_id"));
                            testimonial.setAppId(testimonialObject.getString("app_id"));
                            testimonial.setUserId(testimonialObject.getString("user_id"));

                            testimonial.setMessage(testimonialObject.getString("message"));
                            testimonial.setApproveStatus(testimonialObject.getString("approve_status"));

                            testimonial.setStatus(testimonialObject.getString("status"));
                            if (testimonialObject.has("profile_picture"))
                                testimonial.setProfilePicture(testimonialObject.getString("profile_picture"));
                            testimonial.setAddedDate(testimonialObject.getString("added_date"));
                            testimonial.setModifiedDate(testimonialObject.getString("modified_date"));
                            testimonial.setName(testimonialObject.getString("name"));
                            testimonial.setEmail(testimonialObject.getString("email"));
                            testimonial.setPhoneNo(testimonialObject.getString("phone_no"));
                            testimonial.setLocationName(testimonialObject.getString("location_name"));
                            testimonial.setLocationId(testimonialObject.getString("location_id"));

                            testimonialsNew.add(testimonial);
                        }
                        // Pull puts the reply before the old items and swaps in the new list
                        // object, e.g. old [A, B] and reply [X] give [X, A, B].
                        if (pullRefresh) {
                            if (testimonialsNew.size() > 0) ;
                            testimonialsNew.addAll(testimonials);
                            testimonials = testimonialsNew;
                            pullRefresh = false;
                            swipeRefresh.setRefreshing(false);
                        } else {
                            // Full reload and scroll both append the reply at the end.
                            testimonials.addAll(testimonialsNew);
                        }

                        // The adapter is created once; later replies, including the new list
                        // object after a pull, go through setTestimonials.
                        if (adapter == null) {
                            adapter = new TestimonialAdapter(activity, testimonials);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setTestimonials(testimonials);
                        }

                        listView.setVisibility(View.VISIBLE);
                        // Clears the paging flag and ends the list's loading state after a
                        // successful response; other outcomes are handled at the end of this method.
                        if (loadingMore) {
                            loadingMore = false;
                            listView.onLoadMoreComplete();
                        }
                    } else {
                        // A non-zero error shows the server's message and leaves the list as it
                        // was.
                        message = mainObject.getString("message");
                        showMessage(message);
                    }
                } catch (Exception e) {
                    new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute(new String[0]);
                    e.printStackTrace();

                }
                // Runs after success, an error code or a parse failure, but not for a null reply.
                updateEmptyState();
            }
            // Both progress bars are hidden for every reply, including null.
            progressBar.setVisibility(View.GONE);
            headerProgressBar.setVisibility(View.GONE);
            // Covers null replies, error codes and parse failures; after a success both flags are
            // already cleared. Example: a null reply during a pull still stops the refresh
            // spinner.
            if (pullRefresh) {
                pullRefresh = false;
                swipeRefresh.setRefreshing(false);
            }
            if (loadingMore) {
                loadingMore = false;
                listView.onLoadMoreComplete();
            }

        }

    }


}
