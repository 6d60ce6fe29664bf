package privaza.android.baselib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import org.json.JSONObject;

import privaza.android.baselib.callbacks.BaseActivityInterface;
import privaza.android.baselib.host.HostActivity;
import privaza.android.baselib.network.ApiClient;
import privaza.android.baselib.network.NetworkChecker;
import privaza.android.baselib.utils.AnalyticsTracker;

/**
 * Base activity of the feature screens and of the feature container. It sets up the helpers its
 * subclasses read (tracker, network check, form client, the "BaseUrlPreference" store) before any
 * subclass code runs, offers the toolbar set-up, and answers the calls the feature fragments make
 * on their host. Layouts that call initActionBar() hold a Toolbar with the id R.id.toolbar.
 */
public class BaseActivity extends AppCompatActivity implements BaseActivityInterface, HostActivity {

    /** Told the name of each feature the container shows. */
    public interface FeatureNameHandler {
        void onFeatureShown(String featureName);
    }

    protected Toolbar toolbar;

    /**
     * The different names of one helper are set to the same object in onCreate, so a subclass may
     * read any of them. They are null until then.
     */
    protected AnalyticsTracker analyticsTracker;
    protected AnalyticsTracker analytics;
    protected NetworkChecker networkHelper;
    protected ApiClient apiClient;
    protected ApiClient apiService;
    protected ApiClient httpHelper;
    protected SharedPreferences preferences;
    protected SharedPreferences prefs;
    /**
     * Null until onCreate has run.
     */
    protected FeatureNameHandler featureNameHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate first, so every helper is set before their own code.
        analyticsTracker = AnalyticsTracker.getInstance(this);
        analytics = analyticsTracker;
        networkHelper = NetworkChecker.getInstance(this);
        apiClient = ApiClient.getInstance(this);
        apiService = apiClient;
        httpHelper = apiClient;
        preferences = getSharedPreferences("BaseUrlPreference", MODE_PRIVATE);
        prefs = preferences;
        // Each shown feature counts as a screen view.
        featureNameHandler = new FeatureNameHandler() {
            @Override
            public void onFeatureShown(String featureName) {
                analyticsTracker.trackScreen(featureName);
            }
        };
    }

    /**
     * Finds the layout's toolbar, themes it and makes it the action bar. Called after
     * setContentView; the caller then sets the navigation icon and its click handling. Not named
     * setupToolbar: the shop screens (ServiceToolbarActivity and its subclasses) extend this class
     * and each keep a private setupToolbar of their own.
     */
    protected void initActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Opaque white, as an ARGB colour int.
        toolbar.setTitleTextColor(0xFFFFFFFF);
        // Reads analyticsTracker, so this works only after BaseActivity.onCreate has run.
        toolbar.setBackgroundColor(analyticsTracker.getThemeColor());
        setSupportActionBar(toolbar);
    }

    /** Shows the title in the action bar, or as the window title when there is none. */
    protected void setToolbarTitle(String title) {
        // Null when the activity has no action bar, for instance before initActionBar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            setTitle(title);
        }
    }

    /**
     * The same as setToolbarTitle under another name.
     */
    protected void setFeatureTitle(String title) {
        setToolbarTitle(title);
    }

    protected void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateTitle(String title) {
        setToolbarTitle(title);
    }

    /**
     * Opens a feature in the container screen, which shows it as a fragment. The container
     * overrides this to add the feature to its own stack. Like GCMBroadcastReceiver, the class
     * name is built from the runtime package name.
     */
    @Override
    public void openFeature(JSONObject featureObject) {
        Intent intent = new Intent();
        // The app must declare this activity under its own package name. Otherwise startActivity
        // throws ActivityNotFoundException.
        intent.setClassName(this, getPackageName() + ".MainMenuContainerActivity");
        // The feature travels as a JSON string under "feature_details". The receiving screen must
        // read this key and parse it back.
        intent.putExtra("feature_details", featureObject.toString());
        startActivity(intent);
    }

    @Override
    public void navigateBack() {
        // Goes through onBackPressed, so a subclass's override of Back applies here too.
        onBackPressed();
    }

    /** A feature fragment that has nothing left to show leaves it, as Back does. */
    @Override
    public void closeFeature() {
        navigateBack();
    }

    /** A feed entry that links to another feature opens that feature. */
    public void onFeedSelected(JSONObject featureObject) {
        openFeature(featureObject);
    }

    /**
     * Told by a feature fragment that a screen it started has returned. The fragments reload
     * their own lists when they resume; a host that keeps more state overrides these.
     */
    public void onActivityResultReceived() {
    }

    /**
     * Empty hooks like onActivityResultReceived; a host that needs them overrides them.
     */
    public void onChildActivityResult() {
    }

    public void reloadWall() {
    }

    /**
     * Called by a subclass once its own set-up has succeeded. The base has nothing left to do
     * then; a subclass that has overrides it.
     */
    protected void completeSetup() {
    }
}
