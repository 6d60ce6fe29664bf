// Stand-in for the same resize transformation as ResizeTransformation, under the obfuscated name
// ru.truba.touchgallery.a_2 its callers use (SearchProductActivity, ProductDetailsActivity,
// HomeFragment).
package ru.truba.touchgallery;

import android.content.Context;

public class a_2 extends ResizeTransformation {

    public a_2(Context context, int width, int height) {
        super(context, width, height);
    }
}
