package privaza.android.baselib.host;

/** Lets a feature fragment close the feature it shows. */
public interface HostActivity {

    /**
     * BaseActivity treats this like Back, through navigateBack.
     */
    void closeFeature();
}
