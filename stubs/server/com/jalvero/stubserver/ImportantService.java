// Part of the replacement server (see StubServer): important-matter tasks: groups, tasks, progress, comments, urging, favourites.
package com.jalvero.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

class ImportantService {

    static void register(StubServer server) {
        JsonObject imp = server.data.getAsJsonObject("important");
        server.onSession("/Route/EMTTASKGroupList", request -> groups(server, imp, request));
        server.onSession("/Route/EMTTASKListByGroup", request -> StubServer.ok(sections(imp, server.sessionUser(request),
                task -> task.getAsJsonArray("groups").contains(request.get("groupID")))));
        server.onSession("/Route/EMTTASKFAVORList", request -> StubServer.ok(sections(imp, server.sessionUser(request),
                task -> followed(imp, server.sessionUser(request), StubServer.str(task, "id")) != null)));
        server.onSession("/Route/EMTTASKListMYFAVOR", request -> StubServer.ok(sections(imp, server.sessionUser(request),
                task -> favourites(imp, server.sessionUser(request)).contains(task.get("id")))));
        // the older chain: all tasks of one category (Type), their sections under "list"
        server.onSession("/Route/EMTTASKList", request -> StubServer.ok(sections(imp, server.sessionUser(request),
                task -> StubServer.str(task, "taskCatagory").equals(StubServer.str(request, "Type")))));
        server.onSession("/Route/EMTTASKProcess", request -> {
            JsonArray rows = new JsonArray();
            for (JsonElement row : imp.getAsJsonArray("progress")) {
                if (StubServer.str(row.getAsJsonObject(), "tid").equals(StubServer.str(request, "tid"))) {
                    rows.add(row);
                }
            }
            // the user has opened the task: their follow of it is read
            JsonObject follow = followed(imp, server.sessionUser(request), StubServer.str(request, "tid"));
            if (follow != null) {
                follow.addProperty("bRead", "1");
                follow.addProperty("lRead", "1");
            }
            return StubServer.ok(rows);
        });
        server.onSession("/Route/EMTTASKaddNodes", request -> addNote(imp, server.sessionUser(request), request));
        server.onSession("/Route/EMTTASKurgeProcess", request -> {
            String type = StubServer.str(request, "type");
            if (task(imp, StubServer.str(request, "tid")) == null || !(type.equals("A") || type.equals("O"))) {
                return StubServer.fail("111111", "催办失败");
            }
            JsonObject urge = new JsonObject();
            urge.addProperty("tid", StubServer.str(request, "tid"));
            urge.addProperty("type", type);
            urge.addProperty("AD", StubServer.str(server.sessionUser(request), "AD"));
            urge.addProperty("time", StubServer.now());
            imp.getAsJsonArray("urges").add(urge);
            return StubServer.ok("[]");
        });
        server.onSession("/Route/AddMYFavour", request -> favour(imp, server.sessionUser(request), request, true));
        server.onSession("/Route/CancelMYFavour", request -> favour(imp, server.sessionUser(request), request, false));
    }

    /** The groups of one type (BG departments, BS businesses); rtnMsg carries the count of unread followed tasks. */
    private static StubServer.Reply groups(StubServer server, JsonObject imp, JsonObject request) {
        JsonArray groups = new JsonArray();
        for (JsonElement group : imp.getAsJsonArray("groups")) {
            JsonObject g = group.getAsJsonObject().deepCopy();
            if (StubServer.str(g, "type").equals(StubServer.str(request, "type"))) {
                g.addProperty("showImg", server.base() + StubServer.str(g, "showImg"));
                groups.add(g);
            }
        }
        int unread = 0;
        JsonArray followed = imp.getAsJsonObject("followed").getAsJsonArray(StubServer.str(server.sessionUser(request), "AD"));
        for (JsonElement f : followed == null ? new JsonArray() : followed) {
            // pushed by the boss (1), by the leader (2) or both (3), and not read yet
            String favor = StubServer.str(f.getAsJsonObject(), "favor");
            if ((favor.equals("1") || favor.equals("3")) && StubServer.str(f.getAsJsonObject(), "bRead").equals("0")
                    || (favor.equals("2") || favor.equals("3")) && StubServer.str(f.getAsJsonObject(), "lRead").equals("0")) {
                unread++;
            }
        }
        return new StubServer.Reply("000000", unread == 0 ? "" : String.valueOf(unread), groups);
    }

