/*
 * Names a jdeferred DoneCallback that receives the appGetBinsResponse reply.
 */
package com.belrirex.sdk.callbacks;

import com.FensaLio.WebServices.AppWS.appGetBinsResponse;
import org.jdeferred.DoneCallback;

public interface ProcessBinsDoneCallback extends DoneCallback<appGetBinsResponse> {
}
