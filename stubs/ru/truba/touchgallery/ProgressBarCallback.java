// Stand-in for the Picasso callback helper the callers take from ru.truba.touchgallery (obfuscated there;
// not served by any registry), named here by its use. Written from its callers ShoppingCartFragment and
// ProfilePageFragment, which subclass it with the progress bar of an image being loaded, read it back
// as field progressBar, and give onSuccess()/onError() themselves.
package ru.truba.touchgallery;

import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

public abstract class ProgressBarCallback implements Callback {

    protected ProgressBar progressBar;

    public ProgressBarCallback(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
