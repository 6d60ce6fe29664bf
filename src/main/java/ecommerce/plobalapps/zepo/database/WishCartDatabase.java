/*
 * Keeps a wish list and a cart in the SQLite database "Zepo.db" at version 1, with each row
 * holding a product's JSON. Wish list rows are keyed by productId: saveWishListItem inserts a new
 * row or updates the JSON of an existing one, and getWishList parses every row back into a
 * WishListItem. Cart rows are keyed by variant_id: addToCart inserts a row or adds to its quantity
 * within tracked stock, updateCartQuantity overwrites the quantity, and getCartItems rebuilds
 * CartItem2 objects. The constructor opens one writable handle that every method shares. Most
 * failures are passed to ErrorReportTask instead of being thrown.
 */
package ecommerce.plobalapps.zepo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

import ecommerce.plobalapps.zepo.R;
import ecommerce.plobalapps.zepo.parser.ProductJsonParser;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.CartItem2;
import privaza.android.baselib.model.Product;
import privaza.android.baselib.model.ProductVariant;
import privaza.android.baselib.model.WishListItem;

public class WishCartDatabase extends SQLiteOpenHelper {

    /**
     * Opened in the constructor and used by every query and write in the class.
     */
    private SQLiteDatabase database;
    private final String wishListTable = "WishList";
    private final String wishListIdColumn = "Id";
    private final String wishListProductIdColumn = "productId";
    private final String wishListJsonColumn = "productJson";


    private final String cartTable = "Cart";
    private final String cartIdColumn = "Id";
    private final String cartProductIdColumn = "productId";
    /**
     * The quantity, variant_index and variant_id columns are TEXT, so numbers are stored as
     * strings and read back with Integer.parseInt.
     */
    private final String cartJsonColumn = "cart_json";
    private final String cartQuantityColumn = "quantity";
    private final String cartVariantIndexColumn = "variant_index";
    private final String cartVariantIdColumn = "variant_id";

    private Context context;

    /**
     * getWritableDatabase runs before this.context is assigned, so any onCreate or onUpgrade
     * triggered by that call sees context as null.
     */
    public WishCartDatabase(Context context) {
        super(context, "Zepo.db", null, 1);
        database = this.getWritableDatabase();
        this.context = context;
    }

