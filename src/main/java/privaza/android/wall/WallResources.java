/*
 * Gathers the wall and lets-talk resource ids into nested classes by resource kind: drawables,
 * view ids, layouts, menus and strings. Each constant copies the value of the same-named R field
 * when its nested class is initialised. The result is a second name for the same resource, not a
 * separate resource, so passing either one to Android gives the same drawable, view, layout, menu
 * or string.
 */
package privaza.android.wall;

/**
 * Resource ids of the wall and lets-talk screens; each one is the same resource as in R.
 */
public final class WallResources {

    /**
     * Backgrounds for the edit text in its normal and hover states, and for the lets-talk screen.
     */
    public static final class DrawableResources {
        public static final int edittext_back = R.drawable.edittext_back;
        public static final int edittext_back_hover = R.drawable.edittext_back_hover;
        public static final int lets_talk_back = R.drawable.lets_talk_back;
    }

    /**
     * View ids from the wall list screen and the lets-talk screen, plus the shared footer,
     * progress and empty-text ids that those screens look up. A value missing here but present in
     * R still resolves through R itself.
     */
    public static final class IdResources {
        public static final int btnSend_lets_talk = R.id.btnSend_lets_talk;
        public static final int etSendComment_lets_talk = R.id.etSendComment_lets_talk;
        public static final int home_screen_collections_popular_product_end_view = R.id.home_screen_collections_popular_product_end_view;
        public static final int home_screen_collections_popular_product_ends_textview = R.id.home_screen_collections_popular_product_ends_textview;
        public static final int home_screen_collections_popular_product_progress = R.id.home_screen_collections_popular_product_progress;
        public static final int imgUserProfile_lets_talk = R.id.imgUserProfile_lets_talk;
        public static final int lets_talk_1_progressBar = R.id.lets_talk_1_progressBar;
        public static final int linearLayoutForAddingChat = R.id.linearLayoutForAddingChat;
        public static final int linear_lay_back_button_imageview = R.id.linear_lay_back_button_imageview;
        public static final int relativeLayout_lets_talkUser = R.id.relativeLayout_lets_talkUser;
        public static final int relativeLayout_lets_talkUser_root = R.id.relativeLayout_lets_talkUser_root;
        public static final int scrollView_lets_talk = R.id.scrollView_lets_talk;
        public static final int tvlets_talkRowMe = R.id.tvlets_talkRowMe;
        public static final int tvlets_talkRowMe_message_failed = R.id.tvlets_talkRowMe_message_failed;
        public static final int tvlets_talkRowMe_name = R.id.tvlets_talkRowMe_name;
        public static final int tvlets_talkRow_time = R.id.tvlets_talkRow_time;
        public static final int txtTitle_lets_talk = R.id.txtTitle_lets_talk;
        public static final int txtUpdateMsg_lets_talk = R.id.txtUpdateMsg_lets_talk;
        public static final int ui_empty_textView = R.id.ui_empty_textView;
        public static final int wall_1_listview = R.id.wall_1_listview;
        public static final int wall_1_progressBar = R.id.wall_1_progressBar;
        public static final int wall_1_swipe_refresh_layout = R.id.wall_1_swipe_refresh_layout;
        public static final int write_wall = R.id.write_wall;
    }

    /**
     * The lets-talk screen, its two row layouts, the shared footer and the wall list layout.
     */
    public static final class LayoutResources {
        public static final int activity_lets_talk = R.layout.activity_lets_talk;
        public static final int lets_talk_row_me = R.layout.lets_talk_row_me;
        public static final int lets_talk_row_you = R.layout.lets_talk_row_you;
        public static final int ui_home_page_footer = R.layout.ui_home_page_footer;
        public static final int wall_1_layout = R.layout.wall_1_layout;
    }

    /**
     * The menus inflated by the lets-talk and wall screens.
     */
    public static final class MenuResources {
        public static final int lets_talk = R.menu.lets_talk;
        public static final int wall_menu = R.menu.wall_menu;
    }

    /**
     * config_private_wall is the string WallAskNowActivity compares with layoutId to choose
     * "private-wall" over "wall" as the post path.
     */
    public static final class StringResources {
        public static final int analyticstxt_submit_click = R.string.analyticstxt_submit_click;
        public static final int config_private_wall = R.string.config_private_wall;
        public static final int config_wall = R.string.config_wall;
    }
}
