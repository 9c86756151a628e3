/*
 * Names a jdeferred DoneCallback that receives the appGetUserDetailsResponse SOAP reply.
 */
package com.belrirex.sdk.callbacks;

import com.FensaLio.WebServices.AppWS.appGetUserDetailsResponse;
import org.jdeferred.DoneCallback;

public interface GetUserDetailsDoneCallback extends DoneCallback<appGetUserDetailsResponse> {
}
