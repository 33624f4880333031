/*
 * Checked exception a ClientSocketInterceptor may throw from its connect handshake.
 * ClientTransportLine.checkConnect catches it and waits five seconds before the next attempt,
 * instead of the one second used for other connect errors.
 */
package ru.teltanex.cphone.transport;

public class AccessDeniedException extends Exception {
    private static final long serialVersionUID = -7846857559250617942L;

    public AccessDeniedException() {
        super();
    }

    public AccessDeniedException(String message) {
        super(message);
    }

    public AccessDeniedException(Throwable cause) {
        super(cause);
    }

    public AccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }

    public AccessDeniedException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
