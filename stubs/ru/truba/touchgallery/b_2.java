// Stand-in for the Picasso callback helper the callers take from ru.truba.touchgallery under the
// obfuscated name b_2 (not served by any registry). Written from its callers ShoppingCartFragment and
// ProfilePageFragment, which subclass it with the progress bar of an image being loaded, read it back
// as field c, and give onSuccess()/onError() themselves.
package ru.truba.touchgallery;

import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

public abstract class b_2 implements Callback {

    protected ProgressBar c;

    public b_2(ProgressBar progressBar) {
        c = progressBar;
    }
}
