/*
 * Shows one product's detail screen and drives its purchase actions through a bound service. After
 * binding, the activity reads the product and a variant id from its intent. It asks the service
 * for full details when they are not loaded yet, and for store config in every case. Each
 * successful reply rebuilds every section. Option chips write into selectedOptions, and
 * findUnselectedOption turns that array into optionId and selectedVariantId, which price, stock,
 * image and cart code resolve back to a variant through ProductManager. Cart, wishlist,
 * description and enquiry requests go out as numbered messages that ServiceHandler matches by the
 * same numbers.
 */
package com.normevo.store823.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;
import com.normevo.store823.R;
import com.normevo.store823.cache.AppConfigManager;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.customView.PlobalScrollView;
import privaza.android.baselib.model.CartItem2;
import privaza.android.baselib.model.Product;
import privaza.android.baselib.model.ProductImage;
import privaza.android.baselib.model.ProductOption;
import privaza.android.baselib.model.ProductVariant;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.ProductManager;

/**
 * sendMessage, onServiceBound and the appSettings field are not declared in this class, so they
 * come from ServiceToolbarActivity. As the listener of its own scroll view, the activity re-checks
 * on each scroll which of the two add-to-cart bars to show.
 */
public class ProductDetailsActivity extends ServiceToolbarActivity implements PlobalScrollView.ScrollListener {
    /**
     * Set to true by applyProductData and cleared after the first refreshOptions pass. That first
     * pass keeps the variant id from the intent or the reply instead of recomputing it from the
     * chips.
     */
    private boolean isFirstLoad;
    /**
     * Product options in display order. Index i here lines up with index i in selectedOptions and
     * with option i of every variant.
     */
    private ArrayList<ProductOption> options;
    private AppConfigManager configManager;
    private CartManager cartManager;
    private TextView cartBadge;
    /**
     * Text colour given to the chip of a selected option value.
     */
    private int selectedColor;
    /**
     * Holds one inflated row per visible option. refreshOptions empties and refills it on every
     * call.
     */
    private LinearLayout optionsContainer;

    /**
     * <pre>
     * Array index is option position
     * values is option name it self and if item is not selected then value should be blank
     * for example
     * size = Set above
     * color = "" // set nothing
     * </pre>
     */
    private String[] selectedOptions;
    private PlobalScrollView scrollView;
    /**
     * Add-to-cart bar inside the scrolling content. Its screen position decides whether the pinned
     * bottom copy is shown.
     */
    private LinearLayout topActionBar;
    /**
     * Pinned copy of the action bar. It is visible only while the inline bar sits lower on screen
     * than it.
     */
    private LinearLayout bottomActionBar;
    private ImageView wishlistIcon;
    private ImageView bottomWishlistIcon;
    private TextView discountedPriceView;
    /**
     * Struck through in onCreate. It is hidden when the variant's MRP is not above zero or its
     * discount is not above zero.
     */
    private TextView mrpView;
    private TextView discountPercentView;
    private TextView shippingChargesView;
    private RelativeLayout shippingChargesLayout;
    private LinearLayout indicatorLayout;
    private TextView sizeChartButton;
    private View sizeChartLine;
    private TextView bottomAddToCartButton;
    private TextView addToCartButton;
    /**
     * A single flip animator loaded once. animateCartButton retargets it, so only one of the two
     * cart buttons flips at a time.
     */
    private AnimatorSet addToCartAnimator;
    private ProductManager productManager;
    /**
     * Full-screen layer that swallows touches while a cart add or a product refetch is waiting for
     * its reply. It is made transparent while shown and white again once hidden.
     */
    private RelativeLayout progressOverlay;
    /**
     * Created anew by each showEnquiryDialog call. handleEnquiryResponse dismisses it only when
     * the service reports success.
     */
    private Dialog enquiryDialog;
    private ProgressDialog enquiryProgressDialog;
    private ViewPager imagePager;
    private PageIndicator pageIndicator;
    /**
     * Reply channel handed to the service with every request, so replies are delivered to
     * ServiceHandler.
     */
    private Messenger messenger;
    private ImagePagerAdapter imageAdapter;
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = null;
    private Context context = null;
    ImageView deliveryIcon = null;

    int retryCount = 0;
    /**
     * Index into product.getVariants() of the matched variant, or -1 when none matched. It starts
     * as the "ID" extra, which defaults to -1, and is later stored as the cart item's variant
     * position.
     */
    int optionId = 0;
    /**
     * Key passed to productManager.findVariant. It starts as the "ID" extra turned into text: 15
     * becomes "15", and a missing extra becomes "-1". findUnselectedOption resets it to empty
     * before each match.
     */
    private String selectedVariantId = "";
    private Product product = null;
    /**
     * Cached result of findVariant. updatePriceViews, refreshCartState and scrollToSelectedImage
     * each recompute it from selectedVariantId before use.
     */
    private ProductVariant selectedVariant = null;
    /**
     * Both wishlist bitmaps are decoded once here and reused whenever updateWishlistIcon runs.
     */
    private Bitmap wishlistOffBitmap = null;
    private Bitmap wishlistOnBitmap = null;
    private WishlistClickListener wishlistListener = null;
    private AddToCartClickListener addToCartListener = null;
    private ShareClickListener shareListener = null;
    /**
     * Shows the "on" bitmap while the product is in the wishlist. It is cleared to no image
     * otherwise, unlike the two wishlist buttons.
     */
    private ImageView wishIcon = null;
    private ImageView shareIcon = null;
    private int selectedIndex = 0;
    private ProgressDialog loadingDialog = null;
    /**
     * Mirrors the last updateWishlistIcon check and chooses which toast WishlistClickListener
     * shows.
     */
    private boolean inWishlist = false;
    /**
     * Both flags come from the config reply. When a flag is false, updatePriceViews hides the
     * matching sections even if the variant has data for them.
     */
    private boolean showShippingCharge = false;
    private boolean showMoreSection = false;

