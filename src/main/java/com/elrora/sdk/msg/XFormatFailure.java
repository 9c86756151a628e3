/*
 * Unchecked exception thrown when a field value or its framing cannot be packed or unpacked.
 */
package com.elrora.sdk.msg;

public class XFormatFailure extends RuntimeException {

	private static final long serialVersionUID = -6141863871854583914L;

public XFormatFailure(String message) {
    super(message);
  }

  public XFormatFailure(String message,
                        Throwable cause) {
    super(message, cause);
  }

}
