/*
 * Main tabbed storefront screen: it turns the app's feature list into a row of tabs over a
 * ViewPager, keeps a back-navigation history of tab positions, and routes incoming deep links to
 * product or collection screens. onCreate picks the layout, wires the page-change listener and
 * handles any deep link on the launching intent, but the tabs are only built later. When the base
 * activity reports its service bound, onServiceBound reads the intent extras to choose the
 * starting tab, may post message 14, and then calls setupTabs to create the FeaturePagerAdapter.
 * Replies to that message come back through MenuMessageHandler and move the pager to selectedTab.
 * Static fields (history, selected feature, flags) are shared by every instance of the class, and
 * onDestroy resets flags owned by other screens so the next instance reloads fresh data.
 */
package elvidor.android.app;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elvidor.android.app.a.FeaturePagerAdapter;
import elvidor.android.app.activities.ProductActivity;
import elvidor.android.app.activities.ProductDetailsActivity;
import elvidor.android.app.activities.ShopBaseActivity;
import elvidor.android.app.core.ActionListener;
import elvidor.android.app.core.AppDispatcher;
import elvidor.android.app.core.PositionListener;
import elvidor.android.app.home.CategoryFragment;
import elvidor.android.app.home.HomeFragment;
import elvidor.android.app.home.HomeFragment2;
import elvidor.android.app.home.MorePageFragment;
import elvidor.android.app.home.MyProfileFragment;
import elvidor.android.app.home.ShoppingCartFragment;
import elvidor.android.app.home.WishListFragment;
import elvidor.android.app.view.SlidingTabLayout;
import elvidor.android.app.view.TabStripView;

import com.viewpagerindicator.a_2;

import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ProductModel;

