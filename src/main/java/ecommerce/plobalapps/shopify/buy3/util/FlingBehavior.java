/*
 * Corrects how an app bar reacts to a fling from a nested scrolling child. onNestedPreScroll
 * records the direction of the latest scroll step. onNestedFling uses that direction to fix the
 * velocity's sign and sets the consumed flag from the target's scroll position, then passes both
 * to the standard behavior.
 */
package ecommerce.plobalapps.shopify.buy3.util;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ScrollingView;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class FlingBehavior extends AppBarLayout.Behavior {
    /**
     * Direction of the most recent pre-scroll step; true when its dy was positive.
     */
    private boolean scrollingDown;

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {

        // Makes the velocity's sign agree with the last scroll direction: velocityY 500 with
        // scrollingDown false becomes -500, while -300 with scrollingDown false stays -300.
        velocityY = (velocityY>0 && !scrollingDown || velocityY<0 && scrollingDown) ? velocityY*-1:velocityY; //flip velocity if scrolling direction flipped

        if (target instanceof NestedScrollView) {
            consumed = isScrollableAtTop((NestedScrollView) target, consumed);
        }else if (target instanceof RecyclerView){
            consumed = hasScrolledPast((RecyclerView) target);
        }else if (target instanceof ScrollingView){
            consumed = target.getScrollY() < 0;
        }

        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        scrollingDown = dy > 0;
    }

    private boolean isScrollableAtTop(NestedScrollView v, boolean consumed){
        if (v.getChildCount() > 0) {
            if (v.getChildAt(0) instanceof RecyclerView) return hasScrolledPast((RecyclerView) v.getChildAt(0));
            else if (v.getChildAt(0) instanceof ScrollingView) return v.getScrollY() < 0;
        }

        return consumed;
    }

    private boolean hasScrolledPast(RecyclerView rv){
        final View child = rv.getChildAt(0);
        final int firstPos = rv.getChildAdapterPosition(child);

        // Counts as consumed only once the first visible child's adapter position is 3 or more,
        // meaning the list has moved past its first three items.
        return firstPos > 2;
    }
}
