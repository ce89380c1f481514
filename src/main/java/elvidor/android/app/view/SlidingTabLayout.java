/*
 * Builds one tab view per page of a ViewPager's adapter inside a horizontal strip, makes a tap on
 * a tab switch the pager to that page, and keeps the tab highlight in step with the pager through
 * a page-change listener. setViewPager must run before any tab is selected, because selectTab
 * reads the stored pager. selectTab sets each tab's selected state and its text colour from
 * AppFunctions, then tells the hosting Context the position when that Context implements
 * PositionListener.
 */
package elvidor.android.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elvidor.android.app.R;
import elvidor.android.app.core.PositionListener;
import privaza.android.baselib.core.AppFunctions;

/**
 * The tab bar of a ViewPager: one tab per page (its title and a cart-count badge, txt_cart_count), a tap
 * on a tab shows its page, and the selected tab is marked and reported to a PositionListener host.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * This is the scroll view's single child (HorizontalScrollView takes one), and each tab sits
     * in it at its page index.
     */
    private final TabStripView tabStrip;
    private ViewPager viewPager;
    /**
     * A tab tap calls setCurrentItem, which also lands here when the page changes, so taps and
     * swipes share one highlight path.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the viewport width so that weighted tabs fill it when they fit.
        setFillViewport(true);
        tabStrip = new TabStripView(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public TabStripView getTabStripView() {
        return tabStrip;
    }

    /**
     * Only colors[0] is used, so at least one colour must be passed.
     */
    public void setDividerColors(int... colors) {
        tabStrip.setDividerDrawable(new ColorDrawable(colors[0]));
        tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Drops the tabs of any earlier pager so that repeated calls do not stack tabs.
        tabStrip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = inflater.inflate(R.layout.sliding_tab_layout_tab, tabStrip, false);
            ((TextView) tab.findViewById(R.id.sliding_tab_layout_title)).setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 splits the strip evenly, for example three tabs each get
            // a third.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Removing the listener first keeps it registered only once when the same pager is set
        // again.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        // Highlights the current page right away, because no page-selected event fires for it.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        AppFunctions appFunctions = AppFunctions.getInstance(getContext());
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            ((TextView) tab.findViewById(R.id.sliding_tab_layout_title)).setTextColor(
                    i == position ? appFunctions.getTabSelectedColor() : appFunctions.getTabUnselectedColor());
        }
        // the pager adapter also shows the title of the page in the toolbar
        viewPager.getAdapter().getPageTitle(position);
        // Only a host that implements PositionListener is told the new position. Otherwise the
        // selection stays inside this view.
        if (getContext() instanceof PositionListener) {
            ((PositionListener) getContext()).onSelected(position);
        }
    }
}
