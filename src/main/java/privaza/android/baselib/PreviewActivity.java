/*
 * Base activity that installs the layout's toolbar as the action bar and paints it in the
 * AppFunctions header colours.
 */
package privaza.android.baselib;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import privaza.android.baselib.core.AppFunctions;

/**
 * Base of the container activities: a toolbar in the header colours of the app.
 */
public abstract class PreviewActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    /**
     * Call after setContentView, because the toolbar is looked up in the inflated layout.
     */
    protected void setupToolbar() {
        toolbar = (Toolbar) findViewById(elvidor.android.app.R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Needs setupToolbar first, since toolbar is null until then.
     */
    protected void finishSetup() {
        AppFunctions appFunctions = AppFunctions.getInstance(this);
        toolbar.setBackgroundColor(appFunctions.getHeaderBgColor());
        toolbar.setTitleTextColor(appFunctions.getHeaderTextColor());
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
