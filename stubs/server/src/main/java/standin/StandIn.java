package standin;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's servers, run as one program on this machine: the message broker
 * messaging-server.example:58500, which also carries the calls' media (Messaging), and the
 * registration, update and key services on https://chat.example and https://updates.example (Web).
 * This class keeps what they share, in memory: the registered users, the invitations and the
 * phone verification codes waiting to be typed in.
 *
 * Start: java -Djdk.net.hosts.file=stubs/hosts standin.StandIn --updates DIR [--keys-auth USER:PASS]
 */
public class StandIn {

    /** A user as clients see it (the Gson names of the app's UserDto); the rest stays here. */
    static class User {
        String userName, firstName, lastName, phone, email, publicKey;
        transient String password, privateKey, firebaseToken;
        transient boolean foreground;
    }

    /** An invitation (the Gson names of the app's UserInvitationDto). */
    static class Invitation {
        String firstName, lastName, fullUserId, invitationCode, privateKeyPassword;
        Long expireDate;
        transient String inviter, phone, email;
    }

    /** A registration request (the Gson names of the app's RegistrationRequest), kept until its code is typed. */
    static class Registration {
        String firstName, lastName, email, invitationCode, newPassword, phone, verifyCode;
    }

    final Map<String, User> users = new ConcurrentHashMap<>();
    final Map<String, Invitation> invitations = new ConcurrentHashMap<>();
    /** Registrations by phone, with the code that a real service would send by SMS. */
    final Map<String, Registration> pending = new ConcurrentHashMap<>();
    private final AtomicInteger lastLogin = new AtomicInteger(1000);
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        Path updates = Paths.get("updates");
        String keysAuth = "USER:PASSWORD_PLACEHOLDER";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--updates")) updates = Paths.get(args[i + 1]);
            else if (args[i].equals("--keys-auth")) keysAuth = args[i + 1];
            else throw new IllegalArgumentException("unknown option " + args[i]);
        }
        StandIn standIn = new StandIn();
        Web web = new Web(standIn, updates.toAbsolutePath().normalize(), keysAuth);
        new Messaging(standIn).start();
        web.start();
        System.out.println("stand-in: broker on 127.0.0.1:" + Messaging.PORT + ", HTTPS on 127.0.0.1:" + Web.PORT
                + ", updates from " + updates.toAbsolutePath().normalize());
    }

    String newLogin() {
        return lastLogin.incrementAndGet() + "@xxx";
    }

    /** Random digits, or letters and digits when {@code letters}. */
    String code(int length, boolean letters) {
        String chars = letters ? "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789" : "0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (u.phone != null && u.phone.equals(phone)) return u;
        return null;
    }

    /** Creates the user {@code login} with a fresh RSA key pair, or gives an existing one its new password. */
    synchronized User register(Registration r, String login) throws Exception {
        User u = users.get(login);
        if (u == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            KeyPair kp = g.generateKeyPair();
            u = new User();
            u.userName = login;
            u.privateKey = Base64.getEncoder().encodeToString(kp.getPrivate().getEncoded());
            u.publicKey = Base64.getEncoder().encodeToString(kp.getPublic().getEncoded());
        }
        u.firstName = r.firstName;
        u.lastName = r.lastName;
        u.email = r.email;
        u.phone = r.phone;
        u.password = r.newPassword;
        users.put(login, u);
        System.out.println("stand-in: registered " + login + " phone " + u.phone);
        return u;
    }

    /** An invitation of a new user (existing == null) or of an existing one to a new device. */
    Invitation invite(String inviter, User existing, String firstName, String lastName, String phone) {
        Invitation inv = new Invitation();
        inv.invitationCode = code(12, true);
        inv.fullUserId = existing != null ? existing.userName : newLogin();
        inv.firstName = existing != null ? existing.firstName : firstName;
        inv.lastName = existing != null ? existing.lastName : lastName;
        inv.phone = existing != null ? existing.phone : phone;
        inv.email = existing != null ? existing.email : null;
        inv.privateKeyPassword = code(10, true);
        inv.expireDate = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7);
        inv.inviter = inviter;
        invitations.put(inv.invitationCode, inv);
        return inv;
    }

    boolean passwordOk(String login, String password) {
        User u = login == null ? null : users.get(login);
        return u != null && ("password:" + u.password).equals(password);
    }
}
