/*
 * RecyclerView decoration that reads the theme's listDivider drawable once, reserves its intrinsic
 * height below every item, and draws it in that gap across the list's inner width. When the theme
 * gives no divider, it neither reserves space nor draws.
 */
package privaza.android.baselib.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the list divider of the theme below each item of a vertical list.
 */
public class ListItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public ListItemDecoration(Context context) {
        // Styled attributes must be recycled after they are read, hence the recycle call.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = attributes.getDrawable(0);
        attributes.recycle();
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null)
            return;
        int left = parent.getPaddingLeft();
        // Spans only the width inside the list's horizontal padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the item's bottom margin, in the space that getItemOffsets reserved.
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(android.graphics.Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adds only bottom space, so the first item gets no gap above it.
        if (divider != null)
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
}
