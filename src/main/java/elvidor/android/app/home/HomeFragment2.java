/*
 * Renders the home screen as a vertical RecyclerView in which each row is built from one
 * LayoutModel: banner carousels, promo image strips, countdown announcement strips, staggered
 * image grids and product collections. sendRequest passes a request code, a Bundle and this
 * fragment's Messenger to the host ShopBaseActivity, and replies return to MessageHandler, which
 * routes them by code to the handle…Response methods. The section list is held in static fields,
 * so it outlives the view and lets onCreateView show the cached arrangement at once. Product rows
 * fetch their items on first bind, and replies find the row again through collectionHolders, keyed
 * by section position.
 */
package elvidor.android.app.home;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elvidor.android.app.R;
import elvidor.android.app.activities.MainActivityContainer;
import elvidor.android.app.activities.ProductActivity;
import elvidor.android.app.activities.ProductDetailsActivity;
import elvidor.android.app.activities.ShopBaseActivity;
import elvidor.android.app.core.ActionListener;
import elvidor.android.app.core.AppDispatcher;
import elvidor.android.app.core.LogHelper;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.brimevia.autoscrollviewpager.view.AutoScrollViewPager;

import ecommerce.plobalapps.shopify.common.Utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.BaseFragment;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.customView.CustomViewHelper;
import privaza.android.baselib.customView.CustomViewPanel;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class HomeFragment2 extends BaseFragment {
    private static boolean isLoading = false;
    /**
     * Set from the "is_new_updates_available" flag of a successful code 34 reply and cleared only
     * when the user taps the new-updates text. Being static, it survives view recreation, so
     * onCreateView can show that text again for a fragment that is rebuilt while an update is
     * still waiting.
     */
    public static boolean newUpdatesAvailable = false;
    /**
     * Section list that HomeLayoutAdapter reads for every position and that checkLayoutsReady
     * scans. populateLayouts replaces it only with a non-null list, so a null argument keeps the
     * previous arrangement. Being static, it is shared by every instance and outlives the view,
     * which is why onCreateView checks it to decide whether the host must send the list again.
     */
    public static ArrayList<LayoutModel> layouts;
    /**
     * Newer arrangement taken from the "new_list" entry of a code 34 reply while
     * newUpdatesAvailable is true. It is not shown at once; newUpdatesClickListener swaps it into
     * layouts when the user taps the banner and then sets it back to null.
     */
    private static ArrayList<LayoutModel> pendingLayouts;
    private static boolean isRefreshing = false;

    private HomeLayoutAdapter layoutAdapter;
    private Picasso imageLoader;
    private Button retryButton;
    private View errorView;
    private TextView errorDescription;
    private RecyclerView popularProductList;
    private AppState favoriteManager;
    private AppDispatcher productHelper;
    private ActionListener cartRefresher;
    /**
     * Index of the product whose wish-list action was tapped last, read from the tag of the
     * clicked view; -1 until the first such tap.
     */
    private int selectedProductPosition = -1;
    /**
     * Half of the system display width in pixels, taken once per onCreateView. With a 1080 px wide
     * screen it is 540; it sets the height of non-square banners and is the base for the promo,
     * announcement and grid image sizes.
     */
    private int halfScreenWidth;
    boolean refreshRequested = false;
    private CustomViewHelper customViewHelper;
    private CustomViewPanel customViewPanel;
    private Utility utility;
    private ImageConfigModel imageConfig;
    private TextView newUpdatesText;
    /**
     * Maps the adapter position of each bound product-collection row, as a string, to its
     * CollectionViewHolder. Product, cart and wish-list replies carry a section position and use
     * it to reach that row's ProductAdapter. Binding the same position again replaces the entry,
     * and insertion order is the order refreshAdapters visits them.
     */
    private LinkedHashMap<String, HomeLayoutAdapter.CollectionViewHolder> collectionHolders;
    private Gson gson = new Gson();
    private String logPrefix = "HomPgNew-";
    private boolean isRequesting = false;
    /**
     * Consulted only in sendRequest, and only for request code 2. Nothing in this class sets it to
     * true, so here it never blocks a request.
     */
    private boolean skipBundleRequest = false;
    /**
     * Index of the first section that receives the leading top margin. Each bind that finds a
     * section empty, and each reply that shows a collection to be empty, moves it one step forward
     * when that section's position equals it. The new-updates click resets it to 0 before a new
     * arrangement is shown.
     */
    private int pendingPosition = 0;
    /**
     * Read in onCreateView through Utility with a string-resource key. When false, VariantsDialog
     * drops first-option values that have no variant in stock, starts on the first in-stock
     * variant, and leaves out-of-stock values out of dependent option lists.
     */
    private boolean showOutOfStock = true;
    /**
     * One non-cancelable dialog shared by every cart action of every row. It is shown before a
     * cart request (code 9) is sent and dismissed in handleCartResponse, so only one such request
     * is expected to be waiting at a time.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Keyed by the LinearLayout of an announcement row; each list holds every CountDownTimer
     * started for that row. addAnnouncementItems cancels a row's timers before rebuilding it, and
     * onDestroyView cancels them all, so no timer keeps writing into views that were recycled or
     * discarded.
     */
    private HashMap<View, ArrayList<CountDownTimer>> announcementTimers = new HashMap<>();

    /**
     * Created together with the fragment through the no-argument Handler constructor, so it runs
     * on the looper of the thread that builds the fragment; the handlers below change views and
     * rely on that being the UI thread. Four reply codes are routed to their handlers, and every
     * other code reaches the default Handler behavior.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 34:
                    handleUpdateResponse(msg);
                    break;

                case 9:
                    handleCartResponse(msg);
                    break;
                case 10:
                    handleItemChangeResponse(msg);
                    break;
                case 55:
                    handleProductResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Passed as the reply target of every sendRequest call, which is how replies from the host
     * find their way back into MessageHandler.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    /**
     * When an update is waiting, resets pendingPosition so the new first section gets the leading
     * margin, shows pendingLayouts, checks limits only since no products of the new list have
     * arrived yet, then clears the waiting state. pendingLayouts is nulled only after
     * populateLayouts has stored it. If pendingLayouts is null, populateLayouts keeps the old list
     * but shows the error view. The text is hidden in every case.
     */
    private View.OnClickListener newUpdatesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LogHelper.log(logPrefix + "new_updates_available_click-setOnClickListener");
            if (newUpdatesAvailable) {
                pendingPosition = 0;
                populateLayouts(pendingLayouts);
                checkLayoutsReady(false);
                pendingLayouts = null;
                newUpdatesAvailable = false;
            }
            newUpdatesText.setVisibility(View.GONE);
        }
    };


    // Initialization
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle messageBundle;
        // Inflated without a parent, so the root's own layout parameters from the XML are not
        // applied against a container.
        View view = inflater.inflate(R.layout.home_screen_new, null);
        LogHelper.log(logPrefix + "onCreateView");
        halfScreenWidth = getHalfScreenWidth();
        Logger.log(logPrefix, "Half Screen Width : " + halfScreenWidth);
        layoutAdapter = new HomeLayoutAdapter();
        imageLoader = Picasso.with(activity);
        favoriteManager = AppState.getInstance(activity);
        productHelper = AppDispatcher.getInstance(activity);

        errorView = view.findViewById(R.id.error_HomeScreen);
        retryButton = (Button) view.findViewById(R.id.error_screen_retry_btn);
        errorDescription = (TextView) view.findViewById(R.id.error_screen_description);
        newUpdatesText = (TextView) view.findViewById(R.id.home_new_updates_available);
        newUpdatesText.setOnClickListener(newUpdatesClickListener);
        // The host activity must implement ActionListener, or this cast throws; cart replies use
        // it to refresh the cart badge.
        cartRefresher = (ActionListener) activity;

        popularProductList = (RecyclerView) view.findViewById(R.id.home_screen_collections_popular_product_gridview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        popularProductList.setLayoutManager(linearLayoutManager);
        customViewHelper = new CustomViewHelper(activity);
        customViewPanel = new CustomViewPanel(activity);
        collectionHolders = new LinkedHashMap<>();
        // Built once per view and made non-cancelable, so the user cannot dismiss it while a cart
        // request is waiting; handleCartResponse dismisses it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);

        messageBundle = new Bundle();
        messageBundle.putString("TAG", getString(R.string.home_tab));
        // With a cached, non-empty arrangement the list is shown at once and the host is asked not
        // to resend it (send_list false); otherwise send_list true asks for the list. Either way
        // the code 34 reply goes to handleUpdateResponse, which can still show a list and the
        // new-updates flag.
        if (layouts != null && layouts.size() > 0) {
            messageBundle.putBoolean("send_list", false);
            layoutAdapter = new HomeLayoutAdapter();
            popularProductList.setAdapter(layoutAdapter);
            if (newUpdatesAvailable) {
                newUpdatesText.setVisibility(View.VISIBLE);
            }
        } else {
            messageBundle.putBoolean("send_list", true);
        }
        sendRequest(34, messageBundle);
        // Two further requests with no bundle. Their reply codes are not among those
        // MessageHandler routes to a handler.
        sendRequest(11, null);
        sendRequest(38, null);

        // Retry only redraws what is already cached. When connected it hides the error, shows the
        // list, rebinds every row (which sends product requests for rows whose request flag is
        // still clear) and checks limits again; offline it keeps the error view with the internet
        // message. Any exception in the handler is swallowed.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    LogHelper.log(logPrefix + "mBtnRetry-setOnClickListener");
                    if (networkUtil.isConnected()) {
                        errorView.setVisibility(View.GONE);
                        popularProductList.setVisibility(View.VISIBLE);
                        layoutAdapter.notifyDataSetChanged();
                        checkLayoutsReady(false);
                    } else {
                        showError(getString(R.string.check_internet));
                    }
                } catch (Exception e) {
                }
            }
        });

        // Registered on the local broadcast manager for each created view and unregistered in
        // onDestroy; the receiver asks the host for the home arrangement again.
        android.support.v4.content.LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter("init_update_broadcast"));
        utility = Utility.getInstance(activity);
        showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_home));
        // imageConfig stays null when client info has no image configuration, and ProductAdapter
        // then falls back to its default item layouts with XML image sizes.
        if (AppGlobals.clientInfo.getImageConfigModel() != null) {
            imageConfig = AppGlobals.clientInfo.getImageConfigModel();
        }
        return view;
    }

    /**
     * Only shows the error view and sets its text; callers hide the list themselves where needed.
     */
    private void showError(String msg) {
        errorView.setVisibility(View.VISIBLE);
        errorDescription.setText(msg);
    }

    private int getHalfScreenWidth() {
        // Uses the system display metrics rather than the activity's resources, and integer
        // division drops any odd pixel, so a 1081 px wide screen gives 540.
        return Resources.getSystem().getDisplayMetrics().widthPixels / 2;
    }

    /**
     * Each broadcast asks again for the home arrangement with send_list true, whether or not a
     * list is cached; the reply follows the same path as the first request in onCreateView.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle messageBundle = new Bundle();
            messageBundle.putString("TAG", getString(R.string.home_tab));
            messageBundle.putBoolean("send_list", true);
            sendRequest(34, messageBundle);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Handed to each banner pager adapter built in onBindViewHolder; its override forwards the
     * position and BannerModel it receives to handleBannerClick with the banner click type, so
     * those clicks are tracked under the banner action.
     */
    private com.brimevia.autoscrollviewpager.view.b_2.a_2 bannerClickListener = new com.brimevia.autoscrollviewpager.view.b_2.a_2() {
        @Override
        public void a(int position, BannerModel bannerModel) {
            handleBannerClick(getString(R.string.tag_type_banner), bannerModel, position);
        }
    };

    /**
     * Chooses the destination from type_of_banner, compared without case against string resources:
     * an in-app web container, a Custom Tab, product details, or a product list for category,
     * sub-category and all-products banners. A type that matches none of these opens nothing but
     * is still tracked. Any exception, such as a null type, is reported through
     * ExceptionReportTask and skips tracking, because trackBannerClick runs only after navigation
     * succeeds.
     */
    private void handleBannerClick(String clickType, BannerModel bannerModel, int position) {
        try {
            if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {

                // The URL must be non-empty and must not be the literal text "null" in any case;
                // otherwise nothing is opened, but the click is still tracked below.
                if (!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {
                    JSONObject jsonObject = new JSONObject();
                    // The container receives a single space as the feature name when the banner
                    // has no name, so the key is present in every case.
                    if (!TextUtils.isEmpty(bannerModel.getBanner_name()))
                        jsonObject.put("feature_name", bannerModel.getBanner_name());
                    else
                        jsonObject.put("feature_name", " ");
                    // The hosting container reads feature_details as one JSON string: a feature
                    // name, a fixed container id, app details from AppDispatcher, and the URL
                    // nested under elements_json.
                    jsonObject.put("container_id", "4");
                    jsonObject.put("app_details", productHelper.buildAppInfo());
                    JSONObject innerJSONObject = new JSONObject();

                    innerJSONObject.put("webview_url", bannerModel.getWeb_url());
                    jsonObject.put("elements_json", innerJSONObject);
                    Intent intent = new Intent(activity, MainActivityContainer.class);
                    intent.putExtra("feature_details", jsonObject.toString());
                    startActivity(intent);
                }
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.external_webview))) {
                if (!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")) {
                    Uri uri = Uri.parse(bannerModel.getWeb_url());
                    // The Custom Tab's toolbar takes the same theme color that marks the active
                    // banner dot, shows the page title, uses the back-arrow drawable as its close
                    // button and offers the default share item.
                    android.support.customtabs.CustomTabsIntent.Builder builder = new android.support.customtabs.CustomTabsIntent.Builder();
                    builder.setToolbarColor(priceFormatter.getThemeColor());
                    builder.setShowTitle(true);
                    builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                    builder.addDefaultShareMenuItem();
                    android.support.customtabs.CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(getActivity(), uri);
                    activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                }
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                // The banner is converted to a ProductModel by AppDispatcher, and ID 0 is passed
                // with it as the same extra that product rows pass when they open details.
                Intent intent = new Intent(activity, ProductDetailsActivity.class);
                intent.putExtra("TAG", productHelper.toProductModel(bannerModel));
                intent.putExtra("ID", 0);
                startActivity(intent);

            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                // Category banners pass the banner id, its name under the title key and the
                // banner's category model to the product list screen.
                Intent intent = new Intent(activity, ProductActivity.class);

                intent.putExtra("ID", (bannerModel.getBanner_id()));
                intent.putExtra(getString(R.string.title), bannerModel.getBanner_name());
                intent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                startActivity(intent);
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.sub_categories))
                    || bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.all_products))) {
                Intent intent = new Intent(activity, ProductActivity.class);
                intent.putExtra("ID", (bannerModel.getBanner_id()));
                intent.putExtra(getString(R.string.title), bannerModel.getBanner_name());
                intent.putExtra(getString(R.string.categorymodel), bannerModel.getCategoryModel());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
            // Runs only after navigation code has finished without an exception, and also for
            // banner types that opened nothing.
            trackBannerClick(clickType, bannerModel, position);
        } catch (Exception e) {

            new ExceptionReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Builds one row of promo images. A null or empty list hides the container. Otherwise every
     * child is rebuilt from scratch, one per index below getLimit(), so the limit must not exceed
     * the list size. Each entry with an empty URL is skipped, leaving fewer children than the
     * limit. Layout id "2" uses the circular item layout with a name caption.
     */
    private void addPromoItems(final LinearLayout parentLayout, final LayoutModel layoutModel) {
        ArrayList<BannerModel> bannerModels = layoutModel.getList();
        if (bannerModels != null && bannerModels.size() > 0) {
            parentLayout.setVisibility(View.VISIBLE);
            parentLayout.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            Picasso picasso = Picasso.with(getContext());
            // Each image gets an equal share of the row. A limit of 4 gives each child weight
            // 0.25; a limit of 0 gives 0, but then the loop below does not run either.
            float width = layoutModel.getLimit() > 0 ? (float) 1 / layoutModel.getLimit() : 0;
            for (int j = 0; j < layoutModel.getLimit(); j++) {
                final BannerModel bannerModel = bannerModels.get(j);
                final String url = bannerModel.getBanner_url();
                View view;
                if (!TextUtils.isEmpty(url)) {
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        view = layoutInflater.inflate(R.layout.home_page_new_collection_image_layout_for_circle, null);

                    } else {
                        view = layoutInflater.inflate(R.layout.home_page_new_collection_image_layout, null);
                    }
                    TextView textView = (TextView) view.findViewById(R.id.home_page_collection_image_layout_textView);
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        textView.setText(bannerModel.getBanner_name());
                        textView.setVisibility(View.VISIBLE);
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    params.weight = width;
                    view.setLayoutParams(params);
                    final ImageView imageView = (ImageView) view.findViewById(R.id.popular_offer_1);
                    // The loop index is stored as the tag so the click listener can report which
                    // slot of the row was tapped.
                    view.setTag(j);
                    // Base image height is half the screen width minus one bottom-margin
                    // dimension; with 540 and a 16 px dimension that is 524. Layout "1" applies
                    // it, "square" replaces it with the full width minus two margins (1080 − 32 =
                    // 1048), and other layouts keep the XML height but still use the base value
                    // for decoding.
                    int height = halfScreenWidth - (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                    if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                        imageView.getLayoutParams().height = height;
                    } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                        height = screenWidth - ((int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom) + (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        imageView.getLayoutParams().height = height;
                    }
                    // GIF entries go through Glide with a placeholder and source caching and have
                    // no further fallback. Other images go through Picasso, scaled to the target
                    // height with the width left at 0 so the aspect ratio is kept.
                    if (!TextUtils.isEmpty(bannerModel.getImage_type()) && bannerModel.getImage_type().equals("gif")) {
                        Glide.with(this).load(url).asGif().placeholder(R.drawable.icon_product_no_image).crossFade().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).into(imageView);
                    } else {
                        final int finalHeight = height;
                        picasso.load(url).resize(0, finalHeight).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                // The retry runs only while the fragment is still attached, since
                                // a detached fragment has no activity to build the transformation
                                // with. It decodes the image to screen width by the target height,
                                // and if that also fails the row shows the no-image drawable.
                                if (isAdded()) {
                                    picasso.load(url).transform(new ru.truba.touchgallery.ResizeTransformation(activity, screenWidth, finalHeight)).into(imageView, new Callback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onError() {

                                            imageView.setImageResource(R.drawable.icon_product_no_image);
                                        }
                                    });
                                }
                            }
                        });
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = 0;
                            try {
                                // A missing or non-numeric tag leaves the reported slot at 0
                                // instead of failing the click.
                                position = Integer.parseInt(view.getTag().toString());
                            } catch (Exception e) {
                            }
                            handleBannerClick(getString(R.string.tag_type_promo), bannerModel, position);
                        }
                    });
                    parentLayout.addView(view);
                }
            }
        } else {
            parentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the list for a row on its first timer, so one row can hold several timers, one per
     * announcement entry that is counting down.
     */
    private void registerAnnouncementTimer(View parentLayout, CountDownTimer timer) {
        ArrayList<CountDownTimer> timers = announcementTimers.get(parentLayout);
        if (timers == null) {
            timers = new ArrayList<>();
            announcementTimers.put(parentLayout, timers);
        }
        timers.add(timer);
    }

    private void cancelAnnouncementTimers(View parentLayout) {
        // Removing the entry before cancelling means a row's timers are cancelled once and the map
        // never keeps a list of dead timers.
        ArrayList<CountDownTimer> timers = announcementTimers.remove(parentLayout);
        if (timers != null) {
            for (CountDownTimer timer : timers) {
                timer.cancel();
            }
        }
    }

    /**
     * Builds a row of announcement images, each with an optional day/hour/minute/second countdown.
     * Old timers for this container are cancelled first, because a rebind or a finished countdown
     * rebuilds the row and old timers would otherwise keep writing into removed views. As in
     * addPromoItems, the limit must not exceed the list size, and entries with empty URLs are
     * skipped.
     */
    private void addAnnouncementItems(final LinearLayout parentLayout, final LayoutModel layoutModel) {
        cancelAnnouncementTimers(parentLayout);
        ArrayList<BannerModel> bannerModels = layoutModel.getList();
        if (bannerModels != null && bannerModels.size() > 0) {
            parentLayout.setVisibility(View.VISIBLE);
            parentLayout.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            // Announcement images are a quarter of the screen width high before margins, for
            // example 1080 / 2 / 2 = 270 px.
            int height = halfScreenWidth / 2;
            Picasso picasso = Picasso.with(getContext());
            float width = layoutModel.getLimit() > 0 ? (float) 1 / layoutModel.getLimit() : 0;
            for (int j = 0; j < layoutModel.getLimit(); j++) {
                final BannerModel bannerModel = bannerModels.get(j);
                final String url = bannerModel.getBanner_url();
                View view;
                if (!TextUtils.isEmpty(url)) {
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        view = layoutInflater.inflate(R.layout.home_page_announcement_2_layout, null);
                    } else {
                        view = layoutInflater.inflate(R.layout.home_page_announcement_1_layout, null);
                    }
                    final ImageView imageView = (ImageView) view.findViewById(R.id.popular_offer_1);
                    final TextView day1TextView = (TextView) view.findViewById(R.id.home_page_announcement_inner_day_1_textView);
                    final TextView day2TextView = (TextView) view.findViewById(R.id.home_page_announcement_inner_day_2_textView);
                    final TextView hr1TextView = (TextView) view.findViewById(R.id.home_page_announcement_inner_hr_1_textView);
                    final TextView hr2TextView = (TextView) view.findViewById(R.id.home_page_announcement_inner_hr_2_textView);
                    final TextView min1TextView = (TextView) view.findViewById(R.id.home_page_announcement_inner_min_1_textView);
                    final TextView min2TextView = (TextView) view.findViewById(R.id.home_page_announcement_inner_min_2_textView);
                    final TextView sec1TextView = (TextView) view.findViewById(R.id.home_page_announcement_inner_sec_1_textView);
                    final TextView sec2TextView = (TextView) view.findViewById(R.id.home_page_announcement_inner_sec_2_textView);
                    final TextView titleTextView = (TextView) view.findViewById(R.id.home_page_announcement_inner_title_textView);
                    // Screens with density 2 or less get smaller margins around the countdown
                    // block, and for layouts other than "2" also a bottom margin under the title.
                    // Layout "2" holds the block in a LinearLayout and the others in a
                    // RelativeLayout, which is why the parameter classes differ.
                    if (displayMetrics.density <= 2) {
                        RelativeLayout innerLayout = (RelativeLayout) view.findViewById(R.id.home_page_announcement_inner_layout_RelativeLayout);
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            LinearLayout.LayoutParams innerParams = (LinearLayout.LayoutParams) innerLayout.getLayoutParams();
                            innerParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5));
                            innerLayout.setLayoutParams(innerParams);
                        } else {
                            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();
                            titleParams.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.top_margin_5));
                            titleTextView.setLayoutParams(titleParams);
                            RelativeLayout.LayoutParams innerParams = (RelativeLayout.LayoutParams) innerLayout.getLayoutParams();
                            innerParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5), (int) getResources().getDimension(R.dimen.top_margin_5));
                            innerLayout.setLayoutParams(innerParams);
                        }
                    }

                    view.setTag(j);
                    // With 270 as the base and a 4 px top_margin_2, finalHeight is 266. Layout "2"
                    // subtracts the margin once more, so its frame and image are 262 high; other
                    // layouts size the image at 266 and the frame at half the width minus the
                    // bottom margin, 524 for the example screen.
                    final int finalHeight = height - (int) activity.getResources().getDimension(R.dimen.top_margin_2);
                    int height2 = halfScreenWidth - (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    params.weight = width;
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.home_page_announcement_layout);
                        mainLayout.getLayoutParams().height = finalHeight - (int) activity.getResources().getDimension(R.dimen.top_margin_2);
                        imageView.getLayoutParams().height = finalHeight - (int) activity.getResources().getDimension(R.dimen.top_margin_2);
                    } else {
                        imageView.getLayoutParams().height = finalHeight;
                        RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.home_page_announcement_layout);
                        mainLayout.getLayoutParams().height = height2;
                    }
                    view.setLayoutParams(params);
                    final int finalHeight3 = height2;
                    // The image is decoded to height2 whatever the layout, with the same fallback
                    // chain as promo images.
                    picasso.load(url).resize(0, finalHeight3).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            if (isAdded()) {
                                picasso.load(url).transform(new ru.truba.touchgallery.ResizeTransformation(activity, screenWidth, finalHeight3)).into(imageView, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {

                                        imageView.setImageResource(R.drawable.icon_product_no_image);
                                    }
                                });
                            }
                        }
                    });
                    // A countdown is shown only when both times are present. They are epoch
                    // milliseconds in string form, and a non-numeric value throws and is caught
                    // below. Formatting and parsing them in GMT drops the milliseconds, so an
                    // offset ending in 123 ms loses those 123 ms.
                    if (!TextUtils.isEmpty(bannerModel.getStart_time()) && !TextUtils.isEmpty(bannerModel.getEnd_time())) {
                        try {
                            DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            TimeZone timeZone = TimeZone.getTimeZone("GMT");
                            df.setTimeZone(timeZone);
                            String start_formattedDate = df.format(Long.parseLong(bannerModel.getStart_time()));
                            Date startDate = df.parse(start_formattedDate);
                            String end_formattedDate = df.format(Long.parseLong(bannerModel.getEnd_time()));
                            Date endDate = df.parse(end_formattedDate);
                            Date currentTime = Calendar.getInstance(timeZone).getTime();

                            // An expired announcement is skipped before its click listener is set
                            // and before it is added to the row.
                            if (currentTime.after(endDate)) {
                                // Expired announcements are not shown
                                continue;
                            } else {
                                // Before the sale starts, the timer counts down to the start time.
                                // When it finishes, the whole row is rebuilt; the same entry then
                                // falls into the ongoing branch and counts down to the end time.
                                if (startDate.after(currentTime)) {

                                    long diff = startDate.getTime() - currentTime.getTime();
                                    long secondsInMilli = 1000;
                                    long minutesInMilli = secondsInMilli * 60;
                                    long hoursInMilli = minutesInMilli * 60;
                                    long daysInMilli = hoursInMilli * 24;
                                    // Ticks once a second for the time left. The units are taken
                                    // off largest first: 93,784,000 ms gives 1 day, 2 hours, 3
                                    // minutes and 4 seconds.
                                    CountDownTimer countDownTimer = new CountDownTimer(diff, 1000) {
                                        public void onTick(long millisUntilFinished) {

                                            long days = millisUntilFinished / daysInMilli;
                                            millisUntilFinished = millisUntilFinished % daysInMilli;

                                            long hours = millisUntilFinished / hoursInMilli;
                                            millisUntilFinished = millisUntilFinished % hoursInMilli;


                                            long minutes = millisUntilFinished / minutesInMilli;
                                            millisUntilFinished = millisUntilFinished % minutesInMilli;

                                            long seconds = millisUntilFinished / secondsInMilli;
                                            // Each unit fills a pair of digit views. One digit is
                                            // shown as "0" plus the digit, two digits as they are,
                                            // and longer values show only their first two
                                            // characters, so 123 days appears as "12". For a zero
                                            // value only the second view is set to "0" and the
                                            // first keeps its earlier text.
                                            if (days != 0) {
                                                String daysString = String.valueOf(days);
                                                if (daysString.length() > 1) {
                                                    day1TextView.setText(String.valueOf(daysString.charAt(0)));
                                                    day2TextView.setText(String.valueOf(daysString.charAt(1)));
                                                } else {
                                                    day1TextView.setText("0");
                                                    day2TextView.setText(daysString);
                                                }
                                            } else {
                                                day2TextView.setText("0");
                                            }
                                            if (hours != 0) {
                                                String hourString = String.valueOf(hours);
                                                if (hourString.length() > 1) {
                                                    hr1TextView.setText(String.valueOf(hourString.charAt(0)));
                                                    hr2TextView.setText(String.valueOf(hourString.charAt(1)));
                                                } else {
                                                    hr1TextView.setText("0");
                                                    hr2TextView.setText(hourString);
                                                }
                                            } else {
                                                hr2TextView.setText("0");
                                            }
                                            if (minutes != 0) {
                                                String minString = String.valueOf(minutes);
                                                if (minString.length() > 1) {
                                                    min1TextView.setText(String.valueOf(minString.charAt(0)));
                                                    min2TextView.setText(String.valueOf(minString.charAt(1)));
                                                } else {
                                                    min1TextView.setText("0");
                                                    min2TextView.setText(minString);
                                                }
                                            } else {
                                                min2TextView.setText("0");
                                            }
                                            if (seconds != 0) {
                                                String secString = String.valueOf(seconds);
                                                if (secString.length() > 1) {
                                                    sec1TextView.setText(String.valueOf(secString.charAt(0)));
                                                    sec2TextView.setText(String.valueOf(secString.charAt(1)));
                                                } else {
                                                    sec1TextView.setText("0");
                                                    sec2TextView.setText(secString);
                                                }
                                            } else {
                                                sec2TextView.setText("0");
                                            }
                                        }

                                        @Override
                                        public void onFinish() {
                                            // Rebuilding through addAnnouncementItems cancels this
                                            // row's other timers and rereads the clock, so every
                                            // entry in the row is redrawn for its new phase.
                                            addAnnouncementItems(parentLayout, layoutModel);
                                        }
                                    }.start();
                                    registerAnnouncementTimer(parentLayout, countDownTimer);
                                } else {
                                    // During the sale the title switches to the sale-ends text and
                                    // the timer counts down to the end; if the end time equals the
                                    // current time exactly, no timer is started.
                                    if (endDate.after(currentTime)) {
                                        titleTextView.setText(getString(R.string.sale_ends_in));
                                        long diff = endDate.getTime() - currentTime.getTime();
                                        // A final copy of the entry's view lets the timer remove
                                        // exactly that view when it finishes, leaving the rest of
                                        // the row in place.
                                        final View announcementView = view;
                                        long secondsInMilli = 1000;
                                        long minutesInMilli = secondsInMilli * 60;
                                        long hoursInMilli = minutesInMilli * 60;
                                        long daysInMilli = hoursInMilli * 24;

                                        CountDownTimer countDownTimer = new CountDownTimer(diff, 1000) {
                                            public void onTick(long millisUntilFinished) {


                                                long days = millisUntilFinished / daysInMilli;
                                                millisUntilFinished = millisUntilFinished % daysInMilli;

                                                long hours = millisUntilFinished / hoursInMilli;
                                                millisUntilFinished = millisUntilFinished % hoursInMilli;

                                                long minutes = millisUntilFinished / minutesInMilli;
                                                millisUntilFinished = millisUntilFinished % minutesInMilli;

                                                long seconds = millisUntilFinished / secondsInMilli;
                                                if (days != 0) {
                                                    String daysString = String.valueOf(days);
                                                    if (daysString.length() > 1) {
                                                        day1TextView.setText(String.valueOf(daysString.charAt(0)));
                                                        day2TextView.setText(String.valueOf(daysString.charAt(1)));
                                                    } else {
                                                        day1TextView.setText("0");
                                                        day2TextView.setText(daysString);
                                                    }
                                                } else {
                                                    day2TextView.setText("0");
                                                }
                                                if (hours != 0) {
                                                    String hourString = String.valueOf(hours);
                                                    if (hourString.length() > 1) {
                                                        hr1TextView.setText(String.valueOf(hourString.charAt(0)));
                                                        hr2TextView.setText(String.valueOf(hourString.charAt(1)));
                                                    } else {
                                                        hr1TextView.setText("0");
                                                        hr2TextView.setText(hourString);
                                                    }
                                                } else {
                                                    hr2TextView.setText("0");
                                                }
                                                if (minutes != 0) {
                                                    String minString = String.valueOf(minutes);
                                                    if (minString.length() > 1) {
                                                        min1TextView.setText(String.valueOf(minString.charAt(0)));
                                                        min2TextView.setText(String.valueOf(minString.charAt(1)));
                                                    } else {
                                                        min1TextView.setText("0");
                                                        min2TextView.setText(minString);
                                                    }
                                                } else {
                                                    min2TextView.setText("0");
                                                }
                                                if (seconds != 0) {
                                                    String secString = String.valueOf(seconds);
                                                    if (secString.length() > 1) {
                                                        sec1TextView.setText(String.valueOf(secString.charAt(0)));
                                                        sec2TextView.setText(String.valueOf(secString.charAt(1)));
                                                    } else {
                                                        sec1TextView.setText("0");
                                                        sec2TextView.setText(secString);
                                                    }
                                                } else {
                                                    sec2TextView.setText("0");
                                                }
                                            }

                                            @Override
                                            public void onFinish() {
                                                parentLayout.removeView(announcementView);
                                            }
                                        }.start();
                                        registerAnnouncementTimer(parentLayout, countDownTimer);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure is swallowed; the entry is still added below, only
                            // without a countdown.
                            e.getMessage();
                        }
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = 0;
                            try {
                                position = Integer.parseInt(view.getTag().toString());
                            } catch (Exception e) {
                            }
                            handleBannerClick(getString(R.string.tag_type_announcement), bannerModel, position);
                        }
                    });
                    parentLayout.addView(view);
                }
            }
        } else {
            parentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a staggered-grid image scaled to height h with the aspect ratio kept. If that fails
     * while the fragment is attached, it retries with a transformation to w by h, then falls back
     * to the no-image drawable. The progress bar is hidden on each outcome that returns a
     * callback.
     */
    public void loadImage(final String imgUrl, final ImageView imageView, final ProgressBar progressBar, final int w, final int h) {
        imageLoader.load(imgUrl).resize(0, h).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {
                if (isAdded()) {
                    imageLoader.load(imgUrl).transform(new ru.truba.touchgallery.ResizeTransformation(activity, w, h)).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.INVISIBLE);
                            imageView.setImageResource(R.drawable.icon_product_no_image);
                        }
                    });
                }
            }
        });
    }

    /**
     * Adapter for the outer list: one row per entry of the static layouts list, with the view type
     * chosen from the section's type and layout id. Product rows register their holders in
     * collectionHolders so replies can reach their ProductAdapter.
     */
    public class HomeLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Added to the list size in getItemCount; nothing in this class changes it from 0.
         */
        private int extraCount = 0;

        /**
         * Shared by promo, circular promo, animated promo and announcement rows; all of them fill
         * the same LinearLayout.
         */
        public class PromoViewHolder extends RecyclerView.ViewHolder {

            LinearLayout promoLayout;

            public PromoViewHolder(View itemView) {
                super(itemView);
                promoLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

        /**
         * Used for both product-collection and product-list rows. productAdapter is filled in
         * during bind and read by every reply handler, and the arrow icon is tinted once when the
         * holder is created.
         */
        public class CollectionViewHolder extends RecyclerView.ViewHolder {
            RecyclerView productRecycler;
            TextView titleText;
            RelativeLayout viewMoreLayout;
            ProgressBar progressBar;
            ProductAdapter productAdapter;
            RelativeLayout collectionLayout;
            ImageView arrowImage;

            public CollectionViewHolder(View itemView) {
                super(itemView);
                productRecycler = (RecyclerView) itemView.findViewById(R.id.home_viewtype_collectionproduct_recylerview);
                titleText = (TextView) itemView.findViewById(R.id.home_viewtype_collectionproduct_title_text);
                viewMoreLayout = (RelativeLayout) itemView.findViewById(R.id.thome_viewtype_collectionproduct_viewmore_RelativeLayout);
                progressBar = (ProgressBar) itemView.findViewById(R.id.home_viewtype_collectionproduct_pb);
                collectionLayout = (RelativeLayout) itemView.findViewById(R.id.home_viewtype_collectionproduct_relativelayout);
                arrowImage = (ImageView) itemView.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                arrowImage.setColorFilter(android.support.v4.content.ContextCompat.getColor(activity, R.color.register_button_color));

            }
        }

        public class BannerViewHolder extends RecyclerView.ViewHolder {

            /**
             * The root view later gets this holder as its tag.
             */
            View bannerRoot;
            AutoScrollViewPager bannerPager;
            LinearLayout indicatorLayout;

            public BannerViewHolder(View itemView) {
                super(itemView);
                bannerRoot = itemView;
                bannerPager = (AutoScrollViewPager) itemView.findViewById(R.id.pager);
                indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);
            }
        }

        public class StaggeredViewHolder extends RecyclerView.ViewHolder {
            LinearLayout staggeredLayout;

            public StaggeredViewHolder(View view) {
                super(view);
                staggeredLayout = (LinearLayout) view.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Types: banner 2, products-by-collection 3, product list 4, staggered 5, announcement
            // 6, animated promo 7. A promo with layout id "1" or "square" is 0, and any other
            // promo layout, such as "2", is 1 for the circular layout. Unknown section types fall
            // back to 0 and are bound as ordinary promos.
            LayoutModel item = layouts.get(position);
            switch (item.getType()) {
                case "banner":
                    return 2;
                case "promo":
                    return item.getLayout_id().equalsIgnoreCase("1") ? 0 : item.getLayout_id().equalsIgnoreCase("square") ? 0 : 1;
                case "productcollection":
                    return 3;
                case "products":
                    return 4;
                case "staggered":
                    return 5;
                case "announcement_promo":
                    return 6;
                case "animated_promo":
                    return 7;
                default:
                    return 0;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            View view;
            switch (viewType) {
                case 1://for circle only
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner_circle, null);
                    vh = new PromoViewHolder(view);
                    break;
                case 0:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    vh = new PromoViewHolder(view);
                    break;
                case 7:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    vh = new PromoViewHolder(view);
                    break;
                case 6:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    vh = new PromoViewHolder(view);
                    break;
                case 2:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_banner, null);
                    vh = new BannerViewHolder(view);
                    break;
                case 5:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_staggred_view_horizontal_main, null);
                    vh = new StaggeredViewHolder(view);
                    break;
                case 4:
                case 3:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_collectionproducts, null);
                    vh = new CollectionViewHolder(view);
                    break;
            }
            return vh;
        }

        /**
         * Binding uses the section model at the adapter position. Most types share one pattern: a
         * limit of 0 hides the section and moves pendingPosition on when this section's own
         * position equals it, and the section at pendingPosition gets the leading margin.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final LayoutModel layoutModel = layouts.get(position);
            switch (holder.getItemViewType()) {
                case 1:
                case 0:
                case 7:
                    final PromoViewHolder promoViewHolder = (PromoViewHolder) holder;
                    if (layoutModel.getLimit() == 0) {
                        promoViewHolder.promoLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == pendingPosition) {
                            pendingPosition++;
                        }
                    } else {
                        // Only the section at pendingPosition gets the leading margin: all four
                        // sides for layout "2", top only for the others. Other positions keep
                        // whatever margins their recycled layout parameters already hold.
                        if (position == pendingPosition) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) promoViewHolder.promoLayout.getLayoutParams();
                            if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                                layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                            } else {
                                layoutParams.setMargins(0, (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                            }
                            promoViewHolder.promoLayout.setLayoutParams(layoutParams);
                        }
                        // Layout "2" places its images side by side; the other promo layouts stack
                        // them.
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            promoViewHolder.promoLayout.setOrientation(LinearLayout.HORIZONTAL);
                        } else {
                            promoViewHolder.promoLayout.setOrientation(LinearLayout.VERTICAL);
                        }
                        addPromoItems(promoViewHolder.promoLayout, layoutModel);
                    }
                    break;
                case 6:
                    final PromoViewHolder announcementPromoViewHolder = (PromoViewHolder) holder;
                    if (layoutModel.getLimit() == 0) {
                        announcementPromoViewHolder.promoLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == pendingPosition) {
                            pendingPosition++;
                        }
                    } else {
                        if (position == pendingPosition) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) announcementPromoViewHolder.promoLayout.getLayoutParams();
                            if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                                layoutParams.setMargins((int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                        (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                            } else {
                                layoutParams.setMargins(0, (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                            }
                            announcementPromoViewHolder.promoLayout.setLayoutParams(layoutParams);
                        }
                        addAnnouncementItems(announcementPromoViewHolder.promoLayout, layoutModel);
                    }
                    break;
                case 2:
                    final BannerViewHolder bannerHolder = (BannerViewHolder) holder;
                    // Banner rows are kept out of recycling, so each pager and the indicator
                    // listener registered below stay tied to one banner section.
                    bannerHolder.setIsRecyclable(false);
                    if (layoutModel.getLimit() == 0) {
                        bannerHolder.bannerPager.setVisibility(View.GONE);
                        bannerHolder.indicatorLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == pendingPosition) {
                            pendingPosition++;
                        }
                    } else {
                        // Square banners are as high as the screen is wide (1080 px); all other
                        // banners use half of it (540 px).
                        if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                            int screenWidth = getResources().getDisplayMetrics().widthPixels;
                            bannerHolder.bannerPager.getLayoutParams().height = screenWidth;

                        } else {
                            bannerHolder.bannerPager.getLayoutParams().height = halfScreenWidth;
                        }
                        // The timer text is read as whole seconds and multiplied by 1000 when
                        // passed on. An empty or non-numeric timer leaves it at 0.
                        int bannerSeconds = 0;
                        if (!TextUtils.isEmpty(layoutModel.getTimer()))
                            try {
                                bannerSeconds = Integer.parseInt(layoutModel.getTimer());
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        // The pager adapter receives bannerClickListener, whose override forwards
                        // what it receives to handleBannerClick; the method overridden here is
                        // left empty.
                        com.brimevia.autoscrollviewpager.view.b_2 pagerAdapter = new com.brimevia.autoscrollviewpager.view.b_2(activity, bannerClickListener) {
                            @Override
                            public void a(ImageView view, int position, BannerModel obj) {

                            }
                        };
                        bannerHolder.bannerPager.a(pagerAdapter, bannerSeconds * 1000);
                        pagerAdapter.a(layoutModel);
                        // Draws one dot per banner, with the first marked, before any page change
                        // is reported.
                        if (layoutModel.getLimit() > 0) {
                            showCircularIndicators(bannerHolder.indicatorLayout, layoutModel.getLimit(), 0);
                        }
                        pagerAdapter.b.addOnPageChangeListener(new com.viewpagerindicator.a_2() {
                            @Override
                            public void setViewPager(ViewPager view) {

                            }

                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                // The page index is reduced modulo the limit before marking a dot:
                                // page 7 with 3 banners marks dot 1.
                                showCircularIndicators(bannerHolder.indicatorLayout, layoutModel.getLimit(), position % layoutModel.getLimit());
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                    }
                    bannerHolder.bannerRoot.setTag(bannerHolder);
                    break;
                // A staggered section with limit 0 only moves pendingPosition on; its images are
                // still built below from its nested models.
                case 5:
                    final StaggeredViewHolder staggeredViewHolder = (StaggeredViewHolder) holder;
                    if (layoutModel.getLimit() == 0) {
                        if (layoutModel.getPosition() == pendingPosition) {
                            pendingPosition++;
                        }
                    }
                    bindStaggeredLayout(staggeredViewHolder, layoutModel);

                    break;
                case 3:

                    final CollectionViewHolder pdtCollectionHolder = (CollectionViewHolder) holder;
                    if (layoutModel.getLimit() == 0) {
                        pdtCollectionHolder.collectionLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == pendingPosition) {
                            pendingPosition++;
                        }
                    } else {
                        // The title is set before the margin and click wiring, so it is current
                        // even when the section's products are still loading.
                        pdtCollectionHolder.titleText.setText(layoutModel.getName());
                        if (position == pendingPosition) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pdtCollectionHolder.collectionLayout.getLayoutParams();
                            int margin = (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                            layoutParams.setMargins(margin, margin, margin, margin);
                            pdtCollectionHolder.collectionLayout.setLayoutParams(layoutParams);
                        }

                        // View more opens the full product list for this collection with its
                        // category model, name and id, using the slide-in transition.
                        pdtCollectionHolder.viewMoreLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, ProductActivity.class);

                                intent.putExtra(getString(R.string.categorymodel), layoutModel.getCategoryModel());
                                intent.putExtra(getString(R.string.title), layoutModel.getName());
                                intent.putExtra("ID", layoutModel.getId());
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                        // A new ProductAdapter is made on every bind. Layout "1" shows products in
                        // a two-column grid and other layouts in a single column.
                        ProductAdapter productAdapter = new ProductAdapter(layoutModel);
                        GridLayoutManager gridLayoutManager;
                        if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                        } else {
                            gridLayoutManager = new GridLayoutManager(getActivity(), 1);
                        }
                        pdtCollectionHolder.productRecycler.setLayoutManager(gridLayoutManager);
                        pdtCollectionHolder.productRecycler.setHasFixedSize(true);
                        pdtCollectionHolder.productRecycler.setAdapter(productAdapter);
                        pdtCollectionHolder.productAdapter = productAdapter;
                        // Keyed by adapter position, while replies look up by the model's
                        // getPosition(); the two lookups meet only if each model's position equals
                        // its index in layouts.
                        collectionHolders.put(String.valueOf(position), pdtCollectionHolder);
                        // An empty product list shows the progress bar because products are still
                        // expected; a null list leaves the bar and section as the XML set them.
                        if (layoutModel.getProductModel() != null) {
                            if (layoutModel.getProductModel().size() == 0) {
                                pdtCollectionHolder.progressBar.setVisibility(View.VISIBLE);
                            } else {
                                pdtCollectionHolder.progressBar.setVisibility(View.GONE);
                                pdtCollectionHolder.collectionLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        // Sends request code 55 only on the first bind of this model; later binds
                        // reuse whatever has arrived.
                        requestCollectionProducts(layoutModel);
                    }
                    break;
                case 4:
                    final CollectionViewHolder pdtCollectionHorizontalHolder = (CollectionViewHolder) holder;
                    if (layoutModel.getLimit() == 0) {
                        pdtCollectionHorizontalHolder.collectionLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == pendingPosition) {
                            pendingPosition++;
                        }
                    } else {
                        if (position == pendingPosition) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pdtCollectionHorizontalHolder.collectionLayout.getLayoutParams();
                            int margin = (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                            layoutParams.setMargins(margin, margin, margin, margin);
                            pdtCollectionHorizontalHolder.collectionLayout.setLayoutParams(layoutParams);
                        }
                        pdtCollectionHorizontalHolder.titleText.setText(layoutModel.getName());
                        // Product-list sections have no view-more link.
                        pdtCollectionHorizontalHolder.viewMoreLayout.setVisibility(View.GONE);
                        ProductAdapter productAdapter = new ProductAdapter(layoutModel);
                        GridLayoutManager gridLayoutManager;
                        if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                        } else {
                            gridLayoutManager = new GridLayoutManager(getActivity(), 1);
                        }


                        // Marks the model as decorated before its adapter is attached; nothing in
                        // this class reads the flag.
                        layoutModel.setIs_item_decorated(true);
                        pdtCollectionHorizontalHolder.productRecycler.setLayoutManager(gridLayoutManager);
                        pdtCollectionHorizontalHolder.productRecycler.setHasFixedSize(true);
                        pdtCollectionHorizontalHolder.productRecycler.setAdapter(productAdapter);
                        pdtCollectionHorizontalHolder.productAdapter = productAdapter;
                        collectionHolders.put(String.valueOf(position), pdtCollectionHorizontalHolder);
                        if (layoutModel.getProductModel() != null) {
                            if (layoutModel.getProductModel().size() == 0) {
                                pdtCollectionHorizontalHolder.progressBar.setVisibility(View.VISIBLE);
                            } else {
                                pdtCollectionHorizontalHolder.progressBar.setVisibility(View.GONE);
                                pdtCollectionHorizontalHolder.collectionLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        // Sends request code 56 only on the first bind of this model.
                        requestProducts(layoutModel);
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            if (layouts != null && layouts.size() > 0) {
                return layouts.size() + extraCount;
            } else {
                return extraCount;
            }
        }
    }

    /**
     * Tells every registered product adapter to redraw, then counts sections including their
     * product lists, so a state in which every section is empty switches to the error screen. Any
     * exception is reported instead of thrown.
     */
    public void refreshAdapters() {
        try {
            for (Map.Entry<String, HomeLayoutAdapter.CollectionViewHolder> entry : collectionHolders.entrySet()) {
                entry.getValue().productAdapter.notifyDataSetChanged();
            }
            checkLayoutsReady(true);
        } catch (Exception e) {
            new ExceptionReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Rebuilds all dots on each call. The dot at position uses the theme color and the rest use
     * fixed grey. A position outside 0 to length − 1 leaves every dot grey, and a length of 0
     * leaves the layout empty.
     */
    public void showCircularIndicators(LinearLayout indicatorLayout, int length, int position) {
        indicatorLayout.removeAllViews();
        for (int i = 0; i < length; i++) {
            ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) activity.getResources().getDimension(R.dimen.banner_circular_indicator),
                    (int) activity.getResources().getDimension(R.dimen.banner_circular_indicator));

            // The gap between dots is 12 raw pixels, not a dimension resource, so it does not
            // scale with screen density.
            params.leftMargin = 12;
            imageView.setLayoutParams(params);
            if (i == position) {
                int color = priceFormatter.getThemeColor();
                GradientDrawable draw = new GradientDrawable();
                draw.setColor(color);
                draw.setShape(GradientDrawable.OVAL);
                imageView.setBackground(draw);
            } else {
                //design circular background
                int color = Color.parseColor("#FFBBBBBB");
                GradientDrawable draw = new GradientDrawable();
                draw.setColor(color);
                draw.setShape(GradientDrawable.OVAL);
                imageView.setBackground(draw);
            }
            indicatorLayout.addView(imageView);
        }
    }

    /**
     * Adapter for the products of one section. products points at the section model's list until
     * updateProducts swaps it. The wish-list, share and add-to-cart listeners are made once per
     * adapter and shared by all its rows; each reads the product index from the tag of the clicked
     * view.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The view IDs differ between the grid item XML (layout "1") and the list item XML, so the
         * holder reads the layout id of its adapter's section to pick them.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {

            View rootView;
            TextView titleText, mrpText, priceText, discountText, outOfStockText;
            ImageView productImage, wishIcon, shareIcon;
            ProgressBar imageProgress;
            Button addToCartButton;
            LinearLayout actionsLayout;
            /**
             * Stored at bind time along with the holder as the root view's tag; nothing in this
             * class reads it back.
             */
            int boundPosition;

            public ProductViewHolder(View view, int layoutWidth, int layoutHeight) {
                super(view);
                rootView = view;
                imageProgress = (ProgressBar) view.findViewById(R.id.product_grid_item_image_progressBar);

                if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                    titleText = (TextView) view.findViewById(R.id.txt_product_title);
                    productImage = (ImageView) view.findViewById(R.id.imageview_product);
                    wishIcon = (ImageView) view.findViewById(R.id.imageview_wish_icon);
                } else {
                    titleText = (TextView) view.findViewById(R.id.txtView_product_name);
                    productImage = (ImageView) view.findViewById(R.id.imgView_product_image);
                    wishIcon = (ImageView) view.findViewById(R.id.imgView_remove_product);
                }
                outOfStockText = (TextView) view.findViewById(R.id.out_of_stock);
                actionsLayout = (LinearLayout) view.findViewById(R.id.product_action_linearLayout);
                shareIcon = (ImageView) view.findViewById(R.id.imageview_share_icon);
                priceText = (TextView) view.findViewById(R.id.txt_price_discounted);
                mrpText = (TextView) view.findViewById(R.id.txt_price_mrp);
                discountText = (TextView) view.findViewById(R.id.txt_discount_percent);
                addToCartButton = (Button) view.findViewById(R.id.btn_add_to_cart);

                // A width of -1 means the default item layout was used, so the image keeps the
                // size from its XML.
                if (layoutWidth != -1) {
                    productImage.getLayoutParams().width = layoutWidth;
                    productImage.getLayoutParams().height = layoutHeight;
                }
            }
        }

        private ArrayList<ProductModel> products;
        private LayoutModel layoutModel;
        /**
         * JSON array of action definitions read from preferences once per adapter; an empty string
         * means rows get no action views.
         */
        private String actionsJson;

        public ProductAdapter(LayoutModel layoutModel) {
            products = layoutModel.getProductModel();
            this.layoutModel = layoutModel;
            // Both wish-list icons are decoded for each new adapter, and a failed decode leaves
            // null, which makes bind fall back to a drawable.
            likeBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.like_icon);
            likeHoverBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.like_icon_hover);
            // The listeners receive the section's position, which replies later use to find this
            // row in collectionHolders.
            wishListListener = new WishListListener(layoutModel.getPosition());
            addToCartListener = new AddToCartListener(layoutModel.getPosition(), true);
            shareListener = new ShareListener();
            actionsJson = preferences.getString(getString(R.string.product_actions_home), "");

        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            View view;
            switch (viewType) {
                case 1:
                    int width = -1;
                    int height = -1;
                    // width and height are applied to the product image

                    if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {
                                case "vertical":
                                    width = halfScreenWidth - (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                                    height = (int) (width * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    break;
                                case "square":
                                    width = halfScreenWidth - (int) activity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                                    height = width - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    break;
                                default:
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                    break;
                            }

                        } else {
                            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);

                        }
                    } else {
                        // List items take their width from a dimension resource; a vertical image
                        // is 1.5 times as high (a 100 px width gives 150), a square one equally
                        // high. An unknown image type or no image configuration keeps the default
                        // XML with -1 sizes.
                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {
                                case "vertical":
                                    // height is 1.5 times the width
                                    width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    height = (int) (width * 1.5);
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    break;
                                case "square":
                                    // height equals the width
                                    width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    height = width;
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    break;
                                default:
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                                    break;
                            }
                        } else {
                            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);

                        }

                    }
                    vh = new ProductViewHolder(view, width, height);
                    break;
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Every bind step sits inside one catch that swallows exceptions, so a row that fails
            // midway stays partly bound instead of crashing the list.
            try {
                switch (holder.getItemViewType()) {
                    case 1:
                        ProductViewHolder productHolder = (ProductViewHolder) holder;
                        final ProductModel product = products.get(position);
                        if (productHolder.addToCartButton != null) {
                            // The XML add-to-cart button is always hidden; cart actions come only
                            // from the configured action views.
                            productHolder.addToCartButton.setVisibility(View.GONE);
                        }
                        // Out-of-stock products are shown at half opacity with the out-of-stock
                        // label; others are reset to full opacity, since holders are reused.
                        if (product.isOutOfStock()) {
                            productHolder.productImage.setAlpha(0.5f);
                            productHolder.outOfStockText.setVisibility(View.VISIBLE);
                        } else {
                            productHolder.productImage.setAlpha(1.0f);
                            productHolder.outOfStockText.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(product.getTitle()))
                            productHolder.titleText.setText(Html.fromHtml(product.getTitle()));
                        else
                            productHolder.titleText.setText("");
                        // Brought to the front so the wish icon is drawn above the product image
                        // it overlaps.
                        productHolder.wishIcon.bringToFront();
                        loadProductImage(imageLoader, productHolder.productImage, productHolder.imageProgress, product.getImageInfo());
                        if (!TextUtils.isEmpty(actionsJson)) {
                            try {
                                // Action views are cleared on each bind because holders are reused
                                // and the views below are appended.
                                productHolder.actionsLayout.removeAllViews();
                                if (!TextUtils.isEmpty(actionsJson)) {
                                    JSONArray actionArray = new JSONArray(actionsJson);
                                    LayoutInflater inflater = activity.getLayoutInflater();

                                    for (int i = 0; i < actionArray.length(); i++) {
                                        JSONObject actionDetail = actionArray.getJSONObject(i);
                                        String type;
                                        type = actionDetail.getString("type");
                                        View v;
                                        // Entries with layout_id "1" add icon actions for wish
                                        // list, share and add to cart; unknown types are built but
                                        // not added. Any other layout_id replaces all actions with
                                        // a quantity stepper showing the current cart quantity.
                                        if (actionDetail.getString("layout_id").equals("1")) {
                                            v = inflater.inflate(R.layout.product_action_item, null);
                                            ImageView actionIcon = (ImageView) v.findViewById(R.id.product_action_item_imgView);
                                            boolean isValidItem = true;
                                            if (type.equals(getString(R.string.product_action_fav))) {
                                                // An index of -1 means the product is not in the
                                                // wish list and gets the plain icon; otherwise the
                                                // highlighted one.
                                                int index = favoriteManager.findWishListIndex(product);
                                                Bitmap wishImage = index != -1 ? likeHoverBitmap : likeBitmap;
                                                if (wishImage != null) {
                                                    actionIcon.setImageBitmap(wishImage);
                                                } else {
                                                    actionIcon.setImageResource(R.drawable.fav);
                                                }
                                                v.setOnClickListener(wishListListener);
                                            } else if (type.equals(getString(R.string.product_action_share))) {
                                                actionIcon.setImageResource(R.drawable.share);
                                                v.setOnClickListener(shareListener);
                                            } else if (type.equals(getString(R.string.product_action_addtocart))) {
                                                actionIcon.setImageResource(R.drawable.add_to_cart_icon_listing);
                                                v.setOnClickListener(addToCartListener);
                                            } else {
                                                isValidItem = false;
                                            }
                                            // The divider is hidden on the view built for the last
                                            // array element, even when that element is not added.
                                            if (actionArray.length() - 1 == i) {
                                                TextView divider = (TextView) v.findViewById(R.id.product_action_item_divider);
                                                divider.setVisibility(View.GONE);
                                            }
                                            v.setTag(position);
                                            if (isValidItem)
                                                productHolder.actionsLayout.addView(v);
                                        } else {
                                            // Clearing here means the stepper replaces any icon
                                            // actions added before it, while views from later
                                            // elements are still appended after it.
                                            productHolder.actionsLayout.removeAllViews();
                                            int cartQuantity = favoriteManager.getCartQuantity(product, 0);
                                            View addtCartView;
                                            // The grid stepper is inflated first and replaced by
                                            // the list stepper for layout "2".
                                            addtCartView = inflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                            if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                                                addtCartView = inflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                            }
                                            ImageView addTocartPlusImageButton = (ImageView) addtCartView.findViewById(R.id.product_item_addtocart_plus);
                                            ImageView addTocartMinusImageButton = (ImageView) addtCartView.findViewById(R.id.product_item_addtocart_minus);
                                            final TextView addtocartTotalQuantityTV = (TextView) addtCartView.findViewById(R.id.product_item_addtocart_total_quantity);
                                            // Both buttons carry the row's product index, which
                                            // the cart listeners read as their product position.
                                            addTocartPlusImageButton.setTag(position);
                                            addTocartMinusImageButton.setTag(position);
                                            addTocartPlusImageButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(activity, R.color.green));
                                            addTocartMinusImageButton.setColorFilter(android.support.v4.content.ContextCompat.getColor(activity, R.color.green));
                                            addtocartTotalQuantityTV.setText(String.valueOf(cartQuantity));

                                            // Plus uses an AddToCartListener without options, so
                                            // it always sends a direct add of quantity 1 for the
                                            // first variant and never opens the variant chooser.
                                            addTocartPlusImageButton.setOnClickListener(new AddToCartListener(layoutModel.getPosition(), false));
                                            // An empty listener makes the actions area clickable,
                                            // so taps on its empty space are taken there instead
                                            // of going to the row's click listener and opening
                                            // details.
                                            productHolder.actionsLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            });
                                            // Minus reads the shown quantity, does nothing at "0",
                                            // and otherwise sends request code 9 for the first
                                            // variant. A shown 2 sends an update to quantity 1; a
                                            // shown 1 sends a delete. Offline it shows the
                                            // no-internet toast, and any exception is swallowed.
                                            addTocartMinusImageButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        LogHelper.log(logPrefix + "product_action_LinearLayout-removeCartLayout");

                                                        if (!addtocartTotalQuantityTV.getText().toString().equals("0")) {
                                                            Integer adapterPosition = (Integer) view.getTag();
                                                            if (adapterPosition != null) {
                                                                if (networkUtil.isConnected()) {
                                                                    int newQuantity = Integer.parseInt(addtocartTotalQuantityTV.getText().toString()) - 1;
                                                                    if (products != null && products.size() > 0) {

                                                                        ProductModel product = products.get(adapterPosition);
                                                                        progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                                        progressDialog.show();
                                                                        ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                        cartItem.setProduct(product);
                                                                        cartItem.setQuantity(newQuantity);
                                                                        cartItem.setVariantIndex(0);
                                                                        cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                                                        Bundle messageBundle = new Bundle();
                                                                        if (newQuantity > 0) {
                                                                            messageBundle.putString("TAG", getString(R.string.tag_update));
                                                                            messageBundle.putInt("ID", newQuantity);
                                                                        } else {
                                                                            messageBundle.putString("TAG", getString(R.string.delete));
                                                                        }
                                                                        messageBundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                                        messageBundle.putSerializable(getString(R.string.cart_item), cartItem);
                                                                        messageBundle.putInt("adapter_position", layoutModel.getPosition());
                                                                        messageBundle.putInt("product_position", adapterPosition);
                                                                        sendRequest(9, messageBundle);
                                                                    }
                                                                } else {
                                                                    showToast(getResources().getString(R.string.internet_unavailble));
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            });
                                            productHolder.actionsLayout.addView(addtCartView);
                                        }


                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // The strike-through flag is added to the existing paint flags so the MRP
                        // appears crossed out.
                        productHolder.mrpText.setPaintFlags(productHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        try {
                            // Prices come from the first variant only. MRP shows when it is above
                            // 0, but a discount of 0 or less hides it again and makes the discount
                            // label invisible while keeping its space. So an MRP of 50 with price
                            // 40 and discount 20 shows all three values, while an MRP of 50 with
                            // discount 0 shows only the price.
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                Variant variant = product.getVariantList().get(0);
                                float mrp = variant.getOriginal_price(), price = variant.getPrice();
                                if (mrp > 0) {
                                    productHolder.mrpText.setVisibility(View.VISIBLE);
                                    productHolder.mrpText.setText(priceFormatter.formatPrice(String.valueOf(mrp)));
                                } else {
                                    productHolder.mrpText.setVisibility(View.GONE);
                                }
                                productHolder.priceText.setText(priceFormatter.formatPrice(String.valueOf(price)));
                                float discount = variant.getTotal_discount();
                                if (discount > 0) {
                                    String percentOff = priceFormatter.formatDiscount(String.valueOf(discount));
                                    productHolder.discountText.setVisibility(View.VISIBLE);
                                    productHolder.discountText.setText(String.format(getString(R.string.msg_percentage_off), percentOff));
                                } else {
                                    productHolder.mrpText.setVisibility(View.GONE);
                                    productHolder.discountText.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            new ExceptionReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                        }
                        // Opens product details with ID 0, scaling up from the tapped row's
                        // bounds.
                        productHolder.rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LogHelper.log(logPrefix + "gridItemHolder-setOnClickListener-id-" + product.getProduct_id());
                                Intent intent = new Intent(activity, ProductDetailsActivity.class);
                                intent.putExtra("TAG", product);
                                intent.putExtra("ID", 0);
                                ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
                                activity.startActivity(intent, options.toBundle());
                            }
                        });

                        productHolder.boundPosition = position;
                        productHolder.rootView.setTag(productHolder);
                        break;
                }
            } catch (Exception e) {

            }
        }

        /**
         * Only swaps the list reference; callers must notify the adapter themselves, as
         * handleProductResponse does.
         */
        public void updateProducts(LayoutModel layoutModel) {
            this.products = layoutModel.getProductModel();
        }

        @Override
        public int getItemCount() {
            // Shows at most the section's limit: a limit of 6 with 10 products shows 6. A null or
            // empty list shows none, and the limit must not exceed the list size.
            return products != null && products.size() != 0 ? layoutModel.getLimit() : 0;
        }


        /**
         * Builds a share text from the product title and either a deep link (host, product path
         * and id) or the product URL, and opens the system chooser. Share tracking runs after the
         * chooser is started; any exception is reported instead.
         */
        private class ShareListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                try {

                    int adapterPosition = (Integer) view.getTag();
                    ProductModel product = products.get(adapterPosition);
                    LogHelper.log(logPrefix + "product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());
                    Spanned productTitle;
                    if (!TextUtils.isEmpty(product.getTitle()))
                        productTitle = Html.fromHtml(product.getTitle());
                    else
                        productTitle = Html.fromHtml(" ");
                    String textMessage;
                    if (AppGlobals.clientInfo != null && AppGlobals.clientInfo.is_deep_linking_enable()) {
                        textMessage = String.format(getString(R.string.product_share_message1), getString(R.string.app_name), productTitle);
                        textMessage = textMessage + getString(R.string.deep_link_host) + getString(R.string.deep_link_product_suburl) + product.getProduct_id();
                    } else {
                        textMessage = String.format(getString(R.string.product_share_message1), getString(R.string.app_name), productTitle) + product.getProductURL();
                    }
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
                    startActivity(Intent.createChooser(sendIntent, "Sharing " + productTitle + " via " + getString(R.string.app_name)));
                    trackShare(product);
                } catch (Exception e) {
                    new ExceptionReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                }
            }
        }

        /**
         * The toast reflects the product's current wish-list state, but the request always carries
         * the add tag; the reply through handleItemChangeResponse redraws the row, and the icon is
         * rechosen from the wish list then.
         */
        class WishListListener implements View.OnClickListener {

            int adapterPosition;

            public WishListListener(int position) {
                adapterPosition = position;
            }

            @Override
            public void onClick(View view) {
                selectedProductPosition = (Integer) view.getTag();

                ProductModel product = products.get(selectedProductPosition);
                LogHelper.log(logPrefix + "product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());

                // The message depends on whether the product is already in the wish list
                int index = favoriteManager.findWishListIndex(product);
                if (index != -1) {
                    showToast(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showToast(getResources().getString(R.string.adding_to_wishlist));
                }

                Bundle messageBundle = new Bundle();
                messageBundle.putString("TAG", getString(R.string.add));
                messageBundle.putInt("adapter_position", adapterPosition);
                messageBundle.putInt("product_position", selectedProductPosition);
                messageBundle.putSerializable(getString(R.string.wish_list), product);
                messageBundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                sendRequest(10, messageBundle);
            }
        }

        /**
         * withOptions is true for the icon action and false for the stepper's plus. The variant
         * title is built from the first variant's option values paired by index with the product's
         * option names, for example "\nSize : M\nColor : Red". If it contains the default title,
         * the first variant is added directly with quantity 1; otherwise the variant chooser
         * opens.
         */
        private class AddToCartListener implements View.OnClickListener {

            int position;
            boolean withOptions;

            public AddToCartListener(int adapterPosition, boolean showOptions) {
                position = adapterPosition;
                withOptions = showOptions;
            }

            @Override
            public void onClick(View view) {

                Integer adapterPosition = (Integer) view.getTag();
                if (adapterPosition != null) {
                    if (networkUtil.isConnected()) {
                        if (products != null && products.size() > 0) {
                            final ProductModel product = products.get(adapterPosition);
                            LogHelper.log(logPrefix + "product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());
                            String variantTitle = "";
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                Variant variant = product.getVariantList().get(0);
                                ArrayList<ProductOptions> productOptions = product.getOptionList();
                                ArrayList<ProductOptions> options = variant.getOptionList();
                                if (options != null && productOptions != null) {
                                    if (options.size() > 0 && productOptions.size() > 0) {
                                        // Pairs names and values by index, so the first variant
                                        // must not have more options than the product.
                                        for (int i = 0; i < options.size(); i++) {
                                            variantTitle += "\n" + productOptions.get(i).getName() + " : " + options.get(i).getName();
                                        }
                                    }
                                }
                            }
                            if (!withOptions)
                                variantTitle = getResources().getString(R.string.default_title);
                            if (variantTitle.contains(getResources().getString(R.string.default_title))) {
                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                progressDialog.show();
                                ShoppingCartItem cartItem = new ShoppingCartItem();
                                cartItem.setProduct(product);
                                cartItem.setQuantity(1);
                                cartItem.setVariantIndex(0);
                                cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                Bundle messageBundle = new Bundle();
                                messageBundle.putString("TAG", getString(R.string.add));
                                messageBundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                messageBundle.putSerializable(getString(R.string.cart_item), cartItem);
                                messageBundle.putInt("adapter_position", position);
                                messageBundle.putInt("product_position", adapterPosition);
                                sendRequest(9, messageBundle);
                            } else {
                                // Any progress dialog left showing is dismissed before the chooser
                                // opens. A product without options gets no chooser and sends
                                // nothing.
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                                if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                    // The local adapterPosition here is the product index taken
                                    // from the tag and position is the section index, so the
                                    // dialog receives the product index twice and the section
                                    // index once.
                                    VariantsDialog dialog = new VariantsDialog(product, adapterPosition, position, adapterPosition);
                                    dialog.show();
                                }
                            }
                        }
                    } else {
                        showToast(getResources().getString(R.string.internet_unavailble));
                    }
                }
            }
        }

        private AddToCartListener addToCartListener = null;

        /**
         * Option picker for one product. selectedOptions holds one chosen value per product
         * option, with "" for not yet chosen; findMatchingVariantIndex turns a full selection into
         * variantIndex; the add button sends request code 9 for the chosen variant with quantity
         * 1.
         */
        private class VariantsDialog extends Dialog {
            int tagPosition = 0;
            private ProductModel product = null;
            Variant variant = null;
            int variantIndex = 0;
            private int adapterPosition;
            private int productPosition;
            /**
             * Set by initBasicInfo and cleared by the first buildOptionViews, so the preselected
             * variant is not recomputed before its first display.
             */
            private boolean initialized;
            private int quantity = 1;
            private TextView addToCartButton;
            private TextView cancelButton;
            private LinearLayout optionsContainer;
            private String[] selectedOptions;
            private ArrayList<ProductOptions> options;
            private int selectedColor;

            public VariantsDialog(ProductModel productModel, int tag, int adapterPosition, int productPosition) {
                super(activity);
                this.tagPosition = tag;
                this.product = productModel;
                this.adapterPosition = adapterPosition;
                this.productPosition = productPosition;
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The layout is set before the buttons are looked up, since findViewById on a
                // dialog reads its content view.
                setContentView(R.layout.variants_chooser);
                addToCartButton = (TextView) findViewById(R.id.btn_add_edited_item);
                cancelButton = (TextView) findViewById(R.id.btn_cancel_edit_item);
                addToCartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The variant sent is the one last set by updateSelectedVariant, while
                            // variantIndex comes from this call. On -1 the dialog closes after
                            // sending; otherwise the first unselected option is named in a toast.
                            int invalidIndex = findMatchingVariantIndex();
                            if (invalidIndex == -1) {
                                ShoppingCartItem cartItem = new ShoppingCartItem();
                                cartItem.setProduct(product);
                                cartItem.setQuantity(quantity);
                                cartItem.setVariantIndex(variantIndex);
                                cartItem.setVariant_id(variant.getVariants_Id());
                                LogHelper.log(logPrefix + "VariantsChooser-add-setOnClickListener-id-" + product.getProduct_id());
                                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                                progressDialog.show();
                                Bundle messageBundle = new Bundle();
                                messageBundle.putString("TAG", getString(R.string.add));
                                messageBundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                messageBundle.putSerializable(getString(R.string.cart_item), cartItem);
                                messageBundle.putInt("adapter_position", adapterPosition);
                                messageBundle.putInt("product_position", productPosition);
                                sendRequest(9, messageBundle);
                                cancel();
                            } else {
                                String selectedOption = "Product";
                                // The fallback name "Product" is used when the index lies beyond
                                // the options list.
                                if (options.size() > invalidIndex) {
                                    selectedOption = options.get(invalidIndex).getName();
                                }
                                showToast(getString(R.string.please_select) + selectedOption);
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            new ExceptionReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getContext().getClass().getSimpleName()).execute();
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VariantsDialog.this.cancel();
                    }
                });
                optionsContainer = (LinearLayout) findViewById(R.id.activity_product_options_LinearLayout);
                selectedColor = getResources().getColor(R.color.border_style_text_color);
                // Order matters: initBasicInfo picks the default variant and fills the selections,
                // the out-of-stock filter then trims the first option's values, and only then are
                // the option views built.
                initBasicInfo();

                if (!showOutOfStock)
                    hideOutOfStockVariants();
                buildOptionViews();

            }

            /**
             * Only the first option is filtered. A value stays if any variant whose first option
             * equals it is in stock: it has no quantity check, or a quantity of at least 1. With
             * sizes S and M where every M variant is quantity-checked at 0, only S remains. The
             * values are replaced through setValues on the product's first option.
             */
            private void hideOutOfStockVariants() {
                LogHelper.log(logPrefix + "hideOutOfStockProducts");
                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                    ProductOptions option = product.getOptionList().get(0);
                    ArrayList<String> values = option.getValues();
                    ArrayList<String> inStockValues = new ArrayList<>();
                    for (int i = 0; i < values.size(); i++) {
                        String value = values.get(i);
                        ArrayList<Variant> variants = product.getVariantList();
                        ArrayList<Variant> inStockVariants = new ArrayList<>();
                        for (int j = 0; j < variants.size(); j++) {
                            Variant variant = variants.get(j);
                            ArrayList<ProductOptions> options = variant.getOptionList();
                            if (options.size() > 0) {
                                if (value.equalsIgnoreCase(options.get(0).getName())) {
                                    boolean isInStock = true;
                                    if (variant.isQuantityCheck()) {
                                        if (variant.getQuantity() < 1) {
                                            isInStock = false;
                                        }
                                    }
                                    if (isInStock) {
                                        inStockVariants.add(variants.get(j));
                                    }
                                }
                            }
                        }

                        if (inStockVariants.size() > 0) {
                            inStockValues.add(values.get(i));
                        }
                    }
                    option.setValues(inStockValues);
                }
            }

            /**
             * Creates one empty selection per option. variantIndex starts at 0, so the default
             * variant is the first one, or when hiding out of stock the first variant without a
             * quantity check or with quantity of at least 1; if none qualifies it stays 0. That
             * variant's option values are then copied into the selections.
             */
            private void initBasicInfo() {
                LogHelper.log(logPrefix + "initBasicInfo");
                options = product.getOptionList();
                if (options != null) {
                    selectedOptions = new String[options.size()];
                    Arrays.fill(selectedOptions, "");
                }
                initialized = true;
                if (variantIndex != -1) {
                    if (product.getVariantList() != null && product.getVariantList().size() > variantIndex) {
                        variantIndex = 0;
                        if (!showOutOfStock)
                            for (int i = 0; i < product.getVariantList().size(); i++) {
                                Variant v = product.getVariantList().get(i);
                                if (v.isQuantityCheck()) {
                                    if (v.getQuantity() < 1) {
                                        continue;
                                    } else {
                                        variantIndex = i;
                                        break;
                                    }
                                } else {
                                    variantIndex = i;
                                    break;
                                }
                            }
                        variant = product.getVariantList().get(variantIndex);
                        selectVariantOptions();
                    }
                }
            }

            /**
             * Uses dependent options when the client enables them, otherwise the product's own
             * options. A product whose only option is named like the default title gets no option
             * views. Each option with values gets a block of chips, with the selected chip
             * bordered and colored; options with no values are left out.
             */
            private void buildOptionViews() {
                String prefix = getString(R.string.select_varient) + " ";
                ArrayList<ProductOptions> productOptions;
                if (AppGlobals.clientInfo.is_dependant_product_options()) {
                    productOptions = getDependentOptions();
                } else {
                    productOptions = this.options;
                }
                boolean hasOptions = true;
                if (productOptions != null && productOptions.size() == 1) {
                    if (productOptions.get(0).getName().equalsIgnoreCase(getResources().getString(R.string.default_title)))
                        hasOptions = false;
                }


                if (hasOptions && productOptions != null && productOptions.size() > 0) {
                    LayoutInflater inflater = getLayoutInflater();
                    for (int i = 0; i < productOptions.size(); i++) {
                        ProductOptions option = productOptions.get(i);
                        if (option.getValues().size() > 0) {
                            View v = inflater.inflate(R.layout.product_options_container, null);
                            FlowLayout optionContainer = (FlowLayout) v.findViewById(R.id.action_product_details_option_1_FlowLayout);
                            ArrayList<String> values = option.getValues();
                            TextView optionTextTV = (TextView) v.findViewById(R.id.action_product_details_option_1_TextView);
                            optionTextTV.setText(String.format("%s%s", prefix, option.getName()));
                            // Indexes selectedOptions by the position in productOptions, which
                            // lines up because the dependent list keeps one entry per product
                            // option in the same order.
                            String selectedValue = selectedOptions[i];
                            for (int j = 0; j < values.size(); j++) {
                                View selectedValueLayout = inflater.inflate(R.layout.product_options_layout, null);
                                TextView selectedValueTV = (TextView) selectedValueLayout.findViewById(R.id.product_options_textView);
                                String value = values.get(j);
                                if (value.equals(selectedValue)) {
                                    selectedValueLayout.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border));
                                    selectedValueTV.setTextColor(selectedColor);
                                }
                                if (!TextUtils.isEmpty(value)) {
                                    selectedValueTV.setText(Html.fromHtml(value));
                                } else {
                                    selectedValueTV.setText(" ");
                                }
                                FlowLayout.LayoutParams valueParams = new FlowLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                );
                                valueParams.rightMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                valueParams.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                                selectedValueLayout.setLayoutParams(valueParams);
                                selectedValueLayout.setTag(value);
                                final int optionPos = i;
                                // A tap clears this option and every later one, sets the tapped
                                // value, and rebuilds all blocks. With Size and Color chosen as M
                                // and Red, tapping L leaves ["L", ""], so Color must be chosen
                                // again.
                                selectedValueLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The container is cleared first because buildOptionViews
                                        // appends its blocks.
                                        optionsContainer.removeAllViews();
                                        for (int k = optionPos; k < selectedOptions.length; k++) {
                                            selectedOptions[k] = "";
                                        }
                                        selectedOptions[optionPos] = (String) v.getTag();
                                        buildOptionViews();
                                    }
                                });
                                optionContainer.addView(selectedValueLayout);
                            }
                            optionsContainer.addView(v);
                        }
                    }
                    if (!initialized) {
                        findMatchingVariantIndex();
                    }
                    initialized = false;
                    updateSelectedVariant();
                } else if (!hasOptions) {
                    if (!initialized) {
                        findMatchingVariantIndex();
                    }
                    initialized = false;
                    updateSelectedVariant();
                }
                // Recomputed after every build, so variantIndex matches the current selections
                // even on the first build.
                findMatchingVariantIndex();
            }

            /**
             * Takes the variant at variantIndex, or null when the index is -1 or past the end of
             * the variant list.
             */
            private void updateSelectedVariant() {
                if (variantIndex != -1) {
                    if (product.getVariantList() != null && product.getVariantList().size() > variantIndex) {
                        variant = product.getVariantList().get(variantIndex);
                    } else {
                        variant = null;
                    }
                } else {
                    variant = null;
                }
                if (variant != null) {
                    float mrp = variant.getOriginal_price(), price = variant.getPrice();
                }
            }

            // Sets variantIndex to the variant matching the selected options; returns the index of the
            // first unselected option, or -1
            private int findMatchingVariantIndex() {
                // Joins the selected values without separators and compares them, ignoring case,
                // with each variant's joined option names. With ["M", "Red"], a variant whose
                // options join to "MRed" sets variantIndex and returns -1. At the first empty
                // slot, only the values before it are compared; with no match the slot's index is
                // returned. A full selection with no match, or null selections, leaves
                // variantIndex at -1 and returns -1.
                variantIndex = -1;
                if (selectedOptions != null) {
                    String completeOption = "";
                    String currentOption;
                    for (int i = 0; i < selectedOptions.length; i++) {
                        if (TextUtils.isEmpty(selectedOptions[i])) {
                            ArrayList<Variant> variants = product.getVariantList();
                            for (int j = 0; j < variants.size(); j++) {
                                ArrayList<ProductOptions> productOptions = variants.get(j).getOptionList();
                                currentOption = "";
                                for (int k = 0; k < productOptions.size(); k++) {
                                    currentOption += productOptions.get(k).getName();
                                }
                                if (completeOption.equalsIgnoreCase(currentOption)) {
                                    variantIndex = j;
                                    return -1;
                                }
                            }
                            return i;
                        }
                        completeOption += selectedOptions[i];
                    }
                    ArrayList<Variant> variants = product.getVariantList();
                    for (int j = 0; j < variants.size(); j++) {
                        ArrayList<ProductOptions> productOptions = variants.get(j).getOptionList();
                        currentOption = "";
                        for (int k = 0; k < productOptions.size(); k++) {
                            currentOption += productOptions.get(k).getName();
                        }
                        if (completeOption.equalsIgnoreCase(currentOption)) {
                            variantIndex = j;
                            return -1;
                        }
                    }
                }
                return -1;
            }

            /**
             * Once the first option is chosen, keeps it unchanged and rebuilds each later option
             * from the variants that share that first value. With variants (S, Red), (S, Blue) and
             * (M, Red), choosing S offers Red and Blue. From the third option on, values are also
             * limited to variants whose previous option equals the previous selection, unless that
             * selection is empty. Values keep variant order without duplicates.
             */
            private ArrayList<ProductOptions> getDependentOptions() {
                ArrayList<ProductOptions> dependentMap;
                try {
                    dependentMap = new ArrayList<>();
                    if (selectedOptions != null && selectedOptions.length > 0 && !TextUtils.isEmpty(selectedOptions[0])) {
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            String selectedOption = selectedOptions[0];
                            ProductOptions initialOption = options.get(0);

                            dependentMap.add(initialOption);
                            ArrayList<Variant> allVariants = product.getVariantList();
                            ArrayList<Variant> dependentVariants = new ArrayList<>();
                            for (int i = 0; i < allVariants.size(); i++) {
                                Variant variant = allVariants.get(i);
                                ArrayList<ProductOptions> options = variant.getOptionList();
                                if (options.size() > 0) {
                                    if (selectedOption.equalsIgnoreCase(options.get(0).getName())) {
                                        dependentVariants.add(variant);
                                    }
                                }
                            }
                            String prevOption = "";
                            for (int i = 1; i < selectedOptions.length; i++) {
                                ProductOptions dependentOption = new ProductOptions();
                                ProductOptions currentOption = options.get(i);
                                ArrayList<String> values = new ArrayList<>();
                                dependentOption.setName(currentOption.getName());
                                dependentOption.setProduct_id(currentOption.getProduct_id());
                                dependentOption.setPosition(currentOption.getPosition());
                                dependentOption.setOptions_id(currentOption.getOptions_id());
                                dependentOption.setVariant_id(currentOption.getVariant_id());

                                for (int j = 0; j < dependentVariants.size(); j++) {
                                    Variant variant = dependentVariants.get(j);
                                    ArrayList<ProductOptions> productOptions = variant.getOptionList();
                                    if (productOptions.size() > i) {
                                        String productOptionName = productOptions.get(i).getName();
                                        String previousOption = productOptions.get(i - 1).getName();
                                        if (TextUtils.isEmpty(prevOption) || prevOption.equalsIgnoreCase(previousOption)) {
                                            if (!values.contains(productOptionName)) {
                                                // Out-of-stock variants contribute values only when
                                                // showOutOfStock is true or they have no quantity
                                                // check.
                                                boolean isStockAvailable = true;
                                                if (variant.isQuantityCheck()) {
                                                    if (showOutOfStock) {
                                                        isStockAvailable = true;
                                                    } else {
                                                        if (variant.getQuantity() < 1)
                                                            isStockAvailable = false;
                                                    }
                                                }
                                                if (isStockAvailable)
                                                    values.add(productOptionName);
                                            }
                                        }
                                    }
                                }
                                dependentOption.setValues(values);
                                dependentMap.add(dependentOption);
                                prevOption = selectedOptions[i];
                            }
                        }
                    } else {
                        // Without a first selection, or after an exception, the product's own
                        // options are returned.
                        dependentMap = this.options;
                    }
                } catch (Exception e) {
                    new ExceptionReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                    dependentMap = this.options;
                }
                return dependentMap;
            }

            /**
             * Copies the chosen variant's option values into the selections, stopping at the
             * array's length if the variant has more options.
             */
            private void selectVariantOptions() {
                try {
                    if (variant != null) {
                        ArrayList<ProductOptions> options = variant.getOptionList();
                        for (int i = 0; i < options.size(); i++) {
                            final String selectedValue = options.get(i).getName();
                            if (selectedOptions.length > i)
                                selectedOptions[i] = selectedValue;
                        }
                    }
                } catch (Exception e) {
                    new ExceptionReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                }
            }
        }

        private Bitmap likeBitmap = null;
        private Bitmap likeHoverBitmap = null;
        private WishListListener wishListListener = null;
        private ShareListener shareListener = null;
    }

    @Override
    public void onDestroyView() {
        // Iterates over a copy of the keys, because cancelAnnouncementTimers removes entries from
        // the map while looping.
        for (View parentLayout : new ArrayList<>(announcementTimers.keySet())) {
            cancelAnnouncementTimers(parentLayout);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        try {
            // Any exception from unregistering is ignored.
            android.support.v4.content.LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Ignored once detached. The reply's layout model supplies the position used to find the row.
     * On success the row's adapter gets the new list; an empty list hides the section and moves
     * pendingPosition on. On failure the reply model's request flag is cleared and the section
     * hidden. Either way all sections are then counted including products.
     */
    private void handleProductResponse(Message msg) {
        Logger.log(logPrefix, "_handleProductResponse");
        boolean isAdded = isAdded();
        try {
            if (isAdded) {
                Bundle bundle = msg.getData();
                LayoutModel layoutModel = (LayoutModel) bundle.getSerializable("layout_model");
                HomeLayoutAdapter.CollectionViewHolder holder = collectionHolders.get(String.valueOf(layoutModel.getPosition()));
                boolean didReceive = bundle.getBoolean("REQUEST_STATUS");
                Logger.log(logPrefix, "didReceiveProductList" + " : " + didReceive);
                if (didReceive) {
                    LogHelper.log(logPrefix + "_handleProductResponse");
                    Logger.log(logPrefix, "Name : " + layoutModel.getName());
                    Logger.log(logPrefix, "Size : " + layoutModel.getProductModel().size());
                    holder.productAdapter.updateProducts(layoutModel);
                    holder.productAdapter.notifyDataSetChanged();
                    if (layoutModel.getProductModel() != null && layoutModel.getProductModel().size() > 0) {
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        //handle empty array
                        if (layoutModel.getPosition() == pendingPosition) {
                            pendingPosition++;
                        }
                        holder.collectionLayout.setVisibility(View.GONE);
                    }
                } else {
                    layoutModel.setIs_request_sent(false);
                    if (layoutModel.getPosition() == pendingPosition) {
                        pendingPosition++;
                    }
                    holder.collectionLayout.setVisibility(View.GONE);
                }
                checkLayoutsReady(true);
            }
        } catch (Exception e) {
            new ExceptionReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    // When every layout is empty, the cached arrangement is cleared and the error screen is shown
    private void checkLayoutsReady(boolean checkProducts) {
        if (layouts != null) {
            int size = layouts.size();
            int emptyCount = 0;
            for (int i = 0; i < size; i++) {
                LayoutModel layoutModel = layouts.get(i);
                if (layoutModel.getType().equalsIgnoreCase("banner")
                        || layoutModel.getType().equalsIgnoreCase("promo")
                        || layoutModel.getType().equalsIgnoreCase("announcement_promo")) {
                    if (layoutModel.getLimit() == 0)
                        emptyCount++;
                } else {
                    if (layoutModel.getLimit() == 0) {
                        emptyCount++;
                    } else {
                        if (checkProducts) {
                            if (layoutModel.getProductModel() == null) {
                                emptyCount++;
                            } else {
                                if (layoutModel.getProductModel().size() == 0) {
                                    emptyCount++;
                                }
                            }
                        }
                    }
                }
            }
            if (emptyCount == size) {
                updateCache("caching", "home_arrangement", "");
                populateLayouts(null);
            }
        }
    }

    /**
     * Dismisses the shared progress dialog, then acts by the reply's tag. On success, add, update
     * and delete refresh the cart badge and redraw the product at product_position in the section
     * at adapter_position. An add reply may also carry a message under the add key, shown as a
     * toast whatever the status.
     */
    private void handleCartResponse(Message message) {
        try {

            if (progressDialog != null || progressDialog.isShowing())
                progressDialog.dismiss();
            Bundle bundle1 = message.getData();
            boolean didReceive = bundle1.getBoolean("REQUEST_STATUS");
            if (bundle1.containsKey("TAG")) {
                String result = bundle1.getString("TAG");
                if (result.equalsIgnoreCase(getString(R.string.add))) {
                    if (didReceive) {
                        cartRefresher.refreshCartBadge();
                        HomeLayoutAdapter.CollectionViewHolder holder = collectionHolders.get(String.valueOf(bundle1.getInt("adapter_position")));
                        holder.productAdapter.notifyItemChanged(bundle1.getInt("product_position"));
                    }

                    if (bundle1.containsKey(getString(R.string.add))) {
                        showToast(bundle1.getString(getString(R.string.add)));
                    }

                    if (bundle1.containsKey("REQUEST_STATUS") && !bundle1.getBoolean("REQUEST_STATUS")) {
                    }
                } else if (result.equalsIgnoreCase(getString(R.string.tag_update))) {
                    if (didReceive) {
                        cartRefresher.refreshCartBadge();
                        HomeLayoutAdapter.CollectionViewHolder holder = collectionHolders.get(String.valueOf(bundle1.getInt("adapter_position")));
                        holder.productAdapter.notifyItemChanged(bundle1.getInt("product_position"));
                    }
                } else if (result.equalsIgnoreCase(getString(R.string.delete))) {
                    if (didReceive) {
                        cartRefresher.refreshCartBadge();
                        HomeLayoutAdapter.CollectionViewHolder holder = collectionHolders.get(String.valueOf(bundle1.getInt("adapter_position")));
                        holder.productAdapter.notifyItemChanged(bundle1.getInt("product_position"));
                    }
                }
            }

        } catch (Exception e) {
            new ExceptionReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();

        }
    }

    /**
     * Ignored when detached or unsuccessful. The new-updates flag is read first, so that when a
     * list arrives the newer "new_list" can be held in pendingLayouts while the current list is
     * shown at once. Only limits are checked, since no products of the new list have arrived.
     */
    private void handleUpdateResponse(Message message) {
        try {
            if (isAdded()) {
                Bundle bundle = message.getData();
                boolean didSucceed = bundle.getBoolean("REQUEST_STATUS");
                if (didSucceed) {
                    if (bundle.containsKey("is_new_updates_available")) {
                        newUpdatesAvailable = bundle.getBoolean("is_new_updates_available");
                        if (newUpdatesAvailable) {
                            newUpdatesText.setVisibility(View.VISIBLE);
                        }
                    }
                    if (bundle.containsKey(getString(R.string.list))) {
                        if (newUpdatesAvailable) {
                            pendingLayouts = (ArrayList<LayoutModel>) bundle.getSerializable("new_list");
                        }
                        populateLayouts((ArrayList<LayoutModel>) bundle.getSerializable(getString(R.string.list)));
                        checkLayoutsReady(false);
                    }
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * A non-empty list is stored and the adapter set again, which rebinds every row. A non-null
     * empty list is stored too, while null keeps the previous list; both show the error screen,
     * with the text chosen by connectivity.
     */
    private void populateLayouts(ArrayList<LayoutModel> arrayList) {
        if (arrayList != null) {
            layouts = arrayList;
        }
        if (arrayList != null && arrayList.size() > 0) {
            popularProductList.setAdapter(layoutAdapter);
            errorView.setVisibility(View.GONE);
            popularProductList.setVisibility(View.VISIBLE);
        } else {
            LogHelper.log(logPrefix + "populateRecyclerView-arrayList-size-0");
            popularProductList.setVisibility(View.GONE);
            if (networkUtil.isConnected()) {
                showError(getString(R.string.error_msg));
            } else {
                showError(getString(R.string.check_internet));
            }
        }

    }

    /**
     * On success, redraws only the product at product_position in the section at adapter_position,
     * so its wish icon is chosen again from the current wish list.
     */
    private void handleItemChangeResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            boolean didSucceed = bundle.getBoolean("REQUEST_STATUS");
            if (didSucceed) {
                HomeLayoutAdapter.CollectionViewHolder holder = collectionHolders.get(String.valueOf(bundle.getInt("adapter_position")));
                holder.productAdapter.notifyItemChanged(bundle.getInt("product_position"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionReportTask(activity, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Code 2 is dropped when skipBundleRequest is set, and any request is dropped silently when
     * the fragment has no activity. The host must be a ShopBaseActivity.
     */
    public void sendRequest(int requestCode, Bundle messageBundle) {
        if (requestCode != 2 || !skipBundleRequest) {
            if (getActivity() != null)
                ((ShopBaseActivity) getActivity()).sendMessageWithReply(requestCode, messageBundle, messenger);
        }
    }

    /**
     * Product images are decoded to a square taken from a dimension resource and centered inside
     * it. If that fails while attached, a single retry uses the transformation alone, then the
     * no-image drawable. A product without image info gets the drawable at once.
     */
    private void loadProductImage(Picasso picassoLocal, final ImageView imageView, final ProgressBar progressBar, final ImageInfo imageInfo) {
        if (imageInfo != null) {
            int widthHeight =
                    (int) activity.getResources().getDimension(R.dimen.home_page_item_height);
            final int finalWidthHeight = widthHeight;
            Picasso picasso = picassoLocal;
            picassoLocal
                    .load(imageInfo.getSrc())
                    .resize(widthHeight, widthHeight)
                    .transform(new ru.truba.touchgallery.ResizeTransformation(activity, widthHeight, widthHeight))
                    .centerInside()
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if (isAdded())
                                picasso.load(imageInfo.getSrc()).transform(new ru.truba.touchgallery.ResizeTransformation(activity, finalWidthHeight, finalWidthHeight)).into((imageView), new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        progressBar.setVisibility(View.GONE);
                                        imageView.setImageResource(R.drawable.icon_product_no_image);
                                    }
                                });
                        }
                    });
        } else {
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The flag is set before sending, so later binds of the same model send nothing more.
     */
    private void requestProducts(LayoutModel layoutModel) {
        if (!layoutModel.isIs_request_sent()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("layout_model", layoutModel);
            layoutModel.setIs_request_sent(true);
            sendRequest(56, bundle);
            Logger.log(logPrefix, "sendProductsIdsRequest" + " : " + layoutModel.getId());
        }
    }

    /**
     * Same guard as requestProducts, but sends code 55 with TAG "0", whose reply reaches
     * handleProductResponse.
     */
    private void requestCollectionProducts(LayoutModel layoutModel) {
        if (!layoutModel.isIs_request_sent()) {
            Bundle bundle = new Bundle();
            bundle.putString("TAG", "0");
            bundle.putSerializable("layout_model", layoutModel);
            layoutModel.setIs_request_sent(true);
            sendRequest(55, bundle);
            Logger.log(logPrefix, "sendCollectionProductsRequest" + " : " + layoutModel.getId());
        }
    }

    /**
     * The section's generic object holds one model per column, and weight sum 2 with weight 1 per
     * column splits the width in two. On a 1080 px screen, "full" images are 540 × (540 + adjust),
     * "horizantal_large" 540 × 270, "normal" 270 × 270 pairs and "vertical_large" 270 × 540 pairs.
     * Unknown view types are skipped, and any exception is reported.
     */
    private void bindStaggeredLayout(HomeLayoutAdapter.StaggeredViewHolder staggeredViewHolder, LayoutModel staggeredLayoutModel) {
        try {
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            // Resources.getSystem() gives the system display width, the same source as
            // halfScreenWidth.
            ArrayList<LayoutModel> staggeredLayoutModels = (ArrayList) staggeredLayoutModel.getGeneric_object();
            staggeredViewHolder.staggeredLayout.removeAllViews();
            staggeredViewHolder.staggeredLayout.setWeightSum(2);
            for (int k = 0; k < staggeredLayoutModels.size(); k++) {
                LayoutModel indexStaggeredLayoutModel = staggeredLayoutModels.get(k);
                ArrayList<BannerModel> bannerModels = indexStaggeredLayoutModel.getList();
                LinearLayout verticalLinearLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_vertical, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth / 2, (screenWidth / 2) + (int) getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full));
                lp.weight = 1;
                verticalLinearLayout.setLayoutParams(lp);
                for (int l = 0; l < bannerModels.size(); l++) {
                    final BannerModel bannerModel = bannerModels.get(l);
                    String viewType = bannerModel.getView_type();
                    if (viewType.equalsIgnoreCase("full")) {
                        RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int width = screenWidth / 2;
                        int height = (screenWidth / 2) + (int) getContext().getResources().getDimension(R.dimen.home_staggered_adjust_full);
                        relativeParam.width = width;
                        relativeParam.height = height;
                        View v = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageView = (ImageView) v.findViewById(R.id.home_staggered_normal_ImageView);
                        imageView.setLayoutParams(relativeParam);
                        setBannerClick(imageView, bannerModel, l);
                        loadImage(bannerModel.getBanner_url(), imageView, progressBar, width, height);
                        verticalLinearLayout.addView(v);
                    } else if (viewType.equalsIgnoreCase("horizantal_large")) {
                        RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int width = screenWidth / 2;
                        int height = screenWidth / 4;
                        relativeParam.width = width;
                        relativeParam.height = height;
                        View v = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageView = (ImageView) v.findViewById(R.id.home_staggered_normal_ImageView);
                        imageView.setLayoutParams(relativeParam);
                        setBannerClick(imageView, bannerModel, l);
                        loadImage(bannerModel.getBanner_url(), imageView, progressBar, width, height);
                        verticalLinearLayout.addView(v);
                    } else if (viewType.equalsIgnoreCase("normal")) {
                        LinearLayout horizontalLinearLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);
                        RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int width = screenWidth / 4;
                        int height = screenWidth / 4;
                        relativeParam.width = width;
                        relativeParam.height = height;
                        View v = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageView = (ImageView) v.findViewById(R.id.home_staggered_normal_ImageView);
                        imageView.setLayoutParams(relativeParam);
                        setBannerClick(imageView, bannerModel, l);
                        loadImage(bannerModel.getBanner_url(), imageView, progressBar, width, height);
                        horizontalLinearLayout.addView(v);
                        // A following banner of the same type is put beside this one, and l is
                        // advanced so it is not processed twice; a single one is left alone in its
                        // row.
                        int nextPosition = l + 1;
                        if (nextPosition < bannerModels.size()) {
                            BannerModel bannerModel2 = bannerModels.get(nextPosition);
                            if (bannerModel2.getView_type().equalsIgnoreCase("normal")) {
                                relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                width = screenWidth / 4;
                                height = screenWidth / 4;
                                relativeParam.width = width;
                                relativeParam.height = height;
                                View v2 = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                                ProgressBar progressBar2 = (ProgressBar) v2.findViewById(R.id.home_staggered_normal_ProgressBar);
                                ImageView imageView2 = (ImageView) v2.findViewById(R.id.home_staggered_normal_ImageView);
                                imageView2.setLayoutParams(relativeParam);
                                setBannerClick(imageView2, bannerModel2, l);
                                loadImage(bannerModel2.getBanner_url(), imageView2, progressBar2, width, height);
                                horizontalLinearLayout.addView(v2);
                                l++;
                            }
                        }
                        verticalLinearLayout.addView(horizontalLinearLayout);
                    } else if (viewType.equalsIgnoreCase("vertical_large")) {
                        LinearLayout horizontalLinearLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_staggred_view_horizontal, null);
                        RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        int width = screenWidth / 4;
                        int height = screenWidth / 2;
                        relativeParam.width = width;
                        relativeParam.height = height;
                        View v = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.home_staggered_normal_ProgressBar);
                        ImageView imageView = (ImageView) v.findViewById(R.id.home_staggered_normal_ImageView);
                        imageView.setLayoutParams(relativeParam);
                        setBannerClick(imageView, bannerModel, l);
                        loadImage(bannerModel.getBanner_url(), imageView, progressBar, width, height);
                        horizontalLinearLayout.addView(v);
                        int nextPosition = l + 1;
                        if (nextPosition < bannerModels.size()) {
                            BannerModel bannerModel2 = bannerModels.get(nextPosition);
                            if (bannerModel2.getView_type().equalsIgnoreCase("vertical_large")) {
                                relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                width = screenWidth / 4;
                                height = screenWidth / 2;
                                relativeParam.width = width;
                                relativeParam.height = height;
                                View v2 = activity.getLayoutInflater().inflate(R.layout.home_staggered_normal, null);
                                ProgressBar progressBar2 = (ProgressBar) v2.findViewById(R.id.home_staggered_normal_ProgressBar);
                                ImageView imageView2 = (ImageView) v2.findViewById(R.id.home_staggered_normal_ImageView);
                                imageView2.setLayoutParams(relativeParam);
                                setBannerClick(imageView2, bannerModel2, l);
                                loadImage(bannerModel2.getBanner_url(), imageView2, progressBar2, width, height);
                                horizontalLinearLayout.addView(v2);
                                l++;
                            }
                        }
                        verticalLinearLayout.addView(horizontalLinearLayout);
                    }
                }
                staggeredViewHolder.staggeredLayout.addView(verticalLinearLayout);
            }
        } catch (Exception exception) {
            new ExceptionReportTask(activity, exception, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Staggered clicks go through handleBannerClick with the staggered tag type, which
     * trackBannerClick records under the promo action.
     */
    private void setBannerClick(ImageView imageView, final BannerModel bannerModel, final int i) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBannerClick(getString(R.string.tag_type_staggered), bannerModel, i);
            }
        });
    }

    /**
     * Records a share event with the product id, title and first-variant price; a product without
     * variants throws here and the exception is reported.
     */
    private void trackShare(ProductModel product) {
        try {
            Variant productVariant = product.getVariantList().get(0);
            AppFunctions functions = AppFunctions.getInstance(activity);
            JSONObject innerJson = new JSONObject();
            innerJson.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
            innerJson.put(getString(R.string.tag_analytics_action), getString(R.string.action_product_share));
            HashMap<String, Object> event = new HashMap<>();
            event.put(activity.getString(R.string.tag_analytics_macro_product_id), product.getProduct_id());
            event.put(activity.getString(R.string.tag_analytics_macro_product_title), product.getTitle());
            event.put(activity.getString(R.string.tag_analytics_macro_product_price), String.valueOf(productVariant.getPrice()));
            functions.trackEvent(event, innerJson);
        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * The action follows the click type: banner, announcement, or the promo action for everything
     * else, staggered included. Category and sub-category map to Collection, both web types to
     * Page and product to Product, while all-products and unknown types send an empty link type.
     * The position is one-based, so index 0 is sent as "1".
     */
    private void trackBannerClick(String clickType, BannerModel bannerModel, int index) {
        try {
            AppFunctions functions = AppFunctions.getInstance(activity);
            JSONObject innerJson = new JSONObject();
            innerJson.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
            String action;
            if (clickType.equals(getString(R.string.tag_type_banner))) {
                action = getString(R.string.action_banner_clicked);
            } else if (clickType.equals(getString(R.string.tag_type_announcement))) {
                action = getString(R.string.action_announcement_banner_clicked);
            } else {
                action = getString(R.string.action_promo_clicked);
            }
            innerJson.put(getString(R.string.tag_analytics_action), action);
            HashMap<String, Object> event = new HashMap<>();
            event.put(activity.getString(R.string.tag_analytics_macro_entity_type), clickType);
            String linkType = "";
            if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                linkType = "Collection";
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.sub_categories))) {
                linkType = "Collection";
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                linkType = "Page";
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.external_webview))) {
                linkType = "Page";
            } else if (bannerModel.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                linkType = "Product";
            }
            event.put(activity.getString(R.string.tag_analytics_macro_link_type), linkType);
            event.put(activity.getString(R.string.tag_analytics_macro_entity_name), bannerModel.getType_of_banner());
            event.put(activity.getString(R.string.tag_analytics_macro_banner_id), bannerModel.getBanner_id());
            event.put(activity.getString(R.string.tag_analytics_macro_banner_name), bannerModel.getBanner_name());
            event.put(activity.getString(R.string.tag_analytics_macro_banner_position), String.valueOf(index + 1));
            event.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            event.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            event.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            functions.trackEvent(event, innerJson);
        } catch (Exception e) {
            new ExceptionReportTask(getActivity(), e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

}
