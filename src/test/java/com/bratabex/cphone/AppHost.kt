/*
 * Provides the host setup the Robolectric tests rely on. It starts the StandIn server in-process,
 * registers users over HTTPS through the server's simple-registration endpoints, stores a
 * signed-in account in the app's model and launches MainActivity. While tests wait for a
 * condition, it drives the main looper and any services the app has started. Peer logs a second
 * user in through AppClientActiveMQImpl and queues each callback as an array whose first element
 * names the event; await consumes that queue. Tests call host once per class, register and signIn
 * before launch, and stop after each test; runServices keeps its service list tied to one
 * application instance.
 */
package com.bratabex.cphone

import android.app.Service
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratabex.cphone.entity.CPAccount
import com.bratabex.cphone.transport.importPrivateKey
import com.bratabex.cphone.ui.MainActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import ru.teltanex.cphone.app.messages.FileHeaderPayload
import ru.teltanex.cphone.app.messages.FilePartPayload
import ru.teltanex.cphone.app.messages.Message
import ru.teltanex.cphone.appclient.ActiveMQAppClientListener
import ru.teltanex.cphone.appclient.impl.AppClientActiveMQImpl
import ru.teltanex.cphone.appclient.messages.FakeAppClientListener
import ru.teltanex.cphone.appclient.messages.dto.MessageDto
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto
import ru.teltanex.cphone.appclient.messages.dto.json.UserInvitationDto
import standin.StandIn
import java.net.Socket
import java.net.URL
import java.net.URLEncoder
import java.security.KeyFactory
import java.security.KeyStore
import java.security.PublicKey
import java.security.cert.CertificateFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadLocalRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * What the tests and the start command need of the host that Robolectric stands for: Android's
 * default crash handler, the stand-in server (stubs/server) running, users registered through it,
 * the app's account signed in through the app's own code, and its launcher activity started as
 * Android starts it.
 */
object AppHost {

    /** A user as the stand-in's registration made it. */
    class User(val login: String, val password: String, val phone: String, val privateKey: String, val publicKey: String)

