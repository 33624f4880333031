/*
 * Hook run on each newly connected socket before the line is marked active; if it throws, the
 * socket is closed.
 */
package ru.teltanex.cphone.transport;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public interface ClientSocketInterceptor {
    void onConnectToServer(DataInputStream dis, DataOutputStream dos, Socket socket, SocketType socketType)
            throws AccessDeniedException, IOException;
}
