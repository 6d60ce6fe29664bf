package privaza.android.baselib.listeners;

/** Progress of a background task. */
public interface TaskListener {

    void onTaskStarted();

    void onTaskCompleted(Object result);

    /**
     * For BaseUrlFetchTask, result is a String, or on failure a String or Exception.
     */
    void onTaskFailed(Object result);
}
