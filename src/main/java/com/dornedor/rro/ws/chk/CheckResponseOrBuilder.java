package com.dornedor.rro.ws.chk;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public interface CheckResponseOrBuilder extends MessageLiteOrBuilder {
    String getId();

    ByteString getIdBytes();

    /**
     * Uses the Status numbers of StatusResponse: UNKNOWN 0, OK 1, errors negative.
     */
    StatusResponse.Status getStatus();

    int getStatusValue();

    ByteString getIdSign();

    ByteString getDataSign();

    String getErrorMessage();

    ByteString getErrorMessageBytes();
}
