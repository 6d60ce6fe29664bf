/*
 * Forwards each scroll position change to one optional listener, after ScrollView has handled the
 * change itself.
 */
package privaza.android.baselib.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that tells its ScrollListener each time it scrolls. */
public class PlobalScrollView extends ScrollView {

    public interface ScrollListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    /**
     * Holds one listener at a time. Setting it replaces the last one, and null stops the
     * forwarding.
     */
    private ScrollListener scrollViewListener;

    public PlobalScrollView(Context context) {
        super(context);
    }

    public PlobalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlobalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // Calling super first means ScrollView's own handling has run before the listener hears of
        // the change.
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(x, y, oldX, oldY);
        }
    }
}
