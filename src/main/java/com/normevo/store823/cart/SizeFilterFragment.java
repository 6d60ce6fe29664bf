/*
 * Shows seven fixed size labels, each with an item count, as checkbox rows in the shared filter
 * layout. onCreateView fills sizeLabels before creating SizeAdapter, which uses that same list as
 * its data. Each row keeps its views in a ViewHolder tag, and clicking a checkbox only toasts the
 * row's label.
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
 * Filter list of sizes
 *
 */
public class SizeFilterFragment extends Fragment {
    /**
     * Taken from the host activity in onCreateView and used by getView to inflate rows and show
     * toasts, so it is null before then.
     */
    Context context = null;
    /**
     * Filled before the adapter is built, because SizeAdapter passes this list straight to
     * ArrayAdapter.
     */
    private ArrayList<String> sizeLabels = null;
    SizeAdapter adapter = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_filter, container,false);
        context = getActivity();
        sizeLabels = new ArrayList<String>();
        sizeLabels.add("28 (1)");
        sizeLabels.add("30 (8)");
        sizeLabels.add("32 (58)");
        sizeLabels.add("34 (16)");
        sizeLabels.add("36 (12)");
        sizeLabels.add("38 (18)");
        sizeLabels.add("40 (36)");

        adapter =  new SizeAdapter(getActivity());

        ListView listView = (ListView) rootView.findViewById(R.id.listView_filter);
        listView.setAdapter(adapter);
        return rootView;
    }

    private class SizeAdapter extends ArrayAdapter<String> {

        public SizeAdapter(Context context) {
            super(context, R.layout.filter_list_row, sizeLabels);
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
                // Keeping the holder in the tag lets a recycled row skip the view lookups.
                convertView.setTag(viewHolder);
                // Attached once per inflated row. It reads the checkbox tag at click time, so it
                // follows whatever label was bound last.
                viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Toast.makeText(context, v.getTag().toString() + " selected", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // view already defined, retrieve view holder
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String label = sizeLabels.get(position);
            viewHolder.label.setText(label);
            // Rebound for every position so reused rows stay correct. For example, position 0
            // toasts "28 (1) selected".
            viewHolder.checkBox.setTag(label);

            return convertView;
        }


    }
}
