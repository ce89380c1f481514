/*
 * Hosts one fragment, chosen from a feature description passed in the launching intent. onCreate
 * only stores the intent values: the buy-now flag, payment model, amount and order id. Once the
 * service binds, onServiceBound parses the "feature_details" JSON and maps its "container_id" to a
 * fragment. showFragment then packs the stored values, app info and the feature JSON into that
 * fragment's arguments and swaps it into the frame. The chosen id stays in a field so
 * onPrepareOptionsMenu can adjust menu items, and the shown fragment is kept so onResume can
 * refresh it. Failures are sent to ExceptionReportTask instead of being thrown.
 */
package elvidor.android.app.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import elvidor.android.app.R;
import elvidor.android.app.core.ActionListener;
import elvidor.android.app.core.AppDispatcher;
import elvidor.android.app.home.MoreSubPageFragment;
import elvidor.android.app.home.MyProfileFragment;
import elvidor.android.app.home.PaymentWebFragment;
import elvidor.android.app.home.ShoppingCartFragment;
import elvidor.android.app.home.WishListFragment;

import org.json.JSONObject;

import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.resource.CartPageFragment;

public class MainActivityContainer extends ShopBaseActivity implements View.OnClickListener, ActionListener {

    private String title = "";
    private String subtitle = "";
    private String label = "";

    /**
     * Set by createContainerFragment and read by onPrepareOptionsMenu; while it is empty, no menu
     * branch matches.
     */
    private String containerId = "";
    private AppDispatcher appSettings;

    /**
     * Stays null when the intent has no payment model extra, and is passed on to the fragment as
     * it is.
     */
    private PaymentOptionsModel paymentModel;
    private boolean isFromBuyNow = false;
    /**
     * 0.0 when the launching intent has no "payment_amount" extra.
     */
    private float paymentAmount;
    /**
     * Null when the intent has no "orderId" extra.
     */
    private String orderId;

