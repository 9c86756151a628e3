package com.dornedor.rro.ws.chk;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * StatusResponse and its Builder both implement this, so a builder's getters show the values set
 * so far. getStatus gives UNRECOGNIZED for a number it has no constant for, while getStatusValue
 * keeps the raw number.
 */
public interface StatusResponseOrBuilder extends MessageLiteOrBuilder {

    /**
     * <code>bool open_shift = 1;</code>
     * @return The openShift.
     */
    boolean getOpenShift();

    /**
     * <code>bool online = 2;</code>
     * @return The online.
     */
    boolean getOnline();

    /**
     * <code>string last_signer = 3;</code>
     * @return The lastSigner.
     */
    String getLastSigner();
    /**
     * <code>string last_signer = 3;</code>
     * @return The bytes for lastSigner.
     */
    ByteString
    getLastSignerBytes();

    /**
     * <code>Status status = 4;</code>
     * @return The enum numeric value on the wire for status.
     */
    int getStatusValue();
    /**
     * <code>Status status = 4;</code>
     * @return The status.
     */
    StatusResponse.Status getStatus();

    /**
     * <code>string error_message = 5;</code>
     * @return The errorMessage.
     */
    String getErrorMessage();
    /**
     * <code>string error_message = 5;</code>
     * @return The bytes for errorMessage.
     */
    ByteString
    getErrorMessageBytes();
}
