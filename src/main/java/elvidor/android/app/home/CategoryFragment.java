/*
 * Shows the store's categories either as a flat RecyclerView list or as an expandable list,
 * choosing between them by the key of the source the categories came from. Data arrives three
 * ways: cached state in the shared AppState and the stored "category_json" preference, shown on
 * each resume; replies to requests sent through the host activity, which return to ResponseHandler
 * through a Messenger; and a "category_broadcast" receiver that compares freshly fetched
 * categories with the stored JSON. Requests are chained in stages (categories, then custom
 * collection pages, then smart collection pages), and callCategoriesAPI sends nothing while
 * AppState's running flag is set. When fetched data differs from what is shown, a "new updates"
 * banner appears and the pending list waits in AppState until the user taps it. Taps on groups,
 * children and the header banner open a product list, product details or a web page.
 */
package elvidor.android.app.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import elvidor.android.app.MainMenuTypeThree;
import elvidor.android.app.R;
import elvidor.android.app.activities.MainActivityContainer;
import elvidor.android.app.activities.ProductActivity;
import elvidor.android.app.activities.ProductDetailsActivity;
import elvidor.android.app.activities.ShopBaseActivity;
import elvidor.android.app.a.CategoryExpandableAdapter;
import elvidor.android.app.a.CategoryRecyclerAdapter;
import elvidor.android.app.core.AppDispatcher;
import elvidor.android.app.core.LogHelper;

import com.squareup.picasso.Picasso;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;

/**
 * A fragment whose view is rebuilt on each onCreateView, while the receiver, the Messenger and
 * most fetch state live either in fields set there or in static AppState members shared with the
 * rest of the app.
 */
public class CategoryFragment extends BaseFragment {

    /**
     * Adapter for the flat list, replaced with a new instance on every call to
     * populateRecyclerViewList.
     */
    private CategoryRecyclerAdapter gridAdapter = null;
    /**
     * Adapter for the expandable list, replaced with a new instance on every call to
     * populateExpandableList.
     */
    private CategoryExpandableAdapter listAdapter = null;
    private ExpandableListView expandableList = null;
    private RecyclerView recyclerView;
    /**
     * Both adapters are given this same list instance. It is cleared and refilled in place rather
     * than reassigned, and the group and child click handlers index into it by position.
     */
    private ArrayList<CategoryModel> categories;//holds the list of displayed categories
    /**
     * AppState instance used for instance queries such as canLoadMore, hasCachedCategories and the
     * collection-loaded checks; the stage flags and page counters are read through AppState's
     * static members instead.
     */
    private AppState categoryApi;
    private ProgressBar progressBar, loadMoreProgress;
    private View errorView;
    private TextView errorText;
    /**
     * Supplies the product and banner links that are passed to ProductDetailsActivity under "TAG",
     * and the app details used for web banners.
     */
    private AppDispatcher linkBuilder;
    /**
     * Last banner taken from a successful banner reply. The header click listener reads this field
     * when tapped, not when it was set, so a later reply changes where an earlier listener
     * navigates.
     */
    private BannerModel banner;
    /**
     * Header row attached only to the expandable list; it stays hidden until a banner image has
     * been found.
     */
    private View headerLayout;
    private ImageView headerImage;
    /**
     * Listens for "category_broadcast"; registered in onCreateView and unregistered in onDestroy.
     */
    private CategoryReceiver receiver;
    /**
     * Passed with every request so that replies are delivered to the ResponseHandler created in
     * onCreateView, on that handler's thread.
     */
    private Messenger messenger;
    private Gson gson;
    /**
     * Source key of the categories held behind the updates banner. It is set from AppState on
     * resume or from the stored preference on each broadcast, and the receiver copies it back into
     * AppState.
     */
    private String pendingCategoryKey;
    /**
     * Banner shown when fetched categories differ from the displayed ones; tapping it runs
     * newUpdatesClickListener.
     */
    private TextView newUpdatesView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view and wires the receiver and Messenger; no data is shown here, because
        // displayCachedResponse and callCategoriesAPI run later in onResume.
        LogHelper.log("CtgPg-onCreateView");
        gson = new Gson();
        linkBuilder = AppDispatcher.getInstance(activity);
        // When the view is rebuilt while the fragment object survives, the receiver from the
        // earlier call is still registered, so it is unregistered first; without this, two
        // receivers would both handle each broadcast.
        if (receiver != null)
            activity.unregisterReceiver(receiver);
        receiver = new CategoryReceiver();
        activity.registerReceiver(receiver, new IntentFilter("category_broadcast"));
        categoryApi = AppState.getInstance(activity);
        messenger = new Messenger(new ResponseHandler());
        View view = inflater.inflate(R.layout.categories_page_n_level, null);
        // A fresh empty list for each new view; onResume fills it from the cache.
        categories = new ArrayList<>();

