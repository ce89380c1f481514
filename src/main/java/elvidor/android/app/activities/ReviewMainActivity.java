/*
 * Runs the preview entry screen. On first run it plays a chained intro animation and asks for a
 * preview code. On later runs it reuses the code and client details saved in the package's private
 * SharedPreferences. Submitting a code shows a blocking spinner and sends request messages through
 * the base activity, with a Messenger whose replies land in ResponseHandler. A successful reply is
 * parsed and saved by processAppDetails, then a second animation chain hides the inputs, moves the
 * artwork, fades in titles and loads splash and logo images with Picasso, whose splash target
 * schedules launchMainMenu to open MainMenuTypeThree once.
 */
package elvidor.android.app.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import elvidor.android.app.MainMenuTypeThree;
import elvidor.android.app.R;
import elvidor.android.app.core.AppDispatcher;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.BaseUrlTask;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.core.AppFunctions;

/**
 * Extends ShopBaseActivity, which supplies sendMessageWithReply, the toolbar field and the
 * onServiceBound callback overridden below.
 */
public class ReviewMainActivity extends ShopBaseActivity {

    /**
     * Overwritten by the theme value show_logo_on_splash. Only the exact string "1" loads and
     * shows the logo, so any other value, such as "0" or "true", hides it.
     */
    private String showLogoFlag = "1";
    private String placeholderFlag = "1";
    private boolean reviewStarted = false;
    /**
     * Set by the first launchMainMenu runnable that passes its checks. Any later run, such as the
     * second one scheduled when the splash image arrives after onPrepareLoad already fired, sees
     * it true and does not start the menu again.
     */
    private boolean launchScheduled = false;
    private Map<String, String> extras = new HashMap<>();

    private Messenger messenger;
    private AppDispatcher appStore;
    /**
     * Both preference fields open the same file named after the package, so the two editors write
     * into one store. The code below reads and writes through appPreferences and appEditor.
     */
    private SharedPreferences previewPreferences;
    private SharedPreferences.Editor previewEditor;
    private SharedPreferences appPreferences;
    private SharedPreferences.Editor appEditor;

    private RelativeLayout previewBackground;
    private EditText codeEditText;
    private Button reviewMainButton, demoAppButton;
    private LinearLayout bottomLayout, subBottomLayout, companyNameLayout, bodyLayout, emptyLayout;

