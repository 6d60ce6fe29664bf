/*
 * Lists places as rows that show a name and a multi-line address. Each row has a direction icon
 * that opens a driving-directions URL for that place's coordinates. Rows are reused through
 * MapViewHolder, which is stored as the row tag.
 */
package privaza.android.feeds.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import privaza.android.baselib.model.ContactGroup;
import privaza.android.feeds.FeedsResources;

public class MapListAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<ContactGroup> places;
	private LayoutInflater inflater;
	private MapViewHolder holder;
	/**
	 * Holds only the row being built by the current getView call.
	 */
	View rowView;
	
	public MapListAdapter(Context context, ArrayList<ContactGroup> inputPlaces){
		this.context = context;
		this.places = inputPlaces;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.places.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	
	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) {
		rowView = convertView;
		if (rowView == null) {
			rowView = inflater.inflate(FeedsResources.Layout.google_map_list_item, null);
			
			holder = new MapViewHolder();
			holder.nameView = (TextView) rowView.findViewById(FeedsResources.Id.google_map_name_textView);
			holder.addressView = (TextView) rowView.findViewById(FeedsResources.Id.google_map_address_textView);
			holder.directionView = (ImageView) rowView.findViewById(FeedsResources.Id.google_map_direction_imageView);
			holder.dividerView = (TextView) rowView.findViewById(FeedsResources.Id.google_map_divider_textview);
			
			rowView.setTag(holder);
		} else {
			holder = (MapViewHolder) rowView.getTag();
		}
		
		ContactGroup placeDetail = this.places.get(position);
		
		// Concatenating with "" shows a null name as the text "null".
		holder.nameView.setText(""+placeDetail.getName());
		// With address A, city B, state C and country D, the view shows "A, \nB, C, \nD".
		holder.addressView.setText(placeDetail.getAddress() + ", \n" + placeDetail.getCity()
				 + ", " + placeDetail.getState() + ", \n"+placeDetail.getCountry());
		
		holder.directionView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A latitude of 12.5 and a longitude of 77.1 give daddr=12.5,77.1 with driving
				// mode. The intent opens in whichever app handles that URL.
				String uri = "http://maps.google.com/maps?daddr="+places.get(position).getLatitude()+","
						+ places.get(position).getLongitude()+"&directionsmode=driving";
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
				context.startActivity(intent);
			}
		});
		
		return rowView;
	}
	
	class MapViewHolder {
		TextView nameView, addressView, dividerView;
		ImageView directionView;
		
	}

}
