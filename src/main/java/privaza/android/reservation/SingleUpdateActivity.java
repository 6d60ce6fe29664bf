/*
 * Shows one booking named by launch extras: app credentials and a feature description arrive as
 * JSON strings, and the description's trigger_id is the booking id. If the session holds both a
 * user id and an access token, a background task posts the booking request at once. Otherwise a
 * login screen is started for a result, and the fetch runs only after that screen reports success.
 * The response is parsed into booking items and given to a reservation list adapter, which is
 * created on the first response and refreshed on later ones. The back button and the toolbar arrow
 * both return RESULT_OK with error "0".
 */
package privaza.android.reservation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.session.UserSession;
import privaza.android.baselib.customView.LoadMoreListView;
import privaza.android.login.Login1Activity;
import privaza.android.reservation.adapter.ReservationListAdapter;
import privaza.android.reservation.model.BookingItem;
import privaza.android.baselib.model.FeatureField;

public class SingleUpdateActivity extends BaseActivity {

    private ProgressBar progressBar;
    private LoadMoreListView listView;
    private ArrayList<BookingItem> bookings;
    private String featureName;
    private JSONObject featureDetails;
    private ReservationListAdapter adapter;
    private String featureId;
    private String appFeatureId="";
    private String logTag = "SingleUpdateActivity";
    private String bookingId;
    private String appId;
    private String apiKey;
    private String layoutId;
    /**
     * Request code for the login screen. onActivityResult matches the literal 10, so the two
     * values must stay equal.
     */
    private final int requestCode = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_update);
        Intent intent = getIntent();
        initActionBar();
        toolbar.setNavigationIcon(R.drawable.navigation_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow reports the same result as onBackPressed, so the caller sees
                // no difference between the two ways out.
                setResult(RESULT_OK, new Intent().putExtra("error", "0"));
                finish();
            }
        });
        // Views must be bound before any fetch starts, because the task's result handler writes to
        // the list view and the progress bar.
        initViews();

        if (intent != null) {
            try {
                String appDetails = intent.getStringExtra("app_details");
                // Malformed JSON in either extra throws here and skips the rest of setup,
                // including the fetch; the catch at the end reports it.
                JSONObject appDetailsOBJ = new JSONObject(appDetails);
                if (appDetailsOBJ.has("app_id")) {
                    appId = appDetailsOBJ.getString("app_id");
                }
                if (appDetailsOBJ.has("api_key")) {
                    apiKey = appDetailsOBJ.getString("api_key");
                }

                String featureDetailsStr = intent.getStringExtra("feature_details");
                featureDetails = new JSONObject(featureDetailsStr);

                //get app feature id
                if (featureDetails.has("app_feature_id")) {
                    appFeatureId = featureDetails.getString("app_feature_id");
                }

                if (featureDetails.has("layout_id")) {
                    layoutId = featureDetails.getString("layout_id");
                }

                //get feature name
                if (featureDetails.has("feature_name")) {
                    featureName =
                            featureDetails.getString("feature_name");
                    setToolbarTitle(featureName);
                }
                // Unlike the optional keys around it, feature_id is read unconditionally, so a
                // description without it throws before the booking id is read or any fetch starts.
                featureId = featureDetails.getString("feature_id");

                // Without trigger_id there is no booking to show, so the activity closes without
                // setting a result.
                if (featureDetails.has("trigger_id")) {
                    bookingId = featureDetails.getString("trigger_id");
                    // Being logged in needs both session values to be non-empty; if either one is
                    // empty, the login screen opens first.
                    boolean isUserLogged = !TextUtils.isEmpty(UserSession.getUserId()) && !TextUtils.isEmpty(UserSession.getAccessToken());

                    //if user is not logged in ,call login activity
                    if (isUserLogged) {
                        // User is logged in. Now get individual booking details
                        new BookingFetchTask().execute();

                    } else {
                        Intent loginIntent = new Intent(SingleUpdateActivity.this, Login1Activity.class);
                        loginIntent.putExtra("app_id", appId);
                        loginIntent.putExtra("api_key", apiKey);
                        // The login screen gets the app credentials, and its answer returns
                        // through onActivityResult under this request code.
                        startActivityForResult(loginIntent, requestCode);
                    }
                } else {
                    finish();
                }

            } catch (Exception ex) {
                // The report carries whatever appId, apiKey and layoutId were read before the
                // failure; any not yet reached are still null.
                new ErrorReportTask(this, ex, appId, apiKey, layoutId).execute();
                ex.printStackTrace();
            }


        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent().putExtra("error", "0"));
        finish();
    }

    private void initViews() {
        bookings = new ArrayList<>();
        progressBar = (ProgressBar) findViewById(R.id.single_update_progressBar);
        listView = (LoadMoreListView) findViewById(R.id.single_update_listview);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 10 with RESULT_OK and an "error" extra equal to "0" counts as logged in.
        // Anything else, such as a cancelled login, leaves through onBackPressed with the same
        // result as the back button.
        boolean isLoggedIn = false;
        switch (requestCode) {
            case (10): {
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("error")) {
                        if (data.getStringExtra("error").equals("0")) {
                            isLoggedIn = true;
                        }
                    }
                }
            }
        }

        // If logged in then call booking fetch task
        if (isLoggedIn) {
            new BookingFetchTask().execute();
        } else {
            onBackPressed();
        }
    }

    /**
     * Posts the booking request off the UI thread and fills the list on the UI thread. Its inputs
     * come from activity fields set in onCreate, not from execute arguments.
     */
    private class BookingFetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestBookings(params);
        }

        protected String requestBookings(String... params) {
            // No separator is added between the stored base_url and "booking", so the stored base
            // must already end with one. A missing preference gives just "booking".
            String baseUrl = preferences.getString("base_url", "") + "booking";
            List<NameValuePair> apiParameters = new ArrayList<>();
            apiParameters.add(new BasicNameValuePair("app_feature_id", appFeatureId));
            apiParameters.add(new BasicNameValuePair("booking_id", bookingId));
            apiParameters.add(new BasicNameValuePair("user_id", UserSession.getUserId()));
            apiParameters.add(new BasicNameValuePair("access_token", UserSession.getAccessToken()));
            // The log records only whether a response arrived. A null response reaches
            // handleResponse, which then does nothing, so the progress bar stays visible.
            String response = apiClient.postRequest(baseUrl, apiParameters, apiKey, appId);
            Log.i("", "Response of GetSingleUpdateList received: " + (response != null));
            return response;
        }


        @Override
        protected void onPostExecute(String jsonString) {
            handleResponse(jsonString);
        }

        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);
            if (jsonString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // Only an error value of "0" fills the list. Any other value reads the message
                    // and shows nothing, and a missing "error" key throws into the catch below.
                    if (jsonObject.getString("error").equals("0")) {
                        bookings = parseBookings(jsonObject);

                        // The adapter is created once, on the first successful response. Later
                        // responses replace its list through setReservations, which also triggers
                        // a redraw.
                        if (adapter == null) {
                            adapter = new ReservationListAdapter(
                                    SingleUpdateActivity.this, bookings);
                            listView.setAdapter(adapter);

                        } else {
                            adapter.setReservations(bookings);
                        }
                        listView.setVisibility(View.VISIBLE);

                    } else {
                        String errorMessage =
                                jsonObject.getString("message");


                    }

                } catch (Exception ex) {
                    new ErrorReportTask(SingleUpdateActivity.this, ex, appId, apiKey, layoutId).execute();
                    ex.printStackTrace();

                }

                // progress bar gone
                progressBar.setVisibility(View.GONE);

            }
        }
    }


    /**
     * Builds booking items from the response's "bookings" array, and gives an empty list when that
     * key is absent. Any required key that is missing, either on a booking or on one of its
     * data_json entries, throws inside the loop. The catch swallows that exception, so the result
     * holds only the bookings parsed before the failing one. For example, if the third of five
     * bookings lacks "email", two items come back.
     */
    static ArrayList<BookingItem> parseBookings(JSONObject jsonObject) {

        ArrayList<BookingItem> bookings = new ArrayList<>();

        try {
            if (jsonObject.has("bookings")) {
                JSONArray bookingsJson = jsonObject.getJSONArray("bookings");
                for (int bookingIndex = 0; bookingIndex < bookingsJson.length(); bookingIndex++) {
                    BookingItem item = new BookingItem();
                    JSONObject bookingJson = bookingsJson.getJSONObject(bookingIndex);
                    item.setBookingId(bookingJson.getString("booking_id"));
                    item.setAppId(bookingJson.getString("app_id"));
                    item.setUserId(bookingJson.getString("user_id"));
                    item.setLocationId(bookingJson.getString("location_id"));
                    item.setBookingStatus(bookingJson.getString("booking_status"));
                    // Each entry of the booking's data_json array becomes one feature field. A
                    // field's input_type is optional and is not set when absent, while id, label
                    // and value are required.
                    JSONArray dataJsonArray = bookingJson.getJSONArray("data_json");
                    ArrayList<FeatureField> featureFields = new ArrayList<>();
                    for (int dataIndex = 0; dataIndex < dataJsonArray.length(); dataIndex++) {
                        JSONObject dataJson = dataJsonArray.getJSONObject(dataIndex);
                        FeatureField feature = new FeatureField();
                        feature.setId(dataJson.getString("id"));
                        feature.setLabel(dataJson.getString("label"));
                        if (dataJson.has("input_type")) {
                            feature.setInputType(dataJson.getString("input_type"));
                        }
                        feature.setValue(dataJson.getString("value"));
                        featureFields.add(feature);
                    }
                    item.setFeatures(featureFields);
                    item.setAddedDate(bookingJson.getString("added_date"));
                    item.setModifiedDate(bookingJson.getString("modified_date"));
                    item.setName(bookingJson.getString("name"));
                    item.setEmail(bookingJson.getString("email"));
                    item.setProfilePicture(bookingJson.getString("profile_picture"));
                    item.setPhoneNumber(bookingJson.getString("phone_no"));
                    item.setLocationName(bookingJson.getString("location_name"));
                    bookings.add(item);
                }
            }

        } catch (Exception ex) {

        }
        return bookings;
    }

}
