/*
 * Robolectric tests drive the My addresses and edit-address screens and check their effects two
 * ways. On screen they check toasts, titles, dialogs and finishing. In the shop they read back the
 * address list through shopGet. The @Before hook starts the app, connects the Shopify service and
 * stores user 301, whose address list every test reads. openMyAddresses and openAddressForm build
 * the screens as the app reaches them, and fill and pick enter the form's fields. pick keeps
 * selecting a spinner value until no progress dialog shows and the value stays selected, because
 * list replies can arrive late and reset the spinner.
 */
package com.normevo.store823.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.R;

import ecommerce.plobalapps.zepo.common.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** My addresses: add one through country, state and city, edit one, confirm one; the form's refusals. */
public class AddressJobsTest extends AppTestBase {

    @Before
    public void signedIn() throws Exception {
        storeStartedApp();
        connectShopifyService();
        // User id 301 stored here is the id in every /users/301/addresses path below, so the
        // signed-in user and the shop's list match.
        Utility.getInstance(context()).storeUserDetails("301", "2026-09-01T10:00:00Z", "asha@example.com", "1", "823", "0", "01 Sep 2026");
    }

    @Test
    public void addAddressThroughCountryStateAndCity() throws Exception {
        final EditAddressActivity edit = openAddressForm();
        fill(edit, "Ravi Rao", "9800000009", "7 Hill Road");
        pick(edit, R.id.editaddressactivity_country_spinner, "India");
        pick(edit, R.id.editaddressactivity_state_spinner, "Karnataka");
        pick(edit, R.id.editaddressactivity_city_spinner, "Bengaluru");
        ((EditText) edit.findViewById(R.id.editaddressactivity_pincode_edittext)).setText("560001");
        edit.findViewById(R.id.editaddressactivity_submit_button).performClick();
        // A successful submit finishes the edit screen, so waiting for isFinishing orders the save
        // before the shop is read.
        waitFor("the saved address", edit::isFinishing);
        JSONArray kept = shopGet("/users/301/addresses").getJSONArray("list");
        // The new address is the list's last entry. describe joins name, address, city, state,
        // country and zip, giving exactly the values filled in above.
        assertEquals("Ravi Rao, 7 Hill Road, Bengaluru, Karnataka, India, 560001", describe(kept.getJSONObject(kept.length() - 1)));
    }

    @Test
    public void editShowsTheAddressButTheShopKeepsIt() throws Exception {
        // The count is taken before editing, so the final assert shows the failed edit stored no
        // extra address.
        int kept = shopGet("/users/301/addresses").getJSONArray("list").length();
        final MyAddressesActivity addresses = openMyAddresses();
        final ListView list = (ListView) addresses.findViewById(R.id.myaddresses_listview);
        waitFor("the addresses", () -> list.getChildCount() > 0);
        // Edit on the first row opens the form filled from that address, which is why its street
        // field already reads 5 Lake View.
        list.getChildAt(0).findViewById(R.id.myaddresses_item_row_edit_view).performClick();
        EditAddressActivity edit = openStarted(EditAddressActivity.class);
        assertEquals(edit.getString(R.string.title_edit_address), String.valueOf(edit.getTitle()));
        assertEquals("5 Lake View", ((EditText) edit.findViewById(R.id.editaddressactivity_addresses_edittext)).getText().toString());
        pick(edit, R.id.editaddressactivity_country_spinner, "India");
        pick(edit, R.id.editaddressactivity_state_spinner, "Maharashtra");
        pick(edit, R.id.editaddressactivity_city_spinner, "Pune");
        edit.findViewById(R.id.editaddressactivity_submit_button).performClick();
        assertEquals("API is not available", ShadowToast.getTextOfLatestToast()); // the shop offers no address edit
        assertEquals(kept, shopGet("/users/301/addresses").getJSONArray("list").length());
    }

    @Test
    public void confirmingAnAddressAgainAddsNoCopy() throws Exception {
        int kept = shopGet("/users/301/addresses").getJSONArray("list").length();
        // There are two rounds. The first confirms the first row, and the second confirms it
        // again, which must not add a copy.
        for (int i = 0; i < 2; i++) {
            MyAddressesActivity addresses = openMyAddresses();
            ListView list = (ListView) addresses.findViewById(R.id.myaddresses_listview);
            waitFor("the addresses", () -> list.getChildCount() > 0);
            // The row is selected as a tap would select it, because confirm acts on the selected
            // address.
            list.performItemClick(list.getChildAt(0), 0, 0);
            addresses.findViewById(R.id.my_addresses_confirm_button).performClick();
            waitFor("the confirmed address", addresses::isFinishing);
        }
        assertEquals(kept, shopGet("/users/301/addresses").getJSONArray("list").length());
    }

