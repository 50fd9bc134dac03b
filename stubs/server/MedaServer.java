/*
 * Stand-in for the servers the app calls and that can't be had here: the app's backend (OTP
 * sign-in, registration with a JWT, contacts, settings, XMPP token, items, downloads), the MedaPay
 * gate (accounts and the payment pages), the airtime API, the school and events API and the shi
 * game status. One plain Java program (JDK's com.sun.net.httpserver + Gson), state in memory,
 * every answer computed from that state.
 *
 * Listening URL: system property meda.server (default http://127.0.0.1:8765). Path prefixes:
 *   /api/      backend           (what the Keys stand-in hands out as the app's endpoints)
 *   /medapay   MedaPay gate      (no trailing slash: the app appends "/..." itself)
 *   /airtime/  airtime API
 *   /school/   school and events API
 *   /shi/      shi game status
 *   /files/    downloads (mini-app .mdp packages ...) from the folder in meda.server.files
 * Paths the app writes with a leading slash (/dev/..., /items/..., /initiatePayment, shi's /)
 * resolve from the host root and drop the prefix, so every route answers with or without it.
 * Settings are system properties, see DEFAULTS. Run: see main().
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class MedaServer {
    public static final String API = "/api/", MEDAPAY = "/medapay", AIRTIME = "/airtime/",
            SCHOOL = "/school/", SHI = "/shi/", FILES = "/files/";

    private static final Map<String, String> DEFAULTS = new HashMap<>();

    static {
        String[] d = {
                "meda.server", "http://127.0.0.1:8765",
                "meda.jwt.secret", "meda-dev-secret",     // HS256 key of the bearer tokens
                "meda.jwt.ttl", "2592000",                // token lifetime, seconds
                "meda.otp.ttl", "300",                    // OTP code lifetime, seconds
                "meda.airtimeApiKey", "airtime-dev-key",  // X-API-Key the airtime API expects
                "meda.schoolApiKey", "school-dev-key",    // X-API-Key the school API expects
                "meda.pay.initialBalance", "1000.00",     // MedaPay balance of a new user
                "meda.server.files", "server-files",      // folder served under /files/
                "meda.server.tessdata", "/usr/share/tesseract-ocr/5/tessdata", // Debian's trained data, under /files/tessdata/
                "meda.server.seed", "",                   // JSON file replacing the built-in SEED
                "meda.shi.start", "",                     // epoch ms of the shi game (default: start + 10 min)
                "meda.shi.prize", "10000",
                "meda.xmpp.domain", "im.chat.example"};
        for (int i = 0; i < d.length; i += 2) DEFAULTS.put(d[i], d[i + 1]);
    }

    /** A setting: the system property, else its default. */
    public static String setting(String key) {
        String def = DEFAULTS.get(key);
        return System.getProperty(key, def == null ? "" : def);
    }

    /** The URL of one API, e.g. url(API) = http://127.0.0.1:8765/api/. */
    public static String url(String prefix) {
        return setting("meda.server").replaceAll("/+$", "") + prefix;
    }

    /**
     * The customEncryptor transform, shared with the Keys stand-in: Base64-decode input, XOR
     * each byte with the UTF-8 bytes of phrase (repeated), Base64-encode. Applying it twice gives
     * the input back. The server sends customEncryptor(base64(json), accountNumber); the app's
     * Keys.passToCustomEncryptor(body, accountNumber) then gets base64(json) and decodes it.
     */
    public static String customEncryptor(String input, String phrase) {
        byte[] b = Base64.getMimeDecoder().decode(input), k = phrase.getBytes(UTF_8);
        for (int i = 0; k.length > 0 && i < b.length; i++) b[i] ^= k[i % k.length];
        return Base64.getEncoder().encodeToString(b);
    }

    /** The XMPP password of a user (local part = phone number): what users/auth/tokens hands out. */
    public static String xmppPassword(String localpart) {
        return hex(hmac("xmpp:" + localpart)).substring(0, 32);
    }

    // ---- start and stop

    private static HttpServer server;
    private static ExecutorService pool;

    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", MedaServer::handle);
        server.setExecutor(pool = Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    /** java -cp target/classes:<gson jar> server.MedaServer */
    public static void main(String[] args) throws IOException {
        int port = URI.create(setting("meda.server")).getPort();
        start(port < 0 ? 80 : port);
        System.out.println("Stand-in server on " + setting("meda.server") + " (api " + API + ", medapay "
                + MEDAPAY + ", airtime " + AIRTIME + ", school " + SCHOOL + ", shi " + SHI + ", files " + FILES + ")");
    }

    // ---- state

    private static final Gson G = new GsonBuilder().serializeNulls().create();
    private static final SecureRandom RNG = new SecureRandom();
    private static final Map<String, JsonObject> otps = new HashMap<>(), bills = new HashMap<>(),
            items = new HashMap<>(), purchases = new LinkedHashMap<>(), students = new LinkedHashMap<>(),
            fees = new LinkedHashMap<>(), events = new LinkedHashMap<>(), tickets = new LinkedHashMap<>();
    private static final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private static final Map<Long, byte[]> photos = new HashMap<>();
    private static final Map<String, Integer> stock = new TreeMap<>();
    private static final List<JsonObject> txns = new ArrayList<>();
    private static long seq, shiStart;

    /** Clears all state and loads the seed (meda.server.seed, else SEED). */
    public static synchronized void reset() throws IOException {
        for (Map<?, ?> m : new Map<?, ?>[]{otps, bills, items, purchases, students, fees, events, tickets, users, photos, stock})
            m.clear();
        txns.clear();
        seq = 1000;
        String s = setting("meda.shi.start");
        shiStart = s.isEmpty() ? System.currentTimeMillis() + 600_000 : Long.parseLong(s);
        String file = setting("meda.server.seed");
        seed(file.isEmpty() ? SEED : new String(Files.readAllBytes(Paths.get(file)), UTF_8));
    }

    /** The built-in catalogue: airtime stock, items, students with fees, events with ticket types. */
    private static final String SEED = "{'airtime':{'5':50,'10':50,'25':20,'50':20,'100':10},"
            + "'items':[{'itemCode':'ITEM-1','paymentCategory':'Subscription','paymentName':'Monthly plan',"
            + "'paymentOrg':'Meda Demo Org','paymentDescription':'One month of service','paymentAmount':150,"
            + "'expiryDate':null,'itemImage':null}],"
            + "'students':[{'student':'EDU-STU-0001','student_name':'Liya Tesfaye Alemu','guardian':'251911000001',"
            + "'fees':[{'category':'Tuition Fee','description':'First term','amount':2500,'due_date':'2030-09-30'},"
            + "{'category':'Transport Fee','amount':600,'due_date':'2030-06-30','paid':true}]}],"
            + "'events':[{'event_id':'EV-0001','event_name':'Jazz Night','event_category':'Music',"
            + "'event_description':'An evening of live jazz','event_location':'Addis Ababa','lon':38.76,'lat':9.01,"
            + "'event_organizer':'Meda Events','event_image':'','days':7,"
            + "'tickets':[{'ticket_name':'Regular','ticket_price':150},{'ticket_name':'VIP','ticket_price':500},"
            + "{'ticket_name':'Free entry','ticket_price':0}]}]}";

    /** Adds a catalogue in the SEED's form (tests may call it with their own). */
    public static synchronized void seed(String json) {
        JsonObject s = JsonParser.parseString(json).getAsJsonObject();
        if (s.has("airtime")) for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("airtime").entrySet())
            stock.put(num(e.getKey()).toPlainString(), e.getValue().getAsInt());
        if (s.has("items")) for (JsonElement e : s.getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject();
            if (!i.has("startDate")) i.addProperty("startDate", System.currentTimeMillis());
            items.put(str(i, "itemCode"), i);
        }
        if (s.has("students")) for (JsonElement e : s.getAsJsonArray("students")) {
            JsonObject st = e.getAsJsonObject(), out = new JsonObject();
            out.addProperty("student", str(st, "student"));
            out.addProperty("student_name", str(st, "student_name"));
            out.addProperty("guardian", key(str(st, "guardian")));
            students.put(str(st, "student"), out);
            for (JsonElement f : st.getAsJsonArray("fees")) newFee(out, f.getAsJsonObject());
        }
        if (s.has("events")) for (JsonElement e : s.getAsJsonArray("events")) newEvent(e.getAsJsonObject());
    }

    // ---- HTTP plumbing

    private static final class Fail extends RuntimeException {
        final int code;
        final JsonElement body;

        Fail(int code, JsonElement body) {
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    private static Fail fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", String.valueOf(code));
        o.addProperty("message", message);
        return new Fail(code, o);
    }

    private static final class Req {
        final HttpExchange x;
        final String method, prefix, path;
        final Map<String, String> q = new HashMap<>();
        final byte[] body;
        String[] g;

        Req(HttpExchange x) throws IOException {
            this.x = x;
            method = x.getRequestMethod();
            String p = x.getRequestURI().getPath().replaceFirst("^/+", "");
            String first = p.split("/", 2)[0];
            boolean known = first.matches("api|medapay|airtime|school|shi|files");
            prefix = known ? first : null;
            path = known ? (p.length() > first.length() ? p.substring(first.length() + 1) : "") : p;
            String raw = x.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
            body = readAll(x.getRequestBody());
        }

        boolean is(String m, String regex) {
            Matcher mt = Pattern.compile(regex).matcher(path);
            if (!method.equals(m) || !mt.matches()) return false;
            g = new String[mt.groupCount() + 1];
            for (int i = 0; i < g.length; i++) g[i] = mt.group(i);
            return true;
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (Exception e) {
                throw fail(400, "Malformed JSON");
            }
        }

        String header(String n) {
            String v = x.getRequestHeaders().getFirst(n);
            return v == null ? "" : v;
        }
    }

    private static void handle(HttpExchange x) throws IOException {
        int code = 200;
        Object out;
        try {
            Req r = new Req(x);
            synchronized (MedaServer.class) {
                out = route(r);
            }
        } catch (Fail f) {
            code = f.code;
            out = f.body;
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = fail(500, String.valueOf(e)).body;
        }
        byte[] b;
        String type;
        if (out == null) {
            x.sendResponseHeaders(204, -1);
            x.close();
            return;
        } else if (out instanceof byte[]) {
            b = (byte[]) out;
            type = x.getRequestURI().getPath().matches(".*\\.(mdp|zip)$") ? "application/zip" : "application/octet-stream";
        } else if (out instanceof String) {
            b = ((String) out).getBytes(UTF_8);
            type = ((String) out).startsWith("<!doctype html>") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
        } else {
            b = G.toJson((JsonElement) out).getBytes(UTF_8);
            type = "application/json; charset=utf-8";
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    private static Object route(Req r) throws IOException {
        if ("files".equals(r.prefix)) return file(r.path);
        if (r.is("GET", "")) return shi();
        // backend
        if (r.is("POST", "users/auth/otp/requests")) return otpRequest(r.json());
        if (r.is("POST", "users/auth/otp/requests/([^/]+)/resend")) return otpIssue(r.g[1], otps.get(r.g[1]));
        if (r.is("POST", "users/auth/otp/verify")) return otpVerify(r.json());
        if (r.is("POST", "users/auth/register")) return register(r);
        if (r.is("PUT", "users/auth/register")) return edit(auth(r), r.json());
        if (r.is("GET", "users/upic/([^/]+)")) return photo(r.g[1]);
        if (r.is("GET", "users/auth/tokens")) return obj("bearerToken", xmppPassword(String.valueOf(phone(auth(r)))));
        if (r.is("GET", "users/myaccount/contacts")) return contacts(auth(r));
        if (r.is("POST", "contacts")) return addContacts(auth(r), r.json());
        if (r.is("DELETE", "contacts")) return deleteContacts(auth(r), r.json());
        if (r.is("GET", "settings/?")) return settings(auth(r));
        if (r.is("GET", "settings/(.+)")) return setting(auth(r), r.g[1]);
        if (r.is("PUT", "settings/?")) return putSetting(auth(r), r.json());
        if (r.is("GET", "items/([^/]+)")) return item(r.g[1]);
        if (r.is("POST", "initiatePayment")) return initiatePayment(r.json());
        // MedaPay
        if (r.is("GET", "accounts/balance/([^/]+)")) return balance(r.g[1]);
        if (r.is("GET", "accounts/history/([^/]+)")) return history(r.g[1], r.q);
        if (r.is("GET", "accounts/transaction/([^/]+)")) return transaction(r.g[1]);
        if (r.is("POST", "accounts/device-token")) return deviceToken(r.json());
        if (r.is("GET", "v2/pay/m/([^/]+)")) return page(r, billOrder(r.g[1]));
        if (r.is("GET", "v2/pay/m")) return page(r, decodeA(r.q.get("_a")));
        if (r.is("GET", "accounts/pay|pay/merchant-pay")) return page(r, queryOrder(r.q));
        if (r.is("POST", "v2/pay/confirm")) return confirm(r.json());
        // airtime
        if (r.is("GET", "dev/availability")) return availability();
        if (r.is("POST", "dev/purchaseairtime/([^/]+)")) return buyAirtime(r.g[1], r.json());
        if (r.is("GET", "dev/mypurchases/([^/]+)")) return myPurchases(apiKey(r, "meda.airtimeApiKey").g[1]);
        // school and events
        if (r.is("GET", "dev/school/students/([^/]+)")) return studentsOf(apiKey(r, "meda.schoolApiKey").g[1]);
        if (r.is("GET", "dev/school/studentfees/([^/]+)")) return feesOf(apiKey(r, "meda.schoolApiKey").g[1]);
        if (r.is("GET", "dev/school/getfee/([^/]+)")) return obj("fee", found(fees.get(apiKey(r, "meda.schoolApiKey").g[1])));
        if (r.is("POST", "dev/school/payschoolbill/([^/]+)")) return payFee(r.g[1]);
        if (r.is("POST", "dev/activatepayment/school")) return activateFee(apiKey(r, "meda.schoolApiKey").json());
        if (r.is("GET", "dev/events/events")) return eventList(apiKey(r, "meda.schoolApiKey"));
        if (r.is("GET", "dev/events/events/([^/]+)")) return obj("result", found(events.get(apiKey(r, "meda.schoolApiKey").g[1])));
        if (r.is("POST", "dev/events/purchase")) return buyTicket(apiKey(r, "meda.schoolApiKey").json());
        if (r.is("POST", "dev/activatepayment/event")) return activateTicket(apiKey(r, "meda.schoolApiKey").json());
        if (r.is("GET", "dev/events/tickets/([^/]+)")) return obj("result", found(tickets.get(apiKey(r, "meda.schoolApiKey").g[1])));
        if (r.is("GET", "dev/events/soldticket/([^/]+)")) return soldTicket(apiKey(r, "meda.schoolApiKey").g[1]);
        if (r.is("POST", "dev/events/redeem_ticket")) return redeem(apiKey(r, "meda.schoolApiKey").json());
        if (r.is("GET", "dev/events/history/([^/]+)")) return ticketHistory(apiKey(r, "meda.schoolApiKey").g[1]);
        throw fail(404, "No route for " + r.method + " /" + r.path);
    }

    // ---- backend: sign-in, registration, tokens

    private static JsonObject otpRequest(JsonObject j) {
        long phone = j.has("phoneNumber") ? j.get("phoneNumber").getAsLong() : 0;
        if (phone <= 0) throw fail(400, "phoneNumber required");
        String id = UUID.randomUUID().toString();
        JsonObject o = obj("phone", phone);
        otps.put(id, o);
        return otpIssue(id, o);
    }

    /** Issues a fresh code for the request (new or resent) and prints it, as an SMS would carry it. */
    private static JsonObject otpIssue(String id, JsonObject o) {
        if (o == null) throw fail(404, "Unknown auth request");
        String code = String.format("%05d", RNG.nextInt(100_000)); // the app takes 5 digits
        long exp = System.currentTimeMillis() + 1000 * Long.parseLong(setting("meda.otp.ttl"));
        o.addProperty("code", code);
        o.addProperty("exp", exp);
        System.out.println("OTP for +" + o.get("phone").getAsLong() + ": " + code + " (request " + id + ")");
        JsonObject out = obj("authRequestId", id);
        out.addProperty("expiryDateTime", exp);
        return out;
    }

    private static JsonObject otpVerify(JsonObject j) {
        String id = str(j, "authRequestId");
        JsonObject o = otps.get(id);
        if (o == null || o.get("exp").getAsLong() < System.currentTimeMillis()) throw fail(404, "Code expired");
        if (!o.get("code").getAsString().equals(first(j, "code", "otp"))) throw fail(401, "Invalid code");
        otps.remove(id);
        long phone = o.get("phone").getAsLong();
        JsonObject u = byPhone(String.valueOf(phone)), out;
        if (u != null) {
            out = obj("bearerToken", userToken(u));
        } else {
            JsonObject c = obj("typ", "registration");
            c.addProperty("phone", phone);
            out = obj("bearerToken", jwt(c));
        }
        out.addProperty("isNewUser", u == null);
        return out;
    }

    /** POST users/auth/register, JSON or multipart (form fields + "file" photo), with the token from verify. */
    private static JsonObject register(Req r) {
        JsonObject c = verify(r.header("Authorization").replaceFirst("^Bearer ", ""));
        if (c == null) throw fail(401, "Unauthorized");
        String phone = c.has("phone") ? c.get("phone").getAsString() : c.get("preferred_username").getAsString();
        JsonObject f = new JsonObject();
        byte[] photo = null;
        if (r.header("Content-Type").startsWith("multipart/")) {
            for (Map.Entry<String, byte[]> e : multipart(r).entrySet())
                if (e.getKey().equals("file")) photo = e.getValue();
                else f.addProperty(e.getKey(), new String(e.getValue(), UTF_8));
        } else f = r.json();
        if (str(f, "firstName").isEmpty()) throw fail(400, "firstName required");
        JsonObject u = byPhone(phone);
        if (u == null) {
            long id = ++seq;
            u = obj("medaId", id);
            u.addProperty("phone", Long.parseLong(phone));
            u.addProperty("legacyId", 0);
            u.addProperty("email", "");
            u.addProperty("balance", setting("meda.pay.initialBalance"));
            u.add("contacts", new JsonObject());
            u.add("settings", new JsonObject());
            u.addProperty("version", 0);
            users.put(id, u);
        }
        for (String k : new String[]{"firstName", "lastName", "gender", "city", "country", "birthDate", "metadata"})
            if (f.has(k)) u.add(k, f.get(k));
        if (photo != null) photos.put(id(u), photo);
        return obj("bearerToken", userToken(u));
    }

    private static JsonObject edit(JsonObject u, JsonObject j) {
        for (String k : new String[]{"firstName", "lastName"}) if (!str(j, k).isEmpty()) u.add(k, j.get(k));
        return obj("bearerToken", userToken(u));
    }

    private static byte[] photo(String medaId) {
        byte[] b = medaId.matches("\\d+") ? photos.get(Long.parseLong(medaId)) : null;
        if (b == null) throw fail(404, "No photo");
        return b;
    }

    /** The claims the app reads into UserInfo (persistence/User): sub, iat, exp, names, phone, session, jid. */
    private static String userToken(JsonObject u) {
        JsonObject c = obj("sub", id(u));
        c.addProperty("email", str(u, "email"));
        c.addProperty("given_name", str(u, "firstName"));
        c.addProperty("family_name", str(u, "lastName"));
        c.addProperty("preferred_username", phone(u));
        c.addProperty("sessionId", UUID.randomUUID().toString());
        c.addProperty("jid", phone(u) + "@" + setting("meda.xmpp.domain"));
        c.addProperty("legacyId", u.get("legacyId").getAsLong());
        return jwt(c);
    }

    private static String jwt(JsonObject claims) {
        long now = System.currentTimeMillis() / 1000;
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + Long.parseLong(setting("meda.jwt.ttl")));
        String s = b64u("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(UTF_8)) + "." + b64u(G.toJson(claims).getBytes(UTF_8));
        return s + "." + b64u(hmac(s));
    }

    /** The claims of a token signed by this server and not expired, else null. */
    private static JsonObject verify(String token) {
        String[] p = token.trim().split("\\.");
        if (p.length != 3 || !MessageDigest.isEqual(b64u(hmac(p[0] + "." + p[1])).getBytes(UTF_8), p[2].getBytes(UTF_8)))
            return null;
        JsonObject c = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[1]), UTF_8)).getAsJsonObject();
        return c.get("exp").getAsLong() * 1000 < System.currentTimeMillis() ? null : c;
    }

    /** The user of the request's permanent bearer token, else 401. */
    private static JsonObject auth(Req r) {
        JsonObject c = verify(r.header("Authorization").replaceFirst("^Bearer ", ""));
        JsonObject u = c == null || !c.has("sessionId") ? null : users.get(c.get("sub").getAsLong());
        if (u == null) throw fail(401, "Unauthorized");
        return u;
    }

    // ---- backend: contacts, settings, items, files

    private static JsonArray contacts(JsonObject u) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonElement> e : u.getAsJsonObject("contacts").entrySet()) {
            JsonObject p = byPhone(e.getKey()), c = e.getValue().getAsJsonObject();
            if (p == null || p == u) continue;
            JsonObject o = obj("rowid", id(p));
            o.addProperty("userId", String.valueOf(id(p)));
            o.addProperty("name", str(c, "name"));
            o.addProperty("phoneNumber", str(c, "phone"));
            o.addProperty("jId", phone(p) + "@" + setting("meda.xmpp.domain"));
            o.addProperty("lastSeen", 0);
            o.add("dataContent", new JsonArray());
            a.add(o);
        }
        return a;
    }

    private static JsonObject addContacts(JsonObject u, JsonObject j) {
        int added = 0;
        JsonObject book = u.getAsJsonObject("contacts");
        for (JsonElement e : arr(j, "contacts")) {
            String phone = str(e.getAsJsonObject(), "phoneNumber");
            if (key(phone).isEmpty()) continue;
            JsonObject c = obj("name", str(e.getAsJsonObject(), "contactName"));
            c.addProperty("phone", phone);
            book.add(key(phone), c);
            JsonObject p = byPhone(phone);
            if (p != null && p != u) added++;
        }
        u.addProperty("version", u.get("version").getAsInt() + 1);
        JsonObject out = obj("contactsAdded", added);
        out.addProperty("latestVersion", u.get("version").getAsString());
        return out;
    }

    private static JsonObject deleteContacts(JsonObject u, JsonObject j) {
        int n = 0;
        for (JsonElement e : arr(j, "contacts")) if (u.getAsJsonObject("contacts").remove(key(e.getAsString())) != null) n++;
        u.addProperty("version", u.get("version").getAsInt() + 1);
        return obj("contactsDeleted", n);
    }

    private static JsonArray settings(JsonObject u) {
        JsonArray a = new JsonArray();
        for (String k : u.getAsJsonObject("settings").keySet()) a.add(setting(u, k));
        return a;
    }

    private static JsonObject setting(JsonObject u, String k) {
        JsonObject o = obj("key", k);
        o.add("value", found(u.getAsJsonObject("settings").get(k)));
        return o;
    }

    private static Object putSetting(JsonObject u, JsonObject j) {
        if (str(j, "key").isEmpty() || !j.has("value")) throw fail(400, "key and value required");
        u.getAsJsonObject("settings").add(str(j, "key"), j.get("value"));
        return null;
    }

    private static JsonObject item(String code) {
        JsonObject i = items.get(code), out = obj("status", i == null ? "error" : "success");
        out.add("itemData", i);
        if (i == null) out.addProperty("message", "No item " + code);
        return out;
    }

    private static JsonObject initiatePayment(JsonObject j) {
        JsonObject i = items.get(str(j, "itemCode"));
        if (i == null) return obj("status", "error");
        JsonObject b = bill(num(str(i, "paymentAmount")), str(i, "paymentOrg"), "item", str(j, "itemCode"));
        JsonObject out = obj("status", "success");
        out.addProperty("type", "MEDAPAY");
        out.addProperty("merchantId", str(i, "paymentOrg"));
        out.addProperty("billReferenceNumber", str(b, "ref"));
        out.addProperty("paymentLink", payLink(b));
        out.addProperty("message", str(i, "paymentName") + " for " + str(j, "customerName"));
        return out;
    }

    private static byte[] file(String rel) throws IOException {
        boolean tess = rel.startsWith("tessdata/");
        Path base = Paths.get(setting(tess ? "meda.server.tessdata" : "meda.server.files")).toAbsolutePath().normalize(),
                f = base.resolve(tess ? rel.substring("tessdata/".length()) : rel).normalize();
        if (!f.startsWith(base) || !Files.isRegularFile(f)) throw fail(404, "No file " + rel);
        return Files.readAllBytes(f);
    }

    // ---- MedaPay: accounts, payment pages, payments

    private static JsonObject balance(String uuid) {
        JsonObject u = findUser(uuid), out = obj("Status", u == null ? "Failed" : "Success");
        out.addProperty("AvailableBalance", u == null ? "0.00" : str(u, "balance"));
        out.addProperty("CurrencyCode", "ETB");
        if (u == null) {
            out.add("error", fail(404, "No account " + uuid).body);
            throw new Fail(404, out);
        }
        return out;
    }

    private static JsonObject history(String uuid, Map<String, String> q) {
        JsonObject u = findUser(uuid);
        if (u == null) throw fail(404, "No account " + uuid);
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1"))), size = Math.max(1, Integer.parseInt(q.getOrDefault("size", "20")));
        List<JsonObject> mine = new ArrayList<>();
        for (int i = txns.size() - 1; i >= 0; i--) {
            JsonObject t = txns.get(i);
            boolean in = t.has("to") && t.get("to").getAsLong() == id(u), out = t.has("from") && t.get("from").getAsLong() == id(u);
            if (!in && !out) continue;
            JsonObject h = obj("amount", str(t, "amount"));
            h.addProperty("date", iso(t.get("date").getAsLong()));
            h.addProperty("recieved", in);
            h.addProperty("peer", str(t, in ? "fromLabel" : "toLabel"));
            mine.add(h);
        }
        JsonObject r = obj("total", mine.size());
        r.addProperty("limit", size);
        r.addProperty("page", page);
        r.addProperty("pages", (mine.size() + size - 1) / size);
        r.add("history", G.toJsonTree(mine.subList(Math.min(mine.size(), (page - 1) * size), Math.min(mine.size(), page * size))));
        return r;
    }

    private static JsonObject transaction(String id) {
        for (JsonObject t : txns)
            if (str(t, "id").equals(id) || str(t, "transactionID").equals(id))
                return obj("success", obj("code", "00", "message", "Paid " + str(t, "amount") + " Br to " + str(t, "toLabel")));
        throw new Fail(404, obj("error", obj("code", "404", "message", "No transaction " + id)));
    }

    private static JsonObject deviceToken(JsonObject j) {
        JsonObject u = findUser(str(j, "medaId"));
        if (u == null) u = findUser(str(j, "phoneNumber"));
        if (u == null || str(j, "deviceToken").isEmpty()) throw fail(400, "Unknown account or empty token");
        u.addProperty("deviceToken", str(j, "deviceToken"));
        return obj("message", "Device token saved for " + id(u));
    }

    private static JsonObject billOrder(String ref) {
        JsonObject b = bills.get(ref);
        if (b == null) return obj("error", "No bill " + ref);
        JsonObject o = obj("ref", ref);
        o.addProperty("amount", str(b, "amount"));
        o.addProperty("payee", str(b, "payee"));
        return o;
    }

    /** The type-2 payload: Base64 of JSON without padding, its first five characters moved to the end. */
    private static JsonObject decodeA(String a) {
        try {
            String s = a.substring(a.length() - 5) + a.substring(0, a.length() - 5);
            JsonObject p = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(s + "==".substring(0, (4 - s.length() % 4) % 4)), UTF_8)).getAsJsonObject();
            JsonObject o = obj("amount", str(p, "amount"));
            o.addProperty("payee", str(p, "merchant"));
            o.addProperty("merchant", str(p, "merchant"));
            o.addProperty("transactionID", str(p, "transactionID"));
            o.addProperty("payer", str(p, "phoneNumber"));
            return o;
        } catch (RuntimeException e) {
            return obj("error", "Malformed payment request");
        }
    }

    private static JsonObject queryOrder(Map<String, String> q) {
        JsonObject o = G.toJsonTree(q).getAsJsonObject();
        String to = first(o, "recieverPhoneNumber", "recieverUUID", "merchantID");
        o.addProperty("payee", to);
        o.addProperty("payer", str(o, "senderUUID"));
        return o;
    }

    /** The gate page: shows the order and, on Pay, posts it to v2/pay/confirm and reports to the app's MedaPay bridge. */
    private static String page(Req r, JsonObject order) {
        String confirm = "/" + (r.prefix == null ? "" : r.prefix + "/") + "v2/pay/confirm";
        return "<!doctype html><html><head><meta name=viewport content='width=device-width'><title>MedaPay</title></head><body>"
                + "<h3 id=t></h3><p id=m></p><button id=b onclick='pay()'>Pay</button> <button onclick='if(B)B.closeWindow()'>Cancel</button>"
                + "<script>var o=" + G.toJson(order).replace("</", "<\\/") + ",B=window.MedaPay,d={};"
                + "try{d=JSON.parse(B.medaDetails())}catch(e){}"
                + "function show(){document.getElementById('t').textContent=o.error||((o.amount||'?')+' Br to '+o.payee)}"
                + "function pay(){o.payer=o.payer||d.phoneNumber||d.senderUUID||'';"
                + "var x=new XMLHttpRequest();x.open('POST','" + confirm + "');x.setRequestHeader('Content-Type','application/json');"
                + "x.onload=function(){var r=JSON.parse(x.responseText);document.getElementById('m').textContent=r.message;if(!B)return;"
                + "if(r.result=='SUCCESS')B.onSuccess(x.responseText);else if(r.result=='NO_SENDER')B.senderNotFound();"
                + "else if(r.result=='NO_RECEIVER')B.receiverNotFound();else B.genericError(r.code,r.message)};x.send(JSON.stringify(o))}"
                + "try{B.paymentRefresh=show}catch(e){}show();if(o.error&&B)B.genericError('404',o.error);"
                + "</script></body></html>";
    }

    /** Moves money from the payer to the bill's payee or the named receiver, and settles the bill. */
    private static JsonObject confirm(JsonObject j) {
        JsonObject payer = findUser(str(j, "payer")), payee = null, b = null;
        if (payer == null) return result("NO_SENDER", "404", "Sender not found");
        String label;
        BigDecimal amount;
        if (!str(j, "ref").isEmpty()) {
            b = bills.get(str(j, "ref"));
            if (b == null) return result("ERROR", "404", "No bill " + str(j, "ref"));
            if (b.get("paid").getAsBoolean()) return result("ERROR", "409", "Bill already paid");
            amount = num(str(b, "amount"));
            label = str(b, "payee");
        } else {
            String to = first(j, "recieverUUID", "recieverPhoneNumber", "merchant", "merchantID");
            payee = findUser(to);
            if (to.isEmpty() || payee == null && first(j, "merchant", "merchantID").isEmpty()) return result("NO_RECEIVER", "404", "Receiver not found");
            label = payee != null ? "+" + phone(payee) : to;
            try {
                amount = num(str(j, "amount"));
            } catch (NumberFormatException e) {
                return result("ERROR", "400", "Invalid amount");
            }
        }
        if (amount.signum() < 0) return result("ERROR", "400", "Invalid amount");
        BigDecimal left = num(str(payer, "balance")).subtract(amount);
        if (left.signum() < 0) return result("ERROR", "51", "Insufficient balance");
        payer.addProperty("balance", left.setScale(2).toPlainString());
        if (payee != null) payee.addProperty("balance", num(str(payee, "balance")).add(amount).setScale(2).toPlainString());
        JsonObject t = obj("id", "TX" + (++seq));
        t.addProperty("transactionID", str(j, "transactionID"));
        t.addProperty("amount", amount.setScale(2).toPlainString());
        t.addProperty("from", id(payer));
        t.addProperty("fromLabel", "+" + phone(payer));
        if (payee != null) t.addProperty("to", id(payee));
        t.addProperty("toLabel", label);
        t.addProperty("date", System.currentTimeMillis());
        txns.add(t);
        if (b != null) settle(b, t);
        JsonObject r = result("SUCCESS", "00", "Paid " + str(t, "amount") + " Br to " + label);
        r.addProperty("transactionId", str(t, "id"));
        r.addProperty("transactionID", str(t, "transactionID"));
        r.addProperty("referenceNumber", str(j, "ref"));
        r.addProperty("amount", str(t, "amount"));
        r.addProperty("balance", str(payer, "balance"));
        return r;
    }

    private static JsonObject result(String result, String code, String message) {
        JsonObject r = obj("result", result, "code", code);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject bill(BigDecimal amount, String payee, String kind, String key) {
        JsonObject b = obj("ref", String.valueOf(7_000_000_000L + ++seq));
        b.addProperty("amount", amount.setScale(2).toPlainString());
        b.addProperty("payee", payee);
        b.addProperty("kind", kind);
        b.addProperty("key", key);
        b.addProperty("paid", false);
        bills.put(str(b, "ref"), b);
        return b;
    }

    private static String payLink(JsonObject bill) {
        return url(MEDAPAY) + "/v2/pay/m/" + str(bill, "ref");
    }

    /** What a paid bill gives: a voucher, a paid fee, paid tickets with their verification codes. */
    private static void settle(JsonObject b, JsonObject t) {
        b.addProperty("paid", true);
        b.addProperty("txn", str(t, "id"));
        String k = str(b, "key");
        if (str(b, "kind").equals("airtime")) {
            JsonObject p = purchases.get(k);
            String d = p.get("denominator").getAsString();
            stock.put(num(d).toPlainString(), Math.max(0, stock.getOrDefault(num(d).toPlainString(), 0) - 1));
            p.addProperty("successfull", true);
            p.add("reason", null);
            p.addProperty("serialNumber", ++seq);
            p.addProperty("voucherNumber", 100_000_000_000L + (long) (RNG.nextDouble() * 899_999_999_999L));
        } else if (str(b, "kind").equals("fee")) {
            JsonObject f = fees.get(k);
            f.addProperty("outstanding_amount", 0.0);
            f.addProperty("modified", erpTime(System.currentTimeMillis()));
        } else if (str(b, "kind").equals("ticket")) {
            JsonObject tk = tickets.get(k);
            tk.addProperty("status", "Paid");
            tk.addProperty("payment_method", "MedaPay");
            JsonArray codes = new JsonArray();
            for (int i = 0; i < tk.get("ticket_amount").getAsInt(); i++) {
                JsonObject c = erp("Ticket Verification Code", k + "-" + (i + 1));
                c.addProperty("parent", k);
                c.addProperty("parentfield", "ticket_verification_codes");
                c.addProperty("parenttype", "Event Ticket");
                c.addProperty("redeemed", 0);
                c.addProperty("verification_code", String.valueOf(1_000_000_000L + (long) (RNG.nextDouble() * 8_999_999_999L)));
                codes.add(c);
            }
            tk.add("ticket_verification_codes", codes);
        }
    }

    // ---- airtime

    private static JsonArray availability() {
        List<BigDecimal> l = new ArrayList<>();
        for (Map.Entry<String, Integer> e : stock.entrySet()) if (e.getValue() > 0) l.add(num(e.getKey()));
        l.sort(null);
        JsonArray a = new JsonArray();
        for (BigDecimal d : l) a.add(d);
        return a;
    }

    private static JsonObject buyAirtime(String amount, JsonObject j) {
        BigDecimal d = num(amount);
        if (stock.getOrDefault(d.toPlainString(), 0) <= 0) return obj("status", "error", "message", "No " + d.toPlainString() + " Br vouchers in stock");
        if (key(str(j, "accountNumber")).isEmpty()) return obj("status", "error", "message", "accountNumber required");
        JsonObject b = bill(d, "Airtime", "airtime", "AT-" + (seq + 1));
        JsonObject p = obj("purchaser", str(j, "accountNumber").replaceAll("\\D", ""));
        p.addProperty("denominator", d);
        p.addProperty("purhcaseId", str(b, "key"));
        p.addProperty("date", System.currentTimeMillis() / 1000);
        p.addProperty("successfull", false);
        p.addProperty("reason", "Awaiting payment");
        p.add("serialNumber", null);
        p.add("voucherNumber", null);
        p.addProperty("referenceNumber", Long.parseLong(str(b, "ref")));
        purchases.put(str(b, "key"), p);
        JsonObject out = obj("status", "success", "type", "00");
        out.addProperty("message", d.toPlainString() + " Br airtime for " + str(j, "userName"));
        out.addProperty("referenceNumber", str(b, "ref"));
        out.addProperty("paymentLink", payLink(b));
        return out;
    }

    private static String myPurchases(String account) {
        JsonArray a = new JsonArray();
        List<JsonObject> l = new ArrayList<>(purchases.values());
        // a purchase is listed once the gate has reported its payment (the app polls for it)
        for (int i = l.size() - 1; i >= 0; i--)
            if (key(str(l.get(i), "purchaser")).equals(key(account)) && l.get(i).get("successfull").getAsBoolean()) a.add(l.get(i));
        return encrypted(a, account);
    }

    private static String encrypted(JsonElement e, String account) {
        return customEncryptor(Base64.getEncoder().encodeToString(G.toJson(e).getBytes(UTF_8)), account);
    }

    // ---- school and events

    private static JsonObject newFee(JsonObject student, JsonObject f) {
        String name = "EDU-FEE-" + (++seq);
        JsonObject fee = erp("Fees", name), c = erp("Fee Component", name + "-1");
        BigDecimal amount = num(str(f, "amount"));
        c.addProperty("amount", amount);
        c.addProperty("fees_category", str(f, "category"));
        if (f.has("description")) c.addProperty("description", str(f, "description"));
        c.addProperty("parent", name);
        c.addProperty("parentfield", "components");
        c.addProperty("parenttype", "Fees");
        JsonArray comps = new JsonArray();
        comps.add(c);
        fee.add("components", comps);
        String[] kv = {"company", "Meda School", "cost_center", "Main - MS", "currency", "ETB", "due_date", str(f, "due_date"),
                "grand_total_in_words", "ETB " + amount.toPlainString() + " only", "income_account", "Fees - MS",
                "naming_series", "EDU-FEE-.YYYY.-", "posting_date", fee.get("creation").getAsString().substring(0, 10),
                "posting_time", fee.get("creation").getAsString().substring(11), "receivable_account", "Debtors - MS",
                "student", str(student, "student"), "student_email", "", "student_name", str(student, "student_name")};
        for (int i = 0; i < kv.length; i += 2) fee.addProperty(kv[i], kv[i + 1]);
        fee.addProperty("grand_total", amount);
        fee.addProperty("outstanding_amount", f.has("paid") && f.get("paid").getAsBoolean() ? BigDecimal.ZERO : amount);
        for (String k : new String[]{"include_payment", "send_payment_request", "set_posting_time"}) fee.addProperty(k, 0);
        fees.put(name, fee);
        return fee;
    }

    private static void newEvent(JsonObject e) {
        String id = str(e, "event_id");
        JsonObject ev = erp("Events", id);
        for (String k : new String[]{"event_id", "event_name", "event_category", "event_description", "event_location", "event_organizer", "event_image"})
            ev.addProperty(k, str(e, k));
        long start = System.currentTimeMillis() + 86_400_000L * (e.has("days") ? e.get("days").getAsLong() : 7);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ev.addProperty("event_start_date", f.format(new Date(start)));
        ev.addProperty("event_end_date", f.format(new Date(start + 4 * 3_600_000L)));
        ev.addProperty("event_is_venue", 1);
        ev.addProperty("event_location_geo", "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"properties\":{},"
                + "\"geometry\":{\"type\":\"Point\",\"coordinates\":[" + e.get("lon") + "," + e.get("lat") + "]}}]}");
        ev.add("event_redeemers", new JsonArray());
        JsonArray ts = new JsonArray();
        int i = 0;
        for (JsonElement t : e.getAsJsonArray("tickets")) {
            JsonObject tt = erp("Event Ticket Type", id + "-T" + (++i));
            tt.addProperty("ticket_name", str(t.getAsJsonObject(), "ticket_name"));
            tt.addProperty("ticket_price", t.getAsJsonObject().get("ticket_price").getAsDouble());
            tt.addProperty("parent", id);
            ts.add(tt);
        }
        ev.add("tickets", ts);
        events.put(id, ev);
    }

    private static JsonObject studentsOf(String guardian) {
        JsonArray a = new JsonArray();
        for (JsonObject s : students.values())
            if (str(s, "guardian").equals(key(guardian))) a.add(obj("student", str(s, "student"), "student_name", str(s, "student_name")));
        return obj("students", a);
    }

    private static JsonObject feesOf(String student) {
        JsonArray a = new JsonArray();
        for (JsonObject f : fees.values()) if (str(f, "student").equals(student)) a.add(f);
        return obj("fees", a);
    }

    private static JsonObject payFee(String feeId) {
        JsonObject f = fees.get(feeId);
        if (f == null) return obj("status", "error", "message", "No fee " + feeId);
        BigDecimal due = num(str(f, "outstanding_amount"));
        if (due.signum() == 0) return obj("status", "error", "message", "Fee already paid");
        JsonObject b = bill(due, str(f, "company"), "fee", feeId), out = obj("status", "success", "type", "00");
        out.addProperty("referenceNumber", str(b, "ref"));
        out.addProperty("paymentLink", payLink(b));
        return out;
    }

    private static JsonObject activateFee(JsonObject j) {
        JsonObject b = bills.get(str(j, "referenceNumber")), out = new JsonObject();
        boolean paid = b != null && str(b, "kind").equals("fee") && str(b, "key").equals(str(j, "feeId")) && b.get("paid").getAsBoolean();
        out.add("fee", paid ? fees.get(str(j, "feeId")) : null);
        out.addProperty("alreadyPaid", paid && b.has("activated"));
        if (paid) b.addProperty("activated", true);
        return out;
    }

    private static JsonObject eventList(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject e : events.values()) a.add(e);
        return obj("result", a);
    }

    private static JsonObject buyTicket(JsonObject j) {
        JsonObject ev = events.get(str(j, "eventId")), tt = null;
        if (ev != null) for (JsonElement t : ev.getAsJsonArray("tickets"))
            if (str(t.getAsJsonObject(), "name").equals(str(j, "ticketType"))) tt = t.getAsJsonObject();
        if (tt == null) throw fail(404, "No ticket type " + str(j, "ticketType") + " for event " + str(j, "eventId"));
        int count = j.has("amount") ? j.get("amount").getAsInt() : 0;
        if (count < 1) throw fail(400, "amount must be at least 1");
        String code = "TKT-" + (++seq);
        BigDecimal price = num(str(tt, "ticket_price"));
        JsonObject b = bill(price.multiply(BigDecimal.valueOf(count)), str(ev, "event_organizer"), "ticket", code);
        JsonObject t = erp("Event Ticket", code);
        String[] kv = {"hidden_ticket_name", str(ev, "event_name") + " - " + str(tt, "ticket_name"), "reference_number", str(b, "ref"),
                "status", "Unpaid", "ticket_code", code, "ticket_name", str(ev, "event_name"), "ticket_owner", str(j, "userName"),
                "ticket_owner_mobile", str(j, "accountNumber"), "ticket_purchased_date", t.get("creation").getAsString(),
                "ticket_type", str(tt, "name"), "ticket_type_name", str(tt, "ticket_name")};
        for (int i = 0; i < kv.length; i += 2) t.addProperty(kv[i], kv[i + 1]);
        t.add("payment_method", null);
        t.addProperty("ticket_amount", count);
        t.add("ticket_verification_codes", new JsonArray());
        t.addProperty("ticket_type_price", price.doubleValue());
        try {
            Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(ev, "event_start_date"));
            t.addProperty("ticket_start_date", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(start));
        } catch (java.text.ParseException e) {
            t.add("ticket_start_date", null);
        }
        tickets.put(code, t);
        JsonObject out = obj("referenceNumber", str(b, "ref"), "ticketCode", code);
        out.addProperty("paymentLink", payLink(b));
        return out;
    }

    private static JsonObject activateTicket(JsonObject j) {
        JsonObject t = tickets.get(str(j, "ticketCode"));
        boolean paid = t != null && str(t, "reference_number").equals(str(j, "referenceNumber")) && str(t, "status").equals("Paid");
        JsonObject out = new JsonObject();
        out.add("result", paid ? t : null);
        return out;
    }

    private static Object[] byCode(String code) {
        for (JsonObject t : tickets.values())
            for (JsonElement c : t.getAsJsonArray("ticket_verification_codes"))
                if (str(c.getAsJsonObject(), "verification_code").equals(code)) return new Object[]{t, c.getAsJsonObject()};
        return null;
    }

    private static JsonObject soldTicket(String code) {
        Object[] tc = byCode(code);
        JsonObject out = new JsonObject(), r = new JsonObject();
        if (tc == null) out.add("result", null);
        else {
            r.addProperty("redeemed", ((JsonObject) tc[1]).get("redeemed").getAsInt() == 1);
            r.add("ticket", (JsonObject) tc[0]);
            out.add("result", r);
        }
        return out;
    }

    private static JsonObject redeem(JsonObject j) {
        Object[] tc = byCode(str(j, "verificationCode"));
        JsonObject r;
        if (tc == null) r = obj("errorCode", 2, "message", "Unknown verification code");
        else if (((JsonObject) tc[1]).get("redeemed").getAsInt() == 1) r = obj("errorCode", 1, "message", "Ticket already redeemed");
        else {
            ((JsonObject) tc[1]).addProperty("redeemed", 1);
            ((JsonObject) tc[0]).addProperty("ticket_redeemer", str(j, "redeemer"));
            r = obj("errorCode", 0, "message", "Redeemed");
        }
        return obj("result", r);
    }

    private static String ticketHistory(String account) {
        JsonArray a = new JsonArray();
        for (JsonObject t : tickets.values()) if (key(str(t, "ticket_owner_mobile")).equals(key(account))) a.add(t);
        return encrypted(obj("result", a), account);
    }

    /** Fields every record of the school/events API carries. */
    private static JsonObject erp(String doctype, String name) {
        String now = erpTime(System.currentTimeMillis());
        JsonObject o = obj("name", name, "doctype", doctype);
        for (String k : new String[]{"creation", "modified"}) o.addProperty(k, now);
        o.addProperty("owner", "Administrator");
        o.addProperty("modified_by", "Administrator");
        o.addProperty("docstatus", 1);
        o.addProperty("idx", 0);
        return o;
    }

    // ---- shi

    /** The game of meda.shi.start: Scheduled before it, Started for its first 10 s, InProgress for its questions, then no game. */
    private static JsonObject shi() {
        long now = System.currentTimeMillis(), per = 10_000, questions = 12;
        if (now >= shiStart + (questions + 1) * per) return new JsonObject();
        String status = now < shiStart ? "Scheduled" : now < shiStart + per ? "Started" : "InProgress";
        int active = status.equals("InProgress") ? (int) ((now - shiStart - per) / per) + 1 : 0;
        JsonObject g = obj("activeQuestion", active, "gameSessionStatus", status.equals("Scheduled") ? "Waiting" : "Running");
        g.addProperty("questionState", active == 0 ? 0 : 1);
        JsonObject m = new JsonObject();
        for (String k : new String[]{"dancingKid", "dayScreen", "waitingScreen"}) m.add(k, new JsonArray());
        JsonObject o = obj("id", "shi-" + shiStart, "name", "Shi");
        o.add("correctAnswers", new JsonObject());
        o.add("gameStatus", g);
        o.add("messages", m);
        o.addProperty("numberOfQuestions", questions);
        o.addProperty("prize", Double.parseDouble(setting("meda.shi.prize")));
        o.addProperty("startTime", shiStart);
        o.addProperty("status", status);
        return o;
    }

    // ---- small helpers

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String first(JsonObject o, String... keys) {
        for (String k : keys) if (!str(o, k).isEmpty()) return str(o, k);
        return "";
    }

    private static JsonArray arr(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static <T> T found(T v) {
        if (v == null) throw fail(404, "Not found");
        return v;
    }

    private static Req apiKey(Req r, String setting) {
        if (!setting(setting).equals(r.header("X-API-Key"))) throw fail(401, "Invalid X-API-Key");
        return r;
    }

    private static BigDecimal num(String s) {
        BigDecimal b = new BigDecimal(s.trim().replace(",", "")).stripTrailingZeros();
        return b.scale() < 0 ? b.setScale(0) : b;
    }

    private static long id(JsonObject u) {
        return u.get("medaId").getAsLong();
    }

    private static long phone(JsonObject u) {
        return u.get("phone").getAsLong();
    }

    /** A phone number's last nine digits: the same subscriber with or without country code. */
    private static String key(String phone) {
        String d = phone.replaceAll("\\D", "");
        return d.length() > 9 ? d.substring(d.length() - 9) : d;
    }

    private static JsonObject byPhone(String phone) {
        for (JsonObject u : users.values()) if (!key(phone).isEmpty() && key(String.valueOf(phone(u))).equals(key(phone))) return u;
        return null;
    }

    /** A user by medaId, legacyId or phone number. */
    private static JsonObject findUser(String idOrPhone) {
        String d = idOrPhone.replaceAll("\\D", "");
        if (d.isEmpty() || d.replace("0", "").isEmpty()) return null;
        for (JsonObject u : users.values())
            if (String.valueOf(id(u)).equals(d) || str(u, "legacyId").equals(d)) return u;
        return byPhone(d);
    }

    private static String erpTime(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(ms));
    }

    private static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static byte[] hmac(String s) {
        try {
            Mac m = Mac.getInstance("HmacSHA256");
            m.init(new SecretKeySpec(setting("meda.jwt.secret").getBytes(UTF_8), "HmacSHA256"));
            return m.doFinal(s.getBytes(UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64u(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
        return o.toByteArray();
    }

    /** multipart/form-data: part name -> bytes. */
    private static Map<String, byte[]> multipart(Req r) {
        String ct = r.header("Content-Type");
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
        Map<String, byte[]> m = new LinkedHashMap<>();
        for (String part : new String(r.body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) continue;
            String v = part.substring(h + 4);
            m.put(n.group(1), (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(ISO_8859_1));
        }
        return m;
    }
}
