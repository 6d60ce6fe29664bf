/*
 * Turns store JSON into the app's catalog models and builds cart and coupon results for the UI.
 * parseProducts sends each product object to parseProduct, which reads the top-level fields and
 * then calls parseProductImages, parseProductOptions (with mergeOption and parseOption) and
 * parseVariants. parseVariants builds one variant per sub-option, per option without sub-options,
 * or a single variant when the product has no options. parseFacets reads filter data,
 * buildOrderDetails turns a cart response into a Bundle of summary lines, and sendCouponStatus
 * posts a coupon result to a Messenger. The only shared state is the Context given to the
 * constructor, used for the store URL and error reports.
 */
package ecommerce.plobalapps.zepo.parser;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.plobalapps.zepo.R2;
import ecommerce.plobalapps.zepo.common.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.CartItem;
import privaza.android.baselib.model.Facet;
import privaza.android.baselib.model.FeatureField;
import privaza.android.baselib.model.Product;
import privaza.android.baselib.model.ProductImage;
import privaza.android.baselib.model.ProductOption;
import privaza.android.baselib.model.ProductVariant;

public class ProductJsonParser {
    /**
     * Used by parseProduct to get the Utility instance and by every ErrorReportTask call;
     * sendCouponStatus and buildOrderDetails read resources from the ctx they are passed instead.
     */
    private Context context;
    public ProductJsonParser(Context ctx){
         context = ctx;
    }
    /**
     * Reads facets.filters into Facet objects, each holding its facetValues as FeatureFields. Any
     * missing key or wrong type anywhere makes the whole result null, never a partial list.
     */
    public ArrayList<Facet> parseFacets(String json){
        ArrayList<Facet> mFacets = null ;
        try {
            JSONObject mData = new JSONObject(json);
            // Both the facets object and its filters array are required; getJSONObject and
            // getJSONArray throw when either is absent, which lands in the catch below.
            JSONArray mFacetsJsonArray =  mData.getJSONObject("facets").getJSONArray("filters");
            mFacets = new ArrayList<Facet>();
            for (int i = 0; i < mFacetsJsonArray.length(); i++) {
                JSONObject facet = mFacetsJsonArray.getJSONObject(i);
                Facet mFacet = new Facet();
                // getString throws for a missing key, so a single facet or value without
                // facetName, displayName, facetType, key or value discards every facet parsed so
                // far.
                mFacet.setFacetName(facet.getString("facetName"));
                mFacet.setDisplayName(facet.getString("displayName"));
                mFacet.setFacetType(facet.getString("facetType"));
                JSONArray facetValues = facet.getJSONArray("facetValues");
                ArrayList<FeatureField> mFeatureFields = new ArrayList<>();
                for(int j=0;j<facetValues.length();j++){
                    JSONObject FacetValueJsonObject = facetValues.getJSONObject(j);
                    FeatureField mFeatureField = new FeatureField();
                    mFeatureField.setKey(FacetValueJsonObject.getString("key"));
                    mFeatureField.setDisplayName(FacetValueJsonObject.getString("displayName"));
                    mFeatureField.setValue(FacetValueJsonObject.getString("value"));
                    mFeatureFields.add(mFeatureField);
                }
                mFacet.setFacetValues(mFeatureFields);
                mFacets.add(mFacet);
            }
        }catch (Exception ex){
             // Callers can tell a failed parse (null) from a response with no filters (empty
             // list).
             mFacets = null;
        }
        return mFacets;
    }

    /**
     * Parses the top-level products array, using the medium-first image order for each product. A
     * malformed document or missing products key returns null, while an empty array returns an
     * empty list.
     */
    public ArrayList<Product> parseProducts(String json){
        ArrayList<Product> products = new ArrayList<Product>();
        try {
             JSONObject jsonObject = new JSONObject(json);
             JSONArray productJsonArray = jsonObject.getJSONArray("products");

             for(int i=0,size=productJsonArray.length();i<size;i++){
                 JSONObject productJsonObject = productJsonArray.getJSONObject(i);
                 // buyNow is false here, so parseProductImages picks medium, then small, then
                 // original, then big for each image.
                 Product mProduct = parseProduct(productJsonObject, false);
                 // parseProduct returns null when it hits an uncaught error, so a bad product is
                 // dropped and the rest of the list is kept.
                 if(mProduct!=null) {
                     products.add(mProduct);
                 }
             }

        }catch (Exception ex){
             return null;
        }

        return products;
    }

