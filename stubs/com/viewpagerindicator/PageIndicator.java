// Stand-in for ViewPagerIndicator's com.viewpagerindicator.PageIndicator (served only as an apklib).
// Written from its callers ProductDetailsActivity (setViewPager), MainMenuTypeThree, ProductFullScreenActivity
// and CirclePageIndicator beside it: an indicator that follows a ViewPager's page changes.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * The real interface declares more methods than this one.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /** Binds the indicator to the pager it shows. */
    void setViewPager(ViewPager view);
}
