/*
 * Stand-in for the course platform server, for local runs and tests. It serves the app's
 * /Mobile/Index/<action> calls over HTTPS on port 443 of the address that the four host names are
 * mapped to by stubs/hosts (127.0.0.1) from the data in stubs/data.json plus whatever requests change,
 * in memory. Its certificate is the one the build makes for those names in target/stub-tls.p12
 * (pom.xml), which the test JVM also trusts (javax.net.ssl.trustStore).
 * Replies are {"code","msg","data"} JSON, DES/ECB/PKCS5 with Constants.HTTP_KEY, Base64.
 * Verification codes are not sent anywhere: each is written as "code <account> <code>" to
 * stdout and target/stub-server.log, and lastCode(account) reads it back from that log.
 */
package coursestub;

import com.coder.tssf.utils.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;

/**
 * Every request passes through handle, which parses the query, form or multipart body into a
 * string map and a byte map, then calls dispatch while holding the class lock. As a result, db and
 * the static maps are read and changed by one request at a time, and serveFile reads faces under
 * the same lock. load fills db from the data file at start. Registrations, memberships, tokens,
 * codes and pictures added later live only in memory; only the code lines are written to disk.
 */
public class CourseServer {
    /**
     * Prefix for every picture and audio URL that img and info build. It is not the address the
     * server binds; address() resolves that separately.
     */
    static final String BASE = "https://server.example";
    static final Path DATA = Paths.get("stubs", "data.json"), IMG = Paths.get("stubs", "img");
    static final Path LOG = Paths.get("target", "stub-server.log");
    static final Path TLS = Paths.get("target", "stub-tls.p12");
    /**
     * Used both to open the PKCS12 store and to unlock its key, in keys.load and kmf.init, so the
     * store and its key must share this one password.
     */
    static final char[] TLS_PASSWORD = "stand-in".toCharArray();
    /**
     * Both are applied with String.matches, so the whole account must fit. PHONE takes 11 digits
     * starting with 1, such as 13800000000. EMAIL takes one @ with a dot somewhere after it and no
     * whitespace.
     */
    static final String PHONE = "1\\d{10}", EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    /**
     * These two user actions also answer when mid is empty or "0". user is then null, and index
     * and classList run with no memberships.
     */
    static final Set<String> VISITOR_OK = Set.of("getIndexAction", "getClassListAction");
    /**
     * Actions that must pass the token check in dispatch. A name in neither this set nor
     * dispatch's first switch gets code 1404.
     */
    static final Set<String> USER_ACTIONS = Set.of("getIndexAction", "getUserInfoAction", "setUserInfoAction",
            "setUserFaceAction", "myClassAction", "getClassListAction", "addClassAction", "getPushLogAction",
            "getSiteMessageAction");

    /**
     * Set only after the dispatcher has been started. It stays false when port 443 could not be
     * bound, and main reads that as another instance running.
     */
    private static boolean started;
    private static JSONObject db;
    private static final Map<String, String> parentOf = new HashMap<>();       // category id -> parent id
    /**
     * Only the newest pair per uid is kept. session puts in a new pair on each login or
     * registration, so each user has one valid pair at a time.
     */
    private static final Map<String, String[]> tokens = new HashMap<>();       // uid -> {token, secret}
    /**
     * Nothing is ever removed, so a superseded token keeps getting 2004 rather than 2001 for as
     * long as the process runs.
     */
    private static final Set<String> replaced = new HashSet<>();               // "uid token" of replaced logins
    /**
     * A later sendCode overwrites the entry, and a successful register removes it, so each code
     * completes at most one registration.
     */
    private static final Map<String, String> codes = new HashMap<>();          // account -> last code sent
    /**
     * Only sendCode reads this, for the resend limit. It is not cleared when the code is used.
     */
    private static final Map<String, Long> codeTimes = new HashMap<>();        // account -> when it was sent
    private static final Map<String, byte[]> faces = new HashMap<>();          // uid -> uploaded picture
    /**
     * Upload count per uid. info puts it into the face URL as ?v=, so every upload gives the
     * picture a new address.
     */
    private static final Map<String, Integer> faceVersions = new HashMap<>();
    private static final SecureRandom RND = new SecureRandom();

