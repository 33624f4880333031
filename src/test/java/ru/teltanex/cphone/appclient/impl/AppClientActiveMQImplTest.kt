/*
 * Tests AppClientActiveMQImpl against an embedded ActiveMQ broker, with a raw JMS session playing
 * the server. Before each test a broker starts on a free local port, the client connects with its
 * own RSA key pair and a public-key map holding only me and friend, and a listener copies decoded
 * texts and missing-key originators into blocking queues. Messages carry their text AES-encrypted,
 * with the AES key RSA-encrypted under the sender's private key and Base64-encoded in the KEY
 * property; deliver builds such messages and sessionKey reverses the client's. After each test the
 * client, the JMS connection and the broker close in that order.
 */
package ru.teltanex.cphone.appclient.impl

import android.util.Base64
import org.apache.activemq.ActiveMQConnectionFactory
import org.apache.activemq.broker.BrokerService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.teltanex.cphone.app.Cipher
import ru.teltanex.cphone.app.Decoder
import ru.teltanex.cphone.app.Encoder
import ru.teltanex.cphone.app.messages.Message
import ru.teltanex.cphone.appclient.ActiveMQAppClientListener
import ru.teltanex.cphone.appclient.messages.ActiveMQMessageType
import ru.teltanex.cphone.appclient.messages.FakeAppClientListener
import ru.teltanex.cphone.appclient.messages.dto.MessageDto
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto
import ru.teltanex.cphone.appclient.messages.dto.json.UserInvitationDto
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import javax.jms.BytesMessage
import javax.jms.Session

