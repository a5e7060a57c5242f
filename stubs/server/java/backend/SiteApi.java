// Part of the replacement backend: site settings and the app-critical status.
package backend;

import com.google.gson.JsonObject;

/**
 * Site settings by site id (the SiteConfigModel JSON of site.json) and the app-critical status
 * (run mode, message and the versions the app should have). The status is also served under the
 * names of the fixed status files the app reads by full URL.
 */
final class SiteApi extends Api.Area {

    SiteApi(Store store) {
        super(store);
    }

    @Override
    void register(Api.Routes r) {
        r.add("siteSettingsService", this::settings);
        r.add("siteAppCriticalStatusService", req -> status());
        r.add("appUpdateNotification.json", req -> status());
        r.add("appUpdateNotificationOG.json", req -> status());
    }

    private BackendServer.Response settings(BackendServer.Request req) {
        String siteId = req.q("siteId") == null ? "" : req.q("siteId").trim();
        JsonObject config = store.siteConfig(siteId);
        if (config == null) {
            return Api.error(404, "siteNotFound", "No settings for site '" + siteId + "'.");
        }
        JsonObject out = config.deepCopy();
        out.addProperty("siteId", siteId);
        out.addProperty("locale", req.q("locale"));
        out.add("appUpdate", Json.obj(store.site, "appStatus.appUpdate"));
        return Api.ok(out);
    }

    private BackendServer.Response status() {
        JsonObject status = Json.obj(store.site, "appStatus");
        return Api.ok(status == null ? Json.o("appRunMode", "normal") : status.deepCopy());
    }
}
