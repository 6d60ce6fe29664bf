package privaza.android.baselib.listeners;

/** A TaskListener under the name the shop requests use. */
public interface TaskCallback extends TaskListener {
}
