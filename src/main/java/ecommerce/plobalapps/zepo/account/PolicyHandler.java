/*
 * Downloads the store's page list, keeps the enabled pages that have content, stores them in
 * preferences and tells a Messenger the result. fetchPolicies issues an authorized GET through an
 * AsyncRequestClient that calls back onSuccess or onFailure here. onSuccess passes the body to
 * savePolicies, which filters the pages, renames two fields and writes the JSON under the policy
 * key, then replies with what code 38 and the stored JSON in TAG.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import ecommerce.plobalapps.zepo.R;
import ecommerce.plobalapps.zepo.common.Utility;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.logging.info.ReportInfo;
import privaza.android.baselib.network.AsyncRequestClient;
import privaza.android.baselib.network.ResponseHandler;

public class PolicyHandler extends ResponseHandler {

    private Messenger replyTo = null;
    private Context context = null;
    private Utility utility;

    public PolicyHandler(Messenger replyTo, Context context) {

        this.replyTo = replyTo;
        this.context = context;
        utility = Utility.getInstance(this.context);

    }

    /**
     * Authorization is computed for the relative pages path before the base URL is prepended.
     */
    public void fetchPolicies() {
        AsyncRequestClient executor = new AsyncRequestClient(this);
        String url = this.utility.getPagesList();
        executor.setAuthorization(this.utility.getAuthorization("GET", url));
        executor.get(this.utility.getBaseUrl() + url);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // The error body, when present, is only logged; the reply carries just REQUEST_STATUS
        // false.
        if (responseBody != null) {
            Log.d("OnFailure", new String(responseBody));
        }

        // Policy replies always use message code 38; the constructor takes no code.
        Message message = Message.obtain(null, 38);
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", false);
        message.setData(bundle);

        try {
            this.replyTo.send(message);

        } catch (RemoteException e) {
            new ErrorReportTask(this.context, e, ReportInfo.getDetails(), "", "PolicyHandler")
                    .execute(new String[0]);

        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String response = new String(responseBody);
            Log.d("onSuccess", response);
            // An empty body sends no reply at all, so the receiver gets no message in that case.
            if (!TextUtils.isEmpty(response)) {
                Message message = Message.obtain(null, 38);
                Bundle bundle = new Bundle();
                // savePolicies returns null when the body has no "pages" key or fails to parse,
                // which becomes REQUEST_STATUS false; an empty "pages" array still yields "[]" and
                // a true status.
                String policies = this.savePolicies(response);
                if (!TextUtils.isEmpty(policies)) {
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putString("TAG", policies);

                } else {
                    bundle.putBoolean("REQUEST_STATUS", false);
                }
                message.setData(bundle);
                this.replyTo.send(message);
            }
        } catch (Exception e) {
            new ErrorReportTask(this.context, e, ReportInfo.getDetails(), "", "PolicyHandler")
                    .execute(new String[0]);
        }

    }

    /**
     * Writes to the preferences file named after the app's package.
     */
    private String savePolicies(String response) {
        SharedPreferences.Editor editor = this.context.getSharedPreferences(this.context.getPackageName(), 0).edit();
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("pages")) {
                JSONArray pages = object.getJSONArray("pages");
                JSONArray enabledPages = new JSONArray();
                // only enabled pages with content are kept
                for (int i = 0; i < pages.length(); i++) {
                    // A page is kept only when status is present, not null and equal to "enabled"
                    // ignoring case, and pageContent is present, not null and non-empty; e.g.
                    // status "Enabled" with content "<p>x</p>" passes, while status "disabled" or
                    // an empty pageContent is dropped.
                    if (pages.getJSONObject(i).has("status") && !pages.getJSONObject(i).isNull("status")
                            && "enabled".equalsIgnoreCase(pages.getJSONObject(i).getString("status"))
                            && pages.getJSONObject(i).has("pageContent")
                            && !pages.getJSONObject(i).isNull("pageContent")
                            && !TextUtils.isEmpty(pages.getJSONObject(i).getString("pageContent"))) {
                        enabledPages.put(pages.getJSONObject(i));
                    }
                }
                // The renaming works on the serialized text, so "pageName" and "pageContent"
                // become "title" and "body_html" wherever they occur, including inside page text.
                String policies = enabledPages.toString().replace("pageName", "title").replace("pageContent", "body_html");
                // The removal is committed first, then the new value is put and committed in a
                // second write.
                editor.remove(this.context.getResources().getString(R.string.policy)).commit();
                editor.putString(this.context.getResources().getString(R.string.policy), policies);
                editor.commit();
                return policies;
            }

        } catch (Exception e) {
            new ErrorReportTask(this.context, e, ReportInfo.getDetails(), "", "PolicyHandler")
                    .execute(new String[0]);

        }

        return null;
    }

}
