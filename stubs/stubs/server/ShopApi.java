/*
 * Stand-in for the shop server behind ecommerce.plobalapps.zepo.common.Utility (base URL
 * <root>/shop/api, paths as listed in Utility): store details and banners, categories, product
 * lists (paging, sort, facet filters), search, one product, carts by user or anonymous owner
 * (add, change quantity, remove, sync, validate against stock, coupon, empty, merge), login,
 * guest login, sign-up, addresses, countries, states, cities, pincodes, payment options, orders,
 * store pages and product enquiries. Also the web store at <root>/shop/store: the
 * payment-gateway page the checkout web view posts to, which redirects to a payment-success or
 * payment-failure URL. Part of StandInServer; works over the "shop" section of
 * stubs/standin-data.json, kept in memory. Totals, stock and coupon rules are computed here.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubs.server.StandInServer.list;
import static stubs.server.StandInServer.map;
import static stubs.server.StandInServer.num;
import static stubs.server.StandInServer.obj;
import static stubs.server.StandInServer.str;

/**
 * Requests under api go through an HMAC signature check and are then routed by path segment, those
 * under store go to the web-store pages, and any route that does not match gives null. Both entry
 * points are synchronized, so only one request at a time reads or changes the in-memory shop data
 * and the carts map. Carts are created on first use per owner. Every cart reply is rebuilt by
 * cartBody, which recomputes the totals, shipping and coupon rather than storing them. Placing an
 * order lowers the stock held in the seed maps that units refers to and empties the cart. Orders
 * paid through a gateway stay awaiting_payment until the pay page marks them paid or cancelled.
 */
class ShopApi {

    private final StandInServer server;
    private final Map<String, Object> shop;
    /** owner id -> cart {code, owner, lines[{productId, unitId, quantity}], couponCode} */
    private final Map<String, Map<String, Object>> carts = new LinkedHashMap<String, Map<String, Object>>();
    private int nextCartCode = 1001;

    ShopApi(StandInServer server) {
        this.server = server;
        this.shop = obj(server.data, "shop");
    }

    // ------------------------------------------------------------------ routing

    synchronized StandInServer.Response handle(StandInServer.Request req, List<String> seg) {
        if (seg.isEmpty() || !seg.get(0).equals("api")) {
            if (!seg.isEmpty() && seg.get(0).equals("store")) {
                return handleStorePage(req, seg.subList(1, seg.size()));
            }
            return null;
        }
        seg = seg.subList(1, seg.size());
        if (seg.isEmpty()) {
            return null;
        }
        if (!signatureValid(req)) {
            return failure(401, "The request signature is not valid.");
        }
        String first = seg.get(0);
        String m = req.method;
        int n = seg.size();
        if (first.equals("store") && n == 1) {
            return store();
        } else if (first.equals("categories") && n == 1) {
            return json(200, Json.copy(list(shop, "categories")));
        } else if (first.equals("categories") && n >= 2 && seg.get(n - 1).equals("products")) {
            return productList(req, n == 3 ? seg.get(1) : "");
        } else if (first.equals("categories") && n >= 3 && seg.get(n - 2).equals("products")) {
            return product(seg.get(n - 1));
        } else if (first.equals("products") && n == 1) {
            return productList(req, "");
        } else if (first.equals("products") && n == 2) {
            return product(seg.get(1));
        } else if (first.equals("search")) {
            return search(req);
        } else if (first.equals("users") && n >= 3 && seg.get(2).equals("cart")) {
            return cart(req, seg.get(1), seg.subList(3, n));
        } else if (first.equals("users") && n == 3 && seg.get(2).equals("addresses")) {
            return m.equals("GET") ? addresses(seg.get(1)) : addAddress(req, seg.get(1));
        } else if (first.equals("users") && n == 3 && seg.get(2).equals("orders")) {
            return m.equals("GET") ? orders(seg.get(1)) : placeOrder(req, seg.get(1));
        } else if (first.equals("cart") && n == 2 && seg.get(1).equals("merge")) {
            return merge(req);
        } else if (first.equals("login")) {
            return login(req);
        } else if (first.equals("signup")) {
            return signUp(req);
        } else if (first.equals("countries") && n == 1) {
            List<Object> out = new ArrayList<Object>();
            for (Map<String, Object> c : list(shop, "countries")) {
                out.add(map("id", str(c, "id"), "name", str(c, "name")));
            }
            return json(200, out);
        } else if (first.equals("countries") && n == 3 && seg.get(2).equals("states")) {
            for (Map<String, Object> c : list(shop, "countries")) {
                if (str(c, "id").equals(seg.get(1))) {
                    return json(200, Json.copy(list(c, "states")));
                }
            }
            return failure(404, "Unknown country " + seg.get(1));
        } else if (first.equals("cities")) {
            return json(200, Json.copy(list(shop, "cities")));
        } else if (first.equals("pincodes")) {
            return json(200, Json.copy(shop.get("pincodes")));
        } else if (first.equals("payment-options")) {
            return paymentOptions(req);
        } else if (first.equals("pages")) {
            return pages();
        } else if (first.equals("enquiries")) {
            return enquiry(req);
        }
        return null;
    }

