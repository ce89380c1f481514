package privaza.android.baselib;

import android.support.v7.app.AppCompatActivity;

import privaza.android.baselib.core.AppFunctions;

/**
 * Base of the activities that work on the app configuration through AppFunctions.
 */
public abstract class PlobalBaseActivity extends AppCompatActivity {

    /**
     * Never assigned here. Each subclass must set it before use.
     */
    protected AppFunctions plobalFunctions;
}
