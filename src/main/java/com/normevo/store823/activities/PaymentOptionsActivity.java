/*
 * Shows a checkout summary (delivery address, cart item count, order lines and their net total)
 * and lets the user pick a payment mode and pay. setupToolbar reads the address and order lines
 * from the launching intent, counts cart quantities and renders the lines. Payment modes arrive
 * asynchronously: once onServiceBound fires, a request with code 26 and TAG list is sent with
 * replyMessenger, and the reply reaches handleResponse through PaymentResultHandler, which fills
 * the adapter. Picking a mode adds that mode's lines and re-renders the total. Pay confirms, then
 * sends a second code 26 request tagged get_view_type, and its reply opens a thank-you, web
 * checkout or bank deposit screen.
 */
package com.normevo.store823.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normevo.store823.R;
import com.normevo.store823.cache.AppConfigManager;
import com.normevo.store823.view.CustomListView;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.CartItem;
import privaza.android.baselib.model.CartProduct;
import privaza.android.baselib.model.DeliveryAddress;
import privaza.android.baselib.model.PaymentMode;
import privaza.android.baselib.network.NetworkChecker;

public class PaymentOptionsActivity extends ServiceToolbarActivity {

    /**
     * One dialog serves every request: it is shown before each code 26 request and cancelled as
     * the first step of handleResponse.
     */
    private ProgressDialog progressDialog = null;
    /**
     * orderItems holds the lines passed in by the intent; paymentModeItems holds the lines of the
     * currently selected mode and is refilled on each selection. renderOrderDetails sums both
     * lists.
     */
    private ArrayList<CartItem> orderItems, paymentModeItems;
    private TextView paymentAmountText, itemCountText, deliveryToText, addressText, cityText, stateText, countryText, mobileNumberText, orderTotalText;
    private LinearLayout itemsContainer;
    private Messenger replyMessenger;
    private NetworkChecker networkChecker;
    private PaymentMethodAdapter paymentModeAdapter;
    private CustomListView paymentModeList;
    private Button payButton;
    /**
     * Recomputed from zero on each render and passed as payment_amount to whichever screen follows
     * a successful payment reply.
     */
    private float totalAmount;
    /**
     * The AppConfigManager instance, used both to format amounts and to build the app details JSON
     * for web checkout.
     */
    private AppConfigManager currencyFormatter;
    private CartManager cartManager;
    private ArrayList<CartProduct> cartItems = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar, because every findViewById there depends on
        // it.
        setContentView(R.layout.activity_payment_options);
        setupToolbar();
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private void setupToolbar() {
        // The handler is created on the thread running onCreate, so replies delivered to this
        // messenger are handled on the UI thread and can touch views.
        replyMessenger = new Messenger(new PaymentResultHandler());
        currencyFormatter = AppConfigManager.getInstance(this);
        itemsContainer = (LinearLayout) findViewById(R.id.payment_options_order_details_items_LinearLayout);
        orderItems = new ArrayList<CartItem>();
        paymentModeItems = new ArrayList<CartItem>();
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user, so it stays up until handleResponse cancels
        // it.
        progressDialog.setCancelable(false);
        setTitle(getString(R.string.title_payment_mode));
        networkChecker = NetworkChecker.getInstance(this.getApplicationContext());
        paymentAmountText = (TextView) findViewById(R.id.payment_amount_textview);
        itemCountText = (TextView) findViewById(R.id.item_count_textview);
        orderTotalText = (TextView) findViewById(R.id.order_final_total_value_textview);
        deliveryToText = (TextView) findViewById(R.id.delivery_to_textview);
        addressText = (TextView) findViewById(R.id.delivery_to_address_textview);
        cityText = (TextView) findViewById(R.id.address_city_textview);
        stateText = (TextView) findViewById(R.id.address_state_textview);
        countryText = (TextView) findViewById(R.id.address_country_textview);
        mobileNumberText = (TextView) findViewById(R.id.mobile_number_value_textview);
        paymentModeList = (CustomListView) findViewById(R.id.layout_payment_mode_listview);
        payButton = (Button) findViewById(R.id.pay_now_button);
        // The adapter starts with an empty list, so no modes show until handleResponse calls
        // setItems.
        ArrayList<PaymentMode> tempList = new ArrayList<PaymentMode>();
        paymentModeAdapter = new PaymentMethodAdapter(PaymentOptionsActivity.this, tempList);
        paymentModeList.setAdapter(paymentModeAdapter);
        Intent intent = getIntent();
        // One try covers all of the setup. If the address extra is missing, reading its name
        // throws, and listeners, cart counting and rendering are all skipped after the error is
        // reported.
        if (intent != null) {
            try {
                DeliveryAddress address = (DeliveryAddress) intent.getSerializableExtra(getString(R.string.add));
                // A missing list extra leaves orderItems null, and renderOrderDetails then throws
                // inside this same try.
                orderItems = (ArrayList<CartItem>) intent.getSerializableExtra(getString(R.string.list));
                deliveryToText.setText(address.getName());
                addressText.setText(address.getAddress());
                cityText.setText(address.getCity());
                stateText.setText(address.getState());
                // Country and zip code are joined by a single space on one line, for example "X
                // 12345".
                countryText.setText(String.format("%s %s", address.getCountry(), address.getZipCode()));
                mobileNumberText.setText(address.getMobileNumber());
                // Listeners are attached before the first render, but the mode list stays empty
                // until the service reply arrives.
                setListeners();
                bindShopifyService();
                renderOrderDetails();
            } catch (Exception e) {
                new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
            }
        }
    }

