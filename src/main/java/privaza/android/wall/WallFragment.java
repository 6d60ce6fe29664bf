/*
 * Shows a paginated list of wall questions fetched by POST from the "private-wall" endpoint. When
 * the feature details carry a trigger id, it instead fetches one question and opens it in
 * LetsTalkActivity. onCreateView reads the feature and app details from the fragment arguments,
 * setupViews wires scroll paging and pull-to-refresh, and onResume starts a load when the layout
 * id matches the private wall config. Both AsyncTasks post the session user id and token;
 * PrivateWallsTask reads the refreshing and loadingMore flags to pick a cursor and to decide
 * whether results replace, follow or precede the shared WallStore.items list. Login (request 10)
 * and question screens (request 11) report back through onActivityResult.
 */
package privaza.android.wall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.BaseActivity;
import privaza.android.baselib.session.UserSession;
import privaza.android.baselib.customView.ItemDividerDecoration;
import privaza.android.login.Login1Activity;
import privaza.android.wall.adapter.WallAdapter;
import privaza.android.wall.model.WallItem;

public class WallFragment extends BaseFragment {


    /**
     * Inflated in onCreateView, and setupViews looks up every child view in it, so setupViews must
     * run after inflation.
     */
    private View rootView;
    /**
     * True while a refresh is pending. It makes fetchPrivateWalls send a "pull" cursor and makes
     * the handler put the results in front of the cached items.
     */
    private boolean refreshing = false;
    /**
     * Set by the scroll listener. It makes fetchPrivateWalls send a "scroll" cursor so the results
     * are appended. When both flags are false, the handler clears the store first and does a full
     * reload.
     */
    private boolean loadingMore = false;
    LinearLayoutManager layoutManager;
    WallAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;


    // pagination
    View footerView;
    private ProgressBar footerProgressBar;
    private RelativeLayout footerEndLayout;
    private TextView endTextView;


    /**
     * Read from the "base_url" preference. The endpoint name is appended straight onto it with no
     * separator added.
     */
    private String baseUrl = "";
    /**
     * Set when the feature details hold a trigger id. onResume then skips list loading, and a
     * successful login reruns SingleWallTask instead of PrivateWallsTask.
     */
    private boolean singleWall = false;
    private String appFeatureId = "";

    /**
     * Parsed from featureDetailsJson. Its toString() goes to WallAdapter and WallAskNowActivity,
     * while the raw string is forwarded unchanged to LetsTalkActivity.
     */
    private JSONObject featureDetails;
    private String questionId;
    private String featureDetailsJson;

    private BaseActivity baseActivity;

    private String appId;
    private String apiKey;
    /**
     * Compared against config_private_wall in onResume to decide whether to fetch at all, and
     * passed as the last argument of every ErrorReportTask.
     */
    private String layoutId;
    private String appDetails;

    private RecyclerView recyclerView;

    private ProgressBar progressBar;
    private TextView emptyTextView;

    private boolean scrollLoading = false;
    private boolean scrollExhausted = false;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Setting the layout
        rootView = inflater.inflate(R.layout.wall_1_layout, container, false);
        // Without this, onCreateOptionsMenu is not called and the write_wall item never appears.
        setHasOptionsMenu(true);
        baseUrl = prefs.getString("base_url", "");
        // Any failure while reading the arguments (a null bundle, bad JSON, a non-string value) is
        // reported and swallowed. setupViews still runs, so the view is built with whatever fields
        // were set before the failure.
        try {

            Bundle bundleIn = getArguments();
            featureDetailsJson = bundleIn.getString("feature_details");
            featureDetails = new JSONObject(featureDetailsJson);
            // Absent keys leave the defaults: appFeatureId stays "", while layoutId, appId and
            // apiKey stay null.
            if (featureDetails.has("app_feature_id")) {
                appFeatureId = featureDetails.getString("app_feature_id");
            }
            if (featureDetails.has("layout_id")) {
                layoutId = featureDetails.getString("layout_id");
            }

            appDetails = bundleIn.getString("app_details");
            JSONObject ads = new JSONObject(appDetails);
            if (ads.has("app_id")) {
                appId = ads.getString("app_id");
            }
            if (ads.has("api_key")) {
                apiKey = ads.getString("api_key");
            }


            // A "trigger_id" switches the fragment to single-question mode. The list loading in
            // onResume() is then skipped, and the question is opened directly.
            if (featureDetails.has("trigger_id")) {
                singleWall = true;
                questionId = featureDetails.getString("trigger_id");

                // A result from SingleWallTask is delivered on the main thread only after
                // onCreateView returns, so setupViews has already assigned progressBar and the
                // other views the handler touches.
                if (!TextUtils.isEmpty(UserSession.getUserId()) && !TextUtils.isEmpty(UserSession.getAccessToken())) {
                    // Already user logged in
                    new SingleWallTask().execute();
                } else {
                    // Need to login
                    Intent intent = new Intent(activity, Login1Activity.class);
                    intent.putExtra("app_id", appId);
                    intent.putExtra("api_key", apiKey);
                    // Request code 10 marks a login round trip; onActivityResult reruns the
                    // matching task when it succeeds.
                    startActivityForResult(intent, 10);
                }
            }


        } catch (Exception e) {
            new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute();
            e.printStackTrace();
        }
        setupViews(inflater);

