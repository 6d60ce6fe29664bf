package privaza.android.baselib.utils;

import android.content.Context;

import java.util.ArrayList;

import privaza.android.baselib.model.Address;
import privaza.android.baselib.model.CartItem2;
import privaza.android.baselib.model.DeliveryAddress;
import privaza.android.baselib.model.Product;
import privaza.android.baselib.model.WishListItem;

/**
 * In-memory store shared by all screens: the cart, the wish list, categories, banners and promos,
 * order details, the chosen addresses and the loading and "changed" flags. The state is static, so
 * every instance (getInstance or new) sees the same data. It is seeded from the local database by
 * the shop's request handler; the database itself is written by the callers.
 */
public class CartManager {

    public static final int NOT_FOUND = -1;

    /**
     * Only this object is cached; all data lives in static fields, so getInstance's context is
     * never read and a plain new CartManager() shares the same cart.
     */
    private static CartManager instance;

    /**
     * Raw lists. indexOf casts every cart element to CartItem2, so any other element type throws
     * ClassCastException on the first lookup.
     */
    private static ArrayList cartItems = new ArrayList();
    private static ArrayList orderDetails = new ArrayList();
    private static ArrayList validatedItems;
    private static ArrayList lineItems = new ArrayList();
    private static ArrayList<WishListItem> wishList = new ArrayList<WishListItem>();
    private static ArrayList categories = new ArrayList();
    private static ArrayList banners = new ArrayList();
    private static ArrayList promos = new ArrayList();
    private static Address defaultAddress;
    private static DeliveryAddress pendingAddress;
    private static boolean loaded;
    private static boolean cartChanged;
    private static boolean wishListChanged;
    private static boolean featuredEnabled = true;
    private static boolean mainScreenOpen;

    public CartManager() {
    }

    /**
     * The lock covers only creating the instance. The list methods below take no lock.
     */
    public static synchronized CartManager getInstance(Context context) {
        if (instance == null) {
            instance = new CartManager();
        }
        return instance;
    }

    // ---- addresses

    public static void setDefaultAddress(Address address) {
        defaultAddress = address;
    }

    /** The address chosen for the pending order; the cart screen reads it once and clears it. */
    public static void setDeliveryAddress(DeliveryAddress address) {
        pendingAddress = address;
    }

    public static DeliveryAddress getPendingAddress() {
        return pendingAddress;
    }

    public static void setPendingAddress(DeliveryAddress address) {
        pendingAddress = address;
    }

    // ---- cart

    public ArrayList getCartItems() {
        // This is the live list, not a copy. Changes made through it do not set cartChanged.
        return cartItems;
    }

    public void setCartItems(ArrayList items) {
        // Null becomes an empty list, so the size(), clear() and add() calls below never meet
        // null. A non-null list is kept as given.
        cartItems = items != null ? items : new ArrayList();
        cartChanged = true;
    }

    /** The cart lines, as the payment screen counts them. */
    public ArrayList getCartProducts() {
        return cartItems;
    }

    public ArrayList getOrderSummary() {
        return orderDetails;
    }

    public void setOrderDetails(ArrayList details) {
        orderDetails = details != null ? details : new ArrayList();
    }

    public void saveLineItems(ArrayList items) {
        lineItems = items;
    }

    /** Position of the line with the item's variant id, or -1. */
    public int indexOf(CartItem2 item) {
        // Lines match by variant id only, so a line with a null variant id never matches. item
        // itself must be non-null.
        for (int i = 0; i < cartItems.size(); i++) {
            CartItem2 line = (CartItem2) cartItems.get(i);
            if (line.getVariantId() != null && line.getVariantId().equals(item.getVariantId())) {
                return i;
            }
        }
        return NOT_FOUND;
    }

    public int indexOfCartItem(CartItem2 item) {
        return indexOf(item);
    }

    public void addCartItem(CartItem2 item) {
        // No duplicate check: adding the same variant twice gives two lines. Use putCartItem to
        // keep one line per variant id.
        cartItems.add(item);
        cartChanged = true;
    }

    public void addItem(CartItem2 item) {
        addCartItem(item);
    }

    /** Replaces the line of the same variant, or adds the item. */
    public void putCartItem(CartItem2 item) {
        int position = indexOf(item);
        if (position == NOT_FOUND) {
            addCartItem(item);
        } else {
            // updateItem searches again and replaces the first line with that variant id.
            updateItem(item);
        }
    }

    public void updateItem(CartItem2 item) {
        int position = indexOf(item);
        if (position != NOT_FOUND) {
            cartItems.set(position, item);
            cartChanged = true;
        }
    }

