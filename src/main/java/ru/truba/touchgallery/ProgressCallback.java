/*
 * Picasso load callback that keeps the given ProgressBar in a public field. Both the success hook
 * and the error hook have empty bodies, so neither one changes the bar.
 */
package ru.truba.touchgallery;

import android.widget.ProgressBar;

import com.squareup.picasso.Callback;

public class ProgressCallback implements Callback {
    public ProgressBar progressBar;

    public ProgressCallback(ProgressBar progressBar){
        this.progressBar = progressBar;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onError() {

    }
}
