/*
 * Pager adapter that creates an ImageView for a page when the pager asks for it, starts a Picasso
 * load of that page's url into it, and removes the view when the pager drops the page.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Gallery pages loaded from image urls, one image per page.
 */
public class b_2 extends PagerAdapter {

    private final Context context;
    /**
     * urls is kept by reference. If the list changes, notifyDataSetChanged has to be called for
     * the pager to pick up the new count.
     */
    private final List<String> urls;

    public b_2(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager never asks instantiateItem for a position.
        return urls == null ? 0 : urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key for each page is the ImageView itself, which is why instantiateItem returns the
        // view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Picasso loads the image asynchronously, so the page shows an empty view until the load
        // finishes.
        Picasso.with(context).load(urls.get(position)).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
