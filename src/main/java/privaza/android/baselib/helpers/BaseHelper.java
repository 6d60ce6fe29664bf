/*
 * Keeps one lazily made instance, created on the first getInstance call. The method is
 * synchronized, so concurrent first calls make only one.
 */
package privaza.android.baselib.helpers;

import android.content.Context;

/** Shared helper of the feature screens. */
public class BaseHelper {

    private static BaseHelper instance;

    private BaseHelper() {
    }

    public static synchronized BaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new BaseHelper();
        }
        return instance;
    }
}
