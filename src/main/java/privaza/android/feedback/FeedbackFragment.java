/*
 * Builds a feedback form at runtime from the JSON passed in the fragment arguments, then validates
 * the answers and posts them. onCreateView parses the app and feature details and hands the form
 * array to buildForm. buildForm creates a FeatureField for each element it can read, plus a
 * matching row view whose listeners write user input back into that field's value. The submit
 * button runs submitForm, which checks login, validates each field, stores name, mobile and email
 * for later prefill, and collects the entries into submitData. SubmitFeedbackTask then posts that
 * array with the feature and location ids, and a success reply shows a dialog whose OK rebuilds
 * the form.
 */
package privaza.android.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.ContactGroup;
import privaza.android.baselib.model.FeatureField;
import privaza.android.baselib.session.UserSession;
import privaza.android.login.Login1Activity;

/**
 * Field state is shared between the UI callbacks and SubmitFeedbackTask: the task reads the
 * submitData, locations, selectedLocation and requiresLogin values that submitForm and the spinner
 * left behind.
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener  {

	/**
	 * The raw form array is kept so showDialog can rebuild the same form after a successful
	 * submit.
	 */
	private JSONArray formJson;
	private View rootView;
	private LinearLayout formLayout;
	private String featureName;
	/**
	 * Holds one entry per built element, in display order. Each builder's listeners capture an
	 * index into this list, so it is replaced only by buildForm, which clears it and rebuilds
	 * every view with it.
	 */
	private ArrayList<FeatureField> formFields;
	private boolean requiresLogin;
	private String layoutId;
	/**
	 * Holds the locations from communication_details_json; selectLocation and the submit path
	 * index into it.
	 */
	private ArrayList<ContactGroup> locations;
	/**
	 * This is an index into locations. It stays 0 until a spinner selection matches an id, so when
	 * any locations are present the first one is sent by default.
	 */
	private int selectedLocation =0;
	/**
	 * Rebuilt on each submitForm call and read by SubmitFeedbackTask on its background thread.
	 */
	private JSONArray submitData;
	private ProgressDialog progressDialog;
	private boolean flag =false;
	/**
	 * Kept from onCreateView because every build method inflates its row layout with it.
	 */
	private LayoutInflater inflater;
	private String appId, apiKey, appFeatureId;
	
	
	public FeedbackFragment() {
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	   	this.inflater = inflater;
	    rootView = inflater.inflate(R.layout.feedback_1_layout, container, false);

	   	// initViews must run first because it creates formFields and finds formLayout, and
	   	// buildForm below uses both.
	   	initViews();

	    try {
	    	
	    	Bundle bundle = getArguments();
	    	String featureDetails = bundle.getString("feature_details");
	    	String appDetails = bundle.getString("app_details");

	    	// app_id and api_key are read before anything else so that error reports from later
	    	// failures carry them.
	    	JSONObject jsonApp = new JSONObject(appDetails);

	    	if(jsonApp.has("app_id"))
	    		appId = jsonApp.getString("app_id");
	    	if(jsonApp.has("api_key"))
	    		apiKey = jsonApp.getString("api_key");
	    		    	
	    	JSONObject featureObject = new JSONObject(featureDetails);

	    	if(featureObject.has("layout_id"))
	    		layoutId = featureObject.getString("layout_id");
	    	if(featureObject.has("app_feature_id"))
	    		appFeatureId= featureObject.getString("app_feature_id");

	    	// elements_json and feature_name are read with throwing getters, so a feature object
	    	// without them skips every step after that point; the inflated root view is still
	    	// returned.
	    	JSONObject elementsObject = featureObject.getJSONObject("elements_json");

	    	// Without a form key no fields are built and the layout stays empty.
	    	if(elementsObject.has("form")){
	    		formJson = elementsObject.getJSONArray("form");

	    		// Build form views
		    	buildForm(formJson);
	    	}

	    	featureName = featureObject.getString("feature_name");
	    	if(featureObject.has("requires_login"))
	    		requiresLogin = featureObject.getBoolean("requires_login");

	    	// Only a non-empty locations array replaces the list; otherwise it stays empty and the
	    	// task sends no location_id.
	    	if(featureObject.has("communication_details_json")) {
	    		JSONObject contactObject = featureObject.getJSONObject("communication_details_json");

	    		JSONArray locationArray = contactObject.getJSONArray("locations");

	    		// Preparing Locations
	    		if(locationArray!=null && locationArray.length()>0){
		    		locations.clear();
		    		locations = utils.parseContacts(locationArray);
	    		}
	    	}

	    } catch (Exception e) {
	    	// A parse failure is reported with whatever ids were read so far, and the fragment
	    	// shows whatever was built up to that point.
	    	new ErrorReportTask(activity, e,appId, apiKey, layoutId).execute();
	    	e.printStackTrace();
	    }

		return rootView;
	}

	private void initViews() {
		submitData = new JSONArray();
		formFields = new ArrayList<FeatureField>();
		locations = new ArrayList<ContactGroup>();
		formLayout = (LinearLayout) rootView.findViewById(R.id.feedback_1_LinearLayout);
	}

	/**
	 * Rebuilds all views from scratch, so it also serves as the reset after a successful submit.
	 * Each builder finds its field through its position argument, the field's index in
	 * formFields.
	 */
	private void buildForm(JSONArray formElements) {

		// Clearing both lists keeps the index each listener captured equal to its field's position
		// in formFields.
		formFields.clear();
		formLayout.removeAllViews();
		for(int index = 0; index< formElements.length(); index++){

			try {
				FeatureField formField = new FeatureField();

				JSONObject fieldObject = formElements.getJSONObject(index);

				// input_type and label are mandatory. If either is missing the getter throws, so
				// the element is reported and skipped and no field is added for it.
				String inputType = fieldObject.getString("input_type");

				String label = fieldObject.getString("label");

				if(fieldObject.has("required"))
					formField.setRequired(fieldObject.getBoolean("required"));

				if(fieldObject.has("id")) {
					formField.setId(fieldObject.getString("id"));
				}

				formField.setLabel(label);
				formField.setInputType(inputType);

				// The field is added before its view is built because every builder looks itself
				// up with formFields.get(position).
				formFields.add(formField);
				int position = formFields.size() - 1;

				View view = null;
				// text, email and mobile_no all use buildEditText, which tells them apart by input
				// type to choose the keyboard and by id to choose the prefill.
				switch(inputType){

					case "text":
						view = buildEditText(position);
						break;
					case "email":
						view = buildEditText(position);
						break;
					case "mobile_no":
						view = buildEditText(position);
						break;
					case "midtext":
						view = buildMidText(position);
						break;
					case "star_rate":
						view = buildRatingBar(position);
						break;
					case "location":
						// Need to build the location form from a different JsonArray
						if(fieldObject.has("locations")) {
							JSONArray locationArray = fieldObject.getJSONArray("locations");
							if(locationArray.length()>0)
								view = buildLocationSpinner(position, locationArray);
						}
						break;
					case "submit":
						view = buildSubmitButton(position);
						break;
					default:
						break;
				}

				view.setTag(formField);
				formLayout.addView(view);

			} catch (Exception e) {
				// A failure affects only the current element; the loop goes on with the next one.
				new ErrorReportTask(activity, e,appId, apiKey, layoutId).execute();
				e.printStackTrace();
			}

		}
	}

	/**
	 * The rating is stored as text through float concatenation, so 3.5 stars becomes "3.5". Until
	 * the user moves the bar, this listener sets nothing.
	 */
	private View buildRatingBar(final int position) {
		View view_container = inflater.inflate(R.layout.ui_rating_bar, null);
		TextView questionText  = (TextView) view_container.findViewById(R.id.feedback_list_item_questionText);
		RatingBar ratingBar  = (RatingBar) view_container.findViewById(R.id.feedback_list_item_ratingBar);
		questionText.setText(formFields.get(position).getLabel());

		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				 formFields.get(position).setValue(""+rating);
			}
		});
		return view_container;
	}

	/**
	 * The spinner lists the names parsed from this field's own locations array. A selection reads
	 * location_id from the raw array at the chosen position, so the rows line up with the array
	 * entries only while parseContacts returns them in the same order.
	 */
	private View buildLocationSpinner(int position,final JSONArray locationArray) {
		View view_container = inflater.inflate(R.layout.ui_spinner, null);
		Spinner spinner = (Spinner) view_container.findViewById(R.id.ui_spinner);
		spinner.setVisibility(View.VISIBLE);
		ArrayList<String> list = new ArrayList<String>();

		ArrayList<ContactGroup> location = utils.parseContacts(locationArray);
		for(int i=0;i<location.size();i++){
			list.add(location.get(i).getName());
		}

		spinner.setAdapter(new ArrayAdapter(activity, R.layout.ui_spinner_textview, list));

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int selectedIndex, long rowId) {
					try {
						JSONObject locationObject = locationArray.getJSONObject(selectedIndex);
						selectLocation(locationObject.getString("location_id"));

					} catch (Exception e) {
	                    new ErrorReportTask(activity, e,appId, apiKey, layoutId).execute();
						e.printStackTrace();
					}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		return view_container;
	}

	/**
	 * Matches the id against the ids in locations, ignoring case. An id that is not found leaves
	 * the previous selection unchanged.
	 */
	private void selectLocation(String locationId) {

		for(int i=0; i<locations.size();i++){
			if(locationId.equalsIgnoreCase(locations.get(i).getId())){
				selectedLocation = i;
				break;
			}
		}
	}

	/**
	 * Used for midtext elements. The watcher copies every edit into the field's value, so the
	 * FeatureField holds what is on screen.
	 */
	private View buildMidText(final int position) {
		View view_container = inflater.inflate(R.layout.ui_midtext, null);
		EditText editText = (EditText) view_container.findViewById(R.id.ui_midText);
		editText.setHint(formFields.get(position).getLabel());
		if(formFields.get(position).getInputType().equalsIgnoreCase("mobile_no"))
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		else
			if(formFields.get(position).getInputType().equalsIgnoreCase("email"))
				editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			else
				if(formFields.get(position).getInputType().equalsIgnoreCase("number"))
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				formFields.get(position).setValue(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		return view_container;
	}

	private View buildEditText(final int position) {
		View view_container = inflater.inflate(R.layout.ui_edittext, null);
		EditText editText = (EditText) view_container.findViewById(R.id.ui_editText);
		editText.setHint(formFields.get(position).getLabel());

		// A field of these types without "id" is built without prefill.
		if(formFields.get(position).getId() != null)
		switch(formFields.get(position).getId()){

			// The prefill reads the same preference keys that saveField writes during a submit
			// attempt.
			case "name":
				String name = userPreferences.getString("name","");
				if(!TextUtils.isEmpty(name)) {
					editText.setText(name);
					// setText runs before the watcher below is attached, so the value is set here
					// directly; otherwise a prefilled field would look filled but stay empty on
					// submit.
					formFields.get(position).setValue(name);
				}
				break;
			case "mobile_no":
				String mobileNo = userPreferences.getString("mobile_no","");
				if(!TextUtils.isEmpty(mobileNo)) {
					editText.setText(mobileNo);
					formFields.get(position).setValue(mobileNo);
				}
				break;
			case "email":
				String email = userPreferences.getString("email","");
				if(!TextUtils.isEmpty(email)) {
					editText.setText(email);
					formFields.get(position).setValue(email);
				}
				break;
			default:
				break;
		}

		// email combines the text class with the no-suggestions flag and the email variation.
		// Other types keep the layout's default input type.
		if(formFields.get(position).getInputType().equalsIgnoreCase("mobile_no"))
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		else
			if(formFields.get(position).getInputType().equalsIgnoreCase("email"))
				editText.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
						| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			else
				if(formFields.get(position).getInputType().equalsIgnoreCase("number"))
					editText.setInputType(InputType.TYPE_CLASS_NUMBER);

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				formFields.get(position).setValue(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		return view_container;
	}

	/**
	 * The label passes through utils.formatText before it is shown. This button's own listener,
	 * not the fragment's onClick, starts submitForm.
	 */
	private View buildSubmitButton(int position) {
		View view_container = inflater.inflate(R.layout.ui_button, null);
		Button submitButton = (Button) view_container.findViewById(R.id.ui_button);
		submitButton.setText(utils.formatText(formFields.get(position).getLabel()));

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitForm();
			}
		});
		return view_container;
	}

	/**
	 * Steps run in a fixed order: network check, login check, per-field validation and collection,
	 * then either the upload or a single error message.
	 */
	private void submitForm() {

		if(networkUtil.isConnected()) {

			boolean allow_submit = true;

			//check for login
			if(requiresLogin){
				// Login counts as present if either the access token or the user id is non-empty;
				// the login screen opens only when both are empty.
				if( TextUtils.isEmpty(UserSession.getAccessToken()) && TextUtils.isEmpty(UserSession.getUserId()) ){
					allow_submit = false;
				}
			}

			if(allow_submit){
				try {
					allow_submit = true;

					String msg = "Error: Please Enter All Mandatory Information";

					// A fresh array is made on each attempt, so entries from a rejected attempt
					// are never sent.
					submitData = new JSONArray();

					for(int index=0; index<formFields.size(); index++){

						// Submit rows carry no data and produce no entry.
						if(!formFields.get(index).getInputType().equals("submit")) {

							JSONObject dataObject = new JSONObject();

							if(!formFields.get(index).getInputType().equals("location")) {

								// A required empty field stops the loop at once with the
								// mandatory-information message. Format errors below do not break
								// the loop, so the message shown comes from the last failing
								// check.
								if(formFields.get(index).isRequired() && TextUtils.isEmpty(formFields.get(index).getValue())){
									allow_submit = false;
									break;
								}else
								if(formFields.get(index).isRequired() && !TextUtils.isEmpty(formFields.get(index).getValue())) {
									switch (formFields.get(index).getInputType()) {
										case "email": {
											Pattern emailPattern = Patterns.EMAIL_ADDRESS;
											if (!emailPattern.matcher(formFields.get(index).getValue()).matches()) {
												allow_submit = false;
												msg = "Error: Please enter valid Email-Id.";
											}
											break;
										}
										case "mobile_no": {
											// A phone number must pass isGlobalPhoneNumber and be
											// 10 to 13 characters long. For example, "98765" fails
											// at 5 characters, while "+919876543210" passes at 13.
											if( !PhoneNumberUtils.isGlobalPhoneNumber(formFields.get(index).getValue())
													|| formFields.get(index).getValue().length() > 13 ||formFields.get(index).getValue().length() < 10 ){
												allow_submit = false;
												msg = "Error: Please enter valid phone number.";
											}
											break;
										}
									}
								} else {
									// Optional fields are checked only when filled, using the same
									// email and phone rules.
									switch (formFields.get(index).getInputType()) {
										case "email": {
											Pattern emailPattern = Patterns.EMAIL_ADDRESS;
											if ((!TextUtils.isEmpty(formFields.get(index).getValue())) && !emailPattern.matcher(formFields.get(index).getValue()).matches()) {
												allow_submit = false;
												msg = "Error: Please enter valid Email-Id.";
											}
											break;
										}
										case "mobile_no": {
											if((!TextUtils.isEmpty(formFields.get(index).getValue())) && (!PhoneNumberUtils.isGlobalPhoneNumber(formFields.get(index).getValue())
													|| formFields.get(index).getValue().length() > 13 ||formFields.get(index).getValue().length() < 10) ){
												allow_submit = false;
												msg = "Error: Please enter valid phone number.";
											}
											break;
										}

									}
								}

								// Values are written to preferences as each field is reached,
								// before the final allow_submit check. A rejected attempt
								// therefore still updates the prefill for the fields seen so far.
								saveField(index,formFields.get(index).getValue());

								dataObject.put("id", formFields.get(index).getId());
								dataObject.put("label", formFields.get(index).getLabel());
								dataObject.put("input_type", formFields.get(index).getInputType());
								dataObject.put("value", formFields.get(index).getValue());
							} else {
								// A location row sends the name at selectedLocation. When there
								// are no locations, an empty object is added for that row.
								if(locations.size()>selectedLocation) {
									dataObject.put("id", formFields.get(index).getId());
									dataObject.put("label", formFields.get(index).getLabel());
									dataObject.put("input_type", formFields.get(index).getInputType());
									dataObject.put("value", locations.get(selectedLocation).getName());
								}
							}

							submitData.put(dataObject);
						}
					}

					if(allow_submit){

						//Track Analytics
						utils.trackEvent(AppInfo.instance.getTracker(), "reservation_"+ getResources().
								getString(R.string.analyticstxt_submit_click), featureName, 1);

				        // The task reads submitData, selectedLocation and requiresLogin as this
				        // method left them.
				        new SubmitFeedbackTask().execute();

					} else {
						showMessage(msg);
					}

				} catch (Exception e) {
					new ErrorReportTask(activity, e,appId, apiKey, layoutId).execute();
					e.printStackTrace();
				}
			} else {
				//if not allow_submit , prompt for login
				
				Intent login = new Intent(activity, Login1Activity.class);
				// Request code 10 is matched in onActivityResult, which retries submitForm after a
				// successful login.
				login.putExtra("app_id", appId);
				login.putExtra("api_key", apiKey);
				startActivityForResult(login, 10);
			}
		}
		else {
			showMessage("Error: Please Check Your Internet.");
		}
	}

	private void saveField(int index, String value) {
		
		// A field without "id" keeps no prefill value; submitForm still sends it, with no "id" key.
		if(formFields.get(index).getId() == null)
			return;
		// commit writes each key synchronously, so the next form build sees the new value.
		switch(formFields.get(index).getId()){
		
			case "name":
				prefsEditor.putString("name", value);
				prefsEditor.commit();
				break;
			case "mobile_no":
				prefsEditor.putString("mobile_no", value);
				prefsEditor.commit();
				break;
			case "email":
				prefsEditor.putString("email", value);
				prefsEditor.commit();
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply from the login screen whose error extra is "0" triggers a
        // resubmit; any other outcome leaves the form as it was.
        switch (requestCode) {
        case 10:	
	        	FragmentActivity activity = this.activity;
	        	if (resultCode == Activity.RESULT_OK) {            		
	                if (data.hasExtra("error")) {
	                    	if(data.getStringExtra("error").equals("0"))
	                    		submitForm();
	                }        	
	            }
	        break;
        }		
	}

	/**
	 * Posts submitData in the background while a non-cancelable spinner covers the form, then
	 * shows the server's answer.
	 */
	private class SubmitFeedbackTask extends AsyncTask<String, String, String> {
	
		// Executes on UI thread
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	        progressDialog = new ProgressDialog(activity);
	        progressDialog.setMessage("Please wait...");
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progressDialog.setCancelable(false);
	        progressDialog.show();
		}
	
		// Background thread
		@Override
		protected String doInBackground(String... params) {
			if (isCancelled()) 
				return null;
	
			// The endpoint is the stored base_url with "feedback" appended, so a base ending in
			// "/api/" gives "/api/feedback".
			String sign_in_url = appPreferences.getString("base_url", "")+ "feedback";
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
	
			postData.add(new BasicNameValuePair("data_json", submitData.toString()));
			postData.add(new BasicNameValuePair("app_feature_id", appFeatureId));

			// location_id is sent only when selectedLocation is a valid index, which requires a
			// non-empty locations list.
			if(locations.size()>selectedLocation){
				postData.add(new BasicNameValuePair("location_id", locations.get(selectedLocation).getId()));
			}			
			// Credentials are sent only for features that require login, and they are read from
			// UserSession at send time.
			if(requiresLogin){
				postData.add(new BasicNameValuePair("user_id", UserSession.getUserId()));
				postData.add(new BasicNameValuePair("access_token", UserSession.getAccessToken()));
			}

			String response = httpClient.postRequest(sign_in_url, postData, apiKey, appId);
			
			Log.i("", "Response of Feedback :-"+response);
			return response;
		}
	
		// Runs on UI thread
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// Once the fragment is off its activity (rotated away or left) the reply is not shown.
			if (!isAdded())
				return;
	
			if (!TextUtils.isEmpty(response)) {
				String error = null, message = null;
				try {
					// error is assigned before message is read. A reply with error "0" but no
					// message therefore still opens the success dialog, with a null message.
					error = new JSONObject(response).getString("error");
					message = new JSONObject(response).getString("message");
				} catch (Exception e) {
					new ErrorReportTask(activity, e,appId, apiKey, layoutId).execute();
					e.printStackTrace();
				}
	
				// Only a reply with error "0" shows the dialog; a failed reply shows the server's
				// message, or a plain error when there is none or the reply is not JSON.
				if ("0".equalsIgnoreCase(error)) {// Success
					showDialog(message);
				} else {
					showMessage(TextUtils.isEmpty(message) ? "Error: Please try again." : message);
				}
			} else {
				showMessage("Error: Please try again.");
			}
			
			// The spinner is dismissed only after the reply has been shown.
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}
	private void showDialog(String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		
		alertDialog.setTitle(getResources().getString(R.string.app_name));
		alertDialog.setMessage(message);
		
		// Nothing is sent when the dialog is cancelled; only the OK button resets the form.
		alertDialog.setCancelMessage(null);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Rebuilding clears the typed answers and refills name, mobile and email from the
				// preferences that saveField just wrote.
				buildForm(formJson);
				dialog.dismiss();
			}
		});

		alertDialog.show();
	}

}
