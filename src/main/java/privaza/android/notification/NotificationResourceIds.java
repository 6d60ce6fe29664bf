package privaza.android.notification;

/**
 * Resource ids of the notification screen; each one is the same resource as in R.
 */
public final class NotificationResourceIds {

    /**
     * Static copies of the R values; code that imports this class reaches the same views as code
     * using R.id.
     */
    public static final class id {
        public static final int notification_1_listview = R.id.notification_1_listview;
        public static final int notification_1_progressBar = R.id.notification_1_progressBar;
        public static final int notification_1_swipe_refresh_layout = R.id.notification_1_swipe_refresh_layout;
        /**
         * The only id here without the notification_1 prefix. The testimonial resources list an id
         * of the same name.
         */
        public static final int ui_empty_textView = R.id.ui_empty_textView;
    }

    public static final class layout {
        public static final int notification_1_layout = R.layout.notification_1_layout;
    }
}
