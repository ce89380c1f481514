/*
 * Shows one product's detail page: an image pager, title, prices, option pickers, description, and
 * add-to-cart, buy-now, wishlist and share actions. Data arrives asynchronously: once the service
 * is bound, the activity sends coded requests through sendMessage, and ResponseHandler routes each
 * reply by its code to a handle method that updates shared fields and redraws. The product,
 * variantId, selectedOptionValues and selectedVariant form the shared state, and several redraw
 * methods re-resolve selectedVariant from variantId, so variantId must be current before they run.
 * Rendering is started by handleConfig or handleProductFetch, each calling initBasicInfo and then
 * populateData. Buy now runs as a chain of replies: cart validation, then login and view-type
 * routing, then checkout.
 */
package elvidor.android.app.activities;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.a_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import elvidor.android.app.R;
import elvidor.android.app.core.AppDispatcher;
import elvidor.android.app.core.LogHelper;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.core.VariantFinder;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.customView.PlobalScrollView;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import ru.truba.touchgallery.ResizeTransformation;

/**
 * Also listens to scroll events from the custom scroll view; those events are only acted on once
 * the first product reply has been handled.
 */
public class ProductDetailsActivity extends ShopBaseActivity implements PlobalScrollView.ScrollViewListener {
    private Context appContext = null;
    ImageView optionForIcon = null;

    private ViewPager imageViewPager;
    private a_2 pageIndicator;
    private ProgressBar descriptionProgressBar;
    private AppDispatcher appTracker;
    private PlobalScrollView scrollView;
    /**
     * loadingOverlay is made visible before the cart-add, buy-now, login-routing and retry-fetch
     * requests, and the reply handlers hide it again. While it is visible it blocks taps on the
     * page.
     */
    private RelativeLayout addToCartLayout, buyNowLayout, loadingOverlay, bottomAddToCartLayout, bottomBuyNowLayout;
    private RelativeLayout shippingChargesLayout, shareLayout, likeLayout;
    private LinearLayout optionsContainer, wishlistShareAddToCartLayout, bottomWishlistShareAddToCartLayout,
            indicatorLayout;
    private TextView cartCountView, mrpView, discountedPriceView, discountPercentView, shippingChargesValueView;
    private TextView addToCartText, bottomAddToCartText, sizeChartView;
    private View sizeChartLine;
    private Messenger messenger;
    /**
     * Option definitions of the product, such as Size or Color. Entry i lines up with
     * selectedOptionValues[i] and with entry i of each variant's own option list, where the
     * variant holds the chosen value in getName().
     */
    private ArrayList<ProductOptions> optionList;

    private ImagePagerAdapter imagePagerAdapter;
    private AppState cartManager;
    private ImageView addToCartIcon, bottomAddToCartIcon, arrowIcon, bottomArrowIcon, wishlistImageView,
            bottomWishlistImageView, likeImageView;
    /**
     * selectedVariantIndex is a position in product.getVariantList(). getCartPrice and the cart
     * items read it. It starts from the intent's "ID" extra and is set to -1 by
     * findFirstUnselectedOption until a variant matches.
     */
    int quantityValue = 0, selectedVariantIndex = 0;
    private int selectedOptionTextColor;
    /**
     * Id of the current variant. variantResolver.findVariant turns it back into selectedVariant;
     * it is empty while the chosen options match no variant.
     */
    private String variantId = "";
    /**
     * One chosen value per product option. An empty string means that option is still unselected;
     * clicking a value clears the entries after it.
     */
    private String[] selectedOptionValues;
    private ProductModel product = null;
    /**
     * selectedVariant is cached from variantId and reassigned by updatePriceViews,
     * updateVariantState, selectVariantImage and initBasicInfo. Code that reads it should run
     * after one of those.
     */
    private Variant selectedVariant = null;
    /**
     * The flip animation is loaded once and reused. animateAddToCart points it at whichever
     * add-to-cart button is on screen before starting it.
     */
    private AnimatorSet flipAnimator;
    private VariantFinder variantResolver;

    /**
     * The two wishlist icon states are decoded once in onCreate. updateWishlistIcons swaps between
     * them instead of decoding again on every reply.
     */
    private Bitmap likedBitmap = null, likedHoverBitmap = null;

    private WishlistClickListener wishlistClickListener = null;
    private AddToCartClickListener addToCartListener = null;
    private ShareProductListener shareListener = null;
    private ImageView wishIcon = null;
    private ImageView imageView = null;
    private int counter = 0;
    private ProgressDialog loadingDialog = null;
    /**
     * Mirrors whether the product was found in the wishlist at the last icon refresh.
     * WishlistClickListener uses it only to choose the toast text.
     */
    private boolean inWishlist = false;
    /**
     * These two flags come from the config reply. updatePriceViews applies them after its own
     * visibility decisions, so a false flag hides the section regardless of the variant.
     */
    private boolean showShippingCharges = false;
    private boolean showMoreSection = false;
    /**
     * Set after the first product-fetch reply has been processed, whether it succeeded or not.
     * Until then onScrollChanged ignores scroll events.
     */
    private boolean dataLoaded = false;
    private WebView descriptionWebView;
    private String cartValidResult = "";
    /**
     * True only between initBasicInfo and the next renderOptions. It lets the first render keep
     * the variant picked from the intent or fetch reply; renderOptions then clears it, so later
     * renders recompute the variant from the selections.
     */
    private boolean optionsInitialized;
    /**
     * Defaults to true. The fetch reply can turn it off, which makes out-of-stock variants and
     * option values disappear from the pickers.
     */
    private boolean showOutOfStock = true;
    /**
     * From the config reply. setOutOfStock reads it to decide whether the buy-now button shares
     * the bar with add-to-cart.
     */
    private boolean showBuyNow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        LogHelper.log("PDPg-onCreate");
        appContext = this.getApplicationContext();
        cartManager = AppState.getInstance(appContext);

