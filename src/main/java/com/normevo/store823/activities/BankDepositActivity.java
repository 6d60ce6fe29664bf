/*
 * Shows bank deposit details passed in the starting intent and, once the user confirms in a
 * dialog, moves on to ThankYouActivity with the payment amount and order id. onCreate first reads
 * the extras and wires the confirm button, then parses the "bank_deposit_detail" JSON string into
 * one label/value row per key. Any parse failure is printed and reported through ErrorReportTask,
 * and the details list stays empty.
 */
package com.normevo.store823.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normevo.store823.R;

import java.util.Iterator;

import org.json.JSONObject;

import privaza.android.baselib.utils.ErrorReportTask;

public class BankDepositActivity extends ServiceToolbarActivity {

	/**
	 * Parent that each detail row is appended to; it must be looked up before addDetailRow runs.
	 */
	private LinearLayout detailsContainer;
	private Button confirmButton;
	/**
	 * Stays 0.0 when the intent has no "payment_amount" extra, and is passed on unchanged to
	 * ThankYouActivity.
	 */
	private float paymentAmount;
	private String orderId;
	
	@Override
	protected void onResume() {
	    super.onResume();
	    screenTracker.trackScreen(getString(R.string.bank_deposit_screen));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_deposit);
		// This order matters: setupToolbar assigns detailsContainer, which the rows added by
		// bindShopifyService need. Reversed, addDetailRow would hit a null container and the
		// exception would be reported.
		setupToolbar();
		bindShopifyService();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		/*To remove the hamburger lines from the toolbar.*/
		try {
			toolbar.setNavigationIcon(null);
		} catch (Exception e) {
			String exception = e.getLocalizedMessage();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		/*Inflate the menu; this adds items to the action bar if it is present.*/
		getMenuInflater().inflate(R.menu.toolbar_menu, menu);
		//Remove searchView
		menu.removeItem(R.id.action_search);
		return true;
	}

	private void setupToolbar() {
		paymentAmount = getIntent().getFloatExtra("payment_amount", 0.00f);
		orderId = getIntent().getStringExtra("orderId");
		detailsContainer = (LinearLayout) findViewById(R.id.linearLayout_below_list);
		confirmButton = (Button) findViewById(R.id.confirm_button);
		setTitle(getString(R.string.title_bank_deposit));
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BankDepositActivity.this);
				builder.setMessage(R.string.confirm_noted_bank_details)
						.setPositiveButton("Yes, proceed.",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// This activity finishes before the next one starts, so
										// going back from the thank-you screen does not return
										// here.
										Intent intent = new Intent(BankDepositActivity.this,
												ThankYouActivity.class);
										intent.putExtra("payment_amount",
												paymentAmount);
										intent.putExtra("orderId", orderId);
										finish();
										startActivity(intent);
										overridePendingTransition(
												R.anim.shopify_right_in,
												R.anim.shopify_left_out);
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {

									// Cancel only dismisses the dialog, so the user can check the
									// details again.
									public void onClick(
											DialogInterface dialog, int id) {

									}
								});
				builder.create().show();
			}
		});

	}
	
	/**
	 * Need not perform any actions for this screen.
	 */
	@Override
	protected void onServiceBound(ComponentName arg0, IBinder arg1) {
		
	}
	/**
	 * Back press is ignored on this screen.
	 */
	@Override
	public void onBackPressed() {
	}
	
	private void bindShopifyService() {
		JSONObject bankDepositDetails;
		try {
			Intent receivedData = getIntent();
			if (receivedData != null) {
				// A missing extras bundle or a missing or malformed "bank_deposit_detail" string
				// throws, and the catch below handles it.
				String bankDepositDetail = receivedData.getExtras().getString("bank_deposit_detail");
				bankDepositDetails = new JSONObject(bankDepositDetail);
				// Adds one row per top-level key, in the order keys() yields them.
				Iterator<String> keys = bankDepositDetails.keys();
				while( keys.hasNext() ){
					String label = keys.next();
					// toString turns numbers, booleans and nested objects into text, so a value of
					// 1200 shows as "1200".
					String value = (bankDepositDetails.get(label)).toString();
					addDetailRow(label, value);
				   
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			//Report the exception to the server
			new ErrorReportTask(BankDepositActivity.this,
				e,
			    getResources().getString(R.string.app_id),
				getResources().getString(R.string.api_key),
				this.getClass().getSimpleName()).execute();
		}
	}
	
	private void addDetailRow(String label, String value){
		// Each call inflates a new row with no parent, and addView attaches it to the container.
		View vi = getLayoutInflater().inflate(R.layout.bank_details_list, null);
        TextView txtDetailLabel = (TextView)vi.findViewById(R.id.textview_label);
        TextView txtDetailValue = (TextView)vi.findViewById(R.id.textview_value);
        txtDetailLabel.setText(label);
        txtDetailValue.setText(value);
		detailsContainer.addView(vi);
	}
}
