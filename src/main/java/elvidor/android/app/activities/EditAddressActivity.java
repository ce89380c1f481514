/*
 * Shows an address form whose fields come from a JSON "form" array kept in shared preferences,
 * lets the user add or edit an address, and hands the result to a bound service through Messenger
 * messages. onServiceBound picks add or edit mode from the "TAG" intent extra and loads the
 * address used to prefill the form. If the form has a country drop-down, it first requests a
 * country list (code 51); otherwise it builds the form at once. buildForm keeps formModels and
 * formLayout's children index-aligned, and every widget writes its text back into its FormModel.
 * checkEditAddress validates those models, saveAddress maps them to an AddressModel, and
 * MessageHandler routes the service replies (22, 25, 51) back to the result handlers.
 */
package elvidor.android.app.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import elvidor.android.app.R;
import elvidor.android.app.core.LogHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.listeners.LogoutCallback;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CountryModel;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.network.NetworkChecker;

/**
 * Lifecycle order matters: onCreate only prepares fields and views, onServiceBound loads the form,
 * and results arrive asynchronously in MessageHandler, so any code reading formModels must
 * tolerate an empty list until the form is built.
 */
public class EditAddressActivity extends ShopBaseActivity {
    /**
     * Created non-cancelable in onCreate, shown while a code-22 save is in flight, and cancelled
     * by onSaveResult or handlePincodeResponse when a reply arrives.
     */
    private ProgressDialog progressDialog = null;
    private LayoutInflater inflater;
    private LinearLayout formLayout;
    private NetworkChecker networkChecker;
    /**
     * Read from the intent extra keyed by the guest_email string. When empty, saveAddress stores
     * the address in AppState; otherwise it goes to the service with this value as user id and
     * email.
     */
    private String userEmail = "";
    /**
     * Wraps a MessageHandler and travels with every outgoing message as the reply target, which is
     * how codes 22, 25 and 51 come back to this activity.
     */
    private Messenger messenger;
    /**
     * One model per JSON form entry, in the same order as formLayout's children. Index i in this
     * list always refers to child i of formLayout; checkEditAddress and the country spinner's
     * removeViewAt(j)/addView(child, j) depend on that alignment.
     */
    private ArrayList<FormModel> formModels;
    private Button submitButton;

    /**
     * Set only in onServiceBound when the TAG extra matches the edit string. It decides whether a
     * save is tagged as update or add, and whether saveAddress modifies the loaded address or
     * creates a new one.
     */
    private boolean isEditMode;
    /**
     * Comes from AppState's selected address when there is no guest email extra, or from the
     * Gson-parsed address_model extra for a favorite. It prefills fields and, in local mode, is
     * updated in place on save.
     */
    private AddressModel existingAddress;
    /**
     * Deserialized from the address_model extra when a guest email extra is present. When
     * prefilling it takes priority over existingAddress for every field except zipcode.
     */
    private AddressModel editingAddress;
    private boolean useServerAddress = true;

    /**
     * Full-screen view turned white and visible while the country list is fetched; buildForm and
     * onCountryListResult hide it again.
     */
    private RelativeLayout loadingOverlay;
    private String defaultCountry = "India";

    /**
     * countries holds the list from the code-51 reply and decides whether the country field
     * becomes a spinner. states holds the provinces of the selected country, with the state
     * field's label inserted at index 0 as a placeholder. pincodes is filled by
     * handlePincodeResponse.
     */
    ArrayList<CountryModel> countries;
    ArrayList<CountryModel> states;
    ArrayList<FormModel> formCities;
    ArrayList<FormModel> pincodes;
    private String logPrefix = "AdLPg-";
    /**
     * Shared helper used here for capitalizing the submit label and for phone number validation.
     */
    private AppFunctions utils;