    /**
     * Builds one Product from a product JSON object and returns null if an exception reaches the
     * outer catch. The helper parsers catch their own errors and return what they parsed so far,
     * so a bad image, option or variant entry gives a product with fewer entries instead of null.
     * buyNow selects the large-first image order.
     */
    public Product parseProduct(JSONObject productJsonObject,boolean buyNow){
       Product product = null;
        try {
            // Fetched first because the product URL below is built from its store URL.
            Utility utility = Utility.getInstance(context);

            product = new Product();
            String description = productJsonObject
                    .optString("description");

            // remove predefined prefix and suffix.
            description = description.replace(
                    "// <![CDATA[", "").replace("]]>",
                    "");
            String createdAt = productJsonObject
                    .optString("createdAt");

            String productId = productJsonObject
                    .optString("productId");
            boolean isEnquiry = false;
            // isNull is true both for an absent key and for a JSON null, so getBoolean runs only
            // on a present, non-null value; a value that is not a boolean makes getBoolean throw
            // and the whole product becomes null.
            boolean flag = productJsonObject.isNull("enquiryOnly");
            if (!flag) {
                isEnquiry = productJsonObject
                        .getBoolean("enquiryOnly");
            }
            String updatedAt = productJsonObject
                    .optString("createdAt");

            String productName = productJsonObject
                    .optString("name");
            // Some responses carry the name as productName instead of name, so that key is tried
            // when name is empty.
            if (TextUtils.isEmpty(productName)) {
                productName = productJsonObject.optString("productName");
            }
            String lastUpdatedAt = productJsonObject
                    .optString("updatedAt");
            String code = productJsonObject.optString("code");
            String store = productJsonObject
                    .optString("productURL");

            JSONArray productImagesJSON = new JSONArray();
            ArrayList<ProductImage> mProductImages = new ArrayList<ProductImage>();
            ProductImage productImage;
            // With a productImages array the images come from parseProductImages; otherwise a
            // single image is made from productImageUrl even when that key is absent, so this
            // branch always yields a one-element list.
            if(productJsonObject.has("productImages")) {
                productImagesJSON = productJsonObject
                        .getJSONArray("productImages");
                mProductImages = parseProductImages(productImagesJSON, buyNow);
            }else{
                productImage = new ProductImage();
                productImage.setUrl(productJsonObject.optString("productImageUrl"));
                mProductImages.add(productImage);
            }

            JSONArray productOptionsArray = new JSONArray();
            if (productJsonObject.has("productOptions")) {
                productOptionsArray = productJsonObject
                        .getJSONArray("productOptions");
            }

            if (productOptionsArray.length() == 0) {

            }

            ArrayList<ProductOption> productOptions = new ArrayList<ProductOption>();
            // The same raw options array is passed to parseVariants below, so options and variants
            // are built from the same data.
            productOptions = parseProductOptions(
                    productOptionsArray, productJsonObject);
            product.setOptions(productOptions);

            if (productImagesJSON.length() == 0) {
            }

            if (TextUtils.isEmpty(productName)) {
            }
            ArrayList<ProductVariant> productVariants = parseVariants(
                    productJsonObject, productOptionsArray,
                    mProductImages);
            // A product counts as in stock when any variant has a positive quantity or -1
            // (untracked stock). Example: quantities [0, -1] give outOfStock false; [0, 0] or an
            // empty variant list keep it true.
            boolean proOutofstock = true;
            for (int index = 0; index < productVariants.size(); index++) {
                int proQuantity = productVariants.get(index).getQuantity();
                if (proQuantity > 0 || proQuantity == -1) {
                    proOutofstock = false;
                    break;
                }
            }
            product.setOutOfStock(proOutofstock);
            product.setReturnable(false);// by default not returnable.
            product.setVariants(productVariants);
            product.setCreatedAt(createdAt);
            product.setDescription(description);
            product.setProductId(productId);
            product.setEnquiryOnly(isEnquiry);
            product.setCode(code);
            // The product URL is the store URL from Utility with productURL appended as is, with
            // no separator added.
            product.setProductUrl(utility
                    .getStoreUrl() + store);
            product.setCreationDate(updatedAt);
            product.setName(productName);
            product.setUpdatedAt(lastUpdatedAt);
            product.setImages(mProductImages);
            // The full source JSON is kept on the product alongside the parsed fields.
            product.setRawJson(productJsonObject.toString());
            ArrayList<String> productSpecialMessagesList = new ArrayList<String>();
            // Each of the three messages is added only when its show flag is present and true and
            // its text is non-empty, in the order applicable price, shipping charge, quantity. A
            // show flag that is not a boolean throws and makes the whole product null.
            if (productJsonObject.has("showVlMsgApplicablePrice")
                    && productJsonObject
                    .getBoolean("showVlMsgApplicablePrice")) {
                String applicablePriceMsg = productJsonObject
                        .optString("vlMsgApplicablePrice");
                if (!TextUtils.isEmpty(applicablePriceMsg)) {
                    productSpecialMessagesList.add(applicablePriceMsg);
                }
            }
            if (productJsonObject.has("showVlMsgShippingCharge")
                    && productJsonObject
                            .getBoolean("showVlMsgShippingCharge")) {
                String shippingChargeMsg = productJsonObject
                        .optString("vlMsgShippingCharge");
                if (!TextUtils.isEmpty(shippingChargeMsg)) {
                    productSpecialMessagesList.add(shippingChargeMsg);
                }
            }
            if (productJsonObject.has("showVlMsgQuantity")
                    && productJsonObject.getBoolean("showVlMsgQuantity")) {
                String quantityMsg = productJsonObject
                        .optString("vlMsgQuantity");
                if (!TextUtils.isEmpty(quantityMsg)) {
                    productSpecialMessagesList.add(quantityMsg);
                }
            }
            // Validation messages are set only when at least one was collected, so otherwise the
            // product keeps its default value for them.
            if (productSpecialMessagesList.size() > 0) {
                product.setValidationMessages(productSpecialMessagesList);
            }

            // Builds a JSON string of the form {"content_type":"html","data":[{"url":...}, ...]}
            // from sizeChartImages. Its own catch reports any error and keeps the product, leaving
            // the size chart unset.
            if(productJsonObject.has("sizeChartAvailable") && productJsonObject.getBoolean("sizeChartAvailable")){
                try {
                    JSONObject mJSONObject = new JSONObject();
                    mJSONObject.put("content_type", "html");
                    JSONArray mSizeChartImages = new JSONArray();
                    JSONArray sizeChartImages = productJsonObject.getJSONArray("sizeChartImages");
                    for(int i=0;i<sizeChartImages.length();i++){
                        JSONObject item = new JSONObject();
                        // Each entry must have sizechartImageUrl.original; a missing level throws
                        // and skips the whole size chart.
                        item.put("url", sizeChartImages.getJSONObject(i).getJSONObject("sizechartImageUrl").getString("original"));
                        mSizeChartImages.put(item);
                    }
                    mJSONObject.put("data",mSizeChartImages);
                    product.setSizeChartJson(mJSONObject.toString());
                }catch (Exception e){
                    new ErrorReportTask(context, e,AppInfo.instance.getReportTag(),"",getClass().getSimpleName());
                }
            }
        } catch (Exception ex) {
            // Reached only by errors in the product's own fields, such as a bad enquiryOnly or
            // show flag, or by a failure in the store URL lookup.
            new ErrorReportTask(context, ex,AppInfo.instance.getReportTag(),"",getClass().getSimpleName());
            product = null;
        }

        return product;
    }

