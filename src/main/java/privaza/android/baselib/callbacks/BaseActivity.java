package privaza.android.baselib.callbacks;

import org.json.JSONObject;

/** Results that the library and service layer push to the host activity. */
public interface BaseActivity {

    /**
     * Shares its simple name with the base activity class. Import by package to tell them apart.
     */
    void onStringResult(String result);

    void onJsonResult(JSONObject jsonObject);

    void onCartItemListChanged();
}
