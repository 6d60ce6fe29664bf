/*
 * Maps a type code to a new reservation fragment: "1" and "4" each give a ReservationFragment and
 * any other code gives null. A String switch on a null type throws NullPointerException.
 */
package privaza.android.reservation;

import android.support.v4.app.Fragment;

public class ReservationPagerAdapter extends Fragment {
    final String typeOne = "1";
    final String typeFour = "4";

    public ReservationPagerAdapter() {

    }

    public Fragment createFragment(String type) {
        Fragment fragment = null;
        switch (type) {
            case typeOne:
                fragment = new ReservationFragment();
                break;

            case typeFour:
                fragment = new ReservationFragment();
                break;
            default:
                break;
        }
        return fragment;
    }
}
