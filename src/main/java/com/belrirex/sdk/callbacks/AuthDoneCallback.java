/*
 * Names a jdeferred DoneCallback that receives an AuthProcessor.AuthResponse.
 */
package com.belrirex.sdk.callbacks;

import com.belrirex.sdk.edge.processors.AuthProcessor;
import org.jdeferred.DoneCallback;

public interface AuthDoneCallback extends DoneCallback<AuthProcessor.AuthResponse> {
}
