/*
 * start() brings up the embedded broker, whose filter checks each connection's login and password
 * and counts open connections per login for GET-USERS-STATUS, then opens one internal session
 * whose consumers pass every CHATS and SERVER message to onMessage; session and producer stay null
 * until start() has run. onMessage drops messages without a known sender or COMMAND, and handle
 * switches on COMMAND. Replies are made by meta or text, tagged by props and put by send into each
 * addressee's USER- queue. Commands not named in the switch are copied by relay to every member of
 * a chat the sender is in.
 */
package standin;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerFilter;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.ConnectionContext;
import org.apache.activemq.command.ActiveMQMessage;
import org.apache.activemq.command.ConnectionInfo;

/**
 * Stand-in for the message broker messaging-server.example:58500 and the server logic behind it
 * (shared/notes/protocol.md 1.1, 3), and for the meeting broker that MEETING-SERVICE-INFO names:
 * calls' media topics go through this same broker. The broker is the real ActiveMQ, embedded and
 * non-persistent; it admits the registered users with the password "password:" + their password.
 * The logic reads the topics CHATS and SERVER over an in-VM connection, knows each sender from its
 * login (JMSXUserID), keeps the chats in memory and answers in the queues USER-(login), where
 * messages wait for users who are offline.
 */
class Messaging implements MessageListener {
    static final int PORT = 58500;
    static final String HOST = "messaging-server.example";
    private static final String INTERNAL = "stand-in";

    /** A chat (the Gson names of the app's ChatDto); membersData is filled when it is sent. */
    static class Chat {
        String chatId, chatName, owner;
        List<String> members;
        Map<String, String> extendedParameters;
        List<StandIn.User> membersData;
        Long lastActivity;
    }

    private final StandIn standIn;
    private final String internalPassword = UUID.randomUUID().toString();
    private final Gson gson = new Gson();
    private final Map<String, Chat> chats = new HashMap<>();
    private final Map<String, Integer> connections = new ConcurrentHashMap<>();
    private Session session;
    private MessageProducer producer;

    Messaging(StandIn standIn) {
        this.standIn = standIn;
    }

    void start() throws Exception {
        BrokerService broker = new BrokerService();
        broker.setBrokerName(INTERNAL);
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setPopulateJMSXUserID(true);
        File data = Files.createTempDirectory("stand-in-broker").toFile();
        data.deleteOnExit();
        broker.setDataDirectoryFile(data);
        broker.setPlugins(new BrokerPlugin[]{next -> new BrokerFilter(next) {
            @Override
            public void addConnection(ConnectionContext context, ConnectionInfo info) throws Exception {
                String login = info.getUserName();
                if (!(INTERNAL.equals(login) && internalPassword.equals(info.getPassword()))
                        && !standIn.passwordOk(login, info.getPassword())) {
                    throw new SecurityException("Authenticate exception: wrong login or password for " + login);
                }
                super.addConnection(context, info);
                connections.merge(login, 1, Integer::sum);
            }

            @Override
            public void removeConnection(ConnectionContext context, ConnectionInfo info, Throwable error) throws Exception {
                super.removeConnection(context, info, error);
                connections.computeIfPresent(info.getUserName(), (k, n) -> n > 1 ? n - 1 : null);
            }
        }});
        broker.addConnector("tcp://127.0.0.1:" + PORT);
        broker.start();
        Connection c = new ActiveMQConnectionFactory(INTERNAL, internalPassword, "vm://" + INTERNAL + "?create=false")
                .createConnection();
        c.start();
        session = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
        producer = session.createProducer(null);
        session.createConsumer(session.createTopic("CHATS")).setMessageListener(this);
        session.createConsumer(session.createTopic("SERVER")).setMessageListener(this);
    }

    @Override
    public void onMessage(Message m) {
        try {
            String from = ((ActiveMQMessage) m).getUserID();
            String command = m.getStringProperty("COMMAND");
            StandIn.User user = from == null ? null : standIn.users.get(from);
            if (user != null && command != null) handle(user, command, m);
        } catch (Exception e) {
            System.err.println("stand-in: message not handled: " + e);
        }
    }