        newUpdatesView = (TextView) view.findViewById(R.id.category_new_updates_available);
        newUpdatesView.setOnClickListener(newUpdatesClickListener);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_itemCategories);

        expandableList = (ExpandableListView) view.findViewById(R.id.explist_itemCategories);

        progressBar = (ProgressBar) view.findViewById(R.id.category_progressBar);
        errorView = view.findViewById(R.id.error_CategoriesPage);
        errorText = (TextView) view.findViewById(R.id.error_screen_description);

        // The header and the load-more footer belong only to the expandable list; the RecyclerView
        // has neither, so the footer spinner shows only in expandable mode.
        headerLayout = inflater.inflate(R.layout.categories_page_list_header, null);
        headerImage = (ImageView) headerLayout.findViewById(R.id.categoriesPage_header_image);

        View footerLayout = inflater.inflate(R.layout.load_more_footer, null);
        loadMoreProgress = (ProgressBar) footerLayout.findViewById(R.id.load_more_progressBar);

        expandableList.addHeaderView(headerLayout);
        expandableList.addFooterView(footerLayout);

        Button retryBtn = (Button) view.findViewById(R.id.error_screen_retry_btn);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.log("CtgPg-btn_retry_error");
                // When nothing is shown and the category, custom and smart stages all report done,
                // reloadCategories runs before the request. In any other state retry only calls
                // callCategoriesAPI, which continues from whichever stage is unfinished.
                int size = categories.size();
                if (size == 0 &&
                        AppState.categoryRequestDone &&
                        AppState.customCollectionsDone &&
                        AppState.smartCollectionsDone) {
                    categoryApi.reloadCategories();
                }
                callCategoriesAPI();
            }
        });

        // The header stays hidden until handleBannerResponse delivers a banner that has image
        // info.
        hideHeaderImage();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log("CtgPg-onResume");
        Logger.log("CtgPg-","onResume");
        // The cache is drawn first so that callCategoriesAPI sees the cached items in its count;
        // with items present it shows the small footer spinner instead of hiding both lists behind
        // the full-screen progress bar.
        displayCachedResponse();
        callCategoriesAPI();
        if (MainMenuTypeThree.menuPositionSet)
            MainMenuTypeThree.menuPositionSet = false;
    }

    /**
     * Public hook that records a screen view for the categories page through
     * logCategoryScreenView.
     */
    public void trackScreenView() {
        logCategoryScreenView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, hence the catch; nulling the field stops onCreateView from unregistering it
        // a second time.
        try {
            LogHelper.log("CtgPg-onDestroy");
            if (receiver != null)
                activity.unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Picks the first available source: the pending updated list, then AppState's in-memory list,
     * then the JSON stored under "category_json". The stored source key then decides which widget
     * populateCategories fills. Example: with no pending updates, an empty AppState list and
     * stored JSON holding three categories, the JSON is parsed, the fetch state is reset, and the
     * three models go into both this list and AppState's.
     */
    private void displayCachedResponse() {
        LogHelper.log("CtgPg-displayCachedResponse");
        Logger.log("CtgPg-", "displayCachedResponse()");
        // While updates are pending, the held list and its own key are shown in place of the
        // stored key, and the banner stays visible.
        if (AppState.isUpdatesAvailable()) {
            categories.clear();
            categories.addAll(AppState.getPendingCategories());
            newUpdatesView.setVisibility(View.VISIBLE);
            pendingCategoryKey = AppState.getPendingCategoryKey();
            Logger.log("CtgPg-", "Displaying new updates available : "+pendingCategoryKey);
            populateCategories(pendingCategoryKey);
        } else {
            newUpdatesView.setVisibility(View.INVISIBLE);
            // Key of the source last displayed, read with an empty default. A key that matches no
            // case in populateCategories leaves both widgets untouched.
            String each = getPreference(getString(R.string.current_category_displayed_from), "");
            ArrayList<CategoryModel> tempList = AppState.getCategories();
            if (tempList.size() > 0) {
                categories.clear();
                categories.addAll(tempList);
                Logger.log("CtgPg-", "Displaying available categories : "+each);
                populateCategories(each);
                // The footer spinner is shown only while a request runs and there is at least one
                // item; otherwise it is hidden.
                if (AppState.isRequestRunning()) {
                    if (categories.size() > 0)
                        loadMoreProgress.setVisibility(View.VISIBLE);
                } else {
                    loadMoreProgress.setVisibility(View.GONE);
                }
            } else {
                String json_response = getPreference("category_json", "");
                if (!TextUtils.isEmpty(json_response)) {
                    // Gson rebuilds the models from the same kind of JSON that
                    // onCategoriesBroadcast stores with toJson.
                    ArrayList<CategoryModel> models = gson.fromJson(json_response, new TypeToken<ArrayList<CategoryModel>>() {
                    }.getType());
                    // The reset empties this list and AppState's and sets every stage flag and
                    // page counter back, so the parsed result replaces rather than appends, and
                    // the next callCategoriesAPI starts again from the category request.
                    clearCategoriesAPIVariables();
                    categories.addAll(models);
                    // AppState's list is filled as well, so the next resume finds it non-empty and
                    // skips parsing the JSON again.
                    AppState.getCategories().addAll(models);
                    Logger.log("CtgPg-", "Displaying cached response : "+each);
                    populateCategories(each);
                    if (AppState.isRequestRunning()) {
                        if (categories.size() > 0)
                            loadMoreProgress.setVisibility(View.VISIBLE);
                    } else {
                        loadMoreProgress.setVisibility(View.GONE);
                    }
                } else {
                    // Nothing is cached anywhere. The error appears only once no request is
                    // running and the smart stage is done, so on a first load the progress bar
                    // stays up while the chain is still working.
                    categories.clear();
                    if(!AppState.isRequestRunning() && AppState.smartCollectionsDone)
                        showErrorIfNoCategories(getString(R.string.no_category_store));
                }
            }
        }
    }

    /**
     * Resets the whole fetch chain: done flags, both page counters to 0, and the cached category
     * and collection lists. The running flag is cleared too, so a request still in flight no
     * longer blocks callCategoriesAPI.
     */
    private void clearCategoriesAPIVariables() {
        categories.clear();
        LogHelper.log("CtgPg-clearCategoriesAPIVariables");
        AppState.categoryRequestDone = false;
        AppState.collectionRequestsDone = false;
        AppState.getCategories().clear();
        AppState.smartCollectionPage = 0;
        AppState.customCollectionPage = 0;
        AppState.customCollectionsDone = false;
        AppState.getSmartCollections().clear();
        AppState.smartCollectionsDone = false;
        AppState.getCustomCollections().clear();
        AppState.setRequestRunning(false);
    }

    public void sendRequest(int reqCode, Bundle b) {
        // Nothing is sent while detached, since getActivity() is then null; the host must be a
        // ShopBaseActivity, or the cast throws ClassCastException.
        if (getActivity() != null)
            ((ShopBaseActivity) getActivity()).sendRequest(reqCode, b, messenger);
    }

    private void handleCategoryResponse(Message msg_from_server) {
        try {
            Logger.log("CtgPg-","_handleCategoryResponse");
            // The running flag is cleared before the isAdded check, so the chain is unblocked even
            // when the reply comes after the fragment was detached.
            AppState.setRequestRunning(false);
            if (isAdded()) {
                Bundle bundle = msg_from_server.getData();
                boolean success = bundle.getBoolean("REQUEST_STATUS");
                // A failed reply is sent again at once only when categoryApi holds no cached
                // categories; on success nothing more is done here.
                if (!categoryApi.hasCachedCategories()) {
                    if (!success) {
                        callCategoriesAPI();
                    }
                }
            }
        } catch (Exception e) {
            // Errors are reported with the app id and api key string resources and the simple
            // class name.
            new ExceptionReportTask(
                    activity, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()
            ).execute();
        }
    }

    /**
     * Routes replies by their what code: 4, 39 and 40 are the codes callCategoriesAPI sends, 19
     * goes to the banner handler, and any other code is ignored. Being an inner class, it holds a
     * reference to the fragment, which is what the lint suppression covers.
     */
    @SuppressLint("HandlerLeak")
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg_from_server) {
            switch (msg_from_server.what) {
                case 4:
                    handleCategoryResponse(msg_from_server);
                    break;
                case 19:
                    handleBannerResponse(msg_from_server);
                    break;
                case 39:
                    handleCustomCollectionResponse(msg_from_server);
                    break;
                case 40:
                    handleSmartCollectionResponse(msg_from_server);
                    break;
            }
        }
    }

    /**
     * Records one screen event carrying the category tag as feature name, the screens action and
     * the platform macro. Failures are reported with the client app id from AppGlobals rather than
     * the resource values.
     */
    private void logCategoryScreenView() {
        try {
            AppFunctions analytics = AppFunctions.getInstance(getActivity());
            JSONObject feature_details = new JSONObject();
            String TAG = getString(R.string.tag_analytics_category);
            feature_details.put(getString(R.string.tag_analytics_feature_name), TAG);
            feature_details.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> feature_params = new HashMap<>();
            feature_params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            analytics.logScreenEvent(feature_params, feature_details);
        } catch (Exception e) {
            new ExceptionReportTask(
                    getActivity(),
                    e,
                    AppGlobals.clientInfo.getApp_id(),
                    "",
                    getClass().getSimpleName()
            ).execute();
        }
    }

    /**
     * Shows the header only when the reply succeeded and carries a banner with image info; every
     * other outcome hides it.
     */
    private void handleBannerResponse(Message msg_from_server) {

        try {
            if (isAdded()) {

                Bundle bundle = msg_from_server.getData();
                boolean success = bundle.getBoolean("REQUEST_STATUS");
                if (success) {
                    // The banner is read from the reply Bundle under the get_banners string as
                    // key, and it replaces the previous banner even when it is null.
                    banner = (BannerModel) bundle.getSerializable(getString(R.string.get_banners));
                    if (banner != null && banner.getImageInfo() != null) {
                        populateHeaderImage();
                    } else {
                        hideHeaderImage();
                    }
                } else {
                    hideHeaderImage();
                }

            }
        } catch (Exception e) {
            new ExceptionReportTask(
                    activity, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()
            ).execute();
        }

    }

    private void handleCustomCollectionResponse(Message msg_from_server) {
        // After each custom collection page the spinner and running flag are cleared, and, if
        // still attached, the next stage is asked for right away, so custom pages keep loading
        // without any scrolling.
        loadMoreProgress.setVisibility(View.GONE);
        AppState.setRequestRunning(false);
        Logger.log("CtgPg-","_handleCustomCollectionResponce");
        if (isAdded()) {
            callCategoriesAPI();
        }
    }

    /**
     * Unlike the custom handler, this does not ask for another request; further smart pages come
     * only from other callers of callCategoriesAPI, such as loadMoreIfNeeded.
     */
    private void handleSmartCollectionResponse(Message msg_from_server) {
        loadMoreProgress.setVisibility(View.GONE);
        Logger.log("CtgPg-","_handleSmartCollectionResponce");
        AppState.setRequestRunning(false);
    }

    /**
     * The mobile categories key selects the flat list, and the main menu, custom and smart keys
     * select the expandable list. Any other key, including empty, leaves both widgets as they
     * were. A null key makes the switch throw NullPointerException, which the catch reports.
     */
    private void populateCategories(String type) {
        try {
            LogHelper.log("CtgPg-populateCategories");
            Logger.log("CtgPg-","populateCategories "+type);
            switch (type) {
                case "category_mobile_categories":
                    populateRecyclerViewList();
                    break;
                case "category_main_menu":
                case "category_custom_categories":
                case "category_smart_categories":
                    populateExpandableList();
                    break;
            }
        } catch (Exception e) {
            new ExceptionReportTask(
                    activity, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()
            ).execute();
        }
    }

    /**
     * Hides error, footer and progress, but makes the list visible only when it has items; with
     * none, the lists keep the visibility callCategoriesAPI gave them, such as INVISIBLE while
     * loading.
     */
    private void populateRecyclerViewList() {
        LogHelper.log("CtgPg-populateRecyclerViewList");
        errorView.setVisibility(View.GONE);
        loadMoreProgress.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        if (categories.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            expandableList.setVisibility(View.GONE);
        }
        // A new adapter, layout manager and animator are set on each call rather than notifying
        // the old adapter.
        gridAdapter = new CategoryRecyclerAdapter(getActivity(), categories);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(gridAdapter);
    }


    /**
     * Same visibility rules as populateRecyclerViewList. The scroll, group and child listeners are
     * set again on each call, replacing those from the previous call.
     */
    private void populateExpandableList() {
        LogHelper.log("CtgPg-populateExpandableList");
        errorView.setVisibility(View.GONE);
        loadMoreProgress.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        if (categories.size() > 0) {
            expandableList.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        listAdapter = new CategoryExpandableAdapter(getActivity(), categories);
        expandableList.setAdapter(listAdapter);

        //set list view on scroll listener
        expandableList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Called on every scroll change and on layout; loadMoreIfNeeded decides whether a
            // request is due.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //load more categories
                loadMoreIfNeeded(firstVisibleItem, visibleItemCount);
            }
        });

        //set on group click listener
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Returns true only when it expands or collapses a group with subcategories itself,
            // which consumes the click. Every other path returns false and leaves the click to the
            // list's default handling.
            @Override
            public boolean onGroupClick(ExpandableListView par, View v,
                                        int groupPosition, long id) {


                try {
                    // A position beyond the list end throws IndexOutOfBoundsException, which the
                    // outer catch reports.
                    CategoryModel each = categories.get(groupPosition);

                    if (each != null) {
                        LogHelper.log("CtgPg-ev_categories-onGroupClick-" + each.getCategory_id());
                        if (each.getSubCategories() != null
                                && each.getSubCategories().size() > 0) {
                            // The analytics click is recorded on expand only, not on collapse.
                            if (par.isGroupExpanded(groupPosition)) {
                                par.collapseGroup(groupPosition);
                            } else {
                                par.expandGroup(groupPosition);

                                try {
                                    logCategoryClick(each, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            return true;
                        } else if (each.getCategoryType().equalsIgnoreCase(getString(R.string.category))) {

                            try {
                                logCategoryClick(each, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent it = new Intent(activity, ProductActivity.class);
                            it.putExtra("ID", each.getCategory_id());
                            it.putExtra(getString(R.string.title), each.getCategory_name());
                            // setTags("") changes the model held in categories itself, since it is
                            // the same object, before it is passed as an extra.
                            each.setTags("");
                            it.putExtra(getString(R.string.categorymodel), each);
                            activity.startActivity(it);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                        } else if (each.getCategoryType().equalsIgnoreCase(getString(R.string.product))) {
                            try {
                                logCategoryClick(each, null);

                                Intent intent = new Intent(activity,
                                        ProductDetailsActivity.class);
                                intent.putExtra("TAG",
                                        linkBuilder.getProductLink(each));
                                // The product is identified by the link under "TAG", and ID is set
                                // to 0 on this path.
                                intent.putExtra("ID", 0);
                                startActivity(intent);
                                getActivity().overridePendingTransition(
                                        R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);
                            } catch (Exception e1) {

                                new ExceptionReportTask(
                                        activity, e1,
                                        getResources().getString(R.string.app_id),
                                        getResources().getString(R.string.api_key),
                                        getClass().getSimpleName()
                                ).execute();
                            }
                        } else if (each.getCategoryType().equalsIgnoreCase(getString(R.string.webview))) {
                            try {

                                // An empty tag and the literal text "null" both count as no URL,
                                // and then nothing opens.
                                if (TextUtils.isEmpty(each.getTags()) || each.getTags().equalsIgnoreCase("null"))
                                    return false;
                                String web_url = each.getTags();
                                if (TextUtils.isEmpty(web_url)) {
                                    return false;
                                }
                                logFeatureScreen(getString(R.string.tag_analytics_webview));
                                //webview
                                logCategoryClick(each, null);

                                // Opens the tag URL in a custom tab tinted with the theme's
                                // primary color, with a back-arrow close icon and the default
                                // share item.
                                Uri uri = Uri.parse(web_url);
                                android.support.customtabs.CustomTabsIntent.Builder builder = new android.support.customtabs.CustomTabsIntent.Builder();
                                builder.setToolbarColor(themeSettings.getPrimaryColor());
                                builder.setShowTitle(true);
                                Bitmap backArrow = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                                builder.setCloseButtonIcon(backArrow);
                                builder.addDefaultShareMenuItem();
                                builder.build().launchUrl(getActivity(), uri);
                                activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                            } catch (Exception ex) {
                                new ExceptionReportTask(
                                        getActivity(),
                                        ex,
                                        getResources().getString(R.string.app_id),
                                        getResources().getString(R.string.api_key),
                                        getClass().getSimpleName()
                                ).execute();
                            }
                        }
                    }
                } catch (Exception e) {
                    new ExceptionReportTask(
                            activity, e,
                            getResources().getString(R.string.app_id),
                            getResources().getString(R.string.api_key),
                            getClass().getSimpleName()
                    ).execute();
                }
                // Reached after navigation, after a caught error, or for an unmatched type.
                return false;
            }
        });
        // Looks up the child through its group's subcategory list, and does nothing when the group
        // has none. Analytics receive both parent and child, so the subcategory click action is
        // recorded.
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                try {
                    if (categories.get(groupPosition).getSubCategories() != null
                            && categories.get(groupPosition).getSubCategories().size() > 0) {
                        CategoryModel each_child = categories.get(groupPosition).getSubCategories().get(childPosition);
                        if (each_child != null) {
                            LogHelper.log("CtgPg-ev_categories-onChildClick-"+each_child.getCategory_id());
                            // Same three types as the group handler, but acting on the child
                            // model.
                            if (each_child.getCategoryType().equalsIgnoreCase(getString(R.string.category))) {

                                try {
                                    logCategoryClick(categories.get(groupPosition), each_child);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Intent it = new Intent(activity, ProductActivity.class);
                                it.putExtra("ID", each_child.getCategory_id());
                                it.putExtra(getString(R.string.title), each_child.getCategory_name());
                                // The child model itself is changed here, as on the group path.
                                each_child.setTags("");
                                it.putExtra(getString(R.string.categorymodel), each_child);
                                activity.startActivity(it);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                            } else if (each_child.getCategoryType().equalsIgnoreCase(getString(R.string.product))) {
                                try {
                                    logCategoryClick(categories.get(groupPosition), each_child);
                                    Intent intent = new Intent(activity,
                                            ProductDetailsActivity.class);
                                    intent.putExtra("TAG",
                                            linkBuilder.getProductLink(each_child));
                                    // As on the group path, the link under "TAG" names the product
                                    // and ID is 0.
                                    intent.putExtra("ID", 0);
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(
                                            R.anim.shopify_right_in,
                                            R.anim.shopify_left_out);
                                } catch (Exception e1) {
                                    new ExceptionReportTask(
                                            activity, e1,
                                            getResources().getString(R.string.app_id),
                                            getResources().getString(R.string.api_key),
                                            getClass().getSimpleName()
                                    ).execute();
                                }
                            } else if (each_child.getCategoryType().equalsIgnoreCase(getString(R.string.webview))) {
                                try {
                                    String web_url = each_child.getTags();
                                    // Combines the empty and "null" checks; returning false opens
                                    // nothing.
                                    if (TextUtils.isEmpty(each_child.getTags()) || each_child.getTags().equalsIgnoreCase("null") || TextUtils.isEmpty(web_url))
                                        return false;
                                    logFeatureScreen(getString(R.string.tag_analytics_webview));
                                    //webview
                                    logCategoryClick(categories.get(groupPosition), each_child);

                                    Uri uri = Uri.parse(web_url);
                                    android.support.customtabs.CustomTabsIntent.Builder builder = new android.support.customtabs.CustomTabsIntent.Builder();
                                    builder.setToolbarColor(themeSettings.getPrimaryColor());
                                    builder.setShowTitle(true);
                                    Bitmap backArrow = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                                    builder.setCloseButtonIcon(backArrow);
                                    builder.addDefaultShareMenuItem();
                                    builder.build().launchUrl(getActivity(), uri);
                                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                } catch (Exception ex) {
                                    new ExceptionReportTask(
                                            getActivity(),
                                            ex,
                                            getResources().getString(R.string.app_id),
                                            getResources().getString(R.string.api_key),
                                            getClass().getSimpleName()
                                    ).execute();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    new ExceptionReportTask(
                            activity, e,
                            getResources().getString(R.string.app_id),
                            getResources().getString(R.string.api_key),
                            getClass().getSimpleName()
                    ).execute();
                }
                // Child clicks are never consumed, including after navigation.
                return false;
            }
        });

    }

    /**
     * Asks for more when categoryApi allows it, no updates are pending, and the last visible row
     * is within three rows of the list size. Example: firstVisibleItem 10 and visibleItemCount 8
     * give 18; 18 + 3 = 21 >= 20 categories, so a request is asked for. Positions come from the
     * list widget, which also counts the header and footer rows. Repeated calls while a request
     * runs are dropped by callCategoriesAPI's running-flag check.
     */
    private void loadMoreIfNeeded(int firstVisibleItem, int visibleItemCount) {
        //load more categories
        try {
            if (categoryApi.canLoadMore()) {
                if (!AppState.isUpdatesAvailable()) {
                    int lastVisibleItem = firstVisibleItem + visibleItemCount;
                    if (categories != null) {
                        if ((lastVisibleItem + 3) >= categories.size()) {
                            callCategoriesAPI();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(
                    activity, e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()
            ).execute();
        }

    }

    /**
     * Requests the categories first, then the next page of custom or smart collections.
     */
    private void callCategoriesAPI() {
        // itemCount is taken before any request is sent, and it decides between the footer spinner
        // and the full-screen progress bar.
        LogHelper.log("CtgPg-callCategoriesAPI");
        int itemCount = 0;
        itemCount = categories.size();
        boolean callRequest = true;
        // While a request runs or updates wait for the user, the call does nothing at all, with no
        // message and no progress shown.
        if (!AppState.isRequestRunning() && !AppState.isUpdatesAvailable()) {
            if (networkChecker.isConnected()) {
                // Stages go in order: the category request until categoryRequestDone is set, then
                // custom pages until isCustomCollectionsLoaded, then smart pages until
                // isSmartCollectionsLoaded. When collectionRequestsDone is set, or both collection
                // types are loaded, nothing is sent.
                if (!AppState.categoryRequestDone) {
                    AppState.setRequestRunning(true);
                    Logger.log("CtgPg-","Called category request");
                    sendRequest(4, null);
                } else if (!AppState.collectionRequestsDone) {//Custom Collection
                    if (!categoryApi.isCustomCollectionsLoaded()) {
                        if (itemCount > 0)
                            loadMoreProgress.setVisibility(View.VISIBLE);
                        AppState.setRequestRunning(true);
                        // The logged page is the counter plus one, so a counter of 0 logs page 1.
                        Logger.log("CtgPg-","Called custom collection request Page no : " + (AppState.customCollectionPage + 1));
                        sendRequest(39, null);
                    } else if (!categoryApi.isSmartCollectionsLoaded()) {//Smart collection
                        if (itemCount > 0)
                            loadMoreProgress.setVisibility(View.VISIBLE);
                        AppState.setRequestRunning(true);
                        Logger.log("CtgPg-","Called smart collection request Page no : " + (AppState.smartCollectionPage + 1));
                        sendRequest(40, null);
                    } else
                        callRequest = false;
                } else
                    callRequest = false;
                // Once a request goes out with nothing on screen, the progress bar replaces both
                // lists; the error view is hidden in either case.
                if (callRequest) {
                    if (itemCount == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.INVISIBLE);
                        expandableList.setVisibility(View.INVISIBLE);
                    }
                    errorView.setVisibility(View.GONE);
                }
            } else {
                // Offline: the error screen replaces the lists only when nothing is shown, and the
                // connection message is shown in either case.
                if (itemCount == 0) {
                    showErrorIfNoCategories(getString(R.string.check_internet));
                }
                showMessage(getResources().getString(R.string.check_internet));
            }
        }
    }

    /**
     * Records a screen event for the given feature name; the web paths pass the webview tag.
     * Failures are reported with the client app id, as in logCategoryScreenView.
     */
    private void logFeatureScreen(String feature_name) {
        try {
            AppFunctions analytics = AppFunctions.getInstance(getActivity());
            JSONObject feature_details = new JSONObject();
            feature_details.put(getString(R.string.tag_analytics_feature_name), feature_name);
            feature_details.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> feature_params = new HashMap<>();
            feature_params.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            analytics.logScreenEvent(feature_params, feature_details);
        } catch (Exception e) {

            new ExceptionReportTask(
                    getActivity(),
                    e,
                    AppGlobals.clientInfo.getApp_id(),
                    "",
                    getClass().getSimpleName()
            ).execute();
        }
    }

    /**
     * Logs a click on a category, or on a subcategory when one is given.
     */
    private void logCategoryClick(CategoryModel parent_category, CategoryModel subcategory) {

        // The parent's id and name are always recorded; a given subcategory adds its id and name
        // and switches the action to the subcategory click. A null parent throws, and the catch
        // reports it.
        try {
            AppFunctions analytics = AppFunctions.getInstance(activity);

            HashMap<String, Object> feature_params = new HashMap<>();
            feature_params.put(getString(R.string.tag_analytics_macro_category_id), parent_category.getCategory_id());
            feature_params.put(getString(R.string.tag_analytics_macro_category_name), parent_category.getCategory_name());
            if (subcategory != null) {
                feature_params.put(getString(R.string.tag_analytics_macro_sub_category_id), subcategory.getCategory_id());
                feature_params.put(getString(R.string.tag_analytics_macro_sub_category_name), subcategory.getCategory_name());
            }
            JSONObject feature_json = new JSONObject();
            String TAG = getString(R.string.tag_analytics_category);
            feature_json.put(getString(R.string.tag_analytics_feature_name), TAG);
            if(subcategory != null) {
                feature_json.put(getString(R.string.tag_analytics_action), getString(R.string.action_subcategory_click));
            } else {
                feature_json.put(getString(R.string.tag_analytics_action), getString(R.string.action_category_click));
            }

            analytics.logEvent(feature_params, feature_json);
            if (FacebookSdk.isInitialized()) {
            }

        } catch (Exception e) {
            new ExceptionReportTask(
                    getActivity(),
                    e,
                    getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key),
                    getClass().getSimpleName()
            ).execute();
        }

    }

    /**
     * The header is made visible before the image loads. Picasso's onError hides it again and
     * onSuccess keeps the image shown, so a broken image URL leaves no empty header.
     */
    private void populateHeaderImage() {
        ImageInfo i = banner.getImageInfo();
        if (i != null) {
            headerImage.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);

            headerImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The banner type picks the target: category opens ProductActivity with
                        // the banner's id and name, product opens ProductDetailsActivity with the
                        // banner link, and web opens MainActivityContainer.
                        if (banner.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                            CategoryModel category_model = banner.getCategoryModel();
                            Intent it = new Intent(v.getContext(), ProductActivity.class);
                            it.putExtra("ID", banner.getBanner_id());
                            it.putExtra(getString(R.string.title), banner.getBanner_name());
                            if (category_model != null)
                                it.putExtra(getString(R.string.categorymodel), category_model);
                            startActivity(it);
                        } else if (banner.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                            try {

                                Intent intent = new Intent(activity,
                                        ProductDetailsActivity.class);
                                intent.putExtra("TAG",
                                        linkBuilder.getBannerLink(banner));
                                intent.putExtra("ID", 0);
                                startActivity(intent);
                            } catch (Exception e1) {

                                new ExceptionReportTask(
                                        activity, e1,
                                        getResources().getString(R.string.app_id),
                                        getResources().getString(R.string.api_key),
                                        getClass().getSimpleName()
                                ).execute();
                            }
                        } else if (banner.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                            try {
                                // A banner with no URL opens nothing.
                                if (TextUtils.isEmpty(banner.getBanner_url()))
                                    return;
                                // The web target receives one JSON string holding the banner name
                                // as feature name, the container id, the app details and the URL
                                // nested under "elements_json".
                                JSONObject feature_details = new JSONObject();
                                feature_details.put("feature_name", banner.getBanner_name());
                                feature_details.put("container_id", "4");
                                feature_details.put("app_details", linkBuilder.getAppDetails());
                                JSONObject element_json = new JSONObject();
                                element_json.put("webview_url", banner.getBanner_url());
                                feature_details.put("elements_json", element_json);
                                Intent it = new Intent(activity, MainActivityContainer.class);
                                it.putExtra("feature_details", feature_details.toString());
                                startActivity(it);

                            } catch (Exception ex) {
                                new ExceptionReportTask(
                                        getActivity(),
                                        ex,
                                        getResources().getString(R.string.app_id),
                                        getResources().getString(R.string.api_key),
                                        getClass().getSimpleName()
                                ).execute();
                            }
                        }
                    } catch (Exception e) {

                        new ExceptionReportTask(
                                getActivity(),
                                e,
                                getResources().getString(R.string.app_id),
                                getResources().getString(R.string.api_key),
                                getClass().getSimpleName()
                        ).execute();
                    }
                }
            });

            Picasso.with(this.getActivity()).
                    load(i.getSrc()).
                    into(headerImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            headerImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            hideHeaderImage();
                        }
                    });

        } else
            hideHeaderImage();
    }

    /**
     * Hides both the header row and its image; also used when a banner reply fails, has no image,
     * or the image fails to load.
     */
    private void hideHeaderImage() {
        headerLayout.setVisibility(View.GONE);
        headerImage.setVisibility(View.GONE);
    }

    private void showErrorIfNoCategories(String s) {
        LogHelper.log("CtgPg-showErrorIfNoCategories");
        // Calls made while detached are ignored. Otherwise the error text replaces both lists and
        // both spinners.
        if (isAdded()) {
            loadMoreProgress.setVisibility(View.GONE);
            errorText.setText(s);
            errorView.setVisibility(View.VISIBLE);
            expandableList.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Handles each "category_broadcast" by merging the new categories. When that leaves updates
     * pending, the current list and pendingCategoryKey are stored in AppState so that
     * displayCachedResponse can show them again on the next resume.
     */
    public class CategoryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.log("CtgPg-MyBroadcastReceiver-onReceive");
            // The switch in onCategoriesBroadcast needs this extra to be non-null.
            String type = intent.getStringExtra("type");
            Logger.log("CtgPg-","Broadcasted "+type);

            onCategoriesBroadcast(type);
            if (AppState.isUpdatesAvailable()) {
                AppState.setPendingCategoryKey(pendingCategoryKey);
                AppState.getPendingCategories().clear();
                AppState.getPendingCategories().addAll(categories);
            }
        }

    }

    /**
     * Accepts the pending update. The flag is cleared before displayCachedResponse, so that call
     * takes the normal cache path instead of the pending one, and callCategoriesAPI is no longer
     * blocked. An empty stored key, which is set when the new data had no categories, shows the
     * no-categories error instead. The pending list and key in AppState are cleared last.
     */
    View.OnClickListener newUpdatesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogHelper.log("CtgPg-new_updates_available_clicked");
            newUpdatesView.setVisibility(View.INVISIBLE);
            AppState.setUpdatesAvailable(false);
            String key_displayed_now = getPreference(getString(R.string.current_category_displayed_from), "");
            if (TextUtils.isEmpty(key_displayed_now)) {
                categories.clear();
                showErrorIfNoCategories(getString(R.string.no_category_store));
            } else {
                displayCachedResponse();
                callCategoriesAPI();
            }
            AppState.getPendingCategories().clear();
            AppState.setPendingCategoryKey("");
        }
    };

    /**
     * Compares the broadcasted categories with the cached ones and either shows them
     * or flags that new updates are available.
     */
    private void onCategoriesBroadcast(String broadcasted_type) {

        // AppState's new list is turned into JSON and compared as a string with the stored JSON,
        // so any change of field value or order counts as different.
        ArrayList<CategoryModel> new_categories = AppState.getNewCategories();
        String new_categories_json = gson.toJson(new_categories);
        String cached_categories_json = getPreference("category_json", "");
        // pendingCategoryKey is reset to the stored key before any branch runs.
        pendingCategoryKey = getPreference(getString(R.string.current_category_displayed_from), "");
        switch (broadcasted_type) {
            // Mobile categories and main menu: with no stored JSON, an empty result asks for the
            // next request and a non-empty one is stored and appended; with matching JSON the list
            // is refreshed in place; otherwise the updates banner is raised.
            case "category_mobile_categories":
            case "category_main_menu":
                if (TextUtils.isEmpty(cached_categories_json)) {
                    if (new_categories.size() == 0) {
                        //call another request
                        callCategoriesAPI();
                        return;
                    } else {
                        saveDisplayedFrom(broadcasted_type);
                        savePreference("category_json", new_categories_json);
                        categories.addAll(new_categories);
                    }
                } else {
                    if (cached_categories_json.equals(new_categories_json)) {
                        categories.clear();
                        categories.addAll(new_categories);
                    } else {
                        if (new_categories.size() == 0) {
                            // The new result is empty, so the previous key is drawn again while
                            // the stored key and JSON are wiped. Example: stored
                            // "category_main_menu" with an empty broadcast redraws the expandable
                            // list, and a later banner tap finds an empty key and shows the error.
                            broadcasted_type = getPreference(getString(R.string.current_category_displayed_from), "");
                            saveDisplayedFrom("");
                            savePreference("category_json", "");
                            newUpdatesView.setVisibility(View.VISIBLE);
                            AppState.setUpdatesAvailable(true);
                        } else {
                            // A non-empty, different result is stored at once, but the return
                            // skips drawing; the screen keeps the old list until the banner is
                            // tapped.
                            saveDisplayedFrom(broadcasted_type);
                            savePreference("category_json", new_categories_json);
                            newUpdatesView.setVisibility(View.VISIBLE);
                            AppState.setUpdatesAvailable(true);
                            return;
                        }
                    }
                }
                break;
            case "category_custom_categories":
            case "category_smart_categories":
                Logger.log("CtgPg-","Page cPageNo : " + AppState.customCollectionPage);
                Logger.log("CtgPg-","Page sPageNo : " + AppState.smartCollectionPage);
                // A change of source raises the banner inside isDisplaySourceChanged; the new data
                // is stored under the new key, or cleared when empty, without drawing.
                boolean changed = isDisplaySourceChanged(pendingCategoryKey, broadcasted_type);
                if (changed) {
                    if (new_categories.size() == 0) {
                        saveDisplayedFrom("");
                        savePreference("category_json", "");
                        return;
                    }
                    saveDisplayedFrom(broadcasted_type);
                    savePreference("category_json", new_categories_json);
                    return;
                } else {
                    // When AppState reports pending updates, an empty store takes the new list
                    // directly, matching JSON refreshes it, and differing JSON raises the banner.
                    if (AppState.hasPendingUpdates) {
                        if (TextUtils.isEmpty(cached_categories_json)) {
                            categories.clear();
                            categories.addAll(new_categories);
                            saveDisplayedFrom(broadcasted_type);
                            savePreference("category_json", new_categories_json);
                        } else {
                            if (cached_categories_json.equals(new_categories_json)) {
                                Logger.log("CtgPg-","Json is same");
                                categories.clear();
                                categories.addAll(new_categories);
                            } else {
                                Logger.log("CtgPg-","Json Changed");
                                newUpdatesView.setVisibility(View.VISIBLE);
                                AppState.setUpdatesAvailable(true);
                            }
                        }
                    } else {
                        // Only when no smart collections are held and AppState is initialized is
                        // the result compared with the stored JSON; otherwise the new categories
                        // are appended to what is shown, so successive pages add up.
                        if (AppState.getSmartCollections().size() == 0 && AppState.isInitialized) {
                            if (TextUtils.isEmpty(cached_categories_json)) {
                                if (new_categories.size() > 0) {
                                    categories.clear();
                                    categories.addAll(new_categories);
                                    saveDisplayedFrom(broadcasted_type);
                                    savePreference("category_json", new_categories_json);
                                }
                            } else {
                                if (cached_categories_json.equals(new_categories_json)) {
                                    Logger.log("CtgPg-","Json is same");
                                    categories.clear();
                                    categories.addAll(new_categories);
                                } else {
                                    if (new_categories.size() > 0) {
                                        Logger.log("CtgPg-","Json Changed");
                                        newUpdatesView.setVisibility(View.VISIBLE);
                                        AppState.setUpdatesAvailable(true);
                                        // A non-empty change is stored and the return skips
                                        // drawing; an empty change wipes the store and still
                                        // redraws under the broadcast key.
                                        saveDisplayedFrom(broadcasted_type);
                                        savePreference("category_json", new_categories_json);
                                        return;
                                    } else {
                                        Logger.log("CtgPg-","Json Changed");
                                        newUpdatesView.setVisibility(View.VISIBLE);
                                        AppState.setUpdatesAvailable(true);
                                        saveDisplayedFrom("");
                                        savePreference("category_json", "");
                                    }
                                }
                            }
                        } else {
                            categories.addAll(new_categories);
                        }
                    }
                }
                // The no-categories error is shown only when a smart broadcast leaves this list
                // and AppState's list empty with the smart stage done.
                if(broadcasted_type.equals("category_smart_categories") &&
                        categories.size() == 0 &&
                        AppState.smartCollectionsDone &&
                        AppState.getCategories().size() == 0) {
                    showErrorIfNoCategories(getString(R.string.no_category_store));
                    return;
                }
                break;
        }
        // Draws with the broadcast key, or with the restored previous key from the empty-result
        // case above.
        populateCategories(broadcasted_type);
    }

    /**
     * Returns whether the categories now come from a different source than the displayed ones,
     * and flags new updates if so.
     */
    public boolean isDisplaySourceChanged(String old, String newKey) {
        // An empty old key means nothing was shown yet, so it is not a change, and neither is the
        // same key. Switching to the smart key counts only when no smart collections are held and
        // AppState is initialized; any other different key counts. Example: old
        // "category_main_menu" and new "category_custom_categories" give true.
        boolean changed = false;
        if (TextUtils.isEmpty(old))
            changed = false;
        else if (old.equals(newKey))
            changed = false;
        else if (newKey.equals(getString(R.string.category_smart_categories))) {
            if (AppState.getSmartCollections().size() == 0 && AppState.isInitialized) {
                changed = true;
            } else
                changed = false;
        } else
            changed = true;

        // A change also raises the banner and the updates flag, so the caller does not repeat that
        // step.
        if (changed) {
            newUpdatesView.setVisibility(View.VISIBLE);
            Logger.log("CtgPg-","New updates availalbe");
            AppState.setUpdatesAvailable(true);
        }
        return changed;
    }

    /**
     * Stores the source key read by displayCachedResponse and the banner click handler; an empty
     * string marks that no source is displayed.
     */
    private void saveDisplayedFrom(String type) {
        savePreference(getString(R.string.current_category_displayed_from), type);
    }
}
