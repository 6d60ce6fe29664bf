/*
 * Shows a paged list of wall questions with pull-to-refresh, loaded by POST requests to baseUrl +
 * "wall" and cached in WallStore.walls, which the adapter renders. onCreateView reads feature and
 * app JSON from the arguments. A trigger_id instead fetches one question and opens
 * LetsTalkActivity for it. onResume reloads the feed according to layoutId, and the private wall
 * needs a signed-in session. Scrolling near the end and swiping to refresh start further WallsTask
 * requests; each response is merged into the cache on the main thread, and the empty-state view is
 * updated.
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.BaseActivity;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.session.UserSession;
import privaza.android.baselib.customView.ItemDividerDecoration;
import privaza.android.login.Login1Activity;
import privaza.android.wall.adapter.WallAdapter;
import privaza.android.wall.model.WallItem;

public class WallFragment2 extends BaseFragment {

    private SwipeRefreshLayout swipeRefresh;
    LinearLayoutManager layoutManager;
    WallAdapter adapter;
    private ProgressBar footerProgressBar, progressBar;
    private TextView endTextView, emptyTextView;
    private RelativeLayout endLayout;
    View footerView;
    private RecyclerView recyclerView;
    /**
     * refreshing marks a swipe-refresh request, whose rows go in front of the cache. loadingMore
     * marks a next-page request, whose rows go behind it. When both are false, parseWalls clears
     * the cache before adding rows. Set both before starting a WallsTask, because fetchWalls and
     * parseWalls read them.
     */
    private boolean refreshing = false, loadingMore = false;
    /**
     * Stays empty if the "base_url" preference is missing, which gives the bare relative URL
     * "wall".
     */
    private String baseUrl = "";
    private View rootView;
    private BaseActivity listener;
    private boolean hasTrigger = false;
    /**
     * appId and apiKey go with every request and every error report. They stay null when
     * app_details lacks them.
     */
    private String questionId, layoutId, featureDetails, appId, apiKey, appDetails;
    private JSONObject feature_details;
    /**
     * Sent as "app_feature_id" on every wall request. It stays an empty string when
     * feature_details lacks the key.
     */
    private String app_feature_id = "";
    /**
     * Guards against starting a second page request while one is in flight. It is set when any
     * wall request starts and cleared when its response arrives, empty or not.
     */
    private boolean loading = false;
    private boolean reachedEnd = false;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // container itself.
        rootView = inflater.inflate(WallResources.LayoutResources.wall_1_layout, container, false);
        setHasOptionsMenu(true);
        // Read before SingleWallTask can start below, since that task builds its URL from baseUrl.
        baseUrl = preferences.getString("base_url", "");

        // Missing arguments or bad JSON land in the catch. The failure is reported with whatever
        // appId, apiKey and layoutId were read so far, and view setup below still runs.
        try {
            Bundle b = getArguments();
            featureDetails = b.getString("feature_details");
            feature_details = new JSONObject(featureDetails);
            if (feature_details.has("app_feature_id")) {
                app_feature_id = feature_details.getString("app_feature_id");
            }
            if (feature_details.has("layout_id")) {
                layoutId = feature_details.getString("layout_id");
            }
            appDetails = b.getString("app_details");
            JSONObject appDet = new JSONObject(appDetails);
            if (appDet.has("app_id")) {
                appId = appDet.getString("app_id");
            }
            if (appDet.has("api_key")) {
                apiKey = appDet.getString("api_key");
            }
            // A trigger_id routes straight to one question. hasTrigger later stops onResume() from
            // loading the full feed.
            if (feature_details.has("trigger_id")) {
                hasTrigger = true;
                questionId = feature_details.getString("trigger_id");
                // Its result arrives on the main thread after this method returns, so the views
                // bound in setupViews already exist when parseSingleWall uses them.
                new SingleWallTask().execute(new String[0]);
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute(new String[0]);
            e.printStackTrace();

        }

        setupViews(inflater);

        return rootView;
    }

    /**
     * Binds the list, progress and empty views and builds the footer that WallAdapter receives
     * later. It then installs scroll paging and swipe refresh. The activity must be a
     * BaseActivity, because listener receives onChildActivityResult calls.
     */
    private void setupViews(final LayoutInflater inflater) {
        listener = (BaseActivity) activity;
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(WallResources.IdResources.wall_1_swipe_refresh_layout);
        emptyTextView = (TextView) rootView.findViewById(WallResources.IdResources.ui_empty_textView);
        progressBar = (ProgressBar) rootView.findViewById(WallResources.IdResources.wall_1_progressBar);
        recyclerView = (RecyclerView) rootView.findViewById(WallResources.IdResources.wall_1_listview);
        ItemDividerDecoration itemDecoration = new ItemDividerDecoration(activity);
        recyclerView.addItemDecoration(itemDecoration);

        layoutManager = new LinearLayoutManager(getActivity());// the fragment's context
        // Orientation 1 is LinearLayoutManager.VERTICAL, a top-to-bottom list.
        layoutManager.setOrientation(1);
        recyclerView.setLayoutManager(layoutManager);

        //footer layout
        footerView = inflater.inflate(WallResources.LayoutResources.ui_home_page_footer, recyclerView, false);
        endLayout = (RelativeLayout) footerView.findViewById(WallResources.IdResources.home_screen_collections_popular_product_end_view);
        footerProgressBar = (ProgressBar) footerView.findViewById(WallResources.IdResources.home_screen_collections_popular_product_progress);
        endTextView = (TextView) footerView.findViewById(WallResources.IdResources.home_screen_collections_popular_product_ends_textview);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // load the next page when the end of the list comes near
                if ((layoutManager.findLastVisibleItemPosition() + 3) >= WallStore.walls.size()) {
                    try {

                        if (!loading && !reachedEnd) {
                            // Set at once so the scroll callbacks that follow are ignored until
                            // parseWalls clears it.
                            loading = true;

                            footerProgressBar.setVisibility(View.VISIBLE);
                            if (endTextView.getVisibility() == View.VISIBLE) {
                                endTextView.setVisibility(View.GONE);
                            }

                            if (network.isConnected()) {
                                // These flags make fetchWalls send the "scroll" cursor and make
                                // parseWalls append the page.
                                refreshing = false;
                                loadingMore = true;

                                new WallsTask().execute(new String[0]);
                            } else {
                                showMessage("Error: Please Check Your Internet.");
                                // loading is cleared on this path, so a later scroll can try the
                                // page again.
                                loading = false;
                                footerProgressBar.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(activity, e, appId, apiKey, getClass().getSimpleName());
                    }

                }

            }
        });


        // A refresh sends the "pull" cursor taken from the first cached question, and parseWalls
        // puts the returned rows in front.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (network.isConnected()) {
                    refreshing = true;
                    loadingMore = false;
                    new WallsTask().execute(new String[0]);

                } else {
                    showMessage("Please Check Your Internet.");
                    // Stopped here because no task will stop it.
                    swipeRefresh.setRefreshing(false);
                }
            }
        });

    }

    /**
     * Request 10 is the login started by onResume, and 11 is the LetsTalkActivity opened by
     * SingleWallTask. Only a successful login (RESULT_OK with error "0") reloads the feed. Every
     * other outcome, including unknown codes, ends in listener.onChildActivityResult().
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isSuccessful = false;
        switch (requestCode) {
            case 10: //login
                if (resultCode == activity.RESULT_OK) {
                    // hasExtra is checked first because getStringExtra returns null for a missing
                    // key.
                    if (data.hasExtra("error") && data.getStringExtra("error").equals("0")) {
                        isSuccessful = true;
                    }
                }
                break;
            case 11: //letstalk

                if (resultCode == activity.RESULT_OK) {
                    if (data.hasExtra("error") && data.getStringExtra("error").equals("0")) {
                        listener.onChildActivityResult();
                        isSuccessful = false;
                    }
                }
        }
        if (isSuccessful) {
            // The flags keep their last values. When both are false, parseWalls replaces the cache
            // with the first page.
            new WallsTask().execute(new String[0]);
        } else {
            listener.onChildActivityResult();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        emptyTextView.setVisibility(View.GONE);
        if (hasTrigger == false) {

            if (WallStore.walls.size() > 0) {
                refreshing = true;
                loadingMore = false;

                // Posted so the spinner is set after the view's pending layout pass, instead of
                // during onResume.
                swipeRefresh.post(new Runnable() {
                                      @Override
                                      public void run() {
                                          swipeRefresh.setRefreshing(true);
                                      }
                                  }
                );
                // An adapter from an earlier resume is reused through setWalls instead of being
                // rebuilt.
                if (adapter == null) {
                    adapter = new WallAdapter(activity, WallStore.walls, feature_details.toString(), appDetails, footerView);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setWalls(WallStore.walls);
                }

                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                updateEmptyState();
            }

            if (network.isConnected()) {
                // layoutId may be null, as it is set only when feature_details has layout_id, so
                // the config string is the receiver. The private wall needs both a session id and an
                // access token, otherwise login is started with request code 10.
                if (getResources().getString(WallResources.StringResources.config_wall).equals(layoutId)) {

                    // When layoutId matches neither configured id, no request is made.
                    new WallsTask().execute(new String[0]);
                } else if (getResources().getString(WallResources.StringResources.config_private_wall).equals(layoutId)) {
                    if (!TextUtils.isEmpty(UserSession.getUserId()) && !TextUtils.isEmpty(UserSession.getAccessToken())) {
                        new WallsTask().execute(new String[0]);
                    } else {
                        Intent i = new Intent(activity, Login1Activity.class);
                        i.putExtra("app_id", appId);
                        i.putExtra("api_key", apiKey);
                        startActivityForResult(i, 10);
                    }
                }
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Cleared first so that items added by the activity or other fragments are dropped and
        // only wall_menu shows.
        menu.clear();
        inflater.inflate(WallResources.MenuResources.wall_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == WallResources.IdResources.write_wall) {
            // Started without a request code, so the list reloads on return through onResume, not
            // onActivityResult.
            Intent writewall = new Intent(activity, WallAskNowActivity.class);
            writewall.putExtra("app_id", appId);
            writewall.putExtra("api_key", apiKey);
            writewall.putExtra("feature_details", feature_details.toString());
            startActivity(writewall);
            // Hides the list while the composer activity is open. onResume() makes it visible again on
            // return if any rows are cached.
            recyclerView.setVisibility(View.GONE);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * fetchWalls runs on the worker thread and only builds and sends the request. parseWalls runs
     * on the main thread and makes all list and view changes.
     */
    private class WallsTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // execute(new String[0]) hands over a String[] as the varargs array, which is why this
            // cast succeeds.
            return fetchWalls((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            parseWalls((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set again here for requests not started by scrolling (refresh, resume, login).
            // Paging stays blocked until this response arrives.
            loading = true;
            emptyTextView.setVisibility(View.GONE);
        }

        protected String fetchWalls(String... params) {
            String response = "";
            String urlString = baseUrl + "wall";

            try {
                List parameters = new ArrayList<BasicNameValuePair>();
                parameters.add(new BasicNameValuePair("app_feature_id", app_feature_id));

                // Example: with cached ids q1..q20, a next page sends scroll=q20 and a refresh
                // sends pull=q1. With an empty cache neither is added, so the request has no
                // cursor.
                if (loadingMore && WallStore.walls.size() > 0) {
                    parameters.add(new BasicNameValuePair("scroll", WallStore.walls.get(WallStore.walls.size() - 1).getQuestionId()));
                } else if (refreshing && WallStore.walls.size() > 0) {
                    parameters.add(new BasicNameValuePair("pull", WallStore.walls.get(0).getQuestionId()));
                }
                // Any exception leaves response as "", which parseWalls treats as no data.
                response = httpClient.postRequest(urlString, parameters, apiKey, appId);
                Log.i("", "Response of GetwallsAsyncTask received: " + (response != null));
            } catch (Exception e) {
                new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute(new String[0]);
                e.printStackTrace();
            }

            return response;
        }

        protected void parseWalls(String response) {
            super.onPostExecute(response);
            footerProgressBar.setVisibility(View.GONE);
            // Cleared before parsing, so a malformed response still lets the next scroll request a
            // page.
            loading = false;
            if (!TextUtils.isEmpty(response)) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing "error" or "message" key throws here, before the cache is touched.
                    // The failure is then reported by the catch below.
                    String error = jObj.getString("error");
                    String message = jObj.getString("message");
                    if (error.equals("0")) {

                        if ((!refreshing && !loadingMore)) {
                            // A missing "questions" key after this clear leaves the cache empty.
                            // The empty state then shows.
                            WallStore.walls.clear();
                        }

                        ArrayList<WallItem> currentWalls = new ArrayList<>();
                        JSONArray walls = jObj.getJSONArray("questions");
                        // Every field but profile_picture is read with getString, which throws if
                        // the key is absent. One bad row therefore abandons the whole batch, and
                        // currentWalls is discarded.
                        for (int i = 0; i < walls.length(); i++) {

                            WallItem wall = new WallItem();
                            JSONObject object = walls.getJSONObject(i);
                            wall.setQuestionId(object.getString("question_id"));
                            wall.setAppId(object.getString("app_id"));
                            wall.setUserId(object.getString("user_id"));
                            wall.setLocationId(object.getString("location_id"));
                            wall.setMessage(object.getString("message"));
                            wall.setImages(object.getString("images"));
                            wall.setStatus(object.getString("status"));
                            if (object.has("profile_picture")) {
                                wall.setProfilePicture(object.getString("profile_picture"));
                            }
                            wall.setAddedDate(object.getString("added_date"));
                            wall.setModifiedDate(object.getString("modified_date"));
                            wall.setName(object.getString("name"));
                            wall.setEmail(object.getString("email"));
                            wall.setPhoneNo(object.getString("phone_no"));
                            wall.setLocationName(object.getString("location_name"));

                            currentWalls.add(wall);
                        }

                        if (refreshing) {
                            if (currentWalls.size() > 0) {
                            }
                            // newer entries go in front of the ones already shown
                            currentWalls.addAll(WallStore.walls);
                            // Example: cache [q5, q4] and a refresh returning [q7, q6] give [q7,
                            // q6, q5, q4]. The field now points to a new list, so the adapter gets
                            // the new reference through setWalls below.
                            WallStore.walls = currentWalls;
                            refreshing = false;
                            swipeRefresh.setRefreshing(false);
                        } else {
                            // Used both for an appended page and for a full reload after the clear
                            // above.
                            WallStore.walls.addAll(currentWalls);
                        }

                        if (adapter == null) {
                            adapter = new WallAdapter(activity, WallStore.walls, feature_details.toString(), appDetails, footerView);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.setWalls(WallStore.walls);
                        }
                        if (loadingMore) {
                            loadingMore = false;
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        // On a server error only the flag of the current request is reset, and the
                        // server's message is shown.
                        if (refreshing) {
                            refreshing = false;
                            swipeRefresh.setRefreshing(false);
                        } else if (loadingMore) {
                            loadingMore = false;
                        }
                        showMessage(message);
                    }


                } catch (Exception e) {
                    new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute(new String[0]);
                    e.printStackTrace();
                }
            } else if (refreshing) {
                refreshing = false;
                swipeRefresh.setRefreshing(false);
            }
            if (progressBar.isShown()) {
                progressBar.setVisibility(View.GONE);
            }
            // Every response, successful or not, ends by matching the list and empty views to the
            // cache size.
            updateEmptyState();
        }
    }

    /**
     * Shows the list when the cache has rows and the empty text when it has none. Called after
     * every response and on resume with cached rows.
     */
    private void updateEmptyState() {
        if (!(WallStore.walls.size() > 0)) {
            recyclerView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the question named by trigger_id with a "question_id" parameter and opens it in
     * LetsTalkActivity. It leaves the feed cache alone.
     */
    private class SingleWallTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String fetchSingleWall(String... params) {
            String response = "";

            try {

                List parameters = new ArrayList<BasicNameValuePair>();
                String urlString = baseUrl + "wall";
                parameters.add(new BasicNameValuePair("app_feature_id", app_feature_id));
                parameters.add(new BasicNameValuePair("question_id", questionId));
                response = httpClient.postRequest(urlString, parameters, apiKey, appId);
                Log.i("", "Response of GetSingleWallAsynkTask received: " + (response != null));
            } catch (Exception e) {
                new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute(new String[0]);
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchSingleWall((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            parseSingleWall((String) o);
        }

        protected void parseSingleWall(String response) {

            super.onPostExecute(response);

            if (!TextUtils.isEmpty(response)) {
                try {
                    WallItem wall = new WallItem();
                    JSONObject jObj = new JSONObject(response);
                    String errorCode = jObj.getString("error");
                    String errorMessage = jObj.getString("message");
                    // A non-zero error code is ignored: no message is shown and no activity opens.
                    if (errorCode.equals("0")) {

                        JSONArray walls = jObj.getJSONArray("questions");
                        // Each element overwrites the same WallItem, so the last question wins.
                        // With zero elements, an empty WallItem is sent.
                        for (int i = 0; i < walls.length(); i++) {
                            JSONObject object = walls.getJSONObject(i);
                            wall.setQuestionId(object.getString("question_id"));
                            wall.setAppId(object.getString("app_id"));
                            wall.setUserId(object.getString("user_id"));
                            wall.setLocationId(object.getString("location_id"));
                            wall.setMessage(object.getString("message"));
                            wall.setImages(object.getString("images"));
                            wall.setStatus(object.getString("status"));
                            if (object.has("profile_picture")) {
                                wall.setProfilePicture(object.getString("profile_picture"));
                            }
                            wall.setAddedDate(object.getString("added_date"));
                            wall.setModifiedDate(object.getString("modified_date"));
                            wall.setName(object.getString("name"));
                            wall.setEmail(object.getString("email"));
                            wall.setPhoneNo(object.getString("phone_no"));
                            wall.setLocationName(object.getString("location_name"));
                        }
                        Intent in = new Intent(activity, LetsTalkActivity.class);
                        in.putExtra("app_details", appDetails);
                        in.putExtra("feature_details", featureDetails);
                        // This putExtra overload only accepts Serializable or Parcelable values,
                        // so WallItem must be one of them.
                        in.putExtra("wallmodel", wall);
                        // Qualified with the outer class because the task itself has no
                        // startActivityForResult. Result code 11 comes back to onActivityResult.
                        WallFragment2.this.startActivityForResult(in, 11);

                    }
                } catch (Exception e) {
                    new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute(new String[0]);
                    e.printStackTrace();
                }

            }
            if (progressBar.isShown()) {
                progressBar.setVisibility(View.GONE);
            }
            updateEmptyState();
        }
    }

}
