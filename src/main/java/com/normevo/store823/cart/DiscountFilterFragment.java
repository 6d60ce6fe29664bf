/*
 * Shows four fixed discount labels, each with an item count, as checkbox rows in the shared filter
 * layout. onCreateView fills discountLabels before building DiscountAdapter on that same list.
 * Rows cache their views in a ViewHolder, and a checkbox click only shows a toast with the row's
 * label.
 */
package com.normevo.store823.cart;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.normevo.store823.R;

import java.util.ArrayList;

/**
 * Filter list of discounts
 *
 */
public class DiscountFilterFragment extends Fragment {
    /**
     * Assigned from the host activity in onCreateView and used by getView for the inflater and
     * toasts, so it is null until then.
     */
    Context context = null;
    /**
     * Must be filled before DiscountAdapter is created, since its constructor hands this list to
     * ArrayAdapter.
     */
    private ArrayList<String> discountLabels = null;
    DiscountAdapter adapter = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_filter, container,false);
        context = getActivity();
        discountLabels = new ArrayList<String>();
        discountLabels.add("25% off (10)");
        discountLabels.add("40% off (8)");
        discountLabels.add("50% off (58)");
        discountLabels.add("75% off (16)");

        adapter =  new DiscountAdapter(getActivity());

        ListView listView = (ListView) rootView.findViewById(R.id.listView_filter);
        listView.setAdapter(adapter);
        return rootView;
    }

    private class DiscountAdapter extends ArrayAdapter<String> {

        public DiscountAdapter(Context context) {
            super(context, R.layout.filter_list_row, discountLabels);
        }

        // View lookup cache
        private class ViewHolder {
            TextView label;
            CheckBox checkBox;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder; // view lookup cache stored in tag

            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.filter_list_row, null);
                viewHolder.label = (TextView) convertView.findViewById(R.id.textView_filter);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_filter);
                // The holder is stored as the row's tag so a reused row needs no new lookups.
                convertView.setTag(viewHolder);
                // Added only when a row is inflated. It reads the tag when clicked rather than
                // capturing a label.
                viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Toast.makeText(context, v.getTag().toString() + " selected", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // view already defined, retrieve view holder
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String label = discountLabels.get(position);
            viewHolder.label.setText(label);
            // Set on every bind so a recycled checkbox reports its current row. For example,
            // position 3 toasts "75% off (16) selected".
            viewHolder.checkBox.setTag(label);

            return convertView;
        }


    }
}
