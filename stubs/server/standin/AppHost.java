/*
 * The host's part of running the app under Robolectric (the part that Android itself does on a device): it starts the
 * shop and backend stand-ins, points the app's base_url setting at the backend, registers ShopifyService's binder
 * for bindService, launches activities and follows the ones that the app starts, and idles the main looper while
 * the background work answers. The stand-ins start once a JVM; each AppHost is a new start of the app's process, so
 * the app's singletons from an earlier start are dropped.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import elvidor.android.app.R;
import elvidor.android.app.activities.SplashActivity;
import elvidor.android.app.services.ShopifyService;
import privaza.android.baselib.core.AppState;
import privaza.android.baselib.core.PreferenceHelper;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import standin.backend.BackendServer;
import standin.shop.ShopServer;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {
    private static ShopServer sharedShop;
    private static BackendServer sharedBackend;

    public final ShopServer shop;
    public final BackendServer backend;
    public final Application app;
    public Activity current;
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new LinkedHashMap<>();
    private IBinder serviceBinder;

    public AppHost() throws Exception {
        if (sharedShop == null) {
            ShopServer.installTrust();
            sharedShop = ShopServer.start();
            sharedBackend = BackendServer.start(sharedShop.host());
        }
        shop = sharedShop;
        backend = sharedBackend;
        backend.reset();
        shop.serveMenus(null);
        shop.serveCustomerAccount(null);
        shop.tokenLifetime(0);
        shop.reachable(true);
        dropSingletons();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).edit()
                .putString("base_url", backend.baseUrl()).commit();
        ShopifyService service = Robolectric.setupService(ShopifyService.class);
        serviceBinder = service.onBind(new Intent(app, ShopifyService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShopifyService.class), serviceBinder);
    }

    public void stop() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets each loaded app class's static field of its own type (its getInstance singleton) back to null. */
    private static void dropSingletons() throws Exception {
        ClassLoader loader = AppHost.class.getClassLoader();
        Method findLoaded = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
        findLoaded.setAccessible(true);
        Path root = Paths.get(System.getProperty("app.classes", "target/classes"));
        for (String top : new String[]{"elvidor", "ecommerce", "privaza"}) {
            try (Stream<Path> files = Files.walk(root.resolve(top))) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String name = root.relativize(file).toString();
                    if (!name.endsWith(".class")) continue;
                    Class<?> type = (Class<?>) findLoaded.invoke(loader, name.substring(0, name.length() - 6).replace('/', '.'));
                    if (type == null) continue;
                    for (Field field : type.getDeclaredFields()) {
                        int mod = field.getModifiers();
                        // PreferenceHelper makes its one instance as it loads, and a new process would again: it stays
                        if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type && type != PreferenceHelper.class) {
                            field.setAccessible(true);
                            field.set(null, null);
                        }
                    }
                }
            }
        }
    }

    /** Opens the launcher, as a user's tap on the app's icon does. */
    public Activity launch() {
        return launch(new Intent(app, SplashActivity.class));
    }

    public Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // On Android, starting a new activity pauses and stops the one it covers; here the
            // earlier activity stays resumed. Only the intent's component class is used to pick
            // the activity, so flags such as clearing the task have no effect on which activities
            // stay open.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            current = controller.get();
            controllers.put(current, controller);
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the condition holds or the time runs out; returns whether it holds. The app's clock
     * moves on with the time idled, so its delayed work runs when due. */
    public boolean idleUntil(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                if (condition.call()) return true;
            } catch (Exception ignored) {
            }
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // an interrupt that the app's background work left on this (its main) thread: idle on
            }
        }
    }

    /** Opens the app from the launcher, marked paid, and waits until it starts the main screen; returns that intent,
     * left in place for follow(). */
    public Intent launchPaid() {
        backend.markPaid();
        launch();
        if (!idleUntil(() -> peekStarted() != null, 20000)) throw new IllegalStateException("app did not start");
        return peekStarted();
    }

    /** Opens the app from the launcher, marked paid, and returns the main screen that the launcher starts. */
    public Activity startPaid() {
        launchPaid();
        return follow();
    }

    /** Sends a message to the app's ShopifyService, as a screen does, and returns its first reply (null if none in time). */
    public Message ask(int what, Bundle data, long millis) throws Exception {
        Message[] reply = new Message[1];
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                if (reply[0] == null) reply[0] = Message.obtain(m);
            }
        });
        new Messenger(serviceBinder).send(msg);
        idleUntil(() -> reply[0] != null, millis);
        return reply[0];
    }

    /**
     * Brings the app (marked paid) to a created checkout as a customer would: opens it from the launcher, logs in (8),
     * adds the first variant of each product id to the cart (9), validates the cart (31) and, with the customer's
     * first address selected (22), creates the checkout (43) and, where the shop asks for one, sets its first shipping
     * rate (44), with the codes that the login, product, cart, address and shipping screens send.
     */
    public void checkoutAs(String email, String password, String... productIds) throws Exception {
        startPaid();
        Bundle login = new Bundle();
        login.putString(app.getString(R.string.email), email);
        login.putString(app.getString(R.string.password), password);
        ask(8, login, 20000);
        Bundle ids = new Bundle();
        LayoutModel layout = new LayoutModel();
        layout.setId(String.join(",", productIds));
        ids.putSerializable("layout_model", layout);
        for (ProductModel product : ((LayoutModel) ask(56, ids, 20000).getData().getSerializable("layout_model")).getProductModel()) {
            ShoppingCartItem item = new ShoppingCartItem();
            item.setProduct(product);
            item.setQuantity(1);
            item.setVariant_id(product.getVariantList().get(0).getVariants_Id());
            Bundle add = new Bundle();
            add.putString("TAG", app.getString(R.string.add));
            add.putSerializable(app.getString(R.string.cart_item), item);
            ask(9, add, 20000);
        }
        Bundle validate = new Bundle();
        validate.putString("TAG", app.getString(R.string.validate));
        ask(31, validate, 20000);
        Bundle list = new Bundle();
        list.putString("TAG", app.getString(R.string.list));
        ask(22, list, 20000);
        AppState.getInstance(app).setSelectedAddress(AppState.getInstance(app).getAddressList().get(0));
        Bundle order = new Bundle();
        order.putString("TAG", app.getString(R.string.login));
        Bundle placed = ask(43, order, 30000).getData();
        if (!placed.getBoolean("REQUEST_STATUS")) throw new IllegalStateException("no checkout");
        if (placed.getBoolean(app.getString(R.string.shipping_charge_req))) {
            Bundle rates = new Bundle();
            rates.putString("TAG", app.getString(R.string.list));
            Object first = ((java.util.List<?>) ask(44, rates, 20000).getData().getSerializable(app.getString(R.string.list))).get(0);
            Bundle rate = new Bundle();
            rate.putString("TAG", app.getString(R.string.set_shipping_charge));
            rate.putString(app.getString(R.string.set_shipping_charge), new com.google.gson.Gson().toJson(first));
            ask(44, rate, 20000);
        }
    }

    /** Brings back a screen that a finished one covered, as Back does: it pauses and resumes. */
    public void back(Activity activity) {
        // Android's Back finishes and destroys the top activity and runs onRestart and onStart on
        // the covered one if it was stopped. Here only the given activity is paused and resumed,
        // and the one above it stays open and unfinished.
        controllers.get(activity).pause().resume();
        current = activity;
    }

    /** The user leaves the app: each activity opened is paused, stopped and destroyed, the newest first. */
    public void quit() {
        List<ActivityController<? extends Activity>> open = new ArrayList<>(controllers.values());
        Collections.reverse(open);
        // Leaving an app with Home on Android pauses and stops its activities but does not destroy
        // them; here each one is also destroyed.
        for (ActivityController<? extends Activity> controller : open) controller.pause().stop().destroy();
        controllers.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device loses its network: connectivity reports none, and the shop can't be reached. */
    public void offline() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shop.reachable(false);
    }

    /** Opens the activity that the app started last, if any; returns it (or the current one). */
    public Activity follow() {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            launch(next);
        }
        return current;
    }

    /** The intent of the activity that the app started last, left in place for follow(). */
    public Intent peekStarted() {
        return shadowOf(app).peekNextStartedActivity();
    }

    /** What the screen shows: the text of its visible text views, one a line. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** What a part of the screen shows (e.g. a fragment's view), as screenText. */
    public static String viewText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** The first shown text view under the view (e.g. a window's decor view) that shows the text, or null. */
    public static View viewWithText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.append(text.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
