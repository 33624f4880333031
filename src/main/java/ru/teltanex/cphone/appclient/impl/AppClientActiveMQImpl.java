/*
 * Client for a chat and call messaging service over ActiveMQ JMS. start() opens a failover
 * connection to every resolved server address and creates three destinations: the CHATS topic and
 * the SERVER topic for sending, and the user's own queue for receiving. Outgoing calls build a
 * MessageDto and hand it to the Sender; incoming JMS messages go to the Receiver, which calls
 * dataReceived to drop duplicates, complete waiting pushSingle requests and dispatch by type to
 * the listener. One AES session key is made per instance and travels RSA-encrypted with messages,
 * and peers' keys are decrypted and cached. Calls use a second broker connection opened by
 * startCall on a meeting topic, or a legacy AppClientImpl, and both are torn down by stopCall
 * under callLock.
 */
package ru.teltanex.cphone.appclient.impl;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.bratabex.cphone.transport.FileSplitterImpl;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.SingleSubject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQSslConnectionFactory;
import org.apache.activemq.RedeliveryPolicy;
import org.apache.activemq.transport.TransportListener;

import ru.teltanex.cphone.app.ChatDTO;
import ru.teltanex.cphone.app.Decoder;
import ru.teltanex.cphone.app.Encoder;
import ru.teltanex.cphone.app.messages.FileHeaderPayload;
import ru.teltanex.cphone.app.messages.FilePartPayload;
import ru.teltanex.cphone.app.messages.Message;
import ru.teltanex.cphone.appclient.ActiveMQAppClient;
import ru.teltanex.cphone.appclient.ActiveMQAppClientListener;
import ru.teltanex.cphone.appclient.AppClient;
import ru.teltanex.cphone.appclient.FileSplitter;
import ru.teltanex.cphone.appclient.messages.ActiveMQMessageType;
import ru.teltanex.cphone.appclient.messages.FakeAppClientListener;
import ru.teltanex.cphone.appclient.messages.NewApiFileHeaderPayload;
import ru.teltanex.cphone.appclient.messages.Property;
import ru.teltanex.cphone.appclient.messages.TextMessageType;
import ru.teltanex.cphone.appclient.messages.TransportMessage;
import ru.teltanex.cphone.appclient.messages.dto.MessageDto;
import ru.teltanex.cphone.appclient.messages.dto.json.MeetingInfoDto;
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto;
import ru.teltanex.cphone.appclient.transport.Receiver;
import ru.teltanex.cphone.transport.AccessDeniedException;

public class AppClientActiveMQImpl implements ActiveMQAppClient, MessageListener, TransportListener {

    private static final String TAG = AppClientActiveMQImpl.class.getSimpleName();

    public static final String FROM_NEW_API = "FROM_NEW_API";

    /**
     * Monitor for all call state: the call connection, session and destination,
     * connectionCallServiceFactory, legacyClient and the handover from useLegacyUntilStop.
     * startCall, stopCall and useLegacyUntilStop all take it, and Java monitors are reentrant, so
     * stopCall may be called from inside the other two.
     */
    private final Object callLock = new Object();

    /**
     * The session key is encrypted with the client's private key in this mode, so a receiver
     * recovers it with the sender's public key, as resolveSessionKey does.
     */
    private final static String RSA_ALGORITHM = "RSA/ECB/PKCS1Padding";
    private final static String ABS_ALGORITHM = "AES/ECB/PKCS5Padding";
    private final static String MAIN_OUTCOMING_ROOM_NAME = "CHATS";
    private final static String SERVER_OUTCOMING_ROOM_NAME = "SERVER";
    /**
     * The incoming queue name is built by replacing USER_NAME_REPLACER with the user name, so the
     * user "alice" listens on the queue "USER-alice".
     */
    private final static String MAIN_INCOMING_ROOM_NAME = "USER-{userId}";
    private final static String USER_NAME_REPLACER = "{userId}";

    private final static String PASSWORD_SALT = "PASSWORD_SALT_PLACEHOLDER";

    /**
     * These three fields and connectionCallServiceFactory exist only while a call is connected by
     * startCall. stopCall closes them and sets them back to null.
     */
    private ActiveMQConnection callConnection;
    private Session callSession;
    private UserConnection callUserConnection;

    /**
     * While this field is non-null, calls use it instead of the ActiveMQ call connection:
     * sessionFrame sends through it, and startCall does not connect.
     */
    private AppClient legacyClient;

    private ActiveMQConnectionFactory connectionMessageServiceFactory;
    private ActiveMQConnectionFactory connectionCallServiceFactory;

    private ActiveMQConnection connection;
    /**
     * Set to true at the start of start() and to false by the shutdown thread. It is volatile
     * because start() and shutdown() read it before they take startStopLock.
     */
    private volatile boolean started;
    private Session session;
    private UserConnection outcomingConnection;
    private UserConnection incomingConnection;
    private UserConnection outcomingServerConnection;

    private String userName;
    /**
     * Guards lastReceivedMessages, which dataReceived uses as a 20-entry window of recent
     * "id:TYPE" keys for dropping duplicates.
     */
    private ReentrantLock lastMessagesLock;

    private ActiveMQAppClientListener appClientListener;
    private List<String> lastReceivedMessages;

    /**
     * Times in System.nanoTime units. The sent time is 0 while no ping is waiting for its pong,
     * and processPongV1 turns the difference into lastPingTimeout.
     */
    private long lastPingSentTimestamp = 0;
    private long lastPongReceivedTimestamp = 0;
    /**
     * minimumPingTimeout starts at Long.MAX_VALUE so that the first measured round trip always
     * replaces it.
     */
    private long lastPingTimeout;
    private long minimumPingTimeout;

    /**
     * Made once in the constructor and attached to every outgoing message that carries encrypted
     * data, so peers can recover sessionKey.
     */
    private byte[] rsaEncryptedSessionKey;
    private byte[] sessionKeyBytes;
    private SecretKey sessionKey;
    private ru.teltanex.cphone.appclient.transport.Sender sender;
    private Receiver receiver;

    /**
     * Set by the transport listener callbacks while failover reconnects. isConnectionActive
     * reports false while it is true, even though the connection is still open.
     */
    private boolean isInterrapted = false;

    /**
     * Used by start() and the shutdown thread so that setup and teardown of the main connection
     * never overlap. getStartStopLock lets other code take the same lock.
     */
    private final ReentrantLock startStopLock;

    private String domainName;

    /**
     * Waiting pushSingle requests, keyed by the id of the request message. dataReceived completes
     * and removes an entry when a message with that id arrives, and shutdown fails every remaining
     * entry with a TimeoutException.
     */
    private Map<String, SingleSubject<MessageDto>> sourceMap = new ConcurrentHashMap<>();

    private String password;

    private int port;

    private Map<String, PublicKey> publicKeys;

    private PrivateKey privateKey;

    /**
     * Only sendPing reads this: no pings go out while it is true.
     */
    private boolean isSessionMode;

    private int connectTimeout;

    private int soTimeout;

    private String fileSendVersion;

    /**
     * One comparator instance shared by the sender and the receiver, so both order
     * TransportMessages the same way.
     */
    private TransportMessage.TransportMessageComparator transportMessageComparator =
        new TransportMessage.TransportMessageComparator();

    /**
     * Meeting data for the current call. If it is set, handshake, accept and start messages carry
     * it, and sessionHandshakeStart can send at once without asking for meeting service info.
     */
    private MeetingInfoDto callChat;

    /**
     * A handshake start held back until MEETING_SERVICE_INFO_V1 supplies host and port, and its
     * time limit in milliseconds, counted from the message's create timestamp.
     */
    private MessageDto pendingStart;
    private long pendingStartTTL;

    /**
     * Decrypted peer session keys, keyed by originator, holding the latest key seen. Messages that
     * carry no encrypted key fall back to this map. updateLegacyKeys hands the same map to the
     * legacy client.
     */
    Map<String, byte[]> keysSessionsCache = new ConcurrentHashMap<>();
    /**
     * Decrypted session keys keyed by the hex text of the RSA-encrypted key. A repeated encrypted
     * key is then looked up instead of decrypted again.
     */
    Map<String, byte[]> sessionsCache = new ConcurrentHashMap<>();

    private String ks;

    private String ts;

    private String tspass;

    private String kspass;


