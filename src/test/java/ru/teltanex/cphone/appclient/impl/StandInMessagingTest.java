/*
 * Runs two AppClientActiveMQImpl clients against the StandIn server in the same JVM. StandIn is
 * started only when a connection to its port fails, and two users are registered once through its
 * HTTPS registration and kept in static fields. Each client is built from a user's JSON, with the
 * private key decoded from PKCS#8 and an Events listener whose key map starts empty. Events queues
 * each callback as an array whose first element names it, and await() discards others until the
 * named one arrives or 15 seconds pass. Clients are shut down in finally, so that also happens
 * when an assertion fails.
 */
package ru.teltanex.cphone.appclient.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import ru.teltanex.cphone.app.messages.Message;
import ru.teltanex.cphone.appclient.ActiveMQAppClientListener;
import ru.teltanex.cphone.appclient.messages.FakeAppClientListener;
import ru.teltanex.cphone.appclient.messages.dto.MessageDto;
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto;
import ru.teltanex.cphone.appclient.messages.dto.json.UserInvitationDto;
import ru.teltanex.cphone.transport.AccessDeniedException;
import standin.StandIn;

/**
 * The client library against the stand-in server (stubs/server), with two users made by the
 * stand-in's registration. HTTPS trusts the app asset cert/server.crt, as the app does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StandInMessagingTest {
    /**
     * JUnit creates a new instance for every test, so only static fields keep the two registered
     * users across the class.
     */
    private static JsonObject a, b;

    @Before
    public void standIn() throws Exception {
        try (Socket ignored = new Socket("127.0.0.1", 58500)) {
            // already running in this JVM
        } catch (IOException notRunning) {
            // Only when the connection fails is StandIn started, with its updates directory under
            // target.
            StandIn.main(new String[]{"--updates", "target/updates"});
        }
        // The users are registered on the first test and reused by the rest.
        if (a == null) {
            a = register();
            b = register();
        }
    }

    @Test
    public void textInPrivateChatIsDecryptedAndAcknowledged() throws Exception {
        Events ea = new Events(), eb = new Events();
        AppClientActiveMQImpl ca = client(a, password(a), ea), cb = client(b, password(b), eb);
        try {
            ca.start();
            cb.start();
            // The chat name is both logins joined by ", " and the member list holds both.
            // chatCreated is expected at the creator and chatInvited at the other user.
            ca.createChat(login(b) + ", " + login(a), Arrays.asList(login(b), login(a)), true);
            // An event array holds the callback name at 0 and its arguments after it, so [1] is
            // the Message or dto.
            String chatId = ((Message) ea.await("chatCreated")[1]).getChatId();
            MessageDto invited = (MessageDto) eb.await("chatInvited")[1];
            assertEquals(Arrays.asList(chatId, login(a)), Arrays.asList(invited.getChatId(), invited.getOriginator()));
            // cb's key map starts empty. Here it is filled with the members' public keys carried
            // by the invitation, before a sends anything.
            for (UserDto u : invited.getMembersData()) eb.keys.put(u.getUserName(), publicKey(u.getPublicKey()));

            String id = ca.sendTextMessage(chatId, "Привет");
            Object[] text = eb.await("text");
            // The text event holds name, chatId, sender and text, so elements 1 to 3 are compared.
            assertEquals(Arrays.asList(chatId, login(a), "Привет"), Arrays.asList(text[1], text[2], text[3]));
            // The receipt reaches a through onReceivedFileMessageNotificationV2, carrying the sent
            // message's id and b as originator.
            Message receipt = (Message) ea.await("received")[1];
            assertEquals(Arrays.asList(id, login(b)), Arrays.asList(receipt.getId(), receipt.getOriginator()));
        } finally {
            ca.shutdown();
            cb.shutdown();
        }
    }

    @Test
    public void searchByPhoneFindsTheUser() throws Exception {
        Events ea = new Events();
        AppClientActiveMQImpl ca = client(a, password(a), ea);
        try {
            ca.start();
            // searchUsers returns a request id that the result callback passes back, which ties
            // the result to this search.
            String id = ca.searchUsers(b.get("phone").getAsString());
            Object[] result = ea.await("search");
            assertEquals(id, result[2]);
            List<?> users = (List<?>) result[1];
            assertEquals(1, users.size());
            UserDto found = (UserDto) users.get(0);
            // The user found must carry b's login and the same public key that registration
            // returned.
            assertEquals(Arrays.asList(login(b), b.get("publicKey").getAsString()), Arrays.asList(found.getUserName(), found.getPublicKey()));
        } finally {
            ca.shutdown();
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // An "x" appended to the real password must make start() throw AccessDeniedException; fail
        // runs only if start() returns.
        AppClientActiveMQImpl cb = client(b, password(b) + "x", new Events());
        try {
            cb.start();
            fail("logged in with a wrong password");
        } catch (AccessDeniedException expected) {
        } finally {
            // shutdown runs even after a refused start.
            cb.shutdown();
        }
    }

    private static String login(JsonObject user) {
        return user.get("fullUserId").getAsString();
    }

    private static String password(JsonObject user) {
        return user.get("password").getAsString();
    }

    /**
     * Public keys in the JSON are Base64 of the X.509 encoding, which X509EncodedKeySpec turns
     * back into an RSA key.
     */
    private static PublicKey publicKey(String base64) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
    }

    /**
     * The client gets port 58500, the user's login and the given password, with events.keys as its
     * public-key map and the Events object as its listener.
     */
    private static AppClientActiveMQImpl client(JsonObject user, String password, Events events) throws Exception {
        return new AppClientActiveMQImpl(
                KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                        Base64.getDecoder().decode(user.get("privateKey").getAsString()))),
                events.keys, "messaging-server.example", 2000, 5000, 58500, login(user), password, "2", events,
                null, null, null, null);
    }

    /** A user made as the app makes one: stage 1 with name, phone and password, stage 2 with the code. */
    private static JsonObject register() throws Exception {
        // A random number from +79000000000 to +79999999999, which makes a clash with users from
        // earlier runs unlikely.
        String phone = "+7" + (9_000_000_000L + ThreadLocalRandom.current().nextLong(1_000_000_000L));
        // The password is a random long in hex, up to 16 digits.
        String password = Long.toHexString(ThreadLocalRandom.current().nextLong());
        String query = "phone=" + URLEncoder.encode(phone, "UTF-8");
        // Stage 1 posts JSON built by string concatenation, which needs no escaping here because
        // the phone, password and fixed fields contain no quotes or backslashes.
        https("api/2/simple-registration/stage-1",
                "{\"firstName\":\"Тест\",\"lastName\":\"\",\"email\":\"\",\"newPassword\":\"" + password + "\",\"phone\":\"" + phone + "\",\"verifyCode\":\"\"}");
        String code = https("stand-in/verify-code?" + query, null);
        // Stage 2 answers with the user object. Phone and password are added to it because the
        // tests later read both from there.
        JsonObject user = new Gson().fromJson(https("api/2/simple-registration/stage-2?verifyCode=" + code + "&" + query, null), JsonObject.class);
        user.addProperty("phone", phone);
        user.addProperty("password", password);
        return user;
    }

    private static String https(String path, String post) throws Exception {
        // The keystore holds only the server certificate from the app's assets, so the TLS context
        // accepts only servers presenting a chain to that certificate.
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null) initialises an empty keystore, which must happen before entries are set.
        trusted.load(null);
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("cert/server.crt")) {
            trusted.setCertificateEntry("stand-in", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://chat.example:443/" + path).openConnection();
        c.setSSLSocketFactory(tls.getSocketFactory());
        // A non-null body turns the request into a POST through setDoOutput; null leaves it a GET.
        if (post != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(post.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test, with the path as the message.
        assertEquals(path, 200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Records the callbacks the tests wait for. */
    private static class Events extends FakeAppClientListener implements ActiveMQAppClientListener {
        final Map<String, PublicKey> keys = new ConcurrentHashMap<>();
        private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

        Object[] await(String name) throws InterruptedException {
            // One deadline covers the whole wait: each poll gets only the remaining time, so
            // discarded events do not extend it, and once the deadline has passed poll returns
            // null at once.
            long end = System.currentTimeMillis() + 15000;
            for (Object[] e; (e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
                // Events with other names are dropped, not kept for a later await.
                if (e[0].equals(name)) return e;
            }
            throw new AssertionError("no " + name);
        }

        /**
         * Each recorded callback stores its name first and then its arguments, which is the layout
         * the tests index into.
         */
        @Override public void chatCreated(Message raw) { events.add(new Object[]{"chatCreated", raw}); }
        @Override public void chatInvited(Message raw) { events.add(new Object[]{"chatInvited", raw}); }
        @Override public void onTextMessageV1(String chatId, String from, String text, Message raw) { events.add(new Object[]{"text", chatId, from, text}); }
        @Override public void onReceivedFileMessageNotificationV2(String chatId, Message raw) { events.add(new Object[]{"received", raw}); }
        @Override public void onSearchUsersResult(List<UserDto> users, String id) { events.add(new Object[]{"search", users, id}); }
        @Override public void onSpecialMessage(String text, int type) { }
        @Override public void onServerData(long time) { }
        @Override public void onChatHistoryRequest(String chatId, String from) { }
        @Override public void onChatChanged(MessageDto dto) { }
        @Override public void onUserInvitationResult(UserInvitationDto dto, int result, String id) { }
        @Override public void onFileHeader(String chatId, String fileId, String fileName, Long size) { }
        @Override public void onDeleteMessage(String chatId, String from, String id) { }
    }
}
