/*
 * Names a jdeferred ProgressCallback that receives AuthProcessor.AuthResponse progress values.
 */
package com.belrirex.sdk.callbacks;

import com.belrirex.sdk.edge.processors.AuthProcessor;
import org.jdeferred.ProgressCallback;

public interface AuthProgressCallback extends ProgressCallback<AuthProcessor.AuthResponse> {
}
