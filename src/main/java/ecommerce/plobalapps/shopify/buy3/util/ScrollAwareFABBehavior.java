/*
 * Hides a floating action button while content scrolls down and shows it again when content
 * scrolls up, reacting to nested scroll events from a sibling in the coordinator layout.
 */
package ecommerce.plobalapps.shopify.buy3.util;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    public ScrollAwareFABBehavior (Context context, AttributeSet attrs) {
        super();
    }

    @Override public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Accepting vertical nested scrolls makes onNestedScroll receive them; other axes fall
        // back to the default decision.
        return nestedScrollAxes == View.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Only consumed vertical distance counts, and the visibility checks skip hide or show on a
        // button already in that state.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) child.hide();
        else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) child.show();
    }
}
