/*
 * Exposes the feeds screens' resource ids through four nested classes grouped by resource type:
 * drawables, view ids, layouts and strings. Each constant is read from R when its nested class
 * initialises. Feeds code can then name a resource through FeedsResources, and a resource renamed
 * in R fails here at compile time rather than at its uses. The classes hold only ids, with no
 * state or methods.
 */
package privaza.android.feeds;

/**
 * Resource ids of the feeds screens; each one is the same resource as in R.
 */
public final class FeedsResources {

    /**
     * The back-navigation drawable is the only drawable the feeds screens take through this class.
     */
    public static final class Drawable {
        public static final int navigation_back = R.drawable.navigation_back;
    }

    /**
     * The id prefixes match the layout names in Layout below: feeds_1_contact_list,
     * feeds_1_list_item, google_map and single_update. Each right-hand side must match its R field
     * name exactly, spelling included, or this file will not compile.
     */
    public static final class Id {
        public static final int feeds_1_contact_list_client_call_TextView = R.id.feeds_1_contact_list_client_call_TextView;
        public static final int feeds_1_contact_list_expandableListView = R.id.feeds_1_contact_list_expandableListView;
        public static final int feeds_1_list_item_UpdateMessage_TextView = R.id.feeds_1_list_item_UpdateMessage_TextView;
        public static final int feeds_1_list_item_buttons_calls_RelativeLayout = R.id.feeds_1_list_item_buttons_calls_RelativeLayout;
        public static final int feeds_1_list_item_buttons_seperater_TextView = R.id.feeds_1_list_item_buttons_seperater_TextView;
        public static final int feeds_1_list_item_buttons_share_RelativeLayout = R.id.feeds_1_list_item_buttons_share_RelativeLayout;
        public static final int feeds_1_list_item_client_details_ImageView = R.id.feeds_1_list_item_client_details_ImageView;
        public static final int feeds_1_list_item_client_details_name_TextView = R.id.feeds_1_list_item_client_details_name_TextView;
        public static final int feeds_1_list_item_client_details_social_divider_TextView = R.id.feeds_1_list_item_client_details_social_divider_TextView;
        public static final int feeds_1_list_item_client_details_time_TextView = R.id.feeds_1_list_item_client_details_time_TextView;
        public static final int feeds_1_list_item_social_TextView = R.id.feeds_1_list_item_social_TextView;
        public static final int feeds_1_list_item_uploaded_ImageView = R.id.feeds_1_list_item_uploaded_ImageView;
        public static final int google_map_address_textView = R.id.google_map_address_textView;
        public static final int google_map_direction_imageView = R.id.google_map_direction_imageView;
        public static final int google_map_divider_textview = R.id.google_map_divider_textview;
        public static final int google_map_name_textView = R.id.google_map_name_textView;
        public static final int single_update_progressBar = R.id.single_update_progressBar;
        public static final int single_update_scrollview = R.id.single_update_scrollview;
    }

    /**
     * There are four layouts, one per id prefix group in Id.
     */
    public static final class Layout {
        public static final int feeds_1_contact_list = R.layout.feeds_1_contact_list;
        public static final int feeds_1_list_item = R.layout.feeds_1_list_item;
        public static final int google_map_list_item = R.layout.google_map_list_item;
        public static final int single_update_layout = R.layout.single_update_layout;
    }

    /**
     * A nested class named String would shadow java.lang.String everywhere inside FeedsResources,
     * so this one is named StringRes.
     */
    public static final class StringRes {
        public static final int analyticstxt_call_click = R.string.analyticstxt_call_click;
        public static final int analyticstxt_success = R.string.analyticstxt_success;
        /**
         * This is the message id for a failed API call, beside the two analytics labels above.
         */
        public static final int api_failure = R.string.api_failure;
    }
}
