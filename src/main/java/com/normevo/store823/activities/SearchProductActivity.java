/*
 * Runs a product search screen: while the search box is empty it shows an expandable list of store
 * categories, and once text is typed it waits briefly for typing to stop, then pages through
 * search results in a two-column RecyclerView. Server work goes out through sendRequest as
 * numbered requests that carry this activity's Messenger, and replies reach MessageHandler on the
 * main thread, which dispatches on the request number to the handle methods. Fields hold the
 * shared state: products and pageTag for search paging, isSearching and productsEnd to hold back
 * duplicate or needless page requests, and categories, hasMorePages and isLoadingMore for category
 * loading. Initial category loading starts from onServiceBound, and CategoryReceiver, registered
 * between onResume and onPause, rebuilds the category list when a broadcast arrives.
 * ProductListAdapter reads the activity's products list directly and always adds one footer row
 * that spans the full grid width.
 */
package com.normevo.store823.activities;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.normevo.store823.R;
import com.normevo.store823.adapters.CategoryListAdapter;
import com.normevo.store823.cache.AppConfigManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.model.Category;
import privaza.android.baselib.model.Product;
import privaza.android.baselib.model.ProductImage;
import privaza.android.baselib.model.ProductVariant;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReportTask;

public class SearchProductActivity extends ServiceBindingActivity {
    /**
     * Source of cached categories and wishlist lookups; the same instance is used by the category
     * paths and by the adapter's wishlist icons.
     */
    private CartManager dataManager;
    /**
     * Reply target passed with every request, so each service answer is delivered to
     * MessageHandler.
     */
    private Messenger messenger;
    private AppConfigManager storeHelper;
    private ImageView backArrow;
    private ImageView closeIcon, searchIcon;
    private EditText searchEditText;
    private ProgressBar progressBar;
    protected SharedPreferences preferences;
    private ExpandableListView categoryList;
    private CategoryListAdapter categoryAdapter = null;
    private GridLayoutManager gridLayoutManager;
    /**
     * Adapter position of the row whose wishlist icon was last tapped, or -1 before any tap; a
     * successful reply to request 10 redraws only this row.
     */
    private int pendingPosition = -1;
    private View loadMoreFooter;
    private ProgressBar loadMoreProgress;
    private RelativeLayout noRecentSearchLayout;
    /**
     * Set while a category page request is in flight, so repeated scroll callbacks near the list
     * end do not send the same request again.
     */
    private boolean isLoadingMore;
    private CategoryReceiver categoryReceiver;
    private RecyclerView productRecycler;
    private boolean searchStarted = false;
    /**
     * Chooses the grid row layout when true and the list row layout when false; the adapter reads
     * this field both when creating and when binding rows.
     */
    private boolean isGridView = true;

