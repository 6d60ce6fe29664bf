/*
 * Lets a signed-in user post a message, optionally with a star rating and a location, to a path
 * under a stored base URL. onCreate reads the extras and the feature JSON, fills the location
 * spinner and shows or hides the rating and spinner. A tap runs submit, which checks the network,
 * the text and the session in that order, and either opens login or starts PostTask. PostTask
 * gathers all request fields on the main thread, posts in the background, then shows the reply and
 * closes on success. Subclasses change the hint, the rating and the path through hintId,
 * withRating and postPath.
 */
package privaza.android.review;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import privaza.android.baselib.BaseActivity;
import privaza.android.baselib.model.ContactGroup;
import privaza.android.baselib.session.UserSession;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.login.Login1Activity;

/**
 * Writes a review: the rating, the message and, when the feature lists locations, the chosen one,
 * posted to "review". Asks for login first (request 10) when no session exists. Extras: app_id,
 * api_key, feature_details. The wall's question composer is this screen without the rating,
 * posting to its own path.
 */
public class AskNowActivity extends BaseActivity implements View.OnClickListener {

    private EditText messageInput;
    private Spinner locationSpinner;
    private RatingBar ratingBar;
    private Button submitButton;
    private ProgressDialog progressDialog;
    /**
     * Starts empty, so a feature without locations hides the spinner and sends no location_id; its
     * order must match the spinner's entries.
     */
    private ArrayList<ContactGroup> locations = new ArrayList<>();
    private String appId, apiKey;
    /**
     * Protected so subclasses can read it when choosing a path; it stays null when feature_details
     * has no layout_id or fails to parse. It is also passed to ErrorReportTask.
     */
    protected String layoutId;
    /**
     * Defaults to an empty string so the app_feature_id parameter always carries a value, even
     * when the key is absent.
     */
    private String appFeatureId = "";
    /**
     * postPath is appended with no separator, so a base ending in a slash plus "review" yields the
     * full address; an empty default leaves only the path.
     */
    private String baseUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_now);
        initActionBar();
        toolbar.setNavigationIcon(R.drawable.navigation_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        baseUrl = preferences.getString("base_url", "");
        messageInput = (EditText) findViewById(R.id.ask_now_message_editText);
        // hintId and withRating are read here during creation, but postPath is only asked at send
        // time, after layoutId has been read from the extras.
        messageInput.setHint(hintId());
        ratingBar = (RatingBar) findViewById(R.id.ask_now_ratingBar);
        ratingBar.setVisibility(withRating() ? View.VISIBLE : View.GONE);
        locationSpinner = (Spinner) findViewById(R.id.ask_now_location_spinner);
        submitButton = (Button) findViewById(R.id.ask_now_submit_button);
        submitButton.setOnClickListener(this);

        try {
            Intent intent = getIntent();
            appId = intent.getStringExtra("app_id");
            apiKey = intent.getStringExtra("api_key");
            // Any exception from here on skips the remaining keys: the title stays unset, layoutId
            // may stay null and locations stays empty.
            JSONObject featureDetails = new JSONObject(intent.getStringExtra("feature_details"));
            if (featureDetails.has("app_feature_id"))
                appFeatureId = featureDetails.getString("app_feature_id");
            if (featureDetails.has("layout_id"))
                layoutId = featureDetails.getString("layout_id");
            if (featureDetails.has("feature_name"))
                setToolbarTitle(featureDetails.getString("feature_name"));
            if (featureDetails.has("elements_json") && featureDetails.getJSONObject("elements_json").has("locations"))
                locations = analyticsTracker.parseContacts(featureDetails.getJSONObject("elements_json").getJSONArray("locations"));
        } catch (Exception e) {
            // A parse failure is reported and the screen keeps working with its defaults instead
            // of closing.
            new ErrorReportTask(this, e, appId, apiKey, layoutId).execute();
            e.printStackTrace();
        }

        // The spinner is shown only when there is a location to choose.
        List<String> names = new ArrayList<>();
        // Names are added in the same order as locations, so spinner position i refers to
        // locations.get(i) when PostTask builds location_id.
        for (int i = 0; i < locations.size(); i++) {
            names.add(locations.get(i).getName());
        }
        locationSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
        locationSpinner.setVisibility(names.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /** The hint of the message field. */
    protected int hintId() {
        return R.string.review_ask_now_hint;
    }

    /** Whether the message goes with a rating. */
    protected boolean withRating() {
        return true;
    }

    /** Where the message is posted, under the base URL. */
    protected String postPath() {
        return "review";
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            submit();
        }
    }

    private void submit() {
        // The text is checked before the session, so the user is never sent to log in with nothing
        // to post. Because of the trim, a message of only spaces counts as empty.
        if (!networkHelper.isConnected()) {
            showMessage("Error: Please Check Your Internet Connection.");
        } else if (TextUtils.isEmpty(messageInput.getText().toString().trim())) {
            showMessage("Error: Please enter some text!!");
        } else if (TextUtils.isEmpty(UserSession.getUserId()) || TextUtils.isEmpty(UserSession.getAccessToken())) {
            Intent loginIntent = new Intent(this, Login1Activity.class);
            loginIntent.putExtra("app_id", appId);
            loginIntent.putExtra("api_key", apiKey);
            // Request code 10 is what onActivityResult matches to resume the post.
            startActivityForResult(loginIntent, 10);
        } else {
            new PostTask().execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login that ends with "error" "0" sends the message the user was about to post.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null
                && "0".equals(data.getStringExtra("error"))) {
            // Runs every check again, so a session that is still missing opens login once more
            // instead of posting.
            submit();
        }
    }

    private class PostTask extends AsyncTask<String, Void, String> {

        /**
         * Built anew for each task. An AsyncTask runs only once, so every submit creates a fresh
         * PostTask and a fresh list.
         */
        private List<NameValuePair> params = new ArrayList<>();
        private String url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread, so the views and session are read here rather
            // than in doInBackground.
            url = baseUrl + postPath();
            params.add(new BasicNameValuePair("user_id", UserSession.getUserId()));
            params.add(new BasicNameValuePair("access_token", UserSession.getAccessToken()));
            params.add(new BasicNameValuePair("app_feature_id", appFeatureId));
            params.add(new BasicNameValuePair("message", messageInput.getText().toString().trim()));
            if (withRating()) {
                // The cast drops any fraction: 3.5 stars are sent as "3", and an untouched bar
                // sends "0".
                params.add(new BasicNameValuePair("rating", String.valueOf((int) ratingBar.getRating())));
            }
            if (locations.size() > 0) {
                // Uses the spinner's current position as an index into locations, which depends on
                // both lists being built in the same order in onCreate.
                params.add(new BasicNameValuePair("location_id",
                        locations.get(locationSpinner.getSelectedItemPosition()).getLocationId()));
            }
            progressDialog = new ProgressDialog(AskNowActivity.this);
            progressDialog.setMessage("Please wait...");
            // Not cancelable, so the user cannot tap again while the post is in flight;
            // onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String response = apiClient.postRequest(url, params, apiKey, appId);
            // Logs only whether a reply arrived, not its body.
            Log.i("", "Response of PostTask received: " + (response != null));
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            // A null or empty reply gets a generic retry message; the dialog is already gone by
            // then.
            if (TextUtils.isEmpty(response)) {
                showMessage("Error: Please try again.");
                return;
            }
            try {
                JSONObject json = new JSONObject(response);
                // The server's message is shown whatever the outcome. A reply missing "message" or
                // "error" throws and is reported, and the screen stays open.
                showMessage(json.getString("message"));
                // Posted: the list shows the new message when it resumes.
                if (json.getString("error").equals("0")) {
                    finish();
                }
            } catch (Exception e) {
                new ErrorReportTask(AskNowActivity.this, e, appId, apiKey, layoutId).execute();
                e.printStackTrace();
            }
        }
    }
}
