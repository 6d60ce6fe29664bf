package privaza.android.baselib.core;

import android.content.Context;

import privaza.android.baselib.listeners.TaskListener;

/** A BaseUrlFetchTask under the name the review screen uses. */
public class AppConfigTask extends BaseUrlFetchTask {

    public AppConfigTask(Context context, String appId, String apiVersion, TaskListener listener) {
        // The same request, storage and listener calls as BaseUrlFetchTask; it adds nothing.
        super(context, appId, apiVersion, listener);
    }
}
