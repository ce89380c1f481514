/*
 * Shows a two-pane filter picker. The left list holds each FilterModel from the launching intent,
 * with a badge for how many of its values are selected. The right list shows the values of the
 * category at selectedPosition as checkboxes. Toggling a value flips its FormModel required flag,
 * moves that category's selected count up or down by one, and redraws the category row. Apply
 * returns the edited list as RESULT_OK, or RESULT_CANCELED when neither the edited list nor a
 * cloned copy of the incoming list has a selection. Back and the toolbar arrow finish with
 * RESULT_OK and an empty intent.
 */
package elvidor.android.app.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elvidor.android.app.R;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FormModel;

public class FilterActivity2 extends ShopBaseActivity {

    /**
     * Reply target passed to sendMessageWithReply in sendMessage; its ReplyHandler has no cases,
     * so replies are dropped.
     */
    private Messenger messenger;
    private ListView categoryList,valuesList;
    /**
     * Working list read from the intent extra and edited in place by clearAllSelections and the
     * value click handlers; Apply hands this same list back to the caller.
     */
    private ArrayList<FilterModel>filters;
    /**
     * Clones of the models as they arrived, never edited here; hasAnySelection consults them so an
     * incoming selection that the user has since cleared still counts.
     */
    private ArrayList<FilterModel> originalFilters;
    private CategoryAdapter categoryAdapter;
    private CategoryValuesAdapter valuesAdapter;
    private ProgressDialog progressDialog = null;
    private TextView clearAllText,applyText,emptyText;
    private RelativeLayout bottomLayout;
    private LinearLayout topLayout;

