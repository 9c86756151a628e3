/*
 * Unchecked exception thrown when reading field bytes from an input stream fails or ends early.
 */
package com.elrora.sdk.msg;

public class XStreamFailure extends RuntimeException {

	private static final long serialVersionUID = -4648387153254407646L;

public XStreamFailure(String message) {
    super(message);
  }

  public XStreamFailure(String message,
                        Throwable cause) {
    super(message, cause);
  }

}
