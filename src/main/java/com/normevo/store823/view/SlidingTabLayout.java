package com.normevo.store823.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.normevo.store823.R;
import com.normevo.store823.adapters.FeaturePagerAdapter;
import com.normevo.store823.cache.SelectionListener;
import com.squareup.picasso.Picasso;

/**
 * Tab bar of the main menu. It holds one tab per page of its ViewPager, in page order, in a
 * TabStripView. Each tab (layout sliding_tab_item, a RelativeLayout) shows the page's icon from
 * FeaturePagerAdapter.getIconUrl, or its title when there is no icon, and a cart count badge
 * (R.id.txt_cart_count) that stays hidden until the host shows it. A tap selects the page and
 * tells the host, when it is a SelectionListener. The selected page's title goes to the toolbar
 * through the adapter's getPageTitle.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final TabStripView tabStrip;
	private ViewPager viewPager;

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}
	};

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabStrip = new TabStripView(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setDividerColors(int... colors) {
		tabStrip.setDividerColors(colors);
	}

	public TabStripView getTabStripView() {
		return tabStrip;
	}

	/** Builds the tabs again from the pager's adapter, which must be a FeaturePagerAdapter. */
	public void setViewPager(ViewPager viewPager) {
		tabStrip.removeAllViews();
		// Detach from the old pager first, so its page changes no longer move this strip.
		if (this.viewPager != null) {
			this.viewPager.removeOnPageChangeListener(pageListener);
		}
		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(pageListener);
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		// This cast throws ClassCastException when the pager's adapter is not a
		// FeaturePagerAdapter.
		FeaturePagerAdapter adapter = (FeaturePagerAdapter) viewPager.getAdapter();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < adapter.getCount(); i++) {
			// Not attached on inflate: the tab gets the strip's layout params and is added below,
			// once its click listener is set.
			View tabView = inflater.inflate(R.layout.sliding_tab_item, tabStrip, false);
			ImageView iconView = (ImageView) tabView.findViewById(R.id.img_tab_icon);
			TextView titleView = (TextView) tabView.findViewById(R.id.txt_tab_title);
			String iconUrl = adapter.getIconUrl(i);
			// An icon hides the title and no icon hides the image, so each tab shows exactly one
			// of them.
			if (!TextUtils.isEmpty(iconUrl)) {
				Picasso.with(getContext()).load(iconUrl).into(iconView);
				titleView.setVisibility(View.GONE);
			} else {
				iconView.setVisibility(View.GONE);
				titleView.setText(adapter.getPageTitle(i));
			}
			final int position = i;
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
					// The host is told only when the view's own context implements
					// SelectionListener.
					if (getContext() instanceof SelectionListener) {
						((SelectionListener) getContext()).onSelect(position);
					}
				}
			});
			tabStrip.addView(tabView);
		}
		// No onPageSelected fires for the page that is already current, so it is marked here.
		selectTab(viewPager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			tabStrip.getChildAt(i).setSelected(i == position);
		}
		// Positions beyond the built tabs only clear the selection and do not scroll.
		if (position < tabStrip.getChildCount()) {
			viewPager.getAdapter().getPageTitle(position);
			View selectedTab = tabStrip.getChildAt(position);
			// Scrolls toward the selected tab's left edge, as far as the strip can scroll.
			smoothScrollTo(selectedTab.getLeft(), 0);
		}
	}
}
