package elvidor.android.app.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The row of tab views inside a SlidingTabLayout, one child per page.
 */
public class TabStripView extends LinearLayout {

    /**
     * Horizontal, so tabs sit side by side. SlidingTabLayout adds and removes all children.
     */
    public TabStripView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
