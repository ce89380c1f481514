package ecommerce.plobalapps.shopify.buy3.util;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.q;
import android.support.v4.widget.n;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class FlingBehavior extends AppBarLayout.Behavior {
    private boolean scrollingDown;

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public boolean a(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {

        velocityY = (velocityY>0 && !scrollingDown || velocityY<0 && scrollingDown) ? velocityY*-1:velocityY; //flip velocity if scrolling direction flipped

        if (target instanceof n) {
            consumed = isScrollableAtTop((n) target, consumed);
        }else if (target instanceof RecyclerView){
            consumed = hasScrolledPast((RecyclerView) target);
        }else if (target instanceof q){
            consumed = target.getScrollY() < 0;
        }

        return super.a(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override public void a(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.a(coordinatorLayout, child, target, dx, dy, consumed);
        scrollingDown = dy > 0;
    }

    private boolean isScrollableAtTop(n v, boolean consumed){
        if (v.getChildCount() > 0) {
            if (v.getChildAt(0) instanceof RecyclerView) return hasScrolledPast((RecyclerView) v.getChildAt(0));
            else if (v.getChildAt(0) instanceof q) return v.getScrollY() < 0;
        }

        return consumed;
    }

    private boolean hasScrolledPast(RecyclerView rv){
        final View child = rv.getChildAt(0);
        final int firstPos = rv.f(child);

        return firstPos > 2;
    }
}
