// Part of the replacement server (see StubServer): important-matter tasks: groups, tasks, progress, comments, urging, favourites.
package com.jalvero.stubserver;

class ImportantService {

    static void register(StubServer server) {
    }
}
