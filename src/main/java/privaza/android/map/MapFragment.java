/*
 * Shows a list of locations, read from the fragment arguments, as markers on an embedded map and
 * as rows in a list below it. onCreateView inflates the layout and calls initViews to bind the
 * views and the map. It then parses the "app_details" and "feature_details" JSON strings, places
 * the markers, points the camera and hands the locations to MapListAdapter. The fragment is its
 * own MapPositionListener, so tapping a row calls moveToLocation here to zoom in on that row's
 * location. Tapping the map hides the list and shows the minimize text, and tapping that text
 * brings the list back.
 */
package privaza.android.map;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.model.ContactGroup;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.map.adapter.MapListAdapter;

public class MapFragment extends BaseFragment implements MapPositionListener{
	private String appId;
	private String apiKey;
	private String featureId;
	private GoogleMap map;
	private ArrayList<ContactGroup> locations;
	private View rootView;
	private RecyclerView locationList;
	private RecyclerView.LayoutManager layoutManager;
	private MapPositionListener listener;
	/**
	 * Passed to no call shown here.
	 */
	private String logTag = "GoogleMapViewActivity";
	private TextView minimizeText;
	private String appFeatureId = "";
	private String layoutId;


	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Must be inflated before initViews, which looks up every child view through rootView.
		rootView = inflater.inflate(R.layout.location_1, container, false);
		initViews();
		// A missing argument or a malformed or incomplete JSON string jumps to the catch, so no
		// adapter is set. The click listeners below are still installed.
		try{
			Bundle bundle = getArguments();
			String featureDetails = bundle.getString("feature_details");
			String appDetails = bundle.getString("app_details");

			JSONObject app= new JSONObject(appDetails);
			if (app.has("app_id")){
				appId = app.getString("app_id");
			}
			if (app.has("api_key")){
				apiKey = app.getString("api_key");
			}
			JSONObject json = new JSONObject(featureDetails);
			// Optional, so it stays "" when absent and the adapter gets an empty analytics id.
			if (json.has("app_feature_id")){
				appFeatureId = json.getString("app_feature_id");
			}
			// Required: getString throws when "feature_id" is absent, ending the parse before any
			// locations are read.
			featureId = json.getString("feature_id");

			JSONObject elements = json.getJSONObject("elements_json");
			String featureName = json.getString("feature_name");
			if (json.has("layout_id")){
				layoutId = json.getString("layout_id");
			}
			JSONArray array = elements.getJSONArray("locations");
			// Replaces the empty list that initViews created.
			locations = jsonHelper.parseContacts(array);

			// Runs before the adapter is set, so markers and the camera position exist by the time
			// the list first draws.
			focusOnLocations();

			locationList.setVisibility(View.VISIBLE);

			// featureName fills the adapter's featureId parameter, which the adapter sends as the
			// analytics label of the direction tap.
			MapListAdapter adapter = new MapListAdapter(activity, locations, listener, featureName, appFeatureId, apiKey, appId);
			locationList.setAdapter(adapter);
		} catch (Exception e) {
			new ErrorReportTask(activity,e,appId,apiKey,layoutId).execute();
			e.printStackTrace();
		}
		// The map reference can be null, for instance when the map fragment is not ready. In that
		// case the list has no tap-to-hide behavior.
		if (map != null) {
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latLng) {
					locationList.setVisibility(View.GONE);
					minimizeText.setVisibility(View.VISIBLE);
				}
			});
		}
		minimizeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				locationList.setVisibility(View.VISIBLE);
				minimizeText.setVisibility(View.GONE);
			}
		});
		return rootView;
	}

	/**
	 * Does nothing when there is no map or no locations. Otherwise it adds all markers and centers
	 * at zoom 13 on the first location. For example, if the first location is "12.9" and "77.6",
	 * the camera centers there. A non-numeric coordinate throws NumberFormatException, which is
	 * reported.
	 */
	private void focusOnLocations() {
		if (map != null && locations.size() > 0) {
			try {
				addMarkers();
				map.a(CameraUpdateFactory.newLatLngZoom(new LatLng(
						Double.parseDouble(locations.get(0).getLatitude()), Double
						.parseDouble(locations.get(0).getLongitude())), 13));
			} catch (Exception e) {
				new ErrorReportTask(activity,e,appId,apiKey,layoutId).execute();
				e.printStackTrace();
			}
		}

	}

	/**
	 * Adds one marker per location, titled with its name and placed at its parsed coordinates. A
	 * bad coordinate throws partway through, so the markers added before it stay.
	 */
	private void addMarkers() {
		map.a();
		for (int i = 0; i < locations.size(); i++) {
			MarkerOptions marker = new MarkerOptions().position(
					new LatLng(Double.parseDouble(locations.get(i).getLatitude()),
							Double.parseDouble(locations.get(i).getLongitude())))
					.a(locations.get(i).getName());

			map.addMarker(marker);
		}
	}

	private void initViews() {
		locations = new ArrayList<>();
		// The adapter receives this fragment as its row-tap callback.
		listener = this;
		locationList = (RecyclerView) rootView.findViewById(R.id.location_1_map_listView);
		minimizeText = (TextView) rootView.findViewById(R.id.location_1_minimize_txtVw);
		// The cast needs the location_1_map child to be a SupportMapFragment.
		map = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.location_1_map)).getMap();
		locationList.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(activity);
		locationList.setLayoutManager(layoutManager);

	}

	/**
	 * Called from an adapter row tap. It zooms to 17, closer than the initial 13. An empty
	 * latitude or longitude is ignored, and a non-numeric one is reported.
	 */
	@Override
	public void moveToLocation(String latitude, String longitude) {
		try {
			if (!TextUtils.isEmpty(latitude)
					&& !TextUtils.isEmpty(longitude)) {

				map.a(CameraUpdateFactory.newLatLngZoom(new LatLng(Double
						.parseDouble(latitude), Double.parseDouble(longitude)), 17.0f));
			}
		} catch (Exception e) {
			new ErrorReportTask(activity,e,appId,apiKey,layoutId).execute();
			e.printStackTrace();
		}
	}

}
