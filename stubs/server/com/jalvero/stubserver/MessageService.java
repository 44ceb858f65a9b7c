// Part of the replacement server (see StubServer): platform messages and the account screens (AD password, unbinding another AD).
package com.jalvero.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MessageService {

    static void register(StubServer server) {
        server.onSession("/Route/getPlatFormMessage", request -> messages(server));
        server.onSession("/Route/ADPWDset", request -> setPassword(server.sessionUser(request), request));
        server.onSession("/Verification/disbindOthers", request -> unbindOther(server, request));
    }

    /** Every platform message, newest first as kept; icons of this server get its address. */
    private static StubServer.Reply messages(StubServer server) {
        JsonArray messages = server.data.getAsJsonArray("messages").deepCopy();
        for (JsonElement message : messages) {
            JsonObject m = message.getAsJsonObject();
            if (StubServer.str(m, "icon").startsWith("files/")) {
                m.addProperty("icon", server.base() + StubServer.str(m, "icon"));
            }
        }
        return StubServer.ok(messages);
    }

    /** Sets the signed-in user's password when the employee number and the ID number are theirs. */
    private static StubServer.Reply setPassword(JsonObject user, JsonObject request) {
        if (!StubServer.str(user, "uid").equals(StubServer.str(request, "UID"))) {
            return StubServer.fail("111111", "工号与当前用户不符");
        }
        if (!StubServer.str(user, "idNumber").equalsIgnoreCase(StubServer.decrypt(StubServer.str(request, "idenid")))) {
            return StubServer.fail("111111", "身份证号有误");
        }
        user.addProperty("password", StubServer.decrypt(StubServer.str(request, "pwd")));
        return StubServer.ok("[]");
    }

    /** Clears the device binding of another AD whose password the request knows. */
    private static StubServer.Reply unbindOther(StubServer server, JsonObject request) {
        JsonObject other = server.user(StubServer.str(request, "disAD"));
        if (other == null || !StubServer.str(other, "password").equals(StubServer.decrypt(StubServer.str(request, "disPWD")))) {
            return StubServer.fail("111111", "AD或密码错误");
        }
        other.addProperty("DID", "");
        return StubServer.ok("[]");
    }
}
