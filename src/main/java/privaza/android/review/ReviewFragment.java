/*
 * Shows a feature's reviews in a list that supports pull-to-refresh and loads more rows on scroll.
 * Loaded reviews live in the static ReviewHolder.items list, so they outlast the fragment's view.
 * onCreateView reads the app and feature JSON from the arguments and wires the list and swipe
 * listeners. onResume redraws any cached reviews and starts a FetchReviewsTask. Each task posts to
 * the "review" endpoint, then on the main thread merges the result into ReviewHolder.items; the
 * refreshing and loadingMore flags choose between a full reload, a pull keyed on the first review
 * and a scroll keyed on the last one.
 */
package privaza.android.review;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.customView.LoadMoreListView;
import privaza.android.review.adapter.ReviewListAdapter;
import privaza.android.review.model.Review;


public class ReviewFragment extends BaseFragment {


    /**
     * Read from the "app_details" argument in onCreateView and sent with every review request,
     * error report and write-review intent; it stays null when that key is absent.
     */
    private String apiKey;
    private String appId;

    private View rootView;
    private String baseUrl;
    /**
     * Starts empty, so every request still carries an app_feature_id pair when the feature JSON
     * lacks that key.
     */
    private String appFeatureId = "";
    /**
     * Only passed on to ErrorReportTask, and null until the feature JSON has been parsed.
     */
    private String layoutId;
    /**
     * Kept whole so the write-review screen can receive it back as a JSON string.
     */
    private JSONObject featureDetails;

    //views
    private LoadMoreListView listView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ReviewListAdapter adapter;