    public void removeItem(int position) {
        // position must be in 0..size()-1, otherwise IndexOutOfBoundsException.
        cartItems.remove(position);
        cartChanged = true;
    }

    public void removeCartItem(int position) {
        removeItem(position);
    }

    public void clearCart() {
        clearItems();
        // Unlike clearItems, this also drops the stored order summary.
        orderDetails.clear();
    }

    /** The lines only: CartRequest refills them after storing the server's order summary. */
    public void clearItems() {
        // Clears in place, so lists already returned by getCartItems or getCartProducts are
        // emptied too.
        cartItems.clear();
        cartChanged = true;
    }

    public void setLoaded(boolean isLoaded) {
        loaded = isLoaded;
    }

    public boolean isCartChanged() {
        return cartChanged;
    }

    public void setCartChanged(boolean changed) {
        cartChanged = changed;
    }

    public ArrayList getValidatedItems() {
        // May be null: it has no initial value, and clearProductData resets it to null.
        return validatedItems;
    }

    public void setValidatedItems(ArrayList items) {
        validatedItems = items;
    }

    // ---- wish list

    /** Position of the product in the wish list, or NOT_FOUND (-1). */
    public int getWishlistIndex(Product product) {
        for (int i = 0; i < wishList.size(); i++) {
            Product wished = wishList.get(i).getProduct();
            // Products match by id; a wished entry with no product or no id is skipped. product
            // must be non-null.
            if (wished != null && wished.getId() != null && wished.getId().equals(product.getId())) {
                return i;
            }
        }
        return NOT_FOUND;
    }

    public int indexOfWishItem(Product product) {
        return getWishlistIndex(product);
    }

    public void addWishItem(WishListItem item) {
        wishList.add(item);
        wishListChanged = true;
    }

    public void removeWishItem(int position) {
        wishList.remove(position);
        wishListChanged = true;
    }

    public void setWishList(ArrayList<WishListItem> items) {
        wishList = items != null ? items : new ArrayList<WishListItem>();
        wishListChanged = true;
    }

    public void clearWishList() {
        wishList.clear();
        wishListChanged = true;
    }

    public ArrayList getWishItems() {
        return wishList;
    }

    public boolean isWishListChanged() {
        return wishListChanged;
    }

    public void setWishListChanged(boolean changed) {
        wishListChanged = changed;
    }

    // ---- catalogue

    public ArrayList getCategories() {
        return categories;
    }

    public void addCategories(ArrayList list) {
        // Appends. Calling this again with the same reply repeats every category unless
        // clearCategoryData runs first.
        categories.addAll(list);
    }

    public boolean hasMoreCategories() {
        return true;
    }

    public boolean isPagingEnabled() {
        return true;
    }

    /** The shop hands out its whole category list in one reply, so once it is here it is complete. */
    public boolean isCollectsLoaded() {
        // An empty list counts as not loaded.
        return !categories.isEmpty();
    }

    /** The smart collections (banners) come in one reply too. */
    public boolean isGroupsLoaded() {
        return !banners.isEmpty();
    }

    public boolean isCategoryListComplete() {
        return isCollectsLoaded();
    }

    public boolean isSmartCollectionListComplete() {
        return isGroupsLoaded();
    }

    public static void setBanners(ArrayList list) {
        // The list is stored as given, not copied.
        banners = list;
    }

    public ArrayList getBanners() {
        return banners;
    }

    public void setPromos(ArrayList list) {
        promos = list;
    }

    /** The sliders are the promos. */
    public ArrayList getSliders() {
        return promos;
    }

    public boolean isFeaturedEnabled() {
        return featuredEnabled;
    }

    public void setFeaturedEnabled(boolean enabled) {
        featuredEnabled = enabled;
    }

    public boolean isZepo() {
        // AppInfo.instance must already be set. The comparison ignores case, and a null platform
        // gives false.
        return "zepo".equalsIgnoreCase(AppInfo.instance.getPlatform());
    }

    public void clearShopData() {
        // Fresh lists rather than clear(), so lists handed out earlier keep their contents.
        banners = new ArrayList();
        promos = new ArrayList();
        featuredEnabled = true;
    }

    public void clearCategoryData() {
        categories = new ArrayList();
    }

    public void clearProductData() {
        orderDetails = new ArrayList();
        validatedItems = null;
    }

    public void setMainScreenClosed(boolean closed) {
        // setMainScreenClosed(true) is the same as setMainScreenOpen(false).
        mainScreenOpen = !closed;
    }

    public void setMainScreenOpen(boolean open) {
        mainScreenOpen = open;
    }
}
