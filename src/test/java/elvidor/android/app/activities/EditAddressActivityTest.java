/*
 * Exercises the address book. The addresses list opens an edit form that adds or edits an address
 * and finishes itself; deleting happens from the list. setUp starts the app as PlaceOrderTest does
 * and logs in, so the customer has one saved address, while the guest test sets guest extras on
 * the list intent instead. The form's fields are found by walking the view tree: text fields by
 * their hints and the two spinners by their position. fillAndSubmit is static and takes the host,
 * so other tests can reuse it.
 */
package elvidor.android.app.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import elvidor.android.app.R;
import elvidor.android.app.home.PlaceOrderTest;
import standin.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** EditAddressActivity adds, edits and deletes the customer's addresses; the countries come from code 51. */
@RunWith(RobolectricTestRunner.class)
public class EditAddressActivityTest {
    private AppHost host;
    /**
     * Shared by the helpers. The guest test adds its extras to it before any screen is opened.
     */
    private Intent addressesIntent;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        PlaceOrderTest.start(host);
        MyAddressesActivityTest.logIn(host);
        addressesIntent = new Intent(host.app, MyAddressesActivity.class);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Depth-first walk that adds each view of the given type, the root included, in layout order.
     * The spinner lookups rely on that order: country first, province second.
     */
    private static void collect(View view, Class<?> type, List<View> out) {
        if (type.isInstance(view)) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
        }
    }

    /** Types each value into the form's text field whose hint is the label. */
    private static void type(Activity form, String... labelValue) {
        // Labels and values alternate in the arguments. Each label is checked against every text
        // field's hint, and a label that matches no hint is skipped silently; for example,
        // ("Address", "99 Bank Street") fills only the field hinted Address.
        List<View> fields = new ArrayList<>();
        collect(form.findViewById(R.id.layout_editaddress_details), EditText.class, fields);
        for (int i = 0; i < labelValue.length; i += 2) {
            for (View field : fields) {
                CharSequence hint = ((EditText) field).getHint();
                // A field without a hint can never match, so it is skipped rather than compared.
                if (hint != null && hint.toString().equals(labelValue[i])) ((EditText) field).setText(labelValue[i + 1]);
            }
        }
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // Items are turned into strings so that whole lists can be compared as text.
        for (int i = 0; i < spinner.getCount(); i++) items.add(String.valueOf(spinner.getItemAtPosition(i)));
        return items;
    }

    /** Waits for the new-address form (country and province lists), fills it in with the province and submits it. */
    static void fillAndSubmit(AppHost host, Activity form, String province) {
        List<View> spinners = new ArrayList<>();
        // The spinners appear only once the form's data has loaded, so each poll clears the list
        // and searches again until both are present.
        assertTrue(host.idleUntil(() -> {
            spinners.clear();
            collect(form.findViewById(R.id.layout_editaddress_details), Spinner.class, spinners);
            return spinners.size() == 2;
        }, 20000));
        // In tree order, the second spinner is the province list.
        Spinner provinces = (Spinner) spinners.get(1);
        // The province list starts with a "Province" prompt, so a real province is chosen by its
        // index in the list, e.g. Ontario at 1.
        provinces.setSelection(items(provinces).indexOf(province));
        type(form, "First name", "Jane", "Last name", "Doe", "Mobile number", "6135550123", "Address", "99 Bank Street",
                "City", "Ottawa", "Postal code", "K1P 5N2");
        form.findViewById(R.id.editaddressactivity_submit_button).performClick();
        // The form finishes itself after a successful save. Waiting for that ensures the save is
        // done before the list is read again.
        assertTrue(host.idleUntil(form::isFinishing, 20000));
    }

    /**
     * Launches the list afresh for each check and waits until its text contains the expected part.
     */
    private Activity addresses(String shown) {
        Activity addresses = host.launch(addressesIntent);
        assertTrue(host.idleUntil(() -> AppHost.screenText(addresses).contains(shown), 20000));
        return addresses;
    }

    private Activity openNewAddressForm() {
        addresses("").findViewById(R.id.my_addresses_add_address_view).performClick();
        Activity form = host.follow();
        assertTrue(form instanceof EditAddressActivity);
        return form;
    }

    @Test
    public void customerAddsAnAddressWithTheShopsCountries() {
        Activity form = openNewAddressForm();
        assertTrue(host.idleUntil(() -> AppHost.screenText(form).contains("Canada"), 20000));
        List<View> spinners = new ArrayList<>();
        collect(form.findViewById(R.id.layout_editaddress_details), Spinner.class, spinners);
        // The country list, and the province list for the first country with its prompt item
        // first.
        assertEquals("[Canada, United States, United Kingdom]", items((Spinner) spinners.get(0)).toString());
        assertEquals("[Province, Ontario, Quebec, British Columbia]", items((Spinner) spinners.get(1)).toString());
        fillAndSubmit(host, form, "Ontario");
        assertEquals(host.app.getString(R.string.address_add_message), ShadowToast.getTextOfLatestToast());
        // The new address must appear in the list as these joined lines, with the mobile number,
        // name and province.
        addresses("99 Bank Street\nOttawa - K1P 5N2\nCanada\nMobile: 6135550123\nJane Doe\nOntario");
    }

    /** Edits the street of the first address listed, then deletes that address. */
    private void editAndDelete(String street, String newStreet) {
        Activity addresses = addresses(street);
        // The first row of the list is the one edited and, after the edit, the one removed.
        View row = ((ListView) addresses.findViewById(R.id.myaddresses_listview)).getChildAt(0);
        row.findViewById(R.id.myaddresses_item_row_edit_view).performClick();
        Activity form = host.follow();
        // The form is filled from the saved address after it opens, so the test waits for the old
        // street before overwriting it.
        assertTrue(host.idleUntil(() -> AppHost.screenText(form).contains(street), 20000));
        // Only the street changes; the other fields keep the saved values.
        type(form, "Address", newStreet);
        form.findViewById(R.id.editaddressactivity_submit_button).performClick();
        assertTrue(host.idleUntil(form::isFinishing, 20000));
        Activity edited = addresses(newStreet);
        ((ListView) edited.findViewById(R.id.myaddresses_listview)).getChildAt(0)
                .findViewById(R.id.myaddresses_item_row_remove_view).performClick();
        // Removing asks for confirmation, and only the positive button deletes.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With its only address gone, the list must show its no-data view.
        assertTrue(host.idleUntil(() -> edited.findViewById(R.id.listview_no_data_available_textview).isShown(), 20000));
        // A fresh launch of the list confirms that the removal was stored, not just hidden.
        assertFalse(AppHost.screenText(addresses("")).contains(newStreet));
    }

    @Test
    public void customerEditsAndDeletesAnAddress() {
        editAndDelete("12 Elgin Street", "14 Elgin Street");
    }

    /** A guest's addresses are kept on the device (SQLite), by the guest's email. */
    @Test
    public void aGuestAddsEditsAndDeletesAnAddress() {
        // These extras make the list and form treat the user as a guest known by this email.
        addressesIntent.putExtra("is_guest_login", true);
        addressesIntent.putExtra(host.app.getString(R.string.guest_email), "guest@example.com");
        // The guest starts with no address, so one is added first, then edited and deleted.
        fillAndSubmit(host, openNewAddressForm(), "Quebec");
        editAndDelete("99 Bank Street", "98 Bank Street");
    }

    @Test
    public void aRequiredFieldLeftEmptyIsRefused() {
        Activity form = openNewAddressForm();
        assertTrue(host.idleUntil(() -> AppHost.screenText(form).contains("Canada"), 20000));
        // Only the names are filled in. The refusal toast must name Mobile number, and the form
        // must stay open.
        type(form, "First name", "Jane", "Last name", "Doe");
        form.findViewById(R.id.editaddressactivity_submit_button).performClick();
        assertEquals(host.app.getString(R.string.please_enter) + "Mobile number", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }
}
