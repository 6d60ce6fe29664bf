/*
 * Gives the shop request code the ids of the string and string-array resources it reads, through
 * two nested classes: Strings and StringArrays. Each field copies the id of the resource of the
 * same name in R of this package, so R2.Strings.x and R.string.x name one resource. The fields are
 * ids, not text; the text comes from Context.getString, or from getResources().getStringArray for
 * arrays.
 */
package ecommerce.plobalapps.zepo;

/**
 * String resources read by the shop request classes; each one is the same resource as in R.
 */
public final class R2 {

    /**
     * String resource ids only. Each name must match a name in R.string exactly, since the
     * initializer refers to it; renaming a resource without renaming it here stops this class
     * compiling.
     */
    public static final class Strings {
        /**
         * Names are used as they stand in R, mixed case included.
         */
        public static final int Discount_zepo = R.string.Discount_zepo;
        public static final int What_New_zepo = R.string.What_New_zepo;
        /**
         * Resource ids with the action_ prefix; this class reads none of their text.
         */
        public static final int action_add_to_cart = R.string.action_add_to_cart;
        public static final int action_add_to_favorite = R.string.action_add_to_favorite;
        public static final int action_edit_from_cart = R.string.action_edit_from_cart;
        public static final int add = R.string.add;
        public static final int add_all = R.string.add_all;
        public static final int add_to_fail = R.string.add_to_fail;
        public static final int avail_soting_type_list = R.string.avail_soting_type_list;
        public static final int bundle_page_container = R.string.bundle_page_container;
        public static final int bundle_pdp_desc = R.string.bundle_pdp_desc;
        public static final int call_back = R.string.call_back;
        /**
         * The cart entries sit next to one another here only because of alphabetical order.
         */
        public static final int cart = R.string.cart;
        public static final int cart_item = R.string.cart_item;
        public static final int cart_order_details = R.string.cart_order_details;
        public static final int category = R.string.category;
        public static final int categorymodel = R.string.categorymodel;
        public static final int check_internet = R.string.check_internet;
        public static final int checkout_backpress = R.string.checkout_backpress;
        /**
         * cities, countries and states sit apart only because the list is sorted by name.
         */
        public static final int cities = R.string.cities;
        public static final int clear_list = R.string.clear_list;
        /**
         * The config string id, copied like the others.
         */
        public static final int config = R.string.config;
        public static final int contact_address = R.string.contact_address;
        public static final int contact_number = R.string.contact_number;
        public static final int countries = R.string.countries;
        public static final int coupon = R.string.coupon;
        public static final int coupon_discount = R.string.coupon_discount;
        public static final int delete = R.string.delete;
        public static final int discount = R.string.discount;
        public static final int email = R.string.email;
        public static final int filter = R.string.filter;
        public static final int get_banners = R.string.get_banners;
        public static final int get_url = R.string.get_url;
        public static final int get_view_type = R.string.get_view_type;
        /**
         * Id of the guest_login string.
         */
        public static final int guest_login = R.string.guest_login;
        public static final int high_to_low_zepo = R.string.high_to_low_zepo;
        /**
         * The same resource names init, register, list and message are read by
         * LoginRegisterActivity, through its own R, as message TAGs and bundle keys.
         */
        public static final int init = R.string.init;
        public static final int is_contact_us = R.string.is_contact_us;
        public static final int is_login_btn_req = R.string.is_login_btn_req;
        public static final int is_more_section = R.string.is_more_section;
        public static final int is_myaccount_avail = R.string.is_myaccount_avail;
        /**
         * Utility.storeEcomm writes the pagination flag under this resource's text as a preference
         * key.
         */
        public static final int is_pagination = R.string.is_pagination;
        public static final int is_show_your_love = R.string.is_show_your_love;
        public static final int is_user_loged_in = R.string.is_user_loged_in;
        public static final int keywords = R.string.keywords;
        /**
         * list and message are read as bundle keys, not as text shown to the user.
         */
        public static final int list = R.string.list;
        public static final int low_to_high_zepo = R.string.low_to_high_zepo;
        public static final int message = R.string.message;
        public static final int more_page = R.string.more_page;
        public static final int my_address_edit_avail = R.string.my_address_edit_avail;
        public static final int my_address_remove_avail = R.string.my_address_remove_avail;
        public static final int no_quantity = R.string.no_quantity;
        public static final int password = R.string.password;
        public static final int payment_success = R.string.payment_success;
        public static final int policy = R.string.policy;
        public static final int product = R.string.product;
        public static final int product_list = R.string.product_list;
        public static final int product_list_title = R.string.product_list_title;
        public static final int product_list_title_shoppify = R.string.product_list_title_shoppify;
        public static final int product_list_title_zeppo = R.string.product_list_title_zeppo;
        /**
         * register is one of the TAG values read by LoginRegisterActivity.
         */
        public static final int register = R.string.register;
        public static final int search = R.string.search;
        public static final int share_app = R.string.share_app;
        public static final int shipping_charge = R.string.shipping_charge;
        public static final int shipping_charges = R.string.shipping_charges;
        public static final int states = R.string.states;
        public static final int status = R.string.status;
        public static final int sub_total = R.string.sub_total;
        /**
         * The tag_ entries, from here to tag_show_love_title, are the resources whose text
         * Utility.storeEcomm uses as keys in the package preferences. Utility reads them through R
         * rather than R2. The tag_app_logo_ keys it also writes have no entry here.
         */
        public static final int tag_apply = R.string.tag_apply;
        public static final int tag_details = R.string.tag_details;
        public static final int tag_displayShppingCharges = R.string.tag_displayShppingCharges;
        public static final int tag_info_title = R.string.tag_info_title;
        public static final int tag_moreInfoFromPDP = R.string.tag_moreInfoFromPDP;
        public static final int tag_more_title = R.string.tag_more_title;
        public static final int tag_showContactUs = R.string.tag_showContactUs;
        public static final int tag_showContactUs_title = R.string.tag_showContactUs_title;
        public static final int tag_show_love = R.string.tag_show_love;
        public static final int tag_show_love_title = R.string.tag_show_love_title;
        /**
         * Id of the title string.
         */
        public static final int title = R.string.title;
        public static final int track_order_status = R.string.track_order_status;
        public static final int update = R.string.update;
        public static final int update_fail = R.string.update_fail;
        public static final int update_to_fail = R.string.update_to_fail;
        public static final int wish_list = R.string.wish_list;
        public static final int zepo_disount_coupon_applied = R.string.zepo_disount_coupon_applied;
        /**
         * The two *_form_json ids name string resources; their text is read at run time and not
         * shown here.
         */
        public static final int zepo_guest_login_form_json = R.string.zepo_guest_login_form_json;
        public static final int zepo_login_fail = R.string.zepo_login_fail;
        public static final int zepo_merge_anonymous_cart_failed_msg = R.string.zepo_merge_anonymous_cart_failed_msg;
        public static final int zepo_order_handler_failed = R.string.zepo_order_handler_failed;
        /**
         * The zepo_ entries from here on, like zepo_login_fail above, are plain ids of further
         * string resources.
         */
        public static final int zepo_register_fail = R.string.zepo_register_fail;
        public static final int zepo_register_form_json = R.string.zepo_register_form_json;
        public static final int zepo_remove_cart_product_fail_no_internet = R.string.zepo_remove_cart_product_fail_no_internet;
    }

    /**
     * Array resource ids, which come from R.array, not R.string; they must be read with
     * getStringArray, and getString fails on them.
     */
    public static final class StringArrays {
        public static final int call_backlist = R.array.call_backlist;
        /**
         * Id of an array resource, read like call_backlist.
         */
        public static final int sort_option_items_new = R.array.sort_option_items_new;
    }
}
