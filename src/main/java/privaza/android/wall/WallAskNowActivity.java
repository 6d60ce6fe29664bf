package privaza.android.wall;

import privaza.android.review.AskNowActivity;

/**
 * Writes a wall question: the message and, when the feature lists locations, the chosen one, posted
 * to "private-wall" for the private wall layout and to "wall" otherwise. Asks for login first
 * (request 10) when no session exists. Extras: app_id, api_key, feature_details.
 */
public class WallAskNowActivity extends AskNowActivity {

    @Override
    protected int hintId() {
        return R.string.wall_ask_now_hint;
    }

    @Override
    protected boolean withRating() {
        return false;
    }

    @Override
    protected String postPath() {
        // The private-wall config string is the receiver of equals, so a null layoutId cannot
        // throw and posts to "wall", like any other id.
        return getString(R.string.config_private_wall).equals(layoutId) ? "private-wall" : "wall";
    }
}
