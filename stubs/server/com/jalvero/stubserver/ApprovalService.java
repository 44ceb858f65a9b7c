// Part of the replacement server (see StubServer): BPM and HR approvals: to-do lists, history, HR batch approval, the detail page.
package com.jalvero.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Seed "bpm": the BPM items {user, box (todoList, HisList, unreadNotice, NoticeList), id, title "(node)title",
 * processGroupId, beginTime, readState ("0" unread), ext6 ("1".."3" openable), state, processInstId}. Seed "hr": the HR
 * items {user, box (hrtodoList, hrhisList), ID, TASKTITLE, PROCESSINSTID, TASKSTATE, READSTATE, BEGINTIME {time: seconds
 * or milliseconds}, ..., and their process type HRID, HRPROCESSNAME, HRTASKDEFID}.
 */
class ApprovalService {

    /** The detail page's port: the app builds that address with a fixed port (MainActivity.getDetailUrl). */
    static final int DETAIL_PORT = 18080;

    /** The detail page's server, one per JVM while the port is free; it serves the newest stub server's data. */
    private static HttpServer detail;
    private static volatile StubServer current;

    static void register(StubServer server) {
        server.onSession("/Route/workTask", request -> StubServer.str(request, "boxName").startsWith("hr")
                ? hrList(server, request) : bpmList(server, request));
        server.onSession("/Route/getHRToDoList", request -> hrTypes(server, server.sessionUser(request)));
        server.onSession("/Route/HRPassAll", request -> pass(server, request));
        current = server;
        if (detail == null) {
            try {
                detail = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), DETAIL_PORT), 0);
                detail.createContext("/r/w", ApprovalService::detailPage);
                detail.start();
            } catch (IOException e) {
                System.out.println("stub server: port " + DETAIL_PORT + " is taken, the detail page is not served");
            }
        }
    }

    /** The user's items of one box, seed order. */
    private static List<JsonObject> box(StubServer server, String kind, JsonObject user, String box) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : server.data.getAsJsonArray(kind)) {
            JsonObject item = e.getAsJsonObject();
            if (StubServer.str(item, "user").equals(StubServer.str(user, "AD")) && StubServer.str(item, "box").equals(box)) {
                items.add(item);
            }
        }
        return items;
    }

    /** The rows of the page that starts at the request's 1-based "start". */
    private static List<JsonObject> page(List<JsonObject> rows, JsonObject request, int size) {
        int from = Math.min(rows.size(), Integer.parseInt(StubServer.str(request, "start")) - 1);
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    /** A BPM box, newest first, 50 rows a page, each row an array holding it; last the unread counts. */
    private static StubServer.Reply bpmList(StubServer server, JsonObject request) {
        JsonObject user = server.sessionUser(request);
        List<JsonObject> rows = box(server, "bpm", user, StubServer.str(request, "boxName"));
        rows.removeIf(row -> !StubServer.str(row, "title").contains(StubServer.str(request, "key")));
        rows.sort(Comparator.comparing((JsonObject row) -> StubServer.str(row, "beginTime")).reversed());
        JsonArray result = new JsonArray();
        for (JsonObject row : page(rows, request, 50)) {
            JsonArray nested = new JsonArray();
            nested.add(row);
            result.add(nested);
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("noReadNoticeCount", unread(box(server, "bpm", user, "unreadNotice")));
        counts.addProperty("noReadTaskCount", unread(box(server, "bpm", user, "todoList")));
        result.add(counts);
        return StubServer.ok(result);
    }

    private static int unread(List<JsonObject> items) {
        items.removeIf(item -> !"0".equals(StubServer.str(item, "readState")));
        return items.size();
    }

    /** An HR box, of one process type when "hrTaskDefId" is given, "psize" rows a page: {"list":[...]}. */
    private static StubServer.Reply hrList(StubServer server, JsonObject request) {
        List<JsonObject> rows = box(server, "hr", server.sessionUser(request), StubServer.str(request, "boxName"));
        String type = StubServer.str(request, "hrTaskDefId");
        rows.removeIf(row -> !type.isEmpty() && !type.equals(StubServer.str(row, "HRTASKDEFID"))
                || !StubServer.str(row, "TASKTITLE").contains(StubServer.str(request, "key")));
        JsonArray list = new JsonArray();
        page(rows, request, Integer.parseInt(StubServer.str(request, "psize"))).forEach(list::add);
        JsonObject result = new JsonObject();
        result.add("list", list);
        return StubServer.ok(result);
    }

    /** The user's HR process types that have to-dos: name, count, ids (comma-joined), type ids. */
    private static StubServer.Reply hrTypes(StubServer server, JsonObject user) {
        Map<String, JsonObject> types = new LinkedHashMap<>();
        for (JsonObject item : box(server, "hr", user, "hrtodoList")) {
            JsonObject type = types.computeIfAbsent(StubServer.str(item, "HRID"), id -> {
                JsonObject t = new JsonObject();
                t.addProperty("HRPROCESSNAME", StubServer.str(item, "HRPROCESSNAME"));
                t.addProperty("PROCS", "");
                t.addProperty("NUM", 0);
                t.addProperty("HRTASKDEFID", StubServer.str(item, "HRTASKDEFID"));
                t.addProperty("HRID", id);
                return t;
            });
            String procs = StubServer.str(type, "PROCS");
            type.addProperty("PROCS", (procs.isEmpty() ? "" : procs + ",") + StubServer.str(item, "PROCESSINSTID"));
            type.addProperty("NUM", type.get("NUM").getAsInt() + 1);
        }
        return StubServer.ok(new ArrayList<>(types.values()));
    }

    /** Approves the user's to-dos "strProcessIds" (of the type "tabIndex" = HRID, when given): they go to history. */
    private static StubServer.Reply pass(StubServer server, JsonObject request) {
        List<String> ids = Arrays.asList(StubServer.str(request, "strProcessIds").split(","));
        String type = StubServer.str(request, "tabIndex");
        int passed = 0;
        for (JsonObject item : box(server, "hr", server.sessionUser(request), "hrtodoList")) {
            if (ids.contains(StubServer.str(item, "PROCESSINSTID"))
                    && (type.isEmpty() || type.equals(StubServer.str(item, "HRID")))) {
                item.addProperty("box", "hrhisList");
                item.addProperty("TASKSTATE", "2");
                item.addProperty("READSTATE", "1");
                passed++;
            }
        }
        if (passed == 0) {
            return StubServer.fail("111111", "没有可审批的流程");
        }
        JsonObject result = new JsonObject();
        result.addProperty("msg", "已审批" + passed + "条");
        return StubServer.ok(result);
    }

    /** GET /r/w?sid=..&taskInstId=..: the task's page for the signed-in user; viewing it marks the task read. */
    private static void detailPage(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        StubServer server = current;
        String html;
        synchronized (server) {
            JsonObject session = new JsonObject();
            session.addProperty("token", query.getOrDefault("sid", ""));
            JsonObject user = server.sessionUser(session);
            JsonObject task = null;
            for (String kind : new String[]{"bpm", "hr"}) {
                for (JsonElement e : server.data.getAsJsonArray(kind)) {
                    JsonObject item = e.getAsJsonObject();
                    String id = StubServer.str(item, kind.equals("bpm") ? "id" : "ID");
                    if (user != null && id.equals(query.get("taskInstId"))
                            && StubServer.str(item, "user").equals(StubServer.str(user, "AD"))) {
                        task = item;
                    }
                }
            }
            if (task == null) {
                html = "<p>流程不存在或登录已过期</p>";
            } else {
                boolean bpm = task.has("title");
                task.addProperty(bpm ? "readState" : "READSTATE", "1");
                html = "<h3>" + StubServer.str(task, bpm ? "title" : "TASKTITLE") + "</h3>"
                        + "<p>" + StubServer.str(task, bpm ? "processGroupId" : "HRPROCESSNAME") + "</p>"
                        + "<p>流程实例：" + query.get("processInstId") + "</p>"
                        + "<p><a href=\"http://closeformpage/\">返回</a></p>";
            }
        }
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>流程详情</title></head><body>"
                + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
