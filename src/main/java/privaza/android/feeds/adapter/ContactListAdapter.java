/*
 * Feeds an ExpandableListView from a list of ContactGroup objects that it keeps by reference
 * rather than copying. Counts, items and row text are read from that list on every call, so the
 * adapter holds no state of its own apart from the inflater. Rows use the platform's stock
 * one-line layouts, and any recycled view is reused.
 */
package privaza.android.feeds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import privaza.android.baselib.model.ContactGroup;

/**
 * Adapter of the contact dialog's expandable list: one group per location (its name), one child
 * per phone number of that location, in the order of getPhoneNumbers().
 */
public class ContactListAdapter extends BaseExpandableListAdapter {

    private ArrayList<ContactGroup> contacts;
    private LayoutInflater inflater;

    public ContactListAdapter(Context context, ArrayList<ContactGroup> contacts) {
        this.contacts = contacts;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return contacts.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return contacts.get(groupPosition).getPhoneNumbers().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return contacts.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return contacts.get(groupPosition).getPhoneNumbers().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions; with hasStableIds returning false, the list does not treat them
        // as lasting across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflate only when no recycled row is given; the text is set on every call because a
            // recycled row still shows its previous group's name.
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(contacts.get(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Each phone number entry must be a String, because the row casts getChild's result before
        // setting its text.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true makes phone number rows selectable, so the list passes taps on them to a
        // child click listener.
        return true;
    }
}
