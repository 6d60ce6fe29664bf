/*
 * Lets the user choose filter values per category and hands the edited choices back to the calling
 * activity. loadItems reads a serializable FilterCategory list from the launching Intent and keeps
 * clones of it in originalItems. One list shows the categories; the other shows the values of the
 * category at selectedPosition. Toggling a value flips its FeatureField flag and adjusts that
 * category's selected count through updateItemCount, which redraws the category row. Clear all
 * resets every count and flag, apply returns the edited list, and back or the toolbar arrow return
 * RESULT_OK with no list.
 */
package com.normevo.store823.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normevo.store823.R;

import java.util.ArrayList;

import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.FeatureField;
import privaza.android.baselib.model.FilterCategory;

public class FilterActivity2 extends ServiceToolbarActivity {

    private ProgressDialog progressDialog = null;
    private Messenger messenger;
    /**
     * items is the working list that value toggles mutate and that apply returns; originalItems
     * holds one clone() per category, taken when the Intent is read, and is consulted only by the
     * pre-apply selection check.
     */
    private ArrayList<FilterCategory> items, originalItems;
    private ListView categoryList, valuesList;
    private TextView clearAllTv, applyTv, emptyTv;
    private CategoryAdapter categoryAdapter;
    private ValuesAdapter valuesAdapter;
    /**
     * Index into items of the category whose values are shown; it starts at 0 to match the first
     * category that onCreate loads into the values list.
     */
    private int selectedPosition = 0;
    private RelativeLayout bottomLayout;
    private LinearLayout topLayout;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just on creation, so each return to this screen is tracked
        // again.
        screenTracker.trackScreen(getString(R.string.filter_screen));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter2);
        categoryList = (ListView) findViewById(R.id.filter2_category_lv);
        valuesList = (ListView) findViewById(R.id.filter2_category_values_lv);
        clearAllTv = (TextView) findViewById(R.id.filter2_clear_all_tv);
        clearAllTv.setOnClickListener(clearAllListener);
        applyTv = (TextView) findViewById(R.id.filter2_apply_tv);
        // These views must be looked up before loadItems runs, because loadItems toggles the
        // visibility of emptyTv, bottomLayout and topLayout.
        emptyTv = (TextView) findViewById(R.id.ui_empty_textView);
        bottomLayout = (RelativeLayout) findViewById(R.id.activity_filter2_listView_layout_bottom);
        topLayout = (LinearLayout) findViewById(R.id.activity_filter2_top_view);
        applyTv.setOnClickListener(applyListener);

        messenger = new Messenger(new MessageHandler());
        loadItems(getIntent());

        categoryAdapter = new CategoryAdapter();
        categoryList.setAdapter(categoryAdapter);
        // The values list is only given an adapter when at least one category exists; with an
        // empty list valuesAdapter stays null.
        try {
            if (items != null && items.size() > 0) {
                FilterCategory category = items.get(0);
                valuesAdapter = new ValuesAdapter(category);
                valuesList.setAdapter(valuesAdapter);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Showing a category rebuilds the values adapter for it and updates
                // selectedPosition in the same step, so value toggles are always counted against
                // the category whose values are on screen; notifyDataSetChanged then repaints the
                // highlight.
                try {
                    FilterCategory clickedItem = items.get(position);
                    valuesAdapter = new ValuesAdapter(clickedItem);
                    valuesList.setAdapter(valuesAdapter);
                    selectedPosition = position;
                    categoryAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
                }
            }
        });

        valuesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    categoryAdapter.refreshItem(position);
                } catch (Exception e) {
                    new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
                }
            }
        });
    }

    /**
     * Clear all delegates to setupToolbar, which resets selections rather than touching the
     * toolbar.
     */
    View.OnClickListener clearAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setupToolbar();
        }
    };

    /**
     * If neither items nor originalItems has a category with a non-zero selected count, the screen
     * finishes with RESULT_CANCELED and no list. Otherwise it needs a network connection: for
     * example, one category with a count of 1 and the network available returns RESULT_OK carrying
     * items under the list key; without a network it only shows a toast and stays open.
     */
    View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (bindShopifyService()) {
                if (appConfig.isNetworkAvailable()) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(getString(R.string.list), items);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                } else {
                    showToast(getString(R.string.check_internet));
                }
            } else {
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, resultIntent);
                finish();
            }
        }
    };

    /**
     * Sets every category's selected count to 0 and every value's selected flag to false, then
     * repaints both lists. When no category was loaded, valuesAdapter is null and the resulting
     * exception is handled by the catch.
     */
    private void setupToolbar() {
        try {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    FilterCategory category = items.get(i);
                    category.setSelectedCount(0);
                    if (category.getValues() != null) {
                        for (int j = 0; j < category.getValues().size(); j++) {
                            FeatureField value = category.getValues().get(j);
                            value.setSelected(false);
                        }
                    }
                }
            }
            categoryAdapter.notifyDataSetChanged();
            valuesAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Returns true when the current list has any selection, or, failing that, when the clones
     * taken at load time had one. Either list alone is enough.
     */
    private boolean bindShopifyService() {

        boolean fromTempList = hasSelectedItems(items);
        if (fromTempList == true) {
            return true;
        }

        boolean fromOriginalList = hasSelectedItems(originalItems);
        if (fromOriginalList == true) {
            return true;
        }
        return false;
    }

    /**
     * Relies on each category's selected count, not on the individual value flags; a null list
     * counts as having no selection.
     */
    private boolean hasSelectedItems(ArrayList<FilterCategory> list) {
        if (list != null) {
            for (FilterCategory cate : list) {
                if (cate.getSelectedCount() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads the categories list.
     */
    private void loadItems(Intent data) {
        try {
            // Nothing happens without the list extra, so items stays null and the empty view is
            // left as the layout defines it.
            if (data != null && data.hasExtra(getString(R.string.list))) {
                items = (ArrayList<FilterCategory>) data.getSerializableExtra(getString(R.string.list));
                originalItems = new ArrayList<FilterCategory>();
                // Any exception while copying or casting the list, including a null list under the
                // key, goes to the catch below and is reported.
                for (FilterCategory item : items) {
                    originalItems.add((FilterCategory) item.clone());
                }
                // An empty list hides both the category and action areas and shows only the empty
                // message; any non-empty list does the reverse.
                if (items != null && items.isEmpty()) {
                    emptyTv.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    topLayout.setVisibility(View.GONE);
                } else {
                    emptyTv.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }

    }

    @Override
    protected void onServiceBound(ComponentName componentName, IBinder iBinder) {

    }

    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            int messageType = msg.what;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The toolbar's navigation arrow and the system back button both go through goBack, so
        // both finish with the same result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Finishes with RESULT_OK but an Intent without the list extra, then applies a slide-out
     * transition; overridePendingTransition is called right after finish so it affects this exit.
     */
    private void goBack() {
        try {
            Intent resultIntent = new Intent();
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
        } catch (Exception e) {
            new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter_activity2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Caches the three views of a category row so recycled rows skip findViewById.
     */
    private class CategoryHolder {
        TextView textTv, countTv, shadowTv;
    }

    /**
     * Adapter to display the list
     */
    public class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Assumes items was loaded; getCount dereferences it directly.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Redraws a single category row in place instead of refreshing the whole list. The child
         * index is the adapter position minus the first visible position; for example, position 5
         * with position 3 at the top gives child 2. Passing that existing child as the convert
         * view makes getView rebind it directly.
         */
        private void refreshItem(int index) {
            try {
                int first = categoryList.getFirstVisiblePosition();

                View view = categoryList.getChildAt(index - first);
                categoryList.getAdapter().getView(index, view, categoryList);
            } catch (Exception e) {
                new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            final CategoryHolder holder;
            View view = convertView;
            if (convertView == null) {
                view = inflater.inflate(R.layout.filter_2_category_item, null);
                holder = new CategoryHolder();
                holder.countTv = (TextView) view.findViewById(R.id.filter2_category_item_count_tv);
                holder.textTv = (TextView) view.findViewById(R.id.filter2_category_item_text_tv);
                holder.shadowTv = (TextView) view.findViewById(R.id.filter2_category_shadow_item_tv);
                view.setTag(holder);
            } else {
                holder = (CategoryHolder) view.getTag();
            }
            FilterCategory category = items.get(position);
            int count = category.getSelectedCount();
            // INVISIBLE rather than GONE keeps the count badge's space, so row text stays aligned
            // whether or not a count is shown.
            if (count > 0) {
                holder.countTv.setText(String.valueOf(count));
                holder.countTv.setVisibility(View.VISIBLE);
            } else {
                holder.countTv.setVisibility(View.INVISIBLE);
            }
            // Names may contain HTML markup and are rendered through Html.fromHtml; a null or
            // empty name gives blank text.
            if (!TextUtils.isEmpty(category.getName())){
                holder.textTv.setText(Html.fromHtml(category.getName()));
            } else {
                holder.textTv.setText("");
            }
            // The circle drawable is loaded again for every row and tinted there, dark green for
            // the category in the values list and gray for the others.
            Drawable drawable = getResources().getDrawable(R.drawable.black_circle_border);
            int grayColor = getResources().getColor(R.color.gray_icon);
            // The category at selectedPosition gets a white background with its shadow view
            // hidden; every other row gets the divider gray background with the shadow view shown.
            if (selectedPosition == position) {
                drawable.setColorFilter(getResources().getColor(R.color.blackish_green), PorterDuff.Mode.SRC_ATOP);
                view.setBackgroundColor(Color.WHITE);
                holder.shadowTv.setVisibility(View.GONE);
                holder.textTv.setTextColor(getResources().getColor(R.color.blackish_green));
                holder.countTv.setTextColor(getResources().getColor(R.color.blackish_green));
                holder.countTv.setBackground(drawable);
            } else {
                holder.shadowTv.setVisibility(View.VISIBLE);
                drawable.setColorFilter(grayColor, PorterDuff.Mode.SRC_ATOP);
                view.setBackgroundColor(getResources().getColor(R.color.list_divider_gray_color));
                holder.textTv.setTextColor(grayColor);
                holder.countTv.setTextColor(grayColor);
                holder.countTv.setBackground(drawable);
            }
            return view;
        }
    }

    /**
     * Adapter to display the list
     */
    public class ValuesAdapter extends BaseAdapter {

        /**
         * The category whose values this adapter shows; selection flags are read from and written
         * to its FeatureField objects directly.
         */
        FilterCategory category;

        public ValuesAdapter(FilterCategory category) {
            this.category = category;
        }

        @Override
        public int getCount() {
            // A category with a null values list shows no rows.
            return category.getValues() != null ? category.getValues().size() : 0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();

            final ValueHolder holder;
            View view = convertView;
            if (convertView == null) {
                view = inflater.inflate(R.layout.filter_2_category_values_item, null);
                holder = new ValueHolder();
                holder.checkBox = (CheckBox) view.findViewById(R.id.filter2_category_values_item_select_cb);
                holder.textView = (TextView) view.findViewById(R.id.filter2_category_values_item_text_tv);
                view.setTag(holder);
            } else {
                holder = (ValueHolder) view.getTag();
            }
            try {
                if (!TextUtils.isEmpty(category.getValues().get(position).getName()))
                    holder.textView.setText(Html.fromHtml(category.getValues().get(position).getName()));
                else
                    holder.textView.setText("");

                // Sets the checkbox from the model on every bind, so a recycled row never keeps
                // the checked state of the value it showed before.
                holder.checkBox.setChecked(category.getValues().get(position).isSelected());
            } catch (Exception e) {
                new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
            }

            // Listeners are attached again on every bind so that a recycled row toggles the value
            // at its current position. The checkbox and the whole row run the same toggle, so
            // tapping either flips the value once.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        FeatureField item = category.getValues().get(position);
                        item.setSelected(!item.isSelected());
                        updateItemCount(selectedPosition, item.isSelected());
                        // After a checkbox tap the widget has already toggled itself; setting it
                        // from the model keeps widget and data in agreement.
                        holder.checkBox.setChecked(item.isSelected());
                    } catch (Exception e) {
                        new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        FeatureField item = category.getValues().get(position);
                        item.setSelected(!item.isSelected());
                        updateItemCount(selectedPosition, item.isSelected());
                        holder.checkBox.setChecked(item.isSelected());
                    } catch (Exception e) {
                        new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
                    }
                }
            });

            return view;
        }

        private class ValueHolder {
            CheckBox checkBox;
            TextView textView;
        }
    }

    /**
     * Keeps a category's selected count in step with value toggles: selecting adds 1 and
     * deselecting subtracts 1, but never below 0. For example, a count of 2 with a deselect
     * becomes 1, and a count of 0 with a deselect stays 0. The category row is then redrawn so its
     * badge shows the new count.
     */
    private void updateItemCount(int position, boolean selected) {
        try {
            FilterCategory child = items.get(position);
            if (selected) {
                child.setSelectedCount(child.getSelectedCount() + 1);
            } else {
                if (child.getSelectedCount() > 0)
                    child.setSelectedCount(child.getSelectedCount() - 1);
            }
            categoryAdapter.refreshItem(position);
        } catch (Exception e) {
            new ErrorReportTask(FilterActivity2.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }
}