    /**
     * Index into filters of the category whose values fill the right pane; it picks the
     * highlighted category row and the count that updateSelectionCount changes. It starts at 0 to
     * match the first category that onCreate shows.
     */
    private int selectedPosition=0;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen sends another screen-view event.
        trackScreenView();
    }

    // Reports the filter screen view to analytics.
    private void trackScreenView() {


        try {


            AppFunctions ploblaLib = AppFunctions.getInstance(this);
            JSONObject gAprops = new JSONObject();
            // The feature name and the action are both read from string resources and sent as
            // properties of one event.
            String fName = getString(R.string.tag_analytics_filter);
            {
                gAprops.put(getString(R.string.tag_analytics_feature_name), fName);
                gAprops.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            }

            ploblaLib.sendGaTrackingEvents(null, gAprops);
        } catch (Exception e) {
            // Any failure while building or sending the event is reported here and not rethrown,
            // so the screen still resumes.
            new ExceptionReportTask(FilterActivity2.this, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter2);

        categoryList = (ListView) findViewById(R.id.filter2_category_lv);
        valuesList = (ListView) findViewById(R.id.filter2_category_values_lv);
        clearAllText = (TextView) findViewById(R.id.filter2_clear_all_tv);
        clearAllText.setOnClickListener(clearAllListener);

        applyText = (TextView) findViewById(R.id.filter2_apply_tv);
        emptyText=(TextView)findViewById(R.id.ui_empty_textView);
        bottomLayout = (RelativeLayout)findViewById(R.id.activity_filter2_listView_layout_bottom);
        topLayout = (LinearLayout)findViewById(R.id.activity_filter2_top_view);
        applyText.setOnClickListener(applyListener);
        messenger = new Messenger(new ReplyHandler());
        // Must run after the findViewById calls, since it toggles emptyText and both layouts, and
        // before the adapters are built, since they read filters.
        loadFilters(getIntent());
        categoryAdapter = new CategoryAdapter();
        categoryList.setAdapter(categoryAdapter);
        try {
            // The values pane is filled only when there is at least one category; with an empty
            // list valuesAdapter stays null and loadFilters has already shown the empty message.
            if (filters != null && filters.size() > 0) {
                FilterModel model = filters.get(0);
                valuesAdapter = new CategoryValuesAdapter(model);
                valuesList.setAdapter(valuesAdapter);
            }
        }catch (Exception e){
            new ExceptionReportTask(FilterActivity2.this, e, FilterActivity2.this.getResources().getString(R.string.app_id), FilterActivity2.this.getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();

        }

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Switching category builds a new values adapter for that model rather than
                    // reusing the old one. It then moves selectedPosition, and
                    // notifyDataSetChanged redraws every category row so the previous row loses
                    // its highlight.
                    FilterModel model = filters.get(position);
                    valuesAdapter = new CategoryValuesAdapter(model);
                    valuesList.setAdapter(valuesAdapter);
                    selectedPosition = position;
                    categoryAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    new ExceptionReportTask(FilterActivity2.this, e, FilterActivity2.this.getResources().getString(R.string.app_id), FilterActivity2.this.getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();

                }
            }
        });
        valuesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    categoryAdapter.refreshRow(position);
                }catch (Exception e){
                    new ExceptionReportTask(FilterActivity2.this, e, FilterActivity2.this.getResources().getString(R.string.app_id), FilterActivity2.this.getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();

                }
            }
        });
    }

    View.OnClickListener clearAllListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clearAllSelections();
        }
    };

    /**
     * Apply returns the edited list only when some selection exists now or existed on arrival;
     * with neither, it finishes as RESULT_CANCELED and sends no list.
     */
    View.OnClickListener applyListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Example: a filter arrives with 2 selected values and the user clears both. filters
            // now has none, but originalFilters still counts 2, so the cleared list goes back as
            // RESULT_OK instead of RESULT_CANCELED.
            if(hasAnySelection()){

                // Without a connection the screen stays open and nothing is returned.
                if (appConfigManager.isNetworkAvailable()){
                    Intent intent = new Intent();
                    // The edited list goes back under the same extra key it arrived with.
                    intent.putExtra(getString(R.string.list),filters);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else{
                    showToast(getString(R.string.check_internet));
                }

            }else{
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }         }
    };

    // Clears every selected value of every filter.
    private void clearAllSelections(){
        try {
            if (filters != null) {
                for (int k = 0; k < filters.size(); k++) {
                    FilterModel model=filters.get(k);
                    // Each count is reset along with every value's required flag, so badges and
                    // checkboxes agree after clearing.
                    model.setValues_selected_count(0);
                    if (model.getValues() != null) {
                        for (int i=0;i<model.getValues().size();i++) {
                            model.getValues().get(i).setRequired(false);
                        }
                    }
                }
            }
            // Both panes are redrawn so the badges and the visible checkboxes show the cleared
            // state.
            categoryAdapter.notifyDataSetChanged();
            valuesAdapter.notifyDataSetChanged();
        }catch (Exception e){

            new ExceptionReportTask(FilterActivity2.this, e, FilterActivity2.this.getResources().getString(R.string.app_id), FilterActivity2.this.getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();

        }
    }

    // True when the current or the original filters have any selected value.
    private boolean hasAnySelection(){
        if(containsSelected(filters)){
            return true;
        }else if(containsSelected(originalFilters)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Reads each model's stored selected count rather than scanning its values, so the result
     * follows the counts kept by updateSelectionCount and clearAllSelections. A null list counts
     * as having no selection.
     */
    private boolean containsSelected(ArrayList<FilterModel> listFilters){
        if(listFilters!=null){
            for(FilterModel model:listFilters){
                if(model.getValues_selected_count()!=0){
                    return true;
                }
            }
        }
        return false;
    }

    private void loadFilters(Intent intent){
        try {
            if (intent != null && intent.hasExtra(getString(R.string.list))) {
                // The extra is cast to a list of FilterModel, and this list becomes the one the
                // adapters edit.
                filters = (ArrayList<FilterModel>) intent.getSerializableExtra(getString(R.string.list));
                originalFilters = new ArrayList<FilterModel>();
                // Each model's clone() result is stored so that hasAnySelection can still see the
                // selections the list arrived with after the user edits filters.
                for(FilterModel model:filters){
                    originalFilters.add((FilterModel)model.clone());
                }

                // An empty list hides both pane containers and shows the empty message. When the
                // extra is missing, all three views keep the visibility their layout gives them.
                if (filters != null && filters.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    topLayout.setVisibility(View.GONE);
                }else{
                    emptyText.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){

            new ExceptionReportTask(FilterActivity2.this, e, FilterActivity2.this.getResources().getString(R.string.app_id), FilterActivity2.this.getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();


        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The toolbar arrow is routed to the same exit as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
    }


    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    // Closes the screen with RESULT_OK and the slide-out animation.
    private void finishWithResult() {
        try {
            // This exit always reports RESULT_OK with an empty intent, so no list extra is sent;
            // only Apply returns the edited list.
            setResult(Activity.RESULT_OK, new Intent());
            finish();
            // Called after finish() so the closing transition uses the slide animations.
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
        }catch (Exception e){

            new ExceptionReportTask(FilterActivity2.this, e, FilterActivity2.this.getResources().getString(R.string.app_id), FilterActivity2.this.getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter_activity2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {

    }

    @Override
    public void sendMessage(int msgId, Bundle bundle) {
        // Every outgoing message names messenger as its reply target.
        sendMessageWithReply(msgId, bundle, messenger);
    }

    /**
     * Adapter over filters. getItem and getItemId return placeholders, so rows are told apart only
     * by position.
     */
    public class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filters.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Redraws one category row without notifying the whole list. The adapter position becomes
         * a child index by subtracting the first visible position: for example, position 7 with
         * first visible 5 gives child 2, and getView rebinds that view in place. For an off-screen
         * row getChildAt returns null, so getView inflates a detached view that is then discarded.
         */
        private void refreshRow(int position){
            try {
                int visiblePositionInListView = FilterActivity2.this.categoryList.getFirstVisiblePosition();
                View viewToBeUpdated = FilterActivity2.this.categoryList.getChildAt(position - visiblePositionInListView);
                FilterActivity2.this.categoryList.getAdapter().getView(position, viewToBeUpdated, FilterActivity2.this.categoryList);
            }catch (Exception e){

                new ExceptionReportTask(FilterActivity2.this, e, FilterActivity2.this.getResources().getString(R.string.app_id), FilterActivity2.this.getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();

            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            CategoryViewHolder holder;
            // Standard view-holder reuse: the child views are looked up once per inflated row and
            // kept in its tag.
            if(convertView==null){
                convertView = inflater.inflate(R.layout.filter_2_category_item, null);
                holder = new CategoryViewHolder();
                holder.countView = (TextView)convertView.findViewById(R.id.filter2_category_item_count_tv);
                holder.nameView = (TextView)convertView.findViewById(R.id.filter2_category_item_text_tv);
                holder.shadowView = (TextView)convertView.findViewById(R.id.filter2_category_shadow_item_tv);
                convertView.setTag(holder);
            }else{
                holder = (CategoryViewHolder)convertView.getTag();
            }

            FilterModel model = filters.get(position);
            int count=model.getValues_selected_count();
            // At zero the badge is INVISIBLE rather than GONE, so the row keeps the badge's space.
            if (count > 0) {
                holder.countView.setText(String.valueOf(count));
                holder.countView.setVisibility(View.VISIBLE);
            }else{
                holder.countView.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(model.getName())) {
                holder.nameView.setText(Html.fromHtml(model.getName()));
            } else {
                holder.nameView.setText("");
            }

            // The circle behind the count is tinted green for the highlighted row and gray for the
            // others.
            Drawable shape = getResources().getDrawable(R.drawable.black_circle_border);

            int blackColorid = getResources().getColor(R.color.gray_icon);

            // Both branches set every style, because a recycled row keeps whatever the last bind
            // gave it. Only the row at selectedPosition gets the white background, the hidden
            // shadow and green text.
            if(selectedPosition == position){
                shape.setColorFilter(getResources().getColor(R.color.blackish_green), PorterDuff.Mode.SRC_ATOP);
                convertView.setBackgroundColor(Color.WHITE);
                holder.shadowView.setVisibility(View.GONE);
                holder.nameView.setTextColor(getResources().getColor(R.color.blackish_green));
                holder.countView.setTextColor(getResources().getColor(R.color.blackish_green));

                holder.countView.setBackground(shape);
            }else{
                holder.shadowView.setVisibility(View.VISIBLE);
                shape.setColorFilter(blackColorid, PorterDuff.Mode.SRC_ATOP);
                convertView.setBackgroundColor(getResources().getColor(R.color.list_divider_gray_color));
                holder.nameView.setTextColor(blackColorid);
                holder.countView.setTextColor(blackColorid);
                holder.countView.setBackground(shape);
            }

            return convertView;
        }

        private class CategoryViewHolder {
            TextView nameView, countView, shadowView;
        }

    }

    /**
     * Keeps a category's badge count in step with value toggles. A decrement is skipped at 0, so
     * the count never goes below zero; for example, two decrements from 1 leave 0. Callers pass
     * selectedPosition, the category whose values are on screen.
     */
    private void updateSelectionCount(int position,boolean isIncrement){
        try {
            FilterModel model = filters.get(position);
            if (isIncrement) {
                model.setValues_selected_count(model.getValues_selected_count() + 1);
            } else {
                if(model.getValues_selected_count()>0) {
                    model.setValues_selected_count(model.getValues_selected_count() - 1);
                }
            }
            categoryAdapter.refreshRow(position);
        }catch (Exception e){


            new ExceptionReportTask(FilterActivity2.this, e, FilterActivity2.this.getResources().getString(R.string.app_id), FilterActivity2.this.getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Binds the values of one FilterModel that is fixed at construction. A null values list gives
     * zero rows.
     */
    public class CategoryValuesAdapter extends BaseAdapter {

        FilterModel model;

        public CategoryValuesAdapter(FilterModel model){
            this.model = model;
        }

        @Override
        public int getCount() {
            return model.getValues() == null ? 0 : model.getValues().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            ValueViewHolder holder;
            if(convertView==null){
                convertView = inflater.inflate(R.layout.filter_2_category_values_item, null);
                holder = new ValueViewHolder();
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.filter2_category_values_item_select_cb);
                holder.label = (TextView)convertView.findViewById(R.id.filter2_category_values_item_text_tv);
                convertView.setTag(holder);
            }else{
                holder = (ValueViewHolder)convertView.getTag();
            }
            try {
                if (!TextUtils.isEmpty(model.getValues().get(position).getLabel())) {
                    holder.label.setText(Html.fromHtml(model.getValues().get(position).getLabel()));
                } else {
                    holder.label.setText("");
                }

                // The check is set from the model on every bind, because a recycled row still
                // shows the previous row's check.
                holder.checkBox.setChecked(model.getValues().get(position).isRequired());
            }catch (Exception e){

                new ExceptionReportTask(FilterActivity2.this, e, FilterActivity2.this.getResources().getString(R.string.app_id), FilterActivity2.this.getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();

            }
            final ValueViewHolder viewHolder = holder;

            // The listener is set again on every bind so it captures this row's position and not a
            // recycled row's.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        FormModel formModel = model.getValues().get(position);
                        // Flips the flag, moves the category count by one in the same direction,
                        // then sets the box from the model, so box and flag agree even though the
                        // click has already toggled the box.
                        formModel.setRequired(!formModel.isRequired());

                        updateSelectionCount(selectedPosition, formModel.isRequired());
                        viewHolder.checkBox.setChecked(formModel.isRequired());

                    }catch (Exception e){
                        new ExceptionReportTask(FilterActivity2.this, e, FilterActivity2.this.getResources().getString(R.string.app_id), FilterActivity2.this.getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();

                    }
                }
            });

            // Tapping anywhere on the row toggles the value exactly as the checkbox does.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     try {
                         FormModel formModel = model.getValues().get(position);
                         formModel.setRequired(!formModel.isRequired());
                         updateSelectionCount(selectedPosition, formModel.isRequired());
                         viewHolder.checkBox.setChecked(formModel.isRequired());
                     }catch (Exception e){
                         new ExceptionReportTask(FilterActivity2.this, e, FilterActivity2.this.getResources().getString(R.string.app_id), FilterActivity2.this.getResources().getString(R.string.api_key), this.getClass().getSimpleName()).execute();

                     }
                }
            });

            return convertView;
        }
        private class ValueViewHolder {
            TextView label;
            CheckBox checkBox;
        }
    }

    /**
     * Has no cases, so every reply that reaches this activity is ignored.
     */
    @SuppressLint("HandlerLeak")
    private class ReplyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    }
}
