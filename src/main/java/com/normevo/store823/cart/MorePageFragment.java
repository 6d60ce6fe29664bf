/*
 * Shows one page described by a JSON string passed in the fragment arguments under
 * "feature_details", whose "elements_json" object gives either a "url" to load or HTML text under
 * "body" or "body_html". onCreateView inflates the layout and calls setupViews, which binds the
 * views and installs the web view client and listeners, before it reads the arguments and picks a
 * branch. A URL is loaded over the network. HTML text is wrapped in styled markup by loadHtml and
 * loaded as data. When there is no network, or a load fails, an error view replaces the web view,
 * and its retry button repeats the same branch choice. The shared errorCode field carries a load
 * failure from onReceivedError to onPageFinished, which keeps the web view hidden afterwards.
 */
package com.normevo.store823.cart;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.normevo.store823.R;

import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.network.NetworkChecker;
import privaza.android.baselib.utils.ErrorReportTask;

public class MorePageFragment extends android.support.v4.app.Fragment implements android.view.View.OnClickListener {

    /**
     * Holds the last code given to onReceivedError and is read by onPageFinished. Its default 0
     * matches none of the WebViewClient error constants checked there, because those are negative.
     * Only a retry of the "url" branch sets it back to 0.
     */
    private int errorCode;
    private WebView webView;
    private View rootView;
    private JSONObject featureDetails;
    /**
     * Kept in a field so that the retry button can repeat the branch choice without parsing the
     * arguments again.
     */
    private JSONObject elementsJson;
    private ProgressBar progressBar;
    /**
     * Assigned in setupViews, so it is null until setupViews runs.
     */
    protected NetworkChecker networkChecker;
    private View errorView;
    private TextView errorDescription;
    private Button retryButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.more_sub_page, container,
                false);
        // Needed for onCreateOptionsMenu to be called, which then clears the menu.
        setHasOptionsMenu(true);
        // This must run after rootView is assigned, because it finds views inside rootView. It
        // must also run before the branch below, which uses networkChecker, progressBar and
        // errorView.
        setupViews();
        Bundle bundle = getArguments();

        try {
            // A null bundle, a missing key or malformed JSON throws here. The broad catch below
            // reports the exception, and the layout is returned with its default visibility.
            String featureDetailsStr = bundle.getString("feature_details");
            featureDetails = new JSONObject(featureDetailsStr);
            Log.d("morepagewebview", featureDetails.toString());

            elementsJson = featureDetails.getJSONObject("elements_json");
            // The keys are tested in the order "url", "body", "body_html", so a "url" wins even
            // when HTML is also present.
            if (elementsJson.has("url")) {
                String url = elementsJson.getString("url");
                // The progress bar is hidden again by onPageFinished or onReceivedError, not here.
                if(networkChecker.isNetworkAvailable()) {
                    progressBar.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                } else {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            } else if(elementsJson.has("body")) {
                String htmlStr = elementsJson.getString("body");
                loadHtml(htmlStr);
            } else if(elementsJson.has("body_html")) {
                String htmlStr = elementsJson.getString("body_html");
                // protocol-relative image sources need an explicit scheme when loaded as data
                String fixedHtmlStr = htmlStr.replace("src=\"//", "src=\"http://");
                if (htmlStr.contains("http")) {
                    if(networkChecker.isNetworkAvailable()){
                        errorView.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        loadHtml(fixedHtmlStr);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // This branch is loaded without consulting the network state.
                    loadHtml(fixedHtmlStr);
                }

            }
        } catch(Exception e) {
            // The error is reported together with the app id and api key string resources and the
            // class's simple name. Catching Exception also covers null arguments and a missing
            // "elements_json".
            new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
        return rootView;
    }

    /**
     * The paragraph wrapper adds justified black Helvetica text at size 15 with 1.5 line height. A
     * full html and body pair is added only when the exact substring "<html><body>" is absent. For
     * example, "Hi" becomes "<html><body><p ...><font ...><span
     * ...>Hi<br/></span></p></body></html>", and the viewport and image style are then appended
     * after that. When the substring is present, the paragraph wrapper encloses the whole given
     * document instead.
     */
    private void loadHtml(String htmlStr) {
        if(!htmlStr.contains("<html><body>")) {
            htmlStr = "<p align=\"justify\" ><font color=\"black\"><span style=\"font-family:Helvetica; font-size: 15; line-height:1.5\">" + htmlStr + "<br/></span></p>";
            htmlStr = "<html><body>" + htmlStr + "</body></html>";
        } else {
            htmlStr = "<p align=\"justify\" ><font color=\"black\"><span style=\"font-family:Helvetica; font-size: 15; line-height:1.5\">" + htmlStr + "<br/></span></p>";
        }
        // scale images to the screen width
        htmlStr = htmlStr + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n<style type=\"text/css\">\nimg{display: block;\n   max-width: 100%;\n   height: auto;}\n</style>";
        webView.setVisibility(View.VISIBLE);
        // The base URL is null, so relative and protocol-relative references have no page origin
        // to resolve against. That is why "src=\"//" is rewritten before this method is called.
        webView.loadDataWithBaseURL(null, htmlStr, "text/html", "utf-8", null);
        // The progress bar is hidden right after the load call rather than waiting for
        // onPageFinished.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // This clears the menu that was passed in, after super has run, so any items already in it
        // are removed while this fragment contributes options.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Plain delegation: no item is handled here, so super decides the result.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Suppresses lint's API-level check for calls in this method, such as setDisplayZoomControls.
     */
    @SuppressLint("NewApi")
    private void setupViews() {
        progressBar = (ProgressBar) rootView
                .findViewById(R.id.more_sub_page_progressBar);
        webView = (WebView) rootView.findViewById(R.id.more_page_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Assigned here so that both onCreateView and the retry listener can reach it through the
        // field.
        networkChecker = NetworkChecker.getInstance(getActivity());
        errorView = rootView.findViewById(R.id.error_more_page);
        retryButton = (Button) rootView.findViewById(R.id.error_screen_retry_btn);
        errorDescription = (TextView) rootView.findViewById(R.id.error_screen_description);
        // This anonymous client shares progressBar, errorView and errorCode with the fragment, so
        // its callbacks change the same views that onCreateView and retry set.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, final SslError error) {
                progressBar.setVisibility(View.GONE);
                // The dialog is built on the host activity. The negative button and the back key
                // also finish that activity.
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setMessage(getString(R.string.ssl_error))
                        .setPositiveButton(getString(R.string.proceed), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.back_to_safety), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                                getActivity().finish();
                            }
                        })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Only ACTION_UP is handled, so one back press acts once.
                                // Returning true keeps the dialog's default back handling from
                                // also running.
                                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                                    handler.cancel();
                                    dialog.dismiss();
                                    getActivity().finish();
                                    return true;
                                } else
                                    return false;
                            }
                        });
                AlertDialog d = b.create();
                d.show();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // onReceivedError arrives before onPageFinished for the same load, so storing the
                // code lets onPageFinished tell a failed load from a good one.
                MorePageFragment.this.errorCode = errorCode;
                webView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Codes outside this list, or 0 after a successful retry, fall through to the else
                // branch. That branch hides the error view and shows the web view.
                progressBar.setVisibility(View.GONE);
                // keep the web view hidden after a load error so the error view stays visible
                if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
                        || errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == android.webkit.WebViewClient.ERROR_CONNECT
                        || errorCode == android.webkit.WebViewClient.ERROR_FILE || errorCode == android.webkit.WebViewClient.ERROR_FILE_NOT_FOUND || errorCode == android.webkit.WebViewClient.ERROR_BAD_URL
                        || errorCode == android.webkit.WebViewClient.ERROR_UNKNOWN) {

                    webView.setVisibility(View.GONE);
                } else {
                    errorView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Repeats the branch logic from onCreateView using the stored elementsJson. Only
        // JSONException is caught here.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (elementsJson.has("url")) {
                        String url = elementsJson.getString("url");
                        if (networkChecker.isNetworkAvailable()) {
                            // Reset before the new load, so that its onPageFinished shows the web
                            // view unless a fresh error arrives.
                            errorCode = 0;
                            // INVISIBLE still takes up layout space, until onPageFinished or
                            // onReceivedError sets the final state.
                            errorView.setVisibility(View.INVISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            webView.loadUrl(url);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            webView.setVisibility(View.GONE);
                            errorView.setVisibility(View.VISIBLE);
                        }
                    } else if (elementsJson.has("body")) {
                        String htmlStr = elementsJson.getString("body");
                        loadHtml(htmlStr);
                    } else if (elementsJson.has("body_html")) {
                        String htmlStr = elementsJson.getString("body_html");
                        String fixedHtmlStr = htmlStr.replace("src=\"//", "src=\"http://");
                        if (htmlStr.contains("http")) {
                            if (networkChecker.isNetworkAvailable()) {
                                errorView.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);
                                loadHtml(fixedHtmlStr);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                webView.setVisibility(View.GONE);
                                errorView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            loadHtml(fixedHtmlStr);
                        }
                    }
                } catch (JSONException e) {
                    new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
                }
            }
        });
        // Enables pinch zoom while hiding the on-screen zoom buttons.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // Back first steps through the web view's own history. Returning false otherwise lets the
        // host handle back. This only applies while the web view has key focus.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // With no break, a back key that cannot go back falls out of the switch to return
                // false, as any other key does.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
