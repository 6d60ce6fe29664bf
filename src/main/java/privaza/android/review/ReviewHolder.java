package privaza.android.review;

import java.util.ArrayList;

import privaza.android.review.model.Review;

/** The reviews kept for the whole process, so pages fetched once stay when the screen comes back. */
public class ReviewHolder {

    /**
     * Static and unsynchronized; it lasts as long as the process, not the screen.
     */
    public static ArrayList<Review> items = new ArrayList<Review>();
}
