/*
 * Walks the app's screens by simulated finger taps and checks each screen it reaches. From the
 * paid main screen it goes through Categories to a product list and that product's details. It
 * then goes back to main, through the Profile, Cart and More tabs, to login and register, and back
 * again from Home to search. Each tap goes through the window's root view, so a view that lies
 * over the target fails the test. After every tab change or opened screen, checkControls requires
 * each visible clickable view outside a scrolling container to have a size and lie inside the
 * window.
 */
package elvidor.android.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import elvidor.android.app.activities.LoginActivity;
import elvidor.android.app.activities.LoginRegisterActivity;
import elvidor.android.app.activities.ProductActivity;
import elvidor.android.app.activities.ProductDetailsActivity;
import elvidor.android.app.activities.SearchProductActivity;
import standin.AppHost;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** On a phone of 360 by 740 dp, the screens within three touches of the start are reached by touch, and no control
 * that they show is 0 px or off the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theScreensNearTheStartAreReachedByTouch() {
        Activity main = host.startPaid();
        // The first product name appearing is the sign that the home screen has loaded its data,
        // and 20 s is the limit allowed for that.
        assertTrue(host.idleUntil(() -> AppHost.screenText(main).contains("Linen Shirt"), 20000));
        checkControls(main);
        tab(main, "Categories");
        touch(withText(main, "Shirts"));
        Activity list = opened(ProductActivity.class, "Linen Shirt");
        touch(withText(list, "Linen Shirt"));
        opened(ProductDetailsActivity.class, "Add to Cart");

        // Only main is paused and resumed; the product screens stay open in the host. The host's
        // current activity becomes main again, though every call below takes main explicitly.
        host.back(main);
        // Each tab is tapped in turn, and each tab's controls are checked on the way; the walk
        // ends on More, whose page holds the logout row tapped next.
        for (String tab : new String[]{"Profile", "Cart", "More"}) tab(main, tab);
        touch(main.findViewById(R.id.layout_logout));
        // An empty text ends the wait as soon as the screen is started, because every string
        // contains it; only the screen's type and controls are checked here.
        Activity login = opened(LoginActivity.class, "");
        touch(login.findViewById(R.id.btnRegister_ActivityLogin));
        opened(LoginRegisterActivity.class, "");

        host.back(main);
        tab(main, "Home");
        touch(main.findViewById(R.id.action_search));
        opened(SearchProductActivity.class, "");
    }

    /** Touches the main screen's tab and lets its page slide in; its controls are checked. */
    private void tab(Activity main, String name) {
        touch(withText(main, name));
        ViewPager pager = (ViewPager) main.findViewById(R.id.mainViewpager);
        View window = main.getWindow().getDecorView();
        // One bitmap the size of the window is made for all passes. Drawing into it is what lets
        // the pager's scroll animation advance while the looper idles.
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        assertTrue(name + " did not slide in", host.idleUntil(() -> {
            window.draw(frame); // the frames that the slide is drawn in move it on
            // The slide has ended when the scroll offset is exactly the page index times the page
            // width; for example page 2 of a 1080 px pager settles at scrollX 2160.
            return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
        }, 5000));
        checkControls(main);
    }

    /** The screen that the last touch started, once it shows the text; its controls are checked. */
    private Activity opened(Class<? extends Activity> type, String text) {
        assertTrue(type.getSimpleName() + " not started", host.idleUntil(() -> host.peekStarted() != null, 20000));
        Activity screen = host.follow();
        assertTrue(type.getSimpleName() + " opened " + screen, type.isInstance(screen));
        assertTrue(host.idleUntil(() -> AppHost.screenText(screen).contains(text), 20000));
        checkControls(screen);
        return screen;
    }

    /** Taps the view's centre through its window, as a finger does, and idles; fails unless the view itself gets it. */
    private void touch(View view) {
        assertTrue("no such control", view != null);
        assertOnScreen(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The tap point is the view's centre in window coordinates; for example a 200x100 view at
        // (40, 300) is tapped at (140, 350).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        boolean[] reached = new boolean[1];
        // The listener only records that the event reached this view. If another view in front
        // takes the down event, reached stays false and the assertion below fails.
        view.setOnTouchListener((v, event) -> {
            reached[0] = true;
            return false; // the view goes on to handle it
        });
        long now = SystemClock.uptimeMillis();
        // Down and up are sent at the same point 50 ms apart, which is a short tap and not a long
        // press; both carry the same down time.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The recording listener is removed before anything else can touch this view.
        view.setOnTouchListener(null);
        assertTrue(describe(view) + " is covered where it is touched", reached[0]);
        // The condition is never true, so this always idles the full 300 ms, giving the click and
        // any work it starts time to run; the result is ignored.
        host.idleUntil(() -> false, 300);
    }

    /** Each control shown on the screen (a view with a click listener), but for those in scrolling lists, is on it. */
    private static void checkControls(Activity screen) {
        View root = screen.getWindow().getDecorView();
        check(root, false);
    }

    /**
     * A view that isn't VISIBLE skips its whole subtree. A scrolling container is itself checked
     * before the flag is set, but every view below it, at any depth, is exempt, since list rows
     * and off-page content may lie outside the window.
     */
    private static void check(View view, boolean scrolls) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.hasOnClickListeners() && !scrolls) assertOnScreen(view);
        scrolls |= view instanceof ScrollView || view instanceof AbsListView || view instanceof RecyclerView
                || view instanceof ViewPager;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) check(((ViewGroup) view).getChildAt(i), scrolls);
        }
    }

    private static void assertOnScreen(View view) {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getWidth() == 0 || view.getHeight() == 0) fail(describe(view) + " is 0 px");
        // Bounds are compared with the root view in window coordinates, so a view starting at x =
        // -1 or ending one pixel past the root's width fails.
        if (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > root.getWidth() || at[1] + view.getHeight() > root.getHeight()) {
            fail(describe(view) + " is off the screen, at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight());
        }
    }

    private static String describe(View view) {
        // The walk goes up to the nearest ancestor with a positive id so the failure message names
        // something findable. It stops at the root, whose parent is not a View.
        View named = view;
        while (named.getId() <= 0 && named.getParent() instanceof View) named = (View) named.getParent();
        // The result is the id's entry name when the view has one, "ImageView in layout_logout"
        // when only an ancestor does, or just the class name when none does.
        String id = named.getId() > 0 ? (named == view ? "" : view.getClass().getSimpleName() + " in ") + view.getResources().getResourceEntryName(named.getId()) : view.getClass().getSimpleName();
        return view instanceof TextView ? id + " \"" + ((TextView) view).getText() + "\"" : id;
    }

    /** The view showing the text, or the nearest one around it that takes a click (a tab, a row). */
    private static View withText(Activity screen, String text) {
        View found = AppHost.viewWithText(screen.getWindow().getDecorView(), text);
        // The walk goes up from the text to the first view with a click listener, or to a list or
        // RecyclerView row, whose clicks the list itself handles. If no such view exists the text
        // view itself is returned, and null when no text matched, which touch reports.
        for (View v = found; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners() || v.getParent() instanceof AbsListView || v.getParent() instanceof RecyclerView) return v;
        }
        return found;
    }
}
