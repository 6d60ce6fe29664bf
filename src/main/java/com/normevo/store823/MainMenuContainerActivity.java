/*
 * Hosts feature screens as fragments in one container and tracks them on the static
 * AppInfo.fragmentStack. The feature JSON in the launching intent goes to openFeature. There a tab
 * feature (menu_position 0 to 4) is handed to MainMenuTypeThree; any other feature gets a fragment
 * from the config manager and is passed to showFeatureFragment. That method hides the current top,
 * drops an earlier fragment with the same feature_name, then adds, pushes and titles the new one.
 * Back presses pop the stack, with gallery features first asking GalleryFragmentFactory, and the
 * stack is cleared on destroy. Failures go to ErrorReportTask instead of being thrown.
 */
package com.normevo.store823;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.BaseActivity;
import privaza.android.baselib.callbacks.BaseActivityInterface;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.gallery.GalleryFragmentFactory;

public class MainMenuContainerActivity extends BaseActivity implements BaseActivityInterface {

    /**
     * Filled from the config manager in onCreate and used for error reports in openFeature and
     * onBackPressed.
     */
    private String appId = "";
    private String apiKey = "";
    /**
     * Set each time openFeature runs, and reset from the new top fragment when back pops one.
     */
    private String appFeatureId = "";
    private com.normevo.store823.cache.AppConfigManager featureManager;

