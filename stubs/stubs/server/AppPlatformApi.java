/*
 * Stand-in for the app-platform (app-builder) server: the base-URL fetch of
 * privaza.android.baselib BaseUrlFetchTask, init (the expiry check: always refused), analytics,
 * register-device, the feature modules' calls (feed, notification, review, testimonial, booking,
 * feedback, wall, private-wall, conversation), the module login (login, register,
 * forgot-password) and error reports. Part of StandInServer; works over the "app_platform"
 * section of stubs/standin-data.json, kept in memory.
 */
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubs.server.StandInServer.list;
import static stubs.server.StandInServer.map;
import static stubs.server.StandInServer.num;
import static stubs.server.StandInServer.obj;
import static stubs.server.StandInServer.str;

class AppPlatformApi {

    static final int PAGE_SIZE = 10;

    private final StandInServer server;
    private final Map<String, Object> store;
    /** The app id of the request being handled (from its base URL). */
    private String appId = "";

    AppPlatformApi(StandInServer server) {
        this.server = server;
        this.store = obj(server.data, "app_platform");
    }

    // ------------------------------------------------------------------ base-URL fetch

    /** Answers the base URL of this server's API for the app id and API version asked. */
    synchronized StandInServer.Response baseUrl(StandInServer.Request req) {
        String appId = req.param("app_id");
        String apiVersion = req.param("api_version");
        if (appId.isEmpty()) {
            appId = req.header("App-Id");
        }
        if (appId.isEmpty() || apiVersion.isEmpty()) {
            return StandInServer.Response.json(400, map("error", 1, "status", 400,
                    "message", "app_id and api_version are required"));
        }
        if (!knownApp(appId)) {
            return StandInServer.Response.json(404, map("error", 1, "status", 404,
                    "message", "Unknown app " + appId));
        }
        return StandInServer.Response.json(200, map("error", 0, "status", 200, "message", "Base url",
                "base_url", server.getApiBaseUrl(appId, apiVersion)));
    }

    private boolean knownApp(String appId) {
        List<Object> apps = new ArrayList<Object>();
        Object ids = store.get("app_ids");
        if (ids instanceof List) {
            apps.addAll((List<?>) ids);
        }
        return apps.isEmpty() || apps.contains(appId);
    }

    // ------------------------------------------------------------------ API under base_url

    synchronized StandInServer.Response handle(StandInServer.Request req, List<String> seg) {
        // seg = [appId, apiVersion, call]
        if (seg.size() < 3 || !knownApp(seg.get(0))) {
            return null;
        }
        appId = seg.get(0);
        String call = seg.get(2);
        if (call.equals("init")) {
            return init(req);
        } else if (call.equals("analytics") || call.equals("feature-analytics")) {
            return analytics(req);
        } else if (call.equals("register-device")) {
            return registerDevice(req);
        } else if (call.equals("feed")) {
            return feed(req);
        } else if (call.equals("notification")) {
            return notification(req);
        } else if (call.equals("review")) {
            return review(req);
        } else if (call.equals("testimonial")) {
            return testimonial(req);
        } else if (call.equals("booking")) {
            return booking(req);
        } else if (call.equals("feedback")) {
            return feedback(req);
        } else if (call.equals("wall")) {
            return wall(req, false);
        } else if (call.equals("private-wall")) {
            return wall(req, true);
        } else if (call.equals("conversation")) {
            return conversation(req);
        } else if (call.equals("login")) {
            return login(req);
        } else if (call.equals("register")) {
            return register(req);
        } else if (call.equals("forgot-password")) {
            return forgotPassword(req);
        } else if (call.equals("error-report")) {
            return errorReport(req);
        }
        return null;
    }

