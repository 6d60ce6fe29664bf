// Stand-in for the Picasso resize transformation the callers take from ru.truba.touchgallery (not served
// by any registry). Written from its callers ProductActivity, SearchProductActivity, ProductDetailsActivity
// and HomeFragment, which pass the target width and height, also when they load an image without
// Picasso's own resize: the image is scaled to fit inside that box, keeping its aspect ratio.
package ru.truba.touchgallery;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class ResizeTransformation implements Transformation {

    private final int width;
    private final int height;

    public ResizeTransformation(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        int targetWidth = Math.max(1, Math.round(source.getWidth() * scale));
        int targetHeight = Math.max(1, Math.round(source.getHeight() * scale));
        if (targetWidth == source.getWidth() && targetHeight == source.getHeight()) {
            return source;
        }
        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "resize(" + width + "x" + height + ")";
    }
}
