/*
 * Fetches the category tree with an authorized GET through AsyncRequestClient, which calls back
 * onSuccess or onFailure on this handler. On success, categories not already in the shared
 * CartManager are built from the JSON array and added to it. A status message then goes to the
 * Messenger, and an intent named category_broadcast, with the category type, is broadcast. Failure
 * sends only REQUEST_STATUS false.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import ecommerce.plobalapps.zepo.R2;
import ecommerce.plobalapps.zepo.common.Utility;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.model.Category;
import privaza.android.baselib.network.AsyncRequestClient;
import privaza.android.baselib.network.ResponseHandler;

/*
 * get the Categories Task
 */
public class CategoryListTask extends ResponseHandler {

    private Messenger replyMessenger = null;

    private Context context = null;
    private int messageWhat;

    private Utility utility;

    public CategoryListTask(int msgKey, Messenger messenger, Context mContext) {
        this.messageWhat = msgKey;
        this.replyMessenger = messenger;
        this.context = mContext;
        this.utility = Utility.getInstance(this.context);
    }

    /**
     * Only the path is signed with GET; the request goes to the base URL plus that path, and the
     * answer arrives through this handler's callbacks.
     */
    public void requestCategories() {
        AsyncRequestClient httpRequest = new AsyncRequestClient(this);
        String path = utility.getURLCategories();
        String authText = utility.getAuthorization("GET", path);
        httpRequest.setAuthorization(authText);
        String url = utility.getBaseUrl() + path;
        httpRequest.get(url);

    }

    /*
     * send failure case to UI
     * @param
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
        Log.i("shopify", "Failed to get the custom collection");
        Message message = Message.obtain(null, messageWhat);
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", false);
        message.setData(bundle);

        try {
            // If the receiver is gone, the RemoteException is dropped and nothing else happens.
            replyMessenger.send(message);
        } catch (RemoteException e) {
        }
    }

    /*
     * get the category and send to category list model
     * @param response
     */

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
        try {
            // The body is decoded with the platform default charset.
            String colections = new String(body);
            Log.d("appdebug", "CategoryHandler response \n" + colections);
            // Categories are stored before the message is sent, so they are already in CartManager
            // when the receiver handles it.
            parseCategories(colections);

            Message message = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            message.setData(bundle);
            replyMessenger.send(message);
            Intent intent = new Intent("category_broadcast");
            intent.putExtra("type", context.getString(R2.Strings.category));
            context.sendBroadcast(intent);
        } catch (Exception ex) {

        }

    }


    /**
     * Body that is not a JSON array, or an empty array, leaves the list empty, and nothing is
     * added to CartManager.
     */
    public void parseCategories(String json) {

        ArrayList<Category> categoryList = new ArrayList<>();
        CartManager cart1 = CartManager.getInstance(context);
        try {
            JSONArray array = new JSONArray(json);
            if (array.length() > 0) {
                categoryList = buildCategories(array);
            }
        } catch (JSONException e) {

        }

        if (categoryList.size() > 0)
            cart1.addCategories(categoryList);

    }

    /* building the category list, skipping categories that are already stored
     * @param : JSONArray
     */
    private ArrayList<Category> buildCategories(JSONArray array) {

        // Recursive: subcategories are built with the same method, and the duplicate check below
        // applies at every level.
        ArrayList<Category> categoryList = new ArrayList<Category>();

        CartManager cart1 = CartManager.getInstance(context);
        ArrayList<Category> temp = cart1.getCategories();

        try {
            for (int i = 0; i < array.length(); i++) {
                Category info = new Category();
                JSONObject obj = array.getJSONObject(i);
                // Every entry must have "id" and "name"; a missing one throws and stops the loop.
                String id = obj.getString("id");
                String title = obj.getString("name");

                if (obj.has("subCategories")) {
                    JSONArray browseNodes = obj.getJSONArray("subCategories");
                    if (browseNodes.length() > 0) {
                        ArrayList<Category> subc = buildCategories(browseNodes);
                        info.setSubCategories(subc);
                    }
                }

                if (obj.has("parentId")) {
                    info.setParentId(obj.getString("parentId"));
                }
                info.setId(id);
                info.setCollectionId(id);
                info.setTitle(title);
                info.setType(context.getString(R2.Strings.category));
                info.setVisible(true);
                // The position is the index inside the entry's own array, so subcategories number
                // from 0 again.
                info.setPosition(i);

                boolean add = true;
                // An entry whose id matches a stored category, ignoring case, is skipped; ids
                // repeated within this response are not compared with each other.
                if (temp.size() > 0) {
                    for (int tempInt = 0; tempInt < temp.size(); tempInt++) {
                        Category item = temp.get(tempInt);
                        if (id.equalsIgnoreCase(item.getId())) {
                            add = false;
                            break;
                        }
                    }
                    if (add) {
                        categoryList.add(info);
                    }
                } else {
                    categoryList.add(info);
                }

            }

        } catch (Exception ex) {

        }
        return categoryList;

    }
}