    private ImageView reviewImage;
    private RelativeLayout topBackground;
    private ProgressBar progressBar;
    /**
     * Keeps the Picasso targets strongly reachable as fields while images load, because Picasso
     * holds only a weak reference to a Target.
     */
    private ImageLoadHolder imageHolder;
    /**
     * Code of the app being previewed, set from the text box or the demo button. It stays empty
     * until the user submits, which is why processAppDetails checks it before saving.
     */
    private String previewCode = "";
    private ProgressDialog progressDialog;
    private TextView emptyHdpiText,emptyText, emptyMobileText, emptyCircleText, emptyMobileImageText;
    private TextView makeStoreText, goMobileText,greatNewsText, loadingText,previewAppText;
    private Animation bounceAnimation, fadeInAnimation, cloudOneAnimation, cloudTwoAnimation, cloudThreeAnimation;
    private ImageView circleImage, homeImage,cloudOneImage,cloudThreeImage,cloudTwoImage, mobileImage;
    private AppFunctions analyticsTracker;
    private ScaleAnimation circleGrowAnimation, circleShrinkAnimation,homeScaleAnimation;
    /**
     * Home image x position in pixels, captured when its bounce ends. The three cloud oscillation
     * ranges are computed from it, so they must be built after that point.
     */
    private float homeX;
    private boolean firstLaunch = false;
    private TextView companyNameText;
    private boolean demoAppSelected = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review_main);
        bindViews();

        // Client info is filled in before BaseUrlTask starts and before any request bundle is
        // built from appStore.
        AppGlobals.clientInfo.setCode_version(getResources().getString(R.string.code_version));
        AppGlobals.clientInfo.setIs_preview_app(true);
        // get the view from review_main.xml

        reviewImage = (ImageView) findViewById(R.id.review_main_imageView);
        progressBar = (ProgressBar) findViewById(R.id.progressBarReview);
        previewBackground = (RelativeLayout) findViewById(R.id.preview_main_background);
        topBackground = (RelativeLayout) findViewById(R.id.review_top_background);


        analyticsTracker = AppFunctions.getInstance(this);
        // The Handler is created on the main thread in onCreate, so every reply arriving through
        // this messenger runs on the UI thread and may touch views directly.
        messenger = new Messenger(new ResponseHandler());
        appStore =AppDispatcher.getInstance(this);
        // Started on every creation with the app id and API version from resources; its result is
        // not read in this class.
        new BaseUrlTask(this, getResources().getString(R.string.app_id), getResources().getString(R.string.api_version)).execute();


        // Open Preview Preferences
        // if it's the first launch, then animate views
        previewPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        previewEditor = previewPreferences.edit();

        appPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        appEditor = appPreferences.edit();

        if (appPreferences != null) {
            // A saved preview code marks a returning user: the splash header is shown at once, the
            // input areas are hidden, and onServiceBound later resends the saved code. Without
            // one, firstLaunch is set and the intro animation runs.
            if (!TextUtils.isEmpty(appPreferences.getString(getString(R.string.preview_activity_preview_code), "")))
            {
                topBackground.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                bodyLayout.setVisibility(View.GONE);
            } else {
                firstLaunch = true;
                startAnimations();
            }
        }

        // Must exist before onServiceBound or animateTitleText hands its targets to Picasso.
        imageHolder = new ImageLoadHolder();
        // A force-update message saved by an earlier 426 reply persists across launches, so the
        // blocking update dialog reappears on every start until the preference file is cleared.
        if (!TextUtils.isEmpty(appPreferences.getString(getString(R.string.preview_force_update), ""))) {
            showUpdateDialog(appPreferences.getString(getString(R.string.preview_force_update), ""));
        }

        // This button and the keyboard Done action both route to submitPreviewCode, so input
        // validation lives in one place.
        reviewMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPreviewCode();
            }
        });
    }

    /**
     * Plays the first-launch intro as a chain, each step started from the previous step's
     * onAnimationEnd. The circle scales up, shrinks to 90% and grows back, then the home image
     * bounces. Cloud one slides in while the company name fades in, then the preview text fades
     * in, and finally the code box and both buttons. The clouds run their own chain of slide-in
     * followed by endless back-and-forth. Listeners refer to fields such as circleShrinkAnimation
     * that are assigned later in this method; that works because the chain starts only on the last
     * line.
     */
    private void startAnimations() {
        String density = getDensityName();

        if (density.equalsIgnoreCase("HDPI") && density.equalsIgnoreCase("XXHDPI")) {
            emptyCircleText.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        circleImage.setVisibility(View.VISIBLE);
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_circle_scale_up);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                circleImage.startAnimation(circleShrinkAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Shrink and grow both pivot at the view centre (0.5, 0.5 relative to self) and last 200
        // ms. fillAfter holds the 0.9 scale between the two steps, so the pulse does not snap back
        // to full size in between.
        circleShrinkAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        circleShrinkAnimation.setDuration(200);
        circleShrinkAnimation.setFillAfter(true);
        circleShrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                circleImage.startAnimation(circleGrowAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        circleGrowAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        circleGrowAnimation.setDuration(200);
        circleGrowAnimation.setFillAfter(true);
        bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.shopify_fade_in);
        // A second instance of the same fade is loaded because each Animation carries a single
        // listener. Reusing fadeInAnimation for the preview text would fire this same listener
        // again when it ended, restarting the step over and over.
        final Animation fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.shopify_fade_in);
        cloudOneAnimation = AnimationUtils.loadAnimation(this,R.anim.cloud_one_left_in);
        cloudOneAnimation.setDuration(300);
        cloudOneAnimation.setFillAfter(true);
        circleGrowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                homeImage.setVisibility(View.VISIBLE);
                homeImage.startAnimation(bounceAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        cloudTwoAnimation = AnimationUtils.loadAnimation(this,R.anim.cloud_two_right_in);
        cloudTwoAnimation.setDuration(300);
        cloudTwoAnimation.setFillAfter(true);
        bounceAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Captured here, before cloud one starts, because the reflect animations built in
                // later callbacks read homeX at the moment they are created.
                homeX = homeImage.getX();
                cloudOneImage.startAnimation(cloudOneAnimation);
                companyNameText.setVisibility(View.VISIBLE);
                companyNameText.startAnimation(fadeInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                previewAppText.setVisibility(View.VISIBLE);
                previewAppText.startAnimation(fadeInAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Three separate instances so each view gets its own Animation object and state, rather
        // than three views sharing one running animation.
        final Animation bottomLayoutAnimation = AnimationUtils.loadAnimation(this,R.anim.bottom_fade_in);
        final Animation editTextAnimation =  AnimationUtils.loadAnimation(this,R.anim.bottom_fade_in);
        final Animation demoAppButtonAnimation =  AnimationUtils.loadAnimation(this,R.anim.bottom_fade_in);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                codeEditText.setVisibility(View.VISIBLE);
                codeEditText.startAnimation(editTextAnimation);
                reviewMainButton.setVisibility(View.VISIBLE);
                reviewMainButton.startAnimation(bottomLayoutAnimation);
                demoAppButton.setVisibility(View.VISIBLE);
                demoAppButton.startAnimation(demoAppButtonAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        cloudOneAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Built on demand rather than up front, so it uses the homeX recorded when the
                // bounce ended.
                TranslateAnimation cloudOneReflectAnimation = createCloudOneReflectAnimation();
                cloudOneImage.startAnimation(cloudOneReflectAnimation);
                cloudTwoImage.startAnimation(cloudTwoAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        cloudThreeAnimation = AnimationUtils.loadAnimation(this,R.anim.cloud_three_right_in);
        cloudThreeAnimation.setDuration(300);
        cloudThreeAnimation.setFillAfter(true);
        cloudTwoAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TranslateAnimation cloudTwoReflectAnimation = createCloudTwoReflectAnimation();
                cloudTwoImage.startAnimation(cloudTwoReflectAnimation);
                cloudThreeImage.startAnimation(cloudThreeAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        cloudThreeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Cloud three is revealed only as its slide begins, so it never shows in its final
                // place before moving.
                cloudThreeImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                TranslateAnimation cloudThreeBounceAnimation = createCloudThreeBounceAnimation();
                cloudThreeImage.startAnimation(cloudThreeBounceAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        // Starts the whole chain; every listener above is already attached by this point.
        circleImage.startAnimation(animation);
    }

    /**
     * Swings cloud one horizontally between offsets homeX−50 and homeX−100 pixels from its
     * laid-out position, taking 2000 ms each way and reversing forever. With homeX = 300 it moves
     * between +250 and +200.
     */
    private TranslateAnimation createCloudOneReflectAnimation() {
        TranslateAnimation slide2 = new TranslateAnimation(homeX - 50, homeX - 100, 0, 0);
        slide2.setDuration(2000);
        slide2.setFillAfter(true);
        slide2.setRepeatCount(Animation.INFINITE);
        slide2.setRepeatMode(Animation.REVERSE);
        return slide2;
    }

    private TranslateAnimation createCloudTwoReflectAnimation() {
        // Swings to the left instead, between −(homeX−70) and −(homeX−100). With homeX = 300 the
        // cloud moves between −230 and −200 pixels.
        TranslateAnimation slide3 = new TranslateAnimation(- (homeX - 70) , - (homeX - 100) , 0, 0);
        slide3.setDuration(2000);
        slide3.setFillAfter(true);
        slide3.setRepeatCount(Animation.INFINITE);
        slide3.setRepeatMode(Animation.REVERSE);
        return slide3;
    }

    private TranslateAnimation createCloudThreeBounceAnimation() {
        // A 40-pixel swing centred on −homeX. With homeX = 300 the cloud moves between −320 and
        // −280.
        TranslateAnimation translateAnimation = new TranslateAnimation(- (homeX + 20) , - (homeX - 20) , 0, 0);
        translateAnimation.setDuration(2000);
        translateAnimation.setFillAfter(true);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        return translateAnimation;
    }

    /**
     * Scales to half size over the given duration. The pivot is at half the width and 110% of the
     * height, just below the view's bottom edge, so the image shrinks down toward that point.
     * fillAfter holds the half-size result. It is used with 200 ms for the home image.
     */
    public ScaleAnimation createScaleAnimation(int duration) {
        ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.1f);
        scaleAnim.setDuration(duration);
        scaleAnim.setFillAfter(true);
        return scaleAnim;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Looks up every animated and input view, applies per-density size and visibility tweaks, and
     * wires the keyboard Done action and the demo button. Any exception raised here is caught, so
     * onCreate carries on.
     */
    private void bindViews() {

        try {
            circleImage = (ImageView) findViewById(R.id.preview_activity_circle_iv);
            homeImage = (ImageView) findViewById(R.id.preview_activity_home_iv);
            cloudOneImage = (ImageView) findViewById(R.id.preview_activity_cloud_one_iv);
            cloudTwoImage = (ImageView) findViewById(R.id.preview_activity_cloud_two_iv);
            cloudThreeImage = (ImageView) findViewById(R.id.preview_activity_cloud_three_iv);
            mobileImage = (ImageView) findViewById(R.id.preview_activity_mobile_iv);
            companyNameText = (TextView) findViewById(R.id.textview_companyname);
            previewAppText = (TextView) findViewById(R.id.textview_previewapp);
            demoAppButton = (Button) findViewById(R.id.button_demoapp);
            makeStoreText = (TextView) findViewById(R.id.textview_makestore);
            goMobileText = (TextView) findViewById(R.id.textview_gomobile);
            greatNewsText = (TextView) findViewById(R.id.textview_greatnews);
            loadingText = (TextView) findViewById(R.id.textview_loading);
            emptyHdpiText = (TextView) findViewById(R.id.textview_empty_hdpi);
            emptyText = (TextView) findViewById(R.id.textview_empty);
            emptyMobileText = (TextView) findViewById(R.id.textview_empty_mobile);
            emptyMobileImageText = (TextView) findViewById(R.id.textview_empty_mobile_iv);
            reviewMainButton = (Button) findViewById(R.id.review_main_button);
            codeEditText = (EditText) findViewById(R.id.review_main_editText);
            bottomLayout = (LinearLayout) findViewById(R.id.bottom_linearlayout);
            subBottomLayout = (LinearLayout) findViewById(R.id.subbottom_linearlayout);
            companyNameLayout = (LinearLayout) findViewById(R.id.companyname_linearlayout);
            bodyLayout = (LinearLayout) findViewById(R.id.body_linearlayout);
            emptyLayout = (LinearLayout) findViewById(R.id.empty_linearlayout);
            emptyCircleText = (TextView) findViewById(R.id.textview_empty_circle);

            String density = getDensityName();
            if (density.equalsIgnoreCase("HDPI")) {
                emptyHdpiText.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                // On HDPI the circle and home images get fixed sizes. Layout params are in pixels,
                // and this runs in onCreate before the first layout pass, so the new sizes take
                // effect without an extra layout request.
                circleImage.getLayoutParams().width = 260;
                circleImage.getLayoutParams().height = 260;
                homeImage.getLayoutParams().width = 200;
                homeImage.getLayoutParams().height = 220;
            } else if (density.equalsIgnoreCase("Not perfect density")) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyHdpiText.setVisibility(View.VISIBLE);
            }

            // Listener to handleClick IME_ACTION_DONE hit
            codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                    boolean handled = false;
                    // Only IME_ACTION_DONE is consumed. Any other action returns false, so the
                    // system handles it as usual.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submitPreviewCode();
                        handled = true;
                    }
                    return handled;
                }
            });
            demoAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The demo path uses a fixed preview code instead of the text box, so it never
                    // reaches the empty-code check.
                    previewCode = "plobalsampleapp";
                    demoAppSelected = true;
                    startPreview(previewCode);
                }
            });
        } catch (Exception e) {
           ExceptionReportTask exceptionReportTask = new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName());
        }
    }

    /**
     * Same request path as submitPreviewCode, but for a code passed in directly. When connected,
     * it stores the first-launch marker, shows a non-cancelable spinner, sends type 1 with the app
     * info and code, then type 41 through requestAppDetails. Offline it only shows a toast and
     * stores nothing.
     */
    private void startPreview(String previewCode) {
        if (ConnectivityChecker.isConnected()) {
            putStringPref("is_first_launch", "is_first_launch");
            // The dialog is created once and reused, so repeated submissions do not stack dialogs.
            // It is cancelled or dismissed by the reply handlers or by showSplashScreen.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
            Bundle dataBundle = new Bundle();
            // app_details carries appStore.buildAppInfo() as a string and ID carries the code. The
            // same two keys are used for types 1 and 41 and in onServiceBound.
            dataBundle.putString("app_details", appStore.buildAppInfo().toString());
            dataBundle.putString("ID", previewCode);
            sendMessage(1, dataBundle);
            requestAppDetails();
        } else {
            showToast(getString(R.string.check_internet));
        }
    }

    /**
     * Second chain, started after a successful reply. The bottom input block slides out, then the
     * preview text, then the company name, each hidden when its animation ends, and finally
     * animateHomeIn runs. Each step needs its own Animation instance for the same listener reason
     * as in startAnimations.
     */
    private void hideInputViews() {
        final Animation bottomLayoutHideAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_down_out);
        final Animation subBottomLayoutAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_down_out);
        final Animation previewAppViewAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_down_out);
        final Animation previewCompanyViewAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_down_out);
        bottomLayout.startAnimation(bottomLayoutHideAnimation);
        bottomLayoutHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE removes the block from layout. The texts that follow are set INVISIBLE
                // instead, which keeps their space in the layout.
                bottomLayout.setVisibility(View.GONE);
                previewAppText.startAnimation(previewAppViewAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        previewAppViewAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                previewAppText.setVisibility(View.INVISIBLE);
                companyNameText.startAnimation(previewCompanyViewAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        previewCompanyViewAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                companyNameText.setVisibility(View.INVISIBLE);
                animateHomeIn();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Moves the circle and home image down by per-density pixel amounts with ViewPropertyAnimator.
     * After 100 ms it moves the clouds and bounces the home image, and after the bounce another
     * 100 ms delay shrinks the home image and starts animateTitleText. On LDPI and MDPI no branch
     * matches, so nothing is translated, but the delayed bounce and the rest of the chain still
     * run.
     */
    private void animateHomeIn() {
        final Handler handler = new Handler();
        final String density = getDensityName();

        // Example: on an XHDPI screen the circle moves 130 px, the home image 200 px, and later
        // each cloud 130 px. An XXHDPI screen uses 170, 280 and 240.
        if (density.equalsIgnoreCase("XHDPI")) {
            circleImage.animate().translationY(130);
            homeImage.animate().translationY(200);
            emptyMobileImageText.setVisibility(View.VISIBLE);
        } else if (density.equalsIgnoreCase("Not perfect density")) {
            circleImage.animate().translationY(240);
            homeImage.animate().translationY(400);
            emptyMobileImageText.setVisibility(View.VISIBLE);
        } else if (density.equalsIgnoreCase("HDPI")) {
            emptyHdpiText.setVisibility(View.VISIBLE);
            emptyMobileText.setVisibility(View.VISIBLE);
            circleImage.animate().translationY(50);
            homeImage.animate().translationY(40);
        } else if (density.equalsIgnoreCase("XXHDPI")) {
            circleImage.animate().translationY(170);
            homeImage.animate().translationY(280);
            emptyMobileImageText.setVisibility(View.VISIBLE);
        }

        // Simple animations moved up and down
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (density.equalsIgnoreCase("XHDPI")) {
                    cloudOneImage.animate().translationY(130);
                    cloudTwoImage.animate().translationY(130);
                    cloudThreeImage.animate().translationY(130);
                } else if (density.equalsIgnoreCase("HDPI")) {
                    cloudOneImage.animate().translationY(30);
                    cloudTwoImage.animate().translationY(30);
                    cloudThreeImage.animate().translationY(30);
                } else if (density.equalsIgnoreCase("XXHDPI")) {
                    cloudOneImage.animate().translationY(240);
                    cloudTwoImage.animate().translationY(240);
                    cloudThreeImage.animate().translationY(240);
                } else if (density.equalsIgnoreCase("Not perfect density")) {
                    cloudOneImage.animate().translationY(330);
                    cloudTwoImage.animate().translationY(330);
                    cloudThreeImage.animate().translationY(330);
                }
                // getApplicationContext is used because inside this Runnable "this" is the
                // Runnable itself; any Context can load the animation resource.
                final Animation homeBounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_home);
                homeImage.startAnimation(homeBounceAnimation);
                final Animation circleBounceAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_circle);
                homeBounceAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        final Handler handler = new Handler();
                        // A fresh Handler bound to the main looper, since this callback already
                        // runs on the UI thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mobileImage.setVisibility(View.VISIBLE);
                                // Stored in a field, replacing any earlier instance. When it ends,
                                // the first title line is shown and the title fade chain starts.
                                homeScaleAnimation = createScaleAnimation(200);
                                homeImage.startAnimation(homeScaleAnimation);
                                homeScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        makeStoreText.setVisibility(View.VISIBLE);
                                        animateTitleText();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                            }
                        }, 100);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }, 100);
    }

    /**
     * Maps the exact densityDpi value to a bucket name. Only the five constants match; any other
     * value, such as 213, 420 or 640, falls to "Not perfect density", which callers treat as its
     * own case. Callers compare these exact strings with equalsIgnoreCase, so renaming one here
     * must be matched at every check.
     */
    private String getDensityName() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        String densityName = "";
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                densityName = "LDPI";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                densityName = "MDPI";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                densityName = "HDPI";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                densityName = "XHDPI";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                densityName = "XXHDPI";
                break;
            default:
                densityName = "Not perfect density";
                break;
        }
        return densityName;
    }

    /**
     * Fades in the title texts one after another: make-store, then great-news (go-mobile appears
     * with it, unanimated), then loading. When the loading text finishes, it asks Picasso for the
     * splash image and, if the logo flag is "1", the logo. The splash target's callbacks then
     * carry on to the launch.
     */
    private void animateTitleText() {
        final Animation makeStoreAnimation = AnimationUtils.loadAnimation(this, R.anim.shopify_fade_in);
        final Animation greatNewsAnimation = AnimationUtils.loadAnimation(this, R.anim.shopify_fade_in);
        makeStoreText.startAnimation(makeStoreAnimation);
        makeStoreAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                goMobileText.setVisibility(View.VISIBLE);
                greatNewsText.setVisibility(View.VISIBLE);
                greatNewsText.startAnimation(greatNewsAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        final Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.shopify_fade_in);
        greatNewsAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.startAnimation(loadingAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        loadingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The splash target's onPrepareLoad already calls showSplashScreen, so launch
                // scheduling begins even before the image arrives.
                Picasso.with(ReviewMainActivity.this).load(AppGlobals.clientInfo.getSplash_path()).into(imageHolder.splashTarget);
                if (showLogoFlag.equals("1")) {
                    Picasso.with(ReviewMainActivity.this).load(AppGlobals.clientInfo.getLogo_path()).into(imageHolder.logoTarget);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onStart() {

        super.onStart();
        // setStatusBarColor exists only from API 21 (Lollipop), hence the guard; older devices
        // keep the theme's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.preview_main_color));
        }
        // The toolbar field comes from the base activity; this screen hides it on every start.
        toolbar.setVisibility(View.GONE);
    }

    /**
     * Hides the soft keyboard before anything else, then trims the input, so "  abc " becomes
     * "abc". Whitespace-only input counts as empty and shows "Please Enter Code". Unlike
     * startPreview, the first-launch marker is stored before the connectivity check, so it is
     * written even when offline.
     */
    private void submitPreviewCode() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);

        if (!TextUtils.isEmpty(codeEditText.getText().toString().trim())) {
            previewCode = codeEditText.getText().toString().trim();
            putStringPref("is_first_launch", "is_first_launch");
            if (ConnectivityChecker.isConnected()) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setMessage("Please wait...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
                Bundle dataBundle = new Bundle();
                dataBundle.putString("app_details", appStore.buildAppInfo().toString());
                dataBundle.putString("ID", previewCode);
                sendMessage(1, dataBundle);
                requestAppDetails();
            } else {
                showToast(getString(R.string.check_internet));
            }
        } else {
            Toast.makeText(this, "Please Enter Code", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Sends type 41 with the same payload when connected. ResponseHandler has cases only for types
     * 1, 24 and 42.
     */
    private void requestAppDetails() {
        if (ConnectivityChecker.isConnected()) {
            Bundle dataBundle = new Bundle();
            dataBundle.putString("app_details", appStore.buildAppInfo().toString());
            dataBundle.putString("ID", previewCode);
            sendMessage(41, dataBundle);
        }
    }

    /**
     * Every outgoing message goes through the base class with this activity's messenger as the
     * reply target, so replies sent to it reach ResponseHandler.
     */
    @Override
    public void sendMessage(int type, Bundle params) {
        sendMessageWithReply(type, params, messenger);
    }
    @SuppressLint("HandlerLeak")
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleLogoutResult(msg);
                    break;

                case 24:
                    handleLaunchMessage(msg);
                    break;

                case 42:
                    handleStatusMessage(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Handles the reply to message type 1. A true REQUEST_STATUS sends the body to
     * processAppDetails, and the input views are animated away only if client details are saved
     * afterwards: a 402 clears them, and a 426 writes none. A false status parses the body as
     * JSON, where 402 with error 1 repeats the trial-expired handling; otherwise a toast appears
     * only when no earlier client details exist.
     */
    private void handleLogoutResult(Message msg) {
       Bundle data = msg.getData();
        boolean status = data.getBoolean("REQUEST_STATUS");
        // A missing RESPONSE becomes "". On the success path, processAppDetails then reuses the
        // saved response; on the failure path, the JSONObject constructor throws and the base-URL
        // failure toast is shown.
        String response = data.getString("RESPONSE", "");

        if (status) {
            try {
                processAppDetails(response);
                if (!TextUtils.isEmpty(appPreferences.getString(getResources().getString(R.string.review_client_details), ""))) {
                    hideInputViews();
                }
            } catch (Exception e) {
                ExceptionReportTask task = new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName());
                task.execute();
                showToast(getString(R.string.unexpected_error));
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int errorCode = jsonObject.getInt("error");
                int statusCode = jsonObject.getInt("status");
                if (statusCode == 402 && errorCode == 1) {

                    // clear() wipes the whole preference file, including the saved preview code,
                    // client details and any force-update message, so the next start runs the
                    // first-launch intro again.
                    appEditor.clear();
                    appEditor.commit();

                    AppGlobals.clientInfo.setIs_free_trial_expired(true);

                    String message = jsonObject.getString("message");
                    String title = jsonObject.getString("error_msg");

                    // The expired-trial case is passed on by a broadcast with a custom action.
                    // error_code is always empty, and the attempted preview code travels under the
                    // same key used for preferences.
                    Intent intent = new Intent();
                    intent.setAction("custom.intent.action.FreeTrial");
                    intent.putExtra("message", message);
                    intent.putExtra("error_msg", title);
                    intent.putExtra("error_code", "");
                    intent.putExtra(getString(R.string.preview_activity_preview_code), previewCode);
                    sendBroadcast(intent);

                } else if (TextUtils.isEmpty(appPreferences.getString(getString(R.string.review_client_details), ""))) {
                    showToast(getString(R.string.msg_app_not_found));
                }

            } catch (Exception e) {
                showToast(getString(R.string.base_url_failure));
                ExceptionReportTask task = new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName());
            }
            // On the failure path the spinner is cancelled whatever the parse did, so the
            // non-cancelable dialog does not stay up.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    }

    private void handleLaunchMessage(Message msg) {
        // The message content is not read; any type-24 reply starts the delayed launch.
        launchMainMenu();
    }

    /**
     * Parses an app-details response and acts on its status and error codes. A 200 with error 0
     * saves the raw response and code, sends type 42, loads the app config, and reads the logo
     * flag and ecommerce platform. A 426 with error 1 saves and shows a force-update message, a
     * 402 with error 1 clears preferences and broadcasts FreeTrial, and anything else toasts
     * error_msg. An empty response falls back to the saved one, and any exception shows the
     * base-URL failure toast.
     */
    private void processAppDetails(String response) {
        try {
            // Cancelled up front, so every branch below, including the fallback and the exception,
            // leaves no spinner showing.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = new JSONObject(response);
                int errorCode = jsonObject.getInt("error");
                int statusCode = jsonObject.getInt("status");
                if (statusCode == 200 && errorCode == 0) {
                    AppGlobals.clientInfo.setIs_free_trial_expired(false);
                    appEditor.putString(getString(R.string.review_client_details), response);
                    // Keeps a saved code from being overwritten with an empty one. When
                    // onServiceBound replays stored details, the field previewCode is still "",
                    // because that method reads the code into a local variable of the same name.
                    if (!TextUtils.isEmpty(previewCode)) {
                        appEditor.putString(getString(R.string.preview_activity_preview_code), previewCode);
                    }
                    // Committed before the nested theme and dependency objects are read. A
                    // response without theme_json therefore still leaves the details saved, even
                    // though the exception path then shows a failure toast.
                    appEditor.commit();

                    JSONObject jsonApp = jsonObject.getJSONObject("app");
                    sendMessage(42, new Bundle());
                    analyticsTracker.loadAppConfig();

                    // THEME JSON
                    JSONObject themejsonObject = jsonApp.getJSONObject("theme_json");
                    // When the key is absent, the flag keeps its current value, "1" by default.
                    if (themejsonObject.has("show_logo_on_splash")) {
                        showLogoFlag = themejsonObject.getString("show_logo_on_splash");
                    }

                    // PLATFORM

                    if(jsonApp.has("dependency_json")) {
                        // dependency_json is optional, but when present it must contain ecomm with
                        // a platform string; otherwise getJSONObject or getString throws into the
                        // catch below. The stored platform later decides whether launchMainMenu
                        // sends the Shopify tracking event.
                        JSONObject jsonObjectEcomm = jsonApp.getJSONObject("dependency_json").getJSONObject("ecomm");
                        String platform = jsonObjectEcomm.getString("platform");
                        AppGlobals.clientInfo.setPlatform(platform);
                        appStore.storeEcomConfig(jsonObjectEcomm);
                    }

                } else if (statusCode == 426 && errorCode == 1) {

                    // isNull is true for both a missing key and a JSON null, so a 426 without a
                    // message shows nothing, with the spinner already cancelled above.
                    if (!jsonObject.isNull("message")) {
                        String message = jsonObject.getString("message");

                        appEditor.putString(getString(R.string.preview_force_update), message);
                        appEditor.commit();

                        showUpdateDialog(message);
                    }

                } else if (statusCode == 402 && errorCode == 1) {

                    appEditor.clear();
                    appEditor.commit();

                    AppGlobals.clientInfo.setIs_free_trial_expired(true);

                    String message = jsonObject.getString("message");
                    String title = jsonObject.getString("error_msg");
                    Intent intent = new Intent();
                    intent.setAction("custom.intent.action.FreeTrial");
                    intent.putExtra("message", message);
                    intent.putExtra("error_msg", title);
                    intent.putExtra("error_code", "");
                    intent.putExtra(getString(R.string.preview_activity_preview_code), previewCode);
                    sendBroadcast(intent);

                } else {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    showToast(jsonObject.getString("error_msg"));
                }
            } else {
                // An empty response replays the saved one. This recurses at most once, because the
                // saved value is non-empty and so takes the parsing branch.
                String previousResponse = appPreferences.getString(getResources().getString(R.string.review_client_details), "");
                if (!TextUtils.isEmpty(previousResponse)) {
                    processAppDetails(previousResponse);
                } else {
                    showToast(getString(R.string.base_url_failure));
                }
            }
        } catch (Exception e) {
            showToast(getString(R.string.base_url_failure));
            ExceptionReportTask task = new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName());
        }
    }

    private void showUpdateDialog(final String message) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.msg_update))
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(getString(R.string.msg_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String appPackageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_base_url) + appPackageName)));
                        }
                    }
                })
                .setNegativeButton(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Handles type-42 replies; an exception while reading the bundle is passed to
     * ExceptionReportTask and not rethrown.
     */
    private void handleStatusMessage(Message message) {
        try {

            message.getData().getBoolean("REQUEST_STATUS");

        } catch (Exception e) {
            ExceptionReportTask task = new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName());
            task.execute();
        }
    }

    /**
     * Called when the base activity reports its service bound. A user with saved client details
     * skips the inputs: the saved response is replayed to restore the logo flag and platform, and
     * splash and logo loads start at once. All input areas are then hidden, the spinner shows, and
     * type 1 is resent with the saved code. Without saved details, nothing happens and the
     * first-launch screen stays.
     */
    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {
        if (!TextUtils.isEmpty(appPreferences.getString(getString(R.string.review_client_details), ""))) {
            processAppDetails(appPreferences.getString(getString(R.string.review_client_details), ""));
            Picasso.with(this).load(AppGlobals.clientInfo.getSplash_path()).into(imageHolder.splashTarget);
            if (showLogoFlag.equals("1")) {
                Picasso.with(this).load(AppGlobals.clientInfo.getLogo_path()).into(imageHolder.logoTarget);
            }
            codeEditText.setVisibility(View.GONE);
            reviewMainButton.setVisibility(View.GONE);
            demoAppButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            subBottomLayout.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
            companyNameLayout.setVisibility(View.GONE);
            topBackground.setVisibility(View.VISIBLE);
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // This local shadows the field, so the field stays "" here; processAppDetails relies
            // on that when it decides whether to save a code.
            String previewCode = appPreferences.getString(getString(R.string.preview_activity_preview_code), "");
            if (!TextUtils.isEmpty(previewCode)) {
                Bundle dataBundle = new Bundle();
                dataBundle.putString("app_details", appStore.buildAppInfo().toString());
                dataBundle.putString("ID", previewCode);
                sendMessage(1, dataBundle);
            }
        }
    }

    /**
     * Waits 1200 ms, then sends type 14. On the first run only, and unless the trial has expired,
     * it logs a tracking event for Shopify stores, opens MainMenuTypeThree with the start
     * feature's menu JSON, applies a fade transition and finishes. showSplashScreen can call this
     * twice, so type 14 may be sent twice, but the menu opens once.
     */
    private void launchMainMenu() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                sendMessage(14, null);

                // With an expired trial, launchScheduled stays false and no screen is opened from
                // here.
                if (!launchScheduled && !AppGlobals.clientInfo.is_free_trial_expired()) {
                    launchScheduled = true;
                    try {
                        if (!TextUtils.isEmpty(AppGlobals.clientInfo.getPlatform()) && AppGlobals.clientInfo.getPlatform().equalsIgnoreCase("shopify")) {
                            // The label joins a fixed prefix, the client name and the client id
                            // with "+" signs, so name "Store" and id 7 give "A+Shopify+Store+7".
                            analyticsTracker.sendTrackedEvent(getString(R.string.platform_leads), getString(R.string.action_preview_click), "A+Shopify+" + AppGlobals.clientInfo.getName() + "+" + AppGlobals.clientInfo.getClient_id(), 0L, "AppViewed-S");
                            if (AppGlobals.clientInfo.is_preview_app()) {
                                if (demoAppSelected) {

                                } else {

                                }
                            }
                        }
                    } catch (Exception e) {
                        ExceptionReportTask task = new ExceptionReportTask(ReviewMainActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName());
                        task.execute();
                    }
                    Intent homeScreenIntent = new Intent(ReviewMainActivity.this, MainMenuTypeThree.class);
                    // The extra is the menu-item JSON that analyticsTracker returns for the
                    // client's start feature.
                    homeScreenIntent.putExtra("feature_json", analyticsTracker.getMenuItemJson(AppGlobals.clientInfo.getStart_feature()));
                    startActivity(homeScreenIntent);
                    overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);
                    // finish removes this activity from the back stack, so back from the menu does
                    // not return to the code screen.
                    finish();
                }
            }
        }, 1200);
    }

    /**
     * Sends the user to the home screen instead of calling super, so back never finishes this
     * activity; it stays in its task and resumes in the same state.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }


    /**
     * Pairs the two Picasso targets with the bitmaps they receive. As an inner class, it reads the
     * activity's views, flags and dialog directly.
     */
    private class ImageLoadHolder {
        private Bitmap splashBitmap = null;
        private Bitmap logoBitmap = null;

        private Target splashTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                splashBitmap = bitmap;
                // If the image was not served from Picasso's memory cache, onPrepareLoad already
                // called showSplashScreen. This second call sets the bitmap as background and
                // schedules another launch, which launchScheduled ignores.
                showSplashScreen();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                showSplashScreen();
            }
        };

        private Target logoTarget = new Target() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                logoBitmap = bitmap;
                // The loaded logo is stored in AppGlobals.clientInfo whenever it arrives, even
                // when the flag hides the image on this screen.
                if (logoBitmap != null) {
                    AppGlobals.clientInfo.setLogoBitmap(logoBitmap);
                    if (showLogoFlag.equals("1")) {
                        reviewImage.setVisibility(View.VISIBLE);
                        reviewImage.setImageBitmap(logoBitmap);
                    } else {
                        reviewImage.setVisibility(View.GONE);
                    }
                }
            }


            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

        };

        /**
         * Switches to the splash layout: the header is visible with its progress bar, and every
         * input and body area is gone. The splash bitmap becomes the header background only once
         * it has arrived, so a call from onPrepareLoad shows the plain header. Each call dismisses
         * the spinner and schedules a launch.
         */
        public void showSplashScreen() {
            topBackground.setVisibility(View.VISIBLE);
            codeEditText.setVisibility(View.GONE);
            reviewMainButton.setVisibility(View.GONE);
            demoAppButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            subBottomLayout.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
            companyNameLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            if (splashBitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(splashBitmap);
                topBackground.setBackground(drawable);
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            launchMainMenu();
        }

    }

}
