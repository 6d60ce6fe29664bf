/*
 * Binds a list of Testimonial items to list rows, keeping each row's child views in a holder
 * stored in the row's tag so recycled rows skip the lookups. Each row shows the message and name,
 * plus a time line built from the formatted date and the details that is hidden when both are
 * empty. Avatars load through Picasso into a target kept on the holder. The target a recycled row
 * still holds is cancelled before the row is rebound, so a late bitmap cannot land on the wrong
 * testimonial. setTestimonials swaps the backing list and asks the view to redraw.
 */
package privaza.android.testimonail.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.DateFormatter;
import privaza.android.baselib.customView.CircularImageView;
import privaza.android.testimonail.TestimonialResources;
import privaza.android.testimonail.model.Testimonial;

public class TestimonialAdapter extends BaseAdapter{
    /**
     * Held by reference. getCount dereferences it, so a null list throws there.
     */
    private ArrayList<Testimonial> testimonials;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Used only for the default profile bitmap shown while an avatar loads or when a testimonial
     * has no image URL.
     */
    private AnalyticsTracker imageHelper;
    private DateFormatter dateFormatter;

    /**
     * One holder per inflated row. avatarTarget is the load currently writing into that row's
     * avatar, or null.
     */
    private class ViewHolder {
        TextView messageText;
        TextView nameText;
        TextView timeText;
        CircularImageView avatarImage;
        Target avatarTarget;
    }

    public TestimonialAdapter(Context context, ArrayList<Testimonial> testimonials) {
        this.context = context;
        this.testimonials = testimonials;
        imageHelper = AnalyticsTracker.getInstance(this.context);
        inflater = LayoutInflater.from(this.context);
        dateFormatter = DateFormatter.getInstance();
    }

    public void setTestimonials(ArrayList<Testimonial> testimonials){
        this.testimonials = testimonials;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return testimonials.size();
    }

    @Override
    public Object getItem(int i) {
        return testimonials.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order and shift when setTestimonials
        // supplies a different list.
        return i;
    }

    @Override
    public View getView(int position, View cv, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (cv == null) {
            cv = inflater.inflate(TestimonialResources.LayoutResources.testimonial_listview_item, null);
            holder = new ViewHolder();
            holder.messageText = (TextView) cv.findViewById(TestimonialResources.IdResources.testimonial_text_listview_item);
            holder.nameText = (TextView) cv.findViewById(TestimonialResources.IdResources.testimonial_name_listview_item);
            holder.timeText = (TextView) cv.findViewById(TestimonialResources.IdResources.testimonial_time_listview_item);
            holder.avatarImage = (CircularImageView) cv.findViewById(TestimonialResources.IdResources.testimonial_img_listview_item);
            cv.setTag(holder);
        } else {
            holder = (ViewHolder) cv.getTag();
        }

        Testimonial testimonial = testimonials.get(position);
        holder.messageText.setText(testimonial.getMessage());
        holder.nameText.setText(testimonial.getName());
        // Clear the time text left over from a recycled row
        holder.timeText.setText("");
        holder.timeText.setVisibility(View.VISIBLE);
        // With date D and details X the line reads "formatted D | X". With only details it reads "
        // | X".
        if(!TextUtils.isEmpty(testimonial.getDate())) {
            String date = dateFormatter.formatDate(testimonial.getDate());
            holder.timeText.setText(date);
        }
        if(!TextUtils.isEmpty(testimonial.getDetails())) {
            holder.timeText.setText(holder.timeText.getText().toString() +  " | " + testimonial.getDetails());
        }
        // Empty only when both parts are empty. The VISIBLE reset above brings the line back when
        // the row is reused for a testimonial that has them.
        if(TextUtils.isEmpty(holder.timeText.getText().toString())){
            holder.timeText.setVisibility(View.GONE);
        }
        // A load still pending for a recycled row is cancelled before this row is bound.
        if (holder.avatarTarget != null) {
            Picasso.with(context).cancelRequest(holder.avatarTarget);
            holder.avatarTarget = null;
        }
        // With no image URL the avatar shows the default profile bitmap.
        if(!TextUtils.isEmpty(testimonial.getImageUrl())) {
            // The target is kept in the holder so it stays reachable until the load completes.
            Target target = new Target() {
                // A failed load leaves the default bitmap that onPrepareLoad set before the load
                // started.
                @Override
                public void onBitmapFailed(Drawable drawable) {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Writes through the captured holder. The cancel above keeps an older load
                    // from reaching this callback after the row is reused.
                    holder.avatarImage.setImageBitmap(bitmap);
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                    holder.avatarImage.setImageBitmap(imageHelper.getDefaultProfileBitmap());
                }
            };
            holder.avatarTarget = target;
            Picasso.with(context).load(testimonial.getImageUrl()).into(target);

        } else {
            holder.avatarImage.setImageBitmap(imageHelper.getDefaultProfileBitmap());
        }
        return cv;
    }
}
