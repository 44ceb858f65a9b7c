// Part of the replacement server (see StubServer): shuttle-bus booking: stations, routes, trips, bookings, cancelling.
package com.jalvero.stubserver;

class BusService {

    static void register(StubServer server) {
    }
}
