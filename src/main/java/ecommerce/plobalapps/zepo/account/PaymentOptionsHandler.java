/*
 * Fetches the payment options for the current user and delivers the enabled ones to a Messenger.
 * fetchPaymentOptions builds a GET URL from the user ID plus any stored validation details and
 * hands it to an AsyncRequestClient, which calls back onSuccess or onFailure on this handler.
 * onSuccess parses the JSON array into PaymentOption objects, attaching a charge field to cash on
 * delivery options, and sends the list; onFailure sends only a false REQUEST_STATUS. Each reply
 * uses the what code given to the constructor.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.zepo.R;
import ecommerce.plobalapps.zepo.common.Utility;
import ecommerce.plobalapps.zepo.parser.ProductJsonParser;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.logging.info.ReportInfo;
import privaza.android.baselib.model.AdditionalField;
import privaza.android.baselib.model.PaymentOption;
import privaza.android.baselib.network.AsyncRequestClient;
import privaza.android.baselib.network.ResponseHandler;

public class PaymentOptionsHandler extends ResponseHandler {

    private Messenger replyTo = null;
    private int what;
    private Context context = null;
    private Utility utility;

    public PaymentOptionsHandler(int what, Messenger messenger, Context context) {
        this.what = what;
        this.replyTo = messenger;
        this.context = context;
        utility = Utility.getInstance(this.context);

    }

    /**
     * Each call creates its own AsyncRequestClient with this handler as the callback.
     */
    public void fetchPaymentOptions() {
        AsyncRequestClient executor = new AsyncRequestClient(this);
        String url = this.utility.getURLPaymentOptions() + "?storeUserId=" + this.utility.getUserID();
        String details = this.context.getSharedPreferences("zepo_basic_details", 0)
                .getString(this.context.getResources().getString(R.string.payment_details_from_validate), "");
        try {
            // the stored validation details are appended as query parameters
            JSONObject object = new JSONObject(details);
            // Example: stored {"pin":"1","zone":"2"} turns "<url>?storeUserId=U" into
            // "<url>?storeUserId=U&pin=1&zone=2"; values are appended in their plain string form,
            // in JSONObject key order.
            Iterator<String> keys = object.keys();
            String query = "";
            while (keys.hasNext()) {
                String key = keys.next();
                query = query + "&" + key + "=" + object.get(key);
            }
            if (!TextUtils.isEmpty(query)) {
                url = url + query;
            }
        } catch (Exception e) {
            // Reached when nothing is stored or the text is not a JSON object; the URL then keeps
            // only storeUserId.
            new ErrorReportTask(this.context, e, ReportInfo.getDetails(), "", this.getClass().getSimpleName());
        }

        // Authorization is computed over the relative URL including the appended query, before the
        // base URL is added.
        executor.setAuthorization(this.utility.getAuthorization("GET", url));
        executor.get(this.utility.getBaseUrl() + url);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            // The failure reply carries no TAG or list, only REQUEST_STATUS false.
            Message message = Message.obtain(null, this.what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", false);
            message.setData(bundle);
            this.replyTo.send(message);
        } catch (Exception e) {
            new ErrorReportTask(this.context, e, ReportInfo.getDetails(), "", this.getClass().getSimpleName());
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // The body is decoded with the platform default charset.
            String response = new String(responseBody);
            new ProductJsonParser(this.context);
            Message message = Message.obtain(null, this.what);
            // Parse errors are caught inside parsePaymentOptions, so this gets a list that may be
            // empty or hold only the options read before the error.
            ArrayList<PaymentOption> options = this.parsePaymentOptions(response);
            Bundle bundle = new Bundle();
            bundle.putString("TAG", this.context.getString(R.string.list));
            bundle.putBoolean("REQUEST_STATUS", true);
            // TAG and the bundle key of the serialized list are both the list string resource.
            bundle.putSerializable(this.context.getString(R.string.list), options);
            message.setData(bundle);
            this.replyTo.send(message);
        } catch (Exception e) {
            new ErrorReportTask(this.context, e, ReportInfo.getDetails(), "", this.getClass().getSimpleName());

        }
    }

    /**
     * Returns options in server order, skipping those whose "enabled" is false; a body that is not
     * a JSON array yields an empty list after reporting the error, and an "enabled" value that is
     * not a boolean, such as "yes", throws and keeps only the options added before it.
     */
    private ArrayList<PaymentOption> parsePaymentOptions(String response) {
        ArrayList<PaymentOption> options = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // options without an "enabled" flag count as enabled
                if (jsonObject.has("enabled") ? jsonObject.getBoolean("enabled") : true) {
                    PaymentOption option = new PaymentOption();
                    // optString gives an empty string for a missing label or type, and an empty
                    // type matches no special case.
                    option.setLabel(jsonObject.optString("label"));
                    String paymentOptionType = jsonObject.optString("paymentOptionType");
                    option.setPaymentOptionType(paymentOptionType);
                    ArrayList<AdditionalField> fields = new ArrayList<>();
                    // Only cash on delivery options get an additional field; all others keep an
                    // empty list.
                    if (paymentOptionType.equalsIgnoreCase(this.context.getString(R.string.cash_on_delivery))) {
                        // The charge is read as a double, so a fractional value such as 12.5 is
                        // kept.
                        float codCharge = (float) jsonObject.optDouble("cashOnDeliveryCharge", 0);
                        AdditionalField field = new AdditionalField();
                        field.setAmount(codCharge);
                        field.setLabel("COD Charges");
                        field.setApplied(true);
                        // OrderHandler sends this key with the amount in the order body.
                        field.setKey("codCharge");
                        fields.add(field);
                    }

                    option.setAdditionalFields(fields);
                    // The whole option object is kept so the bank deposit path in OrderHandler can
                    // show every returned field.
                    option.setRawJson(jsonObject);
                    options.add(option);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this.context, e, ReportInfo.getDetails(), "", this.getClass().getSimpleName());
        }

        return options;
    }
}
