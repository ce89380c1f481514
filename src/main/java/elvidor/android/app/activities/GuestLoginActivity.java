/*
 * Shows a guest checkout form whose fields come from a bound background service, validates the
 * input and passes the guest's email on to the address screen. Once the service is bound,
 * onServiceBound sends an init request. The reply reaches MessageHandler through this activity's
 * Messenger, handleFormResponse parses the JSON form, and buildForm inflates one view per field.
 * Each field's FormModel is kept in formModels, is set as its view's tag and receives the typed
 * text through a TextWatcher, so validateAndProceed reads values from the models and finds views
 * by tag. Results from the address screen return in onActivityResult and are passed back to the
 * caller.
 */
package elvidor.android.app.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import elvidor.android.app.R;
import elvidor.android.app.core.LogHelper;
import elvidor.android.app.view.ErrorSpan;

import com.clevertap.android.sdk.CleverTapAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.Logger;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.model.IntegrationsModel;

/**
 * Guest checkout screen: builds its form from a service reply, checks the required fields and
 * forwards checkout state to the address screen and back.
 */
public class GuestLoginActivity extends ShopBaseActivity {


    /**
     * Cached in onCreate and used by every create*View method, so those methods must not run
     * before onCreate.
     */
    private LayoutInflater inflater;
    /**
     * Container that buildForm clears and refills; validateAndProceed searches it by tag to find a
     * field's view.
     */
    private LinearLayout formLayout;
    /**
     * One model per form entry, in JSON order. The create*View methods and the text watchers index
     * it by the entry's position, and validateAndProceed walks it in order.
     */
    private ArrayList<FormModel> formModels;
    private final int maxFields = 10;
    /**
     * Reply address passed with every service request, so replies are delivered to MessageHandler
     * on this activity's thread.
     */
    private Messenger messenger;

