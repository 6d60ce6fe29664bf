/*
 * Binds a list of feed posts to rows that show the app's own name and logo, the post text with its
 * tagged contacts, a time, a social-network label and the first media image, plus share and call
 * buttons. The constructor reads app_id and api_key from a JSON string and parses the contact list
 * once through AnalyticsTracker. getView reuses rows through a ViewHolder kept as the row tag and
 * attaches new click handlers on each bind. Calling is a two-step path: showContactDialog stores
 * the chosen number in selectedPhone, and placeCall later dials it, so placeCall depends on a pick
 * having been made first.
 */
package privaza.android.feeds.adapter;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.utils.AnalyticsTask;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.DateFormatter;
import privaza.android.baselib.model.ContactGroup;
import privaza.android.baselib.customView.CircularImageView;
import privaza.android.feeds.FeedsFragment;
import privaza.android.feeds.FeedsResources;
import privaza.android.feeds.model.FeedItem;
import privaza.android.feeds.adapter.ContactListAdapter;
import privaza.android.gallery.ImageGalleryActivity;

public class FeedAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<FeedItem> items;
	private DateFormatter timeFormatter;
	private String apiKey;
	private String appId;
	private ArrayList<ContactGroup> contacts;
	private AnalyticsTracker helper;
	private FeedsFragment host;
	/**
	 * Set in the contact dialog before placeCall reads it; stays null until the first pick, and
	 * later picks overwrite it.
	 */
	private String selectedPhone;
	private String sourceName;
	/**
	 * The constructor overwrites this with sessionId, which is passed on to AnalyticsTask in
	 * placeCall.
	 */
	private String sessionKey = "";
	/**
	 * Points at the holder of whichever row was bound last. The listeners and callbacks therefore
	 * capture final locals instead of reading this field.
	 */
	private ViewHolder viewHolder;
	
	/**
	 * appinfo must be a JSON object string. A parse failure or a missing key is swallowed and
	 * leaves appId or apiKey null, and those values go unchanged to AnalyticsTask.
	 */
	public FeedAdapter(Context context, FeedsFragment host, ArrayList<FeedItem> inputFeedList, JSONArray inputContactList, String appinfo, String sourceName, String sessionId){
		this.host = host;
		this.context = context;
		this.items = inputFeedList;
		
		try {
			JSONObject jsonObject = new JSONObject(appinfo);

			if (jsonObject.has("app_id")) {
				this.appId = jsonObject.getString("app_id");

			}
			if (jsonObject.has("api_key")) {
				this.apiKey = jsonObject.getString("api_key");

			}

		} catch (Exception e) {
		}
		
		this.sourceName = sourceName;
		this.sessionKey = sessionId;
		this.helper = AnalyticsTracker.getInstance(context);
		// Parsed once for the adapter's life. If the result is empty, the call button is hidden on
		// every row.
		this.contacts = this.helper.parseContacts(inputContactList);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.timeFormatter = DateFormatter.getInstance();
	}
	
	/**
	 * Views are looked up once per inflated row. logoTarget keeps a strong reference to the
	 * Picasso Target, because Picasso holds targets only weakly and a target with no other
	 * reference could be dropped before the logo loads.
	 */
	public class ViewHolder {
		TextView nameView;
		TextView messageView;
		TextView socialView;
		TextView socialDivider;
		CircularImageView avatarView;
		RelativeLayout callButton;
		RelativeLayout shareButton;
		TextView timeView;
		TextView buttonDivider;
		ImageView imageView;
		Target logoTarget;
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}
	
	/**
	 * Stores the given list itself rather than a copy and asks the list view to rebind every row.
	 */
	public void setItems(ArrayList<FeedItem> inputFeeds){
		this.items = inputFeeds;
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = this.inflater.inflate(FeedsResources.Layout.feeds_1_list_item, null);
			this.viewHolder = new ViewHolder();
			this.viewHolder.nameView = (TextView) convertView.findViewById(FeedsResources.Id.feeds_1_list_item_client_details_name_TextView);
			this.viewHolder.messageView = (TextView) convertView.findViewById(FeedsResources.Id.feeds_1_list_item_UpdateMessage_TextView);
			this.viewHolder.socialView = (TextView) convertView.findViewById(FeedsResources.Id.feeds_1_list_item_social_TextView);
			this.viewHolder.socialDivider = (TextView) convertView.findViewById(FeedsResources.Id.feeds_1_list_item_client_details_social_divider_TextView);
			this.viewHolder.avatarView = (CircularImageView) convertView.findViewById(FeedsResources.Id.feeds_1_list_item_client_details_ImageView);
			this.viewHolder.callButton = (RelativeLayout) convertView.findViewById(FeedsResources.Id.feeds_1_list_item_buttons_calls_RelativeLayout);
			this.viewHolder.shareButton = (RelativeLayout) convertView.findViewById(FeedsResources.Id.feeds_1_list_item_buttons_share_RelativeLayout);
			this.viewHolder.timeView = (TextView) convertView.findViewById(FeedsResources.Id.feeds_1_list_item_client_details_time_TextView);
			this.viewHolder.buttonDivider = (TextView) convertView.findViewById(FeedsResources.Id.feeds_1_list_item_buttons_seperater_TextView);
			this.viewHolder.imageView = (ImageView) convertView.findViewById(FeedsResources.Id.feeds_1_list_item_uploaded_ImageView);
			convertView.setTag(this.viewHolder);
		} else {
			this.viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Kept final so the Picasso callback and the click listeners refer to this row's item and
		// image view even after viewHolder has moved on to another row.
		final FeedItem item = this.items.get(position);
		final ImageView rowImageView = this.viewHolder.imageView;
		
		if(!TextUtils.isEmpty(item.getDate())){
			String date = this.timeFormatter.formatDate(item.getDate());
			this.viewHolder.timeView.setText(date);
			this.viewHolder.timeView.setVisibility(View.VISIBLE);
		} else {
			// Clearing the text of a recycled row lets the empty-text check below hide the view.
			this.viewHolder.timeView.setText("");
		}
		if(TextUtils.isEmpty(item.getSource())){
			this.viewHolder.socialDivider.setVisibility(View.GONE);
			this.viewHolder.socialView.setVisibility(View.GONE);
		} else {
			// The source is matched by substring in the helpers below. For example, a source of
			// "tt_post" gives colour #00abdc and the label "twitter".
			this.viewHolder.socialView.setTextColor(getNetworkColor(item.getSource()));
			this.viewHolder.socialView.setText(getNetworkName(item.getSource()));
			this.viewHolder.socialDivider.setVisibility(View.VISIBLE);
			this.viewHolder.socialView.setVisibility(View.VISIBLE);
		}
		
		// timeView is hidden here when no date text was set for this item.
		if(TextUtils.isEmpty(viewHolder.timeView.getText().toString())){
			this.viewHolder.timeView.setVisibility(View.GONE);
		}
		
		// Every row shows the app's name, not a name taken from the item.
		this.viewHolder.nameView.setText(AppInfo.current.getName());
		this.viewHolder.messageView.setText(helper.formatText(item.getMessage()));
		
		// append each tagged contact as "@name" on its own line
		for(int empCount=0; empCount<item.getTaggedContacts().size(); empCount++){
			// The text is re-read and extended on each pass. A message "Hi" with tagged contacts A
			// and B ends as "Hi\n@A\n@B".
			this.viewHolder.messageView.setText(this.viewHolder.messageView.getText().toString() + "\n@" + item.getTaggedContacts().get(empCount).getName());
		}
		
		if (!TextUtils.isEmpty(AppInfo.current.getLogoUrl())) {
			
			// The logo download is started on every bind; the target is kept on the holder and
			// writes into the avatar view captured at bind time.
			final CircularImageView rowAvatarView = this.viewHolder.avatarView;
			this.viewHolder.logoTarget = new Target() {

				@Override
				public void onPrepareLoad(Drawable paramDrawable) {
					
				}

				@Override
				public void onBitmapLoaded(Bitmap paramBitmap, Picasso.LoadedFrom from) {
					rowAvatarView.setImageBitmap(paramBitmap);
					
				}

				@Override
				public void onBitmapFailed(Drawable paramDrawable) {
					
				}

			};
			Picasso.with(this.context).load(AppInfo.current.getLogoUrl()).into(this.viewHolder.logoTarget);
		}
		// Media is a JSON array string. Only the "url" of its first element is shown.
		if(!TextUtils.isEmpty(item.getMedia())){
			try{
				JSONArray jsonArray = new JSONArray(item.getMedia());
				if(jsonArray.length() > 0){
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					this.viewHolder.imageView.setVisibility(View.VISIBLE);
					// Reserves a height from the helper while the image loads. The callback
					// removes it on success and hides the view on error.
					this.viewHolder.imageView.setMinimumHeight(helper.getImageHeight());
					Picasso.with(this.context).load(jsonObject.getString("url")).into(rowImageView, new Callback() {

						@Override
						public void onSuccess() {
							rowImageView.setMinimumHeight(0);
						}

						@Override
						public void onError() {
							rowImageView.setVisibility(View.GONE);
						}
					});
				} else {
					this.viewHolder.imageView.setVisibility(View.GONE);
				}
				
			} catch(Exception ex){
				
			}
		} else{
			this.viewHolder.imageView.setVisibility(View.GONE);
		}

		// Because contacts never changes for this adapter, every row gets the same result, so no
		// branch exists to show these views again.
		if (this.contacts.size() < 1) {
			this.viewHolder.buttonDivider.setVisibility(View.GONE);
			this.viewHolder.callButton.setVisibility(View.GONE);
		}
		
		this.viewHolder.shareButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String shareMessage = "";
				Bitmap shareBitmap = null;
				String imageUrl = null;
				
				// Builds the text as the message, the share text, a blank line and the share link,
				// with the optional footer appended after another blank line.
				shareMessage = item.getMessage() + "\n" + AppInfo.current.getShareText() + "\n\n" + AppInfo.current.getShareLink();
					
				if (!TextUtils.isEmpty(AppInfo.current.getShareFooter())) {
					shareMessage = shareMessage + "\n\n" + AppInfo.current.getShareFooter();
				}
				
				// imageUrl serves only as a flag that the post has media. The bitmap that is
				// shared comes from the view, not from this URL.
				if(!TextUtils.isEmpty(item.getMedia())){
					try{
						JSONArray jsonArray = new JSONArray(item.getMedia());
						if(jsonArray.length() > 0){
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							imageUrl = jsonObject.getString("url");
						} else {
							rowImageView.setVisibility(View.GONE);
						}
						
					} catch(Exception e){
						
					}
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				try{
					// Captures whatever the row's image view is showing at tap time, which may
					// still be empty if the download has not finished.
					rowImageView.buildDrawingCache();
					shareBitmap = rowImageView.getDrawingCache();
				}catch(Exception ex){
					
				}
				
				
				// The image path needs both a captured bitmap and a media URL; otherwise only text
				// is sent.
				if(shareBitmap != null && !TextUtils.isEmpty(imageUrl) ){
						
					shareIntent.setType("image/jpeg");
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE, "shared");
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					// Creates a new MediaStore image entry on every share and writes the bitmap
					// into it as JPEG at quality 100.
					Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					  
					OutputStream outstream;
					try {
						outstream = context.getContentResolver().openOutputStream(uri);
						shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
						outstream.close();
					} catch (Exception e) {
						System.err.println(e.toString());
					}
				
					// Lets the app chosen in the share sheet read the inserted image URI.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					shareIntent.setType("text/plain");
				}
				
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				context.startActivity(Intent.createChooser(shareIntent, "Share via..."));
			}
		});

		this.viewHolder.callButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs the tap before the dialog opens. It differs from the event in placeCall
				// only in the last argument, 0 here versus 1 there.
				helper.trackEvent(AppInfo.current.getAnalyticsId(), context.getResources().getString(FeedsResources.StringRes.analyticstxt_call_click), sourceName, 0);
				showContactDialog(contacts, "Call");
			}
		});

		// Opens the gallery screen with a one-element URL list at position 0, along with a share
		// message and a caption built from the item.
		this.viewHolder.imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				JSONArray jsonArray;
				
				try {
					// Unlike the share button, this text also includes the item's name.
					String shareMessage = "Name: "+ item.getName() + "\nMessage: " + item.getMessage() + "\n" + AppInfo.current.getShareText() + "\n\n" + AppInfo.current.getShareLink();
					if (!TextUtils.isEmpty(AppInfo.current.getShareFooter())) {
						shareMessage += "\n\n" + AppInfo.current.getShareFooter();
					}
						
					// An empty or malformed media string makes this throw, and the catch below
					// then leaves the tap without effect.
					jsonArray = new JSONArray(item.getMedia());
					
					if(jsonArray.length() > 0){
						String caption = "\n" + item.getMessage();
						Intent intent = new Intent(context, ImageGalleryActivity.class); 
						intent.putExtra("shareMessage", shareMessage);
						intent.putExtra("captionText", caption);
						intent.putExtra("position", 0);
						ArrayList<String> urls = new ArrayList<String>();
						urls.add(jsonArray.getJSONObject(0).getString("url"));
						
						intent.putStringArrayListExtra("imageUrls", urls);
						context.startActivity(intent);
					}
				} catch (Exception e) {
					
				}
				
				
			}
		});
		return convertView;
	}
	
	/**
	 * getView calls this only with a non-empty source. "fb" is checked first, so a source
	 * containing both "fb" and "tt" gets the facebook colour; anything else gets black.
	 */
	public int getNetworkColor(String social){
		int networkColor = Color.parseColor("#000000");
		if(social.contains("fb")){
			try{
				networkColor = Color.parseColor("#325c94");
			}catch(Exception ex){

			}
		} else if(social.contains("tt")){
			try{
				networkColor = Color.parseColor("#00abdc"); 
			}catch(Exception ex){

			}
		}
		
		return networkColor;
	}
	
	/**
	 * The default is "facebook", so a source that matches neither "fb" nor "tt" is still labelled
	 * facebook.
	 */
	public String getNetworkName(String social){
		String networkName = "facebook";
		if(social.contains("fb")){
			try{
				networkName = "facebook";
			}catch(Exception ex){

			}
		} else if(social.contains("tt")){
			try{
				networkName = "twitter";
			}catch(Exception ex){

			}
		}
		
		return networkName;
	}
	
	/**
	 * Tapping a phone number starts the call at once if CALL_PHONE has been granted. Otherwise the
	 * number is kept in selectedPhone and the host asks for permission with request code 2, then
	 * calls placeCall when it is granted.
	 */
	private void showContactDialog(final ArrayList<ContactGroup> contacts, String type) {
		  final Dialog dialog = new Dialog(context);
		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  dialog.setContentView(FeedsResources.Layout.feeds_1_contact_list);
		  TextView title = (TextView) dialog.findViewById(FeedsResources.Id.feeds_1_contact_list_client_call_TextView);
		  title.setText(type);
		  ExpandableListView expandContact = (ExpandableListView)dialog.findViewById(FeedsResources.Id.feeds_1_contact_list_expandableListView);
		  
		  // The dialog lists contacts through ContactListAdapter and dismisses itself after any
		  // child tap.
		  expandContact.setAdapter(new ContactListAdapter(context, contacts));
		  expandContact.setOnChildClickListener(new OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent,
						View v, int groupPosition, int childPosition, long id) {
					// Treats groupPosition as an index into contacts and childPosition as an index
					// into that contact's phone numbers.
					selectedPhone = contacts.get(groupPosition).getPhoneNumbers().get(childPosition);
					
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ) {
						host.askPermissions(new String[] {Manifest.permission.CALL_PHONE}, 2);
					} else {
						placeCall();
					}
					
					dialog.dismiss();
					// Returning false reports the child click as not consumed.
					return false;
				}
		  });
		  dialog.show();
	}
	
	/**
	 * Public so it can be run after the permission result arrives. It reads the number from
	 * selectedPhone and builds a tel: URI; ACTION_CALL needs CALL_PHONE to be granted. The call is
	 * then logged twice: through the tracker with value 1, and by an AnalyticsTask started with
	 * the session key, API key and app id.
	 */
	public void placeCall(){
		Intent intent = new Intent(Intent.ACTION_CALL);
		helper.trackEvent(AppInfo.current.getAnalyticsId(), context.getResources().getString(FeedsResources.StringRes.analyticstxt_call_click), sourceName, 1);
		intent.setData(Uri.parse("tel:" + selectedPhone));
		context.startActivity(intent);
		AnalyticsTask analyticsTask = new AnalyticsTask(context, sessionKey, context.getResources().getString(FeedsResources.StringRes.analyticstxt_call_click), context.getResources().getString(FeedsResources.StringRes.analyticstxt_success), apiKey, appId);
		analyticsTask.execute();
	}
}
