/*
 * Runs the shopping cart screen. The screen has a RecyclerView of cart rows followed by one footer
 * row, which holds the order summary, coupon entry and favourites link. A bottom bar shows the
 * item count, the total and the place-order button. Every server call goes through sendRequest,
 * which hands a request code and a Bundle to the host ServiceToolbarActivity along with a
 * Messenger. Replies come back to CartMessageHandler, which routes them by Message.what to the
 * matching on...Result method. Those methods update the shared fields cartList, syncItems,
 * cartSummaryItems and the coupon fields, then rebuild or notify the adapter, whose binding reads
 * those same fields. Checkout moves through login, address, validation and confirmation screens
 * started for result, and onActivityResult resumes the flow by request code.
 */
package com.normevo.store823.cart;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.normevo.store823.MainMenuTypeThree;
import com.normevo.store823.R;
import com.normevo.store823.activities.LoginActivity;
import com.normevo.store823.activities.MainActivityContainer;
import com.normevo.store823.activities.MyAddressesActivity;
import com.normevo.store823.activities.OrderConfirmationActivity;
import com.normevo.store823.activities.ProductDetailsActivity;
import com.normevo.store823.activities.ServiceToolbarActivity;
import com.normevo.store823.cache.AppConfigManager;
import com.normevo.store823.cache.StatusCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.helpers.Logger;
import privaza.android.baselib.model.CartItem;
import privaza.android.baselib.model.CartLineItem;
import privaza.android.baselib.model.DeliveryAddress;
import privaza.android.baselib.model.Product;
import privaza.android.baselib.model.ProductImage;
import privaza.android.baselib.model.ProductOption;
import privaza.android.baselib.model.ProductVariant;

/**
 * Most handlers and listeners dereference views found in onCreateView, so they assume that method
 * has already run. Several reply handlers check isAdded() first, because a reply can arrive after
 * the fragment has been detached.
 */
public class ShoppingCartFragment extends BaseFragment {

    // Adapter for the cart items and the footer
	private class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // Define regular view's
        private final int itemViewType=1;
        
        // various View's
        private View footer;

        // Image loader
        private Picasso picasso;

	/**
	 * Replaces the stock reference list and the availability flag, then redraws every row. The
	 * rows themselves still come from the fragment's cartList; syncItems is only what each row's
	 * quantity is compared against.
	 */
	@SuppressWarnings("unused")
	public void updateItems(ArrayList<CartLineItem> NewItems, boolean isPlace) {
	    syncItems = NewItems;
	    isFromPlaceOrder = isPlace;
	    notifyDataSetChanged();
	}
	
	/**
	 * Builds the adapter used by refreshCart. It keeps the initially inflated footer until
	 * onCreateViewHolder inflates a new one.
	 */
	CartAdapter(View footer) {
	    super();
	    // store footer
	    this.footer = footer;

	    picasso = Picasso.with(getContext());
	    
	    // Re-applies the saved sync list, the isFromPlaceOrder flag and the coupon state on each
	    // new adapter, so a rebuild after an API reply does not lose them.
	    restoreSavedState(savedState);
	}

	/**
	 * Keeps only the footer and the availability flag. Rows are drawn from cartList and checked
	 * against syncItems; both callers assign syncItems before constructing this adapter.
	 */
	CartAdapter(View footer, ArrayList<CartLineItem> items, boolean isPlaceOrder){
	 this.footer = footer;
	 picasso = Picasso.with(getContext());
	 isFromPlaceOrder = isPlaceOrder;
	    
	}
	
	/**
	 * The footer sits one past the last cart row. With 3 cart items, itemCount becomes 4, so
	 * position 3 returns type 2 and positions 0 to 2 return the item type. When cartList is null,
	 * itemCount is 0, no position equals -1, and every position is reported as an item.
	 */
	@Override
	public int getItemViewType(int position) {
	    int itemCount = 0;
	    if(cartList != null) itemCount = cartList.size()+1;
	    if(position == (itemCount-1)) return 2;
	    return itemViewType;
	}
	
	@Override
	public long getItemId(int position) {
	    return position;
	}
	
	/**
	 * Adds one slot for the footer, but only when there is at least one cart item. An empty or
	 * null cart gives 0, so the footer with the order summary is not shown at all.
	 */
	@Override
	public int getItemCount() {
	    if (cartList != null && cartList.size() > 0) {
		return cartList.size() + 1;
	    }
	    return 0;
	}
	