    /**
     * Builds the list of options shown for choosing a variant, grouping values by option name
     * through mergeOption. With an options array, each entry and each of its sub-options goes
     * through parseOption. Without one, options come from the comma-separated productOptionName,
     * or a single Title option with the value Title when that is empty. On error the options
     * merged so far are returned.
     */
    private ArrayList<ProductOption> parseProductOptions(JSONArray productOptionsArray, JSONObject productJson) {
        ArrayList<ProductOption> mProductOptionList = new ArrayList<>();
        try {
            int size = productOptionsArray.length();
            if(size>0){
                for (int i = 0; i < size; i++) {
                  JSONObject mJsonObject = productOptionsArray.getJSONObject(i);
                   ProductOption mProductOption = parseOption(mJsonObject);
                   // optJSONArray gives null when subProductOptions is absent or not an array;
                   // calling length on null then throws and is swallowed, leaving the count at 0.
                   JSONArray mSubProductOptions = mJsonObject.optJSONArray("subProductOptions");

                        int mSubProductOptionsLength = 0;
                        try {
                            mSubProductOptionsLength = mSubProductOptions.length();
                        } catch (Exception ex) {
                        }
                        if (mSubProductOptionsLength > 0) {
                            for (int j = 0; j < mSubProductOptionsLength; j++) {
                                    JSONObject mSubJsonObject = mSubProductOptions.getJSONObject(j);
                                    ProductOption mSubProductOption = parseOption(mSubJsonObject);
                                    // The parent is merged once per sub-option, but mergeOption
                                    // skips a value already present, so its value is stored only
                                    // once. Example: parent Color/Red with subs Color/Blue and
                                    // Color/Green gives one Color option with [Red, Blue, Green].
                                    mProductOptionList = mergeOption(mProductOptionList,mProductOption);
                                    mProductOptionList = mergeOption(mProductOptionList,mSubProductOption);
                                }
                        } else {
                            mProductOptionList = mergeOption(mProductOptionList,mProductOption);
                        }
                }
            }else{
                String productoptionName = productJson.optString("productOptionName");
                if(!TextUtils.isEmpty(productoptionName)){
                    // Each comma-separated piece becomes its own option holding that piece as its
                    // single value; no name is set on these options.
                    String[] mOptions = productoptionName.split(",");
                    for(int i=0;i<mOptions.length;i++){
                        ProductOption mProductOption = new ProductOption();
                        ArrayList<String> mProductOptionValues = new ArrayList<>();
                        mProductOptionValues.add(mOptions[i]);
                        mProductOption.setValues(mProductOptionValues);
                        mProductOptionList.add(mProductOption);
                    }
                }else{
                    ProductOption mProductOption = new ProductOption();
                    mProductOption.setName("Title");
                    ArrayList<String> mProductOptionValues = new ArrayList<>();
                    mProductOptionValues.add("Title");
                    mProductOption.setValues(mProductOptionValues);
                    mProductOptionList.add(mProductOption);
                }
            }

        } catch (Exception ex) {
            // The list is returned as built so far, so an error in a later option leaves the
            // earlier options in place.
            new ErrorReportTask(context, ex,AppInfo.instance.getReportTag(),"",getClass().getSimpleName());
        }

        return mProductOptionList;
    }

