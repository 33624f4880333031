/*
 * Runs one account's connection to the messaging server on a background thread and reports
 * progress through the transport's ChatRepo. The thread builds a client, then starts it, then
 * pings and watches the connection until stopped is set. On ordinary errors it retries each of the
 * first two steps every 3000 ms. Progress lives in one shared NetInfo: its state moves through 0,
 * 1, 4, 3 and 2, and connectionStatistics gets each phase's duration. shutdown stops and joins the
 * thread and shuts the client down.
 */
package com.bratabex.cphone.transport

import android.util.Log
import com.bratabex.cphone.CPhoneApp
import com.bratabex.cphone.model.NetInfo
import com.bratabex.cphone.model.PhoneModel
import com.bratabex.cphone.utils.SSLFactory
import java.security.InvalidKeyException
import java.security.PrivateKey
import kotlin.concurrent.thread
import ru.teltanex.cphone.appclient.ActiveMQAppClient
import ru.teltanex.cphone.appclient.ActiveMQAppClientListener
import ru.teltanex.cphone.appclient.impl.AppClientActiveMQImpl
import ru.teltanex.cphone.transport.AccessDeniedException

private const val TAG = "CPTransport"

class CPClient(private var transport: CPTransport?, val model: PhoneModel, val onShutdownClient: () -> Unit) {
    /**
     * The worker thread writes this as it builds, discards and clears clients. CPTransport reads
     * it for every request, so it can become null between any two calls.
     */
    internal var client: ActiveMQAppClient? = null
    private var transportThread: Thread? = null

    private var stopped: Boolean = true

    private var info = NetInfo()

    /**
     * Any state except 3 resets pingTimeout to 5000 before the shared NetInfo goes out, so
     * listeners never see an old round trip while the connection is not active.
     */
    private fun setConnectionState(state: Int) {
        info.apply {
            if (state != 3) pingTimeout = 5000
            this.state = state
            notifyNetInfo(this)
        }
    }

    private fun onError(message: String?) {
        transport?.chatHandler?.get()?.onError(message)
    }

    private fun notifyNetInfo(info: NetInfo) {
        transport?.chatHandler?.get()?.onConnectionInfo(info)
    }

    val isActive: Boolean
        get() = info.state == 3

    val isStopped: Boolean
        get() = stopped