    /**
	 * Shows the number of items in the cart
	 */
    private void bindShopifyService() {
        // Reads the stored cart and sums item quantities. Nothing is bound here.
        cartManager = CartManager.getInstance(this);
        cartItems = cartManager.getCartProducts();
        try {
            if (cartItems != null && cartItems.size() > 0) {
                int count = 0;
                for (int i = 0; i < cartItems.size(); i++) {
                    try {
                        // An item whose quantity read throws is reported and skipped, and the rest
                        // are still counted. For example, quantities 2 and 3 give a count of 5.
                        count += cartItems.get(i).getQuantity();
                    } catch (Exception e) {
                        new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
                    }
                }
                // With a null or empty cart this line is never reached, and the view keeps its
                // layout text.
                itemCountText.setText(String.format(getString(R.string.msg_items_count_normal), String.valueOf(count)));
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }

    /**
	 * Render Order details
	 */
    private void renderOrderDetails() {
        // Clearing first keeps a re-render after each mode selection from duplicating rows.
        itemsContainer.removeAllViews();
        totalAmount = 0.0f;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        CartItem item;
        View itemView;
        TextView name, value;
        // Each line adds to or subtracts from the total according to isAddition. For example, an
        // addition of 100, a non-addition of 10 and an addition of 5 give 95.00.
        for (int i = 0; i < orderItems.size(); i++) {
        	item = orderItems.get(i);
        	itemView = inflater.inflate(R.layout.order_details_item, null);
            name = (TextView) itemView.findViewById(R.id.order_details_item_name_textview);
            value = (TextView) itemView.findViewById(R.id.order_details_item_value_textview);
            name.setText(item.getName());
            // The row always shows the amount with two decimals, whatever its sign. isAddition
            // only affects the total.
            value.setText(currencyFormatter.formatCurrency(String.format("%.02f", item.getAmount())));
            if (item.isAddition()) {
                totalAmount = totalAmount + item.getAmount();
            } else {
                totalAmount = totalAmount - item.getAmount();
            }
            itemsContainer.addView(itemView);
         }
        // The selected mode's lines are appended after the order lines and follow the same
        // add-or-subtract rule.
        for (int i = 0; i < paymentModeItems.size(); i++) {
        	item = paymentModeItems.get(i);
        	itemView = inflater.inflate(R.layout.order_details_item, null);
            name = (TextView) itemView.findViewById(R.id.order_details_item_name_textview);
            value = (TextView) itemView.findViewById(R.id.order_details_item_value_textview);
            name.setText(item.getName());
            value.setText(currencyFormatter.formatCurrency(String.format("%.02f", item.getAmount())));
            if (item.isAddition()) {
                totalAmount = totalAmount + item.getAmount();
            } else {
                totalAmount = totalAmount - item.getAmount();
            }
            itemsContainer.addView(itemView);
         }
        // The same net total fills both the order total and the payment amount views.
        orderTotalText.setText(currencyFormatter.formatCurrency(String.format("%.02f", totalAmount)));
        paymentAmountText.setText(currencyFormatter.formatCurrency(String.format("%.02f", totalAmount)));
    }

    /**
	 * Set listeners for the widgets
	 */
    private void setListeners() {
        paymentModeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                try {
                    // The selection lives in the adapter. notifyDataSetChanged redraws every
                    // indicator, and the Pay button reads the same field later.
                    paymentModeAdapter.selectedPosition = position;
                    paymentModeAdapter.notifyDataSetChanged();
                    PaymentMode selectedPayment = paymentModeAdapter.items.get(paymentModeAdapter.selectedPosition);
                    // Clearing first drops the previous mode's lines, so the total only ever
                    // includes the current mode's lines.
                    paymentModeItems.clear();
                    ArrayList<CartItem> items = selectedPayment.getOrderDetails();
                    for (int i = 0; i < items.size(); i++) {
                        paymentModeItems.add(items.get(i));
                    }
                    renderOrderDetails();
                } catch (Exception e) {
                    new ErrorReportTask(PaymentOptionsActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
                }
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // -1 means no mode has been chosen yet, so the user is asked to select one instead
                // of paying.
                if (paymentModeAdapter.selectedPosition != -1) {
                    if (networkChecker.isConnected()) {
                        confirmPayment(paymentModeAdapter.items.get(paymentModeAdapter.selectedPosition));
                    } else {
                        showError(getResources().getString(R.string.check_internet));
                    }
                } else {
                    showToast(getResources().getString(R.string.select_payment_mode));
                }
            }
        });
    }