    /**
     * These flags choose how handleResponse merges results and which spinner it stops; both false
     * means a full reload that clears ReviewHolder.items first. Every place that sets one to true
     * sets the other to false.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private TextView emptyTextView;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.review_1_layout, container, false);
        // Without this, onCreateOptionsMenu is not called and the write-review item never appears.
        setHasOptionsMenu(true);

        try {
            // With no stored base_url the request URL is just "review".
            baseUrl = preferences.getString("base_url", "");

            Bundle bundle = getArguments();
            String feature_details = bundle.getString("feature_details");
            String app_details = bundle.getString("app_details");

            // A parse failure here jumps to the catch and skips every later field, which then keep
            // their defaults.
            JSONObject app = new JSONObject(app_details);
            if (app.has("app_id")) {
                appId = app.getString("app_id");
            }
            if (app.has("api_key")) {
                apiKey = app.getString("api_key");
            }

            featureDetails = new JSONObject(feature_details);
            if (featureDetails.has("app_feature_id")) {
                appFeatureId = featureDetails.getString("app_feature_id");
            }
            if (featureDetails.has("layout_id")) {
                layoutId = featureDetails.getString("layout_id");
            }
            // throws when the feature details carry no elements
            featureDetails.getJSONObject("elements_json");

        } catch (Exception e) {
            // appId, apiKey and layoutId may still be null here if the failure came before they
            // were read.
            new ErrorReportTask(context, e, appId, apiKey, layoutId).execute();
            e.printStackTrace();
        }
        // Runs after the try block, so the listeners are wired even when argument parsing failed.
        initViews();
        return rootView;
    }

    private void initViews() {
        listView = (LoadMoreListView) rootView.findViewById(R.id.review_1_listview);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.review_1_swipe_refresh_layout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.review_1_progressBar);
        emptyTextView = (TextView) rootView.findViewById(R.id.ui_empty_textView);
        // While a pull refresh is running, load-more closes the footer at once, so no scroll
        // request starts while refreshing is set.
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Do the work to load more items at the end of list here
                if (refreshing) {
                    listView.onLoadMoreComplete();
                } else if (connectionChecker.isConnected()) {
                    refreshing = false;
                    loadingMore = true;
                    // loadingMore makes the task send the last review's id as the scroll key and
                    // append what comes back.
                    new FetchReviewsTask().execute();
                } else {
                    // No task runs without a connection, so the footer is closed here rather than
                    // in handleResponse.
                    showMessage("Please Check Your Internet.");
                    listView.onLoadMoreComplete();
                }

            }
        });

        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (connectionChecker.isConnected()) {
                    // refreshing makes the task send the first review's id as the pull key and
                    // prepend what comes back.
                    refreshing = true;
                    loadingMore = false;
                    new FetchReviewsTask().execute();
                } else {
                    showMessage("Please Check Your Internet.");
                    // No task will stop the spinner, so it is stopped here.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Cached reviews from an earlier view are shown at once, and the fetch is treated as a
        // pull: the server gets the first cached id and the results are prepended instead of
        // reloading everything.
        if (ReviewHolder.items.size() > 0) {
            refreshing = true;
            loadingMore = false;
            // Posted so setRefreshing runs on the view's message queue after the current pass
            // rather than inside onResume.
            this.swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            });

            // The adapter is made once per fragment instance; later calls only hand it the current
            // list.
            if (this.adapter == null) {
                this.adapter = new ReviewListAdapter(context, ReviewHolder.items);
                this.listView.setAdapter(adapter);
                updateEmptyState();
            } else {
                this.adapter.setReviews(ReviewHolder.items);
            }
            this.listView.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.GONE);
        }
        // With no cached items both flags keep their last values; on a fresh fragment both are
        // false, so this fetch is a full reload. Without a connection no fetch starts.
        if (connectionChecker.isConnected()) {
            new FetchReviewsTask().execute();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.write_review) {
            // The write-review screen receives the same app id, key and feature JSON this fragment
            // was built with.
            Intent in = new Intent(context, AskNowActivity.class);

            in.putExtra("app_id", appId);
            in.putExtra("api_key", apiKey);
            in.putExtra("feature_details", featureDetails.toString());

            startActivity(in);
            result = true;
        } else {
            // Other items go to the base class, whose result is returned.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * Runs fetchReviews on a background thread and handleResponse on the main thread. It reads and
     * writes the fragment's flags and ReviewHolder.items directly; every execute() call in this
     * fragment passes no parameters.
     */
    private class FetchReviewsTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            String msg = fetchReviews(params);
            return msg;
        }

        @Override
        protected void onPostExecute(String result) {
            handleResponse(result);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        /**
         * Builds the POST body. Example: with items [r9, r8, r7], loadingMore gives scroll=r7 and
         * refreshing gives pull=r9. With an empty list neither key is sent, so the server gets
         * only app_feature_id.
         */
        protected String fetchReviews(String... params) {
            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();


            String URL = baseUrl + "review";

            if (loadingMore && ReviewHolder.items.size() > 0)
                nameValuePairList.add(new BasicNameValuePair("scroll", ReviewHolder.items.get(ReviewHolder.items.size() - 1).getReviewId()));
            else if (refreshing && ReviewHolder.items.size() > 0)
                nameValuePairList.add(new BasicNameValuePair("pull", ReviewHolder.items.get(0).getReviewId()));


            nameValuePairList.add(new BasicNameValuePair("app_feature_id", appFeatureId));

            String jsonResponse = httpClient.postRequest(URL, nameValuePairList, apiKey,appId);
            // The log records only whether a response arrived, not its body.
            Log.i("", "Response of GetReviewsAsyncTask received: " + (jsonResponse != null));
            return jsonResponse;
        }


        /**
         * Called from onPostExecute on the main thread, so it may update views directly.
         */
        protected void handleResponse(String jsonData) {
            super.onPostExecute(jsonData);

            // An empty or null response only ends the progress bar and any refresh or load-more
            // spinner.
            if (!TextUtils.isEmpty(jsonData)) {
                try {

                    JSONObject jsonResult = new JSONObject(jsonData);
                    // Both "error" and "message" must be present; a missing key throws, and the
                    // whole response goes to the catch.
                    String errorCode = jsonResult.getString("error");
                    String message = jsonResult.getString("message");

                    // Only the string "0" counts as success; any other code ends the active
                    // spinner and shows the server's message.
                    if (errorCode.equals("0")) {

                        // With neither flag set this is a full reload, so the cached list is
                        // emptied before the new reviews are added.
                        if (!refreshing && !loadingMore) {
                            ReviewHolder.items.clear();
                        }

                        // Reviews are parsed into a separate list first, so a refresh can put them
                        // ahead of the cached ones.
                        ArrayList<Review> tempList = new ArrayList<Review>();

                        JSONArray reviews = jsonResult.getJSONArray("reviews");

                        for (int i = 0; i < reviews.length(); i++) {
                            Review review = new Review();

                            // Each listed key is required and a missing one throws;
                            // profile_picture is the only optional field.
                            JSONObject obj = reviews.getJSONObject(i);

                            review.setAddedDate(obj.getString("added_date"));
                            review.setReviewId(obj.getString("review_id"));
                            review.setRating(obj.getString("rating"));
                            review.setLocationId(obj.getString("location_id"));
                            review.setLocationName(obj.getString("location_name"));
                            review.setName(obj.getString("name"));
                            review.setImages(obj.getString("images"));
                            review.setMessage(obj.getString("message"));
                            review.setUserId(obj.getString("user_id"));
                            if (obj.has("profile_picture"))
                                review.setProfilePicture(obj.getString("profile_picture"));

                            tempList.add(review);
                        }

                        // A refresh prepends: cached [r5, r4] plus fetched [r7, r6] gives [r7, r6,
                        // r5, r4]. An empty fetch leaves the list object unchanged. Full reloads
                        // and load-more append to the cleared or existing list.
                        if (refreshing) {
                            if (tempList.size() > 0) {
                                tempList.addAll(ReviewHolder.items);
                                // This swaps in a new list object, so the adapter must be handed
                                // it again below, which setReviews does.
                                ReviewHolder.items = tempList;
                            }
                            refreshing = false;
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            ReviewHolder.items.addAll(tempList);
                        }

                        // The first successful response creates the adapter and sets the empty
                        // state; later ones hand over the possibly new list and redraw.
                        if (adapter == null) {
                            adapter = new ReviewListAdapter(context, ReviewHolder.items);
                            listView.setAdapter(adapter);
                            updateEmptyState();
                        } else {
                            adapter.setReviews(ReviewHolder.items);
                        }

                        listView.setVisibility(View.VISIBLE);

                        // The load-more footer is closed only after the new rows are in the
                        // adapter.
                        if (loadingMore) {
                            loadingMore = false;
                            listView.onLoadMoreComplete();
                        }
                    } else {
                        endRefreshOrLoadMore();

                        showMessage(message);

                    }
                } catch (Exception e) {
                    // Parse errors are reported with the same app details that onCreateView uses.
                    new ErrorReportTask(context, e, appId, apiKey, layoutId).execute();
                    e.printStackTrace();
                }
                // The initial progress bar is hidden after every non-empty response, whatever its
                // outcome.
                progressBar.setVisibility(View.GONE);

            } else {
                endRefreshOrLoadMore();
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    /** Ends the pull spinner, or else the load-more footer, of a request that brought no reviews. */
    private void endRefreshOrLoadMore() {
        if (refreshing) {
            refreshing = false;
            swipeRefreshLayout.setRefreshing(false);
        } else if (loadingMore) {
            loadingMore = false;
            listView.onLoadMoreComplete();
        }
    }

    /**
     * Chooses between the list and the empty text based on ReviewHolder.items. It is called only
     * where the adapter is created.
     */
    private void updateEmptyState(){
        if (ReviewHolder.items.size() > 0) {
            this.listView.setVisibility(View.VISIBLE);
            this.emptyTextView.setVisibility(View.GONE);
        }else{
            this.listView.setVisibility(View.GONE);
            this.emptyTextView.setVisibility(View.VISIBLE);
        }
    }

}