        return rootView;
    }

    /**
     * Finds the views, attaches the layout manager and divider, builds the pagination footer, and
     * installs the scroll and refresh listeners. Each listener starts PrivateWallsTask with a
     * different flag setup.
     */
    private void setupViews(LayoutInflater inflater) {

        // The host activity must be a BaseActivity; otherwise this cast throws, outside any try
        // block.
        baseActivity = (BaseActivity) activity;

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.wall_1_swipe_refresh_layout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.wall_1_progressBar);
        emptyTextView = (TextView) rootView.findViewById(R.id.ui_empty_textView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.wall_1_listview);

        recyclerView.addItemDecoration(new ItemDividerDecoration(activity));
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        // Footer view
        footerView = inflater.inflate(R.layout.ui_home_page_footer, recyclerView, false);
        footerEndLayout = (RelativeLayout) footerView.findViewById(R.id.home_screen_collections_popular_product_end_view);
        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        endTextView = (TextView) footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                // Fires when the last visible row is within three of the end. Example: with 20
                // items and row 17 visible, 17 + 3 = 20 >= 20, so loading starts. The check runs
                // on every scroll callback, which is why the guard below is needed.
                if (layoutManager.findLastVisibleItemPosition() + 3 >= WallStore.items.size()) {
                    // near the bottom

                    try {
                        // Only one wall request may be in flight. The flag is set here and when
                        // any request starts, and cleared in handlePrivateWallsResponse once a
                        // response arrives (or below when offline), so further scroll events are
                        // ignored until then.
                        if (!scrollLoading && !scrollExhausted) {

                            scrollLoading = true;

                            footerProgressBar.setVisibility(View.VISIBLE);

                            // Hides the end-of-list text while a new page is requested.
                            if (endTextView.getVisibility() == View.VISIBLE) {
                                endTextView.setVisibility(View.GONE);
                            }


                            // When offline, the flag is cleared straight away so a later scroll
                            // can try again.
                            if (connectionManager.isConnected()) {
                                // refreshing is cleared so the handler appends instead of
                                // prepending, and so the request carries "scroll" rather than
                                // "pull".
                                refreshing = false;
                                loadingMore = true;
                                new PrivateWallsTask().execute();
                            } else {
                                showToast("Error: Please Check Your Internet.");
                                footerProgressBar.setVisibility(View.GONE);
                                scrollLoading = false;
                            }

                        }
                    } catch (Exception e) {
                        new ErrorReportTask(activity, e, appId, apiKey, getClass().getSimpleName());
                    }
                }
            }
        });


        //Swipe to pull setup
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Sets refreshing so the request sends a "pull" cursor with the first cached
                // item's id. When offline, the spinner is stopped, because no task will stop it.
                if (connectionManager.isConnected()) {
                    // refresh is called
                    refreshing = true;
                    loadingMore = false;
                    new PrivateWallsTask().execute();
                } else {
                    // show toast and disable refresh animation
                    showToast("Error: Please Check Your Internet.");
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });


    }

    /**
     * Request 10 returns from Login1Activity and request 11 from LetsTalkActivity. A result counts
     * as success only when it is RESULT_OK and carries an "error" extra equal to "0".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isLoggedInSuccess = false;
        switch (requestCode) {
            case 10:
                if (activity.RESULT_OK == resultCode) {
                    if (data.hasExtra("error") && data.getStringExtra("error").equals("0")) {
                        // Log in success
                        isLoggedInSuccess = true;
                    }
                }
                break;
            case 11:
                if (activity.RESULT_OK == resultCode) {
                    if (data.hasExtra("error") && data.getStringExtra("error").equals("0")) {
                        baseActivity.reloadWall();
                    }
                }
                break;
        }


        // Every path except a successful login ends in baseActivity.reloadWall(). This includes a
        // cancelled login, request 11 and any other code.
        if (isLoggedInSuccess) {
            // Recall
            if (singleWall) {
                // singleWall decides which task is repeated, so the user lands where the login
                // interrupted them.
                new SingleWallTask().execute();
            } else {
                new PrivateWallsTask().execute();
            }
        } else {
            baseActivity.reloadWall();
        }

    }

    /**
     * Fetches the single question named by the trigger id and, on success, opens it in
     * LetsTalkActivity with request code 11.
     */
    private class SingleWallTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            return fetchSingleWall(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleSingleWallResponse(result);
        }

        /**
         * Posts the feature id, question id and session credentials. Any exception is reported and
         * turned into "", which the handler treats as no response.
         */
        protected String fetchSingleWall(String... params) {
            String output = "";
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                String url = baseUrl + "private-wall";

                nameValuePairs.add(new BasicNameValuePair("app_feature_id", appFeatureId));
                nameValuePairs.add(new BasicNameValuePair("question_id", questionId));
                nameValuePairs.add(new BasicNameValuePair("user_id", UserSession.getUserId()));
                nameValuePairs.add(new BasicNameValuePair("access_token", UserSession.getAccessToken()));

                output = httpClient.postRequest(url, nameValuePairs, apiKey, appId);

                Log.i("", "Response of GetSingleWallAsynkTask received: " + (output != null));

            } catch (Exception e2) {
                new ErrorReportTask(activity, e2, appId, apiKey, layoutId).execute();
                e2.printStackTrace();
                output = "";
            }
            return output;
        }

        protected void handleSingleWallResponse(String result) {
            super.onPostExecute(result);
            // An empty result skips parsing, but the progress bar and empty state are still
            // updated below.
            if (!TextUtils.isEmpty(result)) {

                try {
                    JSONObject json = new JSONObject(result);
                    String str_error = json.getString("error");
                    String msg = json.getString("message");

                    // Only error code "0" opens the question; any other code leaves the screen
                    // unchanged, without a message.
                    if (str_error.equals("0")) {
                        // fetched successfully
                        JSONArray question = json.getJSONArray("questions");

                        // One WallItem is filled in place, so if several questions come back, each
                        // later entry overwrites the fields of the earlier one.
                        WallItem wallItem = new WallItem();
                        for (int i = 0; i < question.length(); i++) {
                            JSONObject jsonObject = question.getJSONObject(i);
                            wallItem.setQuestionId(jsonObject.getString("question_id"));
                            wallItem.setAppId(jsonObject.getString("app_id"));
                            wallItem.setUserId(jsonObject.getString("user_id"));
                            wallItem.setLocationId(jsonObject.getString("location_id"));
                            wallItem.setMessage(jsonObject.getString("message"));
                            wallItem.setImages(jsonObject.getString("images"));
                            wallItem.setStatus(jsonObject.getString("status"));
                            if (jsonObject.has("profile_picture")) {
                                wallItem.setProfilePicture(jsonObject.getString("profile_picture"));
                            }

                            // getString throws when a key is missing, so every field here except
                            // profile_picture is required. location_name is required here,
                            // although the list handler treats it as optional.
                            wallItem.setAddedDate(jsonObject.getString("added_date"));
                            wallItem.setModifiedDate(jsonObject.getString("modified_date"));
                            wallItem.setName(jsonObject.getString("name"));
                            wallItem.setEmail(jsonObject.getString("email"));
                            wallItem.setPhoneNo(jsonObject.getString("phone_no"));
                            wallItem.setLocationName(jsonObject.getString("location_name"));

                        }

                        // The WallItem goes into the Intent as an extra, so it must be
                        // Serializable or Parcelable for one of the putExtra overloads to accept
                        // it.
                        Intent intent = new Intent(activity, LetsTalkActivity.class);
                        intent.putExtra("app_details", appDetails);
                        intent.putExtra("feature_details", featureDetailsJson);
                        intent.putExtra("wallmodel", wallItem);
                        startActivityForResult(intent, 11);

                    }
                } catch (Exception e) {
                    new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute();
                    e.printStackTrace();
                }
            }
            // isShown() is true only if the bar and all its ancestors are visible.
            if (progressBar.isShown())
                progressBar.setVisibility(View.GONE);
            updateEmptyState();

        }
    }

    /**
     * Shows the list or the empty text depending only on the size of WallStore.items. Both
     * response handlers call it last, even after failures.
     */
    private void updateEmptyState() {
        if (WallStore.items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads a page of questions. The refreshing and loadingMore flags, which must be set before
     * execute(), choose a full reload, a pull refresh or a scroll page.
     */
    private class PrivateWallsTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Also blocks the scroll listener during refreshes and full loads, so a scroll near
            // the bottom cannot start a second request at the same time.
            scrollLoading = true;
            emptyTextView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {

            return fetchPrivateWalls(params);
        }


        @Override
        protected void onPostExecute(String result) {
            handlePrivateWallsResponse(result);
        }

        /**
         * Builds the request from the session credentials, the feature id and an optional cursor,
         * taken from the current store on the background thread.
         */
        protected String fetchPrivateWalls(String... params) {
            String output = "";
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                String url = baseUrl + "private-wall";
                nameValuePairs.add(new BasicNameValuePair("user_id", UserSession.getUserId()));
                nameValuePairs.add(new BasicNameValuePair("access_token", UserSession.getAccessToken()));
                nameValuePairs.add(new BasicNameValuePair("app_feature_id", appFeatureId));

                // Example: loadingMore with 20 cached items sends scroll = the question id at
                // index 19, while a refresh sends pull = the id at index 0. With an empty store,
                // no cursor is added and the request looks like a full load.
                if (loadingMore) {
                    if (WallStore.items.size() > 0) {
                        nameValuePairs.add(new BasicNameValuePair("scroll", WallStore.items.get(WallStore.items.size() - 1).getQuestionId()));
                    }
                } else if (refreshing) {
                    if (WallStore.items.size() > 0) {
                        nameValuePairs.add(new BasicNameValuePair("pull", WallStore.items.get(0).getQuestionId()));
                    }
                }

                output = httpClient.postRequest(url, nameValuePairs, apiKey, appId);
                Log.i("", "Response of GetPrivatewallsAsyncTask received: " + (output != null));

            } catch (Exception e2) {
                Log.i("", "Error 1 " + e2.getMessage());
                new ErrorReportTask(activity, e2, appId, apiKey, layoutId).execute();
                e2.printStackTrace();
                output = "";
            }
            return output;

        }

        protected void handlePrivateWallsResponse(String result) {
            super.onPostExecute(result);

            // The footer spinner is hidden on every outcome, including failures.
            footerProgressBar.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(result)) {
                try {
                    // Cleared before parsing, so a later parse failure does not leave paging
                    // blocked.
                    scrollLoading = false;

                    JSONObject json = new JSONObject(result);
                    String str_error = json.getString("error");
                    String msg = json.getString("message");

                    if (str_error.equals("0")) {
                        // Questions retrieved
                        if (!refreshing && !loadingMore) {
                            WallStore.items.clear();
                        }

                        ArrayList<WallItem> listItem = new ArrayList<WallItem>();
                        JSONArray question = json.getJSONArray("questions");

                        for (int i = 0; i < question.length(); i++) {
                            // A new WallItem for each entry, unlike the single-question handler.
                            WallItem wallItem = new WallItem();
                            JSONObject jsonObject = question.getJSONObject(i);
                            wallItem.setQuestionId(jsonObject.getString("question_id"));
                            wallItem.setAppId(jsonObject.getString("app_id"));
                            wallItem.setUserId(jsonObject.getString("user_id"));
                            wallItem.setLocationId(jsonObject.getString("location_id"));
                            wallItem.setMessage(jsonObject.getString("message"));
                            wallItem.setImages(jsonObject.getString("images"));
                            wallItem.setStatus(jsonObject.getString("status"));
                            if (jsonObject.has("profile_picture")) {
                                wallItem.setProfilePicture(jsonObject.getString("profile_picture"));
                            }
                            wallItem.setAddedDate(jsonObject.getString("added_date"));
                            wallItem.setModifiedDate(jsonObject.getString("modified_date"));
                            wallItem.setName(jsonObject.getString("name"));
                            wallItem.setEmail(jsonObject.getString("email"));
                            wallItem.setPhoneNo(jsonObject.getString("phone_no"));

                            // location_name is optional here, so an entry without it still loads.
                            if (jsonObject.has("location_name")) {
                                wallItem.setLocationName(jsonObject.getString("location_name"));
                            }

                            listItem.add(wallItem);
                        }

                        // Refresh results go in front of the existing items. Example: 3 new plus
                        // 20 cached gives a list of 23 with the new ones first. Because
                        // WallStore.items is replaced by a new list here, the adapter must be
                        // handed the new reference through setWalls below.
                        if (refreshing) {
                            if (listItem.size() > 0) {
                            }
                            listItem.addAll(WallStore.items);
                            WallStore.items = listItem;
                            refreshing = false;
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            // Scroll pages and full loads both append in server order.
                            WallStore.items.addAll(listItem);
                        }

                        // The adapter is created on the first successful response or in onResume,
                        // whichever comes first. After that, only the list reference is swapped
                        // in.
                        if (adapter == null) {
                            adapter = new WallAdapter(activity, WallStore.items, featureDetails.toString(), appDetails,footerView);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.setWalls(WallStore.items);
                        }
                        recyclerView.setVisibility(View.VISIBLE);

                    } else {

                        // Reset refresh and loadmore indicators here

                        if (refreshing) {
                            refreshing = false;
                            swipeRefreshLayout.setRefreshing(false);
                        } else if (loadingMore) {
                            loadingMore = false;
                        }

                        showToast("Error: " + msg);
                    }
                } catch (Exception e) {
                    new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute();
                    e.printStackTrace();
                }
            } else {
                // An empty result means the request failed. Paging and refresh are released, but
                // loadingMore is left as it was until the next listener sets it.
                scrollLoading = false;
                refreshing = false;
                swipeRefreshLayout.setRefreshing(false);
            }


            if (progressBar.isShown()) {
                progressBar.setVisibility(View.GONE);
            }
            updateEmptyState();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so the empty text does not flash before the first response calls
        // updateEmptyState.
        emptyTextView.setVisibility(View.GONE);
        if (!singleWall) {
            // Cached items from an earlier visit are shown at once, with the refresh spinner
            // running, while the request below fetches newer items using the "pull" cursor.
            if (WallStore.items.size() > 0) {

                refreshing = true;
                loadingMore = false;

                // Posted to the view's message queue so it runs after the layout pass; otherwise
                // the indicator may not appear.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });

                if (adapter == null) {
                    // Adapter is not initialized yet
                    adapter = new WallAdapter(activity, WallStore.items, featureDetails.toString(), appDetails, footerView);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setWalls(WallStore.items);
                }

                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

            }

            // The cached list may be shown while offline, but no request is made; if the spinner
            // was started above, it keeps running here.
            if (connectionManager.isConnected()) {
                // content is only fetched for the private wall layout

                if (getResources().getString(R.string.config_private_wall).equals(layoutId)) {

                    // Without a session, the login screen is opened with request code 10, and
                    // onActivityResult starts PrivateWallsTask after a successful login.
                    if (!TextUtils.isEmpty(UserSession.getUserId()) && !TextUtils.isEmpty(UserSession.getAccessToken())) {
                        // Already user logged in
                        new PrivateWallsTask().execute();
                    } else {
                        // Need to login
                        Intent intent = new Intent(activity, Login1Activity.class);
                        intent.putExtra("app_id", appId);
                        intent.putExtra("api_key", apiKey);
                        startActivityForResult(intent, 10);
                    }
                }

            }

        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Removes items added by the activity or other fragments, so only wall_menu is shown.
        menu.clear();
        inflater.inflate(R.menu.wall_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.write_wall) {
            // Started without a result code, so nothing here reloads after a post. onResume makes
            // the list visible again if the store holds items, and the next handled response calls
            // updateEmptyState.
            Intent intent = new Intent(activity, WallAskNowActivity.class);
            intent.putExtra("app_id", appId);
            intent.putExtra("api_key", apiKey);
            intent.putExtra("feature_details", featureDetails.toString());
            startActivity(intent);

            recyclerView.setVisibility(View.GONE);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


}
