/*
 * Binds a list of wall questions to a RecyclerView and always adds one footer row after them.
 * getItemCount and getItemViewType both depend on the list size, so the footer position moves as
 * the list grows. Item rows show the picture, title and message through Picasso, or a default
 * bitmap when there is no picture URL. A tap starts LetsTalkActivity with the app, feature and
 * tapped question. setWalls swaps the list and refreshes the view.
 */
package privaza.android.wall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.wall.LetsTalkActivity;
import privaza.android.wall.R;
import privaza.android.wall.model.WallItem;

/**
 * Rows of the public and private wall: one per question (picture, name, message), and the
 * fragment's paging footer as the last row. A tap opens the question's thread in LetsTalkActivity
 * (request 11) with the feature and app details.
 */
public class WallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only two row kinds exist. The footer type is chosen by position alone, not by anything in
     * the data.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private Activity activity;
    /**
     * The same list object the caller passed in; changes made to it elsewhere appear only after a
     * notify call such as setWalls.
     */
    private ArrayList<WallItem> walls;
    private String featureDetails;
    private String appDetails;
    /**
     * A single view is reused as the footer. This works because there is only ever one footer
     * position, and a view cannot be attached to two parents.
     */
    private View footerView;
    /**
     * Used in this adapter only to supply the default profile bitmap.
     */
    private AnalyticsTracker imageHelper;

    public WallAdapter(Activity activity, ArrayList<WallItem> walls, String featureDetails, String appDetails, View footerView) {
        this.activity = activity;
        this.walls = walls;
        this.featureDetails = featureDetails;
        this.appDetails = appDetails;
        this.footerView = footerView;
        this.imageHelper = AnalyticsTracker.getInstance(activity);
    }

    /** The fragments replace their list after a pull, so the adapter is handed the new one. */
    public void setWalls(ArrayList<WallItem> walls) {
        this.walls = walls;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 questions, positions 0 to 2 are items and position 3 is the footer. With an empty
        // list, the count is 1 and position 0 is the footer.
        return position == walls.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return walls.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the
            // footer needs no fields of its own.
            return new RecyclerView.ViewHolder(footerView) {
            };
        }
        return new WallViewHolder(LayoutInflater.from(activity).inflate(R.layout.wall_1_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The footer has nothing to bind, so only item holders go past here.
        if (!(viewHolder instanceof WallViewHolder)) {
            return;
        }
        WallViewHolder holder = (WallViewHolder) viewHolder;
        final WallItem wall = walls.get(position);
        holder.nameView.setText(wall.getTitle());
        holder.messageView.setText(wall.getUpdateMessage());
        // A null or empty URL falls to the default picture.
        if (!TextUtils.isEmpty(wall.getImageUrl())) {
            Picasso.with(activity).load(wall.getImageUrl()).into(holder.userImageView);
        } else {
            // Cancels any load still pending for this recycled view, so a late image for an
            // earlier row cannot replace the default bitmap.
            Picasso.with(activity).cancelRequest(holder.userImageView);
            holder.userImageView.setImageBitmap(imageHelper.getDefaultProfileBitmap());
        }
        // A new listener is set on every bind because a recycled holder now shows a different
        // question, and the listener captures the current one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LetsTalkActivity.class);
                intent.putExtra("app_details", appDetails);
                intent.putExtra("feature_details", featureDetails);
                // Passing the model as an extra requires WallItem to be Serializable or
                // Parcelable; LetsTalkActivity receives it under "wallmodel".
                intent.putExtra("wallmodel", wall);
                // Started from the hosting activity, so the result returns to that activity's
                // onActivityResult with request code 11.
                activity.startActivityForResult(intent, 11);
            }
        });
    }

    private static class WallViewHolder extends RecyclerView.ViewHolder {
        ImageView userImageView;
        TextView nameView;
        TextView messageView;

        /**
         * The three views are looked up once per holder and reused on every bind.
         */
        WallViewHolder(View itemView) {
            super(itemView);
            userImageView = (ImageView) itemView.findViewById(R.id.wall_1_list_item_user_imageView);
            nameView = (TextView) itemView.findViewById(R.id.wall_1_list_item_name_textView);
            messageView = (TextView) itemView.findViewById(R.id.wall_1_list_item_message_textView);
        }
    }
}
