/*
 * Implements the client side of a chat and media messaging protocol over a ClientChannel. Outgoing
 * requests are built as Message objects, given a TTL and handed to Sender. Text, file and frame
 * payloads are AES-encrypted with one per-instance session key, whose RSA-encrypted form travels
 * alongside. Incoming bytes arrive through channelDataReceived, pass a duplicate filter, are
 * dispatched by type, are decrypted with session keys resolved and cached per sender, and are
 * reported to the AppClientListener. The same instance also runs the login handshake when a socket
 * connects and serves the channel's two packet queues. Those queues drop expired packets when
 * peeked and time pings as they leave.
 */
package ru.teltanex.cphone.appclient.impl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.teltanex.cphone.app.ChatDTO;
import ru.teltanex.cphone.app.Decoder;
import ru.teltanex.cphone.app.Encoder;
import ru.teltanex.cphone.app.messages.FileHeaderPayload;
import ru.teltanex.cphone.app.messages.FileMessagePayload;
import ru.teltanex.cphone.app.messages.FilePartPayload;
import ru.teltanex.cphone.app.messages.Message;
import ru.teltanex.cphone.appclient.AppClient;
import ru.teltanex.cphone.appclient.AppClientListener;
import ru.teltanex.cphone.appclient.FileSplitter;
import ru.teltanex.cphone.channel.ChannelDataListener;
import ru.teltanex.cphone.channel.ClientChannel;
import ru.teltanex.cphone.transport.AccessDeniedException;
import ru.teltanex.cphone.transport.AppMessageType;
import ru.teltanex.cphone.transport.ClientSocketInterceptor;
import ru.teltanex.cphone.transport.QueuedTransportPacket;
import ru.teltanex.cphone.transport.SocketType;
import ru.teltanex.cphone.transport.TransportPacket;
import ru.teltanex.cphone.transport.TransportPacketsQueue;

/**
 * Acts in four roles at once: the public client API, the receiver of channel data, the login step
 * for new sockets, and the packet store that the channel drains.
 */
class AppClientImpl implements AppClient, ChannelDataListener, ClientSocketInterceptor, TransportPacketsQueue {
  /**
   * Hashed in both before and after the user fields in generatePasswordHash, so every stored hash
   * depends on it; changing it changes every hash sent at login.
   */
  private static final String PASSWORD_SALT = "PASWORD_CYPHONE_PEPER";
  private static final Logger LOG = LoggerFactory.getLogger(AppClientImpl.class);
  /**
   * Maps the hex text of an RSA-encrypted session key to the decrypted key bytes. A repeated
   * encrypted key then skips RSA decryption.
   */
  Map<String, byte[]> sessionsCache = new ConcurrentHashMap<>();
  /**
   * Maps an originator to the session key last decrypted for them. resolveSessionKey falls back to
   * it when a message carries no encrypted key, as session frames do.
   */
  Map<String, byte[]> keysSessionsCache = new ConcurrentHashMap<>();
  /**
   * Total milliseconds that start() waits for the channel to become active. It is filled from the
   * constructor's transportConnectCount argument.
   */
  int connectTimeout;

  private String userGroup;
  private String userName;
  private String password;
  private AppClientListener appClientListener;
  private Map<String, PublicKey> publicKeys;
  private BlockingQueue<TransportPacket> mainQueue;
  private BlockingQueue<TransportPacket> hiPriorityQueue;
  /**
   * Holds the IDs of at most the 20 most recent incoming messages, oldest first, for duplicate
   * filtering. It is read and changed only while lastMessagesLock is held.
   */
  private List<String> lastReceivedMessages;
  private ReentrantLock lastMessagesLock;
  private SecretKey sessionKey;
  /**
   * Raw bytes of the AES key: 16 bytes for the generated 128-bit key.
   */
  private byte[] sessionKeyBytes;
  /**
   * Session key encrypted once at construction and attached unchanged to every message that
   * carries a key, so all peers can recover the same AES key.
   */
  private byte[] rsaEncryptedSessionKey;
  private ClientChannel channel;
  /**
   * System.nanoTime() at the moment a ping left the high-priority queue. Zero means no ping has
   * left since start(), and processPongV1 then skips measurement.
   */
  private long lastPingSentTimestamp;
  /**
   * Latest round trip in nanoseconds. Getters and the pong callback divide it by 1,000,000 to get
   * milliseconds.
   */
  private long lastPingTimeout;
  /**
   * Smallest round trip seen, in nanoseconds. It starts at Long.MAX_VALUE, so before any pong the
   * getter reports 9223372036854775807 / 1000000 = 9223372036854 ms.
   */
  private long minimumPingTimeout;
  /**
   * Volatile so the check in start() and the reset in shutdown() are seen across threads.
   */
  private volatile boolean started;
  /**
   * Set by onConnectToServer, which the channel runs; start() polls it to stop waiting early and
   * raise AccessDeniedException.
   */
  private boolean loginFailed;

  /**
   * Prepares keys and queues and builds the channel, but does not connect; start() must be called
   * next. Any failure in key generation or RSA encryption becomes a RuntimeException.
   */
  AppClientImpl(PrivateKey privateKey, Map<String, PublicKey> publicKeys,
      String host, int transportConnectCount, int maxRetryCount, int transportPort, String userGroup, String userName,
      String password, AppClientListener appClientListener, SecretKey sessionKey) {

    this.connectTimeout = transportConnectCount;
    this.userGroup = userGroup;
    this.userName = userName;
    this.password = password;
    this.appClientListener = appClientListener;
    this.publicKeys = publicKeys;
    mainQueue = new LinkedBlockingQueue<>();
    hiPriorityQueue = new LinkedBlockingQueue<>();
    lastReceivedMessages = new ArrayList<>();
    lastMessagesLock = new ReentrantLock();

    // Session key for AES
    if (sessionKey != null) {
      // A supplied key is used as is, so several clients can share one AES key.
      this.sessionKey = sessionKey;
    } else {
      try {
        // With no key supplied, a fresh random 128-bit AES key is generated for the lifetime of
        // this instance.
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(128, random);
        this.sessionKey = keyGen.generateKey();
      } catch (Exception e) {
        throw new RuntimeException("Cannot init AppClientImpl", e);
      }
    }
    // The encoded bytes are what gets RSA-encrypted below.
    sessionKeyBytes = this.sessionKey.getEncoded();

    // Encrypt session key with private RSA
    try {
      // Encrypts the AES key with the local private key under PKCS#1 padding. Peers reverse this
      // with this user's public key in resolveSessionKey. The output length equals the RSA modulus
      // in bytes, for example 256 for a 2048-bit key.
      Cipher encodeCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      encodeCipher.init(Cipher.ENCRYPT_MODE, privateKey);
      rsaEncryptedSessionKey = encodeCipher.doFinal(sessionKeyBytes);

      LOG.info("Session key length is {}, RSA encoded length is {}",
          sessionKeyBytes.length, rsaEncryptedSessionKey.length);
    } catch (Exception e) {
      throw new RuntimeException("Cannot init AppClientImpl", e);
    }

    // The channel is created last, after all key fields are set, and gets this instance in three
    // argument positions. No connection is made until start().
    channel = new ClientChannel(host, transportPort, transportConnectCount, maxRetryCount, this, this, this);
  }

