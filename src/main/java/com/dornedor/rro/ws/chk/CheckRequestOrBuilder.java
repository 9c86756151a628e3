/*
 * Read access to the rroFnSign bytes of a check request.
 */
package com.dornedor.rro.ws.chk;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface CheckRequestOrBuilder extends MessageLiteOrBuilder {
    ByteString getRroFnSign();
}
