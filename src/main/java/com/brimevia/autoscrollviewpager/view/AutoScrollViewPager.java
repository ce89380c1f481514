/*
 * Advances the pager one page per interval and wraps from the last page to the first. a installs
 * the adapter and interval. Both a and onAttachedToWindow call startAutoScroll, and
 * onDetachedFromWindow removes the self-reposting scrollTask, so ticks run only while the view is
 * attached.
 */
package com.brimevia.autoscrollviewpager.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager that moves on to the next page after a fixed interval and starts over after the last one.
 */
public class AutoScrollViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval;

    /**
     * Reposts itself even when count is 0 or 1, so the loop lasts until it is removed. With 3
     * pages on page 2, (2 + 1) % 3 gives 0, the first page.
     */
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1)
                setCurrentItem((getCurrentItem() + 1) % count, true);
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(b_2 adapter, int interval) {
        adapter.b = this;
        setAdapter(adapter);
        this.interval = interval;
        startAutoScroll();
    }

    // Scrolls only while the pager is on screen
    private void startAutoScroll() {
        // Removing first leaves one pending tick when a and the attach callback both start it.
        handler.removeCallbacks(scrollTask);
        if (interval > 0 && ViewCompat.isAttachedToWindow(this))
            handler.postDelayed(scrollTask, interval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
