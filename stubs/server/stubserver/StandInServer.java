/*
 * Stand-in for the app's API server and media uploader, for tests. It listens on loopback only and
 * answers every endpoint the app calls from a data file, stand-in-data.json, read from the class
 * path as /stand-in-data.json (stubs/server is a test resource root). Answers are computed from the
 * request and the data: credentials are checked, lists are filtered by user, dealer, centre and
 * culture, and posted checks, logs and uploaded files are kept and change later answers.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The API paths are served from the root ({@code getUrl()}), the uploader's login under
 * {@code getUrl() + "/uploader/"} (the UploaderUrl the token answer carries) and the upload itself at
 * {@code /AuthorizedUpload/upload}, from the host root as the app's upload service asks. Paths match
 * without regard to case. Unknown paths get 404, other methods than POST 405.
 */
public final class StandInServer {

    private static final Pattern CULTURE_KEY = Pattern.compile("[a-z]{2,3}-[A-Z]{2}");
    private static final Pattern BEARER = Pattern.compile("(?i)^\\s*bearer\\s+(\\S+)\\s*$");
    private static final DateTimeFormatter CENTRE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String DEFAULT_CULTURE = "en-GB";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;

    // Handlers by lower-case path, and the ones that need "Authorization: bearer <token>".
    private final Map<String, Function<Req, Answer>> routes = new HashMap<>();
    private final Set<String> authRoutes = new HashSet<>();

    // State, guarded by this.
    private final Map<String, Integer> apiTokens = new HashMap<>();        // access_token -> UserID
    private final Map<String, Integer> uploaderTokens = new HashMap<>();   // uploader Token -> UserID
    private final Map<String, Integer> failures = new HashMap<>();         // lower-case path -> status
    private final List<String> requestLog = new ArrayList<>();
    private final List<JsonObject> logins = new ArrayList<>();
    private final List<JsonObject> exceptions = new ArrayList<>();
    private final List<JsonObject> checks = new ArrayList<>();
    private final List<JsonObject> mediaQueues = new ArrayList<>();
    private final Set<String> doneJobs = new HashSet<>();                  // "centre:ID" and "centre:reg:REGISTRATION"
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, JsonObject> fileDetails = new LinkedHashMap<>();
    private int nextCheckId;

