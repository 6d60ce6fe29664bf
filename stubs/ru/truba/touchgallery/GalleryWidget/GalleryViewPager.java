// Stand-in for AndroidTouchGallery's ru.truba.touchgallery.GalleryWidget.GalleryViewPager (not served by
// any registry). Written from its callers ProductFullScreenActivity and FullImagesShowActivity, which
// inflate it and use it as a ViewPager for the image pages of UrlPagerAdapter.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A plain ViewPager; the library's own handles touches on zoomed images.
 */
public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