    /**
     * Adds an option's first value to an existing option of the same name, or appends the option
     * itself when no name matches. The passed list is changed in place and also returned. Example:
     * list [Color:[Red]] plus Color:[Blue] gives [Color:[Red, Blue]]; plus Size:[M] then appends
     * Size:[M].
     */
    private ArrayList<ProductOption> mergeOption(ArrayList<ProductOption> mProductOptionList,ProductOption mProductOption){
        int size = mProductOptionList.size();
        if(size>0) {
            boolean isOptionValueExist = false;
            for (int j = 0; j < size; j++) {
                ProductOption mProductOption1 = mProductOptionList.get(j);
                // Names are compared with equals on the stored option's name, so two options are
                // merged only when their names match exactly, including case.
                if (mProductOption1.getName().equals(mProductOption.getName())) {
                    isOptionValueExist = true;
                    // Only the first value of the incoming option is merged; options from
                    // parseOption always carry exactly one value.
                    if(!mProductOption1.getValues().contains(mProductOption.getValues().get(0))) {
                        mProductOption1.getValues().add(mProductOption.getValues().get(0));
                    }
                }
            }
            if (!isOptionValueExist) {
                mProductOptionList.add(mProductOption);
            }
        }else{
            mProductOptionList.add(mProductOption);
        }
        return mProductOptionList;
    }



    /**
     * Reads the productImageUrl object of each entry and picks one size per image. With
     * preferLargeImage the order is original, big, medium, small; without it, medium, small,
     * original, big. An error stops the loop and returns the images read so far.
     */
    private ArrayList<ProductImage> parseProductImages(JSONArray productImagesJSON,boolean preferLargeImage){
        ArrayList<ProductImage> productImages = new ArrayList<ProductImage>();
        try {

            for (int i = 0, size = productImagesJSON.length(); i < size; i++) {
                JSONObject productImageJSONObject = productImagesJSON
                        .getJSONObject(i);
                JSONObject productImageUrlJSON = productImageJSONObject
                        .getJSONObject("productImageUrl");

                ProductImage productImage = new ProductImage();
                // Example: an entry with only small and big gives big when large images are
                // preferred and small otherwise.
                if(preferLargeImage){
                    if (productImageUrlJSON.has("original")) {
                        productImage.setUrl(productImageUrlJSON
                                .getString("original"));
                    } else if (productImageUrlJSON.has("big")) {
                        productImage
                                .setUrl(productImageUrlJSON.getString("big"));
                    } else if (productImageUrlJSON.has("medium")) {
                        productImage.setUrl(productImageUrlJSON
                                .getString("medium"));
                    } else if (productImageUrlJSON.has("small")) {
                        productImage.setUrl(productImageUrlJSON
                                .getString("small"));
                    }
                }else{
                    if (productImageUrlJSON.has("medium")) {
                        productImage.setUrl(productImageUrlJSON
                                .getString("medium"));
                    } else if (productImageUrlJSON.has("small")) {
                        productImage.setUrl(productImageUrlJSON
                                .getString("small"));
                    } else if (productImageUrlJSON.has("original")) {
                        productImage.setUrl(productImageUrlJSON
                                .getString("original"));
                    } else if (productImageUrlJSON.has("big")) {
                        productImage.setUrl(productImageUrlJSON
                                .getString("big"));
                    }

                }

                // The image is added even when none of the four sizes is present, leaving its URL
                // unset.
                productImages.add(productImage);

            }
        } catch (Exception ex) {
            new ErrorReportTask(context, ex,AppInfo.instance.getReportTag(),"",getClass().getSimpleName());
        }

        return productImages;
    }

