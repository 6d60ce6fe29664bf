/*
 * Walks the gallery feature of a started app. The album lists its folders, and a folder fills a
 * grid with its images. Tapping an image starts the full-screen viewer, which the test builds
 * itself from the captured intent. The viewer's Call us widget lets the user pick a store's number
 * and confirm, which starts a dial intent. A second test switches the feature to layout 17 and
 * checks the same folders there.
 */
package privaza.android.gallery;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.MainMenuContainerActivity;
import com.normevo.store823.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery: its album's folders, a folder's images, the full-screen viewer and its call widget. */
public class GalleryTest extends AppTestBase {

    @Before
    public void started() throws Exception {
        storeStartedApp();
    }

    /**
     * The grid that a folder's images are shown in, used by both tests.
     */
    private static GridView imagesOf(MainMenuContainerActivity menu) {
        return (GridView) menu.findViewById(R.id.gallery_1_layout_grid_view);
    }

    @Test
    public void anAlbumOpensAFolderAndAnImageFullScreenWithItsCallWidget() throws Exception {
        MainMenuContainerActivity menu = openFeature("Gallery");
        assertTrue(visibleTexts(menu.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("City Centre", "Riverside")));
        clickOn(menu.getWindow().getDecorView(), "City Centre");
        GridView images = imagesOf(menu);
        // The City Centre folder holds two images.
        assertEquals(2, images.getAdapter().getCount());

        // Builds the second image's cell from the adapter and taps its image view, without laying
        // the grid out.
        images.getAdapter().getView(1, null, images).findViewById(R.id.gallery_image_imageView).performClick();
        Intent full = shadowOf(menu).getNextStartedActivity();
        assertEquals(FullImagesShowActivity.class.getName(), full.getComponent().getClassName());
        // Robolectric only records started activities. The viewer is built and set up here from
        // the recorded intent, so it receives the same extras.
        FullImagesShowActivity viewer = Robolectric.buildActivity(FullImagesShowActivity.class, full).setup().get();
        assertTrue(visibleTexts(viewer.getWindow().getDecorView()).contains("Inside"));

        // With CALL_PHONE granted, the call starts directly rather than asking for the permission.
        shadowOf(viewer.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        clickOn(viewer.getWindow().getDecorView(), "Call us");
        ExpandableListView stores = (ExpandableListView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.feeds_1_contact_list_expandableListView);
        stores.expandGroup(1);
        // Expands the second store group and taps its second entry, using the flat position that
        // getFlatListPosition computes for that child.
        stores.performItemClick(null, stores.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the dial intent is started before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("tel:+91 22 5550 0825", shadowOf(viewer).getNextStartedActivity().getDataString());
    }

    @Test
    public void theFolderLayoutShowsTheFoldersAndTheirImages() throws Exception {
        // The same feature with layout_id 17, which shows folders in a different layout.
        MainMenuContainerActivity menu = openFeature(feature("Gallery").put("layout_id", "17"));
        assertTrue(visibleTexts(menu.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("City Centre", "Riverside")));
        clickOn(menu.getWindow().getDecorView(), "Riverside");
        // The Riverside folder holds one image.
        assertEquals(1, imagesOf(menu).getAdapter().getCount());
    }
}
