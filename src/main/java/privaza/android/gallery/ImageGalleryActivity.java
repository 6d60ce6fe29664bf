/*
 * Reads the extras once in onCreate, binds a URL pager adapter to the gallery pager and opens it
 * at the requested page. It also sets a scrollable caption and wires a share button that sends the
 * share message as plain text through the system chooser. Without image URLs the pager gets no
 * adapter; without a share message the button is hidden.
 */
package privaza.android.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import privaza.android.baselib.utils.AnalyticsTracker;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

/**
 * Full-screen pager over the image URLs of a feed entry or a review. Extras: "imageUrls"
 * (string list), "position" (first page), "captionText", and "shareMessage", which when present
 * shows the share button.
 */
public class ImageGalleryActivity extends Activity {

    private GalleryViewPager pager;
    private TextView captionTextView;
    private ImageView shareImageView;
    private ArrayList<String> imageUrls;
    private String shareMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_gallery);

        Intent intent = getIntent();
        imageUrls = intent.getStringArrayListExtra("imageUrls");
        // Defaults to the first page when the extra is absent.
        int position = intent.getIntExtra("position", 0);
        shareMessage = intent.getStringExtra("shareMessage");

        pager = (GalleryViewPager) findViewById(R.id.image_gallery_pager);
        captionTextView = (TextView) findViewById(R.id.image_gallery_caption_textView);
        shareImageView = (ImageView) findViewById(R.id.image_gallery_share_imageView);

        // The scrolling movement method lets a caption taller than its view be scrolled instead of
        // cut off.
        captionTextView.setMovementMethod(new ScrollingMovementMethod());
        captionTextView.setText(AnalyticsTracker.getInstance(this).formatText(intent.getStringExtra("captionText")));

        // A missing or empty list leaves the pager without an adapter, and the position extra is
        // then ignored.
        if (imageUrls != null && imageUrls.size() > 0) {
            pager.setAdapter(new UrlPagerAdapter(this, imageUrls));
            pager.setCurrentItem(position);
        }

        // TextUtils.isEmpty treats a missing extra and an empty one alike, so either hides the
        // button.
        if (TextUtils.isEmpty(shareMessage)) {
            shareImageView.setVisibility(View.GONE);
        } else {
            shareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SEND with type text/plain lets any app that accepts shared text
                    // receive the message; the chooser lists those apps under the gallery's share
                    // title.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.image_gallery_share)));
                }
            });
        }
    }
}
