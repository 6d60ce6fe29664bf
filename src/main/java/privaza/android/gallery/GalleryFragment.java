/*
 * Shows a gallery feature as nested folder tiles and image grids, driven by a JSON tree passed in
 * the fragment arguments. renderJson draws a node either as a thumbnail grid, when it has
 * "images", or as a list of coloured folder tiles from "folders"; tapping a tile either recurses
 * into renderJson for sub-folders or fills the grid with that folder's images. folderStack holds
 * the folder nodes drawn as tile lists, and navigateBack combines it with the grid and scroll
 * visibility to step back one level or tell the host to handle back itself. ImageAdapter loads
 * square thumbnails with Picasso and opens FullImagesShowActivity on tap.
 */
package privaza.android.gallery;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.callbacks.TitleCallback;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.gallery.model.GalleryImage;

public class GalleryFragment extends BaseFragment {
	private View rootView;
	private JSONObject featureDetails;
	/**
	 * Top of the stack is the folder node whose tiles are in folderContainer; renderJson pushes
	 * unless re-rendering on back, and navigateBack pops.
	 */
	private Stack<JSONObject> folderStack;
	private ScrollView scrollView;
	private LinearLayout folderContainer;
	private GridView gridView;
	private LayoutInflater inflater;
	private ProgressBar progressBar;
	private TitleCallback callbacks;
	private String appDetails,layoutId;
	private String appId,apiKey; 
	/**
	 * Tile colours are cycled by tile index i % 5: tile 0 and tile 5 get yellow, tile 7 gets green
	 * (7 % 5 = 2).
	 */
	int[] folderColors = new int[] { R.color.yellow, R.color.yellow_drak,
			R.color.green, R.color.bluelight,
			R.color.purple };
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.gallery_1_layout, container,false);
		try {
			// Must run before renderJson, which needs folderStack, inflater and the views it
			// creates.
			initViews();
			Bundle bundle = getArguments();
			String jsonFolder = bundle.getString("feature_details");
			// The raw app details string is kept so ImageAdapter can forward it unchanged to
			// FullImagesShowActivity.
			appDetails = bundle.getString("app_details");
			JSONObject app_details = new JSONObject(appDetails);
			if(app_details.has("app_id")){
				appId = app_details.getString("app_id");
			}
			if(app_details.has("api_key")){
				apiKey = app_details.getString("api_key");
			}

			 featureDetails = new JSONObject(jsonFolder);
			if(featureDetails.has("layout_id")){
				layoutId = featureDetails.getString("layout_id");
			}
			// Passing false makes the root node the first folderStack entry when it is drawn as
			// folders.
			renderJson(featureDetails.toString(), false);

		} catch (Exception e) {
			ErrorReportTask errorReporterrm = new ErrorReportTask(activity, e, appId,
					apiKey, layoutId);
			errorReporterrm.execute();
			e.printStackTrace();
		}

		return rootView;
	}

	private void initViews() {
		folderStack = new Stack<JSONObject>();
		// The host activity must implement TitleCallback or this cast throws ClassCastException,
		// caught and reported in onCreateView.
		callbacks = (TitleCallback) activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		scrollView = (ScrollView) rootView.findViewById(R.id.gallery_1_layout_scrollview);
		folderContainer = (LinearLayout) rootView.findViewById(R.id.gallery_1_layout_linearLayout);
		gridView = (GridView) rootView.findViewById(R.id.gallery_1_layout_grid_view);
		progressBar = (ProgressBar) rootView.findViewById(R.id.gallery_1_layout_progressBar);

	}

	/**
	 * isFromBack is true only when navigateBack re-renders a node already on the stack, so it is
	 * not pushed twice.
	 */
	public void renderJson(String jsonString, boolean isFromBack) {
		Log.i("ga", "rres" + jsonString);
		try {
			JSONObject mainJsonObject = new JSONObject(jsonString);
			// A node with "images" is drawn as a grid; its "name" is read with getString, so a
			// missing name aborts rendering into the outer catch.
			if (mainJsonObject.has("images")){
				String folderName = mainJsonObject.getString("name");
				ArrayList<GalleryImage> imagesList = new ArrayList<GalleryImage>();
				JSONArray imageJSONArray = mainJsonObject.getJSONArray("images");
				// Each entry needs src and id; a bad entry is reported and skipped while the rest
				// are still added, and caption is optional.
				if (imageJSONArray != null && imageJSONArray.length() > 0) {
					imagesList.clear();
					for (int j = 0; j < imageJSONArray.length(); j++) {
						try {
							JSONObject innerPojo = imageJSONArray.getJSONObject(j);
							GalleryImage image = new GalleryImage();
							String imgUrl = innerPojo.getString("src");
							String innerId = innerPojo.getString("id");
							if(innerPojo.has("caption")){
								String caption = innerPojo.getString("caption");
								image.setCaption(caption);
							}
							image.setId(innerId);
							image.setImageUrl(imgUrl);
							imagesList.add(image);
						} catch (Exception e) {
							ErrorReportTask errorReporterrm = new ErrorReportTask(activity, e, appId,
									apiKey, layoutId);
							errorReporterrm.execute();
							e.printStackTrace();
						}
					}
				}
				// The scroll view holds the folder tiles and the grid holds images; this branch
				// does not touch folderStack.
				scrollView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				ImageAdapter imageAdapter = new ImageAdapter(activity,imagesList);
				gridView.setAdapter(imageAdapter);
			} else {
				// Old tiles are cleared first so the container shows only this node's folders.
				folderContainer.removeAllViews();
				if(!isFromBack){
					folderStack.push(mainJsonObject);
				}
				JSONArray folderJSONAarray = mainJsonObject.getJSONArray("folders");
				for (int i = 0; i < folderJSONAarray.length(); i++) {
					JSONObject pojoJsonObject = folderJSONAarray.getJSONObject(i);
					int colorPosition = i % 5;
					String heading_1 = pojoJsonObject.getString("name");
					String iconPath = pojoJsonObject.getString("icon_path");
					// Inflated without a parent; the view is attached to folderContainer at the
					// end of the loop.
					View view = inflater.inflate(R.layout.gallery_1_item,null);
					// Attaches this folder's JSON to the tile so the click handler can read the
					// node back.
					view.setTag(pojoJsonObject);
					RelativeLayout mainRelative = (RelativeLayout) view.findViewById(R.id.gallery_1_item_main_relative);
					ImageView imageView = (ImageView) view.findViewById(R.id.gallery_1_item_imgVw_1);
					TextView colorTextView = (TextView) view.findViewById(R.id.gallery_1_item_bottom);
					TextView folderNameTextView = (TextView) view.findViewById(R.id.gallery_1_item_textview);
					// An empty icon_path skips loading and leaves the layout's default image.
					if(!TextUtils.isEmpty(iconPath)){
						Picasso.with(activity).load(iconPath).fit().centerInside().into(imageView);
					}
					folderNameTextView.setText(heading_1);
					colorTextView.setBackgroundColor(getResources().getColor(folderColors[colorPosition]));
					mainRelative.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								JSONObject data = (JSONObject) v.getTag();
								String folderName = data.getString("name");
								// The title switches to the tapped folder before its content is
								// drawn.
								callbacks.updateTitle(folderName);
								// Sub-folders recurse and are pushed; a leaf folder's images go
								// straight into the grid, parsed the same way as in the images
								// branch, without a push.
								if (data.has("folders")) {
									renderJson(data.toString(), false);
								} else {
									scrollView.setVisibility(View.GONE);
									gridView.setVisibility(View.VISIBLE);
									 ArrayList<GalleryImage> imagesList = new ArrayList<GalleryImage>();
									 JSONArray imageJSONArray = data.getJSONArray("images");
										if (imageJSONArray != null&& imageJSONArray.length() > 0) {
											imagesList.clear();
											for (int j = 0; j < imageJSONArray.length(); j++) {
												try {
													JSONObject innerPojo = imageJSONArray.getJSONObject(j);
													GalleryImage image = new GalleryImage();
													String imgUrl = innerPojo.getString("src");
													String innerId = innerPojo.getString("id");
													if(innerPojo.has("caption")){
														String caption = innerPojo.getString("caption");
														image.setCaption(caption);
													}
													image.setId(innerId);
													image.setImageUrl(imgUrl);
													imagesList.add(image);
												} catch (Exception e) {
													ErrorReportTask errorReporterrm = new ErrorReportTask(activity, e, appId,
															apiKey, layoutId);
													errorReporterrm.execute();
													e.printStackTrace();
												}
											}
										}
										ImageAdapter imageAdapter = new ImageAdapter(activity,imagesList);
										gridView.setAdapter(imageAdapter);
								}
							} catch (Exception e) {
								ErrorReportTask errorReporterrm = new ErrorReportTask(activity, e, appId,
										apiKey, layoutId);
								errorReporterrm.execute();
								e.printStackTrace();
							}

						}
					});
					folderContainer.addView(view);
				}
			}

		} catch (Exception e) {
			ErrorReportTask errorReporterrm = new ErrorReportTask(activity, e, appId,
					apiKey, layoutId);
			errorReporterrm.execute();
			e.printStackTrace();
		}

		
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent arg2) {
		super.onActivityResult(requestCode, responseCode, arg2);
	}

    /**
     * Returns false when it handled the back step and true when the host should. Example: root,
     * then folder A (pushed, size 2), then leaf B in the grid; back hides the grid and shows A's
     * tiles; back again pops A and re-renders the root; back once more finds size 1 with tiles
     * showing and returns true.
     */
    public boolean navigateBack(){
    	if(folderStack.size() == 1){
			if(gridView.getVisibility() == View.VISIBLE){
				scrollView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				// With one entry the grid came from a leaf tapped at the root, so hiding it
				// restores the root tiles already in the container.
				JSONObject obj = folderStack.get(folderStack.size()-1);
				if(obj.has("name")){
					try {
						callbacks.updateTitle(obj.getString("name"));
					} catch (Exception e) {
						ErrorReportTask errorReporterrm = new ErrorReportTask(activity, e, appId,
								apiKey, layoutId);
						errorReporterrm.execute();
						e.printStackTrace();
					}
				}
				return false;
		} 
		}
		else if(folderStack.size() > 1){
			if(gridView.getVisibility() == View.VISIBLE){
				scrollView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
			}else{
				folderStack.pop();
				// Re-rendered with isFromBack true so the node now on top is not pushed again.
				renderJson(folderStack.get(folderStack.size()-1).toString(),true);
			}
			// The title always follows the node now on top, whichever branch ran.
			JSONObject obj =  folderStack.get(folderStack.size()-1);
			if(obj.has("name")){
				try {
					callbacks.updateTitle(obj.getString("name"));
				} catch (Exception e) {
					ErrorReportTask errorReporterrm = new ErrorReportTask(activity, e, appId,
							apiKey, layoutId);
					errorReporterrm.execute();
					e.printStackTrace();
				}
			}

				return false;
		}
		return true;
    }

	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears any menu items so this fragment shows an empty options menu.
		menu.clear();
	}

	public class ImageAdapter extends BaseAdapter {
		View view;
		private ArrayList<GalleryImage> images;
		private Context context;

		public ImageAdapter(Context c,ArrayList<GalleryImage> images) {
			context = c;
			this.images = images;
		}

		@Override
		public int getCount() {
			// A null list counts as no cells.
			return images == null ? 0 : images.size();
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
		public View getView(final int position,final View arg1,final ViewGroup arg2) {
			// Inflates a new cell each call and does not use the recycled view passed in.
			view = inflater.inflate(R.layout.gallery_image, null);
			final ImageView imageView = (ImageView) view.findViewById(R.id.gallery_image_imageView);
			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.gallery_image_progressBar);
			final RelativeLayout mainRelativeLayout = (RelativeLayout) view.findViewById(R.id.gallery_image_rel);
			Display display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics displayMetrics1 = new DisplayMetrics();
			display.getMetrics(displayMetrics1);
			// three square cells per row
			float dpWidth = (displayMetrics1.widthPixels - (40 * deviceInfo.getDensity())) / 3;

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams((int) dpWidth, (int) dpWidth));
			// Picasso resizes to the cell size; the cell's progress bar is hidden only on success,
			// so it stays visible if loading fails.
			Picasso.with(activity).load(images.get(position).getImageUrl()).resize((int) dpWidth, (int) dpWidth).centerCrop().into(imageView, new Callback() {
				@Override
				public void onError() {
				}

				@Override
				public void onSuccess() {
					progressBar.setVisibility(View.GONE);
				}
			});

			imageView.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(activity,FullImagesShowActivity.class);
					// Sends the start position, the whole image list and both JSON strings that
					// FullImagesShowActivity reads in onCreate.
					intent.putExtra("position", position);
					intent.putExtra("imageUrls", images);
					intent.putExtra("app_details", appDetails);
					View statusBar = activity.findViewById(android.R.id.statusBarBackground);
					View navigationBar = activity.findViewById(android.R.id.navigationBarBackground);

					// Takes a drawing-cache snapshot of the thumbnail for the thumbnail scale-up
					// animation, starting from its top-left corner.
					imageView.setDrawingCacheEnabled(true);
					imageView.setPressed(false);
					imageView.refreshDrawableState();
					Bitmap imageBitmap = imageView.getDrawingCache();
					ActivityOptions options = ActivityOptions.makeThumbnailScaleUpAnimation(imageView, imageBitmap, 0, 0);
					intent.putExtra("mainJsonObject", featureDetails.toString());
					ActivityCompat.startActivityForResult(activity, intent,1,options.toBundle());
					// The cache is turned off again once the activity has been started with the
					// animation options.
					imageView.setDrawingCacheEnabled(false);
				}
			});
			return view;
		}
	}
}
