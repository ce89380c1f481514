/*
 * Turns the banner list of a LayoutModel into pager pages, one ImageView per banner. Each image is
 * loaded with Picasso when the banner has a source, and a tap goes to the a_2 listener. Subclasses
 * finish each view through the abstract a before it is added. getCount, instantiateItem and
 * destroyItem all read the same banners list.
 */
package com.brimevia.autoscrollviewpager.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.LayoutModel;

/**
 * Banner pages of an AutoScrollViewPager: one image per banner of a layout; a tap reports the banner.
 */
public abstract class b_2 extends PagerAdapter {

    public interface a_2 {
        void a(int position, BannerModel bannerModel);
    }

    private final Context context;
    private final a_2 clickListener;
    private ArrayList<BannerModel> banners = new ArrayList<>();
    public ViewPager b;

    public b_2(Context context, a_2 clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public void a(LayoutModel layoutModel) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        // notifyDataSetChanged makes the pager ask for the count again.
        banners = layoutModel.getList() == null ? new ArrayList<BannerModel>() : layoutModel.getList();
        notifyDataSetChanged();
    }

    public abstract void a(ImageView view, int position, BannerModel obj);

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the ImageView itself, so an identity check
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final BannerModel banner = banners.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (banner.getImageInfo() != null && !TextUtils.isEmpty(banner.getImageInfo().getSrc()))
            Picasso.with(context).load(banner.getImageInfo().getSrc()).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null. position and banner are the values captured when the
                // page was built.
                if (clickListener != null)
                    clickListener.a(position, banner);
            }
        });
        a(imageView, position, banner);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
