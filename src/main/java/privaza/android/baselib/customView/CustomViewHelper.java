/*
 * Holds the Context given at construction and has no other behaviour.
 */
package privaza.android.baselib.customView;

import android.content.Context;

public class CustomViewHelper {

    private Context context;

    public CustomViewHelper(Context context) {
        this.context = context;
    }
}