    /**
     * Assigned only in showFeatureFragment; onBackPressed depends on an earlier push having set
     * it.
     */
    protected FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_menu_container);
        initActionBar();
        toolbar.setNavigationIcon(R.drawable.navigation_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        try {
            // The config manager must be ready before openFeature, since fragment creation and the
            // app info bundle both use it.
            featureManager = com.normevo.store823.cache.AppConfigManager.getInstance(this);
            Intent intent = getIntent();
            appId = featureManager.getAppId();
            apiKey = featureManager.getApiKey();
            if (intent != null) {
                // A missing extras bundle or an unreadable "feature_details" string throws. The
                // catch below reports it, and completeSetup is skipped.
                String featureDetails = intent.getExtras().getString("feature_details");
                openFeature(new JSONObject(featureDetails));

            }
            completeSetup();
        } catch (Exception e) {
            // The report here reads the keys from resources, because appId and apiKey may not be
            // filled yet.
            new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),getClass().getSimpleName());
        }
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showFeatureFragment(Fragment fragment, JSONObject featureObject) {
        try {
            if (fragment != null) {

                // feature_name serves as fragment tag, duplicate key and title.
                String feature_name = featureObject.getString("feature_name");
                featureNameHandler.onFeatureShown(feature_name);
                // Later pushes and onBackPressed read "feature_details" back from these arguments
                // to identify each stacked fragment.
                Bundle featureBundle = new Bundle();
                featureBundle.putString("app_details", featureManager.buildAppInfoJson().toString());
                featureBundle.putString("feature_details", featureObject.toString());
                fragmentManager =getSupportFragmentManager();
                fragment.setArguments(featureBundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Any earlier fragment with the same feature_name, compared ignoring case, is
                // removed from the container and the stack so a feature is stacked only once.
                if (AppInfo.fragmentStack.size() > 0) {
                    for (int i = 0; i < AppInfo.fragmentStack.size(); i++)
                    {
                        JSONObject previousFragementDetails = new JSONObject(AppInfo.fragmentStack.get(i).getArguments().getString("feature_details"));
                        if (feature_name.equalsIgnoreCase(previousFragementDetails.getString("feature_name")))
                        {
                            fragmentTransaction.remove(AppInfo.fragmentStack.get(i));
                            AppInfo.fragmentStack.remove(i);
                        }
                    }
                    // The previous top is paused by hand and hidden rather than removed, so back
                    // can show it again.
                    AppInfo.fragmentStack.lastElement().onPause();
                    fragmentTransaction.hide(AppInfo.fragmentStack.lastElement());

                }
                // Added under feature_name as its tag and pushed, so the stack top matches the
                // fragment just shown.
                fragmentTransaction.add(R.id.main_frame_container, fragment, feature_name);
                AppInfo.fragmentStack.push(fragment);
                fragmentTransaction.commit();

                String title = featureObject.getString("feature_name");
                if (!TextUtils.isEmpty(title)) {
                    updateTitle(title);
                } else {
                    // An empty name sets a single space, which blanks the title instead of leaving
                    // the previous one.
                    updateTitle(" ");
                }

            } else {
                // error in creating fragment
                Log.e("MainActivity", "Error in creating fragment");
            }
        } catch (Exception e)
        {
            Log.i("", String.valueOf(e.getLocalizedMessage()));
            new ErrorReportTask(this,e,getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),getClass().getSimpleName());
        }

    }


    @Override
    public void updateTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void openFeature(JSONObject featureObject) {
        // A missing menu_position defaults to 5, so the feature stays here. For example, 3 leaves
        // for MainMenuTypeThree, while 5, 7 or an absent value falls through.
        try {
            // A feature that is one of the main menu's tabs (positions 0 to 4) opens there at its
            // tab, as HandleNotificationActivity opens a pushed one.
            if (featureObject.optInt("menu_position", 5) <= 4) {
                // CLEAR_TOP with SINGLE_TOP reuses a running MainMenuTypeThree in the task and
                // delivers the feature to it. Activities above it, this one included, are
                // finished.
                startActivity(new Intent(this, MainMenuTypeThree.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("feature_json", featureObject.toString()));
                return;
            }
            String featureId = featureObject.getString("feature_id");
            appFeatureId = featureObject.getString("app_feature_id");

            // For a gallery feature, only the first entry of the "gallery" array is used, since
            // the loop runs for i = 0 alone. That entry inherits the parent's ids, layout,
            // communication details and optional call widget. An empty array shows nothing.
            if (featureId.equals(getResources().getString(R.string.config_gallery))) {
                JSONObject communicationDetails = featureObject.getJSONObject("communication_details_json");
                JSONObject elementsJSON = featureObject.getJSONObject("elements_json");
                JSONArray galleryArray = elementsJSON.getJSONArray("gallery");

                if (galleryArray.length() > 0) {
                    for (int i = 0; i < 1; i++) {

                        JSONObject galleryFeature = galleryArray.getJSONObject(i);
                        galleryFeature.put("feature_id", featureId);
                        galleryFeature.put("app_feature_id", appFeatureId);
                        galleryFeature.put("layout_id", featureObject.getString("layout_id"));
                        galleryFeature.put("communication_details_json", communicationDetails);
                        if (elementsJSON.has("call_widget")) {
                            galleryFeature.put("call_widget", elementsJSON.getJSONObject("call_widget"));
                        }
                        // showFeatureFragment and onBackPressed both read feature_name, so the
                        // entry's "name" is copied into it.
                        galleryFeature.put("feature_name", galleryFeature.getString("name"));
                        Fragment fragment = featureManager.createFeatureFragment(galleryFeature);
                        if (fragment != null) {
                            showFeatureFragment(fragment, galleryFeature);
                        }
                    }
                }

            } else {
                // A null fragment from the config manager leaves the screen unchanged.
                Fragment fragment = featureManager.createFeatureFragment(featureObject);
                if (fragment != null) {
                    showFeatureFragment(fragment, featureObject);
                }
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, appId, apiKey, getClass().getSimpleName());
        }
    }

    @Override
    public void navigateBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // With fewer than two stacked fragments the default back runs, which leaves the activity.
        if (AppInfo.fragmentStack.size() < 2) {
            super.onBackPressed();
        } else {
            try
            {
                Bundle featureDetailBundle = null;
                Fragment currentFragment = AppInfo.fragmentStack.get(AppInfo.fragmentStack.size() - 1);
                featureDetailBundle = currentFragment.getArguments();
                JSONObject featureDetails = new JSONObject(featureDetailBundle.getString("feature_details"));
                // onbackpress for galleryfragments

                if (featureDetails.getString("feature_id").equals(getResources().getString(R.string.config_gallery)))
                {
                    GalleryFragmentFactory galleryFragmentFactory = new GalleryFragmentFactory();
                    // The gallery factory decides. Only when it returns true does the default back
                    // run; otherwise nothing more happens here.
                    if(galleryFragmentFactory.handleBackPress(featureDetails.getString("layout_id"),currentFragment))
                    {
                        super.onBackPressed();
                    }
                }
                else {
                    // Mirrors showFeatureFragment: the top is paused by hand and removed, then the
                    // one below is resumed and shown.
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    AppInfo.fragmentStack.lastElement().onPause();
                    fragmentTransaction.remove(AppInfo.fragmentStack.pop());
                    AppInfo.fragmentStack.lastElement().onResume();
                    fragmentTransaction.show(AppInfo.fragmentStack.lastElement());
                    fragmentTransaction.commit();
                    currentFragment = AppInfo.fragmentStack.get(AppInfo.fragmentStack.size() - 1);
                    featureDetailBundle = currentFragment.getArguments();
                    // The title and appFeatureId are restored from the fragment that is now on
                    // top.
                    JSONObject previousfeatureDetails = new JSONObject(featureDetailBundle.getString("feature_details"));
                    String title = previousfeatureDetails.getString("feature_name");
                    appFeatureId = previousfeatureDetails.getString("app_feature_id");
                    updateTitle(title);
                }
            }catch (Exception e)
            {
                new ErrorReportTask(this, e, appId, apiKey, getClass().getSimpleName());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stack is static on AppInfo, so it is emptied here to keep this activity's fragments
        // out of later instances.
        AppInfo.fragmentStack.clear();
    }

}
