/*
 * Sends one cart item to the server with a PUT request that adds it or changes its quantity, then
 * reports the outcome to the caller through a Messenger. start() runs AddToCartRequest, which
 * builds the JSON body in the background from the item's product and variant. Back on the main
 * thread, a status of 400 or more, or no response at all, goes to sendFailure, and anything else
 * goes to sendSuccess. sendFailure adjusts the local cart for an item that is already in it.
 * sendSuccess checks the server's quantity on updates, records analytics, then forwards coupon
 * status and, if requested, order details as further messages.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import ecommerce.plobalapps.zepo.R2;
import ecommerce.plobalapps.zepo.common.Utility;
import ecommerce.plobalapps.zepo.database.WishCartDatabase;
import ecommerce.plobalapps.zepo.parser.ProductJsonParser;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.ApiResponse;
import privaza.android.baselib.model.CartItem2;
import privaza.android.baselib.model.Product;
import privaza.android.baselib.model.ProductVariant;
import privaza.android.baselib.network.HttpRequestClient;

/*
 * call the add to cart APi
 */
public class AddToCartTask {

    /**
     * Receives every reply Message; a failed send throws inside the surrounding try and is
     * reported, not retried.
     */
    private Messenger replyMessenger = null;

    private Context context = null;
    /**
     * The what code of the main result message; the order-details message always uses 27 instead.
     */
    private int messageWhat;

    private Utility utility;
    private CartItem2 cartItem;
    /**
     * quantity is sent as the request's quantity and, for updates, its sign selects the Added or
     * Removed analytics label; variantIndex is only passed to updateCartQuantity in sendFailure.
     */
    private int quantity, variantIndex;
    /**
     * Compared case-insensitively with the add and update string resources; it is also the bundle
     * key under which the reply text is stored.
     */
    private String action;  //add or update
    /**
     * Sent back under the action key on success; replaced when an update's server quantity does
     * not match the item.
     */
    private String errorMessage;
    /**
     * When true, a successful response also produces a separate order-list message.
     */
    private boolean withOrderDetails;

    /*
     * constructor
     * @param msgKey, messenger and context
     */
    public AddToCartTask(int msgKey, Messenger messenger, Context mContext, CartItem2 cartItem, String errorMessage, int quantity, int variantIndex, boolean withOrderDetails, String action) {
        this.messageWhat = msgKey;
        this.replyMessenger = messenger;
        this.context = mContext;
        this.utility = Utility.getInstance(this.context);
        this.cartItem = cartItem;
        this.errorMessage = errorMessage;
        this.quantity = quantity;
        this.withOrderDetails = withOrderDetails;
        this.action = action;
        this.variantIndex = variantIndex;
    }

    /**
     * Same as the first constructor except variantIndex is not set and keeps its default of 0.
     */
    public AddToCartTask(int msgKey, Messenger messenger, Context mContext, CartItem2 cartItem, String errorMessage, int quantity, boolean withOrderDetails, String action) {
        this.messageWhat = msgKey;
        this.replyMessenger = messenger;
        this.context = mContext;
        this.utility = Utility.getInstance(this.context);
        this.cartItem = cartItem;
        this.errorMessage = errorMessage;
        this.quantity = quantity;
        this.withOrderDetails = withOrderDetails;
        this.action = action;
    }

    /**
     * Each call creates a new AsyncTask, since an AsyncTask instance can execute only once.
     */
    public void start() {
        new AddToCartRequest().execute();
    }

