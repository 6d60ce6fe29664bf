/*
 * Callback that recenters a map on a latitude and longitude given as strings.
 */
package privaza.android.map;

public interface MapPositionListener {
	public void moveToLocation(String latitude, String longitude);
}
