/*
 * Names a jdeferred DoneCallback that receives the appRequestReceiptResponse SOAP reply.
 */
package com.belrirex.sdk.callbacks;

import com.FensaLio.WebServices.AppWS.appRequestReceiptResponse;
import org.jdeferred.DoneCallback;

public interface RequestReceiptResponseDoneCallback extends DoneCallback<appRequestReceiptResponse> {
}