    /*
     * on failure
     */
    public void sendFailure(String response) {
        try {
            // Default text, replaced by the first element of the response's "messages" array when
            // the body has one.
            String message = context.getString(R2.Strings.no_quantity);
            try {
                JSONObject jsonObject = new JSONObject(response);
                message = jsonObject.getJSONArray("messages").getString(0);
            } catch (Exception e) {
                if (action.equalsIgnoreCase(context.getResources().getString(R2.Strings.update)))
                    message = context.getResources().getString(R2.Strings.update_to_fail);
                else
                    message = context.getResources().getString(R2.Strings.add_to_fail);
            }
            CartManager cartManager = CartManager.getInstance(this.context);
            WishCartDatabase wishCartDatabase = new WishCartDatabase(context);
            int position = cartManager.indexOf(cartItem);
            // -1 means the item is not in the cart
            if (position != -1) {
                // For an update, the item's current state is written back to the database and
                // CartManager; for any other action it is removed from both by its position.
                if (action.equalsIgnoreCase(context.getString(R2.Strings.update))) {
                    wishCartDatabase.updateCartQuantity(cartItem, variantIndex);
                    cartManager.updateItem(cartItem);
                } else {
                    wishCartDatabase.removeCartItem(cartItem);
                    cartManager.removeItem(position);
                }
            }

            Message message1 = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            // TAG tells the receiver which action this reply belongs to, and the text is looked up
            // under the same action string.
            bundle.putString("TAG", action);
            bundle.putString(action, message);
            bundle.putBoolean("REQUEST_STATUS", false);
            message1.setData(bundle);
            replyMessenger.send(message1);
        } catch (Exception e) {
            // Any exception, including RemoteException from send, is only reported, so the caller
            // then receives no reply.
            new ErrorReportTask(context, e, AppInfo.platform.getName(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /*
     * on success
     */
    public void sendSuccess(String response) {
        try {
            Message message1 = Message.obtain(null, messageWhat);
            boolean status = true;
            Bundle bundle = new Bundle();
            JSONObject jsonObject = new JSONObject(response);
            // The resultCode is stored through Utility on every successful response, before any
            // quantity check.
            String resultCode = jsonObject.optString("resultCode");
            utility.storeResultCode(resultCode);
            bundle.putString("TAG", action);
            // For updates the server's quantity decides the outcome: asking for 5 and getting 3
            // gives update_fail, asking for 2 and getting 4 gives update_to_fail, and either way
            // the item takes the server's value and status becomes false.
            if (action.equalsIgnoreCase(context.getResources().getString(R2.Strings.update))) {
                try {
                    int quant = jsonObject.getJSONObject("currentProductJson").getInt("quantity");
                    if (quant != cartItem.getQuantity()) {
                        if (cartItem.getQuantity() > quant) {
                            errorMessage = context.getResources().getString(R2.Strings.update_fail);

                        } else
                            errorMessage = context.getString(R2.Strings.update_to_fail);
                        cartItem.setQuantity(quant);
                        status = false;
                    }
                } catch (Exception e) {
                    errorMessage = context.getString(R2.Strings.no_quantity);
                    status = false;
                }
            }
            // Analytics run only for successful replies; the reply message itself is sent either
            // way.
            if (status) {
                JSONObject currentProductJson = jsonObject.optJSONObject("currentProductJson");
                String priceCode = "";
                String itemKey = "";
                try {
                    AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(context);
                    if (action.equalsIgnoreCase(context.getString(R2.Strings.add))) {
                        // Only add replies carry the cart item itself, under the cart_item
                        // resource key.
                        bundle.putSerializable(context.getResources().getString(R2.Strings.cart_item), cartItem);

                        String rawPrice = currentProductJson.getString("applicablePrice");
                        // The event value is the price truncated to a whole number: an
                        // applicablePrice of "199.99" is logged as 199.
                        float price = Float.parseFloat(rawPrice);
                        try {
                            analyticsTracker.trackEvent("Place Orders",
                                    context.getString(R2.Strings.action_add_to_cart),
                                    AppInfo.platform.getLabel() + "_" + analyticsTracker.getUserId(), (long)price,
                                    "add_to_cart_click");
                        } catch (Exception e){
                            new ErrorReportTask(context, e, AppInfo.platform.getName(), "", this.getClass().getSimpleName()).execute();
                        }
                        priceCode = analyticsTracker.formatPrice(rawPrice);

                        itemKey = currentProductJson.getString("productId") + "_" + priceCode + "_" + currentProductJson.getString("quantity");

                    } else if (action.equalsIgnoreCase(context.getString(R2.Strings.update))) {
                        // Unlike the add branch, the key here uses the task's requested quantity
                        // rather than the quantity in the response.
                        String rawPrice = currentProductJson.getString("applicablePrice");
                        float price = Float.parseFloat(rawPrice);
                        priceCode = analyticsTracker.formatPrice(rawPrice);
                        itemKey = currentProductJson.getString("productId") + "_" + priceCode + "_" + quantity;

                        // A positive quantity is logged as added, worth quantity times the
                        // truncated price.
                        if(quantity > 0){
                            try{
                                analyticsTracker.trackEvent("Place Orders",
                                        context.getString(R2.Strings.action_edit_from_cart),
                                        AppInfo.platform.getLabel() + "_Added_" + analyticsTracker.getUserId(), quantity * ((long)price), "cart_edited_click");
                            } catch (Exception e){
                                new ErrorReportTask(context, e, AppInfo.platform.getName(), "", this.getClass().getSimpleName()).execute();
                            }
                        } else {
                            // Zero or negative quantities are made positive for the value: -2 at
                            // price 150.5 logs 2 × 150 = 300 under the Removed label; this changes
                            // the field itself.
                            quantity *= -1;
                            try{
                                analyticsTracker.trackEvent("Place Orders",
                                        context.getString(R2.Strings.action_edit_from_cart),
                                        AppInfo.platform.getLabel() + "_Removed_" + analyticsTracker.getUserId(), quantity * ((long)price), "cart_edited_click");
                            } catch (Exception e){
                                new ErrorReportTask(context, e, AppInfo.platform.getName(), "", this.getClass().getSimpleName()).execute();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // On success errorMessage still holds the constructor's value; on a quantity mismatch
            // it holds the text chosen above.
            bundle.putString(action, errorMessage);
            bundle.putBoolean("REQUEST_STATUS", status);
            message1.setData(bundle);
            replyMessenger.send(message1);
            // Coupon status is forwarded after the main reply, with the flag true; ApplyCouponTask
            // passes false.
            ProductJsonParser productJsonParser = new ProductJsonParser(context);
            productJsonParser.sendCouponStatus(jsonObject, context, replyMessenger, true);
            // Order details are optional: the list is stored with setOrderDetails and then sent as
            // message 27 under the list resource key.
            if (withOrderDetails) {
                Bundle orderBundle = productJsonParser.buildOrderDetails(context, jsonObject);
                if (orderBundle != null) {
                    if (orderBundle.containsKey("order_details_list")) {
                        ArrayList orderList = (ArrayList) orderBundle.getSerializable("order_details_list");
                        if (orderList != null) {
                            new CartManager().setOrderDetails(orderList);
                            Message message = Message.obtain(null, 27);
                            Bundle orderListBundle = new Bundle();
                            orderListBundle.putSerializable(context.getString(R2.Strings.list), orderList);
                            orderListBundle.putString("TAG", context.getString(R2.Strings.list));
                            orderListBundle.putBoolean("REQUEST_STATUS", true);
                            message.setData(orderListBundle);

                            replyMessenger.send(message);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A body that is not JSON, or any later exception, is reported and turned into
            // sendFailure(""), which falls back to the generic add or update failure text.
            new ErrorReportTask(context, e, AppInfo.platform.getName(), "", this.getClass().getSimpleName()).execute();
            this.sendFailure("");
        }
    }

    /*
     * addtocart request
     */
    class AddToCartRequest extends AsyncTask<String, String, ApiResponse> {   //to be done in asnc task, not in main thread

        int requestCode = 0;

        @Override
        protected ApiResponse doInBackground(String... params) {
            // Runs on a background thread, so the network call never blocks the UI.
            ApiResponse body = performRequest(params);
            return body;
        }

        @Override
        protected void onPostExecute(final ApiResponse response) {
            // Runs on the main thread once doInBackground returns.
            handleResponse(response);
        }

        //makes Api call and get response
        protected ApiResponse performRequest(String... params) {
            ApiResponse response;
            try {
                // Only the path, not the full URL, is signed by getAuthorization together with the
                // PUT method.
                String url = AddToCartTask.this.utility.getAddToCartLogin();
                String baseUrl = AddToCartTask.this.utility.getBaseUrl();
                String fullURL = baseUrl + url;

                JSONObject jsonBody = new JSONObject();
                try {
                    Product product;
                    ProductVariant productVariant;
                    // With a null cartItem the request still goes out, with the body {}.
                    if (cartItem != null) {
                        product = cartItem.getProduct();
                        // The variant is taken from the cart item's own variant index, not from
                        // the task's variantIndex field.
                        productVariant = product.getVariants().get(cartItem.getVariantIndex());
                        String productOptionId = "";
                        String productSku = "";
                        /*
                         * a single variant product (no options, or the first option named 'Title') sends the
                         * product's own code and its id as productOptionId,
                         * else the code and the id of the variant's last option are sent
                         */
                        if (productVariant.getOptions() == null || productVariant.getOptions().size() == 0) {
                            productOptionId = product.getId();
                            productSku = product.getCode();
                        } else if (productVariant.getOptions().get(0).getName().equalsIgnoreCase("Title")) {
                            productOptionId = product.getId();
                            productSku = product.getCode();
                        } else {
                            productSku = productVariant.getOptions().get(productVariant.getOptions().size() - 1).getCode();
                            productOptionId = productVariant.getOptions().get(productVariant.getOptions().size() - 1).getId();

                        }
                        jsonBody.put("code", productSku);
                        jsonBody.put("productId", product.getId());
                        // An empty option id, for example an option without an id, falls back to
                        // the product id, so productOptionId is always sent.
                        if (!TextUtils.isEmpty(productOptionId)) {
                            jsonBody.put("productOptionId", productOptionId);
                        } else {
                            jsonBody.put("productOptionId", product.getId());
                        }
                        // The quantity goes out as a string, for example "3", not as a JSON
                        // number.
                        jsonBody.put("quantity", String.valueOf(quantity));
                    }
                } catch (Exception ex) {
                    new ErrorReportTask(context, ex, "zepo", "", this.getClass().getSimpleName()).execute();
                }
                String authText = utility.getAuthorization("PUT", url);
                HttpRequestClient httpRequest = HttpRequestClient.getInstance(context);
                response = httpRequest.sendRequest(fullURL, "application/json", "PUT", authText, jsonBody.toString());
            } catch (Exception e) {
                // Any exception becomes a null response, which handleResponse treats as a failure.
                new ErrorReportTask(context, e, AppInfo.platform.getName(), "", this.getClass().getSimpleName()).execute();
                response = null;
            }
            return response;
        }

        //get the reponse and process

        protected void handleResponse(ApiResponse response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    Log.d("appdebug", "AddToCart response \n" + response.getBody());
                    int statusCode = response.getStatusCode();
                    // Status codes of 400 or more (client and server errors) are failures; every
                    // lower code counts as success.
                    if (statusCode >= 400) {
                        sendFailure(response.getBody());
                    } else {
                        sendSuccess(response.getBody());
                    }
                } else {
                    sendFailure("");
                }
            } catch (Exception e) {
                new ErrorReportTask(context, e, AppInfo.platform.getName(), "", this.getClass().getSimpleName()).execute();
            }
        }

    }

}
