// Stand-in for ViewPagerIndicator's PageIndicator under its obfuscated name com.viewpagerindicator.a_2,
// with obfuscated method names. Written from its callers MainMenuTypeThree and ProductFullScreenActivity,
// which implement it anonymously and register it on a ViewPager as its page-change listener: the pager's
// calls are passed on to the obfuscated methods.
package com.viewpagerindicator;

public interface a_2 extends PageIndicator {

    /** onPageScrolled(int, float, int) */
    void a(int position, float positionOffset, int positionOffsetPixels);

    /** onPageSelected(int) */
    void a(int position);

    /** onPageScrollStateChanged(int) */
    void b(int state);

    @Override
    default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        a(position, positionOffset, positionOffsetPixels);
    }

    @Override
    default void onPageSelected(int position) {
        a(position);
    }

    @Override
    default void onPageScrollStateChanged(int state) {
        b(state);
    }
}
