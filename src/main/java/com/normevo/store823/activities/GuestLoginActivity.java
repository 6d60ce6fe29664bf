/*
 * Builds a guest sign-in form from a JSON description the bound service returns, then submits the
 * entered values back through that service. When the base class reports the service bound, an init
 * request goes out. Its reply reaches MessageHandler through this activity's Messenger, and
 * populateForm inflates one view per recognised field type, each tagged with its FeatureField.
 * Text watchers copy typed text into formFields, which the Proceed button validates before sending
 * the guest login request with the whole list. The second reply closes the progress dialog and, on
 * success, finishes with RESULT_OK.
 */
package com.normevo.store823.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.normevo.store823.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.FeatureField;

/**
 * Relies on ServiceToolbarActivity for binding and for sendMessage. Both requests sent here use
 * request code 37, so replies are told apart only by the TAG string in the reply bundle.
 */
public class GuestLoginActivity extends ServiceToolbarActivity {

    /**
     * Created non-cancelable in onCreate, so the user cannot dismiss it while the guest login
     * request is pending; it is cancelled when that reply is handled.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Holds the generated field views; it is emptied at the start of each populateForm call.
     */
    private LinearLayout registrationLayout;

    /**
     * to collect list of form fields
     */
    private ArrayList<FeatureField> formFields;

    private LayoutInflater layoutInflater;
    /**
     * Reply address handed to the service with every request. It wraps a Handler created in
     * onCreate, so replies are handled on the main thread by MessageHandler.
     */
    private Messenger messenger;

    /**
     * Placed in the result intent under "guest_login" when login succeeds, so the caller finds 10
     * there.
     */
    private final int requestCode = 10;

    /**
     * Read from the launching intent in setupToolbar; it stays false when the intent is null or
     * lacks the extra.
     */
    private boolean isFromPlaceOrder = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Records the screen on every resume, including returns from other activities.
        screenTracker.trackScreen(getString(R.string.guest_login_screen));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so this exit animation replaces the default one for the closing
        // activity.
        overridePendingTransition(R.anim.shopify_left_in,R.anim.shopify_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_login);

        // Must exist before any reply arrives, since populateForm and the validation loop both
        // index into it.
        formFields = new ArrayList<>();

