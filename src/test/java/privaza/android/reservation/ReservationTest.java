/*
 * Tests the visit-booking feature under Robolectric, checking results against the test server's
 * bookings records. A helper finds form fields by their hint in the first row of the reservation
 * list. The tests fill those fields, press "Book now" and log in when asked, then check the answer
 * dialog, the new booking record and the listed bookings. Other cases check that a missing
 * required field sends nothing, that a form whose view is rebuilt still sends what is typed, and
 * that a pushed booking opens alone in SingleUpdateActivity.
 */
package privaza.android.reservation;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.MainMenuContainerActivity;
import com.normevo.store823.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import privaza.android.baselib.utils.AnalyticsTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reservations: booking a visit (login first, fields required), the user's bookings, one booking from a push. */
public class ReservationTest extends AppTestBase {

    /**
     * Each test sets this before calling field(), because field() reads the form from this
     * activity.
     */
    private MainMenuContainerActivity menu;

    @Before
    public void started() throws Exception {
        storeStartedApp();
        AnalyticsTracker.getInstance(context()).loadUserSession(); // nobody logged in yet
    }

    private EditText field(String label) {
        // Only the direct children of list row 0 are searched, and a field is matched by its hint
        // text rather than by an id.
        ViewGroup form = (ViewGroup) ((ListView) menu.findViewById(R.id.reservation_1_listview)).getAdapter().getView(0, null, null);
        for (int i = 0; i < form.getChildCount(); i++) {
            View v = form.getChildAt(i);
            if (v instanceof EditText && label.equals(String.valueOf(((EditText) v).getHint()))) {
                return (EditText) v;
            }
        }
        // Failing with an AssertionError puts the missing label in the test report instead of
        // returning null.
        throw new AssertionError("no field " + label);
    }

    private List<Map<String, Object>> bookings() {
        // Each call reads the server's current records, so a size taken before an action can be
        // compared with one taken after.
        return server.getAppPlatformRecords("bookings");
    }

    @Test
    public void aVisitIsBookedAfterLoginAndListedWithTheUsersBookings() throws Exception {
        menu = openFeature("Book a visit");
        // The count taken before submitting is also the index at which the new booking record will
        // appear.
        int before = bookings().size();
        field("Date").setText("2026-12-24");
        field("People").setText("3");
        ViewGroup form = (ViewGroup) field("Date").getParent();
        for (int i = 0; i < form.getChildCount(); i++) {
            // Every spinner in the form is set to item 1, and the check on location_id "2" further
            // down depends on this choice.
            if (form.getChildAt(i) instanceof Spinner) {
                ((Spinner) form.getChildAt(i)).setSelection(1);
            }
        }
        // The booking first asks for a login, and the request goes out only after logInThrough
        // completes it.
        clickOn(form, "Book now");
        logInThrough(menu);
        // A ProgressDialog is also an AlertDialog, so it is excluded in order to wait for the
        // answer dialog rather than the busy indicator.
        waitFor("the answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals("Your booking request has been sent.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        Map<String, Object> booked = bookings().get(before);
        assertEquals("2", booked.get("location_id"));
        assertTrue(String.valueOf(booked.get("data_json")).contains("2026-12-24"));

        final ListView list = (ListView) menu.findViewById(R.id.reservation_1_listview);
        // Header views are subtracted so that only booking rows count, and two are expected after
        // this booking.
        waitFor("the bookings", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
    }

    @Test
    public void anEmptyRequiredFieldSendsNoBooking() throws Exception {
        menu = openFeature("Book a visit");
        int before = bookings().size();
        field("Date").setText("2026-12-24");
        clickOn((View) field("Date").getParent(), "Book now");
        logInThrough(menu);
        // Only Date was filled, so the required-field check must refuse the booking with this
        // toast.
        assertEquals("Error: Please Enter All Mandatory Information", ShadowToast.getTextOfLatestToast());
        // The short sleep gives any request that did go out time to reach the server before the
        // counts are compared.
        Thread.sleep(300);
        assertEquals(before, bookings().size());
    }

    @Test
    public void aFormShownAgainSendsWhatIsTypedInIt() throws Exception {
        menu = openFeature(feature("Book a visit").put("app_feature_id", "118")); // a second booking feature
        int before = bookings().size();
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReservationFragment) { // the user comes back to it: its view is built anew
                // Detaching and then attaching with commitNow rebuilds the fragment's view at
                // once, so field() below finds the new form rather than the old one.
                menu.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
                menu.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
            }
        }
        field("Date").setText("2026-12-24");
        field("People").setText("3");
        clickOn((View) field("Date").getParent(), "Book now");
        logInThrough(menu);
        waitFor("the booking", () -> bookings().size() == before + 1);
        assertTrue(String.valueOf(bookings().get(before).get("data_json")).contains("2026-12-24"));
    }

    @Test
    public void aPushedBookingOpensAloneAfterLogin() throws Exception {
        // A trigger_id in the feature makes the menu start SingleUpdateActivity instead of showing
        // the booking form.
        menu = openFeature(feature("Book a visit").put("trigger_id", "1"));
        Intent one = shadowOf(menu).getNextStartedActivity();
        assertEquals(SingleUpdateActivity.class.getName(), one.getComponent().getClassName());
        // Robolectric only records started activities, so the recorded intent is used to build and
        // set up the activity by hand.
        final SingleUpdateActivity booking = Robolectric.buildActivity(SingleUpdateActivity.class, one).setup().get();
        logInThrough(booking);
        final ListView list = (ListView) booking.findViewById(R.id.single_update_listview);
        waitFor("the booking", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(visibleTexts(list.getAdapter().getView(0, null, list)).toString().contains("2026-12-20"));
    }
}