    @Test
    public void formRefusals() throws Exception {
        final EditAddressActivity edit = openAddressForm();
        // With every field empty, the name check is the one whose toast shows.
        edit.findViewById(R.id.editaddressactivity_submit_button).performClick();
        assertEquals(edit.getString(R.string.please_enter_name), ShadowToast.getTextOfLatestToast());

        pick(edit, R.id.editaddressactivity_country_spinner, "India");
        ((EditText) edit.findViewById(R.id.editaddressactivity_pincode_edittext)).setText("999999");
        edit.findViewById(R.id.editaddressactivity_verify_button).performClick();
        waitFor("the pincode check", () -> "Pincode is not valid".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pincodeCheckPassesAServedPincodeAndSendsNothingOffline() throws Exception {
        EditAddressActivity edit = openAddressForm();
        pick(edit, R.id.editaddressactivity_country_spinner, "India");
        ((EditText) edit.findViewById(R.id.editaddressactivity_pincode_edittext)).setText("560001");
        // A valid pincode shows no toast, so success is proven by the toast count staying the
        // same.
        int toasts = ShadowToast.shownToastCount();
        edit.findViewById(R.id.editaddressactivity_verify_button).performClick();
        // The progress dialog closing marks the end of the pincode check.
        waitFor("the pincode check", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount()); // no "Pincode is not valid"

        // With no active network the app sees itself offline. The form opened next therefore has
        // no country list and shows the manual fields.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        edit = openAddressForm(); // the manual fields, no country list
        ((EditText) edit.findViewById(R.id.editaddressactivity_pincode_edittext)).setText("560001");
        edit.findViewById(R.id.editaddressactivity_verify_button).performClick();
        // No showing dialog means the verify click started no request.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnreadableStatesAnswerIsReported() throws Exception {
        // The Messenger only gives the handler a reply target. The test never reads the reply.
        android.os.Messenger replyTo = new android.os.Messenger(new android.os.Handler(android.os.Looper.getMainLooper()));
        // The handler is built directly and fed a 200 response whose body is not JSON, to reach
        // its parse-failure path.
        new ecommerce.plobalapps.zepo.account.GetStatesHandler(1, replyTo, context(), new privaza.android.baselib.model.FeatureField())
                .onSuccess(200, null, "no list".getBytes());
        // The test passes once the server holds an error report tagged GetStatesHandler.
        waitFor("the error report", () -> server.getErrorReports().stream().anyMatch(r -> "GetStatesHandler".equals(r.get("tag"))));
    }

    /** The add-address screen as My addresses opens it. */
    private static EditAddressActivity openAddressForm() throws Exception {
        MyAddressesActivity addresses = openMyAddresses();
        addresses.findViewById(R.id.my_addresses_add_address_view).performClick();
        return openStarted(EditAddressActivity.class);
    }

    /** My addresses as the Profile tab's link opens it. */
    private static MyAddressesActivity openMyAddresses() {
        // Robolectric's setup runs create, start and resume, so the screen begins loading its
        // addresses at once.
        return org.robolectric.Robolectric.buildActivity(MyAddressesActivity.class).setup().get();
    }

    private static void fill(EditAddressActivity edit, String name, String mobile, String address) {
        ((EditText) edit.findViewById(R.id.editaddressactivity_name_edittext)).setText(name);
        ((EditText) edit.findViewById(R.id.editaddressactivity_mobile_edittext)).setText(mobile);
        ((EditText) edit.findViewById(R.id.editaddressactivity_addresses_edittext)).setText(address);
    }

    /** Picks a value as a finger does (the country list loads on the first touch). */
    private static void pick(EditAddressActivity edit, int spinnerId, final String value) throws Exception {
        final Spinner spinner = (Spinner) edit.findViewById(spinnerId);
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. Only an ACTION_UP at 0,0 is sent, which is the
        // touch that makes the country list load.
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // selected once the screen waits for no reply (a late list reply resets the spinner)
        waitFor(value, () -> {
            // While a dialog shows, the poll keeps waiting. Once none shows and the value is
            // selected, it stops.
            boolean waiting = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            if (waiting || value.equals(String.valueOf(spinner.getSelectedItem()))) {
                return !waiting;
            }
            // Every matching position is selected in turn, so with repeated labels the last match
            // wins. The next poll rechecks in case a late reply reset the list.
            for (int i = 0; i < spinner.getCount(); i++) {
                if (value.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                    spinner.setSelection(i);
                }
            }
            return false;
        });
    }

    private static String describe(org.json.JSONObject a) throws Exception {
        // getString throws when a key is missing, so a missing field fails the test rather than
        // printing null.
        return a.getString("name") + ", " + a.getString("address") + ", " + a.getString("city") + ", "
                + a.getString("state") + ", " + a.getString("country") + ", " + a.getString("zip");
    }
}
