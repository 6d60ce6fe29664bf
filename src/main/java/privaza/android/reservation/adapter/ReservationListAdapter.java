/*
 * Renders booking items as list rows, each with the customer name, the formatted added date and a
 * profile picture loaded asynchronously by Picasso. Each row also shows action buttons chosen by
 * booking status and one key–value line with a coloured dot per booking field. The adapter reads
 * the list it was given in place, and setReservations swaps that list and redraws. Rows are
 * recycled through a holder in the row tag, and the holder also keeps the pending image target, so
 * a reused row cancels the previous load before starting its own. Fields whose input type is
 * "star_rate" get no line; their numeric values are summed into a local total.
 */
package privaza.android.reservation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.DateFormatter;
import privaza.android.baselib.model.FeatureField;
import privaza.android.reservation.R;
import privaza.android.reservation.model.BookingItem;

public class ReservationListAdapter extends BaseAdapter {

    private final String adapterName = "com.android.restokotclient.utils.FeedBackListAdapter";
    private ArrayList<BookingItem> reservations;
    private LayoutInflater inflater;
    private DateFormatter formatter;
    private Context context;
    /**
     * Dot colours cycle by field position: field i gets statusColors[i % 5]. The index counts
     * star_rate fields as well, so with fields 0–7 the field at index 7 gets 7 % 5 = 2, which is
     * green.
     */
    int statusColors[] = new int[]{R.color.yellow, R.color.yellow_drak, R.color.green, R.color.bluelight, R.color.purple};
    private AnalyticsTracker imageHelper;

    public ReservationListAdapter(Context context, ArrayList<BookingItem> reservations) {
        this.context = context;
        this.reservations = reservations;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.formatter = DateFormatter.getInstance();
        // Supplies the transform applied to each loaded picture and the default profile bitmap,
        // which is used when a booking has no picture or the load fails.
        imageHelper = AnalyticsTracker.getInstance(context);

    }


    public void setReservations(ArrayList<BookingItem> reservations) {
        this.reservations = reservations;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.reservations.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the booking, so callers that need the booking must
        // index the list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ReservationViewHolder holderRef;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.reservation_list_item, null);
            holderRef = new ReservationViewHolder();
            holderRef.buttonLayout = (RelativeLayout) convertView.findViewById(R.id.reservation_list_item_button_relativeLayout);
            holderRef.conformButton = (RelativeLayout) convertView.findViewById(R.id.reservation_list_item_conform_button);
            holderRef.deniedButton = (RelativeLayout) convertView.findViewById(R.id.reservation_list_item_denied_button);
            holderRef.conformTextView=(TextView)convertView.findViewById(R.id.reservation_list_item_conform_textView);
            holderRef.deniedTextView=(TextView)convertView.findViewById(R.id.reservation_list_item_denied_textView);
            holderRef.dividerTextView=(TextView)convertView.findViewById(R.id.reservation_list_item_button_divider_textView);
            holderRef.featureRow=(RelativeLayout)convertView.findViewById(R.id.feature_report_1_row);
            holderRef.userImageView = (ImageView) convertView.findViewById(R.id.feature_report_1_list_item_user_Imageview);
            holderRef.emoticonImageView = (ImageView) convertView.findViewById(R.id.feature_report_1_list_item_emoticons_imageView);
            holderRef.expandImageView = (ImageView) convertView.findViewById(R.id.feature_report_1_expand_imageView);
            holderRef.nameView = (TextView) convertView.findViewById(R.id.feature_report_1_list_item_name_TextView);
            holderRef.timeView = (TextView) convertView.findViewById(R.id.feature_report_1_list_item_time_TextView);
            holderRef.featureContainer = (LinearLayout) convertView.findViewById(R.id.feature_report_1_list_itemkey_item_LinearLayout);
            convertView.setTag(holderRef);
        } else {
            holderRef = (ReservationViewHolder) convertView.getTag();
        }


        //get booking object from the ArrayList
        BookingItem booking = reservations.get(position);

        holderRef.nameView.setText(booking.getName());

        if (!TextUtils.isEmpty(booking.getAddedDate())) {
            String modifiedTime = formatter.formatDate(booking.getAddedDate());
            holderRef.timeView.setText(
                    modifiedTime);
        }


        // The old target is dropped even when the new booking has no picture, so a late bitmap for
        // the previous booking cannot replace the default image set below.
        if (holderRef.imageTarget != null) {
            Picasso.with(context).cancelRequest(holderRef.imageTarget);
            holderRef.imageTarget = null;
        }

        if (!TextUtils.isEmpty(booking.getProfilePicture())) {


            // The image loads without waiting; the target is held by the row's holder and any
            // earlier request for the row is cancelled, so a reused row gets only its own image.
            holderRef.imageTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    holderRef.userImageView.setImageBitmap(imageHelper.transformBitmap(bitmap));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    holderRef.userImageView.setImageBitmap(imageHelper.getDefaultProfileBitmap());
                }