    /**
     * Shows a modal error. RETRY reloads the payment mode list if online, or opens another error
     * dialog if still offline. BACK closes this screen.
     */
    public void showError(final String error_message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(error_message).setPositiveButton("RETRY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (networkChecker.isConnected()) {
                    progressDialog.setTitle(getResources().getString(R.string.loading_payment_options));
                    progressDialog.setMessage(getResources().getString(R.string.please_wait_msg));
                    progressDialog.show();
                    Bundle extras = new Bundle();
                    extras.putSerializable("TAG", getResources().getString(R.string.list));
                    // RETRY always requests the mode list (TAG list), even when the error came
                    // from a failed payment reply.
                    sendRequest(26, extras);
                    dialog.cancel();
                } else {
                    showError(getResources().getString(R.string.internet_unavailble));
                }
            }
        }).setNegativeButton("BACK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
                finish();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
	 * Confirms payment
	 *
	 * @param payMode the selected payment mode
	 */
    private void confirmPayment(final PaymentMode payMode) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Yes sends the payment request for the chosen mode. CANCEL only closes the dialog,
        // keeping the current selection.
        alert.setMessage("Are you sure you wish to pay via " + payMode.getName() + "?").setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                try {
                    progressDialog.setTitle("Loading..");
                    progressDialog.setMessage(getResources().getString(R.string.please_wait_msg));
                    progressDialog.show();
                    Bundle extras = new Bundle();
                    // The mode travels under the get_view_type key, and the TAG repeats that
                    // string so handleResponse can route the reply to the payment branch.
                    extras.putSerializable(getResources().getString(R.string.get_view_type), payMode);
                    extras.putString("TAG", getResources().getString(R.string.get_view_type));
                    sendRequest(26, extras);
                } catch (Exception e) {
                    new ErrorReportTask(PaymentOptionsActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
                }
            }
        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {

            }
        });
        alert.create().show();
    }

    @Override
    protected void onServiceBound(final ComponentName name, final IBinder service) {
        if (networkChecker.isConnected()) {
            progressDialog.setTitle(getResources().getString(R.string.loading_payment_options));
            progressDialog.setMessage(getResources().getString(R.string.please_wait_msg));
            progressDialog.show();
            Bundle extras = new Bundle();
            extras.putSerializable("TAG", getResources().getString(R.string.list));
            sendRequest(26, extras);
        } else {
            showError(getResources().getString(R.string.internet_unavailble));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide used when screens are opened from here.
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a screen view every time the activity resumes, not just on first creation.
        screenTracker.trackScreen(getString(R.string.payment_option_screen));
    }

    @SuppressLint("HandlerLeak")
    private class PaymentResultHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            // Both request kinds share code 26 and are told apart by TAG. Any other code is
            // ignored.
            switch (msg.what) {
                case 26: {
                    handleResponse(msg);
                }
                break;
            }
        }
    }

    public void sendRequest(final int requestType, final Bundle reqArgs) {
        sendMessage(requestType, reqArgs, replyMessenger);
    }

    @SuppressWarnings("unchecked")
    private void handleResponse(final Message msg) {
        // Cancelled before parsing, so the dialog closes on every reply, including failures and
        // exceptions.
        progressDialog.cancel();
        try {
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            String reqTag = data.getString("TAG");
            // The TAG echoes the request that was sent. A reply without a TAG throws here and is
            // caught and reported below.
            if (reqTag.equalsIgnoreCase(getString(R.string.list))) {
                if (status) {
                    ArrayList<PaymentMode> list = (ArrayList<PaymentMode>) data.getSerializable(getResources().getString(R.string.list));
                    // A null or empty list leaves the current modes unchanged and shows no error.
                    if (list != null && list.size() > 0) {
                        paymentModeAdapter.setItems(list);
                    }
                } else {
                    showError(getResources().getString(R.string.api_failure));
                }
            } else if (reqTag.equalsIgnoreCase(getString(R.string.get_view_type))) {
                if (status) {
                    // view_type decides which screen follows the payment: thank_you, get_url or
                    // bank_deposit. Any other value does nothing.
                    String view_type = data.getString(getString(R.string.get_view_type));
                    String order_id = data.getString("orderId");
                    if (view_type.equalsIgnoreCase(getString(R.string.thank_you))) {
                    	//Analytics tracking for Cash on Delivery	
                        try {
                        	// A failure in tracking is reported on its own, so navigation still
                        	// goes ahead.
                        	screenTracker.trackEvent(getString(R.string.platform_payment), getString(R.string.action_payment_option), AppInfo.current.getName() + "_" + getString(R.string.cash_on_delivery), 1L, "mode_of_payment_click");
			            } catch (Exception e) {
			            	new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
			            }
                    	Intent intent = new Intent(this, ThankYouActivity.class);
                        intent.putExtra("payment_amount", totalAmount);
                        intent.putExtra("orderId", order_id);
                        // This screen finishes before the thank-you screen starts, so pressing
                        // back there does not return here.
                        finish();
                        startActivity(intent);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else if (view_type.equalsIgnoreCase(getString(R.string.get_url))) {
                    	//Website checkout: open the payment page in a web view container
                        try {
                            // Wraps the payment URL, plus the optional param value, in a Checkout
                            // feature description with container id "1". The container activity
                            // receives it as a JSON string.
                            String payment_url = data.getString(getString(R.string.get_url));
                            JSONObject featureJson = new JSONObject();
                            featureJson.put("feature_name", "Checkout");
                            featureJson.put("container_id", "1");
                            JSONObject paymentData = new JSONObject();
                            paymentData.put("webview_url", payment_url);
                            if (data.containsKey(getString(R.string.param))) {
                                paymentData.put(getString(R.string.param), data.getString(getString(R.string.param)));
                            }
                            featureJson.put("elements_json", paymentData);
                            featureJson.put("app_details", currencyFormatter.buildAppInfoJson());
                            try {
                            	screenTracker.trackEvent(getString(R.string.platform_payment), getString(R.string.action_payment_option), AppInfo.current.getName() + "_" + getString(R.string.website_checkout), 1L, "mode_of_payment_click");
				            } catch (Exception e) {
				            	new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
				            }
                            // Unlike the thank-you path, this screen stays in the back stack.
                            Intent intent = new Intent(this, MainActivityContainer.class);
                            intent.putExtra("feature_details", featureJson.toString());
                            intent.putExtra("payment_amount", totalAmount);
                            intent.putExtra("orderId", order_id);
                            startActivity(intent);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } catch (Exception e) {
                            new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
                        }
                    }
                    else if (view_type.equalsIgnoreCase(getString(R.string.bank_deposit))) {
                        //Analytics tracking for Bank Deposit
                    	try {
                            screenTracker.trackEvent(getString(R.string.platform_payment), getString(R.string.action_payment_option), AppInfo.current.getName() + "_" + getString(R.string.bank_deposit), 1L, "mode_of_payment_click");
                        } catch (Exception e) {
                            new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
                        }
                        try {
                            // The param value must be JSON object text. If parsing fails, the
                            // error is reported and no screen opens.
                            String urlString = data.getString(getResources().getString(R.string.param));
                            JSONObject mJson = new JSONObject(urlString);


                            Intent intent = new Intent(this, BankDepositActivity.class);
                            intent.putExtra("bank_deposit_detail", mJson.toString());
                            intent.putExtra("payment_amount", totalAmount);
                            intent.putExtra("orderId", order_id);
                            startActivity(intent);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } catch (Exception e) {
                        	e.printStackTrace();
                            new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
                        }
                    }
                } else {
                    // A failed payment shows the server's message when one is sent, otherwise a
                    // generic failure. Either dialog's RETRY reloads the mode list.
                    if (data.containsKey(getString(R.string.message))) {
                        showError(data.getString(getString(R.string.message)));
                    } else {
                        showError(getResources().getString(R.string.api_failure));
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Holds the payment modes and the selected index, where -1 means none. The activity reads and
     * writes selectedPosition and items directly.
     */
    private class PaymentMethodAdapter extends BaseAdapter {
        int selectedPosition = -1;
        PaymentOptionsActivity activity;
        ArrayList<PaymentMode> items;

        public PaymentMethodAdapter(final PaymentOptionsActivity activity, final ArrayList<PaymentMode> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Swaps the list reference and redraws. selectedPosition is kept, so it may point into the
         * new list.
         */
        public void setItems(final ArrayList<PaymentMode> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            try {
                LayoutInflater mInflater = activity.getLayoutInflater();
                ViewHolder holder;
                // A recycled row reuses the holder stored in its tag, so views are not looked up
                // again.
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.activity_payment_option_item, null);
                    holder = new ViewHolder();
                    holder.nameText = (TextView) convertView.findViewById(R.id.payment_mode_textview);
                    holder.selectedIcon = (ImageView) convertView.findViewById(R.id.selected_paymentmode_imageview);
                    convertView.setTag(holder);
                }
                // Only the selected row gets the selected icon with a tint. Every other row, and
                // every row while nothing is selected, gets the bordered circle.
                if (selectedPosition != -1) {
                    if (selectedPosition == position) {
                        holder.selectedIcon.setImageResource(R.drawable.icon_address_selected);
                        holder.selectedIcon.setColorFilter(Color.parseColor("#27ddce"));
                    } else {
                        holder.selectedIcon.setImageResource(R.drawable.circle_with_border_drawable);
                        holder.selectedIcon.setColorFilter(R.color.transparent);
                        holder.selectedIcon.setColorFilter(R.color.grid_background_color);
                    }
                } else {
                    holder.selectedIcon.setImageResource(R.drawable.circle_with_border_drawable);
                    holder.selectedIcon.setColorFilter(R.color.transparent);
                    holder.selectedIcon.setColorFilter(R.color.grid_background_color);
                }
                // The row label is the mode's name at this position.
                holder.nameText.setText(items.get(position).getName());
            } catch (Exception e) {
                new ErrorReportTask(getApplicationContext(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
            }
            return convertView;
        }

        private class ViewHolder {
            TextView nameText;
            ImageView selectedIcon;
        }
    }
}
