/*
 * Binds each ContactGroup location to a list row showing its name and a three-line address.
 * Tapping a row passes that location's coordinates to the MapPositionListener. Tapping the
 * direction icon logs an analytics event, opens a driving-directions URL through ACTION_VIEW, then
 * posts an AnalyticsTask. The adapter keeps the caller's list reference, so its row count is the
 * current size of that list.
 */
package privaza.android.map.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import privaza.android.baselib.model.ContactGroup;
import privaza.android.baselib.utils.AnalyticsTask;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.map.MapPositionListener;
import privaza.android.map.R;

public class MapListAdapter extends RecyclerView.Adapter<MapListAdapter.MapItemHolder> {
	
	/**
	 * The same list object the caller passed in; the adapter never replaces it.
	 */
	private ArrayList<ContactGroup> locations;
	private Context context;
	private MapPositionListener listener;
	private AnalyticsTracker analytics;
	private String featureId;
	String appId;
	String apiKey;

	@Override
	public MapItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateItem(parent,viewType);
	}

	@Override
	public void onBindViewHolder(MapItemHolder holder, int position) {
		bindLocation(holder, position);
	}
	String appFeatureId = "";
	/**
	 * featureId is the label for tracker events, while appFeatureId, apiKey and appId go to
	 * AnalyticsTask.
	 */
	public MapListAdapter(Context context, ArrayList<ContactGroup> locations, MapPositionListener listener,String featureId,String appFeatureId,String apiKey,String appId) {
		this.context = context;
		this.featureId = featureId;
		this.analytics = AnalyticsTracker.getInstance(context);
		this.locations = locations;
		this.listener = listener;
		this.appFeatureId = appFeatureId;
		this.appId = appId;
		this.apiKey = apiKey;
	}

	@Override
	public int getItemCount() {
		return locations.size();
	}

	/**
	 * Formats the address over three lines. For example, "1 Main St", "Pune", "MH", "India" gives
	 * "1 Main St, \nPune, MH, \nIndia". Both click handlers read locations.get(position) when
	 * tapped, not when bound, so they use whatever item is at that index at the time.
	 */
	public void bindLocation(MapItemHolder holder, final int position) {
		final ContactGroup location = locations.get(position);
		holder.nameText.setText(location.getName());
		holder.addressText.setText(location.getAddress() + ", \n" + location.getCity() + ", " + location.getState()
				+ ", \n" + location.getCountry());
		holder.directionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tracked under the call_click string resource, with featureId as the label.
				analytics.trackEvent(AppInfo
						.instance.getEventCategory(), context.getResources()
						.getString(R.string.analyticstxt_call_click), featureId, 0);
				String uri = "http://maps.google.com/maps?daddr=" + locations.get(position).getLatitude() + "," + locations.get(position).getLongitude() + "" +
						"&directionsmode=driving";
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(uri));
				context.startActivity(intent);
				// Posted after the activity is started, reporting the direction click as a
				// success.
				new AnalyticsTask(context,appFeatureId,context.getResources().getString(R.string.analyticstxt_direction_click),
						context.getResources().getString(R.string.analyticstxt_success),apiKey,appId).execute();
			}
		});
		
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is the hosting MapFragment, which zooms the map to this row.
				listener.moveToLocation(locations.get(position).getLatitude(), locations.get(position).getLongitude());
			}
		});
	}
	

	// ViewHolder

	public MapItemHolder inflateItem(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView attaches the row itself.
		View mapItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.google_map_list_item, parent, false);
		return new MapItemHolder(mapItem);
	}

	/**
	 * Looks up the four row views once per holder so that binding does not search the view tree
	 * again.
	 */
	public static class MapItemHolder extends RecyclerView.ViewHolder{
		
		TextView nameText;
		TextView addressText;
		ImageView directionButton;
		RelativeLayout itemLayout;
		
		public MapItemHolder(View itemView) {
			super(itemView);
			
			nameText = (TextView) itemView.findViewById(R.id.google_map_name_textView);
			addressText = (TextView) itemView.findViewById(R.id.google_map_address_textView);
			directionButton = (ImageView) itemView.findViewById(R.id.google_map_direction_imageView);
			itemLayout = (RelativeLayout) itemView.findViewById(R.id.google_map_item_relativeLayout);
		}
		
		

	}

}
