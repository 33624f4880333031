package standin;

/*
 * Stand-in for the registration service (https://chat.example:443/api/2/...) and the update and key
 * server (https://updates.example), one HTTPS server on 127.0.0.1:443 with the certificate in
 * src/main/resources/server.p12 (its PEM is the app asset src/main/assets/cert/server.crt).
 *
 * Registration: URL = REG_SERVER:REG_SERVER_PORT/api/API_VERSION/<path>; bodies are JSON with the Gson
 * names of com.bratabex.cphone.ui.registration's classes. Phones are "+<country code><digits>".
 * | method and path under /api/2/                      | request body        | answer
 * | GET  registration/invite/<code>                    | -                   | 200 {password, fullUserId, inviter, firstName,
 * |                                                    |                     |  lastName, phone, email, userExists, expireDate
 * |                                                    |                     |  "yyyy-MM-dd'T'HH:mm:ss.SSSZ"}; 404 unknown code
 * | GET  registration/verify/?inviteCode=<c>&phone=<p> | -                   | 200 code sent; 400 phone is another user's;
 * |                                                    |                     |  404 unknown invitation
 * | POST registration                                  | RegistrationRequest | 200 RegistrationResponse {encryptedPrivateKey,
 * |                                                    |                     |  fullUserId}; 400 with invitationNotFound,
 * |                                                    |                     |  invitationExpired, nonUniquePhone or
 * |                                                    |                     |  nonUniqueEmail true; 403 wrong verifyCode
 * | POST simple-registration/stage-1                   | RegistrationRequest | 200 code sent; 400 phone already registered
 * | GET  simple-registration/stage-2?verifyCode=<c>&phone=<p> | -            | 200 SimpleRegistrationResponse {fullUserId,
 * |                                                    |                     |  privateKey, publicKey}; 403 wrong code
 * Keys are base64: the private key PKCS#8, the public key X.509. The account's password is newPassword.
 * The verification code, which the real service sends by SMS, is printed, and the stand-in alone
 * answers GET /stand-in/verify-code?phone=<p> with it (for tests).
 *
 * Updates (updates.example): GET /distr/build.txt, /distr/strim.apk, /kod/run.txt, and with the Basic
 * auth of --keys-auth /keys/keys.txt, /keys/keys.zip, /keys/<login>: the files under the --updates
 * directory at these paths.
 */

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class Web {
    static final int PORT = 443;
    private static final char[] KEYSTORE_PASSWORD = "stand-in".toCharArray();

    private final StandIn standIn;
    private final Path updates;
    private final String keysAuth;
    private final Gson gson = new Gson();
    private final HttpsServer server;

    Web(StandIn standIn, Path updates, String keysAuth) throws Exception {
        this.standIn = standIn;
        this.updates = updates;
        this.keysAuth = keysAuth;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Web.class.getResourceAsStream("/server.p12")) {
            ks.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            throw new IOException("stand-in: cannot bind HTTPS to 127.0.0.1:" + PORT
                    + " (port 443 needs root; or it is in use): " + e.getMessage(), e);
        }
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    void start() {
        server.start();
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean post = x.getRequestMethod().equals("POST");
            if (path.startsWith("/api/2/")) {
                registration(x, post ? "POST " : "GET ", path.substring("/api/2/".length()), q, body);
            } else if (path.equals("/stand-in/verify-code")) {
                StandIn.Registration r = standIn.pending.get(q.getOrDefault("phone", ""));
                reply(x, r == null ? 404 : 200, r == null ? "" : r.verifyCode);
            } else if (path.startsWith("/keys/") && !keysAuthorized(x)) {
                x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"keys\"");
                reply(x, 401, "");
            } else {
                Path file = updates.resolve(path.substring(1)).normalize();
                if (!file.startsWith(updates) || !Files.isRegularFile(file)) {
                    reply(x, 404, "");
                } else {
                    long size = Files.size(file);
                    x.sendResponseHeaders(200, size == 0 ? -1 : size);
                    Files.copy(file, x.getResponseBody());
                }
            }
        } catch (Exception e) {
            System.err.println("stand-in: " + x.getRequestURI() + ": " + e);
            reply(x, 500, "");
        } finally {
            x.close();
        }
    }

    private void registration(HttpExchange x, String method, String path, Map<String, String> q, String body) throws Exception {
        String phone = q.get("phone");
        StandIn.Registration waiting = phone == null ? null : standIn.pending.get(phone);
        if (method.equals("GET ") && path.startsWith("registration/invite/")) {
            StandIn.Invitation inv = standIn.invitations.get(path.substring("registration/invite/".length()));
            if (inv == null) {
                reply(x, 404, "{}");
                return;
            }
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("password", inv.privateKeyPassword);
            a.put("fullUserId", inv.fullUserId);
            a.put("inviter", inv.inviter);
            a.put("firstName", inv.firstName);
            a.put("lastName", inv.lastName);
            a.put("phone", inv.phone);
            a.put("email", inv.email);
            a.put("userExists", standIn.users.containsKey(inv.fullUserId));
            a.put("expireDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date(inv.expireDate)));
            reply(x, 200, gson.toJson(a));
        } else if (method.equals("GET ") && path.equals("registration/verify/")) {
            StandIn.Invitation inv = standIn.invitations.get(q.getOrDefault("inviteCode", ""));
            StandIn.User owner = phone == null ? null : standIn.byPhone(phone);
            if (inv == null || phone == null) {
                reply(x, 404, "{}");
            } else if (owner != null && !owner.userName.equals(inv.fullUserId)) {
                reply(x, 400, "{}");
            } else {
                StandIn.Registration r = new StandIn.Registration();
                r.phone = phone;
                r.invitationCode = inv.invitationCode;
                sendCode(r);
                reply(x, 200, "{}");
            }
        } else if (method.equals("POST ") && path.equals("registration")) {
            StandIn.Registration r = gson.fromJson(body, StandIn.Registration.class);
            StandIn.Invitation inv = r.invitationCode == null ? null : standIn.invitations.get(r.invitationCode);
            StandIn.User samePhone = standIn.byPhone(r.phone);
            Map<String, Object> a = new HashMap<>();
            if (inv == null) a.put("invitationNotFound", true);
            else if (inv.expireDate < System.currentTimeMillis()) a.put("invitationExpired", true);
            else if (samePhone != null && !samePhone.userName.equals(inv.fullUserId)) a.put("nonUniquePhone", true);
            else if (r.email != null && !r.email.isEmpty() && standIn.users.values().stream()
                    .anyMatch(u -> r.email.equalsIgnoreCase(u.email) && !u.userName.equals(inv.fullUserId))) {
                a.put("nonUniqueEmail", true);
            }
            StandIn.Registration sent = standIn.pending.get(r.phone);
            if (!a.isEmpty()) {
                reply(x, 400, gson.toJson(a));
            } else if (sent == null || !r.invitationCode.equals(sent.invitationCode) || !sent.verifyCode.equals(r.verifyCode)) {
                reply(x, 403, "{}");
            } else {
                standIn.pending.remove(r.phone);
                standIn.invitations.remove(r.invitationCode);
                StandIn.User u = standIn.register(r, inv.fullUserId);
                a.put("encryptedPrivateKey", u.privateKey);
                a.put("fullUserId", u.userName);
                reply(x, 200, gson.toJson(a));
            }
        } else if (method.equals("POST ") && path.equals("simple-registration/stage-1")) {
            StandIn.Registration r = gson.fromJson(body, StandIn.Registration.class);
            if (r == null || r.phone == null || r.phone.isEmpty() || standIn.byPhone(r.phone) != null) {
                reply(x, 400, "{}");
            } else {
                sendCode(r);
                reply(x, 200, "{}");
            }
        } else if (method.equals("GET ") && path.equals("simple-registration/stage-2")) {
            if (waiting == null || waiting.invitationCode != null && !waiting.invitationCode.isEmpty()
                    || !waiting.verifyCode.equals(q.get("verifyCode"))) {
                reply(x, 403, "{}");
                return;
            }
            standIn.pending.remove(phone);
            StandIn.User u = standIn.register(waiting, standIn.newLogin());
            reply(x, 200, gson.toJson(Map.of("fullUserId", u.userName, "privateKey", u.privateKey, "publicKey", u.publicKey)));
        } else {
            reply(x, 404, "{}");
        }
    }

    /** What a real service sends by SMS, printed. */
    private void sendCode(StandIn.Registration r) {
        r.verifyCode = standIn.code(4, false);
        standIn.pending.put(r.phone, r);
        System.out.println("stand-in: verification code for " + r.phone + ": " + r.verifyCode);
    }

    private boolean keysAuthorized(HttpExchange x) {
        String auth = x.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) return false;
        try {
            return keysAuth.equals(new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void reply(HttpExchange x, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().add("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        x.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) x.getResponseBody().write(bytes);
    }
}