  /**
   * Same as the main constructor, but always generates a new session key.
   */
  AppClientImpl(PrivateKey privateKey, Map<String, PublicKey> publicKeys,
      String host, int transportConnectCount, int maxRetryCount, int transportPort, String userGroup, String userName,
      String password, AppClientListener appClientListener) {
    this(privateKey, publicKeys,
        host, transportConnectCount, maxRetryCount, transportPort, userGroup, userName,
        password, appClientListener, null);
  }

  @Override
  public void start() throws IOException, AccessDeniedException {
    // Ping statistics are reset before the started check, so even a rejected second call clears
    // them.
    lastPingSentTimestamp = 0L;
    lastPingTimeout = 0L;
    minimumPingTimeout = Long.MAX_VALUE;

    // A second start without shutdown in between is refused. started stays true when this method
    // later throws, so shutdown() must run before another start.
    if (started) {
      throw new IllegalStateException("Client already started");
    }
    started = true;

    // Starts the channel's work, then polls for the result instead of blocking on the channel
    // itself.
    channel.start();

    final int numberOfStepsToConnect = 10;
    // Splits the wait into ten equal sleeps; a connectTimeout of 3000 gives ten 300 ms naps.
    // Integer division makes each sleep 0 ms when connectTimeout is below 10.
    for (int i = 0; i < numberOfStepsToConnect; i++) {
      try {
        // Interrupts are swallowed, so an interrupt only shortens the current step.
        Thread.sleep(connectTimeout / numberOfStepsToConnect);
      } catch (InterruptedException e) {}
      if (isConnectionActive()) {
        break;
      }
      // A rejected login stops the retries at once: the channel is shut down and the caller gets
      // AccessDeniedException instead of an IOException.
      if (hasLoginFailed()) {
        channel.shutdown();
        throw new AccessDeniedException("Has login failed errors");
      }
    }

    // Reached after all ten steps, or after an early break; throws only if the channel is still
    // inactive.
    if (!isConnectionActive()) {
      throw new IOException("Cannot conect to any server");
    }
  }

  @Override
  public void shutdown() {
    // The channel stops before started is cleared, so a concurrent start() cannot run against a
    // channel that is still live.
    channel.shutdown();
    started = false;
  }

  @Override
  public boolean isConnectionActive() {
    return channel.isActive();
  }

