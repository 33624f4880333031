/*
 * An IOException subclass with the four standard constructors, so any IOException handler also
 * catches it; Protocol.receiveConfirmation throws it.
 */
package ru.teltanex.cphone.transport;

import java.io.IOException;

public class ReceiveConfirmationException extends IOException {

	private static final long serialVersionUID = -726204543740935139L;

	public ReceiveConfirmationException() {
		super();
	}
	
	public ReceiveConfirmationException(String message) {
		super(message);
	}
	
	public ReceiveConfirmationException(Throwable cause) {
		super(cause);
	}
	
	public ReceiveConfirmationException(String message, Throwable cause) {
		super(message, cause);
	}
}
