/*
 * Drives the store-locations screen through Robolectric. After starting the app and opening "Our
 * stores", it checks that the list under the map holds two stores and reads the second row.
 * Clicking that row's direction icon must start an activity whose data is a maps directions URL
 * with driving mode.
 */
package privaza.android.map;

import android.support.v7.widget.RecyclerView;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.MainMenuContainerActivity;
import com.normevo.store823.R;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store locations: the list of stores under the map, and directions to one. */
public class MapTest extends AppTestBase {

    @Test
    public void theStoresAreListedAndOneGivesDirections() throws Exception {
        storeStartedApp();
        MainMenuContainerActivity menu = openFeature("Our stores");
        RecyclerView stores = (RecyclerView) menu.findViewById(R.id.location_1_map_listView);
        // The adapter must hold exactly two stores, and the row bound at position 1 below is
        // expected to be Riverside.
        assertEquals(2, stores.getAdapter().getItemCount());
        // Creating a holder of view type 0 and binding it at position 1 builds the second row
        // directly, without a layout pass, so its texts and views can be read and clicked.
        RecyclerView.ViewHolder riverside = stores.getAdapter().createViewHolder(stores, 0);
        stores.getAdapter().bindViewHolder(riverside, 1);
        List<String> texts = visibleTexts(riverside.itemView);
        assertTrue(texts.contains("Store 823 Riverside"));

        riverside.itemView.findViewById(R.id.google_map_direction_imageView).performClick();
        assertEquals("http://maps.google.com/maps?daddr=19.0760,72.8777&directionsmode=driving",
                shadowOf(menu).getNextStartedActivity().getDataString());
    }
}
