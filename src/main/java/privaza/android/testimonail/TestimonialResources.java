/*
 * Gathers the testimonial screens' drawable, id, layout, menu and string resource ids into five
 * nested classes, all read from com.normevo.store823.R. Each constant is copied when its nested
 * class first initialises. Code in this package can then reach the app's resources through one
 * class instead of importing the app's R everywhere. The classes are stateless holders of ints.
 */
package privaza.android.testimonail;

import com.normevo.store823.R;

/**
 * Resource ids of the testimonial screens; each one is the same resource as in the app's R (this package has no R of its own).
 */
public final class TestimonialResources {

    /**
     * There are two edit-text backgrounds, a plain one and a hover one, plus the back arrow.
     */
    public static final class DrawableResources {
        public static final int edittext_back = R.drawable.edittext_back;
        public static final int edittext_back_hover = R.drawable.edittext_back_hover;
        public static final int navigation_back = R.drawable.navigation_back;
    }

    /**
     * The right-hand names must match R's fields exactly, including the testimonail spelling, or
     * this file fails to compile. The left-hand names copy them unchanged, so a search finds both.
     */
    public static final class IdResources {
        public static final int mnu_write_testimonial = R.id.mnu_write_testimonial;
        public static final int recent_testimonial_listview = R.id.recent_testimonial_listview;
        public static final int testimonail_header_progressBar = R.id.testimonail_header_progressBar;
        public static final int testimonail_submit_button = R.id.testimonail_submit_button;
        public static final int testimonial_1_swipe_refresh_layout = R.id.testimonial_1_swipe_refresh_layout;
        public static final int testimonial_header = R.id.testimonial_header;
        public static final int testimonial_img_listview_item = R.id.testimonial_img_listview_item;
        public static final int testimonial_location_spinner = R.id.testimonial_location_spinner;
        public static final int testimonial_name_listview_item = R.id.testimonial_name_listview_item;
        public static final int testimonial_progressBar = R.id.testimonial_progressBar;
        public static final int testimonial_text_edittext = R.id.testimonial_text_edittext;
        public static final int testimonial_text_listview_item = R.id.testimonial_text_listview_item;
        public static final int testimonial_text_view = R.id.testimonial_text_view;
        public static final int testimonial_time_listview_item = R.id.testimonial_time_listview_item;
        public static final int ui_empty_textView = R.id.ui_empty_textView;
        public static final int ui_empty_textView_header = R.id.ui_empty_textView_header;
    }

    /**
     * ui_spinner_textview sits beside the testimonial layouts, alongside the
     * testimonial_location_spinner id above.
     */
    public static final class LayoutResources {
        public static final int single_update_testimonial = R.layout.single_update_testimonial;
        public static final int testimonail = R.layout.testimonail;
        public static final int testimonial_header = R.layout.testimonial_header;
        public static final int testimonial_listview_item = R.layout.testimonial_listview_item;
        public static final int ui_spinner_textview = R.layout.ui_spinner_textview;
    }

    /**
     * This menu resource is kept apart from the view ids, and mnu_write_testimonial in IdResources
     * names one of its items.
     */
    public static final class MenuResources {
        public static final int testimonial_menu = R.menu.testimonial_menu;
    }

    /**
     * The Resources suffix keeps this nested class from shadowing java.lang.String inside
     * TestimonialResources.
     */
    public static final class StringResources {
        public static final int analyticstxt_call_click = R.string.analyticstxt_call_click;
        public static final int analyticstxt_submit_click = R.string.analyticstxt_submit_click;
        public static final int analyticstxt_success = R.string.analyticstxt_success;
        public static final int api_failure = R.string.api_failure;
    }
}