    private View homeFooter;
    /**
     * Main-thread handler used only to delay and cancel searchRunnable as the user types.
     */
    private Handler uiHandler = null;
    private Runnable searchRunnable = null;
    /**
     * Accumulated results for the current search text; cleared on each text change and when a
     * reply's page tag is "1", and appended to on every other non-empty page.
     */
    private ArrayList<Product> products;
    private ArrayList<Category> categories;
    /**
     * Updated only by a successful reply to request 34; while false, no category page requests 39
     * or 40 are sent.
     */
    private boolean hasMorePages = false;
    private ProgressBar popularProgress;
    private TextView endText;
    private ProductListAdapter productAdapter;
    /**
     * Makes sure the no-internet toast is shown once per approach to the end of the list; it
     * resets when the user scrolls back away from the end.
     */
    boolean noInternetShown = false;
    /**
     * True once a search reply reports no more pages, which stops the scroll listener from asking
     * for more.
     */
    private boolean productsEnd = false;
    //flag to make sure request is sent only once
    private boolean isSearching = false;
    /**
     * Page marker sent with each search request; reset to "0" on every text change and replaced by
     * the "TAG" value from each accepted reply.
     */
    private String pageTag = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_product);
        // Created here but registered only in onResume and unregistered in onPause, so it receives
        // broadcasts only while the screen is in the foreground.
        categoryReceiver = new CategoryReceiver();
        preferences = getSharedPreferences(getPackageName(), 0);
        products = new ArrayList<Product>();
        categoryList = (ExpandableListView) findViewById(R.id.search_categories_ExpandableListView);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The load-more footer is attached before the category adapter is set; its spinner is
        // shown while a category page request runs.
        loadMoreFooter = inflater.inflate(R.layout.load_more_footer, null);
        categoryList.addFooterView(loadMoreFooter);
        loadMoreProgress = (ProgressBar) loadMoreFooter.findViewById(R.id.load_more_progressBar);
        dataManager = CartManager.getInstance(this);
        //The message handler instance
        messenger = new Messenger(new MessageHandler());
        backArrow = (ImageView) findViewById(R.id.search_product_backarrow_imageview);
        backArrow.setColorFilter(getResources().getColor(R.color.button_search_back));
        storeHelper = AppConfigManager.getInstance(this);
        // Posted with a delay on each keystroke and removed on the next one, so a search is sent
        // only after typing pauses.
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                searchProducts();

            }
        };
        // Closing here uses the same slide-out animation as onBackPressed, so both exits look the
        // same.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        });
        searchIcon = (ImageView) findViewById(R.id.search_product_searchicon_imageview);
        searchIcon.setColorFilter(getResources().getColor(R.color.button_search_back));
        closeIcon = (ImageView) findViewById(R.id.search_product_closeicon_imageview);
        closeIcon.setColorFilter(getResources().getColor(R.color.button_search_back));
        // Clearing the text fires the TextWatcher with empty text, which cancels any pending
        // search and brings back the category list.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
                closeIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            }
        });
        searchEditText = (EditText) findViewById(R.id.search_product_search_edittext);
        // Keeps the keyboard closed when the screen opens, so the category list is fully visible
        // until the user taps the box.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        noRecentSearchLayout = (RelativeLayout) findViewById(R.id.search_product_no_recent_search_relativelayout);
        uiHandler = new Handler();
        //show the cursor on every click of edittext
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setCursorVisible(true);
            }
        });
        // The watcher uses progressBar and productRecycler, which are assigned further down in
        // onCreate; it only touches them on later text changes, so those assignments must stay in
        // onCreate.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs on every edit, including programmatic ones such as the close icon clearing the
            // text.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //reset productAdapter for fresh list
                productAdapter = null;
                // Hides the categories straight away so they do not show behind the results while
                // a search is pending.
                if (categoryList.getVisibility() == View.VISIBLE) {
                    categoryList.setVisibility(View.GONE);
                }
                //search after a short delay, or show categories when the text is empty
                if (count > 0 || s.length() > 0) {
                    // Old results are dropped now, so the first reply for the new text fills an
                    // empty list.
                    products.clear();
                    closeIcon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.search_top_title_TextView)).setText(String.format(getString(R.string.search_product_searching_product_message), searchEditText.getText().toString().trim()));
                    // Debounce step: cancelling the pending run before posting a new one means,
                    // for example, that typing "s", "sh" and "sho" within 600 ms sends one search
                    // for "sho", 600 ms after the last key.
                    uiHandler.removeCallbacks(searchRunnable);
                    progressBar.setVisibility(View.VISIBLE);
                    pageTag = "0";
                    // Paging restarts at tag "0", so searchProducts asks for the first page of the
                    // new text.
                    uiHandler.postDelayed(searchRunnable, 600);
                    productRecycler.setVisibility(View.GONE);
                    categoryList.setVisibility(View.GONE);
                } else {
                    // Empty text: drop any queued search so a late run cannot send a request for
                    // an empty query.
                    uiHandler.removeCallbacks(searchRunnable);
                    if (progressBar.getVisibility() == View.VISIBLE) {

                        progressBar.setVisibility(View.GONE);
                    }
                    closeIcon.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.search_top_title_TextView)).setText(getResources().getString(R.string.select_from_category));
                    // Sends request 4 when no categories are cached and the network is up;
                    // otherwise it shows the cached list.
                    showCachedCategories();
                    productRecycler.setVisibility(View.GONE);
                    categoryList.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Only the keyboard's search action is handled: it shows whatever results have already
        // arrived and closes the keyboard, and returning true consumes the action; other actions
        // fall through.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (products != null && products.size() > 0) {
                        showProductList(products, isGridView);
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
        // The footer is shared by all adapters created in showProductList; its spinner and end
        // text are driven by the scroll listener and by search replies.
        homeFooter = inflater.inflate(R.layout.home_page_footer, productRecycler, false);
        popularProgress = (ProgressBar) homeFooter.findViewById(R.id.home_screen_collections_popular_product_progress);
        endText = (TextView) homeFooter.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        productRecycler = (RecyclerView) findViewById(R.id.search_product_productlist_listview);
        // Two columns; the span lookup below makes the footer take both, so it sits on its own
        // full-width row.
        gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // With 10 products, positions 0 to 9 take one span each and position 10, the
                // footer, takes both; before any adapter exists, every position gets one span.
                if (productAdapter != null && productAdapter.isFooterPosition(position)) {
                    return gridLayoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        productRecycler.setLayoutManager(gridLayoutManager);
        // Row size changes never change the RecyclerView's own size, so layout passes can skip
        // measuring it.
        productRecycler.setHasFixedSize(true);
        progressBar = (ProgressBar) findViewById(R.id.search_product_progressbar);
        //product list scroll listener
        productRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Starts the next page when the last visible row is within three of the end: with
                // 20 products, a last visible position of 17 gives 20, which is at least 20, so a
                // request is sent.
                if ((gridLayoutManager.findLastVisibleItemPosition() + 3) >= products.size()) {
                    try {
                        // isSearching keeps the many scroll callbacks from sending one request
                        // each while a page is loading.
                        if (!productsEnd && !isSearching) {
                            if (endText.getVisibility() == View.VISIBLE) {
                                endText.setVisibility(View.GONE);
                            }
                            // appConfig's network check decides between sending the page request
                            // and showing the offline error in the footer.
                            if (appConfig.isNetworkAvailable()) {
                                popularProgress.setVisibility(View.VISIBLE);
                                if (endText.getVisibility() == View.VISIBLE) {
                                    endText.setVisibility(View.GONE);
                                }
                                searchProducts();
                            } else {
                                // Sets the error text only while the footer text is hidden, so it
                                // is not set again on every scroll event.
                                if (endText.getVisibility() == View.GONE) {
                                    endText.setText(R.string.popular_product_end_error);
                                    endText.setVisibility(View.VISIBLE);
                                }
                                // Shows the offline toast once per approach to the end, not once
                                // per scroll event.
                                if (!noInternetShown) {
                                    showToast(getString(R.string.check_internet));
                                    popularProgress.setVisibility(View.GONE);
                                    noInternetShown = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the paging step is sent to ErrorReportTask with the app
                        // id, API key and class name instead of crashing the scroll callback.
                        new ErrorReportTask(SearchProductActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                    }
                } else {
                    // Scrolling back away from the end allows the offline toast again and hides
                    // the footer spinner.
                    noInternetShown = false;
                    popularProgress.setVisibility(View.GONE);
                }
            }

        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the visible rows on return, so wishlist icons show any change made on another
        // screen.
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
        //send screen view
        appSettings.trackScreen(getString(R.string.search_product_screen));
        // Must stay balanced with the unregister in onPause; unregistering a receiver that was
        // never registered throws.
        registerReceiver(categoryReceiver, new IntentFilter("category_broadcast"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(categoryReceiver);
    }

    /**
     * Shows the cached categories, or requests collects when none are cached and pagination is on.
     */
    private void bindShopifyService() {
        // Reads the cached categories again, since a reply to request 4 may have just filled the
        // cache.
        categories = dataManager.getCategories();
        progressBar.setVisibility(View.GONE);
        // With no cached categories the spinner stays up only while request 39 can be sent, which
        // needs hasMorePages from the reply to request 34.
        if (categories == null || categories.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            if (hasMorePages) {
                sendRequest(39, null);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            setupCategoryList();

        }

    }

    /**
     * Used to fetch categories from server.
     */
    private void fetchCategories() {
        // Offline, nothing is sent and isLoadingMore stays as it was; a later text change or
        // scroll can try again.
        if (appConfig.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            sendRequest(4, null);
            // Blocks scroll-driven category requests until setupCategoryList clears the flag after
            // a reply.
            isLoadingMore = true;
        }
    }

    /**
     * Shows the categories, requesting them when none are cached.
     */
    private void showCachedCategories() {
        categories = dataManager.getCategories();
        // A null or empty cache sends request 4 but does not show the list; the reply handler
        // shows it once categories arrive.
        if (categories == null || categories.size() == 0) {
            if (appConfig.isNetworkAvailable()) {
                sendRequest(4, null);
            }
        } else {
            // Only visibility changes here; the adapter content is whatever setupCategoryList last
            // bound.
            categoryList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called after every category reply and broadcast; it clears the loading state, binds or
     * refreshes the adapter and sets all list listeners again.
     */
    private void setupCategoryList() {
        // Clearing the flag here lets the next scroll near the end send the next category page
        // request.
        isLoadingMore = false;
        progressBar.setVisibility(View.GONE);
        // The adapter is created once with the categories list as it is at that moment; later
        // calls only tell it the data changed.
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryListAdapter(this, categories);

            // setting list adapter
            categoryList.setAdapter(categoryAdapter);
        } else {
            categoryAdapter.notifyDataSetChanged();
        }


        // Each setter replaces the listener set by the previous call, so calling this method many
        // times does not stack listeners.
        categoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging runs only while the data manager reports more categories and request 34
                // has allowed paging.
                if (dataManager.hasMoreCategories() && hasMorePages) {
                    // Trigger point is three rows before the end: with 30 categories, first
                    // visible 20 and 8 visible give 31, so a request is sent.
                    if ((firstVisibleItem + visibleItemCount + 3) >= categories.size()) {
                        try {
                            // Request 39 is sent until dataManager reports collects loaded, then
                            // request 40 until it reports groups loaded; isLoadingMore allows only
                            // one of them in flight.
                            if (!isLoadingMore && !dataManager.isCollectsLoaded()) {
                                isLoadingMore = true;
                                loadMoreProgress.setVisibility(View.VISIBLE);
                                sendRequest(39, null);
                            } else if (!isLoadingMore && !dataManager.isGroupsLoaded()) {
                                isLoadingMore = true;
                                loadMoreProgress.setVisibility(View.VISIBLE);
                                sendRequest(40, null);
                            }

                        } catch (Exception e) {
                            new ErrorReportTask(SearchProductActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                        }

                    }
                }
            }
        });
        categoryList
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    // Groups with children only toggle open or closed; childless groups open a
                    // screen based on the category's type.
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPosition, long id) {
                        try {
                            // The group position is used directly as an index into categories, so
                            // the adapter and this list must hold the same order.
                            Category tag = categories.get(groupPosition);
                            if (tag != null) {

                                // Returning true below consumes the click, so the list does not
                                // also toggle the group by itself.
                                if (tag.getChildren() != null && tag.getChildren().size() > 0) {
                                    if (parent.isGroupExpanded(groupPosition)) {
                                        parent.collapseGroup(groupPosition);
                                    } else {
                                        parent.expandGroup(groupPosition);
                                        try {
                                            // Analytics sits in its own try, so a tracking failure
                                            // never blocks expanding the group.
                                            appSettings.trackEvent(getString(R.string.category_productlist), getString(R.string.action_category_click), tag.getId(), 1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return true;
                                } else {
                                    // Type strings are compared without regard to case against
                                    // string resources; a type that matches none of the three does
                                    // nothing.
                                    if (tag.getType().equalsIgnoreCase(getString(R.string.category))) {
                                        try {
                                            appSettings.trackEvent(getString(R.string.category_productlist), getString(R.string.action_category_click), tag.getId(), 1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Intent intent = new Intent(SearchProductActivity.this,
                                                ProductActivity.class);
                                        intent.putExtra("ID", tag.getId());
                                        intent.putExtra(getString(R.string.title), tag.getTitle());
                                        // The URL is cleared on the category object before it is
                                        // put into the intent, so the product screen receives it
                                        // with an empty URL.
                                        tag.setUrl("");
                                        intent.putExtra(getString(R.string.categorymodel), tag);
                                        startActivity(intent);
                                        overridePendingTransition(
                                                R.anim.shopify_right_in,
                                                R.anim.shopify_left_out);
                                    } else if (tag.getType().equalsIgnoreCase(getString(R.string.product))) {
                                        try {
                                            Intent intent = new Intent(SearchProductActivity.this, ProductDetailsActivity.class);
                                            // The product screen gets a layout-info object built
                                            // by storeHelper from the category, and an ID of 0.
                                            intent.putExtra("TAG", storeHelper.toLayoutInfo(tag));
                                            intent.putExtra("ID", 0);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            new ErrorReportTask(SearchProductActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                                        }
                                    } else if (tag.getType().equalsIgnoreCase(getString(R.string.webview))) {
                                        try {

                                            // The literal text "null" counts as no URL, as does an
                                            // empty string, and in that case nothing opens.
                                            if (!TextUtils.isEmpty(tag.getUrl()) && !tag.getUrl().equalsIgnoreCase("null")) {
                                                JSONObject featureObject = new JSONObject();
                                                if (!TextUtils.isEmpty(tag.getTitle())) {
                                                    featureObject.put("feature_name", tag.getTitle());
                                                } else {
                                                    featureObject.put("feature_name", " ");
                                                }
                                                // Builds the feature_details JSON that
                                                // MainActivityContainer reads: a title (a single
                                                // space when empty), a container id, app details and
                                                // the page URL under elements_json.
                                                featureObject.put("container_id", "4");
                                                featureObject.put("app_details", storeHelper.buildAppInfoJson());
                                                JSONObject elementObject = new JSONObject();
                                                elementObject.put("webview_url", tag.getUrl());
                                                featureObject.put("elements_json", elementObject);
                                                Intent intent = new Intent(SearchProductActivity.this, MainActivityContainer.class);
                                                intent.putExtra("feature_details", featureObject.toString());
                                                startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            new ErrorReportTask(SearchProductActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                                        }

                                    }

                                }
                            }
                        } catch (Exception e) {
                            new ErrorReportTask(SearchProductActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), SearchProductActivity.this.getClass().getSimpleName()).execute();
                        }
                        // Childless groups return false, so the list's default click handling
                        // still runs after the navigation above.
                        return false;
                    }
                });
        // i is the group position and i1 is the child position within that group's children.
        categoryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                try {
                    // Child clicks on a group without children do nothing.
                    if (categories.get(i).getChildren() != null && categories.get(i).getChildren().size() > 0) {
                        Category subTag = categories.get(i).getChildren().get(i1);
                        if (subTag != null) {
                            // Child routing mirrors group routing; only the analytics label
                            // differs, combining the parent and child ids.
                            if (subTag.getType().equalsIgnoreCase(getString(R.string.category))) {
                                try {
                                    appSettings.trackEvent(getString(R.string.category_productlist), getString(R.string.action_subcategory_click), "cId_" + subTag.getParentId() + "_sId_" + subTag.getId(), 1);
                                } catch (Exception e) {
                                }
                                Intent intent = new Intent(SearchProductActivity.this,
                                        ProductActivity.class);
                                intent.putExtra("ID", subTag.getId());
                                intent.putExtra(
                                        getString(R.string.title),
                                        subTag.getTitle());
                                // As for groups, the URL is cleared on the child category before
                                // it is passed on.
                                subTag.setUrl("");
                                intent.putExtra(getString(R.string.categorymodel), subTag);
                                startActivity(intent);
                                overridePendingTransition(R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);
                            } else if (subTag.getType().equalsIgnoreCase(getString(R.string.product))) {
                                try {
                                    Intent intent = new Intent(SearchProductActivity.this, ProductDetailsActivity.class);
                                    intent.putExtra("TAG", storeHelper.toLayoutInfo(subTag));
                                    intent.putExtra("ID", 0);
                                    startActivity(intent);

                                } catch (Exception e) {
                                    new ErrorReportTask(SearchProductActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                                }

                            } else if (subTag.getType().equalsIgnoreCase(getString(R.string.webview))) {
                                try {
                                    if (!TextUtils.isEmpty(subTag.getUrl()) && !subTag.getUrl().equalsIgnoreCase("null")) {
                                        JSONObject featureObject = new JSONObject();
                                        if (!TextUtils.isEmpty(subTag.getTitle())) {
                                            featureObject.put("feature_name", subTag.getTitle());
                                        } else {
                                            featureObject.put("feature_name", " ");
                                        }
                                        featureObject.put("container_id", "4");
                                        featureObject.put("app_details", storeHelper.buildAppInfoJson());
                                        JSONObject elementObject = new JSONObject();
                                        elementObject.put("webview_url", subTag.getUrl());
                                        featureObject.put("elements_json", elementObject);
                                        Intent intent = new Intent(SearchProductActivity.this, MainActivityContainer.class);
                                        intent.putExtra("feature_details", featureObject.toString());
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    new ErrorReportTask(SearchProductActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                                }
                            }
                        } else {
                            // Shown when the child slot holds null instead of a category.
                            showToast("No Products Avail For this Category");
                        }
                    }
                } catch (Exception e) {
                    new ErrorReportTask(SearchProductActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), SearchProductActivity.this.getClass().getSimpleName()).execute();
                }


                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }

    /**
     * Every request goes out with this activity's messenger, so its reply arrives in
     * MessageHandler with the same number in msg.what.
     */
    public void sendRequest(int request_type, Bundle bundle) {
        sendMessage(request_type, bundle, messenger);
    }


    /**
     * Reply to request 34; on success it sets hasMorePages, and Bundle.getBoolean gives false when
     * the key is absent.
     */
    private void handlePaginationStatus(Message message) {
        try {
            Bundle bundle = message.getData();
            if (bundle.getBoolean("REQUEST_STATUS")) {
                hasMorePages = bundle.getBoolean(getString(R.string.is_pagination));
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Reply to request 39. Success rebuilds the list; failure leaves isLoadingMore set and moves
     * on to request 40 when paging is allowed.
     */
    private void handleCategoryResponse(Message message) {

        Bundle bundle = message.getData();
        boolean status = bundle.getBoolean("REQUEST_STATUS");
        if (status) {
            bundle.getInt("collection_size");
            isLoadingMore = false;
            progressBar.setVisibility(View.GONE);
            loadMoreProgress.setVisibility(View.GONE);
            setupCategoryList();
        } else {
            // Left true after a failure, so scrolling cannot send request 39 again; it clears only
            // when setupCategoryList runs.
            isLoadingMore = true;
            if (hasMorePages) {
                sendRequest(40, null);
            }
        }
    }


    /**
     * Reply to request 40. Whatever the status, spinners are hidden and the list is rebuilt, which
     * also clears isLoadingMore.
     */
    private void handleCollectionResponse(Message message) {
        Bundle bundle = message.getData();
        boolean status = bundle.getBoolean("REQUEST_STATUS");
        progressBar.setVisibility(View.GONE);
        loadMoreProgress.setVisibility(View.GONE);
        if (status) {
            bundle.getInt("collection_size");
        }
        isLoadingMore = false;
        setupCategoryList();

    }

    /**
     * Reply to request 10; on success it rebinds only the tapped row so its heart icon shows the
     * new wishlist state.
     */
    private void handleWishlistResponse(Message message) {
        try {

            Bundle bundle = message.getData();
            if (bundle.getBoolean("REQUEST_STATUS")) {
                // pendingPosition is -1 until an icon is tapped, and a null adapter means a new
                // search has started since the tap.
                if (productAdapter != null && pendingPosition != -1) {
                    productAdapter.notifyItemChanged(pendingPosition);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(SearchProductActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Reply to request 7. Only replies whose keywords still match the search box are used; replies
     * for older text are dropped, so a late page for "sh" cannot mix into results for "sho".
     */
    private void handleSearchResponse(Message message) {
        try {
            // Stays empty when the reply carries no keywords, so it matches only an empty search
            // box.
            String keywords = "";
            Bundle bundle = message.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (bundle.containsKey(getString(R.string.keywords))) {
                keywords = bundle.getString(getString(R.string.keywords));
            }
            // The footer spinner is hidden for every reply, including ones dropped below.
            popularProgress.setVisibility(View.GONE);
            if (status) {
                // Only read here; it is used below just when the keywords match.
                ArrayList<Product> productList = (ArrayList<Product>) bundle.getSerializable(getResources().getString(R.string.product_list));
                // Plain text comparison without regard to case and without trimming, against the
                // same untrimmed text that searchProducts sent.
                if (keywords.equalsIgnoreCase(searchEditText.getText().toString())) {
                    // Both values come from the reply and drive the next page: productsEnd stops
                    // paging, and pageTag is sent with the next request.
                    productsEnd = bundle.getBoolean("products_end");
                    pageTag = bundle.getString("TAG");
                    try {
                        appSettings.trackEvent(getString(R.string.platform_engagement), getString(R.string.action_search_products), AppInfo.current.getStoreId() + "_" + searchEditText.getText().toString(), 1, "in_app_searches");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    popularProgress.setVisibility(View.GONE);
                    // Clearing this lets the scroll listener ask for the next page.
                    isSearching = false;
                    progressBar.setVisibility(View.GONE);
                    if (productList != null && productList.size() > 0) {
                        pageTag = bundle.getString("TAG");
                        // A reply tagged "1" replaces the list; any other tag appends to it.
                        if (pageTag.equalsIgnoreCase("1")) {
                            products.clear();
                        }
                        ((TextView) findViewById(R.id.search_top_title_TextView)).setText(String.format("%s \"%s\"", getString(R.string.search_result), keywords.trim()));
                        // The adapter reads this same field, so adding here and refreshing in
                        // showProductList is enough to show the new page.
                        products.addAll(productList);
                        showProductList(products, isGridView);
                    } else {
                        // Empty page with nothing shown yet: if the search has ended, show a
                        // no-results title; otherwise ask for the next page straight away.
                        if (products.size() < 1) {
                            if (productsEnd) {
                                productRecycler.setVisibility(View.GONE);
                                endText.setVisibility(View.GONE);
                                TextView searhTitle = ((TextView) findViewById(R.id.search_top_title_TextView));
                                searhTitle.setText(String.format("%s %s \"%s\"", getString(R.string.no_search_result), getString(R.string.msg_for), keywords));
                                searhTitle.setVisibility(View.VISIBLE);
                            } else {
                                productRecycler.setVisibility(View.VISIBLE);
                                endText.setVisibility(View.GONE);
                                // Sends the next page with the tag just taken from the reply; this
                                // repeats until a page has products or productsEnd is true.
                                searchProducts();
                            }
                        } else {
                            // Empty page after earlier results: at the end, show the end text in
                            // the footer; otherwise keep the spinner and fetch again.
                            if (productsEnd) {
                                productRecycler.setVisibility(View.VISIBLE);
                                endText.setVisibility(View.VISIBLE);
                                endText.setText(getString(R.string.product_list_end));
                                showProductList(products, isGridView);
                            } else {
                                popularProgress.setVisibility(View.VISIBLE);
                                searchProducts();
                            }

                        }
                    }
                }
            } else {
                // Failed reply for the current text: show the error in the footer and clear
                // isSearching, so scrolling can retry.
                if (keywords.equalsIgnoreCase(searchEditText.getText().toString())) {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    popularProgress.setVisibility(View.GONE);
                    // The footer text shows the error only when the footer row is on screen.
                    endText.setVisibility(View.VISIBLE);
                    endText.setText(getString(R.string.popular_product_end_error));

                    isSearching = false;
                    try {
                        appSettings.trackEvent(getString(R.string.platform_engagement), getString(R.string.action_search_products), AppInfo.current.getStoreId() + "_" + searchEditText.getText().toString(), 1, "in_app_searches");
                    } catch (Exception e) {
                        new ErrorReportTask(SearchProductActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                    }
                    TextView searhTitle = ((TextView) findViewById(R.id.search_top_title_TextView));
                    // If the categories are showing, the title keeps the category prompt;
                    // otherwise it reads no results only when nothing has been shown.
                    if (categoryList.getVisibility() == View.VISIBLE) {
                        searhTitle.setText(getString(R.string.select_from_category));
                    } else {
                        if (products.size() < 1) {
                            searhTitle.setText(String.format("%s %s \"%s\"", getString(R.string.no_search_result), getString(R.string.msg_for), searchEditText.getText().toString().trim()));
                        }
                    }

                }
            }
        } catch (Exception e) {
            new ErrorReportTask(SearchProductActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide-out animation applies to the closing screen.
        overridePendingTransition(R.anim.shopify_left_in,
                R.anim.shopify_right_out);

    }

    /**
     * Used to search products.
     */
    private void searchProducts() {
        // Reads searchEditText and pageTag when it runs, so a delayed call always searches the
        // current text and page.
        try {
            if (appConfig.isNetworkAvailable()) {
                // The full-screen spinner appears only for the first page; later pages rely on the
                // footer spinner.
                if (products != null && products.size() > 0) {

                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // The text is sent untrimmed, matching the check in handleSearchResponse that
                // compares the reply's keywords with the box text.
                Bundle params = new Bundle();
                params.putSerializable(getResources().getString(R.string.keywords), searchEditText.getText().toString());
                params.putString("TAG", pageTag);//page tag

                // The reply to request 7 is handled by handleSearchResponse.
                sendRequest(7, params);
                // Set after the request is sent; handleSearchResponse clears it when a reply for
                // the current text arrives.
                isSearching = true;


            } else {
                // Offline, no request goes out and all loading indicators are cleared, so the
                // screen is not stuck showing progress.
                showToast(getString(R.string.check_internet));
                isSearching = false;
                popularProgress.setVisibility(View.GONE);
                endText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(SearchProductActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * The first requests need the service connection, so this callback starts them: request 34 for
     * the paging flag, then categories.
     */
    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {
        // Service has been bound.
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.search));
        // The reply to request 34 sets hasMorePages, which later category requests depend on.
        sendRequest(34, bundle);
        categories = dataManager.getCategories();
        // Empty cache fetches categories when online; a filled cache is shown at once through
        // bindShopifyService.
        if (categories == null || categories.size() == 0) {
            fetchCategories();
        } else {
            bindShopifyService();

        }
    }

    /**
     * Returns true without adding items, so the menu is shown but empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The home button finishes the screen; super is still called afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Custom Handler to handle response from the service
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {

        /**
         * Switches on the request number each reply carries; unknown numbers go to the default
         * Handler behaviour.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reply to request 4 is handled inline: success shows or rebuilds the categories,
                // and failure moves on to request 39 only when paging is allowed.
                case 4:
                    try {
                        // Bundle.getBoolean gives false for a missing status, so such a reply
                        // takes the failure branch.
                        if (msg.getData().getBoolean("REQUEST_STATUS")) {
                            bindShopifyService();
                        } else {
                            if (hasMorePages) {
                                progressBar.setVisibility(View.VISIBLE);
                                sendRequest(39, null);
                            } else {
                                progressBar.setVisibility(View.GONE);
                            }

                        }
                    } catch (Exception e) {
                        new ErrorReportTask(SearchProductActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), SearchProductActivity.this.getClass().getSimpleName()).execute();
                    }
                    break;
                case 39:
                    handleCategoryResponse(msg);
                    break;
                // Request 34 only updates the paging flag; it changes no views.
                case 34:
                    handlePaginationStatus(msg);
                    break;

                case 40:
                    handleCollectionResponse(msg);
                    break;

                case 10:
                    handleWishlistResponse(msg);
                    break;

                case 7:
                    handleSearchResponse(msg);
                    break;


                // Any other number falls through to the base Handler.
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * The receiver to handle broadcast from service
     */
    public class CategoryReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread, so it can rebuild the list directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "type" extra gives null, and the comparison below then throws inside the
            // try, where it is reported.
            final String type = intent.getStringExtra("type");
            try {
                if (type.equalsIgnoreCase(getString(R.string.category))) {
                    setupCategoryList();
                } else if (type.equalsIgnoreCase(getString(R.string.custom_collection))) {
                    int collectionSize = intent.getIntExtra("size", 0);
                    // A custom-collection broadcast rebuilds the list only when its "size" extra
                    // equals 50; any other size, or a missing extra read as 0, is ignored.
                    if (collectionSize == 50) {
                        setupCategoryList();
                    }
                } else if (type.equalsIgnoreCase(getString(R.string.smart_collection))) {
                    setupCategoryList();
                }
            } catch (Exception e) {
                new ErrorReportTask(SearchProductActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Method to show the products in the grid/list layout
     */
    private void showProductList(final ArrayList<Product> products, boolean isGridView) {
        // The white background is set on each call, covering the category screen colours behind
        // the results.
        productRecycler.setBackgroundColor(Color.WHITE);
        // The adapter is null after every text change, so the first page of a new search gets a
        // new adapter and later pages only refresh it.
        if (productAdapter == null) {
            productAdapter = new ProductListAdapter(homeFooter, this);
            productRecycler.setAdapter(productAdapter);
        } else {
            // A full refresh, because pages are appended to the shared products list rather than
            // inserted at known positions.
            productAdapter.notifyDataSetChanged();
        }

        // Showing results always hides the categories, so only one of the two lists is visible at
        // a time.
        productRecycler.setVisibility(View.VISIBLE);
        categoryList.setVisibility(View.GONE);
    }

    /**
     * RecyclerView adapter over the activity's products field with one trailing footer row: type 1
     * rows are product cards in grid or list layout according to isGridView, and type 2 is the
     * shared footer view. Each card binds title, first image, prices from the first variant, stock
     * state and wishlist state, and it tags the wishlist and share icons with the row position so
     * one listener instance of each kind serves all rows. Tapping a card opens product details
     * with a scale-up animation, and wishlist taps go to the service as request 10.
     */
    public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The single footer view from the activity; it is never inflated again, so only one footer
         * holder ever exists.
         */
        private final View footerView;
        /**
         * View type of product rows; getItemViewType returns 2 for the footer.
         */
        private final int productViewType = 1;
        private final Context context;
        private Picasso imageLoader;
        /**
         * Decoded once per adapter and reused for every row instead of being decoded on each bind.
         */
        private Bitmap wishlistIcon = null, wishlistIconSelected = null;
        private WishlistClickListener wishlistClickListener = null;
        private ShareClickListener shareClickListener = null;

        public ProductListAdapter(View footerView, Context context) {
            this.context = context;
            this.footerView = footerView;
            imageLoader = Picasso.with(context);
            // Both icons are decoded when the adapter is built, which happens again for each new
            // search.
            wishlistIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            wishlistIconSelected = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
            wishlistClickListener = new WishlistClickListener();
            shareClickListener = new ShareClickListener();

        }

        /**
         * With products, the footer is the slot just after the last product; with none, position 0
         * is the footer and the only row.
         */
        public boolean isFooterPosition(int position) {
            if (products != null && products.size() > 0) {
                return position == products.size();
            }
            // Empty list: getItemCount returns 1, so the footer is still shown alone.
            return position == 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The footer is type 2 and every other row is productViewType, 1; onCreateViewHolder
            // and onBindViewHolder switch on these values.
            if (isFooterPosition(position)) {
                return 2;
            }
            return productViewType;
        }

        /**
         * Holder for the list row layout, used when isGridView is false.
         */
        public class ProductListViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            ProgressBar imageProgress;
            ImageView productImage, wishIcon, shareIcon;
            TextView nameText, discountedPriceText, mrpText, discountPercentText;
            int position;
            LinearLayout outOfStockLayout;

            public ProductListViewHolder(View view) {
                super(view);
                itemView = view;
                imageProgress = (ProgressBar) view.findViewById(R.id.product_grid_item_image_progressBar);
                productImage = (ImageView) view.findViewById(R.id.imgView_product_image);
                nameText = (TextView) view.findViewById(R.id.txtView_product_name);
                discountedPriceText = (TextView) view.findViewById(R.id.txt_price_discounted);
                mrpText = (TextView) view.findViewById(R.id.txt_price_mrp);
                discountPercentText = (TextView) view.findViewById(R.id.txt_discount_percent);
                wishIcon = (ImageView) view.findViewById(R.id.imgView_remove_product);
                shareIcon = (ImageView) view.findViewById(R.id.imageview_share_icon);
                Button buyButton = (Button) view.findViewById(R.id.btn_add_to_cart);
                // Rows in this screen have no add-to-cart button, so it is hidden once when the
                // holder is made.
                buyButton.setVisibility(View.GONE);
                outOfStockLayout = (LinearLayout) view.findViewById(R.id.linear_layout_out_of_stock);

            }
        }

        /**
         * Holder for the grid cell layout, used when isGridView is true.
         */
        public class ProductGridViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView titleText, discountedPriceText, mrpText, discountPercentText;
            int position;
            LinearLayout outOfStockLayout;
            ImageView productImage, wishIcon, shareIcon;
            ProgressBar imageProgress;

            public ProductGridViewHolder(View view) {
                super(view);
                itemView = view;
                imageProgress = (ProgressBar) view.findViewById(R.id.product_grid_item_image_progressBar);
                titleText = (TextView) view.findViewById(R.id.txt_product_title);
                productImage = (ImageView) view.findViewById(R.id.imageview_product);
                wishIcon = (ImageView) view.findViewById(R.id.imageview_wish_icon);
                outOfStockLayout = (LinearLayout) view.findViewById(R.id.linear_layout_out_of_stock);
                shareIcon = (ImageView) view.findViewById(R.id.imageview_share_icon);
                discountedPriceText = (TextView) view.findViewById(R.id.txt_price_discounted);
                mrpText = (TextView) view.findViewById(R.id.txt_price_mrp);
                discountPercentText = (TextView) view.findViewById(R.id.txt_discount_percent);
            }
        }

        /**
         * Wraps the shared footer view; it needs no binding.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            // Any view type other than 1 or 2 leaves the holder null.
            switch (viewType) {
                case 1:
                    // Rows are inflated without a parent, so the layout's root parameters are not
                    // applied from the RecyclerView.
                    if (isGridView) {
                        // create a new view
                        View v1 = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.product_grid_item, null);
                        viewHolder = new ProductGridViewHolder(v1);
                    } else {
                        View v1 = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.product_list_item, null);
                        viewHolder = new ProductListViewHolder(v1);
                    }

                    break;
                case 2:
                    // Every footer holder wraps the same view instance, so RecyclerView only ever
                    // places it once.
                    viewHolder = new FooterViewHolder(footerView);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Only product rows are bound; the footer's content is set by the activity.
            switch (holder.getItemViewType()) {
                case 1:
                    if (isGridView) {
                        final ProductGridViewHolder vh = (ProductGridViewHolder) holder;
                        // Positions line up with products because the footer is always last.
                        final Product product = products.get(position);
                        // Grid titles are parsed as HTML while list titles are set as plain text.
                        if (TextUtils.isEmpty(product.getTitle())) {
                            vh.titleText.setText("");
                        } else {
                            vh.titleText.setText(Html.fromHtml(product.getTitle()));
                        }
                        // Grid cells hide the out-of-stock badge with INVISIBLE, keeping its
                        // space; list rows use GONE.
                        if (product.isOutOfStock()) {
                            vh.outOfStockLayout.setVisibility(View.VISIBLE);
                        } else {
                            vh.outOfStockLayout.setVisibility(View.INVISIBLE);
                        }
                        // Keeps the wishlist icon drawn above the product image so it stays
                        // tappable.
                        vh.wishIcon.bringToFront();
                        ArrayList<ProductImage> images = product.getImages();
                        // The placeholder is set first so a recycled cell never shows the previous
                        // product's image while the new one loads.
                        vh.productImage.setImageResource(R.drawable.icon_product_no_image);
                        if (images != null && images.size() > 0) {
                            final ProductImage image = images.get(0);
                            // Both sides use the same dimension, so grid images fit a square box.
                            final int width = (int) getResources().getDimension(R.dimen.home_page_item_height);
                            final int height = (int) getResources().getDimension(R.dimen.home_page_item_height);
                            {
                                // Loads the first image resized and centred inside the box; only
                                // the first entry of the image list is used.
                                imageLoader.load(image.getUrl()).resize(width, height).transform(new ru.truba.touchgallery.ResizeTransformation(context, width, height)).centerInside().into(vh.productImage, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        vh.imageProgress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        // Retry after a failure, without resize or centerInside;
                                        // if that also fails, the placeholder is set again and the
                                        // spinner hidden.
                                        imageLoader.load(image.getUrl()).transform(new ru.truba.touchgallery.ResizeTransformation(context, width, height)).into(vh.productImage, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                vh.imageProgress.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                vh.imageProgress.setVisibility(View.GONE);
                                                vh.productImage.setImageResource(R.drawable.icon_product_no_image);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                        // An index of -1 means the product is not in the wishlist, so the outline
                        // icon is used; any other index shows the selected icon.
                        int wishIndex = dataManager.getWishlistIndex(product);
                        Bitmap wishResource = wishIndex != -1 ? wishlistIconSelected : wishlistIcon;
                        vh.wishIcon.setImageBitmap(wishResource);
                        // The row position is stored on the icons so the shared listeners can find
                        // the product in products.
                        vh.wishIcon.setTag(position);
                        vh.wishIcon.setOnClickListener(wishlistClickListener);
                        vh.shareIcon.setTag(position);
                        vh.shareIcon.setOnClickListener(shareClickListener);
                        // The flag is added with OR on every bind, so strike-through stays on
                        // without clearing other paint flags.
                        vh.mrpText.setPaintFlags(vh.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        //populate prices, mrp
                        try {
                            // Prices come only from the first variant; a product with no variants
                            // keeps whatever the recycled row showed before.
                            if (product.getVariants() != null && product.getVariants().size() > 0) {
                                ProductVariant firstVariant = product.getVariants().get(0);
                                float sellingPrice = firstVariant.getPrice();
                                vh.discountedPriceText.setText(storeHelper.formatCurrency(String.valueOf(sellingPrice)));
                                // Discount text and MRP appear only when the discount is above 0;
                                // the MRP also needs a value above 0.
                                float discountPercent = firstVariant.getDiscountPercent();
                                if (discountPercent > 0) {
                                    // "#.##" drops trailing zeros and keeps at most two decimals:
                                    // 12.0 becomes "12", 12.5 stays "12.5" and 33.333 becomes
                                    // "33.33".
                                    String percentStr = new DecimalFormat("#.##").format(discountPercent);
                                    vh.discountPercentText.setVisibility(View.VISIBLE);
                                    vh.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), percentStr));
                                    //calculate mrp
                                    float mrp = firstVariant.getMrp();
                                    // The price is formatted from the float's string form, so 499
                                    // is passed to formatCurrency as "499.0".
                                    if (mrp > 0) {
                                        vh.mrpText.setVisibility(View.VISIBLE);
                                        vh.mrpText.setText(storeHelper.formatCurrency(String.valueOf(mrp)));
                                    } else {
                                        vh.mrpText.setVisibility(View.GONE);
                                    }
                                } else {
                                    // No discount: the grid hides the percent with INVISIBLE,
                                    // keeping the layout stable, while the list row below uses
                                    // GONE.
                                    vh.mrpText.setVisibility(View.GONE);
                                    vh.discountPercentText.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            new ErrorReportTask(SearchProductActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                        }
                        //set click listeners
                        vh.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Details open with the product object itself and an ID of 0.
                                Intent intent = new Intent(context, ProductDetailsActivity.class);
                                intent.putExtra("TAG", product);
                                intent.putExtra("ID", 0);
                                // The new screen scales up from the tapped card's bounds, from its
                                // top-left corner to its full width and height.
                                Bundle bundle = ActivityOptions
                                        .makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
                                context.startActivity(intent, bundle);

                            }
                        });
                        vh.position = position;

                        vh.itemView.setTag(product);
                    } else {
                        // List row binding follows the grid steps, with its own view ids, image
                        // box size and visibility choices.
                        final ProductListViewHolder vh = (ProductListViewHolder) holder;
                        final Product product = products.get(position);
                        if (TextUtils.isEmpty(product.getTitle())) {
                            vh.nameText.setText("");
                        } else {
                            vh.nameText.setText(product.getTitle());
                        }
                        if (product.isOutOfStock()) {
                            vh.outOfStockLayout.setVisibility(View.VISIBLE);
                        } else {
                            vh.outOfStockLayout.setVisibility(View.GONE);
                        }
                        vh.wishIcon.bringToFront();
                        ArrayList<ProductImage> images = product.getImages();
                        vh.productImage.setImageResource(R.drawable.icon_product_no_image);
                        if (images != null && images.size() > 0) {
                            final ProductImage image = images.get(0);
                            // Unlike the grid, list images use separate width and height
                            // dimensions.
                            final int width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                            final int height = (int) getResources().getDimension(R.dimen.product_listitem_height);
                            {
                                imageLoader.load(image.getUrl()).resize(width, height).transform(new ru.truba.touchgallery.ResizeTransformation(context, width, height)).centerInside().into(vh.productImage, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        vh.imageProgress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        imageLoader.load(image.getUrl()).transform(new ru.truba.touchgallery.ResizeTransformation(context, width, height)).into(vh.productImage, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                vh.imageProgress.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                vh.imageProgress.setVisibility(View.GONE);
                                                vh.productImage.setImageResource(R.drawable.icon_product_no_image);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                        int wishIndex = dataManager.getWishlistIndex(product);
                        Bitmap wishResource = wishIndex != -1 ? wishlistIconSelected : wishlistIcon;
                        vh.wishIcon.setImageBitmap(wishResource);
                        vh.wishIcon.setTag(position);
                        vh.wishIcon.setOnClickListener(wishlistClickListener);
                        // List rows show the share icon explicitly on each bind.
                        vh.shareIcon.setVisibility(View.VISIBLE);
                        vh.shareIcon.setTag(position);
                        vh.shareIcon.setOnClickListener(shareClickListener);
                        //set mrp strike
                        vh.mrpText.setPaintFlags(vh.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        //populate prices, mrp
                        try {
                            // Same first-variant pricing as the grid; with no variants, nothing is
                            // changed.
                            if (product.getVariants() != null && product.getVariants().size() > 0) {
                                ProductVariant firstVariant = product.getVariants().get(0);
                                float sellingPrice = firstVariant.getPrice();
                                vh.discountedPriceText.setText(storeHelper.formatCurrency(String.valueOf(sellingPrice)));
                                float discountPercent = firstVariant.getDiscountPercent();
                                if (discountPercent > 0) {
                                    String percentStr = new DecimalFormat("#.##").format(discountPercent);
                                    vh.discountPercentText.setVisibility(View.VISIBLE);
                                    vh.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), percentStr));
                                    //calculate mrp
                                    float mrp = firstVariant.getMrp();
                                    if (mrp > 0) {
                                        vh.mrpText.setVisibility(View.VISIBLE);
                                        vh.mrpText.setText(storeHelper.formatCurrency(String.valueOf(mrp)));
                                    } else {
                                        vh.mrpText.setVisibility(View.GONE);
                                    }
                                } else {
                                    vh.mrpText.setVisibility(View.GONE);
                                    // List rows remove the percent view entirely when there is no
                                    // discount.
                                    vh.discountPercentText.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            new ErrorReportTask(SearchProductActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                        }
                        //set click listeners
                        vh.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, ProductDetailsActivity.class);
                                intent.putExtra("TAG", product);
                                intent.putExtra("ID", 0);
                                Bundle bundle = ActivityOptions
                                        .makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
                                context.startActivity(intent, bundle);

                            }
                        });
                        vh.position = position;

                        vh.itemView.setTag(product);
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // One slot per product plus one for the footer: 10 products give 11 rows, and an empty
            // list gives 1.
            if (products != null && products.size() > 0) {
                return products.size() + 1;
            }
            return 1;
        }

        class WishlistClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                try {
                    // The position tag set in onBindViewHolder picks the product; it is stored in
                    // pendingPosition so the reply to request 10 can redraw this row.
                    pendingPosition = (int) view.getTag();
                    Product product = products.get(pendingPosition);
                    //show removing or adding wishlist
                    int wishIndex = dataManager.getWishlistIndex(product);
                    // The toast reflects the state before the request: an index other than -1
                    // means the product is already in the wishlist.
                    if (wishIndex != -1) {
                        showToast(getResources().getString(R.string.remove_from_wishlist));
                    } else {
                        showToast(getResources().getString(R.string.adding_to_wishlist));
                    }
                    Bundle bundle = new Bundle();
                    // The same request, 10 with the "add" tag and the product, is sent in both
                    // cases; the service's answer comes back through handleWishlistResponse.
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putSerializable(getString(R.string.wish_list), product);
                    sendRequest(10, bundle);

                } catch (Exception e) {
                    new ErrorReportTask(SearchProductActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                }
            }
        }

        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                try {
                    // Reads the row position from the tag set at bind time.
                    int position = (int) view.getTag();
                    Product product = products.get(position);
                    Spanned productTitle = null;
                    // An empty title is replaced by a single space so the messages below never
                    // contain "null".
                    if (!TextUtils.isEmpty(product.getTitle())) {
                        productTitle = Html.fromHtml(product.getTitle());
                    } else {
                        productTitle = Html.fromHtml(" ");
                    }
                    String message = "";
                    // With deep links enabled on AppInfo.current, the link is built from the host,
                    // the product sub-path and the product id; otherwise the product's own URL is
                    // used.
                    if (AppInfo.current != null && AppInfo.current.isDeepLinkEnabled()) {
                        message = "Check out what I have found on the " + getString(R.string.app_name) + ". \nI think you will like the " + productTitle + ".\n\n" + getString(R.string.deep_link_host) + getString(R.string.deep_link_product_suburl) + product.getId();
                    } else {
                        message = "Check out what I have found on the " + getString(R.string.app_name) + ". \nI think you will like the " + productTitle + ".\n\n" + product.getProductUrl();
                    }
                    // Plain-text ACTION_SEND lets any app that accepts text receive the message.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                    // A chooser is always shown, titled with the product name and app name, rather
                    // than using a default app.
                    startActivity(Intent.createChooser(shareIntent, "Sharing " + productTitle + " via " + getString(R.string.app_name)));
                } catch (Exception e) {
                    new ErrorReportTask(SearchProductActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                }
            }
        }
    }

}
