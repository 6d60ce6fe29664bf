package privaza.android.reservation;

import android.support.v4.a.i;

/**
 * Builds reservation fragments from a type string.
 */
public class ReservationPagerAdapter extends i {
    final String typeOne = "1";
    final String typeFour = "4";

    public ReservationPagerAdapter() {

    }

    /**
     * Types "1" and "4" both give a new ReservationFragment; any other type returns null.
     */
    public i createFragment(String type) {
        i fragment = null;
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
