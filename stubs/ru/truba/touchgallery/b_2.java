// Stand-in for the Picasso callback helper the callers take from ru.truba.touchgallery under the
// obfuscated name b_2 (not served by any registry). Written from its callers ShoppingCartFragment and
// ProfilePageFragment, which subclass it with the progress bar of an image being loaded (field c) and
// override a() (success) and b() (error); both hide the progress bar here too.
package ru.truba.touchgallery;

import android.view.View;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

public class b_2 implements Callback {

    protected ProgressBar c;

    public b_2(ProgressBar progressBar) {
        c = progressBar;
    }

    /** The image has loaded. */
    public void a() {
        if (c != null) {
            c.setVisibility(View.GONE);
        }
    }

    /** The image failed to load. */
    public void b() {
        if (c != null) {
            c.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess() {
        a();
    }

    @Override
    public void onError() {
        b();
    }
}