    @Synchronized
    fun start(login: String, password: String?): CPClient {
        stopped = false

        transportThread = thread {
            try {
                setConnectionState(0)
                Thread.sleep(1500)
                // Each phase's duration goes into connectionStatistics as the phase ends.
                var mark = System.nanoTime() / 1000000
                // Stores the milliseconds since the last mark under the phase index, then moves
                // the mark. For example, with mark 1000 and now 1250, lap(0) stores 250 and the
                // mark becomes 1250.
                fun lap(phase: Int) = (System.nanoTime() / 1000000).let { info.connectionStatistics[phase] = it - mark; mark = it }

                while (!stopped) {
                    try {
                        clientShutdown()

                        // the instance is not kept
                        SSLFactory(CPhoneApp.context)

                        val transport = transport
                        if (transport == null) {
                            stopped = true
                            return@thread
                        }

                        // Login is never null here, so a null result means the password was null.
                        // The exception thrown here reaches the catch below, which reports it and
                        // ends the thread without a retry.
                        client = createClient(login, password, transport)
                            ?: throw IllegalArgumentException("password cannot be null")
                        lap(0)
                        break
                    } catch (ex: IllegalArgumentException) {
                        // This exact message gets a fixed private-key text; any other message is
                        // passed on unchanged. Neither case is retried.
                        if (ex.message == "privateKey cannot be null") {
                            onError("Не установлен приватный ключ")
                        } else {
                            onError(ex.message)
                        }
                        clientShutdown()
                        stopped = true
                        return@thread
                    } catch (ex: InvalidKeyException) {
                        onError("Не установлен приватный ключ")
                        clientShutdown()
                        stopped = true
                        return@thread
                    } catch (th: Throwable) {
                        Log.e(TAG, th.message, th)
                        clientShutdown()
                    }
                    Thread.sleep(3000)
                }

                setConnectionState(1)

                while (!stopped) {
                    try {
                        if (client == null) client = transport?.let { createClient(login, password, it) }
                        client?.start()
                        lap(1)
                        Log.d(TAG, "client.start")
                        break
                    } catch (e: AccessDeniedException) {
                        onError("Логин или пароль не корректны")
                        // This runs on the worker thread, so shutdown skips its join and does not
                        // wait on itself.
                        shutdown()
                        stopped = true
                        return@thread
                    } catch (th: Throwable) {
                        Log.e(TAG, th.message, th)
                        clientShutdown()
                        client = null
                    }
                    Thread.sleep(3000)
                }

                var wasConnectionActiveOnce = false
                var activeMQConnectioned = false

                while (!stopped) {
                    val connectionActive = client?.isConnectionActive == true

                    // On the first active pass, state 4 goes out. Because activeMQConnectioned is
                    // still false, state 3 follows in the same pass. After that, changes only
                    // switch between 3 and 2.
                    if (connectionActive && !wasConnectionActiveOnce) {
                        lap(2)
                        setConnectionState(4)
                        wasConnectionActiveOnce = true
                    }

                    if (activeMQConnectioned != connectionActive) {
                        setConnectionState(if (connectionActive) 3 else 2)
                        activeMQConnectioned = connectionActive
                    }

                    client?.sendPing()
                    // Pings every 1500 ms while the activity is alive, and every 30000 ms
                    // otherwise.
                    Thread.sleep(if (model.isActivityAlive) 1500 else 30000)

                    if(connectionActive) {
                        // Round trips under 5000 lose 5 ms, clamped at 0: 120 becomes 115 and 3
                        // becomes 0. Values of 5000 and up stay as they are, and no client gives
                        // 5000.
                        info.pingTimeout = (client?.lastPingTwoWayTimeout ?: 5000L)
                            .let { if (it < 5000) (it - 5).let { x -> if (x < 0) 0L else x } else it }
                        notifyNetInfo(info)
                    }
                }

                setConnectionState(0)

                try {
                    clientShutdown()
                } catch (th: Throwable) {
                    Log.e(TAG, th.message, th)
                }

                client = null
                Log.d(TAG, "client.stopped")

                stopped = true
                return@thread
            } catch (e: Throwable) {
                stopped = true
                throw e
            }
        }

        return this
    }

    @Synchronized
    fun shutdown() {
        setConnectionState(0)
        info.clearBuffer()
        transport = null
        stopped = true
        try {
            // Joining the current thread would just wait out the full 3000 ms, so a call from the
            // worker skips it.
            if (Thread.currentThread() != transportThread) {
                transportThread?.join(3000)
            }
        } catch (th: Throwable) {
            Log.e(TAG, th.message, th)
        } finally {
            clientShutdown()
        }
        transportThread = null
        client = null
    }

    /**
     * The onShutdownClient callback runs before the client shuts down. It runs on every call while
     * client is set, including before each retry.
     */
    private fun clientShutdown() {
        if (client != null) {
            onShutdownClient.invoke()
            client?.shutdown()
        }
    }

    /**
     * Returns null when login or password is null. The private key is looked up by login. The SSL
     * port is used only when both ks and ts are given, and start passes neither.
     */
    @Throws(InvalidKeyException::class)
    fun createClient(
        login: String?,
        password: String?,
        listener: ActiveMQAppClientListener,
        ks: String? = null,
        kspass: String? = null,
        ts: String? = null,
        tspass: String? = null
    ): ActiveMQAppClient? {
        Log.d("CPClient", "createClient($login)")
        if (login != null && password != null) {
            return AppClientActiveMQImpl(
                privateKeys[login] as PrivateKey?, publicKeys,
                CP_TRANSPORT_DOMAIN, 2000, 5000, if (ks != null && ts != null) CP_TRANSPORT_SSL_PORT else CP_TRANSPORT_PORT,
                login, password, "2", listener, ks, kspass, ts, tspass
            )
        }
        return null
    }
}
