/*
 * Read-only field accessors that both Check and its Builder implement, so either one can be read
 * the same way.
 */
package com.dornedor.rro.ws.chk;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface CheckOrBuilder extends MessageLiteOrBuilder {
    ByteString getCheckSign();

    Check.Type getCheckType();

    /**
     * Raw stored number; getCheckType returns UNRECOGNIZED when this number matches no Type.
     */
    int getCheckTypeValue();

    long getDateTime();

    String getIdCancel();

    ByteString getIdCancelBytes();

    String getIdOffline();

    ByteString getIdOfflineBytes();

    int getLocalNumber();

    String getRroFn();

    ByteString getRroFnBytes();
}
