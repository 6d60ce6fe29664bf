/*
 * Builds one equal-width text tab per page of a ViewPager and keeps the selected state of the tabs
 * in step with the current page. setViewPager must be called after the pager has its adapter. Taps
 * move the pager, and the pager's page-change callback in turn updates the tabs.
 */
package com.normevo.store823.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text tabs for the filter screen: one tab per page of the ViewPager, titled with the adapter's
 * page title. A tap selects the page; the tab of the shown page is marked selected.
 */
public class FilterSlidingTabLayout extends HorizontalScrollView {

	private final LinearLayout tabStrip;
	private ViewPager viewPager;

	public FilterSlidingTabLayout(Context context) {
		this(context, null);
	}

	public FilterSlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fill-viewport stretches the strip to the view's width so that the weighted tabs share
		// it.
		setFillViewport(true);
		tabStrip = new LinearLayout(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setViewPager(ViewPager viewPager) {
		tabStrip.removeAllViews();
		this.viewPager = viewPager;
		PagerAdapter adapter = viewPager.getAdapter();
		// Reads the adapter on each call; a pager with no adapter set would fail here.
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tabView = new TextView(getContext());
			tabView.setText(adapter.getPageTitle(i));
			tabView.setGravity(Gravity.CENTER);
			final int position = i;
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FilterSlidingTabLayout.this.viewPager.setCurrentItem(position);
				}
			});
			// A width of 0 with weight 1 gives every tab the same share; for example, 3 tabs on
			// 300 px get 100 px each.
			tabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// Selection follows the pager, whether a page is changed by tap or by swipe.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Marks the tab of the page already showing, since no page-change callback fires for it.
		selectTab(viewPager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			tabStrip.getChildAt(i).setSelected(i == position);
		}
	}
}