    /**
     * Checks the header "Authorization: HMAC <access_key>:<base64(HmacSHA256(secret_key,
     * METHOD + " " + relativePath))>", relativePath being the path after the API base with its
     * query string, with the keys of dependency_json.ecomm in the app details.
     */
    private boolean signatureValid(StandInServer.Request req) {
        Map<String, Object> ecomm = obj(obj(obj(server.data, "app"), "dependency_json"), "ecomm");
        String prefix = "/shop/api";
        String relative = req.path.startsWith(prefix) ? req.path.substring(prefix.length()) : req.path;
        if (req.exchange.getRequestURI().getRawQuery() != null) {
            relative += "?" + req.exchange.getRequestURI().getRawQuery();
        }
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(str(ecomm, "secret_key").getBytes("UTF-8"), "HmacSHA256"));
            String expected = "HMAC " + str(ecomm, "access_key") + ":" + java.util.Base64.getEncoder()
                    .encodeToString(mac.doFinal((req.method + " " + relative).getBytes("UTF-8")));
            return expected.equals(req.header("Authorization"));
        } catch (Exception e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ store, catalogue

    private StandInServer.Response store() {
        Map<String, Object> store = obj(shop, "store");
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("storeId", str(store, "storeId"));
        out.put("storeUrl", server.getStoreUrl());
        out.put("bannerImages", map("bannerImageDetails", Json.copy(list(store, "bannerImages"))));
        out.put("promoImages", Json.copy(list(store, "promoImages")));
        out.put("storeContactInfo", Json.copy(obj(store, "storeContactInfo")));
        return json(200, out);
    }

    private Map<String, Object> findProduct(String productId) {
        for (Map<String, Object> p : list(shop, "products")) {
            if (str(p, "productId").equals(productId)) {
                return p;
            }
        }
        return null;
    }

    private StandInServer.Response product(String productId) {
        Map<String, Object> p = findProduct(productId);
        if (p == null) {
            return failure(404, "Product not found");
        }
        return json(200, productOut(p));
    }

    /** GET list of a category (or all), e.g. featured=true&page=1&pageSize=10 (pages count from 1). */
    private StandInServer.Response productList(StandInServer.Request req, String categoryId) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : list(shop, "products")) {
            if ((categoryId.isEmpty() || inCategory(p, categoryId))
                    && (!"true".equals(req.param("featured")) || Boolean.TRUE.equals(p.get("featured")))) {
                found.add(p);
            }
        }
        sort(found, req.param("sort"));
        return json(200, listReply(found, found, (int) num(req.param("page")), pageSize(req.param("pageSize"))));
    }

    /** POST {page, pageSize, q?, sort?, filters?{F_categoryId|F_subCategoryId:[id], facet:[values]}}. */
    @SuppressWarnings("unchecked")
    private StandInServer.Response search(StandInServer.Request req) {
        Map<String, Object> body = req.jsonObject();
        String q = str(body, "q").trim().toLowerCase();
        Map<String, Object> filters = body.get("filters") instanceof Map
                ? (Map<String, Object>) body.get("filters") : new LinkedHashMap<String, Object>();
        List<Map<String, Object>> base = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : list(shop, "products")) {
            if (!q.isEmpty() && !(str(p, "name") + " " + str(p, "description") + " " + str(p, "brand"))
                    .toLowerCase().contains(q)) {
                continue;
            }
            if (!matchesIds(p, filters.get("F_categoryId")) || !matchesIds(p, filters.get("F_subCategoryId"))) {
                continue;
            }
            base.add(p);
        }
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : base) {
            boolean ok = true;
            for (Map.Entry<String, Object> f : filters.entrySet()) {
                if (f.getKey().startsWith("F_") || !(f.getValue() instanceof List)
                        || ((List<?>) f.getValue()).isEmpty()) {
                    continue;
                }
                List<String> have = facetValues(p, f.getKey());
                boolean any = false;
                for (Object wanted : (List<?>) f.getValue()) {
                    any |= have.contains(String.valueOf(wanted));
                }
                ok &= any;
            }
            if (ok) {
                found.add(p);
            }
        }
        sort(found, str(body, "sort"));
        return json(200, listReply(found, base, (int) num(body.get("page")), pageSize(str(body, "pageSize"))));
    }

    private static int pageSize(String s) {
        int size = (int) num(s);
        return size <= 0 ? 10 : size;
    }

    private boolean matchesIds(Map<String, Object> p, Object ids) {
        if (!(ids instanceof List) || ((List<?>) ids).isEmpty()) {
            return true;
        }
        for (Object id : (List<?>) ids) {
            if (inCategory(p, String.valueOf(id))) {
                return true;
            }
        }
        return false;
    }

    private static boolean inCategory(Map<String, Object> p, String categoryId) {
        Object ids = p.get("categoryIds");
        return ids instanceof List && ((List<?>) ids).contains(categoryId);
    }

    private Map<String, Object> listReply(List<Map<String, Object>> found, List<Map<String, Object>> facetBase,
                                          int page, int pageSize) {
        List<Object> products = new ArrayList<Object>();
        for (int i = Math.max(0, page - 1) * pageSize; i < found.size() && products.size() < pageSize; i++) {
            products.add(productOut(found.get(i)));
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("products", products);
        out.put("totalCount", found.size());
        out.put("page", page);
        out.put("pageSize", pageSize);
        out.put("facets", map("filters", facets(facetBase)));
        return out;
    }

    private void sort(List<Map<String, Object>> products, String sort) {
        Comparator<Map<String, Object>> c;
        if (sort.equals("price,asc")) {
            c = (a, b) -> Double.compare(lowestPrice(a), lowestPrice(b));
        } else if (sort.equals("price,desc")) {
            c = (a, b) -> Double.compare(lowestPrice(b), lowestPrice(a));
        } else if (sort.equals("discount,desc")) {
            c = (a, b) -> Double.compare(bestDiscount(b), bestDiscount(a));
        } else {
            c = (a, b) -> str(b, "createdAt").compareTo(str(a, "createdAt"));
        }
        Collections.sort(products, c);
    }

    private double lowestPrice(Map<String, Object> p) {
        double min = Double.MAX_VALUE;
        for (Map<String, Object> u : units(p)) {
            min = Math.min(min, num(u.get("applicablePrice")));
        }
        return min == Double.MAX_VALUE ? 0 : min;
    }

    private double bestDiscount(Map<String, Object> p) {
        double best = 0;
        for (Map<String, Object> u : units(p)) {
            double retail = num(u.get("retailPrice"));
            if (retail > 0) {
                best = Math.max(best, (retail - num(u.get("applicablePrice"))) / retail * 100);
            }
        }
        return best;
    }

    /** Facets over the given products: brand, every option type (e.g. Size), price band. */
    private List<Object> facets(List<Map<String, Object>> products) {
        Map<String, Map<String, Object>> facets = new LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> p : products) {
            for (String name : facetNames(p)) {
                Map<String, Object> facet = facets.get(name);
                if (facet == null) {
                    facet = map("facetName", name, "displayName", displayName(name), "facetType", "term",
                            "facetValues", new ArrayList<Object>());
                    facets.put(name, facet);
                }
                @SuppressWarnings("unchecked")
                List<Object> values = (List<Object>) facet.get("facetValues");
                for (String v : facetValues(p, name)) {
                    boolean known = false;
                    for (Object o : values) {
                        known |= str(castMap(o), "value").equals(v);
                    }
                    if (!known) {
                        values.add(map("key", v, "displayName", v, "value", v));
                    }
                }
            }
        }
        return new ArrayList<Object>(facets.values());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    private static String displayName(String facetName) {
        if (facetName.equals("brand")) {
            return "Brand";
        }
        if (facetName.equals("price")) {
            return "Price";
        }
        return facetName.substring(facetName.indexOf('_') + 1);
    }

    private List<String> facetNames(Map<String, Object> p) {
        List<String> names = new ArrayList<String>();
        names.add("brand");
        for (Map<String, Object> o : list(p, "productOptions")) {
            if (!names.contains("option_" + str(o, "optionType"))) {
                names.add("option_" + str(o, "optionType"));
            }
            for (Map<String, Object> s : list(o, "subProductOptions")) {
                if (!names.contains("option_" + str(s, "optionType"))) {
                    names.add("option_" + str(s, "optionType"));
                }
            }
        }
        names.add("price");
        return names;
    }

    private List<String> facetValues(Map<String, Object> p, String facetName) {
        List<String> values = new ArrayList<String>();
        if (facetName.equals("brand")) {
            values.add(str(p, "brand"));
        } else if (facetName.equals("price")) {
            double price = lowestPrice(p);
            values.add(price < 500 ? "0-499" : price < 1000 ? "500-999" : price < 2000 ? "1000-1999" : "2000+");
        } else if (facetName.startsWith("option_")) {
            String type = facetName.substring(7);
            for (Map<String, Object> o : list(p, "productOptions")) {
                if (str(o, "optionType").equals(type) && !values.contains(str(o, "name"))) {
                    values.add(str(o, "name"));
                }
                for (Map<String, Object> s : list(o, "subProductOptions")) {
                    if (str(s, "optionType").equals(type) && !values.contains(str(s, "name"))) {
                        values.add(str(s, "name"));
                    }
                }
            }
        }
        return values;
    }

    /**
     * The stock-keeping units of a product: each sub-option, each option without sub-options,
     * or the product itself. Each unit is {unitId, code, optionName, retailPrice,
     * applicablePrice, stock (the seed map holding "quantity"; -1 = not tracked)}.
     */
    private List<Map<String, Object>> units(Map<String, Object> p) {
        List<Map<String, Object>> units = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> options = list(p, "productOptions");
        if (options.isEmpty()) {
            units.add(map("unitId", str(p, "productId"), "code", str(p, "code"), "optionName", "",
                    "lastOption", "", "retailPrice", str(p, "retailPrice"), "applicablePrice", str(p, "applicablePrice"),
                    "stock", p));
        }
        for (Map<String, Object> o : options) {
            List<Map<String, Object>> subs = list(o, "subProductOptions");
            if (subs.isEmpty()) {
                units.add(map("unitId", str(o, "productOptionId"), "code", str(o, "code"), "optionName", str(o, "name"),
                        "lastOption", str(o, "name"), "retailPrice", str(o, "retailPrice"),
                        "applicablePrice", str(o, "applicablePrice"), "stock", o));
            }
            for (Map<String, Object> s : subs) {
                units.add(map("unitId", str(s, "productOptionId"), "code", str(s, "code"),
                        "optionName", str(o, "name") + "," + str(s, "name"), "lastOption", str(s, "name"),
                        "retailPrice", str(s, "retailPrice"), "applicablePrice", str(s, "applicablePrice"), "stock", s));
            }
        }
        return units;
    }

    private Map<String, Object> unit(Map<String, Object> p, String unitIdOrCode) {
        for (Map<String, Object> u : units(p)) {
            if (str(u, "unitId").equals(unitIdOrCode) || str(u, "code").equals(unitIdOrCode)) {
                return u;
            }
        }
        return null;
    }

    private static long stock(Map<String, Object> unit) {
        return (long) num(castMap(unit.get("stock")).get("quantity"));
    }

    private Object images(Map<String, Object> p) {
        List<Object> images = new ArrayList<Object>();
        for (Object url : (List<?>) (p.get("images") instanceof List ? p.get("images") : new ArrayList<Object>())) {
            String u = server.url(String.valueOf(url));
            images.add(map("productImageUrl", map("original", u, "big", u, "medium", u, "small", u)));
        }
        return images;
    }

    /** The product object the app parses (ProductJsonParser). */
    private Map<String, Object> productOut(Map<String, Object> p) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("productId", str(p, "productId"));
        out.put("name", str(p, "name"));
        out.put("productName", str(p, "name"));
        out.put("code", str(p, "code"));
        out.put("description", str(p, "description"));
        out.put("createdAt", str(p, "createdAt"));
        out.put("updatedAt", str(p, "updatedAt"));
        out.put("productURL", str(p, "productURL"));
        out.put("enquiryOnly", Boolean.TRUE.equals(p.get("enquiryOnly")));
        out.put("brand", str(p, "brand"));
        out.put("productImages", images(p));
        out.put("shippingCharges", str(p, "shippingCharges"));
        List<Map<String, Object>> options = list(p, "productOptions");
        if (options.isEmpty()) {
            out.put("productOptionId", str(p, "productId"));
            out.put("retailPrice", str(p, "retailPrice"));
            out.put("applicablePrice", str(p, "applicablePrice"));
            out.put("quantity", str(p, "quantity"));
        } else {
            List<Object> opts = new ArrayList<Object>();
            for (Map<String, Object> o : options) {
                Map<String, Object> oo = castMap(Json.copy(o));
                oo.put("productId", str(p, "productId"));
                for (Map<String, Object> s : list(oo, "subProductOptions")) {
                    s.put("productId", str(p, "productId"));
                    s.put("quantity", str(s, "quantity"));
                }
                if (oo.containsKey("quantity")) {
                    oo.put("quantity", str(oo, "quantity"));
                }
                opts.add(oo);
            }
            out.put("productOptions", opts);
            Map<String, Object> cheapest = null;
            long total = 0;
            for (Map<String, Object> u : units(p)) {
                if (cheapest == null || num(u.get("applicablePrice")) < num(cheapest.get("applicablePrice"))) {
                    cheapest = u;
                }
                total += Math.max(0, stock(u));
            }
            out.put("retailPrice", str(cheapest, "retailPrice"));
            out.put("applicablePrice", str(cheapest, "applicablePrice"));
            out.put("quantity", String.valueOf(total));
        }
        List<?> charts = p.get("sizeChartImages") instanceof List ? (List<?>) p.get("sizeChartImages") : new ArrayList<Object>();
        out.put("sizeChartAvailable", !charts.isEmpty());
        List<Object> chartOut = new ArrayList<Object>();
        for (Object c : charts) {
            chartOut.add(map("sizechartImageUrl", map("original", server.url(String.valueOf(c)))));
        }
        out.put("sizeChartImages", chartOut);
        return out;
    }

    // ------------------------------------------------------------------ carts

    private Map<String, Object> cartOf(String owner) {
        Map<String, Object> cart = carts.get(owner);
        if (cart == null) {
            cart = map("code", "C" + (nextCartCode++), "owner", owner, "lines", new ArrayList<Object>(),
                    "couponCode", "");
            carts.put(owner, cart);
        }
        return cart;
    }

    private StandInServer.Response cart(StandInServer.Request req, String owner, List<String> rest) {
        Map<String, Object> cart = cartOf(owner);
        String m = req.method;
        if (rest.isEmpty() && m.equals("GET")) {
            return json(200, cartBody(cart, new ArrayList<String>()));
        } else if (rest.isEmpty() && (m.equals("PUT") || m.equals("POST"))) {
            return addToCart(req, cart);
        } else if (rest.size() == 2 && m.equals("DELETE")) {
            return removeFromCart(cart, rest.get(0), rest.get(1));
        } else if (rest.size() == 1 && rest.get(0).equals("sync")) {
            return json(200, cartBody(cart, sync(cart)));
        } else if (rest.size() == 1 && rest.get(0).equals("validate")) {
            return validate(cart, owner);
        } else if (rest.size() == 1 && rest.get(0).equals("coupon")) {
            return coupon(req, cart);
        } else if (rest.size() == 1 && rest.get(0).equals("empty")) {
            lines(cart).clear();
            cart.put("couponCode", "");
            Map<String, Object> body = cartBody(cart, new ArrayList<String>());
            body.put("messages", strings("Your cart is empty."));
            return json(200, body);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> lines(Map<String, Object> cart) {
        return (List<Map<String, Object>>) cart.get("lines");
    }

    private static List<Object> strings(Object... items) {
        List<Object> l = new ArrayList<Object>();
        Collections.addAll(l, items);
        return l;
    }

    private Map<String, Object> line(Map<String, Object> cart, String productId, String unitId) {
        for (Map<String, Object> l : lines(cart)) {
            if (str(l, "productId").equals(productId) && str(l, "unitId").equals(unitId)) {
                return l;
            }
        }
        return null;
    }

    /** PUT {code, productId, productOptionId, quantity:"<delta>"}. */
    private StandInServer.Response addToCart(StandInServer.Request req, Map<String, Object> cart) {
        Map<String, Object> body = req.jsonObject();
        Map<String, Object> p = findProduct(str(body, "productId"));
        if (p == null) {
            return failure(404, "This product is no longer available.");
        }
        if (Boolean.TRUE.equals(p.get("enquiryOnly"))) {
            return failure(400, "This product can only be enquired about.");
        }
        Map<String, Object> u = unit(p, str(body, "productOptionId"));
        if (u == null) {
            u = unit(p, str(body, "code"));
        }
        if (u == null) {
            return failure(404, "This option of the product is no longer available.");
        }
        long delta = (long) num(body.get("quantity"));
        Map<String, Object> line = line(cart, str(p, "productId"), str(u, "unitId"));
        long current = line == null ? 0 : (long) num(line.get("quantity"));
        long wanted = current + delta;
        long stock = stock(u);
        if (delta > 0 && stock >= 0 && wanted > stock) {
            return failure(400, stock <= current
                    ? "Sorry, no more of " + str(p, "name") + " is in stock."
                    : "Sorry, only " + stock + " of " + str(p, "name") + " are in stock.");
        }
        if (wanted <= 0) {
            if (line != null) {
                lines(cart).remove(line);
            }
            wanted = 0;
        } else if (line == null) {
            lines(cart).add(map("productId", str(p, "productId"), "unitId", str(u, "unitId"), "quantity", wanted));
        } else {
            line.put("quantity", wanted);
        }
        Map<String, Object> out = cartBody(cart, new ArrayList<String>());
        out.put("resultCode", str(cart, "code"));
        out.put("currentProductJson", map("quantity", wanted, "applicablePrice", str(u, "applicablePrice"),
                "productId", str(p, "productId")));
        return json(200, out);
    }

    private StandInServer.Response removeFromCart(Map<String, Object> cart, String productId, String variant) {
        Map<String, Object> p = findProduct(productId);
        Map<String, Object> found = null;
        if (p != null) {
            for (Map<String, Object> l : lines(cart)) {
                if (!str(l, "productId").equals(productId)) {
                    continue;
                }
                Map<String, Object> u = unit(p, str(l, "unitId"));
                if (u != null && (str(u, "unitId").equals(variant) || str(u, "code").equals(variant)
                        || str(u, "lastOption").equals(variant))) {
                    found = l;
                }
            }
        }
        if (found == null) {
            return failure(404, "This item is not in your cart.");
        }
        lines(cart).remove(found);
        return json(200, cartBody(cart, new ArrayList<String>()));
    }

    /** Re-prices and clamps every line to the stock left; returns what was changed. */
    private List<String> sync(Map<String, Object> cart) {
        List<String> messages = new ArrayList<String>();
        for (Map<String, Object> l : new ArrayList<Map<String, Object>>(lines(cart))) {
            Map<String, Object> p = findProduct(str(l, "productId"));
            Map<String, Object> u = p == null ? null : unit(p, str(l, "unitId"));
            if (u == null) {
                lines(cart).remove(l);
                messages.add("An item is no longer available and was removed.");
                continue;
            }
            long stock = stock(u);
            if (stock == 0) {
                lines(cart).remove(l);
                messages.add(str(p, "name") + " is out of stock and was removed.");
            } else if (stock > 0 && num(l.get("quantity")) > stock) {
                l.put("quantity", stock);
                messages.add("Only " + stock + " of " + str(p, "name") + " are in stock.");
            }
        }
        return messages;
    }

    private StandInServer.Response validate(Map<String, Object> cart, String owner) {
        Map<String, Object> body = cartBody(cart, new ArrayList<String>());
        boolean valid = !lines(cart).isEmpty();
        List<Object> invalid = new ArrayList<Object>();
        for (Map<String, Object> l : lines(cart)) {
            Map<String, Object> p = findProduct(str(l, "productId"));
            Map<String, Object> u = p == null ? null : unit(p, str(l, "unitId"));
            long stock = u == null ? 0 : stock(u);
            if (u == null || (stock >= 0 && num(l.get("quantity")) > stock)) {
                valid = false;
                Map<String, Object> item = lineOut(l);
                item.put("showVlMsgQuantity", true);
                item.put("vlMsgQuantity", u == null || stock == 0 ? "Out of stock" : "Only " + stock + " in stock");
                invalid.add(item);
            }
        }
        if (!invalid.isEmpty()) {
            body.put("productJson", invalid);
        }
        if (str(cart, "couponCode").isEmpty()) {
            body.remove("couponDiscountAmount"); // sent only for a cart with a coupon
        }
        body.put("cartValid", valid ? "true" : "false");
        body.put("currencyId", str(obj(shop, "store"), "currencyId"));
        body.put("isInternationalShipping", false);
        List<Map<String, Object>> addresses = addressList(owner);
        body.put("shippingAddress", map("zip", addresses.isEmpty() ? "" : str(addresses.get(addresses.size() - 1), "zip")));
        if (!str(cart, "couponCode").isEmpty() && !Boolean.TRUE.equals(body.get("couponDiscountStatus"))) {
            body.put("couponDiscountValidationMsg", "The coupon " + str(cart, "couponCode") + " no longer applies.");
        }
        if (lines(cart).isEmpty()) {
            body.put("messages", strings("Your cart is empty."));
        }
        return json(200, body);
    }

    /** PUT {couponCode}; an empty code removes the coupon. */
    private StandInServer.Response coupon(StandInServer.Request req, Map<String, Object> cart) {
        String code = str(req.jsonObject(), "couponCode").trim();
        if (code.isEmpty()) {
            cart.put("couponCode", "");
            Map<String, Object> body = cartBody(cart, new ArrayList<String>());
            body.put("messages", strings("The coupon was removed."));
            return json(200, body);
        }
        String old = str(cart, "couponCode");
        cart.put("couponCode", code);
        Map<String, Object> check = couponResult(cart);
        if (!Boolean.TRUE.equals(check.get("ok"))) {
            cart.put("couponCode", old);
            Map<String, Object> body = cartBody(cart, new ArrayList<String>());
            body.put("couponDiscountStatus", false);
            body.put("partialUpdateErrorMessages", Json.write(strings(str(check, "message"))));
            body.put("messages", strings(str(check, "message")));
            return json(200, body);
        }
        Map<String, Object> body = cartBody(cart, new ArrayList<String>());
        body.put("messages", strings("Coupon " + code + " applied."));
        return json(200, body);
    }

    /** Coupon rules: known code, eligible lines (category), minimum subtotal; percent or flat. */
    private Map<String, Object> couponResult(Map<String, Object> cart) {
        String code = str(cart, "couponCode");
        Map<String, Object> coupon = null;
        for (Map<String, Object> c : list(shop, "coupons")) {
            if (str(c, "code").equalsIgnoreCase(code)) {
                coupon = c;
            }
        }
        if (coupon == null) {
            return map("ok", false, "message", "The coupon " + code + " is not valid.");
        }
        double subTotal = 0;
        double eligible = 0;
        List<String> notApplicable = new ArrayList<String>();
        List<?> cats = coupon.get("categoryIds") instanceof List ? (List<?>) coupon.get("categoryIds") : new ArrayList<Object>();
        for (Map<String, Object> l : lines(cart)) {
            Map<String, Object> p = findProduct(str(l, "productId"));
            Map<String, Object> u = p == null ? null : unit(p, str(l, "unitId"));
            if (u == null) {
                continue;
            }
            double amount = num(u.get("applicablePrice")) * num(l.get("quantity"));
            subTotal += amount;
            boolean ok = cats.isEmpty();
            for (Object c : cats) {
                ok |= inCategory(p, String.valueOf(c));
            }
            if (ok) {
                eligible += amount;
            } else {
                notApplicable.add(str(p, "name"));
            }
        }
        if (eligible <= 0) {
            return map("ok", false, "message", "The coupon " + code + " does not apply to the items in your cart.");
        }
        if (subTotal < num(coupon.get("minSubTotal"))) {
            return map("ok", false, "message", "The coupon " + code + " needs a cart total of at least "
                    + money(num(coupon.get("minSubTotal"))) + ".");
        }
        double discount = "percent".equals(str(coupon, "type"))
                ? Math.round(eligible * num(coupon.get("value"))) / 100.0
                : Math.min(eligible, num(coupon.get("value")));
        Map<String, Object> result = map("ok", true, "discount", discount, "code", str(coupon, "code"));
        if (!notApplicable.isEmpty()) {
            result.put("notApplicable", "The coupon does not apply to: " + join(notApplicable));
        }
        return result;
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String s : parts) {
            sb.append(sb.length() == 0 ? "" : ", ").append(s);
        }
        return sb.toString();
    }

    private static String money(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(java.util.Locale.US, "%.2f", d);
    }

    private Map<String, Object> lineOut(Map<String, Object> l) {
        Map<String, Object> p = findProduct(str(l, "productId"));
        Map<String, Object> u = unit(p, str(l, "unitId"));
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("productId", str(p, "productId"));
        out.put("name", str(p, "name"));
        out.put("productName", str(p, "name"));
        out.put("code", str(u, "code"));
        out.put("productOptionId", str(u, "unitId"));
        out.put("productOptionName", str(u, "optionName"));
        out.put("retailPrice", str(u, "retailPrice"));
        out.put("applicablePrice", str(u, "applicablePrice"));
        out.put("quantity", String.valueOf((long) num(l.get("quantity"))));
        out.put("availableQuantity", String.valueOf(stock(u)));
        out.put("description", str(p, "description"));
        out.put("productURL", str(p, "productURL"));
        out.put("enquiryOnly", Boolean.TRUE.equals(p.get("enquiryOnly")));
        out.put("createdAt", str(p, "createdAt"));
        out.put("updatedAt", str(p, "updatedAt"));
        out.put("shippingCharges", str(p, "shippingCharges"));
        out.put("productImages", images(p));
        return out;
    }

    /** Totals of a cart: subtotal, shipping by store policy, coupon. */
    private Map<String, Object> totals(Map<String, Object> cart) {
        Map<String, Object> shipping = obj(obj(shop, "store"), "shipping");
        double subTotal = 0;
        double perProduct = 0;
        for (Map<String, Object> l : lines(cart)) {
            Map<String, Object> p = findProduct(str(l, "productId"));
            Map<String, Object> u = p == null ? null : unit(p, str(l, "unitId"));
            if (u != null) {
                subTotal += num(u.get("applicablePrice")) * num(l.get("quantity"));
                perProduct += num(p.get("shippingCharges")) * num(l.get("quantity"));
            }
        }
        boolean free = subTotal >= num(shipping.get("freeShippingAbove")) || lines(cart).isEmpty();
        boolean showPerProduct = Boolean.TRUE.equals(shipping.get("showShippingChargePerProduct"));
        double shippingCharge = free ? 0 : num(shipping.get("chargePerOrder")) + perProduct;
        double discount = 0;
        Map<String, Object> coupon = null;
        if (!str(cart, "couponCode").isEmpty()) {
            coupon = couponResult(cart);
            if (Boolean.TRUE.equals(coupon.get("ok"))) {
                discount = num(coupon.get("discount"));
            }
        }
        return map("subTotal", subTotal, "free", free, "showPerProduct", showPerProduct, "shipping", shippingCharge,
                "discount", discount, "coupon", coupon,
                "total", Math.max(0, subTotal + shippingCharge - discount));
    }

    private Map<String, Object> cartBody(Map<String, Object> cart, List<String> changes) {
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> l : lines(cart)) {
            items.add(lineOut(l));
        }
        Map<String, Object> t = totals(cart);
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("cartId", str(cart, "code"));
        out.put("resultCode", str(cart, "code"));
        out.put("productJson", items);
        out.put("subTotal", money(num(t.get("subTotal"))));
        out.put("policyBasedFreeShippingStatus", t.get("free"));
        out.put("policyBasedShippingCharge", money(num(t.get("shipping"))));
        out.put("showShippingChargePerProduct", t.get("showPerProduct"));
        Object c = t.get("coupon");
        Map<String, Object> coupon = c == null ? null : castMap(c);
        boolean applied = coupon != null && Boolean.TRUE.equals(coupon.get("ok"));
        out.put("couponCode", applied ? str(coupon, "code") : "");
        out.put("couponDiscountStatus", applied);
        out.put("couponDiscountAmount", num(t.get("discount")));
        if (applied && coupon.containsKey("notApplicable")) {
            out.put("couponNotApplicableOnProducts", str(coupon, "notApplicable"));
        }
        List<Object> messages = new ArrayList<Object>(changes);
        if (coupon != null && !applied) {
            messages.add(str(coupon, "message"));
        }
        out.put("partialUpdateErrorMessages", Json.write(messages));
        out.put("totalAmount", money(num(t.get("total"))));
        return out;
    }

    /** PUT {newStoreUserId, resultCode}: moves the anonymous cart's lines into the user's cart. */
    private StandInServer.Response merge(StandInServer.Request req) {
        Map<String, Object> body = req.jsonObject();
        String userId = str(body, "newStoreUserId");
        String code = str(body, "resultCode");
        if (findUser(userId) == null) {
            return failure(404, "Unknown user " + userId);
        }
        Map<String, Object> from = null;
        for (Map<String, Object> c : carts.values()) {
            if (str(c, "code").equals(code)) {
                from = c;
            }
        }
        if (from == null) {
            return failure(404, "No cart with code " + code);
        }
        Map<String, Object> to = cartOf(userId);
        if (from != to) {
            for (Map<String, Object> l : lines(from)) {
                Map<String, Object> existing = line(to, str(l, "productId"), str(l, "unitId"));
                if (existing == null) {
                    lines(to).add(castMap(Json.copy(l)));
                } else {
                    existing.put("quantity", (long) (num(existing.get("quantity")) + num(l.get("quantity"))));
                }
            }
            if (str(to, "couponCode").isEmpty()) {
                to.put("couponCode", str(from, "couponCode"));
            }
            carts.remove(str(from, "owner"));
        }
        return json(200, cartBody(to, sync(to)));
    }

    // ------------------------------------------------------------------ users

    private Map<String, Object> findUser(String id) {
        for (Map<String, Object> u : list(shop, "users")) {
            if (str(u, "id").equals(id)) {
                return u;
            }
        }
        return null;
    }

    private Map<String, Object> userOut(Map<String, Object> u) {
        return map("id", str(u, "id"), "createdAt", str(u, "createdAt"), "email", str(u, "email"),
                "status", str(u, "status"), "storeId", str(obj(shop, "store"), "storeId"),
                "userType", str(u, "userType"), "createdAtAsString", str(u, "createdAtAsString"));
    }

    private Map<String, Object> newUser(String email, String password, String userType) {
        List<Map<String, Object>> users = list(shop, "users");
        long max = 300;
        for (Map<String, Object> u : users) {
            max = Math.max(max, (long) num(u.get("id")));
        }
        java.util.Date now = new java.util.Date();
        Map<String, Object> u = map("id", String.valueOf(max + 1), "email", email, "password", password,
                "userType", userType, "status", "1",
                "createdAt", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(now),
                "createdAtAsString", new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.US).format(now));
        users.add(u);
        return u;
    }

    private Map<String, Object> userByEmail(String email) {
        for (Map<String, Object> u : list(shop, "users")) {
            if (str(u, "email").equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** POST {email, password} or guest {userType:"1", email}. */
    private StandInServer.Response login(StandInServer.Request req) {
        Map<String, Object> body = req.jsonObject();
        String email = str(body, "email").trim();
        Map<String, Object> u = userByEmail(email);
        if ("1".equals(str(body, "userType"))) {
            if (!validEmail(email)) {
                return json(400, map("success", "false", "code", "400", "messages", strings("Please enter a valid email.")));
            }
            if (u == null) {
                u = newUser(email, "", "1");
            }
            Map<String, Object> out = userOut(u);
            out.put("success", "true");
            out.put("messages", strings("You are signed in as a guest."));
            return json(200, out);
        }
        if (u == null || str(u, "password").isEmpty() || !str(u, "password").equals(str(body, "password"))) {
            return json(401, map("success", "false", "code", "401", "messages", strings("Invalid email or password.")));
        }
        Map<String, Object> out = userOut(u);
        out.put("success", "true");
        out.put("messages", strings("Welcome back."));
        return json(200, out);
    }

    /** POST {userType:"0", email, password, confirmPassword}. */
    private StandInServer.Response signUp(StandInServer.Request req) {
        Map<String, Object> body = req.jsonObject();
        String email = str(body, "email").trim();
        String password = str(body, "password");
        String error = null;
        if (!validEmail(email)) {
            error = "Please enter a valid email.";
        } else if (password.length() < 6) {
            error = "The password needs at least 6 characters.";
        } else if (!password.equals(str(body, "confirmPassword"))) {
            error = "The passwords do not match.";
        }
        Map<String, Object> u = userByEmail(email);
        if (error == null && u != null && !"1".equals(str(u, "userType"))) {
            error = "An account with this email already exists.";
        }
        if (error != null) {
            return json(400, map("success", "false", "code", "400", "messages", strings(error)));
        }
        if (u == null) {
            u = newUser(email, password, "0");
        } else {
            u.put("password", password);
            u.put("userType", "0");
        }
        Map<String, Object> out = userOut(u);
        out.put("success", "true");
        out.put("messages", strings("Your account has been created."));
        return json(200, out);
    }

    // ------------------------------------------------------------------ addresses, payment, orders

    private List<Map<String, Object>> addressList(String uid) {
        return list(obj(shop, "addresses"), uid);
    }

    private StandInServer.Response addresses(String uid) {
        if (findUser(uid) == null) {
            return failure(404, "Unknown user " + uid);
        }
        return json(200, map("list", Json.copy(addressList(uid))));
    }

    /** PUT {shippingAndBillingAddressSame, shippingAddress{[id,] name,address,city,state,zip,phone,country}}. */
    private StandInServer.Response addAddress(StandInServer.Request req, String uid) {
        if (findUser(uid) == null) {
            return failure(404, "Unknown user " + uid);
        }
        Object a = req.jsonObject().get("shippingAddress");
        Map<String, Object> in = a instanceof Map ? castMap(a) : new LinkedHashMap<String, Object>();
        for (String key : new String[]{"name", "address", "city", "state", "zip", "phone"}) {
            if (str(in, key).trim().isEmpty()) {
                return failure(400, "Please fill in the " + key + " of the address.");
            }
        }
        if (!str(in, "zip").trim().matches("[0-9]{6}")) {
            return failure(400, "Please enter a valid 6-digit pincode.");
        }
        List<Map<String, Object>> list = addressList(uid);
        // An address the user already has is replaced, not added again; the one sent goes last, the
        // one orders ship to.
        int same = sameAddress(list, in);
        Map<String, Object> address = map("id", same < 0 ? AppPlatformApi.nextId(list, "id") : list.remove(same).get("id"));
        for (String key : new String[]{"name", "address", "city", "landmark", "state", "zip", "phone", "country"}) {
            address.put(key, str(in, key).trim());
        }
        list.add(address);
        return json(200, map("messages", strings("The address has been saved."), "list", Json.copy(list)));
    }

    /**
     * The index of the user's address with the id sent, or, for an address sent without one (as
     * the app sends it), of the one with the same fields; -1 if there is none.
     */
    private static int sameAddress(List<Map<String, Object>> list, Map<String, Object> in) {
        String[] keys = in.containsKey("id") ? new String[]{"id"}
                : new String[]{"name", "address", "city", "state", "zip", "phone", "country"};
        for (int i = 0; i < list.size(); i++) {
            boolean same = true;
            for (String key : keys) {
                same &= str(in, key).trim().equals(str(list.get(i), key));
            }
            if (same) {
                return i;
            }
        }
        return -1;
    }

    private Map<String, Object> paymentOption(String type) {
        for (Map<String, Object> o : list(shop, "paymentOptions")) {
            if (str(o, "paymentOptionType").equalsIgnoreCase(type)) {
                return o;
            }
        }
        return null;
    }

    /** Whether an option can pay this cart: enabled, COD within its limit and to a served pincode. */
    private String paymentRefusal(Map<String, Object> option, double total, String pincode) {
        if (option == null || Boolean.FALSE.equals(option.get("enabled"))) {
            return "This payment option is not available.";
        }
        if ("cash_on_delivery".equalsIgnoreCase(str(option, "paymentOptionType"))) {
            if (option.containsKey("maxOrderAmount") && total > num(option.get("maxOrderAmount"))) {
                return "Cash on delivery is only available up to " + money(num(option.get("maxOrderAmount"))) + ".";
            }
            if (!pincode.isEmpty() && !((List<?>) shop.get("pincodes")).contains(pincode)) {
                return "Cash on delivery is not available for pincode " + pincode + ".";
            }
        }
        return null;
    }

    private StandInServer.Response paymentOptions(StandInServer.Request req) {
        String uid = req.param("storeUserId");
        if (findUser(uid) == null) {
            return failure(404, "Unknown user " + uid);
        }
        double total = num(totals(cartOf(uid)).get("total"));
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> o : list(shop, "paymentOptions")) {
            Map<String, Object> item = castMap(Json.copy(o));
            item.remove("maxOrderAmount");
            boolean cod = "cash_on_delivery".equalsIgnoreCase(str(o, "paymentOptionType"));
            item.put("enabled", paymentRefusal(o, total, req.param("shippingPincode")) == null);
            item.put("cashOnDeliveryCharge", cod ? (int) num(o.get("cashOnDeliveryCharge")) : 0);
            item.put("payableAmount", money(total + (cod ? num(o.get("cashOnDeliveryCharge")) : 0)));
            out.add(item);
        }
        return json(200, out);
    }

    /** POST {paymentMode, codCharge?}: an order from the user's cart; stock is taken, cart emptied. */
    private StandInServer.Response placeOrder(StandInServer.Request req, String uid) {
        if (findUser(uid) == null) {
            return failure(404, "Unknown user " + uid);
        }
        Map<String, Object> cart = cartOf(uid);
        if (lines(cart).isEmpty()) {
            return failure(400, "Your cart is empty.");
        }
        for (Map<String, Object> l : lines(cart)) {
            Map<String, Object> p = findProduct(str(l, "productId"));
            Map<String, Object> u = p == null ? null : unit(p, str(l, "unitId"));
            if (u == null || (stock(u) >= 0 && num(l.get("quantity")) > stock(u))) {
                return failure(400, (p == null ? "An item" : str(p, "name")) + " is no longer in stock.");
            }
        }
        Map<String, Object> body = req.jsonObject();
        String mode = str(body, "paymentMode");
        Map<String, Object> option = paymentOption(mode);
        List<Map<String, Object>> addresses = addressList(uid);
        Map<String, Object> address = addresses.isEmpty() ? null : addresses.get(addresses.size() - 1);
        Map<String, Object> t = totals(cart);
        double total = num(t.get("total"));
        String refusal = paymentRefusal(option, total, address == null ? "" : str(address, "zip"));
        if (refusal != null) {
            return failure(400, refusal);
        }
        boolean cod = "cash_on_delivery".equalsIgnoreCase(mode);
        double codCharge = cod ? num(option.get("cashOnDeliveryCharge")) : 0;
        List<Object> items = new ArrayList<Object>();
        for (Map<String, Object> l : lines(cart)) {
            Map<String, Object> u = unit(findProduct(str(l, "productId")), str(l, "unitId"));
            Map<String, Object> stockHolder = castMap(u.get("stock"));
            if (stock(u) >= 0) {
                stockHolder.put("quantity", stock(u) - (long) num(l.get("quantity")));
            }
            items.add(lineOut(l));
        }
        List<Map<String, Object>> orders = list(shop, "orders");
        String orderId = String.valueOf(5000 + orders.size() + 1);
        String orderCode = "SO" + orderId + UUID.randomUUID().toString().substring(0, 4).toUpperCase();
        boolean gateway = !cod && !"bank_deposit".equalsIgnoreCase(mode);
        Map<String, Object> order = map("orderId", orderId, "orderCode", orderCode, "storeUserId", uid,
                "paymentMode", mode, "items", items, "subTotal", money(num(t.get("subTotal"))),
                "shippingCharge", money(num(t.get("shipping"))), "couponDiscountAmount", num(t.get("discount")),
                "codCharge", money(codCharge), "totalAmount", money(total + codCharge),
                "shippingAddress", address == null ? null : Json.copy(address),
                "status", gateway ? "awaiting_payment" : "placed", "createdAt", AppPlatformApi.now());
        orders.add(order);
        lines(cart).clear();
        cart.put("couponCode", "");
        String message = gateway
                ? "Order " + orderCode + " is waiting for your payment of " + money(total + codCharge) + "."
                : "Thank you! Your order " + orderCode + " of " + money(total + codCharge) + " has been placed.";
        return json(200, map("orderId", orderId, "orderCode", orderCode, "message", message,
                "totalAmount", money(total + codCharge)));
    }

    private StandInServer.Response orders(String uid) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> o : list(shop, "orders")) {
            if (str(o, "storeUserId").equals(uid)) {
                out.add(Json.copy(o));
            }
        }
        return json(200, map("list", out));
    }

    private Map<String, Object> order(String orderCode) {
        for (Map<String, Object> o : list(shop, "orders")) {
            if (str(o, "orderCode").equals(orderCode)) {
                return o;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ pages, enquiries

    private StandInServer.Response pages() {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> p : list(shop, "pages")) {
            out.add(Json.copy(p));
        }
        return json(200, map("pages", out));
    }

    /** POST {enquiryName, enquiryEmail, enquiryContact, enquiryMessage, productId, productOptionId, quantity, currencyId}. */
    private StandInServer.Response enquiry(StandInServer.Request req) {
        Map<String, Object> body = req.jsonObject();
        if (str(body, "enquiryName").trim().isEmpty() || !validEmail(str(body, "enquiryEmail").trim())) {
            return failure(400, "Please give your name and a valid email.");
        }
        Map<String, Object> p = findProduct(str(body, "productId"));
        if (p == null) {
            return failure(404, "This product is no longer available.");
        }
        List<Map<String, Object>> enquiries = list(shop, "enquiries");
        Map<String, Object> e = castMap(Json.copy(body));
        e.put("enquiryId", AppPlatformApi.nextId(enquiries, "enquiryId"));
        e.put("productName", str(p, "name"));
        e.put("createdAt", AppPlatformApi.now());
        enquiries.add(e);
        return json(200, map("success", "true", "enquiryId", str(e, "enquiryId"),
                "messages", strings("Thank you. We will contact you about " + str(p, "name") + ".")));
    }

    // ------------------------------------------------------------------ web store

    /**
     * <root>/shop/store/payment-gateway-redirect.html (POST form storeId, orderCode[,
     * paypalPayment]) shows the gateway page; its "pay" form posts to /pay, which marks the order
     * paid and redirects to /payment-success?orderCode=..&message=.. ("cancel" goes to
     * /payment-failure). Store pages are at /pages/<slug>.
     */
    synchronized StandInServer.Response handleStorePage(StandInServer.Request req, List<String> seg) {
        String page = seg.isEmpty() ? "" : seg.get(0);
        String storeUrl = server.getStoreUrl();
        if (page.equals("payment-gateway-redirect.html")) {
            Map<String, Object> o = order(req.param("orderCode"));
            if (o == null || !str(obj(shop, "store"), "storeId").equals(req.param("storeId"))) {
                return StandInServer.Response.redirect(storeUrl + "/payment-failure?orderCode="
                        + enc(req.param("orderCode")) + "&message=" + enc("Unknown order"));
            }
            String via = "true".equals(req.param("paypalPayment")) ? "PayPal" : "the payment gateway";
            return StandInServer.Response.html(200, "<html><body><h1>Pay " + str(o, "totalAmount") + " for order "
                    + str(o, "orderCode") + " with " + via + "</h1>"
                    + "<form method=\"post\" action=\"" + storeUrl + "/pay\">"
                    + "<input type=\"hidden\" name=\"orderCode\" value=\"" + str(o, "orderCode") + "\"/>"
                    + "<button id=\"pay\" name=\"action\" value=\"pay\">Pay</button>"
                    + "<button id=\"cancel\" name=\"action\" value=\"cancel\">Cancel</button></form></body></html>");
        } else if (page.equals("pay")) {
            Map<String, Object> o = order(req.param("orderCode"));
            if (o == null || !"awaiting_payment".equals(str(o, "status"))) {
                return StandInServer.Response.redirect(storeUrl + "/payment-failure?orderCode="
                        + enc(req.param("orderCode")) + "&message=" + enc("This order cannot be paid."));
            }
            if ("cancel".equals(req.param("action"))) {
                o.put("status", "payment_cancelled");
                return StandInServer.Response.redirect(storeUrl + "/payment-failure?orderCode="
                        + enc(str(o, "orderCode")) + "&message=" + enc("The payment was cancelled."));
            }
            o.put("status", "paid");
            return StandInServer.Response.redirect(storeUrl + "/payment-success?orderCode=" + enc(str(o, "orderCode"))
                    + "&message=" + enc("Payment of " + str(o, "totalAmount") + " received. Thank you!"));
        } else if (page.equals("payment-success") || page.equals("payment-failure")) {
            return StandInServer.Response.html(200, "<html><body><p>" + escape(req.param("message"))
                    + "</p></body></html>");
        } else if (page.equals("pages") && seg.size() == 2) {
            for (Map<String, Object> p : list(shop, "pages")) {
                if (str(p, "slug").equals(seg.get(1)) && "enabled".equals(str(p, "status"))) {
                    return StandInServer.Response.html(200, "<html><body><h1>" + escape(str(p, "pageName")) + "</h1>"
                            + str(p, "pageContent") + "</body></html>");
                }
            }
        } else if (page.equals("products") && seg.size() == 2) {
            for (Map<String, Object> p : list(shop, "products")) {
                if (str(p, "productURL").equals("/products/" + seg.get(1))) {
                    return StandInServer.Response.html(200, "<html><body><h1>" + escape(str(p, "name")) + "</h1>"
                            + str(p, "description") + "</body></html>");
                }
            }
        } else if (page.isEmpty()) {
            return StandInServer.Response.html(200, "<html><body><h1>"
                    + escape(str(obj(obj(shop, "store"), "storeContactInfo"), "name")) + "</h1></body></html>");
        }
        return null;
    }

    private static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static StandInServer.Response json(int status, Object value) {
        return StandInServer.Response.json(status, value);
    }

    private static StandInServer.Response failure(int status, String message) {
        return StandInServer.Response.json(status, map("success", "false", "code", String.valueOf(status),
                "messages", strings(message)));
    }
}