    /**
     * Set only at the end of handleProductResponse, whether or not the reply succeeded. Until
     * then, scroll callbacks do not recompute the bar visibility.
     */
    private boolean dataLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        // The application context serves the cart manager, the inflater and toasts. Dialogs are
        // built with the activity itself because they need its window.
        context = getApplicationContext();
        cartManager = CartManager.getInstance(context);
        // One progress dialog is built here and reused for every enquiry submission.
        enquiryProgressDialog = new ProgressDialog(this);
        enquiryProgressDialog.setTitle(getString(R.string.sending_enquiry_request));
        enquiryProgressDialog.setMessage(getString(R.string.please_wait));
        enquiryProgressDialog.setCanceledOnTouchOutside(false);
        messenger = new Messenger(new ServiceHandler());
        productManager = ProductManager.getInstance(this);
        progressOverlay = (RelativeLayout) findViewById(R.id.product_details_transparent_view);
        // An empty handler is enough to make the overlay consume taps, so views beneath it stay
        // inert while it is visible.
        progressOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //consume click events
            }
        });
        scrollView = (PlobalScrollView) findViewById(R.id.scrollview_product_details);
        scrollView.setScrollViewListener(this);
        topActionBar = (LinearLayout) findViewById(R.id.layout_wishlist_share_addtocart);
        // Any change in the inline bar's bounds, such as content loading above it, re-runs the bar
        // visibility check.
        topActionBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                setupToolbar();
            }
        });
        bottomActionBar = (LinearLayout) findViewById(R.id.layout_wishlist_bottom_share_addtocart);
        selectedColor = getResources().getColor(R.color.title_background_color);
        appSettings = AnalyticsTracker.getInstance(this);
        imagePager = (ViewPager) findViewById(R.id.viewpager_product_images);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.viewpager_product_indicator);
        indicatorLayout = (LinearLayout) findViewById(R.id.linearlayout_indicator);
        optionsContainer = (LinearLayout) findViewById(R.id.activity_product_options_LinearLayout);
        sizeChartButton = (TextView) findViewById(R.id.product_details_size_char_tv);
        sizeChartButton.setOnClickListener(sizeChartClickListener);
        sizeChartLine = findViewById(R.id.line_size_chart);
        shippingChargesView = (TextView) findViewById(R.id.shipping_charges_product_details_value_textview);
        shippingChargesLayout = (RelativeLayout) findViewById(R.id.shipping_charges_product_details_relative_layout);
        discountedPriceView = (TextView) findViewById(R.id.txt_price_discounted);
        mrpView = (TextView) findViewById(R.id.txt_price_mrp);
        discountPercentView = (TextView) findViewById(R.id.txt_discount_percent);
        ((CirclePageIndicator) pageIndicator).setSnap(true);
        ((CirclePageIndicator) pageIndicator).setFillColor(appSettings.getThemeColor());
        ((CirclePageIndicator) pageIndicator).setRadius(getResources().getDimension(R.dimen.top_margin_4));
        // Adds the strike-through flag while keeping the paint flags already set on the view.
        mrpView.setPaintFlags(mrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        configManager = AppConfigManager.getInstance(ProductDetailsActivity.this);
        deliveryIcon = (ImageView) findViewById(R.id.img_option_for);
        deliveryIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeliveryDialog();

            }
        });
        // Image loader options: placeholders for an empty URI and for a failed load, memory and
        // disk caching, and RGB_565 bitmaps at half the memory of ARGB_8888.
        imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        wishlistOffBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
        wishlistOnBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
        wishlistListener = new WishlistClickListener();
        wishIcon = (ImageView) findViewById(R.id.imageview_wish_icon);
        addToCartAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.flip);
        addToCartListener = new AddToCartClickListener();
        shareListener = new ShareClickListener();
        // Before the first layout pass, getLocationOnScreen returns zeros. Deferring by 100 ms
        // lets the first check see real positions.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupToolbar();
            }
        }, 100);
    }

    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        // Scroll events that arrive before a product reply are ignored. The layout listener and
        // the delayed call still cover the bar state.
        if (dataLoaded) {
            setupToolbar();
        }
    }

    /**
     * Compares the y coordinates on screen. For example, with the inline bar at 1400 and the
     * bottom bar at 1100, the inline bar is still below, so the bottom copy shows. After scrolling
     * the inline bar up to 900, it hides.
     */
    private void setupToolbar() {
        try {
            int[] topActionBarPosition = new int[2];
            int[] bottomActionBarPosition = new int[2];
            topActionBar.getLocationOnScreen(topActionBarPosition);
            bottomActionBar.getLocationOnScreen(bottomActionBarPosition);
            if (topActionBarPosition[1] <= bottomActionBarPosition[1]) {
                bottomActionBar.setVisibility(View.GONE);
            } else {
                bottomActionBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception exception) {
            // Any failure is sent as a background ErrorReportTask carrying the app id, the API key
            // string resource and the class name, and the screen keeps its current state. The same
            // pattern repeats throughout.
            new ErrorReportTask(this, exception,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed so it applies to this activity's exit.
        overridePendingTransition(R.anim.shopify_left_in,
                R.anim.shopify_right_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the product is still null, because it is read in onServiceBound.
        // Later resumes re-read the wishlist and cart state.
        if (product != null) {
            bindActionButtons();
        }
        appSettings.trackScreen(getString(R.string.pdp_screen));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menus without the grid-list or cart items are left untouched. Returning true still shows
        // the menu.
        if (menu == null || menu.findItem(R.id.action_product_grid_list_view) == null) {
            return true;
        }
        if (menu.findItem(R.id.action_cart) == null) {
            return true;
        }

        menu.findItem(R.id.action_product_grid_list_view).setVisible(false);
        MenuItem cartMenuItem = menu.findItem(R.id.action_cart);

        cartMenuItem.setVisible(true);
        final View actionCartView = cartMenuItem.getActionView();
        // The badge lives inside the cart item's custom action view and is updated right away from
        // the cart manager.
        cartBadge = (TextView) actionCartView.findViewById(R.id.cart_custom_menu_textView);
        bindShopifyService();

        actionCartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The container screen reads this JSON from the "feature_details" extra.
                    // Container id "2" together with the shopping cart title selects the cart
                    // view.
                    JSONObject obj = new JSONObject();
                    obj.put("feature_name", getString(R.string.title_shopping_cart));
                    obj.put("container_id", "2");
                    Intent planetsIntent = new Intent(getApplicationContext(),
                            MainActivityContainer.class);
                    planetsIntent.putExtra("feature_details", obj.toString());
                    startActivity(planetsIntent);
                    overridePendingTransition(R.anim.shopify_right_in,
                            R.anim.shopify_left_out);
                } catch (Exception exception) {
                    new ErrorReportTask(ProductDetailsActivity.this, exception,
                            getResources().getString(R.string.app_id),
                            getResources().getString(R.string.api_key),
                            ProductDetailsActivity.this.getClass().getSimpleName()).execute();
                }
            }
        });

        return true;
    }

    private void bindShopifyService() {
        // Writes only the count of cart items into the badge. A null or empty cart leaves the
        // badge text as it was.
        ArrayList<CartItem2> cartItems = cartManager.getCartItems();
        if (cartBadge != null && cartItems != null) {
            if (cartItems != null && cartItems.size() > 0) {
                cartBadge.setText(String.valueOf(cartItems.size()));
            }
        }
    }

    @Override
    protected void onServiceBound(ComponentName componentName,
                                  IBinder iBinder) {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // The product comes in the serializable "TAG" extra. If it is missing, product is
                // null and the isDetailLoaded call throws into the catch, so no request is sent.
                product = (Product) intent.getSerializableExtra("TAG");
                optionId = getIntent().getIntExtra("ID", -1);
                selectedVariantId = optionId + "";
                // A full-detail request, code 6, goes out only when the product in the intent
                // lacks detail. Its reply reaches handleProductResponse.
                if (!product.isDetailLoaded()) {
                    Bundle fetchProductInfo = new Bundle();
                    fetchProductInfo.putSerializable(getString(R.string.list), product);
                    sendToService(6, fetchProductInfo);
                }
            }
            // The config request, code 32, is sent in every case. Its key and value are the same
            // string resource.
            Bundle getConfig = new Bundle();
            getConfig.putSerializable(getString(R.string.config), getString(R.string.config));
            sendToService(32, getConfig);
        } catch (Exception exception) {
            new ErrorReportTask(this, exception,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Prepares the state that the view builders read: the title, a blank selectedOptions sized to
     * the option count, isFirstLoad set to true, and the variant from selectedVariantId copied
     * into the selections.
     */
    private void applyProductData() {
        if (!TextUtils.isEmpty(product.getTitle())) {
            setTitle(Html.fromHtml(product.getTitle()));
        } else {
            setTitle("");
        }
        options = product.getOptions();
        // initialize selectedOptions[]
        if (options != null) {
            // Every slot starts as "" so refreshOptions and findUnselectedOption treat it as
            // unselected. When options is null, the array keeps its earlier value.
            selectedOptions = new String[options.size()];
            Arrays.fill(selectedOptions, "");
        }
        isFirstLoad = true;
        if (product.getVariants() != null && product.getVariants().size() > 0) {
            // The variant is found before fillSelectedOptions, which reads selectedVariant to
            // pre-select its values.
            selectedVariant = productManager.findVariant(product, selectedVariantId);
            fillSelectedOptions();
        }
    }

    /**
     * Order matters. The pager gets its adapter before refreshOptions scrolls it, and
     * bindActionButtons assigns the cart buttons that refreshOptions' chip clicks update later
     * through refreshCartState.
     */
    private void loadAllViews() {
        setupImagePager();
        updateSizeChartVisibility();
        updateTitle();
        bindActionButtons();
        refreshOptions();
        onOptionsReady();

        initPinViews();
        requestDescription();

        // Runs again after refreshOptions so the product code matches the variant resolved there.
        showProductCodes();
    }

    private void updateSizeChartVisibility() {
        try {
            // The size chart link and its divider line are shown only when the product carries
            // size chart JSON.
            if (TextUtils.isEmpty(product.getSizeChart())) {
                sizeChartButton.setVisibility(View.GONE);
                sizeChartLine.setVisibility(View.GONE);
            } else {
                sizeChartButton.setVisibility(View.VISIBLE);
                sizeChartLine.setVisibility(View.VISIBLE);
            }
        } catch (Exception exception) {
            new ErrorReportTask(this, exception,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * The code line shows the variant SKU when one exists, and the product id otherwise; both use
     * the "%s %s" form, label then value. The sold-by line is hidden when empty. Supplied-by and
     * tax are always hidden.
     */
    private void showProductCodes() {
        TextView productCodeView = (TextView) findViewById(R.id.txt_product_code);
        TextView productSoldByView = (TextView) findViewById(R.id.txt_product_sold_by);
        TextView productSuppliedByView = (TextView) findViewById(R.id.txt_supplied_by);
        TextView productTaxesView = (TextView) findViewById(R.id.txt_tax);
        TextView productSellerPhoneView = (TextView) findViewById(R.id.txt_phone_number);

        if (selectedVariant != null && !TextUtils.isEmpty(selectedVariant.getSku())) {
            productCodeView.setText(String.format("%s %s", getString(R.string.product_code),
                    selectedVariant.getSku()));
        } else {
            productCodeView.setText(String.format("%s %s", getString(R.string.product_code), product.getId()));
        }

        if (!TextUtils.isEmpty(product.getSoldBy())) {
            productSoldByView.setText(String.format("%s %s", getString(R.string.product_sold_by), product.getSoldBy()));
        } else {
            productSoldByView.setVisibility(View.GONE);
        }
        productSuppliedByView.setVisibility(View.GONE);

        productTaxesView.setVisibility(View.GONE);
    }

    /**
     * Asks the service for the description, code 42. showDescription handles the reply.
     */
    private void requestDescription() {
        Bundle descData = new Bundle();
        descData.putSerializable("product", product);
        sendToService(42, descData);
    }

    /**
     * Displays the product description sent back by the service, either as a URL or as HTML.
     *
     * @param responseMessage service reply holding the description
     */
    private void showDescription(Message responseMessage) {
        RelativeLayout descriptionLayout = (RelativeLayout) findViewById(R.id.layout_description);
        WebView descriptionView = (WebView) findViewById(R.id.txt_description_value);
        try {
            Bundle bundle = responseMessage.getData();
            // A failed request hides the whole description section.
            boolean responseStatus = bundle.getBoolean("REQUEST_STATUS");
            boolean isDescUrl = bundle.getBoolean(getString(R.string.is_desc_url), false);
            if (responseStatus) {
                // When the reply carries no description, the product's own description is used
                // instead.
                String desc = bundle.getString(getString(R.string.bundle_pdp_desc), product.getDescription());
                descriptionView.getSettings().setJavaScriptEnabled(true);
                descriptionView.getSettings().setDomStorageEnabled(true);
                if (isDescUrl) {
                    // The literal text "null" counts as empty, the same as a blank string.
                    if (!TextUtils.isEmpty(desc) && !desc.equalsIgnoreCase("null")) {
                        descriptionLayout.setVisibility(View.VISIBLE);
                        //links to other hosts are opened outside the app
                        String initialDescriptionUrl = desc;
                        // The host of the first URL is fixed here. HostWebViewClient keeps
                        // navigation on that host inside the view.
                        descriptionView.setWebViewClient(new HostWebViewClient(Uri.parse(initialDescriptionUrl).getHost()));
                        descriptionView.loadUrl(initialDescriptionUrl);
                    } else {
                        descriptionLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (!TextUtils.isEmpty(desc) && !desc.equalsIgnoreCase("null")) {
                        // Unescapes backslash-quote pairs to plain quotes and drops literal
                        // backslash-n pairs. Then it appends CSS that stretches tables to full
                        // width. For example, <p>\"A\"</p>\n becomes <p>"A"</p>. A null base URL
                        // loads it as plain data.
                        descriptionView.loadDataWithBaseURL(null, desc.replace("\\\"", "\"").replace("\\n", "") + "<style>table{width:100%!important;}</style>", "text/html", "utf-8", null);
                        descriptionLayout.setVisibility(View.VISIBLE);
                    } else {
                        descriptionLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                descriptionLayout.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            // Any failure while reading or loading hides the section instead of leaving it half
            // filled.
            descriptionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the allowed host given at construction, and compares each navigated URL's host against
     * it exactly.
     */
    private class HostWebViewClient extends WebViewClient {

        String host;

        HostWebViewClient(String host) {
            super();
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Uri uri = Uri.parse(url);
            String lHost = uri.getHost();
            // Returning false lets the WebView load the URL itself. A URL with no host, or any
            // other host, goes to an ACTION_VIEW intent, and true stops the WebView from loading
            // it.
            if (lHost != null && lHost.equals(host)) {
                return false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }

        }
    }

    private void initPinViews() {
        TextView pinCodeView = (TextView) findViewById(R.id.txt_option_for_pin);
        TextView deliveryView = (TextView) findViewById(R.id.txt_deilivery_time);
    }

    //configure Title view
    private void updateTitle() {
        // Title text is parsed as HTML, so entities such as &amp; show as "&". A missing title
        // shows empty.
        TextView titleView = (TextView) findViewById(R.id.txt_product_title);
        if (!TextUtils.isEmpty(product.getTitle())) {
            titleView.setText(Html.fromHtml(product.getTitle()));
        } else {
            titleView.setText("");
        }
    }

    /**
     * Resolves the variant afresh, then fills price, MRP, discount and shipping. A product with no
     * variants hides all four.
     */
    private void updatePriceViews() {
        if (product.getVariants() != null && product.getVariants().size() > 0) {
            selectedVariant = productManager.findVariant(product, selectedVariantId);
        } else {
            selectedVariant = null;
        }

        if (selectedVariant != null) {
            float mrp = selectedVariant.getMrp();
            float discountedPrice = selectedVariant.getPrice();
            // Prices are floats turned to text before configManager formats them as currency.
            discountedPriceView.setText(configManager.formatCurrency(String.valueOf(discountedPrice)));
            discountedPriceView.setVisibility(View.VISIBLE);
            float discountPercent = selectedVariant.getDiscountPercent();
            if (mrp > 0) {
                mrpView.setText(configManager.formatCurrency(String.valueOf(mrp)));
                mrpView.setVisibility(View.VISIBLE);
            } else {
                mrpView.setVisibility(View.GONE);
            }

            if (discountPercent > 0) {
                // "#.##" keeps at most two decimals and drops trailing zeros: 33.3333 shows as
                // "33.33% off" and 20.0 as "20% off".
                String displayString = new DecimalFormat("#.##").format(discountPercent);
                discountPercentView.setVisibility(View.VISIBLE);
                discountPercentView.setText(String.format("%s%% off", displayString));
            } else {
                // With no discount, the MRP is hidden as well, even when it was shown above.
                mrpView.setVisibility(View.GONE);
                discountPercentView.setVisibility(View.GONE);
            }

            if (selectedVariant.hasShipping()) {
                shippingChargesLayout.setVisibility(View.VISIBLE);
                // A shipping charge of zero or less still shows the row, with the "shipping
                // applicable" text instead of an amount.
                if (selectedVariant.getShippingCharge() > 0) {
                    shippingChargesView.setText(configManager.formatCurrency(String.valueOf(selectedVariant.getShippingCharge())));
                } else {
                    shippingChargesView.setText(getResources().getString(R.string.shipping_applicable));
                }
            } else {
                shippingChargesLayout.setVisibility(View.GONE);
            }

            // With the config flag off, the description and more-info headings and the more-info
            // block are hidden on every price refresh.
            if (!showMoreSection) {
                View descHeading = findViewById(R.id.line_description);
                View productCodeHeading = findViewById(R.id.line_more_description);
                descHeading.setVisibility(View.GONE);
                productCodeHeading.setVisibility(View.GONE);
                RelativeLayout rl_more = (RelativeLayout) findViewById(R.id.layout_more_info);
                rl_more.setVisibility(View.GONE);
            }
            // The config flag takes priority over the variant's own shipping setting chosen above.
            if (!showShippingCharge) {
                shippingChargesLayout.setVisibility(View.GONE);
            }
        } else {
            shippingChargesLayout.setVisibility(View.GONE);
            discountedPriceView.setVisibility(View.GONE);
            mrpView.setVisibility(View.GONE);
            discountPercentView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the variant's option names into selectedOptions by position. A variant's option name
     * holds the chosen value, so options (Red, M) give ["Red", "M"]. Extra variant options beyond
     * the array length are skipped, and a null array throws into the catch.
     */
    private void fillSelectedOptions() {
        try {
            if (selectedVariant != null) {
                ArrayList<ProductOption> variantOptions = selectedVariant.getOptions();
                for (int i = 0; i < variantOptions.size(); i++) {
                    ProductOption opt = variantOptions.get(i);
                    String opName = opt.getName();
                    if (selectedOptions.length > i) {
                        selectedOptions[i] = opName;
                    }
                }
            }
        } catch (Exception exception) {
            new ErrorReportTask(this, exception,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Looks the views up on every call, attaches the shared listeners to both the inline and the
     * bottom copies, and refreshes the cart state without animation.
     */
    private void bindActionButtons() {
        try {
            wishlistIcon = (ImageView) findViewById(R.id.img_wishlist);
            wishlistIcon.setOnClickListener(wishlistListener);
            bottomWishlistIcon = (ImageView) findViewById(R.id.img_bottom_wishlist);
            bottomWishlistIcon.setOnClickListener(wishlistListener);
            addToCartButton = (TextView) findViewById(R.id.btn_add_to_cart);
            addToCartButton.setTag(getString(R.string.addToCart));
            addToCartButton.setOnClickListener(addToCartListener);
            bottomAddToCartButton = (TextView) findViewById(R.id.btn_bottom_add_to_cart);
            bottomAddToCartButton.setOnClickListener(addToCartListener);
            refreshCartState(false);
            ImageView topShareIcon = (ImageView) findViewById(R.id.img_share);
            topShareIcon.setOnClickListener(shareListener);
            ImageView bottomShareIcon = (ImageView) findViewById(R.id.img_bottom_share);
            bottomShareIcon.setOnClickListener(shareListener);
            updateWishlistIcon();
        } catch (Exception exception) {
            new ErrorReportTask(this, exception,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Decides whether the cart buttons read as in stock and which label they carry. With
     * disableState true, which chip clicks pass, the visible button may also flip first. A product
     * with no variants leaves the buttons unchanged.
     */
    private void refreshCartState(boolean disableState) {
        if (product.getVariants() != null && product.getVariants().size() > 0) {
            selectedVariant = productManager.findVariant(product, selectedVariantId);
            if (selectedVariant != null) {
                if (selectedVariant.isInventoryTracked()) {
                    // Tracked inventory with a positive quantity is in stock. For example,
                    // quantity 3 enables the buttons, while 0 disables them.
                    if (selectedVariant.getQuantity() > 0) {
                        setStockState(false);
                        if (disableState) {
                            refreshCartButton(selectedVariant);
                        }
                        updateCartButtonText(selectedVariant);
                    } else {
                        // On the platform named in this literal, an exact quantity of -1 still
                        // counts as in stock. Any other quantity of zero or less is out of stock.
                        if (AppInfo.instance.getPlatform().equalsIgnoreCase("zepo")) {
                            if (selectedVariant.getQuantity() == -1) {
                                setStockState(false);
                            } else {
                                setStockState(true);
                            }
                        } else {
                            setStockState(true);
                        }
                    }
                } else {
                    // Untracked inventory is always sellable, whatever its quantity.
                    setStockState(false);
                    if (disableState) {
                        refreshCartButton(selectedVariant);
                    }
                    updateCartButtonText(selectedVariant);
                }
            } else {
                // An unmatched variant still enables the button. addToCart then tells the user
                // that the selection is not available.
                setStockState(false);
            }
        }
    }

    /**
     * Enquiry-only products always show the send-enquiry label and keep their enabled state. Other
     * products switch both buttons together between the enabled "add to cart" style and the
     * disabled grey "out of stock" style.
     */
    public void setStockState(boolean isOutOfStock) {
        if (product.isEnquiryOnly()) {
            addToCartButton.setText(getString(R.string.send_enquiry));
            bottomAddToCartButton.setText(getString(R.string.send_enquiry));
            addToCartButton.setBackgroundColor(getResources().getColor(R.color.title_background_color_2));
            bottomAddToCartButton.setTextColor(getResources().getColor(R.color.white_color));
        } else {
            if (!isOutOfStock) {
                bottomAddToCartButton.setEnabled(true);
                bottomAddToCartButton.setText(getResources().getString(R.string.addToCart));
                bottomAddToCartButton.setBackgroundColor(getResources().getColor(R.color.title_background_color_2));
                bottomAddToCartButton.setTextColor(getResources().getColor(R.color.white_color));

                addToCartButton.setEnabled(true);
                addToCartButton.setText(getResources().getString(R.string.addToCart));
                addToCartButton.setBackgroundColor(getResources().getColor(R.color.title_background_color_2));
                addToCartButton.setTextColor(getResources().getColor(R.color.white_color));
            } else {
                bottomAddToCartButton.setEnabled(false);
                bottomAddToCartButton.setText(getResources().getString(R.string.outOfStock));
                bottomAddToCartButton.setTextColor(getResources().getColor(R.color.text_new_gray_color));
                bottomAddToCartButton.setBackgroundColor(getResources().getColor(R.color.divider_gray_color));

                addToCartButton.setEnabled(false);
                addToCartButton.setText(getResources().getString(R.string.outOfStock));
                addToCartButton.setTextColor(getResources().getColor(R.color.text_new_gray_color));
                addToCartButton.setBackgroundColor(getResources().getColor(R.color.divider_gray_color));
            }
        }
    }

    private void updateWishlistIcon() {
        Bitmap setIconBitmap = null;
        // getWishlistIndex returns -1 when the product is not in the wishlist. Any other index
        // counts as present.
        if (cartManager.getWishlistIndex(product) != -1) {
            inWishlist = true;
            setIconBitmap = wishlistOnBitmap;
            wishIcon.setImageBitmap(setIconBitmap);
        } else {
            inWishlist = false;
            setIconBitmap = wishlistOffBitmap;
            wishIcon.setImageBitmap(null);
        }
        wishlistIcon.setImageBitmap(setIconBitmap);
        bottomWishlistIcon.setImageBitmap(setIconBitmap);
    }

    /**
     * Every request carries the same messenger, so ServiceHandler handles all replies on the main
     * thread it was created on.
     */
    public void sendToService(int type, Bundle data) {
        sendMessage(type, data, messenger);
    }

    // handler for messages sent to activity, each method handles one request type
    @SuppressLint("HandlerLeak")
    private class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Reply codes match the codes used when sending: 32 for config, 6 for product, 9 for
            // cart, 10 for wishlist, 42 for description and 43 for enquiry. Unknown codes fall
            // through to Handler's default handling.
            switch (msg.what) {
                case 32:
                    handleConfigResponse(msg);
                    break;
                case 6:
                    handleProductResponse(msg);
                    break;
                case 9:
                    handleCartResponse(msg);
                    break;
                case 10: {
                    handleWishlistResponse(msg);
                    break;
                }

                case 42: {
                    showDescription(msg);
                    break;
                }
                case 43: {
                    handleEnquiryResponse(msg);
                    break;
                }

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * On success, the enquiry form closes. On failure it stays open so the user can resubmit. The
     * progress dialog closes in both cases.
     */
    private void handleEnquiryResponse(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean isSuccess = data.getBoolean("REQUEST_STATUS");
            if (isSuccess) {
                showToast("Your enquiry has been sent successfully.");
                enquiryDialog.dismiss();
            } else {
                showToast("Failed to send your enquiry.");
            }
            enquiryProgressDialog.dismiss();
        } catch (Exception exception) {
            new ErrorReportTask(this, exception,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * The config JSON supplies the shipping and more-section flags. getBoolean throws when a key
     * is missing, which skips the rebuild below.
     */
    private void handleConfigResponse(Message msg) {
        try {
            Bundle data = msg.getData();
            String config = data.getString(getString(R.string.config));
            JSONObject configJson = new JSONObject(config);
            showShippingCharge = configJson.getBoolean(getString(R.string.shipping_charge));
            showMoreSection = configJson.getBoolean(getString(R.string.is_more_section));
            // This rebuild uses the product from the intent, so the screen can fill in before the
            // full detail arrives. A later product reply rebuilds it again.
            applyProductData();
            loadAllViews();
        } catch (Exception exception) {
            new ErrorReportTask(this, exception,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Only a successful reply re-reads wishlist membership from the cart manager. A failed reply
     * leaves the icons and inWishlist unchanged.
     */
    private void handleWishlistResponse(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean isSuccess = data.getBoolean("REQUEST_STATUS");
            if (isSuccess) {
                updateWishlistIcon();
            }
        } catch (Exception exception) {
            new ErrorReportTask(this, exception,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    private void handleCartResponse(Message msg) {
        try {
            Bundle data = msg.getData();
            // The overlay is hidden before anything else, so touches work again even when the rest
            // of this reply fails.
            progressOverlay.setVisibility(View.GONE);
            progressOverlay.setBackgroundColor(Color.WHITE);
            boolean isSuccess = data.getBoolean("REQUEST_STATUS");
            // Only replies tagged with the add string are handled here. Any cart reply still
            // refreshes the badge below.
            if (data.containsKey("TAG") && data.getString("TAG").equalsIgnoreCase(getString(R.string.add))) {
                if (data.containsKey(getString(R.string.add))) {
                    String message = data.getString(getString(R.string.add));
                    showToast(message);
                    if (message.contains(context.getString(R.string.no_quantity))) {

                    }
                    if (isSuccess && data.containsKey(getString(R.string.cart_item))) {
                        CartItem2 cartItem = (CartItem2) data.getSerializable(getString(R.string.cart_item));
                        // findVariantPosition gives -1 for an unknown variant id. Its position in
                        // the list is also checked against the list size before use.
                        int variantPosition = productManager.findVariantPosition(product, cartItem.getVariantId());
                        if (variantPosition != -1) {
                            if (product.getVariants() != null && product.getVariants().size() > variantPosition) {
                                ProductVariant variant = product.getVariants().get(variantPosition);
                                variant.setInCart(true);
                                // Only when the added variant is the one on screen does its button
                                // flip and switch to "go to cart".
                                if (selectedVariant != null && selectedVariant.getId().equalsIgnoreCase(variant.getId())) {
                                    refreshCartButton(variant);
                                    updateCartButtonText(variant);
                                }
                            }
                        }
                    }
                }
            }
            bindShopifyService();
        } catch (Exception exception) {
            new ErrorReportTask(this, exception,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Enquiry-only products keep the send-enquiry label. Others show "go to cart" when the variant
     * is already in the cart, and "add to cart" otherwise.
     */
    private void updateCartButtonText(ProductVariant variant) {
        if (product.isEnquiryOnly()) {
            addToCartButton.setText(getString(R.string.send_enquiry));
            bottomAddToCartButton.setText(getString(R.string.send_enquiry));
            addToCartButton.setBackgroundColor(getResources().getColor(R.color.title_background_color_2));
            bottomAddToCartButton.setTextColor(getResources().getColor(R.color.white_color));
        } else {
            if (variant.isInCart()) {
                addToCartButton.setText(getString(R.string.go_to_cart));
                bottomAddToCartButton.setText(getString(R.string.go_to_cart));
            } else {
                addToCartButton.setText(getString(R.string.addToCart));
                bottomAddToCartButton.setText(getString(R.string.addToCart));
            }
        }
    }

    private void refreshCartButton(ProductVariant variant) {
        // When the bottom bar is gone, the inline button is the one on screen and gets the
        // animation. Otherwise the bottom button does.
        if (bottomActionBar.getVisibility() == View.GONE) {
            // Flips only when the current label disagrees with the cart state.
            // updateCartButtonText, called afterwards, then writes the new label.
            if (addToCartButton.getText().toString().equalsIgnoreCase(getString(R.string.addToCart))) {
                if (variant.isInCart()) {
                    animateCartButton(addToCartButton, variant);
                }
            } else if (addToCartButton.getText().toString().equalsIgnoreCase(getString(R.string.go_to_cart))) {
                if (!variant.isInCart()) {
                    animateCartButton(addToCartButton, variant);
                }
            }
        } else {
            if (bottomAddToCartButton.getText().toString().equalsIgnoreCase(getString(R.string.addToCart))) {
                if (variant.isInCart()) {
                    animateCartButton(bottomAddToCartButton, variant);
                }
            } else if (bottomAddToCartButton.getText().toString().equalsIgnoreCase(getString(R.string.go_to_cart))) {
                if (!variant.isInCart()) {
                    animateCartButton(bottomAddToCartButton, variant);
                }
            }
        }
    }

    private void handleProductResponse(Message msg) {
        try {
            Bundle data = msg.getData();
            // The overlay, shown by the retry path, is cleared whatever the outcome.
            progressOverlay.setVisibility(View.GONE);
            boolean isSuccess = data.getBoolean("REQUEST_STATUS");
            if (isSuccess) {
                Serializable productData = data.getSerializable(getString(R.string.list));
                // The reply's product replaces the one from the intent, including its variants and
                // options.
                product = (Product) productData;
                ArrayList<ProductVariant> variants = product.getVariants();
                // A list with exactly one variant takes that variant's id and replaces the id from
                // the "ID" extra. Other lists keep the requested id.
                if (variants != null && variants.size() == 1) {
                    selectedVariantId = variants.get(0).getId();
                }

                //store the first variant for this product in memory
                if (TextUtils.isEmpty(selectedVariantId) && variants != null && variants.size() > 0) {
                    selectedVariantId = variants.get(0).getId();
                }
                applyProductData();
                loadAllViews();
            } else {
                //load failed, show try again/close dialog.
                showFetchError();
            }
            // Any "TAG" text in the reply is shown as a toast, on success and on failure.
            if (data.containsKey("TAG")) {
                showToast(data.getString("TAG"));
            }
        } catch (Exception exception) {
            new ErrorReportTask(this, exception,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
        // Placed after the try block, so it is set even when handling the reply threw.
        dataLoaded = true;
    }

    // refresh options as user makes options selection
    private void refreshOptions() {
        // minimum one option is required in option list
        // if it's only one and has default title then do not show option
        // options object initialization
        ArrayList<ProductOption> items;
        // Starts true; only the single default-title case turns it off.
        boolean showOptions = true;
        // With dependent options on, buildOptionList narrows later options to the values that
        // exist alongside the earlier choices.
        if (AppInfo.instance.hasDependentOptions()) {
            items = buildOptionList();
        } else {
            items = options;
        }
        // A single option named like the default title (ignoring case) means the product has no
        // real choices, so the panel is hidden.
        if (items != null && items.size() == 1 && items.get(0).getName().equalsIgnoreCase(getString(R.string.default_title))) {
            showOptions = false;
        }

        // Rows are rebuilt from scratch on every call, so chip highlights always follow
        // selectedOptions.
        if (showOptions && items != null && items.size() > 0) {
            optionsContainer.removeAllViews();
            optionsContainer.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View item = null;
            for (int i = 0; i < items.size(); i++) {
                final ProductOption optionItem = items.get(i);
                // An option with no values gets no row, but later rows still use their own index
                // i, so positions stay aligned with selectedOptions.
                if (optionItem.getValues().size() > 0) {
                    item = inflater.inflate(R.layout.product_options_container, null);
                    FlowLayout optionsLayout = (FlowLayout) item.findViewById(R.id.action_product_details_option_1_FlowLayout);
                    ArrayList<String> optionsList = optionItem.getValues();
                    TextView optionNameView = (TextView) item.findViewById(R.id.action_product_details_option_1_TextView);
                    optionNameView.setText(String.format("%s%s", "Select ", optionItem.getName()));
                    String selectedOption = selectedOptions[i];
                    for (int j = 0; j < optionsList.size(); j++) {
                        View textValueLayout = inflater.inflate(R.layout.product_options_layout, null);
                        TextView textValueView = (TextView) textValueLayout.findViewById(R.id.product_options_textView);
                        String optionValue = optionsList.get(j);
                        // The match is exact and case-sensitive against the raw value stored in
                        // selectedOptions.
                        if (optionValue.equals(selectedOption)) {
                            textValueLayout.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border));
                            textValueView.setTextColor(selectedColor);
                        }
                        if (!TextUtils.isEmpty(optionValue)) {
                            textValueView.setText(Html.fromHtml(optionValue));
                        } else {
                            textValueView.setText(" ");
                        }
                        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                                FlowLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                        textValueLayout.setLayoutParams(layoutParams);
                        // The tag holds the raw value rather than the HTML-rendered text, so a
                        // click stores exactly the string that the highlight compares against.
                        textValueLayout.setTag(optionValue);
                        final int optionPosition = i;
                        textValueLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Choosing option i clears option i and every later option, then
                                // sets option i. For example, ["Red", "M", "Cotton"] becomes
                                // ["Blue", "", ""] after "Blue" is clicked, because later choices
                                // may no longer exist.
                                for (int k = optionPosition; k < selectedOptions.length; k++) {
                                    selectedOptions[k] = "";
                                }
                                selectedOptions[optionPosition] = (String) view.getTag();
                                //refresh UI
                                refreshOptions();
                                //refresh cart
                                refreshCartState(true);
                            }
                        });
                        optionsLayout.addView(textValueLayout);
                    }
                    optionsContainer.addView(item);
                }
            }
            //update the selected variant
            if (!isFirstLoad) {
                // Later passes recompute the variant id from the chips. On the first pass, the id
                // from the intent or the reply stays.
                findUnselectedOption();
            }
            isFirstLoad = false;
            // Runs after the id is settled, so the prices, codes and image match the selection.
            updatePriceViews();
            showProductCodes();
            // Moves the pager to the first image of the selected variant, when it has one.
            scrollToSelectedImage();
        } else {
            // The single default-title case still resolves its variant and prices. When there are
            // no options at all, only the container is hidden, and isFirstLoad keeps its value.
            if (!showOptions) {
                if (!isFirstLoad) {
                    findUnselectedOption();
                    scrollToSelectedImage();
                }
                isFirstLoad = false;
                updatePriceViews();
            }
            optionsContainer.removeAllViews();
            optionsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Image positions are treated as counting from 1, so an image at position 3 opens page 2. A
     * variant without images leaves the pager where it is.
     */
    private void scrollToSelectedImage() {
        if (product.getVariants() != null && product.getVariants().size() > 0) {
            selectedVariant = productManager.findVariant(product, selectedVariantId);
        } else {
            selectedVariant = null;
        }
        if (selectedVariant != null) {
            ArrayList<ProductImage> images = selectedVariant.getImages();
            if (images != null && images.size() > 0) {
                int imageId = images.get(0).getPosition();
                imagePager.setCurrentItem(imageId - 1);
            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled. "Try Again" resends the product request with the
     * current product behind a transparent overlay, and "Close" ends the activity.
     */
    private void showFetchError() {
        android.support.v7.app.AlertDialog.Builder errorBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        errorBuilder.setMessage(getResources().getString(R.string.product_fetch_fail));
        errorBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Bundle fetchProductInfo = new Bundle();
                    fetchProductInfo.putSerializable(getString(R.string.list), product);
                    sendToService(6, fetchProductInfo);
                    progressOverlay.setVisibility(View.VISIBLE);
                    progressOverlay.setBackgroundColor(Color.TRANSPARENT);
                } catch (Exception exception) {
                    new ErrorReportTask(ProductDetailsActivity.this, exception,
                            getResources().getString(R.string.app_id),
                            getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                }
            }
        });
        errorBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProductDetailsActivity.this.finish();
            }
        });
        android.support.v7.app.AlertDialog alertDialog = errorBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Keeps option 0 complete and narrows each later option to values found in variants that share
     * the chosen first value. For example, with variants (Red,S), (Red,M) and (Blue,L) and "Red"
     * chosen, Size offers only S and M. With nothing chosen it returns the full list. With a
     * choice but no variants it returns an empty list.
     */
    private ArrayList<ProductOption> buildOptionList() {
        ArrayList<ProductOption> newOptions = null;
        try {
            newOptions = new ArrayList<>();
            if (selectedOptions != null && selectedOptions.length > 0 && !TextUtils.isEmpty(selectedOptions[0])) {
                if (product.getVariants() != null && product.getVariants().size() > 0) {
                    //one option is always selected. Let's add it to selected list
                    String selectedItem = selectedOptions[0];
                    newOptions.add(options.get(0));
                    //find all the variants which has selected options
                    ArrayList<ProductVariant> variants = product.getVariants();
                    String previousOption = "";
                    ArrayList<ProductVariant> filteredVariants = new ArrayList<>();
                    for (int i = 0; i < variants.size(); i++) {
                        ProductVariant variant = variants.get(i);
                        ArrayList<ProductOption> variantOptions = variant.getOptions();
                        // The first-option match ignores case. Variants with no options are
                        // skipped.
                        if (variantOptions.size() > 0) {
                            String optionName = variantOptions.get(0).getName();
                            if (selectedItem.equalsIgnoreCase(optionName)) {
                                filteredVariants.add(variants.get(i));
                            }
                        }
                    }
                    for (int i = 1; i < selectedOptions.length; i++) {
                        ProductOption actualOption = options.get(i);
                        ProductOption filteredOption = new ProductOption();
                        ArrayList<String> filteredOptionValues = new ArrayList<>();
                        filteredOption.setName(actualOption.getName());
                        filteredOption.setId(actualOption.getId());
                        filteredOption.setPosition(actualOption.getPosition());
                        filteredOption.setProductId(actualOption.getProductId());
                        filteredOption.setType(actualOption.getType());
                        for (int j = 0; j < filteredVariants.size(); j++) {
                            ProductVariant variant = filteredVariants.get(j);
                            ArrayList<ProductOption> variantOptions = variant.getOptions();
                            if (variantOptions.size() > i) {
                                String filteredOptionValue = variantOptions.get(i).getName();
                                String prevOptionValue = variantOptions.get(i - 1).getName();
                                // From the third option on, a value is kept only when the
                                // variant's previous option equals the previous choice. A blank
                                // previous choice puts no limit on the values.
                                if ((TextUtils.isEmpty(previousOption) || previousOption.equalsIgnoreCase(prevOptionValue))) {
                                    if (!filteredOptionValues.contains(filteredOptionValue)) {
                                        filteredOptionValues.add(filteredOptionValue);
                                    }
                                }
                            }
                        }
                        filteredOption.setValues(filteredOptionValues);
                        newOptions.add(filteredOption);
                        // The choice for option i becomes the filter for option i+1 on the next
                        // pass.
                        previousOption = selectedOptions[i];
                    }
                }
            } else {
                newOptions = options;
            }
        } catch (Exception exception) {
            new ErrorReportTask(this, exception,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            // If anything fails while filtering, the full option list is used, so the panel still
            // renders.
            newOptions = options;
        }
        return newOptions;
    }

    /**
     * <pre>
     * Resets optionId and selectedVariantId, then looks for the first
     * option without a selection. The values selected before it are joined
     * into "leadingString" and compared with every variant's joined option
     * values; on a match optionId and selectedVariantId are set.
     * </pre>
     *
     * @return index of the first unselected option when no variant matched,
     *         -1 otherwise
     */
    private int findUnselectedOption() {
        // Both fields are reset before the search. When nothing matches, selectedVariantId stays
        // empty, and later findVariant calls receive "". When dependent options are off, the
        // method always returns -1 and sets both fields when the full selection matches a variant.
        optionId = -1;
        selectedVariantId = "";
        if (AppInfo.instance.hasDependentOptions()) {
            String leadingString = "";
            int i = 0, j = 0;
            // Values are joined with no separator and compared ignoring case. For example, with
            // ["Red", "", ""], the loop stops at index 1 and tests "Red" against each variant's
            // joined values, such as "RedSCotton". No match returns 1, which asks the user for
            // option 1.
            for (i = 0; i < selectedOptions.length; i++) {
                if (TextUtils.isEmpty(selectedOptions[i])) {
                    // find product by corresponding one
                    ArrayList<ProductVariant> variants = product.getVariants();
                    for (j = 0; j < variants.size(); j++) {
                        String keyString = "";
                        ProductVariant variant = variants.get(j);
                        ArrayList<ProductOption> variantOptions = variant.getOptions();
                        for (int k = 0; k < variantOptions.size(); k++) {
                            keyString = keyString + variantOptions.get(k).getName();
                        }
                        // A partial selection can still match a variant with fewer options. For
                        // example, a variant whose only option is "Red" matches "Red".
                        if (leadingString.equalsIgnoreCase(keyString)) {
                            optionId = j;
                            selectedVariantId = variant.getId();
                            return -1;
                        }
                    }
                    return i;
                } else {
                    leadingString = leadingString + selectedOptions[i];
                }
            }
            // Reached only when every option is selected. A full join such as "RedM" picks the
            // first variant that joins to the same text, ignoring case.
            ArrayList<ProductVariant> variants = product.getVariants();
            for (j = 0; j < variants.size(); j++) {
                String keyString = "";
                ProductVariant variant = variants.get(j);
                ArrayList<ProductOption> variantOptions = variant.getOptions();
                for (int k = 0; k < variantOptions.size(); k++) {
                    keyString = keyString + variantOptions.get(k).getName();
                }
                if (leadingString.equalsIgnoreCase(keyString)) {
                    optionId = j;
                    selectedVariantId = variant.getId();
                    break;
                }
            }
        } else if (selectedOptions != null && product.getVariants() != null) {
            // Blank entries add nothing, so ["Red", ""] joins to "Red". With no match, the method
            // still returns -1 and leaves the id empty, so addToCart shows "not available" instead
            // of asking for an option.
            String fullString = "";
            for (int i = 0; i < selectedOptions.length; i++) {
                fullString = fullString + selectedOptions[i];
            }
            ArrayList<ProductVariant> variants = product.getVariants();
            for (int j = 0; j < variants.size(); j++) {
                String keyString = "";
                ArrayList<ProductOption> variantOptions = variants.get(j).getOptions();
                for (int k = 0; k < variantOptions.size(); k++) {
                    keyString = keyString + variantOptions.get(k).getName();
                }
                if (fullString.equalsIgnoreCase(keyString)) {
                    optionId = j;
                    selectedVariantId = variants.get(j).getId();
                    break;
                }
            }
        }
        return -1;
    }

    /**
     * Called once the options panel has been built.
     */
    private void onOptionsReady() {
    }

    /**
     * A new adapter is made on every load, so it picks up the current product's images. The
     * indicator is rebound to the pager.
     */
    private void setupImagePager() {
        imageAdapter = new ImagePagerAdapter(this);
        imagePager.setAdapter(imageAdapter);
        pageIndicator.setViewPager(imagePager);
    }

    /**
     * Resolves the variant from selectedVariantId. A variant already in the cart opens the cart
     * screen. An unknown id shows a toast. Otherwise the option summary decides between adding at
     * once and asking the user to confirm. A product with no variants goes straight to the
     * confirmation dialog with an empty summary.
     */
    private void addToCart(final int quantity) {
        boolean continueAddToCart = true;
        String optionText = "";
        if (product.getVariants() != null && product.getVariants().size() > 0) {
            ProductVariant variant = productManager.findVariant(product, selectedVariantId);
            if (variant != null) {
                if (!variant.isInCart()) {
                    ArrayList<ProductOption> mainOptions = product.getOptions();
                    ArrayList<ProductOption> selectedOptions = variant.getOptions();
                    for (int i = 0; i < selectedOptions.size(); i++) {
                        // Option values are parsed as HTML and reduced to plain text for the
                        // confirmation message.
                        String content = Html.fromHtml(selectedOptions.get(i).getName()).toString();
                        // Product options and variant values are paired by index. For example,
                        // Color and Size with Red and M build "\nColor : Red\nSize : M".
                        optionText = optionText + "\n" + mainOptions.get(i).getName() + " : " + content;
                    }
                } else {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("feature_name", getString(R.string.title_shopping_cart));
                        obj.put("container_id", "2");
                        Intent planetsIntent = new Intent(getApplicationContext(),
                                MainActivityContainer.class);
                        planetsIntent.putExtra("feature_details", obj.toString());
                        startActivity(planetsIntent);
                        continueAddToCart = false;
                    } catch (Exception exception) {
                        new ErrorReportTask(this, exception,
                                getResources().getString(R.string.app_id),
                                getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                    }
                }
            } else {
                showToast("The selected options are not available");
                continueAddToCart = false;
                optionText = getString(R.string.default_title);
            }
        }
        // An unmatched variant is reported to the user and not added. A matched variant asks the
        // user to confirm the option list first.
        // An item already in the cart opens the cart instead.
        if (continueAddToCart) {
            // A summary that contains the default title skips confirmation, because there is no
            // real choice to confirm.
            if (optionText.contains(getResources().getString(R.string.default_title))) {
                progressOverlay.setVisibility(View.VISIBLE);
                progressOverlay.setBackgroundColor(Color.TRANSPARENT);
                CartItem2 cartItem = new CartItem2();
                cartItem.setProduct(product);
                cartItem.setQuantity(quantity);
                // optionId was set by the findUnselectedOption call made just before this method.
                cartItem.setVariantPosition(optionId);
                // selectedVariant must be non-null here; an unmatched variant never reaches this
                // line.
                cartItem.setVariantId(selectedVariant.getId());
                Bundle addProductToCart = new Bundle();
                addProductToCart.putString("TAG", getString(R.string.add));
                addProductToCart.putSerializable(getString(R.string.cart_item), cartItem);
                sendToService(9, addProductToCart);
            } else {
                // "Confirm" sends the same cart request as the direct path. "Change" only closes
                // the dialog and keeps the chips as they are.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setCancelable(false);
                builder1.setMessage(getResources().getString(R.string.add_to_cart_alert_msg) + " " + optionText)
                        .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                progressOverlay.setVisibility(View.VISIBLE);
                                progressOverlay.setBackgroundColor(Color.TRANSPARENT);
                                CartItem2 cartItem = new CartItem2();
                                cartItem.setProduct(product);
                                cartItem.setQuantity(quantity);
                                cartItem.setVariantPosition(optionId);
                                if (selectedVariant != null) {
                                    cartItem.setVariantId(selectedVariant.getId());
                                }
                                Bundle addProductToCart = new Bundle();
                                addProductToCart.putString("TAG", getString(R.string.add));
                                addProductToCart.putSerializable(getString(R.string.cart_item), cartItem);
                                sendToService(9, addProductToCart);
                                dialog.cancel();
                            }
                        }).setNegativeButton("Change", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert1 = builder1.create();
                alert1.show();
            }
        }
    }

    /**
     * The same request, code 10 with the add tag, goes out for both adding and removing. Only the
     * toast depends on inWishlist, and the icons update when the reply arrives.
     */
    private class WishlistClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!inWishlist) {
                showToast(getResources().getString(R.string.adding_to_wishlist));
            } else {
                showToast(getResources().getString(R.string.remove_from_wishlist));
            }
            Bundle addToWishlist = new Bundle();
            addToWishlist.putString("TAG", getString(R.string.add));
            addToWishlist.putSerializable(getString(R.string.wish_list), product);
            sendToService(10, addToWishlist);
        }
    }

    /**
     * Enquiry-only products open the enquiry form. Other products first resolve the selection; a
     * complete match adds one unit, and a missing option shows a toast naming it.
     */
    class AddToCartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (product.isEnquiryOnly()) {
                    showEnquiryDialog();
                } else {
                    //find whether options are fully selected or not
                    int optionNeedsAttention = findUnselectedOption();
                    if (optionNeedsAttention == -1) {
                        addToCart(1);
                    } else {
                        // "Product" is the fallback name when the returned index is past the end
                        // of the option list.
                        String itemName = "Product";
                        if (options.size() > optionNeedsAttention) {
                            itemName = options.get(optionNeedsAttention).getName();
                        }
                        Toast toast = Toast.makeText(getApplicationContext(), "Please Select " + itemName,
                                Toast.LENGTH_SHORT);
                        // The toast sits at the top, offset by the action bar height plus 20
                        // pixels so it appears below the bar.
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                                0,
                                getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) + 20);
                        toast.show();
                    }
                }
            } catch (Exception exception) {
                new ErrorReportTask(ProductDetailsActivity.this, exception,
                        getResources().getString(R.string.app_id),
                        getResources().getString(R.string.api_key),
                        ProductDetailsActivity.this.getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * The share text holds the app name and the product title, followed by either a deep link
     * built from the product id or the product's web URL. The share is then tracked as a product
     * event with value 1.
     */
    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Spanned shareProductTitle = null;
            if (!TextUtils.isEmpty(product.getTitle())) {
                shareProductTitle = Html.fromHtml(product.getTitle());
            } else {
                shareProductTitle = Html.fromHtml(" ");
            }

            StringBuilder shareTextBuilder = new StringBuilder();
            if (AppInfo.instance != null && AppInfo.instance.isDeepLinkEnabled()) {
                shareTextBuilder.append("Check out what I have found on the " + getString(R.string.app_name) + ". \nI think you will like the " + shareProductTitle + ".\n\n" + getString(R.string.deep_link_host) + getString(R.string.deep_link_product_suburl) + product.getId());
            } else {
                shareTextBuilder.append("Check out what I have found on the " + getString(R.string.app_name) + ". \nI think you will like the " + shareProductTitle + ".\n\n" + product.getUrl());
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareTextBuilder.toString());
            startActivity(Intent.createChooser(shareIntent, "Sharing " + shareProductTitle + " via " + getString(R.string.app_name)));
            appSettings.trackEvent(getString(R.string.category_product), getString(R.string.action_product_shared), product.getId(), 1L);
        }
    }

    /**
     * The target is picked by view id, so calls made with either button animate the matching
     * field.
     */
    private void animateCartButton(View cartAddButton, ProductVariant variant) {
        if (cartAddButton.getId() == R.id.btn_add_to_cart) {
            addToCartAnimator.setTarget(addToCartButton);
        } else {
            addToCartAnimator.setTarget(bottomAddToCartButton);
        }
        addToCartAnimator.start();
        addToCartAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * Builds a new form on each call. It offers quantities 1 to 999 and validates the fields in
     * order: name, email, email format, mobile, mobile format, message. The first failing check
     * shows a toast. A valid form sends code 43 with the current selectedVariantId as option_id.
     */
    private void showEnquiryDialog() {
        enquiryDialog = new Dialog(this);
        enquiryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        enquiryDialog.setContentView(R.layout.activity_enquiry);
        final EditText nameView = (EditText) enquiryDialog.findViewById(R.id.enquiry_name_et);
        final EditText emailView = (EditText) enquiryDialog.findViewById(R.id.enquiry_email_et);
        final EditText mobileView = (EditText) enquiryDialog.findViewById(R.id.enquiry_mobile_et);
        final EditText messageView = (EditText) enquiryDialog.findViewById(R.id.enquiry_message_et);
        final Spinner quantitySpinnerView = (Spinner) enquiryDialog.findViewById(R.id.editaddressactivity_country_spinner);
        ArrayList<String> quantityArrayList = new ArrayList<String>();
        // The loop runs from 1 up to, but not including, 1000, giving 999 quantity entries with
        // "1" first.
        for (int i = 1; i < 1000; i++) {
            quantityArrayList.add(String.valueOf(i));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                quantityArrayList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        quantitySpinnerView.setAdapter(adapter);
        Button submitButton = (Button) enquiryDialog.findViewById(R.id.editaddressactivity_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameStr = nameView.getText().toString().trim();
                String emailStr = emailView.getText().toString().trim();
                String mobileStr = mobileView.getText().toString().trim();
                String messageStr = messageView.getText().toString().trim();
                if (TextUtils.isEmpty(nameStr)) {
                    showToast("Please enter your name");
                } else if (TextUtils.isEmpty(emailStr)) {
                    showToast("Please enter your email");
                } else if (!appSettings.isValidEmail(emailStr)) {
                    showToast("Please enter valid email");
                } else if (TextUtils.isEmpty(mobileStr)) {
                    showToast("Please enter your mobile number");
                } else if (!appSettings.isValidPhoneNumber(mobileStr)) {
                    showToast(getString(R.string.please_enter_valid_mobile));
                } else if (TextUtils.isEmpty(messageStr)) {
                    showToast("Please enter your message");
                } else {
                    //send enquiry
                    Bundle enquiryData = new Bundle();
                    enquiryData.putString("name", nameStr);
                    enquiryData.putString("email", emailStr);
                    enquiryData.putString("mobile", mobileStr);
                    enquiryData.putString("message", messageStr);
                    enquiryData.putString("product_id", product.getId());
                    enquiryData.putString("option_id", selectedVariantId);
                    // The spinner starts on its first entry, so a quantity is always selected.
                    enquiryData.putString("quantity", quantitySpinnerView.getSelectedItem().toString());
                    sendToService(43, enquiryData);
                    enquiryProgressDialog.show();
                }
            }
        });
        Window dialogWindow = enquiryDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // The window animation style is set on the attributes before show so it applies to this
        // dialog's entry and exit.
        layoutParams.windowAnimations = R.style.sortDialogAnimation;
        enquiryDialog.show();
    }

    /**
     * Reads the size chart JSON. Only content_type "html" does anything: it opens the URL of the
     * first "data" entry in WebViewTitleActivity with the product title, for example
     * {"content_type":"html","data":[{"url":...}]}. optString gives "" when the type is missing,
     * so other charts are ignored.
     */
    View.OnClickListener sizeChartClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                String sizeDetailJsonString = product.getSizeChart();
                if (!TextUtils.isEmpty(sizeDetailJsonString)) {
                    JSONObject sizeDetailJson = new JSONObject(sizeDetailJsonString);
                    String contentType = sizeDetailJson.optString("content_type");
                    if (contentType.equals("html")) {
                        JSONArray detailArray = sizeDetailJson.getJSONArray("data");
                        JSONObject detailObj = detailArray.getJSONObject(0);
                        String sizeDetailUrl = detailObj.getString("url");
                        final Intent intent = new Intent(ProductDetailsActivity.this, WebViewTitleActivity.class);
                        intent.putExtra("url", sizeDetailUrl);
                        intent.putExtra("title", product.getTitle());
                        ProductDetailsActivity.this.startActivity(intent);
                        overridePendingTransition(R.anim.shopify_right_in,
                                R.anim.shopify_left_out);
                    }
                }
            } catch (Exception exception) {
                new ErrorReportTask(ProductDetailsActivity.this, exception,
                        getResources().getString(R.string.app_id),
                        getResources().getString(R.string.api_key),
                        ProductDetailsActivity.this.getClass().getSimpleName()).execute();
            }
        }
    };

    private void showDeliveryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Context mContext = ProductDetailsActivity.this;
        // The input field accepts digits only.
        EditText et = new EditText(mContext);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setMessage(getString(R.string.check_deliver_options));
        builder.setTitle(getString(R.string.delivery));
        builder.setView(et);
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Builds the product image pages from the product's images, read when the adapter is created.
     * A product with no images gets one entry with an empty URL, so the pager still shows one
     * placeholder page.
     */
    class ImagePagerAdapter extends PagerAdapter {
        ArrayList<ProductImage> images = null;
        LayoutInflater inflater;
        Context context;
        private Picasso imageLoader;

        public ImagePagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = Picasso.with(this.context);
            if (product.getImages() == null || product.getImages().size() == 0) {
                ProductImage image = new ProductImage();
                image.setUrl("");
                images = new ArrayList<>();
                images.add(image);
            } else {
                this.images = product.getImages();
            }
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own root view, which instantiateItem returns.
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View imageLayout = inflater.inflate(R.layout.pager_item, container, false);
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.pager_item_imageView);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.pager_item_progressBar);
            final ProductImage image = images.get(position);
            if (image != null) {
                // Run on every page creation. The dot indicator is hidden for a single image but
                // keeps its space.
                if (images.size() == 1) {
                    indicatorLayout.setVisibility(View.INVISIBLE);
                } else {
                    indicatorLayout.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(image.getUrl())) {
                    final String imagePath = image.getUrl();
                    // Clears any earlier image from the view before the new load starts.
                    imageView.setImageResource(0);
                    final int width = getResources().getDisplayMetrics().widthPixels;
                    final int height = (int) getResources().getDimension(R.dimen.pdp_img_height);
                    // The square side keeps the display area: width 1080 and height 900 give
                    // sqrt(972000) ≈ 985.9, rounded up to 986. The transformation then fits the
                    // image to width × height.
                    int side = (int) Math.ceil(Math.sqrt(width * height));

                    // on failure, retry once without resizing before showing the placeholder
                    imageLoader.load(imagePath).resize(side, side).transform(new ru.truba.touchgallery.ResizeTransformation(context, width, height)).centerInside()
                            .into(imageView, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    spinner.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    // The second attempt skips the square resize and keeps the
                                    // transformation. If it also fails, the no-image placeholder
                                    // is shown.
                                    imageLoader.load(imagePath).transform(new ru.truba.touchgallery.ResizeTransformation(context, width, height))
                                            .into(imageView, new com.squareup.picasso.Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    spinner.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {
                                                    spinner.setVisibility(View.GONE);
                                                    imageView.setImageResource(R.drawable.icon_product_no_image);
                                                }
                                            });
                                }
                            });
                } else {
                    imageView.setImageResource(R.drawable.icon_product_no_image);
                }
            }
            imageView.setTag(position);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only non-empty URLs go to the full-screen viewer. With none, the tap does
                    // nothing.
                    ArrayList<String> imageUrls = new ArrayList<>();
                    for (int i = 0; i < images.size(); i++) {
                        String url = images.get(i).getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            imageUrls.add(url);
                        }
                    }
                    if (imageUrls.size() > 0) {
                        Intent intent = new Intent(ProductDetailsActivity.this, ProductFullScreenActivity.class);
                        intent.putExtra("position", position);
                        intent.putStringArrayListExtra("imageUrls", imageUrls);
                        startActivity(intent);
                        overridePendingTransition(R.anim.shopify_left_in,
                                R.anim.shopify_right_out);
                    }
                }
            });
            // The page root is added to the container and returned as its key.
            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same root view that instantiateItem added.
            container.removeView((View) object);
        }

    }
}
