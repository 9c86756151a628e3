/*
 * Names a jdeferred FailCallback that receives an edge.processors AuthResponse.
 */
package com.belrirex.sdk.callbacks;

import com.belrirex.sdk.edge.processors.AuthResponse;
import org.jdeferred.FailCallback;

public interface AuthFailCallback extends FailCallback<AuthResponse> {
}
