package com.dornedor.rro.ws.chk;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class StatusResponse extends
        GeneratedMessageLite<StatusResponse, StatusResponse.Builder> implements
        StatusResponseOrBuilder {
    private StatusResponse() {
        lastSigner_ = "";
        errorMessage_ = "";
    }
    public static final int OPEN_SHIFT_FIELD_NUMBER = 1;
    /**
     * <code>bool open_shift = 1;</code>
     * @return The openShift.
     */
    @Override
    public boolean getOpenShift() {
        return openShift_;
    }
    private void setOpenShift(boolean value) {

        openShift_ = value;
    }
    private void clearOpenShift() {

        openShift_ = false;
    }

    public static final int ONLINE_FIELD_NUMBER = 2;
    /**
     * <code>bool online = 2;</code>
     * @return The online.
     */
    @Override
    public boolean getOnline() {
        return online_;
    }
    private void setOnline(boolean value) {

        online_ = value;
    }
    private void clearOnline() {

        online_ = false;
    }

    public static final int LAST_SIGNER_FIELD_NUMBER = 3;
    /**
     * <code>string last_signer = 3;</code>
     * @return The lastSigner.
     */
    @Override
    public String getLastSigner() {
        return lastSigner_;
    }
    /**
     * <code>string last_signer = 3;</code>
     * @return The bytes for lastSigner.
     */
    @Override
    public ByteString
    getLastSignerBytes() {
        return ByteString.copyFromUtf8(lastSigner_);
    }
    /**
     * <code>string last_signer = 3;</code>
     * @param value The lastSigner to set.
     */
    private void setLastSigner(
            String value) {
        value.getClass();

        lastSigner_ = value;
    }
    /**
     * <code>string last_signer = 3;</code>
     */
    private void clearLastSigner() {

        lastSigner_ = getDefaultInstance().getLastSigner();
    }
    /**
     * <code>string last_signer = 3;</code>
     * @param value The bytes for lastSigner to set.
     */
    private void setLastSignerBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        lastSigner_ = value.toStringUtf8();

    }

    public static final int STATUS_FIELD_NUMBER = 4;
    /**
     * <code>Status status = 4;</code>
     * @return The enum numeric value on the wire for status.
     */
    @Override
    public int getStatusValue() {
        return status_;
    }
    /**
     * <code>Status status = 4;</code>
     * @return The status.
     */
    @Override
    public Status getStatus() {
        Status result = Status.forNumber(status_);
        return result == null ? Status.UNRECOGNIZED : result;
    }
    /**
     * <code>Status status = 4;</code>
     * @param value The enum numeric value on the wire for status to set.
     */
    private void setStatusValue(int value) {
        status_ = value;
    }
    /**
     * <code>Status status = 4;</code>
     * @param value The status to set.
     */
    private void setStatus(Status value) {
        status_ = value.getNumber();

    }
    /**
     * <code>Status status = 4;</code>
     */
    private void clearStatus() {

        status_ = 0;
    }

    public static final int ERROR_MESSAGE_FIELD_NUMBER = 5;
    /**
     * <code>string error_message = 5;</code>
     * @return The errorMessage.
     */
    @Override
    public String getErrorMessage() {
        return errorMessage_;
    }
    /**
     * <code>string error_message = 5;</code>
     * @return The bytes for errorMessage.
     */
    @Override
    public ByteString
    getErrorMessageBytes() {
        return ByteString.copyFromUtf8(errorMessage_);
    }
    /**
     * <code>string error_message = 5;</code>
     * @param value The errorMessage to set.
     */
    private void setErrorMessage(
            String value) {
        value.getClass();

        errorMessage_ = value;
    }
    /**
     * <code>string error_message = 5;</code>
     */
    private void clearErrorMessage() {

        errorMessage_ = getDefaultInstance().getErrorMessage();
    }
    /**
     * <code>string error_message = 5;</code>
     * @param value The bytes for errorMessage to set.
     */
    private void setErrorMessageBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        errorMessage_ = value.toStringUtf8();

    }

    public static StatusResponse parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static StatusResponse parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static StatusResponse parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static StatusResponse parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static StatusResponse parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static StatusResponse parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static StatusResponse parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static StatusResponse parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static StatusResponse parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static StatusResponse parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static StatusResponse parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }
    public static StatusResponse parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(StatusResponse prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    StatusResponse, Builder> implements
            StatusResponseOrBuilder {
        // Construct using com.dornedor.rro.ws.chk.StatusResponse.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>bool open_shift = 1;</code>
         * @return The openShift.
         */
        @Override
        public boolean getOpenShift() {
            return instance.getOpenShift();
        }
        /**
         * <code>bool open_shift = 1;</code>
         * @param value The openShift to set.
         * @return This builder for chaining.
         */
        public Builder setOpenShift(boolean value) {
            copyOnWrite();
            instance.setOpenShift(value);
            return this;
        }
        /**
         * <code>bool open_shift = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearOpenShift() {
            copyOnWrite();
            instance.clearOpenShift();
            return this;
        }

        /**
         * <code>bool online = 2;</code>
         * @return The online.
         */
        @Override
        public boolean getOnline() {
            return instance.getOnline();
        }
        /**
         * <code>bool online = 2;</code>
         * @param value The online to set.
         * @return This builder for chaining.
         */
        public Builder setOnline(boolean value) {
            copyOnWrite();
            instance.setOnline(value);
            return this;
        }
        /**
         * <code>bool online = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearOnline() {
            copyOnWrite();
            instance.clearOnline();
            return this;
        }

        /**
         * <code>string last_signer = 3;</code>
         * @return The lastSigner.
         */
        @Override
        public String getLastSigner() {
            return instance.getLastSigner();
        }
        /**
         * <code>string last_signer = 3;</code>
         * @return The bytes for lastSigner.
         */
        @Override
        public ByteString
        getLastSignerBytes() {
            return instance.getLastSignerBytes();
        }
        /**
         * <code>string last_signer = 3;</code>
         * @param value The lastSigner to set.
         * @return This builder for chaining.
         */
        public Builder setLastSigner(
                String value) {
            copyOnWrite();
            instance.setLastSigner(value);
            return this;
        }
        /**
         * <code>string last_signer = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearLastSigner() {
            copyOnWrite();
            instance.clearLastSigner();
            return this;
        }
        /**
         * <code>string last_signer = 3;</code>
         * @param value The bytes for lastSigner to set.
         * @return This builder for chaining.
         */
        public Builder setLastSignerBytes(
                ByteString value) {
            copyOnWrite();
            instance.setLastSignerBytes(value);
            return this;
        }

        /**
         * <code>Status status = 4;</code>
         * @return The enum numeric value on the wire for status.
         */
        @Override
        public int getStatusValue() {
            return instance.getStatusValue();
        }
        /**
         * <code>Status status = 4;</code>
         * @param value The enum numeric value on the wire for status to set.
         * @return This builder for chaining.
         */
        public Builder setStatusValue(int value) {
            copyOnWrite();
            instance.setStatusValue(value);
            return this;
        }
        /**
         * <code>Status status = 4;</code>
         * @return The status.
         */
        @Override
        public Status getStatus() {
            return instance.getStatus();
        }
        /**
         * <code>Status status = 4;</code>
         * @param value The status to set.
         * @return This builder for chaining.
         */
        public Builder setStatus(Status value) {
            copyOnWrite();
            instance.setStatus(value);
            return this;
        }
        /**
         * <code>Status status = 4;</code>
         * @return This builder for chaining.
         */
        public Builder clearStatus() {
            copyOnWrite();
            instance.clearStatus();
            return this;
        }

        /**
         * <code>string error_message = 5;</code>
         * @return The errorMessage.
         */
        @Override
        public String getErrorMessage() {
            return instance.getErrorMessage();
        }
        /**
         * <code>string error_message = 5;</code>
         * @return The bytes for errorMessage.
         */
        @Override
        public ByteString
        getErrorMessageBytes() {
            return instance.getErrorMessageBytes();
        }
        /**
         * <code>string error_message = 5;</code>
         * @param value The errorMessage to set.
         * @return This builder for chaining.
         */
        public Builder setErrorMessage(
                String value) {
            copyOnWrite();
            instance.setErrorMessage(value);
            return this;
        }
        /**
         * <code>string error_message = 5;</code>
         * @return This builder for chaining.
         */
        public Builder clearErrorMessage() {
            copyOnWrite();
            instance.clearErrorMessage();
            return this;
        }
        /**
         * <code>string error_message = 5;</code>
         * @param value The bytes for errorMessage to set.
         * @return This builder for chaining.
         */
        public Builder setErrorMessageBytes(
                ByteString value) {
            copyOnWrite();
            instance.setErrorMessageBytes(value);
            return this;
        }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new StatusResponse();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "openShift_",
                        "online_",
                        "lastSigner_",
                        "status_",
                        "errorMessage_",
                };
                String info =
                        "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0007" +
                                "\u0002\u0007\u0003\u0208\u0004\f\u0005\u0208";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<StatusResponse> parser = PARSER;
                if (parser == null) {
                    synchronized (StatusResponse.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<StatusResponse>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    public enum Status implements Internal.EnumLite {
        /**
         * <code>UNKNOWN = 0;</code>
         */
        UNKNOWN(0),
        /**
         * <code>OK = 1;</code>
         */
        OK(1),
        /**
         * <code>ERROR_VEREFY = -1;</code>
         */
        ERROR_VEREFY(-1),
        /**
         * <code>ERROR_CHECK = -2;</code>
         */
        ERROR_CHECK(-2),
        /**
         * <code>ERROR_UNKNOWN = -4;</code>
         */
        ERROR_UNKNOWN(-4),
        /**
         * <code>ERROR_NOT_REGISTERED_RRO = -13;</code>
         */
        ERROR_NOT_REGISTERED_RRO(-13),
        /**
         * <code>ERROR_NOT_REGISTERED_SIGNER = -14;</code>
         */
        ERROR_NOT_REGISTERED_SIGNER(-14),
        UNRECOGNIZED(-1),
        ;

        /**
         * <code>UNKNOWN = 0;</code>
         */
        public static final int UNKNOWN_VALUE = 0;
        /**
         * <code>OK = 1;</code>
         */
        public static final int OK_VALUE = 1;
        /**
         * <code>ERROR_VEREFY = -1;</code>
         */
        public static final int ERROR_VEREFY_VALUE = -1;
        /**
         * <code>ERROR_CHECK = -2;</code>
         */
        public static final int ERROR_CHECK_VALUE = -2;
        /**
         * <code>ERROR_UNKNOWN = -4;</code>
         */
        public static final int ERROR_UNKNOWN_VALUE = -4;
        /**
         * <code>ERROR_NOT_REGISTERED_RRO = -13;</code>
         */
        public static final int ERROR_NOT_REGISTERED_RRO_VALUE = -13;
        /**
         * <code>ERROR_NOT_REGISTERED_SIGNER = -14;</code>
         */
        public static final int ERROR_NOT_REGISTERED_SIGNER_VALUE = -14;


        @Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        /**
         * @param value The number of the enum to look for.
         * @return The enum associated with the given number.
         * @deprecated Use {@link #forNumber(int)} instead.
         */
        @Deprecated
        public static Status valueOf(int value) {
            return forNumber(value);
        }

        public static Status forNumber(int value) {
            switch (value) {
                case 0: return UNKNOWN;
                case 1: return OK;
                case -1: return ERROR_VEREFY;
                case -2: return ERROR_CHECK;
                case -4: return ERROR_UNKNOWN;
                case -13: return ERROR_NOT_REGISTERED_RRO;
                case -14: return ERROR_NOT_REGISTERED_SIGNER;
                default: return null;
            }
        }

        public static Internal.EnumLiteMap<Status>
        internalGetValueMap() {
            return internalValueMap;
        }
        private static final Internal.EnumLiteMap<
                Status> internalValueMap =
                new Internal.EnumLiteMap<Status>() {
                    @Override
                    public Status findValueByNumber(int number) {
                        return Status.forNumber(number);
                    }
                };

        public static Internal.EnumVerifier
        internalGetVerifier() {
            return StatusVerifier.INSTANCE;
        }

        private static final class StatusVerifier implements
                Internal.EnumVerifier {
            static final Internal.EnumVerifier
                    INSTANCE = new StatusVerifier();
            @Override
            public boolean isInRange(int number) {
                return Status.forNumber(number) != null;
            }
        };

        private final int value;

        private Status(int value) {
            this.value = value;
        }
    }

    private static final StatusResponse DEFAULT_INSTANCE;
    static {
        StatusResponse defaultInstance = new StatusResponse();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                StatusResponse.class, defaultInstance);
    }

    public static StatusResponse getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<StatusResponse> PARSER;

    public static com.google.protobuf.Parser<StatusResponse> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private boolean openShift_;
    private boolean online_;
    private String lastSigner_;
    private int status_;
    private String errorMessage_;
}
