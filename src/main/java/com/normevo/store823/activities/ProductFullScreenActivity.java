/*
 * Shows a full-screen, swipeable gallery of the image URLs passed in the imageUrls extra, opening
 * at the position extra. Left and right arrows step one page and are hidden at the ends;
 * onPageSelected rebinds them on each page change. The close icon finishes the activity.
 */
package com.normevo.store823.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.viewpagerindicator.PageIndicator;
import com.normevo.store823.R;

import java.util.ArrayList;

import privaza.android.baselib.utils.ErrorReportTask;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class ProductFullScreenActivity extends Activity{
    private GalleryViewPager imagePager;
    private ArrayList<String> imageUrls;
    private ImageView rightArrow, leftArrow, closeButton;
    /**
     * Starting page index from the intent, 0 by default.
     */
    private int currentPosition;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_full_screen);
        try {
            // A placeholder list that the intent's list replaces further down.
            imageUrls = new ArrayList<String>(); 
            imagePager = (GalleryViewPager) findViewById(R.id.product_fullscreen_pager);
            leftArrow = (ImageView) findViewById(R.id.product_fullscreen_pager_left_arrow);
            rightArrow = (ImageView) findViewById(R.id.product_fullscreen_pager_right_arrow);
            closeButton = (ImageView) findViewById(R.id.product_fullscreen_pager_close);
            closeButton.setColorFilter(Color.parseColor("#000000"));
            // Raised above the pager so it stays visible and clickable over the images.
            closeButton.bringToFront();
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    ProductFullScreenActivity.this.finish();
                }
            });

            leftArrow.setColorFilter(Color.parseColor("#80FFFFFF"));
            rightArrow.setColorFilter(Color.parseColor("#80FFFFFF"));
            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Until a page is selected, this listener moves to index 1. onPageSelected
                    // replaces it with one relative to the selected page.
                    imagePager.setCurrentItem(1,true);
                }
            });
            imagePager.addOnPageChangeListener(new PageIndicator() {
                @Override
                public void setViewPager(ViewPager mViewPager) {

                }

                @Override
                public void onPageScrolled(final int i, final float v, final int i1) {
                }

                @Override
                public void onPageSelected(final int position) {
                    // Each selection rebinds both arrows to position minus 1 and plus 1. For
                    // example, with 4 images at position 3 the right arrow is hidden and the left
                    // one moves to 2.
                    leftArrow.bringToFront();
                    rightArrow.bringToFront();
                    leftArrow.setVisibility(View.VISIBLE);
                    leftArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            imagePager.setCurrentItem(position - 1,true);
                        }
                    });
                    rightArrow.setVisibility(View.VISIBLE);
                    rightArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            imagePager.setCurrentItem(position + 1,true);
                        }
                    });
                    // The first page has no left arrow and the last page has no right arrow.
                    if(position ==0){
                        leftArrow.setVisibility(View.GONE);
                    }
                    if(position== imageUrls.size()-1){
                        rightArrow.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(final int i) {

                }
            });
            Intent intent = getIntent();
            currentPosition=  intent.getIntExtra("position",0);
            imageUrls = intent.getStringArrayListExtra("imageUrls");
            // With a single image the right arrow is hidden from the start. A missing imageUrls
            // extra throws here and goes to the catch.
            if (imageUrls.size() - 1 == 0) {
                rightArrow.setVisibility(View.GONE);
            }
            loadGallery();
            // The status bar color can only be set from API 21 onward.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = this.getWindow();
                window.setStatusBarColor(Color.BLACK);
            }
        } catch (Exception e) {
            // Any failure during setup, such as a missing view or extra, ends up here.
            new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass().getSimpleName());
        }

    }

    /**
     * Load the images into the gallery pager
     */
    private void loadGallery() {
        // The pager only gets an adapter for a non-empty list. The start page is set after the
        // adapter so the index refers to loaded pages.
        if (imageUrls != null && imageUrls.size() > 0) {
                UrlPagerAdapter adapter = new UrlPagerAdapter(ProductFullScreenActivity.this, imageUrls);
                imagePager.setAdapter(adapter);
                // Keeps three pages on each side of the current one loaded.
                imagePager.setOffscreenPageLimit(3);
                imagePager.setCurrentItem(currentPosition);
            }
        }
}