  /**
   * Encrypts with the instance session key using the provider's default AES transformation; a new
   * Cipher is made per call, so calls from many threads do not share cipher state. Any failure
   * becomes a RuntimeException.
   */
  private byte[] aesEncrypt(byte[] payload) {
    try {
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.ENCRYPT_MODE, sessionKey);
      return cipher.doFinal(payload);
    } catch (Exception e) {
      throw new RuntimeException("Cannot encrypt message", e);
    }
  }

  /**
   * Returns the generated message ID, so the caller can match later delivery and seen
   * notifications by their original ID.
   */
  @Override
  public String sendTextMessage(String chatId, String text) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setType(AppMessageType.TEXT_MESSAGE_V1);
    message.setChatId(chatId);
    message.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
    // The text is UTF-8 encoded and then AES-encrypted; the receiver reverses this in
    // processTextMessage with Decoder.fromUtf8.
    message.setAesEncryptedPayload(aesEncrypt(Encoder.toUtf(text)));
    // A TTL of 365 days is used for messages that should outlive long outages; requests use 1
    // minute and pings and frames 1000 ms.
    Sender.sendMessage(channel, message, TimeUnit.DAYS.toMillis(365));
    return message.getId();
  }

  /**
   * Sends the whole file in one message: name and content are serialized together into one
   * encrypted payload.
   */
  @Override
  public String sendFileMessage(String chatId, String fileName, byte[] content) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setType(AppMessageType.FILE_MESSAGE_V1);
    message.setChatId(chatId);
    message.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
    FileMessagePayload fileMessagePayload = new FileMessagePayload();
    fileMessagePayload.setFileName(fileName);
    fileMessagePayload.setContent(content);
    // The payload is serialized before encryption, so the receiver must decrypt first and then
    // deserialize a FileMessagePayload.
    message.setAesEncryptedPayload(aesEncrypt(Encoder.serialize(fileMessagePayload)));
    Sender.sendMessage(channel, message, TimeUnit.DAYS.toMillis(365));
    return message.getId();
  }

  /**
   * Sends a file as one header message followed by one message per part. All of them share the
   * splitter's chain ID as originalId, so the receiver can group them. Parts go out in index
   * order, and each is read from the splitter only when its turn comes.
   */
  @Override
  public void sendFileMessage(String chatId, FileSplitter fileDecompiller) throws IOException {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setType(AppMessageType.FILE_MESSAGE_V2_HEADER);
    message.setChatId(chatId);
    // The chain ID, not the header's own message ID, links header and parts on the receiving side.
    message.setOriginalId(fileDecompiller.getChainId());
    message.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
    FileHeaderPayload fileMessagePayload = new FileHeaderPayload();
    fileMessagePayload.setFileName(fileDecompiller.getFileName());
    fileMessagePayload.setFileSize(fileDecompiller.getFileSize());
    fileMessagePayload.setPartsCount(fileDecompiller.getPartsCount());
    message.setAesEncryptedPayload(aesEncrypt(Encoder.serialize(fileMessagePayload)));
    // The header is queued before any part, so on the normal queue it leads the parts.
    Sender.sendMessage(channel, message, TimeUnit.DAYS.toMillis(365));

    // With a parts count of 0 only the header is sent.
    for (int partIndex = 0; partIndex < fileDecompiller.getPartsCount(); partIndex++) {
      message = new Message();
      message.setId(UUID.randomUUID().toString());
      message.setCreateTimestamp(System.currentTimeMillis());
      message.setType(AppMessageType.FILE_MESSAGE_V2_PART);
      message.setChatId(chatId);
      message.setOriginalId(fileDecompiller.getChainId());
      message.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
      // The part index is also put, as text, into audioParameters. processReceivedFileMessagePart
      // parses it from there when a part arrives without an encrypted payload.
      message.setAudioParameters(Integer.toString(partIndex));

      FilePartPayload filePartPayload = new FilePartPayload();
      filePartPayload.setPartIndex(partIndex);
      filePartPayload.setOffset(fileDecompiller.getPartOffset(partIndex));
      filePartPayload.setPartContent(fileDecompiller.getPartContent(partIndex));

      message.setAesEncryptedPayload(aesEncrypt(Encoder.serialize(filePartPayload)));
      Sender.sendMessage(channel, message, TimeUnit.DAYS.toMillis(365));
    }
  }

  @Override
  public String sendPing() {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setType(AppMessageType.PING_MESSAGE_V1);
    message.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
    message.setAesEncryptedPayload(aesEncrypt(Encoder.toUtf("This is ping message!")));
    // Pings go through the high-priority path with a 1000 ms TTL. The round-trip clock starts only
    // when removeFromHiPriorityQueue takes the ping out.
    Sender.sendHiPriorityMessage(channel, message, TimeUnit.MILLISECONDS.toMillis(1000));
    return message.getId();
  }

  /**
   * Delegates with a null chat name and customFlag false.
   */
  @Override
  public String createChat(List<String> members) {
    return createChat(null, members);
  }

  @Override
  public String createChat(String chatName, List<String> members) {
    return createChat(chatName, members, false);
  }

  /**
   * Chat creation goes out at high priority with a 1 minute TTL, and the returned ID is that of
   * the request. The chat itself is reported later through chatCreated on the listener.
   */
  @Override
  public String createChat(String chatName, List<String> members, boolean customFlag) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setType(AppMessageType.CREATE_CHAT_V1);
    message.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
    message.setName(chatName);
    message.setCustomFlag(customFlag);
    message.setMembers(members);
    Sender.sendHiPriorityMessage(channel, message, TimeUnit.MINUTES.toMillis(1));
    return message.getId();
  }

  /**
   * Carries only chat ID and flag; no session key or payload is attached.
   */
  @Override
  public void changeChatCustomFlag(String chatId, boolean customFlag) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setChatId(chatId);
    message.setType(AppMessageType.CHANGE_CHAT_CUSTOM_FLAG_V1);
    message.setCustomFlag(customFlag);
    Sender.sendMessage(channel, message, TimeUnit.DAYS.toMillis(365));
  }

  /**
   * Uses the V2 invitation type, which the receiver routes to onChatInvited2, not to the V1
   * chatInvited handler.
   */
  @Override
  public void invite(String chatId, List<String> usersForInvite) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setType(AppMessageType.CHAT_INVITED_V2);
    message.setChatId(chatId);
    message.setMembers(usersForInvite);
    message.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
    Sender.sendHiPriorityMessage(channel, message, TimeUnit.DAYS.toMillis(365));
  }

  @Override
  public void acceptInvitation(String chatId) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setType(AppMessageType.INVITE_ACCEPTED_V1);
    message.setChatId(chatId);
    message.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
    Sender.sendHiPriorityMessage(channel, message, TimeUnit.DAYS.toMillis(365));
  }

  /**
   * Leaving uses the normal queue with a 365-day TTL, so it is still delivered after a long
   * disconnection.
   */
  @Override
  public void exitChat(String chatId) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setType(AppMessageType.CHAT_LEFT_V1);
    message.setChatId(chatId);
    message.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
    Sender.sendMessage(channel, message, TimeUnit.DAYS.toMillis(365));
  }

  @Override
  public String sessionHandshakeStart(String recipient, String audioParameters, String videoParameters) {
    return sessionHandshakeStart(recipient, audioParameters, videoParameters, TimeUnit.MINUTES.toMillis(1));
  }

  /**
   * Call setup messages carry the encrypted session key so the peer can cache it before frames
   * arrive. The caller-given TTL limits how long the request waits in the queue.
   */
  @Override
  public String sessionHandshakeStart(String recipient, String audioParameters, String videoParameters, long ttl) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setType(AppMessageType.SESSION_HANDSHAKE_START_V1);
    message.setChatId(recipient);
    message.setAudioParameters(audioParameters);
    message.setVideoParameters(videoParameters);
    message.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
    Sender.sendHiPriorityMessage(channel, message, ttl);
    return message.getId();
  }

  @Override
  public String sessionHandshakeAccept(String recipient, String audioParameters, String videoParameters) {
    return sessionHandshakeAccept(recipient, audioParameters, videoParameters, TimeUnit.MINUTES.toMillis(1));
  }

  /**
   * The accept also carries the session key, so whichever side sends first, both sides end up
   * caching each other's key.
   */
  @Override
  public String sessionHandshakeAccept(String recipient, String audioParameters, String videoParameters, long ttl) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setType(AppMessageType.SESSION_HANDSHAKE_ACCEPT_V1);
    message.setChatId(recipient);
    message.setAudioParameters(audioParameters);
    message.setVideoParameters(videoParameters);
    message.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
    Sender.sendHiPriorityMessage(channel, message, ttl);
    return message.getId();
  }

  @Override
  public String sessionHandshakeDecline(String recipient, String reason) {
    return sessionHandshakeDecline(recipient, reason, TimeUnit.MINUTES.toMillis(1));
  }

  /**
   * The decline reason travels in the name field, which processSessionHandshakeDeclineMessage
   * hands to the listener.
   */
  @Override
  public String sessionHandshakeDecline(String recipient, String reason, long ttl) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setType(AppMessageType.SESSION_HANDSHAKE_DECLINE_V1);
    message.setName(reason);
    message.setChatId(recipient);
    message.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
    Sender.sendHiPriorityMessage(channel, message, ttl);
    return message.getId();
  }

  @Override
  public String sessionStart(String recipient, String audioParameters, String videoParameters) {
    return sessionStart(recipient, audioParameters, videoParameters, TimeUnit.MINUTES.toMillis(1));
  }

  /**
   * Sending this before any sessionFrame matters: frames carry no encrypted key, so the receiver
   * needs a key cached for this sender from an earlier message.
   */
  @Override
  public String sessionStart(String recipient, String audioParameters, String videoParameters, long ttl) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setType(AppMessageType.SESSION_START_V1);
    message.setChatId(recipient);
    message.setAudioParameters(audioParameters);
    message.setVideoParameters(videoParameters);
    message.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
    Sender.sendHiPriorityMessage(channel, message, ttl);
    return message.getId();
  }

  @Override
  public void sessionFrame(String recipient, byte[] frame) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setType(AppMessageType.SESSION_FRAME_V1);
    message.setChatId(recipient);
    // No rsaEncryptedSessionKey is attached to keep frames small. The receiver resolves the key
    // from keysSessionsCache by originator. Frames expire after 1000 ms.
    message.setAesEncryptedPayload(aesEncrypt(frame));
    Sender.sendHiPriorityMessage(channel, message, TimeUnit.MILLISECONDS.toMillis(1000));
  }

  @Override
  public String sessionStop(String recipient) {
    return sessionStop(recipient, TimeUnit.SECONDS.toMillis(60));
  }

  /**
   * Carries only the recipient; nothing is encrypted.
   */
  @Override
  public String sessionStop(String recipient, long ttl) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setType(AppMessageType.SESSION_STOP_V1);
    message.setChatId(recipient);
    Sender.sendHiPriorityMessage(channel, message, ttl);
    return message.getId();
  }

  /**
   * Links back to the seen message through originalId; no key or payload is attached.
   */
  @Override
  public void sendTextMessageSeenNotification(String chatId, String messageId) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setOriginalId(messageId);
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setType(AppMessageType.TEXT_MESSAGE_SEEN_V1);
    message.setChatId(chatId);
    Sender.sendMessage(channel, message, TimeUnit.DAYS.toMillis(365));
  }

  @Override
  public void sendFileMessageSeenNotification(String chatId, String messageId) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setOriginalId(messageId);
    message.setType(AppMessageType.FILE_MESSAGE_SEEN_V1);
    message.setChatId(chatId);
    Sender.sendMessage(channel, message, TimeUnit.DAYS.toMillis(365));
  }

  /**
   * Sent by the application itself, because V2 file messages get no automatic receipt in
   * processReceivedFileMessageHeader or processReceivedFileMessagePart.
   */
  @Override
  public void sendFileMessageReceivedNotificationV2(String chatId, String messageId) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setOriginalId(messageId);
    message.setType(AppMessageType.FILE_MESSAGE_RECEIVED_V2);
    message.setChatId(chatId);
    Sender.sendMessage(channel, message, TimeUnit.DAYS.toMillis(365));
  }

  /**
   * The answer arrives as CHATS_RESPONSE_V1 and is handed to onChatsResponse.
   */
  @Override
  public void sendChatsRequest() {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setType(AppMessageType.CHATS_REQUEST_V1);
    Sender.sendMessage(channel, message, TimeUnit.MINUTES.toMillis(1));
  }

  @Override
  public void sendChatRequest(String chatId) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setType(AppMessageType.CHAT_REQUEST_V1);
    message.setChatId(chatId);
    Sender.sendMessage(channel, message, TimeUnit.MINUTES.toMillis(1));
  }

  /**
   * The user IDs go in the members field; the reply's members list reaches onOnlineResponse.
   */
  @Override
  public void sendOnlineRequest(List<String> userIds) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setCreateTimestamp(System.currentTimeMillis());
    message.setMembers(userIds);
    message.setType(AppMessageType.ONLINE_REQUEST_V1);
    Sender.sendMessage(channel, message, TimeUnit.MINUTES.toMillis(1));
  }

  // ---------------------------------------------------------------------------
  // Packets handlers
  // ---------------------------------------------------------------------------

  @Override
  public void channelDataReceived(ClientChannel channel, byte[] data) {
    // The data must deserialize to a Message, or the cast throws before the duplicate check.
    Message message = (Message) Decoder.deserialize(data);
    String messageId = message.getId();

    // Ignore duplicate messages V1
    lastMessagesLock.lock();
    // Lookup and insert happen under one lock, so two threads receiving the same ID cannot both
    // pass.
    try {
      if (lastReceivedMessages.contains(messageId)) {
        LOG.info("### Ignore duplicate message {} {}",
            message.getType(), messageId);
        return;
      } else {
        // The ID is recorded before processing, so a message whose handler fails is still dropped
        // when it arrives again.
        lastReceivedMessages.add(messageId);
        // Keeps a sliding window of 20 IDs; adding the 21st removes the oldest. A copy that
        // arrives after 20 newer messages is processed again.
        while (lastReceivedMessages.size() > 20) {
          lastReceivedMessages.remove(0);
        }
      }
    } finally {
      lastMessagesLock.unlock();
    }

    LOG.debug("**** Incoming message {}", message);
    AppMessageType messageType = message.getType();
    // Enum values with no case are ignored silently.
    switch (messageType) {
    // Types that this client only sends, such as requests and pings, are logged as errors when
    // they arrive and are otherwise dropped.
    case PING_MESSAGE_V1:
      LOG.error("Received message with type {}", messageType);
      break;
    case PONG_MESSAGE_V1:
      processPongV1(channel, message);
      break;
    case CREATE_CHAT_V1:
      LOG.error("Received message with type {}", messageType);
      break;
    case CHAT_CREATED_V1:
      processChatCreatedV1(channel, message);
      break;
    case CHAT_RENAME_V1:
      processChatRenamed(channel, message);
      break;
    case CHAT_INVITED_V1:
      processChatIvited(channel, message);
      break;
    case CHAT_INVITED_V2:
      processChatIvited2(channel, message);
      break;
    case INVITE_ACCEPTED_V1:
      processInviteAcepted(channel, message);
      break;
    case CHAT_LEFT_V1:
      processChatLeft(channel, message);
      break;
    case REMOVE_CHAT_V1:
      LOG.error("Received message with type {}", messageType);
      break;
    case CHAT_REMOVED_V1:
      processChatRemoved(channel, message);
      break;
    case REMOVE_USERS_FROM_CHAT_V1:
      LOG.error("Received message with type {}", messageType);
      break;
    case USER_REMOVED_FROM_CHAT_V1:
      processUserRemovedFromChat(channel, message);
      break;
    case TEXT_MESSAGE_V1:
      processTextMessage(channel, message);
      break;
    case FILE_MESSAGE_V1:
      processFileMessage(channel, message);
      break;
    case FILE_MESSAGE_V2_HEADER:
      processReceivedFileMessageHeader(channel, message);
      break;
    case FILE_MESSAGE_V2_PART:
      processReceivedFileMessagePart(channel, message);
      break;
    case UNKNOWN_MESSAGE_TYPE:
      LOG.error("Received message with type {}", messageType);
      break;
    case SESSION_HANDSHAKE_START_V1:
      processSessionHandshakeStartMessage(channel, message);
      break;
    case SESSION_HANDSHAKE_ACCEPT_V1:
      processSessionHandshakeAcceptMessage(channel, message);
      break;
    case SESSION_HANDSHAKE_DECLINE_V1:
      processSessionHandshakeDeclineMessage(channel, message);
      break;
    case SESSION_START_V1:
      processSessionStartMessage(channel, message);
      break;
    case SESSION_FRAME_V1:
      processSessionFrame(channel, message);
      break;
    case SESSION_STOP_V1:
      processSessionStopMessage(channel, message);
      break;
    case FILE_MESSAGE_RECEIVED_V1:
      processReceivedFileMessage(channel, message);
      break;
    case FILE_MESSAGE_RECEIVED_V2:
      processReceivedFileMessageV2(channel, message);
      break;
    case TEXT_MESSAGE_RECEIVED_V1:
      processReceivedTextMessage(channel, message);
      break;
    case FILE_MESSAGE_SEEN_V1:
      processSendFileSeenMessage(channel, message);
      break;
    case TEXT_MESSAGE_SEEN_V1:
      processSendTextSeenMessage(channel, message);
      break;
    case CHATS_REQUEST_V1:
      LOG.error("Received message with type {}", messageType);
      break;
    case CHAT_REQUEST_V1:
      LOG.error("Received message with type {}", messageType);
      break;
    case CHATS_RESPONSE_V1:
      processChatsResponse(channel, message);
      break;
    case CHAT_RESPONSE_V1:
      processChatResponse(channel, message);
      break;
    case ONLINE_REQUEST_V1:
      LOG.error("Received message with type {}", messageType);
      break;
    case ONLINE_RESPONSE_V1:
      processOnlineResponse(channel, message);
      break;
    case CHAT_NOT_FOUND_V1:
      processChatNotFound(channel, message);
      break;
    case YOU_MISSED_THE_SESSION_V1:
      processYouMissedTheSession(channel, message);
      break;
    case USER_ONLINE_V1:
      processUserOnline(channel, message);
      break;
    case CHANGE_CHAT_CUSTOM_FLAG_V1:
      LOG.error("Received message with type {}", messageType);
      break;
    }
  }

  /**
   * The simple handlers below only pass originator, chat ID and the raw message to the listener,
   * with no decryption.
   */
  private void processInviteAcepted(ClientChannel channel, Message message) {
    appClientListener.onInviteAccepted(message.getOriginator(), message.getChatId(), message);
  }

  private void processChatLeft(ClientChannel channel, Message message) {
    appClientListener.onChatLeft(message.getOriginator(), message.getChatId(), message);
  }

  private void processChatIvited2(ClientChannel channel, Message message) {
    appClientListener.onChatInvited2(message.getOriginator(), message.getChatId(), message);
  }

  /**
   * Only warms the key caches; the key returned by resolveSessionKey is not used here. The
   * listener is told about the handshake whether or not a public key was found.
   */
  private void processSessionHandshakeStartMessage(ClientChannel channel, Message message) {
    PublicKey publicKey = publicKeys.get(message.getOriginator());

    if (publicKey != null) {
      // A decryption failure calls decryptError and then throws out of channelDataReceived, so
      // onSessionHandshakeStart is not reached.
      resolveSessionKey(message.getRsaEncryptedSessionKey(), publicKey, message);
    } else {
      appClientListener.publicKeyNotFound(message.getOriginator(), message.getChatId(), message);
    }

    appClientListener.onSessionHandshakeStart(message.getChatId(),
        message.getAudioParameters(), message.getVideoParameters(), message);
  }

  private void processSessionHandshakeAcceptMessage(ClientChannel channel, Message message) {
    PublicKey publicKey = publicKeys.get(message.getOriginator());

    if (publicKey != null) {
      resolveSessionKey(message.getRsaEncryptedSessionKey(), publicKey, message);
    } else {
      appClientListener.publicKeyNotFound(message.getOriginator(), message.getChatId(), message);
    }

    appClientListener.onSessionHandshakeAccept(message.getChatId(),
        message.getAudioParameters(), message.getVideoParameters(), message);
  }

  private void processSessionHandshakeDeclineMessage(ClientChannel channel, Message message) {
    PublicKey publicKey = publicKeys.get(message.getOriginator());

    if (publicKey != null) {
      resolveSessionKey(message.getRsaEncryptedSessionKey(), publicKey, message);
    } else {
      appClientListener.publicKeyNotFound(message.getOriginator(), message.getChatId(), message);
    }

    appClientListener.onSessionHandshakeDecline(message.getChatId(), message.getName(), message);
  }

  private void processSessionStartMessage(ClientChannel channel, Message message) {
    PublicKey publicKey = publicKeys.get(message.getOriginator());

    if (publicKey != null) {
      resolveSessionKey(message.getRsaEncryptedSessionKey(), publicKey, message);
    } else {
      appClientListener.publicKeyNotFound(message.getOriginator(), message.getChatId(), message);
    }

    appClientListener.onSessionStart(message.getChatId(),
        message.getAudioParameters(), message.getVideoParameters(), message);
  }

  /**
   * Builds the cache key for sessionsCache: each byte becomes its unpadded lowercase hex form, so
   * 0xFF gives "ff" and 0x05 gives "5".
   */
  private String arrayToString(byte[] data) {
    StringBuilder sb = new StringBuilder(data.length * 2);
    for (int i = 0; i < data.length; i++) {
      sb.append(Integer.toHexString(data[i] & 0x00ff));
    }
    return sb.toString();
  }

  /**
   * Returns the AES key bytes for a message. An attached encrypted key is looked up in
   * sessionsCache and RSA-decrypted with the sender's public key only on a miss. With no attached
   * key, the last key cached for the originator is returned, or null if none has been cached yet.
   */
  private byte[] resolveSessionKey(byte[] rsaEncryptedSessionKey, PublicKey publicKey, Message message) {
    if (rsaEncryptedSessionKey != null) {
      String base64sessionKey = arrayToString(rsaEncryptedSessionKey);
      byte[] sessionKey = sessionsCache.get(base64sessionKey);
      // Only a cache miss pays for RSA decryption; a sender that reuses one encrypted key is
      // decrypted once.
      if (sessionKey == null) {
        try {
          Cipher decodeCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
          decodeCipher.init(Cipher.DECRYPT_MODE, publicKey);
          sessionKey = decodeCipher.doFinal(rsaEncryptedSessionKey);
          sessionsCache.put(base64sessionKey, sessionKey);
          // Both caches are filled only on a miss. A sender's entry in keysSessionsCache therefore
          // changes only when they present an encrypted key not seen before.
          keysSessionsCache.put(message.getOriginator(), sessionKey);
        } catch (Exception e) {
          // The listener hears about the failure before the RuntimeException is thrown, because
          // callers may not report it themselves.
          appClientListener.decryptError(message.getOriginator(), message.getChatId(), message);
          throw new RuntimeException("Decode session key error", e);
        }
      }
      return sessionKey;
    } else {
      // This is the path session frames take, since sessionFrame attaches no encrypted key.
      return keysSessionsCache.get(message.getOriginator());
    }
  }

  /**
   * Decrypts a media frame and passes it on. A frame with no encrypted payload reaches the
   * listener as null. All failures are logged and swallowed, so a bad frame never stops the
   * receive path.
   */
  private void processSessionFrame(ClientChannel channel, Message message) {
    PublicKey publicKey = publicKeys.get(message.getOriginator());

    // Without the sender's public key, neither the key decryption nor the cache lookup by
    // originator is tried.
    if (publicKey == null) {
      LOG.error("!!!!!!!!! Public key not found while process file message");
      appClientListener.publicKeyNotFound(message.getOriginator(),
          message.getChatId(), message);
      return;
    }

    try {
      byte[] sessionFrame = null;
      if (message.getAesEncryptedPayload() != null) {
        byte[] sessionKey = resolveSessionKey(message.getRsaEncryptedSessionKey(), publicKey, message);
        // Throws if resolveSessionKey returned null; the outer catch then only logs it, and
        // onSessionFrame is not called.
        SecretKeySpec aesKey = new SecretKeySpec(sessionKey, 0, sessionKey.length, "AES");
        Cipher sessionCipher = Cipher.getInstance("AES");
        sessionCipher.init(Cipher.DECRYPT_MODE, aesKey);
        try {
          sessionFrame = sessionCipher.doFinal(message.getAesEncryptedPayload());
        } catch (Exception e) {
          appClientListener.decryptError(message.getOriginator(),
              message.getChatId(), message);
          // Rethrown after notifying the listener, so that the listener is not also called with a
          // null frame.
          throw e;
        }
      }
      appClientListener.onSessionFrame(message.getChatId(), sessionFrame, message);
    } catch (Exception e) {
      LOG.error("Error while processing file message", e);
    }
  }

  private void processSessionStopMessage(ClientChannel channel, Message message) {
    appClientListener.onSessionStop(message.getChatId(), message);
  }

  private void processChatsResponse(ClientChannel channel, Message message) {
    // The payload is plain, not encrypted, and must deserialize to a list of ChatDTO; the cast is
    // unchecked.
    List<ChatDTO> chats = (List<ChatDTO>) Decoder.deserialize(message.getPayload());
    appClientListener.onChatsResponse(chats, message);
  }

  private void processChatResponse(ClientChannel channel, Message message) {
    ChatDTO chat = (ChatDTO) Decoder.deserialize(message.getPayload());
    appClientListener.onChatResponse(chat, message);
  }

  private void processOnlineResponse(ClientChannel channel, Message message) {
    appClientListener.onOnlineResponse(message.getMembers(), message);
  }

  private void processChatNotFound(ClientChannel channel, Message message) {
    appClientListener.onChatNotFoundMessage(message.getChatId(), message);
  }

  /**
   * Handles single-message files: decrypts and deserializes the payload, sends a
   * FILE_MESSAGE_RECEIVED_V1 receipt, then notifies the listener. A missing payload still produces
   * a receipt and a callback with null name and content.
   */
  private void processFileMessage(ClientChannel channel, Message message) {
    PublicKey publicKey = publicKeys.get(message.getOriginator());

    if (publicKey == null) {
      LOG.error("!!!!!!!!! Public key not found while process file message");
      appClientListener.publicKeyNotFound(message.getOriginator(),
          message.getChatId(), message);
      return;
    }

    try {
      FileMessagePayload fileMessage = null;
      // The session key is resolved only when there is a payload to decrypt, so a message with
      // neither key nor payload needs no cached key.
      if (message.getAesEncryptedPayload() != null) {
        byte[] sessionKey = resolveSessionKey(message.getRsaEncryptedSessionKey(), publicKey, message);
        SecretKeySpec aesKey = new SecretKeySpec(sessionKey, 0, sessionKey.length, "AES");
        Cipher sessionCipher = Cipher.getInstance("AES");
        sessionCipher.init(Cipher.DECRYPT_MODE, aesKey);
        byte[] decrypted = null;
        try {
          decrypted = sessionCipher.doFinal(message.getAesEncryptedPayload());
        } catch (Exception e) {
          appClientListener.decryptError(message.getOriginator(),
              message.getChatId(), message);
          throw e;
        }
        fileMessage = (FileMessagePayload) Decoder.deserialize(decrypted);
      }
      // The receipt is sent before the listener runs, so a listener that throws still leaves the
      // sender acknowledged. A decryption failure throws earlier, and then no receipt is sent.
      Message confirmationMessage = new Message();
      confirmationMessage.setId(UUID.randomUUID().toString());
      confirmationMessage.setOriginalId(message.getId());
      confirmationMessage.setCreateTimestamp(System.currentTimeMillis());
      confirmationMessage.setType(AppMessageType.FILE_MESSAGE_RECEIVED_V1);
      confirmationMessage.setChatId(message.getChatId());
      Sender.sendMessage(channel, confirmationMessage, TimeUnit.DAYS.toMillis(365));

      LOG.debug("Sent file message {} received notification", message.getId());
      appClientListener.onFileMessageV1(message.getChatId(), message.getOriginator(),
          fileMessage != null ? fileMessage.getFileName() : null,
              fileMessage != null ? fileMessage.getContent() : null, message);
    } catch (Exception e) {
      LOG.error("Error while processing file message", e);
    }
  }

  /**
   * Decrypts a V2 file header and passes it on with the chain ID taken from originalId. A header
   * without a payload goes to the shorter onFileHeader overload. No receipt is sent from here.
   */
  private void processReceivedFileMessageHeader(ClientChannel channel, Message message) {
    PublicKey publicKey = publicKeys.get(message.getOriginator());

    if (publicKey == null) {
      LOG.error("!!!!!!!!! Public key not found while process file header message");
      appClientListener.publicKeyNotFound(message.getOriginator(),
          message.getChatId(), message);
      return;
    }

    try {
      FileHeaderPayload fileHeaderMessagePayload = null;
      if (message.getAesEncryptedPayload() != null) {
        byte[] sessionKey = resolveSessionKey(message.getRsaEncryptedSessionKey(), publicKey, message);
        SecretKeySpec aesKey = new SecretKeySpec(sessionKey, 0, sessionKey.length, "AES");
        Cipher sessionCipher = Cipher.getInstance("AES");
        sessionCipher.init(Cipher.DECRYPT_MODE, aesKey);
        byte[] decrypted = null;
        try {
          decrypted = sessionCipher.doFinal(message.getAesEncryptedPayload());
        } catch (Exception e) {
          appClientListener.decryptError(message.getOriginator(),
              message.getChatId(), message);
          throw e;
        }
        fileHeaderMessagePayload = (FileHeaderPayload) Decoder.deserialize(decrypted);
        appClientListener.onFileHeader(message.getChatId(), message.getOriginator(), message.getOriginalId(),
            fileHeaderMessagePayload);
      } else {
        appClientListener.onFileHeader(message.getChatId(), message.getOriginator(), message.getOriginalId());
      }
    } catch (Exception e) {
      LOG.error("Error while processing file header message", e);
    }
  }

  /**
   * Decrypts one V2 file part and hands it on with its chain ID. Without a payload, the part index
   * is recovered from the audioParameters text set by the sender.
   */
  private void processReceivedFileMessagePart(ClientChannel channel, Message message) {
    PublicKey publicKey = publicKeys.get(message.getOriginator());

    if (publicKey == null) {
      LOG.error("!!!!!!!!! Public key not found while process file part message");
      appClientListener.publicKeyNotFound(message.getOriginator(),
          message.getChatId(), message);
      return;
    }

    try {
      FilePartPayload filePartMessagePayload = null;
      if (message.getAesEncryptedPayload() != null) {
        byte[] sessionKey = resolveSessionKey(message.getRsaEncryptedSessionKey(), publicKey, message);
        SecretKeySpec aesKey = new SecretKeySpec(sessionKey, 0, sessionKey.length, "AES");
        Cipher sessionCipher = Cipher.getInstance("AES");
        sessionCipher.init(Cipher.DECRYPT_MODE, aesKey);
        byte[] decrypted = null;
        try {
          decrypted = sessionCipher.doFinal(message.getAesEncryptedPayload());
        } catch (Exception e) {
          appClientListener.decryptError(message.getOriginator(),
              message.getChatId(), message);
          throw e;
        }
        filePartMessagePayload = (FilePartPayload) Decoder.deserialize(decrypted);
        appClientListener.onFilePart(message.getChatId(), message.getOriginator(), message.getOriginalId(),
            filePartMessagePayload);
      } else {
        // Throws NumberFormatException when audioParameters is not a number; the catch below only
        // logs it.
        int partIndex = Integer.parseInt(message.getAudioParameters());
        appClientListener.onFilePart(message.getChatId(), message.getOriginator(), message.getOriginalId(),
            partIndex);
      }
    } catch (Exception e) {
      LOG.error("Error while processing file header message", e);
    }
  }

  /**
   * Text messages are always expected to carry an encrypted payload. The key is resolved, the
   * payload decrypted and decoded as UTF-8, a TEXT_MESSAGE_RECEIVED_V1 receipt is sent, and then
   * the listener gets the text.
   */
  private void processTextMessage(ClientChannel channel, Message message) {
    PublicKey publicKey = publicKeys.get(message.getOriginator());

    if (publicKey == null) {
      LOG.error("!!!!!!!!! Empty public key while process text message");
      appClientListener.publicKeyNotFound(message.getOriginator(),
          message.getChatId(), message);
      return;
    }

    try {
      byte[] sessionKey = resolveSessionKey(message.getRsaEncryptedSessionKey(), publicKey, message);

      SecretKeySpec aesKey = new SecretKeySpec(sessionKey, 0, sessionKey.length, "AES");

      Cipher sessionCipher = Cipher.getInstance("AES");
      sessionCipher.init(Cipher.DECRYPT_MODE, aesKey);
      byte[] decrypted = null;
      try {
        decrypted = sessionCipher.doFinal(message.getAesEncryptedPayload());
      } catch (Exception e) {
        appClientListener.decryptError(message.getOriginator(),
            message.getChatId(), message);
        throw e;
      }
      String messageText = Decoder.fromUtf8(decrypted);

      // The receipt's originalId is the incoming message's ID, which the sender got back from
      // sendTextMessage.
      Message confirmationMessage = new Message();
      confirmationMessage.setId(UUID.randomUUID().toString());
      confirmationMessage.setOriginalId(message.getId());
      confirmationMessage.setCreateTimestamp(System.currentTimeMillis());
      confirmationMessage.setType(AppMessageType.TEXT_MESSAGE_RECEIVED_V1);
      confirmationMessage.setChatId(message.getChatId());
      Sender.sendMessage(channel, confirmationMessage, TimeUnit.DAYS.toMillis(365));

      LOG.debug("Sent text message {} received notification", message.getId());

      appClientListener.onTextMessageV1(message.getChatId(), message.getOriginator(), messageText,
          message);
    } catch (Exception e) {
      LOG.error("Error while processing text message", e);
    }
  }

  private void processSendFileSeenMessage(ClientChannel channel, Message message) {
    appClientListener.onFileMessageSeenNotification(message.getOriginator(),
        message.getOriginalId(), message);
  }

  private void processSendTextSeenMessage(ClientChannel channel, Message message) {
    appClientListener.onTextMessageSeenNotification(message.getOriginator(),
        message.getOriginalId(), message);
  }

  private void processReceivedTextMessage(ClientChannel channel, Message message) {
    appClientListener.onReceivedTextMessageNotification(message.getChatId(), message);
  }

  private void processReceivedFileMessage(ClientChannel channel, Message message) {
    appClientListener.onReceivedFileMessageNotification(message.getChatId(), message);
  }

  private void processReceivedFileMessageV2(ClientChannel channel, Message message) {
    appClientListener.onReceivedFileMessageNotificationV2(message.getChatId(), message);
  }

  private void processChatIvited(ClientChannel channel, Message message) {
    appClientListener.chatInvited(message);
  }

  private void processChatRenamed(ClientChannel channel, Message message) {
    appClientListener.chatRenamed(message);
  }

  private void processChatCreatedV1(ClientChannel channel, Message message) {
    appClientListener.chatCreated(message);
  }

  /**
   * Measures the round trip from the moment the ping left the queue to the arrival of the pong. If
   * no ping left since start(), the previous values are reported unchanged. For example,
   * 42,000,000 ns of elapsed time is reported as 42 ms.
   */
  private void processPongV1(ClientChannel channel, Message message) {
    if (lastPingSentTimestamp > 0) {
      lastPingTimeout = System.nanoTime() - lastPingSentTimestamp;
      if (lastPingTimeout < minimumPingTimeout) {
        minimumPingTimeout = lastPingTimeout;
      }
    }
    // Both values are turned from nanoseconds into milliseconds by dividing by 1,000,000.
    appClientListener.onPongV1(lastPingTimeout / 1000000, minimumPingTimeout / 1000000);
  }

  private void processChatRemoved(ClientChannel channel, Message message) {
    appClientListener.onChatRemoved(message.getChatId(), message.getName(), message.getOriginator(), message);
  }

  /**
   * Expects at least one entry in members; only the first one is reported as the removed user.
   */
  private void processUserRemovedFromChat(ClientChannel channel, Message message) {
    appClientListener.onUserRemovedFromChat(message.getMembers().get(0), message.getChatId(), message.getOriginator(),
        message);
  }

  private void processYouMissedTheSession(ClientChannel channel, Message message) {
    appClientListener.onYouMissedTheSession(message.getOriginator(), message.getChatId(), message.getName(),
        message.getOriginalTimestamp(), message);
  }

  /**
   * The user who came back online is taken from the first entry of members.
   */
  private void processUserOnline(ClientChannel channel, Message message) {
    appClientListener.onUserOnlineAgain(message.getMembers().get(0), message);
  }

  /**
   * Returns 64 uppercase hex characters of a SHA-256 digest over salt, upper-cased group,
   * upper-cased user name, password and salt again, all as UTF-8. Group and name are therefore
   * case-insensitive, but the password is not. It is public and static, so other code can produce
   * the same hash.
   */
  public static String generatePasswordHash(String userGroup, String userName, String password) {

    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      digest.update(PASSWORD_SALT.getBytes("UTF-8"));
      digest.update(userGroup.toUpperCase().getBytes("UTF-8"));
      digest.update(userName.toUpperCase().getBytes("UTF-8"));
      digest.update(password.getBytes("UTF-8"));
      digest.update(PASSWORD_SALT.getBytes("UTF-8"));
      return bytesToHex(digest.digest());
    } catch (Exception e) {
      throw new RuntimeException("Cannot generate password hash", e);
    }
  }

  /**
   * Writes the high nibble, then the low nibble, of each byte as an uppercase hex digit: 0x3A
   * becomes "3A". The result is always twice the input length.
   */
  private static String bytesToHex(final byte[] hash) {
    final char[] hexArray = "0123456789ABCDEF".toCharArray();
    char[] hexChars = new char[hash.length * 2];
    for (int j = 0; j < hash.length; j++) {
      int v = hash[j] & 0xFF;
      hexChars[j * 2] = hexArray[v >>> 4];
      hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    }
    return new String(hexChars);
  }

  /**
   * Runs the login handshake on a newly connected socket. It sends group, user name and password
   * hash, each as a 4-byte length followed by UTF-8 bytes, then one socket-type byte and 100 zero
   * bytes. It then expects exactly the 7 bytes LOGEDIN. The order of reads and writes must match
   * the server exactly.
   */
  @Override
  public void onConnectToServer(DataInputStream dataInputStream, DataOutputStream dataOutputStream,
      Socket socket, SocketType socketType) throws AccessDeniedException, IOException {
    try {
      // The server speaks first with 9 bytes that are read and discarded; readFully blocks until
      // all 9 arrive or throws EOFException.
      byte[] emptyBuffer = new byte[9];
      dataInputStream.readFully(emptyBuffer);

      byte[] buffer = this.userGroup.getBytes("UTF-8");
      // writeInt sends the length as 4 big-endian bytes; for the hash the length is always 64.
      dataOutputStream.writeInt(buffer.length);
      dataOutputStream.write(buffer);

      buffer = this.userName.getBytes("UTF-8");
      dataOutputStream.writeInt(buffer.length);
      dataOutputStream.write(buffer);

      // Only the hash of the password is sent, never the password itself.
      String passwordHash = generatePasswordHash(this.userGroup, this.userName, this.password);
      buffer = passwordHash.getBytes("UTF-8");
      dataOutputStream.writeInt(buffer.length);
      dataOutputStream.write(buffer);

      // Sends the opposite of the local socket type, so the byte gives the server's view of the
      // connection direction.
      if (socketType == SocketType.INCOMING) {
        dataOutputStream.writeByte(SocketType.OUTCOMING.ordinal());
      } else {
        dataOutputStream.writeByte(SocketType.INCOMING.ordinal());
      }

      // 100 zero bytes follow the login fields before both streams are flushed.
      buffer = new byte[100];
      dataOutputStream.write(buffer);
      dataOutputStream.flush();
      socket.getOutputStream().flush();

      // Any 7-byte reply other than the exact ASCII text LOGEDIN counts as a rejection.
      byte[] loginResponseBuffer = new byte[7];
      dataInputStream.readFully(loginResponseBuffer);
      String loginResponse = new String(loginResponseBuffer, "UTF-8");

      // The flag is set before throwing, so start() sees the failure on its next poll even if the
      // channel handles the exception itself.
      if (!"LOGEDIN".equals(loginResponse)) {
        LOG.error("Login response {}", loginResponse);
        this.loginFailed = true;
        throw new AccessDeniedException("Incorrect login or password");
      }

      LOG.info("Logged in");
      // Cleared on success, so one rejected login does not block later reconnects.
      this.loginFailed = false;
    } catch (IOException e) {
      LOG.error("Cannot login", e);
      throw e;
    }
  }

  /**
   * The new name travels in the name field; the encrypted payload holds only a fixed text, along
   * with the usual encrypted session key.
   */
  @Override
  public String renameChat(String chatId, String newChatName) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setType(AppMessageType.CHAT_RENAME_V1);
    message.setChatId(chatId);
    message.setName(newChatName);
    message.setRsaEncryptedSessionKey(rsaEncryptedSessionKey);
    message.setAesEncryptedPayload(aesEncrypt(Encoder.toUtf("Renamed chat")));
    Sender.sendMessage(channel, message, TimeUnit.DAYS.toMillis(365));
    return message.getId();
  }

  @Override
  public boolean hasLoginFailed() {
    return loginFailed;
  }

  /**
   * Both queues are unbounded LinkedBlockingQueues, so add never blocks or fails for lack of
   * space.
   */
  @Override
  public void putPacketToMainQueue(TransportPacket packet) {
    mainQueue.add(packet);
  }

  @Override
  public void putPacketToHiPriorityQueue(TransportPacket packet) {
    hiPriorityQueue.add(packet);
  }

  /**
   * Returns the head packet without removing it, wrapped with the current time. Expired packets at
   * the head are removed first. The caller must call removeFromMainQueue once the packet is
   * handled, or the same packet is returned again.
   */
  @Override
  public QueuedTransportPacket peekNextPacketFromMainQueue() {
    // Keeps looping while the head is expired, so several stale packets can be dropped in one
    // call; it ends when a live packet is found or the queue is empty.
    while (true) {
      TransportPacket packet = mainQueue.peek();
      boolean nullPacket = packet == null;
      if (packet != null) {
        long createdAgo = System.currentTimeMillis() - packet.getCreateTimeStamp();
        // A packet counts as live up to and including its TTL. With a TTL of 1000 ms, a packet
        // created 1000 ms ago is returned, but one created 1001 ms ago is dropped.
        if (createdAgo <= packet.getTtl()) {
          return new QueuedTransportPacket(packet, packet, System.currentTimeMillis());
        } else {
          LOG.info("Skip packet with expired TTL from main queue with type {} {}, {}",
              packet.getAppMessageType(), createdAgo, packet.getTtl());
          // Removes by object equality, not by position, so the correct packet goes even if the
          // head has changed meanwhile.
          mainQueue.remove(packet);
        }
      }
      if (nullPacket) {
        break;
      }
    }
    return null;
  }

  /**
   * Same peek-and-drop rule as the main queue, applied to the high-priority queue.
   */
  @Override
  public QueuedTransportPacket peekNextPacketFromHiPriorityQueue() {
    while (true) {
      TransportPacket packet = hiPriorityQueue.peek();
      boolean nullPacket = packet == null;
      if (packet != null) {
        long createdAgo = System.currentTimeMillis() - packet.getCreateTimeStamp();
        if (createdAgo <= packet.getTtl()) {
          return new QueuedTransportPacket(packet, packet, System.currentTimeMillis());
        } else {
          LOG.info("Skip packet with expired TTL from hi priority queue with type {} {} {}",
              packet.getAppMessageType(), createdAgo, packet.getTtl());
          hiPriorityQueue.remove(packet);
        }
      }
      if (nullPacket) {
        break;
      }
    }
    return null;
  }

  /**
   * The wrapper holds the queued packet itself, so this removes exactly the object that was
   * peeked.
   */
  @Override
  public void removeFromMainQueue(QueuedTransportPacket packet) {
    mainQueue.remove(packet.getQueueObject());
  }

  /**
   * Removal here is treated as the send moment for pings. It starts the round-trip clock that
   * processPongV1 reads.
   */
  @Override
  public void removeFromHiPriorityQueue(QueuedTransportPacket packet) {
    boolean removed = hiPriorityQueue.remove(packet.getQueueObject());

    // The clock restarts only if this call actually removed the packet, so a second removal of the
    // same ping does not reset it.
    if (removed && packet.getPacket().getAppMessageType() == AppMessageType.PING_MESSAGE_V1) {
      lastPingSentTimestamp = System.nanoTime();
    }
  }

  /**
   * Before the first pong this returns 0.
   */
  @Override
  public long getLastPingTwoWayTimeout() {
    return lastPingTimeout / 1000000;
  }

  @Override
  public long getMinimumPingTwoWayTimeout() {
    return minimumPingTimeout / 1000000;
  }

  /**
   * Queued with the normal priority and a 365-day TTL, with no session key or creation timestamp
   * set.
   */
  @Override
  public void removeChat(String chatId) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setType(AppMessageType.REMOVE_CHAT_V1);
    message.setChatId(chatId);
    Sender.sendMessage(channel, message, TimeUnit.DAYS.toMillis(365));
  }

  /**
   * Unlike removeChat, this goes through the high-priority path.
   */
  @Override
  public void removeUsersFromChat(List<String> users, String chatId) {
    Message message = new Message();
    message.setId(UUID.randomUUID().toString());
    message.setType(AppMessageType.REMOVE_USERS_FROM_CHAT_V1);
    message.setChatId(chatId);
    message.setMembers(users);
    Sender.sendHiPriorityMessage(channel, message, TimeUnit.DAYS.toMillis(365));
  }

  /**
   * The mode switches are passed straight to the channel; this class keeps no mode state of its
   * own.
   */
  @Override
  public void switchToSessionMode() {
    channel.switchToSessionMode();
  }

  @Override
  public void switchToSimpleMode() {
    channel.switchToSimpleMode();
  }
}
