/*
 * Stand-in for the app details a started app keeps: the app-platform server's init reply on
 * success (error 0, status 200, "app" with theme, menu, features, platform and ecomm config),
 * which SplashActivity stores under R.string.review_client_details and AppConfigManager,
 * AnalyticsTracker and MainMenuTypeThree read back. The stand-in's init always refuses (the
 * expiry check stays in force), so tests store this JSON themselves and open the main menu.
 * Built from the "app" section of stubs/standin-data.json, with "{root}" set to the server.
 */
package stubs.server;

import java.util.Map;

public final class AppDetails {

    private AppDetails() {
    }

    /**
     * Each features_json entry is completed with the keys of its menu_json entry (same
     * app_feature_id): feature_id, layout_id, feature_name, icon_path, menu_position; the menu
     * entry gets the feature's other keys (elements_json, requires_login), so either one opens
     * the feature.
     */
    @SuppressWarnings("unchecked")
    static String json(String rootUrl, Map<String, Object> data) {
        Map<String, Object> app = (Map<String, Object>) Json.copy(data.get("app"));
        for (Map<String, Object> feature : StandInServer.list(app, "features_json")) {
            for (Map<String, Object> item : StandInServer.list(app, "menu_json")) {
                if (StandInServer.str(item, "app_feature_id").equals(StandInServer.str(feature, "app_feature_id"))) {
                    for (Map.Entry<String, Object> e : item.entrySet()) {
                        if (!feature.containsKey(e.getKey())) {
                            feature.put(e.getKey(), e.getValue());
                        }
                    }
                    for (Map.Entry<String, Object> e : feature.entrySet()) {
                        if (!item.containsKey(e.getKey())) {
                            item.put(e.getKey(), Json.copy(e.getValue()));
                        }
                    }
                }
            }
        }
        Map<String, Object> reply = StandInServer.map("error", 0, "status", 200, "message", "App details",
                "app", app);
        return Json.write(reply).replace("{root}", rootUrl);
    }
}
