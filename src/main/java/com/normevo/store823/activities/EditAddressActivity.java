/*
 * Lets the user enter a delivery address, either by picking country, state and city from linked
 * spinners filled by service replies, or by typing them into text fields when the lists are
 * unavailable or the device is offline. Each lookup or save is a Bundle tagged with a "TAG" string
 * and sent through sendRequest as action 22, or action 25 for a pincode check. Replies come back
 * to EditAddressHandler, which routes them to handleResponse or handlePincodeResponse. Those
 * handlers store the countries, states and cities lists, rebuild the spinners and switch between
 * spinners and text fields. submitAddress later reads the same lists to decide which inputs to
 * validate and save. Picking a country requests its states and picking a state requests its
 * cities, so the lists fill in that order, and one shared ProgressDialog is shown before each
 * request and cancelled as each reply arrives.
 */
package com.normevo.store823.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.normevo.store823.R;

import java.util.ArrayList;

import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.DeliveryAddress;
import privaza.android.baselib.model.FeatureField;
import privaza.android.baselib.network.NetworkChecker;

public class EditAddressActivity extends ServiceToolbarActivity {
    private EditText nameEdit, mobileEdit, emailEdit, addressEdit, cityEdit, stateEdit, pincodeEdit, countryEdit, localityEdit;
    private Button submitButton, verifyButton;
    private NetworkChecker connectionChecker;
    /**
     * Shared by every request: it is shown before a request is sent and cancelled at the start of
     * each reply handler, so one dialog object covers all waits.
     */
    private ProgressDialog progressDialog = null;
    private Spinner citySpinner;
    private Spinner stateSpinner;
    private Spinner countrySpinner;
    private Messenger messenger;
    /**
     * Pincode checks are sent only when the selected country's text equals this value, ignoring
     * case.
     */
    private String defaultCountry = "India";
    /**
     * Filled from replies. Item i of each list is shown at spinner position i + 1, because
     * position 0 holds the prompt. Empty lists steer submitAddress toward the matching text
     * fields.
     */
    ArrayList<FeatureField> countries;
    ArrayList<FeatureField> states;
    ArrayList<FeatureField> cities;
    /**
     * Holds the last pincode reply; handlePincodeResponse matches the entered pincode against it.
     */
    ArrayList<FeatureField> pincodes;
    private AnalyticsTracker tracker;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in,R.anim.shopify_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // tracker is assigned in onCreate, which always runs before onResume, so it is set by the
        // time this line runs.
        tracker.trackScreen(getString(R.string.add_or_edit_address_screen));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar, whose findViewById lookups need these views.
        setContentView(R.layout.activity_edit_address);
        countries = new ArrayList<>();
        states = new ArrayList<>();
        cities = new ArrayList<>();
        pincodes = new ArrayList<>();
        tracker = AnalyticsTracker.getInstance(this);
        // This must be assigned before setupToolbar, which queries it to choose between spinners
        // and manual fields.
        connectionChecker = NetworkChecker.getInstance(getApplicationContext());
        setupToolbar();
        setTitle(getString(R.string.title_add_address));
        // Replies to every request come back through this messenger. The spinner listeners
        // attached in setupToolbar use it only once the user acts, which is after this line.
        messenger = new Messenger(new EditAddressHandler());
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the back key does not dismiss the wait; only a reply handler cancels
        // it.
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {
        // Runs once the service connection is up. An address passed in the "TAG" extra switches
        // the title to edit mode, which submitAddress later checks, and prefills the form.
        // Offline, only a toast is shown. Any exception is sent off through ErrorReportTask.
        try{
            if(connectionChecker.isConnected()){
                DeliveryAddress address = (DeliveryAddress) getIntent().getSerializableExtra("TAG");
                if(address != null){
                    setTitle(getString(R.string.title_edit_address));
                    fillFields(address);
                }
            }else {
                showToast("Please Check Your Internet Connection.");
            }
        }catch (Exception e){
            new ErrorReportTask(this,e,getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),getClass().getSimpleName()).execute();
        }
    }

    /**
     * Looks up every input view. When online, it gives the three spinners their prompt items and
     * listeners; when offline, it swaps them for text fields. clickListener is already non-null
     * here, since field initializers run in the constructor before onCreate.
     */
    private void setupToolbar() {
        nameEdit = (EditText) findViewById(R.id.editaddressactivity_name_edittext);
        emailEdit = (EditText) findViewById(R.id.editaddressactivity_email_edittext);

        mobileEdit = (EditText) findViewById(R.id.editaddressactivity_mobile_edittext);
        addressEdit = (EditText) findViewById(R.id.editaddressactivity_addresses_edittext);
        localityEdit = (EditText) findViewById(R.id.editaddressactivity_locality_edittext);
        countryEdit = (EditText) findViewById(R.id.editaddressactivity_country_edittext);
        cityEdit = (EditText) findViewById(R.id.editaddressactivity_city_edittext);
        stateEdit = (EditText) findViewById(R.id.editaddressactivity_state_edittext);

        pincodeEdit = (EditText) findViewById(R.id.editaddressactivity_pincode_edittext);
        submitButton = (Button) findViewById(R.id.editaddressactivity_submit_button);
        verifyButton = (Button) findViewById(R.id.editaddressactivity_verify_button);

        citySpinner = (Spinner) findViewById(R.id.editaddressactivity_city_spinner);
        stateSpinner = (Spinner) findViewById(R.id.editaddressactivity_state_spinner);
        countrySpinner = (Spinner) findViewById(R.id.editaddressactivity_country_spinner);

        if(connectionChecker.isConnected()) {
            bindShopifyService();
            setupSpinnerListeners();
        }else {
            showManualAddressFields();
        }
        submitButton.setOnClickListener(clickListener);
        verifyButton.setOnClickListener(clickListener);
    }

    /**
     * Gives each spinner a one-item list holding only its prompt, so position 0 is the prompt
     * before any data arrives.
     */
    private void bindShopifyService() {
        ArrayList<String> cityList = new ArrayList<>();
        cityList.add(getString(R.string.please_select_city));
        setSpinnerItems(citySpinner,cityList);

        ArrayList<String> stateList = new ArrayList<>();
        stateList.add(getString(R.string.please_select_state));
        setSpinnerItems(stateSpinner,stateList);

        ArrayList<String> countryList = new ArrayList<>();
        countryList.add(getString(R.string.please_select_country));
        setSpinnerItems(countrySpinner,countryList);
    }

    private void setupSpinnerListeners() {
        countrySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only when the finger lifts. Returning false leaves the event unconsumed, so
                // the spinner still opens its drop-down.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    // Countries are loaded lazily on the first touch
                    if (countries.size() == 0) {
                        progressDialog.setMessage(getResources().getString(R.string.please_wait_msg));
                        progressDialog.show();
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.countries));
                        // The reply arrives in handleResponse under the countries tag. Until it
                        // does, another touch sends another request, because countries is still
                        // empty.
                        sendRequest(22, bundle);
                    }
                }
                return false;
            }
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try{
                    // Position 0 is the prompt, and a spinner reports a first selection when its
                    // adapter is set, so this guard skips both. Example: position 3 sends
                    // countries.get(2), the third country.
                    if (countries.size() != 0 && position != 0) {
                        // Cities loaded for an earlier country are dropped so that submitAddress
                        // does not treat them as loaded.
                        cities = new ArrayList<FeatureField>();
                        progressDialog.setMessage(getResources().getString(R.string.please_wait_msg));
                        progressDialog.show();
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.states));
                        // The chosen country travels under the key from R.string.message; the
                        // reply comes back tagged with the states string.
                        bundle.putSerializable(getString(R.string.message), countries.get(position-1));
                        sendRequest(22, bundle);
                    }
                }catch (Exception e){
                    new ErrorReportTask(EditAddressActivity.this,e,getResources().getString(R.string.app_id),
                            getResources().getString(R.string.api_key),
                            EditAddressActivity.this.getClass().getSimpleName()).execute();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        stateSpinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected (AdapterView < ? > parent, View view,int position, long id){
                try{
                    // This uses the same index offset as the country spinner: position p sends
                    // states.get(p - 1) and asks for that state's cities.
                    if (states.size() != 0 && position != 0) {
                        progressDialog.setMessage(getResources().getString(R.string.please_wait_msg));
                        progressDialog.show();
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.cities));
                        bundle.putSerializable(getString(R.string.message), states.get(position-1));
                        sendRequest(22, bundle);
                    }
                } catch (Exception e){
                    new ErrorReportTask(EditAddressActivity.this,e,getResources().getString(R.string.app_id),
                            getResources().getString(R.string.api_key),
                            EditAddressActivity.this.getClass().getSimpleName()).execute();
                }

            }

            @Override
            public void onNothingSelected (AdapterView < ? > parent){
            }
        });
    }

    private void verifyPincode() {
        // An empty or blank pincode stops here with a toast.
        if(isEmpty(pincodeEdit)){
            showToast("Please enter pincode");
        }else {
            // When manual fields are shown, the spinner holds its prompt text or no item at all.
            // Neither equals defaultCountry, so no lookup is sent.
            String selectedCountry = String.valueOf(countrySpinner.getSelectedItem());
            if(selectedCountry.equalsIgnoreCase(defaultCountry)){
                progressDialog.setMessage(getResources().getString(R.string.please_wait_msg));
                progressDialog.show();
                // The reply comes back as action 25 and goes to handlePincodeResponse; this bundle
                // carries only the pincode tag.
                Bundle bundle = new Bundle();
                bundle.putSerializable("TAG", getResources().getString(R.string.pincode));
                sendRequest(25, bundle);
            }
        }
    }

    /**
     * Prefills only name, mobile, address and pincode; the country, state and city inputs are left
     * as they are.
     */
    private void fillFields(DeliveryAddress address) {
        nameEdit.setText(address.getName());
        mobileEdit.setText(address.getMobileNumber());
        addressEdit.setText(address.getAddress());
        pincodeEdit.setText(address.getPincode());
    }

    private void setSpinnerItems(Spinner spinner, ArrayList<String> itemsList){
        // A null list leaves the spinner's current adapter in place.
        if(itemsList != null){
            // The adapter shows the strings in list order, so the list's first entry becomes
            // position 0.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item,itemsList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);
        }
    }

    /**
     * Shared by both buttons and dispatched by view id; any other id falls through with no action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.editaddressactivity_submit_button:
                    onSubmitClicked();
                    break;
                case R.id.editaddressactivity_verify_button:
                    verifyPincode();
                    break;
            }

        }

    };

    private void onSubmitClicked(){

        submitAddress();
    }

    /**
     * Checks name, mobile and address first, then picks one of four validation paths by which
     * lists have loaded: a loaded list means its spinner supplies the value, and an empty one
     * means its text field does. The first failing check shows a toast and stops. A save is sent
     * only when online and only when the title is not the edit title. Other mixes, such as
     * countries empty with states loaded, match no branch, and the click does nothing.
     */
    private void submitAddress(){
        if(isEmpty(nameEdit)){
            showToast(getString(R.string.please_enter_name));
        }else if(isEmpty(mobileEdit)){
            showToast(getString(R.string.please_enter_mobile_number));
        }else if(isEmpty(addressEdit)){
            showToast(""+getString(R.string.please_enter_address));
        }else {
            // All three lists are loaded, so every location comes from a spinner, and a spinner
            // still showing its prompt string fails the check.
            if(countries.size() > 0 && states.size() > 0 && cities.size() > 0 ) {
                if (countrySpinner.getSelectedItem().toString().equals(getString(R.string.please_select_country))) {
                    showToast("" + getString(R.string.please_select_country));
                } else if (stateSpinner.getSelectedItem().toString().equals(getString(R.string.please_select_state))) {
                    showToast(""+getString(R.string.please_select_state));
                } else if (citySpinner.getSelectedItem().toString().equals(getString(R.string.please_select_city))) {
                    showToast(""+getString(R.string.please_select_city));
                } else if (isEmpty(pincodeEdit)) {
                    showToast("Please enter pincode");
                } else if(connectionChecker.isConnected()) {
                    // In edit mode, which onServiceBound sets through the title, no save is sent
                    // and a toast is shown instead.
                    if (!getTitle().equals(getString(R.string.title_edit_address))) {
                        String name = nameEdit.getText().toString();
                        String mobile = mobileEdit.getText().toString();
                        String address = addressEdit.getText().toString();
                        String country = countrySpinner.getSelectedItem().toString();
                        String state = stateSpinner.getSelectedItem().toString();
                        String city = citySpinner.getSelectedItem().toString();
                        String pincode = pincodeEdit.getText().toString();

                        saveAddress(name, mobile, address, country, state, city, pincode);
                    } else {
                        showToast("API is not available");
                    }
                }else{
                    showToast("Please check your internet connection");
                }
            }else if(countries.size() > 0 && states.size() > 0){
                if (countrySpinner.getSelectedItem().toString().equals(getString(R.string.please_select_country))) {
                    showToast("" + getString(R.string.please_select_country));
                } else if (stateSpinner.getSelectedItem().toString().equals(getString(R.string.please_select_state))) {
                    showToast(""+getString(R.string.please_select_state));
                } else if (cities.size() > 0 && citySpinner.getSelectedItem().toString().equals(getString(R.string.please_select_city))) {
                    showToast(""+getString(R.string.please_select_city));
                } else if (cities.size() == 0 && cityEdit.getText().toString().trim().length() == 0) {
                    showToast(""+getString(R.string.please_enter_city));
                } else if (isEmpty(pincodeEdit)) {
                    showToast("Please enter Pincode");
                } else if(connectionChecker.isConnected()) {
                    if (!getTitle().equals(getString(R.string.title_edit_address))) {
                        String name = nameEdit.getText().toString();
                        String mobile = mobileEdit.getText().toString();
                        String address = addressEdit.getText().toString();
                        String country = countrySpinner.getSelectedItem().toString();
                        String state = stateSpinner.getSelectedItem().toString();
                        String city = (cities.size() > 0) ? citySpinner.getSelectedItem().toString() : cityEdit.getText().toString();
                        String pincode = pincodeEdit.getText().toString();

                        saveAddress(name, mobile, address, country, state, city, pincode);
                    } else {
                        showToast("API is not available");
                    }
                }else{
                    showToast("Please check your internet connection");
                }
            }else if(countries.size() > 0 && states.size() == 0 && cities.size() == 0){
                if (countrySpinner.getSelectedItem().toString().equals(getString(R.string.please_select_country))) {
                    showToast(""+getString(R.string.please_select_country));
                } else if(states.size() > 0 && stateSpinner.getSelectedItem().toString().equals(getString(R.string.please_select_state))) {
                    showToast(""+getString(R.string.please_select_state));
                }else if(states.size() == 0 && isEmpty(stateEdit)){
                    showToast(""+getString(R.string.please_enter_state));
                } else if(cities.size() > 0 && citySpinner.getSelectedItem().toString().equals(getString(R.string.please_select_city))){
                    showToast(""+getString(R.string.please_select_city));
                }else if(cities.size() == 0 && isEmpty(cityEdit)){
                    showToast(""+getString(R.string.please_enter_city));
                }else if(isEmpty(pincodeEdit)){
                    showToast("Please enter Pincode");
                }else if(connectionChecker.isConnected()) {
                    if (!getTitle().equals(getString(R.string.title_edit_address))) {
                        String name = nameEdit.getText().toString();
                        String mobile = mobileEdit.getText().toString();
                        String address = addressEdit.getText().toString();
                        String country = countrySpinner.getSelectedItem().toString();
                        String pincode = pincodeEdit.getText().toString();
                        String city = (cities.size() > 0) ? citySpinner.getSelectedItem().toString() : cityEdit.getText().toString();
                        String state = (states.size() > 0) ? stateSpinner.getSelectedItem().toString() : stateEdit.getText().toString();

                        saveAddress(name, mobile, address, country, state, city, pincode);
                    } else {
                        showToast("API is not available");
                    }
                }else{
                    showToast("Please check your internet connection");
                }
            }else if(countries.size() == 0 && states.size() == 0 && cities.size() == 0) {
                if(isEmpty(countryEdit)) {
                    showToast("" + getString(R.string.please_enter_country));
                }else if(isEmpty(stateEdit)){
                    showToast(""+getString(R.string.please_enter_state));
                }else if(isEmpty(cityEdit)){
                    showToast(""+getString(R.string.please_enter_city));
                }else if(connectionChecker.isConnected()) {
                    if (!getTitle().equals(getString(R.string.title_edit_address))) {
                        String name = nameEdit.getText().toString();
                        String mobile = mobileEdit.getText().toString();
                        String address = addressEdit.getText().toString();
                        String country = countryEdit.getText().toString();
                        String state = stateEdit.getText().toString();
                        String city = cityEdit.getText().toString();
                        String pincode = pincodeEdit.getText().toString();

                        saveAddress(name, mobile, address, country, state, city, pincode);
                    } else {
                        showToast("API is not available");
                    }
                }else{
                    showToast("Please check your internet connection");
                }
            }
        }
    }


    /**
     * Packs the fields into a DeliveryAddress and sends it as action 22 tagged with the add
     * string. The add branch of handleResponse closes the screen on success or shows the returned
     * message. An exception while building or sending is reported rather than thrown.
     */
    private void saveAddress(String name, String mobileNumber, String address, String country, String state, String city, String pincode) {
        try {
            DeliveryAddress deliveryAddress = new DeliveryAddress();
            deliveryAddress.setName(name);
            deliveryAddress.setMobileNumber(mobileNumber);
            deliveryAddress.setAddress(address);
            deliveryAddress.setCity(city);
            deliveryAddress.setState(state);
            deliveryAddress.setCountry(country);
            deliveryAddress.setPincode(pincode);

            progressDialog.setTitle(getResources().getString(R.string.adding_address));
            progressDialog.setMessage(getResources().getString(R.string.please_wait_msg));
            progressDialog.show();

            Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.add));
            bundle.putSerializable(getString(R.string.add), deliveryAddress);
            sendRequest(22, bundle);
        } catch (Exception e){
            new ErrorReportTask(this,e,getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),getClass().getSimpleName()).execute();
        }
    }
    /**
     * Trims the text first, so text made only of spaces counts as empty.
     */
    private boolean isEmpty(EditText editText) {
        String text = editText.getText().toString().trim();
        return text.length() == 0;
    }

    private void handlePincodeResponse(Message msg){
        // The dialog is cancelled first, so it closes even if reading the reply throws. A null TAG
        // throws inside the try and is reported.
        progressDialog.cancel();
        try {
            Bundle bundle = msg.getData();
            String TAG = bundle.getString("TAG");
            boolean status = bundle.getBoolean("REQUEST_STATUS");

            if (TAG.equalsIgnoreCase(getString(R.string.pincode))) {
                if(status){
                    if(bundle.containsKey(getString(R.string.pincode))){
                        // Each reply replaces the previous pincodes list.
                        pincodes = (ArrayList<FeatureField>) bundle.getSerializable(getString(R.string.pincode));
                        // The entered pin is trimmed but compared with equals, so it must match an
                        // item's name exactly.
                        String enteredPin = pincodeEdit.getText().toString().trim();
                        // pincodes holds FeatureField objects, so enteredPin is matched against
                        // each item's name.
                        boolean pinFound = false;
                        for (FeatureField pin : pincodes) {
                            if (enteredPin.equals(pin.getName())) {
                                pinFound = true;
                                break;
                            }
                        }
                        // The toast appears only when there is no match. A match, a failed status
                        // or a missing list shows nothing.
                        if(!pinFound){
                            showToast("Pincode is not valid");
                        }
                    }
                }
            }
        } catch (Exception e){
            new ErrorReportTask(this,e,"YOUR_APP_ID","",getClass().getSimpleName()).execute();
        }
    }
    /**
     * Routes a reply by its TAG. An add reply closes the screen or shows the server message, while
     * countries, states and cities replies rebuild their spinner or fall back to text fields. The
     * dialog is cancelled first, so it closes on every path, including exceptions.
     */
    private void handleResponse(Message msg){
        progressDialog.cancel();
        try {
            Bundle bundle = msg.getData();
            String TAG = bundle.getString("TAG");
            boolean status = bundle.getBoolean("REQUEST_STATUS");

            if (TAG.equalsIgnoreCase(getString(R.string.add))) {
                // Read before the status check, but shown only when the save failed.
                String message = bundle.getString(getString(R.string.add));

                if (status) {
                    showToast(getResources().getString(R.string.success_add_address));
                    finish();
                    // This runs after finish, as in onBackPressed, so the slide animation applies
                    // to this screen closing.
                    overridePendingTransition(R.anim.shopify_left_in,R.anim.shopify_right_out);
                } else {
                    showToast(message);
                }
            }else if (TAG.equalsIgnoreCase(getString(R.string.countries))) {
                if(status){
                    if(bundle.containsKey(getString(R.string.countries))){
                        countries = (ArrayList<FeatureField>) bundle.getSerializable(getString(R.string.countries));
                        // The prompt goes in first, so country i lands at position i + 1, matching
                        // the get(position - 1) lookups in the listeners. An empty list switches
                        // all three inputs to text fields.
                        if(countries.size()>0){
                            ArrayList<String> countriesList = new ArrayList<String>();
                            countriesList.add(getString(R.string.please_select_country));
                            for (int i = 0; i < countries.size(); i++) {
                                FeatureField country = countries.get(i);
                                countriesList.add(country.getName());
                            }
                            setSpinnerItems(countrySpinner,countriesList);
                        }else{
                            showManualAddressFields();
                        }
                    }
                }else{
                    // A failed countries request leaves the country spinner in place but switches
                    // state and city to cleared text fields, and clears the pincode as well.
                    stateSpinner.setVisibility(View.GONE);
                    citySpinner.setVisibility(View.GONE);

                    stateEdit.setText("");
                    cityEdit.setText("");
                    pincodeEdit.setText("");

                    stateEdit.setVisibility(View.VISIBLE);
                    cityEdit.setVisibility(View.VISIBLE);
                }
            }else if (TAG.equalsIgnoreCase(getString(R.string.states))) {
                if(status){
                    if(bundle.containsKey(getString(R.string.states))){
                        states = (ArrayList<FeatureField>) bundle.getSerializable(getString(R.string.states));
                        // A non-empty list brings back both spinners and hides the state and city
                        // text fields, undoing any earlier fallback.
                        if (states.size() > 0) {
                            ArrayList<String> stateList = new ArrayList<String>();
                            stateList.add(getString(R.string.please_select_state));
                            for (int i = 0; i < states.size(); i++) {
                                FeatureField state = states.get(i);
                                stateList.add(state.getName());
                            }
                            setSpinnerItems(stateSpinner,stateList);
                            stateSpinner.setVisibility(View.VISIBLE);
                            citySpinner.setVisibility(View.VISIBLE);
                            stateEdit.setVisibility(View.GONE);
                            cityEdit.setVisibility(View.GONE);
                        }else {
                            stateSpinner.setVisibility(View.GONE);
                            citySpinner.setVisibility(View.GONE);

                            stateEdit.setText("");
                            cityEdit.setText("");
                            pincodeEdit.setText("");

                            stateEdit.setVisibility(View.VISIBLE);
                            cityEdit.setVisibility(View.VISIBLE);
                        }
                    }
                }else{
                    stateSpinner.setVisibility(View.GONE);
                    citySpinner.setVisibility(View.GONE);

                    // Resetting states to an empty list makes submitAddress read stateEdit instead
                    // of a stale spinner.
                    states = new ArrayList<FeatureField>();
                    stateEdit.setText("");
                    stateEdit.setVisibility(View.VISIBLE);
                    cityEdit.setText("");
                    pincodeEdit.setText("");
                    cityEdit.setVisibility(View.VISIBLE);
                }
            }else if (TAG.equalsIgnoreCase(getString(R.string.cities))) {
                if(status){
                    if(bundle.containsKey(getString(R.string.cities))){
                        cities = (ArrayList<FeatureField>) bundle.getSerializable(getString(R.string.cities));
                        // This uses the same prompt-first layout as countries and states.
                        if(cities.size()>0){
                            ArrayList<String> cityList = new ArrayList<String>();
                            cityList.add(getString(R.string.please_select_city));
                            for (int i = 0; i < cities.size(); i++) {
                                FeatureField city = cities.get(i);
                                cityList.add(city.getName());
                            }
                            setSpinnerItems(citySpinner,cityList);
                            citySpinner.setVisibility(View.VISIBLE);
                            cityEdit.setVisibility(View.GONE);
                        }else {
                            cityEdit.setText("");
                            pincodeEdit.setText("");
                            citySpinner.setVisibility(View.GONE);
                            cityEdit.setVisibility(View.VISIBLE);
                        }
                    }
                }else{
                    // Emptying cities sends submitAddress to cityEdit for the city.
                    cities = new ArrayList<FeatureField>();
                    cityEdit.setText("");
                    pincodeEdit.setText("");
                    citySpinner.setVisibility(View.GONE);
                    cityEdit.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e){
            new ErrorReportTask(this,e,"YOUR_APP_ID","",getClass().getSimpleName()).execute();
        }
    }

    /**
     * Only changes visibility; any text already in the fields is kept.
     */
    private void showManualAddressFields(){
        countrySpinner.setVisibility(View.GONE);
        stateSpinner.setVisibility(View.GONE);
        citySpinner.setVisibility(View.GONE);

        countryEdit.setVisibility(View.VISIBLE);
        stateEdit.setVisibility(View.VISIBLE);
        cityEdit.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the action and bundle to the inherited sendMessage together with this screen's
     * messenger, so the reply returns to EditAddressHandler.
     */
    public void sendRequest(int action, Bundle bundle){
        sendMessage(action, bundle, messenger);
    }

    /**
     * Created in onCreate on the main thread, so replies are handled there and may update views
     * directly. Message codes other than 22 and 25 are ignored.
     */
    @SuppressLint("HandlerLeak")
    private class EditAddressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // 22: address and location lists, 25: pincode lookup
            switch (msg.what) {
                case 22:
                    handleResponse(msg);
                    break;
                case 25:
                    handlePincodeResponse(msg);
                    break;
            }
        }
    }
}
