package privaza.android.wall;

import java.util.ArrayList;

import privaza.android.wall.model.WallItem;

/**
 * The wall rows kept for the whole process, so a page fetched once is still there when the wall
 * screen is shown again: items for the private wall (WallFragment), walls for the public wall
 * (WallFragment2).
 */
public class WallStore {

    /**
     * Static lists outlive every screen but not the process. ArrayList is unsynchronised, so use
     * them from one thread only.
     */
    public static ArrayList<WallItem> items = new ArrayList<WallItem>();

    public static ArrayList<WallItem> walls = new ArrayList<WallItem>();
}