    public static void main(String[] args) throws Exception {
        start();
        if (!started) {
            System.out.println("port 443 is already in use (another instance?); not starting");
            return;
        }
        System.out.println("course stand-in server on " + address().getHostAddress() + ":443 (Ctrl-C to stop)");
        // Joining the current thread never returns, so the process runs until it is killed. The
        // server's threads are daemons and would not keep the JVM alive on their own.
        Thread.currentThread().join();
    }

    /** Starts the server once; returns quietly if port 443 is already bound (another instance). */
    public static synchronized void start() {
        // Later calls return at once. Because the method is synchronized, two callers cannot both
        // try to bind.
        if (started) return;
        HttpsServer server;
        try {
            // Backlog of 50 pending connections. A BindException means the port is taken: started
            // stays false and the caller decides what to do. Other I/O errors are rethrown
            // unchecked.
            server = HttpsServer.create(new InetSocketAddress(address(), 443), 50);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(TLS)) {
                keys.load(in, TLS_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, TLS_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            // Passing null trust managers and a null random source selects the JSSE defaults. The
            // key managers supply the server's own certificate chain.
            tls.init(kmf.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            // The data is read after TLS is set up but before any context exists. If either step
            // fails, the already-bound server is stopped so the port is released and a later start
            // can try again.
            load(new JSONObject(new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            server.stop(0);
            throw new IllegalStateException("cannot load " + DATA.toAbsolutePath() + " or " + TLS.toAbsolutePath(), e);
        }
        // Daemon workers keep in-flight handlers from holding the JVM open. The cached pool adds
        // threads as concurrent requests need them.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "course-stub");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", CourseServer::handle);
        // the dispatcher thread inherits daemon status from the thread that starts the server
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            // Waits only until server.start has returned, so started is set after the dispatcher
            // has been launched.
            starter.join();
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller, and started is still set below.
            Thread.currentThread().interrupt();
        }
        started = true;
    }

    /** Where the app's host names point (the hosts file), else this machine's loopback. */
    private static InetAddress address() {
        try {
            // Resolved through the system resolver, so when the hosts mapping is present the
            // server binds the same address the app's names reach. Without that mapping the lookup
            // fails and loopback is used.
            return InetAddress.getByName("api.example");
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    /** The last verification code the log shows for this account, or null. */
    public static String lastCode(String account) {
        // Reads the whole log on each call and keeps the last match, so a newer code for the same
        // account replaces older ones. Each line is split on single spaces and must give exactly
        // three fields: "code 13800000000 004217" yields "004217". An account that contains a
        // space never matches.
        String found = null;
        try {
            // With no log file yet, the result is null rather than an error.
            if (!Files.exists(LOG)) return null;
            for (String line : Files.readAllLines(LOG, StandardCharsets.UTF_8)) {
                String[] f = line.trim().split(" ");
                if (f.length == 3 && f[0].equals("code") && f[1].equals(account)) found = f[2];
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    // ---------------------------------------------------------------- http plumbing

    static void handle(HttpExchange ex) throws IOException {
        try {
            // Raw path, so percent-escapes stay encoded in the action and file names compared
            // below.
            String path = ex.getRequestURI().getRawPath();
            // Picture and audio files are answered before any form parsing or action logic, and
            // their bodies are sent unencrypted.
            if (path.startsWith("/img/") || path.startsWith("/face/")) {
                serveFile(ex, path);
                return;
            }
            if (!path.startsWith("/Mobile/Index/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Everything after the prefix is the action: /Mobile/Index/loginAction gives
            // "loginAction". A trailing slash or a deeper path gives a name no switch knows, which
            // returns 1404.
            String action = path.substring("/Mobile/Index/".length());
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            // Query parameters are stored first, so form or multipart fields with the same name,
            // parsed next, overwrite them.
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            // String.valueOf turns a missing header into the text "null" instead of null. A
            // non-empty body is then read as a URL-encoded form.
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) parseMultipart(body, type, p, files);
            else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), p);
            JSONObject reply;
            // The one lock shared with serveFile. Every read and write of db and the static maps
            // done by dispatch happens inside it.
            synchronized (CourseServer.class) {
                reply = dispatch(action, p, files);
            }
            System.out.println(ex.getRequestMethod() + " " + action + " -> " + reply.optString("code"));
            // Every action reply, error codes included, goes out as HTTP 200 with an encrypted
            // body. The client learns the outcome from the code field.
            send(ex, 200, "text/plain; charset=utf-8", encrypt(reply.toString()));
        } catch (Exception e) {
            // An exception from parsing or from an action becomes a plain-text 500 carrying the
            // exception text, without encryption.
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // For HttpExchange, -1 means no body, while 0 would start a chunked body. Empty bodies
        // therefore pass -1.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    static void serveFile(HttpExchange ex, String path) throws IOException {
        // Drops the first path segment: "/img/a.png" gives "a.png" and "/face/7.png" gives
        // "7.png".
        String name = path.substring(path.indexOf('/', 1) + 1);
        byte[] bytes = null;
        if (path.startsWith("/face/")) {
            synchronized (CourseServer.class) {
                // Cuts the name at its first dot, so "7.png" and "7.jpg" both look up uid "7",
                // whatever extension is asked for.
                bytes = faces.get(name.replaceAll("\\..*", ""));
            }
        } else if (name.matches("[\\w.-]+") && Files.isRegularFile(IMG.resolve(name))) {
            bytes = Files.readAllBytes(IMG.resolve(name));
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The type is chosen by content. Names ending .wav are audio. Otherwise, bytes 1 and 2
        // being 'P' and 'N' (as in a PNG signature) mean PNG, and anything else is labelled JPEG.
        String type = name.endsWith(".wav") ? "audio/wav"
                : bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' ? "image/png" : "image/jpeg";
        send(ex, 200, type, bytes);
    }

    static void parseForm(String s, Map<String, String> into) {
        // Null or empty input adds nothing.
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            // A pair without "=" becomes a key with an empty value: "a&b=2" gives a="" and b="2".
            // Only the first "=" splits, so "x=1=2" gives x="1=2". A repeated key keeps its last
            // value.
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            // URLDecoder decodes %XX escapes as UTF-8 and also turns "+" into a space.
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts go into p, file parts (with a filename) into files. */
    static void parseMultipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        // Takes the boundary from the Content-Type, quoted or not: "multipart/form-data;
        // boundary=XyZ" gives XyZ. If there is no boundary=, replaceAll leaves the whole header
        // text as the boundary.
        String boundary = type.replaceAll("(?s).*boundary=\"?([^\";]+)\"?.*", "$1");
        // ISO-8859-1 maps each byte to one char and back unchanged, so splitting as text leaves
        // binary file data intact.
        String all = new String(body, StandardCharsets.ISO_8859_1); // byte-preserving
        // Splitting on "--boundary" also yields the preamble before the first part and the
        // trailing "--" piece after the last. Neither contains a blank line, so both are skipped
        // below.
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            // Content starts after the first blank line. The CRLF before the next delimiter
            // belongs to the delimiter and is trimmed next.
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            // \b keeps this from matching the name inside filename="...". A part with no name=
            // gets its whole header text as the key.
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            // The presence of filename= alone decides the kind. File parts keep their raw bytes,
            // and text parts are decoded as UTF-8.
            if (headers.contains("filename=")) files.put(name, bytes);
            else p.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    static byte[] encrypt(String json) throws Exception {
        // DES needs an 8-byte key, so the UTF-8 bytes of HTTP_KEY are cut to 8, or zero-padded if
        // shorter.
        byte[] key = Arrays.copyOf(Constants.HTTP_KEY.getBytes(StandardCharsets.UTF_8), 8);
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        // PKCS5 pads to whole 8-byte blocks: a 20-byte reply becomes 24 bytes, then 32 Base64
        // characters.
        return Base64.getEncoder().encode(c.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }

    // ---------------------------------------------------------------- state

    static void load(JSONObject data) throws Exception {
        // Later writes from register and addClass go into this same object, so db is the live
        // store.
        db = data;
        parentOf.clear();
        // Walks three levels. Each second-level id maps to its top id and each third-level id to
        // its second-level id. Top ids get no entry, which ends the chain in under.
        for (JSONObject top : list("categories"))
            for (JSONObject second : objects(top.optJSONArray("children"))) {
                parentOf.put(second.getString("id"), top.getString("id"));
                for (JSONObject third : objects(second.optJSONArray("children")))
                    parentOf.put(third.getString("id"), second.getString("id"));
            }
    }

    /**
     * A null array gives an empty list, so an absent "children" ends the walk. A non-object
     * element makes getJSONObject throw.
     */
    static List<JSONObject> objects(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    static List<JSONObject> list(String table) throws Exception {
        // A missing table throws, and handle turns that into a 500.
        return objects(db.getJSONArray(table));
    }

    static JSONObject find(String table, String key, String value) throws Exception {
        // The first match wins. optString gives "" for a missing key, so such a row matches only
        // an empty value.
        for (JSONObject o : list(table)) if (o.optString(key).equals(value)) return o;
        return null;
    }

    static boolean under(String category, String ancestor) {
        // Walks up from the category itself. A class in "c3", under "c2", under top "c1", counts
        // as under "c3", "c2" and "c1".
        for (String c = category; c != null; c = parentOf.get(c)) if (c.equals(ancestor)) return true;
        return false;
    }

    static String img(String name) {
        // Null or empty gives "". A value starting with http is kept as it is. Anything else
        // becomes BASE/img/name, so "a.png" becomes BASE + "/img/a.png".
        return name == null || name.isEmpty() ? "" : name.startsWith("http") ? name : BASE + "/img/" + name;
    }

    static JSONObject reply(String code, String msg, Object data) throws Exception {
        JSONObject r = new JSONObject().put("code", code).put("msg", msg);
        // Error replies pass null and so carry no data key.
        return data == null ? r : r.put("data", data);
    }

    static JSONObject ok(Object data) throws Exception {
        return reply("1000", "成功", data);
    }

    static String hex() {
        // 128 random bits, which BigInteger never makes negative, printed as exactly 32 lowercase
        // hex digits with zero padding.
        return String.format("%032x", new java.math.BigInteger(128, RND));
    }

    static JSONObject dispatch(String action, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        // The first switch answers the actions that need no session directly. Unknown names return
        // 1404, and user actions fall through to the token check.
        switch (action) {
            case "loginAction": return login(p);
            case "regAction": return register(p);
            case "getMobileCodeAction": return sendCode(p.getOrDefault("mobile", "").trim(), true, p.get("type"));
            case "getEmailCodeAction": return sendCode(p.getOrDefault("email", "").trim(), false, p.get("type"));
            case "getDirectionAction": return ok(directions());
            case "getCourseListAction": return courseList(p.getOrDefault("major_id", ""));
            case "getCourserIntroAction": return courseIntro(p.getOrDefault("treeid", ""));
            default:
                if (!USER_ACTIONS.contains(action)) return reply("1404", "未知接口: " + action, null);
        }
        // mid names the signed-in user. Empty or "0" means a visitor.
        String mid = p.getOrDefault("mid", "").trim();
        JSONObject user = null;
        if (mid.isEmpty() || mid.equals("0")) {
            if (!VISITOR_OK.contains(action)) return reply("2001", "请先登录", null);
        } else {
            user = find("users", "uid", mid);
            // A mid with no matching user gets null here, so it fails the check below.
            String[] current = user == null ? null : tokens.get(mid);
            String token = p.getOrDefault("oauth_token", ""), secret = p.getOrDefault("oauth_token_secret", "");
            // Token and secret must both equal the newest pair from session. The reply is 2004
            // only when this exact token was retired by a later login of an existing user; in
            // every other case it is 2001.
            if (current == null || !current[0].equals(token) || !current[1].equals(secret))
                return replaced.contains(mid + " " + token) && user != null
                        ? reply("2004", "账号已在其他设备登录", null) : reply("2001", "登录已失效，请重新登录", null);
        }
        switch (action) {
            // user is null here only for the two VISITOR_OK actions.
            case "getIndexAction": return index(user);
            case "getUserInfoAction": return ok(info(user));
            case "setUserInfoAction": return setUserInfo(user, p);
            case "setUserFaceAction": return setUserFace(user, files);
            case "myClassAction": return myClasses(user);
            case "getClassListAction": return classList(user, p.getOrDefault("categoryId", ""));
            case "addClassAction": return addClass(user, p.getOrDefault("classId", ""));
            // Every signed-in user sees all notices, while site messages below are filtered to the
            // user's own.
            case "getPushLogAction": return page(list("notices"), p, CourseServer::notice);
            case "getSiteMessageAction": {
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject m : list("messages")) if (m.getString("userId").equals(mid)) mine.add(m);
                return page(mine, p, CourseServer::message);
            }
            // Reached only if a name is in USER_ACTIONS but missing from this switch. handle then
            // answers 500.
            default: throw new IllegalStateException(action);
        }
    }

    // ---------------------------------------------------------------- accounts

    static JSONObject userByAccount(String account) throws Exception {
        // An empty account matches no one, even users with an empty mobile or email. Mobile is
        // compared exactly, and email ignoring case.
        if (account.isEmpty()) return null;
        for (JSONObject u : list("users"))
            if (account.equals(u.optString("mobile")) || account.equalsIgnoreCase(u.optString("email"))) return u;
        return null;
    }

    static JSONObject login(Map<String, String> p) throws Exception {
        JSONObject u = userByAccount(p.getOrDefault("account", "").trim());
        if (u == null) return reply("1001", "账号不存在", null);
        // A missing password parameter counts as "", which matches only an empty stored password.
        if (!u.getString("password").equals(p.getOrDefault("password", ""))) return reply("1002", "密码错误", null);
        // Each successful login issues a new pair and retires the previous one.
        return reply("1000", "登录成功", session(u));
    }

    /** A new token pair for the user; the one it replaces now answers 2004. */
    static JSONObject session(JSONObject u) throws Exception {
        String uid = u.getString("uid");
        // The retired pair is remembered as "uid token" only.
        String[] old = tokens.put(uid, new String[] {hex(), hex()});
        if (old != null) replaced.add(uid + " " + old[0]);
        return info(u).put("oauth_token", tokens.get(uid)[0]).put("oauth_token_secret", tokens.get(uid)[1]);
    }

    static JSONObject info(JSONObject u) throws Exception {
        String uid = u.getString("uid");
        // An uploaded picture wins: after two uploads uid 7 gets BASE/face/7.png?v=2. Otherwise
        // the stored face is used, or face.png when none is stored.
        String face = faces.containsKey(uid) ? BASE + "/face/" + uid + ".png?v=" + faceVersions.get(uid)
                : img(u.optString("face").isEmpty() ? "face.png" : u.getString("face"));
        return new JSONObject().put("uid", uid).put("nickname", u.getString("nickname"))
                .put("mobile", u.optString("mobile")).put("email", u.optString("email"))
                .put("sex", u.optString("sex")).put("signature", u.optString("signature")).put("userface", face);
    }

    static JSONObject sendCode(String account, boolean phone, String type) throws Exception {
        if (!account.matches(phone ? PHONE : EMAIL)) return reply("1001", phone ? "手机号格式不正确" : "邮箱格式不正确", null);
        // With type absent, "" or "0", the code is for a new account and is refused if the account
        // is already taken. Any other type skips that check and also sends codes to unknown
        // accounts.
        boolean forNewAccount = type == null || type.isEmpty() || type.equals("0");
        if (forNewAccount && userByAccount(account) != null) return reply("1003", "该账号已绑定", null);
        Long last = codeTimes.get(account);
        long now = System.currentTimeMillis();
        // At most one code per account each 60,000 ms. A code sent at t=0 blocks resends until
        // t=60000, whether or not it was used.
        if (last != null && now - last < 60_000) return reply("1002", "请一分钟后重新获取", null);
        // A value from 0 to 999999, zero-padded to six digits: 4217 becomes "004217".
        String code = String.format("%06d", RND.nextInt(1_000_000));
        codes.put(account, code);
        codeTimes.put(account, now);
        String line = "code " + account + " " + code;
        System.out.println(line);
        try {
            // Creates the target folder if needed. The appended line is what lastCode later reads
            // back.
            Files.createDirectories(LOG.getParent());
            Files.write(LOG, (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return reply("1000", "验证码已发送", new JSONObject().put("account", account));
    }

    static JSONObject register(Map<String, String> p) throws Exception {
        String account = p.getOrDefault("account", "").trim(), type = p.getOrDefault("type", "");
        String nickname = p.getOrDefault("nickname", "").trim(), password = p.getOrDefault("password", "");
        boolean phone = type.equals("2") || (!type.equals("1") && account.matches(PHONE));
        if (!account.matches(phone ? PHONE : EMAIL)) return reply("1001", "账号格式不正确", null);
        if (nickname.isEmpty() || password.isEmpty()) return reply("1005", "昵称和密码不能为空", null);
        // The duplicate check comes before the code check, so a taken account gets 1003 even with
        // a right code.
        if (userByAccount(account) != null) return reply("1003", "该账号已注册", null);
        String sent = codes.get(account);
        // The code must equal the last one sent to this exact account text.
        if (sent == null || !sent.equals(p.getOrDefault("code", "").trim())) return reply("1004", "验证码错误", null);
        // Removing the code means it cannot register a second time.
        codes.remove(account);
        int uid = 0;
        // The new uid is one above the highest numeric uid: users 1, 2 and 5 give 6, and an empty
        // table gives 1. A non-numeric uid throws and gives a 500.
        for (JSONObject u : list("users")) uid = Math.max(uid, Integer.parseInt(u.getString("uid")));
        JSONObject u = new JSONObject().put("uid", String.valueOf(uid + 1)).put("mobile", phone ? account : "")
                .put("email", phone ? "" : account).put("password", password).put("nickname", nickname)
                .put("signature", "").put("sex", "").put("face", "");
        // Stored in the live db, so login works at once. session then gives the new user tokens.
        db.getJSONArray("users").put(u);
        return reply("1000", "注册成功", session(u));
    }

    static JSONObject setUserInfo(JSONObject u, Map<String, String> p) throws Exception {
        String sex = p.getOrDefault("sex", ""), nickname = p.getOrDefault("nickname", "").trim();
        // Only "male" or "female" is stored. Any other value leaves sex as it was.
        if (sex.equals("male") || sex.equals("female")) u.put("sex", sex);
        if (!nickname.isEmpty()) u.put("nickname", nickname);
        // A present signature replaces the old one even when empty. An absent one leaves it
        // unchanged.
        if (p.containsKey("signature")) u.put("signature", p.get("signature").trim());
        return reply("1000", "修改成功", info(u));
    }

    static JSONObject setUserFace(JSONObject u, Map<String, byte[]> files) throws Exception {
        // Prefers a non-empty "big" file part, else "original". The keys are the multipart field
        // names.
        byte[] pic = files.containsKey("big") && files.get("big").length > 0 ? files.get("big") : files.get("original");
        // With no usable picture, nothing changes, but the reply is still success with the current
        // face URL.
        if (pic != null && pic.length > 0) {
            String uid = u.getString("uid");
            faces.put(uid, pic);
            // merge starts the count at 1 and adds 1 per upload, so the first upload gives v=1.
            faceVersions.merge(uid, 1, Integer::sum);
        }
        return reply("1000", "上传成功", new JSONObject().put("userface", info(u).getString("userface")));
    }

    // ---------------------------------------------------------------- classes

    static String membership(JSONObject u, String classId) throws Exception {
        // Visitors have no membership.
        if (u == null) return null;
        for (JSONObject m : list("members"))
            if (m.getString("uid").equals(u.getString("uid")) && m.getString("classId").equals(classId))
                return m.getString("status");
        return null;
    }

    static JSONObject classRow(JSONObject c, String status) throws Exception {
        String id = c.getString("id");
        int members = 0;
        // Counts only approved members with status "1". Pending requests are not counted.
        for (JSONObject m : list("members")) if (m.getString("classId").equals(id) && m.getString("status").equals("1")) members++;
        JSONObject creator = find("users", "uid", c.getString("creator"));
        return new JSONObject().put("classId", id).put("className", c.getString("name"))
                .put("categoryId", c.getString("category")).put("createUid", c.getString("creator"))
                .put("createName", creator == null ? "" : creator.getString("nickname"))
                .put("logo", img(c.optString("logo"))).put("memberNum", String.valueOf(members)).put("status", status);
    }

    static JSONArray memberClasses(JSONObject u) throws Exception {
        JSONArray out = new JSONArray();
        if (u == null) return out;
        for (JSONObject m : list("members"))
            if (m.getString("uid").equals(u.getString("uid"))) {
                JSONObject c = find("classes", "id", m.getString("classId"));
                // Member rows whose class is missing are skipped.
                if (c != null) out.put(classRow(c, m.getString("status")));
            }
        return out;
    }

    static JSONObject myClasses(JSONObject u) throws Exception {
        return ok(memberClasses(u));
    }

    static JSONObject classList(JSONObject u, String categoryId) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : list("classes")) {
            // Keeps classes whose category is categoryId or lies below it. An empty categoryId
            // matches only a category whose id is itself empty.
            if (!under(c.getString("category"), categoryId)) continue;
            String status = membership(u, c.getString("id"));
            // Non-members see "4" when joining is forbidden and "3" otherwise. Members keep their
            // own "1" or "2".
            if (status == null) status = c.getString("join").equals("forbidden") ? "4" : "3";
            out.put(classRow(c, status));
        }
        return ok(out);
    }

    static JSONObject addClass(JSONObject u, String classId) throws Exception {
        JSONObject c = find("classes", "id", classId);
        if (c == null) return reply("1001", "班级不存在", null);
        String status = membership(u, classId);
        // Any existing row, approved or pending, blocks a second request.
        if (status != null) return reply("1003", status.equals("1") ? "已加入该班级" : "已申请，等待审核", null);
        String rule = c.getString("join");
        if (rule.equals("forbidden")) return reply("1002", "该班级禁止加入", null);
        // "review" gives a pending "2". Any other rule that is not "forbidden" joins at once with
        // "1".
        status = rule.equals("review") ? "2" : "1";
        // u is not null here, since addClassAction is not in VISITOR_OK and so needs a session.
        db.getJSONArray("members").put(new JSONObject().put("uid", u.getString("uid")).put("classId", classId).put("status", status));
        return reply("1000", status.equals("1") ? "加入成功" : "已申请，等待审核", classRow(c, status));
    }

    // ---------------------------------------------------------------- courses and home

    static JSONArray directions() throws Exception {
        // Rebuilds the three-level category tree. Second and third levels are tagged with their
        // level, and top entries get an icon URL instead.
        JSONArray out = new JSONArray();
        for (JSONObject top : list("categories")) {
            JSONArray seconds = new JSONArray();
            for (JSONObject second : objects(top.optJSONArray("children"))) {
                JSONArray thirds = new JSONArray();
                for (JSONObject third : objects(second.optJSONArray("children")))
                    thirds.put(new JSONObject().put("id", third.getString("id")).put("name", third.getString("name")).put("level", "3"));
                seconds.put(new JSONObject().put("id", second.getString("id")).put("name", second.getString("name"))
                        .put("level", "2").put("children", thirds));
            }
            out.put(new JSONObject().put("id", top.getString("id")).put("name", top.getString("name"))
                    .put("iconUrl", img(top.optString("icon"))).put("children", seconds));
        }
        return out;
    }

    static JSONObject courseList(String majorId) throws Exception {
        JSONArray out = new JSONArray();
        // Keeps courses whose category is majorId or lies below it.
        for (JSONObject c : list("courses"))
            if (under(c.getString("category"), majorId))
                out.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title"))
                        .put("subtitle", c.getString("subtitle")).put("pic", img(c.getString("pic")))
                        .put("lessonNum", c.getString("lessonNum")).put("studentNum", c.getString("studentNum"))
                        .put("status", c.getString("status")).put("type", c.getString("type")));
        return ok(out);
    }

    static JSONObject courseIntro(String treeid) throws Exception {
        // treeid is matched against the course id.
        JSONObject c = find("courses", "id", treeid);
        if (c == null) return reply("1001", "课程不存在", null);
        return ok(new JSONObject().put("title", c.getString("title")).put("score", c.getString("score"))
                .put("studNum", c.getString("studentNum")).put("info", c.getString("info")));
    }

    /**
     * For a visitor u is null: myClass is empty, no topic passes the membership test and the
     * unread count is 0.
     */
    static JSONObject index(JSONObject u) throws Exception {
        JSONArray banners = new JSONArray();
        for (JSONObject b : list("banners"))
            banners.put(new JSONObject().put("title", b.getString("title")).put("img", img(b.getString("img"))).put("url", b.getString("url")));
        JSONArray myClass = memberClasses(u);
        List<JSONObject> topics = new ArrayList<>();
        // Only topics of classes where the user is an approved member.
        for (JSONObject t : list("topics")) if ("1".equals(membership(u, t.getString("classId")))) topics.add(t);
        // Newest first. A missing time counts as 0.
        topics.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        if (topics.size() > 3) topics = topics.subList(0, 3); // the home page shows the newest three
        JSONArray threads = new JSONArray();
        // Dates are formatted in the JVM's default time zone.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (JSONObject t : topics) {
            JSONObject author = find("users", "uid", t.getString("userId"));
            JSONObject c = find("classes", "id", t.getString("classId"));
            JSONArray imgs = new JSONArray();
            // Each image is sent as an HTML img tag string, not as a bare URL.
            for (int i = 0; i < t.getJSONArray("imgs").length(); i++)
                imgs.put("<img src=\"" + img(t.getJSONArray("imgs").getString(i)) + "\">");
            // When a topic has audio, its own id is reused as the audioId.
            boolean voice = !t.optString("audio").isEmpty();
            threads.put(new JSONObject().put("id", t.getString("id")).put("title", t.getString("title"))
                    .put("hitNum", t.getString("hitNum")).put("postNum", t.getString("postNum"))
                    .put("createdTime", fmt.format(new Date(t.getLong("time") * 1000)))
                    .put("userId", t.getString("userId")).put("userName", author == null ? "" : author.getString("nickname"))
                    .put("userFace", author == null ? "" : info(author).getString("userface"))
                    .put("userGender", author == null ? "" : author.optString("sex")).put("img", imgs)
                    .put("audioId", voice ? t.getString("id") : "").put("audioUrl", voice ? img(t.getString("audio")) : "")
                    .put("audioDuration", t.optString("audioDuration", "0")).put("className", c == null ? "" : c.getString("name")));
        }
        JSONArray tree = new JSONArray();
        // optBoolean gives false when featured is missing, so only courses marked true appear.
        for (JSONObject c : list("courses"))
            if (c.optBoolean("featured"))
                tree.put(new JSONObject().put("treeid", c.getString("id")).put("title", c.getString("title"))
                        .put("subtitle", c.getString("subtitle")).put("pic", img(c.getString("pic")))
                        .put("studyNum", c.getString("studentNum")).put("lessonNum", c.getString("lessonNum")));
        int unread = 0;
        // Counts only this user's messages whose isRead is "0".
        for (JSONObject m : list("messages"))
            if (u != null && m.getString("userId").equals(u.getString("uid")) && m.getString("isRead").equals("0")) unread++;
        return ok(new JSONObject().put("noticeNum", String.valueOf(unread)).put("banner", banners)
                .put("classThread", threads).put("myClass", myClass).put("tree", tree));
    }

    // ---------------------------------------------------------------- notifications

    interface View {
        /**
         * Lets page format rows either as notices or as messages, and may throw checked JSON
         * exceptions.
         */
        JSONObject apply(JSONObject row) throws Exception;
    }

    static JSONObject notice(JSONObject n) throws Exception {
        // platform is always "android", and send_time is the stored time as text.
        return new JSONObject().put("id", n.getString("id")).put("title", n.getString("title"))
                .put("description", n.getString("description")).put("sendName", n.getString("sendName"))
                .put("platform", "android").put("send_time", String.valueOf(n.getLong("time")));
    }

    static JSONObject message(JSONObject m) throws Exception {
        return new JSONObject().put("id", m.getString("id")).put("userId", m.getString("userId"))
                .put("type", m.getString("type")).put("content", m.getString("content"))
                .put("createdTime", String.valueOf(m.getLong("time"))).put("isRead", m.getString("isRead"));
    }

    /** Newest first, page (from 1) of preNum rows; totalPage and totalPages both carry the page count. */
    static JSONObject page(List<JSONObject> rows, Map<String, String> p, View view) throws Exception {
        // Sorting a copy leaves the caller's list in its order.
        rows = new ArrayList<>(rows);
        rows.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        // page and preNum fall back to 1 and 10 when absent or not numbers, and are raised to at
        // least 1, so "0" or "-3" become 1.
        int page = Math.max(1, number(p.get("page"), 1)), per = Math.max(1, number(p.get("preNum"), 10));
        // Ceiling division: 25 rows at 10 per page give 3 pages, and no rows give 0.
        int pages = (rows.size() + per - 1) / per;
        JSONArray out = new JSONArray();
        // A page past the end gives an empty array: page 4 of 25 rows at 10 per page starts at
        // index 30.
        for (int i = (page - 1) * per; i < Math.min(rows.size(), page * per); i++) out.put(view.apply(rows.get(i)));
        // page goes out as a string, while both totals go out as numbers.
        return ok(out).put("page", String.valueOf(page)).put("totalPage", pages).put("totalPages", pages);
    }

    static int number(String s, int fallback) {
        try {
            // A null string throws NullPointerException, which is caught along with
            // NumberFormatException and gives the fallback.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
