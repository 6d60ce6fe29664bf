/*
 * Exercises the feeds screen against the test server: the list of updates, its header actions
 * (share, website, SMS, call, directions), calls from a single row, and the single-update screen
 * opened through a trigger id. Tests wait until shownFeeds() reports the four expected updates
 * before acting. Dialog-based number choices go through chooseNumber, and started activities are
 * read back from Robolectric's record of started intents. Several tests point the stored base_url
 * at an address that gives no answer, then check that the list keeps its saved updates and that
 * the spinners end.
 */
package privaza.android.feeds;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import privaza.android.gallery.ImageGalleryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feeds feature ("News"): the updates list, its header widgets and a single update from a push. */
public class FeedsTest extends AppTestBase {

    /**
     * Set by each test from openFeature and read by shownFeeds().
     */
    private android.app.Activity menu;

    @Before
    public void started() throws Exception {
        storeStartedApp();
    }

    /**
     * Counts only the wrapped adapter, so header and footer views are left out. It returns 0 while
     * the list has no adapter, which lets waitFor poll before loading finishes.
     */
    private int shownFeeds() {
        ListView list = (ListView) menu.findViewById(R.id.feeds_1_listview);
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void newsListsTheUpdatesNewestFirstAndStopsAtTheLast() throws Exception {
        menu = openFeature("News");
        waitFor("the feeds", () -> shownFeeds() == 4);
        ListView list = (ListView) menu.findViewById(R.id.feeds_1_listview);
        android.widget.ListAdapter feeds = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Position 0 is expected to hold the newest update, and position 1 an update that has an
        // uploaded image.
        assertTrue(visibleTexts(feeds.getView(0, null, list)).contains("10% off on all shirts with coupon SAVE10."));
        android.view.View image = feeds.getView(1, null, list).findViewById(R.id.feeds_1_list_item_uploaded_ImageView);
        assertEquals(android.view.View.VISIBLE, image.getVisibility());
        // Clicking the image should start an activity whose imageUrls extra begins with the
        // server-relative image path.
        image.performClick();
        assertTrue(shadowOf(menu).getNextStartedActivity().getStringArrayListExtra("imageUrls").get(0)
                .equals(server.getRootUrl() + "/img/riverside.png"));

        // the end of the list: a scroll past the oldest update brings nothing more
        scrollToEnd(list);
        // After scrolling past the last row, the count staying at 4 shows that no further page was
        // added.
        assertEquals(4, shownFeeds());
    }

    @Test
    public void headerWidgetsShareOpenTheWebsiteTextCallAndDirect() throws Exception {
        menu = openFeature("News");
        waitFor("the feeds", () -> shownFeeds() == 4);
        clickOn(menu.getWindow().getDecorView(), "Share");
        Intent share = shadowOf(menu).getNextStartedActivity();
        // Share goes through a chooser, so the text sits on the inner intent carried in
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("Have a look at Store 823"));

        clickOn(menu.getWindow().getDecorView(), "Website");
        assertTrue(shadowOf(menu).getNextStartedActivity().getDataString().equals(server.getRootUrl() + "/shop/store"));

        clickOn(menu.getWindow().getDecorView(), "SMS");
        // Picks the first number of the second store. The expected URI encodes the number with
        // Uri.encode, so its spaces and plus sign are escaped.
        chooseNumber(1, 0);
        Intent sms = shadowOf(menu).getNextStartedActivity();
        assertEquals("smsto:" + android.net.Uri.encode("+91 22 5550 0824"), sms.getDataString());

        // CALL_PHONE is granted before the tap, so no permission request appears. Instead a
        // confirmation dialog shows, and its positive button places the call once the looper
        // idles.
        shadowOf(menu.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        clickOn(menu.getWindow().getDecorView(), "Call us");
        chooseNumber(0, 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent call = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+91 20 5550 0823", call.getDataString());

        clickOn(menu.getWindow().getDecorView(), "Find us");
        ListView places = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.address_listView);
        // Row 1 of the places dialog is the second store; its direction icon should open a route
        // whose destination carries that store's coordinates.
        places.getAdapter().getView(1, null, places).findViewById(R.id.google_map_direction_imageView).performClick();
        assertTrue(shadowOf(menu).getNextStartedActivity().getDataString().contains("daddr=19.0760,72.8777"));
    }

    @Test
    public void anUpdatesCallReachesTheChosenNumberOnceCallingIsAllowed() throws Exception {
        menu = openFeature("News");
        waitFor("the feeds", () -> shownFeeds() == 4);
        ListView list = (ListView) menu.findViewById(R.id.feeds_1_listview);
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list)
                .findViewById(R.id.feeds_1_list_item_buttons_calls_RelativeLayout).performClick();
        // CALL_PHONE is not granted here, so choosing the number makes the activity ask for it.
        // Robolectric does not answer such requests itself, so the test grants the permission and
        // passes the request's own code and permissions back through onRequestPermissionsResult.
        chooseNumber(0, 0);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(menu).getLastRequestedPermission();
        shadowOf(menu.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        menu.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:+91 20 5550 0823", shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void newsShowsItsUpdatesAndCellsAgainAfterAnotherTab() throws Exception {
        menu = openFeature("News");
        waitFor("the feeds", () -> shownFeeds() == 4);
        // Tab 0 and then the tab at News's menu_position are clicked, so the feeds fragment is
        // left and rebuilt; the count must reach 4 again.
        android.view.ViewGroup tabs = ((com.normevo.store823.view.SlidingTabLayout) menu.findViewById(R.id.sliding_tabs)).getTabStripView();
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(feature("News").getInt("menu_position")).performClick();
        waitFor("the feeds again", () -> shownFeeds() == 4);
        clickOn(menu.findViewById(R.id.feeds_1_profile_widget_linearLayout), "About us");
        assertEquals(com.normevo.store823.MainMenuContainerActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSpinnersStopWhenNoAnswerCanCome() throws Exception {
        menu = openFeature("News");
        waitFor("the feeds", () -> shownFeeds() == 4);
        ListView list = (ListView) menu.findViewById(R.id.feeds_1_listview);
        android.support.v4.widget.SwipeRefreshLayout refresh =
                (android.support.v4.widget.SwipeRefreshLayout) menu.findViewById(R.id.feeds_1_swipe_refresh_layout);

        // the server does not answer: the next page ends with no reply and its footer goes
        context().getSharedPreferences("BaseUrlPreference", 0).edit().putString("base_url", "http://127.0.0.1:1/api/").commit();
        scrollToEnd(list);
        assertEquals(4, shownFeeds());

        // back to the screen offline: only the saved updates show, with no refresh spinner
        shadowOf((android.net.ConnectivityManager) context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        mainMenu.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4, shownFeeds());
        assertTrue(!refresh.isRefreshing());
    }

    @Test
    public void aRecycledRowShowsTheDateOfItsOwnUpdate() throws Exception {
        menu = openFeature("News");
        waitFor("the feeds", () -> shownFeeds() == 4);
        ListView list = (ListView) menu.findViewById(R.id.feeds_1_listview);
        privaza.android.feeds.adapter.FeedAdapter feeds =
                (privaza.android.feeds.adapter.FeedAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The three items are dated, undated (empty date) and dated with a different date. Binding
        // them in turn into one reused row checks that the time view is hidden for 1 and shown
        // again, with new text, for 2.
        feeds.setItems(new java.util.ArrayList<>(java.util.Arrays.asList(
                update("2026-11-01 09:00:00", "Dated."), update("", "Undated."), update("2026-11-20 11:00:00", "Dated again."))));
        android.view.View row = feeds.getView(0, null, list);
        android.widget.TextView time = (android.widget.TextView) row.findViewById(R.id.feeds_1_list_item_client_details_time_TextView);
        String firstDate = time.getText().toString();
        assertEquals(android.view.View.VISIBLE, time.getVisibility());

        // Passing row as the convertView makes the adapter reuse the same views, so the time
        // TextView read above reflects each rebind.
        feeds.getView(1, row, list);
        assertEquals(android.view.View.GONE, time.getVisibility());

        feeds.getView(2, row, list);
        assertEquals(android.view.View.VISIBLE, time.getVisibility());
        assertTrue(!firstDate.equals(time.getText().toString()));
    }

    /**
     * The images field is an empty JSON array, so the built item has no pictures to show.
     */
    private static privaza.android.feeds.model.FeedItem update(String date, String message) {
        privaza.android.feeds.model.FeedItem item = new privaza.android.feeds.model.FeedItem();
        item.setDisplayDate(date);
        item.setMessage(message);
        item.setImages("[]");
        return item;
    }

    /**
     * Works on the latest dialog's expandable list. The group must be expanded first, or its
     * children have no flat position to click. For example, (1, 0) expands group 1 and clicks the
     * flat position of its first child; the click passes a null view.
     */
    private static void chooseNumber(int store, int number) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ExpandableListView stores = (ExpandableListView) dialog.findViewById(R.id.feeds_1_contact_list_expandableListView);
        stores.expandGroup(store);
        stores.performItemClick(null, stores.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(store, number)), 0);
    }

    @Test
    public void aPushedUpdateOpensAloneWithItsImageGallery() throws Exception {
        // an app whose News is no main-menu tab: the notifications inbox opens it with the update's id
        org.json.JSONObject news = feature("News").put("trigger_id", "3");
        news.remove("menu_position");
        menu = openFeature(news);
        Intent single = shadowOf(menu).getNextStartedActivity();
        assertEquals(SingleUpdateActivity.class.getName(), single.getComponent().getClassName());

        // The captured intent is replayed into a fresh activity, so the update id reaches it
        // through that intent.
        SingleUpdateActivity update = Robolectric.buildActivity(SingleUpdateActivity.class, single).setup().get();
        waitFor("the update", () -> visibleTexts(update.getWindow().getDecorView()).contains("Riverside store opens on Sunday."));
        update.findViewById(R.id.feeds_1_list_item_uploaded_ImageView).performClick();
        Intent gallery = shadowOf(update).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(server.getRootUrl() + "/img/riverside.png", gallery.getStringArrayListExtra("imageUrls").get(0));
        ImageGalleryActivity images = Robolectric.buildActivity(ImageGalleryActivity.class, gallery).setup().get();
        assertTrue(visibleTexts(images.getWindow().getDecorView()).toString().contains("Riverside store opens on Sunday."));
    }

    @Test
    public void aPushedUpdateWithNoAnswerEndsItsSpinnerWithAMessage() throws Exception {
        org.json.JSONObject news = feature("News").put("trigger_id", "3");
        news.remove("menu_position");
        Intent single = shadowOf(openFeature(news)).getNextStartedActivity();
        // base_url is changed after the intent is captured but before the activity is built, so
        // the activity's fetch gets no answer. The test then expects the progress bar to be GONE
        // and the api_failure text in a toast.
        context().getSharedPreferences("BaseUrlPreference", 0).edit().putString("base_url", "http://127.0.0.1:1/api/").commit();
        SingleUpdateActivity update = Robolectric.buildActivity(SingleUpdateActivity.class, single).setup().get();
        waitFor("the spinner's end", () -> update.findViewById(R.id.single_update_progressBar).getVisibility() == android.view.View.GONE);
        assertEquals(update.getString(R.string.api_failure), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
