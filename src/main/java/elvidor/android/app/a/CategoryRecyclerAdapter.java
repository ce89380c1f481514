/*
 * RecyclerView adapter that shows one row per category and decides which screen to open when a row
 * is tapped. Binding sets the title, hides the shadow view on the first row and attaches a click
 * listener; the view holder forwards taps to that listener with its current position. The listener
 * routes first by subcategories, then by the category type compared with string resources. It
 * starts a subcategory list, a product list, a product detail screen or a custom tab, and records
 * a category-click analytics event. Errors at each stage are sent through ExceptionReportTask
 * instead of being thrown.
 */
package elvidor.android.app.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import elvidor.android.app.R;
import elvidor.android.app.activities.ProductActivity;
import elvidor.android.app.activities.ProductDetailsActivity;
import elvidor.android.app.activities.SubCategoryActivity;
import elvidor.android.app.core.AppDispatcher;
import elvidor.android.app.core.LogHelper;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.model.CategoryModel;

/**
 * This class is used for binding categories to a RecyclerView list
 */

    public class CategoryRecyclerAdapter extends RecyclerView.Adapter {

        /**
         * Must be an Activity: click handling casts it both to launch a custom tab and to set the
         * transition animation.
         */
        private Context context;
        private ArrayList<CategoryModel> categories;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast relies on onCreateViewHolder always producing a CategoryViewHolder.
        bindCategory((CategoryViewHolder) viewHolder,i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored; every row uses the same layout.
        return inflateViewHolder(viewGroup,i);
    }

    public CategoryRecyclerAdapter(Context context, ArrayList<CategoryModel> categories) {
            this.context = context;
            this.categories = categories;
        }

        public CategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_group_recycle, parent, false);

            return new CategoryViewHolder(itemView);
        }

        public void bindCategory(CategoryViewHolder viewHolder, int i) {

            try{
                final CategoryModel category = categories.get(i);
                String name = category.getCategory_name();
                final String parentId = category.getParent_id();
                categories.get(0).getParent_id();
                final AppDispatcher dispatcher = AppDispatcher.getInstance(context);

                // Only the first row hides its shadow view; every later row shows it.
                if(i==0)
                    viewHolder.shadowView.setVisibility(View.GONE);
                else
                    viewHolder.shadowView.setVisibility(View.VISIBLE);

                viewHolder.titleView.setText(Html.fromHtml(name));

                // A new listener is set on every bind, replacing the one left from the previous
                // item the holder showed; it captures the bound category and its parent id.
                viewHolder.setListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, boolean isLongClick) {

                        AppFunctions mainInstance = AppFunctions.getInstance(context);
                        String categoryType = category.getCategoryType();
                        try {

                            LogHelper.log("CtgPg-RecyclerviewAdapterCategory-setClickListener-name-" + category.getCategory_name());
                            // Categories with subcategories always open the subcategory screen,
                            // whatever their type. Here the "ID" extra is the adapter position,
                            // and the model passed is looked up by the clicked position.
                            if (category.getSubCategories() != null && category.getSubCategories().size() > 0) {
                                Intent category_intent = new Intent(context, SubCategoryActivity.class);
                                category_intent.putExtra("ID", position);
                                category_intent.putExtra(context.getString(R.string.title), category.getCategory_name());
                                category_intent.putExtra(context.getString(R.string.categorymodel), categories.get(position));
                                context.startActivity(category_intent);
                                trackCategoryClick(category,null);
                            } else {
                                // Type comparisons ignore case. A type that matches none of the
                                // three resources does nothing except the transition below, and a
                                // null type throws and is reported by the outer catch.
                                if (categoryType.equalsIgnoreCase(context.getString(R.string.category))) {

                                    // A parent id of "-1" opens the product list with the category
                                    // id as "ID"; any other parent id opens the subcategory screen
                                    // keyed by position. A null parent id throws here and is
                                    // reported.
                                    if (parentId.equalsIgnoreCase("-1")) {
                                        Intent product_intent = new Intent(context, ProductActivity.class);
                                        product_intent.putExtra("ID", category.getCategory_id());
                                        product_intent.putExtra(context.getString(R.string.title), category.getCategory_name());
                                        product_intent.putExtra(context.getString(R.string.categorymodel), category);
                                        context.startActivity(product_intent);
                                        trackCategoryClick(category,null);
                                    } else {
                                        Intent category_intent = new Intent(context, SubCategoryActivity.class);
                                        category_intent.putExtra("ID", position);
                                        category_intent.putExtra(context.getString(R.string.title), category.getCategory_name());
                                        category_intent.putExtra(context.getString(R.string.categorymodel), categories.get(position));
                                        context.startActivity(category_intent);
                                        trackCategoryClick(category,null);
                                    }
                                } else if (categoryType.equalsIgnoreCase(context.getString(R.string.product))) {
                                    try {
                                        Intent product_intent = new Intent(context, ProductDetailsActivity.class);
                                        // AppDispatcher converts the category to a product model,
                                        // which is passed under "TAG".
                                        product_intent.putExtra("TAG", dispatcher.toProductModel(category));
                                        product_intent.putExtra("ID", 0);
                                        context.startActivity(product_intent);
                                        trackCategoryClick(category,null);
                                    } catch (Exception e) {
                                        new ExceptionReportTask(context, e, context.getString(R.string.app_id),
                                                context.getString(R.string.api_key), getClass().getSimpleName()).execute();
                                    }
                                } else if (categoryType.equalsIgnoreCase(context.getString(R.string.webview))) {
                                    try {
                                        String link = category.getTags();
                                        // The screen and click events are sent before the link
                                        // check, so they are recorded even when the tags hold no
                                        // link.
                                        trackScreen(context.getString(R.string.tag_analytics_webview));
                                        trackCategoryClick(category,null);
                                        if (!TextUtils.isEmpty(link)) {
                                            // The category's tags field holds the target URL; a
                                            // browsing flag is appended before it is parsed.
                                            Uri uri = Uri.parse(mainInstance.appendBrowsingFlag(link));
                                            android.support.customtabs.CustomTabsIntent.Builder intentBuilder = new android.support.customtabs.CustomTabsIntent.Builder();
                                            intentBuilder.setToolbarColor(mainInstance.getHeaderBgColor());
                                            intentBuilder.setShowTitle(true);
                                            Bitmap backButton = BitmapFactory.decodeResource(context.getResources(), R.drawable.back_arrow);
                                            intentBuilder.setCloseButtonIcon(backButton);
                                            intentBuilder.addDefaultShareMenuItem();
                                            android.support.customtabs.CustomTabsIntent customTabsIntent = intentBuilder.build();
                                            // Needs context to be an Activity; otherwise the cast
                                            // throws and the catch below reports it.
                                            customTabsIntent.launchUrl((Activity) context, uri);
                                        }
                                    } catch (Exception e) {
                                        new ExceptionReportTask(context, e, context.getString(R.string.app_id),
                                                context.getString(R.string.api_key), getClass().getSimpleName()).execute();
                                    }
                                }

                            }
                        } catch (Exception e) {
                            new ExceptionReportTask(context, e, context.getResources().getString(R.string.app_id),
                                    context.getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                        }
                        ((Activity) context).overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                });
            }catch (Exception ex){

                // A failed bind is reported and leaves the row with whatever title and listener it
                // had before the failing step.
                new ExceptionReportTask(context,ex,context.getResources().getString(R.string.app_id),
                        context.getResources().getString(R.string.api_key),getClass().getSimpleName()).execute();
            }

        }

        @Override
        public int getItemCount() {
            // Requires a non-null category list.
            return categories.size();
        }

        public static interface ItemClickListener {
            public void onItemClick(View v, int pos, boolean isLongClick);
        }


        /**
         * Holds the title and shadow views and forwards row taps to the listener set during
         * binding.
         */
        public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView titleView;
            private TextView shadowView;
            private ItemClickListener listener;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                this.titleView = (TextView) itemView.findViewById(R.id.txtListHeader);
                this.shadowView = (TextView) itemView.findViewById(R.id.textview_shadow);
                itemView.setOnClickListener(this);
            }

            public void setListener(ItemClickListener listener){
                this.listener = listener;
            }

            @Override
            public void onClick(View v) {
                if(this.listener!= null){
                    // getPosition gives the holder's position at the time of the tap; this path
                    // never reports a long click.
                    this.listener.onItemClick(v,getPosition(),false);
                }
            }


        }

    /**
     * This  function is used to track screens
     * @param screenTitle
     */
    private void trackScreen(String screenTitle) {
        try {
            AppFunctions mainInstance = AppFunctions.getInstance(context);
            JSONObject jsonObject = new JSONObject();
            // The event names the screen as its feature and uses the screens action, with the
            // platform macro in the details map; all keys and values come from string resources.
            jsonObject.put(context.getString(R.string.tag_analytics_feature_name), screenTitle);
            jsonObject.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.tag_analytics_screens));
            HashMap<String, Object> details = new HashMap<String, Object>();
            details.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));
            mainInstance.sendGaTrackingEvents(details,jsonObject);
        } catch (Exception e) {
            // Failures here are reported with the app id from AppGlobals rather than the resource
            // values used elsewhere in this class.
            new ExceptionReportTask(context, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * This function is used to track categories and Sub categories
     * @param subCategoryModel
     * @param categoryModel
     */
    private void trackCategoryClick(CategoryModel subCategoryModel, CategoryModel categoryModel) {
        try {

            AppFunctions mainInstance = AppFunctions.getInstance(context);
            HashMap<String, Object> dataForAnalytics = new HashMap<String, Object>();
            // The category id and name are always sent, under keys taken from resources.
            dataForAnalytics.put(context.getString(R.string.tag_analytics_macro_category_id), subCategoryModel.getCategory_id());
            dataForAnalytics.put(context.getString(R.string.tag_analytics_macro_category_name), subCategoryModel.getCategory_name());

            // When a parent model is given, its first subcategory supplies the sub-category fields
            // and the action becomes subcategory click. Every call in this class passes null, so
            // only category-click events are sent.
            if (categoryModel != null) {
                CategoryModel category = categoryModel.getSubCategories().get(0);
                dataForAnalytics.put(context.getString(R.string.tag_analytics_macro_sub_category_id), category.getCategory_id());
                dataForAnalytics.put(context.getString(R.string.tag_analytics_macro_sub_category_name), category.getCategory_name());
            }
            JSONObject jsonObjectForCustomTag = new JSONObject();
            jsonObjectForCustomTag.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_category));
            if (categoryModel != null)
                jsonObjectForCustomTag.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_subcategory_click));
            else
                jsonObjectForCustomTag.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_category_click));

            mainInstance.sendAnalytics(dataForAnalytics, jsonObjectForCustomTag);

            if (FacebookSdk.isInitialized()) {

            }
        } catch (Exception e) {
            new ExceptionReportTask(context, e, context.getResources().getString(R.string.app_id),
                    context.getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }

    }


}