    /**
     * The app's licence/expiry check. It stays in force: every init (with or without a preview
     * code) is refused with status 404, error 1 and the expiry message.
     */
    private StandInServer.Response init(StandInServer.Request req) {
        list(store, "init_requests").add(map("code", req.param("code"), "device_token", req.param("device_token"),
                "mac_id", req.param("mac_id"), "app_id", req.header("App-Id"), "date", now()));
        String message = str(store, "expiry_message");
        return StandInServer.Response.json(404, map("error", 1, "status", 404, "message", message));
    }

    private StandInServer.Response analytics(StandInServer.Request req) {
        if (req.method.equals("GET") && !req.has("action") && !req.has("event")) {
            Map<String, Object> reply = ok("Analytics settings");
            reply.put("analytics", Json.copy(obj(store, "analytics_settings")));
            reply.put("events_recorded", list(store, "analytics_events").size());
            return StandInServer.Response.json(200, reply);
        }
        Map<String, Object> event = new LinkedHashMap<String, Object>(req.params);
        event.put("app_id", req.header("App-Id"));
        event.put("date", now());
        list(store, "analytics_events").add(event);
        return StandInServer.Response.json(200, ok("Event recorded"));
    }

    private StandInServer.Response registerDevice(StandInServer.Request req) {
        String token = req.param("device_token");
        String macId = req.param("mac_id");
        if (token.isEmpty() && macId.isEmpty()) {
            return fail(400, "device_token or mac_id is required");
        }
        List<Map<String, Object>> devices = list(store, "devices");
        Map<String, Object> device = null;
        for (Map<String, Object> d : devices) {
            if (str(d, "mac_id").equals(macId) && !macId.isEmpty()) {
                device = d;
            }
        }
        if (device == null) {
            device = new LinkedHashMap<String, Object>();
            devices.add(device);
        }
        device.put("device_token", token);
        device.put("mac_id", macId);
        device.put("source", req.header("Source"));
        device.put("date", now());
        Map<String, Object> reply = ok("Device registered");
        reply.put("mac_id", macId);
        return StandInServer.Response.json(200, reply);
    }

    // ------------------------------------------------------------------ feature modules

    private StandInServer.Response feed(StandInServer.Request req) {
        List<Map<String, Object>> feeds = byFeature(list(store, "feeds"), req.param("app_feature_id"));
        Map<String, Object> reply = ok("Feeds");
        if (req.has("feed_id")) {
            feeds = single(feeds, "feed_id", req.param("feed_id"));
            if (feeds.isEmpty()) {
                return fail(200, "Feed not found");
            }
        } else {
            feeds = page(feeds, "feed_id", req);
        }
        reply.put("feeds", out(feeds));
        return StandInServer.Response.json(200, reply);
    }