    /** The tasks that match, in sections by groupName, each task with the user's favourite and follow marks. */
    private static JsonArray sections(JsonObject imp, JsonObject user, Predicate<JsonObject> which) {
        Map<String, JsonArray> sections = new LinkedHashMap<>();
        for (JsonElement t : imp.getAsJsonArray("tasks")) {
            JsonObject task = t.getAsJsonObject();
            if (!which.test(task)) {
                continue;
            }
            JsonObject bean = task.deepCopy();
            bean.remove("groups");
            bean.addProperty("myFavor", favourites(imp, user).contains(task.get("id")) ? "1" : "");
            JsonObject follow = followed(imp, user, StubServer.str(task, "id"));
            for (String key : new String[]{"favor", "bRead", "lRead"}) {
                bean.addProperty(key, follow == null ? "" : StubServer.str(follow, key));
            }
            sections.computeIfAbsent(StubServer.str(task, "groupName"), k -> new JsonArray()).add(bean);
        }
        JsonArray reply = new JsonArray();
        sections.forEach((name, tasks) -> {
            JsonObject section = new JsonObject();
            section.addProperty("groupName", name);
            section.add("taskList", tasks);
            section.add("list", tasks);
            reply.add(section);
        });
        return reply;
    }

    private static JsonObject task(JsonObject imp, String id) {
        for (JsonElement t : imp.getAsJsonArray("tasks")) {
            if (StubServer.str(t.getAsJsonObject(), "id").equals(id)) {
                return t.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user's follow entry of a task, or null. */
    private static JsonObject followed(JsonObject imp, JsonObject user, String taskId) {
        JsonArray followed = imp.getAsJsonObject("followed").getAsJsonArray(StubServer.str(user, "AD"));
        for (JsonElement f : followed == null ? new JsonArray() : followed) {
            if (StubServer.str(f.getAsJsonObject(), "taskId").equals(taskId)) {
                return f.getAsJsonObject();
            }
        }
        return null;
    }

    /** The ids of the user's favourite tasks (kept in the data, so changes stay). */
    private static JsonArray favourites(JsonObject imp, JsonObject user) {
        JsonObject all = imp.getAsJsonObject("favourites");
        String ad = StubServer.str(user, "AD");
        if (!all.has(ad)) {
            all.add(ad, new JsonArray());
        }
        return all.getAsJsonArray(ad);
    }

    private static StubServer.Reply favour(JsonObject imp, JsonObject user, JsonObject request, boolean add) {
        JsonElement id = request.get("taskId");
        if (id == null || task(imp, id.getAsString()) == null) {
            return StubServer.fail("111111", "任务不存在");
        }
        JsonArray favourites = favourites(imp, user);
        favourites.remove(id);
        if (add) {
            favourites.add(id);
        }
        return StubServer.ok("[]");
    }

    /** Adds the (encrypted) note as "name:text" to a progress row, or for line "0" as a new row of the task. */
    private static StubServer.Reply addNote(JsonObject imp, JsonObject user, JsonObject request) {
        String tid = StubServer.str(request, "tid");
        String note = StubServer.decrypt(StubServer.str(request, "note")).trim();
        if (task(imp, tid) == null || note.isEmpty()) {
            return StubServer.fail("111111", note.isEmpty() ? "批注内容不能为空" : "任务不存在");
        }
        note = StubServer.str(user, "name") + ":" + note;
        JsonArray progress = imp.getAsJsonArray("progress");
        if (StubServer.str(request, "line").equals("0")) {
            JsonObject row = new JsonObject();
            row.addProperty("id", "p" + (progress.size() + 1));
            row.addProperty("tid", tid);
            row.addProperty("lstupdtuser", StubServer.str(user, "name"));
            row.addProperty("content", "");
            row.addProperty("remark", "");
            row.addProperty("canNote", "1");
            row.addProperty("notes", note);
            row.addProperty("maintaintime", StubServer.now());
            progress.add(row);
            return StubServer.ok("[]");
        }
        for (JsonElement r : progress) {
            JsonObject row = r.getAsJsonObject();
            if (StubServer.str(row, "tid").equals(tid) && StubServer.str(row, "id").equals(StubServer.str(request, "line"))) {
                String notes = StubServer.str(row, "notes");
                row.addProperty("notes", notes.isEmpty() ? note : notes + "<br>" + note);
                return StubServer.ok("[]");
            }
        }
        return StubServer.fail("111111", "进度不存在");
    }
}
