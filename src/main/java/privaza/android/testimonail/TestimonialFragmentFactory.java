/*
 * Returns a new TestimonialFragment when the key equals fragmentKey and null for any other key.
 */
package privaza.android.testimonail;

import android.support.v4.app.Fragment;

public class TestimonialFragmentFactory extends Fragment{



    final String fragmentKey="11";
    public TestimonialFragmentFactory() {
        super();
    }

    public Fragment createFragment(String key) {
        Fragment f = null;
        // A null key throws NullPointerException, because a switch on a String calls hashCode on
        // it.
        switch (key) {
            case fragmentKey:
                f = new TestimonialFragment();
                break;
            default:
                break;
        }
        return f;
    }
}