    private StandInServer.Response notification(StandInServer.Request req) {
        Map<String, Object> user = null;
        if (req.has("user_id")) {
            user = user(req);
            if (user == null) {
                return fail(200, "Your session has expired. Please login again.");
            }
        }
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> n : list(store, "notifications")) {
            String to = str(n, "user_id");
            if (to.isEmpty() || (user != null && to.equals(str(user, "user_id")))) {
                items.add(n);
            }
        }
        Map<String, Object> reply = ok("Notifications");
        reply.put("notifications", out(page(items, "notification_id", req)));
        return StandInServer.Response.json(200, reply);
    }

    private StandInServer.Response review(StandInServer.Request req) {
        List<Map<String, Object>> all = list(store, "reviews");
        if (req.has("message") || req.has("rating")) {
            Map<String, Object> user = user(req);
            if (user == null) {
                return fail(200, "Please login to write a review.");
            }
            double rating = num(req.param("rating"));
            if (rating < 0 || rating > 5) {
                return fail(200, "Please give a rating from 0 to 5.");
            }
            if (rating == 0 && req.param("message").trim().isEmpty()) {
                return fail(200, "Please give a rating or write a review.");
            }
            Map<String, Object> r = authored(user, req);
            r.put("review_id", nextId(all, "review_id"));
            r.put("rating", req.param("rating"));
            r.put("images", images(req, "review"));
            all.add(r);
            Map<String, Object> reply = ok("Thank you for your review.");
            reply.put("reviews", out(single(all, "review_id", str(r, "review_id"))));
            return StandInServer.Response.json(200, reply);
        }
        List<Map<String, Object>> items = byFeature(all, req.param("app_feature_id"));
        items = req.has("review_id") ? single(items, "review_id", req.param("review_id")) : page(items, "review_id", req);
        Map<String, Object> reply = ok("Reviews");
        reply.put("reviews", out(items));
        return StandInServer.Response.json(200, reply);
    }

    private StandInServer.Response testimonial(StandInServer.Request req) {
        List<Map<String, Object>> all = list(store, "testimonials");
        if (req.has("message")) {
            Map<String, Object> user = user(req);
            if (user == null) {
                return fail(200, "Please login to write a testimonial.");
            }
            Map<String, Object> t = authored(user, req);
            t.put("testimonial_id", nextId(all, "testimonial_id"));
            t.put("approve_status", "1");
            t.put("status", "1");
            all.add(t);
            Map<String, Object> reply = ok("Thank you for your testimonial.");
            reply.put("testimonials", out(single(all, "testimonial_id", str(t, "testimonial_id"))));
            return StandInServer.Response.json(200, reply);
        }
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : byFeature(all, req.param("app_feature_id"))) {
            if ("1".equals(str(t, "approve_status"))) {
                items.add(t);
            }
        }
        return listReply(items, "testimonial_id", req, "Testimonial not found", "Testimonials", "testimonials");
    }

    private StandInServer.Response booking(StandInServer.Request req) {
        Map<String, Object> user = user(req);
        if (user == null) {
            return fail(200, "Please login to see your bookings.");
        }
        List<Map<String, Object>> all = list(store, "bookings");
        if (req.has("data_json")) {
            Object data;
            try {
                data = Json.parse(req.param("data_json"));
            } catch (IllegalArgumentException e) {
                return fail(200, "data_json is not valid JSON");
            }
            if (!(data instanceof List) || ((List<?>) data).isEmpty()) {
                return fail(200, "Please fill in the booking form.");
            }
            Map<String, Object> b = authored(user, req);
            b.remove("message");
            b.put("booking_id", nextId(all, "booking_id"));
            b.put("booking_status", "requested");
            b.put("data_json", data);
            all.add(b);
            Map<String, Object> reply = ok("Your booking request has been sent.");
            reply.put("bookings", out(single(all, "booking_id", str(b, "booking_id"))));
            return StandInServer.Response.json(200, reply);
        }
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> b : byFeature(all, req.param("app_feature_id"))) {
            if (str(b, "user_id").equals(str(user, "user_id"))) {
                items.add(b);
            }
        }
        return listReply(items, "booking_id", req, "Booking not found", "Bookings", "bookings");
    }

    private StandInServer.Response feedback(StandInServer.Request req) {
        List<Map<String, Object>> all = list(store, "feedback");
        if (!req.has("data_json")) {
            Map<String, Object> reply = ok("Feedback");
            reply.put("feedback", out(byFeature(all, req.param("app_feature_id"))));
            return StandInServer.Response.json(200, reply);
        }
        Object data;
        try {
            data = Json.parse(req.param("data_json"));
        } catch (IllegalArgumentException e) {
            return fail(200, "data_json is not valid JSON");
        }
        if (!(data instanceof List) || ((List<?>) data).isEmpty()) {
            return fail(200, "Please fill in the feedback form.");
        }
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put("feedback_id", nextId(all, "feedback_id"));
        f.put("app_feature_id", req.param("app_feature_id"));
        f.put("location_id", req.param("location_id"));
        f.put("user_id", req.param("user_id"));
        f.put("data_json", data);
        f.put("added_date", now());
        all.add(f);
        return StandInServer.Response.json(200, ok("Thank you for your feedback."));
    }

    private StandInServer.Response wall(StandInServer.Request req, boolean privateWall) {
        Map<String, Object> user = null;
        if (privateWall || req.has("message")) {
            user = user(req);
            if (user == null) {
                return fail(200, "Please login to continue.");
            }
        }
        List<Map<String, Object>> all = list(store, "questions");
        String wallType = privateWall ? "private" : "public";
        if (req.has("message")) {
            Map<String, Object> q = authored(user, req);
            q.put("question_id", nextId(all, "question_id"));
            q.put("wall", wallType);
            q.put("images", images(req, "question"));
            q.put("status", "1");
            all.add(q);
            Map<String, Object> reply = ok("Your question has been posted.");
            reply.put("questions", out(single(all, "question_id", str(q, "question_id"))));
            return StandInServer.Response.json(200, reply);
        }
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> q : byFeature(all, req.param("app_feature_id"))) {
            if (wallType.equals(str(q, "wall"))
                    && (!privateWall || str(q, "user_id").equals(str(user, "user_id")))) {
                items.add(q);
            }
        }
        return listReply(items, "question_id", req, "Question not found", "Questions", "questions");
    }

    /** The item of the id asked for ("not found" when there is none), else a page of them. */
    private StandInServer.Response listReply(List<Map<String, Object>> items, String idKey, StandInServer.Request req,
            String notFound, String message, String replyKey) {
        if (req.has(idKey)) {
            items = single(items, idKey, req.param(idKey));
            if (items.isEmpty()) {
                return fail(200, notFound);
            }
        } else {
            items = page(items, idKey, req);
        }
        Map<String, Object> reply = ok(message);
        reply.put(replyKey, out(items));
        return StandInServer.Response.json(200, reply);
    }

    private StandInServer.Response conversation(StandInServer.Request req) {
        Map<String, Object> user = user(req);
        if (user == null) {
            return fail(200, "Please login to continue.");
        }
        String questionId = req.param("question_id");
        Map<String, Object> question = null;
        for (Map<String, Object> q : list(store, "questions")) {
            if (str(q, "question_id").equals(questionId)) {
                question = q;
            }
        }
        if (question == null) {
            return fail(200, "Question not found");
        }
        List<Map<String, Object>> all = list(store, "conversations");
        if (req.has("message")) {
            Map<String, Object> c = authored(user, req);
            c.put("conversation_id", nextId(all, "conversation_id"));
            c.put("question_id", questionId);
            c.put("status", "1");
            all.add(c);
            question.put("modified_date", now());
        }
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : all) {
            if (str(c, "question_id").equals(questionId)
                    && (!req.has("pull") || num(c.get("conversation_id")) > num(req.param("pull")))) {
                items.add(c);
            }
        }
        Map<String, Object> reply = ok(req.has("message") ? "Message sent" : "Conversation");
        // LetsTalkActivity reads a sent message's reply as that one message, a fetch's as the list
        reply.put("conversation", req.has("message")
                ? ((List<?>) out(items.subList(items.size() - 1, items.size()))).get(0) : out(items));
        return StandInServer.Response.json(200, reply);
    }

    // ------------------------------------------------------------------ module login

    private StandInServer.Response login(StandInServer.Request req) {
        List<Map<String, Object>> users = list(store, "users");
        String email = req.param("email").trim();
        Map<String, Object> user = null;
        if (req.has("fb_user_id")) {
            for (Map<String, Object> u : users) {
                if (str(u, "fb_user_id").equals(req.param("fb_user_id")) || str(u, "email").equalsIgnoreCase(email)) {
                    user = u;
                }
            }
            if (user == null) {
                user = newUser(users, req.param("name"), email, "", "");
            }
            user.put("fb_user_id", req.param("fb_user_id"));
        } else {
            for (Map<String, Object> u : users) {
                if (str(u, "email").equalsIgnoreCase(email)) {
                    user = u;
                }
            }
            if (user == null || !str(user, "password").equals(req.param("password")) || str(user, "password").isEmpty()) {
                return fail(200, "Invalid email or password.");
            }
        }
        return signedIn(req, user, "Login successful");
    }

    private StandInServer.Response register(StandInServer.Request req) {
        List<Map<String, Object>> users = list(store, "users");
        String email = req.param("email").trim();
        if (req.param("name").trim().isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
                || req.param("password").isEmpty()) {
            return fail(200, "Name, a valid email and a password are required.");
        }
        for (Map<String, Object> u : users) {
            if (str(u, "email").equalsIgnoreCase(email)) {
                return fail(200, "This email is already registered.");
            }
        }
        Map<String, Object> user = newUser(users, req.param("name").trim(), email, req.param("password"),
                req.param("phone_no"));
        byte[] picture = req.files.get("picture");
        if (picture != null && picture.length > 0) {
            user.put("profile_picture", server.putImage("user-" + str(user, "user_id") + ".png", picture));
        }
        return signedIn(req, user, "Registration successful");
    }

    /** Opens a session for the user on this device and answers it with the user. */
    private StandInServer.Response signedIn(StandInServer.Request req, Map<String, Object> user, String message) {
        user.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        user.put("device_token", req.param("device_token"));
        user.put("mac_id", req.param("mac_id"));
        Map<String, Object> reply = ok(message);
        reply.put("user", publicUser(user));
        return StandInServer.Response.json(200, reply);
    }

    private StandInServer.Response forgotPassword(StandInServer.Request req) {
        for (Map<String, Object> u : list(store, "users")) {
            if (!req.param("email").isEmpty() && str(u, "email").equalsIgnoreCase(req.param("email").trim())) {
                list(store, "password_resets").add(map("email", str(u, "email"), "date", now()));
                return StandInServer.Response.json(200, ok("A link to reset your password has been sent to "
                        + str(u, "email") + "."));
            }
        }
        return fail(200, "No account is registered with this email.");
    }

    private StandInServer.Response errorReport(StandInServer.Request req) {
        List<Map<String, Object>> reports = list(store, "error_reports");
        if (req.method.equals("GET") && req.params.isEmpty()) {
            Map<String, Object> reply = ok("Error reports");
            reply.put("reports", Json.copy(reports));
            return StandInServer.Response.json(200, reply);
        }
        Map<String, Object> report = new LinkedHashMap<String, Object>(req.params);
        if (req.json != null) {
            report.put("report", req.json);
        }
        report.put("app_id_header", req.header("App-Id"));
        report.put("date", now());
        reports.add(report);
        return StandInServer.Response.json(200, ok("Error report received"));
    }

    /** Copies of the records kept under a key of the app-platform data (for tests). */
    @SuppressWarnings("unchecked")
    synchronized List<Map<String, Object>> records(String key) {
        return (List<Map<String, Object>>) Json.copy(list(store, key));
    }

    // ------------------------------------------------------------------ helpers

    private Map<String, Object> newUser(List<Map<String, Object>> users, String name, String email,
                                        String password, String phone) {
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("user_id", nextId(users, "user_id"));
        user.put("name", name);
        user.put("email", email);
        user.put("password", password);
        user.put("phone_no", phone);
        user.put("is_verified", "1");
        user.put("profile_picture", "");
        users.add(user);
        return user;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> publicUser(Map<String, Object> user) {
        return (Map<String, Object>) Json.parse(server.url(Json.write(map("user_id", str(user, "user_id"), "name", str(user, "name"), "email", str(user, "email"),
                "phone_no", str(user, "phone_no"), "is_verified", str(user, "is_verified"),
                "profile_picture", str(user, "profile_picture"), "access_token", str(user, "access_token")))));
    }

    /** The user named by user_id whose access_token matches, or null. */
    private Map<String, Object> user(StandInServer.Request req) {
        for (Map<String, Object> u : list(store, "users")) {
            if (str(u, "user_id").equals(req.param("user_id")) && !str(u, "access_token").isEmpty()
                    && str(u, "access_token").equals(req.param("access_token"))) {
                return u;
            }
        }
        return null;
    }

    /** A new item written by the user: author fields, message, feature, location and dates. */
    private Map<String, Object> authored(Map<String, Object> user, StandInServer.Request req) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("app_id", appId);
        item.put("app_feature_id", req.param("app_feature_id"));
        item.put("user_id", str(user, "user_id"));
        item.put("name", str(user, "name"));
        item.put("email", str(user, "email"));
        item.put("phone_no", str(user, "phone_no"));
        item.put("profile_picture", str(user, "profile_picture"));
        item.put("message", req.param("message"));
        item.put("location_id", req.param("location_id"));
        item.put("location_name", locationName(req.param("location_id")));
        item.put("added_date", now());
        item.put("modified_date", now());
        return item;
    }

    private String locationName(String locationId) {
        for (Map<String, Object> l : list(server.data, "locations")) {
            if (str(l, "location_id").equals(locationId)) {
                return str(l, "name");
            }
        }
        return "";
    }

    /** Uploaded files and an "images" parameter, as the JSON-array string of {url} the lists carry. */
    private String images(StandInServer.Request req, String prefix) {
        List<Object> urls = new ArrayList<Object>();
        if (req.has("images")) {
            try {
                Object given = Json.parse(req.param("images"));
                if (given instanceof List) {
                    urls.addAll((List<?>) given);
                }
            } catch (IllegalArgumentException e) {
                urls.add(map("url", req.param("images")));
            }
        }
        int n = 0;
        for (Map.Entry<String, byte[]> file : req.files.entrySet()) {
            String name = prefix + "-" + System.currentTimeMillis() + "-" + (n++) + ".png";
            urls.add(map("url", server.putImage(name, file.getValue())));
        }
        return Json.write(urls);
    }

    private static List<Map<String, Object>> byFeature(List<Map<String, Object>> all, String appFeatureId) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : all) {
            if (appFeatureId.isEmpty() || str(item, "app_feature_id").isEmpty()
                    || str(item, "app_feature_id").equals(appFeatureId)) {
                items.add(item);
            }
        }
        return items;
    }

    private static List<Map<String, Object>> single(List<Map<String, Object>> all, String idKey, String id) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : all) {
            if (str(item, idKey).equals(id)) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Newest first. "scroll" = the oldest id shown: the next PAGE_SIZE older items. "pull" = the
     * newest id shown: every newer item. Neither: the newest PAGE_SIZE items.
     */
    static List<Map<String, Object>> page(List<Map<String, Object>> all, String idKey, StandInServer.Request req) {
        List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(all);
        java.util.Collections.sort(sorted, (a, b) -> Double.compare(num(b.get(idKey)), num(a.get(idKey))));
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        if (req.has("pull")) {
            double newest = num(req.param("pull"));
            for (Map<String, Object> item : sorted) {
                if (num(item.get(idKey)) > newest) {
                    items.add(item);
                }
            }
            return items;
        }
        double oldest = req.has("scroll") ? num(req.param("scroll")) : Double.MAX_VALUE;
        for (Map<String, Object> item : sorted) {
            if (num(item.get(idKey)) < oldest && items.size() < PAGE_SIZE) {
                items.add(item);
            }
        }
        return items;
    }

    /** Copies for a reply, with "{root}" in seed URLs replaced by this server's address. */
    private Object out(List<Map<String, Object>> items) {
        return Json.parse(server.url(Json.write(items)));
    }

    static String nextId(List<Map<String, Object>> all, String idKey) {
        long max = 0;
        for (Map<String, Object> item : all) {
            max = Math.max(max, (long) num(item.get(idKey)));
        }
        return String.valueOf(max + 1);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, Object> ok(String message) {
        return map("error", 0, "status", 200, "message", message);
    }

    private static StandInServer.Response fail(int httpStatus, String message) {
        return StandInServer.Response.json(httpStatus, map("error", 1, "status", httpStatus == 200 ? 400 : httpStatus,
                "message", message));
    }
}