    /**
     * Set from the launching intent. It is forwarded to the address screen and picks the source
     * screen value in trackGuestLogin.
     */
    private boolean isFromBuyNow = false;
    /**
     * Read from the "payment_amount" extra, defaulting to 0 when absent, and forwarded unchanged
     * to the address screen.
     */
    private float paymentAmount;
    /**
     * Optional list from the launching intent. It is passed on only when non-null and non-empty.
     */
    private ArrayList<IntegrationsModel> integrations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_login);

        LogHelper.log("GLGPg-onCreate");

        // Reads the launch flags before any view work so later handlers can use them.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(getString(R.string.tag_is_from_buy_now))) {
                isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
            }
        }


        // The cast is unchecked; a value of another serializable type under this key would fail
        // here at runtime.
        if (intent.hasExtra(getString(R.string.integrations))) {
            integrations = (ArrayList<IntegrationsModel>) getIntent().getSerializableExtra(getString(R.string.integrations));
        }
        Logger.log("is_from_buy_now", this.getClass().getSimpleName() + " " + String.valueOf(isFromBuyNow));
        formModels = new ArrayList<>();

        inflater = getLayoutInflater();
        initializeIds();
        // Must exist before the service is bound, because onServiceBound sends the first request
        // with this messenger as the reply target.
        messenger = new Messenger(new MessageHandler());
        paymentAmount = getIntent().getFloatExtra("payment_amount", 0);
    }

    /**
     * Binds the form container and the proceed button; form fields arrive only later, through
     * buildForm.
     */
    private void initializeIds() {
        LogHelper.log("GLGPg-initializeIDS");
        formLayout = (LinearLayout) findViewById(R.id.layout_register_details);

        Button btn_proceed = (Button) findViewById(R.id.btn_proceed);
        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndProceed();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.log("GLGPg-onResume");
        // Runs on every resume, so returning from the address screen logs another screen view.
        trackScreenView();
    }

    /**
     * Sends a screen-view event with feature name, action and platform. Any failure is reported
     * through ExceptionReportTask instead of being thrown.
     */
    private void trackScreenView() {
        try {
            AppFunctions plobalFunctions = AppFunctions.getInstance(this);
            JSONObject eventExtras = new JSONObject();
            String featureName = getString(R.string.tag_analytics_guest_login);
            eventExtras.put(getString(R.string.tag_analytics_feature_name), featureName);
            eventExtras.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macroArray = new HashMap<String, Object>();
            macroArray.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            plobalFunctions.sendGaTrackingEvents(macroArray, eventExtras);
        } catch (Exception ex) {
            new ExceptionReportTask(this, ex, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Applied after super so the closing activity slides out with the reverse of the forward
        // animation.
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * Rebuilds the whole form from the JSON array. Old models and views are dropped first, so a
     * repeated reply does not duplicate fields.
     */
    private void buildForm(JSONArray buildForm) {
        LogHelper.log("GLGPg-initForm");
        formModels.clear();
        try {
            formLayout.removeAllViews();
        } catch (Exception ex) {
            new ExceptionReportTask(this, ex, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        // Each entry is parsed in its own try block, so a bad entry is reported and skipped while
        // later entries are still built. "input_type" and "label" are required: getString throws
        // when either is missing.
        for (int count = 0; count < buildForm.length(); count++) {
            try {
                View view = null;
                FormModel formModel = new FormModel();
                JSONObject jsonObject = buildForm.getJSONObject(count);
                String type = jsonObject.getString("input_type");
                String label = jsonObject.getString("label");
                // The optional keys are read only when present, so an entry without them keeps
                // FormModel's defaults.
                if (jsonObject.has("required")) {
                    formModel.setRequired(jsonObject.getBoolean("required"));

                }
                if (jsonObject.has("id")) {
                    formModel.setId(jsonObject.getString("id"));
                }
                if (jsonObject.has("min")) {
                    formModel.setMinimum_range(jsonObject.getString("min"));

                }

                if (jsonObject.has("max")) {
                    formModel.setMaximum_range(jsonObject.getString("max"));

                }
                if (jsonObject.has("dependent_on")) {
                    formModel.setDependent_on(jsonObject.getInt("dependent_on"));

                }
                formModel.setLabel(label);
                formModel.setInput_type(type);
                // Added before the view is made, because the create*View methods look the model up
                // with formModels.get(count). This lines up only while every earlier entry reached
                // this line. An entry whose type matches no case still stays in formModels and is
                // validated, but gets no view.
                formModels.add(formModel);
                switch (type) {

                    case "text":
                        view = createEditTextView(count);
                        break;
                    case "email":
                        view = createEditTextView(count);
                        break;
                    case "material_email":
                        view = createMaterialEditTextView(count);
                        break;
                    case "mobile_no":
                        view = createEditTextView(count);
                        break;
                    case "submit":
                        view = createButtonView(count);
                        break;
                    case "midtext":
                        view = createMidTextView(count);
                        break;
                    case "number":
                        view = createEditTextView(count);
                        break;
                    case "password":
                        view = createEditTextView(count);
                        break;
                    case "material_password":
                        view = createMaterialEditTextView(count);
                        break;
                    case "confirm_password":
                        view = createEditTextView(count);
                        break;
                    case "material_confirm_password":
                        view = createMaterialEditTextView(count);
                        break;
                }
                // The model is stored as the view's tag so validateAndProceed can find the
                // inflated layout with findViewWithTag(model).
                if (view != null) {
                    view.setTag(formModel);
                    if (!type.equals("time")) {
                        formLayout.addView(view);
                    }
                }
            } catch (Exception ex) {
                new ExceptionReportTask(this, ex, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    }


    /**
     * Inflates a plain text field for a "midtext" entry, with the label as hint. Its watcher
     * copies every edit into the model.
     */
    private View createMidTextView(final int position) {
        View layout = inflater.inflate(R.layout.ui_midtext, null);
        EditText ui_midText = (EditText) layout.findViewById(R.id.ui_midText);
        ui_midText.setHint(formModels.get(position).getLabel());
        if (formModels.get(position).getInput_type().equalsIgnoreCase("mobile_no")) {
            ui_midText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email")) {
            ui_midText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
            ui_midText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        ui_midText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Stores the full current text on each change, so the model always holds what is
                // on screen and validation never reads the view.
                formModels.get(position).setValue(charSequence.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return layout;
    }

    /**
     * Inflates a plain EditText for text-like entries. The input type and style follow the entry's
     * input_type, and typing is mirrored into the model.
     */
    private View createEditTextView(final int position) {
        View layout = inflater.inflate(R.layout.ui_edittext, null);
        EditText ui_editText = (EditText) layout.findViewById(R.id.ui_editText);
        ui_editText.setHint(formModels.get(position).getLabel());
        // A Java switch on a String throws NullPointerException when getId() is null. buildForm
        // catches it, so an entry without an id keeps its model but gets no view.
        switch (formModels.get(position).getId()) {

            case "password":
                String password = "";
                if (!TextUtils.isEmpty(password)) {
                    ui_editText.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "email":
                String email = "";
                if (!TextUtils.isEmpty(email)) {
                    ui_editText.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "name":
                String name = "";
                if (!TextUtils.isEmpty(name)) {
                    ui_editText.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "mobile_no":
                String mobileno = "";
                if (!TextUtils.isEmpty(mobileno)) {
                    ui_editText.setText("");
                    formModels.get(position).setValue("");
                }
                break;


            default:
                break;
        }
        // Only these input types change the keyboard and style. "text" and any other type keep the
        // layout's default input type and appearance.
        if (formModels.get(position).getInput_type().equalsIgnoreCase("mobile_no")) {
            ui_editText.setInputType(InputType.TYPE_CLASS_PHONE);
            ui_editText.setTextAppearance(this, R.style.textStyle);
            ui_editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("password") || formModels.get(position).getInput_type().equalsIgnoreCase("confirm_password")) {
            // TYPE_TEXT_VARIATION_PASSWORD only has effect combined with TYPE_CLASS_TEXT, hence
            // the OR of both flags.
            ui_editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ui_editText.setTextAppearance(this, R.style.textStyle);
            ui_editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email")) {
            ui_editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            ui_editText.setTextAppearance(this, R.style.textStyle);
            ui_editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
            ui_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            ui_editText.setTextAppearance(this, R.style.textStyle);
            ui_editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        }

        // Same mirroring as in createMidTextView; the captured position ties this watcher to its
        // own model.
        ui_editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                formModels.get(position).setValue(charSequence.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return layout;
    }

    /**
     * Inflates a button whose text is the entry's label passed through TextFormatter.formatLabel.
     */
    private View createButtonView(int position) {
        View layout = inflater.inflate(R.layout.ui_button, null);
        Button ui_button = (Button) layout.findViewById(R.id.ui_button);
        ui_button.setText(TextFormatter.formatLabel(formModels.get(position).getLabel()));
        ui_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return layout;
    }

    /**
     * Inflates a TextInputLayout around an EditText for the material_* types. The hint goes on the
     * layout so it floats as a label, and the layout is where validateAndProceed later shows
     * inline errors.
     */
    private View createMaterialEditTextView(final int position) {
        View layout = inflater.inflate(R.layout.ui_material_edittext, null);
        TextInputLayout ui_Material_EditText_TextInputLayout = (TextInputLayout) layout.findViewById(R.id.ui_Material_EditText_TextInputLayout);
        EditText ui_Material_EditText_EditText = (EditText) layout.findViewById(R.id.ui_Material_EditText_EditText);

        ui_Material_EditText_TextInputLayout.setHint(formModels.get(position).getLabel());
        switch (formModels.get(position).getId()) {

            case "password":
                String password = "";
                if (!TextUtils.isEmpty(password)) {
                    ui_Material_EditText_EditText.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "email":
                String email = "";
                if (!TextUtils.isEmpty(email)) {
                    ui_Material_EditText_EditText.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "name":
                String name = "";
                if (!TextUtils.isEmpty(name)) {
                    ui_Material_EditText_EditText.setText("");
                    formModels.get(position).setValue("");
                }
                break;
            case "mobile_no":
                String mobileno = "";
                if (!TextUtils.isEmpty(mobileno)) {
                    ui_Material_EditText_EditText.setText("");
                    formModels.get(position).setValue("");
                }
                break;


            default:
                break;
        }
        if (formModels.get(position).getInput_type().equalsIgnoreCase("mobile_no")) {
            ui_Material_EditText_EditText.setInputType(InputType.TYPE_CLASS_PHONE);
            ui_Material_EditText_EditText.setTextAppearance(this, R.style.textStyle);
            ui_Material_EditText_EditText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("password") || formModels.get(position).getInput_type().equalsIgnoreCase("confirm_password") || formModels.get(position).getInput_type().equalsIgnoreCase("material_password") || formModels.get(position).getInput_type().equalsIgnoreCase("material_confirm_password")) {
            ui_Material_EditText_EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ui_Material_EditText_EditText.setTextAppearance(this, R.style.textStyle);
            ui_Material_EditText_EditText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email") || formModels.get(position).getInput_type().equalsIgnoreCase("material_email")) {
            ui_Material_EditText_EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            ui_Material_EditText_EditText.setTextAppearance(this, R.style.textStyle);
            ui_Material_EditText_EditText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
            ui_Material_EditText_EditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            ui_Material_EditText_EditText.setTextAppearance(this, R.style.textStyle);
            ui_Material_EditText_EditText.setHintTextColor(getResources().getColor(R.color.hint_color));
        }

        // Mirrors each edit into the model just as the plain field does.
        ui_Material_EditText_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                formModels.get(position).setValue(charSequence.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return layout;
    }

    /**
     * Checks only required fields, in form order, and stops at the first failure. An empty
     * material_email or a malformed material_email gets an inline error on its TextInputLayout.
     * Any other empty required field leads to a toast. When every field passes, it opens the
     * address screen and records the guest login.
     */
    private void validateAndProceed() {
        try {

            boolean error = false;

            // set to 1 when the error is shown on the field itself instead of a toast
            int errorFocusField = 0;

            String errorMessage = "";

            // errorMessage is reset to the prompt prefix on each pass. If a required field
            // labelled "Name" is empty, the toast reads the please_enter text followed directly by
            // "Name", with no separator added here.
            for (int i = 0; i < formModels.size(); i++) {
                errorMessage = getString(R.string.please_enter);
                if (formModels.get(i).isRequired() && TextUtils.isEmpty(formModels.get(i).getValue())) {
                    // findViewWithTag matches the model by equals. The result's findViewById is
                    // called directly, so the field must have been given a material layout by
                    // buildForm.
                    if (formModels.get(i).getInput_type().equals("material_email")) {
                        TextInputLayout ui_Material_EditText_TextInputLayout = (TextInputLayout) formLayout.findViewWithTag(formModels.get(i)).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        SpannableString message_result = new SpannableString(getString(R.string.please_enter_email));
                        message_result.setSpan(new ErrorSpan(AppGlobals.appTypeface), 0, message_result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ui_Material_EditText_TextInputLayout.setError(message_result);
                        error = true;
                        // Marks that the error is already visible on the field, so the else branch
                        // below skips the toast.
                        errorFocusField = 1;
                        break;


                    } else {
                        errorMessage = errorMessage + formModels.get(i).getLabel();
                        error = true;
                        break;
                    }
                }
                // Non-empty required fields are format-checked; only material_email has a check,
                // and other types pass as they are.
                if (formModels.get(i).isRequired() && !TextUtils.isEmpty(formModels.get(i).getValue())) {
                    switch (formModels.get(i).getInput_type()) {

                        case "material_email": {
                            TextInputLayout ui_Material_EditText_TextInputLayout = (TextInputLayout) formLayout.findViewWithTag(formModels.get(i)).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && !Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                SpannableString message_result = new SpannableString(getString(R.string.please_enter_valid_email));
                                message_result.setSpan(new ErrorSpan(AppGlobals.appTypeface), 0, message_result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ui_Material_EditText_TextInputLayout.setError(message_result);
                                error = true;
                                errorFocusField = 1;
                                // This break leaves only the switch, not the for loop; the if
                                // (error) check below ends the loop.
                                break;
                            }
                            // A valid address clears an error left by an earlier attempt.
                            ui_Material_EditText_TextInputLayout.setError("");
                        }
                    }
                    if (error) {
                        break;
                    }
                }
            }
            if (!error) {
                // Takes the first model's value as the guest email, so the form's first entry must
                // be the email field. An empty form throws IndexOutOfBoundsException here, which
                // the outer catch reports.
                String guestEmail = formModels.get(0).getValue();
                Intent intent_forResult = new Intent(GuestLoginActivity.this, MyAddressesActivity.class);
                intent_forResult.putExtra("is_guest_login", true);
                intent_forResult.putExtra(getResources().getString(R.string.guest_email), guestEmail);
                intent_forResult.putExtra(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                intent_forResult.putExtra("payment_amount", paymentAmount);

                // The integrations extra is added only when there is something to send, so the
                // next screen sees it as absent otherwise.
                if (integrations != null && integrations.size() > 0)
                    intent_forResult.putExtra(getString(R.string.integrations), integrations);
                // Started for a result under REQ_CHECKOUT_FAILURE, so onActivityResult can relay
                // failure or address status back to this screen's caller.
                startActivityForResult(intent_forResult, REQ_CHECKOUT_FAILURE);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                // Analytics run after the navigation call, and the CleverTap step has its own try
                // block, so a failure there does not undo the navigation.
                trackGuestLogin(guestEmail);
                try {
                    registerCleverTapUser(guestEmail);
                } catch (Exception ex) {
                    new ExceptionReportTask(this, ex, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
                }
            } else {
                // A toast appears only for errors not already shown inline on a material field.
                if (errorFocusField == 0) {
                    showToast(errorMessage);

                }


            }
        } catch (Exception ex) {
            new ExceptionReportTask(this, ex, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * Sends a guest-login analytics event with the email. The source screen is the buy-now value
     * when isFromBuyNow is set, otherwise the place-order value.
     */
    private void trackGuestLogin(String email) {
        try {

            AppFunctions plobalFunctions = AppFunctions.getInstance(this);
            JSONObject eventExtras = new JSONObject();
            eventExtras.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_guest_login));
            eventExtras.put(getString(R.string.tag_analytics_action), getString(R.string.action_guest_login));
            HashMap<String, Object> macroArray = new HashMap<String, Object>();
            macroArray.put(getString(R.string.tag_analytics_macro_cust_email), email);
            if (isFromBuyNow) {
                macroArray.put(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_buy_now));
            } else {
                macroArray.put(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
            }
            plobalFunctions.sendAnalytics(macroArray, eventExtras);

        } catch (Exception ex) {
            new ExceptionReportTask(this, ex, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }

    }


    /**
     * Logs the guest in as a CleverTap profile with the email and email, push and SMS messaging
     * flags set to true, then writes each profile entry to the debug log.
     */
    private void registerCleverTapUser(String email) {
        try {
            CleverTapAPI mCleverTapDefaultInstance = AppState.getCleverTapInstance(this);
            HashMap<String, Object> mProfile = new HashMap<>();
            mProfile.put("Email", email);
            mProfile.put("MSG-email", true);
            mProfile.put("MSG-push", true);
            mProfile.put("MSG-sms", true);
            // onUserLogin identifies the user by the profile passed in, so every guest email
            // becomes its own CleverTap profile.
            mCleverTapDefaultInstance.onUserLogin(mProfile);
            Logger.log("Analytics", "Analytics : Clevertap");
            for (Map.Entry<String, Object> entry : mProfile.entrySet()) {
                Logger.log("Analytics", entry.getKey().toString() + " : " + entry.getValue().toString());
            }
        } catch (Exception ex) {
            new ExceptionReportTask(this, ex, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName());
        }

    }

    /**
     * Request code for the address screen. It is used in validateAndProceed and checked in
     * onActivityResult; a static final field can be declared after its use.
     */
    private static final int REQ_CHECKOUT_FAILURE = 304;

    /**
     * Relays what the address screen returned and then closes. A checkout failure takes priority
     * over the address status check. A null data intent or any other error is caught and ignored,
     * leaving this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            LogHelper.log("GLGPg-onActivityResult");
            if (requestCode == REQ_CHECKOUT_FAILURE) {
                if (data.hasExtra(getString(R.string.tag_checkout_failure))) {
                    Intent intent = new Intent();
                    // The cart validation list is copied only when cartValid is exactly "false",
                    // ignoring case. Otherwise only the failure flag goes back.
                    if (data.hasExtra(getString(R.string.cartValid)) && data.getStringExtra(getString(R.string.cartValid)).equalsIgnoreCase("false")) {
                        intent.putExtra(getString(R.string.cartValid), "false");
                        intent.putExtra(getString(R.string.validate_list), data.getSerializableExtra(getString(R.string.validate_list)));
                    }
                    intent.putExtra(getString(R.string.tag_checkout_failure), true);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } else if (data.hasExtra(getString(R.string.address_status)) && data.getIntExtra(getString(R.string.address_status), 0) == 11) {

                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.tag_guest_status), 11);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * On success, the form JSON is taken from the bundle under the list key, and the email string
     * is put into its %s-style placeholders with String.format. The parsed "form" array then goes
     * to buildForm. On failure, the service's message is shown as a toast.
     */
    private void handleFormResponse(Message message) {
        Bundle bundle = message.getData();
        if (bundle.getBoolean("REQUEST_STATUS")) {
            String msgStr = bundle.getString(getString(R.string.list));
            try {
                // A format specifier in the JSON with no matching argument, or a null msgStr,
                // throws here and is reported, leaving the form empty.
                msgStr = String.format(msgStr, getString(R.string.email));
                JSONObject jsonObject = new JSONObject(msgStr);
                JSONArray buildForm = jsonObject.getJSONArray("form");
                buildForm(buildForm);
            } catch (Exception e) {
                new ExceptionReportTask(this, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        } else {
            try {
                showToast(bundle.getString(getResources().getString(R.string.message)));
            } catch (Exception e) {
                new ExceptionReportTask(this, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Handles every reply whose TAG is not init. On success, it returns RESULT_OK with an extra of
     * 10 and closes. The service message, when non-empty, is shown whether or not the request
     * succeeded.
     */
    private void handleSubmitResponse(Message msg) {
        Bundle bundle = msg.getData();
        boolean isSuccess = bundle.getBoolean("REQUEST_STATUS");
        String message = bundle.getString(getResources().getString(R.string.message));
        if (isSuccess) {
            Intent intent = new Intent();
            intent.putExtra("GLGPg-", 10);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
        }
        if (!TextUtils.isEmpty(message))
            showToast(message);

    }

    /**
     * Every request from this screen carries this activity's messenger, so each reply goes through
     * MessageHandler.
     */
    @Override
    public void sendMessage(int serviceId, Bundle bundle) {
        sendMessageWithReply(serviceId, bundle, messenger);
    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder iBinder) {
        LogHelper.log("GLGPg-onBackgroundServiceConnected");
        setToolbarSpannedTitle(Html.fromHtml(getString(R.string.title_checkout_as_guest)));

        Bundle bundle = new Bundle();
        bundle.putSerializable("TAG", getResources().getString(R.string.init));
        // The bundle's TAG is the init string, which is how MessageHandler routes the reply to
        // handleFormResponse.
        sendMessage(37, bundle);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true shows the inflated menu.
        return true;
    }


    /**
     * Sends replies by their TAG: the init string, compared ignoring case, goes to
     * handleFormResponse and every other tag to handleSubmitResponse. Messages without a data
     * bundle or TAG are dropped. As an inner class it holds a reference to the activity, which is
     * what the HandlerLeak lint check warns about.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle != null && bundle.containsKey("TAG")) {
                if (bundle.getString("TAG").equalsIgnoreCase(getResources().getString(R.string.init))) {
                    handleFormResponse(msg);
                } else {
                    handleSubmitResponse(msg);
                }
            }
        }
    }
}
