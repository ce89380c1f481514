/*
 * Launches the filter screen with two filters parsed from JSON (Size with S and M, Colour with
 * Blue) and checks what it sends back in its result intent. setUp passes the list under the
 * R.string.list key and waits until the values list has drawn its two rows, so every test starts
 * with the Size values on screen. One test picks a value and applies it. The other picks, clears
 * all and applies, and expects a cancelled result.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import elvidor.android.app.R;
import privaza.android.baselib.model.FilterModel;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The filter screen, opened by a product list with its filters, gives the chosen values back to it. */
@RunWith(RobolectricTestRunner.class)
public class FilterActivity2Test {
    private AppHost host;
    private Activity filter;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.startPaid();
        // The JSON has unquoted names and single quotes, which Gson's fromJson accepts because it
        // reads leniently. The TypeToken keeps the element type, so each entry becomes a
        // FilterModel rather than a map.
        ArrayList<FilterModel> filters = new Gson().fromJson("[{name:'Size',values:[{label:'S'},{label:'M'}]},"
                + "{name:'Colour',values:[{label:'Blue'}]}]", new TypeToken<ArrayList<FilterModel>>() {}.getType());
        // as ProductActivity's filter bar opens it
        Intent intent = new Intent(host.app, FilterActivity2.class);
        // The list goes in as a Serializable extra, and the result is read back with
        // getSerializableExtra under the same key.
        intent.putExtra(host.app.getString(R.string.list), filters);
        filter = host.launch(intent);
        // Two children are the S and M rows of Size. tapValue relies on getChildAt, which returns
        // null until those rows are laid out.
        host.idleUntil(() -> ((ListView) filter.findViewById(R.id.filter2_category_values_lv)).getChildCount() == 2, 5000);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Clicks the row at that position in the values list. After setUp, position 0 is S and
     * position 1 is M.
     */
    private void tapValue(int position) {
        ((ListView) filter.findViewById(R.id.filter2_category_values_lv)).getChildAt(position).performClick();
    }

    @Test
    public void theChosenValuesGoBackToTheList() {
        String screen = AppHost.screenText(filter);
        assertTrue(screen, screen.contains("Size\n") && screen.contains("Colour\n") && screen.contains("S\nM\n"));
        // Picks M, so the category list then shows a count of 1 in front of Size.
        tapValue(1);
        assertTrue(AppHost.viewText(filter.findViewById(R.id.filter2_category_lv)).startsWith("1\nSize\n"));
        filter.findViewById(R.id.filter2_apply_tv).performClick();
        ShadowActivity result = shadowOf(filter);
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<FilterModel> chosen = (ArrayList<FilterModel>) result.getResultIntent().getSerializableExtra(host.app.getString(R.string.list));
        // Only the picked value is flagged by isRequired, and Colour, which was never touched,
        // reports zero selected.
        assertEquals(1, chosen.get(0).getValues_selected_count());
        assertFalse(chosen.get(0).getValues().get(0).isRequired());
        assertTrue(chosen.get(0).getValues().get(1).isRequired());
        assertEquals(0, chosen.get(1).getValues_selected_count());
    }

    @Test
    public void clearingEveryValueAppliesNoFilter() {
        // Picks S so that clear-all has a selection to undo.
        tapValue(0);
        filter.findViewById(R.id.filter2_clear_all_tv).performClick();
        // Waits until no category shows the count 1. Applying with nothing picked must then cancel
        // rather than return the list unchanged.
        assertTrue(host.idleUntil(() -> !AppHost.viewText(filter.findViewById(R.id.filter2_category_lv)).contains("1\n"), 5000));
        filter.findViewById(R.id.filter2_apply_tv).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(filter).getResultCode());
        // The result intent exists but carries no list, so the caller gets no filters to apply.
        assertFalse(shadowOf(filter).getResultIntent().hasExtra(host.app.getString(R.string.list)));
    }
}
