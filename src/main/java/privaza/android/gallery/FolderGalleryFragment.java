/*
 * Turns a nested JSON description of folders and images into a gallery you can move through.
 * onCreateView parses the "app_details" and "feature_details" arguments and passes the top object
 * to renderFolder. renderFolder fills the grid when the object has "images"; otherwise it builds
 * one row per entry of "folders", and each row shows thumbnails gathered by collectThumbnails.
 * Tapping a row either goes deeper through renderFolder or shows that folder's images in the grid,
 * and tapping an image opens FullImagesShowActivity. folderStack holds the folder objects on the
 * current path, and goBack walks back along it while switching between the grid and the scroll
 * view.
 */
package privaza.android.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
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
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.BaseActivity;
import privaza.android.gallery.R.LayoutIds;
import privaza.android.gallery.R.ViewIds;
import privaza.android.gallery.model.GalleryImage;

public class FolderGalleryFragment extends BaseFragment {

    private LinearLayout folderContainer;
    private ProgressBar progressBar;
    private View rootView;
    private GridView gridView;
    private ScrollView scrollView;
    /**
     * Holds the whole parsed "feature_details" object, not the folder being shown, and is sent as
     * a string to FullImagesShowActivity.
     */
    private JSONObject mainJsonObject;
    /**
     * Holds the folder objects rendered with isBack false; the top entry is the listing on screen,
     * and goBack reads the stack size to decide what a back press does.
     */
    private Stack<JSONObject> folderStack;
    private LayoutInflater layoutInflater;
    /**
     * layoutId, appId and apiKey stay null when their keys are missing; they are only passed to
     * ErrorReportTask.
     */
    private String layoutId;
    private String appId;
    private String apiKey;
    /**
     * The activity cast to BaseActivity, used only to set the title while navigating.
     */
    private BaseActivity host;
    /**
     * The raw "app_details" string, sent on unchanged to the full-image activity.
     */
    private String appDetails;
    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must exist before bindViews, which finds every child view through it.
        rootView = inflater.inflate(LayoutIds.gallery_1_layout, container, false);

        try {
            // bindViews also creates folderStack, so it must run before renderFolder pushes onto
            // it.
            bindViews();
            Bundle bundle = getArguments();
            // A missing arguments bundle or bad JSON ends in the catch below, and the inflated
            // layout is returned empty.
            String feature_details = bundle.getString("feature_details");
            appDetails = bundle.getString("app_details");

            // "app_id" and "api_key" are optional; when absent, error reports carry null for them.
            JSONObject jsonObjectAppDetails = new JSONObject(appDetails);
            if (jsonObjectAppDetails.has("app_id")) {
                appId = jsonObjectAppDetails.getString("app_id");
            }
            if (jsonObjectAppDetails.has("api_key")) {
                apiKey = jsonObjectAppDetails.getString("api_key");
            }

            mainJsonObject = new JSONObject(feature_details);
            if (mainJsonObject.has("layout_id"))
                layoutId = mainJsonObject.getString("layout_id");
            // The root is pushed as the first stack entry only when it has no "images". An
            // image-only root leaves the stack empty, so goBack returns true at once.
            renderFolder(mainJsonObject.toString(), false);
        } catch (Exception e) {
            new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute();
            e.printStackTrace();
        }

