/*
 * Holds the app's shared in-memory state: category lists, banners, wishlist, cart, addresses,
 * order details, load flags and paging counters. Most of it lives in static fields, so every
 * caller sees the same data whether it goes through the static accessors or through the object
 * from getInstance. Getters return the live lists rather than copies, so lists cleared or changed
 * by resetState, reloadCategories or the cart and wishlist methods change for every holder. Cart
 * and wishlist changes raise dirty flags that other code can read and reset.
 */
package privaza.android.baselib.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;

public class AppState {

    private static Context context;
    /**
     * Created lazily by getCleverTapInstance, and stays null while creation keeps throwing.
     */
    private static com.clevertap.android.sdk.CleverTapAPI cleverTapInstance;
    public static boolean isSynced = false;
    public static boolean isLoggedIn = false;
    public static boolean isRefreshing = false;
    /**
     * The singleton built by getInstance. Until it exists, isRequestRunning reports false and
     * setRequestRunning is ignored.
     */
    private static AppState instance;
    public static boolean isConnected = false;
    public static boolean isCartLoaded = false;
    public static boolean isWishListLoaded = false;
    private static String lastSearchText;
    private static ArrayList<CategoryModel> homeCategories = new ArrayList<CategoryModel>();
    private static ArrayList<CategoryModel> menuCategories = new ArrayList<CategoryModel>();
    private static ArrayList<CategoryModel> featuredCategories = new ArrayList<CategoryModel>();
    public static boolean hasPendingUpdates = false;
    public static boolean isInitialized = false;
    /**
     * These are instance fields, unlike most state here, so their values belong to the singleton
     * object. The constructor starts hasChanges as false and listDirty as true.
     */
    private boolean hasChanges;
    private static ArrayList<CategoryModel> subCategories = new ArrayList<CategoryModel>();
    private static ArrayList<CategoryModel> topCategories = new ArrayList<CategoryModel>();
    // Banners
    private static ArrayList<BannerModel> topBanners = new ArrayList<>();
    private static ArrayList<BannerModel> sliderBanners = new ArrayList<>();

    // Wishlist
    private static ArrayList<WishListItem> wishList = new ArrayList<>();

    // Cart
    private static ArrayList<ShoppingCartItem> shoppingCart = new ArrayList<>();

    /**
     * Static, though it is set through instance methods. addToCart, removeFromCart and clearCart
     * set it true, and only setCartDirty clears it.
     */
    private static boolean cartDirty = false;
    /**
     * Set true by removeFromWishList and by addToWishList only when an item is actually inserted.
     * clearWishList leaves it unchanged.
     */
    private static boolean wishListDirty = false;

    // Address List
    private static List<AddressModel> addressList = new ArrayList<>();

    private static AddressModel selectedAddress;

    /**
     * Page counters for the custom and smart collection requests. Both resetState and
     * reloadCategories set them back to zero.
     */
    public static int customCollectionPage = 0, smartCollectionPage = 0;

    public static boolean needsRefresh = false;
    public static boolean isProfileLoaded = false;
    public static boolean isOrdersLoaded = false;
    public static boolean customCollectionsDone = false;
    public static boolean smartCollectionsDone = false;

    private static boolean homeLoaded = false;
    private boolean listDirty;
    public final int position = -1;

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Reached through isBusy and setBusy, and also through the static isRequestRunning and
     * setRequestRunning via the singleton.
     */
    public boolean busy = false;

    // OrderDetails
    private static ArrayList<OrderDetailsItemModel> orderDetails;

    public static JSONArray productsJson;
    public static JSONArray categoriesJson;

    private static boolean detailsLoaded = false;

    private ShoppingCartItem pendingCartItem;

    public static boolean isHomeLoaded() {
        return homeLoaded;
    }

    public static void setHomeLoaded(boolean homeLoaded) {
        AppState.homeLoaded = homeLoaded;
    }

    public static ArrayList<CategoryModel> getSubCategories() {
        return subCategories;
    }

    public static ArrayList<CategoryModel> getTopCategories() {
        return topCategories;
    }

    public static boolean isDetailsLoaded() {
        return detailsLoaded;
    }

    public static void setDetailsLoaded(boolean detailsLoaded) {
        AppState.detailsLoaded = detailsLoaded;
    }

