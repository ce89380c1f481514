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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import elvidor.android.app.activities.SplashActivity;
import elvidor.android.app.services.ShopifyService;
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

    public AppHost() throws Exception {
        if (sharedShop == null) {
            ShopServer.installTrust();
            sharedShop = ShopServer.start();
            sharedBackend = BackendServer.start(sharedShop.host());
        }
        shop = sharedShop;
        backend = sharedBackend;
        backend.reset();
        dropSingletons();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).edit()
                .putString("base_url", backend.baseUrl()).commit();
        ShopifyService service = Robolectric.setupService(ShopifyService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShopifyService.class),
                service.onBind(new Intent(app, ShopifyService.class)));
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
                        if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type) {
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
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            current = controller.get();
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the condition holds or the time runs out; returns whether it holds. */
    public boolean idleUntil(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) return true;
            } catch (Exception ignored) {
            }
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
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
