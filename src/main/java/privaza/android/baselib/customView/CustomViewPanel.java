/*
 * Holds the Context given at construction and has no other behaviour.
 */
package privaza.android.baselib.customView;

import android.content.Context;

public class CustomViewPanel {

    private Context context;

    public CustomViewPanel(Context context) {
        this.context = context;
    }
}
