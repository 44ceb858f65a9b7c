// Part of the replacement server (see StubServer): shuttle-bus booking: stations, routes, trips, bookings, cancelling.
// Seed key "bus": city stations, intercity routes ("A--B", one id for the whole route), lines (each runs its
// departures every day: one trip per departure and day, id "<line>-<n>") and bookings (state "1" ridden, "2" booked,
// "3" cancelled; the seeded ones give their trip day and booking day in days from the day the server starts).
package com.jalvero.stubserver;

import static com.jalvero.stubserver.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

class BusService {

    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final int PAGE = 10;

    static void register(StubServer server) {
        JsonObject bus = server.data.getAsJsonObject("bus");
        for (JsonElement e : bus.getAsJsonArray("bookings")) {
            JsonObject b = e.getAsJsonObject();
            b.addProperty("date", LocalDate.now().plusDays(b.get("day").getAsInt()).toString());
            b.addProperty("booked", LocalDate.now().plusDays(b.get("bookedDay").getAsInt()) + " 09:00:00");
        }
        server.onSession("/Route/CityBusSiteList", request -> StubServer.ok(bus.get("stations")));
        server.onSession("/Route/CoachDepartureList", request -> StubServer.ok(bus.get("routes")));
        server.onSession("/Route/BookBusList", request -> trips(bus, server.sessionUser(request), request));
        server.onSession("/Route/BookBus", request -> book(bus, server.sessionUser(request), request));
        server.onSession("/Route/BusOrderList", request -> bookings(bus, server.sessionUser(request), request));
        server.onSession("/Route/BusCancle", request -> cancel(bus, server.sessionUser(request), request));
    }

    /** The trips of a route on a day, with the seats left and whether this user has booked, 10 a page. */
    private static StubServer.Reply trips(JsonObject bus, JsonObject user, JsonObject request) {
        List<JsonObject> trips = new ArrayList<>();
        for (JsonObject trip : tripsOn(bus, str(request, "startDate"))) {
            if (str(trip, "type").equals(str(request, "type")) && str(trip, "startSite").equals(str(request, "startSite"))
                    && str(trip, "endSite").equals(str(request, "endSite"))) {
                trip.addProperty("bookFlag", bookingOf(taken(bus, trip), user) == null ? "0" : "1");
                trips.add(trip);
            }
        }
        return StubServer.ok(page(trips, request));
    }

    /**
     * Books the next free seat of a trip; a full or already booked trip, or one outside its booking window, answers an
     * empty seat number.
     */
    private static StubServer.Reply book(JsonObject bus, JsonObject user, JsonObject request) {
        JsonObject trip = trip(bus, str(request, "busNumber"), str(request, "startDate"));
        if (trip == null) {
            return StubServer.fail("111111", "班次不存在");
        }
        List<JsonObject> taken = taken(bus, trip);
        int seats = trip.get("seats").getAsInt();
        int seat = 1;
        while (seat <= seats && seatTaken(taken, seat)) {
            seat++;
        }
        String now = LocalDateTime.now().format(MINUTE);
        JsonObject answer = new JsonObject();
        answer.addProperty("seatNumber", "");
        if (bookingOf(taken, user) != null) {
            answer.addProperty("rtnMsg", "您已预约该班次");
        } else if (now.compareTo(str(trip, "presetParametersStart")) < 0 || now.compareTo(str(trip, "presetParameters")) >= 0) {
            answer.addProperty("rtnMsg", "不在预约时间内");
        } else if (seat > seats) {
            answer.addProperty("rtnMsg", "已约满");
        } else {
            JsonArray bookings = bus.getAsJsonArray("bookings");
            JsonObject booking = new JsonObject();
            booking.addProperty("id", "K" + (bookings.size() + 1));
            booking.addProperty("AD", str(user, "AD"));
            booking.addProperty("trip", str(trip, "busNumberId"));
            booking.addProperty("date", str(request, "startDate"));
            booking.addProperty("booked", StubServer.now());
            booking.addProperty("seat", String.valueOf(seat));
            booking.addProperty("state", "2");
            bookings.add(booking);
            answer.addProperty("seatNumber", String.valueOf(seat));
            answer.addProperty("peopleNumber", String.valueOf(seats - taken.size() - 1));
            answer.addProperty("rtnMsg", "预约成功");
        }
        return one(answer);
    }