    /**
     * Stores the connection settings and builds the sender and receiver, but connects nothing;
     * start() does that. ks and ts choose SSL in start() only when both are non-null. timeout
     * becomes connectTimeout and is used for connect timeouts, the legacy connect wait and the
     * broker connect response timeout.
     */
    public AppClientActiveMQImpl(PrivateKey privateKey,
                                 Map<String, PublicKey> publicKeys,
                                 String domainName,
                                 int timeout,
                                 int soTimeout,
                                 int port,
                                 String userName,
                                 String password,
                                 String fileSendVersion,
                                 ActiveMQAppClientListener appClientListener,
                                 String ks,
                                 String kspass,
                                 String ts,
                                 String tspass) throws InvalidKeyException {


        this.connectTimeout = timeout;
        this.userName = userName;
        this.domainName = domainName;
        this.port = port;
        this.password = password;
        this.appClientListener = appClientListener;
        this.publicKeys = publicKeys;
        this.privateKey = privateKey;
        this.fileSendVersion = fileSendVersion;
        this.soTimeout = soTimeout;

        this.ts = ts;
        this.tspass = tspass;
        this.ks = ks;
        this.kspass = kspass;

        sender = new ru.teltanex.cphone.appclient.transport.Sender(this, transportMessageComparator);
        receiver = new Receiver(this, transportMessageComparator);

        this.lastReceivedMessages = new ArrayList<>();
        this.lastMessagesLock = new ReentrantLock();

        this.startStopLock = new ReentrantLock();

        // A fresh 128-bit AES key is made for each client instance, so a 16-byte key is what gets
        // RSA-encrypted. The RSA output length equals the key modulus size, for example 256 bytes
        // for a 2048-bit key, and the log line reports both lengths.
        try {
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");

            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128, random);
            this.sessionKey = generator.generateKey();

            this.sessionKeyBytes = this.sessionKey.getEncoded();

            Cipher cipher = Cipher.getInstance(RSA_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, this.privateKey);

            rsaEncryptedSessionKey = cipher.doFinal(this.sessionKeyBytes);

            Log.i(TAG, String.format("Session key length is %d, RSA encoded length is %d",
                                     this.sessionKeyBytes.length,
                                     this.rsaEncryptedSessionKey.length));
        } catch (Throwable e) {
            // A bad private key is rethrown as the declared InvalidKeyException. Any other
            // failure, such as a missing algorithm, becomes an unchecked RuntimeException.
            if (e instanceof InvalidKeyException) {
                throw (InvalidKeyException) e;
            } else {
                throw new RuntimeException("Cannot init AppClientActiveMQImpl", e);
            }
        }
    }

    /**
     * Moves calls to a legacy AppClientImpl connection on legacyPort until stopCall shuts it down.
     * It returns at once if a legacy client already exists; otherwise, under callLock, it ends any
     * ActiveMQ call, starts the legacy client in session mode and waits until it is connected.
     */
    public void useLegacyUntilStop(int legacyPort) throws IOException, AccessDeniedException,
                                                          InterruptedException {
        if (legacyClient != null) {
            return;
        }

        synchronized (callLock) {
            if (connectionCallServiceFactory != null) {
                stopCall();
            }

            // "alice@host" is split into {"alice", "host"}, and a name without "@" becomes {name,
            // "xxx"}. The legacy constructor gets the part after "@" first, then the part before
            // it.
            String[] uparts;
            if (userName.contains("@")) {
                uparts = userName.split("@");
            } else {
                uparts = new String[] {
                    userName, "xxx"
                };
            }
            // The listener forwards only session frames to this client's listener; the
            // FakeAppClientListener base handles every other callback. The legacy client also gets
            // this instance's sessionKey, so both clients encrypt with the same key.
            legacyClient = new AppClientImpl(privateKey,
                                             publicKeys,
                                             domainName,
                                             connectTimeout,
                                             soTimeout,
                                             legacyPort,
                                             uparts[1],
                                             uparts[0],
                                             password,
                                             new FakeAppClientListener() {
                                                 @Override
                                                 public void onSessionFrame(
                                                     String chatId,
                                                     byte[] frame,
                                                     Message message
                                                 ) {
                                                     if(appClientListener!=null) {
                                                         appClientListener.onSessionFrame(chatId,
                                                                 frame, message);
                                                     }
                                                 }
                                             }, sessionKey);
            legacyClient.start();
            legacyClient.switchToSessionMode();
            // This must run after the legacy client exists, so that its key caches are the same
            // map objects this client fills.
            updateLegacyKeys();
            // The loop checks every 100 ms. With connectTimeout 5000 it gives up after about 50
            // checks, and then stopCall shuts the legacy client down and clears it before the
            // IOException is thrown.
            long deadline = System.currentTimeMillis() + connectTimeout;
            while (!legacyClient.isConnectionActive()) {
                if (System.currentTimeMillis() > deadline) {
                    stopCall();
                    throw new IOException("Cannot connect to legacy server");
                }
                Thread.sleep(100);
            }
        }
    }

    /**
     * Uses reflection to point the legacy client's private keysSessionsCache and sessionsCache
     * fields at this instance's maps, so keys decrypted on either side are seen by both. A
     * failure, such as a missing field, is only logged, and the legacy client then keeps its own
     * caches.
     */
    private void updateLegacyKeys() {
        if (legacyClient != null) {
            try {
                Field f1 = AppClientImpl.class.getDeclaredField("keysSessionsCache");
                Field f2 = AppClientImpl.class.getDeclaredField("sessionsCache");
                f1.setAccessible(true);
                f2.setAccessible(true);
                f1.set(legacyClient, keysSessionsCache);
                f2.set(legacyClient, sessionsCache);
            } catch (Throwable e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Connects the main broker connection and the three user destinations, then starts the sender
     * and receiver. A second call while started throws IllegalStateException. Authentication
     * failures become AccessDeniedException and other JMS failures become IOException.
     */
    @Override
    public void start() throws IOException, AccessDeniedException {
        lastPingSentTimestamp = 0;
        lastPingTimeout = 705032704L;
        minimumPingTimeout = Long.MAX_VALUE;

        // SSL is used only when both a key store and a trust store were given; the passwords may
        // be null.
        final boolean hasSsl = ks != null && ts != null;
        if (started) {
            throw new IllegalStateException("Client already started");
        }
        startStopLock.lock();
        try {
            this.started = true;

            // Every address of the domain becomes one failover URI. Sorting by address text gives
            // a fixed order, which together with randomize=false means reconnects always try the
            // servers in the same order.
            final InetAddress[] inetAddresses = InetAddress.getAllByName(domainName);
            StringBuilder hostsCat = new StringBuilder();
            Arrays.sort(inetAddresses, new Comparator<InetAddress>() {
                @Override
                public int compare(InetAddress o1, InetAddress o2) {
                    return o1.getHostAddress().compareTo(o2.getHostAddress());
                }
            });
            boolean nf = true;
            for (InetAddress inetAddress : inetAddresses) {
                if (!nf) {
                    hostsCat.append(",");
                }
                nf = false;
                hostsCat.append(hasSsl ? "ssl://" : "tcp://")
                        .append(inetAddress.getHostAddress())
                        .append(":").append(port)
                        .append("?connectionTimeout=").append(connectTimeout).append("&tcpNoDelay=true");
            }

            // The closing bracket here closes the "failover:(" added below.
            // startupMaxReconnectAttempts=1 limits the first connect to one attempt, while
            // maxReconnectAttempts=-1 lets reconnects after a drop go on without limit, at most 6
            // seconds apart.
            String target =
                hostsCat.toString() +
                    ")?randomize=false&startupMaxReconnectAttempts=1&maxReconnectDelay=6000&maxReconnectAttempts=-1";
            // The password is always sent with the prefix "password:", on both the plain and the
            // SSL connection.
            if (!hasSsl) {
                String url = "failover:(" + target;
                this.connectionMessageServiceFactory = new ActiveMQConnectionFactory(userName,
                                                                                     "password:" +
                                                                                         password,
                                                                                     url);
            } else {
                ActiveMQSslConnectionFactory f = new ActiveMQSslConnectionFactory("failover:(" + target);
                f.setUserName(userName);
                f.setPassword("password:" + password);
                try {
                    f.setKeyStore(ks);
                    f.setKeyStorePassword(kspass);
                    f.setTrustStore(ts);
                    f.setTrustStorePassword(tspass);
                } catch (Exception e) {
                    throw new IOException(e);
                }
                this.connectionMessageServiceFactory = f;
            }

            // This bounds how long the broker's connect response is awaited. The per-socket
            // connect timeout is already in each URI.
            this.connectionMessageServiceFactory.setConnectResponseTimeout(connectTimeout);

            connection = (ActiveMQConnection) connectionMessageServiceFactory.createConnection();
            connection.setConsumerExpiryCheckEnabled(false);
            // Registering this object lets transportInterupted and transportResumed keep
            // isInterrapted up to date for isConnectionActive.
            connection.addTransportListener(this);
            connection.start();

            // One non-transacted, auto-acknowledging session is shared by the two outgoing topics
            // and the incoming queue, and shutdown closes it after the destinations.
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

            // Outgoing destinations are topics with no consumer. Only the user's queue gets a
            // consumer, and it delivers to onMessage.
            outcomingConnection = connectToDestination(MAIN_OUTCOMING_ROOM_NAME, session, false, null);
            incomingConnection = connectToDestination(MAIN_INCOMING_ROOM_NAME.replace(USER_NAME_REPLACER, userName),
                                                      session, true, this);
            outcomingServerConnection = connectToDestination(SERVER_OUTCOMING_ROOM_NAME, session, false, null);

            // The sender and receiver start only after the producers they use exist.
            sender.start();
            receiver.start();

            isInterrapted = false;
        } catch (JMSException e) {
            // The broker's authentication failure is recognised only by the text "Authenticate
            // exception" in the message.
            if (e.getMessage() != null && e.getMessage().contains("Authenticate exception")) {
                throw new AccessDeniedException();
            } else {
                throw new IOException("Cannot start client", e);
            }
        } finally {
            startStopLock.unlock();
        }

        // Reached only when no exception was thrown. A connection that is neither started nor
        // closed means no server answered, which is reported as IOException.
        if (!connection.isStarted() && !connection.isClosed()) {
            throw new IOException("Cannot connect to any server");
        }
    }

    @Override
    public void onException(IOException e) {
        Log.e(TAG, "Transport exception", e);
    }

    /**
     * Failover transport callbacks. They only switch the interruption flag, and the connection
     * itself is left to reconnect on its own.
     */
    @Override
    public void transportInterupted() {
        isInterrapted = true;
    }

    @Override
    public void transportResumed() {
        isInterrapted = false;
    }

    /**
     * Returns at once and does the teardown on a new thread. started is checked again under
     * startStopLock so that two shutdowns in a row tear down only once.
     */
    @Override
    public void shutdown() {
        if (!started) {
            return;
        }
        new Thread(() -> {

            startStopLock.lock();
            try {
                if (!started) {
                    return;
                }
                this.started = false;

                // Failing the waiting subjects first makes each pushSingle blocked in blockingGet
                // end with TimeoutException instead of waiting out its time limit.
                for (SingleSubject<MessageDto> e: sourceMap.values()) {
                    e.onError(new TimeoutException());
                }

                // Teardown order: stop receiving, end any call, let the sender finish its current
                // transmission, then close consumers and producers, the session and finally the
                // connection, so that nothing is used after it is closed.
                receiver.stop();

                stopCall();

                sender.stopOnTxComplete();

                closeUserConnection(incomingConnection);
                closeUserConnection(outcomingConnection);
                closeUserConnection(outcomingServerConnection);

                closeSession();

                closeConnection();
            } finally {
                startStopLock.unlock();
            }

        }).start();
    }

    public Session getSession() {
        return session;
    }

    public Session getCallSession() {
        return callSession;
    }

    public String getUserName() {
        return userName;
    }

    public ReentrantLock getStartStopLock() {
        return startStopLock;
    }

    /**
     * These return null before start or when no call destination exists, so callers must check for
     * null.
     */
    public MessageProducer getProducer() {
        return outcomingConnection != null ? outcomingConnection.producer : null;
    }

    public MessageProducer getServerProducer() {
        return outcomingServerConnection != null ? outcomingServerConnection.producer : null;
    }

    public MessageProducer getCallProducer() {
        return callUserConnection != null ? callUserConnection.producer : null;
    }

    /**
     * Closes the consumer before the producer. The consumer is null for send-only destinations and
     * is then skipped. Errors are logged, not thrown, so the remaining resources still get closed.
     */
    private void closeUserConnection(UserConnection outcomingConnection) {
        if (outcomingConnection != null) {
            closeConsumer(outcomingConnection.destination, outcomingConnection.consumer);
            closeProducer(outcomingConnection.destination, outcomingConnection.producer);
        }
    }

    private void closeProducer(Destination destination, MessageProducer producer) {
        if (producer != null) {
            try {
                producer.close();
            } catch (JMSException e) {
                Log.e(TAG, "Producer close error " + getDestinationName(destination), e);
            }
        }
    }

    private void closeConsumer(Destination destination, MessageConsumer consumer) {
        if (consumer != null) {
            try {
                consumer.close();
            } catch (JMSException e) {
                Log.e(TAG, "Consumer close error " + getDestinationName(destination), e);
            }
        }
    }

    /**
     * Records only the first ping since the last pong, so the round trip measured in processPongV1
     * starts at that ping. The value must come from System.nanoTime, because processPongV1
     * subtracts it from System.nanoTime.
     */
    public void setLastPingSentTimestamp(long nanotme) {
        if (lastPingSentTimestamp == 0) {
            lastPingSentTimestamp = nanotme;
        }
    }

    /**
     * Gives the topic or queue name for log lines, or "unknown" for other destination types or
     * when reading the name fails.
     */
    private String getDestinationName(Destination destination) {
        String str = "unknown";
        try {
            if (destination instanceof Topic) {
                str = ((Topic) destination).getTopicName();
            }
            if (destination instanceof Queue) {
                str = ((Queue) destination).getQueueName();
            }
        } catch (JMSException e) {
        }
        return str;
    }

    private void closeSession() {
        if (session != null) {
            try {
                session.close();
            } catch (JMSException e) {
                Log.e(TAG, "Session close error", e);
            }
            session = null;
        }
    }

    /**
     * Stop and close each have their own try block, so a failed stop still lets close run. The
     * field is cleared afterwards, so isConnectionActive then reports false.
     */
    private void closeConnection() {
        if (connection != null) {
            try {
                connection.stop();
                Log.i(TAG, "Connection stopped");
            } catch (JMSException e) {
                Log.e(TAG, "Cannot stop connection", e);
            }
            try {
                connection.close();
            } catch (JMSException e) {
                Log.e(TAG, "connection close error", e);
            }
            connection = null;
        }
    }

    /**
     * Same as the five-argument form with a null selector, so the consumer, if any, receives every
     * message on the destination.
     */
    public UserConnection connectToDestination(String topicName,
                                               Session session,
                                               boolean isQueue,
                                               MessageListener consumer
    ) throws
        IOException {
        return connectToDestination(topicName, session, isQueue, consumer, null);
    }

    /**
     * Creates a queue or a topic named topicName on the given session and a non-persistent
     * producer for it. A consumer with the optional message selector is added only when a listener
     * is given. Any failure, including JMSException, is wrapped in an IOException.
     */
    public UserConnection connectToDestination(
        String topicName,
        Session session,
        boolean isQueue,
        MessageListener consumer,
        String selector
    ) throws IOException {
        try {

            Destination destination;
            if (isQueue) {
                destination = session.createQueue(topicName);
            } else {
                destination = session.createTopic(topicName);
            }
            Log.i(TAG, String.format("Connected to topic '%s' %s consumer", topicName,
                                     consumer != null ? "with" : "without"));

            MessageProducer producer = session.createProducer(destination);
            producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);

            MessageConsumer specddConsumer = null;

            if (consumer != null) {
                specddConsumer = session.createConsumer(destination, selector);
                specddConsumer.setMessageListener(consumer);
            }
            return new UserConnection(destination, specddConsumer, producer);
        } catch (Exception e) {
            throw new IOException("Cannot create meeting room", e);
        }
    }

    @Override
    public boolean hasLoginFailed() {
        return false;
    }

    /**
     * True only while the connection exists, is started, is not closed and the transport is not
     * interrupted. Before start and after shutdown it is false, because connection is null.
     */
    @Override
    public boolean isConnectionActive() {
        return this.connection != null && connection.isStarted() && !connection.isClosed() && !isInterrapted;
    }

    /**
     * Encrypts with this instance's own session key. A new Cipher is made on each call, so
     * concurrent callers do not share cipher state.
     */
    private byte[] aesEncrypt(byte[] src) {
        try {

            Cipher aesCipher = Cipher.getInstance(ABS_ALGORITHM);
            aesCipher.init(Cipher.ENCRYPT_MODE, sessionKey);

            return aesCipher.doFinal(src);

        } catch (Exception e) {
            throw new RuntimeException("Cannot encrypt message", e);
        }
    }

    /**
     * Decrypts a peer's payload with the peer's session key. The originator's public key must be
     * known, resolveSessionKey gives the AES key, and then AES decrypts the payload. When
     * doPublish is true, a missing public key or a payload that fails to decrypt is also reported
     * to the listener. Every failure ends in an Exception.
     */
    private byte[] aesDecrypt(MessageDto dto, boolean doPublish) throws Exception {
        PublicKey key = publicKeys.get(dto.getOriginator());
        if (key == null) {
            Log.e(TAG, "Public key not found for message");
            if (doPublish) {
                appClientListener.publicKeyNotFound(dto.getOriginator(), dto.getChatId(), dto);
            }
            throw new Exception("Public key not found for message");
        }
        try {
            // If the message carries no encrypted key and none is cached for this originator,
            // resolveSessionKey returns null. The failure on key1.length is then caught below and
            // wrapped like any other.
            byte[] key1 = resolveSessionKey(dto.getRsaEncryptedSessionKey(), key, dto);

            SecretKeySpec sessionKeySpec = new SecretKeySpec(key1,
                                                             0,
                                                             key1.length,
                                                             "AES");

            Cipher aesCipher = Cipher.getInstance(ABS_ALGORITHM);
            aesCipher.init(Cipher.DECRYPT_MODE, sessionKeySpec);

            try {
                return aesCipher.doFinal(dto.getAesEncryptedPayload());
            } catch (Exception e) {
                if (doPublish) {
                    appClientListener.decryptError(dto.getOriginator(), dto.getChatId(), dto);
                }
                throw e;
            }
        } catch (Throwable e) {
            throw new Exception("Cannot decrypt message", e);
        }
    }

    /**
     * Uses a time limit of 365 days in milliseconds, 31,536,000,000, so the request waits for its
     * reply, in practice, until it arrives or shutdown fails it.
     */
    public <T> Single<T> pushSingle(PrepareMessage pm, Function<MessageDto, T> result) {
        return pushSingle(pm, result, TimeUnit.DAYS.toMillis(365));
    }

    /**
     * Sends a request and completes with the first incoming message that has the same id, mapped
     * through result. Nothing happens until subscription: the message is built on an io thread,
     * and that thread blocks until the reply comes, the time limit passes or shutdown fails it.
     */
    public <T> Single<T> pushSingle(PrepareMessage pm, Function<MessageDto, T> result, Long timeout) {
        return Single.fromCallable(() -> {

            // The subject is stored under the message id before sending, so a reply that arrives
            // at once is still found by dataReceived.
            SingleSubject<MessageDto> src = SingleSubject.create();
            MessageDto message = pm.prepare();
            this.sourceMap.put(message.getId(), src);

            sender.sendMessage(message, timeout);

            // timeout is used both for the wait and as the value passed to sendMessage. With
            // 60,000 ms and no reply, blockingGet throws after one minute.
            try {
                return src.timeout(timeout, TimeUnit.MILLISECONDS).blockingGet();
            } finally {
                // The entry is removed on every outcome. Without this a timed-out request would
                // stay in sourceMap and get the error again at shutdown.
                this.sourceMap.remove(message.getId());
            }
        }).map(result).subscribeOn(Schedulers.io());
    }

    /**
     * JMS delivery callback for the incoming queue and the call topic. Messages are passed to the
     * receiver only when a listener exists; otherwise they are dropped with a log line. Any error
     * is logged and not thrown out of the callback.
     */
    @Override
    public void onMessage(javax.jms.Message message) {
        try {
            if (appClientListener != null) {
                receiver.handleMessage(message);
            } else {
                Log.e(TAG, "appClientListener is null");
            }
        } catch (Throwable e) {
            Log.e(TAG, "Receive message error", e);
        }
    }

    /**
     * Builds and sends a text-like message under the given id and returns that id. The body is
     * UTF-8, AES-encrypted with the session key, except for SYNC messages, which go as plain UTF-8
     * bytes; processTextMessage reads SYNC payloads without decrypting them.
     */
    private String sendTextMessage(String chatId, String messageId, TextMessageType type, String message) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(messageId);
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.TEXT_MESSAGE_V1);
        msg.setChatId(chatId);
        msg.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
        msg.setMessageType(type);

        byte[] body = Encoder.toUtf(message);
        if(type != TextMessageType.SYNC) {
              body = aesEncrypt(body);
        }
        msg.setAesEncryptedPayload(body);

        // Text messages are handed to the sender with 365 days in milliseconds as the second
        // argument.
        sender.sendMessage(msg, TimeUnit.DAYS.toMillis(365));

        return msg.getId();
    }


    /**
     * Each new text, contact or sync message gets a random UUID as its id.
     */
    @Override
    public String sendTextMessage(String chatId, String message) {
        return sendTextMessage(chatId, UUID.randomUUID().toString(), TextMessageType.TEXT , message);
    }

    /**
     * The contact is sent as Gson JSON with null fields written out, so the receiver sees every
     * field of UserDto.
     */
    @Override
    public String sendContact(String chatId, UserDto message) {
        return sendTextMessage(chatId, UUID.randomUUID().toString(), TextMessageType.CONTACT, new GsonBuilder().serializeNulls().create().toJson(message));
    }

    @Override
    public String sendSync(String chatId, String message) {
        return sendTextMessage(chatId, UUID.randomUUID().toString(), TextMessageType.SYNC, message);
    }

    /**
     * Sends a TEXT message under the existing messageId, so the edited text reuses the id of the
     * message it replaces.
     */
    @Override
    public String editTextMessage(String chatId, String messageId, String message) {
        return sendTextMessage(chatId, messageId, TextMessageType.TEXT, message);
    }

    /**
     * Only the id and chat are sent. No session key or payload is attached, because nothing is
     * encrypted.
     */
    @Override
    public String deleteMessage(String chatId, String messageId) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(messageId);
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.DELETE_MESSAGE);
        msg.setChatId(chatId);
        sender.sendMessage(msg, TimeUnit.DAYS.toMillis(365));
        return msg.getId();
    }

    @Override
    public String requestHistory(String chatId) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.GET_HISTORY);
        msg.setChatId(chatId);
        sender.sendMessage(msg, TimeUnit.DAYS.toMillis(365));
        return msg.getId();
    }

    /**
     * Asks for users matching query. A non-null addedToChatID list is sent as members. Calling
     * with no varargs passes an empty array, so an empty member list is set, not null.
     */
    @Override
    public String searchUsers(String query, String... addedToChatID) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.SEARCH_USERS_V1);
        if(addedToChatID != null) {
            msg.setMembers(Arrays.asList(addedToChatID));
        }
        msg.setTextMessage(query);
        sender.sendMessage(msg, TimeUnit.DAYS.toMillis(365));
        return msg.getId();
    }

    @Override
    public String sendFileMessage(String chatId, String fileName, byte[] data){
        throw new RuntimeException("Not supported!");
    }

    /**
     * Sends a file as one FILE_MESSAGE_V2_HEADER followed by one FILE_MESSAGE_V2_PART per part,
     * all with the splitter's chain id as originalId. A file in 3 parts therefore sends 4
     * messages. fileSendVersion travels in videoParameters, and receivers use it to choose the
     * payload format.
     */
    @Override
    public void sendFileMessage(String chatId, FileSplitter splitter) throws IOException {
        MessageDto message = new MessageDto(userName);

        message.setId(UUID.randomUUID().toString());
        message.setCreateTimestamp(System.currentTimeMillis());
        message.setType(ActiveMQMessageType.FILE_MESSAGE_V2_HEADER);
        message.setVideoParameters(this.fileSendVersion);
        message.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
        message.setChatId(chatId);
        message.setOriginalId(splitter.getChainId());

        FileHeaderPayload fhp = new FileHeaderPayload();

        // Mime type and data type are sent only when the splitter is a FileSplitterImpl; other
        // FileSplitter types leave them unset.
        if(splitter instanceof FileSplitterImpl) {
            FileSplitterImpl fsi = (FileSplitterImpl) splitter;
            message.setMimeType(fsi.getMimeType());
            message.setDataType(fsi.getDataType());
        }

        fhp.setFileName(splitter.getFileName());
        fhp.setFileSize(splitter.getFileSize());
        fhp.setPartsCount(splitter.getPartsCount());

        message.setFileHeaderPayload(fhp);

        // In version "1" the header object is serialized and AES-encrypted into the payload. In
        // every other version the payload is empty, and the receiver reads the FileHeaderPayload
        // set on the message instead.
        if(this.fileSendVersion.equals("1")) {
            message.setAesEncryptedPayload(aesEncrypt(Encoder.serialize(fhp)));
        } else {
            message.setAesEncryptedPayload(new byte[0]);
        }

        sender.sendMessage(message, TimeUnit.DAYS.toMillis(365));

        // Parts are sent in order from 0 to partsCount-1, and each part's index also goes as text
        // in audioParameters, so index 2 is sent as "2".
        for(int i = 0; i < splitter.getPartsCount(); i++) {
            message = new MessageDto(userName);
            message.setId(UUID.randomUUID().toString());
            message.setCreateTimestamp(System.currentTimeMillis());
            message.setType(ActiveMQMessageType.FILE_MESSAGE_V2_PART);
            message.setVideoParameters(this.fileSendVersion);
            message.setChatId(chatId);
            message.setOriginalId(splitter.getChainId());
            message.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
            message.setAudioParameters(Integer.toString(i));

            FilePartPayload fpp = new FilePartPayload();
            fpp.setPartIndex(i);
            fpp.setOffset(splitter.getPartOffset(i));

            message.setFilePartPayload(fpp);

            // Version "1" puts the whole FilePartPayload, with its content, into the encrypted
            // payload. Other versions encrypt only the raw bytes and send index and offset in the
            // FilePartPayload set on the message, without content.
            if(this.fileSendVersion.equals("1")) {
                fpp.setPartContent(splitter.getPartContent(i));
                message.setAesEncryptedPayload(aesEncrypt(Encoder.serialize(fpp)));
            } else {
                message.setAesEncryptedPayload(aesEncrypt(splitter.getPartContent(i)));
            }

            sender.sendMessage(message, TimeUnit.DAYS.toMillis(365));
        }
    }

    /**
     * Builds an encrypted ping with a 2500 ms value for the sender and returns its id. In session
     * mode nothing is sent, but an id is still returned.
     */
    @Override
    public String sendPing() {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.PING_MESSAGE_V1);
        msg.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
        msg.setAesEncryptedPayload(aesEncrypt(Encoder.toUtf("This is ping message!")));
        if(!this.isSessionMode) {
            sender.sendMessage(msg, Long.valueOf(TimeUnit.MILLISECONDS.toMillis(2500)));
        }
        return msg.getId();
    }

    @Override
    public String createChat(List<String> userNames) {
        return createChat(null, userNames);
    }

    @Override
    public String createChat(String chatName, List<String> userNames) {
        return createChat(chatName, userNames, false);
    }

    /**
     * Requests a new chat. If chatName is null and users are given, the name is the user list
     * without brackets: ["bob", "carol"] becomes "bob, carol". The private flag is sent both as
     * the custom flag and as the parameter "isPrivate" with the text "true" or "false".
     */
    @Override
    public String createChat(String chatName, List<String> userNames, boolean isPrivate) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.CREATE_CHAT_V1);
        msg.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
        if(chatName == null && userNames != null && userNames.size() > 0) {
            msg.setName(userNames.toString().replace("[","").replace("]",""));
        } else {
            msg.setName(chatName);
        }
        msg.setCustomFlag(isPrivate);
        // The "isPrivate" parameter decides, on the receiving side of CHAT_INVITED_V2, whether
        // processChatInvited or processChatInvited2 is called.
        Map<String, String> items = new HashMap<>();
        items.put("isPrivate", isPrivate + "");
        msg.setOtherParameters(items);
        msg.setMembers(userNames);
        sender.sendMessage(msg, TimeUnit.MINUTES.toMillis(1));
        return msg.getId();
    }

    @Override
    public void changeChatCustomFlag(String chatId, boolean value) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setChatId(chatId);
        msg.setType(ActiveMQMessageType.CHANGE_CHAT_CUSTOM_FLAG_V1);
        Map<String, String> items = new HashMap<>();
        items.put("isPrivate", value + "");
        msg.setOtherParameters(items);
        sender.sendMessage(msg, TimeUnit.DAYS.toMillis(365));
    }

    @Override
    public void invite(String chatId, List<String> userNames) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.CHAT_INVITE_V1);
        msg.setChatId(chatId);
        msg.setMembers(userNames);
        msg.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
        sender.sendMessage(msg, TimeUnit.DAYS.toMillis(365));
    }

    @Override
    public void acceptInvitation(String chatId) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.ACCEPT_INVITE_V1);
        msg.setChatId(chatId);
        msg.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
        sender.sendMessage(msg, TimeUnit.DAYS.toMillis(365));
    }

    @Override
    public void exitChat(String chatId) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.CHAT_LEFT_V1);
        msg.setChatId(chatId);
        msg.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
        sender.sendMessage(msg, TimeUnit.DAYS.toMillis(365));
    }

    /**
     * Uses TimeUnit.MINUTES.toMillis(1), that is 60,000 ms, as ttl.
     */
    @Override
    public String sessionHandshakeStart(String chatId, String audioFormatParameters, String videoFormatParameters) {
        return sessionHandshakeStart(chatId, audioFormatParameters, videoFormatParameters,
                                     TimeUnit.MINUTES.toMillis(1));
    }

    /**
     * Starts a call handshake. The message's name is set to a random UUID, and startCall uses that
     * name as the call topic. If no call chat or legacy client exists yet, the handshake is held
     * and meeting service info is requested first. The returned id is the handshake's, even when
     * it has not been sent yet.
     */
    @Override
    public String sessionHandshakeStart(
        String chatId,
        String audioFormatParameters,
        String videoFormatParameters,
        long ttl
    ) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.SESSION_HANDSHAKE_START_V1);
        msg.setChatId(chatId);
        msg.setName(UUID.randomUUID().toString());
        msg.setAudioParameters(audioFormatParameters);
        msg.setVideoParameters(videoFormatParameters);
        msg.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);

        // An existing call chat or legacy client means a call route is ready, so the handshake
        // goes out now, carrying the meeting info when there is any.
        if ((callChat != null || legacyClient != null)) {
            if (callChat != null) {
                msg.setMeetingInfoDto(callChat);
            }
            sender.sendMessage(msg, Long.valueOf(ttl));
        }
        else {
            // The pending handshake is stored before the info request goes out, so
            // processServiceInfo finds it when the reply arrives. Setting callChat here makes a
            // second handshake before the reply be sent at once instead of queued.
            this.callChat = new MeetingInfoDto(msg);
            this.pendingStart = msg;
            this.pendingStartTTL = ttl;

            // This request has no create timestamp or session key. Its MEETING_SERVICE_INFO_V1
            // reply is handled by processServiceInfo.
            MessageDto millInforeq = new MessageDto(userName);
            millInforeq.setId(UUID.randomUUID().toString());
            millInforeq.setType(ActiveMQMessageType.GET_MEETING_SERVICE_INFO_V1);
            millInforeq.setChatId(chatId);
            sender.sendMessage(millInforeq, TimeUnit.DAYS.toMillis(365));
        }

        return msg.getId();
    }

    @Override
    public String sessionHandshakeAccept(String chatId, String audioFormatParameters, String videoFormatParameters) {
        return sessionHandshakeAccept(chatId, audioFormatParameters, videoFormatParameters,
                                      TimeUnit.MINUTES.toMillis(1));
    }

    /**
     * Accepts a call handshake with the current meeting info, if any. When no legacy client is in
     * use, the parameter FROM_NEW_API = "true" is added to the existing other-parameters map, or
     * to a new one if there is none.
     */
    @Override
    public String sessionHandshakeAccept(
        String chatId,
        String audioFormatParameters,
        String videoFormatParameters,
        long ttl
    ) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.SESSION_HANDSHAKE_ACCEPT_V1);
        msg.setChatId(chatId);
        msg.setAudioParameters(audioFormatParameters);
        msg.setVideoParameters(videoFormatParameters);
        if (callChat != null) {
            msg.setMeetingInfoDto(callChat);
        }
        if (legacyClient == null) {
            Map<String, String> opr;
            if (msg.getOtherParameters() == null) {
                opr = new LinkedHashMap<>();
            } else {
                opr = msg.getOtherParameters();
            }
            opr.put(FROM_NEW_API, "true");
            msg.setOtherParameters(opr);
        }
        msg.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
        sender.sendMessage(msg, Long.valueOf(ttl));
        return msg.getId();
    }

    @Override
    public String sessionHandshakeDecline(String chatId, String audioFormatParameters) {
        return sessionHandshakeDecline(chatId, audioFormatParameters, TimeUnit.MINUTES.toMillis(1));
    }

    /**
     * Declines a handshake. audioFormatParameters is sent in the name field, which
     * processSessionHandshakeDeclineMessage on the receiving side passes to
     * onSessionHandshakeDecline.
     */
    @Override
    public String sessionHandshakeDecline(String chatId, String audioFormatParameters, long timeout) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.SESSION_HANDSHAKE_DECLINE_V1);
        msg.setName(audioFormatParameters);
        msg.setChatId(chatId);
        msg.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
        sender.sendMessage(msg, timeout);
        return msg.getId();
    }

    @Override
    public String sessionStart(String chatId, String audioFormatParameters, String videoFormatParameters) {
        return sessionStart(chatId, audioFormatParameters, videoFormatParameters, TimeUnit.MINUTES.toMillis(1));
    }

    @Override
    public String sessionStart(String chatId, String audioFormatParameters, String videoFormatParameters, long ttl) {
        MessageDto msg = new MessageDto(userName);
        if (callChat != null) {
            msg.setMeetingInfoDto(callChat);
        }
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.SESSION_START_V1);
        msg.setChatId(chatId);
        msg.setAudioParameters(audioFormatParameters);
        msg.setVideoParameters(videoFormatParameters);
        msg.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);

        sender.sendMessage(msg, Long.valueOf(ttl));

        return msg.getId();
    }

    /**
     * Sends one media frame. Through a legacy client the frame goes out on its connection.
     * Otherwise the frame is AES-encrypted and sent as SESSION_FRAME_V1 with a short 5000 ms
     * value, unlike the year used for chat messages.
     */
    @Override
    public void sessionFrame(String chatId, byte[] frame) {
        if (legacyClient != null) {
            legacyClient.sessionFrame(chatId, frame);
        } else {
            MessageDto msg = new MessageDto(userName);
            msg.setId(UUID.randomUUID().toString());
            msg.setCreateTimestamp(System.currentTimeMillis());
            msg.setType(ActiveMQMessageType.SESSION_FRAME_V1);
            msg.setChatId(chatId);
            msg.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);

            msg.setAesEncryptedPayload(aesEncrypt(frame));

            sender.sendMessage(msg, Long.valueOf(TimeUnit.MILLISECONDS.toMillis(5000)));
        }
    }

    @Override
    public String sessionStop(String chatId) {
        return sessionStop(chatId, TimeUnit.SECONDS.toMillis(60));
    }

    /**
     * Tells the chat the session ended. Only the sender value is set here; the local call
     * connection is ended by stopCall or switchToSimpleMode, not by this method.
     */
    @Override
    public String sessionStop(String chatId, long timeout) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.SESSION_STOP_V1);
        msg.setChatId(chatId);
        sender.sendMessage(msg, Long.valueOf(timeout));
        return msg.getId();
    }

    /**
     * Seen and received notifications reuse the id of the message they refer to. dataReceived's
     * duplicate key includes the type, so such a notice is not mistaken for the original message.
     */
    @Override
    public void sendTextMessageSeenNotification(String chatId, String messageId) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(messageId);
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.TEXT_MESSAGE_SEEN_V1);
        msg.setChatId(chatId);
        sender.sendMessage(msg, TimeUnit.DAYS.toMillis(365));
    }

    @Override
    public void sendFileMessageSeenNotification(String chatId, String messageId) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(messageId);
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.FILE_MESSAGE_SEEN_V1);
        msg.setChatId(chatId);
        sender.sendMessage(msg, TimeUnit.DAYS.toMillis(365));
    }

    @Override
    public void sendFileMessageReceivedNotificationV2(String chatId, String messageId) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(messageId);
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.FILE_MESSAGE_RECEIVED_V2);
        msg.setChatId(chatId);
        sender.sendMessage(msg, TimeUnit.DAYS.toMillis(365));
    }

    /**
     * Chat list and chat requests, online requests and invitations use a one-minute value, 60,000
     * ms, not the year used elsewhere.
     */
    @Override
    public void sendChatsRequest() {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.CHATS_REQUEST_V1);
        sender.sendMessage(msg, TimeUnit.MINUTES.toMillis(1));
    }

    @Override
    public void sendChatRequest(String chatId) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.CHAT_REQUEST_V1);
        msg.setChatId(chatId);
        sender.sendMessage(msg, TimeUnit.MINUTES.toMillis(1));
    }

    /**
     * usersWorklist is sent as members, and the ONLINE_RESPONSE_V1 reply's members are passed to
     * onOnlineResponse.
     */
    @Override
    public void sendOnlineRequest(List<String> usersWorklist) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setMembers(usersWorklist);
        msg.setType(ActiveMQMessageType.ONLINE_REQUEST_V1);
        sender.sendMessage(msg, TimeUnit.MINUTES.toMillis(1));
    }

    /**
     * Invites a new user by phone and name, sent as other parameters. The result comes back as
     * NEW_USER_PREPARED_V1, OLD_USER_PREPARED_V1 or NEW_USER_PREPARED_ERROR_V1, and all three are
     * handled by processUserInvitation.
     */
    @Override
    public String sendUserInvitation(String firstName, String lastName, String phone) {

        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.addOtherParameter(Property.PHONE, phone);
        msg.addOtherParameter(Property.FIRST_NAME, firstName);
        msg.addOtherParameter(Property.LAST_NAME, lastName);
        msg.setType(ActiveMQMessageType.INVITE_USER_V1);
        sender.sendMessage(msg, TimeUnit.MINUTES.toMillis(1));
        return msg.getId();
    }

    @Override
    public String sendUserInvitationForExisted(String phone) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setOriginalId(phone);
        msg.setType(ActiveMQMessageType.REINVITE_USER_V1);
        sender.sendMessage(msg, TimeUnit.MINUTES.toMillis(1));
        return msg.getId();
    }

    /**
     * Reports the push token and client version. The platform is always reported as "android".
     */
    @Override
    public String sendClientData(String token, String version) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.CLIENT_DATA_V2);
        Map<String, String> otherParameters = new HashMap<>();
        otherParameters.put(Property.FIREBASE_TOKEN.toString(), token);
        otherParameters.put(Property.CLIENT_VERSION.toString(), version);
        otherParameters.put(Property.CLIENT_PLATFORM.toString(), "android");
        msg.setOtherParameters(otherParameters);
        sender.sendMessage(msg, TimeUnit.DAYS.toMillis(365));
        return msg.getId();
    }

    /**
     * Foreground and background changes are sent as bare messages with only the type set.
     */
    @Override public String sendWentToBackground() {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.WENT_TO_BACKGROUND_V2);
        sender.sendMessage(msg, TimeUnit.DAYS.toMillis(365));
        return msg.getId();
    }

    @Override public String sendReturnedToForeground() {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setCreateTimestamp(System.currentTimeMillis());
        msg.setType(ActiveMQMessageType.RETURNED_TO_FOREGROUND_V2);
        sender.sendMessage(msg, TimeUnit.DAYS.toMillis(365));
        return msg.getId();
    }

    /**
     * Called by the receiver for every decoded incoming message. It drops recent duplicates,
     * completes any pushSingle waiting on the message's id, and then dispatches by message type.
     * Types with no case below complete a waiting request but are otherwise ignored.
     */
    public void dataReceived(MessageDto message) {
        String messageId = message.getId();

        // gather last inbound messages
        if (messageId != null && !message.getAMQMType().equals(
            ActiveMQMessageType.SESSION_FRAME_V1)) {
            // Duplicates are judged by "id:TYPE" within the last 20 such keys. For example,
            // "m1:TEXT_MESSAGE_V1" arriving again is ignored, but "m1:TEXT_MESSAGE_SEEN_V1" is
            // new. Session frames and id-less messages skip this check, so frames never push chat
            // ids out of the window.
            lastMessagesLock.lock();
            try {
                String key = messageId + ":" + message.getAMQMType().name();
                if (lastReceivedMessages.contains(key)) {
                    Log.i(TAG, String.format("### Ignore duplicate message %s %s", message.getAMQMType(),
                                             key));
                    return;
                } else {
                    lastReceivedMessages.add(key);
                    // When the 21st key is added, the oldest key is dropped, so the window always
                    // keeps the 20 newest keys in arrival order.
                    while (lastReceivedMessages.size() > 20) {
                        lastReceivedMessages.remove(0);
                    }
                }
            } finally {
                lastMessagesLock.unlock();
            }
        }

        // A reply carries the id of the request that pushSingle waits on
        SingleSubject<MessageDto> source = messageId != null ? sourceMap.remove(messageId) : null;
        // The waiting request is completed before the type handler runs, so a pushSingle caller
        // may see the reply before the listener does.
        if (source != null) {
            source.onSuccess(message);
        }

        switch(message.getAMQMType()) {
            case TEXT_MESSAGE_V1:
                processTextMessage(message);
                break;
            case FILE_MESSAGE_V2_HEADER:
                processReceivedFileMessageHeader(message);
                break;
            case FILE_MESSAGE_V2_PART:
                processReceivedFileMessagePart(message);
                break;
            case FILE_MESSAGE_RECEIVED_V2:
                processReceivedFileMessageV2(message);
                break;
            case UNKNOWN_MESSAGE_TYPE:
                Log.e(TAG, "Received message with type " + ActiveMQMessageType.UNKNOWN_MESSAGE_TYPE.name());
                break;
            case PONG_MESSAGE_V1:
                processPongV1(message);
                break;
            case CHAT_CREATED_V1:
                processChatCreatedV1(message);
                break;
            case CHAT_RENAME_V1:
                processChatRenamed(message);
                break;
            // Chat invites whose "isPrivate" parameter is missing or not "true" go to
            // onChatInvited2; only private chats use the older chatInvited callback.
            case CHAT_INVITED_V2:
                if (message.getOtherParameters() == null || !"true"
                    .equals(message.getOtherParameters().get("isPrivate"))) {
                    processChatInvited2(message);
                } else {
                    processChatInvited(message);
                }
                break;
            case USER_LEFT_CHAT:
                processChatLeft(message);
                break;
            case CHAT_REMOVED_V1:
                processChatRemoved(message);
                break;
            case USER_REMOVED_FROM_CHAT_V1:
                processUserRemovedFromChat(message);
                break;
            case YOU_MISSED_THE_SESSION_V1:
                processYouMissedTheSession(message);
                break;
            case USER_ONLINE_V1:
                processUserOnline(message);
                break;
            case SESSION_HANDSHAKE_START_V1:
                processSessionHandshakeStartMessage(message);
                break;
            case SESSION_HANDSHAKE_ACCEPT_V1:
                processSessionHandshakeAcceptMessage(message);
                break;
            case SESSION_HANDSHAKE_DECLINE_V1:
                processSessionHandshakeDeclineMessage(message);
                break;
            case SESSION_START_V1:
                processSessionStartMessage(message);
                break;
            case SESSION_STOP_V1:
                processSessionStopMessage(message);
                break;
            case SESSION_FRAME_V1:
                processSessionFrame(message);
                break;
            case CHATS_RESPONSE_V1:
                processChatsResponse(message);
                break;
            case CHAT_RESPONSE_V1:
                processChatResponse(message);
                break;
            case ONLINE_RESPONSE_V1:
                processOnlineResponse(message);
                break;
            case FILE_MESSAGE_SEEN_V1:
                processSendFileSeenMessage(message);
                break;
            case TEXT_MESSAGE_SEEN_V1:
                processSendTextSeenMessage(message);
                break;
            case PING_MESSAGE_V1:
                Log.e(TAG, "Received message with type " + ActiveMQMessageType.PING_MESSAGE_V1.name());
                break;
            case CHATS_REQUEST_V1:
                Log.e(TAG, "Received message with type " + ActiveMQMessageType.CHATS_REQUEST_V1.name());
                break;
            case CHAT_REQUEST_V1:
                Log.e(TAG, "Received message with type " + ActiveMQMessageType.CHAT_REQUEST_V1.name());
                break;
            case CREATE_CHAT_V1:
                Log.e(TAG, "Received message with type " + ActiveMQMessageType.CREATE_CHAT_V1.name());
                break;
            case ONLINE_REQUEST_V1:
                Log.e(TAG, "Received message with type " + ActiveMQMessageType.ONLINE_REQUEST_V1.name());
                break;
            case REMOVE_CHAT_V1:
                Log.e(TAG, "Received message with type " + ActiveMQMessageType.REMOVE_CHAT_V1.name());
                break;
            case INVITE_ACCEPTED_V1:
                processInviteAcepted(message);
                break;
            case REMOVE_USERS_FROM_CHAT_V1:
                Log.e(TAG, "Received message with type " + ActiveMQMessageType.REMOVE_USERS_FROM_CHAT_V1.name());
                break;
            case CHANGE_CHAT_CUSTOM_FLAG_V1:
                Log.e(TAG, "Received message with type " +
                    ActiveMQMessageType.CHANGE_CHAT_CUSTOM_FLAG_V1.name());
                break;
            case MEETING_SERVICE_INFO_V1:
                processServiceInfo(message);
                break;
            case GET_HISTORY:
                processGetHistory(message);
                break;
            case DELETE_MESSAGE:
                processDeleteMessage(message);
                break;
            case SPECIAL_MESSAGE:
                processSpecialMessage(message);
                break;
            case ON_CHAT_PARAMS_CHANGE:
                processChatParamsChanged(message);
                break;
            case SEARCH_USERS_RESPONSE_V1:
                processSearchUsers(message);
                break;
            // All three invitation outcomes share one handler; the listener reads the result from
            // the code field.
            case NEW_USER_PREPARED_V1:
            case OLD_USER_PREPARED_V1:
            case NEW_USER_PREPARED_ERROR_V1:
                processUserInvitation(message);
                break;
            case SERVER_DATA_V1:
                processServerData(message);
                break;
        }
    }

    private void processUserInvitation(MessageDto message) {
        appClientListener.onUserInvitationResult(message.getUserInvitationDto(), message.getCode(), message.getId());
    }

    private void processSearchUsers(MessageDto message) {
        appClientListener.onSearchUsersResult(message.getMembersData(), message.getId());
    }

    private void processChatParamsChanged(MessageDto message) {
        appClientListener.onChatChanged(message);
    }

    private void processGetHistory(MessageDto message) {
        appClientListener.onChatHistoryRequest(message.getChatId(), message.getOriginator());
    }

    private void processDeleteMessage(MessageDto message) {
        appClientListener.onDeleteMessage(message.getChatId(), message.getId(), message.getOriginator());
    }

    private void processSpecialMessage(MessageDto message) {
        appClientListener.onSpecialMessage(message.getTextMessage(), message.getCode());
    }

    /**
     * Handles the meeting service reply for a held handshake. If the pending start has not
     * expired, it gets the service host and port, and startCall connects to the call topic and
     * then sends it. A pending start created at 1,000,000 ms with a 60,000 ms ttl must see the
     * reply before 1,060,000 ms, or it is discarded.
     */
    private void processServiceInfo(MessageDto message) {
        MessageDto pending = this.pendingStart;
        if (pending != null &&
            pending.getCreateTimestamp() + pendingStartTTL > System.currentTimeMillis()) {
            this.pendingStart.setHost(message.getHost());
            this.pendingStart.setPort(message.getPort());
            // The message and ttl are copied to locals because startCall first runs stopCall,
            // which sets pendingStart to null before the callback sends the message.
            MessageDto ms = this.pendingStart;
            long ttl = pendingStartTTL;
            startCall(this.pendingStart, () -> {
                sender.sendMessage(ms, ttl);
            });
        } else {
            this.pendingStart = null;
            this.pendingStartTTL = 0;
        }
    }

    private void processInviteAcepted(MessageDto message) {
        appClientListener.onInviteAccepted(message.getOriginator(), message.getChatId(), message);
    }

    private void processChatLeft(MessageDto message) {
        appClientListener.onChatLeft(message.getOriginator(), message.getChatId(), message);
    }

    private void processServerData(MessageDto message) {
        appClientListener.onServerData(message.getServerTimestamp());
    }

    private void processChatInvited2(MessageDto message) {
        appClientListener.onChatInvited2(message.getOriginator(), message.getChatId(), message);
    }

    /**
     * Decodes the caller's session key only to fill the caches; failures are not rethrown, because
     * resolveSessionKey already reports decryptError. If no call chat exists and the handshake
     * names a meeting host and port, the listener is told only after startCall has connected to
     * the call topic, and on a connect failure it is not told at all.
     */
    private void processSessionHandshakeStartMessage(MessageDto message) {
        PublicKey publicKey = publicKeys.get(message.getOriginator());
        if (publicKey != null) {
            try {
                resolveSessionKey(message.getRsaEncryptedSessionKey(), publicKey, message);
            } catch (Exception e) {

            }
        } else {
            appClientListener.publicKeyNotFound(message.getOriginator(), message.getChatId(), message);
        }
        if (callChat == null && message.getPort() != null && message.getHost() != null) {
            startCall(message,
                () -> appClientListener.onSessionHandshakeStart(message.getChatId(),
                                                                message.getAudioParameters(),
                                                                message.getVideoParameters(),
                                                                message));
        } else {
            appClientListener.onSessionHandshakeStart(message.getChatId(), message.getAudioParameters(),
                                                      message.getVideoParameters(), message);
        }
    }

    private void processSessionHandshakeAcceptMessage(MessageDto message) {
        PublicKey publicKey = publicKeys.get(message.getOriginator());
        if (publicKey != null) {
            try {
                resolveSessionKey(message.getRsaEncryptedSessionKey(), publicKey, message);
            } catch (Exception e) {

            }
        } else {
            appClientListener.publicKeyNotFound(message.getOriginator(), message.getChatId(), message);
        }
        appClientListener.onSessionHandshakeAccept(message.getChatId(), message.getAudioParameters(),
                                                   message.getVideoParameters(), message);
    }

    /**
     * Handles a decline: the peer's key is cached as in the other handshake handlers, and the
     * reason comes from the name field filled by sessionHandshakeDecline.
     */
    private void processSessionHandshakeDeclineMessage(MessageDto message) {
        PublicKey publicKey = publicKeys.get(message.getOriginator());
        if (publicKey != null) {
            try {
                resolveSessionKey(message.getRsaEncryptedSessionKey(), publicKey, message);
            } catch (Exception e) {

            }
        } else {
            appClientListener.publicKeyNotFound(message.getOriginator(), message.getChatId(), message);
        }
        appClientListener
            .onSessionHandshakeDecline(message.getChatId(), message.getName(), message);
    }

    private void processSessionStartMessage(MessageDto message) {
        PublicKey publicKey = publicKeys.get(message.getOriginator());
        if (publicKey != null) {
            try {
                resolveSessionKey(message.getRsaEncryptedSessionKey(), publicKey, message);
            } catch (Exception e) {

            }
        } else {
            appClientListener.publicKeyNotFound(message.getOriginator(), message.getChatId(), message);
        }
        // The legacy client's cache fields are pointed at the shared maps again just before the
        // listener starts the session, so frames handled there can use the key cached above.
        updateLegacyKeys();
        appClientListener
            .onSessionStart(message.getChatId(), message.getAudioParameters(),
                            message.getVideoParameters(), message);
    }

    /**
     * Hex text of the bytes without zero padding, so 0x0A gives "a" and 0xFF gives "ff", and
     * {0x0A, 0xFF} becomes "aff". It is used only as a key for sessionsCache.
     */
    private String arrayToString(byte[] src) {
        StringBuilder sb = new StringBuilder(src.length * 2);
        for (int i = 0; i < src.length; i++) {
            int j = src[i] & 0xFF;
            sb.append(Integer.toHexString(j));
        }
        return sb.toString();
    }

    /**
     * Returns the AES key a peer used. With no encrypted key in the message, it returns the last
     * key cached for that originator, or null if there is none. Otherwise the key is looked up by
     * its hex text, or decrypted with the peer's public key and cached both by hex and by
     * originator. On a decryption failure the listener gets decryptError before the exception is
     * thrown.
     */
    private byte[] resolveSessionKey(byte[] sessionKey, PublicKey publicKey, MessageDto message)
        throws
        Exception {
        if (sessionKey == null) {
            return keysSessionsCache.get(message.getOriginator());
        }

        String hash = arrayToString(sessionKey);
        byte[] bytes = sessionsCache.get(hash);
        if (bytes == null) {
            try {
                Cipher rsaCipher = Cipher.getInstance(RSA_ALGORITHM);
                rsaCipher.init(Cipher.DECRYPT_MODE, publicKey);
                bytes = rsaCipher.doFinal(sessionKey);
                sessionsCache.put(hash, bytes);
                keysSessionsCache.put(message.getOriginator(), bytes);
            } catch (Exception e) {
                appClientListener.decryptError(message.getOriginator(), message.getChatId(), message);
                throw new Exception("Decode session key error", e);
            }
        }
        return bytes;
    }

    /**
     * Frames are decrypted with doPublish false, so a bad frame is only logged and the listener
     * gets no error callback for it.
     */
    private void processSessionFrame(MessageDto message) {
        try {
            byte[] decoded = aesDecrypt(message, false);
            appClientListener.onSessionFrame(message.getChatId(), decoded, message);
        } catch (Exception e) {
            Log.e(TAG, "Error while processing frame message", e);
        }
    }

    private void processSessionStopMessage(MessageDto message) {
        appClientListener.onSessionStop(message.getChatId(), message);
    }

    private void processChatsResponse(MessageDto message) {
        if (message.getChatDTOList() != null) {
            appClientListener.onChatsResponse(message.getChatDTOList(), message);
        } else {
            Log.e(TAG, "Chats response not valid");
        }
    }

    /**
     * A chat response uses only the first ChatDTO in the list, and an empty or missing list is
     * ignored without a log line.
     */
    private void processChatResponse(MessageDto message) {
        List<ChatDTO> chatDTOList = message.getChatDTOList();
        if (chatDTOList != null && chatDTOList.size() > 0) {
            appClientListener.onChatResponse(chatDTOList.get(0), message);
        }
    }

    private void processOnlineResponse(MessageDto message) {
        appClientListener.onOnlineResponse(message.getMembers(), message);
    }

    private void processChatNotFound(MessageDto message) {
        appClientListener.onChatNotFoundMessage(message.getChatId(), message);
    }

    /**
     * Handles a file header. Without the sender's public key the listener gets publicKeyNotFound
     * and nothing else. In version "1" the header object is decrypted from the payload, and an
     * empty payload ends handling silently. Other users' headers are passed with type, mime and
     * timestamp; the user's own header, coming back, is passed only as a timestamp.
     */
    private void processReceivedFileMessageHeader(MessageDto message) {
        PublicKey publicKey = publicKeys.get(message.getOriginator());
        if(publicKey == null) {
            Log.e(TAG, "!!!!!!!!! Public key not found while process file part message");
            appClientListener.publicKeyNotFound(message.getOriginator(), message.getChatId(), message);
            return;
        }

        byte[] decoded = new byte[0];
        try {
            if("1".equals(message.getVideoParameters())) {
                // An empty version "1" payload matches what sendFileMessage sends for other
                // versions, so there is nothing to decrypt.
                if (message.getAesEncryptedPayload() == null || message.getAesEncryptedPayload().length == 0) {
                    return;
                }

                decoded = aesDecrypt(message, true);

                FileHeaderPayload fhp = (FileHeaderPayload) Decoder.deserialize(decoded);
                message.setFileHeaderPayload(fhp);
            }

            if(!message.getOriginator().equals(userName)) {
                appClientListener.onFileHeader(message.getChatId(), message.getOriginator(), message.getOriginalId(),
                        new NewApiFileHeaderPayload(message.getFileHeaderPayload(),
                                message.getDataType(), message.getMimeType(), message.getOriginalTimestamp()));
            } else {
                appClientListener.onFileHeader(message.getChatId(), message.getOriginator(), message.getOriginalId(),
                        Long.valueOf(message.getOriginalTimestamp()));
            }

        } catch (Throwable e) {
            Log.e(TAG, "Error while processing file header message", e);
        }
    }

    /**
     * Handles a file part. The content is the decrypted payload when there is one, or else the
     * plain payload. Other users' parts reach onFilePart with content. The user's own parts, and
     * parts with no content, reach it only with the part index.
     */
    private void processReceivedFileMessagePart(MessageDto message) {
        PublicKey publicKey = publicKeys.get(message.getOriginator());
        if(publicKey == null) {
            Log.e(TAG, "!!!!!!!!! Public key not found while process file part message");
            appClientListener.publicKeyNotFound(message.getOriginator(), message.getChatId(), message);
            return;
        }

        try {
            byte[] decoded = null;
            if(message.getAesEncryptedPayload() != null && message.getAesEncryptedPayload().length != 0) {
                decoded = aesDecrypt(message, true);
            } else if(message.getPayload() != null) {
                decoded = message.getPayload();
            }

            if(decoded != null && !message.getOriginator().equals(userName)) {
                // In version "1" the payload is decrypted again and deserialized into a full
                // FilePartPayload. In other versions the decrypted bytes become the content of the
                // FilePartPayload that came with the message.
                if("1".equals(message.getVideoParameters())) {
                    FilePartPayload pl = (FilePartPayload) Decoder.deserialize(aesDecrypt(message, true));
                    message.setFilePartPayload(pl);
                    appClientListener.onFilePart(message.getChatId(), message.getOriginator(),
                            message.getOriginalId(), message.getFilePartPayload());
                } else {
                    message.getFilePartPayload().setPartContent(decoded);
                    appClientListener.onFilePart(message.getChatId(), message.getOriginator(),
                            message.getOriginalId(), message.getFilePartPayload());
                }

            } else {
                appClientListener.onFilePart(message.getChatId(), message.getOriginator(),
                        message.getOriginalId(),
                        message.getFilePartPayload().getPartIndex());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while processing file header message", e);
        }
    }

    /**
     * Handles a text message. The user's own messages, coming back, are passed with empty text.
     * SYNC messages are read as plain UTF-8. Any other text is decrypted, and a
     * TEXT_MESSAGE_RECEIVED_V1 receipt with the same id is sent to the originator's chat. A
     * decryption failure is logged and the listener is not called.
     */
    private void processTextMessage(MessageDto message) {
        try {
            String text = "";
            if(!userName.equals(message.getOriginator())) {
                if(message.getMessageType() == TextMessageType.SYNC) {
                    Log.w("UM", "SYNC message from " + message.getOriginator());
                    text = Decoder.fromUtf8(message.getAesEncryptedPayload());
                } else {


                    byte[] decoded = aesDecrypt(message, true);
                    text = Decoder.fromUtf8(decoded);

                    // The receipt is sent only after decryption succeeded, so a message that could
                    // not be read is never acknowledged.
                    MessageDto received = new MessageDto(userName);
                    received.setId(message.getId());
                    received.setCreateTimestamp(System.currentTimeMillis());
                    received.setType(ActiveMQMessageType.TEXT_MESSAGE_RECEIVED_V1);
                    received.setChatId(message.getChatId());
                    sender.sendMessage(received, TimeUnit.DAYS.toMillis(365));
                    Log.d(TAG, "Sent text message {} received notification");

                }
            }

            appClientListener.onTextMessageV1(message.getChatId(), message.getOriginator(), text, message);

        } catch (Exception e) {
            Log.e(TAG, "Error while processing text message", e);
        }
    }

    private void processSendFileSeenMessage(MessageDto message) {
        appClientListener.onFileMessageSeenNotification(message.getOriginator(), message.getOriginalId(), message);
    }

    private void processSendTextSeenMessage(MessageDto message) {
        appClientListener.onTextMessageSeenNotification(message.getOriginator(), message.getOriginalId(), message);
    }

    private void processReceivedTextMessage(MessageDto message) {
        appClientListener.onReceivedTextMessageNotification(message.getChatId(), message);
    }

    private void processReceivedFileMessage(MessageDto message) {
        appClientListener.onReceivedFileMessageNotification(message.getChatId(), message);
    }

    private void processReceivedFileMessageV2(MessageDto message) {
        appClientListener.onReceivedFileMessageNotificationV2(message.getChatId(), message);
    }

    private void processChatInvited(MessageDto message) {
        appClientListener.chatInvited(message);
    }

    private void processChatRenamed(MessageDto message) {
        appClientListener.chatRenamed(message);
    }

    private void processChatCreatedV1(MessageDto message) {
        appClientListener.chatCreated(message);
    }

    /**
     * Measures the ping round trip only if a ping send time was recorded; the time is then reset
     * so the next ping can record its own. For a ping at 1,000,000,000 ns and a pong at
     * 1,045,000,000 ns the round trip is 45,000,000 ns, which the listener receives as 45 ms.
     */
    private void processPongV1(MessageDto message) {
        if (lastPingSentTimestamp > 0) {
            lastPingTimeout = System.nanoTime() - lastPingSentTimestamp;
            if (lastPingTimeout < minimumPingTimeout) {
                minimumPingTimeout = lastPingTimeout;
            }
            lastPingSentTimestamp = 0;
            lastPongReceivedTimestamp = System.nanoTime();
        }
        // The listener is called for every pong. A pong with no recorded ping repeats the last
        // values, divided down to milliseconds.
        appClientListener.onPongV1(lastPingTimeout / 1000000l, minimumPingTimeout / 1000000l);
    }

    private void processChatRemoved(MessageDto message) {
        appClientListener.onChatRemoved(message.getChatId(), "", message.getOriginator(), message);
    }

    /**
     * The removed user is taken as the first entry of the members list.
     */
    private void processUserRemovedFromChat(MessageDto message) {
        appClientListener
            .onUserRemovedFromChat(message.getMembers().get(0), message.getChatId(), message.getOriginator(), message);
    }

    private void processYouMissedTheSession(MessageDto message) {
        appClientListener.onYouMissedTheSession(message.getOriginator(), message.getChatId(), "",
                                                message.getOriginalTimestamp(),
                                                message);
    }

    private void processUserOnline(MessageDto message) {
        appClientListener.onUserOnlineAgain(message.getOriginator(), message);
    }

    /**
     * The chat name is sent as plain text in the name field. The encrypted payload holds only a
     * fixed text, so that the message carries the session key and an encrypted body.
     */
    @Override
    public String renameChat(String chatId, String notEncriptedChatName) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setType(ActiveMQMessageType.CHAT_RENAME_V1);
        msg.setChatId(chatId);
        msg.setName(notEncriptedChatName);
        msg.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
        msg.setAesEncryptedPayload(aesEncrypt(Encoder.toUtf("Renamed chat")));

        sender.sendMessage(msg, TimeUnit.DAYS.toMillis(365));

        return msg.getId();
    }

    /**
     * Gives the last round trip in milliseconds, or 5000 when the connection is not active.
     * getMinimumPingTwoWayTimeout below returns the raw nanosecond value, or Long.MAX_VALUE before
     * the first pong.
     */
    @Override
    public long getLastPingTwoWayTimeout() {
        return isConnectionActive() ? lastPingTimeout / 1000000 : 5000;
    }

    @Override
    public long getMinimumPingTwoWayTimeout() {
        return minimumPingTimeout;
    }

    @Override
    public void removeChat(String chatId) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setType(ActiveMQMessageType.REMOVE_CHAT_V1);
        msg.setChatId(chatId);
        sender.sendMessage(msg, TimeUnit.DAYS.toMillis(365));
    }

    @Override
    public void removeUsersFromChat(List<String> userNames, String chatId) {
        MessageDto msg = new MessageDto(userName);
        msg.setId(UUID.randomUUID().toString());
        msg.setType(ActiveMQMessageType.REMOVE_USERS_FROM_CHAT_V1);
        msg.setChatId(chatId);
        msg.setMembers(userNames);
        sender.sendMessage(msg, TimeUnit.DAYS.toMillis(365));
    }

    /**
     * Connects to the meeting service named in msg on a new thread named "startCall". Under
     * callLock it ends any previous call first, then opens the call connection and session and a
     * topic named by msg's name. On success it sets callChat and runs onStart on that thread. Any
     * failure is logged and the partial call state is torn down again.
     */
    private void startCall(MessageDto msg, onConnectionStart onStart) {
        new Thread(() -> {
            synchronized (callLock) {
                stopCall();
                try {
                    // stopCall has just cleared the factory and the legacy client, so this check
                    // sees no previous call.
                    if (connectionCallServiceFactory == null && legacyClient == null) {
                        String url = "failover:(tcp://" +
                            msg.getHost() +
                            ":" +
                            msg.getPort() +
                            "?connectionTimeout=3000&tcpNoDelay=true" +
                            "&trace=true&socketBufferSize=131072&ioBufferSize=16384" +
                            ")?maxReconnectAttempts=4&startupMaxReconnectAttempts=2";

                        Log.i(TAG, "Start callSession to " + url + " with chat id " + msg.getName());

                        this.connectionCallServiceFactory =
                            new ActiveMQConnectionFactory(userName,
                                                          "password:" + password,
                                                          url);

                        connectionCallServiceFactory.setConnectResponseTimeout(connectTimeout);

                        // The redelivery policy's first delay is set to 60 ms, and collision
                        // avoidance and the pre-dispatch check are turned off.
                        RedeliveryPolicy policy = connectionCallServiceFactory.getRedeliveryPolicy();
                        policy.setInitialRedeliveryDelay(60);
                        policy.setPreDispatchCheck(false);
                        policy.setUseCollisionAvoidance(false);

                        // The call connection turns off duplicate checks and the message audit and
                        // uses a send timeout of 1 ms.
                        callConnection = (ActiveMQConnection) connectionCallServiceFactory.createConnection();
                        callConnection.setCheckForDuplicates(false);
                        callConnection.setAuditDepth(0);
                        callConnection.setSendTimeout(1);

                        callConnection.start();
                        // DUPS_OK_ACKNOWLEDGE lets the session acknowledge lazily, so a message
                        // may be delivered more than once.
                        callSession = callConnection.createSession(false, Session.DUPS_OK_ACKNOWLEDGE);

                        // The selector drops messages whose sender property equals this user, so
                        // the client does not receive its own frames. Messages on the call topic
                        // go to onMessage, like those on the incoming queue.
                        callUserConnection = connectToDestination(msg.getName(), callSession, false, this,
                                                                  Property.SENDER.property + " <> '" + userName +
                                                                      "'");
                        // Call messages are sent without JMS timestamps or message ids and at the
                        // lowest priority, 0.
                        callUserConnection.producer.setDisableMessageTimestamp(true);
                        callUserConnection.producer.setDisableMessageID(true);
                        callUserConnection.producer.setPriority(0);
                        // callChat is set only after a successful connect, so
                        // sessionHandshakeStart, accept and start carry meeting info only for a
                        // live call.
                        callChat = new MeetingInfoDto(msg);
                        if (onStart != null) {
                            onStart.onStart();
                        }
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "cant connect to service chatId = " + msg.getName(), e);

                    // Teardown after a failure also clears callChat, pendingStart and any legacy
                    // client, so the next handshake starts from no call.
                    stopCall();
                }
            }
        }, "startCall").start();
    }

    /**
     * Ends the current call of either kind, and may be called when no call exists. A legacy client
     * is moved to simple mode, shut down and polled every 100 ms until it is no longer active; an
     * interrupt ends the wait early. Then the pending start and callChat are cleared and the call
     * destination, session and connection are closed, with every error ignored.
     */
    private void stopCall() {
        synchronized (callLock) {
            if (legacyClient != null) {
                legacyClient.switchToSimpleMode();
                legacyClient.shutdown();
                while (legacyClient.isConnectionActive()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                legacyClient = null;
            }
            pendingStart = null;
            callChat = null;
            try {
                if (callUserConnection != null) {
                    closeUserConnection(callUserConnection);
                    callUserConnection = null;
                }
            } catch (Throwable e) {
            }
            try {
                if (callSession != null) {
                    callSession.close();
                    callSession = null;
                }
            } catch (Throwable e) {
            }
            try {
                if (callConnection != null) {
                    callConnection.close();
                    callConnection = null;
                }
            } catch (Throwable e) {
            }
            try {
                if (connectionCallServiceFactory != null) {
                    connectionCallServiceFactory = null;
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Only stops sendPing from sending; call connections are not touched.
     */
    @Override
    public void switchToSessionMode() {
        this.isSessionMode = true;
    }

    /**
     * Turns pings back on and ends any call. stopCall runs on its own thread, because it takes
     * callLock and may wait in a polling loop for the legacy client.
     */
    @Override
    public void switchToSimpleMode() {
        this.isSessionMode = false;
        new Thread(this::stopCall, "stopCallThread").start();
    }

    /**
     * Destination together with its producer and its optional consumer. The consumer is null for
     * send-only destinations. The fields are final, so closing one never touches another
     * connection's resources.
     */
    class UserConnection {

        public UserConnection(
            Destination destination,
            MessageConsumer consumer, MessageProducer producer
        ) {
            this.destination = destination;
            this.consumer = consumer;
            this.producer = producer;
        }

        final Destination destination;
        final MessageConsumer consumer;
        final MessageProducer producer;
    }

    /**
     * Hands a locally built message to the receiver through handleMessageOutOfOrder instead of the
     * JMS path, so it reaches dataReceived like an incoming one.
     */
    @Override
    public void injectIntoRxQueue(MessageDto message) {
        receiver.handleMessageOutOfOrder(message);
    }

    /**
     * Callback run by startCall on its connect thread, while callLock is still held, after the
     * call topic is ready.
     */
    interface onConnectionStart {

        void onStart();
    }

    /**
     * Builds the request message only when the pushSingle Single is subscribed, so its id and
     * timestamp come from the subscription time, and the waiting subject is stored under that id.
     */
    public interface PrepareMessage {

        MessageDto prepare();
    }

    @Override
    public void onCommand(Object command) {

    }

}
