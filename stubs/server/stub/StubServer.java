/*
 * Stand-in server, for the tests and for the README's start command. The app talks to servers that
 * cannot be reached here; this one plays all of them on this machine: the college portal API and
 * its web page (campus-portal.example), Eventbrite's API (www.eventbriteapi.com), the college image
 * hosts (college.example, www.college-media.example) and the survey host (survey.example).
 * It listens on 127.0.0.1:443 (TLS, key from the JKS named by -Dstub.keystore) and 127.0.0.1:80
 * (plain) and tells the hosts apart by the Host header; stubs/hosts points those names here.
 * Every answer is computed from data.json (in the folder named by -Dstub.data) and the request;
 * state (passwords, check-ins, appointments) lives in memory and changes with the requests.
 * It also does the host's part of Android's URL handling for this JVM: OkHttp's URL factory
 * (HttpURLConnection with PATCH) and URLConnection.getContent() giving the InputStream.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A single instance serves both the TLS and the plain server. Every request is routed under its
 * lock, so the in-memory users, check-ins and appointments change one request at a time.
 */
public final class StubServer implements HttpHandler {

    /**
     * Used both to parse the slot query and to write start_at and end_at. Because the format is
     * fixed-width, sorting these strings puts them in time order.
     */
    private static final DateTimeFormatter SLOT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();
    /**
     * Read and set only inside the synchronized ensureStarted, so two callers cannot start two
     * servers.
     */
    private static boolean started;

    private final File imagesDir;
    private final JSONArray users, announcements, events, categories, employees, appointments;
    private final JSONObject venues, collectors, surveys;
    /**
     * Grows with every accepted attendance POST and is never cleared. The check_ins count is
     * worked out from it.
     */
    private final List<JSONObject> checkIns = new ArrayList<>();
    /**
     * One above the highest appointment id read at startup, then raised by each booking. Ids freed
     * by a DELETE are not given out again.
     */
    private int nextAppointment;

    /** Starts the server once per JVM; if the ports are already taken, the running one is used. */
    public static synchronized void ensureStarted() {
        if (started) return;
        // Installed before any port is bound, and also when the ports are already held by another
        // process, because the URL factories belong to this JVM rather than to the server.
        installUrlHandling();
        // A relative default, so it resolves against the JVM's working directory.
        File dir = new File(System.getProperty("stub.data", "stubs/server"));
        try {
            StubServer handler = new StubServer(dir);
            InetAddress local = InetAddress.getByName("127.0.0.1");
            HttpsServer https = null;
            try {
                https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
            } catch (BindException taken) {
                System.err.println("stub: port 443 in use, using the server already running there");
            }
            if (https != null) {
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                serve(https, handler);
            }
            try {
                serve(HttpServer.create(new InetSocketAddress(local, 80), 0), handler);
            } catch (BindException taken) {
                System.err.println("stub: port 80 in use, using the server already running there");
            }
        } catch (Exception e) {
            // started stays false here, so a later call tries again. The URL handlers are already
            // set by then, and their Error is caught.
            throw new IllegalStateException("stub server did not start (data " + dir.getAbsolutePath() + ")", e);
        }
        started = true;
    }