    /**
     * Creates both tables, each with an autoincrement Id. Product and variant identifiers and the
     * cart numbers are all stored as TEXT.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            String WishListTable = "CREATE TABLE WishList (Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "productId TEXT,productJson TEXT);";
            sqLiteDatabase.execSQL(WishListTable);
            String CartTable = "CREATE TABLE Cart (Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "productId TEXT,cart_json TEXT,quantity TEXT,variant_index TEXT,variant_id TEXT);";
            sqLiteDatabase.execSQL(CartTable);
        } catch (Exception e) {
            Log.d("debug", "Shopfront database tables not created");
            new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "", getClass().getSimpleName());
        }
    }

    /**
     * Any upgrade drops both tables and recreates them, so stored wish list and cart rows are
     * lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        String dropWishListTable = "DROP TABLE IF EXISTS WishList";
        sqLiteDatabase.execSQL(dropWishListTable);

        String dropCartTable = "DROP TABLE IF EXISTS Cart";
        sqLiteDatabase.execSQL(dropCartTable);
        onCreate(sqLiteDatabase);

    }

    /**
     * Looks up rows by productId. If one exists, the JSON of every row with that productId is
     * rewritten; otherwise a new row is inserted. Calling this again with the same id therefore
     * adds no duplicate rows.
     */
    public void saveWishListItem(String productId, String product_json) {
        try {
            String query = " SELECT * FROM " + wishListTable + " where " + wishListProductIdColumn + " =?";
            Cursor c1 = database.rawQuery(query, new String[]{String.valueOf(productId)});
            if (c1 != null && c1.getCount() > 0) {
                if (c1.moveToFirst()) {
                    // productId is set to its own value, so in effect only productJson changes.
                    String table = "UPDATE " + wishListTable + " SET "
                            + wishListProductIdColumn + "=?" + "," + wishListJsonColumn + "=?"
                            + " WHERE " + wishListProductIdColumn + "=?;";
                    try {
                        database.execSQL(table, new Object[]{String.valueOf(productId), String.valueOf(product_json), String.valueOf(productId)});
                    } catch (Exception e) {
                        new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "", getClass().getSimpleName());
                        Log.d("debug", "WishList Table not updated");
                    }
                }
            }
            else {
                ContentValues contentValues = new ContentValues();
                contentValues.put(wishListProductIdColumn, productId);
                contentValues.put(wishListJsonColumn,product_json);
                try {
                    database.insert(wishListTable, null, contentValues);
                } catch (Exception e) {
                    new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "", getClass().getSimpleName());
                    Log.d("error", "not inserted");
                }
                c1.close();
            }
            c1.close();
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "", getClass().getSimpleName());
        }
    }

    /**
     * Returns the productJson values in cursor order, or an empty list when the table is empty.
     */
    private ArrayList<String> getWishListJsons() {
        ArrayList<String> json_strings = new ArrayList<>();
        String selectQuery = "select * from " + wishListTable;
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToNext()) {
            do {
                json_strings.add(cursor.getString(cursor.getColumnIndex(wishListJsonColumn)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return json_strings;
    }


    /**
     * Deletes every row with this productId; if no row matches, nothing changes.
     */
    public void removeWishListItem(String productId){
        try {
            String selectQuery = "delete from " + wishListTable + " where " + wishListProductIdColumn + "=?";
            database.execSQL(selectQuery, new Object[]{String.valueOf(productId)});
        }catch (Exception e){
            new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "",getClass().getSimpleName());
        }
    }

    public void clearWishList(){
        try {
            String selectQuery = "delete from " + wishListTable ;
            database.execSQL(selectQuery);
        }catch (Exception e){
            new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "", getClass().getSimpleName());

        }
    }

    /**
     * The cart item's variant index must be valid for the product's variant list. That lookup sits
     * outside the try, so a bad index throws to the caller. The quantity is checked against no
     * stock limit here. The same success string is returned on every path, and the in-memory
     * quantity is set only after execSQL succeeds.
     */
    public String updateCartQuantity(CartItem2 cartItem2, int quantity){
        Product product=cartItem2.getProduct();
        int variant_index= cartItem2.getVariantIndex();
        ProductVariant variant= product.getVariants().get(variant_index);
        try {
            String table_ = "UPDATE " + cartTable + " SET "
                    + cartQuantityColumn + "='" + quantity + "'"
                    + " WHERE " + cartVariantIdColumn + "=?;";
            try {
                database.execSQL(table_, new Object[]{String.valueOf(variant.getVariantId())});
                cartItem2.setQuantity(quantity);
                return context.getString(R.string.updated_successfully);
            } catch (Exception e) {
                Log.d("debug", "cart Table not updated");
                new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "", getClass().getSimpleName());

            }
        }catch (Exception e){
            new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "",getClass().getSimpleName());

        }
        return context.getString(R.string.updated_successfully);
    }

    /**
     * If a row for the variant exists, the new total is stored quantity plus quantity. For
     * example, stored 2 plus 3 gives 5, and with 4 tracked in stock that returns no_quantity with
     * nothing changed. If no row exists, only quantity is checked against stock before a row is
     * inserted with the product JSON. After an update or insert attempt, added_to_your_bag is
     * returned even if the write threw.
     */
    public String addToCart(CartItem2 cartItem2, int quantity) {
        try {
            Product product=cartItem2.getProduct();
            int variant_index= cartItem2.getVariantIndex();
            ProductVariant variant= product.getVariants().get(variant_index);

            String query_ = " SELECT * FROM " + cartTable + " where " + cartVariantIdColumn + "=?;";
            Cursor cursor = database.rawQuery(query_, new String[]{String.valueOf(variant.getVariantId())});
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    int product_quantity = Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartQuantityColumn)));
                    product_quantity += quantity;

                    if (variant.isInventoryTracked() && variant.getInventoryQuantity() < product_quantity){
                        return  context.getString(R.string.no_quantity);
                    }
                    // Rewrites productId, quantity and variant_index but leaves the stored
                    // cart_json as it was first inserted.
                    String table = "UPDATE " + cartTable + " SET "
                            + cartProductIdColumn + "=?" + ","
                            + cartQuantityColumn + "='" + String.valueOf(product_quantity) + "'" + ","
                            + cartVariantIndexColumn + "='" + String.valueOf(variant_index) + "'"
                            + " WHERE " + cartVariantIdColumn + "=?;";
                    try {
                        database.execSQL(table, new Object[]{String.valueOf(product.getProductId()), String.valueOf(variant.getVariantId())});
                        // Sets the in-memory item to the new total, not to the added amount.
                        cartItem2.setQuantity(product_quantity);

                    } catch (Exception e) {
                        Log.d("debug", "cart Table not updated");
                        new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "", getClass().getSimpleName());
                    }
                    return context.getString(R.string.added_to_your_bag);
                }
            } else {
                if (variant.isInventoryTracked() && variant.getInventoryQuantity() < quantity){
                    return  context.getString(R.string.no_quantity);
                }
                ContentValues values = new ContentValues();
                values.put(cartProductIdColumn, product.getProductId());
                values.put(cartJsonColumn, product.getJson());
                values.put(cartQuantityColumn, quantity);
                values.put(cartVariantIndexColumn, variant_index);
                values.put(cartVariantIdColumn, variant.getVariantId());

                try {
                    database.insert(cartTable, null, values);
                } catch (Exception e) {
                    Log.d("error", "not inserted");
                    new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "", getClass().getSimpleName());
                }
                cursor.close();
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "", getClass().getSimpleName());
        }
        return context.getString(R.string.added_to_your_bag);
    }

    /**
     * Builds one CartItem2 per row in cursor order. Each row's product is parsed from cart_json
     * and its raw JSON is reattached, and quantity and variant index are parsed as ints. A row
     * that fails to parse is reported and skipped, and the other rows are still returned.
     */
    public ArrayList<CartItem2> getCartItems() {
        ProductJsonParser CartJsonParser = new ProductJsonParser(context);
        ArrayList<CartItem2> json_strings = new ArrayList<>();
        String selectQuery = "select * from " + cartTable;
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor != null && cursor.moveToNext()) {
            do {
                try {
                    CartItem2 cartItem = new CartItem2();
                    Product product = new Product();
                    // The Product created on the line above is replaced here by the parsed one.
                    product = CartJsonParser.parseProduct(new JSONObject(cursor.getString(cursor.getColumnIndex(cartJsonColumn))), false);
                    cartItem.setProduct(product);
                    product.setJson(cursor.getString(cursor.getColumnIndex(cartJsonColumn)));
                    cartItem.setQuantity(Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartQuantityColumn))));
                    cartItem.setVariantIndex(Integer.parseInt(cursor.getString(cursor.getColumnIndex(cartVariantIndexColumn))));
                    cartItem.setVariantId(cursor.getString(cursor.getColumnIndex(cartVariantIdColumn)));
                    json_strings.add(cartItem);
                } catch (Exception e) {
                    new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "", getClass().getSimpleName());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return json_strings;
    }

    /**
     * Matches on cartItem.getVariantId(), which getCartItems sets from the variant_id column. An
     * item without that value matches no row.
     */
    public void removeCartItem(CartItem2 cartItem) {
        try {
            String selectQuery = "delete from "+ cartTable+ " where "+ cartVariantIdColumn + "=?";
            database.execSQL(selectQuery, new Object[]{String.valueOf(cartItem.getVariantId())});
        }catch (Exception e){
            new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "",getClass().getSimpleName());
        }
    }

    /**
     * Returns true once every cart row is deleted, and false if the delete throws.
     */
    public boolean clearCart(){
        try {
            String selectQuery = "delete from " + cartTable;
            database.execSQL(selectQuery);
            return true;
        }catch (Exception e){
            new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "",getClass().getSimpleName());
            return false;
        }
    }
    /**
     * Each item is inserted at index 0, so the result is the reverse of cursor order. The loop is
     * inside one try, so the first row that fails to parse stops the loop, and only the items
     * before it are returned.
     */
    public ArrayList<WishListItem> getWishList() {
        ProductJsonParser dataStore = new ProductJsonParser(context);
        ArrayList<WishListItem> wishList = new ArrayList<>();
        try {
            for (String wishListItem : getWishListJsons()) {
                JSONObject jObject = new JSONObject(wishListItem);
                Product product = dataStore.parseProduct(jObject, false);
                WishListItem wish = new WishListItem();
                wish.setProduct(product);
                wishList.add(0, wish);
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "", getClass().getSimpleName());
        }
        return wishList;
    }

}
