/*
 * Shows the products of one category, or of a search, as a two-column grid or a one-column list,
 * and lets the user sort, filter, wishlist, share and open any product. All data comes from a
 * service over Messenger messages: sendRequest sends a request code with a Bundle and the reply
 * Messenger mMessenger2, and MessageHandler routes each reply by its what code to a handle*
 * method. On a category start, onServiceBound asks for sort options (12) and filter visibility
 * (34); the sort reply picks a default sort and calls requestMoreProducts, which asks for a
 * product page (5). Each page reply appends to the shared products list and rebinds
 * ProductAdapter. The scroll listener asks for the next page near the end, with isLoading and
 * hasReachedEnd keeping requests to one at a time and stopping them after the last page.
 */
package com.normevo.store823.activities;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.normevo.store823.R;
import com.normevo.store823.cache.AppConfigManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.DebugLog;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.Category;
import privaza.android.baselib.model.CartItem2;
import privaza.android.baselib.model.Product;
import privaza.android.baselib.model.ProductFilter;
import privaza.android.baselib.model.ProductImage;
import privaza.android.baselib.model.ProductVariant;
import privaza.android.baselib.model.SortOption;
import ru.truba.touchgallery.ResizeTransformation;

/**
 * Loads products list of selected category.
 * Shows information about products in list
 * and user can browse product details by clicking
 * on particular product item from the list.
 */
public class ProductActivity extends ServiceToolbarActivity {
    /**
     * Holds either gridLayout or listLayout; the menu toggle swaps between them and rebuilds the
     * adapter, because row views are chosen by isGridView when they are created.
     */
    private RecyclerView productRecycler;
    /**
     * Two-column manager whose span lookup widens the footer row to the full width.
     */
    private GridLayoutManager gridLayout;
    /**
     * Single-column manager; it is a GridLayoutManager too, so the scroll listener can call
     * findLastVisibleItemPosition on either manager.
     */
    private GridLayoutManager listLayout;
    /**
     * All products loaded so far. Page replies append to it; handleProductsResponse and
     * handleSearchIntent replace it; sort and filter changes clear it. ProductAdapter reads this
     * field directly, so a reassignment is picked up on its next notify.
     */
    private ArrayList<Product> products;
    private String pageTitle;
    private LinearLayout sortLayout = null;
    private LinearLayout filterLayout = null;
    TextView sortText = null;
    TextView filterText = null;
    private ImageView filterIcon;
    private ImageView sortIcon;
    SortClickListener sortClickListener = null;
    AlertDialog sortDialog = null;
    FilterClickListener filterClickListener = null;
    private CartManager cartStore;
    private TextView cartCountText;
    private LinearLayout actionButtonsLayout;
    private LinearLayout bottomLayout;
    /**
     * Index into sortOptions of the chosen sort; -1 means none and turns the sort button gray. It
     * starts at 0, so the first option is checked the first time the dialog opens.
     */
    private int selectedSortIndex = 0;
    private ArrayList<SortOption> sortOptions = null;
    /**
     * Current presentation; read by the menu, the scroll listener and ProductAdapter when it
     * creates and binds rows.
     */
    private boolean isGridView = true;
    private ProductAdapter adapter = null;
    /**
     * One footer view shared by every FooterHolder, holding the load-more spinner and the
     * end-of-list text.
     */
    private View footerView;
    /**
     * TAG value from the most recent page reply, sent back unchanged with the next page request;
     * empty until the first reply.
     */
    private String listTag = "";
    /**
     * True while a product page request is outstanding; the scroll listener and handleSortResponse
     * send no new page request while it is set.
     */
    private boolean isLoading = false;
    /**
     * Mirrors "products_end" from the latest reply; once true, scrolling to the bottom sends no
     * more requests until a new sort resets it.
     */
    private boolean hasReachedEnd = false;
    private TextView endOfListText;
    private ProgressBar loadMoreProgress;
    /**
     * Category id read from the intent's "ID" extra and sent with every page request.
     */
    private String categoryId = "";
    /**
     * Value of the chosen SortOption, or the category's default order, sent as "SORT_ORDER" with
     * product requests.
     */
    private String sortOrder = "";
    private RelativeLayout errorLayout;
    private ImageView errorImage;
    private TextView errorTitle;
    private TextView errorDescription;
    private Button retryButton;
    /**
     * When true, the toolbar subtitle shows the loaded count, e.g. "24 items" for 24 products.
     */
    private boolean showItemCount = false;
    /**
     * Adapter position of the last tapped wishlist icon; the wishlist reply refreshes only that
     * row.
     */
    private int pendingWishlistPosition = -1;
    /**
     * Becomes true once FilterActivity2 returns a selection. From then on, page requests carry
     * filterList, the "no products" text names the filter, and handleFilterResponse stops
     * overwriting filterList.
     */
    private boolean hasFilters = false;
    /**
     * Filter selection passed to and returned from FilterActivity2, and sent with filtered
     * requests.
     */
    private ArrayList<ProductFilter> filterList;
    /**
     * Formats variant prices and MRPs in each row.
     */
    public AppConfigManager priceFormatter;

    /**
     * Limits the offline toast to once per approach to the list end; reset when the user scrolls
     * back up.
     */
    boolean endErrorShown = false;

