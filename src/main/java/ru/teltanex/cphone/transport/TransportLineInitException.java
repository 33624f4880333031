/*
 * An IOException subclass carrying an optional description and cause, so it passes through any
 * handler written for IOException.
 */
package ru.teltanex.cphone.transport;

import java.io.IOException;

public class TransportLineInitException extends IOException {

	private static final long serialVersionUID = -4423798690455134787L;
	
	public TransportLineInitException() {
		super();
	}
	
	public TransportLineInitException(String description, Throwable t) {
		super(description, t);
	}

	public TransportLineInitException(String description) {
		super(description);
	}
	
	public TransportLineInitException(Throwable t) {
		super(t);
	}
}
