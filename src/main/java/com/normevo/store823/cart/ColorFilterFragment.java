/*
 * Shows a fixed list of color labels as checkbox rows, each with a color swatch, in the shared
 * filter layout. onCreateView fills colorNames before building ColorAdapter on that list, and
 * getView pairs each row's label with the color at the same index in colorValues. Ticking a
 * checkbox only shows a toast naming the label.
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
 * Filter list of colors
 *
 */
public class ColorFilterFragment extends Fragment {
    /**
     * Taken from the host activity in onCreateView and used by getView for inflation and toasts,
     * so it is null before the view exists.
     */
    Context context = null;
    private ArrayList<String> colorNames = null;
    ColorAdapter adapter = null;
    /**
     * Opaque ARGB colors matched to colorNames by index. There must be at least as many entries as
     * names, or getView throws for the extra rows.
     */
    int[] colorValues = {0xFFFFFF66, 0xFFFF9900, 0xFFFF0000, 0xFFA9A9A9, 0xFF00FF00, 0xFF0000FF, 0xFF800080};

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_filter, container,false);
        context = getActivity();
        // Filled before the adapter is built, because ColorAdapter passes this list to
        // ArrayAdapter as its data.
        colorNames = new ArrayList<String>();
        colorNames.add("Yellow (1)");
        colorNames.add("Orange (8)");
        colorNames.add("Red (58)");
        colorNames.add("Charcoal (16)");
        colorNames.add("Green (12)");
        colorNames.add("Blue (182)");
        colorNames.add("Purple (36)");

        adapter =  new ColorAdapter(getActivity());

        ListView listView = (ListView) rootView.findViewById(R.id.listView_filter);
        listView.setAdapter(adapter);
        return rootView;
    }

    private class ColorAdapter extends ArrayAdapter<String> {

        public ColorAdapter(Context context) {
            super(context, R.layout.filter_list_row, colorNames);
        }

        // View lookup cache
        private class ViewHolder {
            TextView label;
            CheckBox checkBox;
            View colorSwatch;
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
                viewHolder.colorSwatch = convertView.findViewById(R.id.view_color);
                // The holder is kept in the row's tag so a recycled row skips the findViewById
                // lookups.
                convertView.setTag(viewHolder);
                // The swatch is made visible only when a row is inflated. It stays visible on
                // reuse, since nothing here hides it again.
                viewHolder.colorSwatch.setVisibility(View.VISIBLE);
                // Attached once per inflated row. The listener reads the checkbox tag at click
                // time, so it names the label bound most recently.
                viewHolder.checkBox.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Toast.makeText(context, v.getTag().toString() + " selected", Toast.LENGTH_LONG).show();
                    }
                });
            }
            else {
                // view already defined, retrieve view holder
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String cName = colorNames.get(position);
            viewHolder.label.setText(cName);
            // Position picks both values. For example, position 2 pairs "Red (58)" with the third
            // entry of colorValues.
            viewHolder.colorSwatch.setBackgroundColor(colorValues[position]);
            // Retagging on every bind keeps a recycled checkbox's toast in step with its current
            // row.
            viewHolder.checkBox.setTag(cName);

            return convertView;
        }


    }
}