    /// Set once a product list response has been received for the latest request
    private boolean productsReceived = false;
    /**
     * Full-screen spinner shown while the first page, or a re-sorted or re-filtered list, is
     * loading.
     */
    private ProgressBar productProgressBar;
    /**
     * Reply channel given with every request; its MessageHandler is created here on the main
     * thread, so reply handlers can update views directly.
     */
    private Messenger mMessenger2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, and products must exist before the
        // adapter or scroll listener reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        products = new ArrayList<>();
        // Default title; intent extras may replace it later in onServiceBound or
        // handleSearchIntent.
        pageTitle = getTitle().toString();
        cartStore = CartManager.getInstance(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, so the RecyclerView adds it itself as the footer row.
        footerView = inflater.inflate(R.layout.home_page_footer, productRecycler,
                false);

        // The spinner and end text live inside the footer, so they scroll with the list and show
        // below the last product.
        loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        endOfListText = (TextView) footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        productRecycler = (RecyclerView) findViewById(R.id.product_recyclerview);
        gridLayout = new GridLayoutManager(this, 2);
        // Makes the footer span the whole row in grid mode. With 5 products, positions 0 to 4 take
        // one span each and position 5, the footer, takes both spans.
        gridLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // adapter is only read once the RecyclerView has an adapter to lay out, which
                // populateAdapter sets before any layout pass needs spans.
                return adapter.isFooterPosition(i) ? gridLayout.getSpanCount() : 1;
            }
        });
        listLayout = new GridLayoutManager(this, 1);
        productRecycler.setLayoutManager(gridLayout);
        productRecycler.setHasFixedSize(true);

        // Pages in more products as the user nears the bottom; this listener is the only place
        // scrolling triggers a request.
        productRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int last = 0;

                if (isGridView) {
                    last = gridLayout.findLastVisibleItemPosition();
                } else {
                    last = listLayout.findLastVisibleItemPosition();
                }
                // Starts loading three rows early. With 20 products and the last visible position
                // 17, 17 + 3 = 20 ≥ 20, so the next page is requested before the footer comes into
                // view.
                last += 3;
                if (last >= products.size()) {
                    try {
                        // One request at a time, and none after the service has reported the last
                        // page.
                        if (!isLoading && !hasReachedEnd) {
                            if (endOfListText.getVisibility() == View.VISIBLE) {
                                endOfListText.setVisibility(View.GONE);
                            }
                            // Offline, the footer shows an error text instead of a spinner, and
                            // the toast appears only the first time the threshold is crossed.
                            if (appConfig.isNetworkAvailable()) {
                                loadMoreProgress.setVisibility(View.VISIBLE);
                                if (endOfListText.getVisibility() == View.VISIBLE) {
                                    endOfListText.setVisibility(View.GONE);
                                }
                                // Sets isLoading itself, so further scroll events skip this block
                                // until the reply arrives.
                                requestMoreProducts();
                            } else {
                                loadMoreProgress.setVisibility(View.GONE);
                                endOfListText.setText(R.string.popular_product_end_error);
                                endOfListText.setVisibility(View.VISIBLE);
                                if (!endErrorShown) {
                                    showToast(getString(R.string.check_internet));
                                    endErrorShown = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new ErrorReportTask(ProductActivity.this, e,
                                getResources().getString(R.string.app_id),
                                getResources().getString(R.string.api_key),
                                getClass().getSimpleName()).execute();
                    }

                } else {
                    // Above the threshold again, so the next offline approach to the end toasts
                    // again.
                    endErrorShown = false;
                    loadMoreProgress.setVisibility(View.GONE);
                }
            }
        });

        productProgressBar = (ProgressBar) findViewById(R.id.product_image_progressBar);
        mMessenger2 = new Messenger(new MessageHandler());
        sortOptions = new ArrayList<>();
        sortLayout = (LinearLayout) findViewById(R.id.linear_layout_sort);
        filterLayout = (LinearLayout) findViewById(R.id.linear_layout_filter);
        sortText = (TextView) findViewById(R.id.textView_sort);
        filterText = (TextView) findViewById(R.id.textView_filter);
        filterIcon = (ImageView) findViewById(R.id.imageview_filter_img);
        sortIcon = (ImageView) findViewById(R.id.imageview_sort_img);
        // The same listener is put on both the container and its label, so a tap on either opens
        // the dialog.
        sortClickListener = new SortClickListener();
        sortLayout.setOnClickListener(sortClickListener);
        sortText.setOnClickListener(sortClickListener);
        filterClickListener = new FilterClickListener();
        filterLayout.setOnClickListener(filterClickListener);
        filterText.setOnClickListener(filterClickListener);
        priceFormatter = AppConfigManager.getInstance(this);
        //errorScreen Views
        errorLayout = (RelativeLayout) findViewById(R.id.error_screen_view);
        errorImage = (ImageView) findViewById(R.id.error_screen_image);
        errorTitle = (TextView) findViewById(R.id.error_screen_title);
        errorDescription = (TextView) findViewById(R.id.error_screen_description);
        retryButton = (Button) findViewById(R.id.error_screen_retry_btn);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        actionButtonsLayout = (LinearLayout) findViewById(R.id.linear_layout_buttons);
        // Retry restarts the loading chain from the sort-options request; its reply in
        // handleSortResponse then asks for products.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLayout.setVisibility(View.GONE);
                // When still offline, the full error screen comes back with the connection
                // message.
                if (appConfig.isNetworkAvailable()) {
                    productProgressBar.setVisibility(View.VISIBLE);
                    //Request sort options again
                    Bundle dataBundle = new Bundle();
                    sendRequest(12, dataBundle);
                } else {
                    productProgressBar.setVisibility(View.GONE);
                    showFatalError(getString(R.string.check_internet));
                }

            }
        });

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The toggle item shows the icon for the other mode, and its title records the mode that a
        // tap will switch to.
        MenuItem item = menu.findItem(R.id.action_product_grid_list_view);
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        if (isGridView) {
            item.setIcon(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.list_view));
            // The title is used as state: onMenuItemClick compares it with "grid_view" to choose
            // the new layout, so the two literals must stay in step.
            item.setTitle("list_view");
            try {
                // Analytics failures are swallowed so they never block the menu from appearing.
                appSettings.trackEvent(getString(R.string.category_productlist), getString(R.string.action_viewtype), "gridview", 1L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            item.setIcon(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.grid_view));
            item.setTitle("grid_view");
            try {
                appSettings.trackEvent(getString(R.string.category_productlist), getString(R.string.action_viewtype), "listview", 1L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cartItem.setVisible(true);
        View view = cartItem.getActionView();
        // The badge view is looked up each time the menu is prepared, and setupToolbar fills it
        // immediately after.
        cartCountText = (TextView) view.findViewById(R.id.cart_custom_menu_textView);
        setupToolbar();
        // Opens the cart inside MainActivityContainer, described by a JSON extra with the feature
        // name and container "2".
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject cartFeatureDetail = new JSONObject();
                    cartFeatureDetail.put("feature_name", getString(R.string.title_shopping_cart));
                    cartFeatureDetail.put("container_id", "2");
                    Intent intent = null;
                    intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", cartFeatureDetail.toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e,
                            getResources().getString(R.string.app_id),
                            getResources().getString(R.string.api_key),
                            getClass().getSimpleName()).execute();
                }
            }
        });

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // While in grid mode the title is "list_view", so a tap takes the else branch and
                // switches to one column, then back on the next tap.
                if (menuItem.getTitle().toString().equalsIgnoreCase("grid_view")) {
                    productRecycler.setLayoutManager(gridLayout);
                    isGridView = true;
                    // Passing true forces a new adapter, since existing holders were inflated for
                    // the old mode.
                    populateAdapter(true);
                } else {
                    productRecycler.setLayoutManager(listLayout);
                    isGridView = false;
                    populateAdapter(true);
                }
                //Referesh view to update menu item icon
                invalidateOptionsMenu();
                // Returning false leaves the click unconsumed, so the normal options-item handling
                // still receives it.
                return false;
            }
        });
        return true;
    }

    /**
     * Updates cart count icon
     */
    private void setupToolbar() {
        // Leaves the badge text untouched when the badge isn't found yet or the cart list is null
        // or empty; with 3 items it shows the formatted count 3.
        ArrayList<CartItem2> cartList = cartStore.getCartItems();
        if (cartCountText != null && cartList != null && cartList.size() > 0) {
            cartCountText.setText(
                    String.format(getString(R.string.product_activity_cart_count),
                            cartList.size()));
        }
    }

    /**
     * Called when {@link FilterActivity2} returns.
     * Sends filter request based on filters selected in {@link FilterActivity2}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the launch in FilterClickListener; a result without the list
        // extra, such as a cancel with no data, changes nothing.
        if (requestCode == 100 && data != null && data.hasExtra(getString(R.string.list))) {
            // Filtered results replace the old list instead of being appended to it.
            products.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            filterList = (ArrayList<ProductFilter>) data.getSerializableExtra(getString(R.string.list));
            if (appConfig.isNetworkAvailable()) {
                Bundle dataBundle = new Bundle();
                if (category != null)
                    dataBundle.putSerializable(getString(R.string.categorymodel), category);

                // Sends "0" as TAG where paging requests send the stored listTag.
                dataBundle.putString("TAG", String.valueOf(0));
                dataBundle.putString("ID", String.valueOf(categoryId));
                dataBundle.putSerializable(getString(R.string.filter), filterList);
                dataBundle.putSerializable("SORT_ORDER", sortOrder);
                sendRequest(5, dataBundle);
                // Blocks the scroll listener from sending a second request while the filtered page
                // is pending.
                isLoading = true;
                productProgressBar.setVisibility(View.VISIBLE);
                loadMoreProgress.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                productsReceived = false;
                // Only recolors the sort button to match selectedSortIndex.
                bindShopifyService();
            }
            // These are set even when offline; isLoading is set above only when a request was sent,
            // and stays true until a product list response clears it.
            hasFilters = true;
            endOfListText.setVisibility(View.GONE);
            filterText.setTextColor(getResources().getColor(R.color.blackish_green));
            filterIcon.setColorFilter(getResources().getColor(R.color.blackish_green));
        }
    }

    /**
     * Optional category model from the launching intent; forwarded in product requests and used
     * for the default sort order.
     */
    private Category category;

    /**
     * Colors the sort label and icon: green when a sort option is selected, gray when
     * selectedSortIndex is -1.
     */
    private void bindShopifyService() {
        try {
            if (selectedSortIndex != -1) {
                sortText.setTextColor(getResources().getColor(R.color.blackish_green));
                sortIcon.setColorFilter(getResources().getColor(R.color.blackish_green));
            } else {
                sortText.setTextColor(getResources().getColor(R.color.gray_icon));
                sortIcon.setColorFilter(getResources().getColor(R.color.gray_icon));
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds all rows so wishlist icons, read from cartStore at bind time, reflect changes
        // made on other screens.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        appSettings.trackScreen(getString(R.string.product_listing_screen));
    }

    /**
     * Initilizes sort dialog and shows selectable list of sort option to user
     */
    private void showSortDialog() {
        // Dialog labels are the option names, in the same order as sortOptions, so the clicked
        // index maps straight back to an option.
        ArrayList<CharSequence> list = new ArrayList<>();
        for (int i = 0; i < sortOptions.size(); i++) {
            list.add(sortOptions.get(i).getName());
        }
        final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
        AlertDialog.Builder builder;
        // On API 21 and later the dialog uses the light Material alert theme.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(getString(R.string.sort));
        // A checked index of -1 shows no option selected.
        builder.setSingleChoiceItems(items, selectedSortIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Offline, the choice is ignored: the index stays as it was and only a toast is
                // shown.
                if (appConfig.isNetworkAvailable()) {
                    if (selectedSortIndex != -1) {
                        String selectedSortOption = sortOptions.get(selectedSortIndex).getValue().toString();
                        selectedSortIndex = i;
                    } else
                        selectedSortIndex = i;
                    // For example, choosing index 2 sets selectedSortIndex to 2 and sortOrder to
                    // sortOptions.get(2)'s value.
                    sortOrder = sortOptions.get(selectedSortIndex).getValue().toString();
                    productProgressBar.setVisibility(View.VISIBLE);
                    // The list is hidden and emptied so the re-sorted first page replaces it
                    // rather than being appended to the old order.
                    productRecycler.setVisibility(View.GONE);
                    // A new sort starts paging from scratch, so an earlier end-of-list flag must
                    // not block it.
                    hasReachedEnd = false;
                    products.clear();
                    // adapter is set here because the dialog only opens when products is
                    // non-empty, and the paths that fill products call populateAdapter.
                    adapter.notifyDataSetChanged();
                    Bundle dataBundle = new Bundle();
                    if (category != null)
                        dataBundle.putSerializable(getString(R.string.categorymodel), category);

                    dataBundle.putString("TAG", String.valueOf(0));
                    dataBundle.putString("ID", String.valueOf(categoryId));
                    // Filters go along only when some exist, so an empty selection sends an
                    // unfiltered request.
                    if (filterList != null && filterList.size() > 0) {
                        dataBundle.putSerializable(getString(R.string.filter), filterList);
                    }
                    dataBundle.putSerializable("SORT_ORDER", sortOrder);
                    sendRequest(5, dataBundle);
                    //Log Adb event
                    try {
                        // The event label joins the app id and the chosen option name with an
                        // underscore.
                        appSettings.trackEvent(getString(R.string.platform_engagement),
                            getString(R.string.action_product_sort),
                            AppInfo.instance.getId() + "_" + items[i].toString(), 1L, "sorting_options_on_product_listings");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    showToast(getString(R.string.internet_unavailble));
                }
                // Dismissed on both branches, and the sort button is recolored to match the index.
                sortDialog.dismiss();
                bindShopifyService();
            }
        });
        sortDialog = builder.create();
        sortDialog.getWindow().getAttributes().windowAnimations = R.style.sortDialogAnimation;
        sortDialog.show();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A search started while this activity is running is delivered here and rebuilds the list
        // from the intent.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        }
    }

    /**
     * Starts product list recreation based by collecting data from search intent
     */
    private void handleSearchIntent(Intent intent) {
        try {
            if (intent.hasExtra(getString(R.string.title))) {
                // The title extra is optional; without it the previous pageTitle stays.
                pageTitle = intent.getStringExtra(getString(R.string.title));
            }
            setTitle(pageTitle);
            // The product list comes with the intent, so no service request is made for search
            // results.
            products = (ArrayList<Product>) intent.getExtras().
                    getSerializable(getResources().getString(R.string.product_list));
            // A search with no results closes the screen with the back transition.
            if (products != null && products.size() > 0) {
                populateAdapter(false);
                if (products.size() > 0) {
                    if (showItemCount) {
                        toolbar.setSubtitle(products.size() + " items");
                    }
                    adapter.notifyDataSetChanged();
                    productProgressBar.setVisibility(View.GONE);
                } else {
                    productProgressBar.setVisibility(View.VISIBLE);
                }
            } else {
                finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {
        // Search intents show their bundled list; category intents start the chain of sort
        // options, then products.
        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        } else {
            // May be null when the extra is missing; it is sent as the string "null" through
            // String.valueOf later.
            categoryId = intent.getStringExtra("ID");
            if (intent.hasExtra(getString(R.string.categorymodel)))
                category = (Category) intent.getSerializableExtra(getString(R.string.categorymodel));

            if (intent.hasExtra(getString(R.string.title))) {
                pageTitle = intent.getStringExtra(getString(R.string.title));
            }
            if (!TextUtils.isEmpty(pageTitle)) {

                // The title may contain HTML entities or markup, so it is rendered through
                // Html.fromHtml.
                setTitle(Html.fromHtml(pageTitle));
            } else {
                setTitle("");
            }
            productProgressBar.setVisibility(View.VISIBLE);
            Bundle dataBundle = new Bundle();
            // The sort reply, handled in handleSortResponse, is what sends the first product
            // request.
            sendRequest(12, dataBundle);
        }
        //Request Filters as well
        Bundle dataBundle = new Bundle();
        // Sent on both paths; the reply, handled in handleFilterVisibility, shows or hides the
        // filter button.
        dataBundle.putString("TAG", getString(R.string.product));
        sendRequest(34, dataBundle);
    }

    /**
     * Sends request to the service to get more products
     */
    private void requestMoreProducts() {
        try {
            // Cleared so FilterClickListener can tell whether a reply has come back since this
            // request.
            productsReceived = false;
            if (appConfig.isNetworkAvailable()) {
                isLoading = true;
                Bundle dataBundle = new Bundle();
                dataBundle.putString("ID", String.valueOf(categoryId));
                dataBundle.putString("TAG", listTag);
                // Built as sortBy + "+" + direction; for example "price" and "asc" give
                // "price+asc". It stays null when no option is selected, the index is out of
                // range, or either part is empty.
                String sort = null;
                if (selectedSortIndex != -1 && selectedSortIndex < sortOptions.size()) {
                    bindShopifyService();

                    if (!TextUtils.isEmpty(sortOptions.get(selectedSortIndex).getSortBy()) && !TextUtils.isEmpty(sortOptions.get(selectedSortIndex).getSortDirection())) {
                        sort = sortOptions.get(selectedSortIndex).getSortBy() + "+" + sortOptions.get(selectedSortIndex).getSortDirection();
                    }
                }
                dataBundle.putString("ORDER", sort);
                dataBundle.putString("SORT_ORDER", sortOrder);
                if (category != null)
                    dataBundle.putSerializable(getString(R.string.categorymodel), category);

                // The last loaded product goes along under the product_list key; when nothing is
                // loaded yet, the full-screen spinner shows instead of the footer one.
                if (products != null && products.size() > 0) {
                    dataBundle.putSerializable(getString(R.string.product_list), products.get(products.size() - 1));
                } else {
                    productProgressBar.setVisibility(View.VISIBLE);
                }
                dataBundle.putSerializable("SORT_ORDER", sortOrder);
                // filterList is attached only after a filter result has set hasFilters.
                if (hasFilters) {
                    dataBundle.putSerializable(getString(R.string.filter), filterList);
                    sendRequest(5, dataBundle);
                } else {
                    sendRequest(5, dataBundle);
                }
            } else {
                showToast(getString(R.string.check_internet));
                // Offline, isLoading is cleared, so a later scroll can try again.
                isLoading = false;
                loadMoreProgress.setVisibility(View.GONE);
                endOfListText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()).execute();
        }
    }

    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 5: {
                    handleProductListResponse(msg);
                    break;
                }
                case 13: {
                    handleProductsResponse(msg);
                    break;
                }
                case 12: {
                    handleSortResponse(msg);
                    break;
                }
                case 10: {
                    handleWishlistResponse(msg);
                    break;
                }
                case 34: {
                    handleFilterVisibility(msg);
                    break;
                }
                case 33: {
                    handleFilterResponse(msg);
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Initiates a service send request
     *
     * @param what       Int flag corresponding to {@link android.os.Message#what} flag int
     * @param dataBundle Bundle containing the data that needs to be sent in the request
     */
    public void sendRequest(int what, Bundle dataBundle) {
        // The reply Messenger is always mMessenger2, so every reply to these requests comes back
        // to MessageHandler.
        sendMessage(what, dataBundle, mMessenger2);
    }

    /**
     * Used to handle wishlist response from the service
     *
     * @param msg Message object carrying the service response
     */
    private void handleWishlistResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean requestSuccess = bundle.getBoolean("REQUEST_STATUS");
            if (requestSuccess) {
                // Only the tapped row is rebound; its bind reads wishlist membership from
                // cartStore again, so the heart icon flips.
                adapter.notifyItemChanged(pendingWishlistPosition);
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Extracts sort details received from the service
     *
     * @param msg Message object carrying the service response
     */
    private void handleSortResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean requestSuccess = bundle.getBoolean("REQUEST_STATUS");
            if (requestSuccess) {
                // Replaces the option list; the dialog and requestMoreProducts both index into it
                // through selectedSortIndex.
                sortOptions = (ArrayList<SortOption>) bundle.getSerializable(getResources().getString(R.string.avail_soting_type_list));
                // The sort bar shows only when there are options and the device is online.
                if (sortOptions.size() > 0 && appConfig.isNetworkAvailable()) {
                    sortLayout.setVisibility(View.VISIBLE);
                    actionButtonsLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    sortLayout.setVisibility(View.GONE);
                }
                //Set Default Sort Order
                sortOrder = category != null ? category.getSortOrder() : "";
                if (!TextUtils.isEmpty(sortOrder)) {
                    for (int i = 0; i < sortOptions.size(); i++) {
                        SortOption obj = sortOptions.get(i);
                        // Matching uses contains, so the first option whose value is a substring
                        // of sortOrder wins. If sortOrder is "price-desc", an option valued
                        // "price" listed before "price-desc" is the one selected.
                        if (sortOrder.contains(obj.getValue())) {
                            selectedSortIndex = i;
                            break;
                        }
                    }
                }
                // Starts the first page unless one is already loading; offline, the full error
                // screen is shown instead.
                if (!isLoading && appConfig.isNetworkAvailable()) {
                    requestMoreProducts();
                    isLoading = true;
                } else {
                    productProgressBar.setVisibility(View.GONE);
                    showFatalError(getString(R.string.check_internet));
                }
            } else {
                // Without sort options, products are still requested, with no sort button shown.
                sortLayout.setVisibility(View.GONE);
                if (!isLoading && appConfig.isNetworkAvailable()) {
                    requestMoreProducts();
                } else {
                    productProgressBar.setVisibility(View.GONE);
                    showFatalError(getString(R.string.check_internet));
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()).execute();
        }
    }


    private void handleFilterResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            // Takes the service's filter list only while the user hasn't applied filters, so a
            // late reply cannot overwrite their selection.
            if (bundle.getString("TAG").equalsIgnoreCase(getString(R.string.list)) && !hasFilters) {
                filterList = (ArrayList<ProductFilter>) bundle.getSerializable(getString(R.string.list));
                // An empty list hides the filter button; a null list leaves it as it is.
                if (filterList != null && filterList.size() == 0) {
                    filterLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Updates filter view visibility details received from the service
     *
     * @param msg Message object carrying the service response
     */
    private void handleFilterVisibility(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean requestSuccess = bundle.getBoolean("REQUEST_STATUS");
            if (requestSuccess) {
                //Hide/Show Filter Based on Config
                if (bundle.getBoolean(getString(R.string.filter))) {
                    filterLayout.setVisibility(View.VISIBLE);
                    if (appConfig.isNetworkAvailable()) {
                        actionButtonsLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    filterLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()).execute();
        }
    }


    /**
     * Handles all products response received from the service
     *
     * @param msg Message object carrying the service response
     */
    private void handleProductsResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean requestSuccess = bundle.getBoolean("REQUEST_STATUS");
            // Both progress views are reset before the status check, so a failed reply still
            // clears the spinner.
            productProgressBar.setVisibility(View.GONE);
            productRecycler.setVisibility(View.VISIBLE);

            if (requestSuccess) {
                // The end flag changes only when the reply carries it; otherwise the previous
                // value stays.
                if (bundle.containsKey("products_end")) {
                    hasReachedEnd = bundle.getBoolean("products_end");
                }
                // Replaces the whole list instead of appending; the adapter reads this field, so a
                // notify is enough to show it.
                products = (ArrayList<Product>) bundle.getSerializable(getResources().getString(R.string.product_list));

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else
                    populateAdapter(false);

                // A replaced list starts again at the top.
                productRecycler.scrollToPosition(0);
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles product list response received from the service
     * <ol>
     * <li>Extracting list of obtained products</li>
     * <li>Updating list data in adapter</li>
     * <li>Updating filter view color</li>
     * </ol>
     *
     * @param msg Message object carrying the service response
     */
    private void handleProductListResponse(Message msg) {
        // Set before the status check, so the filter button works after any reply, including a
        // failed one.
        productsReceived = true;
        productProgressBar.setVisibility(View.GONE);
        productRecycler.setVisibility(View.VISIBLE);
        try {
            Bundle bundle = msg.getData();
            boolean requestSuccess = bundle.getBoolean("REQUEST_STATUS");
            // Cleared on every reply, so the scroll listener may request again.
            isLoading = false;
            loadMoreProgress.setVisibility(View.GONE);
            if (requestSuccess) {
                ArrayList<Product> newChunk = (ArrayList<Product>) bundle.getSerializable(getResources().getString(R.string.product_list));
                hasReachedEnd = bundle.getBoolean("products_end");
                // Stored for the next requestMoreProducts call.
                listTag = bundle.getString("TAG");
                // A non-empty chunk is appended to what is already shown.
                if (newChunk != null && newChunk.size() > 0) {
                    errorLayout.setVisibility(View.GONE);
                    products.addAll(newChunk);
                    populateAdapter(false);
                } else if (products != null && products.size() >= 1) {
                    if (hasReachedEnd) {
                        endOfListText.setVisibility(View.VISIBLE);
                        endOfListText.setText(getString(R.string.product_list_end));
                    } else {

                        requestMoreProducts();
                        loadMoreProgress.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With nothing at all loaded, an end reply shows a "no products" message
                    // without a retry button. Otherwise requests keep going; for example, an empty
                    // first page with products_end false sends another request at once.
                    if (hasReachedEnd) {
                        showErrorScreen(hasFilters ? "Currently there are no products available "
                                + "for the applied filter." : "Currently there are no products available "
                                + "in this category.");
                        retryButton.setVisibility(View.GONE);
                        actionButtonsLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        requestMoreProducts();
                        loadMoreProgress.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A failure without the message key leaves only the hidden spinners. With items
                // loaded, the footer shows the error; with none, the full error screen shows the
                // service message.
                if (bundle.containsKey(getString(R.string.message))) {
                    String messageString = bundle.getString(getString(R.string.message));
                    if (products != null && products.size() >= 1) {
                        loadMoreProgress.setVisibility(View.GONE);
                        endOfListText.setVisibility(View.VISIBLE);
                        endOfListText.setText(R.string.popular_product_end_error);
                    } else {
                        showFatalError(messageString);

                    }
                }
            }
            // The reply reports whether filters are active, and the filter button is colored to
            // match.
            if (bundle.containsKey(getString(R.string.filter))) {
                if (bundle.getBoolean(getString(R.string.filter))) {
                    filterText.setTextColor(getResources().getColor(R.color.blackish_green));
                    filterIcon.setColorFilter(getResources().getColor(R.color.blackish_green));
                } else {
                    filterText.setTextColor(getResources().getColor(R.color.gray_icon));
                    filterIcon.setColorFilter(getResources().getColor(R.color.gray_icon));
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()).execute();
        }
        // Outside the try, so the sort/filter bars come back after filtering even if handling the
        // reply threw.
        if (hasFilters) {
            actionButtonsLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Binds product list data to product recycler adapter.
     *
     * @param isLayoutChanged Flag to indicate if a layout change has been made
     */
    private void populateAdapter(boolean isLayoutChanged) {
        // An empty list hides the RecyclerView entirely instead of showing a lone footer.
        if (products != null && products.size() > 0) {
            if (adapter == null || isLayoutChanged) {
                // A new adapter is needed when the layout changes, because existing holders were
                // inflated for the old mode.
                adapter = new ProductAdapter(footerView, ProductActivity.this);

                productRecycler.setAdapter(adapter);
            } else
                adapter.notifyDataSetChanged();
            productRecycler.setVisibility(View.VISIBLE);
            if (showItemCount) {
                toolbar.setSubtitle(products.size() + " items");
            }
        } else {
            productRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Handles sort on click listener
     */
    private class SortClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Sorting is offered only once there are sort options and at least one product shown.
            if (sortOptions.size() > 0 && products != null && products.size() > 0) {
                showSortDialog();
            }
        }
    }

    private class FilterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // An empty list is created on first use, so FilterActivity2 always receives a list
                // extra.
                if (filterList == null)
                    filterList = new ArrayList<>();
                try {
                    // The filter screen opens once a page reply has arrived since the last
                    // request, or when products are already shown; otherwise the tap is only
                    // logged.
                    if (productsReceived || products.size() > 0) {
                        Intent intent = new Intent(v.getContext(), FilterActivity2.class);
                        intent.putExtra(getString(R.string.list), filterList);
                        // Request code 100 is the one onActivityResult checks before reading the
                        // selection.
                        startActivityForResult(intent, 100);

                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else {
                        DebugLog.log("plpdebug", "Filter CLick Ignored As Product List Not Received");
                    }

                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e,
                            getResources().getString(R.string.app_id),
                            getResources().getString(R.string.api_key),
                            getClass().getSimpleName()).execute();
                }
            } catch (Exception e) {
                new ErrorReportTask(ProductActivity.this, e,
                        getResources().getString(R.string.app_id),
                        getResources().getString(R.string.api_key),
                        getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Shows the error screen without image and title.
     *
     * @param subText Error sub text which describes error reason.
     */
    private void showErrorScreen(String subText) {
        // Shows only the description line, and leaves the sort and filter bars and the retry
        // button as they are.
        errorLayout.setVisibility(View.VISIBLE);
        errorImage.setVisibility(View.GONE);
        errorTitle.setVisibility(View.GONE);
        errorDescription.setVisibility(View.VISIBLE);
        // An empty subText keeps whatever description was shown before.
        if (!TextUtils.isEmpty(subText)) {
            errorDescription.setText(subText);
        }
    }

    /**
     * Shows the full error screen and hides the sort/filter buttons.
     *
     * @param subText Error sub text which describes error reason.
     */
    private void showFatalError(String subText) {
        // Unlike showErrorScreen, also shows the image and title and hides both bottom bars.
        errorLayout.setVisibility(View.VISIBLE);
        errorImage.setVisibility(View.VISIBLE);
        errorTitle.setVisibility(View.VISIBLE);
        errorDescription.setVisibility(View.VISIBLE);
        actionButtonsLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(subText)) {
            errorDescription.setText(subText);
        }
    }

    /**
     * Shows every product in order, then one footer row: positions 0 to n-1 are products and
     * position n is the footer. When there are no products, the count is 1 and position 0 is the
     * footer.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        private final View footerView;

        private final int productViewType = 1;

        /**
         * Heart bitmaps are decoded once per adapter and shared by every row.
         */
        private Bitmap plainIcon = null;
        private Bitmap hoverIcon = null;
        private WishlistClickListener wishClickListener = null;
        private ShareClickListener shareClickListener = null;
        private Picasso picasso;

        /**
         * The fields are cleared before they are assigned, then the Picasso instance, the heart
         * bitmaps and both shared click listeners are created once for all rows.
         */
        public ProductAdapter(View footerView, Context context) {

            plainIcon = null;
            hoverIcon = null;
            wishClickListener = null;
            shareClickListener = null;

            this.context = context;
            this.footerView = footerView;
            this.picasso = Picasso.with(this.context);
            plainIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            hoverIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
            wishClickListener = new WishlistClickListener();
            shareClickListener = new ShareClickListener();
        }

        /**
         * If position is equal to size then its footer view.
         */
        public boolean isFooterPosition(int position) {

            // For example, with 4 products only position 4 is the footer; with none, only position
            // 0.
            boolean isFooterView = true;
            if (products != null && products.size() > 0) {
                if (position != products.size()) {
                    isFooterView = false;
                }
            } else if (position != 0) {
                isFooterView = false;
            }
            return isFooterView;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 2 is the footer and 1 a product; onCreateViewHolder and onBindViewHolder
            // switch on these same numbers.
            return isFooterPosition(position) ? 2 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {

                case 1: {
                    // The row layout follows isGridView at creation time, which is why a mode
                    // switch needs a fresh adapter.
                    if (isGridView) {
                        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                        viewHolder = new GridItemHolder(v1);
                    } else {
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                        viewHolder = new ListItemHolder(view);
                    }

                    break;
                }
                case 2: {
                    // Every footer holder wraps the one shared footerView.
                    viewHolder = new FooterHolder(footerView);
                    break;
                }
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The footer needs no binding; its spinner and text are driven by the activity.
            switch (holder.getItemViewType()) {
                case 1: {
                    if (isGridView) {  ////Grid Product Adapter View Start
                        // The instanceof check skips a holder built for the other mode.
                        if (holder instanceof GridItemHolder) {
                            final GridItemHolder mHolder = (GridItemHolder) holder;
                            final Product product = products.get(position);
                            Log.d("Product list size..", String.valueOf(products.size()));
                            // In the grid, a hidden out-of-stock banner stays INVISIBLE, so it
                            // keeps its space.
                            if (product.isOutOfStock()) {
                                mHolder.outOfStockLayout.setVisibility(View.VISIBLE);
                            } else {
                                mHolder.outOfStockLayout.setVisibility(View.INVISIBLE);
                            }
                            if (!TextUtils.isEmpty(product.getTitle()))
                                mHolder.titleText.setText(Html.fromHtml(product.getTitle()));
                            else
                                mHolder.titleText.setText("");
                            // Keeps the heart drawn above the product image.
                            mHolder.wishIcon.bringToFront();

                            final ArrayList<ProductImage> productImageList = product.getImages();
                            // The placeholder is set first, so a recycled row doesn't show the
                            // previous product's image while the new one loads.
                            mHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            if (productImageList != null && productImageList.size() > 0) {
                                final ProductImage productObj = productImageList.get(0);
                                if (!TextUtils.isEmpty(productObj.getImageUrl())) {
                                    // Both sizes come from the same dimension, so grid images are
                                    // fitted into a square.
                                    final int productItemHeight = (int) getResources().getDimension(R.dimen.home_page_item_height);
                                    final int productItemWidth = (int) getResources().getDimension(R.dimen.home_page_item_height);
                                    // The first attempt resizes, transforms and centers the image.
                                    // On error it retries with the transform alone, and a second
                                    // failure shows the placeholder. The spinner is hidden on
                                    // every outcome.
                                    picasso.load(productObj.getImageUrl())
                                            .resize(productItemHeight, productItemWidth).transform(new ResizeTransformation(context, productItemHeight, productItemWidth)).centerInside()
                                            .into(mHolder.productImage, new Callback() {

                                                @Override
                                                public void onSuccess() {
                                                    mHolder.imageProgressBar.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {
                                                    picasso.load(productObj.getImageUrl())
                                                            .transform(new ResizeTransformation(context, productItemHeight, productItemWidth)).into(mHolder.productImage, new Callback() {

                                                        @Override
                                                        public void onSuccess() {
                                                            mHolder.imageProgressBar.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            mHolder.imageProgressBar.setVisibility(View.GONE);
                                                            mHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                                        }
                                                    });
                                                }
                                            });
                                } else {
                                    mHolder.imageProgressBar.setVisibility(View.GONE);
                                }
                            } else {
                                mHolder.imageProgressBar.setVisibility(View.GONE);
                            }

                            // getWishlistIndex returns -1 for a product not in the wishlist; any
                            // other index selects the filled heart.
                            boolean isProductInWishList = cartStore.getWishlistIndex(product) != -1;
                            Bitmap wishIconImage = isProductInWishList ? hoverIcon : plainIcon;
                            mHolder.wishIcon.setImageBitmap(wishIconImage);
                            // The adapter position is stored in the tag, and the shared wishlist
                            // and share listeners read it back to find the product.
                            mHolder.wishIcon.setTag(position);
                            mHolder.wishIcon.setOnClickListener(wishClickListener);

                            mHolder.shareIcon.setTag(position);
                            mHolder.shareIcon.setOnClickListener(shareClickListener);

                            // MRP is drawn with a strike-through so it reads as the pre-discount
                            // price.
                            mHolder.mrpText.setPaintFlags(mHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            try {
                                // Prices come from the first variant only.
                                if (product.getVariants() != null && product.getVariants().size() > 0) {
                                    ProductVariant productVar = product.getVariants().get(0);
                                    float p = productVar.getPrice();
                                    mHolder.discountedPriceText.setText(priceFormatter.formatCurrency(String.valueOf(p)));
                                    float discount = productVar.getDiscountPercentage();
                                    if (discount > 0) {
                                        // For example, 12.5 shows "12.5% off", 33.333 shows
                                        // "33.33% off", and 20.0 shows "20% off".
                                        DecimalFormat format = new DecimalFormat("#.##");
                                        String discountPercentage = format.format(discount);
                                        mHolder.discountPercentText.setVisibility(View.VISIBLE);
                                        mHolder.discountPercentText.setText(String.format("%s%% off", discountPercentage));
                                        float mrp = productVar.getMrp();
                                        // The struck-out MRP appears only with a positive discount
                                        // and a positive MRP.
                                        if (mrp > 0) {
                                            mHolder.mrpText.setVisibility(View.VISIBLE);
                                            mHolder.mrpText.setText(priceFormatter.formatCurrency(String.valueOf(mrp)));
                                        } else {
                                            mHolder.mrpText.setVisibility(View.GONE);
                                        }
                                    } else {
                                        mHolder.mrpText.setVisibility(View.GONE);
                                        mHolder.discountPercentText.setVisibility(View.INVISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                                new ErrorReportTask(ProductActivity.this, e,
                                        getResources().getString(R.string.app_id),
                                        getResources().getString(R.string.api_key),
                                        getClass().getSimpleName()).execute();
                            }

                            // Opens the product details with the Product under "TAG" and 0 under
                            // "ID", using a scale-up animation from the tapped row.
                            mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                                    intent.putExtra("TAG", product);
                                    intent.putExtra("ID", 0);
                                    Bundle bundle = ActivityOptions.makeScaleUpAnimation(view, 0, 0,
                                            view.getWidth(), view.getHeight()).toBundle();
                                    context.startActivity(intent, bundle);
                                }
                            });
                            mHolder.position = position;
                            mHolder.itemView.setTag(mHolder);
                        }
                        //Product list Grid Adapter View End
                    } else {  // //Product list List Adapter View start
                        if (holder instanceof ListItemHolder) {
                            final ListItemHolder listHolder = (ListItemHolder) holder;
                            final Product product = products.get(position);
                            if (product.isOutOfStock()) {
                                listHolder.outOfStockLayout.setVisibility(View.VISIBLE);
                            } else {
                                // Unlike the grid, the list row removes the out-of-stock banner
                                // with GONE.
                                listHolder.outOfStockLayout.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(product.getTitle()))
                                listHolder.titleText.setText(Html.fromHtml(product.getTitle()));
                            else
                                listHolder.titleText.setText("");
                            listHolder.wishIcon.bringToFront();

                            final ArrayList<ProductImage> productImageList = product.getImages();
                            listHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                            if (productImageList != null && productImageList.size() > 0) {
                                final ProductImage productObj = productImageList.get(0);
                                if (!TextUtils.isEmpty(productObj.getImageUrl())) {
                                    // List images use separate width and height dimensions, where
                                    // grid images are square.
                                    final int productItemWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    final int productItemHeight = (int) getResources().getDimension(R.dimen.product_listitem_height);
                                    picasso.load(productObj.getImageUrl())
                                            .resize(productItemWidth, productItemHeight).transform(new ResizeTransformation(context, productItemWidth, productItemHeight)).centerInside()
                                            .into(listHolder.productImage, new Callback() {

                                                @Override
                                                public void onSuccess() {
                                                    listHolder.imageProgressBar.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {
                                                    picasso.load(productObj.getImageUrl())
                                                            .transform(new ResizeTransformation(context, productItemWidth, productItemHeight)).into(listHolder.productImage, new Callback() {

                                                        @Override
                                                        public void onSuccess() {
                                                            listHolder.imageProgressBar.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            listHolder.imageProgressBar.setVisibility(View.GONE);
                                                            listHolder.productImage.setImageResource(R.drawable.icon_product_no_image);
                                                        }
                                                    });
                                                }
                                            });
                                } else {
                                    listHolder.imageProgressBar.setVisibility(View.GONE);
                                }
                            } else {
                                listHolder.imageProgressBar.setVisibility(View.GONE);
                            }


                            boolean isProductInWishList = cartStore.getWishlistIndex(product) != -1;
                            Bitmap wishIconImage = isProductInWishList ? hoverIcon : plainIcon;
                            listHolder.wishIcon.setImageBitmap(wishIconImage);
                            listHolder.wishIcon.setTag(position);
                            listHolder.wishIcon.setOnClickListener(wishClickListener);

                            // The share icon is made visible explicitly in list rows.
                            listHolder.shareIcon.setVisibility(View.VISIBLE);
                            listHolder.shareIcon.setTag(position);
                            listHolder.shareIcon.setOnClickListener(shareClickListener);

                            listHolder.mrpText.setPaintFlags(listHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                            try {
                                if (product.getVariants() != null && product.getVariants().size() > 0) {
                                    ProductVariant productVar = product.getVariants().get(0);
                                    float p = productVar.getPrice();
                                    listHolder.discountedPriceText.setText(priceFormatter.formatCurrency(String.valueOf(p)));
                                    float discount = productVar.getDiscountPercentage();
                                    if (discount > 0) {
                                        DecimalFormat format = new DecimalFormat("#.##");
                                        String discountPercentage = format.format(discount);
                                        listHolder.discountPercentText.setVisibility(View.VISIBLE);
                                        listHolder.discountPercentText.setText(String.format("%s%% off", discountPercentage));
                                        float mrp = productVar.getMrp();
                                        if (mrp > 0) {
                                            listHolder.mrpText.setVisibility(View.VISIBLE);
                                            listHolder.mrpText.setText(priceFormatter.formatCurrency(String.valueOf(mrp)));
                                        } else {
                                            listHolder.mrpText.setVisibility(View.GONE);
                                        }
                                    } else {
                                        listHolder.mrpText.setVisibility(View.GONE);
                                        // With no discount, the list removes the discount text
                                        // with GONE, where the grid keeps its space.
                                        listHolder.discountPercentText.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                new ErrorReportTask(ProductActivity.this, e,
                                        getResources().getString(R.string.app_id),
                                        getResources().getString(R.string.api_key),
                                        getClass().getSimpleName()).execute();
                            }

                            listHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, ProductDetailsActivity.class);
                                    intent.putExtra("TAG", product);
                                    intent.putExtra("ID", 0);
                                    Bundle bundle = ActivityOptions.makeScaleUpAnimation(view, 0, 0,
                                            view.getWidth(), view.getHeight()).toBundle();
                                    context.startActivity(intent, bundle);
                                }
                            });
                            listHolder.position = position;
                            listHolder.itemView.setTag(listHolder);
                        }

                    } // Product list List Adapter View End
                    break;
                }

            }

        }

        @Override
        public int getItemCount() {
            // For example, 10 products give 11 rows, the last being the footer; an empty or null
            // list gives just the footer.
            return products != null && products.size() > 0 ? products.size() + 1 : 1;
        }


        class WishlistClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // The tag holds an Integer position, set in onBindViewHolder.
                pendingWishlistPosition = (int) view.getTag();
                Product product = products.get(pendingWishlistPosition);
                // The toast wording depends on whether the product is already wishlisted; the
                // request sent is the same on both branches, and handleWishlistResponse refreshes
                // the row.
                boolean isAdd = cartStore.getWishlistIndex(product) != -1;
                if (isAdd) {
                    showToast(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showToast(getResources().getString(R.string.adding_to_wishlist));
                }
                Bundle dataBundle = new Bundle();
                dataBundle.putString("TAG", getString(R.string.add));
                dataBundle.putSerializable(getString(R.string.wish_list), product);
                sendRequest(10, dataBundle);

            }
        }

        /**
         * Starts share intent to share an product item from the list
         */
        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                try {
                    int position = (int) v.getTag();
                    Product product = products.get(position);
                    CharSequence text = null;
                    // A missing title falls back to a single space, so the message and chooser
                    // title still read sensibly.
                    if (!TextUtils.isEmpty(product.getTitle()))
                        text = Html.fromHtml(product.getTitle());
                    else
                        text = Html.fromHtml(" ");
                    String message = null;
                    // With deep links enabled, the link is built from the host and product
                    // sub-path strings plus the product id; otherwise the product's own URL is
                    // used.
                    if (AppInfo.instance != null && AppInfo.instance.isDeepLinkEnabled()) {
                        message = "Check out what I have found on the "
                                + getString(R.string.app_name) + ". \nI think you will like the " + text + ".\n\n" + getString(R.string.deep_link_host)
                                + getString(R.string.deep_link_product_suburl) + product.getId();
                    } else {
                        message = "Check out what I have found on the "
                                + getString(R.string.app_name) + ". \nI think you will like the " + text + ".\n\n" + product.getProductUrl();
                    }

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                    sendIntent.setType("text/plain");

                    // The chooser title names the product and the app.
                    startActivity(Intent.createChooser(sendIntent, "Sharing " + text + " via " + getString(R.string.app_name)));

                    //Log ADb event
                    appSettings.trackEvent(getString(R.string.category_product),
                            getString(R.string.action_product_shared),
                            product.getId(), 1L);

                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e,
                            getResources().getString(R.string.app_id),
                            getResources().getString(R.string.api_key),
                            getClass().getSimpleName()).execute();
                }
            }
        }

        /**
         * Wraps the shared footer view; it has no fields of its own.
         */
        public class FooterHolder extends RecyclerView.ViewHolder {
            public FooterHolder(View itemView) {
                super(itemView);

            }
        }

        public class ListItemHolder extends RecyclerView.ViewHolder {
            View itemView;
            ProgressBar imageProgressBar;
            ImageView productImage;
            TextView titleText;
            TextView discountedPriceText;
            TextView mrpText;
            TextView discountPercentText;
            ImageView wishIcon;
            ImageView shareIcon;
            LinearLayout outOfStockLayout;
            /**
             * Adapter position at the last bind; not read inside the adapter.
             */
            int position;

            public ListItemHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                imageProgressBar = (ProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                titleText = (TextView) itemView.findViewById(R.id.txtView_product_name);
                discountedPriceText = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                mrpText = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                discountPercentText = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                wishIcon = (ImageView) itemView.findViewById(R.id.imgView_remove_product);
                shareIcon = (ImageView) itemView.findViewById(R.id.imageview_share_icon);
                Button button = (Button) itemView.findViewById(R.id.btn_add_to_cart);
                // List rows hide their add-to-cart button.
                button.setVisibility(View.GONE);
                outOfStockLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_out_of_stock);
            }
        }

        public class GridItemHolder extends RecyclerView.ViewHolder {
            View itemView;
            ProgressBar imageProgressBar;
            TextView titleText;
            ImageView productImage;
            ImageView wishIcon;
            LinearLayout outOfStockLayout;
            ImageView shareIcon;
            TextView discountedPriceText;
            TextView mrpText;
            TextView discountPercentText;
            int position;

            /**
             * Uses the grid layout's view ids; only the progress bar, the out-of-stock banner, the
             * share icon and the price ids are shared with the list layout.
             */
            public GridItemHolder(View itemView1) {
                super(itemView1);
                this.itemView = itemView1;
                imageProgressBar = (ProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                titleText = (TextView) itemView.findViewById(R.id.txt_product_title);
                productImage = (ImageView) itemView.findViewById(R.id.imageview_product);
                wishIcon = (ImageView) itemView.findViewById(R.id.imageview_wish_icon);
                outOfStockLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_out_of_stock);
                shareIcon = (ImageView) itemView.findViewById(R.id.imageview_share_icon);
                discountedPriceText = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                mrpText = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                discountPercentText = (TextView) itemView.findViewById(R.id.txt_discount_percent);
            }
        }
    }
}
