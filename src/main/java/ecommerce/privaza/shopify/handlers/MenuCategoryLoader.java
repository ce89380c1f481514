/*
 * Downloads the store's menu JSON, turns it into CategoryModel entries and stores them in the
 * shared AppState category list. fetchCategories returns an Observable that runs the request when
 * subscribed and passes the body to parseMenuJson. parseMenuJson sets the request flags, calls
 * processMenuJson and reports in a Bundle whether the shared list holds any categories.
 * processMenuJson picks the main-menu entry and, by its mobile_categories_enabled flag, calls
 * either buildMobileCategories, which resolves nested menus recursively through buildCategoryTree,
 * or buildMenuCategories, which reads two levels only. It then announces the result with a
 * category_broadcast intent.
 */
package ecommerce.privaza.shopify.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import ecommerce.privaza.shopify.ShopifyAppResourceIds;
import ecommerce.privaza.shopify.cache.ProductParser;
import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.model.CategoryModel;

/**
 * An instance keeps its context, its helpers and two pieces of build state (categories and
 * mobileCategoriesEnabled) between calls, so reusing one loader carries the last flag value into
 * the next response.
 */
public class MenuCategoryLoader {


    /**
     * Obtained from AppState.getInstance; it receives the mobile categories flag and the refresh
     * flag once a build finishes.
     */
    private AppState appSettings;
    private Context context = null;
    private Utility utility;
    /**
     * Used only through applyCategoryTags, which is called for each category with a link url after
     * its tags are set.
     */
    private ProductParser urlResolver;
    /**
     * Written only by buildMobileCategories, which replaces it with a new list on each call;
     * buildMenuCategories builds into a local list of the same name instead.
     */
    private ArrayList<CategoryModel> categories;
    /**
     * Set from the main-menu entry in processMenuJson and never reset, so if a later response has
     * no main-menu entry the earlier value still chooses the broadcast type.
     */
    boolean mobileCategoriesEnabled = false;


    /**
     * Keeps the context for string resources, broadcasts and exception reports, and gets the
     * helpers the builders use; no request is made here.
     */
    public MenuCategoryLoader(Context context)
    {
        this.context = context;
        this.utility = Utility.getInstance(context);
        this.urlResolver = new ProductParser(context);
        this.appSettings=AppState.getInstance(context);
    }