    private void handle(StandIn.User user, String command, Message m) throws Exception {
        String from = user.userName;
        String id = m.getStringProperty("MESSAGE-ID");
        String chatId = m.getStringProperty("CHAT-ID");
        Chat chat = chatId == null ? null : chats.get(chatId);
        if (chat != null && !chat.members.contains(from)) chat = null;
        List<String> me = List.of(from);
        switch (command) {
            case "PING" -> send(me, meta("PONG", id));
            case "GET-MY-CHATS" -> send(me, text("CHATS-DATA", id, Map.of("chatsData", chats.values().stream()
                    .filter(c -> c.members.contains(from)).map(this::full).collect(Collectors.toList()))));
            case "GET-CHAT-DATA" -> {
                if (chat != null) send(me, props(text("CHAT-DATA", id, full(chat)), "CHAT-ID", chatId));
            }
            case "CREATE-CHAT" -> {
                Chat c = gson.fromJson(((TextMessage) m).getText(), Chat.class);
                c.chatId = UUID.randomUUID().toString();
                c.owner = from;
                c.members = known(c.members, new ArrayList<>(me));
                if (c.extendedParameters == null) c.extendedParameters = new HashMap<>();
                c.lastActivity = System.currentTimeMillis();
                chats.put(c.chatId, c);
                send(me, props(text("CHAT-CREATED", id, full(c)), "CHAT-ID", c.chatId));
                send(others(c, from), props(text("CHAT-INVITED", id, full(c)), "CHAT-ID", c.chatId, "USER-ID", from));
            }
            case "SET-CHAT-PARAMETERS" -> {
                if (chat == null) return;
                Chat p = gson.fromJson(((TextMessage) m).getText(), Chat.class);
                if (p.chatName != null) chat.chatName = p.chatName;
                if (p.extendedParameters != null) chat.extendedParameters.putAll(p.extendedParameters);
                send(chat.members, props(text("CHAT-PARAMETERS-CHANGED", id, full(chat)), "CHAT-ID", chatId));
            }
            case "INVITE-TO-CHAT" -> {
                if (chat == null) return;
                List<String> added = known(members(m), new ArrayList<>());
                added.removeAll(chat.members);
                chat.members.addAll(added);
                send(added, props(text("CHAT-INVITED", id, full(chat)), "CHAT-ID", chatId, "USER-ID", from));
            }
            case "ACCEPT-INVITE-TO-CHAT" -> {
                if (chat != null) send(chat.members, props(text("INVITE-ACCEPTED", id, full(chat)), "CHAT-ID", chatId, "USER-ID", from));
            }
            case "EXIT-FROM-CHAT" -> {
                if (chat == null) return;
                send(chat.members, props(meta("USER-LEFT-CHAT", id), "CHAT-ID", chatId, "USER-ID", from));
                chat.members.remove(from);
                if (chat.members.isEmpty()) chats.remove(chatId);
            }
            case "REMOVE-MEMBERS-FROM-CHAT" -> {
                if (chat == null) return;
                for (String removed : members(m)) {
                    if (!chat.members.contains(removed)) continue;
                    send(chat.members, props(text("USER-REMOVED-FROM-CHAT", id, Map.of("members", List.of(removed))),
                            "CHAT-ID", chatId, "USER-ID", from));
                    chat.members.remove(removed);
                }
            }
            case "REMOVE-CHAT" -> {
                if (chat == null) return;
                send(chat.members, props(meta("CHAT-REMOVED", id), "CHAT-ID", chatId));
                chats.remove(chatId);
            }
            case "GET-USERS-STATUS" -> {
                Map<String, String> statuses = new LinkedHashMap<>();
                for (String u : members(m)) statuses.put(u, connections.containsKey(u) ? "online" : "offline");
                send(me, text("USERS-STATUS", id, Map.of("statuses", statuses)));
            }
            case "SEARCH-USERS" -> {
                String clause = m.getStringProperty("SEARCH-CLAUSE");
                String logins = m.getStringProperty("USERS");
                List<String> wanted = logins == null ? List.of() : List.of(gson.fromJson(logins, String[].class));
                send(me, text("SEARCH-USERS", id, Map.of("usersData", standIn.users.values().stream()
                        .filter(u -> wanted.contains(u.userName) || matches(u, clause)).collect(Collectors.toList()))));
            }
            case "INVITE-USER", "REINVITE-USER" -> {
                boolean again = command.equals("REINVITE-USER");
                String phone = m.getStringProperty("PHONE");
                StandIn.User invitee = again ? standIn.users.get(m.getStringProperty("USER-ID")) : standIn.byPhone(phone);
                if (again != (invitee != null)) {
                    Message error = text("NEW-USER-PREPARE-ERROR", id, again ? "no such user" : "the phone is registered");
                    error.setIntProperty("ERROR-CODE", again ? 2 : 1);
                    send(me, error);
                } else {
                    send(me, text(again ? "OLD-USER-PREPARED" : "NEW-USER-PREPARED", id, standIn.invite(from, invitee,
                            m.getStringProperty("FIRST-NAME"), m.getStringProperty("LAST-NAME"), phone)));
                }
            }
            case "GET-MEETING-SERVICE-INFO" -> send(me, text("MEETING-SERVICE-INFO", id,
                    Map.of("meetingServiceHost", HOST, "meetingServicePort", PORT)));
            case "CLIENT-DATA" -> user.firebaseToken = m.getStringProperty("FIREBASE-TOKEN");
            case "WENT-TO-BACKGROUND", "RETURNED-TO-FOREGROUND" -> user.foreground = command.startsWith("RETURNED");
            case "GET-HISTORY" -> {
                if (chat != null) relay(m, from, others(chat, from));
            }
            // the client's own frames come back to it only from others: the same as on a call topic
            case "SESSION-FRAME" -> {
                if (chat != null) relay(m, from, others(chat, from));
            }
            default -> {
                if (chat == null) return;
                chat.lastActivity = System.currentTimeMillis();
                relay(m, from, chat.members);
            }
        }
    }