                @Override
                public void onPrepareLoad(Drawable errorDrawable) {

                }
            };
            Picasso.with(context).load(booking.getProfilePicture()).into(holderRef.imageTarget);

        } else {
            holderRef.userImageView.setImageBitmap(imageHelper.getDefaultProfileBitmap());

        }


        setButtonVisibility(booking,holderRef);

        ArrayList<FeatureField> features = booking.getFeatures();
        // Field lines are rebuilt on every bind. Clearing the container first stops a recycled row
        // from piling up lines left by earlier bookings.
        holderRef.featureContainer.removeAllViews();

        ArrayList<FeatureField> starRates = new ArrayList<FeatureField>();

        float StartRating = 0;
        int starRateIndex = -1;

        for (int featureIndex = 0; featureIndex < features.size(); featureIndex++) {

            FeatureField feature = features.get(featureIndex);
            // Each field has its own try. If getInputType returns null, the equals call throws,
            // and that field is skipped with no line while the loop continues.
            try {
                if (!feature.getInputType().equals("star_rate")) {
                    final View featureView = inflater.inflate(R.layout.ui_key_values_item, null);
                    int statusIndex = featureIndex % statusColors.length;
                    TextView keyTextView = (TextView) featureView.findViewById(R.id.key_value_key_textView);
                    TextView circleTextView = (TextView) featureView.findViewById(R.id.key_value_circle_textView);
                    TextView valueTextView = (TextView) featureView.findViewById(R.id.key_value_value_textView);
                    ShapeDrawable statusCircle = new ShapeDrawable(new OvalShape());
                    // The dot is a 25-pixel oval, set as the circle text view's background and
                    // filled with the cycled colour.
                    statusCircle.setIntrinsicHeight(25);
                    statusCircle.setIntrinsicWidth(25);
                    statusCircle.setBounds(new Rect(0, 0, 25, 25));
                    statusCircle.getPaint().setColor(context.getResources().getColor(statusColors[statusIndex]));
                    keyTextView.setText(feature.getLabel() + " :");
                    valueTextView.setText(feature.getValue());
                    circleTextView.setBackgroundDrawable(statusCircle);
                    holderRef.featureContainer.addView(featureView);
                } else {

                    // star ratings are collected instead of shown as a row
                    if (starRateIndex == -1) {
                        starRateIndex = featureIndex;
                    }
                    try {
                        StartRating = StartRating + Float.valueOf(feature.getValue());

                    } catch (Exception ex) {

                    }
                    starRates.add(feature);
                }
            } catch (Exception ex) {

            }

        }
        return convertView;
    }

    /**
     * Any status matching none of the three strings, ignoring case, hides both buttons, both
     * titles and the divider. A null status throws.
     */
    private void setButtonVisibility(BookingItem booking, ReservationViewHolder holderRef) {

        //if booking status is requested show accept and deny button
        if (booking.getBookingStatus().equalsIgnoreCase(context.getResources().getString(R.string.booking_status_requested))) {
            // Statuses are matched ignoring case against string resources, so the booking's status
            // must equal the resource text for the current locale. Requested shows both buttons
            // and the divider between them, and hides both status titles.
            holderRef.deniedTextView.setVisibility(View.GONE);
            holderRef.conformTextView.setVisibility(View.GONE);
            holderRef.deniedButton.setVisibility(View.VISIBLE);
            holderRef.conformButton.setVisibility(View.VISIBLE);
            holderRef.dividerTextView.setVisibility(View.VISIBLE);


        }
        // if status is denied ,hide confirm button and show denied title
        else if (booking.getBookingStatus().equalsIgnoreCase(context.getResources().getString(R.string.booking_status_denied))) {
            // Denied keeps only the deny button, with its title, and drops the divider, because
            // only one button remains.
            holderRef.deniedTextView.setVisibility(View.VISIBLE);
            holderRef.conformTextView.setVisibility(View.GONE);
            holderRef.deniedButton.setVisibility(View.VISIBLE);
            holderRef.conformButton.setVisibility(View.GONE);
            holderRef.dividerTextView.setVisibility(View.GONE);

        }
        // if status is confirmed ,hide deny button and show confirmed title
        else if (booking.getBookingStatus().equalsIgnoreCase(context.getResources().getString(R.string.booking_status_confirmed))) {
            // Confirmed mirrors the denied case: only the confirm button and its title stay, and
            // the divider hides.
            holderRef.conformTextView.setVisibility(View.VISIBLE);
            holderRef.deniedTextView.setVisibility(View.GONE);
            holderRef.deniedButton.setVisibility(View.GONE);
            holderRef.conformButton.setVisibility(View.VISIBLE);
            holderRef.dividerTextView.setVisibility(View.GONE);
        } else {
            holderRef.conformTextView.setVisibility(View.GONE);
            holderRef.deniedTextView.setVisibility(View.GONE);
            holderRef.deniedButton.setVisibility(View.GONE);
            holderRef.conformButton.setVisibility(View.GONE);
            holderRef.dividerTextView.setVisibility(View.GONE);
        }



    }


    /**
     * Cached in each row's tag. imageTarget belongs to one row, so the cancel in getView affects
     * only the load last started for that row.
     */
    private class ReservationViewHolder {
        TextView nameView;
        TextView conformTextView;
        TextView deniedTextView;
        TextView timeView;
        ImageView expandImageView;
        ImageView userImageView;
        ImageView emoticonImageView;
        LinearLayout featureContainer;
        RelativeLayout featureRow;
        RelativeLayout buttonLayout;
        RelativeLayout conformButton;
        RelativeLayout deniedButton;
        TextView dividerTextView;
        Target imageTarget;

    }
}