	/**
	 * Only the two view types from getItemViewType are handled; any other type would return a null
	 * holder.
	 */
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    RecyclerView.ViewHolder vh = null;
	    View view;
	    switch (viewType) {
	    	case itemViewType:
	    		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_item, null);
	    		vh = new ItemViewHolder(view);
	    	break;
	    	case 2:
	    	    // Inflates a fresh footer attached to the RecyclerView's layout params and makes
	    	    // it the fragment's footerView. FooterViewHolder then rebinds the coupon and
	    	    // summary fields to this footer, so later calls to populateOrderDetails,
	    	    // updateTotals and the coupon methods write into the footer actually on screen.
	    	    footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_footer, cartRecycler, false);
	    	    footerView = footer;
	    		vh = new FooterViewHolder(footer);
	    	break;
	    }
	    return vh;
	}
	
	/**
	 * Bind each cart item with its view holders
	 * 
	 */
	@SuppressLint("DefaultLocale")
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
	    // Dispatches on the holder's type rather than on position, so the footer branch runs
	    // whatever position the footer holds.
	    int type = holder.getItemViewType();
	    switch(type){
	    	case itemViewType:
                // Any exception while binding a cart row is reported through ErrorReportTask. The
                // row is left bound up to the step that failed, and the remaining rows still bind.
                try {
                    // Get the view holder for this position
                    final ItemViewHolder viewHolder = (ItemViewHolder)holder;
                    
                    // Get the cart item for this position
                    final CartLineItem cartItem = cartList.get(position);
                    
                    // Get the corresponding product
                    final Product product = cartItem.getProduct();
                    
                    // Bind the product image
                    if (product.getImages() != null && product.getImages().size() > 0) {
                        // Only the first product image is shown. A null first entry or an empty
                        // URL falls through to the placeholder branch below.
                        ProductImage image = product.getImages().get(0);
                        if (image != null && !TextUtils.isEmpty(image.getUrl())) {
                            try {
                                // Picasso scales the image to the list-item dimensions;
                                // centerInside fits it inside that box without cropping. The
                                // callback hides the row's progress bar when loading finishes
                                // either way.
                                picasso.load(image.getUrl())
                                  .resize((int)getResources().getDimension(R.dimen.product_listitem_width),
                                       (int)getResources().getDimension(R.dimen.product_listitem_height)).centerInside()
                                  .into(viewHolder.productImage, new ru.truba.touchgallery.ProgressBarCallback(viewHolder.imageProgress) {
                                      @Override
                                      public void onSuccess() {
                                          if (progressBar != null) { progressBar.setVisibility(View.GONE); }
                                      }
                                      @Override
                                      public void onError() {
                                          if (progressBar != null) { progressBar.setVisibility(View.GONE); }
                                          // A failed download replaces the image with the no-image
                                          // drawable, so a recycled row never keeps a previous
                                          // product's picture.
                                          viewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                      }
                                });
                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                                        getClass().getSimpleName()).execute();
                            }
                        } else {
                            // Without a usable URL, the spinner is hidden right away, since no
                            // load will ever finish to hide it.
                            viewHolder.imageProgress.setVisibility(View.GONE);
                            viewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                        
                        }
                    } else {
                        viewHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                        viewHolder.imageProgress.setVisibility(View.GONE);
                    }
                    
                    // Bind product title
                    if(!TextUtils.isEmpty(product.getTitle())) {
                        // Titles may contain HTML entities or tags, so they are rendered through
                        // Html.fromHtml. An empty title clears the text so a recycled row does not
                        // show a stale name.
                        viewHolder.productName.setText(Html.fromHtml(product.getTitle()));
                    } else {
                        viewHolder.productName.setText("");
                    }
                    
                    // If selected variant does not have inventory tracking, i.e.
                    //  continue selling, then no need to display availability details.
                    boolean checkAvailability = isFromPlaceOrder;
                    // The variant index comes straight from the cart item. An out-of-range index
                    // throws here and is caught by the surrounding try, leaving the row partly
                    // bound.
                    if (product.getVariants() != null && product.getVariants().size() > 0) {
                        ProductVariant selectedVariant = product.getVariants().get(cartItem.getVariantPosition());
                        // A variant without inventory tracking keeps selling, so availability is
                        // never checked for it. Only this row is affected.
                        if (!selectedVariant.isInventoryManaged()) { checkAvailability = false;}
                    }
                    
                    // Apply a style for good quantity and mention availability text
                    if (checkAvailability) {
                        // Check if the first instance of this item is within syncItems. If not set it as out of stock
                        String thisItemId = cartItem.getId();
                        // The lookup stays false with index -1 when syncItems is null or empty,
                        // which sends the row to the out-of-stock branch.
                        boolean isItemInSyncItems = false;
                        int indexOfItem = -1;
                        if (syncItems != null) {
                            // Matches by id ignoring case, and the first match wins. A later entry
                            // with the same id is never consulted.
                            for (int count = 0; count < syncItems.size(); count++) {
                                CartLineItem syncItem = syncItems.get(count);
                                if (thisItemId.equalsIgnoreCase(syncItem.getId())) {
                                    isItemInSyncItems= true;
                                    indexOfItem = count;
                                    break;
                                }
                            }
                        }
                        // Three outcomes are possible. If the item is found and the cart quantity
                        // fits, the row is normal. If it is found but the quantity is too high,
                        // the quantity is struck through and an "only N available" note appears.
                        // If it is not found, the row is marked out of stock and editing is
                        // disabled.
                        if(isItemInSyncItems){
                            int availableQuantity = -1;
                            if(indexOfItem != -1){ availableQuantity = syncItems.get(indexOfItem).getQuantity();}
                            // Worked example: cart quantity 5 and synced quantity 3 gives 5 > 3,
                            // so the row shows "only 3 available" in orange, and editing stays
                            // enabled so the user can reduce the quantity.
                            if (cartItem.getQuantity() > availableQuantity) {
                                viewHolder.quantityText.setText(String.format(activity.getString(R.string.msg_quantity), String.valueOf(cartItem.getQuantity())));
                                viewHolder.quantityText.setPaintFlags(viewHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                viewHolder.availabilityText.setVisibility(View.VISIBLE);
                                // The synced quantity is passed as an int into the format string,
                                // so that string's placeholder must accept an integer.
                                viewHolder.availabilityText.setText(String.format(activity.getString(R.string.msg_only_product_available),
                                        availableQuantity));
                                viewHolder.availabilityText.setTextColor(getResources().getColor(R.color.orange_color));
                                
                                // Allow user to edit.
                                viewHolder.editIcon.setEnabled(true);
                                viewHolder.editIcon.setClickable(true);
                                viewHolder.editText.setEnabled(true);
                                viewHolder.editText.setClickable(true);
                            } else {
                                // Rows are recycled, so this branch hides the availability text,
                                // removes strike-through and re-enables the edit controls that an
                                // earlier out-of-stock binding may have changed.
                                viewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartItem.getQuantity())));
                                viewHolder.availabilityText.setVisibility(View.GONE);
                                viewHolder.quantityText.setPaintFlags(viewHolder.quantityText.getPaintFlags()&(~Paint.STRIKE_THRU_TEXT_FLAG));
                                
                                // Allow user to edit.
                                viewHolder.editIcon.setEnabled(true);
                                viewHolder.editIcon.setClickable(true);
                                viewHolder.editText.setEnabled(true);
                                viewHolder.editText.setClickable(true);
                            }
                        } else {
                            // An item missing from the last sync is treated as unavailable,
                            // whatever its cart quantity.
                            viewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartItem.getQuantity())));
                            viewHolder.quantityText.setPaintFlags(viewHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            viewHolder.availabilityText.setVisibility(View.VISIBLE);
                            // The CartLineItem object itself is marked out of stock below, not
                            // just this row, so the flag outlives this binding.
                            viewHolder.availabilityText.setText(R.string.msg_out_of_stock);
                            
                            // Flag that the item is out of stock
                            cartItem.setOutOfStock(true);
                            
                            // Disable editing for this item since it is out of stock.
                            viewHolder.editIcon.setEnabled(false);
                            viewHolder.editIcon.setClickable(false);
                            viewHolder.editText.setEnabled(false);
                            viewHolder.editText.setClickable(false);
                            
                            // The out-of-stock text uses the discount colour, unlike the orange
                            // used for limited stock.
                            viewHolder.availabilityText.setTextColor(getResources().getColor(R.color.product_discount_color));
                        }
                    } else {
                        // No availability details available, apply normal style
                        viewHolder.quantityText.setText(String.format(getString(R.string.msg_quantity), String.valueOf(cartItem.getQuantity())));
                        // Used when availability is not checked: before any place-order sync, or
                        // for variants without inventory tracking. Every state the other branches
                        // can set is reset here.
                        viewHolder.availabilityText.setVisibility(View.GONE);
                        viewHolder.quantityText.setPaintFlags(viewHolder.quantityText.getPaintFlags()&(~Paint.STRIKE_THRU_TEXT_FLAG));
                        
                        // Allow user to edit.
                        viewHolder.editIcon.setEnabled(true);
                        viewHolder.editIcon.setClickable(true);
                        viewHolder.editText.setEnabled(true);
                        viewHolder.editText.setClickable(true);
                    }
                    
                    // Bind the selected variant information.
                    if (product.getVariants() == null || product.getVariants().size() <= 0) {
                        // A product without variants has no price, option or shipping data to
                        // bind, so only the shipping row is hidden. The price views keep whatever
                        // the holder last showed.
                        viewHolder.shippingLayout.setVisibility(View.GONE);
                    } else {
                        // discountPercentage starts at 0, so it stays 0 unless an MRP is present.
                        float mrp, discountedPrice, discountPercentage = 0;
                        ProductVariant variant = product.getVariants().get(cartItem.getVariantPosition());
                        
                        // Bind option information if available
                        String optionType1 = "";
                        // Joins the option values with " / ". For example, options Red and Large
                        // give "Red / Large". Values containing the default-title string are
                        // skipped.
                        ArrayList<ProductOption> options = variant.getOptions();
                        for(int count=0; count<options.size(); count++) {
                            
                            String optionValue = options.get(count).getValue();
                            // Skips the placeholder option value so a variant with no real options
                            // shows no option text.
                            if(optionValue.contains(getResources().getString(R.string.default_title))) {
                                continue;
                            }
                            optionType1 = optionType1 + optionValue;
                            if(count < options.size() - 1) {
                                optionType1 = optionType1 + " / ";
                            }
                        }
                        // Bind variant options
                        if(!TextUtils.isEmpty(optionType1)) {
                            viewHolder.variantOne.setVisibility(View.VISIBLE);
                            viewHolder.variantOne.setText(Html.fromHtml(optionType1));
                        } else {
                            viewHolder.variantOne.setVisibility(View.GONE);
                        }
                        
                        // Bind price
                        mrp = variant.getMrp();
                        // The prices are floats; each is turned into a String with String.valueOf
                        // before currency formatting, so 499f reaches the formatter as "499.0".
                        discountedPrice = variant.getPrice();
                        
                        // if MRP is not defined, then hide it.
                        if (mrp > 0) {
                            // The MRP is made visible here but hidden again below when there is no
                            // positive discount. It therefore ends up visible only when the MRP is
                            // positive and the discount is positive.
                            viewHolder.mrpPrice.setVisibility(View.VISIBLE);
                            viewHolder.mrpPrice.setText(currencyFormatter.formatCurrency(String.valueOf(mrp)));
                        } else {
                            viewHolder.mrpPrice.setVisibility(View.GONE);
                        }

                        // The discounted price is shown for every variant, even when it is zero.
                        viewHolder.discountedPrice.setText(currencyFormatter.formatCurrency(String.valueOf(discountedPrice)));
                        
                        // Bind discount percent.
                        if(mrp != 0) {
                            // The variant's own percentage is used only when an MRP exists;
                            // without an MRP no discount badge can appear.
                            discountPercentage = variant.getDiscountPercentage();
                        } else {
                            discountPercentage = 0.0f;
                        }
                        
                        if (discountPercentage > 0.0) {
                            // "#.##" keeps at most two decimals and drops trailing zeros. For
                            // example, 12.5 prints "12.5", 33.333 prints "33.33" and 20.0 prints
                            // "20".
                            final DecimalFormat Currency_format = new DecimalFormat("#.##");
                            String discountPercentStr = Currency_format.format(discountPercentage);
                            viewHolder.discountPercent.setVisibility(View.VISIBLE);
                            viewHolder.discountPercent.setText(String.format(getString(R.string.msg_percentage_off), discountPercentStr));
                        } else {
                            // No positive discount means there is no struck-through original price
                            // to compare against, so both the MRP and the badge are hidden.
                            viewHolder.mrpPrice.setVisibility(View.GONE);
                            viewHolder.discountPercent.setVisibility(View.GONE);
                        }
                        // Strike-through is ORed onto the MRP on every bind. It is harmless when
                        // the MRP view is hidden and keeps recycled rows consistent.
                        viewHolder.mrpPrice.setPaintFlags(viewHolder.mrpPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        
                        // Bind shipping.
                        if(variant.isShippingApplicable()) {
                            // A positive shipping charge shows as an amount; a zero or negative
                            // one shows the generic "shipping applicable" text instead.
                            viewHolder.shippingLayout.setVisibility(View.VISIBLE);
                            if(variant.getShippingCharges() > 0) {
                                viewHolder.shippingValue.setText(currencyFormatter.formatCurrency(String.valueOf(variant.getShippingCharges())));
                            } else {
                                viewHolder.shippingValue.setText(getResources().getString(R.string.shipping_applicable));
                            }
                        } else {
                            viewHolder.shippingLayout.setVisibility(View.GONE);
                        }
                    }
                    
                     // Add onClick functionality to delete item
                    viewHolder.removeIcon.setTag(position);
                    // Each remove and edit control carries the adapter position as its tag. The
                    // shared listeners read that tag to find the cart item, so tags must be
                    // refreshed on every bind once rows shift.
                    viewHolder.removeText.setTag(position);
                    viewHolder.removeIcon.setOnClickListener(removeItemListener);
                    viewHolder.removeText.setOnClickListener(removeItemListener);

                    // Add onClick functionality to edit item
                    viewHolder.editIcon.setTag(position);
                    // The edit tag is set even when the row is out of stock; there the controls
                    // are disabled, so the listener never fires.
                    viewHolder.editText.setTag(position);
                    viewHolder.editIcon.setOnClickListener(editItemListener);
                    viewHolder.editText.setOnClickListener(editItemListener);
                    
                    // Add touch listener for product detail
                    viewHolder.userImageLayout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Opens product details with the whole Product under "TAG" and the
                                // selected variant index under "ID".
                                Intent productDetailsIntent = new Intent(getActivity(), ProductDetailsActivity.class);
                                productDetailsIntent.putExtra("TAG", product);
                                productDetailsIntent.putExtra("ID", cartItem.getVariantPosition());
                                startActivity(productDetailsIntent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });

                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                            getClass().getSimpleName()).execute();
                    }
            break;
            
            case 2:
                    // Binding the footer rebuilds the order summary, applies the coupon switch and
                    // then re-applies the saved coupon state. Any rebind of the footer therefore
                    // redraws the coupon views from savedState.
                    populateOrderDetails();
                    
                    // Update coupon code area
                    setCouponVisible(hasCoupon);

                    // Get the current coupon status, if any and show it
                    restoreSavedState(savedState);
            break;
            
	    }
	 }


/**
* 	     The Below class is use for Footer View
*/
	    @SuppressWarnings("unused")
		public class FooterViewHolder extends RecyclerView.ViewHolder {
		        /**
		         * Looks up the coupon and summary views in the new footer and stores them in the
		         * fragment's fields, replacing the references taken from the footer inflated in
		         * onCreateView. The listeners are the same as those set in onCreateView.
		         */
		        public FooterViewHolder(View itemView) {
		            super(itemView);
		            //favouritte button click event
		            favoriteView = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_faviorite_view);
		            // The favourites entry uses the fragment-level favoriteListener, so its
		            // behaviour matches the onCreateView footer.
		            favoriteView.setOnClickListener(favoriteListener);
		            orderDetailsContainer = (LinearLayout) itemView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
		            
		            //Coupon code click event
		            couponView = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_coupon_view);
		            enterCouponView = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_enter_coupon_view);
		            appliedCouponView = (RelativeLayout) itemView.findViewById(R.id.shopping_cart_applied_coupon_view);
		            appliedCouponCheckbox = (CheckBox) itemView.findViewById(R.id.shopping_cart_applied_coupon_code_chkbox);
		            // Tapping the applied-coupon checkbox switches back to the entry view and
		            // clears any status text, so the user can type a different code.
		            appliedCouponCheckbox.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                    couponStatusText.setText("");
		                    couponStatusText.setVisibility(View.GONE);
		                    enterCouponView.setVisibility(View.VISIBLE);
		                    appliedCouponView.setVisibility(View.GONE);
		                }
		            });
		            couponInput = (EditText) itemView.findViewById(R.id.shopping_apply_coupon_et);
		            couponInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		                @Override
		                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		                    boolean handled = false;
		                    // The IME Done action starts the same flow as the apply button: a
		                    // login check with code 8, whose reply continues in
		                    // onLoginCheckResult.
		                    if (actionId == EditorInfo.IME_ACTION_DONE) {
		                        if (!TextUtils.isEmpty(couponInput.getText().toString().trim())) {
		                            Bundle arguments = new Bundle();
		                            arguments.putString("TAG",getString(R.string.is_user_loged_in));
		                            sendRequest(8,arguments);
		                        }
		                        // Done is reported as handled even when the input is blank, so the
		                        // keyboard action is consumed without sending a request.
		                        handled = true;
		                    }
		                    return handled;
		                }
		            });
		            couponInput.addTextChangedListener(new TextWatcher() {
		                @Override
		                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		                    // count is the number of characters just inserted, so any deletion
		                    // dims the apply button and any insertion highlights it, whatever the
		                    // total length.
		                    if (count == 0) {
		                        applyCouponButton.setBackgroundResource(R.drawable.selected_rectangle_light_border);
		                        applyCouponButton.setTextColor(getResources().getColor(R.color.title_light_background));
		                    } else {
		                        applyCouponButton.setBackgroundResource(R.drawable.selected_rectangle_border);
		                        applyCouponButton.setTextColor(getResources().getColor(R.color.title_background_color));
		                    }
		                }
		                @Override
		                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
		                @Override
		                public void afterTextChanged(Editable editable) {}
		            });
		            // The watcher above reads applyCouponButton only when the text changes later,
		            // so assigning the field after registering the watcher is fine.
		            applyCouponButton = (TextView) itemView.findViewById(R.id.shopping_apply_coupon_tv);
		            applyCouponButton.setOnClickListener(applyCouponListener);
		            couponStatusText = (TextView) itemView.findViewById(R.id.shopping_cart_coupon_code_status_tv);
		            appliedCouponText = (TextView) itemView.findViewById(R.id.shopping_cart_applied_coupon_code_tv);
		            appliedCouponTitleText = (TextView) itemView.findViewById(R.id.shopping_cart_applied_coupon_code_title_tv);
		            couponSuccessText = (TextView) itemView.findViewById(R.id.shopping_cart_applied_coupon_code_success_status_tv);
		            couponFailedText = (TextView) itemView.findViewById(R.id.shopping_cart_applied_coupon_code_failed_status_tv);
		        }
		    }
	
