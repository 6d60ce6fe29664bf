/*
 * Shows the page from the intent's "url" extra in a WebView, with the "title" extra above it and a
 * close button that finishes the activity. The page is zoomable, and tel: and mailto: links are
 * handed to other apps. The progress bar is hidden and the WebView shown when a page finishes
 * loading.
 */
package com.normevo.store823.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.normevo.store823.R;

import privaza.android.baselib.utils.ErrorReportTask;

public class WebViewTitleActivity extends android.support.v7.app.AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_title);
		setupViews();
	}

	private ImageView closeButton;
	private TextView titleView;
	private WebView webView;
	private ProgressBar progressBar;

	/**
	 * All setup is inside one try block, so a missing view or extra is reported through
	 * ErrorReportTask, and the views set up before the failure are left as they are.
	 */
	private void setupViews() {
		try {

			closeButton = (ImageView) findViewById(R.id.webview_close_iv);
			closeButton.setColorFilter(Color.parseColor("#000000"));
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});

			titleView = (TextView) findViewById(R.id.webview_title_name_tv);
			progressBar = (ProgressBar) findViewById(R.id.webview_progressBar);
			webView = (WebView) findViewById(R.id.webview_webview);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			// An initial scale of 1 together with a wide viewport opens the page zoomed out to fit
			// the screen width.
			webView.setInitialScale(1);
			webView.getSettings().setUseWideViewPort(true);
			// setDisplayZoomControls exists from API 11; it keeps pinch zoom working but hides the
			// on-screen zoom buttons.
			if (Build.VERSION.SDK_INT >= 11)
				webView.getSettings().setDisplayZoomControls(false);

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {

					// A "tel:" link opens the dialer with the number filled in, and the method
					// returns true so the WebView does not try to load the link itself.
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse(url));
						startActivity(intent);
						return true;
					} else if (url.startsWith("mailto:")) {
						// mailto: links go to a mail app through ACTION_VIEW. Any other URL
						// returns false and loads inside this WebView.
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
						return true;
					}
					return false;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Runs after every page load, including links followed inside the WebView, so
					// showing and hiding here is repeated each time.
					progressBar.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				}
			});

			String url = getIntent().getStringExtra("url");
			webView.loadUrl(url);

			String title = getIntent().getStringExtra("title");
			titleView.setText(title);
		} catch (Exception e) {
			new ErrorReportTask(this, e, getResources().getString(R.string.app_id),
					getResources().getString(R.string.api_key), getClass()
							.getSimpleName()).execute();
			
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_webview_title, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

}
