package ru.truba.touchgallery;

import android.widget.ProgressBar;

import com.f.a.e;

public class ProgressCallback implements e {
    public ProgressBar progressBar;

    public ProgressCallback(ProgressBar progressBar){
        this.progressBar = progressBar;
    }

    @Override
    public void a() {

    }

    @Override
    public void b() {

    }
}