    /**
     * Builds the purchasable variants. When the options array is non-empty, each sub-option
     * becomes a variant holding the parent and sub option, and an option with no sub-options
     * becomes a variant holding only itself. With no options, a single variant is built from the
     * product's own fields. Prices, quantity and shipping come from the sub-option, the option, or
     * the product respectively; the shipping fields always come from the product object.
     */
    private ArrayList<ProductVariant> parseVariants(JSONObject jsonobj,
                                                            JSONArray productOptions, ArrayList<ProductImage> mProductImages) {
        ArrayList<ProductVariant> productVariantsList = new ArrayList<ProductVariant>();
        try {
            ProductVariant productVariant = null;
            int variantCount = 0;
            int optionsLength = productOptions.length();
            if (optionsLength > 0) {
                for (int optionCounter = 0; optionCounter < optionsLength; optionCounter++) {
                    JSONObject productOptionDetails;
                    try {
                        productOptionDetails = productOptions
                                .getJSONObject(optionCounter);
                        // Parent option fields are read once per option and shared by every
                        // variant built from its sub-options.
                        String parentOptionName = null;
                        String parentOptionId = null;
                        String parentOptionCode = null;
                        parentOptionName = productOptionDetails.optString("name");
                        parentOptionCode = productOptionDetails.optString("code");
                        parentOptionId = productOptionDetails
                                .optString("productOptionId"); // id for
                        // parent
                        // option.
                        ProductOption parentProductOption = new ProductOption();
                        parentProductOption.setName(parentOptionName);
                        parentProductOption.setOptionId(parentOptionId);
                        parentProductOption.setCode(parentOptionCode);
                        JSONArray optionValues = productOptionDetails
                                .optJSONArray("subProductOptions");
                        // Reset for each option; a null subProductOptions makes length throw,
                        // which is swallowed so the option is handled as having no sub-options.
                        variantCount = 0;
                        try{
                            variantCount = optionValues.length();
                        }catch (Exception ex){

                        }

                        if (variantCount > 0) {

                            for (int optionValueCounter = 0; optionValueCounter < variantCount; optionValueCounter++) {
                                JSONObject optionValue = optionValues
                                        .getJSONObject(optionValueCounter);

                                // The sub-option's name is stored as the option name here, unlike
                                // parseOption, which uses optionType as the name.
                                ProductOption variantOption = new ProductOption();
                                variantOption.setName(optionValue
                                        .optString("name"));
                                String optionId = optionValue
                                        .optString("productOptionId");

                                String optionCode = optionValue.optString("code");
                                variantOption.setOptionId(optionId);
                                variantOption.setCode(optionCode);

                                productVariant = new ProductVariant();
                                String retailPrice = optionValue
                                        .optString("retailPrice");
                                String applicablePrice = optionValue
                                        .optString("applicablePrice");

                                String productStock = optionValue
                                        .optString("quantity");
                                String relatedProductId = optionValue
                                        .optString("productId");

                                // temporary arraylist to store ProductOption
                                // object.

                                ArrayList<ProductOption> productOptions_temp = new ArrayList<ProductOption>();

                                // add main option i.e color
                                productOptions_temp.add(parentProductOption);
                                // add variant option i.e blue
                                productOptions_temp.add(variantOption);

                                // optString gives an empty string for a missing price, and
                                // parseFloat then throws; the catch below reports it and stops the
                                // loop, keeping the variants already added.
                                float actualPrice = Float
                                        .parseFloat(retailPrice);
                                float discountedPrice = Float
                                        .parseFloat(applicablePrice);
                                // Discount and retail price are set only when the retail price is
                                // higher. Example: retail 200 and applicable 150 give (200 - 150)
                                // / 200 * 100 = 25.0; equal prices leave both unset.
                                if (actualPrice > discountedPrice) {
                                    float discountPercentageFloat = 0;
                                    discountPercentageFloat = (actualPrice - discountedPrice);
                                    discountPercentageFloat = ((discountPercentageFloat / actualPrice) * 100);
                                    productVariant.setDiscountPercentage(discountPercentageFloat);
                                    productVariant.setRetailPrice(actualPrice);

                                }

                                // Shipping precedence: plobal_shipping_value sets the charge but
                                // marks it not applicable; otherwise a non-empty shippingCharges,
                                // then shippingCharge, is used and marked applicable only when
                                // above 0. Example: shippingCharges "0" marks it not applicable
                                // and leaves the charge unset.
                                if(jsonobj.has("plobal_shipping_value")){
                                    float shippingCharge = Float.parseFloat(jsonobj
                                            .optString("plobal_shipping_value"));
                                    productVariant.setShippingCharge(shippingCharge);
                                    productVariant.setShippingChargeApplicable(false);
                                }else{
                                    if (jsonobj.has("shippingCharges") && !TextUtils.isEmpty(jsonobj.getString("shippingCharges"))) {
                                        float shippingCharge = Float.parseFloat(jsonobj
                                                .getString("shippingCharges"));
                                        if (shippingCharge > 0) {
                                            productVariant.setShippingCharge(shippingCharge);
                                            productVariant.setShippingChargeApplicable(true);
                                        } else {
                                            productVariant.setShippingChargeApplicable(false);
                                        }
                                    } else if (jsonobj.has("shippingCharge") && !TextUtils.isEmpty(jsonobj.getString("shippingCharge"))) {
                                        float shippingCharge = Float.parseFloat(jsonobj
                                                .getString("shippingCharge"));
                                        if (shippingCharge > 0) {
                                            productVariant.setShippingCharge(shippingCharge);
                                            productVariant.setShippingChargeApplicable(true);
                                        } else {
                                            productVariant.setShippingChargeApplicable(false);
                                        }
                                    } else {
                                        productVariant.setShippingChargeApplicable(false);
                                    }
                                }
                                productVariant
                                        .setPrice(discountedPrice);

                                productVariant
                                        .setVariantId(optionId);
                                // A quantity of -1 means stock is not tracked; any other value,
                                // including 0, marks stock as tracked. A non-numeric quantity
                                // throws and stops the loop.
                                int productStockint = Integer
                                        .parseInt(productStock);
                                productVariant.setQuantity(productStockint);
                                if (productStockint != -1) {
                                    productVariant.setStockTracked(true);
                                } else {
                                    productVariant.setStockTracked(false);
                                }
                                productVariant
                                        .setProductId(relatedProductId);

                                // Each variant gets its own two-element list, the shared parent
                                // option first and its sub-option second.
                                productVariant.setOptions(productOptions_temp);

                                productVariant.setCode(optionCode);
                                // add variant to arraylist.
                                productVariantsList.add(productVariant);
                            }
                        } else {
                            // option without sub-options.

                            ProductVariant mProductVariant = new ProductVariant();
                            // Without sub-options, price and quantity are read from the option
                            // object itself.
                            String retailPrice = productOptionDetails
                                    .optString("retailPrice");

                            String applicablePrice = productOptionDetails
                                    .optString("applicablePrice");

                            String productStock = productOptionDetails
                                    .optString("quantity");

                            ArrayList<ProductOption> productOptions_subOptions = new ArrayList<ProductOption>();
                            productOptions_subOptions.add(parentProductOption);

                            // Unlike the sub-option branch, the price is set before the discount
                            // check, but the discount rule is the same.
                            float actualPrice = Float.parseFloat(retailPrice);
                            float discountedPrice = Float
                                    .parseFloat(applicablePrice);

                            mProductVariant.setPrice(discountedPrice);

                            if (actualPrice > discountedPrice) {
                                float discountPercentageFloat = 0;
                                discountPercentageFloat = (actualPrice - discountedPrice);
                                discountPercentageFloat = ((discountPercentageFloat / actualPrice) * 100);
                                mProductVariant.setDiscountPercentage(discountPercentageFloat);
                                mProductVariant.setRetailPrice(actualPrice);
                            }

                            // Same shipping precedence as the sub-option branch.
                            if(jsonobj.has("plobal_shipping_value")){
                                float shippingCharge = Float.parseFloat(jsonobj
                                        .optString("plobal_shipping_value"));
                                mProductVariant.setShippingCharge(shippingCharge);
                                mProductVariant.setShippingChargeApplicable(false);
                            }else{
                                if (jsonobj.has("shippingCharges") && !TextUtils.isEmpty(jsonobj.getString("shippingCharges"))) {
                                    float shippingCharge = Float.parseFloat(jsonobj
                                            .getString("shippingCharges"));
                                    if (shippingCharge > 0) {
                                        mProductVariant.setShippingCharge(shippingCharge);
                                        mProductVariant.setShippingChargeApplicable(true);
                                    } else {
                                        mProductVariant.setShippingChargeApplicable(false);
                                    }
                                } else if (jsonobj.has("shippingCharge") && !TextUtils.isEmpty(jsonobj.getString("shippingCharge"))) {
                                    float shippingCharge = Float.parseFloat(jsonobj
                                            .getString("shippingCharge"));
                                    if (shippingCharge > 0) {
                                        mProductVariant.setShippingCharge(shippingCharge);
                                        mProductVariant.setShippingChargeApplicable(true);
                                    } else {
                                        mProductVariant.setShippingChargeApplicable(false);
                                    }
                                } else {
                                    mProductVariant.setShippingChargeApplicable(false);
                                }
                            }

                            // The variant id and code come from the parent option, since there is
                            // no sub-option.
                            mProductVariant.setVariantId(parentOptionId);
                            // This sets the applicable flag to false after the shipping branch
                            // above, whatever that branch chose; any shipping charge it set is
                            // left on the variant.
                            mProductVariant.setShippingChargeApplicable(false);
                            mProductVariant.setCode(parentOptionCode);

                            int productStockint = Integer
                                    .parseInt(productStock);
                            mProductVariant.setQuantity(productStockint);
                            if (productStockint != -1) {
                                mProductVariant.setStockTracked(true);
                            } else {
                                mProductVariant.setStockTracked(false);
                            }

                            mProductVariant.setOptions(productOptions_subOptions);
                            productVariantsList.add(mProductVariant);
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(context, e,AppInfo.instance.getReportTag(),"",getClass().getSimpleName());
                        // An error in one option ends the loop, so later options get no variants
                        // while earlier ones are kept.
                        break;
                    }
                }
            } else {
                // when there is no option for product i.e product option
                // values are not present at all.
                productVariant = new ProductVariant();
                // productOptionId is read from the product object and only used as the variant id
                // when productOptionName has names.
                String productId = jsonobj.optString("productId");
                String productOptionId = jsonobj
                        .optString("productOptionId");
                String productCode = "";
                // The variant code is the product's code when the key is present, otherwise the
                // productId.
                if (jsonobj.has("code")) {
                    productCode = jsonobj.getString("code");
                } else {
                    productCode = productId;
                }
                productVariant.setCode(productCode);

                // named options give the variant the option id, otherwise it keeps the product id
                String variantId = productId;
                ArrayList<ProductOption> productOptions_subOptions = new ArrayList<ProductOption>();
                String productOptionName = jsonobj.optString("productOptionName");
                if(!TextUtils.isEmpty(productOptionName)){
                    // Each comma-separated name becomes an option whose name and single value are
                    // that name, all sharing the variant code.
                    String[] productOptionNames =  productOptionName.split(",");
                    for(int i=0;i<productOptionNames.length;i++){
                        ProductOption productOption = new ProductOption();
                        productOption.setName(productOptionNames[i]);
                        ArrayList<String> mProductOptions = new ArrayList<>();
                        mProductOptions.add(productOptionNames[i]);
                        productOption.setValues(mProductOptions);
                        productOption.setCode(productCode);
                        productOptions_subOptions.add(productOption);
                        variantId = productOptionId;
                    }
                }else{
                    // Unlike parseProductOptions, this fallback Title option has an empty value
                    // list.
                    ProductOption productOption = new ProductOption();
                    productOption.setName("Title");
                    productOption.setCode(productId);
                    productOption.setValues(new ArrayList<String>());
                    productOptions_subOptions.add(productOption);
                }

                String retailPrice = jsonobj.optString("retailPrice");

                String applicablePrice = jsonobj
                        .optString("applicablePrice");

                // Both prices are required numbers here; a missing or non-numeric one throws to
                // the outer catch and the list is returned empty.
                float actualPrice = Float.parseFloat(retailPrice);
                float discountedPrice = Float.parseFloat(applicablePrice);

                productVariant.setPrice(discountedPrice);

                // Here the retail price and discount are set whatever the two prices are. Example:
                // retail 100 and applicable 80 give 20.0; retail 80 and applicable 100 give -25.0.
                productVariant.setRetailPrice(actualPrice);
                float discountPercentageFloat = 0;
                discountPercentageFloat = (actualPrice - discountedPrice);
                discountPercentageFloat = ((discountPercentageFloat / actualPrice) * 100);
                productVariant.setDiscountPercentage(discountPercentageFloat);

                productVariant.setOptions(productOptions_subOptions);
                productVariant.setVariantId(variantId);

                // Same shipping precedence as for option variants.
                if(jsonobj.has("plobal_shipping_value")){
                    float shippingCharge = Float.parseFloat(jsonobj
                            .optString("plobal_shipping_value"));
                    productVariant.setShippingCharge(shippingCharge);
                    productVariant.setShippingChargeApplicable(false);
                }else{
                    if (jsonobj.has("shippingCharges") && !TextUtils.isEmpty(jsonobj.getString("shippingCharges"))) {
                        float shippingCharge = Float.parseFloat(jsonobj
                                .getString("shippingCharges"));
                        if (shippingCharge > 0) {
                            productVariant.setShippingCharge(shippingCharge);
                            productVariant.setShippingChargeApplicable(true);
                        } else {
                            productVariant.setShippingChargeApplicable(false);
                        }
                    } else if (jsonobj.has("shippingCharge") && !TextUtils.isEmpty(jsonobj.getString("shippingCharge"))) {
                        float shippingCharge = Float.parseFloat(jsonobj
                                .getString("shippingCharge"));
                        if (shippingCharge > 0) {
                            productVariant.setShippingCharge(shippingCharge);
                            productVariant.setShippingChargeApplicable(true);
                        } else {
                            productVariant.setShippingChargeApplicable(false);
                        }
                    } else {
                        productVariant.setShippingChargeApplicable(false);
                    }
                }

                String quantity = jsonobj.optString("quantity");
                // As above, -1 marks untracked stock; a missing quantity makes parseInt throw, so
                // no variant is added.
                int productStockint = Integer.parseInt(quantity);
                productVariant.setQuantity(productStockint);

                if (productStockint != -1) {
                    productVariant.setStockTracked((true));
                } else {
                    productVariant.setStockTracked((false));
                }

                productVariantsList.add(productVariant);
            }
        } catch (Exception ex) {
            // Any error on the no-option path leaves the list empty, which parseProduct then
            // treats as out of stock.
            new ErrorReportTask(context, ex,AppInfo.instance.getReportTag(),"",getClass().getSimpleName());
        }
        return productVariantsList;
    }



    /**
     * Reports the coupon result from an add-to-cart response as a Bundle on a Message sent to the
     * given Messenger. On success it sends the coupon code, the remove_coupon_code flag and a
     * status of success, or partial_success when couponNotApplicableOnProducts is present. On
     * failure it sends status_coupon_fail with the first entry of partialUpdateErrorMessages as
     * the message. Errors, including a failed send, are reported instead of thrown.
     */
    public void sendCouponStatus(JSONObject addToCartResponse, Context ctx, Messenger messenger, boolean remove_coupon_code ){
        try {
            // Message.obtain with a null handler takes a Message from the shared pool; 35 is its
            // what code.
            Message responseData = Message.obtain(null,
                    35);
            Bundle responseContent = new Bundle();
            responseContent.putString("TAG", ctx.getResources().getString(R2.Strings.tag_details));

            // optBoolean gives false when couponDiscountStatus is absent or not a boolean, so such
            // responses take the failure branch.
            if(addToCartResponse.optBoolean("couponDiscountStatus")){
                responseContent.putBoolean("REQUEST_STATUS", true);
                responseContent.putString("couponCode", addToCartResponse.optString("couponCode"));
                responseContent.putBoolean("remove_coupon_code",remove_coupon_code);

                // The amount string stays empty when couponDiscountAmount is absent, so the
                // success text ends in a trailing space.
                String couponDiscountAmount = "";
                if(addToCartResponse.has("couponDiscountAmount")) {
                    couponDiscountAmount = addToCartResponse.getString("couponDiscountAmount");
                }
               // Some products were not eligible: the failure text holds the value of
               // couponNotApplicableOnProducts, while the success text still carries the discount
               // amount.
               if (addToCartResponse.has("couponNotApplicableOnProducts")) {
                    responseContent.putString(ctx.getResources().getString(R2.Strings.status) , "partial_success");
                    responseContent.putString("failure_status" , addToCartResponse.has("couponNotApplicableOnProducts")?addToCartResponse.getString("couponNotApplicableOnProducts"):"");
                    responseContent.putString("success_status" ,ctx.getResources().getString(R2.Strings.zepo_disount_coupon_applied) + " " + couponDiscountAmount);
                }else{
                    responseContent.putString(ctx.getResources().getString(R2.Strings.status) , "success");
                    responseContent.putString("success_status" ,ctx.getResources().getString(R2.Strings.zepo_disount_coupon_applied) + " " + couponDiscountAmount);
                }
            }else {
                responseContent.putString(ctx.getResources().getString(R2.Strings.status), "status_coupon_fail");
                // partialUpdateErrorMessages is expected to hold a JSON array as a string; its
                // first element becomes the message.
                String failureStatus = addToCartResponse.has("partialUpdateErrorMessages")?addToCartResponse.getString("partialUpdateErrorMessages"):"";
                try{
                    // A missing key, a non-array value or an empty array all throw here, and the
                    // message is then set to an empty string.
                    JSONArray failureStatusArray = new JSONArray(failureStatus);
                    responseContent.putString(ctx.getResources().getString(R2.Strings.message),failureStatusArray.get(0).toString());
                }catch (Exception e){
                    responseContent.putString(ctx.getResources().getString(R2.Strings.message),"");
                }
                responseContent.putBoolean("REQUEST_STATUS", false);
            }
            responseData.setData(responseContent);
            // The Bundle is attached before sending, so the receiver reads every key from getData.
            messenger.send(responseData);
        }catch (Exception ex){
            new ErrorReportTask(context, ex,AppInfo.instance.getReportTag(),"",getClass().getSimpleName());
        }
    }

    /**
     * Maps one option JSON object to a ProductOption whose name is the optionType, whose single
     * value is the name field, and whose product id is productId. Missing keys give empty strings,
     * since every read uses optString.
     */
    private ProductOption parseOption(JSONObject mJsonObject){
        String productOptionType = mJsonObject.optString("optionType");
        String productOptionName = mJsonObject.optString("name");
        String productoptionId = mJsonObject.optString("productId");

        ProductOption mProductOption = new ProductOption();
        mProductOption.setProductId(productoptionId);
        mProductOption.setName(productOptionType);

        ArrayList<String> productOptionValuesList = new ArrayList<String>();
        productOptionValuesList.add(productOptionName);
        mProductOption.setValues(productOptionValuesList);
        return mProductOption;
    }


    /**
     * Builds the order summary: a subtotal line, a shipping line and, when a coupon applied, a
     * discount line, plus the shipping type. Any error, including a missing subTotal or a
     * non-numeric policyBasedShippingCharge when shipping is not free, makes the result null.
     */
    public Bundle buildOrderDetails(Context ctx,JSONObject response){
        Bundle details = null;
        try {
            details = new Bundle();
            boolean policyBasedFreeShippingStatus = response.optBoolean("policyBasedFreeShippingStatus");
            boolean showShippingChargePerProduct = response.optBoolean("showShippingChargePerProduct");

            // subTotal is required and must parse as a number; getString throws when it is absent.
            float cartTotalamount = Float.parseFloat(response.getString("subTotal"));


            String shipping_type =  "shipping_charge_per_order";

            // Shipping rules: free=true and per-product=false give free_shipping with 0;
            // free=false and per-product=false give shipping_charge_per_order with the policy
            // charge; per-product=true gives shipping_charge_per_product, with 0 when shipping is
            // free and the policy charge otherwise.
            float shippingcharges = 0.0f;
            if(policyBasedFreeShippingStatus){
                shipping_type = "free_shipping";
                shippingcharges = 0;
            }else{
                // An empty policyBasedShippingCharge makes parseFloat throw, which returns null
                // from the method.
                shippingcharges = Float.parseFloat(response.optString("policyBasedShippingCharge"));
            }
            if(showShippingChargePerProduct){
                shipping_type = "shipping_charge_per_product";
                if(!policyBasedFreeShippingStatus){
                    shippingcharges = Float.parseFloat(response.optString("policyBasedShippingCharge"));
                }
                if(policyBasedFreeShippingStatus){
                    shipping_type = "shipping_charge_per_product";
                    shippingcharges = 0.0f;
                }
            }

            ArrayList<CartItem> arrItems = new ArrayList<>();

            // sub total
            CartItem item1 = new CartItem();
            item1.setTitle(ctx.getString(R2.Strings.sub_total));
            // Subtotal and shipping are marked as additions; the coupon line below is the only
            // subtraction.
            item1.setAddition(true);
            item1.setAmount(cartTotalamount);
            arrItems.add(item1);

            // below snippet is used to extract and show the shipping charges
            // for the items in cart.
            CartItem item2 = new CartItem();
            item2.setTitle(ctx.getString(R2.Strings.shipping_charges));
            item2.setAddition(true);
            item2.setAmount(shippingcharges);
            arrItems.add(item2);

            // coupon value.
            double couponAmount = 0.0;
            // The amount is read only when the key is present; getDouble throws on a non-numeric
            // value, which returns null from the method.
            if (response.has("couponDiscountAmount"))
                couponAmount = response.getDouble("couponDiscountAmount");
            if (response.optBoolean("couponDiscountStatus")) {
                CartItem item = new CartItem();
                item.setTitle(ctx.getString(R2.Strings.coupon_discount));
                item.setAddition(false);
                item.setAmount((float) couponAmount);
                arrItems.add(item);
            }

            // The list is stored as a Serializable under order_details_list, with the shipping
            // type under shipping_type.
            details.putSerializable("order_details_list", arrItems);
            details.putString("shipping_type", shipping_type);
        }catch (Exception ex){
            // Null tells the caller the response could not be turned into order details.
            details = null;
        }
        return details;
    }
}