    /**
     * Screen tracking is sent from onResume rather than onCreate, so it also fires when the user
     * returns to this screen from another one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        trackScreenView();
    }

    /**
     * Builds a JSON payload (feature name and action keys taken from string resources) plus a
     * macro map holding the platform value, then passes both to sendGaTrackingEvents. Any failure
     * is reported through ExceptionReportTask and does not affect the screen.
     */
    private void trackScreenView() {
        try {

            AppFunctions functions = AppFunctions.getInstance(this);
            JSONObject dataJson = new JSONObject();

            String screenName = getString(R.string.tag_analytics_add_edit_address);
            dataJson.put(getString(R.string.tag_analytics_feature_name), screenName);
            dataJson.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> macroValues = new HashMap<>();
            macroValues.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            functions.sendGaTrackingEvents(macroValues, dataJson);

        } catch (Exception ex) {
            new ExceptionReportTask(this, ex, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // The transition override comes after super.onBackPressed so the exit animation applies to
        // the finish that call triggers.
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Sets up the collections, helpers and views but does not build the form. That waits for
     * onServiceBound, because the form may first need the country list from the service.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        LogHelper.log(logPrefix + "onCreate");

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // bundle.getString may return null when the key is absent; later checks use
            // TextUtils.isEmpty, which treats null and "" alike.
            userEmail = bundle.getString(getResources().getString(R.string.guest_email));
        }

        countries = new ArrayList<>();
        states = new ArrayList<>();
        formCities = new ArrayList<>();
        pincodes = new ArrayList<>();
        utils = AppFunctions.getInstance(this);
        networkChecker = NetworkChecker.getInstance(getApplicationContext());
        inflater = getLayoutInflater();
        formModels = new ArrayList<>();


        // Must run before onServiceBound, which changes submitButton's text, and before buildForm,
        // which fills formLayout.
        initializeIds();

        // The messenger has to exist before any sendMessage call, since every request passes it as
        // the reply target. The handler is created here on the main thread, so its callbacks can
        // update views directly.
        messenger = new Messenger(new MessageHandler());

        progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user; it closes only when a reply handler cancels
        // it, which keeps the user from resubmitting while a save is pending.
        progressDialog.setCancelable(false);

        loadingOverlay = (RelativeLayout) findViewById(R.id.product_details_transparent_view);
        // The empty listener makes the overlay consume taps, so the form underneath cannot be used
        // while the country list loads.
        loadingOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Rebuilds the whole form: hides the overlay, clears both formModels and formLayout, then for
     * each JSON entry creates a FormModel and one matching view. "input_type" and "label" are
     * required keys. If either is missing, getString throws before formModels.add, the per-entry
     * catch reports the error, and the entry is left out of both lists, so they stay aligned.
     */
    private void buildForm(JSONArray jsonForm) {
        LogHelper.log(logPrefix + "initForm");
        loadingOverlay.setVisibility(View.GONE);
        // Both lists are cleared together because this can run again, for example after a retried
        // country request, and old entries would break the index alignment.
        formModels.clear();
        formLayout.removeAllViews();

        for (int i = 0; i < jsonForm.length(); i++) {
            try {
                View child = null;
                FormModel formModel = new FormModel();
                JSONObject jsonObject = jsonForm.getJSONObject(i);

                String inputType = jsonObject.getString("input_type");
                String label = jsonObject.getString("label");

                // Each optional key is copied only when present. default_values uses isNull
                // instead, so both a missing key and an explicit JSON null are skipped.
                if (jsonObject.has("required")) formModel.setRequired(jsonObject.getBoolean("required"));
                if (jsonObject.has("id")) formModel.setId(jsonObject.getString("id"));
                if (jsonObject.has("min")) formModel.setMinimum_range(jsonObject.getString("min"));
                if (jsonObject.has("max")) formModel.setMaximum_range(jsonObject.getString("max"));
                // dependent_on is an index into formModels naming the field that a
                // confirm-password entry must match; for example, 3 means formModels.get(3).
                if (jsonObject.has("dependent_on")) formModel.setDependent_on(jsonObject.getInt("dependent_on"));
                if (!jsonObject.isNull("default_values")) formModel.setDefault_values(jsonObject.getString("default_values"));

                formModel.setLabel(label);
                formModel.setInput_type(inputType);
                // The model is added before its view is created because every create* method looks
                // itself up with formModels.get(i).
                formModels.add(formModel);

                // Input types not listed here leave child null and fall through to the hidden
                // placeholder below, so the entry still occupies its index in formLayout.
                switch (inputType) {

                    case "text":
                        child = createTextField(i);
                        break;
                    case "midtext":
                        child = createMidTextField(i);
                        break;
                    case "email":
                        child = createTextField(i);
                        break;

                    case "password":
                        child = createTextField(i);
                        break;

                    case "number":
                        child = createTextField(i);
                        break;

                    case "material_name":
                        child = createMaterialField(i);
                        break;

                    case "material_last_name":
                        child = createMaterialField(i);
                        break;

                    case "material_email":
                        child = createMaterialField(i);
                        break;

                    case "material_password":
                        child = createMaterialField(i);
                        break;

                    case "confirm_password":
                        child = createTextField(i);
                        break;


                    case "mobile_no":
                        child = createTextField(i);
                        break;

                    case "material_confirm_password":
                        child = createMaterialField(i);
                        break;

                    case "submit":
                        child = createSubmitButton(i);
                        break;

                    // A drop_down entry without an "id" gets no view. createDropDown also returns
                    // null for ids other than country and state. In both cases the placeholder
                    // branch keeps the lists aligned.
                    case "drop_down":
                        if (jsonObject.has("id")) {
                            String id = jsonObject.getString("id");
                            child = createDropDown(i, id);
                        }
                        break;
                }

                if (child != null) {
                    // The tag ties the widget back to its FormModel.
                    child.setTag(formModel);
                    if (!inputType.equals("time")) formLayout.addView(child);

                } else {
                    //keep layout children in step with form models
                    View placeholder = new View(this);
                    // A GONE placeholder takes no space on screen but still counts as a child, so
                    // getChildAt(i) keeps matching formModels.get(i).
                    placeholder.setVisibility(View.GONE);
                    placeholder.setTag(formModel);
                    formLayout.addView(placeholder);
                }

            } catch (Exception ex) {
                // Catching per entry means one malformed entry is reported and skipped while the
                // remaining entries are still built.
                new ExceptionReportTask(this, ex, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();

            }
        }

    }

    /**
     * Chooses the widget for a drop_down entry. In edit mode (TAG extra equal to the edit string),
     * country and state become plain text fields. Otherwise they become spinners when countries or
     * states are non-empty, and text fields when not. Returns null for any other id or when an
     * error is caught.
     */
    private View createDropDown(final int position, String dropDownId) {

        View flatDropDownView = null;

        try {

            // The TAG extra is read on every call rather than cached, so rebuilds triggered from
            // the country spinner see the same mode as the first build.
            String TAG = getIntent().getStringExtra("TAG");

            if (dropDownId.equalsIgnoreCase("country")) {

                //if UPDATE then don't need country drop down
                if (!TextUtils.isEmpty(TAG) && TAG.equalsIgnoreCase(getString(R.string.edit))) {
                    // A text field here is prefilled by createTextField from editingAddress or
                    // existingAddress.
                    flatDropDownView = createTextField(position);
                } else {
                    if (countries != null && countries.size() > 0) {
                        flatDropDownView = createCountrySpinner(position, countries);
                    } else {
                        flatDropDownView = createTextField(position);
                    }
                }

            } else if (dropDownId.equalsIgnoreCase("state")) {

                //if UPDATE then state is optional and shown as a text field
                if (!TextUtils.isEmpty(TAG) && TAG.equalsIgnoreCase(getString(R.string.edit))) {
                    // Forcing required to false means checkEditAddress never demands a state in
                    // edit mode, even if the JSON marked the field required.
                    formModels.get(position).setRequired(false);
                    flatDropDownView = createTextField(position);
                } else {
                    // states starts as an empty list from onCreate. A state spinner appears on the
                    // first build only when the country spinner, built earlier in the same form,
                    // has already filled states from the initially selected country.
                    if (states != null && states.size() > 0) {
                        flatDropDownView = createStateSpinner(position, states);
                    } else {
                        flatDropDownView = createTextField(position);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Throwable tx) {
            //errors are swallowed, no view is returned
        }

        return flatDropDownView;
    }


    /**
     * Reorders countryList so countries named in default_values come first, builds a spinner over
     * it, and sets an initial selection. Its listener stores the chosen country and swaps the
     * state field between a spinner and a text field depending on whether that country has
     * provinces. Returns null if anything throws.
     */
    private View createCountrySpinner(final int position, final ArrayList<CountryModel> countryList) {

        try {
            //create list layout
            String defaultValue = formModels.get(position).getDefault_values();

            if (!TextUtils.isEmpty(defaultValue)) {
                //get default values
                String[] defaultArray = defaultValue.split(",");
                // Worked example: default_values "India,Nepal" with countryList [A, India, B,
                // Nepal] gives newCountries [India, Nepal] and leaves [A, B]; addAll(0, ...) then
                // produces [India, Nepal, A, B]. Names are matched case-insensitively and compared
                // exactly as split, without trimming; names not found are skipped. The list passed
                // in, which is the countries field, is reordered in place.
                ArrayList<CountryModel> newCountries = new ArrayList<>();

                for (int k = 0; k < defaultArray.length; k++) {

                    //find country ...return from list and add to top of the list and remove from old position
                    for (int m = 0; m < countryList.size(); m++) {
                        if (countryList.get(m).getName().equalsIgnoreCase(defaultArray[k])) {

                            CountryModel model = countryList.get(m);
                            newCountries.add(model);
                            countryList.remove(m);
                            break;
                        }
                    }
                }

                //add default countries to the top of list
                countryList.addAll(0, newCountries);
            }

            View spinnerView = inflater.inflate(R.layout.ui_spinner, null);
            final Spinner spinner = (Spinner) spinnerView.findViewById(R.id.ui_spinner);
            spinner.setVisibility(View.VISIBLE);


            // Names are added in countryList order, so adapter position i corresponds to
            // countryList index i, which the listener relies on when it calls countryList.get(i).
            ArrayList<String> countryArrayList = new ArrayList<>();
            for (int i = 0; i < countryList.size(); i++) {
                countryArrayList.add(countryList.get(i).getName());
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                    (this, R.layout.ui_spinner_textview, countryArrayList);

            spinner.setAdapter(adapter);

            // Runs on every selection, including the one the spinner delivers after first layout
            // and the ones caused by setSelection below, so the country value and state field are
            // always refreshed from the current choice.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView,
                                           View view, int i, long l) {

                    try {

                        // Stores the chosen country's name in the country model, which is what
                        // saveAddress later reads.
                        CountryModel countryModel = countryList.get(i);

                        formModels.get(position).setValue(countryModel.getName());

                        //set states object from countryModel
                        states = countryModel.getProvinces();

                        if (states != null && states.size() > 0) {

                            for (int j = 0; j < formModels.size(); j++) {

                                if (formModels.get(j).getId().equalsIgnoreCase("state")) {

                                    // The state field's label is inserted at index 0 as a
                                    // placeholder, which createStateSpinner treats as "nothing
                                    // chosen". The check against index 0 stops a second
                                    // placeholder from being added when index 0 already holds the
                                    // label.
                                    if (!(states.get(0).getName().equalsIgnoreCase(formModels.get(j).getLabel()))) {
                                        CountryModel fakeStates = new CountryModel();
                                        fakeStates.setName(formModels.get(j).getLabel());
                                        states.add(0, fakeStates);
                                    }

                                    // The state becomes required, and its view at index j is
                                    // removed and replaced by a new spinner inserted at the same
                                    // index, so formLayout stays aligned with formModels.
                                    formModels.get(j).setRequired(true);
                                    formLayout.removeViewAt(j);

                                    View child = createDropDown(j, "state");
                                    formLayout.addView(child, j);
                                    break;
                                }
                            }

                        } else {

                            // The chosen country has no provinces, so the state value is cleared,
                            // made optional, and its view replaced in place by a text field.
                            // createTextField may prefill that field again from the loaded
                            // address.
                            for (int j = 0; j < formModels.size(); j++) {
                                if (formModels.get(j).getId().equalsIgnoreCase("state")) {
                                    formModels.get(j).setValue("");
                                    formModels.get(j).setRequired(false);
                                    formLayout.removeViewAt(j);

                                    View child = createTextField(j);
                                    formLayout.addView(child, j);
                                    break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        new ExceptionReportTask(EditAddressActivity.this, ex, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), EditAddressActivity.this.getClass().getSimpleName()).execute();
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }

            });

            // Sets the initial selection. With no country on the loaded address, the spinner's
            // current position is used; otherwise the matching country is selected by name.
            // editingAddress is checked first, so its country is used even when empty and
            // existingAddress has one.
            if (countryList != null && countryList.size() > 0) {

                String userCountry = "";

                if (editingAddress != null) {
                    userCountry = editingAddress.getCountry();
                } else {
                    if (existingAddress != null) {
                        userCountry = existingAddress.getCountry();
                    }
                }

                if (TextUtils.isEmpty(userCountry)) {
                    //add selected CountryModel State
                    int index = spinner.getSelectedItemPosition();
                    CountryModel selectedCountryModel = countryList.get(index);
                    formModels.get(position).setValue(selectedCountryModel.getName());

                    //set states object from Selected CountryModel
                    states = selectedCountryModel.getProvinces();

                    if (states != null && states.size() > 0) {

                        for (int j = 0; j < formModels.size(); j++) {

                            if (formModels.get(j).getId().equalsIgnoreCase("state")) {
                                CountryModel fakeCountryModel = new CountryModel();
                                fakeCountryModel.setName(formModels.get(j).getLabel());

                                // The placeholder is inserted here without the label check. When
                                // the spinner later reports its initial selection, index 0 already
                                // matches the label, so the listener does not add it again.
                                states.add(0, fakeCountryModel);

                                formModels.get(j).setRequired(true);
                                break;
                            }
                        }
                    } else {
                        for (int j = 0; j < formModels.size(); j++) {
                            if (formModels.get(j).getId().equalsIgnoreCase("state")) {
                                formModels.get(j).setRequired(false);
                                break;
                            }
                        }
                    }
                } else {
                    //select existing country
                    for (int i = 0; i < countryArrayList.size(); i++) {

                        if (countryArrayList.get(i).equalsIgnoreCase(userCountry)) {
                            spinner.setSelection(i);
                            break;
                        }
                    }
                }
            }

            return spinnerView;

        } catch (Exception ex) {
            new ExceptionReportTask(this, ex, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a spinner over stateList's names. Index 0 is expected to be the label placeholder
     * added by the country code: choosing it stores "", so a required state then fails validation
     * with the "please enter" message.
     */
    private View createStateSpinner(final int position, final ArrayList<CountryModel> stateList) {

        try {

            View spinnerView = inflater.inflate(R.layout.ui_spinner, null);
            final Spinner spinner = (Spinner) spinnerView.findViewById(R.id.ui_spinner);
            spinner.setVisibility(View.VISIBLE);


            // Items follow stateList order, so listener position i maps directly to
            // stateList.get(i).
            ArrayList<String> countryArrayList = new ArrayList<>();

            for (int i = 0; i < stateList.size(); i++) {
                countryArrayList.add(stateList.get(i).getName());
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                    (this, R.layout.ui_spinner_textview, countryArrayList);

            spinner.setAdapter(adapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView,
                                           View view, int i, long l) {

                    try {
                        // Position 0 is the placeholder, so its label text is never saved as a
                        // state.
                        if (i == 0) {
                            formModels.get(position).setValue("");
                        } else {
                            CountryModel countryModel = stateList.get(i);
                            formModels.get(position).setValue(countryModel.getName());
                        }

                    } catch (Exception ex) {
                        new ExceptionReportTask(EditAddressActivity.this, ex, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), EditAddressActivity.this.getClass().getSimpleName()).execute();
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }

            });

            return spinnerView;
        } catch (Exception ex) {
            new ExceptionReportTask(this, ex, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Used only for "midtext" entries. The field is never prefilled, so its model value stays
     * unset until the user types.
     */
    private View createMidTextField(final int position) {

        View viewlyt = inflater.inflate(R.layout.ui_midtext, null);
        EditText textLabel = (EditText) viewlyt.findViewById(R.id.ui_midText);
        textLabel.setHint(formModels.get(position).getLabel());

        if (formModels.get(position).getInput_type().equalsIgnoreCase("mobile_no")) {
            textLabel.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email")) {
            textLabel.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
            textLabel.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        //Add TEXT changed listener
        textLabel.addTextChangedListener(new TextWatcher() {

            // s holds the field's full current text, so the model value always mirrors what is on
            // screen, not just the changed part.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formModels.get(position).setValue(s.toString());

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }

        });
        return viewlyt;
    }


    /**
     * Builds a plain EditText whose hint is the label, prefills it by FormModel id from
     * editingAddress (falling back to existingAddress), sets the keyboard type from input_type,
     * and keeps the model value in sync. Prefilling sets both the text and the model value, so
     * untouched prefilled fields still pass validation.
     */
    private View createTextField(final int position) {

        View viewlyt = inflater.inflate(R.layout.ui_edittext, null);
        final EditText textLabel = (EditText) viewlyt.findViewById(R.id.ui_editText);
        textLabel.setHint(formModels.get(position).getLabel());


        //load user data
        switch (formModels.get(position).getId()) {

            case "first_name":

                if (editingAddress != null) {
                    String fname = editingAddress.getFirst_name();
                    // setText runs before the TextWatcher is attached further down, so prefilling
                    // does not go through the watcher; that is why the model value is set by hand
                    // on the next line.
                    textLabel.setText(fname);
                    formModels.get(position).setValue(fname);

                } else if (existingAddress != null) {
                    String fname = existingAddress.getFirst_name();
                    textLabel.setText(fname);
                    formModels.get(position).setValue(fname);
                }
                break;
            case "last_name":
                if (editingAddress != null) {
                    String lname = editingAddress.getLast_name();
                    textLabel.setText(lname);
                    formModels.get(position).setValue(lname);

                } else if (existingAddress != null) {
                    String lname = existingAddress.getLast_name();
                    textLabel.setText(lname);
                    formModels.get(position).setValue(lname);
                }
                break;

            case "company":

                if (editingAddress != null) {
                    String company = editingAddress.getCompany();
                    textLabel.setText(company);
                    formModels.get(position).setValue(company);

                } else if (existingAddress != null) {
                    String company = existingAddress.getCompany();
                    textLabel.setText(company);
                    formModels.get(position).setValue(company);
                }
                break;

            case "contact_number":

                if (editingAddress != null) {
                    String mobile = editingAddress.getMobile();
                    textLabel.setText(mobile);
                    formModels.get(position).setValue(mobile);

                } else if (existingAddress != null) {
                    String mobile = existingAddress.getMobile();
                    textLabel.setText(mobile);
                    formModels.get(position).setValue(mobile);
                }
                break;

            case "address1":

                if (editingAddress != null) {
                    String add1 = editingAddress.getAddress1();
                    textLabel.setText(add1);
                    formModels.get(position).setValue(add1);

                } else if (existingAddress != null) {
                    String add1 = existingAddress.getAddress1();
                    textLabel.setText(add1);
                    formModels.get(position).setValue(add1);
                }
                break;

            case "address2":

                if (editingAddress != null) {
                    String add2 = editingAddress.getAddress2();
                    textLabel.setText(add2);
                    formModels.get(position).setValue(add2);

                } else if (existingAddress != null) {
                    String add2 = existingAddress.getAddress2();
                    textLabel.setText(add2);
                    formModels.get(position).setValue(add2);
                }
                break;

            case "country":

                if (editingAddress != null) {
                    String country = editingAddress.getCountry();
                    textLabel.setText(country);
                    formModels.get(position).setValue(country);

                } else if (existingAddress != null) {
                    String country = existingAddress.getCountry();
                    textLabel.setText(country);
                    // Country and state prefilled from existingAddress are disabled and cannot be
                    // edited, while the same fields prefilled from editingAddress remain editable.
                    textLabel.setEnabled(false);
                    formModels.get(position).setValue(country);
                }
                break;

            case "state":

                if (editingAddress != null) {
                    String state = editingAddress.getState();
                    textLabel.setText(state);
                    formModels.get(position).setValue(state);

                } else if (existingAddress != null) {
                    String state = existingAddress.getState();
                    textLabel.setText(state);
                    formModels.get(position).setValue(state);
                    textLabel.setEnabled(false);
                }
                break;

            case "city":

                if (editingAddress != null) {
                    String city = editingAddress.getCity();
                    textLabel.setText(city);
                    formModels.get(position).setValue(city);

                } else if (existingAddress != null) {
                    String city = existingAddress.getCity();
                    textLabel.setText(city);
                    formModels.get(position).setValue(city);
                }
                break;

            case "zipcode":

                if (editingAddress != null) {
                    String zipcode = editingAddress.getPincode();
                    textLabel.setText(zipcode);
                    formModels.get(position).setValue(zipcode);
                }

                // These are two separate ifs rather than if/else, so when both addresses exist the
                // zipcode from existingAddress is applied last and wins.
                if (existingAddress != null) {
                    String zipcode = existingAddress.getPincode();
                    textLabel.setText(zipcode);
                    formModels.get(position).setValue(zipcode);

                }
                break;
        }


        // Only mobile_no, password/confirm_password, email and number change the keyboard type.
        // "text" and any other type keep the layout's default input type.
        if (formModels.get(position).getInput_type().equalsIgnoreCase("mobile_no")) {

            textLabel.setInputType(InputType.TYPE_CLASS_PHONE);
            textLabel.setTextAppearance(this, R.style.textStyle);
            textLabel.setHintTextColor(getResources().getColor(R.color.hint_color));

        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("password") || formModels.get(position).getInput_type().equalsIgnoreCase("confirm_password")) {

            textLabel.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            textLabel.setTextAppearance(this, R.style.textStyle);
            textLabel.setHintTextColor(getResources().getColor(R.color.hint_color));

        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email")) {

            textLabel.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            textLabel.setTextAppearance(this, R.style.textStyle);
            textLabel.setHintTextColor(getResources().getColor(R.color.hint_color));

        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {

            textLabel.setInputType(InputType.TYPE_CLASS_NUMBER);
            textLabel.setTextAppearance(this, R.style.textStyle);
            textLabel.setHintTextColor(getResources().getColor(R.color.hint_color));
        }


        //Add TEXT changed listener
        textLabel.addTextChangedListener(new TextWatcher() {

            // Every keystroke overwrites the model value; checkEditAddress and saveAddress read
            // only these model values, never the views.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formModels.get(position).setValue(s.toString());

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }

        });

        return viewlyt;
    }


    /**
     * Renders a form "submit" entry as a button labelled with utils.capitalize applied to the
     * label. Its listener is empty; saving runs through submitButton and submitClickListener.
     */
    private View createSubmitButton(final int position) {

        View viewlyt = inflater.inflate(R.layout.ui_button, null);
        final Button button = (Button) viewlyt.findViewById(R.id.ui_button);
        button.setText(utils.capitalize(formModels.get(position).getLabel()));

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        return viewlyt;
    }

    /**
     * Builds a TextInputLayout-wrapped EditText. checkEditAddress later finds that TextInputLayout
     * by id inside formLayout child i to show inline errors instead of a toast.
     */
    private View createMaterialField(final int position) {
        View viewlyt = inflater.inflate(R.layout.ui_material_edittext, null);
        TextInputLayout metLabel = (TextInputLayout) viewlyt.findViewById(R.id.ui_Material_EditText_TextInputLayout);
        final EditText edittextLabel = (EditText) viewlyt.findViewById(R.id.ui_Material_EditText_EditText);
        metLabel.setHint(formModels.get(position).getLabel());


        // load data if edit address
        switch (formModels.get(position).getId()) {
            case "name":

                break;

            case "lastname":

                break;

            case "email":

                if (!TextUtils.isEmpty("")) {
                    edittextLabel.setText("");
                    formModels.get(position).setValue("");
                }
                break;

            case "mobile_no":

                break;

            case "password":
                break;
        }

        // Keyboard type and length limits depend on input_type. Password types are capped at 40
        // characters, and email and name types at 255.
        if (formModels.get(position).getInput_type().equalsIgnoreCase("mobile_no")) {

            edittextLabel.setInputType(InputType.TYPE_CLASS_PHONE);
            edittextLabel.setTextAppearance(this, R.style.textStyle);
            edittextLabel.setHintTextColor(getResources().getColor(R.color.hint_color));

        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("password") || formModels.get(position).getInput_type().equalsIgnoreCase("confirm_password") ||
                formModels.get(position).getInput_type().equalsIgnoreCase("material_password") || formModels.get(position).getInput_type().equalsIgnoreCase("material_confirm_password")) {

            edittextLabel.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            edittextLabel.setTextAppearance(this, R.style.textStyle);
            edittextLabel.setHintTextColor(getResources().getColor(R.color.hint_color));
            // setFilters replaces any filters defined in the layout with just this length cap;
            // characters past 40 are refused while typing.
            edittextLabel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});

        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email") || formModels.get(position).getInput_type().equalsIgnoreCase("material_email")) {

            edittextLabel.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            edittextLabel.setTextAppearance(this, R.style.textStyle);
            edittextLabel.setHintTextColor(getResources().getColor(R.color.hint_color));
            edittextLabel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});

        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {

            edittextLabel.setInputType(InputType.TYPE_CLASS_NUMBER);
            edittextLabel.setTextAppearance(this, R.style.textStyle);
            edittextLabel.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("name") || formModels.get(position).getInput_type().equalsIgnoreCase("material_name")) {

            edittextLabel.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            edittextLabel.setTextAppearance(this, R.style.textStyle);
            edittextLabel.setHintTextColor(getResources().getColor(R.color.hint_color));
            edittextLabel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});

        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("lastname") || formModels.get(position).getInput_type().equalsIgnoreCase("material_last_name")) {

            edittextLabel.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            edittextLabel.setTextAppearance(this, R.style.textStyle);
            edittextLabel.setHintTextColor(getResources().getColor(R.color.hint_color));
            edittextLabel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        }
        //Add TEXT changed listener
        edittextLabel.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formModels.get(position).setValue(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }

        });
        return viewlyt;
    }

    /**
     * Runs once the base class has bound the service, which is the earliest point where
     * sendMessage can reach it, so mode selection and form loading happen here rather than in
     * onCreate.
     */
    @Override
    protected void onServiceBound(ComponentName className, IBinder service) {
        try {
            // The add-address title is set first and replaced with the edit title only in edit
            // mode.
            setToolbarSpannedTitle(Html.fromHtml(getString(R.string.title_add_address)));

            Intent intent = getIntent();
            String TAG = intent.getStringExtra("TAG");
            // Edit mode requires the TAG extra to equal the edit string, compared
            // case-insensitively; any other or missing TAG means add mode.
            if (!TextUtils.isEmpty(TAG) && TAG.equalsIgnoreCase(getString(R.string.edit))) {
                setToolbarSpannedTitle((Html.fromHtml(getString(R.string.title_edit_address))));

                if (!intent.hasExtra(getString(R.string.guest_email))) {

                    // Without a guest email extra, the address being edited is AppState's selected
                    // address and is saved locally later; with the extra, it comes from the
                    // serialized intent extra and is sent to the service.
                    existingAddress = AppState.getInstance(this).getSelectedAddress();
                    useServerAddress = false;
                } else {

                    editingAddress = (AddressModel) intent.getSerializableExtra(getString(R.string.address_model));
                }

                //check favorite address
                if (intent.hasExtra(getString(R.string.favorite))) {
                    // For a favorite, existingAddress is parsed from the address_model extra as a
                    // JSON string, replacing any AppState address loaded above.
                    existingAddress = new Gson().fromJson(intent.getStringExtra(getString(R.string.address_model)), AddressModel.class);
                }

                submitButton.setText(getString(R.string.msg_update));
                // The button's text and isEditMode change together, so the button reads update
                // exactly when a save will be tagged as an update.
                isEditMode = true;
            }

            //read Addresses object
            String guestAddressJson = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(getString(R.string.tag_user_addresses), "");

            // A missing preference yields "", which makes the JSONObject constructor throw
            // JSONException. The catch reports it and no form is built.
            JSONObject jsonObject = new JSONObject(guestAddressJson);
            JSONArray jsonForm = jsonObject.getJSONArray("form");
            //check country form json object
            boolean flag = hasCountryDropDown(jsonForm);

            // With a country drop-down, form building is deferred: the white overlay is shown and
            // code 51 is sent, and onCountryListResult calls buildForm once the list arrives.
            // Without one, the form is built now.
            if (flag) {
                loadingOverlay.setVisibility(View.VISIBLE);
                loadingOverlay.setBackgroundColor(Color.WHITE);

                Bundle bundle = new Bundle();
                sendMessage(51, bundle);
            } else {
                buildForm(jsonForm);
            }

        } catch (Exception ex) {
            new ExceptionReportTask(this, ex, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Returns true at the first entry whose id is "country" and whose input_type is "drop_down",
     * case-insensitively. Each entry must have an "id". An entry without one throws, the catch
     * reports it, and the result is false unless a match was found before that entry.
     */
    private boolean hasCountryDropDown(JSONArray jsonForm) {

        boolean isCountryFlag = false;

        try {
            // check for a country drop down
            for (int i = 0; i < jsonForm.length(); i++) {
                JSONObject json_object = jsonForm.getJSONObject(i);
                String inputType = json_object.getString("input_type");
                String id = json_object.getString("id");

                if (id.equalsIgnoreCase("country") && inputType.equalsIgnoreCase("drop_down")) {
                    isCountryFlag = true;
                    break;
                }
            }
        } catch (Exception ex) {
            new ExceptionReportTask(this, ex, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }


        return isCountryFlag;
    }


    /**
     * Binds the container for generated fields and the layout's own submit button, and attaches
     * submitClickListener to that button.
     */
    private void initializeIds() {
        LogHelper.log(logPrefix + "initializeIds");
        formLayout = (LinearLayout) findViewById(R.id.layout_editaddress_details);
        submitButton = (Button) findViewById(R.id.editaddressactivity_submit_button);
        submitButton.setOnClickListener(submitClickListener);
    }

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LogHelper.log(logPrefix + "mbtnlistener");

            // Clicking before the form is built (empty formModels) does nothing.
            if (formModels != null && formModels.size() > 0) {
                checkEditAddress();
            }
        }
    };


    /**
     * Walks formModels in order, trimming each value in place, and stops at the first failing
     * field. Required empty fields fail first. Required filled fields of certain types then get
     * type checks, and optional fields are checked only when filled. Material types show the error
     * inline on their TextInputLayout and suppress the toast; other types build a toast message.
     * If every field passes, saveAddress runs.
     */
    private void checkEditAddress() {

        try {
            LogHelper.log(logPrefix + "checkEditAddress");

            int i = 0;
            boolean flag = true;
            boolean isToast = true;
            String message = "";

            while (i < formModels.size()) {
                String text = formModels.get(i).getValue();

                // Trimming is written back to the model, so a value of only spaces becomes "" and
                // counts as empty in the check below.
                if (text != null) formModels.get(i).setValue(text.trim());

                String label = formModels.get(i).getLabel();
                // The message is reset to the "please enter" prefix on each pass. For a missing
                // plain field, the label is appended directly: label "City" gives the prefix
                // string followed immediately by "City", with no separator added.
                message = getString(R.string.please_enter);

                if (formModels.get(i).isRequired() && TextUtils.isEmpty(formModels.get(i).getValue())) {

                    if (formModels.get(i).getInput_type().equals("material_name")) {
                        // getChildAt(i) relies on formLayout child i belonging to
                        // formModels.get(i).
                        TextInputLayout ameaTextInput = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        ameaTextInput.setError(getString(R.string.please_enter_firstname));
                        ameaTextInput.setErrorEnabled(true);
                        isToast = false;
                        flag = false;
                    } else if (formModels.get(i).getInput_type().equals("material_last_name")) {
                        TextInputLayout ameaTextInput = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        ameaTextInput.setError(getString(R.string.please_enter_lastname));
                        ameaTextInput.setErrorEnabled(true);
                        isToast = false;
                        flag = false;
                    } else if (formModels.get(i).getInput_type().equals("material_email")) {
                        TextInputLayout ameaTextInput = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        ameaTextInput.setError(getString(R.string.please_enter_email));
                        ameaTextInput.setErrorEnabled(true);
                        isToast = false;
                        flag = false;
                    } else if (formModels.get(i).getInput_type().equals("material_password")) {
                        TextInputLayout ameaTextInput = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        ameaTextInput.setError(getString(R.string.please_enter_password));
                        ameaTextInput.setErrorEnabled(true);
                        isToast = false;
                        flag = false;
                    } else if (formModels.get(i).getInput_type().equals("material_confirm_password")) {
                        TextInputLayout ameaTextInput = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        ameaTextInput.setError(getString(R.string.please_enter_confirm_password));
                        ameaTextInput.setErrorEnabled(true);
                        isToast = false;
                        flag = false;
                    } else {
                        // Only non-material fields reach this branch; isToast stays true, so this
                        // message is shown as a toast.
                        message = message + label;
                        flag = false;
                    }
                    // This break leaves the while loop, so only the first missing required field
                    // is reported per click.
                    break;
                } else if (formModels.get(i).isRequired() && !TextUtils.isEmpty(formModels.get(i).getValue())) {

                    boolean flagRegx = false;
                    // Only the listed types get a second-stage check. Any other required type,
                    // such as "text", passes once it is non-empty.
                    switch (formModels.get(i).getInput_type()) {
                        case "material_name":
                            flagRegx = true;
                            break;
                        case "material_last_name":
                            flagRegx = true;
                            break;
                        case "mobile_no":
                            flagRegx = true;
                            break;
                        case "material_email":
                            flagRegx = true;
                            break;
                        case "material_password":
                            flagRegx = true;
                            break;
                        case "material_confirm_password":
                            flagRegx = true;
                            break;
                        case "email":
                            flagRegx = true;
                            break;
                        case "password":
                            flagRegx = true;
                            break;
                        case "confirm_password":
                            flagRegx = true;
                            break;
                    }

                    // A break inside the switch below exits only the switch; invalid carries the
                    // failure out so the while loop can stop at this field.
                    if (flagRegx) {

                        // set when validation has to stop at this field
                        boolean invalid = false;

                        switch (formModels.get(i).getInput_type()) {
                            case "material_name":
                                TextInputLayout ameaTextInput = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                                // This branch runs only for non-empty values, so the isEmpty test
                                // is false here and the effect is to clear any inline error left
                                // from an earlier attempt.
                                if (TextUtils.isEmpty(formModels.get(i).getValue())) {
                                    ameaTextInput.setError(getString(R.string.please_enter_valid_name));
                                    ameaTextInput.setErrorEnabled(true);
                                    isToast = false;
                                    flag = false;
                                    invalid = true;
                                    break;
                                } else {
                                    ameaTextInput.setErrorEnabled(false);
                                    break;
                                }

                            case "material_last_name":
                                TextInputLayout ameaTextInput1 = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                                if (TextUtils.isEmpty(formModels.get(i).getValue())) {
                                    ameaTextInput1.setError(getString(R.string.please_enter_valid_lastname));
                                    ameaTextInput1.setErrorEnabled(true);
                                    isToast = false;
                                    flag = false;
                                    invalid = true;
                                    break;
                                } else {
                                    ameaTextInput1.setErrorEnabled(false);
                                    break;
                                }

                            case "mobile_no":
                                if (!TextUtils.isEmpty(formModels.get(i).getValue())) {

                                    // The phone format rule lives in utils.isValidPhone; a failure
                                    // sets a toast message rather than an inline error.
                                    boolean isValidMobile = utils.isValidPhone(formModels.get(i).getValue());

                                    if (!isValidMobile) {
                                        message = getString(R.string.please_enter_valid_mobile_no);
                                        flag = false;
                                        invalid = true;
                                        break;
                                    }
                                }
                                break;


                            case "material_email":
                                TextInputLayout ameaTextInput2 = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);

                                if (!TextUtils.isEmpty(formModels.get(i).getValue())) {

                                    // Patterns.EMAIL_ADDRESS must match the whole trimmed value.
                                    // Every path in this case ends in break, so control never
                                    // falls through into the "email" case.
                                    if (!Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                        ameaTextInput2.setError(getString(R.string.please_enter_valid_email));
                                        ameaTextInput2.setErrorEnabled(true);
                                        isToast = false;
                                        flag = false;
                                        invalid = true;
                                        break;
                                    } else {
                                        ameaTextInput2.setErrorEnabled(false);
                                        break;
                                    }
                                } else {
                                    ameaTextInput2.setErrorEnabled(false);
                                    break;
                                }
                            case "email":
                                if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                    if (!Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                        message = getString(R.string.please_enter_valid_email);
                                        flag = false;
                                        invalid = true;
                                        break;
                                    }
                                }
                                break;


                            case "material_password":
                                TextInputLayout ameaTextInput3 = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);

                                if (!TextUtils.isEmpty(formModels.get(i).getValue())) {

                                    // A length below 5 fails: "abcd" (4) is rejected and "abcde"
                                    // (5) passes.
                                    if (formModels.get(i).getValue().length() < 5) {
                                        ameaTextInput3.setError(getString(R.string.short_password_msg));
                                        ameaTextInput3.setErrorEnabled(true);
                                        isToast = false;
                                        flag = false;
                                        invalid = true;
                                        break;
                                    } else {
                                        ameaTextInput3.setErrorEnabled(false);
                                        break;
                                    }
                                } else {
                                    ameaTextInput3.setErrorEnabled(false);
                                    break;
                                }
                            case "password":

                                if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                    if (formModels.get(i).getValue().length() < 5) {
                                        message = getString(R.string.short_password_msg);
                                        flag = false;
                                        invalid = true;
                                        break;
                                    }
                                }
                                break;

                            case "material_confirm_password":
                                TextInputLayout ameaTextInput4 = (TextInputLayout) formLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);

                                if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                    try {
                                        // dependent_on selects the field to match by index; both
                                        // values are trimmed before comparing. If the index is out
                                        // of range or the other value is null, the exception is
                                        // reported and this field counts as passing.
                                        int dependeValue = formModels.get(i).getDependent_on();
                                        String valueToBeMatch = formModels.get(dependeValue).getValue();

                                        if (!formModels.get(i).getValue().trim().equals(valueToBeMatch.trim())) {
                                            ameaTextInput4.setError(getString(R.string.unmatch_password_msg));
                                            ameaTextInput4.setErrorEnabled(true);
                                            isToast = false;
                                            flag = false;
                                            invalid = true;
                                            break;
                                        } else {
                                            ameaTextInput4.setErrorEnabled(false);
                                            break;
                                        }
                                    } catch (Exception ex) {
                                        new ExceptionReportTask(this, ex, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                                    }

                                } else {
                                    break;
                                }

                                break;
                            case "confirm_password":
                                if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                    try {
                                        int dependeValue = formModels.get(i).getDependent_on();
                                        String valueToBeMatch = formModels.get(dependeValue).getValue();

                                        if (!formModels.get(i).getValue().trim().equals(valueToBeMatch.trim())) {
                                            message = getString(R.string.unmatch_password_msg);
                                            flag = false;
                                            invalid = true;
                                        }
                                        break;
                                    } catch (Exception ex) {
                                        new ExceptionReportTask(this, ex, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                                    }

                                } else {
                                    break;
                                }

                        }
                        // Stops the while loop at this field; otherwise i++ moves on to the next
                        // model.
                        if (invalid) {
                            break;
                        }
                    }
                } else {

                    // optional field: validated only when filled in
                    boolean invalid = false;

                    // Fields that are not required are checked only when they have a value, and
                    // only for these four types. An empty optional field always passes.
                    switch (formModels.get(i).getInput_type()) {
                        case "mobile_no":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && formModels.get(i).getValue().length() > 0
                                    && !utils.isValidPhone(formModels.get(i).getValue())) {
                                message = getString(R.string.please_enter_valid_mobile_no);
                                flag = false;
                                invalid = true;
                            }
                            break;

                        case "email":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())
                                    && !Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                message = getString(R.string.please_enter_valid_email);
                                flag = false;
                                invalid = true;
                            }
                            break;

                        case "password":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && formModels.get(i).getValue().length() < 5) {
                                message = getString(R.string.short_password_msg);
                                flag = false;
                                invalid = true;
                            }
                            break;

                        case "confirm_password":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                try {
                                    int dependeValue = formModels.get(i).getDependent_on();
                                    String valueToBeMatch = formModels.get(dependeValue).getValue();

                                    // For an optional confirm password, the length rule is applied
                                    // before the match, so a 4-character confirmation reports the
                                    // short-password message even when it matches.
                                    if (formModels.get(i).getValue().length() < 5) {
                                        message = getString(R.string.short_password_msg);
                                        flag = false;
                                        invalid = true;
                                    } else if (!formModels.get(i).getValue().trim().equals(valueToBeMatch.trim())) {
                                        message = getString(R.string.unmatch_password_msg);
                                        flag = false;
                                        invalid = true;
                                    }
                                } catch (Exception ex) {
                                    new ExceptionReportTask(this, ex, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                                }
                            }
                            break;
                    }
                    if (invalid) {
                        break;
                    }
                }

                i++;
            }

