// Part of the replacement server (see StubServer): BPM and HR approvals: to-do lists, history, HR batch approval, the detail page.
package com.jalvero.stubserver;

class ApprovalService {

    static void register(StubServer server) {
    }
}
