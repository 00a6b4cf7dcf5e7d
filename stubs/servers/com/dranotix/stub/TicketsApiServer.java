/*
 * Stand-in for the tickets API and its sign-in service (the backends of com.dranotix.tickets), on
 * 127.0.0.1 at an ephemeral port. Members sign in with email and password and get a token that
 * expires; with it they read their member details, their upcoming and past events, their pending
 * ticket invites and any event's details. Accepting an invite makes its event the member's and takes
 * the invite off the list; declining takes it off the list. State lives in memory, seeded below.
 */
package com.dranotix.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TicketsApiServer {
    public static final String MEMBER = "fan@example.com";
    public static final String NEW_MEMBER = "new@example.com";
    public static final String PASSWORD = "secret";
    private static final String API = "/tickets/v1";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static class Member {
        final String password;
        boolean termsRequired;
        final List<String> eventIds = new ArrayList<>();
        Member(String password, boolean termsRequired) { this.password = password; this.termsRequired = termsRequired; }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Member> members = new ConcurrentHashMap<>();
    private final Map<String, String> tokenOwners = new ConcurrentHashMap<>();
    private final Map<String, Long> tokenExpiries = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> events = new LinkedHashMap<>();
    private final Map<String, Long> eventTimes = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> invites = new ArrayList<>();
    /** Each request received, as "METHOD path token" (token "-" when none was sent). */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public TicketsApiServer() throws IOException {
        addEvent("E1", "Saints vs Falcons", 7, "Home Stadium");
        addEvent("E2", "Saints vs Rams", 14, "Home Stadium");
        addEvent("E3", "Saints vs Bears", -30, "Away Field");
        addEvent("E4", "Saints vs Jets", 21, "Home Stadium");
        Member fan = new Member(PASSWORD, false);
        Collections.addAll(fan.eventIds, "E1", "E2", "E3");
        members.put(MEMBER, fan);
        Member newMember = new Member(PASSWORD, true);
        newMember.eventIds.add("E4");
        members.put(NEW_MEMBER, newMember);
        addInvite("INV-1", MEMBER, "E4", "Ann", "Lee", "ann@example.com", "Enjoy the game");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** A token for the member, valid for the given time (negative: already expired). */
    public String issueToken(String email, long validMillis) {
        String token = UUID.randomUUID().toString();
        tokenOwners.put(token, email);
        tokenExpiries.put(token, System.currentTimeMillis() + validMillis);
        return token;
    }

    private void addEvent(String id, String name, int daysFromNow, String venue) {
        long time = System.currentTimeMillis() + daysFromNow * DAY;
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("tapEventId", id);
        event.put("eventName", name);
        event.put("eventDate", new SimpleDateFormat("EEE, MMM d yyyy", Locale.US).format(new Date(time)));
        event.put("venue", Collections.singletonMap("venueName", venue));
        events.put(id, event);
        eventTimes.put(id, time);
    }

    private void addInvite(String id, String to, String eventId, String first, String last, String email, String note) {
        Map<String, Object> sender = new LinkedHashMap<>();
        sender.put("email", email);
        sender.put("firstName", first);
        sender.put("lastName", last);
        sender.put("memberType", "ARCHTICS");
        Map<String, Object> invite = new LinkedHashMap<>();
        invite.put("creationDatetime", new Date().toString());
        invite.put("events", Collections.singletonList(Map.of("id", eventId, "hostEventId", "H-" + eventId)));
        invite.put("expirationDatetime", new Date(System.currentTimeMillis() + 7 * DAY).toString());
        invite.put("id", id);
        invite.put("note", note);
        invite.put("sender", sender);
        invite.put("status", "PENDING");
        invite.put("source", "ARCHTICS");
        invite.put("to", to);
        invites.add(invite);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String token = exchange.getRequestHeaders().getFirst("Access-Token-Archtics");
        received.add(method + " " + path + " " + (token == null ? "-" : token));
        if (path.equals("/auth/login.json") && method.equals("POST")) {
            JsonObject login = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            String email = login.get("email").getAsString();
            Member member = members.get(email);
            if (member == null || !member.password.equals(login.get("password").getAsString())) {
                send(exchange, 401, Map.of("error", "wrong email or password"));
            } else {
                send(exchange, 200, Map.of("accessTokens", Map.of("ARCHTICS", issueToken(email, DAY))));
            }
            return;
        }
        Long expiry = token == null ? null : tokenExpiries.get(token);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            send(exchange, 401, Map.of("error", "token refused"));
            return;
        }
        String email = tokenOwners.get(token);
        Member member = members.get(email);
        Matcher invite = Pattern.compile(API + "/member/invites/([^/]+)/(accept|decline)\\.json").matcher(path);
        Matcher event = Pattern.compile(API + "/events/([^/]+)\\.json").matcher(path);
        if (path.equals(API + "/member.json")) {
            send(exchange, 200, Map.of("archticsMember", Map.of("isTouAcceptanceRequired", member.termsRequired)));
        } else if (path.equals(API + "/member/terms/accept.json") && method.equals("POST")) {
            member.termsRequired = false;
            send(exchange, 200, Map.of());
        } else if (path.equals(API + "/member/events.json")) {
            List<Object> upcoming = new ArrayList<>();
            List<Object> past = new ArrayList<>();
            for (String id : member.eventIds) {
                (eventTimes.get(id) < System.currentTimeMillis() ? past : upcoming).add(events.get(id));
            }
            send(exchange, 200, Map.of("events", upcoming, "pastEvents", past));
        } else if (path.equals(API + "/member/invites.json")) {
            List<Object> mine = new ArrayList<>();
            for (Map<String, Object> i : invites) if (email.equals(i.get("to"))) mine.add(i);
            send(exchange, 200, mine);
        } else if (invite.matches() && method.equals("POST")) {
            Map<String, Object> found = null;
            for (Map<String, Object> i : invites) if (i.get("id").equals(invite.group(1)) && email.equals(i.get("to"))) found = i;
            if (found == null) {
                send(exchange, 404, Map.of("error", "no such invite"));
                return;
            }
            invites.remove(found);
            if (invite.group(2).equals("accept")) {
                member.eventIds.add((String) ((List<Map<String, Object>>) found.get("events")).get(0).get("id"));
            }
            send(exchange, 200, Map.of("id", found.get("id")));
        } else if (event.matches() && events.containsKey(event.group(1))) {
            send(exchange, 200, events.get(event.group(1)));
        } else {
            send(exchange, 404, Map.of("error", "not found"));
        }
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
