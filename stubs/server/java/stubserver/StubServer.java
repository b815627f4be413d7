// Stand-in for the app's REST server, for the tests and the start. A JDK HttpServer on 127.0.0.1
// with a port picked at start. It serves the form login at /Token, every path in apis/IServices
// under /api/, and the multipart /api/reports/PostImage. Data comes from stubserver/seed.json and is
// kept in memory. Replies are JSON with the app models' Gson field names.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.*;
import java.net.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.regex.*;
import java.util.stream.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The app's REST server in miniature. {@link #start()} loads the seed and listens. {@link #url()}
 * is the root (BASE_URL_TOKEN) and {@code url() + "api/"} is BASE_URL. Every /api call needs
 * {@code authorization: Bearer <live token>} and gets 401 without one. Account/ForgotPassword and
 * Account/ResetPassword are the exceptions, because the app sends them without a token.
 *
 * <p>Rules of the data:
 * <ul>
 * <li>Lists are grouped by date: {@code [{date: "yyyy-MM-dd", tasks: [...]}]}. Current lists (myTasks,
 *   usersTasks, dispatcher lists) put the oldest date first. They hold open tasks (un visited, in
 *   progress, delayed and un visited, waiting car, car unavailable) and any task dated today or
 *   later. History holds visited, delayed and visited, missed and cancelled tasks, newest date first.</li>
 * <li>A page holds {@link #GROUPS_PER_PAGE} whole date groups. A group is never split, because the
 *   app's list adapter keys its rows by date. A page answers {@code {currentPage, nextPage, tasks}}.</li>
 * <li>A task created by someone without the dispatcher or admin role waits for approval. Until a
 *   dispatcher or admin edits it (PUT /api/tasks), it shows only in myPendingTasks.</li>
 * <li>A task travelling by "Company Car" or "Rented Car" starts as "waiting car". setCarToTask makes
 *   it "un visited".</li>
 * <li>Employee statuses run assigned → OnWay → arrived → CheckedIn → CheckedOut → (InWayBack →
 *   EndTrip | finish), and the start may be skipped. OnWay, arrived, CheckedIn, CheckedOut and
 *   InWayBack make the task "in progress". finish and EndTrip make it "visited", or "delayed and
 *   visited" if it was delayed. A cancelled task only goes back (InWayBack, finish, EndTrip).
 *   Re-sending the current status is accepted and changes nothing. OnWay or CheckedIn while another
 *   task of the same employee is checked in answers 400 {"message": "<that task's id>"}, which is
 *   how the app reads it. Every other refusal uses 403/404/409/422, so the app never mistakes it
 *   for that case. A batch (updateEmployeeStatusOnTask) is applied whole or not at all.</li>
 * </ul>
 */
public final class StubServer {
    public static final int GROUPS_PER_PAGE = 5;
    /** Where the printed reset link points: ResetPasswordActivity's VIEW filter in the manifest. */
    public static final String RESET_LINK = "https://elmahy.example/resetpassword?code=";

    private static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";
    private static final DateTimeFormatter AT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final List<String> OPEN = List.of("un visited", "in progress", "delayed and un visited", "waiting car", "car unavailable"),
            HISTORY = List.of("visited", "delayed and visited", "missed", "cancelled"),
            NO_CAR = List.of("waiting car", "car unavailable"),
            EMPLOYEE_STATUSES = List.of("assigned", "OnWay", "arrived", "CheckedIn", "CheckedOut", "InWayBack", "finish", "EndTrip");
    private static final Map<String, List<String>> NEXT = Map.of(
            "assigned", List.of("OnWay", "arrived", "CheckedIn"), "OnWay", List.of("arrived", "CheckedIn"),
            "arrived", List.of("CheckedIn", "InWayBack", "finish"), "CheckedIn", List.of("CheckedOut"),
            "CheckedOut", List.of("InWayBack", "finish"), "InWayBack", List.of("EndTrip"));

    /** One file part of an upload. */
    public record Part(String name, String filename, String contentType, byte[] bytes) {
        public int size() { return bytes.length; }
    }

    /** One multipart POST to /api/reports/PostImage: who sent it, its text fields (jobId) and its files. */
    public record Upload(String username, Map<String, String> fields, List<Part> files) { }

    private record Reply(int code, String body, String type) { }

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final transient Reply reply;
        Fail(int code, String body, String type) { super(body, null, false, false); reply = new Reply(code, body, type); }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final byte[] key = new byte[32];
    private final boolean quiet = Boolean.getBoolean("stubserver.quiet");
    private HttpServer http;
    private JsonObject settings, cars, carMeans;
    private final List<JsonObject> users = new ArrayList<>(), customers = new ArrayList<>();
    private final List<String> types = new ArrayList<>(), categories = new ArrayList<>(), means = new ArrayList<>();
    private final Map<Integer, JsonObject> tasks = new TreeMap<>();
    private final Map<String, String> live = new LinkedHashMap<>();      // token -> user name
    private final Map<String, String> resetCodes = new HashMap<>();      // email (lower case) -> code
    private final List<JsonObject> reports = new ArrayList<>(), locations = new ArrayList<>(),
            gcmTokens = new ArrayList<>(), statusChanges = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();
    private int nextTaskId, nextSeq, nextPlaceId = 1000;
    private String currentToken;

    private StubServer() { }

    // ------------------------------------------------------------------ public API

    /** Loads stubserver/seed.json from the class path and listens on 127.0.0.1 at a free port. */
    public static StubServer start() {
        StubServer s = new StubServer();
        s.reset();
        s.random.nextBytes(s.key);
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.http.createContext("/", s::handle);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        s.http.start();
        return s;
    }

    /** Back to the seed data: every change is undone, and tokens, reset codes and records are dropped. */
    public synchronized void reset() {
        for (Collection<?> c : List.of(users, customers, types, categories, means, reports, locations, gcmTokens, statusChanges, uploads)) c.clear();
        tasks.clear();
        live.clear();
        resetCodes.clear();
        nextTaskId = nextSeq = 0;
        nextPlaceId = 1000;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) throw new IllegalStateException("stubserver/seed.json is not on the class path");
            load(JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:<port>/", the token root. BASE_URL is url() + "api/". */
    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    /** A copy of the stored task with its internal keys (_createdBy, _pending, _cancelReason, _delayed, _km), or null. */
    public synchronized JsonObject task(String id) { JsonObject t = tasks.get(toInt(id)); return t == null ? null : t.deepCopy(); }
    /** Reports as posted, plus username and receivedAt. */
    public synchronized List<JsonObject> reports() { return copies(reports); }
    public synchronized List<Upload> images() { return new ArrayList<>(uploads); }
    /** EmployeeLocation items as posted (Latitude, Longitude, Time, ...), plus username and receivedAt. */
    public synchronized List<JsonObject> locations() { return copies(locations); }
    /** NotificationToken bodies as sent (GCMKey, IMEI, Username), plus the caller's username and receivedAt. */
    public synchronized List<JsonObject> notificationTokens() { return copies(gcmTokens); }
    /** Every accepted EmployeeStatus as sent, plus username, receivedAt and source ("single" or "batch"). */
    public synchronized List<JsonObject> statusChanges() { return copies(statusChanges); }
    /** The reset code last mailed to this email, or null. */
    public synchronized String resetCode(String email) { return resetCodes.get(email.toLowerCase(Locale.ROOT)); }
    public synchronized Set<String> liveTokens() { return new LinkedHashSet<>(live.keySet()); }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        String path = ex.getRequestURI().getRawPath();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                currentToken = null;
                r = route(ex.getRequestMethod().toUpperCase(Locale.ROOT), path, ex.getRequestHeaders(), body);
            }
        } catch (Fail f) {
            r = f.reply;
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            r = new Reply(400, message("Malformed request body: " + e.getMessage()), JSON);
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(500, message("Server error: " + e), JSON);
        }
        if (!quiet) System.out.println("[stub-server] " + ex.getRequestMethod() + " " + path + " -> " + r.code());
        byte[] out = r.body().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), out.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(out); }
    }

    private Reply route(String m, String rawPath, Headers h, byte[] body) {
        List<String> seg = new ArrayList<>();
        for (String s : rawPath.split("/")) if (!s.isEmpty()) seg.add(URLDecoder.decode(s.replace("+", "%2B"), UTF_8));
        String[] l = seg.stream().map(s -> s.toLowerCase(Locale.ROOT)).toArray(String[]::new);
        if (m.equals("POST") && is(l, "token")) return token(form(body));
        if (l.length == 0 || !l[0].equals("api")) throw fail(404, "No route for " + rawPath);
        String[] p = seg.subList(1, seg.size()).toArray(new String[0]);
        l = Arrays.copyOfRange(l, 1, l.length);
        if (m.equals("POST") && is(l, "account", "forgotpassword")) return forgotPassword(object(body));
        if (m.equals("POST") && is(l, "account", "resetpassword")) return resetPassword(object(body));
        JsonObject me = caller(h);
        if (m.equals("GET")) {
            if (is(l, "employees", "mytasks")) return ok(groups(current(t -> isEmployee(t, me)), false));
            if (is(l, "employees", "*", "mytasks")) {
                JsonObject u = userOr404(p[1]);
                if (u != me && !boss(me)) throw fail(403, "You may only read your own tasks.");
                return ok(groups(current(t -> isEmployee(t, u)), false));
            }
            if (is(l, "*", "getappsettings")) return ok(jo("endOfWorkTime", str(settings, "endOfWorkTime"),
                    "delayTolerance", str(settings, "delayTolerance"), "dashboardRefreshment", str(settings, "dashboardRefreshment"),
                    "newLocationDistance", settings.get("newLocationDistance").getAsInt()));
            if (is(l, "tasks", "userstasks")) { need(me, "admin", "dispatcher"); return ok(groups(current(t -> true), false)); }
            if (is(l, "tasks", "userstasks", "*")) { need(me, "admin", "dispatcher"); return ok(page(groups(current(t -> true), false), p[2])); }
            if (is(l, "tasks", "dispatchercreatedtasks")) {
                need(me, "dispatcher", "admin");
                return ok(groups(current(t -> createdBy(t, me)), false));
            }
            if (is(l, "tasks", "dispatchertasks", "*")) {
                need(me, "dispatcher", "admin");
                return ok(page(groups(current(t -> createdBy(t, me)), false), p[2]));
            }
            if (is(l, "tasks", "taskswaitingcar")) {
                need(me, "transportation manager", "admin");
                return ok(groups(approved().filter(t -> NO_CAR.contains(status(t))), false));
            }
            if (is(l, "tasks", "cars")) { need(me, "transportation manager", "admin"); return ok(cars.deepCopy()); }
            if (is(l, "tasks", "mypendingtasks"))
                return ok(groups(tasks.values().stream().filter(t -> bool(t, "_pending") && (createdBy(t, me) || isEmployee(t, me))), false));
            if (is(l, "tasks", "dropdowns")) return ok(jo(
                    "technicians", users.stream().filter(u -> hasRole(u, "user")).map(StubServer::employee).collect(toArray()),
                    "customers", customers.stream().map(StubServer::pub).collect(toArray()),
                    "jobType", gson.toJsonTree(types), "jobCategory", gson.toJsonTree(categories), "transList", gson.toJsonTree(means)));
            if (is(l, "tasks", "lasttaskdetails")) return ok(pub(tasks.values().stream().filter(t -> createdBy(t, me))
                    .max(Comparator.comparingInt(t -> t.get("_seq").getAsInt()))
                    .orElseThrow(() -> fail(404, "You have not created a task yet."))));
            if (is(l, "tasks", "historicalsearch", "*", "*")) return ok(groups(history(me, p[2], p[3]), true));
            if (is(l, "tasks", "historicalsearch", "*", "*", "*")) return ok(page(groups(history(me, p[2], p[3]), true), p[4]));
            if (is(l, "tasks", "*")) return ok(pub(taskOr404(p[1])));
            if (is(l, "customers")) return ok(customers.stream().map(StubServer::pub).collect(toArray()));
            if (is(l, "customers", "branchesandpoc", "*")) {
                JsonObject c = customerOr404(p[2]);
                return ok(jo("branches", c.get("_branches").deepCopy(), "pointOfContacts", c.get("_pocs").deepCopy()));
            }
            if (is(l, "branches", "allbranches", "*")) return ok(customerOr404(p[2]).get("_branches").deepCopy());
        } else if (m.equals("POST")) {
            if (is(l, "tasks")) return createTask(me, object(body));
            if (is(l, "employees", "updateemployeestatus")) {
                JsonArray one = new JsonArray();
                one.add(object(body));
                return employeeStatuses(me, one, "single");
            }
            if (is(l, "employees", "updateemployeestatusontask"))
                return employeeStatuses(me, JsonParser.parseString(new String(body, UTF_8)).getAsJsonArray(), "batch");
            if (is(l, "employees", "*", "locations")) {
                if (!p[1].equalsIgnoreCase(str(me, "username"))) throw fail(403, "Locations can only be sent for yourself.");
                JsonArray items = JsonParser.parseString(new String(body, UTF_8)).getAsJsonArray();
                for (JsonElement e : items) locations.add(stamp(e.getAsJsonObject(), me));
                return okString(items.size() + " locations saved.");
            }
            if (is(l, "reports")) return report(me, object(body));
            if (is(l, "reports", "postimage")) return upload(me, h.getFirst("Content-Type"), body);
        } else if (m.equals("PUT")) {
            if (is(l, "tasks")) return editTask(me, object(body));
            if (is(l, "tasks", "setcartotask")) return setCar(me, object(body));
            if (is(l, "tasks", "*", "carunavailablefortask")) return carUnavailable(me, taskOr404(p[1]));
            if (is(l, "tasks", "*", "canceltask", "*")) return cancel(me, taskOr404(p[1]), p[3]);
            if (is(l, "employees", "updategcmandimei")) {
                JsonObject b = object(body);
                if (str(b, "Username") != null && !str(b, "Username").equalsIgnoreCase(str(me, "username")))
                    throw fail(403, "The token belongs to another user.");
                gcmTokens.add(stamp(b, me));
                return okString("Notification token saved.");
            }
            if (is(l, "account", "logout")) { live.remove(currentToken); return okString("Logged out."); }
        }
        throw fail(404, "No route for " + m + " " + rawPath);
    }

    // ------------------------------------------------------------------ account

    private Reply token(Map<String, String> f) {
        if (!"password".equals(f.get("grant_type")))
            return new Reply(400, jo("error", "unsupported_grant_type", "error_description", "The grant type must be password.").toString(), JSON);
        JsonObject u = user(f.get("userName"));
        if (u == null || !str(u, "password").equals(f.get("password")))
            return new Reply(400, jo("error", "invalid_grant", "error_description", "The user name or password is incorrect.").toString(), JSON);
        JsonArray roles = u.getAsJsonArray("roles");
        long now = System.currentTimeMillis() / 1000, life = settings.get("tokenHours").getAsLong() * 3600;
        JsonObject claims = jo("unique_name", str(u, "username"), "sub", str(u, "id"), "email", str(u, "email"),
                "role", roles.size() == 1 ? roles.get(0) : roles.deepCopy(),        // a string for one role, an array for several
                "jti", hex(8), "iss", "elmahy-stub-server", "iat", now, "nbf", now, "exp", now + life);
        String unsigned = b64(jo("alg", "HS256", "typ", "JWT").toString().getBytes(UTF_8)) + "." + b64(claims.toString().getBytes(UTF_8));
        String token = unsigned + "." + b64(sign(unsigned));
        live.put(token, str(u, "username"));
        JsonObject r = jo("access_token", token, "token_type", "bearer", "expires_in", life, "userName", str(u, "username"),
                "email", str(u, "email"), "RoleCount", String.valueOf(roles.size()), "employeeId", str(u, "id"),
                "empLatitude", str(u, "latitude"), "empLongitude", str(u, "longitude"));
        for (String k : List.of("isApplyingCheckinValidation", "autoSignout", "checkinTolerance", "timeToSendLocation", "newLocationDistance"))
            r.addProperty(k, str(settings, k));
        return ok(r);
    }

    /** The bearer token's user, or a 401. Sets currentToken, which logout ends. */
    private JsonObject caller(Headers h) {
        String a = h.getFirst("Authorization");
        String t = a != null && a.regionMatches(true, 0, "Bearer ", 0, 7) ? a.substring(7).trim() : "";
        String[] parts = t.split("\\.");
        JsonObject u = null;
        if (parts.length == 3 && live.containsKey(t)
                && MessageDigest.isEqual(b64(sign(parts[0] + "." + parts[1])).getBytes(UTF_8), parts[2].getBytes(UTF_8))) {
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), UTF_8)).getAsJsonObject();
            if (claims.get("exp").getAsLong() > System.currentTimeMillis() / 1000) u = user(live.get(t));
            else live.remove(t);
        }
        if (u == null) throw fail(401, "Authorization has been denied for this request.");
        currentToken = t;
        return u;
    }

    private Reply forgotPassword(JsonObject b) {
        JsonObject u = userByEmail(str(b, "email"));
        if (u == null) throw failText(404, "No account uses this email address.");
        String code = hex(16);
        resetCodes.put(str(u, "email").toLowerCase(Locale.ROOT), code);
        System.out.println("[stub-server] mail to " + str(u, "email") + ": reset your password at " + RESET_LINK + code);
        return okString("We have sent a password reset link to " + str(u, "email") + ".");
    }

    /** Errors here are plain text: the password screens toast the error body as it comes. */
    private Reply resetPassword(JsonObject b) {
        JsonObject u = userByEmail(str(b, "email"));
        if (u == null) throw failText(400, "No account uses this email address.");
        String email = str(u, "email").toLowerCase(Locale.ROOT), pw = str(b, "password");
        if (!Objects.equals(resetCodes.get(email), str(b, "code")) || str(b, "code") == null)
            throw failText(400, "The reset code is invalid or was already used. Ask for a new link.");
        if (pw == null || pw.length() < 6) throw failText(400, "The password must be at least 6 characters long.");
        if (!pw.equals(str(b, "confirmPassword"))) throw failText(400, "The password and its confirmation do not match.");
        u.addProperty("password", pw);
        resetCodes.remove(email);
        live.values().removeIf(n -> n.equalsIgnoreCase(str(u, "username")));       // a new password ends the old sessions
        return okString("Your password has been reset. Sign in with the new one.");
    }

    // ------------------------------------------------------------------ tasks

    private Reply createTask(JsonObject me, JsonObject b) {
        JsonObject t = jo("id", String.valueOf(nextTaskId));
        fill(t, b, true);
        if (!boss(me) && !isEmployee(t, me)) throw fail(403, "You can only create tasks for yourself.");
        t.add("status", named(carMeans.has(name(t, "transportationMean")) ? "waiting car" : "un visited"));
        t.addProperty("employeeStatusOnJob", "assigned");
        t.addProperty("hasReport", 0);
        t.addProperty("_createdBy", str(me, "username"));
        t.addProperty("_seq", nextSeq++);
        t.addProperty("_pending", !boss(me));
        tasks.put(nextTaskId, t);
        return okString("Task " + nextTaskId++ + " created" + (boss(me) ? "." : " and waiting for approval."));
    }

    private Reply editTask(JsonObject me, JsonObject b) {
        JsonObject old = taskOr404(str(b, "id")), t = old.deepCopy();
        if (!isEmployee(old, me) && !createdBy(old, me) && !boss(me)) throw fail(403, "You may not edit this task.");
        fill(t, b, false);
        if (!obj(t, "employee").get("id").equals(obj(old, "employee").get("id")) && !"assigned".equals(str(t, "employeeStatusOnJob")))
            throw fail(409, "The employee has already started this task.");
        String before = name(old, "transportationMean"), after = name(t, "transportationMean"), st = status(t);
        if (!after.equals(before)) {
            t.remove("companyCar");
            if (carMeans.has(after) && List.of("un visited", "car unavailable").contains(st)) t.add("status", named("waiting car"));
            if (!carMeans.has(after) && NO_CAR.contains(st)) t.add("status", named("un visited"));
        }
        if (boss(me)) t.addProperty("_pending", false);          // a dispatcher's or admin's edit approves
        tasks.put(toInt(str(t, "id")), t);
        return okString("Task " + str(t, "id") + " updated.");
    }

    /** Copies the editable fields of a posted Task into t, checking names and ids against the data. */
    private void fill(JsonObject t, JsonObject b, boolean creating) {
        for (String k : List.of("title", "description", "project", "serviceCall", "serviceOpportunity", "priority"))
            if (str(b, k) != null) t.addProperty(k, str(b, k));
        if (blank(str(t, "title"))) throw fail(422, "The title is required.");
        if (blank(str(t, "priority"))) t.addProperty("priority", "Normal");
        pick(t, b, "type", types, creating, "task type");
        pick(t, b, "category", categories, creating, "category");
        pick(t, b, "transportationMean", means, creating, "transportation mean");
        if (creating || str(b, "scheduleAt") != null) t.addProperty("scheduleAt", when(str(b, "scheduleAt")).format(AT));
        String eid = str(obj(b, "employee"), "id");
        if (eid != null && !eid.equals("0")) {
            t.add("employee", employee(users.stream().filter(x -> str(x, "id").equals(eid) && hasRole(x, "user")).findFirst()
                    .orElseThrow(() -> fail(422, "Unknown technician " + eid + "."))));
        } else if (creating) throw fail(422, "Select the employee for the task.");
        String cid = str(obj(b, "customer"), "id");
        if (cid == null || cid.equals("null")) {
            if (creating) throw fail(422, "Select a customer.");
            return;
        }
        JsonObject c = customers.stream().filter(x -> str(x, "id").equals(cid)).findFirst()
                .orElseThrow(() -> fail(422, "Unknown customer " + cid + "."));
        boolean keep = !creating && cid.equals(str(obj(t, "customer"), "id"));
        JsonObject br = find(c.getAsJsonArray("_branches"), str(obj(b, "branch"), "id"));
        JsonObject pc = find(c.getAsJsonArray("_pocs"), str(obj(b, "pointOfContact"), "id"));
        if (bool(c, "_other")) {          // "NA Other": the place and the contact are typed in, not chosen
            String dest = str(b, "destinationName"), address = str(b, "destinationAddress");
            if (br == null && (blank(dest) || blank(address))) throw fail(422, "Type the destination name and address.");
            if (br == null) br = place(c, "_branches", jo("name", dest, "address", address));
            if (pc == null) pc = place(c, "_pocs", jo("name", blank(str(b, "contactName")) ? dest : str(b, "contactName"),
                    "phone", Objects.toString(str(b, "contactPhone"), ""), "email", ""));
        }
        if (br == null && keep) br = obj(t, "branch");
        if (pc == null && keep) pc = obj(t, "pointOfContact");
        if (br == null) throw fail(422, "Select a branch of " + str(c, "enName") + ".");
        if (pc == null) throw fail(422, "Select a point of contact of " + str(c, "enName") + ".");
        t.add("customer", pub(c));
        t.add("branch", br.deepCopy());
        t.add("pointOfContact", pc.deepCopy());
    }

    private void pick(JsonObject t, JsonObject b, String key, List<String> allowed, boolean creating, String label) {
        String n = str(obj(b, key), "name");
        if (blank(n)) {
            if (creating) throw fail(422, "Select the " + label + ".");
            return;
        }
        t.add(key, named(allowed.stream().filter(a -> a.equalsIgnoreCase(n.trim())).findFirst()
                .orElseThrow(() -> fail(422, "Unknown " + label + ": " + n))));
    }

    /** Adds a new branch or contact, with the next free id, to the "Other" customer. */
    private JsonObject place(JsonObject customer, String list, JsonObject o) {
        JsonObject p = jo("id", String.valueOf(nextPlaceId++));
        o.entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        customer.getAsJsonArray(list).add(p);
        return p;
    }

    private Reply cancel(JsonObject me, JsonObject t, String reason) {
        String id = str(t, "id"), es = str(t, "employeeStatusOnJob");
        if (blank(reason)) throw fail(422, "A cancellation reason is required.");
        if (!isEmployee(t, me) && !boss(me)) throw fail(403, "You may not cancel this task.");
        if (HISTORY.contains(status(t))) throw fail(409, "Task " + id + " is already " + status(t) + ".");
        if (!List.of("assigned", "OnWay", "arrived").contains(es)) throw fail(409, "Task " + id + " is " + es + "; it can no longer be cancelled.");
        t.add("status", named("cancelled"));
        t.addProperty("_cancelReason", reason.trim());
        t.addProperty("_cancelledBy", str(me, "username"));
        return okString("Task " + id + " cancelled.");
    }

    private Reply setCar(JsonObject me, JsonObject b) {
        need(me, "transportation manager", "admin");
        JsonObject t = taskOr404(str(b, "taskId"));
        String id = str(t, "id"), mean = name(t, "transportationMean"), day = str(t, "scheduleAt").substring(0, 10);
        if (!carMeans.has(mean)) throw fail(409, "Task " + id + " travels by " + mean + "; it needs no car.");
        if (!OPEN.contains(status(t))) throw fail(409, "Task " + id + " is " + status(t) + ".");
        JsonObject car = find(cars.getAsJsonArray(carMeans.get(mean).getAsString()), str(b, "carId"));
        if (car == null) throw fail(422, "Choose a car from the " + mean + " list.");
        for (JsonObject o : tasks.values())       // one car, one open task a day
            if (o != t && OPEN.contains(status(o)) && str(o, "scheduleAt").startsWith(day)
                    && obj(o, "companyCar") != null && car.get("id").equals(obj(o, "companyCar").get("id")))
                throw fail(409, str(car, "carName") + " is already booked on " + day + " for task " + str(o, "id") + ".");
        t.add("companyCar", car.deepCopy());
        if (NO_CAR.contains(status(t))) t.add("status", named("un visited"));
        return okString(str(car, "carName") + " assigned to task " + id + ".");
    }

    private Reply carUnavailable(JsonObject me, JsonObject t) {
        need(me, "transportation manager", "admin");
        if (!carMeans.has(name(t, "transportationMean"))) throw fail(409, "Task " + str(t, "id") + " needs no car.");
        if (!List.of("waiting car", "car unavailable", "un visited", "delayed and un visited").contains(status(t))
                || !"assigned".equals(str(t, "employeeStatusOnJob")))
            throw fail(409, "Task " + str(t, "id") + " has already started.");
        t.remove("companyCar");
        t.add("status", named("car unavailable"));
        return okString("Task " + str(t, "id") + " marked car unavailable.");
    }

    private Reply employeeStatuses(JsonObject me, JsonArray items, String source) {
        Map<Integer, JsonObject> staged = new HashMap<>();
        List<JsonObject> accepted = new ArrayList<>();
        for (JsonElement e : items) accepted.add(employeeStatus(me, e.getAsJsonObject(), staged, source));
        tasks.putAll(staged);
        statusChanges.addAll(accepted);
        return okString(items.size() == 1 ? "Status " + str(accepted.get(0), "Status") + " saved." : items.size() + " statuses saved.");
    }

    /** Applies one EmployeeStatus to a staged copy of its task. Nothing is stored until the whole request is valid. */
    private JsonObject employeeStatus(JsonObject me, JsonObject s, Map<Integer, JsonObject> staged, String source) {
        String st = str(s, "Status");
        int id = toInt(str(s, "taskId"));
        if (!EMPLOYEE_STATUSES.contains(st)) throw fail(422, "Unknown employee status " + st + ".");
        if (!tasks.containsKey(id)) throw fail(404, "No task " + id + ".");
        JsonObject t = staged.computeIfAbsent(id, k -> tasks.get(k).deepCopy());
        String status = status(t), from = str(t, "employeeStatusOnJob");
        if (!isEmployee(t, me)) throw fail(403, "Task " + id + " is not assigned to you.");
        if (bool(t, "_pending")) throw fail(409, "Task " + id + " is waiting for approval.");
        if (NO_CAR.contains(status)) throw fail(409, "Task " + id + " has no car yet.");
        if (!st.equals(from)) {
            if (List.of("visited", "delayed and visited", "missed").contains(status)) throw fail(409, "Task " + id + " is " + status + ".");
            if (status.equals("cancelled") && !List.of("InWayBack", "finish", "EndTrip").contains(st))
                throw fail(409, "Task " + id + " is cancelled.");
            if (!NEXT.getOrDefault(from, List.of()).contains(st)) throw fail(409, "Task " + id + " cannot go from " + from + " to " + st + ".");
            if (st.equals("CheckedIn") || st.equals("OnWay"))
                for (Integer k : tasks.keySet()) {
                    JsonObject o = staged.getOrDefault(k, tasks.get(k));
                    if (k != id && isEmployee(o, me) && "CheckedIn".equals(str(o, "employeeStatusOnJob")))
                        throw new Fail(400, message(String.valueOf(k)), JSON);      // the app opens that task
                }
            if (status.equals("delayed and un visited")) t.addProperty("_delayed", true);
            boolean done = st.equals("finish") || st.equals("EndTrip");
            if (!status.equals("cancelled")) t.add("status", named(!done ? "in progress" : bool(t, "_delayed") ? "delayed and visited" : "visited"));
            t.addProperty("employeeStatusOnJob", st);
            if (!t.has("_km")) t.add("_km", new JsonObject());
            JsonObject km = t.getAsJsonObject("_km");
            km.addProperty(st, s.has("DistanceInKM") ? s.get("DistanceInKM").getAsLong() : 0);
            if (done) {          // distances from the DistanceInKM the app sends with each status
                long going = span(km, "OnWay", "arrived", "CheckedIn"), back = span(km, km.has("InWayBack") ? "InWayBack" : "CheckedOut", st);
                t.add("taskWorkingReport", jo("goingDistance", going + " KM", "returningDistance", back + " KM",
                        "totalDistance", going + back + " KM"));
            }
        }
        JsonObject rec = stamp(s, me);
        rec.addProperty("source", source);
        return rec;
    }

    /** The distance at the first of "to" that was recorded, minus the one at "from"; 0 when either is missing. */
    private static long span(JsonObject km, String from, String... to) {
        for (String k : to) if (km.has(k) && km.has(from)) return Math.max(0, km.get(k).getAsLong() - km.get(from).getAsLong());
        return 0;
    }

    private Reply report(JsonObject me, JsonObject b) {
        JsonObject t = taskOr404(str(b, "jobId"));
        if (!isEmployee(t, me) && !boss(me)) throw fail(403, "Task " + str(t, "id") + " is not assigned to you.");
        if (blank(str(b, "status"))) throw fail(422, "Choose the report status.");
        reports.add(stamp(b, me));
        t.addProperty("hasReport", 1);
        return okString("Report saved for task " + str(t, "id") + ".");
    }

    private Reply upload(JsonObject me, String contentType, byte[] body) {
        Matcher bm = Pattern.compile("(?i)^multipart/form-data;.*boundary=\"?([^\";]+)\"?").matcher(Objects.toString(contentType, ""));
        if (!bm.find()) throw fail(415, "Expected multipart/form-data.");
        Map<String, String> fields = new LinkedHashMap<>();
        List<Part> files = new ArrayList<>();
        for (Part part : multipart(body, bm.group(1))) {
            if (part.filename() == null) fields.put(part.name(), new String(part.bytes(), UTF_8));
            else files.add(part);
        }
        JsonObject t = taskOr404(fields.get("jobId"));
        if (!isEmployee(t, me) && !boss(me)) throw fail(403, "Task " + str(t, "id") + " is not assigned to you.");
        uploads.add(new Upload(str(me, "username"), fields, files));
        return ok(jo("message", files.size() + " images saved for task " + str(t, "id") + "."));
    }

    /** Splits a multipart/form-data body into its parts. */
    private static List<Part> multipart(byte[] body, String boundary) {
        byte[] first = ("--" + boundary).getBytes(ISO_8859_1), delim = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, first, 0), length = first.length;
        while (pos >= 0) {
            int start = pos + length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;   // the closing delimiter
            start += 2;                                                                         // CRLF after the delimiter
            int next = indexOf(body, delim, start), split = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            if (next < 0 || split < 0 || split > next) throw fail(400, "Malformed multipart body.");
            String headers = new String(body, start, split - start, UTF_8);
            parts.add(new Part(header(headers, "(?:^|[;\\s])name=\"([^\"]*)\""), header(headers, "filename=\"([^\"]*)\""),
                    header(headers, "(?m)^Content-Type:\\s*(\\S+)"), Arrays.copyOfRange(body, split + 4, next)));
            pos = next;
            length = delim.length;
        }
        return parts;
    }

    private static String header(String headers, String regex) {
        Matcher m = Pattern.compile("(?i)" + regex).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ lists

    private Stream<JsonObject> approved() { return tasks.values().stream().filter(t -> !bool(t, "_pending")); }

    private Stream<JsonObject> current(Predicate<JsonObject> whose) {
        LocalDate today = LocalDate.now();
        return approved().filter(whose)
                .filter(t -> OPEN.contains(status(t)) || !LocalDate.parse(str(t, "scheduleAt").substring(0, 10)).isBefore(today));
    }

    /**
     * Finished tasks as one role sees them: user = the tasks assigned to me, dispatcher = the ones I
     * created, transportation manager = the ones travelling by car, admin = all. The key "all" matches
     * every task; any other key is searched for in the task's text.
     */
    private Stream<JsonObject> history(JsonObject me, String key, String role) {
        if (!hasRole(me, role)) throw fail(403, "You do not have the role " + role + ".");
        Predicate<JsonObject> seen = switch (role) {
            case "user" -> t -> isEmployee(t, me);
            case "dispatcher" -> t -> createdBy(t, me);
            case "transportation manager" -> t -> carMeans.has(name(t, "transportationMean"));
            default -> t -> true;
        };
        String k = key.trim().toLowerCase(Locale.ROOT);
        return approved().filter(t -> HISTORY.contains(status(t))).filter(seen)
                .filter(t -> k.equals("all") || text(pub(t)).toLowerCase(Locale.ROOT).contains(k));
    }

    private static String text(JsonElement e) {
        if (e.isJsonPrimitive()) return e.getAsString() + "\n";
        if (e.isJsonObject()) return e.getAsJsonObject().entrySet().stream().map(x -> text(x.getValue())).collect(Collectors.joining());
        return "";
    }

    /** Date groups [{date, tasks}], each group's tasks by time, the groups oldest or newest first. */
    private static JsonArray groups(Stream<JsonObject> ts, boolean newestFirst) {
        Comparator<String> order = newestFirst ? Comparator.reverseOrder() : Comparator.naturalOrder();
        Map<String, JsonArray> byDay = new TreeMap<>(order);
        ts.sorted(Comparator.comparing(t -> str(t, "scheduleAt")))
                .forEach(t -> byDay.computeIfAbsent(str(t, "scheduleAt").substring(0, 10), d -> new JsonArray()).add(pub(t)));
        JsonArray out = new JsonArray();
        byDay.forEach((d, list) -> out.add(jo("date", d, "tasks", list)));
        return out;
    }

    private static JsonObject page(JsonArray groups, String pageNo) {
        int n = toInt(pageNo);
        if (n < 1) throw fail(400, "Pages start at 1.");
        JsonArray slice = new JsonArray();
        for (int i = (n - 1) * GROUPS_PER_PAGE; i < Math.min(groups.size(), n * GROUPS_PER_PAGE); i++) slice.add(groups.get(i));
        return jo("currentPage", n, "nextPage", n * GROUPS_PER_PAGE < groups.size(), "tasks", slice);
    }

    // ------------------------------------------------------------------ seed

    private void load(JsonObject seed) {
        settings = seed.getAsJsonObject("settings");
        cars = seed.getAsJsonObject("cars");
        carMeans = seed.getAsJsonObject("carMeans");
        seed.getAsJsonArray("users").forEach(u -> users.add(u.getAsJsonObject().deepCopy()));
        for (JsonElement e : seed.getAsJsonArray("customers")) {
            JsonObject c = e.getAsJsonObject();
            customers.add(jo("id", str(c, "id"), "name", str(c, "name"), "enName", str(c, "enName"), "aliasName", str(c, "aliasName"),
                    "_branches", c.get("branches").deepCopy(), "_pocs", c.get("pointOfContacts").deepCopy(), "_other", bool(c, "other")));
        }
        seed.getAsJsonArray("types").forEach(x -> types.add(x.getAsString()));
        seed.getAsJsonArray("categories").forEach(x -> categories.add(x.getAsString()));
        seed.getAsJsonArray("transportation").forEach(x -> means.add(x.getAsString()));
        LocalDate today = LocalDate.now();
        for (JsonElement e : seed.getAsJsonArray("tasks")) {
            JsonObject s = e.getAsJsonObject(), t = jo("id", str(s, "id"));
            for (String k : List.of("title", "description", "priority", "project", "serviceCall", "serviceOpportunity"))
                t.addProperty(k, Objects.toString(str(s, k), ""));
            t.addProperty("scheduleAt", today.plusDays(s.get("day").getAsInt()).atTime(LocalTime.parse(str(s, "time"))).format(AT));
            for (String k : List.of("status", "type", "category", "transportationMean")) if (s.has(k)) t.add(k, named(str(s, k)));
            t.addProperty("employeeStatusOnJob", str(s, "employeeStatusOnJob"));
            JsonObject c = customerOr404(str(s, "customer"));
            t.add("customer", pub(c));
            String where = "of seed task " + str(s, "id");
            t.add("branch", Objects.requireNonNull(find(c.getAsJsonArray("_branches"), str(s, "branch")), "branch " + where).deepCopy());
            t.add("pointOfContact", Objects.requireNonNull(find(c.getAsJsonArray("_pocs"), str(s, "pointOfContact")), "contact " + where).deepCopy());
            if (s.has("car")) {
                JsonObject car = find(cars.getAsJsonArray("companyCars"), str(s, "car"));
                t.add("companyCar", Objects.requireNonNull(car != null ? car : find(cars.getAsJsonArray("rentedCars"), str(s, "car"))).deepCopy());
            }
            t.add("employee", employee(userOr404(str(s, "employee"))));
            t.addProperty("hasReport", s.has("hasReport") ? s.get("hasReport").getAsInt() : 0);
            if (s.has("taskWorkingReport")) t.add("taskWorkingReport", s.get("taskWorkingReport").deepCopy());
            t.addProperty("_createdBy", str(s, "createdBy"));
            t.addProperty("_seq", nextSeq++);
            t.addProperty("_pending", bool(s, "pending"));
            if (s.has("cancelReason")) t.addProperty("_cancelReason", str(s, "cancelReason"));
            tasks.put(toInt(str(s, "id")), t);
            nextTaskId = Math.max(nextTaskId, toInt(str(s, "id")) + 1);
        }
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject user(String name) {
        return name == null ? null : users.stream().filter(u -> str(u, "username").equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private JsonObject userOr404(String name) {
        JsonObject u = user(name);
        if (u == null) throw fail(404, "No user " + name + ".");
        return u;
    }

    private JsonObject userByEmail(String email) {
        return email == null ? null : users.stream().filter(u -> str(u, "email").equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    private JsonObject taskOr404(String id) {
        JsonObject t = tasks.get(toInt(id));
        if (t == null) throw fail(404, "No task " + id + ".");
        return t;
    }

    private JsonObject customerOr404(String id) {
        return customers.stream().filter(c -> str(c, "id").equals(id)).findFirst().orElseThrow(() -> fail(404, "No customer " + id + "."));
    }

    private static JsonObject employee(JsonObject u) { return jo("id", u.get("id"), "username", str(u, "username"), "name", str(u, "name")); }
    private static boolean hasRole(JsonObject u, String role) { return u.getAsJsonArray("roles").contains(new JsonPrimitive(role)); }
    private static boolean boss(JsonObject u) { return hasRole(u, "dispatcher") || hasRole(u, "admin"); }

    private static void need(JsonObject u, String... roles) {
        for (String r : roles) if (hasRole(u, r)) return;
        throw fail(403, "This needs the role " + String.join(" or ", roles) + ".");
    }

    private static boolean isEmployee(JsonObject t, JsonObject u) { return obj(t, "employee").get("id").equals(u.get("id")); }
    private static boolean createdBy(JsonObject t, JsonObject u) { return str(u, "username").equalsIgnoreCase(str(t, "_createdBy")); }
    private static String status(JsonObject t) { return name(t, "status"); }

    /** Reads the app's "date time" forms, e.g. "2024-5-7 9:5", "2024-05-07 14:30 PM", "2024-05-07T09:30:00". */
    private static LocalDateTime when(String s) {
        Matcher m = Pattern.compile("^\\s*(\\d{4})-(\\d{1,2})-(\\d{1,2})[ T]+(\\d{1,2})\\s*:\\s*(\\d{1,2})"
                + "(?:\\s*:\\s*(\\d{1,2}))?\\s*([AaPp][Mm])?\\s*$")
                .matcher(Objects.toString(s, ""));
        if (!m.matches()) throw fail(422, "The date and time are not valid: " + s);
        int hour = Integer.parseInt(m.group(4));            // 24-hour even with AM/PM: the app formats "HH:mm aa"
        if ("PM".equalsIgnoreCase(m.group(7)) && hour < 12) hour += 12;
        if ("AM".equalsIgnoreCase(m.group(7)) && hour == 12) hour = 0;
        try {
            return LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), hour,
                    Integer.parseInt(m.group(5)), m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        } catch (DateTimeException e) {
            throw fail(422, "The date and time are not valid: " + s);
        }
    }

    private static boolean is(String[] l, String... pattern) {
        if (l.length != pattern.length) return false;
        for (int i = 0; i < l.length; i++) if (!pattern[i].equals("*") && !pattern[i].equals(l[i])) return false;
        return true;
    }

    private static JsonObject find(JsonArray a, String id) {
        if (id != null) for (JsonElement e : a) if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        return null;
    }

    /** Builds an object from key, value pairs; null values are left out. */
    private static JsonObject jo(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) o.add(k, e);
            else if (v instanceof Number n) o.addProperty(k, n);
            else if (v instanceof Boolean b) o.addProperty(k, b);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    /** The object without its internal "_" keys: what the app gets. */
    private static JsonObject pub(JsonObject o) {
        JsonObject c = new JsonObject();
        o.entrySet().forEach(e -> { if (!e.getKey().startsWith("_")) c.add(e.getKey(), e.getValue().deepCopy()); });
        return c;
    }

    private static JsonObject stamp(JsonObject o, JsonObject me) {
        JsonObject c = o.deepCopy();
        c.addProperty("username", str(me, "username"));
        c.addProperty("receivedAt", LocalDateTime.now().format(AT));
        return c;
    }

    private static List<JsonObject> copies(List<JsonObject> l) { return l.stream().map(JsonObject::deepCopy).collect(Collectors.toList()); }
    private static Collector<JsonElement, ?, JsonArray> toArray() {
        return Collector.of(JsonArray::new, JsonArray::add, (a, b) -> { a.addAll(b); return a; });
    }
    private static JsonObject named(String n) { return jo("name", n); }
    private static String name(JsonObject t, String key) { return str(obj(t, key), "name"); }
    private static JsonObject obj(JsonObject o, String k) { return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null; }
    private static String str(JsonObject o, String k) { return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null; }
    private static boolean bool(JsonObject o, String k) { return o.has(k) && o.get(k).isJsonPrimitive() && o.get(k).getAsBoolean(); }
    private static boolean blank(String s) { return s == null || s.isBlank(); }
    private static JsonObject object(byte[] body) { return JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject(); }

    private static int toInt(String s) {
        try { return Integer.parseInt(Objects.toString(s, "").trim()); } catch (NumberFormatException e) { return -1; }
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> f = new HashMap<>();
        for (String kv : new String(body, UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return f;
    }

    private byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) { return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String message(String m) { return jo("message", m).toString(); }
    private static Fail fail(int code, String m) { return new Fail(code, message(m), JSON); }
    private static Fail failText(int code, String m) { return new Fail(code, m, TEXT); }
    private static Reply ok(JsonElement e) { return new Reply(200, e.toString(), JSON); }
    /** The reply to a Callback<String>: a JSON string literal, which Retrofit's Gson converter reads as the text. */
    private Reply okString(String s) { return new Reply(200, gson.toJson(s), JSON); }
}
