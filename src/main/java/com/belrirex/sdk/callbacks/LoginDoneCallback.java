/*
 * Names a jdeferred DoneCallback that receives a Login.LoginResponse.
 */
package com.belrirex.sdk.callbacks;

import com.belrirex.sdk.soap.calls.Login;
import org.jdeferred.DoneCallback;

public interface LoginDoneCallback extends DoneCallback<Login.LoginResponse> {
}