        return rootView;
    }

    private void bindViews() {
        folderStack = new Stack<JSONObject>();
        host = (BaseActivity) activity;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        scrollView = (ScrollView)rootView.findViewById(ViewIds.gallery_1_layout_scrollview);
        folderContainer = (LinearLayout) rootView.findViewById(ViewIds.gallery_1_layout_linearLayout);
        gridView = (GridView) rootView.findViewById(ViewIds.gallery_1_layout_grid_view);
        progressBar = (ProgressBar)rootView.findViewById(ViewIds.gallery_1_layout_progressBar);
    }

    /**
     * Shows either the image grid (when the object has "images") or the list of sub folders.
     * When not navigating back, a folder object is pushed onto the navigation stack.
     */
    public void renderFolder(String data, boolean isBack) {
        Log.i("ga", "rres" + data);
        try {
            JSONObject mainObject = new JSONObject(data);
            // "images" is checked before "folders", so an object with both keys is shown as a grid
            // and is never pushed.
            if (mainObject.has("images")) {
                // getString throws when "name" is absent, so the outer catch skips the grid update
                // entirely.
                String title = mainObject.getString("name");
                ArrayList<GalleryImage> galleryImages = new ArrayList<>();
                JSONArray jsonArray = mainObject.getJSONArray("images");
                if (jsonArray != null && jsonArray.length() > 0) {
                    galleryImages.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry is parsed on its own: one missing "src" or "id" is reported
                        // and skipped, and the rest are shown. With three entries and no "id" on
                        // the second, the grid gets two tiles.
                        try {
                            JSONObject childJsonObject = jsonArray.getJSONObject(i);
                            GalleryImage galleryImage = new GalleryImage();

                            String src = childJsonObject.getString("src");
                            String id = childJsonObject.getString("id");
                            if (childJsonObject.has("caption")) {
                                String caption = childJsonObject.getString("caption");
                                galleryImage.setCaption(caption);
                            }
                            galleryImage.setId(id);
                            galleryImage.setSrc(src);
                            galleryImages.add(galleryImage);
                        } catch (Exception e) {
                            new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute();
                            e.printStackTrace();
                        }
                    }
                }
                // The folder list is only hidden, not cleared, so goBack can show it again without
                // rebuilding.
                scrollView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(new ImageAdapter(activity, galleryImages));
            } else {

                folderContainer.removeAllViews();

                // Pushes only on forward navigation; goBack re-renders the new top with isBack
                // true, so it is not pushed a second time.
                if(!isBack) {
                    folderStack.push(mainObject);
                }

                // getJSONArray throws when "folders" is absent; by then the rows are already
                // cleared and the object pushed, and the outer catch reports the error.
                JSONArray jsonArray = mainObject.getJSONArray("folders");
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject child = jsonArray.getJSONObject(i);
                    int indexodd = i % 5;

                    final String text = child.getString("name");



                    View itemView = layoutInflater.inflate(LayoutIds.gallery_2_item, null);


                    // The folder object stored as the tag is what the click listener reads back to
                    // decide where to go.
                    itemView.setTag(child);
                    final RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(ViewIds.gallery_2_item_main_relative);
                    LinearLayout linearLayout = (LinearLayout) itemView.findViewById(ViewIds.gallery_2_item_linearLayout);
                    TextView textView = (TextView) itemView.findViewById(ViewIds.gallery_2_item_textview);
                    TextView txtV_layer = (TextView) itemView.findViewById(ViewIds.gallery_2_item_layer_textView);
                    ImageView imageView = (ImageView) itemView.findViewById(ViewIds.gallery_2_item_imgVw_1);
                    linearLayout.removeAllViews();
                    try {
                        // collectThumbnails returns at most one source per image folder in this
                        // subtree.
                        ArrayList<String> imagesList = collectThumbnails(child);
                        for (int j = 0; j < imagesList.size(); j++) {
                            View childView = layoutInflater.inflate(LayoutIds.gallery_2_imageview, null);
                            RelativeLayout relativeLayout1 = (RelativeLayout) childView.findViewById(ViewIds.gallery_2_imageview_RelativeLayout);
                            ImageView imageView1 = (ImageView) childView.findViewById(ViewIds.gallery_2_imageview);
                            // Each thumbnail is an independent asynchronous Picasso load into its
                            // own view.
                            Picasso.with(activity)

                                    .load(imagesList.get(j))
                                    .into(imageView1);
                            // Width 0 with weight 1 splits the row evenly: with three thumbnails,
                            // each takes a third of the width.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.weight = 1;
                            relativeLayout1.setLayoutParams(params);
                            // Only the last thumbnail hides its divider; with a single thumbnail,
                            // index 0 is the last, so no divider shows.
                            if (j == imagesList.size() - 1) {
                                TextView textView1 = (TextView) childView.findViewById(ViewIds.gallery_2_imageview_divider);

                                textView1.setVisibility(View.GONE);
                            }
                            linearLayout.addView(relativeLayout1);
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute();
                        e.printStackTrace();
                    }
                    textView.setText(text);
                    // Each call moves the view to the top of its own parent; the name text is
                    // raised last, so it ends above the others when they share a parent.
                    txtV_layer.bringToFront();
                    imageView.bringToFront();
                    textView.bringToFront();
                    // The listener is set on the item's main layout, which is the root of
                    // gallery_2_item and so itemView itself: v.getTag() is the tagged folder.
                    relativeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            try {
                                JSONObject object = (JSONObject) v.getTag();
                                String title = object.getString("name");
                                // The title is set before rendering, so it changes even if the
                                // folder fails to render.
                                host.setTitle(title);

                                // "folders" is checked first here, which is the reverse of
                                // renderFolder. An object with both keys therefore goes to
                                // renderFolder, which shows its images and does not push it.
                                if (object.has("folders")) {
                                    renderFolder(object.toString(), false);

                                } else {
                                    // This branch shows images without pushing, so the stack top
                                    // stays the listing folder, and goBack returns to it by hiding
                                    // the grid.
                                    scrollView.setVisibility(View.GONE);
                                    gridView.setVisibility(View.VISIBLE);
                                    ArrayList<GalleryImage> galleryImages = new ArrayList<>();
                                    JSONArray jsonArray = object.getJSONArray("images");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        galleryImages.clear();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            try {
                                                JSONObject childJsonObject = jsonArray.getJSONObject(i);
                                                GalleryImage galleryImage = new GalleryImage();

                                                String src = childJsonObject.getString("src");
                                                String id = childJsonObject.getString("id");
                                                if (childJsonObject.has("caption")) {
                                                    String caption = childJsonObject.getString("caption");
                                                    galleryImage.setCaption(caption);
                                                }
                                                galleryImage.setId(id);
                                                galleryImage.setSrc(src);
                                                galleryImages.add(galleryImage);
                                            } catch (Exception e) {
                                                new ErrorReportTask(activity,
                                                        e, appId, apiKey, layoutId).execute();
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // A new adapter replaces the previous grid contents rather
                                    // than adding to them.
                                    gridView.setAdapter(new ImageAdapter(activity, galleryImages));
                                }
                            } catch (Exception e) {
                                new ErrorReportTask(activity,
                                        e, FolderGalleryFragment.this.appId, FolderGalleryFragment.this.apiKey,
                                        FolderGalleryFragment.this.layoutId).execute();
                                e.printStackTrace();
                            }
                        }
                    });
                    folderContainer.addView(itemView);
                }
            }
        } catch (Exception e) {
            // Failures that escape the per-item catches end here, and whatever rows were already
            // added stay on screen.
            new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute();
            e.printStackTrace();
        }
    }

    // Collects the first image of every image folder below the given folder, recursively.
    private ArrayList<String> collectThumbnails(JSONObject child) {
        // Works depth-first in array order. For folder A holding B (images x, y) and C, where C
        // holds D (image z), the result is [x, z]. An empty "images" array adds nothing. A folder
        // with neither key throws, is reported, and adds only the sources collected before the
        // throw.
        ArrayList<String> images = new ArrayList<>();
        try {

            if(child.has("images")) {
                JSONArray jsonArray = child.getJSONArray("images");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject childJsonObject = jsonArray.getJSONObject(0);
                    images.add(childJsonObject.getString("src"));
                }
            } else {
                JSONArray jsonArray = child.getJSONArray("folders");
                for (int i = 0; i < jsonArray.length(); i++) {
                    images.addAll(collectThumbnails(jsonArray.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(activity, e, appId, apiKey, layoutId).execute();
            e.printStackTrace();
        }
        return images;
    }


    /**
     * getItem returns null and getItemId returns 0, so the grid relies only on getCount and
     * getView.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<GalleryImage> images;
        /**
         * Overwritten on every getView call; it holds the most recently built tile.
         */
        View itemView;

        public ImageAdapter(Context context, ArrayList<GalleryImage> images) {
            this.context = context;
            this.images = images;
        }

        @Override
        public int getCount() {
            // A null list gives an empty grid instead of throwing.
            return images == null ? 0 : images.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call inflates a new tile and starts a new image
            // load.
            itemView = layoutInflater.inflate(LayoutIds.gallery_image, null);
            ImageView imageView = (ImageView) itemView.findViewById(ViewIds.gallery_image_imageView);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(ViewIds.gallery_image_progressBar);
            RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(ViewIds.gallery_image_rel);

            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            // Three square tiles per row after subtracting the spacing.
            float density = deviceUtils.getDensity();
            // The value is in pixels. Example: widthPixels 1080 and density 3 give 1080 − 120 =
            // 960, so each tile is 320 × 320.
            float dpWidth = outMetrics.widthPixels - (40 * density);
            float scaledHeight = dpWidth / 3;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams((int) scaledHeight, (int) scaledHeight));



            // fit() sizes the image to the view's layout, which is set just above, and centerCrop
            // fills the square.
            Picasso.with(activity)

                    .load(images.get(position)
                            .getSrc())
                    .fit()
                    .centerCrop().into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // The tile's own spinner, a local that shadows the fragment field, is hidden
                    // only on success; after an error it stays visible.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                }
            });

            imageView
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            // Sends the tapped index, the whole image list of this adapter as a
                            // Serializable ArrayList extra, and the root JSON rather than the
                            // current folder.
                            Intent imgIntent = new Intent(activity,
                                    FullImagesShowActivity.class);
                            imgIntent.putExtra("position", position);

                            imgIntent.putExtra("imageUrls", images);
                            imgIntent.putExtra("app_details", appDetails);
                            imgIntent.putExtra("mainJsonObject", mainJsonObject.toString());
                            // Request code 1; onActivityResult only delegates to the superclass,
                            // so results are not used here.
                            startActivityForResult(imgIntent, 1);
                        }
                    });
            return itemView;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Steps back inside the gallery. Returns false when the back press was consumed here,
     * true when there is nothing left to go back to.
     */
    public boolean goBack() {
        // Trace: with the path root → A → B (size 3) and B's list showing, a back press pops B,
        // renders A, sets the title "A", and returns false. With size 1 and the list showing, or
        // size 0, it returns true.
        if(folderStack.size()==1) {
            if(gridView.getVisibility()==View.VISIBLE) {
                scrollView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                // At size 1 this is the root folder, whose name is restored as the title.
                JSONObject child = folderStack.get(folderStack.size()-1);
                if(child.has("name")) {
                    try {
                        String title = child.getString("name");
                        host.setTitle(title);
                    } catch (Exception e) {
                        new ErrorReportTask(activity,
                                e , appId, apiKey, layoutId).execute();
                        e.printStackTrace();
                    }
                }
                return false;
            }

        } else if(folderStack.size()>1) {
            // Closing the grid keeps the stack unchanged, because opening images never pushed.
            if(gridView.getVisibility()==View.VISIBLE) {
                scrollView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            } else {
                // Pop, then render the new top with isBack true, so it is shown without being
                // pushed again.
                folderStack.pop();
                renderFolder(folderStack.get(folderStack.size()- 1).toString(), true);

            }

            // Reads the new top, which is still the listing folder when only the grid was closed.
            JSONObject child = folderStack.get(folderStack.size()-1);
            if(child.has("name")) {
                try {
                    String title = child.getString("name");
                    host.setTitle(title);
                    return false;
                }catch (Exception e) {

                    new ErrorReportTask(activity,
                            e , appId, apiKey, layoutId).execute();
                    e.printStackTrace();
                }
            }
            // Any back press with more than one entry is consumed here, even when the title could
            // not be set.
            return false;
        }
        return true;
    }
}
