/*
 * Builds a shop home screen as one two-column RecyclerView. Its first row is a header holding a
 * slider pager, a column of banner images and a title, and its last row is a footer with a spinner
 * and an end message. Data is asked for through sendRequest, which hands a request code and Bundle
 * to the hosting ServiceToolbarActivity along with replyMessenger. HomeHandler routes each reply,
 * by the same code, to a handle...Result method. Products arrive in pages, are appended to the
 * shared static products list and are drawn by HomeAdapter. When a handler brings pendingRequests
 * to zero, updateEmptyState picks between the error view and the list.
 */
package com.normevo.store823.cart;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;
import com.normevo.store823.R;
import com.normevo.store823.activities.MainActivityContainer;
import com.normevo.store823.activities.ProductActivity;
import com.normevo.store823.activities.ProductDetailsActivity;
import com.normevo.store823.activities.ServiceToolbarActivity;
import com.normevo.store823.cache.AppConfigManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.BannerItem;
import privaza.android.baselib.model.Product;
import privaza.android.baselib.model.ProductImage;
import privaza.android.baselib.model.ProductVariant;

/**
 * A fragment that must be hosted by a ServiceToolbarActivity, because sendRequest casts
 * getActivity() to that type before sending anything.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Static, so it is shared by every instance and read directly by the nested adapter, the
     * scroll listener and the share and wishlist listeners. Each constructor call replaces it with
     * a new empty list, so pages loaded by an earlier instance are dropped whenever a HomeFragment
     * is created.
     */
    public static ArrayList<Product> products;
    /**
     * Raised by sendRequest for every code except 11 and 38, and lowered by the reply handlers. A
     * handler that brings it to exactly zero calls updateEmptyState; handlers that return early
     * while the fragment is not added leave it unchanged.
     */
    int pendingRequests = 0;
    /**
     * Slider entries for the pager, already passed through filterBanners.
     * HomePagerAdapter.getCount reads its size, so it must hold a list before showPopularPager
     * attaches the adapter.
     */
    private ArrayList<BannerItem> sliderItems;
    /**
     * Banner entries drawn as a vertical image column. Each banner view's tag holds its index in
     * this list, and bannerClickListener uses that index to look the item up again.
     */
    private ArrayList<BannerItem> bannerItems;
    private ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    private ProgressBar progressBar;
    private View errorView;
    /**
     * Paging token returned with each product page under "TAG" and sent back with the next code 18
     * request. It is empty until the first page arrives and is reset by the constructor.
     */
    private String pagingTag = "";
    private TextView errorDescription;
    private Button retryButton;
    private RecyclerView productRecyclerView;
    private LinearLayout collectionsLayout;
    private RelativeLayout popularProductsView;
    private TextView titleView;

    private TextView endTextView;
    private ProgressBar footerProgress;
    private RelativeLayout footerEndView;
    private GridLayoutManager gridLayoutManager;


    /**
     * Set while a product page request is outstanding, so the scroll listener does not send a
     * second one. It is cleared by handleProductListResult, or at once when no connection is
     * found.
     */
    private boolean loadingMore = false;
    /**
     * Copied from the "products_end" flag of the latest successful page reply. Once true, the
     * scroll listener stops requesting pages and the footer shows the end text.
     */
    private boolean productsEnd = false;
    private AppConfigManager productHelper;
    private HomeAdapter adapter;
    private CartManager wishlistManager;
    /**
     * Product index of the last wishlist click. handleWishlistResult uses it to refresh that row;
     * it stays -1 until a click happens.
     */
    private int selectedPosition = -1;
    private CirclePageIndicator pageIndicator;
    /**
     * Lets the offline message show only once per approach to the list end. The scroll listener
     * resets it whenever the last visible row is away from the end.
     */
    boolean internetAlertShown = false;

    /**
     * Shown and hidden together with endTextView in every branch that changes the footer text.
     */
    private View noMoreDivider;

    /*
    * It is a collection of the onClick actions for the banners like product,category,subcateogry
    * */
    private final View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag was set by showCollections to the banner's index, so it parses back to a
            // position in bannerItems. A null list falls through to the not-available toast.
            int pos = Integer.parseInt(view.getTag().toString());
            if (pos != -1 && bannerItems != null) {
                BannerItem bi = bannerItems.get(pos);
                // Types are matched case-insensitively against string resources. Category and
                // sub-category banners open ProductActivity with identical extras and differ only
                // in the tracked action label.
                if (bi.getType().equalsIgnoreCase(getString(R.string.category))) {
                    try {
                        // A tracking failure, such as an id that Long.valueOf cannot parse, is
                        // printed and ignored, so the navigation below still happens.
                        eventTracker.trackEvent("banner-click", "category", bannerItems.get(pos).getUrl(),
                                Long.valueOf(bannerItems.get(pos).getId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(view.getContext(), ProductActivity.class);
                    intent.putExtra("ID", bannerItems.get(pos).getId());
                    intent.putExtra(getString(R.string.title), bannerItems.get(pos).getTitle());
                    intent.putExtra(getString(R.string.categorymodel), bi.getCategoryModel());
                    startActivity(intent);
                    // Replaces the default activity transition with the slide-in and slide-out
                    // animations for the screen just started.
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } else if (bi.getType().equalsIgnoreCase(getString(R.string.sub_categories))) {
                    try {
                        eventTracker.trackEvent("banner-click", getString(R.string.sub_categories), bannerItems.get(pos).getUrl(),
                                Long.valueOf(bannerItems.get(pos).getId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(view.getContext(), ProductActivity.class);
                    intent.putExtra("ID", bannerItems.get(pos).getId());
                    intent.putExtra(getString(R.string.title), bannerItems.get(pos).getTitle());
                    intent.putExtra(getString(R.string.categorymodel), bi.getCategoryModel());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } else if (bi.getType().equalsIgnoreCase(getString(R.string.product))) {
                    try {
                        eventTracker.trackEvent("banner-click", "Product Detail", bannerItems.get(pos).getUrl(),
                                Long.valueOf(bannerItems.get(pos).getId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // productHelper.getProduct builds the Product passed as the "TAG" extra. Any
                    // exception from building or starting is sent to ErrorReportTask instead of
                    // propagating out of the click.
                    try {
                        Intent intent = new Intent(appContext, ProductDetailsActivity.class);
                        intent.putExtra("TAG", productHelper.getProduct(bi));
                        intent.putExtra("ID", 0);
                        startActivity(intent);
                    } catch (Exception e) {
                        new ErrorReportTask(appContext, e,
                                getResources().getString(R.string.app_id),
                                getResources().getString(R.string.api_key),
                                getClass().getSimpleName()).execute();

                    }
                } else if (bi.getType().equalsIgnoreCase(getString(R.string.webview))) {
                    try {
                        // A url that is empty or the literal text "null" ends the click here,
                        // before tracking or navigation.
                        if (TextUtils.isEmpty(bi.getUrl()) || bi.getUrl().equalsIgnoreCase("null"))
                            return;
                        try {
                            eventTracker.trackEvent("banner-click", "webview", bannerItems.get(pos).getUrl(),
                                    Long.valueOf(bannerItems.get(pos).getId()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Describes a web-view feature for MainActivityContainer as JSON:
                        // feature_name is the banner title, or a single space when the title is
                        // empty. container_id is the fixed value "4", app_details comes from
                        // productHelper, and the url goes under elements_json.webview_url. The
                        // whole object travels as one string extra.
                        JSONObject modelObj = new JSONObject();
                        if (!TextUtils.isEmpty(bi.getTitle())) {
                            modelObj.put("feature_name", bi.getTitle());
                        } else {
                            modelObj.put("feature_name", " ");
                        }

                        modelObj.put("container_id", "4");
                        modelObj.put("app_details", productHelper.buildAppInfoJson());
                        JSONObject elements_json = new JSONObject();
                        elements_json.put("webview_url", bi.getUrl());
                        modelObj.put("elements_json", elements_json);
                        Intent intent = new Intent(appContext, MainActivityContainer.class);
                        intent.putExtra("feature_details", modelObj.toString());
                        startActivity(intent);
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e,
                                getResources().getString(R.string.app_id),
                                getResources().getString(R.string.api_key),
                                getClass().getSimpleName()).execute();
                    }
                }
            } else {
                // Reached only when the tag parses to -1 or bannerItems is null.
                Toast.makeText(getActivity(), getString(R.string.product_not_available), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Resets the shared product list and the paging token, so every new instance starts paging
     * from the first page with an empty grid.
     */
    public HomeFragment() {
        products = new ArrayList<>();
        pagingTag = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments();

        // Inflated with a null parent, so the root's XML layout params are not applied. The
        // returned view is attached by the fragment framework.
        View v = inflater.inflate(R.layout.home_screen_page, null);

        // productRecyclerView may still be null on a first creation here, so the footer is
        // inflated without a parent. Its child views are kept in fields because the scroll
        // listener, onStart and the reply handlers all toggle them.
        View footerview = inflater.inflate(R.layout.home_page_footer, productRecyclerView, false);
        footerEndView = (RelativeLayout) footerview.findViewById(R.id.home_screen_collections_popular_product_end_view);
        footerProgress = (ProgressBar) footerview.findViewById(R.id.home_screen_collections_popular_product_progress);
        endTextView = (TextView) footerview.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        noMoreDivider = footerview.findViewById(R.id.no_more_product_divider);

        productRecyclerView = (RecyclerView) v.findViewById(R.id.home_screen_collections_popular_product_gridview);
        // Two spans per row. The span lookup set below makes the header and footer rows fill both
        // spans.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        productRecyclerView.setLayoutManager(gridLayoutManager);
        productRecyclerView.setHasFixedSize(true);
        productRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Holds the last visible adapter position, not a count. Because the header sits at
                // 0, the end counts as near when position + 3 reaches the product count. For
                // example, with 20 products, position 17 gives 17 + 3 >= 20 and triggers a page
                // request.
                int totalItemCount = gridLayoutManager.findLastVisibleItemPosition();
                boolean endHasBeenReached = false;
                // With no products, the near-end check stays false; the first page is requested
                // from onCreateView and handleProductListResult instead.
                if (!products.isEmpty())
                    endHasBeenReached = totalItemCount + 3 >= products.size();

                if (endHasBeenReached) {
                    try {
                        // Stops a second request while one is outstanding and stops paging past
                        // the last page.
                        if (loadingMore || productsEnd)
                            return;

                        footerProgress.setVisibility(View.VISIBLE);
                        // Online, any earlier end or offline text is hidden before the next page
                        // is requested. Offline, the spinner is hidden again and the
                        // check-internet message appears only once until the user scrolls away.
                        if (networkChecker.isConnected()) {
                            if (endTextView.getVisibility() == View.VISIBLE) {
                                endTextView.setVisibility(View.GONE);
                                noMoreDivider.setVisibility(View.GONE);
                            }
                            loadMoreProducts();

                        } else {
                            footerProgress.setVisibility(View.GONE);
                            if (!internetAlertShown) {
                                showMessage(getString(R.string.check_internet));
                                internetAlertShown = true;
                            }
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(appContext, e, getResources().getString(R.string.app_id),
                                getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                    }
                } else {
                    // Away from the end, the offline text is shown only if the footer text is
                    // currently hidden. Online, the footer switches to the no-more-products text
                    // once productsEnd is set.
                    internetAlertShown = false;
                    if (!networkChecker.isConnected()) {
                        footerProgress.setVisibility(View.GONE);
                        if (endTextView.getVisibility() == View.GONE) {
                            endTextView.setText(R.string.popular_product_end_error);
                            endTextView.setVisibility(View.VISIBLE);
                            noMoreDivider.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (productsEnd) {
                            endTextView.setText(R.string.no_more_products);
                            endTextView.setVisibility(View.VISIBLE);
                            noMoreDivider.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        });

        // HomeAdapter throws IllegalArgumentException for a null header. Passing true makes
        // ProductViewHolder look up the detailed grid-item view ids.
        View headerview = inflater.inflate(R.layout.home_page_header, productRecyclerView, false);
        adapter = new HomeAdapter(headerview, footerview, appContext, true);
        productRecyclerView.setAdapter(adapter);
        titleView = (TextView) headerview.findViewById(R.id.home_screen_collections_popular_product_textview);
        viewPager = (ViewPager) headerview.findViewById(R.id.pager);
        // The pager, the banner column and the indicator start hidden. showPopularPager and
        // showCollections reveal them only when their lists have entries.
        viewPager.setVisibility(View.GONE);
        collectionsLayout = (LinearLayout) headerview.findViewById(R.id.home_screen_collections_LinearLayout);
        collectionsLayout.setVisibility(View.GONE);
        popularProductsView = (RelativeLayout) headerview.findViewById(R.id.home_screen_popularproducts_view);
        pagerAdapter = new HomePagerAdapter(getActivity());
        // Both managers are fetched with the application context. They must be set before onStart,
        // which reads banners and sliders from wishlistManager.
        productHelper = AppConfigManager.getInstance(appContext);
        wishlistManager = CartManager.getInstance(appContext);

        pageIndicator = (CirclePageIndicator) headerview.findViewById(R.id.indicator);
        pageIndicator.setVisibility(View.GONE);

        // The header at position 0 and the footer at products.size() + 1 take both spans, and each
        // product takes one. For example, 5 products fill rows of 2, 2 and 1 between the header
        // and footer.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean isHeader = adapter.isHeaderPosition(position);
                boolean isFooter = adapter.isFooterPosition(position);
                return isHeader || isFooter ? gridLayoutManager.getSpanCount() : 1;
            }

        });
        pageIndicator.setSnap(true);
        // The indicator fill uses the theme colour supplied by eventTracker; its radius comes from
        // a dimension resource.
        pageIndicator.setFillColor(eventTracker.getThemeColor());
        pageIndicator.setRadius(getResources().getDimension(R.dimen.top_margin_4));

        progressBar = (ProgressBar) v.findViewById(R.id.home_screen_progressBar);
        errorView = v.findViewById(R.id.error_HomeScreen);
        retryButton = (Button) v.findViewById(R.id.error_screen_retry_btn);
        errorDescription = (TextView) v.findViewById(R.id.error_screen_description);


        // Codes 11 and 38 are sent on every online view creation and are not counted in
        // pendingRequests. HomeHandler has no case for their replies.
        if (networkChecker.isConnected()) {
            sendRequest(11, null);
            sendRequest(38, null);
        } else {
            // Offline with nothing loaded, updateEmptyState shows the error view with the
            // check-internet text.
            updateEmptyState();
        }

        // An empty list means nothing has been loaded since the constructor, so the first page is
        // requested here. A non-empty list, kept from an earlier view of this fragment, only
        // re-requests code 29, whose reply sets the heading.
        if (products != null && products.size() < 1) {
            if (!loadingMore) {
                if (networkChecker.isConnected()) {
                    endTextView.setVisibility(View.GONE);
                    noMoreDivider.setVisibility(View.GONE);
                    // On a first creation both lists are still null here, because onStart fills
                    // them later. In that case the footer spinner stays hidden and
                    // loadMoreProducts shows the full-screen progress bar instead.
                    if ((sliderItems != null && sliderItems.size() > 0)
                            || (bannerItems != null && bannerItems.size() > 0)) {
                        footerProgress.setVisibility(View.VISIBLE);
                    }
                    loadMoreProducts();
                } else {
                    // Offline, nothing is sent, so loadingMore is cleared to let a later scroll
                    // try again.
                    showMessage(getString(R.string.check_internet));
                    loadingMore = false;
                }
            }
        } else {
            if (products != null && products.size() > 0) {
                sendRequest(29, null);
            }
        }


        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry hides the error view, shows the full-screen bar and re-requests sliders
                // (2), banners (3) and a product page (18) with the current tag and product count.
                // All three are counted in pendingRequests. This page request does not set
                // loadingMore and carries no last product.
                if (networkChecker.isConnected()) {
                    progressBar.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    sendRequest(2, null);
                    sendRequest(3, null);
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", pagingTag);
                    bundle.putInt("SIZE", products.size());
                    sendRequest(18, bundle);
                } else {
                    // Offline, the error view stays and its description switches to the
                    // check-internet text.
                    errorView.setVisibility(View.VISIBLE);
                    errorDescription.setText(getResources().getString(R.string.check_internet));
                }
            }
        });

        return v;
    }

    /**
     * Method to load more products initated from the scroll events
     */
    private void loadMoreProducts() {
        // loadingMore is set before sending, so the scroll listener will not send a duplicate; the
        // reply handler clears it.
        try {
            if (networkChecker.isConnected()) {
                loadingMore = true;
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", pagingTag);
                    // With products shown, the request carries the last product under the
                    // product_list key and the current count as SIZE, and the full-screen bar is
                    // hidden. With none, SIZE is 0 and the full-screen bar shows unless the footer
                    // spinner is already visible.
                    if (products != null && products.size() > 0) {
                        progressBar.setVisibility(View.GONE);
                        bundle.putSerializable(getString(R.string.product_list), products.get(products.size() - 1));
                        bundle.putInt("SIZE", products.size());
                    } else {
                        if (footerProgress.getVisibility() != View.VISIBLE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        bundle.putInt("SIZE", 0);
                    }
                    sendRequest(18, bundle);
                } catch (Exception e) {
                    new ErrorReportTask(appContext, e, getResources().getString(R.string.app_id),
                            getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                }
            } else {
                // Offline, the flag is cleared at once because nothing was sent, and both the
                // footer spinner and the end text are hidden.
                showMessage(getString(R.string.check_internet));
                loadingMore = false;
                footerProgress.setVisibility(View.GONE);
                endTextView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(appContext, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onStart() {

        /*
        * Banners and sliders already held by the manager are shown right away,
        * otherwise they are requested when a connection is available.
        * */
        bannerItems = filterBanners(wishlistManager.getBanners());
        // filterBanners walks its argument directly, so the manager must return a list, not null,
        // for both banners and sliders.
        sliderItems = filterBanners(wishlistManager.getSliders());

        // Any request sent from here is counted in pendingRequests. Its reply handler re-reads the
        // manager's lists rather than taking items from the reply bundle.
        if (bannerItems != null && bannerItems.size() != 0) {
            progressBar.setVisibility(View.GONE);
            showCollections(bannerItems);

        } else {
            if (networkChecker.isConnected()) {
                sendRequest(3, null);
            }
        }
        if (sliderItems != null && sliderItems.size() != 0) {
            showPopularPager();

        } else {
            if (networkChecker.isConnected()) {
                sendRequest(2, null);
            }
        }

        // With products already loaded, the list is forced visible and the error view and
        // full-screen bar are hidden, so returning to the screen shows the grid at once.
        if (products != null && products.size() > 0) {
            if (errorView.getVisibility() == View.VISIBLE)
                errorView.setVisibility(View.GONE);
            if (productRecyclerView.getVisibility() == View.GONE) {
                popularProductsView.setVisibility(View.VISIBLE);
            }
            productRecyclerView.setVisibility(View.VISIBLE);
            if (progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.GONE);
        }

        // Footer state on start: with productsEnd set, the end text shows with whatever wording
        // was last given to it. Otherwise the text is hidden online and set to the offline error
        // offline. With no products, the internet-unavailable wording is used offline.
        if (products != null && products.size() > 0) {
            if (productsEnd) {
                endTextView.setVisibility(View.VISIBLE);
                noMoreDivider.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
            } else {
                if (networkChecker.isConnected()) {
                    endTextView.setVisibility(View.GONE);
                    noMoreDivider.setVisibility(View.GONE);
                } else {
                    endTextView.setText(getString(R.string.popular_product_end_error));
                    endTextView.setVisibility(View.VISIBLE);
                    noMoreDivider.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (productsEnd) {
                endTextView.setVisibility(View.VISIBLE);
                noMoreDivider.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
            } else {
                if (!networkChecker.isConnected()) {
                    endTextView.setText(getString(R.string.internet_unavailble));
                    endTextView.setVisibility(View.VISIBLE);
                    noMoreDivider.setVisibility(View.VISIBLE);

                }

            }

        }

        // Rebinding every row makes each product re-read its wishlist state from wishlistManager.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    /**
     * Method to show the popular pager on the home fragment
     */
    private void showPopularPager() {
        // The pager adapter's count is sliderItems.size(), so callers invoke this only after
        // sliderItems has entries. Because sliders exist, the final updateEmptyState call hides
        // the error view.
        productRecyclerView.setVisibility(View.VISIBLE);
        popularProductsView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setVisibility(View.VISIBLE);
        pageIndicator.setViewPager(viewPager);
        updateEmptyState();
    }

    /**
     * Method to show the banner collections in the collections layout
     */

    private void showCollections(ArrayList<BannerItem> bannerItems) {

        // Resources are resolved here, so the fragment must be attached when this runs; callers
        // check isAdded() or run inside onStart.
        int[] colorArray = {getResources().getColor(R.color.home_green_color),
                getResources().getColor(R.color.home_blue_color),
                getResources().getColor(R.color.home_red_color),
                getResources().getColor(R.color.home_yellow_color)};

        if (bannerItems != null && bannerItems.size() > 0) {
            collectionsLayout.setVisibility(View.VISIBLE);
            productRecyclerView.setVisibility(View.VISIBLE);
            popularProductsView.setVisibility(View.VISIBLE);
            // Old banner views are removed first, so repeated calls from onStart and
            // handleBannerResult rebuild the column instead of stacking duplicates.
            collectionsLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView;

            // Each image is requested at the screen width and the fixed item-height dimension,
            // then fitted with centerInside.
            int displayWidth = getResources().getDisplayMetrics().widthPixels;
            final Picasso imageLoader = Picasso.with(getContext());

            // Banners without an image or with an empty url get no view. The tag still uses the
            // list index p, and callers pass the bannerItems field itself, so tags match the
            // positions bannerClickListener reads.
            for (int p = 0; p < bannerItems.size(); p++) {
                ProductImage image = bannerItems.get(p).getImage();
                if (image != null) {
                    final String imageUrl = image.getUrl();
                    int index = p % colorArray.length;
                    if (!TextUtils.isEmpty(imageUrl)) {
                        itemView = inflater.inflate(R.layout.home_page_collection_image_layout, null);
                        final ImageView offerImageView = (ImageView) itemView.findViewById(R.id.popular_offer_1);

                        RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.home_page_collection_image_layout);
                        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.home_page_item_height)));
                        itemView.setTag(p);

                        imageLoader.load(imageUrl)
                                .resize(displayWidth, (int) getResources().getDimension(R.dimen.home_page_item_height))
                                .centerInside()
                                .into(offerImageView, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError() {
                                        // The retry is skipped when isAdded() is false, so no further
                                        // load starts after the fragment is no longer in that
                                        // state.
                                        if (isAdded()) {
                                            // The single retry uses ResizeTransformation in place
                                            // of resize and centerInside. If that also fails, the
                                            // image view keeps its inflated content.
                                            imageLoader.load(imageUrl).transform(new ru.truba.touchgallery.ResizeTransformation(appContext, displayWidth, (int) getResources().getDimension(R.dimen.home_page_item_height)))
                                                    .into(offerImageView, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                        }

                                                        @Override
                                                        public void onError() {
                                                        }
                                                    });
                                        }
                                    }
                                });


                        itemView.setOnClickListener(bannerClickListener);

                        collectionsLayout.addView(itemView);
                    }
                }
            }
            // Banners are present here, so updateEmptyState hides the error view and shows the
            // list.
            updateEmptyState();
        } else {
            // handleBannerResult also lands here on a failed reply when the list it holds is
            // empty.
            collectionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hide the progress bar
     */
    @Override
    public void onStop() {
        progressBar.setVisibility(View.GONE);
        super.onStop();
    }

    /**
     * Method to refresh the like icon of the product in the home screen
     */

    private void handleWishlistResult(Message msg) {
        try {
            boolean should = msg.getData().getBoolean("REQUEST_STATUS");
            if (should) {
                if (adapter != null) {
                    // isHeaderPosition(0) is always true, so this branch is the one taken. It
                    // rebinds the row at selectedPosition + 1, which is the product index shifted
                    // past the header, so its heart icon redraws.
                    if (adapter.getItemViewType(0) == 0)//header view exists
                    {
                        adapter.notifyItemChanged(selectedPosition + 1);

                    } else {
                        adapter.isHeaderPosition(selectedPosition);
                    }
                }

            }
            // Lowered for every reply, whether the status is true or false; this handler does not
            // call updateEmptyState.
            pendingRequests--;
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(appContext, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();

        }

    }

    /**
     * Method to show the title on the home screen
     */
    private void handleConfigResult(Message msg) {
        try {
            // Replies arriving while isAdded() is false are dropped without decrementing
            // pendingRequests.
            if (!isAdded()) {
                return; // we can't do UI stuff if we are not foreground
            }
            // The config arrives as a JSON string under the config key. A missing flag or message
            // key makes JSONObject throw, which is reported, and the counter is then left
            // unchanged.
            Bundle b = msg.getData();
            boolean status = b.getBoolean("REQUEST_STATUS");
            if (status) {
                String configJson = b.getString(getString(R.string.config));
                JSONObject configJObect = new JSONObject(configJson);
                boolean titleVisible = configJObect.getBoolean(getString(R.string.product_list_title));
                String title = configJObect.getString(getString(R.string.message));

                // A false flag shows the stock our_products heading; a true flag shows the message
                // from the config.
                if (!titleVisible)
                    titleView.setText(getString(R.string.our_products));
                else
                    titleView.setText(title);

            }
            pendingRequests--;
            if (pendingRequests == 0)
                this.updateEmptyState();
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()).execute();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        viewPager.setCurrentItem(pageIndicator.a);
    }

    /**
     * A method handle the scrollable popular products for the home page on responds from server
     *
     * @param msg - the response msg
     */
    private void handleProductListResult(Message msg) {
        try {
            // The footer spinner is hidden first for every reply, including one arriving while the
            // fragment is not added.
            footerProgress.setVisibility(View.GONE);
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            if (isAdded()) {
                // A title sent with the page overrides the heading even when the page itself
                // failed.
                if (data.containsKey(getString(R.string.product_list_title))) {
                    titleView.setText(data.getString(getString(R.string.product_list_title)));
                }
                if (status) {
                    // Each successful reply replaces productsEnd and pagingTag, so the next
                    // request continues from the token just received.
                    productsEnd = data.getBoolean("products_end");
                    pagingTag = data.getString("TAG");
                    // The page is a serialized ArrayList stored under the product_list key and
                    // cast without a check.
                    ArrayList<Product> allProducts = (ArrayList<Product>) data.getSerializable(getResources().getString(R.string.product_list));

                    if (allProducts != null && allProducts.size() > 0) {

                        // Each non-empty page requests code 29 again, which is counted, so the
                        // heading is refreshed alongside the new products.
                        sendRequest(29, null);
                        // Products are appended and never replaced. notifyDataSetChanged rebinds
                        // everything and moves the footer to the new size + 1.
                        products.addAll(allProducts);
                        adapter.notifyDataSetChanged();
                        productRecyclerView.setVisibility(View.VISIBLE);
                        popularProductsView.setVisibility(View.VISIBLE);
                        titleView.setVisibility(View.VISIBLE);
                        if (progressBar.getVisibility() == View.VISIBLE)
                            progressBar.setVisibility(View.GONE);

                    } else {
                        // An empty page with nothing shown: if the end is reached, the whole
                        // product section is hidden; otherwise the next page is requested at once
                        // with the new tag.
                        if (products == null || products.size() < 1) {
                            if (productsEnd) {
                                productRecyclerView.setVisibility(View.GONE);
                                popularProductsView.setVisibility(View.GONE);
                                titleView.setVisibility(View.GONE);
                            } else {
                                productRecyclerView.setVisibility(View.VISIBLE);
                                popularProductsView.setVisibility(View.VISIBLE);
                                titleView.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.VISIBLE);
                                loadMoreProducts();
                            }
                        } else {
                            // An empty page after earlier ones: show the product-list-end text, or
                            // request again while more pages remain.
                            if (productsEnd) {
                                endTextView.setVisibility(View.VISIBLE);
                                noMoreDivider.setVisibility(View.VISIBLE);
                                endTextView.setText(getString(R.string.product_list_end));
                                footerProgress.setVisibility(View.GONE);
                            } else {
                                footerProgress.setVisibility(View.VISIBLE);
                                loadMoreProducts();
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A failed reply: with nothing shown, the product heading is hidden and the
                    // footer shows the error text. The reply's status key changes only which
                    // branch runs, not the text displayed.
                    if (products == null || products.size() < 1) {
                        popularProductsView.setVisibility(View.GONE);
                        titleView.setVisibility(View.GONE);
                        noMoreDivider.setVisibility(View.VISIBLE);
                        if (!data.containsKey(getString(R.string.status))) {
                            footerProgress.setVisibility(View.GONE);
                            endTextView.setText(getString(R.string.popular_product_end_error));
                            endTextView.setVisibility(View.VISIBLE);
                        } else {
                            data.getString(getString(R.string.status));
                            data.getString(getString(R.string.message));
                            footerProgress.setVisibility(View.GONE);
                            endTextView.setText(getString(R.string.popular_product_end_error));
                            endTextView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        footerProgress.setVisibility(View.GONE);
                        endTextView.setText(getString(R.string.popular_product_end_error));
                        endTextView.setVisibility(View.VISIBLE);
                    }
                }
                // The pending counter and loadingMore are only updated while isAdded() is true;
                // otherwise only loadingMore is cleared.
                pendingRequests--;

                // Only the reply that brings the counter to exactly zero re-evaluates the empty
                // state.
                if (pendingRequests == 0)
                    this.updateEmptyState();

                loadingMore = false;
            } else {
                loadingMore = false;
            }
        } catch (Exception e) {
            new ErrorReportTask(appContext, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()).execute();

        }
    }

    /**
     * A handler method for popular products. Used to handle the response received from the popular
     * products service. It will update the popular products, update its current sate.
     */
    void handlePopularResult(Message msg) {

        Bundle b = msg.getData();
        boolean status = b.getBoolean("REQUEST_STATUS");
        try {
            // Replies arriving while isAdded() is false are dropped without touching pendingRequests.
            if (isAdded() == false) {
                return; // we can't do UI stuff if we are not foreground
            }
            if (status) {
                // A successful reply re-reads sliders from wishlistManager. An empty filtered list
                // is treated as a failure, so the pager and indicator are hidden.
                sliderItems = filterBanners(wishlistManager.getSliders());
                if (sliderItems.size() > 0) {
                    showPopularPager();
                } else {
                    status = false;
                }
            }
            if (!status) {
                pageIndicator.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            }
            pendingRequests--;
            if (pendingRequests == 0) {
                this.updateEmptyState();
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()).execute();
        }
    }

    /*
    * Keeps only the banners that have an image url
    * */
    private ArrayList<BannerItem> filterBanners(ArrayList<BannerItem> bannerItems) {

        // Returns a new list and leaves the argument untouched. Entries with no image, or with a
        // url that is empty or the literal "null", are dropped. For example, urls a.jpg, "",
        // "null", b.jpg yield two items. A null argument throws.
        ArrayList<BannerItem> tempList = new ArrayList<>();

        for (int p = 0; p < bannerItems.size(); p++) {
            BannerItem bi = bannerItems.get(p);
            ProductImage image = bi.getImage();
            if (image != null) {
                final String imageUrl = image.getUrl();
                if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equalsIgnoreCase("null")) {
                    tempList.add(bi);
                }
            }
        }
        return tempList;
    }

    /**
     * A handler method for banners. Used to handle the response received from the banner
     * service. It will update the banner, update its current sate.
     */
    void handleBannerResult(Message msg) {
        try {
            if (isAdded() == false) {
                return; // we can't do UI stuff if we are not foreground
            }
            Bundle b = msg.getData();
            boolean status = b.getBoolean("REQUEST_STATUS");

            // Success re-reads banners from the manager and hides the full-screen bar. Failure
            // redraws whatever list is held, which hides the column when that list is empty.
            if (status) {

                bannerItems = filterBanners(wishlistManager.getBanners());
                progressBar.setVisibility(View.GONE);
                showCollections(bannerItems);

            } else {
                showCollections(bannerItems);
            }
            pendingRequests--;
            if (pendingRequests == 0) {
                this.updateEmptyState();
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * A method used to send request to the hosting activity so that it can be forward
     * to the appropriate service.
     *
     * @param what - the integer representing the service to which the request needs to be forwarded.
     * @param data - Additional info which needs to be passed to the service. Can be null,
     *             for example if the additional data is not needed by the server.
     */
    public void sendRequest(int what, Bundle data) {
        // Requests are skipped when getActivity() returns null; the hosting activity must be a
        // ServiceToolbarActivity.
        if (getActivity() != null) {
            // Codes 11 and 38 are left out of the count. For example, a first online start with
            // nothing cached sends 11 and 38 uncounted, 18 from onCreateView, then 3 and 2 from
            // onStart, so pendingRequests reaches 3.
            if (what != 11 && what != 38)
                pendingRequests++;

            ((ServiceToolbarActivity) getActivity()).sendMessage(what, data, replyMessenger);
        }
    }

    /**
     * Shows the error view when there are no sliders, products or banners,
     * otherwise hides it and shows the product list.
     */
    private void updateEmptyState() {
        // The error view needs all three lists to be null or empty. Its description is switched to
        // the check-internet text only when offline; otherwise it keeps its previous text.
        if ((sliderItems == null || sliderItems.size() < 1) &&
                (products == null || products.size() < 1) &&
                (bannerItems == null || bannerItems.size() < 1)) {
            if (!networkChecker.isConnected()) {
                errorDescription.setText(getResources().getString(R.string.check_internet));
            }
            errorView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            // Any one non-empty list is enough to hide the error view and show the recycler.
            errorView.setVisibility(View.GONE);
            productRecyclerView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Pager adapter for the slider banners
     */
    public class HomePagerAdapter extends PagerAdapter {

        /**
         * The context is used for inflation, for the image loader and for the ResizeTransformation
         * on retry.
         */
        Context context;
        LayoutInflater inflater;
        private Picasso imageLoader;

        public HomePagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = Picasso.with(context);
        }

        @Override
        public int getCount() {
            // Reads the fragment's sliderItems field on every call, so the count follows whichever
            // list was last assigned to it.
            return sliderItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is the inflated item view returned by instantiateItem.
            return view == ((View) o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated against the container without attaching, because the view is added
            // explicitly before it is returned.
            View itemView = inflater.inflate(R.layout.home_pager_item, container, false);
            final ImageView imageView = (ImageView) itemView.findViewById(R.id.pager_item_imageView);
            // This local spinner shadows the fragment's full-screen progressBar; the callbacks
            // below hide only this page's spinner.
            final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.pager_item_progressBar);


            ProductImage image = sliderItems.get(position).getImage();
            // Images are loaded only while isAdded() is true; otherwise the item stays without an image.
            if (image != null && isAdded()) {
                // An empty url shows the no-image drawable straight away instead of starting a
                // load.
                if (!TextUtils.isEmpty(image.getUrl())) {
                    final int displayWidth = getResources().getDisplayMetrics().widthPixels;
                    imageLoader.load(image.getUrl()).resize(displayWidth, (int) getResources().getDimension(R.dimen.home_page_item_height))
                            .centerInside().into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if (isAdded()) {
                                // The second attempt swaps resize and centerInside for
                                // ResizeTransformation. If that also fails, the no-image drawable
                                // is shown and the page spinner is hidden.
                                imageLoader.load(image.getUrl()).transform(new ru.truba.touchgallery.ResizeTransformation(context, displayWidth, (int) getResources().getDimension(R.dimen.home_page_item_height)))
                                        .into(imageView, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                progressBar.setVisibility(View.GONE);
                                                imageView.setImageResource(R.drawable.icon_product_no_image);
                                            }
                                        });
                            }
                        }
                    });
                } else
                    imageView.setImageResource(R.drawable.icon_product_no_image);
            }
            // The page position is stored as the tag, and the click handler parses it back to
            // index sliderItems.
            imageView.setTag(position);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = Integer.parseInt(view.getTag().toString());
                    if (pos != -1 && sliderItems != null) {

                        BannerItem bi = sliderItems.get(pos);
                        String bannerId = bi.getId();
                        String bannerType = bi.getType();
                        // Event labels join the banner id and type with a cId or pId part. For
                        // example, id 7 with type Cat gives the label 7_Cat_cId7.
                        if (bi.getType().equalsIgnoreCase(getString(R.string.category))) {
                            try {
                                eventTracker.trackEvent(getString(R.string.category_home), getString(R.string.action_banner_click),
                                        bannerId + "_" + bannerType + "_" + "cId" + bannerId, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(view.getContext(), ProductActivity.class);
                            intent.putExtra("ID", bi.getId());
                            intent.putExtra(getString(R.string.title), bi.getTitle());
                            intent.putExtra(getString(R.string.categorymodel), bi.getCategoryModel());
                            startActivity(intent);
                        } else if (bi.getType().equalsIgnoreCase(getString(R.string.sub_categories))) {
                            try {
                                eventTracker.trackEvent(getString(R.string.category_home), getString(R.string.action_banner_click),
                                        bannerId + "_" + bannerType + "_" + "cId" + bannerId, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(view.getContext(), ProductActivity.class);
                            intent.putExtra("ID", bi.getId());
                            intent.putExtra(getString(R.string.title), bi.getTitle());
                            intent.putExtra(getString(R.string.categorymodel), bi.getCategoryModel());
                            startActivity(intent);
                        } else if (bi.getType().equalsIgnoreCase(getString(R.string.product))) {
                            try {
                                // getProduct runs twice, once for the label and once for the
                                // extra; a failure in the first only skips tracking.
                                String productId = productHelper.getProduct(bi).getId();
                                eventTracker.trackEvent(getString(R.string.category_home), getString(R.string.action_banner_click),
                                        bannerId + "_" + bannerType + "_" + "pId" + productId, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Intent intent = new Intent(appContext, ProductDetailsActivity.class);
                                intent.putExtra("TAG", productHelper.getProduct(bi));
                                intent.putExtra("ID", 0);
                                startActivity(intent);
                            } catch (Exception e) {
                                new ErrorReportTask(appContext, e,
                                        getResources().getString(R.string.app_id),
                                        getResources().getString(R.string.api_key),
                                        getClass().getSimpleName()).execute();

                            }
                        } else if (bi.getType().equalsIgnoreCase(getString(R.string.webview))) {
                            try {
                                if (TextUtils.isEmpty(bi.getUrl()) || bi.getUrl().equalsIgnoreCase("null"))
                                    return;
                                try {
                                    String eventLabel = bi.getUrl();
                                    // Without a banner id, the webview label drops the id prefix.
                                    // For example, type W with url u gives W_u instead of 7_W_u.
                                    if (!TextUtils.isEmpty(bannerId)) {
                                        eventTracker.trackEvent(getString(R.string.category_home), getString(R.string.action_banner_click),
                                                bannerId + "_" + bannerType + "_" + eventLabel, 1);
                                    } else {
                                        eventTracker.trackEvent(getString(R.string.category_home), getString(R.string.action_banner_click),
                                                bannerType + "_" + eventLabel, 1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Builds the same feature description as bannerClickListener,
                                // taking the title and url from this slider entry.
                                JSONObject modelObj = new JSONObject();
                                if (!TextUtils.isEmpty(bi.getTitle())) {
                                    modelObj.put("feature_name", bi.getTitle());
                                } else {
                                    modelObj.put("feature_name", " ");
                                }

                                modelObj.put("container_id", "4");
                                modelObj.put("app_details", productHelper.buildAppInfoJson());
                                JSONObject elements_json = new JSONObject();
                                elements_json.put("webview_url", bi.getUrl());
                                modelObj.put("elements_json", elements_json);
                                Intent intent = new Intent(appContext, MainActivityContainer.class);
                                intent.putExtra("feature_details", modelObj.toString());
                                startActivity(intent);
                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e,
                                        getResources().getString(R.string.app_id),
                                        getResources().getString(R.string.api_key),
                                        getClass().getSimpleName()).execute();
                            }

                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.product_not_available), Toast.LENGTH_SHORT).show();
                    }

                }
            });
            // Pages are added here and removed in destroyItem, keeping the container's children in
            // step with the pages the pager holds.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * A handler class to process the messages from the background services
     */
    @SuppressLint("HandlerLeak")
    private class HomeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Replies carry the request code they answer in what, so each code maps to the handler
            // for that request.
            switch (msg.what) {

                case 2:
                    handlePopularResult(msg);
                    break;
                case 3:
                    handleBannerResult(msg);
                    break;
                case 29:
                    handleConfigResult(msg);
                    break;
                case 18:
                    handleProductListResult(msg);
                    break;
                case 10:
                    handleWishlistResult(msg);
                    break;

                // Codes 11 and 38, and any other unmatched code, fall through to Handler's
                // default, which does nothing.
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Passed with every request so replies return to HomeHandler. As an inner-class instance, the
     * handler keeps an implicit reference to this fragment.
     */
    private final Messenger replyMessenger = new Messenger(new HomeHandler());

    /**
     * A class representing an adapter for binding the view holder items of the grid view.
     */
    public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int itemSpan = 1;
        private final View headerView;
        private final View footerView;
        private final Context context;
        private final int headerSpan = 1;
        /**
         * Both heart bitmaps are decoded once per adapter and shared by every product row.
         */
        private Bitmap likeIcon = null;
        private Bitmap likeIconHover = null;
        /**
         * A single listener of each kind serves every row, reading the product index back from the
         * clicked view's tag.
         */
        private WishlistClickListener wishlistClick = null;
        private ShareClickListener shareClick = null;
        private boolean useDetailedLayout = true;
        private Picasso imageLoader;

        public HomeAdapter(View headerView, View footerView, Context ctx, boolean useDetailedLayout) {
            this.context = ctx;
            if (headerView == null) {
                throw new IllegalArgumentException("header may not be null");
            }
            this.headerView = headerView;
            this.footerView = footerView;
            this.useDetailedLayout = useDetailedLayout;
            imageLoader = Picasso.with(ctx);

            likeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            likeIconHover = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
            wishlistClick = new WishlistClickListener();
            shareClick = new ShareClickListener();

        }

        /**
         * The header always sits at position 0, whether or not products exist.
         */
        public boolean isHeaderPosition(int position) {
            return position == 0;
        }

        /**
         * The footer follows the last product, or sits at 1 when there are none. For example, 6
         * products put it at 7; with none, positions 0 and 1 are the header and footer.
         */
        public boolean isFooterPosition(int position) {
            if (products != null && products.size() > 0)
                return position == (products.size() + 1);
            else
                return position == (1);
        }

        /**
         * Types 0, 1 and 2 mean header, product and footer; onCreateViewHolder and
         * onBindViewHolder switch on the same values.
         */
        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return 0;
            }
            if (isFooterPosition(position)) {
                return 2;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header and footer holders wrap the views given to the constructor instead of
            // inflating new ones.
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case 0:
                    viewHolder = new HeaderViewHolder(headerView);
                    break;
                case 1:
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                    viewHolder = new ProductViewHolder(itemView);
                    break;

                case 2:
                    viewHolder = new FooterViewHolder(footerView);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    break;
                case 1:
                    int ip = position - 1; // index into the product list, after the header

                    final ProductViewHolder itemHolder = (ProductViewHolder) holder;

                    final Product product = products.get(ip);

                    if (product.isOutOfStock()) // product out of stock...
                    {
                        itemHolder.outOfStockLayout.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.outOfStockLayout.setVisibility(View.INVISIBLE);
                    }

                    final CharSequence name;
                    // Titles may contain HTML markup and are rendered through Html.fromHtml; an
                    // empty or null title gives an empty label.
                    if (!TextUtils.isEmpty(product.getTitle()))
                        name = Html.fromHtml(product.getTitle());
                    else
                        name = "";

                    itemHolder.titleView.setText(name);
                    itemHolder.wishIcon.bringToFront();
                    ArrayList<ProductImage> imgList = product.getImages();
                    // Setting the placeholder before loading keeps a recycled row from showing the
                    // previous product's image while the new one loads.
                    itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);// default image
                    if (imgList != null && imgList.size() > 0) {
                        final ProductImage image = imgList.get(0);
                        // Width and height both use the item-height dimension, so each product
                        // image is requested as a square of that size.
                        final int displayWidth = (int) getResources().getDimension(R.dimen.home_page_item_height);
                        final int displayHeight = (int) getResources().getDimension(R.dimen.home_page_item_height);
                        imageLoader.load(image.getUrl())
                                .resize(displayWidth, displayHeight)
                                .transform(new ru.truba.touchgallery.ResizeTransformation(context, displayWidth, displayHeight))
                                .centerInside()
                                .into(itemHolder.productImage, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        itemHolder.imageProgress.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        if (isAdded()) {
                                            imageLoader.load(image.getUrl()).transform(new ru.truba.touchgallery.ResizeTransformation(context, displayWidth, displayHeight))
                                                    .into(itemHolder.productImage, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            itemHolder.imageProgress.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            itemHolder.imageProgress.setVisibility(View.GONE);
                                                            itemHolder.productImage.setImageResource(R.drawable.icon_product_no_image);// default image

                                                        }
                                                    });
                                        }
                                    }
                                });

                    }

                    // The heart uses the hover bitmap when wishlistManager finds the product, and
                    // the plain one otherwise.
                    int index = wishlistManager.getWishlistIndex(product);
                    Bitmap icon = (index != wishlistManager.NOT_FOUND) ? likeIconHover : likeIcon;

                    itemHolder.wishIcon.setImageBitmap(icon);
                    // Tags hold the product index, not the adapter position, because the click
                    // listeners index products directly.
                    itemHolder.wishIcon.setTag(ip);
                    itemHolder.wishIcon.setOnClickListener(wishlistClick);

                    itemHolder.shareIcon.setTag(ip);
                    itemHolder.shareIcon.setOnClickListener(shareClick);

                    // strike through the MRP
                    itemHolder.mrpView.setPaintFlags(itemHolder.mrpView.getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);


                    try {
                        if (product.getVariants() != null && product.getVariants().size() > 0) {
                            ProductVariant productVariant = product.getVariants().get(0);
                            // Prices come only from the first variant, and a product without
                            // variants skips this block.
                            float mrp = productVariant.getMrp();
                            float discountedPrice = productVariant.getDiscountedPrice();
                            // The MRP shows only when positive; the discounted price is always set
                            // once a variant exists.
                            if (mrp > 0) {
                                itemHolder.mrpView.setVisibility(View.VISIBLE);
                                itemHolder.mrpView.setText(productHelper.formatCurrency
                                        (String.valueOf(mrp)));
                            } else {
                                itemHolder.mrpView.setVisibility(View.GONE);
                            }
                            itemHolder.discountedPriceView.setText(productHelper.formatCurrency
                                    (String.valueOf(discountedPrice)));
                            float discountPercent = productVariant.getDiscountPercent();
                            if (discountPercent > 0) {

                                // Formats the percent with at most two decimals. For example, 12.5
                                // gives "12.5% off" and 20.0 gives "20% off".
                                DecimalFormat formatter = new DecimalFormat("#.##");
                                String maxDigits = formatter.format(discountPercent);
                                itemHolder.discountPercentView.setVisibility(View.VISIBLE);
                                itemHolder.discountPercentView.setText
                                        (String.format("%s%% off", maxDigits));
                            } else {
                                // Without a discount, the struck-through MRP is hidden even if it
                                // was shown above, and the percent view keeps its space as
                                // INVISIBLE.
                                itemHolder.mrpView.setVisibility(View.GONE);
                                itemHolder.discountPercentView.setVisibility(View.INVISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(appContext, e,
                                getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),
                                getClass().getSimpleName()).execute();
                    }

                    itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(HomeAdapter.this.context, ProductDetailsActivity.class);
                            intent.putExtra("TAG", product);
                            intent.putExtra("ID", 0);
                            // The detail screen opens with a scale-up animation starting from the
                            // tapped cell's bounds.
                            Bundle bundle = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()
                            ).toBundle();
                            HomeAdapter.this.context.startActivity(intent, bundle);
                        }
                    });

                    // Stored on the holder, and the holder itself is set as the row's tag.
                    itemHolder.position = ip;

                    itemHolder.itemView.setTag(itemHolder);
                    break;
                case 2:
                    break;
            }
        }

        @Override
        public int getItemCount() {

            // Header plus products plus footer. For example, 10 products give 12 rows and an empty
            // list gives 2, so the footer row always exists.
            if (products != null && products.size() > 0) {
                return (1 + products.size() + 1);
            } else {
                return (1 + 1);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View headerView) {
                super(headerView);
            }
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder {
            ProgressBar imageProgress;
            TextView titleView;
            int position;
            ImageView productImage;
            ImageView wishIcon;
            ImageView shareIcon;
            View itemView;
            TextView mrpView;
            TextView discountedPriceView;
            TextView discountPercentView;
            LinearLayout outOfStockLayout;

            public ProductViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                // This fragment creates the adapter with true, so only the first branch runs here;
                // the other branch maps the heart to a remove button and hides add-to-cart.
                if (useDetailedLayout) {
                    imageProgress = (ProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                    titleView = (TextView) itemView.findViewById(R.id.txt_product_title);
                    productImage = (ImageView) itemView.findViewById(R.id.imageview_product);
                    wishIcon = (ImageView) itemView.findViewById(R.id.imageview_wish_icon);
                    outOfStockLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_out_of_stock);
                    shareIcon = (ImageView) itemView.findViewById(R.id.imageview_share_icon);
                    discountedPriceView = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                    mrpView = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                    discountPercentView = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                } else {
                    imageProgress = (ProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                    productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                    titleView = (TextView) itemView.findViewById(R.id.txtView_product_name);
                    outOfStockLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout_out_of_stock);
                    discountedPriceView = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                    mrpView = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                    discountPercentView = (TextView) itemView.findViewById(R.id.txt_discount_percent);

                    wishIcon = (ImageView) itemView.findViewById(R.id.imgView_remove_product);
                    Button addToCart = (Button) itemView.findViewById(R.id.btn_add_to_cart);
                    addToCart.setVisibility(View.GONE);
                }

            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                try {
                    // The tag holds the product index set in onBindViewHolder.
                    int position = (int) v.getTag();
                    final Product product = products.get(position);
                    Spanned title;
                    if (!TextUtils.isEmpty(product.getTitle()))
                        title = Html.fromHtml(product.getTitle());
                    else
                        title = Html.fromHtml(" ");
                    String sharingText = "";
                    // With deep links enabled, the text ends with the deep-link host, the product
                    // sub-url and the product id; otherwise it ends with the product's own url.
                    if (AppInfo.appDetails != null && AppInfo.appDetails.isDeepLinkEnabled()) {
                        sharingText = "Check out what I have found on the " +
                                getString(R.string.app_name) + ". \nI think you will like the " +
                                title + ".\n\n" + getString(R.string.deep_link_host) + getString(R.string.deep_link_product_suburl)
                                + product.getId();
                    } else {
                        sharingText = "Check out what I have found on the " +
                                getString(R.string.app_name) + ". \nI think you will like the " +
                                title + ".\n\n" + product.getUrl();

                    }
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharingText);
                    // The chooser title names the product and the app, and the share is tracked
                    // after the chooser has been started.
                    startActivity(Intent.createChooser(sharingIntent, "Sharing " + title + " via " + getString(R.string.app_name)));
                    eventTracker.trackEvent(getResources().getString(R.string.category_product),
                            getResources().getString(R.string.action_product_shared),
                            product.getId(), 1);
                } catch (Exception e) {
                    new ErrorReportTask(appContext, e,
                            getResources().getString(R.string.app_id),
                            getResources().getString(R.string.api_key),
                            getClass().getSimpleName()).execute();
                }
            }
        }

        /**
         * The onClickListener for the like icon that handles the behavior when clicking the button
         */
        class WishlistClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // The clicked index is saved so handleWishlistResult can refresh that row once the
                // reply arrives.
                selectedPosition = (int) v.getTag();
                Product product = products.get(selectedPosition);
                int index = wishlistManager.getWishlistIndex(product);
                // The toast reflects the product's current wishlist state. The request below
                // carries the same TAG and product in both cases.
                if (index != wishlistManager.NOT_FOUND) {
                    showMessage(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showMessage(getResources().getString(R.string.adding_to_wishlist));
                }

                Bundle data = new Bundle();
                data.putString("TAG", getString(R.string.add));
                data.putSerializable(getString(R.string.wish_list), product);
                sendRequest(10, data);
            }
        }
    }
}
