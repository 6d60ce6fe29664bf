package com.normevo.store823.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.normevo.store823.R;
import com.normevo.store823.activities.ServiceToolbarActivity;
import com.normevo.store823.cache.AppConfigManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.FeatureIcon;

/**
 * Adapter that supplies one fragment per feature to a ViewPager.
 */
public class FeaturePagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Fragments already built, keyed by page position, so that a page returns the same instance
	 * each time it is asked for.
	 */
	private final SparseArray<Fragment> fragmentCache = new SparseArray<Fragment>();

	/** Host activity */
	Activity activity = null;
	/** Features list */
	private JSONArray features;
	/** Creates the fragment for a feature */
	private AppConfigManager fragmentFactory;
	/** While set, every page is reported as changed */
	private boolean disabled = false;

	/**
	 * The features array is held by reference, not copied, so the page count and titles follow any
	 * later change to it.
	 */
	public FeaturePagerAdapter(FragmentManager fm, Activity activity, JSONArray features) {
		super(fm);
		this.activity = activity;
		this.features = features;
		this.fragmentFactory = AppConfigManager.getInstance(this.activity);
	}
	
	/** Disable the position finding in view pager adapter */
	public void disable() {
		disabled = true;
	}

	/** Enable the position finding in view pager adapter */
	public void enable() {
		disabled = false;
	}

	/** Marks every page as changed, so that the next refresh builds the pages again */
	public void updateFragments() {
		disable();
	}

	/** Rebuilds the pages */
	public void refreshPages() {
		notifyDataSetChanged();
	}

	/** Ends the rebuild: positions are found normally again */
	public void refreshTabIcons() {
		enable();
	}

	/** Item position; -2 (position none) while disabled so that pages are rebuilt */
	@Override
	public int getItemPosition(Object object) {
		// Returning -2 makes the pager treat every page as gone and build it again; otherwise the
		// base class decides.
		return (disabled) ? -2 : super.getItemPosition(object);
	}
	
	/**
	 * Returns null for a position whose fragment has not been created yet.
	 */
	public Fragment getCachedFragment(int position) {
		return fragmentCache.get(position);
	}
	/**
	 * Return Fragment at Index
	 */
	@Override
	public Fragment getItem(int position) {
		boolean isAdd = false;
		Fragment pagerFragment = null;
		try {
			JSONObject feature = features.getJSONObject(position);
			// A cached fragment is reused, so its feature is read only the first time the position
			// is shown.
			if (fragmentCache.get(position, null) != null) {
				pagerFragment = fragmentCache.get(position);
				isAdd = false;
			} else {
				pagerFragment = fragmentFactory.createFeatureFragment(feature);
				isAdd = true;
			}

			// Every call, cached or new, gets arguments holding "page_position" and the
			// feature and app details the feature fragments read.
			Bundle bundle = new Bundle();
			bundle.putInt("page_position", position);
			bundle.putString("feature_details", feature.toString());
			bundle.putString("app_details", fragmentFactory.buildAppInfoJson().toString());

			if (pagerFragment.getArguments() != null) {
				pagerFragment.getArguments().putAll(bundle);
			} else {
				pagerFragment.setArguments(bundle);
			}

			// Only a newly created fragment is stored; a cached one is already in the cache.
			if (isAdd) {
				fragmentCache.put(position, pagerFragment);
			}
		} catch (Exception e) {
			new ErrorReportTask(activity, e,
					activity.getResources().getString(R.string.app_id),
					activity.getResources().getString(R.string.api_key),
					this.getClass().getSimpleName()).execute();
		}
		// A blank fragment when the feature cannot be read or the fragment cannot be built, since
		// the error is reported and not rethrown.
		if (pagerFragment == null) {
			pagerFragment = new Fragment();
		}
		return pagerFragment;
	}

	/** Number of pages */
	@Override
	public int getCount() {
		return features.length();
	}

	/**
	 * Title of the page
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		// Null when activity is null or the feature has no "feature_name".
		String pageTitle = null;
		try {
			if (activity != null) {
				pageTitle = features.getJSONObject(position).getString(
						"feature_name");

				((ServiceToolbarActivity) activity)
						.setToolbarTitle(pageTitle);
			}
		} catch (Exception e) {
			new ErrorReportTask(activity, e,
					activity.getResources().getString(R.string.app_id),
					activity.getResources().getString(R.string.api_key),
					this.getClass().getSimpleName()).execute();
		}
		return pageTitle;
	}

	/**
	 * Return Icon URL for navigation drawer
	 */
	public String getIconUrl(int position) {
		// An empty string comes back when there is no "icon_path", when activity is null, or when
		// reading fails.
		String url = "";
		try {
			if (activity != null) {
				JSONObject feature = features.getJSONObject(position);
				if (feature.has("icon_path")) {
					if (!TextUtils.isEmpty(feature.getString("icon_path"))) {
						url = feature.getString("icon_path");
					} else {
						url = "";
					}

					// Colours come from the query string of the icon URL, and each missing one
					// falls back to white or black.
					Map<String, String> params = parseIconParams(url);

					FeatureIcon iconObject = new FeatureIcon();
					iconObject.setFeatureId(feature.getString("feature_id"));
					String active_status = params.get("active");
					if (!TextUtils.isEmpty(active_status)) {
						iconObject.setActiveColor(active_status);
					} else {
						iconObject.setActiveColor("#FFFFFF");
					}

					String inactive_status = params.get("inactive");
					if (!TextUtils.isEmpty(inactive_status)) {
						iconObject.setInactiveColor(inactive_status);
					} else {
						iconObject.setInactiveColor("#000000");
					}

					String badge_bg = params.get("badge_bg");
					if (!TextUtils.isEmpty(badge_bg)) {
						iconObject.setBadgeBackgroundColor(badge_bg);
					} else {
						iconObject.setBadgeBackgroundColor("#FFFFFF");
					}

					String badge_text = params.get("badge_text");
					if (!TextUtils.isEmpty(badge_text)) {
						iconObject.setBadgeTextColor(badge_text);
					} else {
						iconObject.setBadgeTextColor("#000000");
					}

					// One icon entry is added on every call, so asking twice for the same position
					// adds it twice.
					AppInfo.featureIcons.add(iconObject);

					// The query string is removed only after its colours are read, so the caller
					// gets a plain image URL.
					int index = url.indexOf("?");

					if (index != -1) {
						url = url.substring(0, index);
					}
				}
			}
		} catch (Exception e) {
			new ErrorReportTask(activity, e,
					activity.getResources().getString(R.string.app_id),
					activity.getResources().getString(R.string.api_key),
					this.getClass().getSimpleName()).execute();
		}

		return url;
	}

	public Map<String, String> parseIconParams(String url) {
		Map<String, String> params = new HashMap<String, String>();
		if (url != null && URLUtil.isValidUrl(url)) {
			// The URL is cut at every '&', ',' and '?', so the first part, before the query, is
			// skipped because it has no value.
			String[] parameters = url.split("[&,?]");
			for (String parameter : parameters) {
				try {
					params.put(parameter.split("=")[0], parameter.split("=")[1]);
				} catch (Exception e) {
					Log.d("Error", "No value for parameter");
				}
			}
		}
		return params;
	}

	/**
	 * Return Feature ID at Position
	 */
	public String getFeatureId(int position) {
		// Null when the feature has no "feature_id" or cannot be read.
		String id = null;
		try {
			if (activity != null) {
				JSONObject feature = features.getJSONObject(position);
				id = feature.has("feature_id") ? feature
						.getString("feature_id") : null;
			}
		} catch (Exception e) {
			new ErrorReportTask(activity, e,
					activity.getResources().getString(R.string.app_id),
					activity.getResources().getString(R.string.api_key),
					this.getClass().getSimpleName()).execute();
		}
		return id;
	}

	/**
	 * Return App Feature ID at Position
	 */
	public String getAppFeatureId(int position) {
		String id = null;
		try {
			if (activity != null) {
				JSONObject feature = features.getJSONObject(position);
				id = feature.has("app_feature_id") ? feature
						.getString("app_feature_id") : null;
			}
		} catch (Exception e) {
			new ErrorReportTask(activity, e,
					activity.getResources().getString(R.string.app_id),
					activity.getResources().getString(R.string.api_key),
					this.getClass().getSimpleName()).execute();
		}
		return id;
	}

	/**
	 * Return Fragment based on Feature ID
	 */
	public Fragment findFragmentByFeatureId(String feature_id) {
		Fragment fragment = null;
		try {
			if (activity != null) {
				for (int index = 0; index < features.length(); index++) {
					JSONObject feature = features.getJSONObject(index);
					if (feature.has("feature_id")) {
						// A null feature_id throws here, and the exception is reported, giving a
						// null result.
						if (feature_id.equalsIgnoreCase(feature
								.getString("feature_id"))) {
							fragment = getItem(index);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			new ErrorReportTask(activity, e,
					activity.getResources().getString(R.string.app_id),
					activity.getResources().getString(R.string.api_key),
					this.getClass().getSimpleName()).execute();
		}
		return fragment;
	}

	/** Destroys the page item */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
}
