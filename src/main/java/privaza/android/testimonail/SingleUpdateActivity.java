/*
 * Shows one testimonial chosen by the trigger_id found in the launching intent's feature details.
 * onCreate reads the app id and api key from the "app_details" JSON extra and the feature ids from
 * the "feature_details" extra, then starts FetchTestimonialTask. That task sends a GET with
 * app_feature_id and testimonial_id, turns the reply's "testimonials" array into Testimonial
 * objects and shows them through a TestimonialAdapter. Leaving by the toolbar arrow or the back
 * key returns RESULT_OK with an "error" extra of "0", which TestimonialFragment reads for request
 * code 11.
 */
package privaza.android.testimonail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.BaseActivity;
import privaza.android.baselib.utils.AnalyticsTask;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.customView.LoadMoreListView;
import privaza.android.testimonail.adapter.TestimonialAdapter;
import privaza.android.testimonail.model.Testimonial;

public class SingleUpdateActivity extends BaseActivity {


    /**
     * Appended to "tel:" in callPhone to form the number dialed.
     */
    private String phoneNumber;
    private LoadMoreListView listView;
    private TestimonialAdapter adapter;
    private ArrayList<Testimonial> testimonials;
    private ProgressBar progressBar;
    private String appId;
    private String logTag = "SingleUpdateActivity";
    private String apiKey;
    private JSONObject featureDetails;
    private String featureName;
    /**
     * Keeps the empty string when feature details have no app_feature_id; sent as the
     * app_feature_id parameter and passed to the analytics task.
     */
    private String appFeatureId = "";
    /**
     * Taken from the feature's trigger_id and sent as the testimonial_id parameter.
     */
    private String testimonialId;

    private SwipeRefreshLayout swipeRefresh;

    private String featureId;
    private String layoutId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TestimonialResources.LayoutResources.single_update_testimonial);

        Intent intent = getIntent();

        initActionBar();
        toolbar.setNavigationIcon(TestimonialResources.DrawableResources.navigation_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TestimonialFragment closes the whole feature when it gets RESULT_OK with error
                // "0" for its request 11.
                setResult(Activity.RESULT_OK, new Intent().putExtra("error", "0"));//set result back
                finish();
            }
        });

        // Views are looked up before the intent is parsed, so listView and progressBar exist by
        // the time the fetch task's onPostExecute uses them.
        initViews();

        if (intent != null) {
            try {
                // Any parse failure or missing required key jumps to the catch below, and then no
                // fetch is started.
                String appDetails = intent.getStringExtra("app_details");
                JSONObject appDetailsJson = new JSONObject(appDetails);
                if (appDetailsJson.has("app_id"))
                    appId = appDetailsJson.getString("app_id");
                if (appDetailsJson.has("api_key"))
                    apiKey = appDetailsJson.getString("api_key");

                String featureDetail = intent.getStringExtra("feature_details");
                featureDetails = new JSONObject(featureDetail);

                if (featureDetails.has("app_feature_id"))
                    appFeatureId = featureDetails.getString("app_feature_id");
                if (featureDetails.has("layout_id"))
                    layoutId = featureDetails.getString("layout_id");

                if (featureDetails.has("feature_name")) {
                    featureName = featureDetails.getString("feature_name");
                    setFeatureTitle(featureName);
                }
                // Read with getString and no has() check, so a missing feature_id throws
                // JSONException and the fetch is skipped.
                featureId = featureDetails.getString("feature_id");
                if (featureDetails.has("trigger_id")) {
                    testimonialId = featureDetails.getString("trigger_id");
                    new FetchTestimonialTask().execute(new String[0]);

                } else {
                    // Without a trigger_id there is nothing to fetch; the activity closes without
                    // setting a result.
                    finish();
                }

            } catch (Exception e) {
                // appId, apiKey and layoutId hold whatever was read before the failure and may
                // still be null.
                new ErrorReportTask(this, e, appId, apiKey, layoutId).execute(new String[0]);
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK, new Intent().putExtra("error", "0"));//set result back
        finish();
    }

    private void initViews() {
        testimonials = new ArrayList<>();
        swipeRefresh = (SwipeRefreshLayout) findViewById(TestimonialResources.IdResources.testimonial_1_swipe_refresh_layout);
        progressBar = (ProgressBar) findViewById(TestimonialResources.IdResources.testimonial_progressBar);
        listView = (LoadMoreListView) findViewById(TestimonialResources.IdResources.recent_testimonial_listview);

    }


    /**
     * ACTION_CALL dials at once rather than opening the dialer; reached from
     * onRequestPermissionsResult once request code 1 is granted. Logs the click twice: a tracker
     * event with value 1 and an AnalyticsTask with the success label.
     */
    private void callPhone() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        String analyticslabel = getResources().getString(TestimonialResources.StringResources.analyticstxt_call_click);
        analytics.trackEvent(AppInfo.instance.getTracker(), analyticslabel, featureName, 1);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);

        new AnalyticsTask(SingleUpdateActivity.this, appFeatureId, getResources().getString(TestimonialResources.StringResources.analyticstxt_call_click), getResources().getString(TestimonialResources.StringResources.analyticstxt_success), apiKey, appId).execute(new String[0]);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // The grant array can be empty when the request is cancelled, so its length is
                // checked before the first result is read.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                }
                return;
            }
        }


    /**
     * Raw AsyncTask: execute(new String[0]) hands over a String[] typed as Object[], so the cast
     * in doInBackground succeeds.
     */
    private class FetchTestimonialTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] requestResponse) {
            return requestTestimonial((String[]) requestResponse);
        }

        @Override
        protected void onPostExecute(Object result) {
            showTestimonials((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String requestTestimonial(String... strings) {
            // URL is the stored base_url preference plus "testimonial"; with no preference saved
            // it is just "testimonial".
            String baseUrl = prefs.getString("base_url", "") + "testimonial";
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("app_feature_id", appFeatureId));
            param.add(new BasicNameValuePair("testimonial_id", testimonialId));

            // Runs on the background thread; a null return means no reply and leads to the failure
            // message.
            String response = apiService.getRequest(baseUrl, param, apiKey, appId);
            Log.i("", "Response of GetSingleTestimonialList received: " + (response != null));
            return response;
        }

        protected void showTestimonials(String response) {
            // Runs on the main thread from onPostExecute; a null response (no answer) ends the
            // progress bar with a message.
            super.onPostExecute(response);
            if (response != null) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    String responseCode = mainObject.getString("error");
                    String message = "";
                    // Only error "0" counts as success; only then is the testimonials array parsed
                    // and the list shown.
                    if (responseCode.equals("0")) {
                        JSONArray testimonialArray = mainObject.getJSONArray("testimonials");
                        // Each entry must carry every key read here except profile_picture; a
                        // missing one throws, items parsed so far stay in testimonials, and the
                        // adapter is not updated.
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

                            testimonials.add(testimonial);
                        }
                        // The first reply creates the adapter over the testimonials list; later
                        // replies pass the same list to setTestimonials.
                        if (adapter == null) {
                            adapter = new TestimonialAdapter(SingleUpdateActivity.this, testimonials);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setTestimonials(testimonials);
                        }

                        listView.setVisibility(View.VISIBLE);
                    } else
                        message = mainObject.getString("message");
                } catch (Exception e) {
                    new ErrorReportTask(SingleUpdateActivity.this, e, appId, apiKey, layoutId).execute(new String[0]);
                    e.printStackTrace();
                }
                // Hidden whether parsing succeeded or threw.
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                showMessage(getString(TestimonialResources.StringResources.api_failure));
            }
        }
    }


}
