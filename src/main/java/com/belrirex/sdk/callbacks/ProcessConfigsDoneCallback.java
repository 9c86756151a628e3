/*
 * Names a jdeferred DoneCallback that receives the appGetDeviceConfigResponse SOAP reply.
 */
package com.belrirex.sdk.callbacks;

import com.FensaLio.WebServices.AppWS.appGetDeviceConfigResponse;
import org.jdeferred.DoneCallback;

public interface ProcessConfigsDoneCallback extends DoneCallback<appGetDeviceConfigResponse> {
}