    /** Android's runtime always has a default uncaught-exception handler; the JVM has none. */
    fun host() {
        /**
         * When the app.log system property is set, Robolectric's log output is written to standard
         * out.
         */
        if (System.getProperty("app.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        /**
         * A handler is installed only when none exists, so one that was set earlier is kept.
         */
        if (Thread.getDefaultUncaughtExceptionHandler() == null)
            Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
    }

    /** Starts the stand-in in this JVM unless it already runs. */
    fun standIn() {
        try {
            // A successful connection to port 58500 on localhost is taken to mean the server
            // already runs; any IOException starts it in this JVM.
            Socket("127.0.0.1", 58500).close()
        } catch (notRunning: java.io.IOException) {
            // --updates points the server at target/updates, resolved against the working
            // directory.
            StandIn.main(arrayOf("--updates", "target/updates"))
        }
    }

    /** Registers a new user as the app's simple registration does: stage 1, the code, stage 2. */
    fun register(firstName: String = "Тест", lastName: String = "Тестов"): User {
        standIn()
        // Ten digits after +7, all starting with 9: for example, nextLong returning 123 gives
        // +79000000123.
        val phone = "+7" + (9_000_000_000L + ThreadLocalRandom.current().nextLong(1_000_000_000L))
        // Long.toHexString prints the 64-bit value unsigned, so the password is 1 to 16 hex
        // characters.
        val password = java.lang.Long.toHexString(ThreadLocalRandom.current().nextLong())
        val query = "phone=" + URLEncoder.encode(phone, "UTF-8")
        // Stage 1 posts the form as JSON with an empty verifyCode; verifyCode then reads back the
        // code the server holds for this phone.
        https("api/2/simple-registration/stage-1", Gson().toJson(mapOf("firstName" to firstName,
                "lastName" to lastName, "email" to "", "newPassword" to password, "phone" to phone, "verifyCode" to "")))
        val code = verifyCode(phone)
        // Stage 2 sends the code and the URL-encoded phone as query parameters and answers with
        // the new user and its keys.
        val user = Gson().fromJson(https("api/2/simple-registration/stage-2?verifyCode=$code&$query"), JsonObject::class.java)
        // fullUserId becomes the login that the tests use everywhere else.
        return User(user["fullUserId"].asString, password, phone, user["privateKey"].asString, user["publicKey"].asString)
    }

    /** The code the stand-in would have sent by SMS to [phone]. */
    fun verifyCode(phone: String): String = https("stand-in/verify-code?phone=" + URLEncoder.encode(phone, "UTF-8"))

    /** Stores [user] as the app's active account, with its private key, as a registration does. */
    fun signIn(user: User) {
        val app = RuntimeEnvironment.getApplication() as CPhoneApp
        var imported = false
        importPrivateKey(app, user.login, user.privateKey) { imported = it }
        // The account is stored only after the asynchronous key import has reported success, or
        // after idleUntil's timeout.
        idleUntil { imported }
        val id = app.model.addAccount(CPAccount().apply {
            name = "Тест"; login = user.login; password = user.password; phone = user.phone
        })
        // With an active account, a launch opens the main tabs instead of registration, as
        // AppStartTest checks.
        app.model.setActiveAccountById(id)
    }

    /** Starts MainActivity as the launcher does. */
    fun launch(): ActivityController<MainActivity> =
            Robolectric.buildActivity(MainActivity::class.java).setup().also { ShadowLooper.idleMainLooper() }

    /**
     * The Application instance that services belongs to, compared by identity so that a new test's
     * application starts with an empty list.
     */
    private var servicesOf: Any? = null
    private val services = mutableListOf<ServiceController<out Service>>()

    /** Starts the services the app asked for and destroys those that stopped themselves, as Android does. */
    fun runServices() {
        val app = RuntimeEnvironment.getApplication()
        // Drops controllers left from a previous test's application without destroying them.
        if (servicesOf !== app) services.clear().also { servicesOf = app }
        // Controllers whose service called stopSelf are destroyed and removed, as Android would do
        // after that call.
        services.removeAll { c -> shadowOf(c.get()).isStoppedBySelf.also { if (it) c.destroy() } }
        while (true) {
            // Drains every startService intent recorded since the last call; the loop ends when
            // there are none left.
            val intent = shadowOf(app).nextStartedService ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Service>
            // Each intent becomes a created service with one onStartCommand, whose startId is the
            // list size plus one.
            services += Robolectric.buildService(type, intent).create().startCommand(0, services.size + 1)
        }
    }

    /** Ends what a test's app started, as Android ends a process: its services and its connection. */
    fun stop() {
        services.forEach { it.destroy() }
        services.clear()
        (RuntimeEnvironment.getApplication() as? CPhoneApp)?.model?.stopTransport()
    }

    /** Runs the main looper until [condition] holds or [seconds] pass; returns whether it held. */
    fun idleUntil(seconds: Long = 20, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            // Each round runs pending main-looper work and starts requested services before
            // testing the condition.
            ShadowLooper.idleMainLooper()
            runServices()
            if (condition()) return true
            // The 50 ms sleep between rounds gives the network and server threads time to deliver
            // their results.
            Thread.sleep(50)
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still counts.
        return condition()
    }

    /** The texts of the visible views under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        // An invisible or gone view hides its whole subtree.
        view.visibility != View.VISIBLE -> emptyList()
        // Subclasses such as Button and EditText also match here; blank texts are dropped.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun https(path: String, post: String? = null): String {
        // Each call builds a new key store that holds only the certificate bundled as
        // cert/server.crt.
        val trusted = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null) }
        RuntimeEnvironment.getApplication().assets.open("cert/server.crt").use {
            trusted.setCertificateEntry("stand-in", CertificateFactory.getInstance("X.509").generateCertificate(it))
        }
        // The trust managers come from that store alone, not from the JVM's default trust store.
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trusted) }
        val tls = SSLContext.getInstance("TLS").apply { init(null, tmf.trustManagers, null) }
        val c = URL("https://chat.example:443/$path").openConnection() as HttpsURLConnection
        c.sslSocketFactory = tls.socketFactory
        // With a body, the request is sent as a POST; without one, it is a GET.
        if (post != null) {
            c.doOutput = true
            c.outputStream.write(post.toByteArray())
        }
        // Any status other than 200 throws IllegalStateException naming the path and the code.
        check(c.responseCode == 200) { "$path: ${c.responseCode}" }
        return c.inputStream.readBytes().toString(Charsets.UTF_8)
    }

    /**
     * Decodes a base64 X.509 SubjectPublicKeyInfo, the form in which register receives
     * User.publicKey.
     */
    fun publicKey(base64: String): PublicKey =
            KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(base64)))