/**
 * The transport library's share of a chat message, against a real ActiveMQ broker: what the client
 * publishes on CHATS, and what it makes of a message the server puts on its USER-<login> queue.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppClientActiveMQImplTest {
    /**
     * stranger is left out of the client's public-key map, so its messages cannot be read.
     */
    private val me = "1001@xxx"
    private val friend = "1002@xxx"
    private val stranger = "1003@xxx"
    /**
     * JUnit makes a new instance per test, so fresh key pairs are generated for every test.
     */
    private val myKeys = rsa()
    private val friendKeys = rsa()
    private val strangerKeys = rsa()

    private lateinit var broker: BrokerService
    private lateinit var client: AppClientActiveMQImpl
    private lateinit var jms: javax.jms.Connection
    private lateinit var session: Session
    /**
     * Blocking queues because listener callbacks arrive on client threads; tests poll them with
     * timeouts.
     */
    private val texts = LinkedBlockingQueue<String>()
    private val missingKeys = LinkedBlockingQueue<String>()

    @Before
    fun connect() {
        // Non-persistent and without JMX, and port 0 lets the system choose a free port, read back
        // below.
        broker = BrokerService().apply {
            brokerName = "transport-test"
            isPersistent = false
            isUseJmx = false
            addConnector("tcp://127.0.0.1:0")
            start()
            waitUntilStarted()
        }
        val port = broker.transportConnectors[0].connectUri.port
        // Only text and missing-key callbacks record anything; the rest are left empty.
        val listener = object : FakeAppClientListener(), ActiveMQAppClientListener {
            override fun onTextMessageV1(chatId: String?, originator: String, text: String, message: Message) {
                texts.put("$chatId|$originator|$text")
            }
            override fun publicKeyNotFound(originator: String?, chatId: String?, message: Message?) {
                missingKeys.put(originator)
            }
            override fun onSpecialMessage(chatId: String?, type: Int) {}
            override fun onServerData(servertime: Long) {}
            override fun onChatHistoryRequest(chatId: String?, clientId: String?) {}
            override fun onChatChanged(dto: MessageDto?) {}
            override fun onSearchUsersResult(dto: MutableList<UserDto>?, text: String?) {}
            override fun onUserInvitationResult(activeMQResult: UserInvitationDto?, result: Int, message: String?) {}
            override fun onFileHeader(chatId: String?, fileId: String?, fileName: String?, fileSize: Long?) {}
            override fun onDeleteMessage(chatId: String?, senderId: String?, messageId: String?) {}
        }
        // The map holds public keys for me and friend only, so stranger's messages trigger
        // publicKeyNotFound.
        val publicKeys = mutableMapOf<String, PublicKey>(me to myKeys.public, friend to friendKeys.public)
        client = AppClientActiveMQImpl(myKeys.private, publicKeys, "127.0.0.1", 2000, 2000, port,
                me, "secret", "2", listener, null, null, null, null)
        client.start()
        // A separate plain JMS connection to the same port acts as the server side.
        jms = ActiveMQConnectionFactory("tcp://127.0.0.1:$port").createConnection().apply { start() }
        session = jms.createSession(false, Session.AUTO_ACKNOWLEDGE)
    }

    @After
    fun disconnect() {
        client.shutdown()
        jms.close()
        broker.stop()
    }

    @Test
    fun sendsATextAndDecodesOneFromTheServer() {
        // Subscribed before sending, since a non-durable topic consumer only gets messages
        // published after it exists.
        val chats = session.createConsumer(session.createTopic("CHATS"))
        val id = client.sendTextMessage("chat-1", "Привет")

        val sent = chats.receive(10000) as BytesMessage
        assertEquals("MESSAGE", sent.getStringProperty("COMMAND"))
        assertEquals(me, sent.getStringProperty("SENDER"))
        assertEquals(id, sent.getStringProperty("MESSAGE-ID"))
        assertEquals("chat-1", sent.getStringProperty("CHAT-ID"))
        assertEquals("TEXT", sent.getStringProperty("TYPE"))
        val body = ByteArray(sent.bodyLength.toInt()).also { sent.readBytes(it) }
        // KEY was encrypted with my private key, so my public key recovers the AES key.
        val key = sessionKey(sent.getStringProperty("KEY"), myKeys.public)
        assertEquals("Привет", Decoder.fromUtf8(Cipher().decode(body, key)))

        val friendKey = KeyGenerator.getInstance("AES").apply { init(128) }.generateKey()
        val incomingId = UUID.randomUUID().toString()
        // A message from friend is recorded as "chatId|originator|text", here
        // "chat-1|1002@xxx|Здравствуй".
        deliver(friend, friendKeys, friendKey, incomingId, "Здравствуй")
        assertEquals("chat-1|$friend|Здравствуй", texts.poll(10, TimeUnit.SECONDS))

        // the receipt goes back to the server under the received message's id
        val receipt = chats.receive(10000)
        // The receipt reuses the incoming message id, not the id of the text sent earlier.
        assertEquals("MESSAGE-RECEIVED", receipt.getStringProperty("COMMAND"))
        assertEquals(incomingId, receipt.getStringProperty("MESSAGE-ID"))
    }

    @Test
    fun dropsRepeatsAndMessagesWithoutTheSendersKey() {
        val friendKey = KeyGenerator.getInstance("AES").apply { init(128) }.generateKey()
        val id = UUID.randomUUID().toString()
        // The same id delivered twice must yield a single text.
        deliver(friend, friendKeys, friendKey, id, "раз")
        deliver(friend, friendKeys, friendKey, id, "раз")
        // Encrypted with a key the client cannot check, so it lands in missingKeys instead of
        // texts.
        deliver(stranger, strangerKeys, friendKey, UUID.randomUUID().toString(), "кто я")
        deliver(friend, friendKeys, friendKey, UUID.randomUUID().toString(), "два")

        // The expected order is "раз" then "два", with the repeat and stranger's message between
        // them dropped.
        assertEquals("chat-1|$friend|раз", texts.poll(10, TimeUnit.SECONDS))
        assertEquals("chat-1|$friend|два", texts.poll(10, TimeUnit.SECONDS))
        assertEquals(stranger, missingKeys.poll(1, TimeUnit.SECONDS))
        // No third text, so neither the repeat nor stranger's message got through.
        assertNull(texts.poll(500, TimeUnit.MILLISECONDS))
    }

    @Test
    fun pushSingleEndsWithTheReplyToItsRequest() {
        val server = session.createConsumer(session.createTopic("SERVER"))
        val requestId = UUID.randomUUID().toString()
        // The first lambda builds the request with a known id, the second gives the key matched
        // against replies, and 10000 ms is passed as the timeout.
        val reply = client.pushSingle({
            MessageDto(me).apply { id = requestId; setType(ActiveMQMessageType.WENT_TO_BACKGROUND_V2) }
        }, { it.id }, 10000L).toFuture()
        assertEquals(requestId, server.receive(10000).getStringProperty("MESSAGE-ID"))
        // Any message arriving with the request's id completes the pending reply, whatever its
        // text.
        deliver(friend, friendKeys, KeyGenerator.getInstance("AES").apply { init(128) }.generateKey(), requestId, "ответ")
        assertEquals(requestId, reply.get(5, TimeUnit.SECONDS))
    }

    /** What the server puts on the client's queue for a text from [from]. */
    private fun deliver(from: String, keys: KeyPair, aes: SecretKey, id: String, text: String) {
        // Encrypts with the private key, the same direction the client uses, so the client opens
        // KEY with the sender's public key.
        val rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding")
        rsa.init(javax.crypto.Cipher.ENCRYPT_MODE, keys.private)
        val message = session.createBytesMessage().apply {
            setStringProperty("COMMAND", "MESSAGE")
            setStringProperty("CHAT-ID", "chat-1")
            setStringProperty("USER-ID", from)
            setStringProperty("MESSAGE-ID", id)
            setLongProperty("DATE", System.currentTimeMillis())
            setStringProperty("TYPE", "TEXT")
            setStringProperty("KEY", Base64.encodeToString(rsa.doFinal(aes.encoded), Base64.DEFAULT))
            writeBytes(Cipher().encode(Encoder.toUtf(text), aes))
        }
        // The server delivers to the queue named USER- plus the recipient's login.
        session.createProducer(session.createQueue("USER-$me")).apply { send(message) }.close()
    }

    /**
     * Undoes the client's key wrapping: RSA-decrypt the Base64 KEY with the sender's public key
     * and wrap the bytes as an AES key.
     */
    private fun sessionKey(base64: String, publicKey: PublicKey): SecretKey {
        val rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding")
        rsa.init(javax.crypto.Cipher.DECRYPT_MODE, publicKey)
        return SecretKeySpec(rsa.doFinal(Base64.decode(base64, Base64.DEFAULT)), "AES")
    }

    /**
     * 1024-bit RSA keys, small enough to generate quickly for every test.
     */
    private fun rsa(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
}
