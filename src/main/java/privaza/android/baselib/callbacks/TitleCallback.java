package privaza.android.baselib.callbacks;

/** Lets a feature fragment set the title its host shows. */
public interface TitleCallback {

    /**
     * BaseActivity shows it in the action bar, or as the window title when there is none.
     */
    void updateTitle(String title);
}