    /**
     * Builds the url, client and request immediately, but the network call only happens when the
     * returned Observable is subscribed. On success it emits one Bundle; an HTTP failure, a parse
     * failure or an exception goes to onError.
     */
    public Observable<Bundle> fetchCategories() {
        // permitAll relaxes every StrictMode check on the thread that calls fetchCategories, not
        // on the thread that later subscribes.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        String url;
        // Preview apps add app=preview to the category url; both branches then append the
        // version_liquid string resource after another &, so the parts are joined as extra query
        // parameters of the url from getURL.
        if(AppGlobals.clientInfo.is_preview_app()){
            url = utility.getURL(LibConstants.REQUEST_TYPE.ALL_CATEGORY_REQUEST) + "&app=preview" +"&"+ context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.version_liquid);
        }else{
            url = utility.getURL(LibConstants.REQUEST_TYPE.ALL_CATEGORY_REQUEST) + "&"+ context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.version_liquid);
        }
        Logger.log("Customer URL",url);

        // The client and request are created once per fetchCategories call and shared by every
        // subscription, each of which starts a new call.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    // execute is synchronous, so the subscribing thread waits for the whole
                    // response before parsing starts.
                    Response response = client.newCall(request).execute();
                    boolean isSuccess = response.isSuccessful();
                    if (isSuccess) {
                        // The whole body is read into one String before parsing.
                        String responseString = response.body().string();
                        // parseMenuJson returns null only when its own steps throw; a Bundle with
                        // REQUEST_STATUS false is still emitted as a normal value, not as an
                        // error.
                        Bundle bundle = parseMenuJson(responseString);
                        if (bundle != null) {
                            emitter.onNext(bundle);
                        } else {
                            isSuccess = false;
                        }
                    }
                    // A non-successful HTTP status and a null Bundle both end here with an
                    // empty-message Throwable, so subscribers can't tell these two cases apart
                    // from the error alone.
                    if (!isSuccess) {
                        emitter.onError(new Throwable(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * processMenuJson catches and reports its own failures, so a malformed response does not make
     * this return null. Instead the status reflects whatever the shared list holds afterwards,
     * which can be an earlier list when parsing failed before any builder cleared it.
     */
    public Bundle parseMenuJson(String responseString){
        Bundle bundle;
        try{

            // Both flags are set before processing; collectionRequestsDone is turned back off
            // below when the result is empty.
            AppState.categoryRequestDone = true;
            AppState.collectionRequestsDone = true;

            processMenuJson(responseString);

            bundle = new Bundle();
            // Example: a build that stored three categories gives REQUEST_STATUS true; an empty
            // list gives false, also switches mobile categories off and clears
            // collectionRequestsDone.
            if(AppState.getCategoryList().size() == 0){
                bundle.putBoolean("REQUEST_STATUS",false);
                appSettings.setMobileCategoriesEnabled(false);
                AppState.collectionRequestsDone = false;
            }else {
                bundle.putBoolean("REQUEST_STATUS",true);
            }
        }catch (Exception e){
            // The failure goes to ExceptionReportTask with the app id and this class name, and the
            // null result makes fetchCategories call onError.
            new ExceptionReportTask(context,e,AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName());
            bundle = null;
        }
        return bundle;
    }

    /**
     * Parses the whole menu response, picks the builder and sends the broadcast. Any exception
     * ends processing before the broadcast, so listeners hear nothing for a failed response.
     */
    private void processMenuJson(String menuJsonResonseFromServer)
    {
        try {
            // The top level must be a JSON array; an object or invalid text throws here and is
            // reported below.
            JSONArray menu_pages = new JSONArray(menuJsonResonseFromServer);

            if(menu_pages!=null && menu_pages.length()>0)
            {
                JSONArray mainMenuLinks = null;
                // Every entry must have a handle string. The loop does not stop at the first
                // main-menu match, so if several entries match, the last one's flag and links are
                // used. A main-menu entry without a boolean mobile_categories_enabled or a links
                // array throws and aborts processing.
                for(int i=0;i<menu_pages.length();i++)
                {
                    JSONObject menuObj = menu_pages.getJSONObject(i);
                    if ((menuObj.getString("handle").equalsIgnoreCase("main-menu"))) {
                        mobileCategoriesEnabled = menuObj.getBoolean("mobile_categories_enabled");
                        appSettings.setMobileCategoriesEnabled(mobileCategoriesEnabled);
                        mainMenuLinks = menuObj.getJSONArray("links");
                    }
                }
                // With no main-menu entry or an empty links array neither builder runs, and the
                // shared category list is left exactly as it was.
                if(mainMenuLinks !=null && mainMenuLinks.length()>0)
                {
                    if(mobileCategoriesEnabled)
                    {
                        buildMobileCategories(menu_pages,mainMenuLinks);
                    }
                    else
                    {
                        buildMenuCategories(menu_pages, mainMenuLinks);
                    }
                }
            }

            // Sent after either builder returns, whether or not it stored anything. The type extra
            // is one of two string resources chosen by the flag, and the n-level extra is copied
            // from the settings.
            Intent i = new Intent("category_broadcast");
            if (mobileCategoriesEnabled){
                i.putExtra("type",context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.category_mobile_categories));
            }else {
                i.putExtra("type",context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.category_main_menu));
            }
            i.putExtra(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.tag_is_nlevel_category),appSettings.isNlevelCategory());
            context.sendBroadcast(i);

        } catch (Exception e) {
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName());
        }
    }


    /**
     * Builds a tree of any depth: each main menu link becomes a root category named by its handle,
     * and buildCategoryTree fills it from the menu pages. The result replaces the shared list only
     * when at least one category was built.
     */
    private void buildMobileCategories(JSONArray menu_pages,JSONArray mainMenuLinks)
    {
        try
        {
            ArrayList<CategoryModel> listCategories;
            listCategories = AppState.getCategoryList();
            // The shared list is emptied in place before building, so a JSONException caught below
            // leaves it empty and parseMenuJson then reports failure.
            listCategories.clear();
            categories = new ArrayList<CategoryModel>();
            String handleMainMenuLink=null;
            for(int i=0;i<mainMenuLinks.length();i++)
            {
                JSONObject mainMenuLink = mainMenuLinks.getJSONObject(i); //outermost main menu objects
                CategoryModel mainCat = new CategoryModel();//adding maincategory
                mainMenuLink.getString("type");//throws when the link has no type

                if (mainMenuLink.has("handle"))//a link without a handle keeps the previous link's handle
                {

                    handleMainMenuLink = mainMenuLink.getString("handle");
                }
                // A fresh, empty path for each top-level link, so the cycle guard in
                // buildCategoryTree starts over for every root.
                ArrayList<String> parents = new ArrayList<String>();
                mainCat.setHandle(handleMainMenuLink);
                // buildCategoryTree returns at most one entry per link, either the root with its
                // sub tree or a single leaf, and may return none.
                ArrayList<CategoryModel> tempCategories = buildCategoryTree(menu_pages,mainCat,mainMenuLink,parents);
                categories.addAll(tempCategories);
            }

            // The result is stored only while the shared list is empty. After the clear above, a
            // non-empty result is saved and the refresh flag cleared, while an empty result
            // switches mobile categories off.
            if (listCategories.size() > 0 ? false : true) {
                if (categories.size() > 0) {
                    AppState.setCategoryList(categories);
                    AppState.saveCategories(categories);
                    appSettings.setRefreshCategories(false);
                }else {
                    appSettings.setMobileCategoriesEnabled(false);
                }
            }
        }catch(JSONException e){
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Resolves cat against the menu page whose handle matches it and returns a list holding only
     * cat when it ends up with sub categories. For a top-level link with no usable page, it
     * returns cat as a single entry of a known link type; otherwise it returns an empty list.
     * Recursive calls pass a null mainMenuLink, so nested levels read their data from the menu
     * page, and a nested link with no matching page comes back empty and is treated as a leaf by
     * the caller. parents holds the handles already on the current path.
     */
    private ArrayList<CategoryModel> buildCategoryTree(JSONArray menu_pages,CategoryModel cat, JSONObject mainMenuLink, ArrayList<String> parents)
    {
        ArrayList<CategoryModel> finalCats = new ArrayList<CategoryModel>();
        //loop to fetch the menu page whose handle equals the category handle; its links become sub categories, resolved recursively
        //handles already in parents are skipped so that menus linking to each other do not recurse forever
        try
        {
            // Stays true only when a matching page with links was processed, so the fallback for
            // top-level links at the end is skipped.
            boolean endOfCycle = false;
            for (int i = 0; i < menu_pages.length(); i++)
            {
                JSONObject menuPage = menu_pages.getJSONObject(i);
                String actualHandle  = menuPage.getString("handle");
                // If cat's handle is already on the path, no page is examined and endOfCycle stays
                // false. Example: page a links to b and page b links to a; resolving a inside b
                // finds a in [a, b], returns an empty list, and that inner a becomes a leaf.
                if(!parents.contains(cat.getHandle()))
                {
                    // equalsIgnoreCase returns false for a null argument, so a category without a
                    // handle never matches a page.
                    if(actualHandle.equalsIgnoreCase(cat.getHandle()))//handle=uppermost handle from main menu lower level handle
                    {
                        // A copy is made so each sub category sees only its own path; adding to
                        // parents directly would push this handle onto the path of this call's
                        // siblings in the caller.
                        ArrayList<String> parentsCopy = new ArrayList<String>();
                        for(int p=0;p<parents.size();p++)
                        {
                            parentsCopy.add(parents.get(p));
                        }
                        parentsCopy.add(cat.getHandle());
                        endOfCycle = true;
                        //id, title, url and sort order come from the menu link when one is given, else from the menu page itself
                        String parent_id = "";
                        String category_name = "";
                        String tags = "";
                        String sortOrder="";
                        if(mainMenuLink!=null)
                        {
                            if(mainMenuLink.has("id")) {
                                parent_id = mainMenuLink.getString("id");
                            }
                            // isNull is true both for a missing title and for a JSON null, so the
                            // name stays empty in either case.
                            if(!mainMenuLink.isNull("title")) {
                                category_name = mainMenuLink.getString("title");
                            }
                            if(mainMenuLink.has("url")) {
                                tags = mainMenuLink.getString("url");
                            }
                            if(mainMenuLink.has("sort_order")){
                                sortOrder = mainMenuLink.getString("sort_order");
                            }
                        }

                        else
                        {
                            if(menuPage.has("id")) {
                                parent_id = menuPage.getString("id");
                            }
                            if(!menuPage.isNull("title")) {
                                category_name = menuPage.getString("title");
                            }
                            if(menuPage.has("url")) {
                                tags = menuPage.getString("url");
                            }
                            if(menuPage.has("sort_order")){
                                sortOrder = menuPage.getString("sort_order");
                            }
                        }

                        // Both ids start as the link or page id, but the link loop below
                        // overwrites them with each link's id in turn, so after the loop they hold
                        // the last link's id.
                        cat.setParent_id(parent_id);
                        cat.setCategory_id(parent_id);
                        cat.setCategory_name(category_name);
                        cat.setTags(tags);
                        urlResolver.applyCategoryTags(cat,tags);
                        cat.setSortOrder(sortOrder);
                        if(menuPage.has("links"))
                        {
                            JSONArray links = menuPage.getJSONArray("links");
                            // finalSubCats is created once per matched page; the first kept sub
                            // category goes into it, and later ones are appended to cat's own
                            // list.
                            ArrayList<CategoryModel> tempSubCats,finalSubCats=new ArrayList<CategoryModel>();
                            if(links.length()>0)
                            {
                                for(int j=0;j<links.length();j++)
                                {
                                    JSONObject link = links.getJSONObject(j);
                                    String type="";
                                    String handle="";
                                    // Each link must have id, handle, type, url and title strings;
                                    // a missing one throws, and the outer catch returns finalCats,
                                    // which is still empty at this point.
                                    cat.setParent_id(link.getString("id"));
                                    cat.setCategory_id(link.getString("id"));
                                    handle = link.getString("handle");
                                    type =link.getString("type");
                                    // From here tags holds this link's url, which the leaf
                                    // branches below use.
                                    tags = link.getString("url");

                                    //sub category
                                    CategoryModel subCat = new CategoryModel();
                                    subCat.setParent_id(link.getString("id"));
                                    subCat.setCategory_id(link.getString("id"));
                                    subCat.setCategory_name(link.getString("title"));
                                    subCat.setTags(link.getString("url"));
                                    subCat.setHandle(handle);
                                    if (link.has("sort_order")) {
                                        subCat.setSortOrder(link.getString("sort_order"));
                                    }

                                    // An empty result means subCat's handle matched no page with
                                    // usable links, or was already on the path, so subCat becomes
                                    // a leaf of the type its link names.
                                    tempSubCats = buildCategoryTree(menu_pages,subCat,null,parentsCopy);
                                    if(tempSubCats.size()<1)
                                    {
                                        subCat.setParent_id("-1");
                                        subCat.setCategory_id(link.getString("id"));
                                        // Only collection_link, page_link, http_link and
                                        // product_link leaves are kept; a leaf of any other type
                                        // adds nothing to cat.
                                        if(type.equalsIgnoreCase("collection_link"))//collection link,uppermost link is cat
                                        {
                                            subCat.setCategoryType(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.category));
                                            urlResolver.applyCategoryTags(subCat,tags);

                                            if(cat.getSubCategories()!=null && cat.getSubCategories().size()>0)
                                            {
                                                // getSubCategories returns cat's own list, which is
                                                // appended to and set back on cat.
                                                finalSubCats  = cat.getSubCategories();
                                                finalSubCats.add(subCat);
                                                cat.setSubCategories(finalSubCats);
                                            }
                                            else
                                            {
                                                finalSubCats.add(subCat);
                                                cat.setSubCategories(finalSubCats);

                                            }
                                        }
                                        else if(type.equalsIgnoreCase("page_link")||type.equalsIgnoreCase("http_link"))//else part--page/http,uppermost link is cat
                                        {
                                            subCat.setCategoryType(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.webview));
                                            if(!tags.startsWith("http://") && !tags.startsWith("https://")){
                                                subCat.setTags("http://"+ utility.getShop_url() + tags);}
                                            else {
                                                subCat.setTags(tags);}
                                            urlResolver.applyCategoryTags(subCat,tags);

                                            if(cat.getSubCategories()!=null && cat.getSubCategories().size()>0)
                                            {
                                                finalSubCats  = cat.getSubCategories();
                                                finalSubCats.add(subCat);
                                                cat.setSubCategories(finalSubCats);
                                            }
                                            else
                                            {
                                                finalSubCats.add(subCat);
                                                cat.setSubCategories(finalSubCats);

                                            }
                                        }
                                        else if(type.equalsIgnoreCase("product_link"))//else part--product link,uppermost link is cat
                                        {
                                            //product link
                                            subCat.setParent_id("-1");
                                            urlResolver.applyCategoryTags(subCat,tags);
                                            subCat.setCategoryType(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.product));
                                            urlResolver.applyCategoryTags(subCat,tags);

                                            // tempSubCats is empty in this branch, so a product
                                            // leaf carries an empty sub category list.
                                            subCat.setSubCategories(tempSubCats);
                                            if(cat.getSubCategories()!=null && cat.getSubCategories().size()>0)
                                            {
                                                finalSubCats  = cat.getSubCategories();
                                                finalSubCats.add(subCat);
                                                cat.setSubCategories(finalSubCats);
                                            }
                                            else
                                            {
                                                finalSubCats.add(subCat);
                                                cat.setSubCategories(finalSubCats);


                                            }
                                        }
                                    }
                                    else
                                    {//sub links exist
                                        {
                                            // The returned list holds subCat together with its own
                                            // resolved sub tree, and it is appended to cat's sub
                                            // categories.
                                            if(cat.getSubCategories()!=null && cat.getSubCategories().size()>0)
                                            {
                                                finalSubCats  = cat.getSubCategories();
                                                finalSubCats.addAll(tempSubCats);
                                                cat.setSubCategories(finalSubCats);
                                            }
                                            else
                                            {
                                                cat.setSubCategories(tempSubCats);
                                            }
                                        }
                                    }

                                }

                                // Once cat has any sub category it is the result; the break ends
                                // the page loop with endOfCycle still true, so the fallback below
                                // is skipped.
                                if(cat.getSubCategories()!=null && cat.getSubCategories().size()>0)
                                {
                                    finalCats.add(cat);
                                    endOfCycle=true;
                                    break;
                                }
                                // Reached when every link was dropped. A type equal to one of
                                // these raw link-type names returns cat; any other non-empty type
                                // ends the loop with endOfCycle true and an empty result; an empty
                                // type sets endOfCycle false so a top-level link falls back below.
                                if(!TextUtils.isEmpty(cat.getCategoryType()  ))
                                {

                                    if(cat.getCategoryType().equalsIgnoreCase("collection_link")||cat.getCategoryType().equalsIgnoreCase("page_link")||(cat.getCategoryType().equalsIgnoreCase("http_link") | cat.getCategoryType().equalsIgnoreCase("product_link")))
                                    {
                                        finalCats.add(cat);
                                        endOfCycle=true;
                                        break;
                                    }
                                    break;
                                }
                                endOfCycle=false;
                                break;
                            }
                            else{
                                endOfCycle=false;
                                // A matched page with an empty links array ends the page loop,
                                // since i is set to the array length, and leaves endOfCycle false.
                                i = menu_pages.length();
                            }
                        }
                        else//no links on this menu page, keep looking
                        {
                            // A matched page that has no links key sets endOfCycle false, and the
                            // scan moves on to the next page.
                            endOfCycle=false;
                        }
                    }
                    else
                    {
                        // Each page that doesn't match resets the flag. Only a matched page with
                        // links breaks out early, so in every other case the flag ends up false.
                        endOfCycle=false;
                    }
                }
            }

            // Fallback for a top-level link that found no usable page. Recursive calls have a null
            // mainMenuLink, so they return an empty list from here. Example: a product_link with
            // no menu page of its handle becomes one product entry with parent_id -1 and its url
            // as tags; a link of an unknown type yields nothing.
            if(!endOfCycle)
            {
                if(mainMenuLink!=null)
                {
                    String parent_id = "";
                    String category_name = "";
                    String tags = "";
                    String categoryType = "";
                    String sortOrder="";
                    if(mainMenuLink.has("id")) {
                        parent_id = mainMenuLink.getString("id");
                    }
                    // Here has is used rather than isNull, so a title that is present but JSON
                    // null is still read with getString.
                    if(mainMenuLink.has("title")) {
                        category_name = mainMenuLink.getString("title");
                    }
                    if(mainMenuLink.has("url")) {
                        tags = mainMenuLink.getString("url");
                    }
                    if(mainMenuLink.has("type")){
                        categoryType = mainMenuLink.getString("type");
                    }
                    if(mainMenuLink.has("sort_order")){
                        sortOrder = mainMenuLink.getString("sort_order");
                    }
                    cat.setParent_id("-1");
                    cat.setCategory_id(parent_id);
                    cat.setCategory_name(category_name);
                    if(categoryType.equalsIgnoreCase("collection_link"))
                    {
                        cat.setCategoryType(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.category));
                        cat.setTags(tags);
                        cat.setSortOrder(sortOrder);
                        urlResolver.applyCategoryTags(cat,tags);
                        finalCats.add(cat);
                    }
                    else if(categoryType.equalsIgnoreCase("product_link"))
                    {
                        cat.setCategoryType(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.product));
                        cat.setTags(tags);
                        cat.setSortOrder(sortOrder);
                        urlResolver.applyCategoryTags(cat,tags);
                        finalCats.add(cat);

                    }
                    else if(categoryType.equalsIgnoreCase("http_link"))
                    {
                        cat.setCategoryType(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.webview));
                        if(!tags.startsWith("http://") && !tags.startsWith("https://")){
                            cat.setTags("http://"+ utility.getShop_url()+ tags);}
                        else {
                            cat.setTags(tags);}
                        cat.setSortOrder(sortOrder);
                        urlResolver.applyCategoryTags(cat,tags);
                        finalCats.add(cat);

                    }
                    else if(categoryType.equalsIgnoreCase("page_link"))
                    {
                        cat.setCategoryType(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.webview));
                        if(!tags.startsWith("http://") && !tags.startsWith("https://")){
                            cat.setTags("http://"+ utility.getShop_url()+ tags);}
                        else {
                            cat.setTags(tags);}
                        cat.setSortOrder(sortOrder);
                        urlResolver.applyCategoryTags(cat,tags);
                        finalCats.add(cat);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, including a missing key, ends this level; the caller receives
            // finalCats as collected so far.
            e.printStackTrace();
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName()).execute();
        }

        return finalCats;
    }

    /**
     * Builds two levels only. Each main menu link becomes a top category with parent_id 0, and the
     * links of its matching menu page become its sub categories with parent_id set to the top
     * link's id. Deeper menu pages are not followed.
     */
    private void buildMenuCategories(JSONArray menu_pages, JSONArray mainMenuLinks)
    {
        try
        {
            // This local list hides the field of the same name, which this method leaves
            // untouched.
            ArrayList<CategoryModel> categories = new ArrayList<CategoryModel>();
            ArrayList<CategoryModel> listCategories;
            listCategories = AppState.getCategoryList();
            // The shared list is emptied in place before parsing; a JSONException anywhere in the
            // loop then stores nothing, and parseMenuJson reports REQUEST_STATUS false.
            listCategories.clear();
            // Declared outside the loop, so a link without a handle reuses the previous link's
            // handle.
            String handle = null;
            //all main links loop here
            for(int i=0;i<mainMenuLinks.length();i++)
            {
                ArrayList<CategoryModel> categoriesFinal = new ArrayList<CategoryModel>();

                JSONArray subMenuLinks;
                JSONObject mainMenuLinkObj = mainMenuLinks.getJSONObject(i); //uppermost object from main menu
                String link_id = "";
                String category_name = "";
                String tags = "";
                String sortOrder="";
                String type="";
                mainMenuLinkObj.getString("type");//throws when the link has no type
                if(mainMenuLinkObj.has("id"))
                    link_id = mainMenuLinkObj.getString("id");
                if(mainMenuLinkObj.has("handle")) {
                    handle = mainMenuLinkObj.getString("handle");
                }
                if(mainMenuLinkObj.has("title")) {
                    category_name = mainMenuLinkObj.getString("title");
                }
                if(mainMenuLinkObj.has("url")) {
                    tags = mainMenuLinkObj.getString("url");
                }
                if(mainMenuLinkObj.has("type")){
                    type = mainMenuLinkObj.getString("type");
                }
                if(mainMenuLinkObj.has("sort_order")){
                    sortOrder = mainMenuLinkObj.getString("sort_order");
                }

                //main menu loop for each mainmenu link find
                CategoryModel cat = new CategoryModel();
                for(int j=0;j<menu_pages.length();j++)//menu pages,first level,can have type as category or product
                {
                    JSONObject menuObj = menu_pages.getJSONObject(j);//the uppermost menupage
                    // A null handle never matches. If several pages match, each overwrites cat's
                    // fields and sub categories, so the last match wins.
                    if(menuObj.getString("handle").equalsIgnoreCase(handle))
                    {
                        // 0 marks a top-level entry in this layout; the mobile tree uses -1 for
                        // leaves and link ids for the rest.
                        cat.setParent_id("0");
                        cat.setCategory_id(link_id);
                        cat.setCategory_name(category_name);
                        cat.setHandle(handle);
                        cat.setTags(tags);

                        urlResolver.applyCategoryTags(cat,tags);

                        cat.setSortOrder(sortOrder);
                        if(type.equalsIgnoreCase("collection_link"))
                        {
                            cat.setCategoryType(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.category));
                        }
                        else if(type.equalsIgnoreCase("product_link"))
                        {
                            cat.setParent_id("0");
                            cat.setCategory_id(link_id);
                            cat.setCategoryType(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.product));
                        }
                        else if(type.equalsIgnoreCase("page_link")||type.equalsIgnoreCase("http_link"))
                        {
                            cat.setCategoryType(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.webview));
                            // This replaces the raw url set as tags just above with a prefixed
                            // absolute one, though applyCategoryTags already ran with the raw url.
                            if(!tags.startsWith("http://") && !tags.startsWith("https://")){
                                cat.setTags("http://"+ utility.getShop_url()+ tags);}
                            else {
                                cat.setTags(tags);}
                            cat.setCategoryType(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.webview));
                        }

                        ArrayList<CategoryModel> subCategories = new ArrayList<CategoryModel>();

                        // A matched page must have a links array; without one getJSONArray throws
                        // and the whole build stops.
                        subMenuLinks = menuObj.getJSONArray("links");// this first level menu page's submenulinks

                        if(subMenuLinks.length()>0)//submenu links
                        {
                            for(int k=0;k<subMenuLinks.length();k++)//subcategories
                            {
                                String subCatId = "", subCatName = "", subCatHandle = "",subCatSortOrder="";
                                JSONObject subCatObj = subMenuLinks.getJSONObject(k);
                                // Each sub link must have url, type, title and handle; id and
                                // sort_order are optional and default to empty strings.
                                String subCatUrl = subCatObj.getString("url");
                                String subCatType = subCatObj.getString("type");
                                CategoryModel subCat = new CategoryModel();
                                subCatName = subCatObj.getString("title");
                                subCatHandle = subCatObj.getString("handle");
                                if(subCatObj.has("sort_order"))
                                    subCatSortOrder = subCatObj.getString("sort_order");
                                if(subCatObj.has("id"))
                                {
                                    subCatId = subCatObj.getString("id");
                                }
                                // Every sub category points to its top link's id, not to the menu
                                // page.
                                subCat.setParent_id(link_id);
                                subCat.setCategory_name(subCatName);
                                subCat.setCategory_id(subCatId);
                                subCat.setHandle(subCatHandle);
                                subCat.setTags(subCatUrl);

                                urlResolver.applyCategoryTags(subCat,subCatUrl);
                                subCat.setSortOrder(subCatSortOrder);

                                // Sub links of types other than these four are skipped.
                                if(subCatType.equalsIgnoreCase("collection_link"))
                                {
                                    subCat.setCategoryType(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.category));

                                    subCategories.add(subCat);
                                }
                                else if(subCatType.equalsIgnoreCase("product_link"))
                                {
                                    subCat.setCategory_id(subCatId);

                                    subCat.setCategoryType(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.product));

                                    subCategories.add(subCat);
                                }
                                else if(subCatType.equalsIgnoreCase("page_link")||subCatType.equalsIgnoreCase("http_link"))
                                {
                                    subCat.setCategoryType(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.webview));

                                    if(!subCatUrl.startsWith("http://") && !subCatUrl.startsWith("https://")){
                                        subCatUrl = "http://"+ utility.getShop_url()+ subCatUrl;}

                                    subCat.setTags(subCatUrl);
                                    subCat.setCategoryType(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.webview));

                                    subCategories.add(subCat);
                                }
                            }
                        }
                        cat.setSubCategories(subCategories);
                    }
                }

                // A link whose handle equals, ignoring case, the category_id of an entry already
                // in the shared list is skipped.
                boolean isCatDuplicate = false;
                if(listCategories.size()>0)
                {
                    for(int k=0;k<listCategories.size();k++)
                    {
                        if(handle.equalsIgnoreCase(listCategories.get(k).getCategory_id()))
                        {
                            isCatDuplicate =true;
                            break;
                        }
                    }
                }
                if(!isCatDuplicate)
                {
                    // When a menu page matched, parent_id was set to 0 above, and the entry is
                    // kept if it has sub categories or a non-null type.
                    if(!TextUtils.isEmpty(cat.getParent_id()))
                    {
                        if(cat.getSubCategories()!=null && cat.getSubCategories().size()>0)
                        {
                            categoriesFinal.add(cat);
                        }
                        else if(cat.getCategoryType()!=null)
                        {
                            categoriesFinal.add(cat);
                        }
                    }
                    else
                    {
                        // Otherwise the entry is filled from the main menu link alone, with no sub
                        // categories, and is kept only if a type was set.
                        cat.setParent_id("0");
                        cat.setCategory_id(link_id);
                        cat.setCategory_name(category_name);
                        cat.setHandle(handle);
                        cat.setTags(tags);

                        urlResolver.applyCategoryTags(cat,tags);

                        cat.setSortOrder(sortOrder);
                        if(type.equalsIgnoreCase("collection_link"))
                        {
                            cat.setCategoryType(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.category));
                        }
                        else if(type.equalsIgnoreCase("product_link"))
                        {
                            cat.setParent_id("0");
                            cat.setCategory_id(link_id);
                            cat.setCategoryType(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.product));
                        }
                        else if(type.equalsIgnoreCase("page_link")||type.equalsIgnoreCase("http_link"))
                        {
                            cat.setCategoryType(context.getString(ShopifyAppResourceIds.ShopifyStringResourceIds.webview));
                            if(!tags.startsWith("http://") && !tags.startsWith("https://")){
                                // Here the prefixed url replaces tags before setTags, while
                                // applyCategoryTags above was given the raw url.
                                tags = "http://"+ utility.getShop_url()+ tags;}

                            cat.setTags(tags);
                        }

                        if(cat.getSubCategories()!=null && cat.getSubCategories().size()>0)
                            categoriesFinal.add(cat);
                        else if(!TextUtils.isEmpty(cat.getCategoryType()  ))
                            categoriesFinal.add(cat);
                    }
                }
                // Each main menu link adds at most one top category.
                if(categoriesFinal.size()>0)
                    categories.addAll(categoriesFinal);
            }

            // An empty result stores nothing, and the refresh flag is left unchanged.
            if (categories.size() > 0) {
                    AppState.setCategoryList(categories);
                    AppState.saveCategories(categories);
                    appSettings.setRefreshCategories(false);
            }
        }catch(JSONException e){
            // The build is abandoned and reported; categories collected so far are discarded.
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(),"",this.getClass().getSimpleName()).execute();
        }

    }

}
