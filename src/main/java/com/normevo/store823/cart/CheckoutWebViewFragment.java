/*
 * Runs a checkout page in a WebView and hands control to ThankYouActivity once the page reaches a
 * callback URL. onCreateView sets up the WebView and then sends requests with code 16 to the host
 * activity, each tagged by an ID extra: config, the page URL when the arguments lack one, and the
 * callback URL list. Replies return through the Messenger to MessageHandler and then
 * handleResponse, which loads the URL, stores the callback list or applies the back-press setting.
 * Page loads, tel:/mailto: links and SSL errors are handled by the WebViewClient built in
 * setupWebView.
 */
package com.normevo.store823.cart;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.normevo.store823.R;
import com.normevo.store823.activities.ServiceToolbarActivity;
import com.normevo.store823.activities.ThankYouActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.utils.ErrorReportTask;

public class CheckoutWebViewFragment extends BaseFragment implements View.OnClickListener {
    private WebView webView;
    private ProgressBar progressBar;
    private View rootView;
    /**
     * Starts true. Only the config reply can turn it off, and only the false case changes anything
     * on screen.
     */
    private boolean backPressEnabled = true;
    /**
     * Substrings that mark the end of checkout. The list stays empty until the call_back reply
     * replaces it, so no URL counts as a redirect before then.
     */
    private ArrayList<String> redirectUrls;
    /**
     * Sent with every request so the host's reply is delivered to MessageHandler.
     */
    private Messenger messenger;
    private JSONObject featureDetails;
    /**
     * Both values come from the arguments and are passed unchanged to ThankYouActivity. The amount
     * defaults to 0, and an absent or empty order id becomes "0".
     */
    private float paymentAmount;
    private String orderId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screenTracker.trackScreen(getString(R.string.checkout_webview_screen));
        rootView = inflater.inflate(
                R.layout.webview_1_layout, container, false);

        setHasOptionsMenu(true);
        // Created before any sendRequest call, because each request carries it as the reply
        // target.
        messenger = new Messenger(new MessageHandler());


        // Must run before the arguments are read, since the loads below and the replies handled
        // later use webView and redirectUrls.
        setupWebView();

        /*
        * Initialise data
        * */