            // flag stays true only if no field failed. Inline material errors already shown for
            // earlier passing fields are cleared as each one is checked.
            if (flag) {
                saveAddress();
            } else {
                // Material failures have already shown their inline error, so no toast is shown
                // for them.
                if (isToast) showToast(message);

            }
        } catch (Exception ex) {
            new ExceptionReportTask(this, ex, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * With no network, only a toast is shown. Otherwise the model values are collected by id, and
     * the address is either stored through AppState (no user email) or sent to the service (with
     * user email), updating the loaded address in edit mode or creating a new one.
     */
    private void saveAddress() {
        LogHelper.log(logPrefix + "validateInputData");

        if (networkChecker.isNetworkAvailable()) {

            String firstName = "";
            String lastName = "";
            String mobileNumber = "";
            String address1 = "";
            String address2 = "";
            String country = "";
            String state = "";
            String pincode = "";
            String company = "";
            String city = "";

            // Ids not listed below are ignored. A field missing from the form leaves its variable
            // at "".
            for (int i = 0; i < formModels.size(); i++) {
                FormModel model = formModels.get(i);
                if (!TextUtils.isEmpty(model.getValue())) {
                    model.setValue(model.getValue().trim());
                }

                switch (model.getId()) {
                    case "first_name":
                        firstName = model.getValue();
                        break;
                    case "last_name":
                        lastName = model.getValue();
                        break;
                    case "company":
                        company = model.getValue();
                        break;
                    case "contact_number":
                        mobileNumber = model.getValue();
                        break;
                    case "address1":
                        address1 = model.getValue();
                        break;
                    case "address2":
                        address2 = model.getValue();
                        break;
                    case "country":
                        country = model.getValue();
                        break;
                    case "state":
                        state = model.getValue();
                        break;
                    case "city":
                        city = model.getValue();
                        break;
                    case "zipcode":
                        pincode = model.getValue();
                        break;
                }
            }

            //no user email: address is kept in the app state
            if (TextUtils.isEmpty(userEmail)) {
                // Local mode: in edit mode the AppState address is updated in place. Otherwise,
                // including edit mode with no existingAddress, a new AddressModel is built.
                if (isEditMode && existingAddress != null) {
                    //update address
                    existingAddress.setFirst_name(firstName);
                    existingAddress.setLast_name(lastName);
                    existingAddress.setMobile(mobileNumber);
                    existingAddress.setAddress1(address1);
                    existingAddress.setAddress2(address2);
                    existingAddress.setCompany(company);
                    existingAddress.setCity(city);
                    existingAddress.setState(state);
                    existingAddress.setCountry(country);
                    existingAddress.setPincode(pincode);
                    saveAddressLocally(existingAddress);
                } else {
                    //add address
                    AddressModel addressModel = new AddressModel();
                    // A locally created address gets no user id or email, unlike the service path
                    // below.
                    addressModel.setFirst_name(firstName);
                    addressModel.setLast_name(lastName);
                    addressModel.setMobile(mobileNumber);
                    addressModel.setAddress1(address1);
                    addressModel.setAddress2(address2);
                    addressModel.setCompany(company);
                    addressModel.setCity(city);
                    addressModel.setState(state);
                    addressModel.setCountry(country);
                    addressModel.setPincode(pincode);
                    saveAddressLocally(addressModel);
                }
            } else {
                // The service path updates editingAddress in place, keeping whatever user id and
                // email it already carries, or builds a new address whose user id and email are
                // both userEmail.
                if (isEditMode && editingAddress != null) {
                    //update address
                    editingAddress.setFirst_name(firstName);
                    editingAddress.setLast_name(lastName);
                    editingAddress.setMobile(mobileNumber);
                    editingAddress.setAddress1(address1);
                    editingAddress.setAddress2(address2);
                    editingAddress.setCompany(company);
                    editingAddress.setCity(city);
                    editingAddress.setState(state);
                    editingAddress.setCountry(country);
                    editingAddress.setPincode(pincode);
                    sendAddAddressRequest(editingAddress);
                } else {

                    //add address
                    AddressModel addressModel = new AddressModel();
                    // userEmail is stored as the user id; sendAddAddressRequest later copies
                    // getUser_id into the guest_email entry of the request bundle.
                    addressModel.setUser_id(userEmail);
                    addressModel.setFirst_name(firstName);
                    addressModel.setLast_name(lastName);
                    addressModel.setEmail(userEmail);
                    addressModel.setMobile(mobileNumber);
                    addressModel.setAddress1(address1);
                    addressModel.setAddress2(address2);
                    addressModel.setCompany(company);
                    addressModel.setCity(city);
                    addressModel.setState(state);
                    addressModel.setCountry(country);
                    addressModel.setPincode(pincode);
                    sendAddAddressRequest(addressModel);
                }
            }
        } else {
            showToast(getString(R.string.check_internet));
        }
    }

    /**
     * Packs a TAG (update or add, from isEditMode), the user id under the guest_email key, and the
     * serialized address, then shows the progress dialog and sends code 22. The reply is handled
     * by onSaveResult.
     */
    private void sendAddAddressRequest(AddressModel addressModel) {
        Bundle data = new Bundle();

        progressDialog.setTitle(getString(R.string.adding_address));
        progressDialog.setMessage(getString(R.string.please_wait));

        if (isEditMode) {
            data.putString("TAG", getString(R.string.tag_update));
        } else {
            data.putString("TAG", getString(R.string.add));
        }

        // In edit mode this is editingAddress's own user id, not necessarily userEmail.
        data.putString(getString(R.string.guest_email), addressModel.getUser_id());
        data.putSerializable(getString(R.string.address_model), addressModel);
        progressDialog.show();
        sendMessage(22, data);
    }

    /**
     * Stores the address as AppState's selected address and then sends code 22 with only a TAG;
     * the address itself goes through AppState, not the bundle. Errors are reported and leave the
     * progress dialog showing.
     */
    private void saveAddressLocally(AddressModel addressModel) {
        try {
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.show();
            Bundle data = new Bundle();
            if (isEditMode) {
                data.putString("TAG", getString(R.string.tag_update));
            } else {
                data.putString("TAG", getString(R.string.add));
            }

            //set address to Selected Address
            AppState.getInstance(this).setSelectedAddress(addressModel);

            // The selected address is set before the message is sent, so it is already in AppState
            // when the request goes out.
            sendMessage(22, data);
        } catch (Exception ex) {
            new ExceptionReportTask(this, ex, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    /**
     * Every request goes through the base class's sendMessageWithReply with this activity's
     * messenger, so replies arrive in MessageHandler.
     */
    @Override
    public void sendMessage(int what, Bundle data) {
        sendMessageWithReply(what, data, messenger);
    }

    /**
     * Routes service replies by code: 22 to onSaveResult, 25 to handlePincodeResponse, 51 to
     * onCountryListResult. Any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 22:
                    onSaveResult(msg);
                    break;

                case 25:
                    handlePincodeResponse(msg);
                    break;

                case 51:
                    onCountryListResult(msg);
                    break;
            }
        }
    }

    /**
     * Cancels the progress dialog and stores the pincode list only when the reply's TAG matches
     * the pincode string and the request succeeded. A null TAG throws, which is caught and
     * reported.
     */
    private void handlePincodeResponse(Message msg) {
        progressDialog.cancel();
        try {

            Bundle dataBundle = msg.getData();
            String TAG = dataBundle.getString("TAG");
            boolean success = dataBundle.getBoolean("REQUEST_STATUS");

            // Stores the pincode list only when the reply has the pincode TAG, reports success and
            // contains the pincode key.
            if (TAG.equalsIgnoreCase(getString(R.string.pincode))) {
                if (success) {
                    if (dataBundle.containsKey(getString(R.string.pincode))) {
                        pincodes = (ArrayList<FormModel>) dataBundle.getSerializable(getString(R.string.pincode));
                    }
                }
            }
        } catch (Exception ex) {
            new ExceptionReportTask(this, ex, "your-app-id", "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Hides the overlay, saves the country list on success, and then either shows a retry dialog
     * or rebuilds the form from preferences. A failed reply without a TAG key shows no error and
     * still builds the form; with countries left empty, the country drop-down becomes a text
     * field.
     */
    private void onCountryListResult(Message msg) {
        loadingOverlay.setVisibility(View.GONE);
        try {
            Bundle dataBundle = msg.getData();
            String message = "";
            boolean showError = false;
            boolean success = dataBundle.getBoolean("REQUEST_STATUS");

            // countries is replaced only when the key is present; otherwise it keeps any earlier
            // value, which starts as an empty list.
            if (success) {
                if (dataBundle.containsKey(getString(R.string.country_list))) {
                    countries = (ArrayList<CountryModel>) dataBundle.getSerializable(getString(R.string.country_list));
                }
            } else {
                //onErrorMessage
                if (dataBundle.containsKey("TAG")) {
                    showError = true;
                    message = dataBundle.getString(getString(R.string.message));
                }
            }

            // Only a failure carrying a TAG shows the dialog; the form is then not built until a
            // retry succeeds.
            if (showError) {
                showErrorDialog(message);
            } else {
                //read Addresses object
                try {
                    // Re-reads the same preference as onServiceBound, so the form reflects the
                    // stored JSON at the time the countries arrive.
                    String guestAddressJson = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(getString(R.string.tag_user_addresses), "");
                    JSONObject jsonObject = new JSONObject(guestAddressJson);
                    JSONArray jsonForm = jsonObject.getJSONArray("form");
                    buildForm(jsonForm);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            new ExceptionReportTask(this, ex, "your-app-id", "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * The dialog cannot be dismissed without a choice: Try again resends code 51 and shows the
     * white overlay, and Close finishes the activity.
     */
    private void showErrorDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(getString(R.string.tryagain), new DialogInterface.OnClickListener() {
                    // The overlay is shown again so the form stays blocked until
                    // onCountryListResult handles the new reply.
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Bundle bundle = new Bundle();
                            sendMessage(51, bundle);

                            loadingOverlay.setVisibility(View.VISIBLE);
                            loadingOverlay.setBackgroundColor(Color.WHITE);
                        } catch (Exception ex) {
                            new ExceptionReportTask(EditAddressActivity.this, ex, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                        }
                    }
                }).setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
            // Closing finishes without setting a result, so the caller receives the default
            // result.
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                finish();
            }
        });
        // Create the AlertDialog object
        AlertDialog alertDialog = builder.create();
        // Not cancelable, so back or an outside tap cannot leave the screen with no form and no
        // dialog.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Cancels the progress dialog and dispatches on the reply's TAG. For add or update, success
     * toasts and finishes, an access-denied message triggers the logout flow, and any other
     * failure toasts the returned message. A states reply replaces the states list; a countries or
     * cities reply is not stored.
     */
    private void onSaveResult(Message msg) {
        progressDialog.cancel();
        try {
            Bundle dataBundle = msg.getData();
            String TAG = dataBundle.getString("TAG");
            boolean success = dataBundle.getBoolean("REQUEST_STATUS");

            // The failure text is read from a bundle entry keyed by the add string itself. If it
            // is absent, message.contains throws, which is caught and reported.
            if (TAG.equalsIgnoreCase(getString(R.string.add))) {

                String message = dataBundle.getString(getString(R.string.add));

                if (success) {
                    //show address add message success message to shopper
                    showToast(getResources().getString(R.string.address_add_message));

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(getString(R.string.add), true);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                    overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                } else if (message.contains(getString(R.string.tag_access_denied))) {

                    // The access-denied check is a substring match on the returned message. The
                    // broadcast goes out before the confirm dialog appears.
                    sendBroadcast(new Intent("logout_broadcast"));

                    // showConfirmDialog comes from the base class; the callback runs the logout
                    // steps below.
                    showConfirmDialog(getString(R.string.session_expire), false, new LogoutCallback() {
                        @Override
                        public void onLogout() {
                            LogHelper.log("Base-logout-setOnClickListener");
                            Bundle data = new Bundle();
                            data.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
                            // Code 23 is sent with the source-screen macro set to the my-profile
                            // value. The result intent then carries the access-denied flag so the
                            // calling screen can react before this one finishes.
                            sendMessage(23, data);

                            //notify parent activity
                            Intent intent = new Intent();
                            intent.putExtra(getString(R.string.tag_access_denied), true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                } else {
                    showToast(message);
                }
            } else if (TAG.equalsIgnoreCase(getString(R.string.tag_update))) {

                // The update branch mirrors the add branch, except that on success it finishes
                // without setting a result intent, so the caller receives the default result.
                String message = dataBundle.getString(getString(R.string.tag_update));

                if (success) {

                    showToast(getResources().getString(R.string.address_update_msg));

                    // The exit animation is applied right after finish, the same way as in
                    // onBackPressed.
                    finish();
                    overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
                } else if (message.contains(getString(R.string.tag_access_denied))) {

                    sendBroadcast(new Intent("logout_broadcast"));

                    showConfirmDialog(getString(R.string.session_expire), false, new LogoutCallback() {
                        @Override
                        public void onLogout() {
                            LogHelper.log("Base-logout-setOnClickListener");
                            Bundle data = new Bundle();
                            data.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
                            sendMessage(23, data);

                            //notify parent activity
                            Intent intent = new Intent();
                            intent.putExtra(getString(R.string.tag_access_denied), true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                } else {
                    showToast(message);
                }
            } else if (TAG.equalsIgnoreCase(getString(R.string.countries))) {
                if (success) {
                    if (dataBundle.containsKey(getString(R.string.countries))) {
                    }
                }
            } else if (TAG.equalsIgnoreCase(getString(R.string.states))) {
                // A states reply replaces the states field, which createDropDown uses the next
                // time the state view is built.
                if (success) {
                    if (dataBundle.containsKey(getString(R.string.states))) {
                        states = (ArrayList<CountryModel>) dataBundle.getSerializable(getString(R.string.states));
                    }
                }
            } else if (TAG.equalsIgnoreCase(getString(R.string.cities))) {
                if (success) {
                }
            }
        } catch (Exception ex) {
            new ExceptionReportTask(this, ex, "your-app-id", "", getClass().getSimpleName()).execute();
        }
    }
}