    private static void serve(HttpServer server, HttpHandler handler) {
        server.createContext("/", handler);
        // Daemon threads, so a running server never keeps the JVM alive once the tests end.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /**
     * The same password opens the store and its key. The null trust managers and random source
     * leave the JDK defaults in place, and no client certificate is requested.
     */
    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stub.keystore", "target/stub-certs/keystore.jks");
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** What Android's URL handling does and the JVM's does not: PATCH, and getContent() = stream. */
    private static void installUrlHandling() {
        try {
            // setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
            // second call, which is swallowed below.
            URL.setURLStreamHandlerFactory(new okhttp3.OkUrlFactory(new okhttp3.OkHttpClient()));
        } catch (Error alreadySet) {
            // set earlier in this JVM (another class loader, or the test itself)
        }
        try {
            // One handler is used for every MIME type, so getContent() always gives the raw stream
            // and never a parsed object.
            URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
                @Override
                public ContentHandler createContentHandler(String mimetype) {
                    return new ContentHandler() {
                        @Override
                        public Object getContent(URLConnection connection) throws IOException {
                            return connection.getInputStream();
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // set earlier in this JVM
        }
    }

    private StubServer(File dir) throws IOException, JSONException {
        // Made canonical so image() can compare resolved paths against it as a prefix.
        imagesDir = new File(dir, "images").getCanonicalFile();
        // A missing section in data.json makes getJSONArray or getJSONObject throw, and
        // construction fails.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()),
                StandardCharsets.UTF_8));
        users = data.getJSONArray("users");
        announcements = data.getJSONArray("announcements");
        events = data.getJSONObject("eventbrite").getJSONArray("events");
        venues = data.getJSONObject("eventbrite").getJSONObject("venues");
        categories = data.getJSONObject("booking").getJSONArray("categories");
        employees = data.getJSONObject("booking").getJSONArray("employees");
        appointments = data.getJSONObject("booking").getJSONArray("appointments");
        collectors = data.getJSONObject("surveys").getJSONObject("collectors");
        surveys = data.getJSONObject("surveys").getJSONObject("surveys");
        // With no appointments in the data the maximum stays 0, so the first new booking gets id
        // 1.
        for (JSONObject a : list(appointments)) nextAppointment = Math.max(nextAppointment, a.getInt("appointment"));
        nextAppointment++;
    }

    // ---- HTTP plumbing ----

    private static final class Reply {
        final int code;
        final String type;
        /**
         * An empty body is sent with no length and no content; handle() treats it the same as
         * HEAD.
         */
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(int code, Object value) {
        // Serialises whatever value is given through toString(), which covers both a JSONObject
        // and a bare JSONArray.
        return new Reply(code, "application/json; charset=utf-8", value.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int code, String message) throws JSONException {
        // Every failure answer has the shape {"error": message} with the given status code.
        return json(code, new JSONObject().put("error", message));
    }

    private static Reply html(int code, String page) {
        return new Reply(code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            // A missing Host header becomes the string "null". That matches no host, so the
            // request gets a 404.
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase();
            // Drops the port, so "campus-portal.example:443" and the plain host route the same
            // way.
            if (host.indexOf(':') >= 0) host = host.substring(0, host.indexOf(':'));
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = params(ex.getRequestURI().getRawQuery());
            // The whole body is read before the lock is taken. Only the routing and state changes
            // are serialised, not the network reads.
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Reply r;
            try {
                synchronized (this) {
                    r = route(host, method, path, query, body);
                }
            } catch (Exception e) {
                e.printStackTrace();
                r = error(500, String.valueOf(e));
            }
            System.err.println("stub: " + method + " " + host + path + " -> " + r.code);
            ex.getResponseHeaders().set("Content-Type", r.type);
            // A length of -1 tells HttpServer there is no body, so HEAD requests and empty replies
            // send headers only.
            boolean noBody = r.body.length == 0 || "HEAD".equals(method);
            ex.sendResponseHeaders(r.code, noBody ? -1 : r.body.length);
            if (!noBody) {
                OutputStream out = ex.getResponseBody();
                out.write(r.body);
                out.close();
            }
        } catch (JSONException e) {
            // Only building the 500 reply or a JSON reply can throw this here; it is passed on as
            // an IOException, and the exchange is still closed.
            throw new IOException(e);
        } finally {
            ex.close();
        }
    }

    private Reply route(String host, String method, String path, Map<String, String> query, String body) throws Exception {
        if (host.equals("campus-portal.example")) {
            // substring(8) drops "/api/v1/". Any other path on this host, with any method, gets
            // the login page, with the form fields read from the request body.
            if (path.startsWith("/api/v1/")) return portal(method, trim(path.substring(8)), query);
            return portalPage(method, params(body));
        }
        if (host.equals("www.eventbriteapi.com") && path.startsWith("/v3/")) {
            // "/v3/venues/7/" is trimmed to "venues/7" and split into ["venues", "7"], and
            // eventbrite() matches on the parts.
            return eventbrite(method, trim(path.substring(4)).split("/"), query);
        }
        if (host.equals("college.example") || host.equals("www.college-media.example")) return image(host, path);
        if (host.equals("survey.example") && path.startsWith("/r/") && method.equals("GET")) {
            // The hash names a collector, which names a survey id, which names the survey. A
            // collector pointing to a missing survey makes getJSONObject throw, and the answer is
            // a 500.
            String hash = trim(path.substring(3));
            if (!collectors.has(hash)) return error(404, "unknown collector");
            String id = collectors.getString(hash);
            JSONObject survey = surveys.getJSONObject(id);
            return json(200, new JSONObject().put("collector", hash).put("survey_id", id)
                    .put("title", survey.getString("title")).put("answers", survey.getJSONArray("answers")));
        }
        return error(404, "not found");
    }

    // ---- portal API ----

    private Reply portal(String method, String route, Map<String, String> query) throws Exception {
        // Credentials arrive as query parameters of a GET. An unknown user and a wrong password
        // give the same 401.
        if (route.equals("authentication/login")) {
            if (!method.equals("GET")) return error(405, "method not allowed");
            JSONObject u = find(users, "hid", query.get("username"));
            if (u == null || !u.getString("password").equals(query.get("password"))) return error(401, "invalid credentials");
            JSONObject profile = new JSONObject();
            // Only these fields are copied from the user record, so the password and attendance
            // code never go out. A record missing one of them gives a 500.
            for (String k : Arrays.asList("id", "hid", "campus", "name", "surname", "gender", "picture", "program", "group")) {
                profile.put(k, u.get(k));
            }
            return json(200, new JSONObject().put("data", profile));
        }
        if (route.equals("authentication/password")) {
            if (!method.equals("PATCH")) return error(405, "method not allowed");
            // Looked up by numeric id rather than hid. The check order is: account exists, current
            // password matches, new password is long enough.
            JSONObject u = find(users, "id", query.get("id"));
            String next = query.get("password_confirmation");
            if (u == null) return error(404, "unknown account");
            if (!u.getString("password").equals(query.get("password"))) return error(401, "current password is wrong");
            // Five characters is the minimum; "abcd" gets 422, "abcde" is accepted.
            if (next == null || next.length() < 5) return error(422, "the new password needs at least 5 characters");
            // Changed in memory for the rest of the JVM, so later logins with the old password get
            // 401.
            u.put("password", next);
            return json(200, new JSONObject().put("data", new JSONObject().put("id", u.get("id")).put("message", "password changed")));
        }
        if (route.equals("announcements")) {
            if (!method.equals("GET")) return error(405, "method not allowed");
            if (query.get("campus") == null) return error(422, "campus is required");
            JSONArray out = new JSONArray();
            // Uses the system clock. Comparing ISO date strings is the same as comparing dates,
            // and an announcement that expires today is still listed, since only a result below
            // zero is skipped.
            String today = LocalDate.now().toString();
            for (JSONObject a : list(announcements)) {
                if (!a.getString("campus").equals(query.get("campus")) || a.getString("expires_on").compareTo(today) < 0) continue;
                // images goes out as one string: "null", or the paths joined by commas. It is
                // never a JSON array.
                String images = "null";
                if (!a.isNull("images")) {
                    List<String> paths = new ArrayList<>();
                    for (int i = 0; i < a.getJSONArray("images").length(); i++) paths.add(a.getJSONArray("images").getString(i));
                    images = String.join(",", paths);
                }
                out.put(new JSONObject().put("name", a.getString("name")).put("description", a.getString("description"))
                        .put("expires_on", a.getString("expires_on")).put("images", images));
            }
            return json(200, new JSONObject().put("data", out));
        }
        if (route.equals("attendance")) {
            if (!method.equals("POST")) return error(405, "method not allowed");
            String hostId = query.get("hid"), code = query.get("token");
            if (hostId == null || hostId.isEmpty() || code == null || code.isEmpty()) return error(400, "hid and token are required");
            // token is matched against a user's code field, while hid names whoever records the
            // check-in.
            JSONObject u = find(users, "code", code);
            if (u == null) return error(404, "unknown user code");
            checkIns.add(new JSONObject().put("code", code).put("hid", hostId));
            // The count includes the check-in just added, so a code's first check-in reports 1.
            int count = 0;
            for (JSONObject c : checkIns) if (c.getString("code").equals(code)) count++;
            return json(200, new JSONObject().put("data", new JSONObject().put("hid", hostId).put("student", u.getString("hid"))
                    .put("name", u.getString("name") + " " + u.getString("surname"))
                    .put("checked_in_at", LocalDateTime.now().withNano(0).toString()).put("check_ins", count)));
        }
        // substring(8) drops "booking/".
        if (route.startsWith("booking/")) return booking(method, route.substring(8), query);
        return error(404, "not found");
    }

    private Reply booking(String method, String route, Map<String, String> query) throws Exception {
        // Categories go out exactly as stored in data.json, cases nested inside.
        if (route.equals("cases") && method.equals("GET")) return json(200, categories);
        if (route.equals("schedules") && method.equals("GET")) {
            JSONObject kase = findCase(query.get("case"));
            if (kase == null) return error(404, "unknown case");
            LocalDate date;
            try {
                // A missing date turns into the text "null", fails to parse, and gets the 400.
                date = LocalDate.parse(String.valueOf(query.get("date")));
            } catch (RuntimeException e) {
                return error(400, "date must be YYYY-MM-DD");
            }
            JSONArray out = new JSONArray();
            for (JSONObject emp : list(employees)) {
                // An employee is listed only if they serve the case and have at least one free
                // slot. A day with nobody free therefore gives an empty array rather than an
                // error.
                if (!serves(emp, kase)) continue;
                JSONArray free = new JSONArray();
                for (LocalDateTime s : workingSlots(emp, kase, date)) {
                    // A slot is free when the full case length starting there overlaps none of the
                    // employee's appointments, whatever case those are for.
                    if (!busy(emp.getInt("id"), s, s.plusMinutes(kase.getInt("minutes")))) free.put(SLOT.format(s));
                }
                if (free.length() == 0) continue;
                JSONObject employee = new JSONObject();
                for (String k : Arrays.asList("id", "name", "last_name", "room", "picture")) employee.put(k, emp.get(k));
                out.put(new JSONObject().put("employee", employee).put("schedule", free));
            }
            return json(200, out);
        }
        if (route.equals("appointments") && method.equals("GET")) {
            List<JSONObject> mine = new ArrayList<>();
            // A missing student parameter matches no one, because equals(null) is false, and the
            // answer is an empty array.
            for (JSONObject a : list(appointments)) if (a.getString("student").equals(query.get("student"))) mine.add(a);
            Collections.sort(mine, Comparator.comparing(a -> a.optString("start_at")));
            JSONArray out = new JSONArray();
            for (JSONObject a : mine) out.put(describe(a));
            return json(200, out);
        }
        if (route.equals("appointments") && method.equals("POST")) {
            // Checks run in this order: case and employee 404, student 404, not served 409, bad
            // slot 400, off-grid 409, overlap 409. The first failing check decides the answer.
            JSONObject kase = findCase(query.get("case"));
            JSONObject emp = find(employees, "id", query.get("employee"));
            if (kase == null || emp == null) return error(404, "unknown case or employee");
            if (find(users, "hid", query.get("student")) == null) return error(404, "unknown student");
            if (!serves(emp, kase)) return error(409, "this employee does not serve this case");
            LocalDateTime start;
            try {
                start = LocalDateTime.parse(String.valueOf(query.get("slot")), SLOT);
            } catch (RuntimeException e) {
                return error(400, "slot must be YYYY-MM-DD HH:MM");
            }
            // The start must be one of the grid slots. If work starts at 09:00 with 30-minute
            // cases, 09:15 is rejected even when the employee is free.
            if (!workingSlots(emp, kase, start.toLocalDate()).contains(start)) return error(409, "not a working slot");
            if (busy(emp.getInt("id"), start, start.plusMinutes(kase.getInt("minutes")))) return error(409, "slot taken");
            // The stored record keeps codes and ids; describe() turns them into titles, names and
            // the room.
            JSONObject a = new JSONObject().put("appointment", nextAppointment++).put("case", kase.getInt("code"))
                    .put("employee", emp.getInt("id")).put("student", query.get("student")).put("start_at", SLOT.format(start));
            appointments.put(a);
            return json(200, describe(a));
        }
        if (route.startsWith("appointments/") && method.equals("DELETE")) {
            // substring(13) drops "appointments/". The id is compared as text, so "7" matches a
            // stored number 7.
            String id = route.substring(13);
            for (int i = 0; i < appointments.length(); i++) {
                JSONObject a = appointments.getJSONObject(i);
                if (String.valueOf(a.get("appointment")).equals(id)) {
                    // Described before removal, so the reply shows what was cancelled.
                    JSONObject gone = describe(a);
                    appointments.remove(i);
                    return json(200, gone);
                }
            }
            return error(404, "unknown appointment");
        }
        return error(404, "not found");
    }

    private JSONObject findCase(String code) throws JSONException {
        for (JSONObject c : list(categories)) {
            // Searches every category's cases and returns the first match. A null code matches
            // nothing.
            JSONObject found = find(c.getJSONArray("cases"), "code", code);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean serves(JSONObject emp, JSONObject kase) throws JSONException {
        JSONArray cases = emp.getJSONArray("cases");
        for (int i = 0; i < cases.length(); i++) if (cases.getInt(i) == kase.getInt("code")) return true;
        return false;
    }

    /** The slots of the employee's working hours on that date, one per case length; none on days off. */
    private static List<LocalDateTime> workingSlots(JSONObject emp, JSONObject kase, LocalDate date) throws JSONException {
        List<LocalDateTime> slots = new ArrayList<>();
        JSONArray days = emp.getJSONArray("days");
        boolean works = false;
        // Day names must be DayOfWeek constants such as "MONDAY"; anything else throws, and the
        // request gets a 500.
        for (int i = 0; i < days.length(); i++) works |= DayOfWeek.valueOf(days.getString(i)) == date.getDayOfWeek();
        if (!works) return slots;
        int minutes = kase.getInt("minutes");
        LocalDateTime end = date.atTime(LocalTime.parse(emp.getString("to")));
        // A slot is kept only if it ends no later than "to". From 09:00 to 11:00 with 45-minute
        // cases this gives 09:00 and 09:45; 10:30 would end at 11:15 and is dropped.
        for (LocalDateTime s = date.atTime(LocalTime.parse(emp.getString("from"))); !s.plusMinutes(minutes).isAfter(end); s = s.plusMinutes(minutes)) {
            slots.add(s);
        }
        return slots;
    }

    /** Whether one of the employee's appointments overlaps [start, end). */
    private boolean busy(int employee, LocalDateTime start, LocalDateTime end) throws JSONException {
        for (JSONObject a : list(appointments)) {
            if (a.getInt("employee") != employee) continue;
            LocalDateTime s = LocalDateTime.parse(a.getString("start_at"), SLOT);
            LocalDateTime e = s.plusMinutes(findCase(a.getString("case")).getInt("minutes"));
            // Half-open test: an appointment 10:00–10:30 and a request 10:30–11:00 do not overlap,
            // because 10:30 is not before 10:30, so back-to-back bookings are allowed.
            if (s.isBefore(end) && start.isBefore(e)) return true;
        }
        return false;
    }

    private JSONObject describe(JSONObject a) throws JSONException {
        JSONObject kase = findCase(a.getString("case"));
        JSONObject emp = find(employees, "id", a.getString("employee"));
        LocalDateTime start = LocalDateTime.parse(a.getString("start_at"), SLOT);
        // case_id goes out as a string, employee as "name last_name", and end_at as the start plus
        // the case length.
        return new JSONObject().put("appointment", a.getInt("appointment")).put("case_id", String.valueOf(kase.getInt("code")))
                .put("case", kase.getString("title")).put("employee", emp.getString("name") + " " + emp.getString("last_name"))
                .put("start_at", SLOT.format(start)).put("end_at", SLOT.format(start.plusMinutes(kase.getInt("minutes"))))
                .put("place", emp.getString("room"));
    }

    // ---- Eventbrite ----

    private Reply eventbrite(String method, String[] parts, Map<String, String> query) throws Exception {
        if (!method.equals("GET")) return error(405, "method not allowed");
        // Any non-empty token is accepted; its value is never checked.
        if (query.get("token") == null || query.get("token").isEmpty()) return error(401, "a token is required");
        if (parts.length == 3 && parts[0].equals("organizations") && parts[2].equals("events")) {
            // status is a comma-separated list such as "live,started". Without it, every event of
            // the organisation is returned.
            List<String> wanted = query.get("status") == null ? null : Arrays.asList(query.get("status").split(","));
            JSONArray out = new JSONArray();
            // Set as soon as the organisation has any event, even one filtered out by status. A
            // known organisation whose events all fail the filter gets 200 with an empty list, and
            // only an organisation with no events gets 404.
            boolean known = false;
            for (JSONObject e : list(events)) {
                if (!e.getString("organization").equals(parts[1])) continue;
                known = true;
                if (wanted != null && !wanted.contains(e.getString("status"))) continue;
                out.put(new JSONObject().put("id", e.getString("id")).put("url", e.getString("url"))
                        .put("status", e.getString("status")).put("organization_id", parts[1])
                        .put("online_event", e.getBoolean("online_event")).put("is_free", e.getBoolean("is_free"))
                        .put("venue_id", e.getString("venue_id"))
                        .put("name", new JSONObject().put("text", e.getString("name")))
                        .put("description", new JSONObject().put("text", e.getString("description")))
                        .put("logo", e.isNull("logo") ? JSONObject.NULL : new JSONObject().put("url", e.getString("logo")))
                        .put("start", new JSONObject().put("local", e.getString("start")))
                        .put("end", new JSONObject().put("local", e.getString("end"))));
            }
            if (!known) return error(404, "unknown organization");
            // A fixed single page: every matching event is sent at once, and has_more_items is
            // always false.
            JSONObject page = new JSONObject().put("object_count", out.length()).put("page_number", 1)
                    .put("page_size", 50).put("page_count", 1).put("has_more_items", false);
            return json(200, new JSONObject().put("pagination", page).put("events", out));
        }
        if (parts.length == 2 && parts[0].equals("venues")) {
            if (!venues.has(parts[1])) return error(404, "unknown venue");
            return json(200, new JSONObject().put("id", parts[1]).put("address", venues.getJSONObject(parts[1])));
        }
        if (parts.length == 3 && parts[0].equals("events") && parts[2].equals("ticket_classes")) {
            JSONObject e = find(events, "id", parts[1]);
            if (e == null) return error(404, "unknown event");
            JSONArray out = new JSONArray();
            for (JSONObject t : list(e.getJSONArray("ticket_classes"))) {
                JSONObject ticketClass = new JSONObject().put("on_sale_status", t.getString("on_sale_status"))
                        .put("quantity_total", t.getInt("quantity_total")).put("quantity_sold", t.getInt("quantity_sold"))
                        .put("free", t.isNull("cost"));
                // A null cost means free: the class gets free=true and no cost object. Otherwise
                // the display text is sent with currency CAD.
                if (!t.isNull("cost")) ticketClass.put("cost", new JSONObject().put("display", t.getString("cost")).put("currency", "CAD"));
                out.put(ticketClass);
            }
            return json(200, new JSONObject().put("ticket_classes", out));
        }
        return error(404, "not found");
    }

    // ---- images and the portal page ----

    private Reply image(String host, String path) throws Exception {
        // The file is looked up under images/<host><path>. The canonical path must lie strictly
        // below imagesDir, so a path whose ".." resolves outside it, or to the folder itself, gets
        // a 404, as does anything that is not a .png file.
        File f = new File(imagesDir, host + path).getCanonicalFile();
        if (!f.getPath().startsWith(imagesDir.getPath() + File.separator) || !f.isFile() || !f.getName().endsWith(".png")) {
            return error(404, "no such image");
        }
        return new Reply(200, "image/png", Files.readAllBytes(f.toPath()));
    }

    private Reply portalPage(String method, Map<String, String> form) throws JSONException {
        String message = "";
        int code = 200;
        // Any method other than POST gets the page with no message and status 200. A POST checks
        // the form against the in-memory users.
        if (method.equals("POST")) {
            JSONObject u = find(users, "hid", form.get("username"));
            if (u != null && u.getString("password").equals(form.get("password"))) {
                // The name is escaped because it is written into the HTML as text.
                message = "<p id=\"welcome\">Welcome, " + escape(u.getString("name") + " " + u.getString("surname")) + "</p>";
            } else {
                code = 401;
                message = "<p id=\"error\">Wrong user name or password</p>";
            }
        }
        return html(code, "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Student Portal</title></head><body>\n"
                + "<h1>Student Portal</h1>\n" + message + "\n"
                + "<p><a href=\"#login\" onclick=\"document.getElementById('login').style.display='block'; return false;\">Student Login</a></p>\n"
                + "<form id=\"login\" method=\"post\" action=\"/\" style=\"display:none\">\n"
                + "<label>User name <input id=\"TextBoxUsername\" name=\"username\" type=\"text\"></label>\n"
                + "<label>Password <input id=\"TextBoxPassword\" name=\"password\" type=\"password\"></label>\n"
                + "<button type=\"submit\">Sign in</button>\n</form>\n</body></html>\n");
    }

    // ---- small helpers ----

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        if (value == null) return null;
        // Values are compared as strings, so a stored number 7 matches the text "7". A record
        // lacking the key makes get() throw.
        for (JSONObject o : list(array)) if (String.valueOf(o.get(key)).equals(value)) return o;
        return null;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    private static String trim(String s) {
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        while (s.startsWith("/")) s = s.substring(1);
        return s;
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without "=" gets an empty value, and a repeated key keeps its last value.
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            // URLDecoder also turns "+" into a space, which is how form bodies and query strings
            // encode spaces.
            out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String escape(String s) {
        // "&" is replaced first, so the entities added by the later replacements are not escaped a
        // second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
