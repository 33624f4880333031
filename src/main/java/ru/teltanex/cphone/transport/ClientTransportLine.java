/*
 * Base thread for one TCP connection to a server address and port. Subclasses loop on
 * checkConnect, then read or write through dis and dos while isActive is true. connect opens the
 * socket with timeouts and wraps its streams in 1024-byte buffers. It then lets the
 * ClientSocketInterceptor run its handshake, and only after that sets active. deactivate and
 * shutdown close every stream and the socket; shutdown also sets terminated and interrupts the
 * thread so the subclass loop ends.
 */
package ru.teltanex.cphone.transport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ClientTransportLine extends Thread {
    private static final Logger LOG = LoggerFactory.getLogger(ClientTransportLine.class);

    protected Socket socket;
    protected InputStream is;
    protected BufferedInputStream bis;
    protected DataInputStream dis;
    protected DataOutputStream dos;
    protected OutputStream os;
    protected BufferedOutputStream bos;
    /**
     * Volatile so a thread calling isActive, such as the channel's, sees changes made by the
     * line's own thread.
     */
    protected volatile boolean active;
    /**
     * Written by shutdown from another thread and read by the run loops in subclasses.
     */
    protected volatile boolean terminated;
    String remoteAddress = null;

    private InetAddress address;
    private int port;
    private int connectTimeout;
    private int soTimeout;
    private ClientSocketInterceptor clientSocketInterceptor;

    public ClientTransportLine(String name, InetAddress address, int port, int connectTimeout, int soTimeout,
                               ClientSocketInterceptor clientSocketInterceptor) {
        super(name);
        this.address = address;
        this.port = port;
        this.connectTimeout = connectTimeout;
        this.soTimeout = soTimeout;
        this.clientSocketInterceptor = clientSocketInterceptor;
    }

    private void connect() throws Exception, AccessDeniedException {
        try {
            if (address == null) {
                throw new IllegalArgumentException("address cannot be null");
            }
            // A fresh socket is made on every attempt; nothing from an earlier connection is
            // reused.
            socket = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(address, port);
            try {
                socket.connect(socketAddress, connectTimeout);
            } catch (SocketTimeoutException e) {
                LOG.warn("Connect timeout to {}", socketAddress);
                socket = null;
                Thread.sleep(1000);
                return;
            } catch (ConnectException e) {
                // Refusal is recognised by message text; any other ConnectException is rethrown,
                // logged below and again in checkConnect.
                if ("Connection refused".equals(e.getMessage())) {
                    LOG.warn("Connection refused with {}", socketAddress);
                    socket = null;
                    Thread.sleep(1000);
                    return;
                } else {
                    throw e;
                }
            }
            // soTimeout bounds every later blocking read, so a silent server makes reads fail
            // instead of hanging.
            socket.setSoTimeout(soTimeout);
            // Disables Nagle's algorithm so small packets and confirmations are sent without
            // delay.
            socket.setTcpNoDelay(true);

            is = socket.getInputStream();
            bis = new BufferedInputStream(is, 1024);
            dis = new DataInputStream(bis);

            os = socket.getOutputStream();
            bos = new BufferedOutputStream(os, 1024);
            dos = new DataOutputStream(bos);

            LOG.info("connected to server {}:{} - id: {}", address.getHostAddress(), port, System.identityHashCode(this));

            try {
                // The handshake runs on the buffered streams; if it throws, the socket is closed
                // and the line stays inactive.
                clientSocketInterceptor.onConnectToServer(dis, dos, socket, getSocketType());
            } catch (Exception e) {
                releaseResources();
                throw e;
            }

            // Set last, so the run loops never use the streams before the handshake has finished.
            active = true;
        } catch (ConnectException e) {
            LOG.debug("Cannot connect 1 to {}:{} - {}", address.getHostAddress(), port, e.getMessage());
            throw e;
        } catch (SocketException e) {
            LOG.debug("Cannot connect 2 to {}:{} - {}", address.getHostAddress(), port, e.getMessage());
            throw e;
        } catch (SocketTimeoutException e) {
            LOG.debug("Cannot connect 3 to {}:{} - {}", address.getHostAddress(), port, e.getMessage());
            throw e;
        } catch (Exception e) {
            LOG.error("Cannot connect", e);
            throw e;
        }
    }

    /**
     * Connect failures never leave this method: access denied waits five seconds and other errors
     * wait one second. An interrupt during the wait is ignored, and the subclass loop then checks
     * terminated.
     */
    protected void checkConnect() {
        if (!isActive()) {
            try {
                connect();
            } catch (AccessDeniedException e) {
                LOG.error("Invalid login+password");
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e2) {}
            } catch (Exception e) {
                LOG.error("Connect error", e);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e2) {}
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Closes everything first, then clears the flag; the next checkConnect builds a new
     * connection.
     */
    protected void deactivate() {
        releaseResources();
        active = false;
    }

    protected abstract SocketType getSocketType();

    /**
     * Built once on the first call and cached, as the host address, a colon and the port.
     */
    public String getRemoteAddress() {
        if (remoteAddress == null) {
            remoteAddress = address.getHostAddress() + ":" + port;
        }
        return remoteAddress;
    }

    /**
     * Each close is tried separately and its IOException ignored, so one failing stream does not
     * leave the socket open; the nulled fields make a second call harmless.
     */
    private void releaseResources() {
        try {
            if (dis != null) {
                dis.close();
            }
        } catch (IOException e) {
            // ignore
        }
        try {
            if (bis != null) {
                bis.close();
            }
        } catch (IOException e) {
            // ignore
        }
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            // ignore
        }
        try {
            if (dos != null) {
                dos.close();
            }
        } catch (IOException e) {
            // ignore
        }
        try {
            if (bos != null) {
                bos.close();
            }
        } catch (IOException e) {
            // ignore
        }
        try {
            if (os != null) {
                os.close();
            }
        } catch (IOException e) {
            // ignore
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // ignore
        }
        is = null;
        bis = null;
        dis = null;
        os = null;
        bos = null;
        dos = null;
        socket = null;
    }

    /**
     * The interrupt wakes the thread from a sleep, and closing the socket makes a blocked read or
     * write fail, so the loop sees terminated soon after.
     */
    public void shutdown() {
        LOG.info("Shutdown client line {}", this);
        terminated = true;
        interrupt();
        releaseResources();
    }
}