public class MainMenuTypeThree extends ShopBaseActivity implements ActionListener,
        PositionListener {

    /**
     * Tab positions with the most recent at index 0. onCreate seeds it with 0, onSelected moves a
     * position to the front without duplicates, and onBackPressed pops the front entry. It is
     * static, so onCreate recreates it on each new instance.
     */
    private static ArrayList<Integer> menuHistory;
    /**
     * Set once an intent's feature_json carries a menu_position; when true, onServiceBound posts
     * message 14 so the reply handler moves the pager to selectedTab.
     */
    public static boolean menuPositionSet = false;
    /**
     * feature_id from the last intent's feature_json. While it matches the cart feature id,
     * onPageSelected does not refresh the newly shown fragment.
     */
    public static String selectedFeatureId = "";
    public static boolean isMainActive=false;
    private AppDispatcher settings;
    private Messenger messenger;
    private RelativeLayout mainRelative;

    /**
     * Fragment of the page last reported by onPageSelected; refreshCurrentFragment works on it and
     * accepts null.
     */
    private Fragment currentFragment;

    protected SharedPreferences prefs;
    protected SharedPreferences.Editor prefsEditor;
    private ViewPager viewPager;
    private FeaturePagerAdapter pagerAdapter;
    private AppFunctions shopManager;
    /**
     * Full feature array from AppFunctions, loaded in setupTabs; it stays null until then.
     */
    private JSONArray menuItems;
    /**
     * Features actually shown as tabs; an index into this array is also the pager position and the
     * tab strip child index.
     */
    private JSONArray visibleMenuItems;
    private AppState cartManager;
    private SlidingTabLayout tabLayout;
    boolean isReady = false;
    boolean isDirty = false;
    private String appId = "";
    private String apiKey = "";
    /**
     * Cap on how many leading features become tabs before the More entry; setupTabs lowers it to
     * the array length when fewer features exist.
     */
    private int maxMenuItems = 5;
    /**
     * Pager position to open; only setSelectedTab writes it, so it stays within 0..4 unless a
     * negative menu_position arrives.
     */
    public int selectedTab = 0;
    /**
     * Last position reported by onPageSelected; onResume uses it to pick which screen view to send
     * to analytics.
     */
    private int currentTabIndex = 0;
    /**
     * Becomes true when a HomeFragment is refreshed as the current page, which makes onDestroy
     * record the is_first_launch preference.
     */
    private boolean isFirstLaunch=false;


    /**
     * Clears the list, detail, product-cache and wish-list flags held by AppState, HomeFragment
     * and HomeFragment2, so the next main screen reloads its data rather than reusing this
     * instance's state.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cartManager.setListDirty(true);
        cartManager.setHasChanges(false);
        AppState.setDetailsLoaded(false);
        HomeFragment.hasCachedProducts = false;
        HomeFragment.cachedJsonStored = false;
        HomeFragment.productTag = "";
        HomeFragment2.newUpdatesAvailable = false;
        HomeFragment2.layouts = null;
        AppState.isWishListLoaded = false;

        // Written only when the home page was shown during this instance, so "next_launch" is
        // stored after a session that reached home.
        if(isFirstLaunch)
        putStringPref("is_first_launch","next_launch");

    }

    /**
     * Order matters: the layout must be set before the view lookups, and the pager listener is
     * attached before any adapter exists; the adapter itself arrives in setupTabs once the service
     * is bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The font is loaded from assets once and cached globally for the whole process.
        if (AppGlobals.appTypeface == null) {
            AppGlobals.appTypeface = Typeface.createFromAsset(getAssets(),
                    "default_font.ttf");
        }

        // The client's menu type chooses the layout; the lookups below expect main_relative,
        // sliding_tabs and mainViewpager in whichever layout is used, since tabLayout is used
        // immediately.
        if (!TextUtils.isEmpty(AppGlobals.clientInfo.getMenu_type()) && AppGlobals.clientInfo.getMenu_type().equalsIgnoreCase(getString(R.string.menu_type_3))) {
            setContentView(R.layout.main_menu_type_3);
        } else {
            setContentView(R.layout.activity_main);
        }
        isMainActive=true;
        mainRelative = (RelativeLayout) findViewById(R.id.main_relative);
        // Fresh history with tab 0 as its only entry: a back press from here empties it and
        // finishes the activity.
        menuHistory = new ArrayList<Integer>();
        menuHistory.add(0);
        settings = AppDispatcher.getInstance(this);
        // Starts empty; setupTabs appends to it, so it must not be filled anywhere else first.
        visibleMenuItems = new JSONArray();
        cartManager = AppState.getInstance(this);

        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        appId = settings.getAppId();
        apiKey = settings.getApiKey();

        // The handler is created on the main thread inside onCreate, so replies sent to this
        // messenger run on the UI thread and may touch the pager.
        messenger = new Messenger(new MenuMessageHandler());
        tabLayout = (SlidingTabLayout) this.findViewById(R.id.sliding_tabs);
        viewPager = (ViewPager) this.findViewById(R.id.mainViewpager);

        // Tracks the page the user lands on, records analytics for it and refreshes its fragment.
        viewPager.addOnPageChangeListener(new a_2() {

            @Override
            public void setViewPager(ViewPager view) {
            }

            // called when a tab page becomes selected
            @Override
            public void onPageSelected(int position) {
                try {
                    // The position indexes visibleMenuItems because the adapter was built from
                    // that same array; a missing key or index throws and is reported.
                    JSONObject tabJson = visibleMenuItems.getJSONObject(position);
                    currentTabIndex = position;

                    String featureId = tabJson.getString("feature_id");
                    String featureName = tabJson.getString("feature_name");

                    trackScreenView(featureName, featureId);

                    // When the last intent selected the cart feature, the fragment refresh is
                    // skipped.
                    if (!selectedFeatureId.equalsIgnoreCase(getApplicationContext()
                            .getResources().getString(R.string.config_shop_cart))) {
                        if (pagerAdapter != null) {
                            // The adapter may not have created this page's fragment yet; a null
                            // result just makes refreshCurrentFragment do nothing.
                            currentFragment = pagerAdapter.getCachedFragment(position);
                            refreshCurrentFragment();
                        }
                    }
                } catch (Exception e) {
                    new ExceptionReportTask(MainMenuTypeThree.this, e, getResources()
                            .getString(R.string.app_id), getResources()
                            .getString(R.string.api_key), this.getClass()
                            .getSimpleName()).execute();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        shopManager = AppFunctions.getInstance(this);

        tabLayout.setDividerColors(getResources().getColor(R.color.transparent));
        tabLayout.setBackgroundColor(shopManager.getMenuBgColor());

        tabLayout.bringToFront();
        // Deep links on the launching intent are handled at once, before tabs exist, since
        // handleDeepLink starts other activities rather than switching tabs.
        handleDeepLink(getIntent());
    }

    /**
     * Only positions up to 4 are accepted, matching the default five-tab cap; for example a
     * menu_position of 7 leaves selectedTab at its previous value, such as 0.
     */
    private void setSelectedTab(int menuPosition) {
        if (menuPosition <= 4) {
            selectedTab = menuPosition;
        }
    }

    /**
     * Asks the current fragment to reload according to its type: the cart re-requests its
     * contents, the profile refreshes, HomeFragment2 refreshes its adapters. For HomeFragment it
     * only sets isFirstLaunch. Any failure is sent to ExceptionReportTask instead of being
     * rethrown.
     */
    private void refreshCurrentFragment() {
        try {
            if (currentFragment != null) {
                if (currentFragment instanceof ShoppingCartFragment) {
                    ((ShoppingCartFragment) currentFragment).requestCart();
                }else if (currentFragment instanceof MyProfileFragment){
                    ((MyProfileFragment)currentFragment).refreshData();
                }else if (currentFragment instanceof HomeFragment2){
                    ((HomeFragment2) currentFragment).refreshAdapters();
                }else if (currentFragment instanceof HomeFragment){
                    isFirstLaunch=true;
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Receives replies to messages sent through sendMessage; only code 14 is handled here, and all
     * others go to the default Handler.
     */
    @SuppressLint("HandlerLeak")
    private class MenuMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 14:
                    handleInitLibDataResponse(msg);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Acts only when the reply's REQUEST_STATUS is true, and then moves the pager to selectedTab.
     * Because a Handler runs messages from its looper queue, this is handled after onServiceBound
     * has returned and setupTabs has filled menuItems.
     */
    private void handleInitLibDataResponse(Message msg) {
        try {
            Bundle data = msg.getData();

            if (data.getBoolean("REQUEST_STATUS")) {
                viewPager.setCurrentItem(selectedTab);
                // The length check keeps getJSONObject within range; for example selectedTab 3
                // with three visible tabs skips the log line.
                if (menuItems.length() > 0 && visibleMenuItems.length() > selectedTab) {
                    JSONObject selectedMenuItem = visibleMenuItems.getJSONObject(selectedTab);
                    System.out.println("menuJsonArray Detail-"
                            + selectedMenuItem.getString("feature_name"));
                }

            }
        } catch (Exception e) {
            new ExceptionReportTask(MainMenuTypeThree.this, e, getResources()
                    .getString(R.string.app_id), getResources()
                    .getString(R.string.api_key), this.getClass()
                    .getSimpleName()).execute();
        }
    }

    /**
     * Switches the pager to the tab of the given feature, using the page_position argument the
     * adapter stored in that fragment. If no fragment is found, getArguments on null throws and
     * the catch reports it.
     */
    @Override
    public void showFeatureTab(String featureId, String action) {
        try {
            if (pagerAdapter != null) {
                Fragment cachedFragment = pagerAdapter.getFragmentByFeatureId(featureId);
                Bundle b = cachedFragment.getArguments();

                if (b.containsKey("page_position")) {
                    int position = b.getInt("page_position");
                    viewPager.setCurrentItem(position);
                }
                // Only the profile feature with the change_tab_to_favourite action goes on to pick
                // between the wish list and the profile.
                if (featureId.equalsIgnoreCase(getResources().getString(
                        R.string.config_shop_profile))
                        && action.equalsIgnoreCase("change_tab_to_favourite")) {

                    // bring the favourite tab
                    String isWishlistEnabled = Utility.getInstance(MainMenuTypeThree.this).getCustomerAccountSettings();

                    // An empty account setting or the "disabled" value both lead to the wish-list
                    // path; any other value resets the profile fragment, which is cast to
                    // MyProfileFragment.
                    if (!TextUtils.isEmpty(isWishlistEnabled)) {
                        if (isWishlistEnabled.equalsIgnoreCase(getApplicationContext()
                                .getString(R.string.disabled))) {
                            // This acts on a new WishListFragment instance, not on a fragment held
                            // by the pager.
                            new WishListFragment().onSectionSelected("Favorite");
                        } else {
                            ((MyProfileFragment) cachedFragment).resetState();
                        }

                    } else {
                        new WishListFragment().onSectionSelected("Favorite");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Pops the current tab from the history and shows the one before it. For example, history [2,
     * 0] becomes [0] and the pager goes to 0; a second press empties it and the activity closes
     * with a fade.
     */
    @Override
    public void onBackPressed() {
        if (menuHistory.size() > 0) {
            menuHistory.remove(0);
        }
        if (menuHistory.size() > 0) {
            viewPager.setCurrentItem(menuHistory.get(0));
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);
        }
        // Cleared on every back press, including ones that only switch tabs.
        isMainActive=false;
    }

    /**
     * Extras are read before setupTabs so selectedTab is known when the adapter is built. reload
     * is false, so the seeded history entry is replaced by the requested position.
     */
    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {
        Intent i = this.getIntent();
        if (i != null) {
            applyIntentExtras(i, false);
        }
        if (menuPositionSet) {
            sendMessage(14, null);
        }
        setupTabs();
    }

    /**
     * Reads feature_json from the intent to pick the start tab and selected feature. Example with
     * reload false: history [0] and {"menu_position":2,"feature_id":"x"} give history [2],
     * selectedTab 2, menuPositionSet true and selectedFeatureId "x". With reload true, as from
     * onNewIntent, the history is left alone.
     */
    private void applyIntentExtras(Intent i, boolean reload) {
        try {
            if (i.hasExtra("feature_json")) {
                Bundle data = i.getExtras();
                String featureJson = data.getString("feature_json");
                if (!TextUtils.isEmpty(featureJson)) {
                    JSONObject obj = new JSONObject(featureJson);
                    if (obj.has("menu_position")) {
                        if (!reload) {
                            // Drops the seeded entry so the requested position becomes the only
                            // one; on an empty history this throws and the catch reports it.
                            menuHistory.remove(0);
                        }
                        int menuPosition = obj.getInt("menu_position");
                        // Positions above 4 are ignored by setSelectedTab, but the raw value is
                        // still put into the history.
                        setSelectedTab(menuPosition);
                        if (!reload) {
                            menuHistory.add(0, menuPosition);
                        }
                        menuPositionSet = true;
                        Logger.log("Menu position", String.valueOf(menuPosition));
                        String feature_id = obj.getString("feature_id");
                    }
                    if (obj.has("feature_id")) {
                        selectedFeatureId = obj.getString("feature_id");
                    }
                }
            }
        } catch (Exception e) {

            new ExceptionReportTask(MainMenuTypeThree.this, e, appId, apiKey, "")
                    .execute();
            e.printStackTrace();
        }
    }

    /**
     * A new intent reuses this instance: extras are applied without touching the history, any deep
     * link is followed, and then the pager moves to selectedTab even when the intent is null.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            isMainActive = true;
            applyIntentExtras(intent, true);
            handleDeepLink(intent);
        }
        viewPager.setCurrentItem(selectedTab);
        Logger.log("selected tab", String.valueOf(selectedTab));
    }

    /**
     * Passes this activity's messenger so that replies reach MenuMessageHandler.
     */
    @Override
    public void sendMessage(int arg, Bundle data) {
        sendMessageWithReply(arg, data, messenger);
    }

    /**
     * Refreshes the cart badge only when AppState marks the cart dirty, clearing the flag first so
     * the badge is redrawn once per change. It then refreshes the current fragment and sends a
     * screen-view event for the tab at currentTabIndex.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (cartManager.isCartDirty()) {
            cartManager.setCartDirty(false);
            refreshCartBadge();
        }
        refreshCurrentFragment();

        try {
            // Before setupTabs has run there is no adapter, so no analytics event is sent on the
            // first resume.
            if (pagerAdapter != null) {

                // The event depends on the fragment type: each branch sends the same payload apart
                // from the screen name.
                Fragment cachedFragment = pagerAdapter.getCachedFragment(currentTabIndex);

                if (cachedFragment instanceof ShoppingCartFragment) {
                    JSONObject inputParas = new JSONObject();
                    String screen_name = getString(R.string.tag_analytics_cart);

                    inputParas.put(getString(R.string.tag_analytics_feature_name), screen_name);
                    inputParas
                            .put(getString(R.string.tag_analytics_action),
                                    getString(R.string.tag_analytics_screens));

                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put(getString(R.string.tag_analytics_macro_platform),
                            getString(R.string.tag_analytics_macro_value_platform));

                    shopManager.sendGaTrackingEvents(map, inputParas);
                } else if (cachedFragment instanceof HomeFragment) {
                    JSONObject inputParas = new JSONObject();
                    String screen_name = getString(R.string.tag_analytics_home);

                    inputParas.put(getString(R.string.tag_analytics_feature_name), screen_name);
                    inputParas
                            .put(getString(R.string.tag_analytics_action),
                                    getString(R.string.tag_analytics_screens));

                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put(getString(R.string.tag_analytics_macro_platform),
                            getString(R.string.tag_analytics_macro_value_platform));

                    shopManager.sendGaTrackingEvents(map, inputParas);
                } else if (cachedFragment instanceof HomeFragment2) {
                    JSONObject inputParas = new JSONObject();
                    String screen_name = getString(R.string.tag_analytics_home);

                    inputParas.put(getString(R.string.tag_analytics_feature_name), screen_name);
                    inputParas
                            .put(getString(R.string.tag_analytics_action),
                                    getString(R.string.tag_analytics_screens));

                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put(getString(R.string.tag_analytics_macro_platform),
                            getString(R.string.tag_analytics_macro_value_platform));

                    shopManager.sendGaTrackingEvents(map, inputParas);
                } else if (cachedFragment instanceof CategoryFragment) {
                    JSONObject inputParas = new JSONObject();
                    String screen_name = getString(R.string.tag_analytics_category);

                    inputParas.put(getString(R.string.tag_analytics_feature_name), screen_name);
                    inputParas
                            .put(getString(R.string.tag_analytics_action),
                                    getString(R.string.tag_analytics_screens));

                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put(getString(R.string.tag_analytics_macro_platform),
                            getString(R.string.tag_analytics_macro_value_platform));

                    shopManager.sendGaTrackingEvents(map, inputParas);
                } else if (cachedFragment instanceof MorePageFragment) {
                    JSONObject inputParas = new JSONObject();
                    String screen_name = getString(R.string.tag_analytics_more);

                    inputParas.put(getString(R.string.tag_analytics_feature_name), screen_name);
                    inputParas
                            .put(getString(R.string.tag_analytics_action),
                                    getString(R.string.tag_analytics_screens));

                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put(getString(R.string.tag_analytics_macro_platform),
                            getString(R.string.tag_analytics_macro_value_platform));

                    shopManager.sendGaTrackingEvents(map, inputParas);
                } else if (cachedFragment instanceof WishListFragment) {
                    JSONObject inputParas = new JSONObject();
                    String screen_name = getString(R.string.tag_analytics_favorite);

                    inputParas.put(getString(R.string.tag_analytics_feature_name), screen_name);
                    inputParas
                            .put(getString(R.string.tag_analytics_action),
                                    getString(R.string.tag_analytics_screens));

                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put(getString(R.string.tag_analytics_macro_platform),
                            getString(R.string.tag_analytics_macro_value_platform));

                    shopManager.sendGaTrackingEvents(map, inputParas);
                } else if (cachedFragment instanceof MyProfileFragment) {
                    JSONObject inputParas = new JSONObject();
                    String screen_name = getString(R.string.tag_analytics_my_profile);

                    inputParas.put(getString(R.string.tag_analytics_feature_name), screen_name);
                    inputParas
                            .put(getString(R.string.tag_analytics_action),
                                    getString(R.string.tag_analytics_screens));

                    HashMap<String, Object> map = new HashMap<String, Object>();

                    map.put(getString(R.string.tag_analytics_macro_platform),
                            getString(R.string.tag_analytics_macro_value_platform));

                    shopManager.sendGaTrackingEvents(map, inputParas);
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(MainMenuTypeThree.this, e, appId, apiKey, "")
                    .execute();
        }
    }



    /**
     * Linear, case-insensitive search for the first visible tab with this feature_id; items
     * without the key are skipped. Example: tabs [home, categories, cart] and the cart id return
     * 2. It returns -1 if nothing matches or if reading the array fails.
     */
    public int indexOfFeature(String featureId) {
        int index = -1;
        try {
            for (int i = 0; i < visibleMenuItems.length(); i++) {
                JSONObject obj = visibleMenuItems.getJSONObject(i);
                if (obj.has("feature_id")) {
                    String feature = obj.getString("feature_id");
                    if (featureId.equalsIgnoreCase(feature)) {
                        return i;
                    }
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();
        }
        return index;
    }

    /**
     * Updates the count badge on the cart tab, using the fact that tab strip children appear in
     * the same order as visibleMenuItems.
     */
    @Override
    public void refreshCartBadge() {

        try {
            TabStripView view = tabLayout.getTabStripView();
            int featureIndex = indexOfFeature(getResources().getString(
                    R.string.config_shop_cart));
            if (featureIndex != -1) {
                // The child view is expected to be a RelativeLayout holding txt_cart_count;
                // another view type fails the cast and is reported.
                RelativeLayout layout = (RelativeLayout) view.getChildAt(featureIndex);
                TextView cartCountNew = (TextView) layout.findViewById(R.id.txt_cart_count);
                // The number shown is the count of entries in the shopping-cart list, so three
                // entries show "3"; an empty or null cart hides the badge.
                if (cartManager.getShoppingCart() != null
                        && cartManager.getShoppingCart().size() > 0) {
                    String itemsInCart = String.valueOf(cartManager.getShoppingCart().size());
                    cartCountNew.setText(itemsInCart);
                    cartCountNew.setVisibility(View.VISIBLE);
                } else {
                    cartCountNew.setVisibility(View.GONE);
                }
            } else {
                if (tabLayout != null) {
                    tabLayout.invalidate();
                }
                if (pagerAdapter != null) {
                    pagerAdapter.disableUpdates();
                    pagerAdapter.notifyDataSetChanged();
                    pagerAdapter.enableUpdates();
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Moves the selected position to the front of the history, removing an older copy first.
     * Example: [2, 0] and position 0 become [0, 2].
     */
    @Override
    public void onSelected(int position) {
        for (int i = 0; i < menuHistory.size(); i++) {
            if (position == menuHistory.get(i)) {
                menuHistory.remove(i);
                break;
            }
        }
        menuHistory.add(0, position);

    }

    /**
     * Takes up to maxMenuItems leading features as tabs and appends a synthetic More entry when
     * none of them is More. Example: three features [home, categories, cart] give four tabs ending
     * in More; eight features with More at index 6 give the first five plus an appended More, six
     * tabs in all. It must run only once per instance, because it appends to visibleMenuItems.
     */
    private void setupTabs() {
        try {
            menuItems = shopManager.getFeaturesArray();

            int len = menuItems.length();
            if (len < maxMenuItems) {
                maxMenuItems = len;
            }

            boolean moreAvailable = false;

            for (int i = 0; i < maxMenuItems; i++) {
                JSONObject obj = menuItems.getJSONObject(i);
                visibleMenuItems.put(obj);

                if (obj.getString("feature_id").equalsIgnoreCase(
                        getResources().getString(R.string.config_shop_more))) {
                    moreAvailable = true;
                }
            }

            if (moreAvailable == false) {
                JSONObject obj = new JSONObject();
                obj.put("feature_id", getString(R.string.config_shop_more));
                obj.put("layout_id", getString(R.string.config_shop_more));
                obj.put("icon_path", "");
                obj.put("feature_name", "More");
                // app_feature_id "-1" marks the More entry built here, not one taken from the
                // configured feature list.
                obj.put("app_feature_id", "-1");
                visibleMenuItems.put(obj);
            }

            // The adapter gets the same array the listener and indexOfFeature read, which keeps
            // positions aligned.
            pagerAdapter = new FeaturePagerAdapter(this.getSupportFragmentManager(), this,
                    visibleMenuItems);
            viewPager.setAdapter(pagerAdapter);
            // selectedTab must be within visibleMenuItems here; an out-of-range index throws, and
            // the rest of the setup, including linking the tab strip, is skipped.
            String featureId = visibleMenuItems.getJSONObject(selectedTab).getString("feature_id");
            tabLayout.setViewPager(viewPager);
            Fragment cachedFragment = pagerAdapter.getCachedFragment(selectedTab);
            // Only when starting on the first tab is the fragment's own on-show hook called
            // directly; if no fragment is cached yet, no branch matches.
            if (selectedTab == 0) {
                if (cachedFragment instanceof ShoppingCartFragment) {
                    ((ShoppingCartFragment) cachedFragment).trackScreen();
                } else if (cachedFragment instanceof HomeFragment) {
                    ((HomeFragment) cachedFragment).refresh();
                } else if (cachedFragment instanceof HomeFragment2) {
                    ((HomeFragment2) cachedFragment).refreshAdapters();
                } else if (cachedFragment instanceof CategoryFragment) {
                    ((CategoryFragment) cachedFragment).trackScreenView();
                } else if (cachedFragment instanceof MorePageFragment) {
                    ((MorePageFragment) cachedFragment).trackMorePage();
                } else if (cachedFragment instanceof WishListFragment) {
                    ((WishListFragment) cachedFragment).onScreenShown();
                }

            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Three routes: a target_url extra outside the app's deep-link host opens in a Custom Tab; a
     * target_url on that host is split into product and collection ids through AppFunctions; with
     * no target_url, the intent data or a stored referrer URL is parsed from its path segments.
     */
    private void handleDeepLink(Intent intent) {
        try {
            String deepLinkingUrl = "";
            SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

            if (intent != null) {

                if (intent.hasExtra("target_url")) {
                    String targetUrl = intent
                            .getStringExtra("target_url");
                    if (!TextUtils.isEmpty(targetUrl)) {
                        deepLinkingUrl = targetUrl;
                    }
                }

                // The host test is a substring match on the whole URL string, not a parsed host
                // comparison.
                if (!TextUtils.isEmpty(deepLinkingUrl)
                        && !(deepLinkingUrl.contains(getString(R.string.deep_link_host)))) {
                    Uri deeplinkUri = Uri.parse(deepLinkingUrl);

                    // The Custom Tab uses the app's header color and back-arrow icon, shows the
                    // page title and adds the default share item.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(shopManager.getHeaderBgColor());
                    builder.setShowTitle(true);

                    Bitmap backIcon = BitmapFactory.decodeResource(getResources(),
                            R.drawable.back_arrow);

                    builder.setCloseButtonIcon(backIcon);
                    builder.addDefaultShareMenuItem();
                    CustomTabsIntent customTabsIntent = builder.build();

                    customTabsIntent.launchUrl(MainMenuTypeThree.this, deeplinkUri);

                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } else if (!TextUtils.isEmpty(deepLinkingUrl)) {
                    // Both lookups run independently, so a URL yielding both a product and a
                    // collection id starts both activities.
                    String productId = shopManager.getUrlPathSegment(deepLinkingUrl,
                            "products");
                    if (!TextUtils.isEmpty(productId)) {
                        Intent productDeatils = new Intent(this,
                                ProductDetailsActivity.class);
                        ProductModel mProductModel = new ProductModel();
                        mProductModel.setProduct_id(productId);
                        productDeatils.putExtra("TAG", mProductModel);
                        productDeatils.putExtra("ID", 0);
                        startActivity(productDeatils);
                    }

                    String collectionId = shopManager.getUrlPathSegment(deepLinkingUrl,
                            "collections");
                    if (!TextUtils.isEmpty(collectionId)) {
                        Intent productCategory = new Intent(this, ProductActivity.class);
                        CategoryModel mCategoryModel = new CategoryModel();
                        mCategoryModel.setCategory_id(collectionId);
                        productCategory.putExtra(getString(R.string.categorymodel),
                                mCategoryModel);

                        String collectoinTitle = shopManager.getUrlQueryParam(deepLinkingUrl,
                                "title");
                        if (!TextUtils.isEmpty(collectoinTitle)) {
                            productCategory.putExtra(getString(R.string.title), collectoinTitle);
                        }

                        productCategory.putExtra("ID",
                                mCategoryModel.getCategory_id());

                        startActivity(productCategory);
                    }
                } else {
                    // Without a target_url, the intent's own data URI is used; if there is none,
                    // the referrer URL saved in preferences is tried.
                    Uri deepLinkuri = intent.getData();

                    if (deepLinkuri == null) {
                        // will check from the preference
                        String deeplinkingUrl = prefs.getString(
                                getString(R.string.deeplink_referrer_url), "");
                        Logger.log("Deeplinking",
                                "goToDeepLinkedScreen ->  data == null -> deeplink_referrer_url - "
                                        + deeplinkingUrl);
                        if (!TextUtils.isEmpty(deeplinkingUrl)) {
                            deepLinkuri = Uri.parse(deeplinkingUrl);
                        }
                    }

                    if (deepLinkuri != null) {
                        Logger.log("Deeplinking", "Deeplinking url = " + deepLinkuri.toString());

                        List<String> pathSegments = deepLinkuri.getPathSegments();

                        String lastSegment = deepLinkuri.getLastPathSegment();
                        String path = deepLinkuri.getPath();
                        String query = deepLinkuri.getQuery();
                        String haredUrl = deepLinkuri.getQueryParameter("title");
                        String productId = "";
                        String collectionId = "";

                        if (pathSegments != null) {

                            // A leading segment containing "home" is skipped. A segment containing
                            // "products" or "collections" is stored in productId as the route
                            // keyword, and any other segment in collectionId as the handle or id.
                            // Example: /home/products/blue-shirt gives productId "products" and
                            // collectionId "blue-shirt". With more segments, the last of each kind
                            // wins.
                            for (int i = 0; i < pathSegments.size(); i++) {
                                if (i == 0 && pathSegments.get(i).contains("home")) {
                                    continue;
                                }
                                if (pathSegments.get(i).contains(
                                        "products")
                                        || pathSegments
                                        .get(i)
                                        .contains(
                                                "collections")) {
                                    productId = pathSegments.get(i);
                                } else {
                                    collectionId = pathSegments.get(i);
                                }
                            }

                            // Both the route keyword and the identifier are required; a URL with
                            // only one of them starts nothing.
                            if (!TextUtils.isEmpty(productId)
                                    && !TextUtils.isEmpty(collectionId)) {

                                SharedPreferences.Editor editor = prefs.edit();

                                if (productId
                                        .contains("products")) {
                                    Intent productDeatils = new Intent(this,
                                            ProductDetailsActivity.class);
                                    ProductModel mProductModel = new ProductModel();

                                    // If the configured shop domain contains the link's host, the
                                    // segment is treated as a handle; otherwise it is treated as a
                                    // numeric id.
                                    if (getString(R.string.deep_link_shop_domain).contains(
                                            deepLinkuri.getHost())) {
                                        mProductModel.setProductHandle(collectionId);
                                    } else {

                                        mProductModel.setProduct_id(collectionId);
                                    }
                                    productDeatils.putExtra("TAG", mProductModel);
                                    productDeatils.putExtra("ID", 0);
                                    startActivity(productDeatils);
                                    // The stored referrer is cleared with a synchronous commit
                                    // after navigating, so the same link is not replayed on the
                                    // next launch.
                                    editor.putString(
                                            getString(R.string.deeplink_referrer_url),
                                            "").commit();
                                } else if (productId
                                        .contains("collections")) {
                                    Intent productCategory = new Intent(this,
                                            ProductActivity.class);
                                    CategoryModel mCategoryModel = new CategoryModel();

                                    if (getString(R.string.deep_link_shop_domain).contains(
                                            deepLinkuri.getHost())) {
                                        mCategoryModel.setHandle(collectionId);
                                    } else {
                                        mCategoryModel.setCategory_id(collectionId);
                                    }

                                    productCategory.putExtra(
                                            getString(R.string.categorymodel), mCategoryModel);

                                    if (!TextUtils.isEmpty(haredUrl)) {
                                        productCategory.putExtra(getString(R.string.title),
                                                haredUrl);
                                    }

                                    productCategory.putExtra("ID", collectionId);

                                    startActivity(productCategory);
                                    // Cleared in the same way as for products, so a collection
                                    // link is followed only once.
                                    editor.putString(
                                            getString(R.string.deeplink_referrer_url),
                                            "").commit();
                                }
                            } else if (!TextUtils.isEmpty(productId)) {

                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            new ExceptionReportTask(MainMenuTypeThree.this, e, getResources().getString(
                    R.string.app_id), getResources().getString(R.string.api_key),
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Sends a screen-view event: the page title goes under the screen-name macro, and the feature
     * name is chosen from the feature id, with any id not listed below counted as "more".
     */
    private void trackScreenView(String page, String featureId) {
        try {

            AppFunctions mShopManager = AppFunctions.getInstance(this);

            HashMap<String, Object> map = new HashMap<String, Object>();
            String screen_name = page;
            String featureName = "";

            map.put(getString(R.string.tag_analytics_macro_screen_name), screen_name);
            featureName = getString(R.string.tag_analytics_home);

            if (featureId.equalsIgnoreCase(getString(R.string.config_shop_home))) {
                featureName = getString(R.string.tag_analytics_home);
            } else if (featureId.equalsIgnoreCase(getString(R.string.config_shop_categories))) {
                featureName = getString(R.string.tag_analytics_category);
            } else if (featureId.equalsIgnoreCase(getString(R.string.config_shop_profile))) {

                // The profile tab counts as "my profile" only when the native-profile preference
                // is on and the account setting is neither empty nor "disabled"; in every other
                // case it counts as the favorites screen.
                if (prefs.getBoolean(getString(R.string.tag_isNativeMyProfile), false)) {

                    String isWishlistEnabled = Utility.getInstance(MainMenuTypeThree.this).getCustomerAccountSettings();

                    if (!TextUtils.isEmpty(isWishlistEnabled)) {
                        if (isWishlistEnabled.equalsIgnoreCase(getApplicationContext()
                                .getString(R.string.disabled))) {
                            featureName = getString(R.string.tag_analytics_favorite);
                        } else {
                            featureName = getString(R.string.tag_analytics_my_profile);
                        }
                    } else {
                        featureName = getString(R.string.tag_analytics_favorite);
                    }
                } else {
                    featureName = getString(R.string.tag_analytics_favorite);
                }
            } else if (featureId.equalsIgnoreCase(getString(R.string.config_shop_cart))) {
                featureName = getString(R.string.tag_analytics_cart);
            } else {
                featureName = getString(R.string.tag_analytics_more);
            }
            JSONObject inputParas = new JSONObject();
            inputParas.put(getString(R.string.tag_analytics_feature_name), featureName);
            inputParas.put(getString(R.string.tag_analytics_action),
                    getString(R.string.tag_analytics_screens));

            map.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            mShopManager.sendGaTrackingEvents(map, inputParas);
        } catch (Exception e) {

            // Failures here are reported with the client's app id from AppGlobals and an empty
            // key, not the resource values used elsewhere.
            new ExceptionReportTask(MainMenuTypeThree.this, e,
                    AppGlobals.clientInfo.getApp_id(), "", this.getClass()
                    .getSimpleName()).execute();
        }
    }

}
