/*
 * Names a jdeferred DoneCallback that receives the TransAcceptReturn of a card transaction.
 */
package com.belrirex.sdk.callbacks;

import com.belrirex.sdk.datecs.processor.messages.TransAcceptReturn;
import org.jdeferred.DoneCallback;

public interface DoDCardTransactionDoneCallback extends DoneCallback<TransAcceptReturn> {
}
