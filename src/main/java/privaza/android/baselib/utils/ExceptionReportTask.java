package privaza.android.baselib.utils;

import android.content.Context;

/** An ErrorReportTask under the name the order screens use. */
public class ExceptionReportTask extends ErrorReportTask {

    public ExceptionReportTask(Context context, Throwable error, String appId, String apiKey, String tag) {
        // Adds no behaviour; both names send the same report.
        super(context, error, appId, apiKey, tag);
    }
}
