// Part of the replacement server (see StubServer): platform messages and the account screens (AD password, unbinding another AD).
package com.jalvero.stubserver;

class MessageService {

    static void register(StubServer server) {
    }
}
