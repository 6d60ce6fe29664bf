/*
 * Binds a list of notification items to list rows, one row per item showing name, message and a
 * formatted time. getCount and getView both read whatever list the adapter holds at that moment,
 * so that list sets the row count and the content. Rows are recycled through a holder kept in each
 * row's tag, so child views are looked up only when a row is first inflated.
 */
package privaza.android.notification.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import privaza.android.baselib.utils.DateFormatter;
import privaza.android.notification.R;
import privaza.android.notification.model.NotificationItem;

public class NotificationListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NotificationItem> notifications;
    private LayoutInflater inflater;
    private ViewHolder holder;
    private DateFormatter formatter;

    public NotificationListAdapter(Context context,
                                   ArrayList<NotificationItem> notifications) {
        this.context = context;
        this.notifications = notifications;
        // The inflater comes from the given context, so inflated rows use that context's theme.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        formatter=DateFormatter.getInstance();
    }


    /**
     * Only the reference is replaced: later changes to the same list show up at the next redraw,
     * which notifyDataSetChanged asks the attached list view to do now.
     */
    public void setNotifications(ArrayList<NotificationItem> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list must be non-null by the time the list view first asks for a count.
        return this.notifications.size();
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
        View v = convertView;
        // A null convertView means there is no recycled row, so a new row is inflated and its
        // child views are cached in a holder. Otherwise the holder is read back from the tag and
        // no lookups are needed.
        if (convertView == null) {
            v = this.inflater.inflate(R.layout.notification_1_list_item, null);

            holder = new ViewHolder();

            holder.nameView = (TextView) v
                    .findViewById(R.id.notification_1_list_item_client_details_name_TextView);

            holder.messageView = (TextView) v
                    .findViewById(R.id.notification_1_list_item_UpdateMessage_TextView);

            holder.shareView =(TextView)v.findViewById(R.id.notification_1_list_item_share_textView);


            holder.timeView = (TextView) v
                    .findViewById(R.id.notification_1_list_item_client_details_time_TextView);

            holder.imageView = (ImageView) v
                    .findViewById(R.id.notification_1_list_item_uploaded_ImageView);

            v.setTag(holder);
        } else {
            this.holder = (ViewHolder) v.getTag();
        }

        NotificationItem notificationItem = notifications.get(position);

        // An empty or null date hides the time view instead of leaving it blank, so a recycled row
        // never shows a time left over from another item.
        if (!TextUtils.isEmpty(notificationItem.getDate())) {
           String modifiedTime=formatter.formatDate(notificationItem.getDate());
            holder.timeView.setText(modifiedTime);
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            holder.timeView.setVisibility(View.GONE);
        }

        holder.nameView.setText(notificationItem.getName());
        holder.messageView.setText(notificationItem.getMessage());

        return v;
    }

    public class ViewHolder {
        TextView nameView;
        TextView messageView;
        TextView shareView;
        TextView timeView;
        ImageView imageView;
    }
}