        layoutInflater = getLayoutInflater();
        setupToolbar();

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        //create message handler
        messenger = new Messenger(new MessageHandler());
    }

    /**
     * Reads the isFromPlaceOrder flag, caches the form container and makes the Proceed button run
     * validation and submission.
     */
    private void setupToolbar() {
        Intent intent = getIntent();
        if(intent != null)
            isFromPlaceOrder = intent.getBooleanExtra("isFromPlaceOrder", false);

        registrationLayout = (LinearLayout) findViewById(R.id.layout_register_details);

        Button proceedButton = (Button) findViewById(R.id.btn_proceed);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validates the current field values and, only if they pass, shows the progress
                // dialog and sends the guest login request.
                bindShopifyService();
            }
        });
      }


    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            Bundle data = msg.getData();
            // Messages without a TAG are ignored. A TAG equal to R.string.init carries the form
            // description, and any other TAG is treated as the guest login reply.
            if (data != null && data.containsKey("TAG")) {
                if(data.getString("TAG").equalsIgnoreCase(getResources().getString(R.string.init))) {
                    handleFormResponse(msg);
                }else {
                    handleRegisterResponse(msg);
                }
            }
        }
    }

    /**
     * to create form fields the json array is used
     * json array contains form fields
     *
     * @param jsonArray
     */
    private void populateForm(JSONArray jsonArray) {

        // Rebuilding starts from scratch, so a repeated init reply replaces the fields instead of
        // appending to them.
        formFields.clear();
        try {
            registrationLayout.removeAllViews();
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppInfo.instance.getAppId(), "", getClass().getSimpleName()).execute();
        }

        // Each entry is handled in its own try block. An entry missing input_type or label is
        // reported and skipped, while the remaining entries still render.
        for (int i = 0; i < jsonArray.length(); i++) {

            try {

                View view = null;
                FeatureField formField = new FeatureField();

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String type = jsonObject.getString("input_type");
                String label = jsonObject.getString("label");

                // Optional keys are copied only when present; otherwise the FeatureField keeps its
                // own defaults.
                if (jsonObject.has("required")) {
                    boolean required = jsonObject.getBoolean("required");
                    formField.setRequired(required);
                }
                if (jsonObject.has("id")) {
                    String id = jsonObject.getString("id");
                    formField.setId(id);
                }
                if (jsonObject.has("min"))
                {
                    String min = jsonObject.getString("min");
                    formField.setMin(min);
                }
                if (jsonObject.has("max")){

                    String max = jsonObject.getString("max");
                    formField.setMax(max);
                }
                if (jsonObject.has("dependent_on")){

                    int parentId = jsonObject.getInt("dependent_on");
                    formField.setDependentOn(parentId);
                }
                formField.setLabel(label);
                formField.setType(type);

                // add form fields to data structure
                formFields.add(formField);
                // The field is added before its view is built so that position indexes it. For
                // example, the third entry read gets position 2, which that view's text watcher
                // uses to write values back.
                int position = formFields.size() - 1;


                // Several types share one builder, which then picks the keyboard from the type. A
                // type not listed here yields no view, but its FeatureField stays in formFields.
                switch (type) {
                    case "text":

                        view = createEditTextField(position);
                        break;
                    case "email":

                        view = createEditTextField(position);
                        break;

                    case "material_email":

                        view = createMaterialEditTextField(position);
                        break;

                    case "mobile_no":

                        view = createEditTextField(position);
                        break;
                    case "submit":

                        view = createButtonField(position);
                        break;
                    case "midtext":

                        view = createMidTextField(position);
                        break;
                    case "number":

                        view = createEditTextField(position);
                        break;

                    case "password":

                        view = createEditTextField(position);
                        break;

                    case "material_password":

                        view = createMaterialEditTextField(position);
                        break;

                    case "confirm_password":

                        view = createEditTextField(position);
                        break;

                    case "material_confirm_password":

                        view = createMaterialEditTextField(position);
                        break;

                    default:
                        break;
                }

                if (view != null) {
                    // The tag ties the view to its FeatureField, so validation can find the view
                    // again with findViewWithTag.
                    view.setTag(formField);
                    if (!type.equals("time")) {
                        registrationLayout.addView(view);
                    }
                }

            } catch (Exception e) {
                new ErrorReportTask(this, e, AppInfo.instance.getAppId(), "", getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Builds the view for "midtext" entries. Its watcher keeps the field's value equal to the box
     * text after every edit.
     */
    private View createMidTextField(final int position) {

        View view = layoutInflater.inflate(R.layout.ui_midtext, null);

        final EditText midTextField = (EditText) view.findViewById(R.id.ui_midText);
        midTextField.setHint(formFields.get(position).getLabel());
        if (formFields.get(position).getType().equalsIgnoreCase("mobile_no")) {

            midTextField.setInputType(InputType.TYPE_CLASS_PHONE);
        }else if(formFields.get(position).getType().equalsIgnoreCase("email")) {

            midTextField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }else if(formFields.get(position).getType().equalsIgnoreCase("number")) {
            midTextField.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        midTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formFields.get(position).setValue(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        return view;
    }

    /**
     * create and render edittext component
     *
     * @param position
     * @return
     */
    private View createEditTextField(final int position) {

        View view = layoutInflater.inflate(R.layout.ui_edittext, null);

        final EditText editText = (EditText) view
                .findViewById(R.id.ui_editText);
        // The label serves as the hint, since these views carry no separate caption.
        editText.setHint(formFields.get(position).getLabel());

        switch (formFields.get(position).getId()) {

            case "name":
                if (!TextUtils.isEmpty("")) {

                    editText.setText("");
                    formFields.get(position).setValue("");
                }
                break;

            case "email":
                if (!TextUtils.isEmpty("")) {

                    editText.setText("");
                    formFields.get(position).setValue("");
                }
                break;

            case "password":
                if (!TextUtils.isEmpty("")) {

                    editText.setText("");
                    formFields.get(position).setValue("");
                }
                break;

            case "mobile_no":
                if (!TextUtils.isEmpty("")) {

                    editText.setText("");
                    formFields.get(position).setValue("");
                }
                break;

        }

        // The keyboard follows the field type: a phone pad for mobile_no, masked text for both
        // password types, an e-mail keyboard without suggestions, and digits for number. Plain
        // "text" keeps the layout's default input type and style.
        if (formFields.get(position).getType().equalsIgnoreCase("mobile_no")) {

            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setTextAppearance(this,R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formFields.get(position).getType().equalsIgnoreCase("password") || formFields.get(position).getType().equalsIgnoreCase("confirm_password")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTextAppearance(this,R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formFields.get(position).getType().equalsIgnoreCase("email")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setTextAppearance(this,R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formFields.get(position).getType().equalsIgnoreCase("number")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setTextAppearance(this,R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        }

        // set changes in form field class
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The value tracks the text on each keystroke, so validation reads whatever the
                // box holds when Proceed is pressed.
                formFields.get(position).setValue(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }


    /**
     * create button field type
     *
     * @param position
     * @return
     */
    private View createButtonField(final int position) {

        View view = layoutInflater.inflate(R.layout.ui_button, null);
        Button button = (Button) view.findViewById(R.id.ui_button);
        // The label passes through screenTracker.formatText before display.
        button.setText(screenTracker.formatText(formFields.get(position).getLabel()));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return view;
    }

    /**
     * Works like createEditTextField, but the hint goes to the surrounding TextInputLayout, which
     * also displays validation errors for material_email fields.
     */
    private View createMaterialEditTextField(final int position) {

        View view = layoutInflater.inflate(R.layout.ui_material_edittext, null);

        final TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(R.id.ui_Material_EditText_TextInputLayout);

        final EditText editText = (EditText) view.findViewById(R.id.ui_Material_EditText_EditText);
        textInputLayout.setHint(formFields.get(position).getLabel());

        switch (formFields.get(position).getId()) {

            case "name":
                if (!TextUtils.isEmpty("")) {

                    editText.setText("");
                    formFields.get(position).setValue("");
                }
                break;

            case "email":
                if (!TextUtils.isEmpty("")) {

                    editText.setText("");
                    formFields.get(position).setValue("");
                }
                break;

            case "password":
                if (!TextUtils.isEmpty("")) {

                    editText.setText("");
                    formFields.get(position).setValue("");
                }
                break;

            case "mobile_no":
                if (!TextUtils.isEmpty("")) {

                    editText.setText("");
                    formFields.get(position).setValue("");
                }
                break;
        }

        if (formFields.get(position).getType().equalsIgnoreCase("mobile_no")) {

            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setTextAppearance(this,R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formFields.get(position).getType().equalsIgnoreCase("password") || formFields.get(position).getType().equalsIgnoreCase("confirm_password") || formFields.get(position).getType().equalsIgnoreCase("material_password") || formFields.get(position).getType().equalsIgnoreCase("material_confirm_password")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTextAppearance(this,R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formFields.get(position).getType().equalsIgnoreCase("email") || formFields.get(position).getType().equalsIgnoreCase("material_email")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setTextAppearance(this,R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formFields.get(position).getType().equalsIgnoreCase("number")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setTextAppearance(this,R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        }

        // set changes in form field class
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formFields.get(position).setValue(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    /**
     * to call shopify service the bound service is used in this screen
     */
    private void bindShopifyService() {

        // Fields are checked in list order and the loop stops at the first failure, so only one
        // problem is reported per press. Fields not marked required are never checked.
        try {

            //check validation for edittext fields
            boolean validationCheck = true;
            boolean shouldShowToast = true;
            String msg = "";

            for (int i = 0; i < formFields.size(); i++) {

                // Worked case: if a required field labelled Name comes first and is empty, msg
                // becomes "Please enter Name", the loop breaks, and that text is toasted.
                if (formFields.get(i).isRequired() && TextUtils.isEmpty(formFields.get(i).getValue())) {

                    validationCheck = false;
                    // A material_email field reports inline on its TextInputLayout instead of by
                    // toast, so shouldShowToast is turned off and msg is never shown.
                    if(formFields.get(i).getType().equals("material_email"))
                    {
                        // The view of field i is looked up by the FeatureField stored as its tag.
                        TextInputLayout inputLayout = (TextInputLayout) registrationLayout.findViewWithTag(formFields.get(i)).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        inputLayout.setError(getString(R.string.please_enter_email));
                        inputLayout.setErrorEnabled(true);
                        shouldShowToast = false;
                        msg = "Please enter ";
                        break;
                    }else {
                        msg = "Please enter " + formFields.get(i).getLabel();
                        break;
                    }

                } else if(formFields.get(i).isRequired() && !TextUtils.isEmpty(formFields.get(i).getValue())) {
                    // Only material_email has a content check, where the value must match the
                    // platform e-mail pattern. A valid value also clears an error left from an
                    // earlier press.
                    boolean isInvalid = false;
                    switch (formFields.get(i).getType()){
                        case "material_email":
                            TextInputLayout inputLayout = (TextInputLayout) registrationLayout.findViewWithTag(formFields.get(i)).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if(!TextUtils.isEmpty(formFields.get(i).getValue()) && !Patterns.EMAIL_ADDRESS.matcher(formFields.get(i).getValue()).matches()){
                                inputLayout.setError(getString(R.string.please_enter_valid_email));
                                inputLayout.setErrorEnabled(true);
                                shouldShowToast = false;
                                validationCheck = false;
                                isInvalid = true;
                            }else{
                                inputLayout.setErrorEnabled(false);
                            }
                            break;
                    }

                    if(isInvalid){
                        msg = "Please enter ";
                        break;
                    }
                }
            }

            // On failure, no progress dialog appears and no request goes out.
            if (!validationCheck) {

                if(shouldShowToast) {
                    showToast(msg);
                }
                return;
            } else {

                //show progressbar
                progressDialog.setTitle(getResources().getString(R.string.create_account));
                progressDialog.setMessage(getResources().getString(R.string.please_wait_msg));
                progressDialog.show();

                Bundle args = new Bundle();
                // This TAG sends the reply to handleRegisterResponse. The list travels whole,
                // values included, under the R.string.list key.
                args.putSerializable("TAG", getResources().getString(R.string.guest_login));
                args.putSerializable(getResources().getString(R.string.list), formFields);
                // Uses the same request code as the init call in onServiceBound.
                sendRequest(37, args);
            }


        } catch (Exception e) {
            new ErrorReportTask(this, e, AppInfo.instance.getAppId(), "", getClass().getSimpleName()).execute();
        }
    }


    /**
     * to handle form fields response
     *
     * @param msg
     */
    private void handleFormResponse(Message msg) {

        Bundle data = msg.getData();

        // On success, the bundle holds a JSON string under the R.string.list key whose "form"
        // array describes the fields. A parse failure is reported and leaves the current form
        // untouched.
        if ((data.getBoolean("REQUEST_STATUS"))) {

            String strData = data.getString(GuestLoginActivity.this.getString(R.string.list));
            try {

                JSONArray jsonArray = new JSONObject(strData).getJSONArray("form");
                populateForm(jsonArray);
            } catch (Exception e) {
                new ErrorReportTask(this, e, AppInfo.instance.getAppId(), "", getClass().getSimpleName()).execute();
            }
        } else {

            String strResp;
            try {

                // On failure, the server's message is toasted instead of building a form.
                strResp = data.getString(getResources().getString(R.string.message));
                showToast(strResp);

            } catch (Exception e) {
                new ErrorReportTask(this, e, AppInfo.instance.getAppId(), "", getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * register returns String result in message
     * its understandable text message
     *
     * @param msg
     */
    private void handleRegisterResponse(Message msg) {

        // The dialog closes first so it never outlives the reply, whatever the outcome.
        progressDialog.cancel();
        Bundle data = msg.getData();
        boolean requestProcessed = data.getBoolean("REQUEST_STATUS");
        String message = data.getString(getResources().getString(R.string.message));
        // On success, the caller gets RESULT_OK with guest_login set to requestCode. The message
        // is toasted in both cases when non-empty, even after finish.
        if (requestProcessed) {

            Intent resultIntent = new Intent();
            resultIntent.putExtra("guest_login", requestCode);
            setResult(RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
        }
        if(!TextUtils.isEmpty(message)){
            showToast(message);
        }
    }


    /**
     * called once the shopify service is bound
     * First calls the main init method
     *
     * @param componentName
     * @param iBinder
     */
    @Override
    protected void onServiceBound(ComponentName componentName, IBinder iBinder) {

        // First calls the main init method
        Bundle args = new Bundle();

        // The init TAG routes the reply to handleFormResponse, so the form is built only after the
        // service is bound.
        args.putSerializable("TAG", getResources().getString(R.string.init));
        sendRequest(37, args);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Passes this activity's messenger so the service's replies come back to MessageHandler.
     */
    public void sendRequest(int request, Bundle args) {

        sendMessage(request, args, messenger);
    }
}
