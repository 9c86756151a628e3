/*
 * Names a jdeferred FailCallback that receives a TimedDeferredReturn on failure.
 */
package com.belrirex.sdk.callbacks;

import com.belrirex.sdk.jdeferredext.TimedDeferredReturn;
import org.jdeferred.FailCallback;

public interface DeferredTimeoutFailCallback extends FailCallback<TimedDeferredReturn> {
}