    /** Starts on the given loopback port (0 = any free port) with the data from the classpath. */
    public StandInServer(int port) throws IOException {
        this.data = loadData();
        this.nextCheckId = intOf(data, "NextCheckID", 90001);
        registerRoutes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Base URL without a trailing slash, e.g. http://127.0.0.1:40123 (for AppSession.apiUrls). */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The UploaderUrl the token answers carry; ends with '/'. */
    public String getUploaderUrl() {
        return getUrl() + "/uploader/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- test hooks

    /**
     * The loaded data, live: changes apply to the next answers. Requests are answered while holding
     * this server's lock, so change it inside {@code synchronized (server) { ... }} if requests may
     * be running.
     */
    public JsonObject data() {
        return data;
    }

    /** Makes the path (e.g. "/MobileUser/ListUserCentre") answer HTTP 500 until clearFailures. */
    public void failPath(String path) {
        failPath(path, 500);
    }

    public synchronized void failPath(String path, int status) {
        failures.put(normalise(path), status);
    }

    public synchronized void clearFailures() {
        failures.clear();
    }

    /** Forgets every issued API and uploader token, so the next authorised request gets 401. */
    public synchronized void expireTokens() {
        apiTokens.clear();
        uploaderTokens.clear();
    }

    /** Paths requested so far, in order, as the client sent them. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requestLog);
    }

    /** Bodies posted to LogUserLogin (plus TokenUserID). */
    public synchronized List<JsonObject> loginsLogged() {
        return new ArrayList<>(logins);
    }

    /** Bodies posted to LogMobileException (plus TokenUserID, 0 as no token is checked there). */
    public synchronized List<JsonObject> loggedExceptions() {
        return new ArrayList<>(exceptions);
    }

    /**
     * Checks posted to InsertJCBItemConcerns: the body plus CheckID and, parsed from their JSON
     * strings, Concerns, Tyres and Notes.
     */
    public synchronized List<JsonObject> checks() {
        return new ArrayList<>(checks);
    }

    /** Bodies posted to QueueMHCMedia, each with the Missing names answered. */
    public synchronized List<JsonObject> mediaQueues() {
        return new ArrayList<>(mediaQueues);
    }

    /** Bytes of the file the uploader received under that file name, or null. */
    public synchronized byte[] receivedFile(String name) {
        return files.get(name);
    }

    public synchronized List<String> receivedFileNames() {
        return new ArrayList<>(files.keySet());
    }

    /** FileName, PartName, Size, MediaType, destination_folder, Version and OS of a received file. */
    public synchronized JsonObject receivedFileDetails(String name) {
        return fileDetails.get(name);
    }

    // ---------------------------------------------------------------- routes

    private void registerRoutes() {
        route("/api/security/token", false, this::token);
        route("/MobileUser/RenewToken", false, this::renewToken);
        route("/MobileGlobalization/ListCountry", false, this::listCountry);
        route("/MobileGlobalization/ListLanguages", true, this::listLanguages);
        route("/MobileGlobalization/TranslateiMHC", false, this::translate);
        route("/MobileUser/LogUserLogin", true, r -> keep(logins, r));
        // The app reports errors before login as after, so a report is kept whatever its token.
        route("/MobileException/LogMobileException", false, r -> keep(exceptions, r));
        route("/MobileUser/ListUserCentre", true, this::listUserCentre);
        route("/MobileiMHC/SelectCentreParameters", true, this::centreParameters);
        route("/MobileiMHC/SelectDealerParameters", true, this::dealerParameters);
        route("/MobileiMHC/SetUserCulture", true, this::setUserCulture);
        route("/MobileGlobalization/GetAppVersion", true, r -> Answer.ok(data.get("Version")));
        route("/MobileiMHC/ListAllJCBTemplates", true, this::listTemplates);
        route("/TyreDetails/ListManufacturers", true, r -> Answer.ok(array("TyreManufacturers")));
        route("/TyreDetails/ListTyreSizes", true, r -> Answer.ok(array("TyreSizes")));
        route("/TyreDetails/ListTreadPatterns", true, r -> Answer.ok(array("TreadPatterns")));
        route("/Dealer/ListMakes", true, r -> Answer.ok(array("Makes")));
        route("/Dealer/ListModels", true, r -> Answer.ok(array("Models")));
        route("/MobileiMHC/ListJCBMHC", true, this::listJobs);
        route("/MobileiMHC/InsertJCBItemConcerns", true, this::insertCheck);
        route("/MobileiMHC/GetMHCMediaDestination", true, this::mediaDestination);
        route("/MobileiMHC/QueueMHCMedia", true, this::queueMedia);
        // Uploader: login under UploaderUrl, upload from the host root.
        route("/uploader/login/login", false, this::uploaderLogin);
        route("/AuthorizedUpload/upload", false, this::upload);
    }

    private void route(String path, boolean auth, Function<Req, Answer> handler) {
        routes.put(normalise(path), handler);
        if (auth) authRoutes.add(normalise(path));
    }

    private Answer token(Req r) {
        Map<String, String> form = r.form();
        if (!"password".equals(form.get("grant_type")))
            return Answer.error(400, oauthError("unsupported_grant_type", "grant_type must be password."));
        JsonObject user = findUser(form.get("username"), form.get("password"), form.get("subdomain"));
        if (user == null)
            return Answer.error(400, oauthError("invalid_grant", "The user name or password is incorrect."));
        return Answer.ok(issueToken(user));
    }

    private Answer renewToken(Req r) {
        JsonObject body = r.json();
        JsonObject user = findUser(str(body, "username"), str(body, "password"), str(body, "subdomain"));
        if (user == null)
            return Answer.error(400, message("The user name or password is incorrect."));
        return Answer.ok(issueToken(user));
    }

    private Answer listCountry(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : array("Countries")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("Continent", c.get("Continent"));
            o.add("Name", c.get("Name"));
            o.add("Subdomain", c.get("Subdomain"));
            out.add(o);
        }
        return Answer.ok(out);
    }

    private Answer listLanguages(Req r) {
        String sub = str(r.json(), "country_subdomain");
        for (JsonElement e : array("Countries")) {
            JsonObject c = e.getAsJsonObject();
            if (sub != null && sub.equalsIgnoreCase(str(c, "Subdomain")) && c.has("Languages"))
                return Answer.ok(c.get("Languages"));
        }
        return Answer.ok(new JsonArray());
    }

    private Answer translate(Req r) {
        String culture = str(r.json(), "culture");
        JsonObject all = data.has("Translations") ? data.getAsJsonObject("Translations") : new JsonObject();
        JsonObject labels = culture != null && all.has(culture) ? all.getAsJsonObject(culture) : new JsonObject();
        JsonObject out = new JsonObject();
        for (String part : new String[]{"MobileMHCCaption", "MobileMHCWarning", "MobileMHCError"})
            out.add(part, labels.has(part) ? labels.get(part).deepCopy() : new JsonObject());
        return Answer.ok(out);
    }

    private Answer keep(List<JsonObject> list, Req r) {
        JsonObject entry = r.json().deepCopy();
        entry.addProperty("TokenUserID", r.tokenUserId);
        list.add(entry);
        return Answer.ok(outcome(0, ""));
    }

    private Answer listUserCentre(Req r) {
        JsonObject body = r.json();
        JsonObject user = userById(intOf(body, "user_id", -1));
        int dealerId = intOf(body, "dealer_id", -1);
        JsonArray out = new JsonArray();
        if (user == null || intOf(user, "DealerID", -2) != dealerId)
            return Answer.ok(out);
        for (JsonElement id : arrayOf(user, "CentreIDs")) {
            JsonObject centre = centreById(id.getAsInt());
            if (centre == null || intOf(centre, "DealerID", -2) != dealerId) continue;
            JsonObject o = new JsonObject();
            o.add("CentreID", centre.get("CentreID"));
            o.add("Name", centre.get("Name"));
            LocalDateTime now = LocalDateTime.now().plusMinutes(intOf(centre, "TimeOffsetMinutes", 0));
            o.addProperty("CurrentDate", CENTRE_DATE.format(now));
            out.add(o);
        }
        return Answer.ok(out);
    }

    private Answer centreParameters(Req r) {
        JsonObject centre = centreById(intOf(r.json(), "centre_id", -1));
        if (centre != null && centre.has("Parameters"))
            return Answer.ok(centre.get("Parameters"));
        return Answer.ok(data.get("DefaultCentreParameters"));
    }

    private Answer dealerParameters(Req r) {
        int dealerId = intOf(r.json(), "dealer_id", -1);
        for (JsonElement e : array("Dealers")) {
            JsonObject d = e.getAsJsonObject();
            if (intOf(d, "DealerID", -2) == dealerId)
                return Answer.ok(d.has("Parameters") ? d.get("Parameters") : new JsonObject());
        }
        return Answer.error(400, message("Unknown dealer " + dealerId + "."));
    }

    private Answer setUserCulture(Req r) {
        JsonObject body = r.json();
        JsonObject user = userById(intOf(body, "user_id", -1));
        String culture = str(body, "culture");
        if (user == null || culture == null)
            return Answer.error(400, message("Unknown user or no culture."));
        user.addProperty("UserCulture", culture);
        return Answer.ok(outcome(0, ""));
    }

    private Answer listTemplates(Req r) {
        JsonObject body = r.json();
        JsonObject centre = centreById(intOf(body, "centre_id", -1));
        JsonArray out = new JsonArray();
        if (centre == null) return Answer.ok(out);
        String culture = str(body, "culture");
        for (JsonElement id : arrayOf(centre, "TemplateIDs")) {
            for (JsonElement t : array("Templates")) {
                if (intOf(t.getAsJsonObject(), "TemplateID", -1) == id.getAsInt())
                    out.add(localise(t, culture));
            }
        }
        return Answer.ok(out);
    }

    private Answer listJobs(Req r) {
        JsonObject body = r.json();
        int centreId = intOf(body, "centre_id", -1);
        JsonObject user = userById(intOf(body, "user_id", -1));
        JsonArray out = new JsonArray();
        if (user == null || !contains(arrayOf(user, "CentreIDs"), centreId))
            return Answer.ok(out);
        for (JsonElement e : array("Jobs")) {
            JsonObject job = e.getAsJsonObject();
            if (intOf(job, "CentreID", -1) != centreId) continue;
            if (doneJobs.contains(centreId + ":" + intOf(job, "ID", 0))) continue;
            String reg = str(job, "Registration");
            if (reg != null && doneJobs.contains(centreId + ":reg:" + reg.toUpperCase(Locale.ROOT))) continue;
            JsonObject o = localise(job, str(body, "culture")).getAsJsonObject();
            o.remove("CentreID");
            out.add(o);
        }
        return Answer.ok(out);
    }

    private Answer insertCheck(Req r) {
        JsonObject body = r.json();
        int centreId = intOf(body, "centre_id", -1);
        if (centreById(centreId) == null)
            return Answer.ok(outcome(1, "Unknown centre " + centreId + "."));
        JsonElement concerns = parseJsonString(body, "concern_list");
        if (concerns == null || !concerns.isJsonArray())
            return Answer.ok(outcome(1, "concern_list is missing or not a JSON array."));
        int checkId = nextCheckId++;
        JsonObject check = body.deepCopy();
        check.addProperty("CheckID", checkId);
        check.addProperty("TokenUserID", r.tokenUserId);
        check.add("Concerns", concerns);
        JsonElement tyres = parseJsonString(body, "tyre_list");
        if (tyres != null) check.add("Tyres", tyres);
        JsonElement notes = parseJsonString(body, "note_list");
        if (notes != null) check.add("Notes", notes);
        checks.add(check);
        // The job is done: it leaves the centre's job pool, by ID and by registration.
        int mhcId = intOf(body, "mhc_id", 0);
        if (mhcId > 0) doneJobs.add(centreId + ":" + mhcId);
        String reg = str(body, "registration");
        if (reg != null && !reg.isEmpty()) doneJobs.add(centreId + ":reg:" + reg.toUpperCase(Locale.ROOT));
        JsonObject answer = outcome(0, String.valueOf(checkId));
        answer.addProperty("Count", concerns.getAsJsonArray().size());
        return Answer.ok(answer);
    }

    private Answer mediaDestination(Req r) {
        JsonObject body = r.json();
        int mhcId = intOf(body, "mhc_id", 0);
        if (mhcId <= 0)
            return Answer.error(400, message("mhc_id must be a check ID."));
        String sub = str(body, "country_subdomain");
        JsonObject templates = data.getAsJsonObject("MediaDestination");
        JsonObject out = new JsonObject();
        for (String kind : new String[]{"Photo", "Video"}) {
            out.addProperty(kind, str(templates, kind)
                    .replace("{subdomain}", sub == null ? "" : sub)
                    .replace("{mhc_id}", String.valueOf(mhcId)));
        }
        return Answer.ok(out);
    }

    private Answer queueMedia(Req r) {
        JsonObject body = r.json();
        JsonArray missing = new JsonArray();
        for (JsonElement e : arrayOf(body, "myMedia")) {
            if (!e.isJsonObject()) continue;
            String name = str(e.getAsJsonObject(), "FileName");
            if (name != null && !files.containsKey(name)) missing.add(name);
        }
        JsonObject entry = body.deepCopy();
        entry.addProperty("TokenUserID", r.tokenUserId);
        entry.add("Missing", missing.deepCopy());
        mediaQueues.add(entry);
        return Answer.ok(missing);
    }

    private Answer uploaderLogin(Req r) {
        JsonObject body = r.json();
        JsonObject user = findUser(str(body, "email"), str(body, "password"), str(body, "subdomain"));
        if (user == null)
            return Answer.error(401, message("Invalid credentials."));
        String token = newToken();
        uploaderTokens.put(token, intOf(user, "UserID", 0));
        JsonObject out = new JsonObject();
        out.addProperty("Token", token);
        return Answer.ok(out);
    }

    private Answer upload(Req r) {
        String token = bearerToken(r.exchange);
        if (token == null || !uploaderTokens.containsKey(token))
            return Answer.error(401, message("Authorization has been denied for this request."));
        List<Part> parts;
        try {
            parts = Multipart.parse(r.exchange.getRequestHeaders().getFirst("Content-Type"), r.body);
        } catch (IllegalArgumentException ex) {
            return Answer.error(400, message(ex.getMessage()));
        }
        JsonArray kept = new JsonArray();
        for (Part p : parts) {
            if (p.filename == null) continue;
            files.put(p.filename, p.content);
            JsonObject details = new JsonObject();
            details.addProperty("FileName", p.filename);
            details.addProperty("PartName", p.name);
            details.addProperty("Size", p.content.length);
            details.addProperty("MediaType", r.exchange.getRequestHeaders().getFirst("MediaType"));
            details.addProperty("destination_folder", r.exchange.getRequestHeaders().getFirst("destination_folder"));
            details.addProperty("Version", r.exchange.getRequestHeaders().getFirst("Version"));
            details.addProperty("OS", r.exchange.getRequestHeaders().getFirst("OS"));
            details.addProperty("UserID", uploaderTokens.get(token));
            fileDetails.put(p.filename, details);
            kept.add(p.filename);
        }
        if (kept.size() == 0)
            return Answer.error(400, message("No file part in the request."));
        JsonObject out = new JsonObject();
        out.add("Files", kept);
        return Answer.ok(out);
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            // A request line "POST //Foo/Bar" parses as authority "Foo": put it back into the path.
            java.net.URI uri = ex.getRequestURI();
            String rawPath = uri.getScheme() == null && uri.getRawAuthority() != null
                    ? "//" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
            String path = normalise(rawPath);
            Answer answer;
            synchronized (this) {
                requestLog.add(rawPath);
                answer = answer(ex, path, body);
            }
            byte[] out = gson.toJson(answer.body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(answer.status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            byte[] out = gson.toJson(message("Stand-in server error: " + e)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(500, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private Answer answer(HttpExchange ex, String path, byte[] body) {
        Function<Req, Answer> handler = routes.get(path);
        if (handler == null)
            return Answer.error(404, message("No HTTP resource was found that matches the request URI."));
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod()))
            return Answer.error(405, message("The requested resource does not support http method '" + ex.getRequestMethod() + "'."));
        Integer failure = failures.get(path);
        if (failure != null)
            return Answer.error(failure, message("An error has occurred."));
        Req req = new Req(ex, body);
        if (authRoutes.contains(path)) {
            String token = bearerToken(ex);
            Integer userId = token == null ? null : apiTokens.get(token);
            if (userId == null)
                return Answer.error(401, message("Authorization has been denied for this request."));
            req.tokenUserId = userId;
        }
        try {
            return handler.apply(req);
        } catch (BadRequest e) {
            return Answer.error(400, message(e.getMessage()));
        }
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject issueToken(JsonObject user) {
        String token = newToken();
        int userId = intOf(user, "UserID", 0);
        apiTokens.put(token, userId);
        JsonObject dealer = null;
        for (JsonElement e : array("Dealers"))
            if (intOf(e.getAsJsonObject(), "DealerID", -2) == intOf(user, "DealerID", -1)) dealer = e.getAsJsonObject();
        JsonObject out = new JsonObject();
        out.addProperty("access_token", token);
        out.addProperty("token_type", "bearer");
        // The lifetime is only reported here and nothing checks it, so a token stays accepted
        // until expireTokens clears it. Under OAuth 2.0, by contrast, expires_in gives the seconds
        // after which the access token stops being valid.
        out.addProperty("expires_in", intOf(data, "TokenLifetimeSeconds", 60));
        out.add("FullName", user.get("FullName"));
        out.addProperty("UserID", userId);
        out.add("DealerID", user.get("DealerID"));
        out.addProperty("UploaderUrl", getUploaderUrl());
        out.addProperty("UserCulture", str(user, "UserCulture") == null ? "" : str(user, "UserCulture"));
        out.addProperty("DealerCulture", dealer != null && str(dealer, "Culture") != null ? str(dealer, "Culture") : DEFAULT_CULTURE);
        return out;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String bearerToken(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null) return null;
        Matcher m = BEARER.matcher(header);
        return m.matches() ? m.group(1) : null;
    }

    /** The user with that email (any case), password and country subdomain (any case), or null. */
    private JsonObject findUser(String email, String password, String subdomain) {
        if (email == null || password == null || subdomain == null) return null;
        for (JsonElement e : array("Users")) {
            JsonObject u = e.getAsJsonObject();
            if (email.trim().equalsIgnoreCase(str(u, "Email")) && password.equals(str(u, "Password"))
                    && subdomain.equalsIgnoreCase(str(u, "Subdomain")))
                return u;
        }
        return null;
    }

    private JsonObject userById(int id) {
        for (JsonElement e : array("Users"))
            if (intOf(e.getAsJsonObject(), "UserID", -2) == id) return e.getAsJsonObject();
        return null;
    }

    private JsonObject centreById(int id) {
        for (JsonElement e : array("Centres"))
            if (intOf(e.getAsJsonObject(), "CentreID", -2) == id) return e.getAsJsonObject();
        return null;
    }

    private JsonArray array(String key) {
        return arrayOf(data, key);
    }

    private static JsonArray arrayOf(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static boolean contains(JsonArray ids, int id) {
        for (JsonElement e : ids) if (e.getAsInt() == id) return true;
        return false;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int intOf(JsonObject o, String key, int fallback) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) return fallback;
        try {
            return e.getAsInt();
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    /** A field that holds JSON as a string (concern_list, tyre_list, note_list), parsed; null when absent. */
    private static JsonElement parseJsonString(JsonObject body, String key) {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) return e;
        try {
            return JsonParser.parseString(e.getAsString());
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * A deep copy in which every object keyed only by cultures ({"en-GB": "...", "fr-FR": "..."})
     * becomes the string for the culture, else en-GB, else the first.
     */
    private static JsonElement localise(JsonElement e, String culture) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) out.add(localise(x, culture));
            return out;
        }
        if (!e.isJsonObject()) return e.deepCopy();
        JsonObject o = e.getAsJsonObject();
        boolean localised = o.size() > 0;
        for (Map.Entry<String, JsonElement> m : o.entrySet())
            localised &= CULTURE_KEY.matcher(m.getKey()).matches() && m.getValue().isJsonPrimitive();
        if (localised) {
            if (culture != null && o.has(culture)) return o.get(culture).deepCopy();
            if (o.has(DEFAULT_CULTURE)) return o.get(DEFAULT_CULTURE).deepCopy();
            return o.entrySet().iterator().next().getValue().deepCopy();
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> m : o.entrySet()) out.add(m.getKey(), localise(m.getValue(), culture));
        return out;
    }

    private static JsonObject outcome(int outcome, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("Outcome", outcome);
        o.addProperty("Message", msg);
        return o;
    }

    private static JsonObject message(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", msg);
        return o;
    }

    private static JsonObject oauthError(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return o;
    }

    /** Lower case, repeated slashes collapsed, no trailing slash. */
    private static String normalise(String path) {
        String p = path == null ? "/" : path.replaceAll("/{2,}", "/");
        if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.toLowerCase(Locale.ROOT);
    }

    private static JsonObject loadData() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/stand-in-data.json");
        if (in == null)
            throw new IOException("stand-in-data.json is not on the class path");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- small types

    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    private static final class Answer {
        final int status;
        final JsonElement body;

        private Answer(int status, JsonElement body) {
            this.status = status;
            this.body = body == null ? JsonNull.INSTANCE : body;
        }

        static Answer ok(JsonElement body) {
            return new Answer(200, body == null ? new JsonObject() : body.deepCopy());
        }

        static Answer error(int status, JsonElement body) {
            return new Answer(status, body);
        }
    }

    private static final class Req {
        final HttpExchange exchange;
        final byte[] body;
        int tokenUserId;
        private JsonObject json;

        Req(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.body = body;
        }

        /** The body as a JSON object; an empty body is {}. */
        JsonObject json() {
            if (json == null) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.isEmpty()) {
                    json = new JsonObject();
                } else {
                    try {
                        JsonElement e = JsonParser.parseString(text);
                        if (!e.isJsonObject()) throw new BadRequest("The body must be a JSON object.");
                        json = e.getAsJsonObject();
                    } catch (com.google.gson.JsonParseException ex) {
                        throw new BadRequest("The body is not valid JSON.");
                    }
                }
            }
            return json;
        }

        /** The body as application/x-www-form-urlencoded fields. */
        Map<String, String> form() {
            Map<String, String> out = new HashMap<>();
            String text = new String(body, StandardCharsets.UTF_8);
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            return out;
        }
    }

    private static final class Part {
        String name;
        String filename;
        byte[] content;
    }

    /** multipart/form-data over the raw body bytes. */
    private static final class Multipart {
        private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
        private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
        private static final Pattern FILENAME = Pattern.compile("(?i)(?:^|;)\\s*filename=\"([^\"]*)\"");
        private static final byte[] CRLF = {'\r', '\n'};
        private static final byte[] HEADER_END = {'\r', '\n', '\r', '\n'};

        static List<Part> parse(String contentType, byte[] body) {
            Matcher boundaryMatch = contentType == null ? null : BOUNDARY.matcher(contentType);
            if (boundaryMatch == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/") || !boundaryMatch.find())
                throw new IllegalArgumentException("Expected a multipart body with a boundary.");
            String boundary = boundaryMatch.group(1) != null ? boundaryMatch.group(1) : boundaryMatch.group(2);
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            List<Part> parts = new ArrayList<>();
            int pos = indexOf(body, delimiter, 0);
            if (pos < 0) throw new IllegalArgumentException("The multipart boundary is not in the body.");
            pos += delimiter.length;
            while (true) {
                if (pos + 2 <= body.length && body[pos] == '-' && body[pos + 1] == '-') break;  // closing delimiter
                if (!startsWith(body, pos, CRLF)) throw new IllegalArgumentException("Malformed multipart body.");
                pos += 2;
                int headerEnd = indexOf(body, HEADER_END, pos);
                if (headerEnd < 0) throw new IllegalArgumentException("Multipart part without headers.");
                String headers = new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
                int start = headerEnd + HEADER_END.length;
                int end = indexOf(body, nextDelimiter, start);
                if (end < 0) throw new IllegalArgumentException("Unterminated multipart part.");
                Part part = new Part();
                for (String line : headers.split("\r\n")) {
                    int colon = line.indexOf(':');
                    if (colon < 0 || !line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) continue;
                    String value = line.substring(colon + 1);
                    Matcher nameMatch = NAME.matcher(value);
                    if (nameMatch.find()) part.name = nameMatch.group(1);
                    Matcher filenameMatch = FILENAME.matcher(value);
                    if (filenameMatch.find()) part.filename = filenameMatch.group(1);
                }
                part.content = java.util.Arrays.copyOfRange(body, start, end);
                parts.add(part);
                pos = end + nextDelimiter.length;
            }
            return parts;
        }

        private static boolean startsWith(byte[] data, int at, byte[] prefix) {
            if (at + prefix.length > data.length) return false;
            for (int i = 0; i < prefix.length; i++) if (data[at + i] != prefix[i]) return false;
            return true;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
                return i;
            }
            return -1;
        }
    }
}
