// Part of the replacement server (see StubServer): the home screen's data (banner, tile groups with their pending
// counts, the user's info, unread notices) and the addresses behind the web tiles.
package com.jalvero.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

class HomeService {

    static void register(StubServer server) {
        server.onSession("/MEAP/getHomeNoticeImg", request -> home(server, server.sessionUser(request)));
        server.onSession("/Route/eLearningURL", request -> link(server, request, "LEARNING"));
        server.onSession("/Route/iTravelURL", request -> link(server, request, "TRAVEL"));
        server.onSession("/Route/startKeyURL", request -> link(server, request, StubServer.str(request, "startKey")));
    }

    private static StubServer.Reply home(StubServer server, JsonObject user) {
        JsonObject home = server.data.getAsJsonObject("home");
        JsonArray heads = home.getAsJsonArray("HeadList").deepCopy();
        for (JsonElement head : heads) {
            JsonObject h = head.getAsJsonObject();
            h.addProperty("showImg", server.base() + StubServer.str(h, "showImg"));
        }
        JsonArray groups = home.getAsJsonArray("groups").deepCopy();
        for (JsonElement group : groups) {
            for (JsonElement app : group.getAsJsonObject().getAsJsonArray("appList")) {
                JsonObject a = app.getAsJsonObject();
                String key = StubServer.str(a, "startKey");
                if (key.startsWith("files/")) {
                    // a page of this server (the handbook and its downloads)
                    a.addProperty("startKey", server.base() + key);
                } else if (key.equals("BPM") || key.equals("HR")) {
                    a.addProperty("unRead", String.valueOf(pending(server, user, key)));
                }
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("showName", StubServer.str(user, "name"));
        info.addProperty("startKey", StubServer.str(user, "uid"));
        JsonArray userInfo = new JsonArray();
        userInfo.add(info);
        // every message still marked red is a notice; the app keeps which ones it has read
        JsonArray notices = new JsonArray();
        for (JsonElement message : server.data.getAsJsonArray("messages")) {
            if ("1".equals(StubServer.str(message.getAsJsonObject(), "redIcon"))) {
                JsonObject notice = new JsonObject();
                notice.addProperty("showName", StubServer.str(message.getAsJsonObject(), "id"));
                notices.add(notice);
            }
        }
        StubServer.Reply reply = StubServer.ok(null);
        reply.extra.put("HeadList", heads.toString());
        reply.extra.put("appList", groups.toString());
        reply.extra.put("userInfo", userInfo.toString());
        reply.extra.put("RedNotice", notices.toString());
        return reply;
    }

    /** The user's open BPM to-dos, or HR to-dos. */
    private static int pending(StubServer server, JsonObject user, String key) {
        int count = 0;
        JsonArray items = server.data.getAsJsonArray(key.equals("BPM") ? "bpm" : "hr");
        for (JsonElement item : items == null ? new JsonArray() : items) {
            JsonObject i = item.getAsJsonObject();
            if (StubServer.str(i, "user").equals(StubServer.str(user, "AD"))
                    && StubServer.str(i, "box").equals(key.equals("BPM") ? "todoList" : "hrtodoList")) {
                count++;
            }
        }
        return count;
    }

    /** The sign-in address of a linked system with a new one-time ticket, or "" for a key it doesn't know. */
    private static StubServer.Reply link(StubServer server, JsonObject request, String key) {
        JsonObject links = server.data.getAsJsonObject("home").getAsJsonObject("links");
        String url = StubServer.str(links, key.toUpperCase());
        if (url.isEmpty()) {
            return StubServer.ok("");
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        server.data.getAsJsonObject("home").getAsJsonObject("tickets").addProperty(ticket, StubServer.str(request, "AD"));
        return StubServer.ok(url + (url.contains("?") ? "&" : "?") + "AD=" + StubServer.str(request, "AD") + "&ticket=" + ticket);
    }
}
