// Part of the replacement backend: text pages (FAQ, privacy, legal, terms, nutrition disclaimer, specials, HTML pages).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Text content from texts.json. The accordion pages answer as {mainContent:[{name, content}]}
 * (what WebViewFragment reads); the specials page is HTML built from the list of specials, with
 * links "specials/&lt;id&gt;" to each offer's page; other pages are HTML by name.
 */
final class TextApi extends Api.Area {

    TextApi(Store store) {
        super(store);
    }

    @Override
    void register(Api.Routes r) {
        r.add("getFaqs", req -> sections("faqs"));
        r.add("getPrivacy", req -> sections("privacy"));
        r.add("getLegal", req -> sections("legal"));
        r.add("getTermsConditions", req -> sections("terms"));
        r.add("nutritionDisclaimerService", this::disclaimer);
        r.add("getSpecialNewsService", this::page);
    }

    private BackendServer.Response sections(String name) {
        JsonArray content = Json.arr(store.texts, "sections." + name);
        if (content.size() == 0) {
            return Api.error("contentNotFound", "No content named " + name + ".");
        }
        return Api.ok(Json.o("mainContent", content.deepCopy(), "name", name));
    }

    private BackendServer.Response disclaimer(BackendServer.Request req) {
        String name = req.q("name") == null ? "nutritionDisclaimer" : req.q("name").trim();
        JsonArray content = Json.arr(store.texts, "sections." + name);
        if (content.size() == 0) {
            return Api.error("contentNotFound", "No content named " + name + ".");
        }
        if ("json".equalsIgnoreCase(req.q("format"))) {
            return Api.ok(Json.o("mainContent", content.deepCopy(), "name", name));
        }
        StringBuilder html = new StringBuilder();
        for (JsonElement e : content) {
            html.append("<p>").append(Json.str(e.getAsJsonObject(), "content")).append("</p>");
        }
        return new BackendServer.Response(200, "text/html", html.toString());
    }

    private BackendServer.Response page(BackendServer.Request req) {
        String page = req.q("page") == null ? "" : req.q("page").trim();
        if ("specials".equalsIgnoreCase(page) || "news".equalsIgnoreCase(page)) {
            StringBuilder body = new StringBuilder("<h1>Specials</h1>");
            for (JsonElement e : Json.arr(store.texts, "specials")) {
                JsonObject s = e.getAsJsonObject();
                body.append("<div class=\"special\"><h2>").append(Json.str(s, "title")).append("</h2><p>")
                        .append(Json.str(s, "summary")).append("</p><a href=\"specials/").append(Json.str(s, "id"))
                        .append("\">See details</a></div>");
            }
            return html("Specials", body.toString());
        }
        if (page.startsWith("specials/")) {
            String id = page.substring("specials/".length());
            for (JsonElement e : Json.arr(store.texts, "specials")) {
                JsonObject s = e.getAsJsonObject();
                if (id.equals(Json.str(s, "id"))) {
                    return html(Json.str(s, "title"), "<h1>" + Json.str(s, "title") + "</h1><p>" + Json.str(s, "body") + "</p>");
                }
            }
            return Api.error("contentNotFound", "No special offer " + id + ".");
        }
        String text = Json.str(store.texts, "pages." + page);
        if (text == null) {
            JsonObject pages = Json.obj(store.texts, "pages");
            text = pages == null || !pages.has(page) ? null : pages.get(page).getAsString();
        }
        if (text == null) {
            return Api.error("contentNotFound", "No page named " + page + ".");
        }
        return new BackendServer.Response(200, "text/html", text);
    }

    private static BackendServer.Response html(String title, String body) {
        return new BackendServer.Response(200, "text/html",
                "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
    }
}
