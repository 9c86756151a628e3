/*
 * Read access to rroFnSign and the id, shared by CheckRequestId and its Builder.
 */
package com.dornedor.rro.ws.chk;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface CheckRequestIdOrBuilder extends MessageLiteOrBuilder {
    ByteString getRroFnSign();

    String getId();

    ByteString getIdBytes();
}
