/*
 * Names a jdeferred ProgressCallback that receives TransProgressReturn values during a card
 * transaction.
 */
package com.belrirex.sdk.callbacks;

import com.belrirex.sdk.datecs.processor.messages.TransProgressReturn;
import org.jdeferred.ProgressCallback;

public interface DoCardTransactionProgCallback extends ProgressCallback<TransProgressReturn> {
}