    /** The user's bookings of a type ("" all) booked within the dates, newest first, 10 a page. */
    private static StubServer.Reply bookings(JsonObject bus, JsonObject user, JsonObject request) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : bus.getAsJsonArray("bookings")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject trip = trip(bus, str(b, "trip"), str(b, "date"));
            String day = str(b, "booked").substring(0, 10);
            if (str(b, "AD").equals(str(user, "AD")) && (str(request, "type").isEmpty() || str(request, "type").equals(str(trip, "type")))
                    && day.compareTo(str(request, "startDate")) >= 0 && day.compareTo(str(request, "endDate")) <= 0) {
                trip.addProperty("busNumberBookId", str(b, "id"));
                trip.addProperty("seatNumber", str(b, "seat"));
                trip.addProperty("bookFlag", str(b, "state"));
                trip.addProperty("booked", str(b, "booked"));
                rows.add(trip);
            }
        }
        rows.sort((a, b) -> str(b, "booked").compareTo(str(a, "booked")));
        JsonObject result = new JsonObject();
        result.add("rows", page(rows, request));
        return one(result);
    }

    /** The request's page (from 1) of the rows, 10 a page. */
    private static JsonArray page(List<JsonObject> rows, JsonObject request) {
        int from = Math.min(rows.size(), (Integer.parseInt(str(request, "page")) - 1) * PAGE);
        JsonArray page = new JsonArray();
        rows.subList(from, Math.min(rows.size(), from + PAGE)).forEach(page::add);
        return page;
    }

    /** Cancels one of the user's open bookings: its seat is free again. */
    private static StubServer.Reply cancel(JsonObject bus, JsonObject user, JsonObject request) {
        for (JsonElement e : bus.getAsJsonArray("bookings")) {
            JsonObject b = e.getAsJsonObject();
            if (str(b, "id").equals(str(request, "busNumber")) && str(b, "AD").equals(str(user, "AD"))
                    && str(b, "state").equals("2")) {
                b.addProperty("state", "3");
                JsonObject answer = new JsonObject();
                answer.addProperty("rtnMsg", "取消成功");
                return one(answer);
            }
        }
        return StubServer.fail("111111", "该预约不能取消");
    }

    /** A reply whose result is an array of this one object, as the booking parsers read it. */
    private static StubServer.Reply one(JsonObject result) {
        JsonArray reply = new JsonArray();
        reply.add(result);
        return StubServer.ok(reply);
    }

    /** Every trip on a day (yyyy-MM-dd), with its seats taken (bookNumber) and left (peopleNumber). */
    private static List<JsonObject> tripsOn(JsonObject bus, String date) {
        List<JsonObject> trips = new ArrayList<>();
        for (JsonElement e : bus.getAsJsonArray("lines")) {
            JsonObject line = e.getAsJsonObject();
            String[] ends = ends(bus, line);
            JsonArray departures = line.getAsJsonArray("departures");
            for (int i = 0; i < departures.size(); i++) {
                LocalDateTime leaves = LocalDateTime.parse(date + "T" + departures.get(i).getAsString());
                JsonObject trip = new JsonObject();
                trip.addProperty("busNumberId", str(line, "id") + "-" + (i + 1));
                trip.addProperty("type", str(line, "type"));
                trip.addProperty("startSite", str(line, "startSite"));
                trip.addProperty("endSite", str(line, "endSite"));
                trip.addProperty("date", date);
                trip.addProperty("seats", line.get("seats").getAsInt());
                trip.addProperty("passengerBus", str(line, "name") + (i + 1) + "班");
                trip.addProperty("departureTime", leaves.format(MINUTE));
                trip.addProperty("arrivalTime", leaves.plusMinutes(line.get("minutes").getAsInt()).format(MINUTE));
                trip.addProperty("startSiteName", ends[0]);
                trip.addProperty("endSiteName", ends[1]);
                // booking opens a week ahead and closes at departure
                trip.addProperty("presetParametersStart", leaves.minusDays(7).format(MINUTE));
                trip.addProperty("presetParameters", leaves.format(MINUTE));
                int taken = taken(bus, trip).size();
                trip.addProperty("bookNumber", String.valueOf(taken));
                trip.addProperty("peopleNumber", String.valueOf(line.get("seats").getAsInt() - taken));
                trips.add(trip);
            }
        }
        return trips;
    }

    private static JsonObject trip(JsonObject bus, String id, String date) {
        for (JsonObject trip : tripsOn(bus, date)) {
            if (str(trip, "busNumberId").equals(id)) {
                return trip;
            }
        }
        return null;
    }

    /** The names of a line's two ends: its stations', or the two halves of its intercity route. */
    private static String[] ends(JsonObject bus, JsonObject line) {
        if (str(line, "type").equals("1")) {
            return name(bus.getAsJsonArray("routes"), str(line, "startSite")).split("--");
        }
        JsonArray stations = bus.getAsJsonArray("stations");
        return new String[] {name(stations, str(line, "startSite")), name(stations, str(line, "endSite"))};
    }

    private static String name(JsonArray sites, String id) {
        for (JsonElement site : sites) {
            if (str(site.getAsJsonObject(), "id").equals(id)) {
                return str(site.getAsJsonObject(), "text");
            }
        }
        return "";
    }

    /** The bookings holding a seat of the trip (not cancelled). */
    private static List<JsonObject> taken(JsonObject bus, JsonObject trip) {
        List<JsonObject> taken = new ArrayList<>();
        for (JsonElement e : bus.getAsJsonArray("bookings")) {
            JsonObject b = e.getAsJsonObject();
            if (str(b, "trip").equals(str(trip, "busNumberId")) && str(b, "date").equals(str(trip, "date"))
                    && !str(b, "state").equals("3")) {
                taken.add(b);
            }
        }
        return taken;
    }

    private static JsonObject bookingOf(List<JsonObject> taken, JsonObject user) {
        for (JsonObject b : taken) {
            if (str(b, "AD").equals(str(user, "AD"))) {
                return b;
            }
        }
        return null;
    }

    private static boolean seatTaken(List<JsonObject> taken, int seat) {
        for (JsonObject b : taken) {
            if (str(b, "seat").equals(String.valueOf(seat))) {
                return true;
            }
        }
        return false;
    }
}