    /**
     * The other side of a conversation: [user] logged in through the project's own client library,
     * recording what it receives.
     */
    open class Peer(val user: User) : FakeAppClientListener(), ActiveMQAppClientListener {
        // Public keys by login; the client receives this map at construction, and chatInvited adds
        // the invited members' keys to it.
        val keys = ConcurrentHashMap<String, PublicKey>()
        // Each recorded callback appends an array with the event name first and its arguments
        // after it.
        val events = LinkedBlockingQueue<Array<Any?>>()
        // Connects as soon as the Peer is built, using the private key decoded from PKCS#8 base64;
        // 58500 is the same port that standIn probes.
        val client = AppClientActiveMQImpl(
                KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(user.privateKey))),
                keys, "messaging-server.example", 2000, 5000, 58500, user.login, user.password, "2", this,
                null, null, null, null).apply { start() }

        /** The next event named [name] within [seconds], running the app's main looper meanwhile. */
        fun await(name: String, seconds: Long = 20): Array<Any?> {
            var found: Array<Any?>? = null
            idleUntil(seconds) {
                // Events are polled in arrival order, and those before the first one named name
                // are discarded for good; found is kept across idleUntil rounds.
                while (found == null) {
                    val e = events.poll() ?: break
                    if (e[0] == name) found = e
                }
                found != null
            }
            // If no matching event arrives within seconds, the AssertionError names the missing
            // event.
            return found ?: throw AssertionError("no $name")
        }

        fun stop() = client.shutdown()

        override fun chatCreated(message: Message) { events.add(arrayOf("chatCreated", message)) }
        override fun chatInvited(message: Message) {
            (message as? MessageDto)?.membersData?.forEach { u -> u.publicKey?.let { keys[u.userName] = publicKey(it) } }
            events.add(arrayOf("chatInvited", message))
        }
        override fun onTextMessageV1(chatId: String?, originator: String, text: String, message: Message) {
            events.add(arrayOf("text", chatId, originator, text))
        }
        override fun onReceivedFileMessageNotificationV2(clientId: String?, raw: Message?) { events.add(arrayOf("received", raw)) }
        // Callbacks with empty bodies record nothing, so await can never return them.
        override fun onSpecialMessage(chatId: String?, type: Int) {}
        override fun onServerData(servertime: Long) {}
        override fun onChatHistoryRequest(chatId: String?, clientId: String?) { events.add(arrayOf("historyRequest", chatId, clientId)) }
        override fun onChatChanged(dto: MessageDto?) {}
        override fun onSearchUsersResult(dto: MutableList<UserDto>?, text: String?) { events.add(arrayOf("search", dto, text)) }
        // Only the invitation code is kept, at index 1; result and message are dropped.
        override fun onUserInvitationResult(activeMQResult: UserInvitationDto?, result: Int, message: String?) { events.add(arrayOf("invitation", activeMQResult?.invitationCode)) }
        override fun onFileHeader(chatId: String?, fileId: String?, fileName: String?, fileSize: Long?) {}
        override fun onDeleteMessage(chatId: String?, senderId: String?, messageId: String?) { events.add(arrayOf("delete", chatId, senderId, messageId)) }
        override fun onTextMessageSeenNotification(originator: String, originalId: String?, message: Message) { events.add(arrayOf("seen", originalId, originator)) }
        override fun onChatInvited2(originator: String, chatId: String, message: Message) { events.add(arrayOf("chatInvited", message)) }
        override fun onInviteAccepted(originator: String, chatId: String, message: Message) { events.add(arrayOf("accepted", chatId, originator)) }
        override fun onChatLeft(originator: String, chatId: String, message: Message) { events.add(arrayOf("left", chatId, originator)) }
        override fun onChatRemoved(chatId: String, chatName: String, originator: String, message: Message) { events.add(arrayOf("chatRemoved", chatId, originator)) }
        override fun onUserRemovedFromChat(userId: String, chatId: String, originator: String, message: Message) { events.add(arrayOf("userRemoved", chatId, userId)) }
        override fun onFileHeader(chatId: String, originator: String, chainId: String, fileHeaderPayload: FileHeaderPayload) { events.add(arrayOf("fileHeader", chatId, chainId, fileHeaderPayload)) }
        override fun onFilePart(chatId: String, originator: String, chainId: String, filePartPayload: FilePartPayload) { events.add(arrayOf("filePart", chatId, chainId, filePartPayload)) }
        override fun onSessionHandshakeStart(chatId: String, audioParameters: String?, videoParameters: String?, message: Message) { events.add(arrayOf("handshake", chatId, audioParameters)) }
    }
}
