/*
 * Shows a fixed list of brand labels, each with its count in brackets, as checkbox rows in the
 * shared filter layout. onCreateView fills the brands list before building BrandAdapter, which
 * hands that same list to ArrayAdapter as its data. Each row caches its views in a ViewHolder, and
 * ticking a checkbox only shows a toast naming the row's label.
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
 * Filter list of brands
 *
 */
public class BrandFilterFragment extends Fragment {
    /**
     * Set from the host activity in onCreateView. The adapter uses it for the layout inflater and
     * for toasts, so it is null until the view is created.
     */
    Context context = null;
    /**
     * Must be filled before the adapter is built, because the adapter's constructor passes this
     * same list object to ArrayAdapter as its backing data.
     */
    private ArrayList<String> brands = null;
    BrandAdapter adapter = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_filter, container,false);
        context = getActivity();
        // Twenty fixed labels. Repeated labels such as "Cat (36)" each become a separate row.
        brands = new ArrayList<String>();
        brands.add("Aspen (11)");
        brands.add("Adidas original (8)");
        brands.add("Adian (58)");
        brands.add("Aveiro (16)");
        brands.add("Baywatch (12)");
        brands.add("Casio (182)");
        brands.add("Cat (36)");
        brands.add("Aspen (11)");
        brands.add("Adidas original (8)");
        brands.add("Adian (58)");
        brands.add("Aveiro (16)");
        brands.add("Baywatch (12)");
        brands.add("Casio (182)");
        brands.add("Cat (36)");
        brands.add("Cat (36)");
        brands.add("Cat (36)");
        brands.add("Cat (36)");
        brands.add("Cat (36)");
        brands.add("Cat (36)");
        brands.add("Cat (36)");

        adapter =  new BrandAdapter(getActivity());

        ListView listView = (ListView) rootView.findViewById(R.id.listView_filter);
        listView.setAdapter(adapter);
        return rootView;
    }

    private class BrandAdapter extends ArrayAdapter<String> {

        /**
         * The context argument goes to ArrayAdapter, while getView inflates through the fragment's
         * context field.
         */
        public BrandAdapter(Context context) {
            super(context, R.layout.filter_list_row, brands);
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
                // Storing the holder as the row's tag lets a recycled row skip the findViewById
                // lookups.
                convertView.setTag(viewHolder);
                // The listener is attached once per inflated row and reads the checkbox tag only
                // at click time, so it reports whatever label was bound last.
                viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Toast.makeText(context, v.getTag().toString() + " selected", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // view already defined, retrieve view holder
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String brand = brands.get(position);
            viewHolder.label.setText(brand);
            // The tag is rebound on every call so a recycled checkbox follows its new position.
            // For example, a row reused for position 5 toasts "Casio (182) selected".
            viewHolder.checkBox.setTag(brand);

            return convertView;
        }


    }
}