/**
 * ViewHolder for Product Cart Details
 *
 */
	    public class ItemViewHolder extends RecyclerView.ViewHolder {
		        ImageView productImage;
		        TextView productName;
		        TextView quantityText;
		        TextView variantOne;
		        TextView variantTwo;
		        TextView variantThree;
		        TextView discountedPrice;
		        ProgressBar imageProgress;
		        TextView removeText;
		        TextView mrpPrice;
		        TextView discountPercent;
		        TextView editText;
		        TextView shippingValue;
		        TextView availabilityText;
		        RelativeLayout userImageLayout;
		        ImageView removeIcon;
		        ImageView editIcon;
		        RelativeLayout shippingLayout;
		        /**
		         * Finds every row view once per holder. The remove and edit icons are tinted here
		         * rather than on each bind, since the tint never changes.
		         */
		        public ItemViewHolder(View itemView) {
		            super(itemView);
		            userImageLayout = (RelativeLayout) itemView.findViewById(R.id.layout_user_image);
		            shippingLayout = (RelativeLayout) itemView.findViewById(R.id.shipping_charges_shopping_cart_relative_layout);
		            productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
		            productName = (TextView) itemView.findViewById(R.id.txtview_product_name);
		            imageProgress = (ProgressBar) itemView.findViewById(R.id.imgView_product_image_pb);
		            shippingValue = (TextView) itemView.findViewById(R.id.shipping_charges_shopping_cart_value_textview);
		            variantOne = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_1);
		            variantTwo = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_2);
		            variantThree = (TextView) itemView.findViewById(R.id.shopping_cart_item_variant_option_3);
		            quantityText = (TextView) itemView.findViewById(R.id.txt_item_qty_value);
		            discountedPrice = (TextView) itemView.findViewById(R.id.txt_price_discounted);
		            mrpPrice = (TextView) itemView.findViewById(R.id.txt_price_mrp);
		            discountPercent = (TextView) itemView.findViewById(R.id.txt_discount_percent);
		            removeIcon = (ImageView) itemView.findViewById(R.id.img_remove_item);
		            // The colour filter recolours the icon drawable with the remove colour; the
		            // edit icon below reuses the same colour.
		            removeIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
		            removeText = (TextView) itemView.findViewById(R.id.txt_remove_item);
		            editIcon = (ImageView) itemView.findViewById(R.id.img_edit_item);
		            editIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
		            editText = (TextView) itemView.findViewById(R.id.txt_edit_item);
		            availabilityText = (TextView) itemView.findViewById(R.id.item_availability_textview);
		        }
		    }

	}
	
	/**
	 * Listener for the place order button
	 * 
	 */
	    class PlaceOrderClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
		    // cartValidStatus starts as "" and is set to "false" only by a validation or
		    // address-screen reply. So the first tap sends code 16, and after a failed validation
		    // the tap revalidates with requestValidation instead.
		    if (!cartValidStatus.equalsIgnoreCase("false")) {
			Bundle bundle = new Bundle();
			bundle.putString("ID", getString(R.string.get_view_type));
			sendRequest(16, bundle);
		    } else {
			requestValidation();
		    }
		}
	    }
	    
	    /**
	     * Listener for the edit button
	     */
	    class EditItemClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // Get the position to edit, else return
                final Integer positionToDelete = (Integer)v.getTag();
                // A missing or negative tag means the view was never bound to a cart row, so no
                // dialog opens.
                if (positionToDelete == null || positionToDelete < 0) {
                    return;
                }
                
                // Display a dialog to change the quantity of this item
                EditItemDialog dialog = new EditItemDialog(ShoppingCartFragment.this, positionToDelete);
                // The dialog reads the item from cartList by this position when it builds, so the
                // list must still hold the item at that index.
                dialog.show();
            }
        }
	
	/**
	 * Listener for the remove item button
	 * 
	 */
	    class RemoveItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		    // Get the position to delete, else return
		    final Integer positionToDelete = (Integer)v.getTag();
		    // Only a null tag is rejected here. The position is used later in removeItem, where an
		    // out-of-range index is caught and reported.
		    if (positionToDelete == null) { return;}
		    
		    // Ask user for confirmation 
		    confirmRemoveItem(positionToDelete);
		}
	    }
	    
	    /**
	     * Cart Message Handler
	     */
	    @SuppressLint("HandlerLeak")
	    private class CartMessageHandler extends Handler {
		/**
		 * Runs on the thread that created the handler in onCreateView, which is the main thread,
		 * so each result method may touch views directly.
		 */
		public void handleMessage(Message msg) {
		    int requestCode = msg.what;
		    switch (requestCode) {
		    // Response from api call to check if user is logged in 
		    case 8:
			onLoginCheckResult(msg);
			break;
			
		    // Response from api call to updated or delete
		    case 9:
		        // Scroll position is saved before the update, delete or list result is applied,
		        // because those paths may build a new adapter that resets scrolling.
		        saveRecyclerState();
		        onUpdateDeleteResult(msg);
			break;
			
		    // Response from api call response to place order
		    case 16:
			onPlaceOrderResult(msg);
			break;
			
		    // Response from the api call for the order summary
		    case 27:
		      // The order-summary reply ends in refreshCart, which restores the scroll position
		      // saved here.
		      saveRecyclerState();
			onListResult(msg);
			break;
			
		    // Response from api cart for list
		    case 30:
			onOrderResult(msg);
			break;
			
		    // Response from api for validate items
		    case 31:
			onValidateResult(msg);
			break;
			
		    // Response from api for the cart settings
		    case 34:
			onCartResult(msg);
			break;
			
		    // Response from the api call for coupon code
		    case 35:
			onCouponResult(msg);
			// The scroll position saved in applyCoupon is restored after the coupon views change
			// size.
			restoreRecyclerState();
			break;

		    // Any unknown request code is ignored.
		    default:
			break;
		    }
		    
		}
	    }
	    
    // Holds the pagePosition for this fragment
    private int pagePosition = -1;
    
    // List to hold products available in cart
    private ArrayList<CartLineItem> cartList = null;
    
    // OnClick listeners
    private RemoveItemClickListener removeItemListener = null;
    /**
     * The edit, remove and place-order listeners are each created once in onCreateView and shared
     * by every row, so they must get their context from the view tag.
     */
    private EditItemClickListener editItemListener = null;
    private PlaceOrderClickListener placeOrderListener = null;
    
    // Track saved state
    private Bundle savedState;

    // Adapter providing the cart items
    private CartAdapter cartAdapter = null;
    
    // RecyclerView to hold the cart items
    private RecyclerView cartRecycler = null;
    
    // View inflated from the layout of this fragment
    private View rootView = null;
    
    // View inflated from the footer for the cart items
    private View footerView = null;
    
    private final int itemLimit = 10;
    
    private final int spanCount = 2;

    // View inflater
    private LayoutInflater inflater = null;
    
    private RelativeLayout couponView;
	private RelativeLayout enterCouponView;
	private RelativeLayout appliedCouponView;

	// Items returned by the last cart sync
    private ArrayList<CartLineItem> syncItems;

    // Flag to identify if the current order is caught from place order api_request
    private boolean isFromPlaceOrder;

    private CheckBox appliedCouponCheckbox;
    private RelativeLayout favoriteView;
    private EditText couponInput;
    private TextView applyCouponButton;
    private TextView couponStatusText;
    private TextView appliedCouponText;
    private TextView appliedCouponTitleText;
    private TextView couponSuccessText;
    private TextView couponFailedText;
    private RelativeLayout progressOverlay;

    private LinearLayout orderDetailsContainer;
    /**
     * totalAmount is recomputed by populateOrderDetails from the summary lines. The same value
     * feeds the bottom bar, the analytics value and the checkout payment amount.
     */
    float previousAmount = 0.0f;
    float totalAmount = 0.0f;
    float discountAmount = 0.0f;
	
    private ProgressBar loadingBar = null;
    private StatusCallback containerCallback;
    /**
     * "" means no validation answer yet. "true" or "false" come from the validation reply or the
     * address screen and steer both the place-order listener and onPlaceOrderResult.
     */
    private String cartValidStatus = "";
    /**
     * pendingOrder is the delivery address handed to the order confirmation screen. It is filled
     * from the address or confirmation screen results.
     */
    private DeliveryAddress pendingOrder = null;
    /**
     * Passed with every request so replies come back to CartMessageHandler.
     */
    private Messenger handlerMessenger;
    private AppConfigManager currencyFormatter;
    /**
     * Set from the cart settings reply. While false, coupon replies and restored coupon state do
     * not touch the coupon views.
     */
    private boolean hasCoupon;
    /**
     * Prevents duplicate cart list requests. It is set in requestCartItems and cleared when the
     * list reply arrives or when a reply finds the fragment detached.
     */
    private boolean cartRequestInFlight = false;
    
    /**
     * These coupon fields mirror the latest coupon details reply. They are copied into savedState
     * by saveCouponState and read back by restoreSavedState.
     */
    private String couponStatus = "";
    private boolean couponResponseReceived;
    private String couponCode;
    private String successStatus;
    private String failureStatus;
    private String couponMessage;
    /**
     * Static, so its value is shared by every instance of this fragment in the process.
     */
    private static boolean couponErrorVisible = true;
	/**
	 * Items returned by validation, used only to build the update-cart dialog.
	 */
	private ArrayList<CartLineItem> validateItems;
	private final String recyclerStateKey = "recycler_state";
	/**
	 * Static, so the scroll position saved by one instance is the one every later instance
	 * restores.
	 */
	private static Bundle savedRecyclerState;
	/**
	 * cartManager holds the cart items that refreshCart reads and that onOrderResult replaces.
	 */
	private CartManager cartManager = null;
	
	/**
	 * Wires up all views and listeners, then asks for the cart settings (code 34). That reply
	 * starts loading the cart.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the status callback
        containerCallback = (StatusCallback)getActivity();
        
        // Get the position to display the content
        pagePosition = getArguments().getInt("page_position");
        
        // Kept for populateOrderDetails, which inflates one row per summary line.
        this.inflater = inflater;
        
        // Inflate the layout of this fragment
        rootView = this.inflater.inflate(R.layout.shopping_cart_page, null);
        
        cartRecycler = (RecyclerView)rootView.findViewById(R.id.layout_shopping_cart_items);
        // A GridLayoutManager with a span count of 1 lays the cart out as a single column.
        cartRecycler.setLayoutManager(new GridLayoutManager(activity, 1));
        // The footer is inflated here so its coupon and summary fields exist before any adapter
        // runs. onCreateViewHolder later swaps in a second footer.
        footerView = this.inflater.inflate(R.layout.shopping_cart_footer, cartRecycler, false);

        favoriteView = (RelativeLayout) footerView.findViewById(R.id.shopping_cart_faviorite_view);
        orderDetailsContainer = (LinearLayout) footerView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        favoriteView.setOnClickListener(favoriteListener);

        // syncItems starts empty, so the row lookup never meets a null list before the first sync.
        syncItems = new ArrayList<CartLineItem>();

        
        loadingBar = (ProgressBar) rootView.findViewById(R.id.cart_progressBar);
        // bringToFront keeps the loading spinner drawn above the overlay and the list.
        loadingBar.bringToFront();

        progressOverlay = (RelativeLayout) rootView.findViewById(R.id.product_details_transparent_view);
        // The empty click listener makes the overlay consume taps, blocking the controls beneath
        // it while a request is running.
        progressOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
        
        // Get reference to currency formatter and cart manager
        currencyFormatter = AppConfigManager.getInstance(activity);
        // Both singletons come from the host activity context: currencyFormatter formats every
        // amount on screen, and cartManager holds the local cart list.
        cartManager = CartManager.getInstance(activity);
        
        // Set the message handler 
        handlerMessenger = new Messenger(new CartMessageHandler());

        // Starting with an empty, non-null summary means an early footer bind shows the empty-cart
        // state instead of skipping the summary.
        cartSummaryItems = new ArrayList<CartItem>();

        // These coupon lookups and listeners duplicate those in FooterViewHolder; the fields point
        // here until the adapter's own footer holder replaces them.
        couponView = (RelativeLayout) footerView.findViewById(R.id.shopping_cart_coupon_view);
		enterCouponView = (RelativeLayout) footerView.findViewById(R.id.shopping_cart_enter_coupon_view);
		appliedCouponView = (RelativeLayout) footerView.findViewById(R.id.shopping_cart_applied_coupon_view);
		appliedCouponCheckbox = (CheckBox) footerView.findViewById(R.id.shopping_cart_applied_coupon_code_chkbox);

        appliedCouponCheckbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                couponStatusText.setText("");
                couponStatusText.setVisibility(View.GONE);
                enterCouponView.setVisibility(View.VISIBLE);
                appliedCouponView.setVisibility(View.GONE);

            }
        });

        couponInput = (EditText) footerView.findViewById(R.id.shopping_apply_coupon_et);

        couponInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!TextUtils.isEmpty(couponInput.getText().toString().trim())) {
                        Bundle arguments = new Bundle();
                        arguments.putString("TAG", getString(R.string.is_user_loged_in));
                        sendRequest(8, arguments);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        couponInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                if (count == 0) {
                    applyCouponButton.setBackgroundResource(R.drawable.selected_rectangle_light_border);
                    applyCouponButton.setTextColor(getResources().getColor(R.color.title_light_background));
                } else {
                    applyCouponButton.setBackgroundResource(R.drawable.selected_rectangle_border);
                    applyCouponButton.setTextColor(getResources().getColor(R.color.title_background_color));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

        });

        applyCouponButton = (TextView) footerView.findViewById(R.id.shopping_apply_coupon_tv);
        applyCouponButton.setOnClickListener(applyCouponListener);

        couponStatusText = (TextView) footerView.findViewById(R.id.shopping_cart_coupon_code_status_tv);
        appliedCouponText = (TextView) footerView.findViewById(R.id.shopping_cart_applied_coupon_code_tv);

        appliedCouponTitleText = (TextView) footerView.findViewById(R.id.shopping_cart_applied_coupon_code_title_tv);
        couponSuccessText = (TextView) footerView.findViewById(R.id.shopping_cart_applied_coupon_code_success_status_tv);
        couponFailedText = (TextView) footerView.findViewById(R.id.shopping_cart_applied_coupon_code_failed_status_tv);
        
        // Create the listeners
        removeItemListener = new RemoveItemClickListener();
        // All three listeners must exist before any row or footer binds, since binding only
        // attaches them.
        editItemListener = new EditItemClickListener();
        placeOrderListener = new PlaceOrderClickListener();

        try {
        	// The host type is compared by simple class name before the cast, so only a
        	// MainActivityContainer host is asked to refresh this fragment.
        	if(getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")){
        		((MainActivityContainer)getActivity()).refreshFragment(this);
        	}
        } catch(Exception e) {
            new ErrorReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                                getClass().getSimpleName()).execute();
        }
        // Request the cart settings
        Bundle arguments = new Bundle();
        arguments.putString("TAG", getResources().getString(R.string.cart));
        // Requests the cart settings with the "cart" tag. onCartResult reads the coupon switch
        // from the reply and, if present, the order-details key.
        sendRequest(34, arguments);
        return rootView;
    }
	
	/*
	 * refresh the cart list
	 */
	
	public void refreshCart(){
		// Rebuilds the list from the cart manager's copy of the cart. A new adapter is made on
		// each call, and with it the saved state is re-applied.
		cartList = cartManager.getCartItems();
		if(cartList != null && cartList.size() > 0){
			cartAdapter = new CartAdapter(footerView);
			cartRecycler.setAdapter(cartAdapter);
			cartRecycler.setVisibility(View.VISIBLE);
			populateOrderDetails();
			// Scroll restoration must follow setAdapter, because setting an adapter resets the
			// layout manager's position.
			restoreRecyclerState();
		}else{
			showEmptyCart();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saving on pause lets a later instance or a later rebuild return to the same scroll
		// position.
		saveRecyclerState();
	}

    @Override
    public void onResume() {
        super.onResume();
        // When the main menu has a selected position and it is the cart feature, the selection is
        // cleared so the cart is not reopened from that menu state.
        if (MainMenuTypeThree.hasMenuPosition) {
            // Clear the selected feature if it is the cart
            if (MainMenuTypeThree.selectedFeatureId.equalsIgnoreCase(getActivity().getResources()
                    .getString(R.string.config_shop_cart))) {
                MainMenuTypeThree.selectedFeatureId = "";
            }
        } 
        // Every resume reloads the cart list (code 9, "list" tag), subject to the in-flight guard
        // in requestCartItems.
        requestCartItems();
        
        Bundle arguments = new Bundle();
        // A second settings request carries the order-details tag, so its reply refreshes the cart
        // and asks for the summary (code 27).
        arguments.putString("TAG", getResources().getString(R.string.cart_order_details));
        sendRequest(34, arguments);
    }

    /**
     * Summary lines (description, value and whether each adds or subtracts) from the order summary
     * reply.
     */
    private ArrayList<CartItem> cartSummaryItems;



    /**
     * A null summary leaves the footer untouched, while an empty summary switches the whole screen
     * to the empty-cart layout.
     */
    private void populateOrderDetails() {
        if (cartSummaryItems == null) {
            return;
        }

        if (cartSummaryItems.size() == 0) { 
            showEmptyCart(); return;
        } 

        // The container is looked up again because footerView may have been replaced by the
        // adapter's footer since the field was last set.
        orderDetailsContainer = (LinearLayout) footerView.findViewById(R.id.shopping_cat_order_details_items_LinearLayout);
        orderDetailsContainer.removeAllViews();
        totalAmount = 0.0f;
        for (int count = 0; count < cartSummaryItems.size(); count++) {
            CartItem item = cartSummaryItems.get(count);
            // Each summary line gets a freshly inflated row; removeAllViews above stops lines from
            // piling up across refreshes.
            View itemRow = inflater.inflate(R.layout.order_details_item, null);
            TextView description_txt = (TextView) itemRow.findViewById(R.id.order_details_item_name_textview);
            TextView value_txt = (TextView) itemRow.findViewById(R.id.order_details_item_value_textview);

            String description = item.getDescription();
            float value = item.getValue();

			description_txt.setText(description);
			// A shipping line whose value is exactly 0 shows the "free" label in green instead of
			// a zero amount. The description is matched to the shipping string ignoring case.
			if (description.equalsIgnoreCase(getString(R.string.shipping_charges))
					&& value == 0.0f) {
				value_txt.setText(getString(R.string.label_free));
				value_txt.setTextColor(getResources().getColor(R.color.green));
			} else {

			// Values are formatted to two decimals before currency formatting. For example, 12.5f
			// becomes "12.50".
			value_txt.setText(currencyFormatter
					.formatCurrency(String.format("%.02f", item.getValue())));
			}
			// Additions raise the total and every other line lowers it. For example, subtotal 100
			// added, discount 10 not added and shipping 0 added give 100 - 10 + 0 = 90, shown as
			// "90.00".
			if(item.isAddition()){
				totalAmount = totalAmount + item.getValue();
			}
			else{
				totalAmount = totalAmount - item.getValue();
			}
            orderDetailsContainer.addView(itemRow);
        }

        TextView valueTxt = (TextView) footerView.findViewById(R.id.txt_edit_total_value);
        // The footer total and the bottom bar both show totalAmount as set above.
        valueTxt.setText(currencyFormatter.formatCurrency(String.format("%.02f", totalAmount)));
        // updateTotals also reveals the price and place-order areas, so the screen switches out of
        // the empty state only after a non-empty summary.
        updateTotals();
        
    }

    /**
     *  Update the total amount and item count
     */
    private void updateTotals() {
        
        // Sums the quantities of cartList, not the number of lines. A cart with quantities 2 and 3
        // shows 5 items. cartList must be non-null here.
        TextView itemCountView = (TextView) rootView.findViewById(R.id.txtview_item_count);
        TextView totalAmountView = (TextView) rootView.findViewById(R.id.txtview_total);
        
        int itemCount = 0;
        for (int count = 0; count < cartList.size(); count++) {
            CartLineItem cartItem = cartList.get(count);
            itemCount = itemCount + cartItem.getQuantity();
        }

        itemCountView.setText(String.format(activity.getString(R.string.msg_items_count), String.valueOf(itemCount)));
        totalAmountView.setText(String.format(activity.getString(R.string.msg_total_tems_count),
                currencyFormatter.formatCurrency(String.format("%.02f", totalAmount))));
        Button placeOrderButton = (Button) rootView.findViewById(R.id.btn_place_order);
        // The place-order listener is attached whenever totals are drawn, since the button is part
        // of the root layout, not the adapter.
        placeOrderButton.setOnClickListener(placeOrderListener);

        // These five visibility changes undo exactly what showEmptyCart hides and shows.
        rootView.findViewById(R.id.layout_item_rupees).setVisibility(View.VISIBLE);
        cartRecycler.setVisibility(View.VISIBLE);
        footerView.findViewById(R.id.layout_price_details).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.layout_place_order).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout).setVisibility(View.GONE);
    }

    /**
     * Sends an API request through the Message handler obtained from the
     * container activity
     * @param requestCode
     *            Request code specifying the type of request
     * 
     * @param arguments
     *            data to be passed along with the request
     */
    public void sendRequest(int requestCode, Bundle arguments) {
        // Does nothing once the fragment is detached, so requests from late callbacks are dropped.
        // The host must be a ServiceToolbarActivity, and the reply arrives through
        // handlerMessenger.
        if (getActivity() != null) {
            // Send a message to the container activity telling that we need to load the page for
            // specified sub feature.
            ((ServiceToolbarActivity) getActivity()).sendMessage(requestCode, arguments, handlerMessenger);
        }

    }
    /**
     * Without a saved state the list keeps its current position.
     */
    private void restoreRecyclerState(){
    	if(savedRecyclerState != null){
    		Parcelable recyclerState = savedRecyclerState.getParcelable(this.recyclerStateKey);
    		cartRecycler.getLayoutManager().onRestoreInstanceState(recyclerState);
    	}
    }
	/**
	 * A new Bundle is built on each save, so only the latest position is kept.
	 */
	private void saveRecyclerState(){
		savedRecyclerState = new Bundle();
		Parcelable recyclerState = cartRecycler.getLayoutManager().onSaveInstanceState();
		savedRecyclerState.putParcelable(recyclerStateKey, recyclerState);
	}
    /**
     * Handles the login check that precedes applying a coupon. Failures of any step are reported
     * and leave the coupon views unchanged.
     */
    private void onLoginCheckResult(Message msg) {
        try{
        Bundle bundle = msg.getData();
        boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
        if (bundle.containsKey("TAG")) {
            String message_requestCode = bundle.getString("TAG");
            if (message_requestCode.equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                boolean loggedIn = bundle.getBoolean(getString(R.string.is_user_loged_in));
                if (loggedIn) {
                    // A logged-in user with a connection gets the coupon applied at once; without
                    // a connection only the internet message appears.
                    if (networkHelper.isNetworkAvailable()) {
                        // The keyboard is hidden first so the transparent overlay and spinner are
                        // visible while the coupon request runs.
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(couponInput.getWindowToken(), 0);
                        loadingBar.setVisibility(View.VISIBLE);
                        progressOverlay.setVisibility(View.VISIBLE);
                        progressOverlay.setBackgroundColor(Color.TRANSPARENT);
                        // The trimmed input is sent. The entry views check for non-blank text
                        // before the login check, so this is not empty here.
                        applyCoupon(couponInput.getText().toString().trim());
                    } else {
                        showMessage(getString(R.string.check_internet));
                    }
                } else {
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    // The login screen reports its "login" result only to a caller that sets this.
                    loginIntent.putExtra("isFromPlaceOrder", true);
                    // Result code 303 is handled in onActivityResult, which re-applies the typed
                    // coupon when the login result equals 10.
                    startActivityForResult(loginIntent, 303);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            }
        }
        }catch(Exception e){
	              // An exception anywhere in this reply handler is reported through
	              // ErrorReportTask, and no coupon request is sent.
	              new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
		                          getClass().getSimpleName()).execute();
	          }
    }

    /**
     * The code is stored before the request so the details reply can still show it if the server
     * omits one. Scroll is saved because the coupon reply restores it.
     */
    private void applyCoupon(String couponCode) {
        this.couponCode = couponCode;
        saveRecyclerState();
        Bundle data = new Bundle();
        data.putString("TAG", getString(R.string.tag_apply));
        data.putString(getString(R.string.coupon), couponCode);
        sendRequest(35, data);
    }

    /**
     * Two reply tags reach this method. The "coupon" tag ends the apply request and shows any
     * error message. The details tag carries the coupon state to display. The state is saved at
     * the end even when the fragment is detached.
     */
    private void onCouponResult(Message msg) {
        try{
        if(isAdded()){
        Bundle data = msg.getData();
        boolean requestStatus = data.getBoolean("REQUEST_STATUS");
        boolean remove_coupon = data.getBoolean("remove_coupon_code");
        if (data.containsKey("TAG")) {
            String requestedType = data.getString("TAG");
            // The apply reply only hides the overlay; the coupon views change when the details
            // reply arrives.
            if (requestedType.equalsIgnoreCase(getString(R.string.coupon))) {
                loadingBar.setVisibility(View.GONE);
                progressOverlay.setVisibility(View.GONE);
                if (!requestStatus) {
                    String message = data.getString(getString(R.string.message));
                    showMessage(message);
                }
            } else if (requestedType.equalsIgnoreCase(getString(R.string.tag_details))) {
                // A details reply with a non-empty couponCode replaces the stored code; an empty
                // one keeps the code the user applied.
                couponResponseReceived = requestStatus;
                couponStatus = data.getString(getString(R.string.status));
                String couponCode_temp = data.getString("couponCode");
                if (!TextUtils.isEmpty(couponCode_temp)) {
					couponCode = couponCode_temp;
				}
                successStatus = data.getString("success_status");
                failureStatus = data.getString("failure_status");
                couponMessage = data.getString(getString(R.string.message));
                
                // Update coupon view only if coupons are enabled for the cart
                if (hasCoupon) {
                    // remove_coupon_code defaults to false when the reply lacks it, so the input
                    // keeps its text unless the server asks to remove the coupon.
                    updateCouponViews(couponStatus, couponResponseReceived, couponCode, successStatus,
                            failureStatus, couponMessage, remove_coupon);
                }
            }
        }
        }else{
	    	// When the fragment is detached, only the progress views are hidden, so a later attach
	    	// does not show a stuck spinner.
	    	loadingBar.setVisibility(View.GONE);
	        progressOverlay.setVisibility(View.GONE); 
	        }
        // Saving here lets footer rebinds, which call restoreSavedState, show the latest coupon
        // result.
        saveCouponState();
        }catch(Exception e){
	              new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
		                          getClass().getSimpleName()).execute();
	          }
    }

    /**
     * A received response shows the applied-coupon view; otherwise the entry view is shown. The
     * status strings are compared exactly and by case, so a null couponStatus throws and is
     * reported through ErrorReportTask with the views partly updated.
     */
    private void updateCouponViews(String couponStatus, boolean responseReceived, String couponCode, String successStatus,
            String failureStatus, String message, boolean isRemoveCoupon) {
        
        try{
        if (responseReceived) {
            enterCouponView.setVisibility(View.GONE);
            appliedCouponView.setVisibility(View.VISIBLE);
            // The checkbox is checked whenever a coupon is shown as applied; its click listener
            // unchecks it by switching back to the entry view.
            appliedCouponCheckbox.setChecked(true);

            if (!TextUtils.isEmpty(couponCode)) {
				appliedCouponText.setText(couponCode);
				couponInput.setText(couponCode);
			}

            // "success" shows only the success line; "partial_success" shows both lines, the
            // failure one in orange; any other status hides both.
            if (couponStatus.equals("success")) {
				couponSuccessText.setVisibility(View.VISIBLE);
				couponFailedText.setVisibility(View.GONE);
				couponSuccessText.setTextColor(getResources().getColor(R.color.green));
				couponSuccessText.setText(successStatus);
			} else if (couponStatus.equals("partial_success")) {
				couponSuccessText.setVisibility(View.VISIBLE);
				couponFailedText.setVisibility(View.VISIBLE);
				couponSuccessText.setTextColor(getResources().getColor(R.color.green));
				couponSuccessText.setText(successStatus);
				couponFailedText.setTextColor(getResources().getColor(R.color.orange_color));
				couponFailedText.setText(failureStatus);
			} else {
				couponSuccessText.setVisibility(View.GONE);
				couponFailedText.setVisibility(View.GONE);
			}
            
        } else {
            // Even a failed coupon stays in the input so the user can correct it.
            if (!TextUtils.isEmpty(couponCode)) {
				appliedCouponText.setText(couponCode);
				couponInput.setText(couponCode);
			}
            appliedCouponView.setVisibility(View.GONE);
            enterCouponView.setVisibility(View.VISIBLE);

            // Only the fail status shows the status text. Any other status leaves the status text
            // as it was.
            if (couponStatus.equals("status_coupon_fail")) {
				couponStatusText.setVisibility(View.VISIBLE);
				couponErrorVisible = false;
				if (!TextUtils.isEmpty(message)) {
					couponStatusText.setText(message);
				} else {
					if (!couponErrorVisible) {
						couponStatusText.setVisibility(View.VISIBLE);
					}
				}
				// With remove requested, the input and the applied label are cleared so the
				// rejected code is not offered again.
				if (isRemoveCoupon) {
					couponInput.setText("");
					appliedCouponText.setText("");
				}
			}
        }
        }catch(Exception e){
	              new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
		                          getClass().getSimpleName()).execute();
	          }
    }

    /**
     * Handles the response to the cart settings request
     * 
     * @param msg
     *            The msg object returned from callback
     */
    private void onCartResult(Message msg) {
        // Ignored once the fragment is detached. The recycler is made visible even if the request
        // failed.
        if(isAdded()){
            try{
        Bundle bundle = msg.getData();
        boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
        cartRecycler.setVisibility(View.VISIBLE);
        if (requestStatus) {
            if (bundle.containsKey(getString(R.string.coupon))) {
				// The coupon switch is applied only when the reply contains the key; otherwise
				// hasCoupon keeps its earlier value.
				hasCoupon = bundle.getBoolean(getString(R.string.coupon));
				setCouponVisible(hasCoupon);
			}
            
            if (bundle.containsKey(getString(R.string.cart_order_details))) {
                boolean isOrderSummary = bundle.getBoolean(getString(R.string.cart_order_details));
                // Only the presence of the order-details key matters; its boolean value is read
                // but not used to choose a path. The refresh is followed by a summary request
                // (code 27).
                refreshCart();
                Bundle arguments = new Bundle();
                arguments.putString("TAG", getResources().getString(R.string.list));
                sendRequest(27, arguments);
            }
        }
        }catch(Exception e){
	              new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
		                          getClass().getSimpleName()).execute();
	          }
        }
    }

    /**
     * This method used to change coupon codes visibility
     * 
     * @param hasCoupon
     *            true or false
     */
    private void setCouponVisible(boolean hasCoupon) {
        try{
        if (hasCoupon) {
            // Hides or shows the whole coupon block; the entry and applied views inside it are
            // managed by updateCouponViews.
            couponView.setVisibility(View.VISIBLE);
        } else {
        	couponView.setVisibility(View.GONE);
        }
        }catch(Exception e){
	              new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
		                          getClass().getSimpleName()).execute();
	          }
    }
    	
    /**
     * Accepts only a successful reply tagged "list". A null list leaves the current adapter and
     * flags as they are.
     */
    private void loadCartFromBundle(Bundle bundle){
    	try{
    		boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
		if (requestStatus && bundle.containsKey("TAG") && bundle.getString("TAG").equalsIgnoreCase(getString(R.string.list))) {
			// Replaces syncItems with the server's list, which the rows then use as the stock
			// reference.
			syncItems = (ArrayList<CartLineItem>) bundle.getSerializable(getResources().getString(R.string.list));
			if (syncItems != null) {
			    // Turning on isFromPlaceOrder enables the availability check in every row. The
			    // flag and list are saved so rebuilt adapters keep them.
			    isFromPlaceOrder = true;
			    saveOrderState();
			    cartAdapter = new CartAdapter(footerView, syncItems, true);
			    cartRecycler.setAdapter(cartAdapter);
			}
		}
    	}catch(Exception e){
	              new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
		                          getClass().getSimpleName()).execute();
	          }
    }
    
    /**
     * This method used to check cartValid or not
     * 
     * @param msg
     *            The msg object returned from callback
     */
    private void onValidateResult(Message msg) {

	// Hides the spinner first so a failed or unexpected reply does not leave the screen blocked. A
	// missing "TAG" makes equalsIgnoreCase throw, and the exception is reported.
	try {
	    loadingBar.setVisibility(View.GONE);
	    progressOverlay.setVisibility(View.GONE);
	    Bundle bundle = msg.getData();
	    boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
	    String requestedType = bundle.getString("TAG");

	    // Only a successful "validate" reply is handled. The cartValid string it carries decides
	    // between confirming the order and reloading the cart.
	    if (requestedType.equalsIgnoreCase(getString(R.string.validate)) && requestStatus) {
	    	cartValidStatus = bundle.getString(getString(R.string.cartValid));
	    	if (cartValidStatus.equalsIgnoreCase("true")) {
			// A valid cart goes to order confirmation with the pending address. Result 302 is
			// handled in onActivityResult.
			Intent pay = new Intent(getActivity().getApplicationContext(), OrderConfirmationActivity.class);
			pay.putExtra(getString(R.string.add), pendingOrder);
			startActivityForResult(pay, 302);
			getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
		    } else {
		    	// An invalid cart keeps the validated items for the dialog, reloads the cart with
		    	// code 30 so quantities reflect the server, and shows products with validation
		    	// messages.
		    	validateItems = (ArrayList<CartLineItem>) bundle.getSerializable(getString(R.string.list));
				Bundle data = new Bundle();
				data.putString("TAG", getString(R.string.list));
				data.putBoolean("send_order_details", true);
				sendRequest(30, data);
				showUpdateCartDialogIfNeeded();
		    }
	    }
	} catch (Exception e) {
	    new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
		                getClass().getSimpleName()).execute();
	}
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	     // The order and coupon state are written into savedState first, so putAll never receives
	     // a null Bundle.
	     super.onSaveInstanceState(outState);
	    try {
		    saveOrderState();
		    saveCouponState();
		    // All entries are copied into the system state, letting onActivityCreated hand them
		    // back after recreation.
		    outState.putAll(savedState);
	    } catch (Exception e) {
	          new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
	                              getClass().getSimpleName()).execute();
	      }
	
	}
	
	 /**
	  * Creates savedState when it is still null, because onActivityCreated sets it to null on a
	  * first launch.
	  */
	 private void saveOrderState() {
		    if (savedState == null) {
			savedState = new Bundle();
		    }
		    savedState.putBoolean("isFromPlaceOrder", isFromPlaceOrder);
		    savedState.putSerializable("Synclist", syncItems);
	}
	 
	 /**
	  * Stores the six coupon fields under fixed keys that restoreSavedState reads back with the
	  * same names.
	  */
	 private void saveCouponState() {
		try {
		    if (savedState == null) {
				savedState = new Bundle();
			}
		    savedState.putString("coupon_status", couponStatus);
		    savedState.putBoolean("coupon_didReceiveResponse", couponResponseReceived);
		    savedState.putString("coupon_couponCode", couponCode);
		    savedState.putString("coupon_success_status", successStatus);
		    savedState.putString("coupon_failure_status", failureStatus);
		    savedState.putString("coupon_message", couponMessage);
		} catch (Exception e) {
		    new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
		                        getClass().getSimpleName()).execute();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The system bundle replaces any savedState built earlier; on a first launch it is null
		// and nothing is restored.
		this.savedState = savedInstanceState;
		restoreSavedState(savedState);
	}

    
    /**
     * Restores any saved state
     * 
     * @param savedStateBundle
     */
    private void restoreSavedState(Bundle savedStateBundle) {
	// Restore any state info if needed
	if (savedStateBundle != null) {
	    // A null bundle restores nothing. Coupon keys missing from the bundle read back as null
	    // strings and false.
	    try {
		if (savedStateBundle.containsKey("isFromPlaceOrder")) {
		    isFromPlaceOrder = savedStateBundle.getBoolean("isFromPlaceOrder");
		}

		if (savedStateBundle.containsKey("Synclist")) {
		    syncItems = (ArrayList<CartLineItem>) savedStateBundle.getSerializable("Synclist");
		}
		// syncItems falls back to an empty list, so row binding can iterate it without a null
		// check.
		if (syncItems == null) {
		    syncItems = new ArrayList<CartLineItem>();
		}
		couponStatus = savedStateBundle.getString("coupon_status");
		couponResponseReceived = savedStateBundle.getBoolean("coupon_didReceiveResponse");
		couponCode = savedStateBundle.getString("coupon_couponCode");
		successStatus = savedStateBundle.getString("coupon_success_status");
		failureStatus = savedStateBundle.getString("coupon_failure_status");
		couponMessage = savedStateBundle.getString("coupon_message");
		

					// Keeping the coupon state in synchronisation with the cart items.
		if (hasCoupon) {
		    // The coupon views are redrawn only when coupons are enabled, and isRemoveCoupon is
		    // false so the restored code stays in the input.
		    updateCouponViews(couponStatus, couponResponseReceived, couponCode, successStatus, failureStatus,
			    couponMessage, false);
		}
	    } catch (Exception e) {
		new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
			            getClass().getSimpleName()).execute();
	    }

		}
	}
	/**
     * Handles the response to the cart list request
     * 
     * @param msg
     *            The msg object returned from callback
     */
    private void onOrderResult(Message msg) {
        // Handles the cart list reload sent with code 30 after validation or checkout results. On
        // failure the user gets a retry dialog that repeats the same request.
        try {
            Bundle bundle = msg.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                if (bundle.containsKey("TAG")) {
                    String requestedType = bundle.getString("TAG");
                    if (requestedType.equalsIgnoreCase(getString(R.string.list))) {
                        syncItems = (ArrayList<CartLineItem>) bundle.getSerializable(getResources().getString(R.string.list));
                        // cartList and syncItems point to the same list here, so every row finds
                        // itself in the sync and shows normally.
                        cartList = syncItems;

                        // Update the cart virtual list and save it

                        cartManager.setCartItems(cartList);
                        // A null list throws at size() and is reported. An empty list switches to
                        // the empty-cart layout.
                        if (syncItems.size() > 0) {
                            // Clearing isFromPlaceOrder turns off the availability check for every
                            // row after this reload.
                            isFromPlaceOrder = false;
                            saveOrderState();
                            // Update the view with the new syncList
                            if (cartAdapter != null) {
                                // An existing adapter is notified in place; a missing one is
                                // created and set. Only the notify path redraws the totals here.
                                cartAdapter.updateItems(syncItems, isFromPlaceOrder);
                                updateTotals();
                            } else {
                                cartAdapter = new CartAdapter(footerView, syncItems, isFromPlaceOrder);
                                cartRecycler.setAdapter(cartAdapter);
                            }
                        } else {
                            showEmptyCart();
                        }
                    }
                }
            } else {
                // The retry button re-sends code 30 with the list tag; Close just dismisses the
                // dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Your order could not be processed. Please try again.").setPositiveButton("Try Again",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Retry the cart list request
                            Bundle data = new Bundle();
                            data.putString("TAG", getString(R.string.list));
                            data.putBoolean("send_order_details", true);
                            sendRequest(30, data);
                    	}
                    }).setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                    });
                builder.create().show();
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                                getClass().getSimpleName());
        }
    }

    /**
     * Handles the response to the update, delete and list requests
     * 
     * @param msg
     *            The msg object returned from callback
     */
    private void onUpdateDeleteResult(Message msg) {
        // Receives replies to update, delete and list requests (code 9), each told apart by "TAG".
        // A detached fragment only clears the in-flight flag and the spinner.
        try {
	        if(isAdded()){
	            Bundle bundle = msg.getData();
	            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
	            if (bundle.containsKey("TAG")) {
	                String requestedType = bundle.getString("TAG");
	                // On success the view reloads from the cart manager, or shows the empty state
	                // when cartList is empty. The optional message under the update key is shown
	                // on failure.
	                if (requestedType.equalsIgnoreCase(getString(R.string.update))) {
				loadingBar.setVisibility(View.GONE);
				progressOverlay.setVisibility(View.GONE);
				if (requestStatus) {
					// cartList must be non-null here; an empty list switches to the empty-cart
					// layout instead of rebuilding the adapter.
					if (cartList.size() == 0) {
						showEmptyCart();
					} else {
						refreshCart();
					}
					if (bundle.containsKey(getString(R.string.update))) {
						showMessage(getResources().getString(R.string.product_update_to_cart));
					}
				} else {
					if (bundle.containsKey(getString(R.string.update))) {
						showMessage(bundle.getString(getString(R.string.update)));
					}
				}
	                } else if (requestedType.equalsIgnoreCase(getString(R.string.delete))) {
				// A delete follows the same path as an update, but the spinner is hidden after the
				// view refresh rather than before.
				if (requestStatus) {
					if (cartList.size() == 0) {
						showEmptyCart();
					} else {
						refreshCart();
					}
				} else {
					if (bundle.containsKey(getString(R.string.delete))) {
						showMessage(bundle.getString(getString(R.string.delete)));
					}
				}
				loadingBar.setVisibility(View.GONE);
				progressOverlay.setVisibility(View.GONE);
	                } else if (requestedType.equalsIgnoreCase(getString(R.string.list))) {
				// The flag is cleared first so the next requestCartItems is sent even if the steps
				// below throw.
				cartRequestInFlight = false;
	                	// For one specific platform value the sync list is not loaded, so rows
	                	// there skip availability checks. The summary request below is sent on
	                	// every platform.
	                	if(!AppInfo.instance.getPlatform().equalsIgnoreCase("zepo"))
	                	loadCartFromBundle(bundle);
				Bundle data = new Bundle();
				data.putString("TAG", getResources().getString(R.string.list));
				// The summary request (code 27) completes the load; its reply calls
				// populateOrderDetails and refreshCart.
				sendRequest(27, data);
				loadingBar.setVisibility(View.GONE);
				progressOverlay.setVisibility(View.GONE);
	                }
	            }else{
	            	 loadingBar.setVisibility(View.GONE);
	                 progressOverlay.setVisibility(View.GONE); 
	            }
        }else{
        	// A detached fragment still clears the flag so requests after re-attachment are not
        	// ignored.
        	cartRequestInFlight = false;
            loadingBar.setVisibility(View.GONE);
            progressOverlay.setVisibility(View.GONE);
        }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                                getClass().getSimpleName());
        }
    }

    /**
     * Handles the response to the order summary request
     * 
     * @param msg
     *            The msg object returned from callback
     */
    private void onListResult(Message msg) {

        // Ignored when detached or when the request failed. A successful list reply replaces the
        // summary and rebuilds the screen.
        try {
	        if(isAdded()){
	            Bundle bundle = msg.getData();
	            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
	            String requestedType = bundle.getString("TAG");
	
	            if (requestStatus) {
	                if (requestedType.equalsIgnoreCase(getString(R.string.list))) {
	                    // The summary list replaces the previous one even when it is null.
	                    cartSummaryItems = (ArrayList<CartItem>) bundle.getSerializable(getResources().getString(R.string.list));
	                    try {
	                            if (cartSummaryItems != null && cartSummaryItems.size() > 0) {
	                                populateOrderDetails();
	                            } else {
	                                showEmptyCart();
	                            }
	                        // refreshCart runs after the summary is handled, so its own
	                        // populateOrderDetails call uses the new summary.
	                        refreshCart();
	                    } catch (Exception e) {
	                        new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
	                                            getClass().getSimpleName());
	                    }
                	}
	            }
        	}
        } catch (Exception e) {
        new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                                getClass().getSimpleName());
        }

    }

    /**
     * This method sends an api request to the get the items in cart
     */
    public void requestCartItems() {
        // Clears the menu's pending position so the menu does not act on it again.
        if (MainMenuTypeThree.hasMenuPosition) {
            MainMenuTypeThree.hasMenuPosition = false;
        }
        // While a list request is outstanding, further calls are logged and dropped.
        if(!cartRequestInFlight){
            Logger.log("cartfrgamentdebug", "Cart Request Sent");
            cartRequestInFlight = true;
            cartRecycler.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            progressOverlay.setVisibility(View.VISIBLE);
            // A white overlay hides the old content during a full reload, unlike the transparent
            // overlay used for updates and coupons.
            progressOverlay.setBackgroundColor(Color.WHITE);
            Bundle arguments = new Bundle();
            arguments.putBoolean("send_order_details", true);
            arguments.putString("TAG", getString(R.string.list));
            sendRequest(9, arguments);
        } else{
            Logger.log("cartfrgamentdebug", "Cart Request Ignored");
        }
    }

    /**
     * This method contains logic when the place order api call returns
     * 
     * @param msg
     *            The msg object containing the results from the api call
     */
    private void onPlaceOrderResult(Message msg) {

	// Handles the place-order reply (code 16), identified by "ID". A true "TAG" flag goes straight
	// to checkout. Otherwise the reply's login flag chooses between validation, the address screen
	// and guest login.
	try {
	    Bundle bundle = msg.getData();
	    boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
	    String requestedType = bundle.getString("ID");

	    // A failed reply or a different "ID" is ignored.
	    if (requestStatus && requestedType.equalsIgnoreCase(getString(R.string.get_view_type))) {
		if (bundle.getBoolean("TAG")) {

		    try {
			String cartId = "";
			// Builds a cart description of the form "pId_<id>_p_<price>_q_<qty>" for each line,
			// joined with "_". Each price falls back to the MRP when the selling price is not
			// positive.
			for (int i = 0; i < cartList.size(); i++) {
			    CartLineItem item = cartList.get(i);
			    String productId = item.getProduct().getId();
			    float price = item.getProduct().getVariants().get(item.getVariantPosition()).getPrice();
			    // A zero or negative price is replaced by the MRP.
			    if (price <= 0.0) {
				price = item.getProduct().getVariants().get(item.getVariantPosition()).getMrp();
			    }
			    String fprice = appUtils.formatPrice("" + price);
			    int quantity = item.getQuantity();
			    if (i == 0) {
				cartId = "pId_" + productId + "_p_" + fprice + "_q_" + quantity;
			    } else {
				cartId = cartId + "_pId_" + productId + "_p_" + fprice + "_q_" + quantity;
			    }
			}

			if (!TextUtils.isEmpty(cartId)) {
				String oId = cartId + "_oId_" + "0";
			}
			try {

							    
				// The tracked value is totalAmount cast to long, so 90.75 is recorded as 90.
				// Tracking failures are only printed, so checkout still proceeds.
				appUtils.trackEvent(getString(R.string.platform_place_order), getString(R.string.action_place_order),
					AppInfo.instance.getAppId() + "_" + appUtils.getUserId(), (long) totalAmount,
				    "order_placed_payment_pending_click");
			    } catch (Exception e) {
				e.printStackTrace();
			    }

			// Checkout opens a new MainActivityContainer described by a JSON feature object:
			// feature_name "Checkout" and container_id "1". It is passed with the total and an
			// orderId of "0".
			JSONObject featureDetails = new JSONObject();
			featureDetails.put("feature_name", "Checkout");
			featureDetails.put("container_id", "1");
			Intent checkout = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
			checkout.putExtra("feature_details", featureDetails.toString());
			checkout.putExtra("payment_amount", totalAmount);
			checkout.putExtra("orderId", "0");

			getActivity().startActivity(checkout);
			getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
		    } catch (Exception e) {
			new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
				            getClass().getSimpleName());
		    }

		} else {
		    // A reply without the login key counts as logged out and leads to guest login.
		    boolean isLogedin = false;
		    isLogedin = bundle.containsKey(getString(R.string.is_user_loged_in)) ? bundle
			    .getBoolean(getString(R.string.is_user_loged_in)) : false;
		    if (isLogedin) {
			// Once validation has answered at least once, placing the order sends a new validation
			// request (code 31) instead of reopening the address screen.
			if (!TextUtils.isEmpty(cartValidStatus)) {
			    loadingBar.setVisibility(View.VISIBLE);
			    progressOverlay.setVisibility(View.VISIBLE);
			    progressOverlay.setBackgroundColor(Color.TRANSPARENT);
			    Bundle data = new Bundle();
			     data.putString("TAG", getString(R.string.list));
			     data.putBoolean("send_order_details", true);
			    sendRequest(31, data);
			} else {
			    // Before any validation answer, the same cart description and tracking run, and
			    // then the address screen opens.
			    String cartId = "";
			    for (int i = 0; i < cartList.size(); i++) {
				CartLineItem item = cartList.get(i);
				String productId = item.getProduct().getId();
				float price = item.getProduct().getVariants().get(item.getVariantPosition()).getPrice();
				if (price <= 0.0) {
				    price = item.getProduct().getVariants().get(item.getVariantPosition()).getMrp();
				}
				String fprice = appUtils.formatPrice("" + price);
				int quantity = item.getQuantity();
				if (i == 0) {
				    cartId = "pId_" + productId + "_p_" + fprice + "_q_" + quantity;
				} else {
				    cartId = cartId + "_pId_" + productId + "_p_" + fprice + "_q_" + quantity;
				}
			    }

			    if (!TextUtils.isEmpty(cartId)) {
				String oId = cartId + "_oId_" + "0";
			    }
			    try {

				appUtils.trackEvent(getString(R.string.platform_place_order), getString(R.string.action_place_order),
					AppInfo.instance.getAppId() + "_" + appUtils.getUserId(), (long) totalAmount,
				    "order_placed_payment_pending_click");
			    } catch (Exception e) {
				e.printStackTrace();
			    }

			    // The address screen returns through request code 300, where a "false" cartValid
			    // extra reloads the cart and shows the validation dialog.
			    Intent viewAddresses = new Intent(activity, MyAddressesActivity.class);
			    startActivityForResult(viewAddresses, 300);
			    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
			}
		    } else {
			// Proceed with login page as guest login
			Intent loginIntent = new Intent(activity, LoginActivity.class);
			// Both extras tell the login screen this is a guest checkout. Result 201 re-runs the
			// place-order click after a successful login.
			loginIntent.putExtra("isFromPlaceOrder", true);
			loginIntent.putExtra("is_guest_login", true);
			startActivityForResult(loginIntent, 201);
			getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
		    }
		}
	    }
	} catch (Exception e) {
	    new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
		                getClass().getSimpleName()).execute();
	}
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Resumes the checkout and coupon flows by request code. Unknown codes are ignored, and
		// any exception is reported.
		try{
	    if (requestCode == 201) {
		// After a successful login the checkout goes on as Place order does.
		if (data != null && data.getIntExtra("login", 0) == 10) {
		    // onClick ignores its View argument, so passing null repeats a real place-order tap.
		    placeOrderListener.onClick(null);
		}
	    } else if (requestCode == 303) {
		if (data != null) {
		    if (data.getIntExtra("login", 0) == 10) {
			// Re-applies whatever is in the coupon input after a login started from the coupon
			// flow; a value other than 10 does nothing.
			applyCoupon(couponInput.getText().toString().trim());
		    }
		}
	    } else if (requestCode == 300) {
		// Only a result carrying cartValid is handled. Its value is kept, so a later place-order
		// tap revalidates when it is "false".
		if (data != null && data.hasExtra(getString(R.string.cartValid))) {
		    cartValidStatus = data.getStringExtra(getString(R.string.cartValid));
		    if (cartValidStatus.equalsIgnoreCase("false")) {
			Bundle bundle = data.getExtras();
			// The validated items and pending address come from the result extras, and the cart
			// manager's validated items are cleared so they are not reused.
			validateItems = (ArrayList<CartLineItem>) bundle.getSerializable(getString(R.string.validate_list));
			CartManager.getInstance(activity).setValidatedItems(null);
			pendingOrder = (DeliveryAddress) bundle.getSerializable(getString(R.string.add));

			Bundle temp_data = new Bundle();
			temp_data.putString("TAG", getString(R.string.list));
			temp_data.putBoolean("send_order_details", true);
			sendRequest(30, temp_data);
			showUpdateCartDialogIfNeeded();
			// The coupon is reset to an empty entry state because the cart contents may have
			// changed.
			enterCouponView.setVisibility(View.VISIBLE);
			appliedCouponView.setVisibility(View.GONE);
			couponInput.setText("");
			appliedCouponText.setText("");
		    }
		}
	    } else if (requestCode == 302) {
			if (data != null) {
				// Returning from confirmation, the address comes from the result intent. Without
				// one, the cart manager's pending address is used and then cleared.
				pendingOrder = (DeliveryAddress) data.getSerializableExtra(getString(R.string.add));
			} else {
				DeliveryAddress address = CartManager.getPendingAddress();
				if (address != null) {
					pendingOrder = address;
					CartManager.setPendingAddress(null);
				}
			}
		CartManager cartManager = CartManager.getInstance(activity);
		// Validated items are taken from the cart manager and cleared there, then the cart is
		// reloaded and any validation messages shown.
		validateItems = cartManager.getValidatedItems();
		cartManager.setValidatedItems(null);

		Bundle temp_data = new Bundle();
		temp_data.putString("TAG", getString(R.string.list));
		temp_data.putBoolean("send_order_details", true);
		sendRequest(30, temp_data);
		showUpdateCartDialogIfNeeded();
		enterCouponView.setVisibility(View.VISIBLE);
		appliedCouponView.setVisibility(View.GONE);
		couponInput.setText("");
		appliedCouponText.setText("");

	    }
		} catch(Exception e) {
            new ErrorReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                                getClass().getSimpleName()).execute();
        }
    }
	
    /**
     * Builds the dialog list only from products with at least one validation message; no dialog
     * appears when none qualify.
     */
    private void showUpdateCartDialogIfNeeded(){
    	if(validateItems != null && validateItems.size() > 0){
			ArrayList<Product> products = new ArrayList<Product>();
			for(int i=0; i<validateItems.size(); i++){
			    Product p = validateItems.get(i).getProduct();
			    if(p.getValidationMessages() != null && p.getValidationMessages().size() > 0){
				products.add(p);
			    }
			}

			if(products.size() > 0){
			    showUpdateCartDialog(products);
			}
    	}
    }
    
    /**
     * Display EmptyCart
     */

    void showEmptyCart() {
    	// Hides the totals, list, price details and place-order bar, and shows the empty-cart
    	// layout.
    	rootView.findViewById(R.id.layout_item_rupees).setVisibility(View.GONE);
    	if(cartRecycler != null){
    		cartRecycler = (RecyclerView)rootView.findViewById(R.id.layout_shopping_cart_items);
    	}
	cartRecycler.setVisibility(View.GONE);
	footerView.findViewById(R.id.layout_price_details).setVisibility(View.GONE);
	rootView.findViewById(R.id.layout_place_order).setVisibility(View.GONE);
	rootView.findViewById(R.id.shopping_cart_page_empty_RelativeLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Remove this item from the cart. Sends a message to the activity to remove it completely.
     * 
     * @param position
     */
    public void removeItem(int position) {

        // An out-of-range position throws, is reported, and sends no request. Otherwise the
        // spinner shows and a delete request (code 9) carries the whole CartLineItem.
        try {
            CartLineItem cartItem = cartList.get(position);
            loadingBar.setVisibility(View.VISIBLE);
            progressOverlay.setVisibility(View.VISIBLE);
            progressOverlay.setBackgroundColor(Color.TRANSPARENT);
            Bundle arguments = new Bundle();
            arguments.putBoolean("send_order_details", true);
            arguments.putString("TAG", getString(R.string.delete));
            arguments.putSerializable(getString(R.string.cart_item), cartItem);
            // The reply arrives in onUpdateDeleteResult under the delete tag, which refreshes or
            // empties the screen.
            sendRequest(9, arguments);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                                getClass().getSimpleName()).execute();
        }
    }

    // Asks the user for confirmation for removing an item
    private void confirmRemoveItem(final int position) {
        // Removal happens only after the user confirms; Cancel does nothing.
        AlertDialog.Builder removeIemDialog = new AlertDialog.Builder(getActivity());
        removeIemDialog.setMessage(R.string.should_remove_item_cart)
            .setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // User chose 'yes' button so remove the item.
                    removeItem(position);
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        // Create and show the dialog
        AlertDialog dialog = removeIemDialog.create();
        dialog.show();
    }
    
    /**
     * For Applying Coupon Code
     */

    View.OnClickListener applyCouponListener = new View.OnClickListener() {
        // Same entry point as the keyboard Done action: a blank input sends nothing, and otherwise
        // a login check with code 8 runs first.
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(couponInput.getText().toString().trim())) {
                Bundle arguments = new Bundle();
                arguments.putString("TAG", getString(R.string.is_user_loged_in));
                sendRequest(8, arguments);
            }
        }
    };

    /**
     * Opens the favourites
     */
    View.OnClickListener favoriteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Outside a MainActivityContainer, the host is asked through StatusCallback to
                // switch to the favourites tab. Inside one, a new container opens with
                // container_id "5".
                if (!getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
                    containerCallback.onStatus(getResources().getString(R.string.config_shop_profile),
                            "change_tab_to_favourite");
                } else {
                    JSONObject featureDetails = new JSONObject();
                    featureDetails.put("feature_name", getString(R.string.label_favorite));
                    featureDetails.put("container_id", "5");
                    Intent favorites = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                    favorites.putExtra("feature_details", featureDetails.toString());
                    startActivity(favorites);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e, getResources().getString(R.string.app_id),
                        getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            }
        }
    };
    
    private void showUpdateCartDialog(final ArrayList<Product> itemsToShow){
		// The dialog cannot be cancelled with the back key or an outside touch, so only its OK
		// button closes it.
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_update_cart);
		dialog.setCancelable(false);
		
		TextView headerMsg = (TextView) dialog.findViewById(R.id.header_msg_textview);
		ListView itemsListview = (ListView) dialog.findViewById(R.id.updatecart_listview);
		Button okButton = (Button) dialog.findViewById(R.id.header_msg_Button);
		okButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        dialog.dismiss();
		    }
		});
		itemsListview.setAdapter(new UpdateCartAdapter(itemsToShow));
		dialog.show();
    }

    // Adapter to display error information
    private class UpdateCartAdapter extends BaseAdapter{

		private ArrayList<Product> products;
	
		/**
		 * Shows each product's title with its validation messages, one row per message.
		 */
		public UpdateCartAdapter(ArrayList<Product> itemsToShow) {
		    products = itemsToShow;
		}
		
		@Override
		public int getCount() {
		    return products.size();
		}
	
		@Override
		public Object getItem(int position) {
		    return null;
		}
	
		@Override
		public long getItemId(int position) {
		    return 0;
		}
	
		@SuppressWarnings("unused")
		private class UpdateCartViewHolder{
		    TextView productName;
		    LinearLayout messageContainer;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
	
		    UpdateCartViewHolder itemHolder;
	
		    LayoutInflater inflater = activity.getLayoutInflater();
	
		    // Recycled rows reuse their holder from the view tag; new rows inflate the layout and
		    // store a holder.
		    if (convertView == null) {
			convertView = inflater.inflate(R.layout.dailog_update_cart_item, null);
	
			itemHolder = new UpdateCartViewHolder();
			itemHolder.productName = (TextView) convertView.findViewById(R.id.productname_textview);
			itemHolder.messageContainer = (LinearLayout)convertView.findViewById(R.id.productdetail_linearlayout);
			convertView.setTag(itemHolder);
	
		    } else {
			itemHolder = (UpdateCartViewHolder) convertView.getTag();
		    }
	
		    // Set product name as title
		    itemHolder.productName.setText(products.get(position).getTitle());
	
		    // Add the string to the linearlayout for display
		    ArrayList<String> msgList = products.get(position).getValidationMessages();
		    // The message container is cleared first, so a recycled row does not keep the previous
		    // product's messages.
		    itemHolder.messageContainer.removeAllViews();
		    for(int count=0; count<msgList.size(); count++) {
	
				View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_update_cart_item_row, null);
				TextView txtView = (TextView) view.findViewById(R.id.validate_textview);
				txtView.setText(msgList.get(count));
				itemHolder.messageContainer.addView(view);
		    }
	
		    return convertView;
		
		}
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*
	 * Requests validation of the cart items
	 */

    private void requestValidation() {
        // Asks the server to validate the cart (code 31, "validate" tag). The reply goes to
        // onValidateResult.
        Bundle data = new Bundle();
        data.putString("TAG", getString(R.string.validate));
        data.putBoolean("send_order_details", true);
        sendRequest(31, data);
    }
    
    /**
     * 
     * Make calls to change the quantity
     */
    public void updateItemQuantity(int position, int quantity) {
        // Sends the whole cart item with the new quantity under "ID" as a code 9 update. An
        // out-of-range position throws here with no request sent.
        CartLineItem cartItem = cartList.get(position);
        loadingBar.setVisibility(View.VISIBLE);
        progressOverlay.setVisibility(View.VISIBLE);
        progressOverlay.setBackgroundColor(Color.TRANSPARENT);

        Bundle arguments = new Bundle();
        arguments.putString("TAG", getString(R.string.update));
        arguments.putInt("ID", quantity);
        arguments.putBoolean("send_order_details", true);
        arguments.putSerializable(getString(R.string.cart_item), cartItem);
        sendRequest(9, arguments);
    }
    
    // DIALOG TO EDIT PRODUCT DURING CHECKOUT - STARTS HERE

    /**
     *  Dialog for editing cart items
     */
    public class EditItemDialog extends Dialog {
        /**
         * parentFragment receives the quantity update, itemPosition indexes cartList, and
         * selectedVariant is found in bindProductInfo and used to limit the spinner.
         */
        ShoppingCartFragment parentFragment = null;
        int itemPosition = 0;
        Spinner quantitySpinner = null;
        ProductVariant selectedVariant = null;
        
        /**
         * Parametrized constructor to get the container fragment and position of this item
         * 
         * @param fragment container fragment
         * @param position cart list position of this item
         */
        public EditItemDialog(ShoppingCartFragment fragment, int position) {
            // The dialog is built on the fragment's current activity, so it must be created while
            // the fragment is attached.
            super (ShoppingCartFragment.this.getActivity());
            parentFragment = fragment;
            itemPosition = position;
        }
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The title must be removed before setContentView, as window features cannot be
            // changed after content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.shopping_cart_edit_item);
            // bindProductInfo runs first because it sets selectedVariant, which
            // setupQuantitySpinner needs to limit the choices.
            bindProductInfo();
            setupQuantitySpinner();
        }

        /**
         *  Binds the product information to the view's in the dialog
         */
        private void bindProductInfo() {
            try {
                // Any failure while binding is reported and leaves the dialog partly filled.
                CartLineItem cartItem = cartList.get(itemPosition);
                Product product = cartItem.getProduct();

                // Bind product title
                TextView productName = (TextView)findViewById(R.id.txt_product_title);
                if(!TextUtils.isEmpty(product.getTitle())) {
                    productName.setText(Html.fromHtml(product.getTitle()));
                } else {
                    productName.setText("");
                }

                // Bind the selected variant information.
                if (product.getVariants() != null && product.getVariants().size() > cartItem.getVariantPosition()) {
                    // Unlike row binding, the variant index is bounds-checked here; an invalid
                    // index leaves selectedVariant null and hides the product info.
                    selectedVariant = product.getVariants().get(cartItem.getVariantPosition());
                }
                
                // Bind option information if available
                if (product.getOptions() != null && selectedVariant != null)
                {
                    TextView optionTypeView1 = (TextView)findViewById(R.id.txt_product_variant_option_1);
                    TextView optionTypeView2 = (TextView)findViewById(R.id.txt_product_variant_option_2);
                    TextView optionTypeView3 = (TextView)findViewById(R.id.txt_product_variant_option_3);
                    String optionType1 = "";
                    ArrayList<ProductOption> options = selectedVariant.getOptions();
                    // Null and empty values are skipped, and each value passes through
                    // Html.fromHtml. For example, "Red" and "Large" give "Red / Large", all shown
                    // in the first option view.
                    for(int count=0; count<options.size(); count++) {
                        String optionValue = options.get(count).getValue();
                        if(optionValue != null && !TextUtils.isEmpty(optionValue)) {
                            optionType1 = optionType1 + Html.fromHtml(optionValue);
                            if(count < options.size() - 1) {
                                optionType1 = optionType1 + " / ";
                            }
                        }
                    }
                    optionTypeView1.setText(optionType1);
                } else {
                    // Without product options or a variant, the whole info block is hidden.
                    findViewById(R.id.layout_product_info).setVisibility(View.GONE);
                }
                
                // Set the listener for actions buttons
                Button addItemButton = (Button)findViewById(R.id.btn_add_edited_item);
                addItemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Get the new quantity
                        int newQuantity = quantitySpinner.getSelectedItemPosition() + 1;
                        // The spinner lists quantities starting at 1, so position 2 means quantity
                        // 3.
                        int currentQuantity = cartList.get(itemPosition).getQuantity();
                        
                        // If unchanged, no need to update
                        if(newQuantity != currentQuantity) {
                            // An update is sent only when the quantity changed; the dialog closes
                            // either way.
                            parentFragment.updateItemQuantity(itemPosition, newQuantity);
                        } 
                        dismiss();
                    }
                });
                Button cancelButton = (Button)findViewById(R.id.btn_cancel_edit_item);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            
            } catch (Exception e) {
                new ErrorReportTask(ShoppingCartFragment.this.getActivity(), e,
                    ShoppingCartFragment.this.getResources().getString(R.string.app_id),
                    ShoppingCartFragment.this.getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            }
        }
        
        /**
         *  Setup spinner with the quantity options for the selected variant.
         */
        private void setupQuantitySpinner() {
            
            // Populate the quantity options
            ArrayList<String> quantityOptions = new ArrayList<String>();
            // Without inventory tracking, the spinner offers 1 to 100.
            int maxSupportedQuantity = 100;
            if (!AppInfo.instance.getPlatform().equalsIgnoreCase("zepo")) {
                if (selectedVariant != null && selectedVariant.isInventoryManaged()) {
                    quantityOptions.clear();
                    // With tracking the choices stop at the stock count, so a stock of 0 or less
                    // gives an empty spinner.
                    maxSupportedQuantity = selectedVariant.getInventoryQuantity();
                }
                // The loop lists "1" through maxSupportedQuantity, so a stock of 5 gives five
                // choices, "1" to "5".
                for (int count = 0; count < maxSupportedQuantity; count++) {
                    quantityOptions.add(String.valueOf(count + 1));
                }
            } else {
                // For the named platform the list runs from "1" to "999", since the loop stops
                // before 1000.
                maxSupportedQuantity = 1000;
                for (int count = 1; count < maxSupportedQuantity; count++) {
                    quantityOptions.add(String.valueOf(count));
                }
            }
            
            // Bind the quantity options to the spinner
            ArrayAdapter<String> quantityAdapter = new ArrayAdapter<String>(
                               parentFragment.getActivity(), R.layout.custom_spinner_layout, quantityOptions);
            quantitySpinner = (Spinner)findViewById(R.id.spinner_product_quantity);
            quantitySpinner.setAdapter(quantityAdapter);
            int currentQuantity = cartList.get(itemPosition).getQuantity();
            // The current quantity is selected only if it is among the choices. For example,
            // quantity 3 selects index 2, while a quantity above the stock limit leaves the first
            // entry selected.
            if (currentQuantity > 0 && currentQuantity <= quantityOptions.size()) {
                quantitySpinner.setSelection(currentQuantity - 1);
            }
        }
    }
    
    // DIALOG TO EDIT PRODUCT DURING CHECKOUT - ENDS HERE

}