        // Replies to every request sent through sendMessage come back to this Messenger, and
        // ResponseHandler processes them on the thread that created it.
        messenger = new Messenger(new ResponseHandler());
        variantResolver = VariantFinder.getInstance(this);
        loadingOverlay = (RelativeLayout) findViewById(R.id.product_details_transparent_view);
        // An empty click listener still makes the overlay consume touches, so buttons underneath
        // cannot be pressed while a request is in flight.
        loadingOverlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        descriptionProgressBar = (ProgressBar) findViewById(R.id.progressbar_description_webview);
        scrollView = (PlobalScrollView) findViewById(R.id.scrollview_product_details);
        scrollView.setScrollViewListener(this);
        wishlistShareAddToCartLayout = (LinearLayout) findViewById(R.id.layout_wishlist_share_addtocart);
        wishlistShareAddToCartLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                requestLogout();
            }
        });
        bottomWishlistShareAddToCartLayout = (LinearLayout) findViewById(R.id.layout_wishlist_bottom_share_addtocart);

        // Text color applied to the currently selected option value in renderOptions; it is cached
        // so each redraw does not look it up again.
        selectedOptionTextColor = this.getResources().getColor(R.color.border_style_text_color);

        themeManager = AppFunctions.getInstance(this);

        imageViewPager = (ViewPager) findViewById(R.id.viewpager_product_images);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.viewpager_product_indicator);
        indicatorLayout = (LinearLayout) findViewById(R.id.linearlayout_indicator);

        optionsContainer = (LinearLayout) findViewById(R.id.activity_product_options_LinearLayout);
        sizeChartView = (TextView) findViewById(R.id.product_details_size_char_tv);
        sizeChartView.setOnClickListener(sizeChartClickListener);
        sizeChartLine = (View) findViewById(R.id.line_size_chart);
        shippingChargesValueView = (TextView) findViewById(R.id.shipping_charges_product_details_value_textview);
        shippingChargesLayout = (RelativeLayout) findViewById(R.id.shipping_charges_product_details_relative_layout);

        // price views
        discountedPriceView = (TextView) findViewById(R.id.txt_price_discounted);
        mrpView = (TextView) findViewById(R.id.txt_price_mrp);
        discountPercentView = (TextView) findViewById(R.id.txt_discount_percent);
        ((CirclePageIndicator) pageIndicator).setSnap(true);
        ((CirclePageIndicator) pageIndicator).setFillColor(themeManager.getHeaderBgColor());
        ((CirclePageIndicator) pageIndicator).setRadius(getResources().getDimension(R.dimen.top_margin_4));
        // Adds the strike-through flag with a bitwise OR, so paint flags already set on the view
        // stay in place.
        mrpView.setPaintFlags(mrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        appTracker = AppDispatcher.getInstance(this);

        optionForIcon = (ImageView) findViewById(R.id.img_option_for);

        // Tapping this icon opens the numeric delivery-check dialog.
        optionForIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeliveryCheckDialog();
            }
        });


        likedBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.like_icon);
        likedHoverBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.like_icon_hover);
        wishlistClickListener = new WishlistClickListener();
        wishIcon = (ImageView) findViewById(R.id.imageview_wish_icon);
        // AnimatorInflater returns an AnimatorSet for this resource, so the cast holds as long as
        // the flip resource's root element stays a set.
        flipAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.flip);

        addToCartListener = new AddToCartClickListener();
        shareListener = new ShareProductListener();

        likeImageView = (ImageView) findViewById(R.id.pdp_share_like_like_iv);
        shareLayout = (RelativeLayout) findViewById(R.id.pdp_share_like_share_relative);
        likeLayout = (RelativeLayout) findViewById(R.id.pdp_share_like_like_relative);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestLogout();
            }
        }, 100);
    }

    /**
     * Loading about:blank stops any description page still loading or playing. Before the first
     * description reply the WebView field is still null, and the catch absorbs that case.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            LogHelper.log("PDPg-onPause");
            descriptionWebView.loadUrl("about:blank");
        } catch (Exception nullpointerexception) {
            nullpointerexception.printStackTrace();
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Before the product has been handled, scroll events are ignored.
        if (dataLoaded) {
            requestLogout();
        }
    }

    private void requestLogout() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out pair of animations when leaving, the reverse of the ones used when
        // opening other screens from here.
        this.overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * Runs on first start and on every return to this screen. The first time, product may still be
     * null while the service has not yet replied.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log("PDPg-onResume");
        try {
            trackScreenView();
            // When returning with a product loaded, every variant's added-to-cart mark is cleared,
            // the bottom bar is redrawn, and the description is requested again. As a result the
            // button reads add to cart until a new add succeeds.
            if (product != null) {
                ArrayList<Variant> variantList = product.getVariantList();
                for (int i = 0; i < variantList.size(); i++) {
                    variantList.get(i).setAddedToCart(false);
                }
                setupBottomButtons();
                requestProductView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a screen-view analytics event tagged with the product-page feature name, the screens
     * action and the platform macro. Any failure is reported through ExceptionReportTask rather
     * than thrown.
     */
    private void trackScreenView() {
        try {
            AppFunctions appAnalytics = AppFunctions.getInstance(this);
            JSONObject propertyList = new JSONObject();
            String tag_pdp = getString(R.string.tag_analytics_pdp);
            propertyList.put(getString(R.string.tag_analytics_feature_name), tag_pdp);
            propertyList.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> genericPropertyList = new HashMap<String, Object>();
            genericPropertyList.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));
            appAnalytics.sendGaTrackingEvents(genericPropertyList, propertyList);
        } catch (Exception e) {

            new ExceptionReportTask(this, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName())
                    .execute();

        }
    }

    /**
     * Hides the grid/list toggle and shows the cart item with a count badge. Both items must
     * exist; otherwise the menu is left as it is. Returning true keeps the menu displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null && menu.findItem(R.id.action_product_grid_list_view) != null
                && menu.findItem(R.id.action_cart) != null) {
            menu.findItem(R.id.action_product_grid_list_view).setVisible(false);

            MenuItem cartItem = menu.findItem(R.id.action_cart);
            cartItem.setVisible(true);

            View view = cartItem.getActionView();

            // The badge view is only captured here, so updateCartCount has no effect until the
            // menu has been prepared at least once.
            cartCountView = (TextView) view.findViewById(R.id.cart_custom_menu_textView);
            updateCartCount();

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONObject propertieslist = new JSONObject();
                        propertieslist.put("feature_name",
                                themeManager.getFeatureName(getString(R.string.config_shop_cart)));
                        // Container id "2" together with the cart feature name opens the cart
                        // screen. addToCart uses the same pair when the variant is already in the
                        // cart.
                        propertieslist.put("container_id", "2");
                        Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                        intent.putExtra("feature_details", propertieslist.toString());
                        startActivity(intent);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } catch (Exception e) {
                        new ExceptionReportTask(ProductDetailsActivity.this, e,
                                getResources().getString(R.string.app_id),
                                getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                    }

                }
            });
        }

        return true;

    }



    /**
     * Writes the number of cart lines, not the total quantity, to the badge. An empty or missing
     * cart leaves the badge text unchanged.
     */
    private void updateCartCount() {
        ArrayList<ShoppingCartItem> shoppingCart = this.cartManager.getShoppingCart();
        if (cartCountView != null && shoppingCart != null && shoppingCart.size() > 0) {
            cartCountView.setText("" + shoppingCart.size());
        }
    }

    /**
     * Called once the service connection exists, so sendMessage can be used from here on. It reads
     * the product passed under "TAG" and the variant position passed under "ID", which defaults to
     * -1.
     */
    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {
        try {
            Intent i = getIntent();
            if (i != null) {
                product = (ProductModel) (getIntent().getSerializableExtra(("TAG")));
                selectedVariantIndex = getIntent().getIntExtra("ID", -1);
                // The same integer is also kept as a string variant id, for example 2 becomes "2"
                // and a missing extra becomes "-1". handleProductFetch replaces it whenever the
                // product has variants.
                variantId = getIntent().getIntExtra("ID", -1) + "";

                // A product lacking full details is fetched again with code 6, and
                // handleProductFetch then replaces it. A missing product extra throws here and
                // goes to the report path, which also skips the config request below.
                if (!this.product.isAllDetailsAvailable()) {
                    Bundle data = new Bundle();
                    data.putSerializable(getString(R.string.list), product);
                    sendMessage(6, data);
                }
            }

            // The config request (code 34) is sent even when the intent is null. Its reply drives
            // the first render through handleConfig.
            Bundle data = new Bundle();
            data.putSerializable("TAG", getString(R.string.tag_analytics_pdp));
            sendMessage(34, data);

        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Resets per-product selection state. The toolbar gets the HTML-rendered title,
     * selectedOptionValues gets one empty slot per option, and the slots are then filled from the
     * variant that variantId resolves to, so that variant's values show as preselected.
     */
    private void initBasicInfo() {
        LogHelper.log("PDPg-initBasicInfo");
        if (!TextUtils.isEmpty(product.getTitle())) {
            setToolbarSpannedTitle(Html.fromHtml(product.getTitle()));
        } else {
            setTitle("");
        }

        optionList = product.getOptionList();
        if (optionList != null) {
            selectedOptionValues = new String[optionList.size()];
            Arrays.fill(selectedOptionValues, "");
        }
        // Marks that the next renderOptions should keep the current variantId rather than
        // recompute it from the selections.
        optionsInitialized = true;
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            selectedVariant = variantResolver.findVariant(product, variantId);
            fillSelectedOptionNames();
        }

    }

    /**
     * Order matters: the pager adapter must exist before renderOptions calls selectVariantImage
     * and moves it to the variant's picture. The bottom buttons are wired before renderOptions so
     * the first button state reflects the initial variant.
     */
    private void populateData() {
        LogHelper.log("PDPg-populateData");
        setupImagePager();
        updateSizeChartVisibility();

        updateTitle();
        setupBottomButtons();
        renderOptions();
        setupPlaceholder();
        setupDeliveryViews();
        requestProductView();
        bindProductCodes();

    }

    /**
     * The size-chart link and its divider are shown only when the product carries size-chart JSON;
     * sizeChartClickListener parses that JSON on tap.
     */
    private void updateSizeChartVisibility() {
        try {
            if (TextUtils.isEmpty(this.product.getSize_chart_Json())) {
                this.sizeChartView.setVisibility(View.GONE);
                sizeChartLine.setVisibility(View.GONE);
            } else {
                this.sizeChartView.setVisibility(View.VISIBLE);
                sizeChartLine.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }

    }

    /**
     * Fills the info block under the description. The supplier and tax rows are always hidden, and
     * the sold-by row is hidden when there is no vendor.
     */
    private void bindProductCodes() {
        TextView productCodeTextView = (TextView) findViewById(R.id.txt_product_code);
        TextView productSoldByTextView = (TextView) findViewById(R.id.txt_product_sold_by);
        TextView productSupplierTextView = (TextView) findViewById(R.id.txt_supplied_by);
        TextView productTaxTextView = (TextView) findViewById(R.id.txt_tax);
        TextView productPhoneTextView = (TextView) findViewById(R.id.txt_phone_number);
        // Prefers the selected variant's barcode as the product code and falls back to the product
        // id. The label stays "product_code" in both cases.
        if (selectedVariant != null && !TextUtils.isEmpty(selectedVariant.getBarcode())) {
            productCodeTextView.setText(String.format("%s %s", getString(R.string.product_code),
                    selectedVariant.getBarcode()));
        } else {
            productCodeTextView.setText(String.format("%s %s", getString(R.string.product_code),
                    product.getProduct_id()));
        }
        if (!TextUtils.isEmpty(product.getVendor())) {
            productSoldByTextView.setText(String.format("%s %s", getString(R.string.product_sold_by),
                    product.getVendor()));
        } else {
            productSoldByTextView.setVisibility(View.GONE);
        }
        productSupplierTextView.setVisibility(View.GONE);
        productTaxTextView.setVisibility(View.GONE);
    }

    /**
     * Code 50 asks the service for the description content, and handleDescriptionResponse renders
     * the reply.
     */
    private void requestProductView() {
        Bundle data = new Bundle();
        data.putSerializable("product", product);
        sendMessage(50, data);
    }

    private void setupDeliveryViews() {
        TextView viewPinTextView = (TextView) findViewById(R.id.txt_option_for_pin);
        TextView deliveryTextView = (TextView) findViewById(R.id.txt_deilivery_time);
    }

    private void updateTitle() {
        TextView titleTextView = (TextView) findViewById(R.id.txt_product_title);
        if (!TextUtils.isEmpty(product.getTitle())) {
            titleTextView.setText(Html.fromHtml(product.getTitle()));
        } else {
            titleTextView.setText("");
        }

    }

    /**
     * Re-resolves selectedVariant from variantId, then shows its price, compare-at price, discount
     * and shipping. With no variants, or no match, all price and shipping views are hidden.
     */
    private void updatePriceViews() {
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            selectedVariant = variantResolver.findVariant(product, variantId);
        } else {
            selectedVariant = null;
        }
        if (selectedVariant != null) {
            float compare_at_price = selectedVariant.getOriginal_price();
            float price = selectedVariant.getPrice();

            discountedPriceView.setText(themeManager.formatCurrencyWithFormat(String.valueOf(price)));
            discountedPriceView.setVisibility(View.VISIBLE);

            float discount = selectedVariant.getTotal_discount();

            // The struck-through compare-at price needs a positive value here, and it is hidden
            // again below unless a discount is also positive. Example: compare 999, discount 0
            // shows only the price; compare 999, discount 20 shows both and "20" in the
            // percentage-off text.
            if (compare_at_price > 0) {

                mrpView.setText(themeManager.formatCurrencyWithFormat(String.valueOf(compare_at_price)));
                mrpView.setVisibility(View.VISIBLE);
            } else {
                mrpView.setVisibility(View.GONE);
            }

            if (discount > 0) {

                // formatCurrency, not formatCurrencyWithFormat, formats the discount number before
                // it goes into the percentage-off template.
                String toDisplay = themeManager.formatCurrency(String.valueOf(discount));
                discountPercentView.setVisibility(View.VISIBLE);
                discountPercentView.setText(String.format(getString(R.string.msg_percentage_off), toDisplay));
            } else {
                mrpView.setVisibility(View.GONE);
                discountPercentView.setVisibility(View.GONE);
            }

            // For a variant that requires shipping, the row shows either the formatted charge or a
            // generic "shipping applicable" text when the charge is zero or less. The
            // showShippingCharges check below can still hide the row.
            if (selectedVariant.isShippingRequires()) {
                shippingChargesLayout.setVisibility(View.VISIBLE);
                if (selectedVariant.getShippingCharges() > 0) {
                    shippingChargesValueView.setText(themeManager.formatCurrencyWithFormat(String.valueOf(
                            selectedVariant.getShippingCharges())));
                } else {
                    shippingChargesValueView.setText(getResources().getString(R.string.shipping_applicable));
                }
            } else {
                shippingChargesLayout.setVisibility(View.GONE);
            }

            // Config switches are applied last so they override the per-variant choices above.
            // They are only applied inside the variant branch, because the else branch already
            // hides shipping.
            if (!showMoreSection) {
                View line = findViewById(R.id.line_description);
                View line2 = findViewById(R.id.line_more_description);
                line.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                RelativeLayout more_section = (RelativeLayout) findViewById(R.id.layout_more_info);
                more_section.setVisibility(View.GONE);
            }
            if (!showShippingCharges) {
                shippingChargesLayout.setVisibility(View.GONE);
            }
        } else {
            shippingChargesLayout.setVisibility(View.GONE);
            discountedPriceView.setVisibility(View.GONE);
            mrpView.setVisibility(View.GONE);
            discountPercentView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the chosen variant's value names into selectedOptionValues position by position.
     * Example: a variant with options [M, Red] fills ["M", "Red"]. Extra variant options beyond
     * the array length are dropped.
     */
    private void fillSelectedOptionNames() {
        try {
            if (selectedVariant != null) {
                ArrayList<ProductOptions> opptions = selectedVariant.getOptionList();
                for (int i = 0; i < opptions.size(); i++) {
                    String val = opptions.get(i).getName();
                    if (selectedOptionValues.length > i) {
                        selectedOptionValues[i] = val;
                    }
                }
            }
        } catch (Exception e) {

            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }


    }

    /**
     * Wires the top and bottom action bars to the shared listeners, then refreshes the stock state
     * without animation and the wishlist icons. It is safe to call repeatedly because it only
     * re-finds views and replaces listeners.
     */
    private void setupBottomButtons() {
        try {
            bottomBuyNowLayout = (RelativeLayout) findViewById(R.id.rl_bottom_buy_now);
            bottomBuyNowLayout.setOnClickListener(this.buyNowClickListener);

            buyNowLayout = (RelativeLayout) findViewById(R.id.rl_buy_now);
            buyNowLayout.setOnClickListener(this.buyNowClickListener);

            ImageView bottomBuyNowIcon = (ImageView) findViewById(R.id.iv_bottom_buy_now_icon);
            bottomBuyNowIcon.setColorFilter(ContextCompat.getColor(ProductDetailsActivity.this,
                    R.color.solid_style_text_color));

            wishlistImageView = (ImageView) findViewById(R.id.img_wishlist);
            wishlistImageView.setOnClickListener(wishlistClickListener);
            likeImageView.setOnClickListener(wishlistClickListener);
            likeLayout.setOnClickListener(wishlistClickListener);
            bottomWishlistImageView = (ImageView) findViewById(R.id.img_bottom_wishlist);
            bottomWishlistImageView.setOnClickListener(wishlistClickListener);
            addToCartText = (TextView) findViewById(R.id.btn_add_to_cart);
            bottomAddToCartText = (TextView) findViewById(R.id.btn_bottom_add_to_cart);
            bottomAddToCartLayout = (RelativeLayout) findViewById(R.id.rl_bottom_add_to_cart);
            addToCartLayout = (RelativeLayout) findViewById(R.id.rl_add_to_cart);
            bottomAddToCartIcon = (ImageView) findViewById(R.id.iv_bottom_add_to_cart_icon);
            bottomAddToCartIcon.setColorFilter(ContextCompat.getColor(ProductDetailsActivity.this,
                    R.color.pdp_add_to_cart_text_color));
            addToCartIcon = (ImageView) findViewById(R.id.iv_add_to_cart_icon);
            arrowIcon = (ImageView) findViewById(R.id.iv_arrow);
            bottomArrowIcon = (ImageView) findViewById(R.id.iv_bottom_arrow);
            bottomArrowIcon.setColorFilter(ContextCompat.getColor(ProductDetailsActivity.this,
                    R.color.pdp_add_to_cart_text_color));
            bottomAddToCartLayout.setOnClickListener(addToCartListener);
            addToCartLayout.setOnClickListener(addToCartListener);
            // The top button carries its label as a tag as well.
            addToCartLayout.setTag(getString(R.string.addToCart));
            updateVariantState(false);

            ImageView shareImageView = (ImageView) findViewById(R.id.img_share);
            shareImageView.setOnClickListener(shareListener);
            shareLayout.setOnClickListener(shareListener);
            ImageView bottomSharImageView = (ImageView) findViewById(R.id.img_bottom_share);
            bottomSharImageView.setOnClickListener(shareListener);
            updateWishlistIcons();
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }

    }

    /**
     * Re-resolves selectedVariant and sets the cart buttons for it. A quantity-checked variant
     * with stock, or a variant without quantity checking, enables the buttons; a quantity-checked
     * variant with zero or less stock shows out of stock. Products without variants are left
     * unchanged.
     */
    private void updateVariantState(boolean shouldAnimate) {
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            selectedVariant = variantResolver.findVariant(product, variantId);
            if ((selectedVariant != null && selectedVariant.isQuantityCheck())) {
                if (selectedVariant.getQuantity() > 0) {
                    setOutOfStock(false);
                    updateCartButtons(selectedVariant);
                }
                else {
                    // On the platform named in this test, a quantity of exactly -1 is not treated
                    // as out of stock. This branch enables the buttons without calling
                    // updateCartButtons.
                    if (AppGlobals.clientInfo.getPlatform().equalsIgnoreCase("zepo")) {
                        if (selectedVariant.getQuantity() == -1)
                            setOutOfStock(false);
                        else
                            setOutOfStock(true);
                    }else {
                        setOutOfStock(true);
                    }
                }
            }
            else {
                setOutOfStock(false);
                if (selectedVariant != null) {
                    // The animation check compares the current label with the variant's added
                    // flag, so it must run before updateCartButtons changes the label; otherwise
                    // the two would always agree and nothing would flip.
                    if (shouldAnimate) {
                        maybeAnimateAddToCart(selectedVariant);
                    }
                    updateCartButtons(selectedVariant);
                }
            }
        }
    }

    /**
     * Styles both the top and bottom bars together. Out of stock disables add-to-cart, grays it,
     * shows the out-of-stock label and removes buy now. In stock restores the colors, shows the
     * cart icon, and lays out buy now according to showBuyNow.
     */
    public void setOutOfStock(boolean isOutOfStock) {
        LogHelper.log("PDPg-setButtonOutOFStock-isOutOFStock" + "-" + isOutOfStock);
        if (!isOutOfStock) {
            bottomAddToCartLayout.setEnabled(true);
            bottomAddToCartText.setText(R.string.addToCart);
            bottomAddToCartLayout
                    .setBackgroundColor(ContextCompat.getColor(ProductDetailsActivity.this, R.color.pdp_add_to_cart_background_color));
            bottomAddToCartText.setTextColor(ContextCompat.getColor(ProductDetailsActivity.this, R.color.pdp_add_to_cart_text_color));
            addToCartLayout.setEnabled(true);
            addToCartText.setText(R.string.addToCart);
            addToCartLayout.setBackgroundColor(ContextCompat.getColor(ProductDetailsActivity.this,
                    R.color.pdp_add_to_cart_background_color));
            addToCartText.setTextColor(ContextCompat.getColor(ProductDetailsActivity.this, R.color.pdp_add_to_cart_text_color));
            addToCartIcon.setVisibility(View.VISIBLE);
            bottomAddToCartIcon.setVisibility(View.VISIBLE);
            arrowIcon.setVisibility(View.GONE);
            bottomArrowIcon.setVisibility(View.GONE);
            // With buy now enabled, each button gets width 0 and weight 1, so the two split the
            // row in half. Without it, add-to-cart takes weight 2 and buy now is removed.
            if (showBuyNow) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;
                addToCartLayout.setLayoutParams(layoutParams);
                bottomAddToCartLayout.setLayoutParams(layoutParams);
                buyNowLayout.setVisibility(View.VISIBLE);
                bottomBuyNowLayout.setVisibility(View.VISIBLE);
                buyNowLayout.setLayoutParams(layoutParams);
                bottomBuyNowLayout.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 2;
                addToCartLayout.setLayoutParams(layoutParams);
                bottomAddToCartLayout.setLayoutParams(layoutParams);
                buyNowLayout.setVisibility(View.GONE);
                bottomBuyNowLayout.setVisibility(View.GONE);
            }
        } else {
            addToCartLayout.setEnabled(false);
            bottomAddToCartText.setText(R.string.outOfStock);
            bottomAddToCartText.setTextColor(ContextCompat.getColor(ProductDetailsActivity.this,
                    R.color.text_new_gray_color));
            addToCartLayout.setBackgroundColor(ContextCompat.getColor(ProductDetailsActivity.this, R.color.divider_gray_color));
            bottomAddToCartLayout.setEnabled(false);
            addToCartText.setText(R.string.outOfStock);
            addToCartText.setTextColor(ContextCompat.getColor(ProductDetailsActivity.this, R.color.text_new_gray_color));
            bottomAddToCartLayout
                    .setBackgroundColor(ContextCompat.getColor(ProductDetailsActivity.this, R.color.divider_gray_color));
            addToCartIcon.setVisibility(View.GONE);
            bottomAddToCartIcon.setVisibility(View.GONE);

            arrowIcon.setVisibility(View.GONE);
            bottomArrowIcon.setVisibility(View.GONE);

            // With buy now gone, add-to-cart takes a full-width layout in both bars.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 2;
            addToCartLayout.setLayoutParams(layoutParams);
            bottomAddToCartLayout.setLayoutParams(layoutParams);
            buyNowLayout.setVisibility(View.GONE);
            bottomBuyNowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * findWishListIndex returns -1 when the product is not in the wishlist. A hit switches every
     * heart to the hover bitmap, shows it on the overlay icon and sets inWishlist; a miss restores
     * the plain bitmap and clears the overlay icon.
     */
    private void updateWishlistIcons() {
        Bitmap ico = this.likedBitmap;
        int index = this.cartManager.findWishListIndex(this.product);
        if (index != -1) {
            ico = this.likedHoverBitmap;
            wishIcon.setImageBitmap(ico);
            this.inWishlist = true;
        } else {
            this.inWishlist = false;
            wishIcon.setImageBitmap(null);
        }
        likeImageView.setImageBitmap(ico);
        wishlistImageView.setImageBitmap(ico);
        bottomWishlistImageView.setImageBitmap(ico);
    }

    /**
     * Every request names this activity's Messenger as the reply target. ResponseHandler has a
     * case for each request code sent in this class: 6, 9, 10, 16, 31, 34, 43 and 50.
     */
    @Override
    public void sendMessage(int requestCode, Bundle data) {
        sendMessageWithReply(requestCode, data, this.messenger);
    }

    /**
     * Handles the code 50 reply. It stores the WebView in the field that onPause clears, then
     * either loads a description URL or renders inline HTML. A failed status, an empty or literal
     * "null" description, or any exception hides the whole description section.
     */
    private void handleDescriptionResponse(Message msg) {
        RelativeLayout descriptionLayout = (RelativeLayout) findViewById(R.id.layout_description);
        WebView descriptionWebView = (WebView) findViewById(R.id.txt_description_value);
        this.descriptionWebView = descriptionWebView;
        // Appends an app-specific marker to the WebView's existing user agent, so a loaded page
        // can tell the request came from the app.
        descriptionWebView.getSettings().setUserAgentString(
                descriptionWebView.getSettings().getUserAgentString() + " "
                        + getString(R.string.native_useragent));

        try {
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            boolean isDescUrl = data.getBoolean(getString(R.string.is_desc_url), false);
            if (status) {
                // When the reply carries no description string, the product's own description is
                // used.
                String desc = data.getString(getString(R.string.bundle_pdp_desc), product.getDescription());
                descriptionWebView.getSettings().setJavaScriptEnabled(true);
                descriptionWebView.getSettings().setDomStorageEnabled(true);
                // In URL mode the WebView stays hidden behind the progress bar until
                // DescriptionWebViewClient reports the page finished. The client is given the
                // description URL's host, so links to that host stay inside the WebView.
                if (isDescUrl) {
                    if (TextUtils.isEmpty(desc) || desc.equalsIgnoreCase("null")) {
                        descriptionLayout.setVisibility(View.GONE);
                    } else {
                        descriptionWebView.setVisibility(View.GONE);
                        descriptionProgressBar.setVisibility(View.VISIBLE);
                        descriptionWebView.setWebViewClient(new DescriptionWebViewClient(Uri.parse(desc).getHost()));
                        descriptionWebView.loadUrl(desc);
                    }
                } else {

                    if (!TextUtils.isEmpty(desc) && !desc.equalsIgnoreCase("null")) {
                        // In inline mode, escaped quotes are turned back into quotes and literal
                        // backslash-n sequences are removed. A style block is appended that forces
                        // tables, images, media and containers to 95% width with automatic height,
                        // so content fits the screen.
                        descriptionWebView.loadData(
                                desc.replace("\\\"", "\"").replace("\\n", "")
                                        + "<style>table, td , tr, img, iframe, video, body, form, label, div, th, canvas, article, section {width:95%!important; height:auto!important;}</style>",
                                "text/html; charset=UTF-8", null);
                        descriptionLayout.setVisibility(View.VISIBLE);
                    } else {
                        descriptionLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                descriptionLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            descriptionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the code 43 reply, which handleLoginResponse requests when the view-type check comes
     * back false. On success it opens the checkout container (container id "1") with a fixed
     * "Other" payment option, order id "0", the buy-now flag and the amount from getCartPrice.
     */
    private void handleBuyNowResponse(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            loadingOverlay.setVisibility(View.GONE);
            if (status) {
                try {
                    // The payment option is built locally with fixed name and id instead of being
                    // chosen by the user.
                    PaymentOptionsModel selectedOption = new PaymentOptionsModel();
                    selectedOption.setName("Other");
                    selectedOption.setId("other");
                    String pay_tag = getString(R.string.title_checkout);
                    JSONObject propertieslist = new JSONObject();
                    propertieslist.put("feature_name", pay_tag);
                    propertieslist.put("container_id", "1");
                    Intent intent = new Intent(this, MainActivityContainer.class);
                    intent.putExtra("feature_details", propertieslist.toString());
                    float payAmount = getCartPrice();
                    intent.putExtra("payment_amount", payAmount);
                    intent.putExtra("orderId", "0");
                    intent.putExtra(getString(R.string.tag_payment_model), selectedOption);
                    intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                    new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                            getResources().getString(R.string.api_key), getClass().getSimpleName());
                }
            } else {
                // On failure the validation dialog appears only when the reply contains a message;
                // otherwise the overlay simply disappears.
                if (data.containsKey(getString(R.string.message))) {
                    showValidationError(data.getString(getString(R.string.message)));
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the code 16 reply, the view-type check in the buy-now flow. It only acts when the
     * reply's "ID" is the view-type key. A false view-type value sends request 43. A true one
     * routes by the "TAG" login mode to the address, login or guest-login screen.
     */
    private void handleLoginResponse(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            loadingOverlay.setVisibility(View.GONE);
            if (status) {
                if (data.getString("ID").equalsIgnoreCase(getString(R.string.get_view_type))) {
                    if (!data.getBoolean(getString(R.string.get_view_type))) {
                        try {
                            Bundle registrationData = new Bundle();
                            registrationData.putSerializable("TAG", getResources().getString(R.string.webview));
                            sendMessage(43, registrationData);
                        } catch (Exception e) {
                            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                                    getResources().getString(R.string.api_key), getClass().getSimpleName());
                        }
                    } else {
                        if (data.containsKey("TAG")) {
                            String tag = data.getString("TAG");

                            // The required and optional modes differ only in the guest flag passed
                            // to the login screen. A logged-in user goes straight to address
                            // selection with request code 300.
                            if (tag.equalsIgnoreCase(getString(R.string.required))
                                    || tag.equalsIgnoreCase(getString(R.string.optional))) {
                                if (data.getBoolean(getString(R.string.is_user_loged_in))) {
                                    logPaymentAmount();
                                    float payAmount = getCartPrice();
                                    Intent intent = new Intent(this, MyAddressesActivity.class);
                                    intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                    intent.putExtra("payment_amount", payAmount);
                                    startActivityForResult(intent, 300);
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else {
                                    float payAmount = getCartPrice();
                                    Intent intent = new Intent(this, LoginActivity.class);
                                    intent.putExtra("isFromPlaceOrder", true);
                                    intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                    intent.putExtra("payment_amount", payAmount);
                                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen),
                                            getString(R.string.tag_source_screen_buy_now));
                                    // The optional mode allows guest checkout on the login screen;
                                    // the required mode does not.
                                    if (tag.equalsIgnoreCase(getString(R.string.optional))) {
                                        intent.putExtra("is_guest_login", true);

                                    } else {
                                        intent.putExtra("is_guest_login", false);
                                    }
                                    startActivityForResult(intent, 201);
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                }
                            } else {
                                // Any other login mode goes directly to guest login, with request
                                // code 203.
                                Intent intent = new Intent(this, GuestLoginActivity.class);
                                intent.putExtra(getString(R.string.tag_is_from_buy_now), true);
                                intent.putExtra("isFromPlaceOrder", true);
                                intent.putExtra("is_guest_login", true);
                                startActivityForResult(intent, 203);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        }
                    }
                }
            } else {
                // A failed reply offers a retry dialog while connected and shows a connectivity
                // toast otherwise.
                if (appConfigManager.isConnected()) {
                    showRetryDialog();

                } else {
                    showToast(getString(R.string.check_internet));

                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * The retry button re-sends the view-type request (code 16) behind a transparent overlay. The
     * dialog cannot be dismissed by tapping outside, so the user must either retry or close.
     */
    private void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.customer_account_detail_fail))
                .setPositiveButton(R.string.tryagain,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    loadingOverlay.setVisibility(View.VISIBLE);
                                    loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
                                    Bundle data = new Bundle();
                                    data.putString("ID", getString(R.string.get_view_type));
                                    sendMessage(16, data);

                                } catch (Exception e) {
                                    new ExceptionReportTask(ProductDetailsActivity.this, e,
                                            getString(R.string.app_id),
                                            ProductDetailsActivity.this.getResources().getString(R.string.api_key),
                                            getClass().getSimpleName()).execute();
                                }
                            }
                        });
        builder.setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Results without data are ignored. 201 is the login screen, and 300 and 203 are the address
     * and guest-login screens started by handleLoginResponse.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            LogHelper.log("PDPg-onActivityResult-requestCode" + requestCode);
            if (data != null) {
                if (requestCode == 201) {
                    int response = data.getIntExtra("login", 0);
                    // Login result 10 restarts the buy-now routing by requesting the view type
                    // again, but only while connected.
                    if (response == 10) {
                        if (appConfigManager.isConnected()) {
                            loadingOverlay.setVisibility(View.VISIBLE);
                            loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
                            Bundle tagData = new Bundle();
                            tagData.putString("ID", getString(R.string.get_view_type));
                            sendMessage(16, tagData);

                        } else {
                            showToast(getString(R.string.check_internet));
                        }
                    } else if (data.hasExtra(getString(R.string.tag_checkout_failure))
                            && data.hasExtra(getString(R.string.cartValid))) {
                        // A checkout failure that reports the cart as invalid re-fetches the
                        // product (code 6), so stock and prices are redrawn from fresh data.
                        if (data.getStringExtra(getString(R.string.cartValid)).equalsIgnoreCase("false")) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(getString(R.string.list), product);
                            sendMessage(6, bundle);
                        }
                    }
                } else if (requestCode == 300 || requestCode == 203) {
                    if (data.hasExtra(getString(R.string.tag_checkout_failure))) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(getString(R.string.list), product);
                        sendMessage(6, bundle);
                    }
                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    private void logPaymentAmount() {
        float payAmount = getCartPrice();
        themeManager.formatCurrencyWithFormat("" + payAmount);
    }

    /**
     * Uses the variant at selectedVariantIndex, falling back to its compare-at price when the sale
     * price is zero or less. Example: price 0 and original 499 gives 499.0. An index of -1 or out
     * of range throws, is reported, and 0 is returned.
     */
    private float getCartPrice() {
        double total = 0l;
        float payAmount = 0f;
        try {
            total = product.getVariantList().get(selectedVariantIndex).getPrice();
            if (total <= 0) {
                total = product.getVariantList().get(selectedVariantIndex).getOriginal_price();
            }
            payAmount = (float) total;
        } catch (Exception e) {

            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
        return payAmount;
    }

    /**
     * Handles the code 31 reply to proceedToBuyNow. Replies whose "TAG" is not the validate key
     * are ignored apart from hiding the overlay. A valid cart shows the overlay again and moves on
     * to the view-type request (code 16).
     */
    private void handleCartValidation(Message msg) {
        try {
            loadingOverlay.setVisibility(View.GONE);
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");

            String type = data.getString("TAG");
            if (type.equalsIgnoreCase(getString(R.string.validate))) {
                if (status) {
                    cartValidResult = data.getString(getString(R.string.cartValid));
                    // cartValidResult arrives as a string, and only a case-insensitive "true"
                    // continues. Anything else, and any failed status, shows the server's message
                    // when one is present.
                    if (cartValidResult.equalsIgnoreCase("true")) {
                        loadingOverlay.setVisibility(View.VISIBLE);
                        Bundle login_data = new Bundle();
                        login_data.putString("ID", getString(R.string.get_view_type));
                        login_data.putBoolean(getString(R.string.tag_is_from_buy_now), true);
                        sendMessage(16, login_data);
                    } else {
                        if (data.containsKey(getString(R.string.message))) {
                            showValidationError(data.getString(getString(R.string.message)));
                        }
                    }
                } else {
                    if (data.containsKey(getString(R.string.message))) {
                        showValidationError(data.getString(getString(R.string.message)));
                    }

                }
            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the code 34 reply. It reads three required boolean flags from the config JSON and
     * then draws the page. getBoolean throws on a missing or non-boolean key, in which case the
     * error is reported and nothing is drawn from this reply.
     */
    private void handleConfig(Message msg) {
        try {
            String config = msg.getData().getString(getString(R.string.config));
            JSONObject responseObject = new JSONObject(config);
            showShippingCharges = responseObject.getBoolean(getString(R.string.shipping_charge));
            showMoreSection = responseObject.getBoolean(getString(R.string.is_more_section));
            showBuyNow = responseObject.getBoolean(getString(R.string.show_buy_now));
            initBasicInfo();
            populateData();
        } catch (Exception e) {

            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * A modal alert titled with the cart-update string; OK only closes it, and taps outside do not
     * dismiss it.
     */
    private void showValidationError(String errorMsg) {
        try {
            LogHelper.log("PDPg-showValidationFailedPopup");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.dialog_update_cart_alert));
            alertDialog.setCancelable(false);
            alertDialog.setMessage(errorMsg);
            alertDialog.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.create().show();
        } catch (Exception e) {


            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the code 10 reply; only a successful status refreshes the heart icons from the
     * wishlist state.
     */
    private void handleWishlistUpdate(Message msg) {
        try {
            boolean b = msg.getData().getBoolean("REQUEST_STATUS");

            if (b) {
                updateWishlistIcons();
            }

        } catch (Exception e) {

            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles the code 9 reply. It hides the overlay, toasts the server's message, and on success
     * marks the added variant so its buttons switch to "go to cart". The cart badge is refreshed
     * in every case.
     */
    private void handleCartAdd(Message msg) {
        try {
            Bundle data = msg.getData();

            loadingOverlay.setVisibility(View.GONE);
            // The add-to-cart requests show the overlay with a transparent background, so the
            // white background is restored for the next time the overlay is shown.
            loadingOverlay.setBackgroundColor(Color.WHITE);
            boolean status = data.getBoolean("REQUEST_STATUS");
            // Only replies tagged as an add and carrying a message under the add key are processed
            // further.
            if (data.containsKey("TAG") && data.getString("TAG").equalsIgnoreCase(getString(R.string.add))) {
                if (data.containsKey(getString(R.string.add))) {
                    String errorMessage = data.getString(getString(R.string.add));
                    showToast(errorMessage);
                    if (errorMessage.contains(appContext.getString(R.string.no_quantity))) {

                    }
                    if (status && data.containsKey(getString(R.string.cart_item))) {
                        ShoppingCartItem cartItem = (ShoppingCartItem) data
                                .getSerializable(getString(R.string.cart_item));
                        // The returned cart item's variant id is mapped back to a position in the
                        // current variant list. The flag is set on that variant even when it is
                        // not the selected one, so switching to it later shows "go to cart".
                        int varientIndex = variantResolver.findVariantIndex(product, cartItem.getVariant_id());
                        if (varientIndex != -1) {
                            if (product.getVariantList() != null && product.getVariantList().size() > varientIndex) {
                                Variant v = product.getVariantList().get(varientIndex);
                                v.setAddedToCart(true);
                                // The button animates and relabels only when the added variant is
                                // the one on screen.
                                if (selectedVariant != null
                                        && selectedVariant.getVariants_Id().equalsIgnoreCase(v.getVariants_Id())) {
                                    maybeAnimateAddToCart(v);
                                    updateCartButtons(v);
                                }
                            }
                        }
                    }
                }
            }
            updateCartCount();
        } catch (Exception e) {

            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Switches both bars between "go to cart" with an arrow and "add to cart" with the cart icon,
     * according to the variant's added flag.
     */
    private void updateCartButtons(Variant varientById) {
        if (varientById.isAddedToCart()) {
            addToCartText.setText(getString(R.string.go_to_cart));
            bottomAddToCartText.setText(getString(R.string.go_to_cart));
            addToCartIcon.setVisibility(View.GONE);
            bottomAddToCartIcon.setVisibility(View.GONE);
            bottomArrowIcon.setVisibility(View.VISIBLE);
            arrowIcon.setVisibility(View.VISIBLE);
        } else {
            addToCartText.setText(getString(R.string.addToCart));
            bottomAddToCartText.setText(getString(R.string.addToCart));
            addToCartIcon.setVisibility(View.VISIBLE);
            bottomAddToCartIcon.setVisibility(View.VISIBLE);
            bottomArrowIcon.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Flips whichever bar is in use: the top bar when the bottom bar is gone, otherwise the bottom
     * bar. It animates only when the label disagrees with the variant's added flag, for example
     * when the label says add to cart and the variant has just been added.
     */
    private void maybeAnimateAddToCart(Variant v) {
        if (bottomWishlistShareAddToCartLayout.getVisibility() == View.GONE) {
            if (addToCartText.getText().toString().equalsIgnoreCase(getString(R.string.addToCart))) {
                if (v.isAddedToCart()) {
                    animateAddToCart(addToCartText, v);
                }
            } else if (addToCartText.getText().toString().equalsIgnoreCase(getString(R.string.go_to_cart))) {
                if (!v.isAddedToCart()) {
                    animateAddToCart(addToCartText, v);
                }
            }
        } else {
            if (bottomAddToCartText.getText().toString().equalsIgnoreCase(getString(R.string.addToCart))) {
                if (v.isAddedToCart()) {
                    animateAddToCart(bottomAddToCartText, v);
                }
            } else if (bottomAddToCartText.getText().toString().equalsIgnoreCase(getString(R.string.go_to_cart))) {
                if (!v.isAddedToCart()) {
                    animateAddToCart(bottomAddToCartText, v);
                }
            }
        }
    }

    /**
     * Handles the code 6 reply. It replaces the product, picks a starting variant, resets
     * selections, optionally strips out-of-stock choices, and redraws. A failed status offers a
     * retry dialog instead. The reply's "TAG", when present, is shown as a toast in both cases.
     */
    private void handleProductFetch(Message msg) {

        try {
            Bundle data = msg.getData();

            loadingOverlay.setVisibility(View.GONE);
            boolean status = data.getBoolean("REQUEST_STATUS");
            if (status) {
                showOutOfStock = data.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
                ProductModel product = (ProductModel) data.getSerializable(getString(R.string.list));
                this.product = product;
                ArrayList<Variant> variantList = product.getVariantList();
                if (variantList != null && variantList.size() > 0) {
                    int i = 0;
                    // With out-of-stock hiding on, the first variant that is not quantity-checked
                    // with quantity below 1 is chosen. Example: [A qty 0, B qty 5], both checked,
                    // gives B. If every variant is out of stock, the loop ends at the list size
                    // and the first variant is used.
                    if (!showOutOfStock) {
                        for (i = 0; i < variantList.size(); i++) {
                            Variant v = variantList.get(i);
                            if (!(v.isQuantityCheck() && v.getQuantity() < 1)) {
                                break;
                            }
                        }
                        // no variant in stock: fall back to the first one
                        if (i >= variantList.size()) {
                            i = 0;
                        }
                    }
                    // The starting variant always comes from the fetched list, so an id passed in
                    // the intent is replaced here.
                    variantId = variantList.get(i).getVariants_Id();
                }
                // Covers a chosen variant whose id is empty by falling back to the first variant's
                // id.
                if (TextUtils.isEmpty(variantId) && variantList != null && variantList.size() > 0) {
                    variantId = variantList.get(0).getVariants_Id();
                }
                initBasicInfo();
                // Filtering happens after initBasicInfo has sized the selection array and before
                // populateData builds the pager, so the removed images never reach the adapter.
                if (!showOutOfStock) {
                    hideOutOfStockProducts();
                }
                populateData();
                trackViewEvent(product);
            } else {
                showFetchFailedDialog();
            }
            if (data.containsKey("TAG")) {
                showToast(data.getString("TAG"));
            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
        // Set outside the try, so an exception above still marks the data as loaded.
        dataLoaded = true;
    }

    /**
     * Filters only by the first option. A value of that option is kept when at least one matching
     * variant is in stock. Images used only by out-of-stock variants are removed from the product
     * gallery. Example: Red (qty 0, image 1) and Blue (qty 3, image 2), both quantity-checked,
     * leave values [Blue] and remove image 1.
     */
    private void hideOutOfStockProducts() {
        LogHelper.log("PDPg-hideOutOfStockProducts");
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            try {
                // image id -> 1 if shown by an in-stock variant, -1 if only by out-of-stock ones
                HashMap<String, Integer> imageMap = new HashMap<>();
                ProductOptions option = product.getOptionList().get(0);
                ArrayList<String> values = option.getValues();
                ArrayList<String> filteredVals = new ArrayList<>();
                for (int i = 0; i < values.size(); i++) {
                    String diffName = values.get(i);
                    ArrayList<Variant> variantList = product.getVariantList();
                    ArrayList<Variant> filteredVarientList = new ArrayList<>();
                    for (int j = 0; j < variantList.size(); j++) {
                        Variant variant = variantList.get(j);
                        ArrayList<ProductOptions> optionList = variant.getOptionList();
                        if (optionList.size() > 0 && diffName.equalsIgnoreCase(optionList.get(0).getName())) {
                            boolean isFilter = true;
                            // A variant counts as out of stock only when quantity checking is on
                            // and the quantity is below 1.
                            if (variant.isQuantityCheck() && variant.getQuantity() < 1) {
                                isFilter = false;
                            }
                            String imageId = "";
                            if (variant.getImageInfoArrayList() != null && variant.getImageInfoArrayList().size() > 0) {
                                if(!TextUtils.isEmpty(variant.getImageInfoArrayList().get(0).getImageId())) {
                                    imageId = variant.getImageInfoArrayList().get(0).getImageId();
                                    // Each variant contributes only its first image. The image is
                                    // registered with 0, meaning undecided, the first time it is
                                    // seen.
                                    if (!imageMap.containsKey(imageId)) {
                                        imageMap.put(imageId, 0);
                                    }
                                }
                            }
                            if (isFilter) {
                                if (!TextUtils.isEmpty(imageId)) {
                                    // An in-stock variant always marks its image as 1, so an image
                                    // shared with an out-of-stock variant is kept whichever order
                                    // the variants come in.
                                    imageMap.put(imageId, 1);
                                }
                                filteredVarientList.add(variantList.get(j));
                            } else {
                                ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
                                for (int k = 0; k < imageInfoList.size(); k++) {
                                    if (!TextUtils.isEmpty(imageId) &&
                                            imageId.equalsIgnoreCase(imageInfoList.get(k).getImageId())) {
                                        boolean addToMap = true;
                                        // An out-of-stock variant marks its image -1 only when the
                                        // image is in the product gallery and no in-stock variant
                                        // has already marked it 1.
                                        if (imageMap.containsKey(imageId) && imageMap.get(imageId) == 1) {
                                            addToMap = false;
                                        }
                                        if (addToMap) {
                                            imageMap.put(imageId, -1);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // A first-option value with no in-stock variant is dropped from the picker.
                    if (filteredVarientList.size() > 0) {
                        filteredVals.add(values.get(i));
                    }
                }
                // Only images still marked -1 are removed; each is removed at its first matching
                // gallery position.
                for (String key : imageMap.keySet()) {
                    if (imageMap.get(key) == -1) {
                        ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();
                        int imageIndex = -1;
                        for (int k = 0; k < imageInfoList.size(); k++) {
                            if (key.equalsIgnoreCase(imageInfoList.get(k).getImageId())) {
                                imageIndex = k;
                                break;
                            }
                        }
                        if (imageIndex != -1)
                            product.getImageInfoList().remove(imageIndex);
                    }
                }
                // The filtered values replace the first option's values on the product itself, so
                // later renders see only in-stock choices.
                option.setValues(filteredVals);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the option pickers from scratch and then refreshes the variant-dependent views.
     * With dependent options, later options only list values that combine with earlier choices. A
     * product whose only option is the default title shows no pickers but still resolves its
     * variant and prices.
     */
    private void renderOptions() {
        String allVar = getString(R.string.select_varient) + " ";
        ArrayList<ProductOptions> displayList = null;
        if (AppGlobals.clientInfo.is_dependant_product_options()) {
            displayList = buildDependentOptions();
        } else {
            displayList = this.optionList;
        }
        boolean showOptions = true;

        if (displayList != null && displayList.size() == 1
                && displayList.get(0).getName().equalsIgnoreCase(getString(R.string.default_title))) {
            showOptions = false;
        }

        if (showOptions && displayList != null && displayList.size() > 0) {
            // All rows are removed and re-inflated on each call, including after every option tap.
            optionsContainer.removeAllViews();
            optionsContainer.setVisibility(View.VISIBLE);
            LayoutInflater inflater = getLayoutInflater();
            for (int i = 0; i < displayList.size(); i++) {
                ProductOptions option = displayList.get(i);
                if (option.getValues().size() > 0) {
                    FlowLayout.LayoutParams layoutParams = null;
                    View v = inflater.inflate(R.layout.product_options_container, null);
                    FlowLayout variantFlowLayout = (FlowLayout) v.findViewById(R.id.action_product_details_option_1_FlowLayout);

                    ArrayList<String> values = option.getValues();

                    TextView item = (TextView) v.findViewById(R.id.action_product_details_option_1_TextView);
                    item.setText(String.format("%s%s", allVar, option.getName()));
                    // The display list is indexed like selectedOptionValues, because
                    // buildDependentOptions keeps one entry per product option.
                    String preSelectedValue = selectedOptionValues[i];
                    for (int j = 0; j < values.size(); j++) {
                        View optionValue = inflater.inflate(R.layout.product_options_layout,
                                null);
                        TextView textView = (TextView) optionValue.findViewById(R.id.product_options_textView);
                        String val = values.get(j);
                        // Matching uses exact equals here, while variant matching elsewhere
                        // ignores case. A value that differs only in case would not be
                        // highlighted.
                        if (val.equals(preSelectedValue)) {
                            optionValue.setBackground(getResources().getDrawable(R.drawable.selected_rectangle_border));
                            textView.setTextColor(selectedOptionTextColor);
                        }
                        if (!TextUtils.isEmpty(val)) {
                            textView.setText(Html.fromHtml(val));
                        } else {
                            textView.setText(" ");
                        }
                        layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.rightMargin = ((int) getResources().getDimension(R.dimen.top_margin_10));
                        layoutParams.topMargin = ((int) getResources().getDimension(R.dimen.top_margin_10));
                        optionValue.setLayoutParams(layoutParams);

                        optionValue.setTag(val);
                        final int index = i;
                        // A tap clears this option and every later one before storing the new
                        // value, because later choices may no longer combine with it.
                        optionValue.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                for (int q = index; q < selectedOptionValues.length; q++) {
                                    selectedOptionValues[q] = "";
                                }
                                selectedOptionValues[index] = (String) v.getTag();
                                // renderOptions runs first because it recomputes variantId from
                                // the new selections; updateVariantState then reads that id to set
                                // stock and cart labels, animating the button if the added state
                                // changes.
                                renderOptions();
                                updateVariantState(true);
                            }

                        });
                        variantFlowLayout.addView(optionValue);
                    }
                    optionsContainer.addView(v);
                }
            }

            // Skipped on the first render after initBasicInfo, so the variant chosen from the
            // intent or fetch reply survives. Every later render recomputes it.
            if (!optionsInitialized) {
                findFirstUnselectedOption();
            }
            optionsInitialized = false;
            updatePriceViews();
            bindProductCodes();
            selectVariantImage();
        } else {
            // When pickers are hidden for the default-title option, the variant still needs
            // resolving before prices are drawn. Only the picture-jump step is skipped on the
            // first render.
            if (!showOptions) {
                if (!optionsInitialized) {
                    findFirstUnselectedOption();
                    selectVariantImage();
                }
                optionsInitialized = false;
                updatePriceViews();
            }
            optionsContainer.removeAllViews();
            optionsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the pager to the gallery position of the variant's first image, matched by image id
     * without regard to case. The pager stays where it is when the variant has no images or its
     * image is not in the gallery.
     */
    private void selectVariantImage() {
        int imgIndex = -1;
        LogHelper.log("PDPg-changeImageOnVarientSelection");
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            selectedVariant = variantResolver.findVariant(product, variantId);
        } else {
            selectedVariant = null;
        }
        if (selectedVariant != null) {
            ArrayList<ImageInfo> imageInfoArrayList = selectedVariant.getImageInfoArrayList();
            if (imageInfoArrayList != null && imageInfoArrayList.size() > 0) {
                String imageId = imageInfoArrayList.get(0).getImageId();

                ArrayList<ImageInfo> imageInfoList = product.getImageInfoList();

                for (int i = 0; i < imageInfoList.size(); i++) {
                    if (imageId.equalsIgnoreCase(imageInfoList.get(i).getImageId())) {
                        imgIndex = i;
                        break;
                    }
                }
                if (imgIndex != -1)
                    imageViewPager.setCurrentItem(imgIndex);
            }
        }
    }

    /**
     * Retry re-sends the fetch (code 6) with the current product behind a transparent overlay.
     * Close finishes the activity, since there is nothing to show without product data. The dialog
     * cannot be dismissed by tapping outside.
     */
    private void showFetchFailedDialog() {
        LogHelper.log("PDPg-productDetailsFetchFails");
        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialog.setMessage(getResources().getString(R.string.product_fetch_fail))
                .setPositiveButton(getString(R.string.tryagain),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Bundle data = new Bundle();
                                    data.putSerializable(getString(R.string.list), product);
                                    sendMessage(6, data);
                                    loadingOverlay.setVisibility(View.VISIBLE);
                                    loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
                                } catch (Exception e) {
                                    new ExceptionReportTask(ProductDetailsActivity.this, e,
                                            getResources().getString(R.string.app_id),
                                            getResources().getString(R.string.api_key), getClass().getSimpleName())
                                            .execute();
                                }
                            }
                        }).setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        android.support.v7.app.AlertDialog dialog = alertDialog.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Until the first option has a value, the plain option list is returned. After that, option 0
     * is kept as is, and each later option becomes a copy whose values come only from variants
     * matching the first choice and the choice just before. Example: variants (M,Red,Cotton),
     * (M,Blue,Silk), (L,Red,Wool) with selections [M,Red,""] give [Red,Blue] and [Cotton].
     */
    private ArrayList<ProductOptions> buildDependentOptions() {
        ArrayList<ProductOptions> displayList;
        try {
            displayList = new ArrayList<ProductOptions>();
            if (selectedOptionValues != null && selectedOptionValues.length > 0
                    && !TextUtils.isEmpty(selectedOptionValues[0])) {
                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                    String selVal = selectedOptionValues[0];
                    displayList.add(optionList.get(0));
                    ArrayList<Variant> variantList = product.getVariantList();
                    ArrayList<Variant> filteredVarientList = new ArrayList<Variant>();
                    for (int i = 0; i < variantList.size(); i++) {
                        ArrayList<ProductOptions> optionList = variantList.get(i).getOptionList();
                        // Only variants whose first option equals the first selection, ignoring
                        // case, are considered for the later options.
                        if (optionList.size() > 0 && selVal.equalsIgnoreCase(optionList.get(0).getName())) {
                            filteredVarientList.add(variantList.get(i));
                        }
                    }
                    String prevSelectedOption = "";
                    for (int i = 1; i < selectedOptionValues.length; i++) {
                        ProductOptions tempOption = new ProductOptions();
                        ProductOptions currOption = optionList.get(i);
                        ArrayList<String> values = new ArrayList<String>();
                        tempOption.setName(currOption.getName());
                        tempOption.setProduct_id(currOption.getProduct_id());
                        tempOption.setPosition(currOption.getPosition());
                        tempOption.setOptions_id(currOption.getOptions_id());
                        tempOption.setVariant_id(currOption.getVariant_id());
                        for (int j = 0; j < filteredVarientList.size(); j++) {
                            Variant v = filteredVarientList.get(j);
                            ArrayList<ProductOptions> options = v.getOptionList();

                            if (options.size() > i) {
                                String val = options.get(i).getName();
                                String optionSelValue = options.get(i - 1).getName();


                                // An empty previous choice imposes no constraint, so an unselected
                                // middle option lets every filtered variant contribute. Duplicate
                                // values are skipped.
                                if ((TextUtils.isEmpty(prevSelectedOption) ||
                                        prevSelectedOption.equalsIgnoreCase(optionSelValue))
                                        && !values.contains(val)) {
                                    boolean addToOption = true;
                                    // Out-of-stock variants add no values only when out-of-stock
                                    // hiding is on.
                                    if (v.isQuantityCheck() && !showOutOfStock && v.getQuantity() < 1) {
                                        addToOption = false;
                                    }
                                    if (addToOption) {
                                        values.add(val);
                                    }
                                }
                            }
                        }
                        tempOption.setValues(values);
                        displayList.add(tempOption);
                        // The value chosen for this option becomes the constraint for the next
                        // one.
                        prevSelectedOption = selectedOptionValues[i];
                    }
                }
            } else {
                displayList = optionList;
            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            // On any exception the full, unfiltered option list is shown.
            displayList = optionList;
        }

        return displayList;
    }


    /**
     * Resolves the variant from the selections. It returns -1 when a variant matches or every
     * option is chosen, otherwise the index of the first unselected option. Selected values are
     * joined without separators and compared, ignoring case, with each variant's joined option
     * names. Example: [M, Red] matches a variant whose joined names are "MRed". variantId and
     * selectedVariantIndex are reset first and stay cleared when nothing matches.
     */
    private int findFirstUnselectedOption() {
        selectedVariantIndex = -1;
        variantId = "";
        String selectedOptionValue = "";
        if (selectedOptionValues != null) {
            for (int i = 0; i < selectedOptionValues.length; i++) {
                // At the first empty slot the prefix chosen so far is matched against whole
                // variant names, so only a variant with exactly those options can still resolve.
                // Example: ["M", ""] matches a one-option variant M. Otherwise the empty slot's
                // index is returned.
                if (TextUtils.isEmpty(selectedOptionValues[i])) {
                    ArrayList<Variant> variantList = product.getVariantList();
                    for (int j = 0; j < variantList.size(); j++) {
                        String varientOptionValue = "";
                        Variant variant = variantList.get(j);
                        ArrayList<ProductOptions> optionList = variant.getOptionList();
                        int k = 0;
                        for (k = 0; k < optionList.size(); k++) {
                            varientOptionValue = varientOptionValue + optionList.get(k).getName();
                        }
                        if (selectedOptionValue.equalsIgnoreCase(varientOptionValue)) {
                            selectedVariantIndex = j;
                            variantId = variant.getVariants_Id();
                            return -1;
                        }
                    }
                    return i;
                } else {
                    selectedOptionValue = selectedOptionValue + selectedOptionValues[i];
                }
            }

            // Every option is filled, so the full joined value is matched. The method returns -1
            // even when no variant matches, leaving variantId empty.
            ArrayList<Variant> variantList = product.getVariantList();
            for (int j = 0; j < variantList.size(); j++) {
                String varientOptionValue = "";
                Variant variant = variantList.get(j);
                ArrayList<ProductOptions> optionList = variant.getOptionList();
                int k = 0;
                for (k = 0; k < optionList.size(); k++) {
                    varientOptionValue = varientOptionValue + optionList.get(k).getName();
                }
                if (selectedOptionValue.equalsIgnoreCase(varientOptionValue)) {
                    selectedVariantIndex = j;
                    variantId = variant.getVariants_Id();
                    return -1;
                }
            }
        }

        return -1;
    }

    private void setupPlaceholder() {
    }

    /**
     * A new adapter is made on every populateData, so the pager picks up the product's current
     * image list, including removals by hideOutOfStockProducts.
     */
    private void setupImagePager() {
        imagePagerAdapter = new ImagePagerAdapter(this);
        imageViewPager.setAdapter(imagePagerAdapter);
        pageIndicator.setViewPager(imageViewPager);

    }

    /**
     * When the variant is already in the cart and this is not buy now, the cart screen opens and
     * nothing is added. Otherwise a summary of the chosen options is built. The default-title
     * variant is added at once; any other variant needs confirmation first. Buy now goes to
     * proceedToBuyNow instead of sending an add request.
     */
    private void addToCart(int count, boolean isFromBuyNow) {
        String allVar = "";
        boolean addToCart = true;
        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
            Variant v = variantResolver.findVariant(product, variantId);
            if (v != null && v.isAddedToCart() && !isFromBuyNow) {
                try {
                    String feaure_name_cart = themeManager.getFeatureName(getString(R.string.config_shop_cart));
                    JSONObject propertieslist = new JSONObject();
                    propertieslist.put("feature_name", feaure_name_cart);
                    propertieslist.put("container_id", "2");
                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", propertieslist.toString());
                    startActivity(intent);
                    addToCart = false;
                } catch (Exception e) {
                    new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                            getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                }
            } else {
                if (v != null) {
                    ArrayList<ProductOptions> optionList = product.getOptionList();
                    ArrayList<ProductOptions> varientOptionList = v.getOptionList();
                    // Each line pairs the product's option name at the same position with the
                    // variant's value. Example: Size/Color with M/Red gives "\nSize : M\nColor :
                    // Red", which is appended to the confirmation message.
                    for (int i = 0; i < varientOptionList.size(); i++) {
                        String aVar = "" + Html.fromHtml(varientOptionList.get(i).getName());
                        allVar = allVar + "\n" + optionList.get(i).getName() + " : " + aVar;
                    }
                } else {
                    // An unresolved variant is labelled with the default title, which sends it
                    // down the add-without-confirmation path.
                    allVar = getString(R.string.default_title);
                }
            }
        }
        if (addToCart) {
            // Compared with contains, so a summary in which any value contains the default-title
            // text also skips confirmation.
            if (allVar.contains(getResources().getString(R.string.default_title))) {
                if (!isFromBuyNow) {
                    loadingOverlay.setVisibility(View.VISIBLE);
                    loadingOverlay.setBackgroundColor(Color.TRANSPARENT);

                    ShoppingCartItem item = new ShoppingCartItem();
                    item.setProduct(product);
                    item.setQuantity(count);
                    item.setVariantIndex(selectedVariantIndex);
                    // The cart item takes its id from selectedVariant, not from the variant
                    // resolved above, so selectedVariant must already match variantId.
                    item.setVariant_id(selectedVariant.getVariants_Id());
                    Bundle data = new Bundle();
                    data.putString("TAG", getString(R.string.add));
                    data.putSerializable(getString(R.string.cart_item), item);
                    sendMessage(9, data);
                } else {
                    proceedToBuyNow();
                }
            } else {
                // The change button only closes the dialog so the user can pick other options;
                // confirm runs the same add or buy-now step as the direct path.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getResources().getString(R.string.add_to_cart_alert_msg) + " " + allVar)
                        .setPositiveButton(getString(R.string.confirm_first_cap), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (!isFromBuyNow) {
                                    loadingOverlay.setVisibility(View.VISIBLE);
                                    loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
                                    ShoppingCartItem item = new ShoppingCartItem();
                                    item.setProduct(product);
                                    item.setQuantity(count);
                                    item.setVariantIndex(selectedVariantIndex);
                                    item.setVariant_id(selectedVariant.getVariants_Id());
                                    Bundle data = new Bundle();
                                    data.putString("TAG", getString(R.string.add));
                                    data.putSerializable(getString(R.string.cart_item), item);
                                    sendMessage(9, data);
                                } else {
                                    proceedToBuyNow();
                                }
                                dialog.cancel();
                            }
                        }).setNegativeButton(getString(R.string.btn_change), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alertDialog.create().show();
            }
        }
    }

    /**
     * Always uses quantity 1. It sends request 31 under the buy-now tag with order details
     * requested, and handleCartValidation picks up the reply to continue the buy-now chain.
     */
    private void proceedToBuyNow() {
        try {
            loadingOverlay.setVisibility(View.VISIBLE);
            loadingOverlay.setBackgroundColor(Color.TRANSPARENT);
            ShoppingCartItem item = new ShoppingCartItem();
            item.setProduct(product);
            item.setQuantity(1);
            item.setVariantIndex(selectedVariantIndex);
            item.setVariant_id(selectedVariant.getVariants_Id());
            Bundle data = new Bundle();
            data.putString("TAG", getString(R.string.tag_buy_now));
            data.putSerializable(getString(R.string.tag_buy_now_model), item);
            data.putBoolean("send_order_details", true);
            sendMessage(31, data);
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }

    }

    /**
     * Shared by every heart icon on the page. The same request (code 10, tagged as an add) is sent
     * whether or not the product is already in the wishlist; only the toast differs.
     * handleWishlistUpdate refreshes the icons on success.
     */
    private class WishlistClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {

            if (!inWishlist) {
                showToast(getResources().getString(R.string.adding_to_wishlist));
            } else {
                showToast(getResources().getString(R.string.remove_from_wishlist));
            }
            LogHelper.log("PDPg-WishListClickListener-onClick");
            Bundle data = new Bundle();
            data.putString("TAG", getString(R.string.add));
            data.putSerializable(getString(R.string.wish_list), product);
            sendMessage(10, data);

        }
    }


    /**
     * An inner, non-static handler is used so its callbacks can reach the activity's fields
     * directly; the annotation silences the lint warning about that. Each code maps to one reply
     * handler, and unknown codes go to the default Handler behaviour.
     */
    @SuppressLint("HandlerLeak")
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    handleProductFetch(msg);
                    break;
                case 9:
                    handleCartAdd(msg);
                    break;
                case 10:
                    handleWishlistUpdate(msg);
                    break;
                case 16:
                    handleLoginResponse(msg);
                    break;
                case 31:
                    handleCartValidation(msg);
                    break;
                case 34:
                    handleConfig(msg);
                    break;
                case 43:
                    handleBuyNowResponse(msg);
                    break;
                case 50:
                    handleDescriptionResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }

        }
    }

    /**
     * The top and bottom buttons are told apart by view id. The shared animator is retargeted to
     * the matching bar before it starts.
     */
    private void animateAddToCart(View v, Variant vr) {
        if (v.getId() == R.id.btn_add_to_cart) {
            flipAnimator.setTarget(addToCartLayout);
        } else {
            flipAnimator.setTarget(bottomAddToCartLayout);
        }
        flipAnimator.start();
        flipAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {

            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }

        });

    }

    /**
     * Shows a dialog with a numeric input field for a delivery check; both buttons only close it,
     * which AlertDialog does by default.
     */
    private void showDeliveryCheckDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set up the input
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        builder.setMessage(getString(R.string.check_deliver_options));
        builder.setTitle(getString(R.string.delivery));

        builder.setView(input);
        // Set up the buttons
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * Opens the size chart only when the JSON's content_type is exactly "html"; the URL is read
     * from the first element of its data array. Other content types do nothing, and malformed JSON
     * is reported.
     */
    OnClickListener sizeChartClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            try {
                LogHelper.log("PDPg-size_chart_click_listener");
                String dataJson = product.getSize_chart_Json();
                if (!TextUtils.isEmpty(dataJson)) {
                    JSONObject productDetailSizeChartJson = new JSONObject(dataJson);
                    String content_type = productDetailSizeChartJson.optString("content_type");
                    if (content_type.equals("html")) {
                        String data = productDetailSizeChartJson.getJSONArray("data").getJSONObject(0)
                                .getString("url");
                        Intent sizeChartIntent = new Intent(ProductDetailsActivity.this, WebViewTitleActivity.class);
                        sizeChartIntent.putExtra("url", data);
                        sizeChartIntent.putExtra("title", product.getTitle());
                        startActivity(sizeChartIntent);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            } catch (Exception e) {
                new ExceptionReportTask(ProductDetailsActivity.this, e, getResources().getString(R.string.app_id),
                        getResources().getString(R.string.api_key), ProductDetailsActivity.this.getClass().getSimpleName()).execute();
            }

        }
    };

    /**
     * Before buying, every option must resolve; otherwise a toast at the top asks for the first
     * unselected option. Buy now always adds quantity 1.
     */
    OnClickListener buyNowClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                int position = findFirstUnselectedOption();
                if (position == -1) {
                    addToCart(1, true);
                } else {
                    String optionName = "Product";
                    // When the unselected index is outside optionList, the generic word "Product"
                    // is used in the prompt.
                    if (optionList.size() > position) {
                        optionName = optionList.get(position).getName();
                    }

                    Toast toast = Toast.makeText(getApplicationContext(),
                            getString(R.string.please_select) + optionName, Toast.LENGTH_SHORT);
                    // The toast is pushed down by the action bar height plus 20 pixels so it
                    // appears just below the toolbar.
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                            getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) + 20);
                    toast.show();
                }
                LogHelper.log("PDPg-buy_now_click_listener-onClick-variant-id" + "-" + variantId);
            } catch (Exception e) {
                new ExceptionReportTask(ProductDetailsActivity.this, e, getResources().getString(R.string.app_id),
                        getResources().getString(R.string.api_key), ProductDetailsActivity.this.getClass().getSimpleName()).execute();
            }
        }
    };

    /**
     * Keeps navigation on the description's own host inside the WebView and hands links to any
     * other host to an external viewer through ACTION_VIEW; returning true stops the WebView from
     * loading them itself.
     */
    private class DescriptionWebViewClient extends WebViewClient {
        String host;

        DescriptionWebViewClient(String host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (host.equals(Uri.parse(url).getHost())) {
                return false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The WebView was hidden while loading, so finishing reveals it and removes the
            // spinner.
            view.setVisibility(View.VISIBLE);
            descriptionProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            descriptionProgressBar.setVisibility(View.GONE);
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Feeds the image pager from the product's gallery. An empty or missing gallery is replaced by
     * one entry with an empty source, so the pager still has a page and shows the no-image
     * drawable.
     */
    class ImagePagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;
        private Picasso imageLoader;
        ArrayList<ImageInfo> images = null;

        public ImagePagerAdapter(Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.imageLoader = Picasso.with(this.context);
            // The adapter keeps a reference to the product's own list rather than a copy.
            if (product.getImageInfoList() != null && product.getImageInfoList().size() != 0) {
                images = product.getImageInfoList();
            } else {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setSrc("");
                images = new ArrayList<>();
                images.add(imageInfo);
            }

        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated layouts returned by instantiateItem, so object identity
            // decides the match.
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View imageLayout = this.inflater.inflate(R.layout.pager_item, container, false);
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.pager_item_imageView);
            final ProgressBar progressBar2 = (ProgressBar) imageLayout.findViewById(R.id.pager_item_progressBar);
            ImageInfo imageIfo = images.get(position);
            if (imageIfo != null) {
                // With a single image the indicator row is made INVISIBLE rather than GONE, so it
                // keeps its space in the layout.
                if (images.size() == 1) {
                    indicatorLayout.setVisibility(View.INVISIBLE);
                } else {
                    indicatorLayout.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(imageIfo.getSrc())) {

                    final String imageUrl = imageIfo.getSrc();
                    // Clears any previous drawable so a recycled view does not flash an old
                    // picture while the new one loads.
                    imageView.setImageResource(0);

                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    final int screenWidth = dm.widthPixels;
                    final int screenheight = (int) getResources().getDimension(R.dimen.pdp_img_height);
                    // Decode size is the geometric mean of screen width and the image-area height,
                    // rounded up. Example: 1080 by 900 gives sqrt(972000) ≈ 985.9, so 986 by 986.
                    int prgressBar_size = (int) Math.ceil(Math.sqrt(screenWidth * screenheight));

                    imageLoader.load(imageUrl).resize(prgressBar_size, prgressBar_size)
                            .transform(new ResizeTransformation(context, screenWidth, screenheight)).centerInside()
                            .into(imageView, new Callback() {

                                @Override
                                public void onSuccess() {
                                    progressBar2.setVisibility(View.GONE);
                                }

                                // The first failure retries the same URL without the fixed resize;
                                // a second failure shows the no-image drawable. Both outcomes hide
                                // the progress bar.
                                @Override
                                public void onError() {
                                    imageLoader.load(imageUrl)
                                            .transform(new ResizeTransformation(context, screenWidth, screenheight))
                                            .into(imageView, new Callback() {

                                                @Override
                                                public void onSuccess() {
                                                    progressBar2.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError() {
                                                    progressBar2.setVisibility(View.GONE);
                                                    imageView.setImageResource(R.drawable.icon_product_no_image);
                                                }
                                            });

                                }
                            });
                } else {
                    imageView.setImageResource(R.drawable.icon_product_no_image);
                }
            }
            imageView.setTag(Integer.valueOf(position));
            // A tap opens the full-screen gallery at this position. Each image supplies its
            // original source, or its display source when there is none; images with neither are
            // skipped. Nothing opens if no URL remains.
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ArrayList<String> imageinfoList = new ArrayList<String>();
                    for (int i = 0; i < images.size(); i++) {
                        String src = images.get(i).getOriginalSrc();
                        if (!TextUtils.isEmpty(src)) {
                            imageinfoList.add(src);
                        }
                        else {
                            src = images.get(i).getSrc();
                            if (!TextUtils.isEmpty(src)) {
                                imageinfoList.add(src);
                            }
                        }
                    }
                    LogHelper.log("PDPg-ViewPagerAdapter-onClick-image-position" + "-" + position);
                    if (imageinfoList.size() > 0) {
                        Intent intent = new Intent(ProductDetailsActivity.this,
                                ProductFullScreenActivity.class);
                        intent.putExtra("position", position);
                        intent.putStringArrayListExtra("imageUrls", imageinfoList);
                        startActivity(intent);
                        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                    }

                }
            });
            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added, keeping the container in step with
            // the pager.
            container.removeView((View) object);
        }
    }

    /**
     * Same flow as buyNowClickListener, but it adds quantity 1 to the cart, or opens the cart when
     * the variant is already added.
     */
    class AddToCartClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                int position = findFirstUnselectedOption();
                if (position == -1) {
                    addToCart(1, false);
                } else {
                    String optionName = "Product";
                    if (optionList.size() > position) {
                        optionName = optionList.get(position).getName();
                    }

                    Toast toast = Toast.makeText(getApplicationContext(),
                            getString(R.string.please_select) + optionName, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                            getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) + 20);
                    toast.show();
                }
                LogHelper.log("PDPg-AddToCartClickListener-onClick-variant-id" + "-" + variantId);
            } catch (Exception e) {
                new ExceptionReportTask(ProductDetailsActivity.this, e, getResources().getString(R.string.app_id),
                        getResources().getString(R.string.api_key), ProductDetailsActivity.this.getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Builds a plain-text share message from the app name, the HTML-stripped title and a link,
     * offers it through a chooser, and then logs a share event.
     */
    class ShareProductListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Spanned name = Html.fromHtml(" ");
            if (!TextUtils.isEmpty(product.getTitle())) {
                name = Html.fromHtml(product.getTitle());
            }
            String shareMSG = "";
            // With deep linking enabled, the link is the app's deep-link host plus the product
            // sub-path and product id. Otherwise the product's web URL is used.
            if (AppGlobals.clientInfo != null && AppGlobals.clientInfo.is_deep_linking_enable()) {
                shareMSG = String.format(getString(R.string.product_share_message1), getString(R.string.app_name),
                        name) + getString(R.string.nextline) + getString(R.string.nextline)
                        + getString(R.string.deep_link_host) + getString(R.string.deep_link_product_suburl)
                        + product.getProduct_id();
            } else {
                shareMSG = String.format(getString(R.string.product_share_message1), getString(R.string.app_name),
                        name) + getString(R.string.nextline) + getString(R.string.nextline) + product.getProductURL();
            }
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMSG);
            startActivity(Intent.createChooser(sharingIntent, "Sharing " + name + " via " + getString(R.string.app_name)));
            trackShareEvent(product);
            LogHelper.log("PDPg-ShareProductClickListener-onClick-id" + "-" + product.getProduct_id());
        }
    }

    /**
     * Reports the share with the product id, title and the first variant's price. A product
     * without variants throws, and that case is only reported.
     */
    private void trackShareEvent(ProductModel productModel) {
        try {
            Variant variant = productModel.getVariantList().get(0);
            AppFunctions analytics = AppFunctions.getInstance(ProductDetailsActivity.this);
            JSONObject propertieslist = new JSONObject();
            String pdp_action = getString(R.string.tag_analytics_pdp);
            String actionP_share = getString(R.string.action_product_share);
            propertieslist.put(getString(R.string.tag_analytics_feature_name), pdp_action);
            propertieslist.put(getString(R.string.tag_analytics_action), actionP_share);

            HashMap<String, Object> genericPropertyList = new HashMap<String, Object>();
            genericPropertyList.put(getString(R.string.tag_analytics_macro_product_id),
                    productModel.getProduct_id());
            genericPropertyList.put(getString(R.string.tag_analytics_macro_product_title),
                    productModel.getTitle());
            genericPropertyList.put(getString(R.string.tag_analytics_macro_product_price),
                    String.valueOf(variant.getPrice()));
            analytics.sendAnalytics(genericPropertyList, propertieslist);

        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Same payload as the share event but with the view action; handleProductFetch sends it after
     * each successful fetch.
     */
    private void trackViewEvent(ProductModel productModel) {
        try {
            Variant variant = productModel.getVariantList().get(0);
            AppFunctions analytics = AppFunctions.getInstance(ProductDetailsActivity.this);
            JSONObject propertieslist = new JSONObject();
            String pdp_action = getString(R.string.tag_analytics_pdp);
            String actionP_view = getString(R.string.action_product_view);
            propertieslist.put(getString(R.string.tag_analytics_feature_name), pdp_action);
            propertieslist.put(getString(R.string.tag_analytics_action), actionP_view);
            HashMap<String, Object> genericPropertyList = new HashMap<String, Object>();
            genericPropertyList.put(getString(R.string.tag_analytics_macro_product_id),
                    productModel.getProduct_id());
            genericPropertyList.put(getString(R.string.tag_analytics_macro_product_title),
                    productModel.getTitle());
            genericPropertyList.put(getString(R.string.tag_analytics_macro_product_price),
                    String.valueOf(variant.getPrice()));
            analytics.sendAnalytics(genericPropertyList, propertieslist);
            FacebookSdk.isInitialized();
        } catch (Exception e) {
            new ExceptionReportTask(this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }
}
