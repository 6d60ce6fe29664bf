/*
 * Shows the signed-in user's notifications from the server "notification" endpoint in a list that
 * supports pull-to-refresh and load-more. onCreateView reads the app and feature ids, and
 * setupViews wires the list, the refresh listeners and item taps. onResume starts a load when the
 * device is online and the user is logged in; otherwise it opens login with request code 10. The
 * login result either reloads or navigates back. The refreshing and loadingMore flags choose the
 * cursor sent with each NotificationLoadTask and how the reply is merged: a refresh puts new items
 * at the front, a load-more adds them at the end, and a plain load replaces the list.
 */
package privaza.android.notification;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.BaseActivity;
import privaza.android.baselib.customView.LoadMoreListView;
import privaza.android.baselib.session.UserSession;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.login.Login1Activity;
import privaza.android.notification.adapter.NotificationListAdapter;
import privaza.android.notification.model.NotificationItem;

public class NotificationFragment extends BaseFragment {
    /**
     * Shown in place of the list while there are no notifications.
     */
    protected TextView emptyText;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(NotificationResourceIds.layout.notification_1_layout, container, false);
        // Missing arguments or malformed JSON are reported here. setupViews still runs afterwards,
        // so the views are wired even if the ids stay null.
        try {
            Bundle bundle = getArguments();
            String featureDetails = bundle.getString("feature_details");
            JSONObject jsonFeature = new JSONObject(featureDetails);

            String appDetails = bundle.getString("app_details");
            JSONObject jsonApp = new JSONObject(appDetails);
            // Each key is optional, and an absent one leaves its field null. Those nulls are then
            // passed to the login intent and the web request.
            if (jsonApp.has("app_id")) {
                appId = jsonApp.getString("app_id");
            }

            if (jsonApp.has("api_key")) {
                apiKey = jsonApp.getString("api_key");
            }

            if (jsonFeature.has("layout_id")) {
                layoutId = jsonFeature.getString("layout_id");
            }
        } catch (Exception e) {
            new ErrorReportTask(activity,e,appId,apiKey,layoutId).execute();
            e.printStackTrace();
        }
        // Must run after rootView is inflated; it also creates the notifications list that
        // onResume and the task read.
        setupViews();
        return rootView;
    }
    private String apiKey;
    private String layoutId;


    /* Handling the UI Visibility, Based on the notifications in the List */
    private void updateEmptyState() {
        // The list is visible only when it holds at least one item; otherwise the empty text is
        // shown.
        if (notifications.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }

    }


    private void setupViews() {
        // A fresh list each time the view is built, so the first load after view creation starts
        // from nothing.
        notifications = new ArrayList<>();
        // The hosting activity must be a BaseActivity, or this cast throws.
        callback = (BaseActivity) activity;
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(NotificationResourceIds.id.notification_1_swipe_refresh_layout);

        listView = (LoadMoreListView) rootView.findViewById(NotificationResourceIds.id.notification_1_listview);
        progressBar = (ProgressBar) rootView.findViewById(NotificationResourceIds.id.notification_1_progressBar);
        // setting up empty text
        emptyText = (TextView) rootView.findViewById(NotificationResourceIds.id.ui_empty_textView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Guards against a tap on a position beyond the current list, such as the
                    // load-more footer.
                    if (notifications.size() > position) {

                        if (!TextUtils.isEmpty(UserSession.getAccessToken())
                                && !TextUtils.isEmpty(UserSession.getUserId())) {


                            // If no feature JSON is found for the notification's feature id, the
                            // tap does nothing.
                            String notifyJson = jsonHelper.getFeatureJson(notifications.get(position).getFeatureId());
                            if (!TextUtils.isEmpty(notifyJson)) {
                                JSONObject notifyObject = new JSONObject(
                                        notifyJson);
                                // Adds the trigger id so the opened feature receives the
                                // notification that led to it.
                                notifyObject.put("trigger_id", notifications.get(position).getTriggerId());
                                callback.openFeature(notifyObject);
                            }
                        } else {
                            // User not logged in case.
                            Intent loginIntent = new Intent(activity,
                                    Login1Activity.class);
                            loginIntent.putExtra("app_id", appId);
                            loginIntent.putExtra("api_key", apiKey);
                            // Request code 10 is handled in onActivityResult.
                            startActivityForResult(loginIntent, 10);
                        }
                    }
                } catch (Exception e) {
                    new ErrorReportTask(activity,e,appId,apiKey,layoutId).execute();
                    e.printStackTrace();
                }

            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // A load-more cancels any running request and ends a refresh spinner. The flags
                // are set so the task sends the last item's id as "scroll".
                if (networkChecker.isConnected()) {
                    if (refreshing) {
                        refreshLayout.setRefreshing(false);
                    }
                    refreshing = false;
                    loadingMore = true;
                    if (loadTask != null) {
                        loadTask.cancel(true);
                    }
                    loadTask = new NotificationLoadTask();
                    loadTask.execute();
                } else {
                    showMessage("Please Check Your Internet.");
                    // Ends the list's load-more state so that another one can be started later.
                    listView.onLoadMoreComplete();
                }

            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh does the mirror image of a load-more: it ends any load-more and
                // cancels the running task. It sets refreshing so the task sends the first item's
                // id as "pull".
                if (networkChecker.isConnected()) {
                    if (loadingMore) {
                        listView.onLoadMoreComplete();
                    }
                    refreshing = true;
                    loadingMore = false;
                    if (loadTask != null) {
                        loadTask.cancel(true);
                    }

                    loadTask = new NotificationLoadTask();
                    loadTask.execute();


                } else {
                    showMessage("Please Check Your Internet.");
                    refreshLayout.setRefreshing(false);
                }

            }
        });
    }


    /**
     * At most one of these is true while a request is running. When both are false, the reply
     * replaces the whole list.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private LoadMoreListView listView;
    private NotificationLoadTask loadTask;
    private NotificationListAdapter adapter;

    /**
     * Each resume starts a load unless one is already RUNNING. When items already exist, the load
     * is a refresh and the spinner is turned on. Offline, nothing happens. Without both an access
     * token and a user id, login opens instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (networkChecker.isConnected()) {
            if (!TextUtils
                    .isEmpty(UserSession.getAccessToken())
                    && !TextUtils.isEmpty(UserSession.getUserId())) {
                if (loadTask == null
                        || loadTask.getStatus() != AsyncTask.Status.RUNNING) {

                    if (notifications.size() > 0) {
                        refreshing = true;
                        loadingMore = false;
                        // The spinner call is posted to the layout's message queue instead of
                        // running at once.
                        refreshLayout
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout
                                                .setRefreshing(true);
                                    }
                                });

                    }
                    loadTask = new NotificationLoadTask();
                    loadTask.execute();

                }
            } else {
                Intent loginIntent = new Intent(
                        activity, Login1Activity.class);
                loginIntent.putExtra("app_id", appId);
                loginIntent.putExtra("api_key", apiKey);
                startActivityForResult(loginIntent, 10);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean refresh = false;
        switch (requestCode) {
            case 10: {

                if (resultCode == activity.RESULT_OK && data.hasExtra("error")
                        && data.getStringExtra("error").equals("0")) {
                    refresh = true;
                }
                break;
            }
        }

        if (refresh) {
            new NotificationLoadTask().execute();

        } else {
            callback.navigateBack();

        }

    }

    /**
     * Runs the request off the main thread and merges the reply on the main thread. A cancelled
     * task does not reach onPostExecute, so a replaced task never merges its reply.
     */
    private class NotificationLoadTask extends
            AsyncTask<String, Object, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The URL is the stored "base_url" preference with "notification" appended; an unset
         * preference leaves just "notification".
         */
        protected String loadNotifications(String... dummy) {
            String fetchMailUri = preferences.getString("base_url", "")
                    + "notification";

            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair("user_id", UserSession
                    .getUserId()));

            params.add(new BasicNameValuePair("access_token",
                    UserSession.getAccessToken()));


            // The cursor depends on the flags. Suppose the list holds ids 30 down to 11. A
            // load-more sends scroll=11, the last item, and a refresh sends pull=30, the first
            // item. With an empty list, or neither flag set, no cursor is sent.
            if (loadingMore && notifications.size() > 0) {
                params.add(new BasicNameValuePair("scroll",
                        notifications.get(notifications.size() - 1)
                                .getNotificationId()));
            } else if (refreshing && notifications.size() > 0) {
                params.add(new BasicNameValuePair("pull", notifications
                        .get(0).getNotificationId()));
                Log.d("", "Notification Request :" + notifications
                        .get(0).getNotificationId());
            }
            // The reply string is returned unparsed; onPostExecute handles a null reply.
            String responseString = webService.postRequest(fetchMailUri,
                    params, apiKey, appId);
            Log.i("", "Response of GetNotifcationAsyncTask"
                    + responseString);
            return responseString;
        }

        /**
         * Any reply, even a null or unparsable one, ends the spinners and clears the flags.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    JSONObject resultJson = new JSONObject(response);
                    // Both keys are required, and a missing one throws into the catch, so nothing
                    // is merged.
                    String error = resultJson.getString("error");
                    String reason = resultJson.getString("message");
                    if (error.equals("0")) {
                        JSONArray largerLengtharray = resultJson
                                .getJSONArray("notifications");
                        // A plain load discards the current items before the new ones are added.
                        if (!refreshing
                                && !loadingMore) {
                            notifications.clear();
                        }
                        ArrayList<NotificationItem> notificationTempList = new ArrayList<>();
                        for (int index = 0; index < largerLengtharray
                                .length(); index++) {
                            NotificationItem notification = new NotificationItem();

                            JSONObject messageJson = largerLengtharray.getJSONObject(index);

                            // Each of these keys is required, and one missing in any entry aborts
                            // merging of the whole reply. "app_feature_id" alone is optional.
                            notification.setPushDate(messageJson.getString("push_date"));
                            notification.setTriggerId(messageJson.getString("trigger_id"));
                            notification.setFeatureId(messageJson.getString("feature_id"));
                            if (messageJson.has("app_feature_id")){
                                notification.setAppFeatureId(messageJson.getString("app_feature_id"));
                            }
                            notification.setTitle(messageJson.getString("title"));
                            notification.setMessage(messageJson.getString("message"));
                            notification.setNotificationId(messageJson.getString("notification_id"));

                            notificationTempList.add(notification);
                        }
                        // New items go in front. For example, [30..11] plus a reply of [32, 31]
                        // becomes [32, 31, 30..11]. An empty reply keeps the existing list object.
                        if (refreshing) {
                            if (notificationTempList.size() > 0) {
                                notificationTempList.addAll(notifications);
                                // The field now points to a new list, which is why an existing
                                // adapter is handed it again through setNotifications.
                                notifications = notificationTempList;
                            }
                            refreshing = false;
                            refreshLayout.setRefreshing(false);
                        } else {
                            notifications.addAll(notificationTempList);
                        }
                        // The first successful reply creates the adapter; later replies reuse it.
                        if (adapter == null) {
                            adapter = new NotificationListAdapter(activity, notifications);
                            listView.setAdapter(adapter);
                            // The empty state is set on every successful result.
                            updateEmptyState();
                        } else {
                            adapter.setNotifications(notifications);
                            updateEmptyState();
                        }
                        listView.setVisibility(View.VISIBLE);

                        if (loadingMore) {
                            loadingMore = false;
                            listView.onLoadMoreComplete();
                        }

                    } else if (error.equals("1")) {
                        if (refreshing) {
                            refreshing= false;
                            refreshLayout.setRefreshing(false);
                        } else if (loadingMore) {
                            loadingMore = false;
                            listView.onLoadMoreComplete();
                        }
                        showMessage(reason);
                    }
                } catch (Exception e) {
                    new ErrorReportTask(activity,e,appId,apiKey,layoutId).execute();
                    e.printStackTrace();
                }
            }
            // Resets the flags even when the reply was null, unparsable or an unknown error, so
            // the next load starts clean.
            if (refreshing) {
                refreshing = false;
                refreshLayout.setRefreshing(false);
            }
            if (loadingMore) {
                loadingMore = false;
                listView.onLoadMoreComplete();
            }
            // The first-load progress bar is hidden after any reply, even a failed one.
            progressBar.setVisibility(View.GONE);
        }
        /**
         * The params are passed through but not read.
         */
        @Override
        protected String doInBackground(String... params) {
            return loadNotifications(params);
        }

    }

    /**
     * Replaced, not only modified, by a refresh that brings new items.
     */
    private ArrayList<NotificationItem> notifications;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private BaseActivity callback;
    private View rootView;
    private String appId;
}