    protected FragmentManager fragmentManager;
    /**
     * Updated only after a transaction has been committed and the title set in showFragment;
     * onResume uses it to pick a refresh call.
     */
    private Fragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_container);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(getString(R.string.tag_is_from_buy_now))) {
                isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
            }
        }

        Logger.log("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(isFromBuyNow));

        // Without the extra, paymentModel keeps its null default and only the missing mode is
        // logged.
        if (intent != null && intent.hasExtra(getString(R.string.tag_payment_model))) {
            paymentModel = (PaymentOptionsModel) intent.getSerializableExtra(getString(R.string.tag_payment_model));
            Logger.log("payment_model", "Mode " + paymentModel.getName());
        } else {
            Logger.log("payment_model", "Mode Not Received");
        }

        appSettings = AppDispatcher.getInstance(this);
        paymentAmount = getIntent().getFloatExtra("payment_amount", 0.0f);
        orderId = getIntent().getStringExtra("orderId");

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void refreshCartBadge() {

    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showFragment(Fragment fragment, JSONObject featureJsonObject) {
        try {
            if (fragment != null) {
                Bundle bundledArguments = new Bundle();
                // Every fragment gets the same argument keys, whatever its type, so each fragment
                // reads only the keys it needs.
                bundledArguments.putString("app_details", appSettings.buildAppInfo().toString());
                bundledArguments.putString("feature_details", featureJsonObject.toString());
                bundledArguments.putFloat("payment_amount", paymentAmount);
                bundledArguments.putString("orderId", orderId);

                bundledArguments.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                bundledArguments.putSerializable(getString(R.string.tag_payment_model), paymentModel);
                // The support manager is fetched again on each call, and the field is left for
                // subclasses to reuse.
                fragmentManager = getSupportFragmentManager();
                fragment.setArguments(bundledArguments);

                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Replace removes whatever fragment currently sits in main_frame_container and
                // adds this one with an empty tag.
                ft.replace(R.id.main_frame_container, fragment, "");
                // commit is asynchronous, so the fragment's views are not created yet when the
                // title is set below.
                ft.commit();
                // getString throws when "feature_name" is absent; the catch below reports it, and
                // currentFragment is then not updated even though the transaction was already
                // committed.
                String featuretitle = featureJsonObject.getString("feature_name");
                // A JSON null comes back from getString as the text "null", so it is treated like
                // an empty name and clears the title.
                if (!TextUtils.isEmpty(featuretitle) && !featuretitle.toString().equals("null")) {
                    setToolbarSpannedTitle(Html.fromHtml(featuretitle));

                } else {
                    setTitle("");
                }

                currentFragment = fragment;
            } else {
                Logger.log("MainMenuTypeThree", "Error in creating fragment");
            }
        } catch (Exception ex) {
            new ExceptionReportTask(this, ex, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }

    }

    @Override
    public void showFeatureTab(String featureId, String action) {
    }

    /**
     * Fragment creation waits for the service binding instead of running in onCreate, so the
     * fragments are only shown once the service is bound.
     */
    @Override
    protected void onServiceBound(ComponentName className, IBinder service) {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // getExtras returns null when the intent carries no extras; the resulting
                // exception is reported by the catch and no fragment is shown.
                String data = intent.getExtras().getString("feature_details");
                JSONObject featureJsonObject = new JSONObject(data);
                // This local variable shadows the field; the field is set inside
                // createContainerFragment.
                String containerId = featureJsonObject.getString("container_id");
                Fragment fragment = this.createContainerFragment(containerId);
                showFragment(fragment, featureJsonObject);
            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    // Picks the fragment for the given container id; null when the id is unknown
    private Fragment createContainerFragment(String containerId) {
        Logger.log("appdebug", "container_id " + containerId);
        Fragment toReturn = null;
        // Kept in the field so onPrepareOptionsMenu can later decide which menu items to show or
        // hide.
        this.containerId = containerId;

        if (this.containerId.equals("1")) {
            toReturn = new PaymentWebFragment();
        } else if (this.containerId.equals("2")) {
            toReturn = new ShoppingCartFragment();
        } else if (this.containerId.equals("3")) {
            toReturn = new MoreSubPageFragment();
        } else if (this.containerId.equals("4")) {
            // Forces the menu to be rebuilt so that onPrepareOptionsMenu runs its id "4" branch
            // with the new containerId.
            invalidateOptionsMenu();
            toReturn = new CartPageFragment();
        } else if (this.containerId.equals("5")) {
            //My profile
            toReturn = new MyProfileFragment();
        } else if (this.containerId.equals("6")) {
            //My wishlist
            toReturn = new WishListFragment();
        }
        // For an id outside "1" to "6", null goes back and showFragment only logs an error.
        return toReturn;
    }

    /**
     * Branches on the id stored by createContainerFragment; the ids "1" and "3" leave the menu
     * untouched.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (containerId.equals("2")) {
            menu.findItem(R.id.action_product_grid_list_view).setVisible(false);
        } else if (containerId.equals("4")) {
            try {
                menu.findItem(R.id.action_cart).setVisible(true);
                menu.findItem(R.id.action_product_grid_list_view).setVisible(false);
                // The cart action view opens a fresh instance of this activity with container id
                // "2". It passes the amount on, but not the order id, payment model or buy-now
                // flag.
                menu.findItem(R.id.action_cart).getActionView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject featureJsonObject = new JSONObject();
                            featureJsonObject.put("feature_name", themeManager.getFeatureName(getString(R.string.config_shop_cart)));
                            featureJsonObject.put("container_id", "2");
                            Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                            intent.putExtra("feature_details", featureJsonObject.toString());
                            intent.putExtra("payment_amount", paymentAmount);
                            startActivity(intent);
                        } catch (Exception ex) {
                        }
                    }

                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (containerId.equals("5")) {
            menu.findItem(R.id.action_product_grid_list_view).setVisible(false);
        } else if (containerId.equals("6")) {
            menu.findItem(R.id.action_product_grid_list_view).setVisible(false);
        }
        // Returning true keeps the menu displayed after the changes.
        return true;
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set with an empty intent before super finishes the activity, so the
        // caller's onActivityResult always sees OK.
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        super.onBackPressed();
        // animation
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Only a ShoppingCartFragment reacts: it reloads its cart and the slide transition is applied.
     * Other fragments are ignored, and exceptions are swallowed silently.
     */
    public void onFragmentReturned(Fragment fragment) {

        try {
            if (fragment instanceof ShoppingCartFragment) {
                ShoppingCartFragment f = (ShoppingCartFragment) fragment;
                f.requestCart();

                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        } catch (Exception e) {

        }

    }

    protected void onResume() {
        super.onResume();

        //refresh the shown fragment when coming back to this screen
        try {
            // Null until the first successful showFragment, so a resume before the service binds
            // refreshes nothing.
            if (currentFragment != null) {
                if (currentFragment instanceof ShoppingCartFragment) {
                    ShoppingCartFragment f = (ShoppingCartFragment) currentFragment;
                    f.requestCart();
                } else if (currentFragment instanceof MyProfileFragment) {
                    MyProfileFragment f = (MyProfileFragment) currentFragment;
                    f.refreshData();
                } else if (currentFragment instanceof WishListFragment) {
                    WishListFragment f = (WishListFragment) currentFragment;
                    f.onScreenShown();
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }
}
