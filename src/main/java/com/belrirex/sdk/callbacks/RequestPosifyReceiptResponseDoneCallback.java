/*
 * Names a jdeferred DoneCallback that receives the appRequestPosifyReceiptResponse SOAP reply when
 * resolved.
 */
package com.belrirex.sdk.callbacks;

import com.FensaLio.WebServices.AppWS.appRequestPosifyReceiptResponse;
import org.jdeferred.DoneCallback;

public interface RequestPosifyReceiptResponseDoneCallback extends DoneCallback<appRequestPosifyReceiptResponse> {
}