    /** The chat with its members' data, public keys included. */
    private Chat full(Chat c) {
        c.membersData = c.members.stream().map(standIn.users::get).filter(Objects::nonNull).collect(Collectors.toList());
        return c;
    }

    private static List<String> others(Chat c, String from) {
        return c.members.stream().filter(u -> !u.equals(from)).collect(Collectors.toList());
    }

    /** Adds the registered ones of {@code logins} to {@code to}, once each. */
    private List<String> known(List<String> logins, List<String> to) {
        if (logins != null) for (String u : logins) if (standIn.users.containsKey(u) && !to.contains(u)) to.add(u);
        return to;
    }

    private List<String> members(Message m) throws JMSException {
        Chat body = gson.fromJson(((TextMessage) m).getText(), Chat.class);
        return body == null || body.members == null ? List.of() : body.members;
    }

    /** A phone clause matches the end of the user's phone digits; one with '@' is an e-mail. */
    private static boolean matches(StandIn.User u, String clause) {
        if (clause == null || clause.isBlank()) return false;
        if (clause.contains("@")) return clause.trim().equalsIgnoreCase(u.email);
        String digits = clause.replaceAll("\\D", "");
        return !digits.isEmpty() && u.phone != null && u.phone.replaceAll("\\D", "").endsWith(digits);
    }

    private Message meta(String action, String id) throws JMSException {
        return props(session.createMessage(), "COMMAND", action, "MESSAGE-ID", id);
    }

    private Message text(String action, String id, Object body) throws JMSException {
        return props(session.createTextMessage(body instanceof String s ? s : gson.toJson(body)),
                "COMMAND", action, "MESSAGE-ID", id);
    }

    private static Message props(Message m, String... namesAndValues) throws JMSException {
        for (int i = 0; i < namesAndValues.length; i += 2) m.setStringProperty(namesAndValues[i], namesAndValues[i + 1]);
        return m;
    }

    /** A copy of {@code m}, its body and each property with its own type, from {@code from} now. */
    private void relay(Message m, String from, Collection<String> to) throws JMSException {
        Message out;
        if (m instanceof BytesMessage b) {
            byte[] body = new byte[(int) b.getBodyLength()];
            b.readBytes(body);
            BytesMessage bytes = session.createBytesMessage();
            bytes.writeBytes(body);
            out = bytes;
        } else if (m instanceof TextMessage t) {
            out = session.createTextMessage(t.getText());
        } else {
            out = session.createMessage();
        }
        for (Enumeration<?> e = m.getPropertyNames(); e.hasMoreElements(); ) {
            String name = (String) e.nextElement();
            if (!name.startsWith("JMSX")) out.setObjectProperty(name, m.getObjectProperty(name));
        }
        props(out, "USER-ID", from, "SENDER", from);
        out.setLongProperty("DATE", System.currentTimeMillis());
        send(to, out);
    }

    private void send(Collection<String> to, Message m) throws JMSException {
        for (String u : to) producer.send(session.createQueue("USER-" + u), m);
    }
}
