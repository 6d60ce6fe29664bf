/*
 * Shows filter options as up to four fragment tabs (brand, colour, size and discount) in a
 * ViewPager with a sliding tab strip, titled from a string array. FilterPagerAdapter builds the
 * fragment for each position and reads the tab count and titles from tabTitles, so the array and
 * the switch in getItem must stay in step. Both buttons only close the screen; this code returns
 * nothing to the caller.
 */
package com.normevo.store823.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.normevo.store823.R;
import com.normevo.store823.cart.BrandFilterFragment;
import com.normevo.store823.cart.ColorFilterFragment;
import com.normevo.store823.cart.DiscountFilterFragment;
import com.normevo.store823.cart.SizeFilterFragment;
import com.normevo.store823.view.FilterSlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class FilterActivity extends ServiceToolbarActivity{

    private ViewPager viewPager;
    private FilterPagerAdapter pagerAdapter;
    private FilterSlidingTabLayout tabLayout;
    /**
     * getCount and getPageTitle read this list, so it must be filled before the pager asks for
     * pages.
     */
    ArrayList<String> tabTitles;
    Button cancelButton = null, applyButton = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        tabTitles = new ArrayList<>();
        // The tab count comes from this array. It must not exceed four, because getItem(int) returns
        // null for any position past 3.
        tabTitles.addAll(Arrays.asList(getResources().getStringArray(R.array.filter_tab_items)));
        viewPager = (ViewPager) findViewById(R.id.filter_pager);
        pagerAdapter = new FilterPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (FilterSlidingTabLayout) findViewById(R.id.filter_sliding_tabs);
        tabLayout.setViewPager(viewPager);

        cancelButton = (Button)findViewById(R.id.btn_filter_cancel);
        applyButton = (Button)findViewById(R.id.btn_filter_apply);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Apply also only finishes; any filter choices made in the fragments are not collected
        // here.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem is called
     * only when no fragment exists yet for that position.
     */
    public class FilterPagerAdapter extends FragmentPagerAdapter {
        public FilterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;
            switch (position){
                case 0:
                    frag = new BrandFilterFragment();
                    break;
                case 1:
                    frag = new ColorFilterFragment();
                    break;
                case 2:
                    frag = new SizeFilterFragment();
                    break;
                case 3:
                    frag = new DiscountFilterFragment();
                    break;
            }
            return frag;
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager asks only for positions from 0 to getCount() - 1, so this index stays
            // within tabTitles.
            return tabTitles.get(position);
        }
    }
}
