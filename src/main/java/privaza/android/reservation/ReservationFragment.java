/*
 * onCreateView builds the screen in one pass. It reads the app and feature details from the
 * arguments and may start SingleUpdateActivity. It turns elements_json into a list header of
 * inputs, an optional location spinner and a submit button, and then loads the bookings.
 * Submitting gathers the inputs into submitData, which SubmitBookingTask posts together with the
 * session ids. A successful reply clears the inputs and reloads the list through BookingsTask,
 * which also runs after a login from this screen.
 */
package privaza.android.reservation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.host.HostActivity;
import privaza.android.baselib.model.ContactGroup;
import privaza.android.baselib.model.FeatureField;
import privaza.android.baselib.session.UserSession;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.login.Login1Activity;
import privaza.android.reservation.adapter.ReservationListAdapter;
import privaza.android.reservation.model.BookingItem;

/**
 * Reservation and enquiry feature: the booking form described by elements_json.form (with a
 * location choice when elements_json lists locations) above the user's bookings, both over
 * "booking". Booking needs a session; without one the module login opens (request 10) and the
 * booking is sent when it succeeds. A "trigger_id" opens that one booking in SingleUpdateActivity
 * (request 11) instead.
 */
public class ReservationFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private ListView listView;
    private ProgressBar progressBar;
    private LinearLayout formLayout;
    private Spinner locationSpinner;
    private Button submitButton;
    private ProgressDialog progressDialog;
    private ReservationListAdapter adapter;
    private ArrayList<BookingItem> bookings = new ArrayList<>();
    /**
     * formFields and formInputs stay parallel: entry i of one describes the EditText at entry i of
     * the other, and submitForm relies on that pairing.
     */
    private ArrayList<FeatureField> formFields = new ArrayList<>();
    private ArrayList<EditText> formInputs = new ArrayList<>();
    private ArrayList<ContactGroup> locations = new ArrayList<>();
    /**
     * Built by submitForm just before SubmitBookingTask runs; the task's onPreExecute reads it, so
     * it has to be filled first.
     */
    private JSONArray submitData;
    private String baseUrl, appId, apiKey, layoutId, featureName;
    /**
     * Stays empty when feature_details has no app_feature_id, and both tasks send it as it is.
     */
    private String appFeatureId = "";
    /**
     * Set when a trigger_id opens SingleUpdateActivity; it keeps the bookings list from loading
     * behind that screen.
     */
    private boolean openedSingleUpdate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.reservation_1_layout, container, false);
        baseUrl = preferences.getString("base_url", "");
        listView = (ListView) rootView.findViewById(R.id.reservation_1_listview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.reservation_1_progressBar);
        formLayout = new LinearLayout(activity);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        // The form is a non-selectable list header, so it scrolls with the bookings and taps on it
        // are not list item clicks.
        listView.addHeaderView(formLayout, null, false);
        // The adapter starts over the empty bookings list; BookingsTask later hands it the parsed
        // list through setReservations.
        adapter = new ReservationListAdapter(activity, bookings);
        listView.setAdapter(adapter);

        try {
            // Missing arguments or malformed JSON anywhere below jump to the catch, which reports
            // the error; the submit button is still added afterwards.
            Bundle bundle = getArguments();
            String appDetails = bundle.getString("app_details");
            JSONObject appDetailsJson = new JSONObject(appDetails);
            if (appDetailsJson.has("app_id"))
                appId = appDetailsJson.getString("app_id");
            if (appDetailsJson.has("api_key"))
                apiKey = appDetailsJson.getString("api_key");

            String featureDetail = bundle.getString("feature_details");
            JSONObject featureDetails = new JSONObject(featureDetail);
            if (featureDetails.has("app_feature_id"))
                appFeatureId = featureDetails.getString("app_feature_id");
            if (featureDetails.has("layout_id"))
                layoutId = featureDetails.getString("layout_id");
            if (featureDetails.has("feature_name"))
                featureName = featureDetails.getString("feature_name");

            if (featureDetails.has("trigger_id")) {
                openedSingleUpdate = true;
                // SingleUpdateActivity gets the same two JSON strings, and its answer arrives in
                // onActivityResult under request 11; the form is still built behind it.
                Intent intent = new Intent(activity, SingleUpdateActivity.class);
                intent.putExtra("app_details", appDetails);
                intent.putExtra("feature_details", featureDetail);
                startActivityForResult(intent, 11);
            }
            if (featureDetails.has("elements_json")) {
                JSONObject elements = featureDetails.getJSONObject("elements_json");
                // Locations are parsed before the form so that buildLocationAndSubmit, which runs
                // after this block, knows whether to add the spinner.
                if (elements.has("locations"))
                    locations = utils.parseContacts(elements.getJSONArray("locations"));
                if (elements.has("form"))
                    buildForm(elements.getJSONArray("form"));
            }
        } catch (Exception e) {
            // layoutId goes into the report as its screen tag; appId or apiKey may still be null
            // if parsing failed before they were read.
            new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute();
            e.printStackTrace();
        }
        // Runs outside the try, so the submit button appears even when parsing failed; it is added
        // after the form inputs, so it ends up last in the header.
        buildLocationAndSubmit();

        // Only a logged-in user has bookings to list; the form shows either way.
        if (!openedSingleUpdate && network.isConnected() && isLoggedIn()) {
            new BookingsTask().execute();
        }
        return rootView;
    }

    /** One input per form element, in order; its hint is the label. */
    private void buildForm(JSONArray formJson) throws Exception {
        // Clearing both lists together keeps them parallel if the form is built again, though
        // views already in formLayout stay.
        formFields.clear();
        formInputs.clear();
        for (int index = 0; index < formJson.length(); index++) {
            JSONObject fieldObject = formJson.getJSONObject(index);
            FeatureField field = new FeatureField();
            if (fieldObject.has("id"))
                field.setId(fieldObject.getString("id"));
            // label and input_type are mandatory: getString throws when either is missing, which
            // stops the remaining fields and reaches onCreateView's catch.
            field.setLabel(fieldObject.getString("label"));
            field.setInputType(fieldObject.getString("input_type"));
            if (fieldObject.has("required"))
                field.setRequired(fieldObject.getBoolean("required"));

            EditText input = new EditText(activity);
            input.setHint(field.getLabel());
            // Any other input_type keeps the EditText's default text input.
            switch (field.getInputType()) {
                case "number":
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                case "date":
                    // date only selects a date keyboard; no picker is shown, so the value is
                    // whatever the user types.
                    input.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
                    break;
                case "email":
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                case "mobile_no":
                    input.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                default:
                    break;
            }
            formFields.add(field);
            formInputs.add(input);
            formLayout.addView(input);
        }
    }

    private void buildLocationAndSubmit() {
        // Spinner entries follow the order of locations, so the selected position indexes straight
        // into that list when the booking is sent.
        if (locations.size() > 0) {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < locations.size(); i++) {
                names.add(locations.get(i).getName());
            }
            locationSpinner = new Spinner(activity);
            locationSpinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, names));
            formLayout.addView(locationSpinner);
        }
        submitButton = new Button(activity);
        submitButton.setText(R.string.reservation_submit);
        submitButton.setOnClickListener(this);
        formLayout.addView(submitButton);
    }

    private boolean isLoggedIn() {
        // Both the user id and the access token must be non-empty; either one alone counts as
        // logged out.
        return !TextUtils.isEmpty(UserSession.getUserId()) && !TextUtils.isEmpty(UserSession.getAccessToken());
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            submitForm();
        }
    }

    private void submitForm() {
        if (!network.isConnected()) {
            showMessage("Error: Please Check Your Internet Connection.");
            return;
        }
        // Login is checked before the fields, so validation only happens once there is a session;
        // a successful login under request 10 calls submitForm again.
        if (!isLoggedIn()) {
            Intent login = new Intent(activity, Login1Activity.class);
            login.putExtra("app_id", appId);
            login.putExtra("api_key", apiKey);
            startActivityForResult(login, 10);
            return;
        }
        try {
            // A new array on every attempt, so values from an earlier attempt are never sent
            // again.
            submitData = new JSONArray();
            for (int index = 0; index < formFields.size(); index++) {
                FeatureField field = formFields.get(index);
                // Values are trimmed, so an input of only spaces counts as empty for a required
                // field.
                String value = formInputs.get(index).getText().toString().trim();
                // The first empty required field stops the whole submission; earlier fields
                // already received setValue, but nothing is sent.
                if (field.isRequired() && TextUtils.isEmpty(value)) {
                    showMessage("Error: Please Enter All Mandatory Information");
                    return;
                }
                field.setValue(value);
                JSONObject dataObject = new JSONObject();
                // id may be null when the form element had none; JSONObject.put with a null value
                // leaves the key out, so such entries carry only label, input_type and value.
                dataObject.put("id", field.getId());
                dataObject.put("label", field.getLabel());
                dataObject.put("input_type", field.getInputType());
                dataObject.put("value", field.getValue());
                submitData.put(dataObject);
            }
            new SubmitBookingTask().execute();
        } catch (Exception e) {
            new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute();
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Success needs RESULT_OK, a result intent and an "error" extra of "0"; a plain back press
        // returns no data and leaves the screen unchanged.
        boolean ok = resultCode == Activity.RESULT_OK && data != null && "0".equals(data.getStringExtra("error"));
        switch (requestCode) {
            case 10:
                // Logged in: list the user's bookings and send the booking that asked for login.
                if (ok) {
                    new BookingsTask().execute();
                    // submitForm checks the network and the session again, so a login that still
                    // left no token opens the login screen once more.
                    submitForm();
                }
                break;
            case 11:
                // The single booking was the whole point of this visit, as in the testimonials.
                if (ok)
                    ((HostActivity) activity).closeFeature();
                break;
        }
    }

    /**
     * Posts the collected form to booking in the background while a progress dialog covers the
     * screen.
     */
    private class SubmitBookingTask extends AsyncTask<String, Void, String> {

        /**
         * Filled in onPreExecute on the UI thread, where the spinner's selection and the session
         * are read before the request starts.
         */
        private List<NameValuePair> params = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.add(new BasicNameValuePair("data_json", submitData.toString()));
            params.add(new BasicNameValuePair("app_feature_id", appFeatureId));
            // location_id is sent only when the spinner exists, that is, when elements_json listed
            // locations.
            if (locationSpinner != null)
                params.add(new BasicNameValuePair("location_id", locations.get(locationSpinner.getSelectedItemPosition()).getLocationId()));
            params.add(new BasicNameValuePair("user_id", UserSession.getUserId()));
            params.add(new BasicNameValuePair("access_token", UserSession.getAccessToken()));
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            // Back presses do not dismiss it, so the form stays covered until onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The same booking endpoint serves listing; this request differs from BookingsTask's
            // only by data_json and location_id.
            String response = apiService.postRequest(baseUrl + "booking", params, apiKey, appId);
            Log.i("", "Response of SubmitBookingTask received: " + (response != null));
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            // A null or empty reply shows a retry message and keeps the typed values.
            if (TextUtils.isEmpty(response)) {
                showMessage("Error: Please try again.");
                return;
            }
            try {
                JSONObject json = new JSONObject(response);
                // With error "0" the inputs are cleared and the list is reloaded; either way, the
                // server's message is shown in a dialog titled with the feature name.
                if (json.getString("error").equals("0")) {
                    for (int i = 0; i < formInputs.size(); i++) {
                        formInputs.get(i).setText("");
                    }
                    new BookingsTask().execute();
                }
                new AlertDialog.Builder(activity).setTitle(featureName).setMessage(json.getString("message"))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } catch (Exception e) {
                new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute();
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the user's bookings from the booking endpoint, showing the inline progress bar
     * instead of a dialog.
     */
    private class BookingsTask extends AsyncTask<String, Void, String> {

        private List<NameValuePair> params = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            params.add(new BasicNameValuePair("app_feature_id", appFeatureId));
            params.add(new BasicNameValuePair("user_id", UserSession.getUserId()));
            params.add(new BasicNameValuePair("access_token", UserSession.getAccessToken()));
        }

        @Override
        protected String doInBackground(String... strings) {
            String response = apiService.postRequest(baseUrl + "booking", params, apiKey, appId);
            Log.i("", "Response of BookingsTask received: " + (response != null));
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            progressBar.setVisibility(View.GONE);
            // An empty reply only hides the progress bar and leaves the current list on screen.
            if (TextUtils.isEmpty(response)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(response);
                if (json.getString("error").equals("0")) {
                    // The parsed list replaces the bookings field and is passed to the adapter
                    // through setReservations.
                    bookings = SingleUpdateActivity.parseBookings(json);
                    adapter.setReservations(bookings);
                } else {
                    // Any other error code shows the server's message after an "Error: " prefix.
                    showMessage("Error: " + json.getString("message"));
                }
            } catch (Exception e) {
                new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute();
                e.printStackTrace();
            }
        }
    }
}