    /**
     * Builds the CleverTapAPI instance on first use with the given context and caches it. Both
     * checked exceptions are swallowed and leave the field null, so the caller gets null and the
     * next call tries again.
     */
    public static com.clevertap.android.sdk.CleverTapAPI getCleverTapInstance(Context context) {
        if (cleverTapInstance == null) {
            try {
                cleverTapInstance = com.clevertap.android.sdk.CleverTapAPI.getInstance(context);
            } catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException e) {
            } catch (com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied e) {
            }
            return cleverTapInstance;
        }
        return cleverTapInstance;
    }


    public static String getLastSearchText() {
        return lastSearchText;
    }

    public static void setLastSearchText(String lastSearchText) {
        AppState.lastSearchText = lastSearchText;
    }

    public static ArrayList<CategoryModel> getHomeCategories() {
        return homeCategories;
    }

    public static ArrayList<CategoryModel> getMenuCategories() {
        return menuCategories;
    }

    public static void setMenuCategories(ArrayList<CategoryModel> menuCategories) {
        AppState.menuCategories = menuCategories;
    }

    public void setHasChanges(boolean hasChanges) {
        this.hasChanges = hasChanges;
    }

    public void setListDirty(boolean listDirty) {
        this.listDirty = listDirty;
    }

    public AppState() {
        this.hasChanges = false;
        this.listDirty = true;
    }

    public static ArrayList<CategoryModel> getFeaturedCategories() {
        return featuredCategories;
    }

    public static void setFeaturedCategories(ArrayList<CategoryModel> featuredCategories) {
        AppState.featuredCategories = featuredCategories;
    }

    public boolean smartCollectionsDone() {
        return smartCollectionsDone;
    }

    public void setSmartCollectionsDone(boolean done) {
        AppState.smartCollectionsDone = done;
    }

    public boolean customCollectionsDone() {
        return customCollectionsDone;
    }

    public void setCustomCollectionsDone(boolean done) {
        AppState.customCollectionsDone = done;
    }

    public boolean needsRefresh() {
        return needsRefresh;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        AppState.needsRefresh = needsRefresh;
    }

    /**
     * Only the first call stores its context and builds the object. Later calls ignore ctx and
     * return the same instance.
     */
    public static AppState getInstance(Context ctx) {
        if (instance == null) {
            context = ctx;
            instance = new AppState();
        }
        return instance;
    }

    public static ArrayList<BannerModel> getSliderBanners() {
        return sliderBanners;
    }

    public static void setSliderBanners(ArrayList<BannerModel> sliderBanners) {
        AppState.sliderBanners = sliderBanners;
    }

    public void clearSliderBanners() {
        AppState.sliderBanners.clear();
    }

    public static ArrayList<BannerModel> getTopBanners() {
        return topBanners;
    }

    public static void setTopBanners(ArrayList<BannerModel> topBanners) {
        AppState.topBanners = topBanners;
    }

    public void clearTopBanners() {
        AppState.topBanners.clear();
    }

    // clear app state values
    public void resetState() {

        // Resets paging, load flags, the category lists and the search text. Cart, wishlist,
        // banners, addresses and order details are kept. The lists are cleared in place, so any
        // list handed out earlier by a getter is emptied too. lastSearchText becomes an empty
        // string, not null.
        needsRefresh = false;
        isProfileLoaded = false;
        isOrdersLoaded = false;
        getMenuCategories().clear();
        smartCollectionPage = 0;
        customCollectionPage = 0;
        customCollectionsDone = false;
        getTopCategories().clear();
        smartCollectionsDone = false;
        getSubCategories().clear();
        setHomeLoaded(false);
        getFeaturedCategories().clear();
        getHomeCategories().clear();
        lastSearchText = "";
    }


    // Wishlist
    public ArrayList<WishListItem> getWishList() {
        return wishList;
    }

    public void addToWishList(WishListItem item) {
        // Items match on product id, ignoring case, so a duplicate leaves both the list and the
        // dirty flag unchanged. New items go to the front: with [A, B], adding C gives [C, A, B].
        int index = findWishListIndex(item.getProduct());
        if (index == -1) {
            wishList.add(0, item);
            setWishListDirty(true);
        }
    }

    public void setWishList(ArrayList<WishListItem> wishList) {
        this.wishList = wishList;
    }

    public void removeFromWishList(int position) {
        // position must be a valid index, because ArrayList.remove throws otherwise.
        wishList.remove(position);
        setWishListDirty(true);
    }

    public int findWishListIndex(ProductModel productModel) {
        for (int index = 0, size = wishList.size(); index < size; index++) {
            // Returns the first index whose product id equals the argument's, ignoring case, or
            // -1. Each stored item scanned needs a non-null product and product id. A null id in
            // the argument simply never matches.
            if (wishList.get(index).getProduct().getProduct_id().equalsIgnoreCase(productModel.getProduct_id())) {
                return index;
            }
        }

        return -1;
    }

    public void setWishListDirty(boolean wishListDirty) {
        this.wishListDirty = wishListDirty;
    }

    public boolean isWishListDirty() {
        return wishListDirty;
    }

    public void clearWishList() {
        // Unlike the other wishlist changes, this does not set the dirty flag.
        this.wishList.clear();
    }


    // Cart
    public void setShoppingCart(ArrayList<ShoppingCartItem> shoppingCart) {
        this.shoppingCart = shoppingCart;
    }

    public ArrayList<ShoppingCartItem> getShoppingCart() {
        return shoppingCart;
    }

    public void addToCart(ShoppingCartItem item) {
        // Items are keyed by variant id, ignoring case. A new variant is appended, and an existing
        // one is swapped in at the same index so order is kept. For example, with [v1, v2], adding
        // a fresh v2 item replaces index 1 and v1 stays first. Either way the cart is marked
        // dirty.
        int index = findCartIndex(item);
        if (index == -1) {
            shoppingCart.add(item);
            setCartDirty(true);
        } else {
            shoppingCart.remove(index);
            shoppingCart.add(index, item);
            setCartDirty(true);
        }
    }

    public int findCartIndex(ShoppingCartItem shoppingCartItem) {
        for (int index = 0, size = shoppingCart.size(); index < size; index++) {
            if (shoppingCart.get(index).getVariant_id().equalsIgnoreCase(shoppingCartItem.getVariant_id())) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Returns the quantity of the cart line whose product id matches and whose variant id equals
     * the variant at varientIndex in the product's list, both compared ignoring case. Returns 0
     * when nothing matches or the product has no variants. When variants exist, varientIndex must
     * be a valid index into them.
     */
    public int getCartQuantity(ProductModel productModel, int varientIndex) {
        for (int index = 0, size = shoppingCart.size(); index < size; index++) {
            ShoppingCartItem shoppingCartItem = shoppingCart.get(index);
            String variantId = shoppingCartItem.getVariant_id();
            if (shoppingCartItem.getProduct().getProduct_id().equalsIgnoreCase(productModel.getProduct_id())) {
                if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
                    if (variantId.equalsIgnoreCase(productModel.getVariantList().get(varientIndex).getVariants_Id())) {
                        return shoppingCartItem.getQuantity();
                    }
                }
            }
        }

        return 0;
    }

    public void removeFromCart(int index) {
        shoppingCart.remove(index);
        setCartDirty(true);
    }

    public void clearCart() {
        // Clearing marks the cart dirty, unlike clearWishList.
        shoppingCart.clear();
        setCartDirty(true);
    }

    public void setCartDirty(boolean cartDirty) {
        this.cartDirty = cartDirty;
    }

    public ArrayList<OrderDetailsItemModel> getOrderDetails() {
        // orderDetails has no initializer, so this returns null until setOrderDetails is called.
        return orderDetails;
    }

    public void setOrderDetails(ArrayList<OrderDetailsItemModel> orderDetails) {
        AppState.orderDetails = orderDetails;
    }

    public boolean isCartDirty() {
        return cartDirty;
    }

    public AddressModel getSelectedAddress() {
        return selectedAddress;
    }

    public void setSelectedAddress(AddressModel selectedAddress) {
        AppState.selectedAddress = selectedAddress;
    }

    public List<AddressModel> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<AddressModel> addressList) {
        AppState.addressList = addressList;
    }

    public void removeAddressById(String id) {
        // Removes only the first address whose id equals the argument, then stops. A null or empty
        // list is left alone; otherwise id must not be null.
        if (addressList != null && addressList.size() > 0) {
            for (int index = 0; index < addressList.size(); index++) {
                if (id.equals(addressList.get(index).getId())) {
                    addressList.remove(index);
                    return;
                }
            }
        }
    }

    // Pending cart item
    public ShoppingCartItem getPendingCartItem() {
        return pendingCartItem;
    }

    public void setPendingCartItem(ShoppingCartItem pendingCartItem) {
        this.pendingCartItem = pendingCartItem;
    }

    // Category page: the menu request, then the pages of custom and smart collections
    public static boolean categoryRequestDone = false;
    /**
     * Reset together with categoryRequestDone by reloadCategories. canLoadMore returns false once
     * this is true.
     */
    public static boolean collectionRequestsDone = false;
    private static boolean updatesAvailable = false;
    /**
     * The pending list and key are exposed only through getters and setPendingCategoryKey. The
     * list itself is never reassigned, so callers fill it in place.
     */
    private static ArrayList<CategoryModel> pendingCategories = new ArrayList<>();
    private static String pendingCategoryKey = "";
    private boolean mobileCategoriesEnabled;

    /**
     * getCategories, getCategoryList, getCustomCollections, getSmartCollections and
     * getNewCategories are aliases. They return the same live lists as getMenuCategories,
     * getTopCategories, getSubCategories and getFeaturedCategories.
     */
    public static ArrayList<CategoryModel> getCategories() {
        return menuCategories;
    }

    public static ArrayList<CategoryModel> getCategoryList() {
        return menuCategories;
    }

    public static void setCategoryList(ArrayList<CategoryModel> categories) {
        // Stores the caller's own list, so a later reloadCategories or resetState also clears that
        // list.
        setMenuCategories(categories);
    }

    public static void saveCategories(ArrayList<CategoryModel> categories) {
        // Copies the input, so later changes to the argument do not reach featuredCategories.
        setFeaturedCategories(new ArrayList<>(categories));
    }

    public static ArrayList<CategoryModel> getNewCategories() {
        return featuredCategories;
    }

    public static ArrayList<CategoryModel> getCustomCollections() {
        return topCategories;
    }

    public static ArrayList<CategoryModel> getSmartCollections() {
        return subCategories;
    }

    public static boolean isRequestRunning() {
        return instance != null && instance.busy;
    }

    public static void setRequestRunning(boolean running) {
        if (instance != null)
            instance.busy = running;
    }

    public static boolean isUpdatesAvailable() {
        return updatesAvailable;
    }

    public static void setUpdatesAvailable(boolean available) {
        updatesAvailable = available;
    }

    public static ArrayList<CategoryModel> getPendingCategories() {
        return pendingCategories;
    }

    public static String getPendingCategoryKey() {
        return pendingCategoryKey;
    }

    public static void setPendingCategoryKey(String key) {
        pendingCategoryKey = key;
    }

    public boolean hasCachedCategories() {
        // True as soon as the menu list holds one entry, whatever the collection flags say.
        return menuCategories.size() > 0;
    }

    public boolean isCustomCollectionsLoaded() {
        return customCollectionsDone;
    }

    public boolean isSmartCollectionsLoaded() {
        return smartCollectionsDone;
    }

    public boolean canLoadMore() {
        // True while collection requests are not marked done and at least one of the custom or
        // smart sets is unfinished. For example, custom done and smart not done gives true, and
        // both done gives false.
        return !collectionRequestsDone && !(customCollectionsDone && smartCollectionsDone);
    }

    public void reloadCategories() {
        // Resets the request flags and page counters and clears the menu, top and sub lists in
        // place. The featured and home categories, which resetState does clear, are kept here.
        categoryRequestDone = false;
        collectionRequestsDone = false;
        customCollectionsDone = false;
        smartCollectionsDone = false;
        customCollectionPage = 0;
        smartCollectionPage = 0;
        menuCategories.clear();
        topCategories.clear();
        subCategories.clear();
    }

    public void setMobileCategoriesEnabled(boolean enabled) {
        mobileCategoriesEnabled = enabled;
    }

    /**
     * Returns the instance flag set by setMobileCategoriesEnabled, which defaults to false.
     */
    public boolean isNlevelCategory() {
        return mobileCategoriesEnabled;
    }

    public void setRefreshCategories(boolean refresh) {
        needsRefresh = refresh;
    }
}
