package privaza.android.baselib.logging.info;

import privaza.android.baselib.utils.AppInfo;

/** The app identity that error reports are sent under. */
public class ReportInfo {

    public static String getDetails() {
        // Reads AppInfo.instance, which must already be set.
        return AppInfo.instance.getAppId();
    }
}
