/*
 * Binds a list of Review objects to list rows, showing each reviewer's name, date and location,
 * rating, message, profile picture and first uploaded image. getView reuses rows through a
 * ViewHolder kept in each view's tag. Picasso loads go into targets stored in that holder, so a
 * recycled row's pending profile load can be cancelled and its image load replaced. Each bind
 * installs two click handlers: one shares the review as text, attaching the displayed image
 * through MediaStore when there is one, and one opens the image in ImageGalleryActivity.
 * setReviews takes a new list and redraws the rows.
 */
package privaza.android.review.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.DateFormatter;
import privaza.android.baselib.customView.CircularImageView;
import privaza.android.gallery.ImageGalleryActivity;
import privaza.android.review.R;
import privaza.android.review.model.Review;


public class ReviewListAdapter extends BaseAdapter {

    /**
     * Held by reference, so rows the owner appends to this list show after the next
     * notifyDataSetChanged.
     */
    private ArrayList<Review> reviews;
    private Context context;
    private LayoutInflater inflater;
    private DateFormatter dateFormatter;
    /**
     * One shared holder field, overwritten on every getView call. Image callbacks and click
     * listeners use the holder of the row they were created for.
     */
    private ViewHolder holder;
    /**
     * Supplies the default profile bitmap and the height reserved for uploaded images.
     */
    private AnalyticsTracker imageLoader;

    public ReviewListAdapter(Context context, ArrayList<Review> reviews) {
        this.context = context;
        this.reviews = reviews;
        this.imageLoader = AnalyticsTracker.getInstance(this.context);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dateFormatter = DateFormatter.getInstance();
    }

