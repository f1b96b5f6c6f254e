/*
 * Replacement for the brand's REST API server, for runs and tests.
 *
 * A small working server on 127.0.0.1 (the JDK's HttpServer and Jackson's tree model) that serves
 * the calls the app and its SDK make, on the same paths, with the same wire details: JSON as
 * application/json, errors as 4xx with the incentivio-code / incentivio-message headers (401 with
 * WWW-Authenticate for bearer tokens), both client-id header spellings, the checksum headers, the
 * PATCH success header and the OAuth form fields. Its state lives in memory, seeded from
 * seed.json beside this file; what one call changes, the next call sees.
 * It also stands in for the card gateways the app's payment code calls (Heartland and Moneris
 * tokens, a hosted payment page): they decline unless test code sets billingPaid.
 *
 * Alone: java -cp <classes>:<jackson jars> stubs.server.Server [port]   (default port 8089)
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public final class Server {

    /** Billing stand-in: card tokens and card payments are declined unless this is true. Only test code sets it. */
    public static volatile boolean billingPaid = false;

    static final String A = "/incentivio-mobile-api";
    static final ObjectMapper M = new ObjectMapper();
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final Set<String> CLOSED_OFFER = new HashSet<>(java.util.Arrays.asList(
            "DELETED", "USER_REDEEMED", "SYSTEM_REDEEMED", "SAVED_USER_REDEEMED", "EXPIRED"));

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    private volatile boolean verbose;
    private int seq = 1000;
    private int orderNumber;

    private final JsonNode settings, accessCodes, compat, rules, errorTexts;
    private final Map<String, JsonNode> clients = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    private final Map<String, ObjectNode> stores = new LinkedHashMap<>();
    private final List<ObjectNode> catalogs = new ArrayList<>();
    private final Map<String, ObjectNode> items = new HashMap<>(), groups = new HashMap<>();
    private final Map<String, String> parents = new HashMap<>();
    private final Map<String, Set<String>> itemCatalogs = new HashMap<>();
    private final Map<String, ObjectNode> messageTemplates = new LinkedHashMap<>(), offerTemplates = new LinkedHashMap<>();
    private final Map<String, ObjectNode> surveys = new LinkedHashMap<>();
    private final Map<String, ObjectNode> messages = new LinkedHashMap<>(), offers = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, ObjectNode> devices = new LinkedHashMap<>();
    private final Map<String, Media> media = new HashMap<>();
    private final Map<String, ObjectNode> cardTokens = new HashMap<>();
    private final Map<String, List<ObjectNode>> surveyAnswers = new LinkedHashMap<>();
    private final List<ObjectNode> feedback = new ArrayList<>();
    private final List<ObjectNode> passwordResets = new ArrayList<>();
    private final Set<String> paymentKeys = new HashSet<>(), hostedSetups = new HashSet<>();

    // ------------------------------------------------------------------ start, stop, main

    public static Server start(int port) throws IOException {
        return start(port, null);
    }

    /** @param seedFile a seed JSON file, or null for seed.json beside this class */
    public static Server start(int port, File seedFile) throws IOException {
        Server s = new Server(port, loadSeed(seedFile));
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Makes every issued access token expired (their refresh tokens stay valid). */
    public synchronized void expireAccessTokens() {
        for (Token t : accessTokens.values()) t.expires = 0;
    }

    public static void main(String[] args) throws IOException {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        s.verbose = true;
        System.out.println("API server listening on " + s.baseUrl() + " (API base " + s.baseUrl() + A + ")");
    }

    private static JsonNode loadSeed(File seedFile) throws IOException {
        String prop = System.getProperty("stubs.server.seed");
        if (seedFile == null && prop != null) seedFile = new File(prop);
        if (seedFile != null) return M.readTree(seedFile);
        InputStream in = Server.class.getResourceAsStream("seed.json");
        if (in != null) try { return M.readTree(in); } finally { in.close(); }
        List<File> tries = new ArrayList<>();
        tries.add(new File("stubs/server/stubs/server/seed.json"));
        try {
            File dir = new File(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) tries.add(new File(dir, "stubs/server/stubs/server/seed.json"));
        } catch (Exception ignored) {
        }
        for (File f : tries) if (f.isFile()) return M.readTree(f);
        throw new IOException("seed.json not found (tried the class path and " + tries + ")");
    }

    private Server(int port, JsonNode seed) throws IOException {
        settings = seed.path("settings");
        accessCodes = seed.path("accessCodes");
        compat = seed.path("appCompatibility");
        rules = seed.path("activityRules");
        errorTexts = seed.path("errorMessages");
        for (JsonNode c : seed.path("clients")) clients.put(c.path("clientId").asText(), c);
        for (Map.Entry<String, JsonNode> e : fields(seed.path("media"))) {
            media.put(e.getKey(), new Media(Base64.getDecoder().decode(e.getValue().path("base64").asText()),
                    e.getValue().path("type").asText("application/octet-stream")));
        }
        for (JsonNode st : seed.path("stores")) {
            ObjectNode s = normStore((ObjectNode) st.deepCopy());
            stores.put(s.path("storeId").asText(), s);
        }
        for (JsonNode c : seed.path("catalogs")) indexCatalog(norm((ObjectNode) c.deepCopy(), "catalog"));
        for (JsonNode t : seed.path("messages")) messageTemplates.put(t.path("messageId").asText(), (ObjectNode) t);
        for (JsonNode t : seed.path("offers")) offerTemplates.put(t.path("offerId").asText(), (ObjectNode) t);
        for (JsonNode s : seed.path("surveys")) surveys.put(s.path("surveyId").asText(), (ObjectNode) s);
        orderNumber = settings.path("firstOrderNumber").asInt(1001);
        for (JsonNode a : seed.path("accounts")) seedAccount(a);
        for (JsonNode o : seed.path("pastOrders")) seedOrder(o);

        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
    }

    // ------------------------------------------------------------------ routes

    private void routes() {
        // OAuth, accounts, media
        on("POST", A + "/oauth/token", this::token);
        on("GET", A + "/oauth/logout", this::logout);
        on("GET", "/incentivio-user-api/logout", this::logout);
        on("POST", "/incentivio-user-api/clients/{c}/users/login", this::legacyLogin);
        on("GET", A + "/useraccounts/accesscode", this::accessCode);
        on("POST", A + "/useraccounts/updatepassword", this::updatePassword);
        on("POST", A + "/useraccounts/{email}/requestpwreset", this::passwordReset);
        on("POST", A + "/useraccounts", this::signUp);
        on("POST", "/incentivio-user-domain/clients/{c}/useraccounts", this::signUp);
        on("GET", A + "/useraccounts", c -> accountJson(auth(c, true)));
        on("PUT", A + "/useraccounts", this::putAccount);
        on("PATCH", A + "/useraccounts", this::patchAccount);
        on("POST", A + "/clients/{c}/media", this::upload);
        on("GET", A + "/clients/{c}/media/{id}/content", c -> mediaReply(c.v("id")));
        on("GET", A + "/clients/{c}/media/{id}", this::mediaInfo);
        on("GET", "/incentivio-media/clients/{c}/media/{id}/content", c -> mediaReply(c.v("id")));
        on("GET", A + "/media/{id}", c -> mediaReply(c.v("id")));
        // Stores, app settings, devices, texts
        on("GET", A + "/stores", this::stores);
        on("GET", A + "/locations", this::stores);
        on("GET", A + "/locationsdetail/{id}", c -> storeView(store(c.v("id"))));
        on("GET", A + "/locations/{id}/orderavailability", this::availability);
        on("GET", A + "/locations/{id}/withindeliveryradius", c -> json(M.getNodeFactory().booleanNode(
                withinRadius(store(c.v("id")), c.qd("lat"), c.qd("lon")))));
        on("GET", A + "/appcompatibility", this::appCompatibility);
        on("PUT", A + "/devices/{id}", this::registerDevice);
        on("DELETE", A + "/devices/{id}", this::deleteDevice);
        on("GET", A + "/appdisplaymessage/{c}", this::errorTexts);
        // Messages, offers, content, surveys
        on("GET", A + "/appcontent", c -> appContent(c, "all"));
        on("GET", A + "/appoffers", c -> appContent(c, "offers"));
        on("GET", A + "/appmessages", c -> appContent(c, "messages"));
        on("POST", A + "/getactivitybasedcontent", c -> activity(c, "all"));
        on("POST", A + "/getactivitybasedoffers", c -> activity(c, "offers"));
        on("POST", A + "/getactivitybasedmessages", c -> activity(c, "messages"));
        on("POST", "/incentivio-offers-api/clients/{c}/distributeactivitybasedcontent", c -> activity(c, "checkin"));
        on("GET", A + "/distributedmessages/{id}", c -> view(own(messages, c.v("id"), auth(c, true), "DISTRIBUTED_MESSAGE_NOT_FOUND"), c.q("languagecode")));
        on("POST", A + "/changedistributedmessagestatus", this::messageStatus);
        on("GET", A + "/distributedoffers/{id}", c -> view(own(offers, c.v("id"), auth(c, true), "DISTRIBUTED_OFFER_NOT_FOUND"), c.q("languagecode")));
        on("POST", A + "/changedistributedofferstatus", this::offerStatus);
        on("POST", A + "/redeemofferbyid", c -> redeem(c, false));
        on("POST", A + "/processqrcode", c -> redeem(c, true));
        on("GET", "/incentivio-connect-api/clients/{c}/users/{u}/inappmessages", this::legacyMessages);
        on("GET", "/incentivio-connect-api/clients/{c}/messages/{id}", this::legacyMessage);
        on("PUT", "/incentivio-connect-api/clients/{c}/merchants/{m}/users/{u}/updatemessagestatus", this::legacyMessageStatus);
        on("GET", "/incentivio-offers-api/clients/{c}/users/{u}/distributedoffers", this::legacyOffers);
        on("PUT", "/incentivio-offers-api/clients/{c}/distributedoffers/changestatus", this::legacyOfferStatus);
        on("GET", A + "/surveys/{id}", this::survey);
        on("PUT", A + "/surveys/{id}/submitanswers", this::submitSurvey);
        on("POST", A + "/feedback", this::feedback);
        // Loyalty
        on("GET", A + "/loyaltyaccounts", c -> loyaltyBalance(auth(c, true)));
        on("PUT", A + "/loyaltyaccounts", this::setExternalId);
        on("GET", A + "/loyaltyaccounts/accounthistory", this::loyaltyHistory);
        on("GET", A + "/loyaltypointssummary", this::loyaltySummary);
        // Menus
        on("GET", A + "/catalogs", c -> catalogs(c, false));
        on("GET", A + "/cachedcatalogs", c -> catalogs(c, true));
        on("GET", A + "/groups/{id}", this::group);
        // Orders
        on("PUT", A + "/orders", this::createOrder);
        on("POST", A + "/orders/payment/initorder", this::initPayment);
        on("GET", A + "/orders/{id}", c -> orderJson(order(c.v("id"))));
        on("DELETE", A + "/orders/{id}", this::deleteOrder);
        on("PATCH", A + "/orders/{id}", this::patchOrder);
        on("PUT", A + "/orders/{id}/orderitems", this::addItem);
        on("DELETE", A + "/orders/{id}/orderitems/{item}", this::deleteItem);
        on("POST", A + "/orders/{id}/orderitemprice", this::itemPrice);
        on("PUT", A + "/orders/{id}/updateorderitems", this::updateItems);
        on("GET", A + "/orders/{id}/calculatetotal", c -> totals(order(c.v("id"))));
        on("POST", A + "/orders/{id}/copyorder", this::copyOrder);
        on("POST", A + "/orders/{id}/applydiscount", this::applyDiscount);
        on("POST", A + "/orders/{id}/removediscount", this::removeDiscount);
        on("POST", A + "/orders/{id}/makepayment", c -> pay(c, false));
        on("POST", A + "/orders/{id}/makeguestpayment", c -> pay(c, true));
        on("GET", A + "/orders-history", this::orderHistory);
        on("POST", A + "/orderoffers", this::orderOffers);
        // Saved cards
        on("GET", A + "/paymentinstruments", this::cards);
        on("POST", A + "/paymentinstruments", this::addCard);
        on("PUT", A + "/paymentinstruments/{id}", this::editCard);
        on("DELETE", A + "/paymentinstruments/{id}", this::deleteCard);
        // Card gateway stand-ins
        on("POST", "/SecureSubmit.v1/api/token", this::heartlandToken);
        on("POST", "/Hps.Exchange.PosGateway.Hpf.v1/api/token", this::heartlandToken);
        on("POST", "/HPPtoken/index.php", this::monerisToken);
        on("GET", "/hostedpayments/{id}", this::hostedPayment);
        on("GET", "/hostedpayments/{id}/complete", c -> html(200, "<html><body>Payment complete.</body></html>"));
    }

    // ------------------------------------------------------------------ OAuth and accounts

    private Object token(Ctx c) {
        String auth = c.h("Authorization");
        String cred = auth == null ? "" : auth.replaceFirst("(?i)^Basic\\s+", "");
        String[] idSecret;
        try {
            idSecret = new String(Base64.getDecoder().decode(cred.trim()), StandardCharsets.UTF_8).split(":", 2);
        } catch (IllegalArgumentException e) {
            idSecret = new String[0];
        }
        JsonNode client = idSecret.length == 2 ? clients.get(idSecret[0]) : null;
        if (client == null || !client.path("clientSecret").asText().equals(idSecret[1])) {
            throw err(401, "invalid_client", "Bad client credentials");
        }
        Map<String, String> f = c.form();
        String scope = f.containsKey("scope") ? f.get("scope") : "read write";
        for (int i = 0; i < 3 && scope.contains("%"); i++) scope = dec(scope);
        for (String s : scope.trim().split("[ +]+")) {
            if (!s.isEmpty() && !s.equals("read") && !s.equals("write")) throw err(400, "invalid_scope", "Invalid scope: " + scope);
        }
        String grant = f.get("grant_type");
        Account a;
        if ("password".equals(grant)) {
            if (f.get("clientId") != null && !f.get("clientId").equals(idSecret[0])) {
                throw err(401, "invalid_client", "The client id does not match the client credentials");
            }
            a = byEmail(f.get("username"));
            if (a == null || !a.password.equals(f.get("password"))) throw err(400, "invalid_grant", "Bad credentials");
            if (!a.verified) throw err(400, "invalid_grant", "User not verified");
        } else if ("refresh_token".equals(grant)) {
            Token old = refreshTokens.get(f.get("refresh_token"));
            if (old == null || old.refreshExpires < System.currentTimeMillis() || !old.clientId.equals(idSecret[0])) {
                throw err(400, "invalid_grant", "Invalid refresh token");
            }
            accessTokens.remove(old.access);
            refreshTokens.remove(old.refresh);
            a = accounts.get(old.accountId);
        } else {
            throw err(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
        }
        Token t = new Token();
        t.access = UUID.randomUUID().toString();
        t.refresh = UUID.randomUUID().toString();
        t.accountId = a.id;
        t.clientId = idSecret[0];
        int life = settings.path("tokenLifetimeSeconds").asInt(3600);
        t.expires = System.currentTimeMillis() + life * 1000L;
        t.refreshExpires = System.currentTimeMillis() + settings.path("refreshTokenLifetimeSeconds").asLong(2592000) * 1000L;
        accessTokens.put(t.access, t);
        refreshTokens.put(t.refresh, t);
        ObjectNode r = o("access_token", t.access, "token_type", "bearer", "refresh_token", t.refresh, "expires_in", life,
                "scope", "read write", "account_id", a.id);
        return r;
    }

    private Object logout(Ctx c) {
        auth(c, true);
        Token t = accessTokens.remove(bearer(c));
        refreshTokens.remove(t.refresh);
        return Reply.text(200, "Signed out");
    }

    private Object legacyLogin(Ctx c) {
        client(c.v("c"));
        JsonNode b = c.json();
        Account a = byEmail(s(b, "username"));
        if (a == null || !a.password.equals(s(b, "password"))) throw err(401, "INVALID_CREDENTIALS", "Bad credentials");
        ObjectNode r = o("accountID", a.id, "accountAlias", a.profile.path("email").asText(),
                "firstName", s(a.profile, "firstName"), "lastName", s(a.profile, "lastName"));
        Reply rep = Reply.json(200, r);
        rep.headers.put("Set-Cookie", "SESSION=" + UUID.randomUUID() + "; Path=/; HttpOnly");
        return rep;
    }

    private Object accessCode(Ctx c) {
        clientHeader(c);
        String code = c.q("code");
        LocalDate day = date(c.q("date"), LocalDate.now());
        for (JsonNode ac : accessCodes) {
            if (ac.path("code").asText().equalsIgnoreCase(code == null ? "" : code.trim())) {
                boolean valid = !day.isBefore(date(s(ac, "startDate"), LocalDate.MIN))
                        && !day.isAfter(date(s(ac, "endDate"), LocalDate.MAX));
                if (valid) return Reply.text(200, "true");
            }
        }
        throw err(404, "USER_ACCESS_CODE_NOT_FOUND", "The access code is not valid");
    }

    private Object signUp(Ctx c) {
        if (c.v("c") != null) client(c.v("c"));
        clientHeader(c);
        JsonNode b = c.json();
        String email = s(b, "email"), pw = s(b, "password");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err(400, "INVALID_EMAIL", "A valid email is required");
        if (pw == null || pw.length() < 6) throw err(400, "INVALID_PASSWORD", "The password must have at least 6 characters");
        if (byEmail(email) != null) throw err(409, "USER_ALREADY_EXISTS", "An account with this email already exists");
        ObjectNode profile = obj();
        for (String f : new String[]{"firstName", "lastName", "gender", "dateOfBirth", "phoneNumber", "baseLanguagePreference",
                "howAcquired", "referralCode"}) {
            profile.put(f, s(b, f));
        }
        profile.put("email", email.trim());
        profile.set("address", b.path("address").isObject() ? b.get("address") : null);
        profile.set("extendedAttributes", b.path("extendedAttributes").isObject() ? b.get("extendedAttributes") : obj());
        Account a = newAccount(null, pw, profile, settings.path("verifyNewAccounts").asBoolean(true));
        if (settings.path("loyalty").path("autoEnroll").asBoolean(true)) enroll(a, null);
        ObjectNode r = o("accountId", a.id, "verified", a.verified);
        return r;
    }

    private ObjectNode accountJson(Account a) {
        ObjectNode r = a.profile.deepCopy();
        r.put("accountId", a.id);
        return r;
    }

    private Object putAccount(Ctx c) {
        Account a = auth(c, true);
        JsonNode b = c.json();
        String email = s(b, "email");
        if (email != null) {
            Account other = byEmail(email);
            if (other != null && other != a) throw err(409, "USER_ALREADY_EXISTS", "An account with this email already exists");
            if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err(400, "INVALID_EMAIL", "A valid email is required");
        }
        for (String f : new String[]{"firstName", "lastName", "email", "gender", "dateOfBirth", "phoneNumber", "howAcquired",
                "baseLanguagePreference", "userProfileImageUrl", "address", "extendedAttributes"}) {
            if (b.hasNonNull(f)) a.profile.set(f, b.get(f));
        }
        if (b.hasNonNull("baseLanguagePrefrerence")) a.profile.set("baseLanguagePreference", b.get("baseLanguagePrefrerence"));
        return null;
    }

    private Object patchAccount(Ctx c) {
        Account a = auth(c, true);
        JsonNode b = c.json();
        List<String> allowed = java.util.Arrays.asList("userProfileImageUrl", "firstName", "lastName", "phoneNumber", "gender",
                "dateOfBirth", "baseLanguagePreference");
        for (JsonNode p : b.isArray() ? b : M.createArrayNode().add(b)) {
            if (!allowed.contains(s(p, "attribute"))) throw err(400, "INVALID_ATTRIBUTE", "Attribute cannot be changed: " + s(p, "attribute"));
        }
        for (JsonNode p : b.isArray() ? b : M.createArrayNode().add(b)) a.profile.put(s(p, "attribute"), s(p, "value"));
        return Reply.text(200, "SUCCESS");
    }

    private Object updatePassword(Ctx c) {
        Account a = auth(c, true);
        JsonNode b = c.json();
        if (!a.password.equals(s(b, "oldPassword"))) throw err(400, "INVALID_OLD_PASSWORD", "The current password is not correct");
        String pw = s(b, "newPassword");
        if (pw == null || pw.length() < 6) throw err(400, "INVALID_PASSWORD", "The password must have at least 6 characters");
        a.password = pw;
        ObjectNode r = obj();
        r.put("statusCode", 200);
        return r;
    }

    private Object passwordReset(Ctx c) {
        clientHeader(c);
        Account a = byEmail(c.v("email"));
        if (a == null) throw err(404, "USER_NOT_FOUND", "No account has this email");
        ObjectNode r = o("accountId", a.id, "email", a.profile.path("email").asText(), "resetToken", UUID.randomUUID().toString(),
                "requestedDate", now());
        passwordResets.add(r);
        return Reply.text(200, "Password reset requested");
    }

    private Object upload(Ctx c) {
        Account a = auth(c, true);
        client(c.v("c"));
        String ct = c.h("Content-Type");
        Matcher bm = ct == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (bm == null || !bm.find()) throw err(400, "INVALID_REQUEST", "A multipart body is required");
        String all = new String(c.body, StandardCharsets.ISO_8859_1), sep = "--" + bm.group(1);
        for (String part : all.split(Pattern.quote(sep))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.substring(0, split).matches("(?is).*name=\"file\".*")) continue;
            Matcher tm = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(part.substring(0, split));
            String type = tm.find() ? tm.group(1).trim() : "image/jpeg";
            String data = part.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            if (!type.startsWith("image/")) {
                type = data.startsWith("GIF8") ? "image/gif" : data.startsWith("\u0089PNG") ? "image/png" : data.startsWith("\u00ff\u00d8") ? "image/jpeg" : type;
            }
            // A profile picture keeps one address per account: a new upload replaces the old picture.
            String id = "PROFILE".equalsIgnoreCase(c.h("object-type")) ? "IMG-" + a.id : "IMG-" + (++seq);
            media.put(id, new Media(data.getBytes(StandardCharsets.ISO_8859_1), type));
            ObjectNode r = obj();
            String base = c.base() + A + "/clients/" + c.v("c") + "/media/" + id;
            r.setAll(o("downloadUrl", base + "/content", "fileId", id, "metaDataUrl", base));
            return r;
        }
        throw err(400, "INVALID_REQUEST", "The multipart body has no file part");
    }

    private Object mediaReply(String id) {
        Media m = media.get(id);
        if (m == null) throw err(404, "MEDIA_NOT_FOUND", "No media " + id);
        Reply r = new Reply(200, m.type, m.data);
        return r;
    }

    private Object mediaInfo(Ctx c) {
        Media m = media.get(c.v("id"));
        if (m == null) throw err(404, "MEDIA_NOT_FOUND", "No media " + c.v("id"));
        ObjectNode r = o("fileId", c.v("id"), "contentType", m.type, "size", m.data.length);
        return r;
    }

    // ------------------------------------------------------------------ stores, compatibility, devices, texts

    private Object stores(Ctx c) {
        clientHeader(c);
        double lat = c.qd("latitude"), lon = c.qd("longitude");
        int radius = c.qi("radius", 0), page = c.qi("page", 0), count = c.qi("count", 20);
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode s : stores.values()) {
            double d = distance(lat, lon, s);
            if (radius > 0 && !(d <= radius)) continue;
            ObjectNode v = storeView(s);
            if (!Double.isNaN(d)) v.put("distance", Math.round(d));
            found.add(v);
        }
        boolean desc = "DESC".equalsIgnoreCase(c.q("sortdirection"));
        Comparator<ObjectNode> cmp = "title".equalsIgnoreCase(c.q("sortby"))
                ? Comparator.comparing((ObjectNode n) -> n.path("title").asText().toLowerCase(Locale.ROOT))
                : Comparator.comparingDouble((ObjectNode n) -> n.path("distance").asDouble(Double.MAX_VALUE));
        found.sort(desc ? cmp.reversed() : cmp);
        ObjectNode r = obj();
        r.set("paging", paging(found.size(), page, count));
        r.set("stores", slice(found, page, count, 0));
        return r;
    }

    private ObjectNode storeView(ObjectNode s) {
        return pub(s);
    }

    private Object availability(Ctx c) {
        ObjectNode s = store(c.v("id")), r = obj();
        for (String type : new String[]{"pickup", "delivery"}) {
            ObjectNode sl = slots(s, type);
            r.put(type + "Available", sl.path("available").asBoolean());
            r.set("firstAvailable" + cap(type) + "Time", sl.get("first"));
            r.set(type + "AvailableTimes", sl.get("times"));
            r.set(type + "OffDays", sl.get("off"));
            r.put(type + "AsapAvailable", sl.path("asap").asBoolean());
        }
        r.put("withinDeliveryDistance", withinRadius(s, c.qd("lat"), c.qd("lon")));
        r.put("timeZone", zone(s).getId());
        return r;
    }

    /** The order times of a store for "pickup" or "delivery" over the coming days, from its hours, processing time and interval. */
    private ObjectNode slots(ObjectNode s, String type) {
        LocalDateTime now = LocalDateTime.now(zone(s));
        boolean accepted = s.path(type + "OrdersAccepted").asBoolean();
        int interval = s.path(type + "AvailabilityInterval").asInt(15);
        if (interval <= 0) interval = 15;
        LocalDateTime earliest = now.plusMinutes(s.path(type + "ProcessingTime").asInt(0));
        ObjectNode r = obj(), times = r.putObject("times");
        ArrayNode off = r.putArray("off");
        String first = null;
        boolean asap = false;
        for (int d = 0; d < settings.path("availabilityDays").asInt(7); d++) {
            LocalDate day = now.toLocalDate().plusDays(d);
            JsonNode hours = hoursOn(s.path(type + "OrderHours"), day.getDayOfWeek());
            if (hours == null) {
                off.add(day.toString());
                continue;
            }
            LocalDateTime open = day.atTime(LocalTime.parse(hours.path("startTime").asText()));
            LocalDateTime close = day.atTime(LocalTime.parse(hours.path("endTime").asText()));
            if (d == 0 && !now.isBefore(open) && !earliest.isAfter(close)) asap = true;
            ArrayNode slots = arr();
            for (LocalDateTime t = open; !t.isAfter(close); t = t.plusMinutes(interval)) {
                if (t.isBefore(earliest)) continue;
                slots.add(t.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm:ss")));
                if (first == null) first = t.format(DT);
            }
            if (slots.size() > 0 && accepted) times.set(day.toString(), slots);
        }
        r.setAll(o("available", accepted && times.size() > 0, "first", accepted ? first : null,
                "asap", accepted && asap && s.path(type + "AsapSupported").asBoolean()));
        return r;
    }

    private boolean withinRadius(ObjectNode s, double lat, double lon) {
        double d = distance(lat, lon, s);
        return s.path("deliveryOrdersAccepted").asBoolean() && d <= s.path("_deliveryRadiusMeters").asDouble(0);
    }

    private Object appCompatibility(Ctx c) {
        clientHeader(c);
        String platform = c.q("platform"), version = c.q("sdkversion");
        for (JsonNode e : compat) {
            if (!e.path("platform").asText().equalsIgnoreCase(platform)) continue;
            ObjectNode r = obj();
            r.put("appId", s(e, "appId"));
            String state = "NONE";
            if (version != null && version.matches("\\d+(\\.\\d+)*")) {
                state = compareVersions(version, e.path("minimumVersion").asText("0")) < 0 ? "UPGRADE_REQUIRED"
                        : compareVersions(version, e.path("recommendedVersion").asText("0")) < 0 ? "UPGRADE_RECOMMENDED" : "COMPATIBLE";
            }
            r.setAll(o("sdkCompatibility", state, "compatibility", state, "message", e.path("messages").path(state).asText(null)));
            return r;
        }
        ObjectNode r = o("sdkCompatibility", "NONE", "compatibility", "NONE");
        return r;
    }

    private Object registerDevice(Ctx c) {
        Account a = auth(c, false);
        ObjectNode d = c.json().isObject() ? (ObjectNode) c.json().deepCopy() : obj();
        d.setAll(o("deviceId", c.v("id"), "accountId", a == null ? null : a.id, "registeredDate", now()));
        devices.put(c.v("id"), d);
        return null;
    }

    private Object deleteDevice(Ctx c) {
        Account a = auth(c, false);
        ObjectNode d = devices.get(c.v("id"));
        // Or by the unique id that registration stored with it: the account's device registered last under it.
        for (ObjectNode e : devices.values()) {
            if (c.v("id").equals(e.path("deviceUniqueId").asText()) && (a == null || a.id.equals(e.path("accountId").asText()))) d = e;
        }
        if (d == null) throw err(404, "DEVICE_NOT_FOUND", "No device " + c.v("id"));
        if (a != null && d.hasNonNull("accountId") && !a.id.equals(d.path("accountId").asText())) {
            throw err(403, "FORBIDDEN", "The device belongs to another account");
        }
        devices.remove(d.path("deviceId").asText());
        return null;
    }

    private Object errorTexts(Ctx c) throws IOException {
        client(c.v("c"));
        String json = M.writeValueAsString(errorTexts);
        String sum = md5(json);
        Reply r = sum.equals(c.q("checksum")) ? Reply.text(200, "") : Reply.text(200, gzipBase64(json));
        r.headers.put("incentivio-message-checksum", sum);
        return r;
    }

    // ------------------------------------------------------------------ messages, offers, content, surveys

    private Object appContent(Ctx c, String kind) {
        Account a = auth(c, true);
        int page = c.qi("page", 1), count = c.qi("count", 10);
        String lang = c.q("languagecode");
        boolean loyalty = "true".equalsIgnoreCase(c.q("loyalty"));
        ObjectNode r = obj();
        if (!kind.equals("offers")) {
            List<ObjectNode> list = contentOf(messages, a, lang, false);
            ObjectNode ml = r.putObject("messageList");
            ml.set("paging", paging(list.size(), page, count));
            ml.set("messages", slice(list, page, count, 1));
        }
        if (!kind.equals("messages")) {
            List<ObjectNode> list = contentOf(offers, a, lang, loyalty);
            ObjectNode ol = r.putObject("offerList");
            ol.set("paging", paging(list.size(), page, count));
            ol.set("offers", slice(list, page, count, 1));
        }
        return kind.equals("messages") ? r.get("messageList") : r;
    }

    private List<ObjectNode> contentOf(Map<String, ObjectNode> store, Account a, String lang, boolean loyaltyOnly) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode d : store.values()) {
            if (!a.id.equals(d.path("_account").asText()) || "DELETED".equals(d.path("status").asText())) continue;
            if (loyaltyOnly && !d.path("loyaltyOffer").asBoolean()) continue;
            list.add(view(d, lang));
        }
        Collections.reverse(list);
        list.sort(Comparator.comparing((ObjectNode n) -> n.path("distributedDate").asText()).reversed());
        return list;
    }

    private ObjectNode view(ObjectNode d, String lang) {
        ObjectNode v = pub(d);
        JsonNode tr = lang == null ? null : d.path("_i18n").get(lang.toLowerCase(Locale.ROOT));
        if (tr != null) {
            v.setAll((ObjectNode) tr);
            v.put("languageCode", lang.toLowerCase(Locale.ROOT));
        }
        if (v.has("redemptionEndDate") && !CLOSED_OFFER.contains(v.path("status").asText())
                && v.path("redemptionEndDate").asText().compareTo(now()) < 0) {
            v.put("status", "EXPIRED");
        }
        return v;
    }

    private ObjectNode own(Map<String, ObjectNode> store, String id, Account a, String code) {
        ObjectNode d = store.get(id);
        if (d == null || !a.id.equals(d.path("_account").asText())) throw err(404, code, "Not found: " + id);
        return d;
    }

    private Object messageStatus(Ctx c) {
        Account a = auth(c, true);
        JsonNode b = c.json();
        ObjectNode d = own(messages, s(b, "distributedMessageId"), a, "DISTRIBUTED_MESSAGE_NOT_FOUND");
        String st = upper(s(b, "status"));
        if (!java.util.Arrays.asList("NEW", "READ", "DELETED").contains(st)) throw err(400, "INVALID_STATUS", "Invalid status: " + st);
        d.put("status", st);
        d.put("updatedDate", now());
        return Reply.text(200, "SUCCESS");
    }

    private Object offerStatus(Ctx c) {
        Account a = auth(c, true);
        JsonNode b = c.json();
        ObjectNode d = s(b, "distributedOfferId") != null ? own(offers, s(b, "distributedOfferId"), a, "DISTRIBUTED_OFFER_NOT_FOUND")
                : offerByCode(a, s(b, "distributedOfferCode"));
        setOfferStatus(a, d, upper(s(b, "redeemStatus")));
        return Reply.text(200, "SUCCESS");
    }

    private void setOfferStatus(Account a, ObjectNode d, String st) {
        if (st != null && st.endsWith("REDEEMED")) {
            redeemOffer(a, d);
            return;
        }
        if (!java.util.Arrays.asList("NEW", "READ", "DELETED", "EXPIRED", "SAVED").contains(st)) {
            throw err(400, "INVALID_STATUS", "Invalid status: " + st);
        }
        if (CLOSED_OFFER.contains(d.path("status").asText()) && !"DELETED".equals(st)) {
            throw err(409, "OFFER_ALREADY_CLOSED", "The offer is " + d.path("status").asText());
        }
        d.put("status", st);
        d.put("updatedDate", now());
    }

    private ObjectNode offerByCode(Account a, String code) {
        for (ObjectNode d : offers.values()) {
            if (a.id.equals(d.path("_account").asText()) && code != null
                    && (code.equalsIgnoreCase(d.path("offerCode").asText()) || code.equals(d.path("distributedOfferId").asText()))
                    && !CLOSED_OFFER.contains(d.path("status").asText())) {
                return d;
            }
        }
        throw err(404, "DISTRIBUTED_OFFER_NOT_FOUND", "No open offer has the code " + code);
    }

    private Object redeem(Ctx c, boolean byCode) {
        Account a = auth(c, true);
        JsonNode b = c.json();
        ObjectNode d = byCode ? offerByCode(a, s(b, "qrCodeValue")) : own(offers, s(b, "distributedOfferId"), a, "DISTRIBUTED_OFFER_NOT_FOUND");
        redeemOffer(a, d);
        return Reply.text(200, "SUCCESS");
    }

    private void redeemOffer(Account a, ObjectNode d) {
        String st = view(d, null).path("status").asText();
        if (CLOSED_OFFER.contains(st)) throw err(409, "OFFER_NOT_REDEEMABLE", "The offer is " + st);
        if (d.path("loyaltyOffer").asBoolean() && "POINTS".equalsIgnoreCase(d.path("offerCostType").asText())) {
            int cost = d.path("offerCost").asInt(0);
            if (a.loyalty == null) throw err(404, "LOYALTY_ACCOUNT_NOT_FOUND", "The user has no loyalty account");
            if (balance(a, "CONFIRMED") < cost) throw err(400, "INSUFFICIENT_LOYALTY_POINTS", "Not enough points for this offer");
            points(a, -cost, "CONFIRMED", "Redeemed " + d.path("title").asText(), d.path("offerId").asText(), d.path("title").asText(), null);
        }
        d.put("status", "USER_REDEEMED");
        d.put("updatedDate", now());
    }

    private Object activity(Ctx c, String kind) {
        Account a = auth(c, true);
        if (c.v("c") != null) client(c.v("c"));
        JsonNode b = c.json();
        String lang = s(b, "languageCode");
        ArrayNode msgs = arr(), offs = arr();
        for (Map.Entry<String, JsonNode> ev : fields(b.path("events"))) {
            for (JsonNode value : ev.getValue()) {
                for (JsonNode rule : rules) {
                    String rv = rule.path("value").asText("*");
                    if (!rule.path("event").asText().equalsIgnoreCase(ev.getKey()) || !(rv.equals("*") || rv.equalsIgnoreCase(value.asText()))) {
                        continue;
                    }
                    String key = rule.path("ruleId").asText(rule.toString()) + "|" + value.asText();
                    if (!a.rulesUsed.add(key)) continue;
                    for (JsonNode id : rule.path("messageIds")) if (messageTemplates.containsKey(id.asText())) {
                        msgs.add(view(distribute(a, messageTemplates.get(id.asText()), false), lang));
                    }
                    for (JsonNode id : rule.path("offerIds")) if (offerTemplates.containsKey(id.asText())) {
                        offs.add(view(distribute(a, offerTemplates.get(id.asText()), true), lang));
                    }
                }
            }
        }
        ObjectNode r = obj();
        if (kind.equals("messages")) return r.set("messages", msgs);
        if (kind.equals("offers")) return r.set("offers", offs);
        if (kind.equals("checkin")) {
            r.set("messages", msgs);
            ArrayNode legacy = r.putArray("offers");
            for (JsonNode o : offs) legacy.add(legacyOffer((ObjectNode) o));
            return r;
        }
        r.putObject("messageList").set("messages", msgs);
        r.putObject("offerList").set("offers", offs);
        return r;
    }

    private Object legacyMessages(Ctx c) {
        Account a = legacyUser(c, c.v("u"));
        Set<String> want = new HashSet<>();
        for (String st : c.qs("status")) want.add(st.equals("UNDELIVERED") || st.equals("DELIVERED") ? "NEW" : st);
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode m : contentOf(messages, a, null, false)) if (want.isEmpty() || want.contains(m.path("status").asText())) list.add(m);
        int page = c.qi("page", 1), count = c.qi("count", 10);
        ObjectNode r = obj();
        r.set("paging", paging(list.size(), page, count));
        r.set("messages", slice(list, page, count, 1));
        return r;
    }

    private Object legacyMessage(Ctx c) {
        Account a = auth(c, true);
        client(c.v("c"));
        for (ObjectNode m : messages.values()) {
            if (a.id.equals(m.path("_account").asText())
                    && (c.v("id").equals(m.path("distributedMessageId").asText()) || c.v("id").equals(m.path("messageId").asText()))) {
                return view(m, null);
            }
        }
        throw err(404, "MESSAGE_NOT_FOUND", "No message " + c.v("id"));
    }

    private Object legacyMessageStatus(Ctx c) {
        Account a = legacyUser(c, c.v("u"));
        JsonNode b = c.json();
        for (JsonNode id : b.path("messageIds")) own(messages, id.asText(), a, "MESSAGE_NOT_FOUND");
        String st = upper(s(b, "status"));
        if (!java.util.Arrays.asList("NEW", "READ", "DELETED").contains(st)) throw err(400, "INVALID_STATUS", "Invalid status: " + st);
        for (JsonNode id : b.path("messageIds")) messages.get(id.asText()).put("status", st).put("updatedDate", now());
        return null;
    }

    private Object legacyOffers(Ctx c) {
        Account a = legacyUser(c, c.v("u"));
        Set<String> want = new HashSet<>();
        for (String st : c.qs("status")) {
            want.add(st.equals("DISTRIBUTED") ? "NEW" : st.equals("DISTRIBUTED_SAVED") ? "SAVED" : st.endsWith("SYSTEM_REDEEMED") ? "SYSTEM_REDEEMED"
                    : st.endsWith("EXPIRED") ? "EXPIRED" : st.endsWith("USER_REDEEMED") ? "USER_REDEEMED" : st);
        }
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode o : contentOf(offers, a, null, false)) {
            if (want.contains(o.path("status").asText())
                    && (!"false".equals(c.q("hasoffercost")) || o.path("offerCost").asInt(0) == 0)) {
                list.add(legacyOffer(o));
            }
        }
        int page = c.qi("page", 0), count = c.qi("count", 5);
        ObjectNode r = obj();
        r.set("paging", paging(list.size(), page, count));
        r.set("distributedOfferDetails", slice(list, page, count, 0));
        return r;
    }

    private ObjectNode legacyOffer(ObjectNode o) {
        ObjectNode r = obj();
        ObjectNode di = r.putArray("displayInfo").addObject();
        for (String f : new String[]{"languageCode", "title", "shortDescription", "longDescription", "smallImage", "mediumImage"}) di.put(f, s(o, f));
        for (String f : new String[]{"distributedOfferId", "offerCode", "codeFormat", "offerId", "rewardType", "merchantId", "offerCostType",
                "status", "distributedDate", "updatedDate", "redemptionEndDate"}) {
            r.put(f, s(o, f));
        }
        r.setAll(o("reward", o.path("reward").asInt(0), "offerCost", o.path("offerCost").asInt(0), "offerTitle", s(o, "title"),
                "eligibility", s(o, "eligibility"), "createdDate", s(o, "distributedDate")));
        return r;
    }

    private Object legacyOfferStatus(Ctx c) {
        Account a = auth(c, true);
        client(c.v("c"));
        JsonNode b = c.json();
        if (s(b, "userId") != null && !a.id.equals(s(b, "userId"))) throw err(403, "FORBIDDEN", "Another user's offer");
        ObjectNode d = null;
        for (ObjectNode o : offers.values()) {
            if (a.id.equals(o.path("_account").asText()) && (o.path("distributedOfferId").asText().equals(s(b, "offerId"))
                    || o.path("offerCode").asText().equals(s(b, "distributedOfferCode")))) {
                d = o;
            }
        }
        if (d == null) throw err(404, "DISTRIBUTED_OFFER_NOT_FOUND", "No such offer");
        String st = upper(s(b, "redeemStatus"));
        setOfferStatus(a, d, "DISTRIBUTED_SAVED".equals(st) ? "SAVED" : st);
        return null;
    }

    private Account legacyUser(Ctx c, String userId) {
        Account a = auth(c, true);
        client(c.v("c"));
        if (!a.id.equals(userId)) throw err(403, "FORBIDDEN", "The token belongs to another user");
        return a;
    }

    private Object survey(Ctx c) {
        auth(c, true);
        ObjectNode sv = surveys.get(c.v("id"));
        if (sv == null) throw err(404, "SURVEY_NOT_FOUND", "No survey " + c.v("id"));
        ObjectNode r = sv.deepCopy();
        String lang = c.q("language");
        if (lang != null) {
            byLanguage(r.path("surveyDisplayInfos"), lang);
            for (JsonNode q : r.path("questions")) {
                byLanguage(q.path("questionDisplayInfos"), lang);
                for (JsonNode ch : q.path("choices")) byLanguage(ch.path("choiceDisplayInfos"), lang);
            }
        }
        return r;
    }

    private Object submitSurvey(Ctx c) {
        Account a = auth(c, true);
        ObjectNode sv = surveys.get(c.v("id"));
        if (sv == null) throw err(404, "SURVEY_NOT_FOUND", "No survey " + c.v("id"));
        JsonNode b = c.json();
        JsonNode answers = b.isArray() ? b : b.path("answers");
        Map<String, JsonNode> byQuestion = new HashMap<>();
        for (JsonNode an : answers) byQuestion.put(an.path("questionId").asText(), an);
        Set<String> known = new HashSet<>();
        for (JsonNode q : sv.path("questions")) {
            String qid = q.path("questionId").asText(), type = q.path("type").asText();
            known.add(qid);
            JsonNode an = byQuestion.get(qid);
            boolean empty = an == null || (an.path("choiceIds").size() == 0 && an.path("textAnswer").asText("").trim().isEmpty());
            if (empty) {
                if (q.path("mandatory").asBoolean()) throw err(400, "MANDATORY_QUESTION_NOT_ANSWERED", "Question " + qid + " needs an answer");
                continue;
            }
            Set<String> choices = new HashSet<>();
            for (JsonNode ch : q.path("choices")) choices.add(ch.path("choiceId").asText());
            for (JsonNode id : an.path("choiceIds")) {
                if (!choices.contains(id.asText())) throw err(400, "INVALID_CHOICE", "Choice " + id.asText() + " is not in question " + qid);
            }
            if (!type.equals("MULTIPLE_CHOICE") && an.path("choiceIds").size() > 1) {
                throw err(400, "INVALID_ANSWER", "Question " + qid + " takes one choice");
            }
        }
        for (String qid : byQuestion.keySet()) if (!known.contains(qid)) throw err(400, "INVALID_QUESTION", "No question " + qid);
        ObjectNode rec = o("accountId", a.id, "submittedDate", now());
        rec.set("answers", answers);
        List<ObjectNode> list = surveyAnswers.computeIfAbsent(c.v("id"), k -> new ArrayList<>());
        list.removeIf(x -> a.id.equals(x.path("accountId").asText()));
        list.add(rec);
        return Reply.text(200, "SUCCESS");
    }

    private Object feedback(Ctx c) {
        Account a = auth(c, true);
        String text = s(c.json(), "message");
        if (text == null || text.trim().isEmpty()) throw err(400, "INVALID_FEEDBACK", "A message is required");
        ObjectNode f = o("feedbackId", "FB-" + (++seq), "accountId", a.id, "message", text, "submittedDate", now());
        feedback.add(f);
        return o("feedbackId", f.path("feedbackId").asText());
    }

    // ------------------------------------------------------------------ loyalty

    private Object loyaltyBalance(Account a) {
        ObjectNode r = loyalty(a).deepCopy();
        r.put("confirmedPoints", balance(a, "CONFIRMED"));
        r.put("pendingPoints", balance(a, "PENDING"));
        return r;
    }

    private Object setExternalId(Ctx c) {
        Account a = auth(c, true);
        String ext = s(c.json(), "externalId");
        if (ext == null || ext.trim().isEmpty()) throw err(400, "INVALID_EXTERNAL_ID", "An external id is required");
        for (Account o : accounts.values()) {
            if (o != a && o.loyalty != null && ext.trim().equals(o.loyalty.path("externalId").asText())) {
                throw err(409, "EXTERNAL_ID_ALREADY_IN_USE", "The loyalty card is linked to another account");
            }
        }
        if (a.loyalty == null) enroll(a, null);
        a.loyalty.put("externalId", ext.trim());
        return null;
    }

    private Object loyaltyHistory(Ctx c) {
        Account a = auth(c, true);
        loyalty(a);
        if (a.history.isEmpty()) throw err(404, "LOYALTY_ACCOUNT_HISTORIES_NOT_FOUND", "The loyalty account has no history");
        List<ObjectNode> list = new ArrayList<>(a.history);
        Collections.reverse(list);
        list.sort(Comparator.comparing((ObjectNode n) -> n.path("transactionDate").asText()).reversed());
        int page = c.qi("page", 0), count = c.qi("count", 20);
        ObjectNode r = obj();
        r.set("paging", paging(list.size(), page, count));
        r.set("loyaltyHistories", slice(list, page, count, 0));
        return r;
    }

    private Object loyaltySummary(Ctx c) {
        Account a = auth(c, true);
        loyalty(a);
        int earned = 0;
        for (ObjectNode h : a.history) earned += Math.max(0, h.path("originalPoints").asInt(0));
        ObjectNode r = o("totalOriginalpoints", earned, "totalRemainingpoints", balance(a, "CONFIRMED"), "timeSummarized", now());
        return r;
    }

    private ObjectNode loyalty(Account a) {
        if (a.loyalty == null) throw err(404, "LOYALTY_ACCOUNT_NOT_FOUND", "The user has no loyalty account");
        return a.loyalty;
    }

    private int balance(Account a, String status) {
        int n = 0;
        for (ObjectNode h : a.history) if (status.equals(h.path("loyaltyTransactionStatus").asText())) n += h.path("currentPoints").asInt();
        return n;
    }

    private void points(Account a, int pts, String status, String desc, String offerId, String offerTitle, String ext) {
        ObjectNode h = o("loyaltyTransactionId", "LT-" + (++seq), "loyaltyAccountId", a.loyalty.path("loyaltyAccountId").asText(),
                "loyaltyTransactionStatus", status, "status", status, "description", desc, "originalPoints", String.valueOf(pts),
                "currentPoints", pts, "transactionDate", now(), "confirmationDate", "CONFIRMED".equals(status) ? now() : null,
                "offerId", offerId, "offerTitle", offerTitle, "externalTransactionId", ext);
        a.history.add(h);
    }

    private void enroll(Account a, JsonNode seed) {
        a.loyalty = obj();
        a.loyalty.put("loyaltyAccountId", seed != null && seed.has("loyaltyAccountId") ? seed.path("loyaltyAccountId").asText() : "LA-" + (++seq));
        a.loyalty.put("loyaltyTierId", seed != null ? seed.path("loyaltyTierId").asText("STANDARD") : "STANDARD");
        a.loyalty.put("externalId", seed != null ? s(seed, "externalId") : null);
        a.loyalty.put("createdDate", now());
    }

    // ------------------------------------------------------------------ menus

    private Object catalogs(Ctx c, boolean cached) throws IOException {
        clientHeader(c);
        if (c.q("clientId") != null) client(c.q("clientId"));
        String storeParam = cached ? c.q("storeId") : c.q("storeIds");
        Set<String> wanted = new HashSet<>();
        for (String s : (storeParam == null ? "*" : storeParam).split(",")) {
            if (!s.trim().equals("*") && !s.trim().isEmpty()) store(s.trim());
            wanted.add(s.trim());
        }
        LocalDate day = date(c.q("localDate"), LocalDate.now());
        ArrayNode out = arr();
        for (ObjectNode cat : catalogs) {
            boolean inStore = wanted.contains("*");
            for (JsonNode s : cat.path("_storeIds")) inStore |= s.asText().equals("*") || wanted.contains(s.asText());
            if (inStore && active(cat, day)) out.add(pub(cat));
        }
        if (!cached) return out;
        Reply r = Reply.json(200, out);
        r.headers.put("incentivio-catalog-checksum", md5(M.writeValueAsString(out)));
        return r;
    }

    private Object group(Ctx c) {
        ObjectNode g = groups.get(c.v("id"));
        if (g == null || !active(g, date(c.q("localDate"), LocalDate.now()))) throw err(404, "GROUP_NOT_FOUND", "No group " + c.v("id"));
        ObjectNode r = pub(g);
        if ("false".equalsIgnoreCase(c.q("includeChildElements"))) {
            r.putArray("items");
            r.putArray("subGroups");
        }
        return r;
    }

    private boolean active(JsonNode n, LocalDate day) {
        return n.path("status").asText("ACTIVE").equalsIgnoreCase("ACTIVE")
                && !day.isBefore(date(s(n, "startDate"), LocalDate.MIN)) && !day.isAfter(date(s(n, "endDate"), LocalDate.MAX));
    }

    private ObjectNode norm(ObjectNode n, String kind) {
        String title = n.path("title").asText("");
        if (!n.has("displayInfo")) {
            ObjectNode di = n.putArray("displayInfo").addObject();
            di.setAll(o("languageCode", "en", "title", title, "shortDescription", n.path("_description").asText(""),
                    "longDescription", n.path("_description").asText("")));
            ArrayNode img = di.putArray("smallImage");
            if (n.has("_image")) img.add(n.path("_image").asText());
            di.set("mediumImage", img.deepCopy());
        }
        defaults(n, "displayRank", 0, "status", "ACTIVE", "extendedAttributes", obj());
        if (!n.has("applicableOrderTypes")) n.putArray("applicableOrderTypes").add("PICKUP").add("DELIVERY");
        if (kind.equals("catalog")) {
            ArrayNode ids = n.putArray("groupIds");
            for (JsonNode g : list(n, "groups")) {
                norm((ObjectNode) g, "group");
                ids.add(g.path("groupId").asText());
            }
            return n;
        }
        if (kind.equals("item")) {
            defaults(n, "price", 0, "uom", "EACH", "maxItemSelections", 0, "minItemSelections", 0, "inheritParentOptions", false,
                    "externalId", n.path("itemId").asText(), "discounts", arr());
            if (!n.has("orderingChannels")) n.putArray("orderingChannels").add("MOBILE");
            for (JsonNode og : list(n, "optionGroups")) norm((ObjectNode) og, "option");
            return n;
        }
        defaults(n, "groupType", kind.equals("group") ? "GROUP" : "OPTION_GROUP", "selectionMandatory", false, "inheritParentOptions", false,
                "maxItemSelections", 0, "minItemSelections", 0, "defaultSelectedItems", arr(), "mandatoryItems", arr());
        ArrayNode itemIds = arr();
        for (JsonNode it : list(n, "items")) {
            norm((ObjectNode) it, "item");
            itemIds.add(it.path("itemId").asText());
        }
        for (JsonNode g : list(n, "subGroups")) norm((ObjectNode) g, kind);
        for (JsonNode og : list(n, "optionGroups")) norm((ObjectNode) og, "option");
        if (kind.equals("option")) {
            n.set("itemIds", itemIds);
            ArrayNode ogIds = n.putArray("optionGroupIds"), sgIds = n.putArray("subGroupIds");
            for (JsonNode og : n.path("optionGroups")) ogIds.add(og.path("groupId").asText());
            for (JsonNode sg : n.path("subGroups")) sgIds.add(sg.path("groupId").asText());
        }
        return n;
    }

    private void indexCatalog(ObjectNode cat) {
        catalogs.add(cat);
        for (JsonNode g : cat.path("groups")) indexGroup((ObjectNode) g, null, cat.path("catalogId").asText());
    }

    private void indexGroup(ObjectNode g, String parent, String cat) {
        String id = g.path("groupId").asText();
        groups.put(id, g);
        parents.put(id, parent);
        for (JsonNode it : g.path("items")) {
            indexItem((ObjectNode) it, cat);
            parents.putIfAbsent(it.path("itemId").asText(), id);
            itemCatalogs.computeIfAbsent(it.path("itemId").asText(), k -> new HashSet<>()).add(cat);
        }
        for (JsonNode sg : g.path("subGroups")) indexGroup((ObjectNode) sg, id, cat);
        for (JsonNode og : g.path("optionGroups")) indexGroup((ObjectNode) og, null, cat);
    }

    private void indexItem(ObjectNode it, String cat) {
        items.put(it.path("itemId").asText(), it);
        it.put("catalogId", cat);
        for (JsonNode og : it.path("optionGroups")) indexGroup((ObjectNode) og, null, cat);
    }

    // ------------------------------------------------------------------ orders

    private Object createOrder(Ctx c) {
        Account a = auth(c, false);
        clientHeader(c);
        JsonNode b = c.json();
        String id = s(b, "orderId");
        Order o = id == null || id.isEmpty() ? new Order() : openOrder(id);
        if (s(b, "clientId") != null) client(s(b, "clientId"));
        ObjectNode st = store(s(b, "locationId"));
        String type = orderType(st, s(b, "orderType"));
        String time = fulfillTime(s(b, "requestedFulfillTime"));
        if (o.id == null) {
            o.id = "ORD-" + (++seq);
            o.createdDate = now();
            orders.put(o.id, o);
        }
        o.clientId = s(b, "clientId") != null ? s(b, "clientId") : o.clientId;
        o.locationId = st.path("storeId").asText();
        o.orderType = type;
        o.fulfillTime = time;
        if (b.path("delivery").isObject()) o.delivery = (ObjectNode) b.get("delivery");
        if (b.path("customer").isObject()) o.customer = (ObjectNode) b.get("customer");
        if (a != null) {
            o.accountId = a.id;
            if (o.customer != null && !o.customer.hasNonNull("customerId")) o.customer.put("customerId", a.id);
        }
        touch(o);
        ObjectNode r = o("orderId", o.id, "status", o.status);
        return r;
    }

    private Object deleteOrder(Ctx c) {
        Order o = openOrder(c.v("id"));
        orders.remove(o.id);
        return null;
    }

    private Object patchOrder(Ctx c) throws IOException {
        auth(c, false);
        Order o = openOrder(c.v("id"));
        JsonNode ops = c.json();
        if (!ops.isArray()) throw err(400, "INVALID_REQUEST", "A JSON array of operations is required");
        String type = o.orderType, time = o.fulfillTime, note = o.note;
        ObjectNode delivery = o.delivery, customer = o.customer;
        for (JsonNode op : ops) {
            String verb = upper(s(op, "op")), path = String.valueOf(s(op, "path")).replaceFirst("^/", "");
            JsonNode value = op.get("value");
            String text = value == null || value.isNull() ? null : value.isTextual() ? value.asText() : value.toString();
            if (!"REPLACE".equals(verb) && !"ADD".equals(verb)) throw err(400, "INVALID_OPERATION", "Unsupported operation: " + verb);
            if (path.equals("fulfillTime") || path.equals("requestedFulfillTime")) {
                time = fulfillTime(text);
            } else if (path.equals("orderType")) {
                type = orderType(stores.get(o.locationId), text);
            } else if (path.equals("deliveryInfo") || path.equals("delivery")) {
                JsonNode d = text == null ? null : value.isObject() ? value : M.readTree(text);
                delivery = d == null ? null : (ObjectNode) d;
            } else if (path.equals("customer")) {
                customer = text == null ? null : (ObjectNode) (value.isObject() ? value : M.readTree(text));
            } else if (path.equals("orderNote")) {
                note = text;
            } else {
                throw err(400, "INVALID_PATH", "Cannot change " + path);
            }
        }
        o.orderType = type;
        o.fulfillTime = time;
        o.delivery = delivery;
        o.customer = customer;
        o.note = note;
        touch(o);
        Reply r = Reply.text(200, "SUCCESS");
        r.headers.put("incentivio-code", "SUCCESS");
        r.headers.put("incentivio-message", "Order " + o.id + " updated");
        return r;
    }

    private Object addItem(Ctx c) {
        Order o = openOrder(c.v("id"));
        Line l = line(c.json(), o, null);
        l.orderItemId = "OI-" + (++seq);
        o.lines.add(l);
        touch(o);
        return itemsReply(o);
    }

    private Object deleteItem(Ctx c) {
        Order o = openOrder(c.v("id"));
        if (!o.lines.removeIf(l -> l.orderItemId.equals(c.v("item")))) throw err(404, "ORDER_ITEM_NOT_FOUND", "No order item " + c.v("item"));
        touch(o);
        return itemsReply(o);
    }

    private Object itemPrice(Ctx c) {
        Order o = order(c.v("id"));
        Line l = line(c.json(), o, null);
        ObjectNode t = obj();
        int total = unit(l) * l.qty;
        money(t, "preDiscountSubtotal", total);
        money(t, "subtotal", total);
        money(t, "total", total);
        t.put("optionsTotal", optionsUnit(l) * l.qty);
        money(t, "totalDiscountApplied", 0);
        money(t, "appliedDiscount", 0);
        money(t, "gratuity", 0);
        return t;
    }

    private Object updateItems(Ctx c) {
        Order o = openOrder(c.v("id"));
        List<Line> next = new ArrayList<>(o.lines);
        for (JsonNode u : c.json().path("orderItems")) {
            String oid = s(u, "orderItemId");
            int at = -1;
            for (int i = 0; oid != null && i < next.size(); i++) if (next.get(i).orderItemId.equals(oid)) at = i;
            if (oid != null && at < 0) throw err(404, "ORDER_ITEM_NOT_FOUND", "No order item " + oid);
            if (at >= 0 && u.path("quantity").asInt(0) <= 0) {
                next.remove(at);
                continue;
            }
            Line l = line(u, o, null);
            l.orderItemId = at >= 0 ? oid : "OI-" + (++seq);
            if (at >= 0) next.set(at, l); else next.add(l);
        }
        o.lines = next;
        touch(o);
        return null;
    }

    private Object copyOrder(Ctx c) {
        Account a = auth(c, true);
        Order old = order(c.v("id"));
        if (!a.id.equals(old.accountId)) throw err(404, "ORDER_NOT_FOUND", "No order " + c.v("id"));
        Order o = new Order();
        for (Line l : old.lines) if (available(l, old)) o.lines.add(l.copy(this));
        if (o.lines.isEmpty()) throw err(404, "NOT_FOUND", "None of the order's items is available any more");
        o.id = "ORD-" + (++seq);
        o.createdDate = now();
        o.clientId = old.clientId;
        o.locationId = old.locationId;
        o.orderType = old.orderType;
        o.delivery = old.delivery;
        o.customer = old.customer;
        o.accountId = a.id;
        orders.put(o.id, o);
        ObjectNode r = orderJson(o);
        // The old tip comes with the copy for the cart to offer; the new order is paid with the tip then chosen.
        money((ObjectNode) r.get("orderTotal"), "gratuity", old.gratuity);
        return r;
    }

    private boolean available(Line l, Order o) {
        try {
            line(lineRequest(l), o, null);
            return true;
        } catch (ApiError e) {
            return false;
        }
    }

    private Object orderHistory(Ctx c) {
        Account a = auth(c, true);
        List<ObjectNode> list = new ArrayList<>();
        for (Order o : orders.values()) if (a.id.equals(o.accountId) && "CLOSED".equals(o.status)) list.add(orderJson(o));
        list.sort(Comparator.comparing((ObjectNode n) -> n.path("closedTime").asText()).reversed());
        boolean all = c.q("count") == null;
        int count = all ? Math.max(1, list.size()) : c.qi("count", 10), page = all ? 0 : c.qi("page", 0);
        ObjectNode r = obj();
        r.set("orders", slice(list, page, count, 0));
        r.set("paging", paging(list.size(), page, count));
        return r;
    }

    private Object orderOffers(Ctx c) {
        Account a = auth(c, true);
        Set<String> itemIds = new HashSet<>();
        for (JsonNode it : c.json().path("orderItems")) itemIds.add(it.path("itemId").asText());
        ObjectNode r = obj();
        ArrayNode ok = r.putArray("applicableOffers"), needItem = r.putArray("itemRequiredOffers");
        for (ObjectNode d : offers.values()) {
            if (!a.id.equals(d.path("_account").asText()) || !d.has("_orderDiscount") || !usable(d)) continue;
            String req = d.path("_orderDiscount").path("requiredItemId").asText(null);
            ObjectNode v = view(d, c.json().path("languageCode").asText(null));
            ObjectNode oo = obj();
            for (String f : new String[]{"offerCode", "offerId", "title", "shortDescription", "distributedOfferId", "clientId", "merchantId",
                    "codeFormat", "longDescription", "smallImage", "mediumImage", "status", "redemptionEndDate", "distributedDate", "updatedDate"}) {
                oo.set(f, v.get(f));
            }
            oo.put("offerType", 0);
            (req == null || itemIds.contains(req) ? ok : needItem).add(oo);
        }
        return r;
    }

    private Object applyDiscount(Ctx c) {
        Account a = auth(c, true);
        Order o = openOrder(c.v("id"));
        ObjectNode d = own(offers, s(c.json(), "distributedOfferId"), a, "DISTRIBUTED_OFFER_NOT_FOUND");
        if (!d.has("_orderDiscount") || !usable(d)) throw err(400, "OFFER_NOT_APPLICABLE", "The offer cannot be used on an order");
        if (o.discountOfferId != null) throw err(409, "DISCOUNT_ALREADY_APPLIED", "The order already has an offer applied");
        if (!applicable(o, d)) throw err(400, "OFFER_NOT_APPLICABLE", "The order does not have the items the offer needs");
        o.discountOfferId = d.path("distributedOfferId").asText();
        o.accountId = a.id;
        return discountReply(o);
    }

    private Object removeDiscount(Ctx c) {
        auth(c, true);
        Order o = openOrder(c.v("id"));
        String id = s(c.json(), "offerId");
        if (o.discountOfferId == null || !offers.get(o.discountOfferId).path("offerId").asText().equals(id)) throw err(404, "DISCOUNT_NOT_FOUND", "The offer is not applied to this order");
        o.discountOfferId = null;
        return discountReply(o);
    }

    private ObjectNode discountReply(Order o) {
        ObjectNode r = obj();
        r.put("orderId", o.id);
        r.set("orderDiscounts", orderJson(o).get("orderDiscounts"));
        r.set("orderTotal", totals(o));
        return r;
    }

    private boolean usable(ObjectNode d) {
        return !CLOSED_OFFER.contains(view(d, null).path("status").asText());
    }

    private boolean applicable(Order o, ObjectNode d) {
        String req = d.path("_orderDiscount").path("requiredItemId").asText(null);
        if (o.lines.isEmpty()) return false;
        for (Line l : o.lines) if (req == null || req.equals(l.itemId)) return true;
        return false;
    }

    private Object initPayment(Ctx c) {
        JsonNode b = c.json();
        JsonNode attrs = b.path("attributes");
        if (attrs.hasNonNull("USER_ID")) auth(c, true);
        JsonNode client = client(attrs.path("CLIENT_ID").asText(c.h("CLIENTID") != null ? c.h("CLIENTID") : c.h("CLIENT-ID")));
        clientHeader(c);
        ObjectNode st = store(s(b, "locationId"));
        String merchant = merchant(st);
        if (s(b, "merchantId") != null && !s(b, "merchantId").equals(merchant)) throw err(400, "INVALID_MERCHANT", "The location belongs to another merchant");
        String key = client.path("clientId").asText() + "_" + (++seq);
        paymentKeys.add("pkapi_cert_" + key);
        paymentKeys.add("ht" + key);
        String setup = "TS-" + (++seq);
        hostedSetups.add(setup);
        ObjectNode r = obj();
        ObjectNode at = r.putObject("attributes");
        at.setAll(o("currencycode", settings.path("currency").asText("USD"), "androidpayenabled", String.valueOf(st.path("_androidPayEnabled").asBoolean()),
                "publickey", "pkapi_cert_" + key, "profileid", "ht" + key, "url", c.base() + "/HPPtoken/index.php",
                "HostedpaymentUrl", c.base() + "/hostedpayments/" + setup, "CLIENT_TOKEN", "client-token-" + key));
        ArrayNode configs = r.putArray("paymentConfigs");
        for (JsonNode pc : st.path("_paymentConfigs")) configs.add(pc);
        return r;
    }

    private Object pay(Ctx c, boolean guest) {
        Account a = guest ? null : auth(c, true);
        Order o = order(c.v("id"));
        if ("CLOSED".equals(o.status)) throw err(409, "ORDER_ALREADY_PAID", "The order is already paid");
        if (o.lines.isEmpty()) throw err(400, "ORDER_EMPTY", "The order has no items");
        JsonNode b = c.json();
        String type = b.path("paymentType").asText("CARD_NOT_PRESENT"), token = s(b, "paymentToken");
        int gratuity = b.path("gratuity").asInt(0);
        int due = totals(o).path("total").asInt() + gratuity;
        String status;
        if (guest && (s(b, "firstName") == null || s(b, "email") == null)) {
            status = "INVALID_INPUTS";
        } else if (gratuity < 0 || b.path("amount").asInt(-1) != due) {
            status = "INVALID_INPUTS";
        } else if (type.equals("NO_PAYMENT") || type.equals("CASH") || "NO_PAYMENT".equals(s(b, "paymentMode"))) {
            status = "ORDER_SUCCESS";
        } else {
            // Unlike a live charge through a card gateway, the token is never checked here. While
            // billingPaid is set, any non-blank token succeeds, even one that neither a gateway
            // call nor a saved card produced. Such an unknown token only leaves the recorded
            // payment with cardType "Card" (or the payment type) and a null lastFour.
            status = billingPaid && token != null && !token.trim().isEmpty() ? "ORDER_SUCCESS" : "PAYMENT_DECLINED";
        }
        o.paymentStatus = status;
        ObjectNode r = o("orderStatus", status, "orderId", o.id);
        if (!status.equals("ORDER_SUCCESS")) return r;

        ObjectNode st = stores.get(o.locationId);
        o.status = "CLOSED";
        o.number = String.valueOf(orderNumber++);
        o.closedTime = now();
        o.gratuity = gratuity;
        o.note = b.hasNonNull("orderNote") ? s(b, "orderNote") : o.note;
        o.table = s(b, "tableNumber");
        String prefix = "DELIVERY".equals(o.orderType) ? "delivery" : "pickup";
        ObjectNode sl = slots(st, prefix);
        o.fulfilledTime = o.fulfillTime != null && !o.fulfillTime.isEmpty() ? o.fulfillTime : sl.path("asap").asBoolean() || !sl.hasNonNull("first")
                ? LocalDateTime.now().withNano(0).plusMinutes(st.path(prefix + "ProcessingTime").asInt(0)).format(DT) : sl.path("first").asText();
        if (o.customer == null) o.customer = obj();
        for (String f : new String[]{"firstName", "lastName", "email", "phone"}) if (s(b, f) != null) o.customer.put(f, s(b, f));
        if (a != null) {
            o.accountId = a.id;
            if (!o.customer.hasNonNull("customerId")) o.customer.put("customerId", a.id);
        }
        if (o.delivery != null && s(b, "deliveryInstructions") != null) o.delivery.put("deliveryInstructions", s(b, "deliveryInstructions"));
        ObjectNode card = token == null ? null : cardTokens.get(token);
        if (card == null && a != null && token != null) for (ObjectNode sc : a.cards) if (token.equals(s(sc, "paymentToken"))) card = sc;
        ObjectNode p = o.checks.addObject().putArray("payments").addObject();
        p.setAll(o("paymentType", type,
                "cardType", card == null ? (type.equals("CARD_NOT_PRESENT") ? "Card" : type) : s(card, "cardType"),
                "lastFour", card == null ? null : s(card, "lastFour"), "amount", due));
        if (o.discountOfferId != null) {
            ObjectNode d = offers.get(o.discountOfferId);
            d.put("status", "USER_REDEEMED");
            d.put("updatedDate", now());
        }
        Account owner = o.accountId == null ? null : accounts.get(o.accountId);
        if (owner != null && owner.loyalty != null) {
            int pts = (int) (totals(o).path("subtotal").asInt() / 1000.0 * settings.path("loyalty").path("pointsPerCurrencyUnit").asDouble(1));
            if (pts > 0) points(owner, pts, "CONFIRMED", "Order #" + o.number, null, null, o.id);
        }
        r.setAll(o("orderCreatedDate", o.createdDate, "externalOrderId", "EXT-" + o.number, "orderNumber", o.number,
                "amountTendered", due, "orderFulfillTime", o.fulfilledTime, "locationName", st.path("title").asText()));
        return r;
    }

    private ObjectNode itemsReply(Order o) {
        ObjectNode j = orderJson(o), r = obj();
        r.set("orderItems", j.get("orderItems"));
        r.set("orderTotal", j.get("orderTotal"));
        r.set("itemsCountDetails", j.get("itemsCountDetails"));
        return r;
    }

    private Order order(String id) {
        Order o = orders.get(id);
        if (o == null) throw err(404, "ORDER_NOT_FOUND", "No order " + id);
        return o;
    }

    private Order openOrder(String id) {
        Order o = order(id);
        if ("CLOSED".equals(o.status)) throw err(409, "ORDER_CLOSED", "The order is closed");
        return o;
    }

    private String orderType(ObjectNode st, String type) {
        if (!"PICKUP".equals(type) && !"DELIVERY".equals(type)) throw err(400, "INVALID_ORDER_TYPE", "Order type must be PICKUP or DELIVERY");
        if (!st.path(type.toLowerCase(Locale.ROOT) + "OrdersAccepted").asBoolean()) {
            throw err(400, "ORDER_TYPE_NOT_SUPPORTED", st.path("title").asText() + " does not take " + type + " orders");
        }
        return type;
    }

    private String fulfillTime(String t) {
        if (t == null || t.isEmpty()) return "";
        try {
            return LocalDateTime.parse(t, DT).format(DT);
        } catch (Exception e) {
            throw err(400, "INVALID_FULFILL_TIME", "Fulfil time must be yyyy-MM-dd'T'HH:mm:ss");
        }
    }

    /** After a change: an offer whose items left the order is taken off it. */
    private void touch(Order o) {
        if (o.discountOfferId != null && !applicable(o, offers.get(o.discountOfferId))) o.discountOfferId = null;
    }

    private Line line(JsonNode b, Order o, Set<String> allowed) {
        String itemId = s(b, "itemId");
        ObjectNode item = itemId == null ? null : items.get(itemId);
        if (item == null || !active(item, LocalDate.now())) throw err(404, "NOT_FOUND", "Item " + itemId + " is not available");
        if (allowed == null) {
            boolean sold = false;
            for (String cat : itemCatalogs.getOrDefault(itemId, Collections.<String>emptySet())) {
                for (ObjectNode c : catalogs) {
                    if (c.path("catalogId").asText().equals(cat)) {
                        for (JsonNode s : c.path("_storeIds")) sold |= s.asText().equals("*") || s.asText().equals(o.locationId);
                    }
                }
            }
            if (!sold) throw err(404, "NOT_FOUND", "Item " + itemId + " is not sold at this location");
            if (!item.path("orderingChannels").toString().contains("\"MOBILE\"")) throw err(400, "ITEM_NOT_ORDERABLE", "Item " + itemId + " cannot be ordered in the app");
            if (item.path("applicableOrderTypes").size() > 0 && !item.path("applicableOrderTypes").toString().contains("\"" + o.orderType + "\"")) {
                throw err(400, "ITEM_NOT_AVAILABLE_FOR_ORDER_TYPE", "Item " + itemId + " is not offered for " + o.orderType);
            }
            if (b.path("quantity").asInt(0) <= 0) throw err(400, "INVALID_QUANTITY", "Quantity must be at least 1");
        } else if (!allowed.contains(itemId)) {
            throw err(400, "INVALID_OPTION", "Item " + itemId + " is not an option of this item");
        }
        Line l = new Line();
        l.itemId = itemId;
        l.groupId = s(b, "groupId");
        l.catalogId = s(b, "catalogId") != null ? s(b, "catalogId") : item.path("catalogId").asText();
        l.instructions = s(b, "itemInstructions");
        l.qty = Math.max(1, b.path("quantity").asInt(1));
        Set<String> opts = new HashSet<>();
        collectOptions(item, opts);
        if (allowed == null) {
            for (String g = l.groupId != null ? l.groupId : parents.get(itemId); g != null; g = parents.get(g)) {
                if (groups.containsKey(g)) collectOptions(groups.get(g), opts);
            }
        }
        for (JsonNode ob : b.path("options")) {
            Line sub = line(ob, o, opts);
            sub.orderItemId = "OI-" + (++seq);
            l.options.add(sub);
        }
        return l;
    }

    private void collectOptions(JsonNode n, Set<String> out) {
        for (JsonNode og : n.path("optionGroups")) {
            for (JsonNode it : og.path("items")) out.add(it.path("itemId").asText());
            collectOptions(og, out);
        }
    }

    private ObjectNode lineRequest(Line l) {
        ObjectNode n = o("itemId", l.itemId, "groupId", l.groupId, "catalogId", l.catalogId, "quantity", l.qty,
                "itemInstructions", l.instructions);
        ArrayNode opts = n.putArray("options");
        for (Line o : l.options) opts.add(lineRequest(o));
        return n;
    }

    private int unit(Line l) {
        return items.get(l.itemId).path("price").asInt() + optionsUnit(l);
    }

    private int optionsUnit(Line l) {
        int u = 0;
        for (Line o : l.options) u += unit(o) * o.qty;
        return u;
    }

    private ObjectNode totals(Order o) {
        ObjectNode st = stores.get(o.locationId);
        int pre = 0, opts = 0;
        for (Line l : o.lines) {
            pre += unit(l) * l.qty;
            opts += optionsUnit(l) * l.qty;
        }
        int disc = 0;
        if (o.discountOfferId != null) {
            JsonNode od = offers.get(o.discountOfferId).path("_orderDiscount");
            disc = "PERCENT".equalsIgnoreCase(od.path("type").asText()) ? cents(pre * od.path("value").asDouble() / 100)
                    : od.path("value").asInt();
            disc = Math.min(pre, disc);
        }
        int sub = pre - disc, taxable = 0, nonTaxable = 0;
        ObjectNode t = obj();
        ObjectNode cs = obj();
        ArrayNode charges = cs.putArray("charges");
        int fee = st.path("_deliveryFee").asInt(0);
        if ("DELIVERY".equals(o.orderType) && fee > 0 && !o.lines.isEmpty()) {
            boolean tx = st.path("_deliveryFeeTaxable").asBoolean(false);
            ObjectNode ch = charges.addObject();
            ch.setAll(o("chargeId", "DELIVERY_FEE", "chargeName", "Delivery fee", "chargeDescription", "Delivery fee",
                    "taxable", tx, "gratuity", false, "delivery", true, "chargeApplied", fee, "displayChargeApplied", fee / 1000.0));
            if (tx) taxable += fee; else nonTaxable += fee;
        }
        cs.setAll(o("taxableCharges", taxable, "nonTaxableCharges", nonTaxable, "totalCharges", taxable + nonTaxable));
        double rate = st.path("_taxRate").asDouble(0);
        int tax = cents((sub + taxable) * rate);
        ObjectNode ts = obj();
        ts.put("totalTaxes", tax);
        ArrayNode taxes = ts.putArray("taxes");
        if (rate > 0) {
            ObjectNode tx = taxes.addObject();
            tx.setAll(o("taxId", "SALES_TAX", "taxDescription", st.path("_taxName").asText("Sales tax"), "taxRate", rate,
                    "taxAmountApplied", tax, "displayTaxAmountApplied", tax / 1000.0));
        }
        money(t, "preDiscountSubtotal", pre);
        t.set("taxSummary", ts);
        t.set("chargeSummary", cs);
        money(t, "subtotal", sub);
        money(t, "gratuity", o.gratuity);
        money(t, "total", sub + taxable + nonTaxable + tax + o.gratuity);
        t.put("optionsTotal", opts);
        money(t, "totalDiscountApplied", disc);
        money(t, "appliedDiscount", disc);
        t.putObject("additionalAttributes");
        return t;
    }

    private ObjectNode orderJson(Order o) {
        ObjectNode st = stores.get(o.locationId), n = obj();
        n.setAll(o("orderId", o.id, "clientId", o.clientId, "locationId", o.locationId, "merchantId", merchant(st),
                "locationName", st.path("title").asText(), "orderType", o.orderType, "requestedFulfillTime", o.fulfillTime,
                "status", o.status, "paymentStatus", o.paymentStatus, "orderNumber", o.number, "orderFulfillTime", o.fulfilledTime,
                "closedTime", o.closedTime, "createdDate", o.createdDate,
                "orderName", o.customer == null ? null : s(o.customer, "firstName"), "orderNote", o.note, "tableNumber", o.table));
        n.set("delivery", o.delivery);
        n.set("customer", o.customer);
        ArrayNode lines = n.putArray("orderItems");
        ObjectNode counts = obj();
        int count = 0;
        for (Line l : o.lines) {
            lines.add(lineJson(l, true));
            count += l.qty;
            counts.put(l.itemId, counts.path(l.itemId).asInt(0) + l.qty);
        }
        n.set("orderTotal", totals(o));
        ObjectNode icd = n.putObject("itemsCountDetails");
        icd.put("totalItemsCount", count);
        icd.set("itemsCount", counts);
        ArrayNode ds = n.putArray("orderDiscounts");
        if (o.discountOfferId != null) {
            ObjectNode d = ds.addObject();
            d.setAll(o("discountId", offers.get(o.discountOfferId).path("offerId").asText(), "description", offers.get(o.discountOfferId).path("title").asText(),
                    "amount", n.path("orderTotal").path("totalDiscountApplied").asInt()));
        }
        n.set("checks", o.checks);
        return n;
    }

    private ObjectNode lineJson(Line l, boolean top) {
        ObjectNode it = items.get(l.itemId), n = obj();
        JsonNode di = it.path("displayInfo").path(0);
        n.setAll(o("orderItemId", l.orderItemId, "itemId", l.itemId, "extItemId", it.path("externalId").asText(),
                "itemName", it.path("title").asText(), "displayInfoTitle", di.path("title").asText(it.path("title").asText())));
        ObjectNode t = n.putObject("itemTotal");
        money(t, "preDiscountSubtotal", unit(l) * l.qty);
        money(t, "subtotal", unit(l) * l.qty);
        money(t, "total", unit(l) * l.qty);
        t.put("optionsTotal", optionsUnit(l) * l.qty);
        n.setAll(o("notes", l.instructions, "sku", s(it, "sku"), "upc", s(it, "upc"), "unitPrice", it.path("price").asInt(),
                "uom", s(it, "uom"), "quantity", l.qty));
        n.set("displayInfo", di.isMissingNode() ? null : di);
        n.putArray("itemDiscounts");
        n.putObject("additionalAttributes");
        n.putObject("privateAttributes");
        n.put("externalId", it.path("externalId").asText());
        n.put("itemInstructions", l.instructions);
        if (top) {
            n.setAll(o("itemType", "ITEM", "catalogId", l.catalogId, "brandId", s(it, "brandId"), "categoryId", s(it, "categoryId"),
                    "groupId", l.groupId));
        }
        n.putObject("group").put("groupId", l.groupId);
        ArrayNode opts = n.putArray("options");
        for (Line o : l.options) opts.add(lineJson(o, false));
        return n;
    }

    // ------------------------------------------------------------------ saved cards

    private Object cards(Ctx c) {
        Account a = auth(c, true);
        ObjectNode r = obj();
        ArrayNode list = r.putArray("paymentInstruments");
        for (ObjectNode card : a.cards) {
            ObjectNode v = card.deepCopy();
            v.put("image", c.base() + "/incentivio-media/clients/" + firstClient() + "/media/card-"
                    + card.path("cardType").asText("card").toLowerCase(Locale.ROOT) + "/content");
            list.add(v);
        }
        return r;
    }

    private Object addCard(Ctx c) {
        Account a = auth(c, true);
        JsonNode b = c.json();
        String token = s(b, "paymentToken");
        if (token == null || token.trim().isEmpty()) throw err(400, "INVALID_PAYMENT_TOKEN", "A payment token is required");
        ObjectNode known = cardTokens.get(token);
        ObjectNode card = o("paymentInstrumentId", "PI-" + (++seq), "nickname", s(b, "nickname"),
                "lastFour", known != null ? s(known, "lastFour") : s(b, "lastFour"),
                "cardType", known != null ? s(known, "cardType") : "Card", "paymentToken", token,
                "paymentType", b.path("paymentType").asText("Card"), "zipCode", s(b, "zipCode"), "locationId", s(b, "locationId"),
                "isDefault", b.path("isDefault").asBoolean(false) || a.cards.isEmpty());
        if (card.path("isDefault").asBoolean()) for (ObjectNode o : a.cards) o.put("isDefault", false);
        a.cards.add(card);
        return Reply.text(200, card.path("paymentInstrumentId").asText());
    }

    private Object editCard(Ctx c) {
        Account a = auth(c, true);
        ObjectNode card = card(a, c.v("id"));
        JsonNode b = c.json();
        if (b.has("nickname")) card.put("nickname", s(b, "nickname"));
        if (b.hasNonNull("zipCode")) card.put("zipCode", s(b, "zipCode"));
        if (b.path("isDefault").asBoolean(false)) {
            for (ObjectNode o : a.cards) o.put("isDefault", false);
            card.put("isDefault", true);
        } else if (b.has("isDefault") && a.cards.size() > 1) {
            card.put("isDefault", false);
        }
        return null;
    }

    private Object deleteCard(Ctx c) {
        Account a = auth(c, true);
        ObjectNode card = card(a, c.v("id"));
        a.cards.remove(card);
        if (card.path("isDefault").asBoolean() && !a.cards.isEmpty()) a.cards.get(0).put("isDefault", true);
        return null;
    }

    private ObjectNode card(Account a, String id) {
        for (ObjectNode card : a.cards) if (card.path("paymentInstrumentId").asText().equals(id)) return card;
        throw err(404, "PAYMENT_INSTRUMENT_NOT_FOUND", "No card " + id);
    }

    // ------------------------------------------------------------------ card gateway stand-ins

    private Object heartlandToken(Ctx c) {
        String auth = c.h("Authorization");
        String key = "";
        try {
            key = new String(Base64.getDecoder().decode(auth.replaceFirst("(?i)^Basic\\s+", "").trim()), StandardCharsets.UTF_8).split(":")[0];
        } catch (Exception ignored) {
        }
        if (!paymentKeys.contains(key)) return gatewayError(401, "1", "Invalid public key.", null);
        JsonNode card = c.json().path("card");
        String number = card.path("number").asText("").replaceAll("\\s", "");
        String problem = cardProblem(number, card.path("exp_month").asInt(0), card.path("exp_year").asInt(0), card.path("cvc").asText(""));
        if (problem != null) return gatewayError(400, "2", problem, "card.number");
        if (!billingPaid) return gatewayError(400, "card_declined", "The card was declined.", "card.number");
        String token = "supt_" + UUID.randomUUID().toString().replace("-", "");
        registerCardToken(token, number);
        ObjectNode r = o("token_value", token, "token_type", "supt", "token_expire", LocalDateTime.now().plusMinutes(15).format(DT));
        r.putObject("card").put("number", "************" + number.substring(number.length() - 4));
        return r;
    }

    private Object gatewayError(int status, String code, String message, String param) {
        ObjectNode r = obj();
        ObjectNode e = r.putObject("error");
        e.setAll(o("code", code, "message", message, "param", param));
        return Reply.json(status, r);
    }

    private Object monerisToken(Ctx c) {
        Map<String, String> f = c.form();
        String number = String.valueOf(f.get("input_data")).replaceAll("\\s", ""), exp = String.valueOf(f.get("input_exp"));
        ObjectNode r = obj();
        String code, problem = null;
        if (!paymentKeys.contains(f.get("hpt_id"))) {
            code = "940";
            problem = "Invalid profile id";
        } else if (!exp.matches("\\d{4}") || (problem = cardProblem(number, Integer.parseInt(exp.substring(0, 2)),
                2000 + Integer.parseInt(exp.substring(2)), String.valueOf(f.get("input_cvd")))) != null) {
            code = "943";
            if (problem == null) problem = "Invalid expiry date";
        } else if (!billingPaid) {
            code = "944";
            problem = "The card was declined";
        } else {
            code = "001";
            String token = "ot-" + UUID.randomUUID().toString().replace("-", "");
            registerCardToken(token, number);
            r.put("dataKey", token);
            r.put("bin", number.substring(0, 6));
        }
        r.putArray("responseCode").add(code);
        r.put("errorMessage", problem);
        return r;
    }

    private Object hostedPayment(Ctx c) {
        String id = c.v("id");
        if (!hostedSetups.contains(id)) return html(404, "<html><body>Unknown transaction setup.</body></html>");
        if (!billingPaid) return html(200, "<html><body>Payment declined.</body></html>");
        // Unlike a real hosted payment page, which shows the payer a form for their card, this one
        // collects nothing. For a known setup id, once billingPaid is set, it redirects straight
        // to the completion URL with a fresh token for one fixed test card number, so LastFour is
        // always 1111.
        String token = "PA-" + UUID.randomUUID().toString().replace("-", "");
        registerCardToken(token, "4111111111111111");
        Reply r = new Reply(302, null, null);
        r.headers.put("Location", c.base() + "/hostedpayments/" + id + "/complete?HostedPaymentStatus=Complete&TransactionSetupID=" + id
                + "&LastFour=1111&PaymentAccountID=" + token);
        return r;
    }

    private void registerCardToken(String token, String number) {
        ObjectNode t = obj();
        t.put("lastFour", number.substring(number.length() - 4));
        t.put("cardType", number.startsWith("4") ? "Visa" : number.matches("5[1-5].*|2[2-7].*") ? "MasterCard"
                : number.matches("3[47].*") ? "Amex" : number.matches("6(011|5).*") ? "Discover" : "Card");
        cardTokens.put(token, t);
    }

    /** @return why the card is refused, or null when its number, expiry and CVV are well formed and current */
    private static String cardProblem(String number, int month, int year, String cvv) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1 && (d *= 2) > 9) d -= 9;
            sum += d;
        }
        if (!number.matches("\\d{12,19}") || sum % 10 != 0) return "The card number is not valid.";
        LocalDate now = LocalDate.now();
        if (month < 1 || month > 12 || year < now.getYear() || (year == now.getYear() && month < now.getMonthValue())) {
            return "The card has expired or its expiry date is not valid.";
        }
        if (!cvv.matches("\\d{3,4}")) return "The card's security code is not valid.";
        return null;
    }

    // ------------------------------------------------------------------ seeding and content distribution

    private Account newAccount(String id, String password, ObjectNode profile, boolean verified) {
        Account a = new Account();
        a.id = id != null ? id : "ACC-" + (++seq);
        a.password = password;
        a.profile = profile;
        a.verified = verified;
        if (!profile.path("extendedAttributes").isObject()) profile.set("extendedAttributes", obj());
        if (!profile.has("userProfileImageUrl")) profile.putNull("userProfileImageUrl");
        accounts.put(a.id, a);
        for (ObjectNode t : messageTemplates.values()) if (t.path("_autoDistribute").asBoolean()) distribute(a, t, false);
        for (ObjectNode t : offerTemplates.values()) if (t.path("_autoDistribute").asBoolean()) distribute(a, t, true);
        return a;
    }

    private void seedAccount(JsonNode s) {
        ObjectNode profile = (ObjectNode) s.deepCopy();
        for (String f : new String[]{"accountId", "password", "verified", "loyalty", "cards"}) profile.remove(f);
        Account a = newAccount(s(s, "accountId"), s(s, "password"), profile, s.path("verified").asBoolean(true));
        if (s.path("loyalty").isObject()) {
            enroll(a, s.get("loyalty"));
            for (JsonNode h : s.path("loyalty").path("history")) {
                ObjectNode e = (ObjectNode) h.deepCopy();
                e.put("loyaltyAccountId", a.loyalty.path("loyaltyAccountId").asText());
                if (!e.has("loyaltyTransactionId")) e.put("loyaltyTransactionId", "LT-" + (++seq));
                if (!e.has("status")) e.put("status", e.path("loyaltyTransactionStatus").asText());
                e.put("originalPoints", e.path("originalPoints").asText(e.path("currentPoints").asText()));
                a.history.add(e);
            }
        }
        for (JsonNode cd : s.path("cards")) {
            ObjectNode card = (ObjectNode) cd.deepCopy();
            a.cards.add(card);
            ObjectNode t = o("lastFour", s(card, "lastFour"), "cardType", s(card, "cardType"));
            cardTokens.put(s(card, "paymentToken"), t);
        }
    }

    private void seedOrder(JsonNode s) {
        Order o = new Order();
        o.id = s.path("orderId").asText("ORD-" + (++seq));
        o.clientId = s(s, "clientId");
        o.locationId = s(s, "locationId");
        o.orderType = s.path("orderType").asText("PICKUP");
        o.accountId = s(s, "accountId");
        o.createdDate = s(s, "closedTime");
        o.closedTime = s(s, "closedTime");
        o.fulfilledTime = s(s, "closedTime");
        o.fulfillTime = "";
        o.status = "CLOSED";
        o.paymentStatus = "ORDER_SUCCESS";
        o.number = String.valueOf(orderNumber++);
        o.customer = s.path("customer").isObject() ? (ObjectNode) s.get("customer").deepCopy() : null;
        o.gratuity = s.path("gratuity").asInt(0);
        for (JsonNode l : s.path("orderItems")) {
            Line line = line(l, o, null);
            line.orderItemId = "OI-" + (++seq);
            o.lines.add(line);
        }
        ObjectNode p = o.checks.addObject().putArray("payments").addObject();
        p.setAll(o("paymentType", "CARD_NOT_PRESENT", "cardType", s.path("cardType").asText("Visa"),
                "lastFour", s.path("lastFour").asText("4242"), "amount", totals(o).path("total").asInt()));
        orders.put(o.id, o);
    }

    private ObjectNode distribute(Account a, ObjectNode tpl, boolean offer) {
        ObjectNode d = tpl.deepCopy();
        String id = (offer ? "DO-" : "DM-") + (++seq);
        d.put(offer ? "distributedOfferId" : "distributedMessageId", id);
        if (offer && !d.has("redemptionEndDate")) {
            d.put("redemptionEndDate", LocalDateTime.now(ZoneOffset.UTC).plusDays(tpl.path("_validDays").asInt(30)).withNano(0).format(DT));
        }
        if (!d.has("languageCode")) d.put("languageCode", "en");
        d.setAll(o("status", "NEW", "distributedDate", now(), "updatedDate", now(), "_account", a.id));
        (offer ? offers : messages).put(id, d);
        return d;
    }

    private ObjectNode normStore(ObjectNode s) {
        if (!s.has("displayInfo")) {
            ObjectNode di = s.putArray("displayInfo").addObject();
            di.setAll(o("title", s.path("title").asText(), "shortDescription", s.path("shortDescription").asText(""),
                    "longDescription", s.path("longDescription").asText(""), "smallImage", s.path("_image").asText(""),
                    "mediumImage", s.path("_image").asText("")));
        }
        for (String type : new String[]{"pickup", "delivery"}) {
            if (s.has(type + "OrderHours")) continue;
            ArrayNode hours = s.putArray(type + "OrderHours");
            for (DayOfWeek d : DayOfWeek.values()) {
                String day = d.getDisplayName(TextStyle.FULL, Locale.ENGLISH);
                JsonNode span = s.path("_openHours").has(day) ? s.path("_openHours").get(day) : s.path("_openHours").get("*");
                if (span == null || span.isNull()) continue;
                String[] se = span.asText().split("-");
                ObjectNode h = hours.addObject();
                h.setAll(o("dayOfWeek", day, "startTime", se[0], "endTime", se[1]));
            }
        }
        defaults(s, "pickupProcessingTime", 15, "deliveryProcessingTime", 45, "pickupAvailabilityInterval", 15,
                "deliveryAvailabilityInterval", 15, "pickupOrdersAccepted", false, "deliveryOrdersAccepted", false,
                "pickupAsapSupported", false, "deliveryAsapSupported", false, "showPickupTimeSlots", true, "showDeliveryTimeSlots", true);
        if (!s.path("address").isObject()) s.putObject("address");
        return s;
    }

    // ------------------------------------------------------------------ small helpers

    private ObjectNode store(String id) {
        ObjectNode s = id == null ? null : stores.get(id);
        if (s == null) throw err(404, "LOCATION_NOT_FOUND", "No location " + id);
        return s;
    }

    private String merchant(ObjectNode st) {
        return st.path("merchantId").asText(clients.isEmpty() ? null : clients.values().iterator().next().path("merchantId").asText(null));
    }

    private String firstClient() {
        return clients.keySet().iterator().next();
    }

    private JsonNode client(String id) {
        JsonNode c = id == null ? null : clients.get(id);
        if (c == null) throw err(401, "INVALID_CLIENT", "Unknown client " + id);
        return c;
    }

    /** A client id header (CLIENTID or CLIENT-ID) is optional, but when sent it must name a known client. */
    private void clientHeader(Ctx c) {
        for (String h : new String[]{"CLIENTID", "CLIENT-ID"}) if (c.h(h) != null) client(c.h(h));
    }

    private Account byEmail(String email) {
        if (email == null) return null;
        for (Account a : accounts.values()) if (a.profile.path("email").asText().equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    private String bearer(Ctx c) {
        String h = c.h("Authorization");
        return h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : null;
    }

    private Account auth(Ctx c, boolean required) {
        String token = bearer(c);
        if (token == null) {
            if (required) throw unauthorized("unauthorized");
            return null;
        }
        Token t = accessTokens.get(token);
        if (t == null || t.expires < System.currentTimeMillis() || !accounts.containsKey(t.accountId)) throw unauthorized("invalid_token");
        return accounts.get(t.accountId);
    }

    private static ApiError unauthorized(String error) {
        ApiError e = new ApiError(401, error, error);
        e.wwwAuth = "Bearer error=\"" + error + "\", error_description=\"" + error + "\"";
        return e;
    }

    static ApiError err(int status, String code, String message) {
        return new ApiError(status, code, message);
    }

    private static ZoneId zone(ObjectNode s) {
        return s.hasNonNull("_timeZone") ? ZoneId.of(s.path("_timeZone").asText()) : ZoneId.systemDefault();
    }

    private static JsonNode hoursOn(JsonNode hours, DayOfWeek d) {
        for (JsonNode h : hours) if (h.path("dayOfWeek").asText().equalsIgnoreCase(d.getDisplayName(TextStyle.FULL, Locale.ENGLISH))) return h;
        return null;
    }

    private static double distance(double lat, double lon, JsonNode s) {
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(s.path("latitude").asDouble());
        double dla = la2 - la1, dlo = Math.toRadians(s.path("longitude").asDouble() - lon);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static void byLanguage(JsonNode infos, String lang) {
        if (!infos.isArray()) return;
        boolean any = false;
        for (JsonNode i : infos) any |= i.path("languageCode").asText().equalsIgnoreCase(lang);
        if (!any) return;
        for (Iterator<JsonNode> it = infos.iterator(); it.hasNext(); ) if (!it.next().path("languageCode").asText().equalsIgnoreCase(lang)) it.remove();
    }

    static ObjectNode paging(int total, int page, int count) {
        ObjectNode p = M.createObjectNode();
        p.setAll(o("count", count, "currentPage", page, "totalPages", count > 0 ? (total + count - 1) / count : 1, "total", total));
        return p;
    }

    static ArrayNode slice(List<ObjectNode> all, int page, int count, int firstPage) {
        ArrayNode a = M.createArrayNode();
        if (count <= 0) count = Math.max(1, all.size());
        int from = Math.max(0, page - firstPage) * count;
        for (int i = from; i < Math.min(all.size(), from + count); i++) a.add(all.get(i));
        return a;
    }

    /** A copy without the fields whose names start with "_" (the server's own bookkeeping). */
    static ObjectNode pub(JsonNode n) {
        ObjectNode c = (ObjectNode) n.deepCopy();
        strip(c);
        return c;
    }

    private static void strip(JsonNode n) {
        if (n.isObject()) {
            for (Iterator<String> it = n.fieldNames(); it.hasNext(); ) if (it.next().startsWith("_")) it.remove();
        }
        for (JsonNode ch : n) strip(ch);
    }

    private static void defaults(ObjectNode n, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            if (n.has(k)) continue;
            Object v = kv[i + 1];
            if (v instanceof Integer) n.put(k, (Integer) v);
            else if (v instanceof Boolean) n.put(k, (Boolean) v);
            else if (v instanceof JsonNode) n.set(k, (JsonNode) v);
            else n.put(k, (String) v);
        }
    }

    private static List<JsonNode> list(ObjectNode n, String field) {
        if (!n.path(field).isArray()) n.putArray(field);
        List<JsonNode> l = new ArrayList<>();
        for (JsonNode x : n.get(field)) l.add(x);
        return l;
    }

    /** Amounts are thousandths of the currency unit; computed ones are rounded to whole cents. */
    private static int cents(double thousandths) {
        return (int) Math.round(thousandths / 10) * 10;
    }

    private static void money(ObjectNode n, String name, int thousandths) {
        n.put(name, thousandths);
        n.put("display" + cap(name), thousandths / 1000.0);
    }

    private static List<Map.Entry<String, JsonNode>> fields(JsonNode n) {
        List<Map.Entry<String, JsonNode>> l = new ArrayList<>();
        for (Iterator<Map.Entry<String, JsonNode>> it = n.fields(); it.hasNext(); ) l.add(it.next());
        return l;
    }

    static String s(JsonNode n, String f) {
        JsonNode v = n == null ? null : n.get(f);
        return v == null || v.isNull() || v.isMissingNode() ? null : v.isValueNode() ? v.asText() : v.toString();
    }

    private static String upper(String s) {
        return s == null ? null : s.trim().toUpperCase(Locale.ROOT);
    }

    private static String cap(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).withNano(0).format(DT);
    }

    private static LocalDate date(String s, LocalDate def) {
        if (s == null || s.length() < 10 || !s.substring(0, 10).matches("\\d{4}-\\d{2}-\\d{2}")) return def;
        return LocalDate.parse(s.substring(0, 10));
    }

    /** An object node from name, value pairs (values: String, numbers, Boolean, JsonNode or null). */
    static ObjectNode o(Object... kv) {
        ObjectNode n = M.createObjectNode();
        for (int i = 0; i < kv.length; i += 2) n.set((String) kv[i], kv[i + 1] instanceof JsonNode ? (JsonNode) kv[i + 1] : M.valueToTree(kv[i + 1]));
        return n;
    }

    static ObjectNode obj() {
        return M.createObjectNode();
    }

    static ArrayNode arr() {
        return M.createArrayNode();
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String gzipBase64(String s) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        GZIPOutputStream g = new GZIPOutputStream(bo);
        g.write(s.getBytes(StandardCharsets.UTF_8));
        g.close();
        return Base64.getEncoder().encodeToString(bo.toByteArray());
    }

    private static Reply html(int status, String body) {
        return new Reply(status, "text/html; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(JsonNode n) {
        return Reply.json(200, n);
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void on(String method, String template, Handler h) {
        Route r = new Route();
        r.method = method;
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
        StringBuffer re = new StringBuffer();
        int last = 0;
        while (m.find()) {
            re.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
            r.names.add(m.group(1));
            last = m.end();
        }
        re.append(Pattern.quote(template.substring(last)));
        r.pattern = Pattern.compile(re.toString());
        r.handler = h;
        routes.add(r);
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Ctx c = new Ctx(ex);
            Object out;
            synchronized (this) {
                out = dispatch(c);
            }
            reply = out == null ? new Reply(200, null, null) : out instanceof Reply ? (Reply) out : Reply.json(200, (JsonNode) out);
        } catch (ApiError e) {
            ObjectNode b = obj();
            if (e.wwwAuth != null) {
                b.put("error", e.code);
                b.put("error_description", e.message);
                reply = Reply.json(e.status, b);
                reply.headers.put("WWW-Authenticate", e.wwwAuth);
            } else {
                b.put("code", e.code);
                b.put("message", e.message);
                reply = Reply.json(e.status, b);
                reply.headers.put("incentivio-code", e.code);
                reply.headers.put("incentivio-message", e.message == null ? e.code : e.message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ObjectNode b = o("code", "INTERNAL_ERROR", "message", String.valueOf(e));
            reply = Reply.json(500, b);
            reply.headers.put("incentivio-code", "INTERNAL_ERROR");
            reply.headers.put("incentivio-message", String.valueOf(e));
        }
        try {
            for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
            if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
            boolean body = reply.body != null && reply.body.length > 0;
            ex.sendResponseHeaders(reply.status, body ? reply.body.length : -1);
            if (body) {
                OutputStream out = ex.getResponseBody();
                out.write(reply.body);
                out.close();
            }
            if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        } finally {
            ex.close();
        }
    }

    private Object dispatch(Ctx c) throws Exception {
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(c.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!r.method.equals(c.method)) continue;
            for (int i = 0; i < r.names.size(); i++) c.vars.put(r.names.get(i), m.group(i + 1));
            return r.handler.handle(c);
        }
        if (pathKnown) throw err(405, "METHOD_NOT_ALLOWED", c.method + " is not supported on " + c.path);
        throw err(404, "RESOURCE_NOT_FOUND", "No resource at " + c.path);
    }

    interface Handler {
        Object handle(Ctx c) throws Exception;
    }

    static final class Route {
        String method;
        Pattern pattern;
        final List<String> names = new ArrayList<>();
        Handler handler;
    }

    final class Ctx {
        final HttpExchange ex;
        final String method, path;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, String> vars = new HashMap<>();
        final byte[] body;
        private JsonNode json;

        Ctx(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getPath();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    if (kv.isEmpty()) continue;
                    int i = kv.indexOf('=');
                    query.computeIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)), k -> new ArrayList<>()).add(i < 0 ? "" : dec(kv.substring(i + 1)));
                }
            }
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            body = bo.toByteArray();
        }

        String q(String k) {
            List<String> l = query.get(k);
            return l == null ? null : l.get(0);
        }

        List<String> qs(String k) {
            return query.getOrDefault(k, Collections.<String>emptyList());
        }

        int qi(String k, int def) {
            try {
                return Integer.parseInt(q(k).trim());
            } catch (Exception e) {
                return def;
            }
        }

        double qd(String k) {
            try {
                return Double.parseDouble(q(k).trim());
            } catch (Exception e) {
                return Double.NaN;
            }
        }

        String h(String k) {
            return ex.getRequestHeaders().getFirst(k);
        }

        String v(String k) {
            return vars.get(k);
        }

        JsonNode json() {
            if (json == null) {
                try {
                    json = body.length == 0 ? obj() : M.readTree(body);
                } catch (IOException e) {
                    throw err(400, "INVALID_REQUEST", "The body is not valid JSON");
                }
                if (json == null || json.isMissingNode()) json = obj();
            }
            return json;
        }

        Map<String, String> form() {
            Map<String, String> f = new LinkedHashMap<>();
            for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) f.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
            return f;
        }

        String base() {
            String host = h("Host");
            return host != null ? "http://" + host : baseUrl();
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonNode n) {
            try {
                return new Reply(status, "application/json", M.writeValueAsBytes(n));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        static Reply text(int status, String s) {
            return new Reply(status, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final class ApiError extends RuntimeException {
        final int status;
        final String code, message;
        String wwwAuth;

        ApiError(int status, String code, String message) {
            super(code + ": " + message);
            this.status = status;
            this.code = code;
            this.message = message;
        }
    }

    static final class Account {
        String id, password;
        boolean verified;
        ObjectNode profile, loyalty;
        final List<ObjectNode> history = new ArrayList<>(), cards = new ArrayList<>();
        final Set<String> rulesUsed = new HashSet<>();
    }

    static final class Token {
        String access, refresh, accountId, clientId;
        long expires, refreshExpires;
    }

    static final class Media {
        final byte[] data;
        final String type;

        Media(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    static final class Order {
        String id, clientId, locationId, orderType, fulfillTime = "", status = "OPEN", paymentStatus, accountId, number, closedTime,
                fulfilledTime, createdDate, note, table, discountOfferId;
        ObjectNode delivery, customer;
        List<Line> lines = new ArrayList<>();
        int gratuity;
        final ArrayNode checks = M.createArrayNode();
    }

    static final class Line {
        String orderItemId, itemId, groupId, catalogId, instructions;
        int qty;
        final List<Line> options = new ArrayList<>();

        Line copy(Server s) {
            Line l = new Line();
            l.orderItemId = "OI-" + (++s.seq);
            l.itemId = itemId;
            l.groupId = groupId;
            l.catalogId = catalogId;
            l.instructions = instructions;
            l.qty = qty;
            for (Line o : options) l.options.add(o.copy(s));
            return l;
        }
    }
}
