/*
 * Checked exception for a failed BeltaVik web service call; the no-argument form supplies a
 * default message.
 */
package com.beltavik.exceptions;

public class BeltaVikWebServiceException extends Exception {
	private static final long serialVersionUID = -6256177948359819006L;

	public BeltaVikWebServiceException() {
		super("BeltaVik web service is down");
	}

	public BeltaVikWebServiceException(String message) {
		super(message);
	}

}