        Bundle arguments = getArguments();
        try {
            Bundle bundle = new Bundle();
            bundle.putString("ID", getString(R.string.config));
            // The config is requested first. Its reply may set backPressEnabled.
            sendRequest(16, bundle);

            String featureDetailsString = arguments.getString("feature_details");
            paymentAmount = arguments.getFloat("payment_amount", 0);
            orderId = arguments.getString("orderId");
            if (TextUtils.isEmpty(orderId)) {
                orderId = "0";
            }

            // A missing or malformed feature_details throws here and skips every later step,
            // including the callback request, which leaves redirectUrls empty.
            featureDetails = new JSONObject(featureDetailsString);
            if (featureDetails.has("elements_json")) {

                JSONObject elementsJSON = featureDetails.getJSONObject("elements_json");
                if (elementsJSON.has("webview_url")) {
                    final String url = elementsJSON.getString("webview_url");

                    // Handle POST params if any

                    if (elementsJSON.has(getString(R.string.param))) {
                        // The parameter object's keys and values are URL-encoded and joined as a
                        // form body, in the order the keys iterator yields them. For example,
                        // {"a":1,"b":"x y"} becomes a=1&b=x+y.
                        final String postParams = elementsJSON.getString(getString(R.string.param));
                        JSONObject jsonObject = new JSONObject(postParams);
                        Iterator<String> iterator = jsonObject.keys();
                        String postData = "";
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            Object value = jsonObject.get(key);
                            String pair = URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8");
                            if (!TextUtils.isEmpty(postData)) {
                                postData += "&" + pair;
                            } else {
                                postData += pair;
                            }
                        }
                        // The encoded body is sent as a POST, so the parameters travel in the
                        // request body rather than in the URL.
                        webView.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));


                    } else {
                        webView.loadUrl(url);
                    }
                } else {
                    // Without webview_url, the page URL is asked of the host, and handleResponse
                    // loads it when the get_url reply arrives.
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("ID", getString(R.string.get_url));
                    sendRequest(16, bundle1);

                }

            } else {
                // Same request as above, used when the details have no elements_json object at
                // all.
                Bundle bundle1 = new Bundle();
                bundle1.putString("ID", getString(R.string.get_url));
                sendRequest(16, bundle1);
            }

            // Request the callback urls
            Bundle bundle1 = new Bundle();
            // Sent on every path that gets this far, however the page URL was found.
            bundle1.putString("ID", getString(R.string.call_back));
            sendRequest(16, bundle1);

        } catch (Exception e) {
            // Any failure above is only reported. The view is still returned, possibly with
            // nothing loaded.
            new ErrorReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the back-key rule each time the fragment resumes, using the flag as last set
        // by the config reply.
        updateBackPressBehavior();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    public void onCreateOptionsMenu(
            Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu hides any items the host activity would add on this screen.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void sendRequest(int targetController, Bundle bundle) {
        // Requests are dropped while no activity is attached. The host must be a
        // ServiceToolbarActivity, or the cast throws.
        if (activity != null) {
            ((ServiceToolbarActivity) activity).sendMessage(targetController, bundle, messenger);
        }
    }


    private void handleResponse(Message msg) {
        // Each reply is routed by its ID extra, matched without regard to case against the string
        // resources used in the requests. Replies whose REQUEST_STATUS is false are ignored.
        try {
            Bundle b = msg.getData();
            boolean status = b.getBoolean("REQUEST_STATUS");
            if (status) {
                String id = b.getString("ID");
                if (id.equalsIgnoreCase(getString(R.string.get_url))) {
                    String url = b.getString("TAG");
                    webView.loadUrl(url);
                } else if (id.equalsIgnoreCase(getString(R.string.call_back))) {
                    // Replaces the whole list, so a later call_back reply overrides earlier
                    // entries.
                    redirectUrls = (ArrayList<String>) b.getSerializable(id);
                } else if (id.equalsIgnoreCase(getString(R.string.config))) {
                    String config = (String) b.getSerializable(id);
                    JSONObject json = new JSONObject(config);
                    if (json.has("checkout_backpress")) {
                        // A false checkout_backpress disables back navigation at once. A true
                        // value leaves the screen as it is.
                        backPressEnabled = json.getBoolean("checkout_backpress");
                        updateBackPressBehavior();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    private void updateBackPressBehavior() {
        // Acts only when backPressEnabled is false. It removes the toolbar's navigation icon and
        // gives the root view focus so that its key listener sees the back key.
        try {
            if (!backPressEnabled) {
                Toolbar mToolbar = (Toolbar) activity.findViewById(R.id.toolbar);
                mToolbar.setNavigationIcon(null);
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                getView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Consuming the BACK key-down stops the activity's back handling, while
                        // every other key and action passes through.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_BACK)
                                return true;
                            else
                                return false;
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    @SuppressLint("NewApi")
    private void setupWebView() {
        redirectUrls = new ArrayList<>();
        webView = (WebView) rootView.findViewById(R.id.webview_1_webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.webview_1_progressBar);
        // JavaScript and DOM storage are enabled for the checkout pages loaded here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        // setDisplayZoomControls exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.getSettings().setDisplayZoomControls(true);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Redirect matching runs first, so a callback URL opens the thank-you screen with
                // the URL, amount and order id, and this activity is finished.
                if (isRedirectUrl(url)) {
                    Intent intent = new Intent(activity, ThankYouActivity.class);
                    intent.putExtra("url",url);
                    intent.putExtra("payment_amount", paymentAmount);
                    intent.putExtra("orderId", orderId);
                    activity.finish();
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    return true;

                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data = Uri.parse(url);
                    intent.setData(data);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    return true;
                }
                // Returning false lets the WebView load the URL itself. The redirect
                // branch also reaches this line.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // When a page finishes loading, the progress bar is replaced by the WebView.
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {

                // The dialog offers only a way out: its button and a released BACK key both cancel
                // the load and finish the activity. handler.proceed is not called anywhere here.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(getString(R.string.ssl_error))
                        .setNegativeButton(getResources().getString(R.string.back_to_safety), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                                activity.finish();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean bBack = false;
                        // Acting on ACTION_UP handles each back press once, while the key-down
                        // passes through.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                handler.cancel();
                                dialog.dismiss();
                                activity.finish();
                                bBack = true;
                            }
                        }
                        return bBack;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /*
    * Checks whether the url contains one of the callback urls
    * */
    private boolean isRedirectUrl(String url) {
        // A URL counts as a redirect if any callback entry appears anywhere in it. For example,
        // with "/thank_you" in the list, a path such as /checkout/thank_you?id=7 matches.
        boolean isRedirectUrl = false;
        for (int i = 0; i < redirectUrls.size(); i++) {
            if (url.contains(redirectUrls.get(i))) {
                isRedirectUrl = true;
                break;
            }
        }
        return isRedirectUrl;
    }

    @Override
    public void onClick(View view) {

    }

    @SuppressLint("HandlerLeak")
    private class MessageHandler
            extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only code 16, the one every sendRequest call here uses, is handled. Replies run on
            // the thread that created this handler, which is the main thread because it is built
            // in onCreateView.
            switch (msg.what) {
                case 16:
                    handleResponse(msg);
                    break;
                default:
                    break;

            }

        }
    }
}
