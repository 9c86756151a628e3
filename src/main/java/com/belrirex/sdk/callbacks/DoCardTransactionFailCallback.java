/*
 * Names a jdeferred FailCallback whose failure value is an Exception.
 */
package com.belrirex.sdk.callbacks;

import org.jdeferred.FailCallback;

public interface DoCardTransactionFailCallback extends FailCallback<Exception> {
}
