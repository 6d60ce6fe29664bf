package privaza.android.baselib;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import privaza.android.baselib.network.ApiClient;
import privaza.android.baselib.network.NetworkChecker;
import privaza.android.baselib.utils.AnalyticsTracker;

/**
 * Base fragment of the feature and shop screens. When it is attached it sets the host activity,
 * the contexts and the helpers its subclasses read (network check, tracker, form client, the
 * "BaseUrlPreference" store with its editor), so they are set before onCreate and onCreateView.
 * The different names of one helper are the same object.
 */
public class BaseFragment extends Fragment {

    /**
     * All fields below are set in onAttach and are null before it. activity and hostActivity are
     * the same object.
     */
    protected FragmentActivity activity;
    protected Activity hostActivity;
    protected Context context;
    protected Context appContext;

    protected NetworkChecker network;
    protected NetworkChecker networkChecker;
    protected NetworkChecker connectionChecker;
    protected NetworkChecker connectionDetector;
    protected NetworkChecker connectionManager;
    protected NetworkChecker networkUtil;
    protected NetworkChecker networkHelper;

    protected AnalyticsTracker analytics;
    protected AnalyticsTracker analyticsTracker;
    protected AnalyticsTracker eventTracker;
    protected AnalyticsTracker appUtility;
    protected AnalyticsTracker appUtils;
    protected AnalyticsTracker screenTracker;
    protected AnalyticsTracker helper;
    protected AnalyticsTracker jsonHelper;
    protected AnalyticsTracker utils;
    protected AnalyticsTracker deviceInfo;
    protected AnalyticsTracker deviceUtils;

    protected ApiClient httpClient;
    protected ApiClient webService;
    protected ApiClient apiService;
    protected ApiClient apiClient;

    protected SharedPreferences preferences;
    protected SharedPreferences prefs;
    protected SharedPreferences settings;
    protected SharedPreferences appPreferences;
    protected SharedPreferences userPreferences;
    protected SharedPreferences.Editor prefsEditor;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        hostActivity = activity;
        this.context = context;
        // The application context outlives the host activity. Use it for work that may finish
        // after the fragment is detached.
        appContext = context.getApplicationContext();

        network = NetworkChecker.getInstance(context);
        // Every name below is the same checker.
        networkChecker = network;
        connectionChecker = network;
        connectionDetector = network;
        connectionManager = network;
        networkUtil = network;
        networkHelper = network;

        analytics = AnalyticsTracker.getInstance(context);
        // Every name below is the same tracker.
        analyticsTracker = analytics;
        eventTracker = analytics;
        appUtility = analytics;
        appUtils = analytics;
        screenTracker = analytics;
        helper = analytics;
        jsonHelper = analytics;
        utils = analytics;
        deviceInfo = analytics;
        deviceUtils = analytics;

        httpClient = ApiClient.getInstance(context);
        // Every name below is the same client.
        webService = httpClient;
        apiService = httpClient;
        apiClient = httpClient;

        // One store holds the base URL, the cached feature replies and the values a user typed
        // into a form, so the editor writes where each of these names reads.
        preferences = context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE);
        prefs = preferences;
        settings = preferences;
        appPreferences = preferences;
        userPreferences = preferences;
        // Writes reach the store only after apply() or commit() on this editor. Each attach makes
        // a new editor.
        prefsEditor = preferences.edit();
    }

    protected void showMessage(String message) {
        // Needs the fragment to have been attached: activity is null before onAttach.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String message) {
        // The same as showMessage.
        showMessage(message);
    }
}
