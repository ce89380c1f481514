/*
 * Builds a registration form from a JSON description supplied by a bound background service, keeps
 * what the user types in a list of FormModel objects, validates that list and sends it back to the
 * service to create the account. Once onServiceBound runs it sends an init request; MessageHandler
 * routes the reply to handleFormResponse, which calls buildForm to inflate one row per entry. The
 * register button runs validateAndRegister, which posts a register request, and the reply reaches
 * handleRegisterResponse, which either finishes with a result or shows an alert. formModels and
 * the children of detailsLayout are used by the same index, so validation needs child i to be the
 * row built for model i.
 */
package elvidor.android.app.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.design.widget.TextInputLayout;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import elvidor.android.app.R;
import elvidor.android.app.core.LogHelper;
import elvidor.android.app.view.ErrorSpan;

import com.facebook.FacebookSdk;

import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.AppFunctions;
import privaza.android.baselib.model.FormModel;

/**
 * LoginRegisterActivity handles the registration..
 */

public class LoginRegisterActivity extends ShopBaseActivity {
    /**
     * Prefix put before every LogHelper message from this screen, so its log lines can be told
     * apart from those of other screens.
     */
    private String logTag = "RegPg-";
    /**
     * Non-cancelable progress dialog shown while a register request is in flight; only
     * handleRegisterResponse cancels it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Reply target handed to the service with each request; it wraps MessageHandler, so replies
     * are handled in handleMessage on the thread that built it in onCreate.
     */
    private Messenger messenger;
    /**
     * Container for the generated form rows; validateAndRegister finds row i with getChildAt(i),
     * so it must hold exactly one view per model, in the same order.
     */
    private LinearLayout detailsLayout;
    /**
     * One model per form entry, in JSON order; text watchers write into it as the user types, and
     * the whole list is sent as the register payload.
     */
    private ArrayList<FormModel> formModels;
    private LayoutInflater inflater;
    private CheckBox termsCheckBox;
    /**
     * Read from the payment_amount intent extra in onCreate, defaulting to 0 when the extra is
     * absent.
     */
    private float paymentAmount;
    /**
     * Span applied over each inline error message set on a TextInputLayout; it is built from
     * AppGlobals.appTypeface.
     */
    private ErrorSpan errorSpan;
    /**
     * Value placed in the register extra of the result intent when registration succeeds.
     */
    private final int successCode = 10;
    private final int requestCode = 2;
    /**
     * Screen that opened this activity, taken from the intent when present; it stays empty
     * otherwise and is sent with the registration analytics event.
     */
    private String sourceScreen = "";

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.log(logTag + "onResume");
        // Runs on every resume, not only the first, so each return to this screen is reported as
        // another screen view.
        trackScreenView();
    }


    /**
     * sending analytic screen request
     */
    private void trackScreenView() {
        // Builds the feature name and action as a JSON object and the platform macro as a map,
        // then passes both to sendGaTrackingEvents; any failure, including a JSON put error, is
        // reported rather than thrown, so analytics can never break the screen.
        try {
            AppFunctions plobalFunctions = AppFunctions.getInstance(this);
            JSONObject featuredMacros = new JSONObject();
            final String tag = getString(R.string.tag_analytics_register);
            featuredMacros.put(getString(R.string.tag_analytics_feature_name), tag);
            featuredMacros.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> mandatoryMacro = new HashMap<>();
            mandatoryMacro.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            plobalFunctions.sendGaTrackingEvents(mandatoryMacro, featuredMacros);
        } catch (Exception e) {
            // Failures are reported through ExceptionReportTask with the client app id and the
            // class name, and the screen carries on.
            new ExceptionReportTask(this, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the leave animation replaces the default transition for this finish.
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating the layout must come before initializeIds, which looks up views in it.
        setContentView(R.layout.activity_login_register);

        LogHelper.log(logTag + "onCreate");
        formModels = new ArrayList<>();
        inflater = getLayoutInflater();

        // Looks up the form container and checkbox and wires the register button; both buildForm
        // and validateAndRegister depend on these fields being set here.
        initializeIds();

        progressDialog = new ProgressDialog(this);
        // Not cancelable so the user cannot dismiss the wait dialog by back press while a
        // registration request is pending.
        progressDialog.setCancelable(false);

        //Registering the response handler with Messenger
        messenger = new Messenger(new MessageHandler());
        Intent intent = getIntent();
        paymentAmount = intent.getFloatExtra("payment_amount", 0);

        errorSpan = new ErrorSpan(AppGlobals.appTypeface);

        intent = getIntent();

        // Both the hasExtra check and the key come from the same string resource, so a missing
        // extra leaves sourceScreen as the empty string rather than null.
        if (intent != null && intent.hasExtra(getString(R.string.tag_analytics_macro_source_screen))) {
            sourceScreen = intent.getStringExtra(getString(R.string.tag_analytics_macro_source_screen));
        }
    }

    /**
     * Replaces any earlier form: it clears the models and rows, then walks the JSON array, adding
     * one model per entry and a row for each input type it knows. Each entry has its own try, so a
     * bad entry is reported and skipped while the rest still build. The index i passed to the view
     * builders is the JSON index, which matches the model's list position only while every earlier
     * entry was added.
     */
    private void buildForm(JSONArray jsonArray) {
        LogHelper.log(logTag + "initForm");
        formModels.clear();
        detailsLayout.removeAllViews();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                FormModel formModel;
                View view = null;

                formModel = new FormModel();
                JSONObject currentobject = jsonArray.getJSONObject(i);
                // Both keys are mandatory: getString throws when either is missing, so that entry
                // is reported and never added to formModels.
                String input_type = currentobject.getString("input_type");
                String label = currentobject.getString("label");

                if (currentobject.has("required"))
                    formModel.setRequired(currentobject.getBoolean("required"));

                if (currentobject.has("id"))
                    formModel.setId(currentobject.getString("id"));

                // min and max are read and stored as strings; none of the validation shown here
                // reads them.
                if (currentobject.has("min"))
                    formModel.setMinimum_range(currentobject.getString("min"));

                if (currentobject.has("max"))
                    formModel.setMaximum_range(currentobject.getString("max"));

                // Holds the list index of another entry; confirm-password validation compares
                // against formModels.get(dependent_on), so it must point at the password entry,
                // for example 3 if the password is the fourth entry.
                if (currentobject.has("dependent_on"))
                    formModel.setDependent_on(currentobject.getInt("dependent_on"));

                formModel.setLabel(label);
                formModel.setInput_type(input_type);
                // The model is added before the view is built, because each builder reads
                // formModels.get(i) for its label, id and type.
                formModels.add(formModel);

                // Plain types share the ui_edittext row, material types share the TextInputLayout
                // row, submit gets a button and midtext its own row; any other type leaves view
                // null, so the model is kept but no row is added.
                switch (input_type) {
                    case "text":
                        view = createEditTextView(i);
                        break;
                    case "submit":
                        view = createButtonView(i);
                        break;
                    case "confirm_password":
                        view = createEditTextView(i);
                        break;
                    case "mobile_no":
                        view = createEditTextView(i);
                        break;
                    case "password":
                        view = createEditTextView(i);
                        break;
                    case "number":
                        view = createEditTextView(i);
                        break;
                    case "email":
                        view = createEditTextView(i);
                        break;
                    case "midtext":
                        view = createMidtextView(i);
                        break;
                    case "material_name":
                        view = createMaterialEditText(i);
                        break;
                    case "material_last_name":
                        view = createMaterialEditText(i);
                        break;
                    case "material_email":
                        view = createMaterialEditText(i);
                        break;
                    case "material_password":
                        view = createMaterialEditText(i);
                        break;
                    case "material_confirm_password":
                        view = createMaterialEditText(i);
                        break;
                }
                if (view != null) {
                    // Each row carries its model as the view tag.
                    view.setTag(formModel);
                    if (!input_type.equals("time")) {
                        detailsLayout.addView(view);
                    }
                }
            } catch (Exception e) {
                new ExceptionReportTask(this, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }

        }
    }

    /**
     * Inflates the midtext row, uses the label as hint and mirrors every text change into the
     * model at the captured position.
     */
    private View createMidtextView(final int position) {

        View view = inflater.inflate(R.layout.ui_midtext, null);
        EditText editText = (EditText) view.findViewById(R.id.ui_midText);
        editText.setHint(formModels.get(position).getLabel());

        if (formModels.get(position).getInput_type().equalsIgnoreCase("mobile_no")) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);

        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email")) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs on each keystroke, so the model always holds the field's full current text;
                // position is fixed when the row is built.
                formModels.get(position).setValue(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }


    /**
     * Inflates a plain edit text row with the label as hint, picks the keyboard type and style
     * from the input type, and mirrors typed text into the model.
     */
    private View createEditTextView(final int position) {

        View view = inflater.inflate(R.layout.ui_edittext, null);
        EditText editText = (EditText) view.findViewById(R.id.ui_editText);
        editText.setHint(formModels.get(position).getLabel());

        // Java's switch on a String throws NullPointerException when getId() returns null;
        // buildForm then reports it and that entry gets no row although its model was already
        // added.
        switch(formModels.get(position).getId())
        {
            case "name":
                String prevName = "";
                if (!TextUtils.isEmpty(prevName)) {
                    editText.setText(prevName);
                    formModels.get(position).setValue(prevName);
                }
                break;
            case "email":
                String prevEmail = "";
                if (!TextUtils.isEmpty(prevEmail)) {
                    editText.setText(prevEmail);
                    formModels.get(position).setValue(prevEmail);
                }
                break;
            case "mobile_no":
                String prevPhoneNo = "";
                if (!TextUtils.isEmpty(prevPhoneNo)) {
                    editText.setText(prevPhoneNo);
                    formModels.get(position).setValue(prevPhoneNo);
                }
                break;
            case "password":
                String prevPassword = "";
                if (!TextUtils.isEmpty(prevPassword)) {
                    editText.setText(prevPassword);
                    formModels.get(position).setValue(prevPassword);
                }
                break;
        }
        // Phone, password, email and number fields each get a matching input type plus the shared
        // text style and hint colour; text and other types keep the layout's defaults.
        if (formModels.get(position).getInput_type().equalsIgnoreCase("mobile_no")) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("password") || formModels.get(position).getInput_type().equalsIgnoreCase("confirm_password")) {
            // Combining the text class with the password variation makes the field mask its
            // characters.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email")) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same write-through as the other rows: the model's value is replaced with the
                // whole text after every change.
                formModels.get(position).setValue(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    /**
     * Inflates a button row whose text is the entry's label capitalized by TextFormatter;
     * registration itself starts from the btn_register view wired in initializeIds.
     */
    private View createButtonView(int position) {

        View view = inflater.inflate(R.layout.ui_button, null);

        Button button = (Button) view.findViewById(R.id.ui_button);
        button.setText(TextFormatter.capitalize(formModels.get(position).getLabel()));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }


    /**
     * Inflates a TextInputLayout row; the hint goes on the layout so it floats above the text, and
     * the inner EditText is what validation and the watcher use.
     */
    private View createMaterialEditText(final int position) {
        View view = inflater.inflate(R.layout.ui_material_edittext, null);
        TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(R.id.ui_Material_EditText_TextInputLayout);
        EditText editText = (EditText) view.findViewById(R.id.ui_Material_EditText_EditText);
        textInputLayout.setHint(formModels.get(position).getLabel());

        switch(formModels.get(position).getId())
        {
            case "name":
                String prevName = "";
                if (!TextUtils.isEmpty(prevName)) {
                    editText.setText(prevName);
                    formModels.get(position).setValue(prevName);
                }
                break;

            case "lastname":
                String prevLastName = "";
                if (!TextUtils.isEmpty(prevLastName)) {
                    editText.setText(prevLastName);
                    formModels.get(position).setValue(prevLastName);
                }
                break;

            case "email":
                String prevEmail = "";
                if (!TextUtils.isEmpty(prevEmail)) {
                    editText.setText(prevEmail);
                    formModels.get(position).setValue(prevEmail);
                }
                break;

            case "mobile_no":
                String prevPhoneNo = "";
                if (!TextUtils.isEmpty(prevPhoneNo)) {
                    editText.setText(prevPhoneNo);
                    formModels.get(position).setValue(prevPhoneNo);
                }
                break;
            case "password":
                String prevPassword = "";
                if (!TextUtils.isEmpty(prevPassword)) {
                    editText.setText(prevPassword);
                    formModels.get(position).setValue(prevPassword);
                }
                break;
        }

        // The chain checks both plain and material type names, so a material type gets the same
        // keyboard type as its plain form plus a length cap.
        if (formModels.get(position).getInput_type().equalsIgnoreCase("mobile_no")) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));

        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("password") || formModels.get(position).getInput_type().equalsIgnoreCase("confirm_password") ||
                formModels.get(position).getInput_type().equalsIgnoreCase("material_password") || formModels.get(position).getInput_type().equalsIgnoreCase("material_confirm_password")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
            // setFilters replaces any filters from the layout; here a password is capped at 40
            // characters while email and name fields below are capped at 255.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});

        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("email") || formModels.get(position).getInput_type().equalsIgnoreCase("material_email")) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});

        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("number")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));

        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("name") || formModels.get(position).getInput_type().equalsIgnoreCase("material_name")) {
            // Person-name variation with suggestions off; name and lastname are checked here,
            // though only the material variants reach this builder from buildForm.
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});

        } else if (formModels.get(position).getInput_type().equalsIgnoreCase("lastname") || formModels.get(position).getInput_type().equalsIgnoreCase("material_last_name")) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editText.setTextAppearance(this, R.style.textStyle);
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(255)});
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Copies the full text into the model on every change, which is what
                // validateAndRegister later reads.
                formModels.get(position).setValue(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    /**
     * Binds the form container and checkbox, builds the terms text from the stored URL
     * preferences, and makes the register button trigger validation.
     */
    private void initializeIds() {
        LogHelper.log(logTag + "initializeIDS");
        detailsLayout = (LinearLayout) findViewById(R.id.layout_register_details);
        termsCheckBox = (CheckBox) findViewById(R.id.ui_checkbox);

        // The checkbox is shown only when at least one of the privacy or terms URLs is stored;
        // with neither it is hidden, and then validation does not require it to be checked.
        if (!TextUtils.isEmpty(preferences.getString(getString(R.string.tag_tos_url), ""))
                || !TextUtils.isEmpty(preferences.getString(getString(R.string.tag_privacy_url), ""))) {
            String url = "";
            // LinkMovementMethod together with clickable lets the anchor tags in the checkbox text
            // open their links when tapped.
            termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
            termsCheckBox.setClickable(true);
            try {
                if (!TextUtils.isEmpty(preferences.getString(getString(R.string.tag_privacy_url), ""))) {
                    url = getString(R.string.privacy_policy);
                    // The URL is put into the href through %s while the link text comes from the
                    // privacy_policy resource, giving one anchor padded with spaces.
                    url = String.format(" <a href=%s>" + url + "</a> ", preferences.getString(getString(R.string.tag_privacy_url), ""));
                }

                if (!TextUtils.isEmpty(preferences.getString(getString(R.string.tag_tos_url), ""))) {
                    String u = getString(R.string.terms_of_service);
                    u = String.format("<a href=%s>" + u + "</a>", preferences.getString(getString(R.string.tag_tos_url), ""));
                    if (!TextUtils.isEmpty(url)) {
                        // With both URLs set the text reads privacy link, the and string, then the
                        // terms link; with only terms it is just the terms link after a space.
                        url += getString(R.string.and) + " " + u;
                    } else {
                        url = " " + u;
                    }
                }
            } catch (Exception e) {
                // Any failure while building the link text hides the checkbox, which also removes
                // the terms requirement at submit.
                termsCheckBox.setVisibility(View.GONE);
            }
            // The register_tos string is followed by the built anchors and parsed as HTML.
            termsCheckBox.setText(Html.fromHtml(getString(R.string.register_tos) + url));
        } else {
            termsCheckBox.setVisibility(View.GONE);
        }

        TextView registerButton = (TextView) findViewById(R.id.btn_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.log(logTag + "btn_register-setOnClickListener");
                // Every tap revalidates the current models; nothing is sent unless validation
                // passes.
                validateAndRegister();
            }
        });
    }

    /**
     * Walks the models in order and stops at the first required field that is empty or, for
     * required fields, at the first invalid one, while optional fields are checked without
     * stopping. Material fields show an inline error on their TextInputLayout and turn off the
     * toast; other fields put their message in msg for a toast. If everything passes and the terms
     * box is satisfied, it shows the wait dialog and sends the models with the register tag.
     */
    private void validateAndRegister() {
        try {
            String msg = "";
            int code = 0;
            boolean isAllOk = true;
            // Stays true unless a material field shows an inline error, so the user gets either an
            // inline error or a toast and never both.
            boolean toast = true;

            for (int i = 0; i < formModels.size(); i++) {
                // msg is reset to the please_enter prefix at the start of every iteration, so
                // after the loop it holds whatever the last iteration left in it.
                msg = getString(R.string.please_enter);
                // A required field that is empty ends validation at once: a material field gets
                // its own inline message, and any other field gets the prefix followed by its
                // label, for example please_enter plus Mobile.
                if (formModels.get(i).isRequired() && TextUtils.isEmpty(formModels.get(i).getValue())) {
                    if (formModels.get(i).getInput_type().equals("material_name")) {
                        TextInputLayout textInputLayout = (TextInputLayout) detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        // Clearing the error first makes the layout redraw when the same message
                        // is set again on a later failed submit.
                        textInputLayout.setError("");
                        textInputLayout.requestFocus();
                        SpannableString spannableErrorString = new SpannableString(getString(R.string.please_enter_firstname));
                        spannableErrorString.setSpan(errorSpan, 0, spannableErrorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(spannableErrorString);
                        textInputLayout.setErrorEnabled(true);
                        toast = false;
                        isAllOk = false;
                    } else if (formModels.get(i).getInput_type().equals("material_last_name")) {
                        TextInputLayout textInputLayout = (TextInputLayout) detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError("");
                        textInputLayout.requestFocus();
                        SpannableString spannableErrorString = new SpannableString(getString(R.string.please_enter_lastname));
                        spannableErrorString.setSpan(errorSpan, 0, spannableErrorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(spannableErrorString);
                        textInputLayout.setErrorEnabled(true);
                        toast = false;
                        isAllOk = false;
                    } else if (formModels.get(i).getInput_type().equals("material_email")) {
                        TextInputLayout textInputLayout = (TextInputLayout) detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError("");
                        textInputLayout.requestFocus();
                        SpannableString spannableErrorString = new SpannableString(getString(R.string.please_enter_email));
                        spannableErrorString.setSpan(errorSpan, 0, spannableErrorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(spannableErrorString);
                        textInputLayout.setErrorEnabled(true);
                        toast = false;
                        isAllOk = false;
                    } else if (formModels.get(i).getInput_type().equals("material_password")) {
                        TextInputLayout textInputLayout = (TextInputLayout) detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError("");
                        textInputLayout.requestFocus();
                        SpannableString spannableErrorString = new SpannableString(getString(R.string.please_enter_password));
                        spannableErrorString.setSpan(errorSpan, 0, spannableErrorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(spannableErrorString);
                        textInputLayout.setErrorEnabled(true);
                        toast = false;
                        isAllOk = false;
                    } else if (formModels.get(i).getInput_type().equals("material_confirm_password")) {
                        TextInputLayout textInputLayout = (TextInputLayout) detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                        textInputLayout.setError("");
                        textInputLayout.requestFocus();
                        SpannableString spannableErrorString = new SpannableString(getString(R.string.please_enter_confirm_password));
                        spannableErrorString.setSpan(errorSpan, 0, spannableErrorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textInputLayout.setError(spannableErrorString);
                        textInputLayout.setErrorEnabled(true);
                        toast = false;
                        isAllOk = false;
                    } else {
                        msg += formModels.get(i).getLabel();
                        isAllOk = false;
                    }
                    // Stops at the first empty required field, so later fields are not checked and
                    // at most one problem is reported.
                    break;
                } else if (formModels.get(i).isRequired() && !TextUtils.isEmpty(formModels.get(i).getValue())) {
                    switch (formModels.get(i).getInput_type()) {
                        case "material_name":
                            TextInputLayout textInputLayout = (TextInputLayout) detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (TextUtils.isEmpty(formModels.get(i).getValue())) {
                                textInputLayout.setError("");
                                textInputLayout.requestFocus();
                                SpannableString spannableErrorString = new SpannableString(getString(R.string.please_enter_valid_name));
                                spannableErrorString.setSpan(errorSpan, 0, spannableErrorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textInputLayout.setError(spannableErrorString);
                                textInputLayout.setErrorEnabled(true);
                                toast = false;
                                isAllOk = false;
                                code = 1;
                            } else {
                                // Reaching this case the value is not empty, so the layout's
                                // earlier error is cleared and code goes back to 0.
                                textInputLayout.setErrorEnabled(false);
                                code = 0;
                            }
                            break;
                        case "material_last_name":
                            TextInputLayout textLastNameInputLayout = (TextInputLayout) detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (TextUtils.isEmpty(formModels.get(i).getValue())) {
                                textLastNameInputLayout.setError("");
                                textLastNameInputLayout.requestFocus();
                                SpannableString spannableErrorString = new SpannableString(getString(R.string.please_enter_valid_lastname));
                                spannableErrorString.setSpan(errorSpan, 0, spannableErrorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textLastNameInputLayout.setError(spannableErrorString);
                                textLastNameInputLayout.setErrorEnabled(true);
                                toast = false;
                                isAllOk = false;
                                code = 1;
                            } else {
                                textLastNameInputLayout.setErrorEnabled(false);
                                code = 0;
                            }
                            break;
                        case "mobile_no":
                            // Fails when the text is not a global phone number, or is shorter than
                            // 10 or longer than 13 characters; for example 12345 fails on length,
                            // while +14155550123 has 12 characters and passes if
                            // isGlobalPhoneNumber accepts it.
                            if ((!TextUtils.isEmpty(formModels.get(i).getValue()) &&
                                    !android.telephony.PhoneNumberUtils.isGlobalPhoneNumber(formModels.get(i).getValue()))
                                    || formModels.get(i).getValue().length() > 13 || formModels.get(i).getValue().length() < 10) {
                                msg = getString(R.string.please_enter_valid_mobile_no);
                                isAllOk = false;
                                code = 2;
                                break;
                            }
                            break;
                        case "email":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) &&
                                    !android.util.Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                msg = getString(R.string.please_enter_valid_email);
                                isAllOk = false;
                                code = 3;
                                break;
                            }
                            break;
                        case "material_email":
                            TextInputLayout textMaterialEmailInputLayout = (TextInputLayout) detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) &&
                                    !android.util.Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                textMaterialEmailInputLayout.setError("");
                                textMaterialEmailInputLayout.requestFocus();
                                SpannableString spannableErrorString = new SpannableString(getString(R.string.please_enter_valid_email));
                                spannableErrorString.setSpan(errorSpan, 0, spannableErrorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textMaterialEmailInputLayout.setError(spannableErrorString);
                                textMaterialEmailInputLayout.setErrorEnabled(true);
                                toast = false;
                                isAllOk = false;
                                code = 1;
                            } else {
                                textMaterialEmailInputLayout.setErrorEnabled(false);
                                code = 0;
                            }
                            break;
                        case "password":
                            // Under 5 characters fails: abcd is rejected while abcde passes.
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && formModels.get(i).getValue().length() < 5) {
                                msg = getString(R.string.short_password_msg);
                                isAllOk = false;
                                code = 4;
                            }
                            break;
                        case "material_password":
                            TextInputLayout textMaterialPasswordInputLayout = (TextInputLayout) detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && formModels.get(i).getValue().length() < 5) {
                                textMaterialPasswordInputLayout.setError("");
                                textMaterialPasswordInputLayout.requestFocus();
                                SpannableString spannableErrorString = new SpannableString(getString(R.string.short_password_msg));
                                spannableErrorString.setSpan(errorSpan, 0, spannableErrorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                textMaterialPasswordInputLayout.setError(spannableErrorString);
                                textMaterialPasswordInputLayout.setErrorEnabled(true);
                                toast = false;
                                isAllOk = false;
                                code = 1;
                            } else {
                                textMaterialPasswordInputLayout.setErrorEnabled(false);
                                code = 0;
                            }
                            break;
                        case "confirm_password":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                // If dependent_on is out of range or that field's value is null,
                                // the exception is reported and this field is treated as valid.
                                try {
                                    // compare against the field this one depends on
                                    String dependentValue = formModels.get(formModels.get(i).getDependent_on()).getValue();
                                    // Values are trimmed before comparing, so secret1 and secret1
                                    // with a trailing space count as matching.
                                    if (!formModels.get(i).getValue().trim().equals(dependentValue.trim())) {
                                        msg = getString(R.string.unmatch_password_msg);
                                        isAllOk = false;
                                        code = 5;
                                    }
                                } catch (Exception e) {
                                    new ExceptionReportTask(this, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                                }
                            }
                            break;
                        case "material_confirm_password":
                            TextInputLayout textMaterialConfirmPasswordInputLayout = (TextInputLayout) detailsLayout.getChildAt(i).findViewById(R.id.ui_Material_EditText_TextInputLayout);
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                try {
                                    String dependentValue = formModels.get(formModels.get(i).getDependent_on()).getValue();
                                    if (!formModels.get(i).getValue().trim().equals(dependentValue.trim())) {
                                        textMaterialConfirmPasswordInputLayout.setError("");
                                        textMaterialConfirmPasswordInputLayout.requestFocus();
                                        SpannableString spannableErrorString = new SpannableString(getString(R.string.unmatch_password_msg));
                                        spannableErrorString.setSpan(errorSpan, 0, spannableErrorString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        textMaterialConfirmPasswordInputLayout.setError(spannableErrorString);
                                        textMaterialConfirmPasswordInputLayout.setErrorEnabled(true);
                                        toast = false;
                                        isAllOk = false;
                                        code = 1;
                                    } else {
                                        textMaterialConfirmPasswordInputLayout.setErrorEnabled(false);
                                        code = 0;
                                    }
                                } catch (Exception e) {
                                    new ExceptionReportTask(this, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                                }
                            }
                            break;
                    }
                    // Only a failing check leaves code nonzero; passing checks either leave it at
                    // 0 or reset it, so the loop goes on to the next field.
                    if (code != 0)
                        break;
                } else {
                    // optional fields are validated without stopping the loop
                    switch (formModels.get(i).getInput_type()) {
                        case "mobile_no":
                            // Here emptiness is checked first, so an empty optional phone passes,
                            // while a non-empty one must be a global number of 10 to 13
                            // characters.
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) &&
                                    (!PhoneNumberUtils.isGlobalPhoneNumber(formModels.get(i).getValue())
                                    || formModels.get(i).getValue().length() > 13 || formModels.get(i).getValue().length() < 10)) {
                                msg = getString(R.string.please_enter_valid_mobile_no);
                                isAllOk = false;
                            }
                            break;
                        case "email":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) &&
                                    !Patterns.EMAIL_ADDRESS.matcher(formModels.get(i).getValue()).matches()) {
                                msg = getString(R.string.please_enter_valid_email);
                                isAllOk = false;
                            }
                            break;
                        case "password":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue()) && formModels.get(i).getValue().length() < 5) {
                                msg = getString(R.string.short_password_msg);
                                isAllOk = false;
                            }
                            break;
                        case "confirm_password":
                            if (!TextUtils.isEmpty(formModels.get(i).getValue())) {
                                try {
                                    String dependentValue = formModels.get(formModels.get(i).getDependent_on()).getValue();
                                    // For an optional confirm field length is checked first, so a
                                    // four-character entry reports the short-password message even
                                    // if it matches.
                                    if (formModels.get(i).getValue().length() < 5) {
                                        msg = getString(R.string.short_password_msg);
                                        isAllOk = false;
                                    } else if (!formModels.get(i).getValue().trim().equals(dependentValue.trim())) {
                                        msg = getString(R.string.unmatch_password_msg);
                                        isAllOk = false;
                                    }
                                } catch (Exception e) {
                                    new ExceptionReportTask(this, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                                }
                            }
                            break;
                    }
                }
            }

            // The terms box is checked only after every field passed, and only while it is visible
            // and unchecked.
            if (isAllOk) {
                if (termsCheckBox.getVisibility() == View.VISIBLE && !termsCheckBox.isChecked()) {
                    String u = "";

                    if (!TextUtils.isEmpty(preferences.getString(getString(R.string.tag_privacy_url), ""))) {
                        u = getString(R.string.privacy_policy);
                    }

                    if (!TextUtils.isEmpty(preferences.getString(getString(R.string.tag_tos_url), ""))) {
                        if (!TextUtils.isEmpty(u)) {
                            // With both URLs stored the inserted text is privacy_policy, the and
                            // string and terms_of_service joined by spaces; with only one stored
                            // just that name is used.
                            u += " " + getString(R.string.and) + " " + getString(R.string.terms_of_service) + " ";
                        } else {
                            u = getString(R.string.terms_of_service);
                        }
                    }
                    // register_tos_error must contain one placeholder, which receives the names
                    // built above.
                    msg = String.format(getString(R.string.register_tos_error), u);
                    isAllOk = false;
                }
            }

            if (isAllOk) {
                progressDialog.setTitle(getResources().getString(R.string.create_account));
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                // Shown before sending; it stays up until the register reply arrives and
                // handleRegisterResponse cancels it.
                progressDialog.show();
                Bundle bundle = new Bundle();
                bundle.putSerializable("TAG", getResources().getString(R.string.register));
                // The model list itself goes in the bundle under the list key, next to the
                // register tag that tells the reply apart from the form reply.
                bundle.putSerializable(getResources().getString(R.string.list), formModels);

                // Code 20 is used for both the init and the register request; the TAG in the
                // bundle is what separates them.
                sendMessage(20, bundle);
            } else {
                // Material failures have already shown inline errors, so only the other failures
                // raise a toast with msg.
                if (toast)
                    showToast(msg);
            }
        } catch (Exception e) {
            new ExceptionReportTask(this, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * On success takes the form JSON from the list key, fills its placeholders with localized
     * labels and rebuilds the form; on failure shows the service's message as a toast.
     */
    private void handleFormResponse(Message msg) {
        Bundle data = msg.getData();
        boolean requestStatus = data.getBoolean("REQUEST_STATUS");
        String formObj;
        if (requestStatus) {
            formObj = data.getString(getString(R.string.list));
            try {
                // Fills up to five %s slots in order with the first name, last name, email,
                // password and confirm labels; Java's formatter ignores extra arguments, while a
                // sixth placeholder would throw and be reported, leaving the form unchanged.
                formObj = String.format(formObj, getString(R.string.msg_name), getString(R.string.last_name), getString(R.string.email)
                        , getString(R.string.password), getString(R.string.register_confirm_pass));
                // The form entries must sit under the form key of the top-level object; a parse
                // failure is reported and leaves the previous form in place.
                buildForm(new JSONObject(formObj).getJSONArray("form"));
            } catch (Exception exception) {
                new ExceptionReportTask(this, exception, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }

        } else {
            try {
                // A failed form request is shown as a toast of the message string from the reply
                // bundle.
                showToast(data.getString(getResources().getString(R.string.message)));
            } catch (Exception e) {
                new ExceptionReportTask(this, e, AppGlobals.clientInfo.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    }


    /**
     * Closes the wait dialog, then on success returns RESULT_OK with the register extra set to 10
     * and finishes, or on failure shows the server message in an alert and leaves the form as it
     * was.
     */
    private void handleRegisterResponse(Message msg) {

        // Cancelled before checking the status, so the dialog closes whatever the outcome.
        progressDialog.cancel();
        Bundle data = msg.getData();

        boolean requestStatus = data.getBoolean("REQUEST_STATUS");
        String message = data.getString(getResources().getString(R.string.message));
        if (requestStatus) {
            Intent intent = new Intent();
            // The caller can read the register extra from the result to see that an account was
            // created.
            intent.putExtra("register", successCode);
            setResult(Activity.RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            // The toast and the analytics event run after finish(), which is allowed because
            // finish() only schedules the activity to close.
            showToast(message);
            trackRegistration();
        } else {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(LoginRegisterActivity.this);
            builder.setMessage(message)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Dismissing only closes the alert; the user stays on the form to fix
                            // the entries and submit again.
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Routes replies from the service by the TAG in their bundle: init goes to handleFormResponse
     * and register goes to handleRegisterResponse, both compared ignoring case.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            String tag;
            Bundle data = msg.getData();
            // Messages without a bundle or TAG, or with any other tag, are ignored.
            if (data != null && data.containsKey("TAG")) {
                tag = data.getString("TAG");
                if (tag.equalsIgnoreCase(getResources().getString(R.string.init)))
                    handleFormResponse(msg);
                else if (tag.equalsIgnoreCase(getResources().getString(R.string.register)))
                    handleRegisterResponse(msg);
            }
        }
    }

    /**
     * Sending Analytics event
     */
    private void trackRegistration() {
        // Sends a register analytics event with the customer's name, email and id read from
        // Utility's key-value store plus the source screen; the name is FIRSTNAME and LASTNAME
        // joined by one space.
        try {
            Utility utility = Utility.getInstance(this);
            AppFunctions plobalFunctions = AppFunctions.getInstance(this);
            JSONObject featuredMacros = new JSONObject();
            featuredMacros.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_register));

            featuredMacros.put(getString(R.string.tag_analytics_action), getString(R.string.action_register));

            HashMap<String, Object> macroValue = new HashMap<>();
            // Only the stored FIRSTNAME and LASTNAME are read here, not the values typed into the
            // form.
            macroValue.put(getString(R.string.tag_analytics_macro_cust_name), utility.getKeyValuePair("FIRSTNAME") + " " + utility.getKeyValuePair("LASTNAME"));
            macroValue.put(getString(R.string.tag_analytics_macro_cust_email), utility.getKeyValuePair("EMAIL"));
            macroValue.put(getString(R.string.tag_analytics_macro_source_screen), sourceScreen);
            macroValue.put(getString(R.string.tag_analytics_macro_cust_id), utility.getKeyValuePair("ID"));
            plobalFunctions.sendAnalytics(macroValue, featuredMacros);

            FacebookSdk.isInitialized();
        } catch (Exception e) {
            // This report uses the app_id and api_key string resources instead of
            // AppGlobals.clientInfo.
            new ExceptionReportTask(LoginRegisterActivity.this, e, getResources().getString(R.string.app_id),
                    getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void sendMessage(int code, Bundle msg) {
        // Every request from this screen carries its own messenger, so the service's reply comes
        // back to MessageHandler.
        sendMessageWithReply(code, msg, messenger);
    }

    @Override
    protected void onServiceBound(ComponentName componentName, IBinder iBinder) {
        LogHelper.log(logTag + "onBackgroundServiceConnected");
        setToolbarSpannedTitle(Html.fromHtml(getString(R.string.title_register)));
        Bundle bundle = new Bundle();
        bundle.putSerializable("TAG", getResources().getString(R.string.init));
        // Tags the request with init so MessageHandler sends the reply to handleFormResponse.
        sendMessage(20, bundle);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the main menu resource and returns true so the menu is displayed.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
