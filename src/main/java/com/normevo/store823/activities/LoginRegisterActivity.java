/*
 * Drives a sign-up form built at run time from the bound service's reply and sends the filled-in
 * form back through the same Messenger channel. The field list formFields is shared state:
 * populateForm rebuilds it and one EditText per visible field; each EditText's watcher keeps its
 * field's value current; sendRegisterRequest checks that list and sends it. Replies come back on
 * the main thread to MessageHandler, which routes them by TAG. The form request is sent only from
 * onServiceBound, so no inputs exist until the service has been bound and has answered.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.normevo.store823.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.FeatureField;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;

/**
 * Native sign-up. Like GuestLoginActivity, it asks the bound service (request 20, TAG init) for
 * the register form, shows one input per form field, and sends the entered fields back (request
 * 20, TAG register). On success the caller gets RESULT_OK with the extra "register" = 10.
 */
public class LoginRegisterActivity extends ServiceToolbarActivity {

    /**
     * Created in onCreate and shown only while a register request is waiting;
     * handleRegisterResponse cancels it.
     */
    private ProgressDialog progressDialog = null;
    private LinearLayout fieldsLayout;
    /**
     * Holds every form entry in form order, including the "submit" entries that get no input, so
     * the list sent back matches the form the service gave.
     */
    private ArrayList<FeatureField> formFields;
    /**
     * Passed as the reply target of each request, so the service's answers reach MessageHandler.
     */
    private Messenger messenger;

    /** Sent back in the result extra "register". */
    private final int requestCode = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);

        formFields = new ArrayList<>();
        fieldsLayout = (LinearLayout) findViewById(R.id.layout_register_fields);
        Button registerButton = (Button) findViewById(R.id.btn_register_submit);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRegisterRequest();
            }
        });

        progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user; it stays up until a register reply arrives.
        progressDialog.setCancelable(false);

        // The Handler is made on the main thread here, so handleMessage runs on the UI thread and
        // may change views directly.
        messenger = new Messenger(new MessageHandler());
    }

    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // Messages without a TAG are ignored.
            if (data != null && data.containsKey("TAG")) {
                // Any TAG other than init is treated as the register reply.
                if (data.getString("TAG").equalsIgnoreCase(getResources().getString(R.string.init))) {
                    handleFormResponse(data);
                } else {
                    handleRegisterResponse(data);
                }
            }
        }
    }

    /** The form arrives as a JSON object whose "form" array holds the fields, as for guest login. */
    private void handleFormResponse(Bundle data) {
        try {
            // On a false status only the service's message is shown. A missing "form" key or bad
            // JSON goes to ErrorReportTask, and the inputs already shown stay as they were.
            if (data.getBoolean("REQUEST_STATUS")) {
                JSONArray jsonArray = new JSONObject(data.getString(getString(R.string.list)))
                        .getJSONArray("form");
                populateForm(jsonArray);
            } else {
                showToast(data.getString(getString(R.string.message)));
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppInfo.instance.getAppId(), "", getClass().getSimpleName()).execute();
        }
    }

    /** One input per field, in form order; the service reads the fields by that order. */
    private void populateForm(JSONArray jsonArray) throws Exception {
        // Both are cleared so that a second form reply replaces the inputs instead of adding to
        // them.
        formFields.clear();
        fieldsLayout.removeAllViews();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            final FeatureField formField = new FeatureField();
            formField.setId(jsonObject.optString("id"));
            // "label" and "input_type" must be present, because getString throws. If they are
            // missing, the loop stops and the exception reaches handleFormResponse's catch, with
            // the fields read so far kept. A missing "required" reads as false and a missing "id"
            // as "".
            formField.setLabel(jsonObject.getString("label"));
            formField.setType(jsonObject.getString("input_type"));
            formField.setRequired(jsonObject.optBoolean("required"));
            formFields.add(formField);

            // The field stays in formFields to keep the order, but gets no input.
            if (formField.getType().equalsIgnoreCase("submit")) {
                continue;
            }
            EditText editText = new EditText(this);
            editText.setHint(formField.getLabel());
            // "password" and "email" are matched anywhere in the type and are case-sensitive.
            // "mobile_no" and "number" must match the whole type, ignoring case. Any other type
            // keeps the EditText's default input type.
            if (formField.getType().contains("password")) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else if (formField.getType().contains("email")) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else if (formField.getType().equalsIgnoreCase("mobile_no")) {
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
            } else if (formField.getType().equalsIgnoreCase("number")) {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Copies the text into the field on every change, so sending never has to read
                    // the views.
                    formField.setValue(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            fieldsLayout.addView(editText);
        }
    }

    /** Stops at the first required field left empty; otherwise sends the fields. */
    private void sendRegisterRequest() {
        // Fields are checked in form order, so the first empty required one names the toast, for
        // example "Please enter Email".
        for (FeatureField formField : formFields) {
            if (formField.isRequired() && TextUtils.isEmpty(formField.getValue())) {
                showToast("Please enter " + formField.getLabel());
                return;
            }
        }
        progressDialog.setTitle(getResources().getString(R.string.create_account));
        progressDialog.setMessage(getResources().getString(R.string.please_wait_msg));
        progressDialog.show();

        Bundle args = new Bundle();
        args.putString("TAG", getResources().getString(R.string.register));
        args.putSerializable(getResources().getString(R.string.list), formFields);
        // Uses the same request code 20 as the form request; the two replies are told apart only
        // by TAG.
        sendMessage(20, args, messenger);
    }

    private void handleRegisterResponse(Bundle data) {
        // The dialog is cancelled whatever the status.
        progressDialog.cancel();
        String message = data.getString(getResources().getString(R.string.message));
        if (data.getBoolean("REQUEST_STATUS")) {
            Intent resultIntent = new Intent();
            // The caller reads the value 10 from requestCode.
            resultIntent.putExtra("register", requestCode);
            setResult(RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
        }
        // The service's message is shown after both success and failure, but only when it is
        // non-empty.
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
    }

    /** Asks for the register form once the service is bound. */
    @Override
    protected void onServiceBound(ComponentName componentName, IBinder iBinder) {
        Bundle args = new Bundle();
        args.putString("TAG", getResources().getString(R.string.init));
        // Runs on every bind, so each bind brings a new form reply, and populateForm rebuilds the
        // inputs.
        sendMessage(20, args, messenger);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }
}
