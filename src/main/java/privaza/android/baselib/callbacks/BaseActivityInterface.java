package privaza.android.baselib.callbacks;

import org.json.JSONObject;

/** What a host activity offers the feature fragments: open a feature, go back, set the title. */
public interface BaseActivityInterface extends TitleCallback {

    /**
     * The feature arrives as its JSON object; BaseActivity passes it on as a string extra.
     */
    void openFeature(JSONObject featureObject);

    void navigateBack();
}