    /**
     * Needed whenever the owner swaps in a new list object, as a pull refresh does.
     */
    public void setReviews(ArrayList<Review> reviews) {
        this.reviews = reviews;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return reviews.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row inflates its views once and gets one uploaded-image target, which is reused
        // for every review the row later shows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.review_1_list_item, null);
            holder = new ViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.review_1_list_item_client_details_name_TextView);
            holder.messageView = (TextView) convertView.findViewById(R.id.review_1_list_item_UpdateMessage_TextView);
            holder.clientImageView = (CircularImageView) convertView.findViewById(R.id.review_1_list_item_client_details_ImageView);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.review_1_list_item_rating_layout);
            holder.buttonsLayout = (RelativeLayout) convertView.findViewById(R.id.review_1_list_item_buttons_RelativeLayout);
            holder.timeView = (TextView) convertView.findViewById(R.id.review_1_list_item_client_details_time_TextView);
            holder.uploadedImageView = (ImageView) convertView.findViewById(R.id.review_1_list_item_uploaded_ImageView);
            holder.uploadedImageTarget = newImageTarget(holder.uploadedImageView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Review review = reviews.get(position);
        // The holder field is overwritten by the next getView call, so the callbacks below capture
        // this local copy instead.
        final ViewHolder rowHolder = holder;

        // Views are reused, so the time text and its visibility are set again for every row.
        String timeText = "";
        // Date text D and location L give "D | L"; with neither, the text is empty and the view is
        // hidden.
        if (!TextUtils.isEmpty(review.getAddedDate())) {
            timeText = this.dateFormatter.formatDate(review.getAddedDate());
        }

        if (!TextUtils.isEmpty(review.getLocationName())) {
            // With only a location, this gives " | name", because the date text is empty.
            timeText = timeText + " | " + review.getLocationName();
        }

        holder.timeView.setText(timeText);
        holder.timeView.setVisibility(TextUtils.isEmpty(timeText) ? View.GONE : View.VISIBLE);

        holder.nameView.setText(review.getName());

        // A valid value such as "3.5" shows 3.5 stars and makes the bar display-only; a value that
        // does not parse is ignored.
        if (!TextUtils.isEmpty(review.getRating())) {
            try {
                holder.ratingBar.setRating(Float.parseFloat(review.getRating()));
                holder.ratingBar.setIsIndicator(true);
            } catch (Exception e) {
            }
        }

        holder.messageView.setText(review.getMessage());

        // A load still pending for a recycled row is cancelled; the target is kept in the holder.
        if (holder.clientImageTarget != null) {
            Picasso.with(context).cancelRequest(holder.clientImageTarget);
            holder.clientImageTarget = null;
        }
        if (!TextUtils.isEmpty(review.getProfilePicture())) {
            // Picasso keeps only a weak reference to a Target, so storing this one in the holder
            // keeps it reachable until the image arrives.
            holder.clientImageTarget = new Target() {
                @Override
                public void onPrepareLoad(Drawable arg0) {
                    // The default picture shows while the download is pending, and it stays if the
                    // download fails.
                    rowHolder.clientImageView.setImageBitmap(imageLoader.getDefaultProfileBitmap());
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
                    rowHolder.clientImageView.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable arg0) {

                }
            };
            Picasso.with(context).load(review.getProfilePicture()).into(holder.clientImageTarget);
        } else {
            // Reviews without a picture show the default at once.
            holder.clientImageView.setImageBitmap(imageLoader.getDefaultProfileBitmap());
        }


        // images holds a JSON array string, and only the first entry's url is shown; a missing url
        // or malformed JSON throws and is skipped.
        if (!TextUtils.isEmpty(review.getImages())) {
            try {
                JSONArray images = new JSONArray(review.getImages());
                if (images.length() > 0) {
                    JSONObject image1 = images.getJSONObject(0);

                    holder.uploadedImageView.setVisibility(View.VISIBLE);
                    // Reserves height while the image loads; the row's target resets it to zero
                    // once the bitmap arrives.
                    holder.uploadedImageView.setMinimumHeight(imageLoader.getImageHeight());

                    // Each row has its own target, so a new request takes over only from that
                    // row's previous one.
                    Picasso.with(context).load(image1.getString("url")).into(holder.uploadedImageTarget);
                } else {
                    holder.uploadedImageView.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        } else {
            holder.uploadedImageView.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind, so each acts on the review the row currently
        // shows.
        holder.buttonsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String msg = "";
                Bitmap bitmap = null;
                String url = null;

                // The text reads "Name: <name>", "Rating: <rating>/5" and "Message: <message>" on
                // separate lines, then the app's share line, a blank line and its share text, and
                // the footer only when it is non-empty.
                msg += "Name: " + review.getName();
                msg += "\nRating: " + review.getRating() + "/5";
                msg += "\nMessage: " + review.getMessage();
                msg += "\n" + AppInfo.current.getShareLine();


                msg += "\n\n" + AppInfo.current.getShareText();

                if (!(TextUtils.isEmpty(AppInfo.current.getShareFooter()))) {
                    msg += "\n\n" + AppInfo.current.getShareFooter();
                }

                // Only the first image's url is read here, and only to decide whether an image may
                // be attached.
                if (!TextUtils.isEmpty(review.getImages())) {
                    try {
                        JSONArray images = new JSONArray(review.getImages());
                        if (images.length() > 0) {
                            JSONObject image1 = images.getJSONObject(0);
                            url = image1.getString("url");
                        } else {
                            rowHolder.uploadedImageView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {

                    }
                }


                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                try {
                    // The image is taken from what the row currently displays; with no drawable or
                    // a non-bitmap one, the exception is swallowed and bitmap stays null.
                    bitmap = ((BitmapDrawable) rowHolder.uploadedImageView.getDrawable()).getBitmap();
                } catch (Exception e) {
                }


                // An image is attached only when there is both a displayed bitmap and a url. The
                // bitmap is written as a full-quality JPEG to a new MediaStore image titled with
                // the current time, and that uri is granted for reading and attached. Otherwise
                // only text is shared.
                if (bitmap != null && !TextUtils.isEmpty(url)) {
                    shareIntent.setType("image/jpeg");
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    try {
                        OutputStream outstream = context.getContentResolver().openOutputStream(uri);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                        outstream.close();
                    } catch (Exception e) {
                        System.err.println(e.toString());
                    }
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } else {
                    shareIntent.setType("text/plain");
                }


                // The text goes with either type, and the chooser lets the user pick the receiving
                // app.
                shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                context.startActivity(Intent.createChooser(shareIntent, "Share via..."));
            }
        });

        // Opens the gallery at position 0 with only the first image url and a caption of rating
        // and message; an empty or malformed images value throws, and the tap does nothing.
        holder.uploadedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String msg = "";
                    msg += "Name: " + review.getName();
                    msg += "\nRating: " + review.getRating() + "/5";
                    msg += "\nMessage: " + review.getMessage();
                    msg += "\n" + AppInfo.current.getShareLine();
                    msg += "\n\n" + AppInfo.current.getShareText();
                    if (!(TextUtils.isEmpty(AppInfo.current.getShareFooter()))) {
                        msg += "\n\n" + AppInfo.current.getShareFooter();
                    }
                    JSONArray images = new JSONArray(review.getImages());
                    if (images.length() > 0) {
                        msg = "";
                        msg += "\nRating: " + review.getRating() + "/5";
                        msg += "\n" + review.getMessage();
                        Intent in = new Intent(context, ImageGalleryActivity.class);
                        in.putExtra("captionText", msg);
                        in.putExtra("position", 0);

                        ArrayList<String> imageUrls = new ArrayList<String>();
                        JSONObject image1 = images.getJSONObject(0);
                        imageUrls.add(image1.getString("url"));
                        in.putStringArrayListExtra("imageUrls", imageUrls);
                        context.startActivity(in);
                    }
                } catch (Exception e) {

                }
            }
        });

        return convertView;
    }


    /**
     * One per inflated row, stored in its tag. uploadedImageTarget lasts as long as the row, while
     * clientImageTarget is replaced on each bind that has a profile picture.
     */
    public class ViewHolder {
        TextView nameView, messageView, timeView;
        RatingBar ratingBar;
        RelativeLayout buttonsLayout;
        CircularImageView clientImageView;
        ImageView uploadedImageView;
        Target uploadedImageTarget, clientImageTarget;

    }

    /**
     * onBitmapLoaded is success and onPrepareLoad clears the image. onBitmapFailed hides the view, which in
     * the profile target is left empty.
     */
    private Target newImageTarget(final ImageView imageView) {
        return new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Clearing the minimum height lets the view take the bitmap's own size instead of
                // the reserved height.
                imageView.setMinimumHeight(0);
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onPrepareLoad(Drawable arg0) {
                // Clears the recycled row's previous image while the new one loads.
                imageView.setImageBitmap(null);
            }

            @Override
            public void onBitmapFailed(Drawable arg0) {
                imageView.setVisibility(View.GONE);
            }
        };
    }



}
