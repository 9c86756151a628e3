/*
 * Checked exception for audio interface errors, whose message text callers compare to choose a
 * case.
 */
package com.belrirex.sdk.audio_interface;

public class EMAudioInterfaceException extends Exception {
	private static final long serialVersionUID = 1L;

	public EMAudioInterfaceException() {
		super();
	}

	public EMAudioInterfaceException(String message) {
		super(message);
	}

}
