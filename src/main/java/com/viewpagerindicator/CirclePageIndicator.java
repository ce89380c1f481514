/*
 * Draws a row of pager dots sized from the radius and the page count, and fills the dot of the
 * current page. setViewPager registers this view as the pager's page-change listener.
 * onPageScrolled and onPageSelected keep a and pageOffset up to date, and onDraw reads them. The
 * filled dot slides during a drag unless snap is set.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one circle per page of a view pager and fills the circle of the current page.
 */
public class CirclePageIndicator extends View implements a_2 {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private float radius;
    private boolean snap;
    private float pageOffset;
    public int a;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
        pagePaint.setColor(Color.LTGRAY);
        fillPaint.setColor(Color.DKGRAY);
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Unregisters from the previous pager so it no longer moves this indicator. view must not
        // be null.
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(this);
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        a = viewPager.getCurrentItem();
        // The width depends on the page count, so a new pager needs a new measure.
        requestLayout();
    }

    private int getPageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes 3 × radius: a 2 × radius circle plus a radius-wide gap. For example, 5
        // pages at radius 6 need 90 + 1 px plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + getPageCount() * 3 * radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0)
            return;
        float spacing = 3 * radius;
        // Centers the row in the content width. With width 91, no padding, 5 pages and radius 6,
        // the first center is (91 − 90) / 2 + 9 = 9.5.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * spacing) / 2 + spacing / 2;
        float cy = getPaddingTop() + radius;
        for (int i = 0; i < count; i++)
            canvas.drawCircle(left + i * spacing, cy, radius, pagePaint);
        // Position 1 with offset 0.5 draws the fill halfway between dots 1 and 2.
        float current = snap ? a : a + pageOffset;
        canvas.drawCircle(left + current * spacing, cy, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!snap) {
            a = position;
            pageOffset = positionOffset;
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        a = position;
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
